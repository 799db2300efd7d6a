/*
 * Holds shared IFunction instances for mapping service tree nodes.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;

public interface ServiceViewFunctions {
	
	public static IFunction<ServiceTreeNode, ServiceNode> memberNodeToInstances = new IFunction<ServiceTreeNode, ServiceNode>() {
		@Override
		public ServiceNode apply(ServiceTreeNode n) {
			// Service instance nodes yield their ServiceNode payload; nodes of any other type map
			// to null.
			return n.getType() == ServiceTreeNode.Type.SERVICE_INSTANCE ? ((ServiceNode)n.getData()) : null;
		}
	};
	
}
