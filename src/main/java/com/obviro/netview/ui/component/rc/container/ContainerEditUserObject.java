package com.obviro.netview.ui.component.rc.container;

import com.obviro.redcell.container.dto.ContainerNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class stores application-specific data corresponding to a <code>ContainerEditorTree</code> 
 * node. It identifies a node by the OID of its <code>ContainerNode</code>.
 *
 */
public class ContainerEditUserObject extends ContainerUserObject {
	
	private static final long serialVersionUID = 907843995618209349L;

	public ContainerEditUserObject() {
		super();
	}

	@Override
	public String getUniqueId(DefaultMutableTreeNode wrapper) {
		// Nodes are identified by their ContainerNode OID, so the wrapper passed in must be a
		// ContainerNode; any other type fails the cast.
		return ((ContainerNode) wrapper).getOid();
	}
}
