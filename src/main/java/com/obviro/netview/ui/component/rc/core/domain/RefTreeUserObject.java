package com.obviro.netview.ui.component.rc.core.domain;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.redcell.interfaces.common.reftree.PreviewNode;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.util.ContextUtil;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * User object of a reference tree node.
 * 
 */
public class RefTreeUserObject extends AbstractTreeUserObject {


	private static final long serialVersionUID = -4796176657762737203L;

	/**
	 * static reference to the messages
	 */
	private static transient IMessages msg = MessageFactory.load("localization.icon_overrides");

	/** request map key for the node whose menu is shown */
	public static final String RM_NODE = "$PN$";

	/**
	 * Sets text, state and icon from the wrapped node.
	 */
	@Override
	public void setDefaults(DefaultMutableTreeNode wrapper) {

		PreviewNode node = (PreviewNode) wrapper;

		BeanSummary summary = null;
		// if its a class node, we need to lookup the friendly name
		if (node.getText() == null && node.getOid() != null) {
			
			// For a node without text, the name comes from the cached summary for its oid. This
			// assumes the summary exists for that oid.
			summary = NVManager.getInstance().getSummary().get(node.getOid());
			setText(summary.getName());
		} else {
			setText(node.getText());
		}

		setLeaf(node.isFinalChild());
		setExpanded(node.isRoot() || node.getLevel() <= 1);
		setTooltip(node.getText());
		

		// if cardinality is 0 do not show a child node
		if (TreeUtil.getCardinalForType(node.getEntityType()) == 0) {
			setLeaf(true);
			setExpanded(true);
			if (wrapper.getChildCount() > 0) {
				setText(((PreviewNode) wrapper.getChildAt(0)).getText());
				node.setIcon(((PreviewNode) node.getChildAt(0)).getIcon());
				node.removeAllChildren();
			}
		}

		String theIcon = null;
		if (node.getEntityType() != null) {
			// For types 4 and 5 the override key is plural. If an override exists, the class icon
			// is applied first, but the override below replaces it.
			theIcon = getEntityOverrideIcon(node.getEntityType(), node.getType());
			if (theIcon != null && node.getOid() != null && node.getOid().length() > 0) {
				String newIcon = getClassIcon(node.getOid());
				if (newIcon != null) {
					setIcon(newIcon);
				}
			}
		}
		if (theIcon != null) {
			setIcon(theIcon);
		} else {
			// Icons are resolved in this order: the IconUtil translation, then the class icon,
			// then the summary icon, and finally a clear image when the summary has no oid.
			String translatedIcon = IconUtil.getIcon(node.getIcon());
			if (translatedIcon != null) {
				setIcon(translatedIcon);
			} else if (node.getOid() != null && node.getOid().length() > 0) {
				// hit the class
				String newIcon = getClassIcon(node.getOid());
				if (newIcon != null) {
					setIcon(newIcon);
				} else {

					// grab friendly name of the class node
					if(summary == null){
						summary = NVManager.getInstance().getSummary().get(node.getOid());
					}
					
					if (summary.getOid() == null) {
						setIcon("/images/clear.gif");
					} else {
						setIcon(summary.getIcon());
					}
				}
			}
		}

	}

	/**
	 * get entity type
	 */
	public String getEntityType() {
		// FIXME: find a way to pass the current node up the component tree
		ContextUtil.getRequestMap().put(RM_NODE, wrapper);
		return ((PreviewNode) wrapper).getEntityType();
	}

	/** find an overriding icon for a type of entity */
	private String getEntityOverrideIcon(String entityType, int type) {
		if (msg == null) {
			msg = MessageFactory.load("localization.icon_overrides");
		}

		if (entityType != null) {
			// types 4 and 5 use the plural key
			String newIcon = msg.fetch("summary.icon." + entityType.toLowerCase() + (type == 4 || type == 5 ? "s" : ""));
			return newIcon;
		}
		return null;
	}

	private String getClassIcon(String className) {
		if (msg == null) {
			msg = MessageFactory.load("localization.icon_overrides");
		}
		if (className != null) {
			try {
				// some things return like this. strip off the end
				className = className.substring(0, className.indexOf(":"));
				String newIcon = msg.fetch("summary.icon." + className.toLowerCase());
				return newIcon;
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	/**
	 * returns oid
	 */
	@Override
	public String getUniqueId(DefaultMutableTreeNode wrapper) {
		return ((PreviewNode) wrapper).getOid();
	}

}
