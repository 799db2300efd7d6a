/*
 * Supplies the display settings for one node of the VLAN tree. setDefaults picks the icon from the
 * node type, copies the node text into both the label and the tooltip, and sets the leaf and
 * expanded flags. Both overridden methods cast the wrapper to VlanTreeNode, so only VlanTreeNode
 * wrappers may be passed.
 */
package com.obviro.netview.app.eqmgr.model;

import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class VlanUserObject extends AbstractTreeUserObject {

	private static final long serialVersionUID = 3042045086527416050L;
	// default icons for Vlan Spanning Tree
	public final static String DEFAULT_VLAN_ICON = "/images/application/sitemap.png";
	public final static String DEFAULT_PORT_ICON = "/images/summary/network-ethernet.png";
	public final static String DEFAULT_UNTAGGED_ICON = "/images/application/tag-black.png";
	public final static String DEFAULT_TAGGED_ICON = "/images/application/tag-green.png";
	
	public VlanUserObject() {
		super();
	};

	@Override
	public void setDefaults(DefaultMutableTreeNode wrapper) {
		VlanTreeNode node = (VlanTreeNode) wrapper;
		String text = null;
		
		// The DEVICE type, and any type not tested here, gets the clear image.
		if (VlanNodeType.VLAN == node.getType())
			setIcon (DEFAULT_VLAN_ICON);
		else if (VlanNodeType.PORT == node.getType())
			setIcon (DEFAULT_PORT_ICON);
		else if (VlanNodeType.TAGGED == node.getType()) 
			setIcon (DEFAULT_TAGGED_ICON);
		else if (VlanNodeType.UNTAGGED == node.getType())
			setIcon (DEFAULT_UNTAGGED_ICON);		
		else
			setIcon ("/images/clear.gif");

		text = node.getText();

		setText (text);
		setTooltip (text);
		// A PORT or VLAN node directly under a DEVICE root stays expandable, while one under a
		// TAGGED or UNTAGGED group is a leaf. The parent is only read for PORT and VLAN nodes
		// because && short-circuits.
		setLeaf((node.getType() == VlanNodeType.PORT 
				|| node.getType() == VlanNodeType.VLAN) 
					// leaf only if tree was initiated from a port
					&& ((VlanTreeNode)node.getParent()).getType() != VlanNodeType.DEVICE); 
		// Only the root starts expanded.
		setExpanded(node.isRoot());
	}	

	@Override
	public String getUniqueId(DefaultMutableTreeNode wrapper) {
		return ((VlanTreeNode) wrapper).getId();
	}
}
