package com.obviro.netview.app.dap.view;

/**
 * Implemented by the container that hosts stacked edit panels for a DAP type.
 */
public interface IDAPViewController {
	/**
	 * For DAP view types that have multiple panels to display based on user
	 * action
	 */
	void showPanel(String stackedPanelId, String title);
}
