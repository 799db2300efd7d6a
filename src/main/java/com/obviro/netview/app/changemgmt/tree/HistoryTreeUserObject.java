/*
 * Supplies the display state for each HistoryTreeNode. setDefaults gives the node an id, expands
 * only the root, marks childless nodes as leaves, and picks text and icon by node kind.
 * getEntityType also parks the node in the request map, where HistoryTreeView.displayMenu picks it
 * up to build the context menu for that node.
 */
package com.obviro.netview.app.changemgmt.tree;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.obviro.transport.beans.BeanGraphicAttribute;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;
import com.obviro.web.component.util.ContextUtil;

import javax.swing.tree.DefaultMutableTreeNode;

public class HistoryTreeUserObject extends AbstractTreeUserObject implements IChangeMgmtDefs {

	private static final long serialVersionUID = -6461473522046240638L;
	// request map key under which the node of the current context menu is kept
	public static final String RM_NODE = "$PN$";

	IMessages msg;

	@Override
	public void setDefaults(DefaultMutableTreeNode wrapper) {
		HistoryTreeNode node = (HistoryTreeNode) wrapper;
		// The id is built from the node's hash code, and getUniqueId returns it later.
		node.setId("htn::" + node.hashCode());
		setExpanded(node.isRoot());
		setLeaf(node.getChildCount() <= 0);

		if (node.isRoot()) {
			setText("*");
		} else if (node.isEquipment()) {
			BeanSummary summary = NVManager.getInstance().getSummary()
					.get(node.getEquipmentOid());

			setText(summary.getName());
			setIcon(summary.getIcon());
		} else {
			// History entries are labelled with the policy name found through the entry's policy
			// OID. Their icon comes from the change management bundle, keyed by the status
			// graphic's icon.
			BeanGraphicAttribute ga = (BeanGraphicAttribute) node
					.getEntity().getAttribute(
							"CMComplianceHistory_StatusIcon");
			setText(node.getReferenceMap().get(
					node.getEntity().getValue(
							"CMComplianceHistory_PolicyOID")));
			setIcon(msg().get(ga.getIcon()));
		}
	}

	public String getEntityType() {
		ContextUtil.getRequestMap().put(RM_NODE, wrapper);
		return ((HistoryTreeNode) wrapper).getEntityType();
	}

	@Override
	public String getUniqueId(DefaultMutableTreeNode wrapper) {
		return ((HistoryTreeNode) wrapper).getId();
	}

	/**
	 * Loaded once, the first time a history entry needs an icon.
	 */
	private IMessages msg() {
		if (msg == null) {
			msg = MessageFactory.load("localization.cm_messages");
		}
		return msg;
	}
}
