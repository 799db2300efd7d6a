/*
 * Tree node for the history tree, of one of three kinds picked by the constructor: the root
 * (nothing set), an equipment group (equipmentOid set) or a history entry (entity set). A node
 * counts as equipment exactly when equipmentOid is non-null, and that choice picks the entity type
 * reported for context menus. Group and entry nodes share one map from policy oid to policy name,
 * which is used for labels.
 */
package com.obviro.netview.app.changemgmt.tree;

import com.obviro.transport.beans.BeanEntity;

import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class HistoryTreeNode extends DefaultMutableTreeNode implements Comparable<HistoryTreeNode> {
	private static final long serialVersionUID = 7574711685985963249L;
	BeanEntity entity;
	/**
	 * Assigned by HistoryTreeUserObject and returned as the node's unique id in the tree.
	 */
	String id;
	Map<String, String> policyNameRef;
	String equipmentOid;

	public HistoryTreeNode() {
		// root
	}

	public HistoryTreeNode(BeanEntity entity, Map<String, String> policyNameRef) {
		this.entity = entity;
		this.policyNameRef = policyNameRef;
	}

	public HistoryTreeNode(String equipmentOid, Map<String, String> policyNameRef) {
		this.equipmentOid = equipmentOid;
		this.policyNameRef = policyNameRef;
	}

	public Map<String, String> getReferenceMap() {
		return policyNameRef;
	}

	public String getEquipmentOid() {
		return equipmentOid;
	}

	public String getEntityType() {
		if (isEquipment()) {
			return "EquipmentManager";
		} else {
			return "CMComplianceHistory";
		}
	}

	@Override
	public int compareTo(HistoryTreeNode other) {
		return 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isEquipment() {
		return equipmentOid != null;
	}

	public BeanEntity getEntity() {
		return entity;
	}

	public void setEntity(BeanEntity entity) {
		this.entity = entity;
	}
}
