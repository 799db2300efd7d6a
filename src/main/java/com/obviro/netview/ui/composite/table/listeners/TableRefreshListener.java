package com.obviro.netview.ui.composite.table.listeners;

/**
 * The listener interface for receiving table refresh requests. The class that is
 * interested in processing a table refresh implements this interface.
 */
public interface TableRefreshListener {

	/**
	 * Refresh data model.
	 */
	void refreshDataModel();

}
