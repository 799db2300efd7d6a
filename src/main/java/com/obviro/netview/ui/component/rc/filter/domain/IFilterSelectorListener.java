package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.netview.ui.component.rc.filter.event.FilterSelectionEvent;

/**
 * A class that receives events of interest on a Filter selection panel.
 *
 */
public interface IFilterSelectorListener {

	/**
	 * Take an action in response to a click on one of the Controller buttons.
	 * @param fse
	 */
	public void filterSelectAction(FilterSelectionEvent fse);

}
