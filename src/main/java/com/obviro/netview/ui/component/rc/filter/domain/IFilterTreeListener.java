package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.netview.ui.component.rc.filter.FilterTreeNode;

/**
 * A class that receives filter tree select events.
 *
 */
public interface IFilterTreeListener {

	/**
	 * This is for notification that a node has been selected. FilterTree
	 * guarantees that filterNode != null.
	 *
	 * @param filterNode the node that was selected in the FilterTree.
	 */
	public void filterNodeSelected( FilterTreeNode filterNode );

}
