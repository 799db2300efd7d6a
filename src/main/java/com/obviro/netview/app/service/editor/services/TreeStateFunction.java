/*
 * Snapshots which nodes of a service tree are expanded, so the same nodes can be matched by id
 * later.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.service.editor.services.vo.ServiceTreeUserObject;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Records which nodes of the supplied tree are expanded. {@link #apply(ServiceTreeNode)} returns
 * whether a node with the same id was expanded.
 * 
 *
 */
public class TreeStateFunction implements IFunction<ServiceTreeNode, Boolean> {

	/**
	 * Only expanded ids are stored, always with TRUE, so key presence alone answers apply.
	 */
	Map<String, Boolean> stateMap = Maps.newHashMap();
	
	private TreeStateFunction(ServiceTreeNode root) {
		// A null root leaves the map empty, so apply returns false for every node.
		if(root != null)
			recurseForState(root);
	}
	
	/**
	 * Depth-first walk over all descendants; each node's user object must be a
	 * ServiceTreeUserObject or the cast fails.
	 */
	private void recurseForState(ServiceTreeNode node) {
		if(((ServiceTreeUserObject)node.getUserObject()).isExpanded())
			stateMap.put(node.getId(), Boolean.TRUE);
		if(node.getChildCount() > 0) {
			for(int i=0; i<node.getChildCount(); i++)
				recurseForState((ServiceTreeNode)node.getChildAt(i));
		}
	}
	
	public static TreeStateFunction getInstance(ServiceTreeNode root) {
		return new TreeStateFunction(root);
	}

	@Override
	public Boolean apply(ServiceTreeNode node) {
		return stateMap.containsKey(node.getId());
	}
	
}
