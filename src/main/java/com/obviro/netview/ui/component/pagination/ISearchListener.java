/*
 * Callback for running or clearing a text search.
 */
package com.obviro.netview.ui.component.pagination;

public interface ISearchListener {
	public void searchAction(String text);
	public void searchClearAction();
}
