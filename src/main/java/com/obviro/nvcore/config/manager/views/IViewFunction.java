package com.obviro.nvcore.config.manager.views;

import javax.faces.component.UIComponent;

/**
 * Builds the view of one attribute of one entity (details panels, tooltips). Registered per
 * attribute name.
 *
 * @param <T> the function's own type, returned by the setters
 */
public interface IViewFunction<T> {

	/**
	 * Builds the component for the container's attribute of its entity.
	 */
	UIComponent apply(BEViewContainer container);

	/** true when the view needs attributes besides its own */
	boolean hasDependencies();

	/** the other attributes the view needs, or null */
	String[] getDependencies();

	/**
	 * Attaches a tooltip to the view.
	 *
	 * @param ttMgrId id of the tooltip manager
	 * @param contextValue value the tooltip manager is given
	 */
	T tooltip(String ttMgrId, Object contextValue);
}
