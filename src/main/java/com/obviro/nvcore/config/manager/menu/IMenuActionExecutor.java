package com.obviro.nvcore.config.manager.menu;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;

/**
 * Runs the actions of the menu items that name it by factory id, on the selection of a data
 * source, and shows their popups through a view source.
 *
 * @param <T> data of the data source (e.g. the selected entities)
 * @param <P> popup component
 */
public interface IMenuActionExecutor<T, P> {

	/**
	 * Gives the executor the data source whose selection its actions run on.
	 */
	void setDataSourceHandler(IDataSourceHandler<T> handler);

	/**
	 * Gives the executor the view source through which it shows its popups.
	 */
	void setViewSource(IPCViewSource<T, P> viewSource);

	/** EL path under which the executor is reached, e.g. <code>ctx['factoryId']</code> */
	void setContextPath(String contextPath);
}
