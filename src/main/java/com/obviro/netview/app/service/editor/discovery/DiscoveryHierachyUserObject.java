/*
 * Tree user object for discovery hierarchy nodes: it derives label, leaf and expansion state from
 * the wrapped node, keys nodes by service definition OID, and propagates checkbox changes.
 * Checking a non-root node also selects every ancestor, and any change is applied to the node and
 * its whole subtree.
 */
package com.obviro.netview.app.service.editor.discovery;

import com.obviro.nvsi.sc.model.DiscoveryHierarchyNode;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import java.util.Enumeration;

import javax.faces.event.ValueChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;

public class DiscoveryHierachyUserObject extends AbstractTreeUserObject {
	private static final long serialVersionUID = -4734682221283280963L;

	@Override
	public void setDefaults(DefaultMutableTreeNode wrapper) {
		DiscoveryHierarchyNode node = (DiscoveryHierarchyNode) wrapper;
		setText(node.getName());
		// A node is a leaf when it has no children; levels 0 and 1 start expanded.
		setLeaf(node.getChildCount() <= 0);
		setExpanded(node.level <= 1);
	}

	@Override
	public String getUniqueId(DefaultMutableTreeNode wrapper) {
		return ((DiscoveryHierarchyNode) wrapper).getServiceDefinitionOID();
	}

	public void onNodeCheckChange(ValueChangeEvent e) {
		DiscoveryHierarchyNode select = (DiscoveryHierarchyNode) wrapper;
		// Nodes named "*", as used for the placeholder root in ServiceDiscoveryTree, ignore check
		// changes.
		if ("*".equals(select.getName())) {
			return;
		}
		if (!select.isRoot()) {
			// Returns when the new value equals the old one.
			if ((Boolean) e.getNewValue() == (Boolean) e.getOldValue()) {
				return;
			}
			DiscoveryHierarchyNode parent = (DiscoveryHierarchyNode) select
					.getParent();
			// Only checking climbs the ancestors; unchecking leaves parents selected.
			if ((Boolean) e.getNewValue()) {
				parent.setSelected(true);
				parent = (DiscoveryHierarchyNode) parent.getParent();
				while (parent != null) {
					parent.setSelected(true);
					parent = (DiscoveryHierarchyNode) parent.getParent();
				}
			}
		}
		// The breadth-first walk starts at this node itself, so it and all descendants get the new
		// value.
		Enumeration<DiscoveryHierarchyNode> en = wrapper
				.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			DiscoveryHierarchyNode node = en.nextElement();
			node.setSelected((Boolean) e.getNewValue());
		}

	}
}
