/*
 * Editor callback that validates, then invokes, one of five action kinds for a selection.
 */
package com.obviro.netview.ui.component.editor;

public interface IActionController<T> {
	enum ACTION {ADD, UPDATE, REMOVE, EDITING, CANCEL};
	public void invokeAction(ACTION action,T selections);
	public String validateAction(ACTION action,T selections);
}
