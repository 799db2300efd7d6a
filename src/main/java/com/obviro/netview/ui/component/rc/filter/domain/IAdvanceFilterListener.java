package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;

/**
 * Receives notice when the current filter is applied or a filter is saved.
 */
public interface IAdvanceFilterListener {

	/**
	 * The current filter changed. For example, a Filter has been edited and applied.
	 * @param evt
	 */
	public void filterApplied(AdvanceFilterEvent evt);

	/**
	 * A filter has been saved. For example, changed filter name, changed group, etc.
	 * @param evt
	 */
	public void filterSaved(FilterChangeEvent evt);

}
