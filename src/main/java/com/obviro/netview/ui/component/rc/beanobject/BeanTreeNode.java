/*
 * Swing tree node that either wraps a bean object or acts as a grouping node carrying a title,
 * entity type, group name, validation severity and tooltip. Severity chooses the node's icon, and
 * clearChildNodes resets severity and tooltip throughout the subtree. getParentBeanNode climbs
 * past grouping nodes to the node that owns the bean. The containment editor is held through a
 * weak reference, so the node does not keep the editor reachable.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.ContainmentInfo;

import java.lang.ref.WeakReference;

import javax.swing.tree.DefaultMutableTreeNode;

public class BeanTreeNode extends DefaultMutableTreeNode implements
		Comparable<BeanTreeNode> {
	private static final long serialVersionUID = 8799669213484571475L;
	BeanObject beanObject;
	String id;
	/**
	 * New nodes are selectable unless setSelectable turns this off.
	 */
	boolean isGroup, isRootGroup, isSelectable = true;
	String groupName, title, entityType;
	BeanNodeType type = BeanNodeType.MEMBER;
	private int severity = -1;
	private String tooltip;
	private WeakReference<BeanObjectTreeContainedEditor> containmentEditor;

	public BeanTreeNode() {
		super();
	}

	/**
	 * Group-node constructor; containment info, when given, supplies the entity type and group
	 * name.
	 */
	public BeanTreeNode(String id, String title, BeanNodeType type, ContainmentInfo containmentInfo) {
		this.isGroup = true;
		this.title = title;
		this.id = id;
		this.type = type;
		if (containmentInfo != null) {
			this.entityType = containmentInfo.getEntityType();
			this.groupName = containmentInfo.getName();
		}
	}
	
	/**
	 * Entity-node constructor; it also sets isGroup to true and leaves type as MEMBER.
	 */
	public BeanTreeNode(String id, BeanObject entity, ContainmentInfo containmentInfo) {
		this.isGroup = true;
		this.beanObject = entity;
		this.id = id;
		if (containmentInfo != null) {
			this.entityType = containmentInfo.getEntityType();
			this.groupName = containmentInfo.getName();
		}
	}
	
	/**
	 * Resolution order: the explicit entity type, then the bean's entity type, then the fixed
	 * "EquipmentManager".
	 */
	public String getEntityType() {
		if (entityType != null) {
			return entityType;
		}
		return beanObject != null ? beanObject.getEntityType()
				: "EquipmentManager";
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Every pair of nodes compares as equal.
	 */
	public int compareTo(BeanTreeNode other) {
		return 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BeanObject getEntity() {
		return beanObject;
	}

	public void setEntity(BeanObject entity) {
		this.beanObject = entity;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRootGroup() {
		return isRootGroup;
	}

	public void setRootGroup(boolean isRootGroup) {
		this.isRootGroup = isRootGroup;
	}

	public BeanObject getParentBeanObject() {
		return getParentBeanNode().beanObject;
	}

	/**
	 * Skips ASSOCIATION_GROUP, CONTAINMENT_GROUP and ORGANIZATION_GROUP ancestors. For example,
	 * member, then containment group, then bean node yields the bean node. If only group nodes
	 * lead up to the root, the topmost group is returned, and a node without a parent returns
	 * itself.
	 */
	public BeanTreeNode getParentBeanNode() {
		BeanTreeNode parentNode = (BeanTreeNode) this.getParent();
		BeanTreeNode lastNode = this;
		while (parentNode != null
				&& (parentNode.type == BeanNodeType.ASSOCIATION_GROUP
				|| parentNode.type == BeanNodeType.CONTAINMENT_GROUP 
				|| parentNode.type == BeanNodeType.ORGANIZATION_GROUP)) {
			lastNode = parentNode;
			parentNode = (BeanTreeNode) parentNode.getParent();
		}
		if (parentNode == null)
			parentNode = lastNode;
		return parentNode;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public void setSelectable(boolean isSelectable) {
		this.isSelectable = isSelectable;
	}

	public String getTooltip() {
		return tooltip;
	}

	/**
	 * Severity 0 maps to info, 2 to warning and 3 to error; the default of -1 and any other value
	 * give no icon.
	 */
	public String getIcon() {
		switch(severity) {
		case 0:
			return "/images/job/info.png";
		case 2:
			return "/images/job/warning.png"; 
		case 3: 
			return "/images/job/error.png"; 
		default:
			return null;
		}
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * Recursively resets all descendants depth-first, but not this node itself.
	 */
	public void clearChildNodes() {		
		for (int i = 0; i < this.getChildCount(); i++) {
			BeanTreeNode child = (BeanTreeNode) this.getChildAt(i);
			child.setTooltip(null);
			child.setSeverity(-1);
			child.clearChildNodes(); 
		}
	}

	/**
	 * Returns null once the weakly held editor has been collected; setContainmentEditor must have
	 * been called before this.
	 */
	public BeanObjectTreeContainedEditor getContainmentEditor() {
		return containmentEditor.get();
	}

	public void setContainmentEditor(
			BeanObjectTreeContainedEditor containmentEditor) {
		this.containmentEditor = new WeakReference<BeanObjectTreeContainedEditor>(containmentEditor);
	}
}
