package com.obviro.nvcore.config.manager;

import com.obviro.nvcore.config.popup.IPopupPanel;

/**
 * Shows popups and alerts for a view: a popup is bound to the view's data source and displayed
 * in the view's popup container.
 *
 * @param <T> data of the data source the popups act on
 * @param <P> popup component
 */
public interface IPCViewSource<T, P> {

	/**
	 * Binds the popup to this view's data source before showing it; close takes the same instance.
	 */
	void display(IPopupPanel<T, P> popup);

	void close(IPopupPanel<T, P> popup);

	/** shows a message in an alert popup */
	void alert(AlertType type, String title, String message);

	/**
	 * Shows a message with the given image, as a growl notice or in an alert popup.
	 */
	void alert(String icon, String title, String message, boolean displayGrowl);

	/** shows a message as a growl notice */
	void alertGrowl(AlertType type, String title, String message);
}
