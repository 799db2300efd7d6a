/*
 * Adapts a BeanTreeNode for a tree view. setDefaults derives the expansion, leaf state, tooltip,
 * icon and label from the node. The entity-type and id getters also publish the current node in
 * the request map under BEAN_NODE.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;
import com.obviro.web.component.util.ContextUtil;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

public class BeanTreeUserObject extends AbstractTreeUserObject {
	private static final long serialVersionUID = -6461473522046240638L;
	public static final String BEAN_NODE = "$BN$";
	IMessages msg;

	@Override
	public void setDefaults(DefaultMutableTreeNode wrapper) {
		BeanTreeNode node = (BeanTreeNode) wrapper;

		// The root and its direct children start expanded, and deeper nodes start collapsed.
		setExpanded(node.isRoot()
				|| (node.getParent() != null && node.getParent().getParent() == null));
		setLeaf(node.getChildCount() <= 0);
		setTooltip(node.getTooltip() );
		setIcon(node.getIcon());
		
		// Label fallback: the entity's own summary, then the name from the summary cache looked up
		// by entity ID, then the node title, then "New Item".
		if (node.getEntity() != null && node.getEntity().getEntityID() != null) {

			String summaryTxt = null;
			String summaryIcon = null;
			summaryTxt = node.getEntity().getSummary();
			System.out.println("Current Summary!" + summaryTxt);
			BeanSummary summary = NVManager.getInstance().getSummary()
					.get(node.getEntity().getEntityID());
			if (summaryTxt == null) {
				summaryTxt = summary.getName();
			}
			summaryIcon = summary.getIcon();
			setText((summaryTxt != null && summaryTxt.length() > 0) ? summaryTxt
					: (node.title != null ? node.title : "New Item"));
			
			// A severity icon takes priority; the summary icon is used only when the severity
			// gives none.
			if(node.getIcon() == null && StringUtils.isNotEmpty(summaryIcon))
				setIcon(summaryIcon);
			
		} else {
			if(node.getTitle() != null) {
				setText(node.getTitle());
			}
			
		}

	}

	public String getEntityType() {
		// Side effect: every call puts this node in the request map, so later lookups in the same
		// request can find it.
		ContextUtil.getRequestMap().put(BEAN_NODE, this.wrapper);
		return ((BeanTreeNode) wrapper).getEntityType();
	}

	public String getUniqueId() {
		ContextUtil.getRequestMap().put(BEAN_NODE, this.wrapper);
		return ((BeanTreeNode) wrapper).getId();
	}

	public String getUniqueId(DefaultMutableTreeNode wrapper) {
		return ((BeanTreeNode) wrapper).getId();
	}
}
