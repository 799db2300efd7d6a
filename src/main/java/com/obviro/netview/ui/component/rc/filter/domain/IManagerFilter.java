package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.transport.filter.Filter;

/**
 * Shared identifiers and operations for the manager filter controller.
 */
public interface IManagerFilter {

	public static final String CONTROLLER = "mgrFilter";

	public static final String MODE_ID = "filterModeSel";

	public static final String CANNED_FILTSEL_ID = "cfSelection";

	public static final String ROOT_STYLECLASS = "managerFilter";

	/**
	 * Add a canned filter to the list held by "this".
	 *
	 * @param filter the new canned filter; disregarded if already added.
	 */
	public void addCannedFilter( Filter filter );

	/**
	 * Get the current filter set by "this".
	 *
	 * @return Filter: the current filter, including its filter criteria, which
	 * might be empty.
	 */
	public Filter getFilter();

	/**
	 * Add a listener to notify the controller when the user has changed
	 * something in "this".
	 *
	 * @param controlName the name of the ManagedController that wants to be
	 * notified.
	 */
	public void addChangeListener( String controlName );

}
