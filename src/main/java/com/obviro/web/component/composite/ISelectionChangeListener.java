/*
 * Callback with no arguments; implementers must look up the new selection themselves.
 */
package com.obviro.web.component.composite;

public interface ISelectionChangeListener {

	void selectionChanged();

}
