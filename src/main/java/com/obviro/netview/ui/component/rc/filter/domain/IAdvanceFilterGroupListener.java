package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.netview.ui.component.rc.filter.FilterTreeNode;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.transport.filter.FilterCriteriaGroup;

/**
 * Receives the add, delete and apply actions on filter groups.
 */
public interface IAdvanceFilterGroupListener {

	/**
	 * A new filter group has been added.
	 *
	 * @param filterGroup the new filter group
	 */
	public void addFilterGroup( FilterCriteriaGroup filterGroup );

	/**
	 * A filter group has been deleted.
	 *
	 * @return the leaf node to be selected after the deletion
	 */
	public FilterTreeNode deleteFilterGroup();

	/**
	 * An existing filter group has been applied.
	 *
	 * @param filterGroup the applied filter group
	 * @param type       the kind of apply action
	 */
	public void filterGroupApplied( FilterCriteriaGroup filterGroup, AdvanceFilterEvent.Type type );
}
