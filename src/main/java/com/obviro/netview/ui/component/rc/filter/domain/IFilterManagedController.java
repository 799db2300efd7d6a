package com.obviro.netview.ui.component.rc.filter.domain;

/**
 * A controller, other than the ManagerFilter, can use this interface to supply
 * information back to the ManagerFilter for access by its subclasses.
 *
 */
public interface IFilterManagedController {

	/**
	 * You can get the filter from "this", so we keep this interface a minimum.
	 *
	 * @return whether canned filters are enabled
	 */
	public boolean isCannedFilterEnabled();

}
