package com.obviro.netview.ui.composite.table.listeners;

/**
 * The listener interface for receiving row selection events. The class that is
 * interested in processing a row selection event implements this interface.
 */
public interface RowSelectionListener {

	/** The Constant MAP_MODEL_ROWSEL_KEY. */
	static final String MAP_MODEL_ROWSEL_KEY = "RowSelected";

	/**
	 * Called when the row selection changes.
	 *
	 * @param sEvt the selection event
	 */
	public void rowSelectionChange(SelectionEvent sEvt);
}
