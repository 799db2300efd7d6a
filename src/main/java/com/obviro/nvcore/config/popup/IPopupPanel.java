package com.obviro.nvcore.config.popup;

import com.obviro.nvcore.config.manager.IDataSourceHandler;

import javax.faces.component.UIComponent;

/**
 * A popup shown by a view source ({@link com.obviro.nvcore.config.manager.IPCViewSource}).
 *
 * @param <T> data of the data source the popup acts on
 * @param <P> popup component
 */
public interface IPopupPanel<T, P> {

	/**
	 * Binds the popup to its place in the view.
	 *
	 * @param accessor EL path of the popup, e.g. <code>ctl.popup</code>
	 */
	void initialize(String accessor, IDataSourceHandler<T> handler);

	/** builds the popup component */
	P getComponent();

	/**
	 * The title text shown when getTitleComponent returns null.
	 */
	String getTitle();

	void setTitle(String title);

	String getIcon();

	UIComponent getBody();

	/** header component in place of the title text, or null */
	UIComponent getTitleComponent();

	void setVisible(boolean visible);

	void resetToCenterPosition();

	/** closes the popup unless its close hook refuses */
	void close();

	/** closes the popup and reports the job submitted */
	void closeAsJobSubmitted(String jobName);

	/**
	 * The hook that close() asks before it closes the popup.
	 */
	void registerCloseHook(IPopupCloseHook closeHook);
}
