/*
 * A Swing tree node that carries the QoS data for one row: an optional equipment entity, a service
 * policy, a QoS object, a type used as a group header, and flags for input direction and
 * selectability. QOSTreeView fills these fields while building a tree, and QOSTreeUserObject reads
 * them to pick the row's label, icon and selectability.
 */
package com.obviro.netview.ui.component.rc.apm.qos.tree;

import com.obviro.broadscope.pmi.monitor.qos.QOSConfig;
import com.obviro.broadscope.pmi.monitor.qos.QOSObject;
import com.obviro.broadscope.pmi.monitor.qos.QOSServicePolicy;
import com.obviro.broadscope.pmi.monitor.qos.QOSType;
import com.obviro.transport.beans.BeanEntity;

import javax.swing.tree.DefaultMutableTreeNode;

public class QOSTreeNode extends DefaultMutableTreeNode implements Comparable<QOSTreeNode> {

	private static final long serialVersionUID = -1351837373795401692L;

				
	/**
	 * When set, the row is labelled from the entity's summary, and the policy and object fields
	 * are not consulted.
	 */
	BeanEntity entity;
	String id;
	String equipmentOid;
	QOSConfig config;
	private QOSServicePolicy policy;
	private QOSObject object;
	private QOSType qosType;
	private boolean inputNode;
	private boolean outputNode;
	private boolean selectable;
	
				
				
	public QOSTreeNode() {
		
	}
	
	public QOSTreeNode(QOSObject object) {
		this.setObject(object);
	}
	
	public QOSTreeNode(QOSServicePolicy policy) {
		this.setPolicy(policy);
	}
	
	public void setEntity(final BeanEntity entity){
		this.entity = entity;
	}
	/**
	 * Every pair compares equal, so a stable sort leaves the nodes in insertion order.
	 */
	public int compareTo(QOSTreeNode o) {
		return 0;
	}
	
	public BeanEntity getEntity(){
		return entity;
	}
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}



	/**
	 * Depends only on equipmentOid; a node that has just an entity set returns false.
	 */
	public boolean isEquipment() {
		return equipmentOid != null;
	}

	public boolean isInputNode() {
		return inputNode;
	}

	public void setInputNode(boolean inputNode) {
		this.inputNode = inputNode;
	}

	public boolean isOutputNode() {
		return outputNode;
	}

	public void setOutputNode(boolean outputNode) {
		this.outputNode = outputNode;
	}

	public QOSObject getObject() {
		return object;
	}

	public void setObject(QOSObject object) {
		this.object = object;
	}

	public QOSServicePolicy getPolicy() {
		return policy;
	}

	public void setPolicy(QOSServicePolicy policy) {
		this.policy = policy;
	}

	public QOSType getQOSType() {
		return qosType;
	}

	public void setQOSType(QOSType qosType) {
		this.qosType = qosType;
	}

	/**
	 * Defaults to false until QOSTreeUserObject.setDefaults sets it to true. That method clears it
	 * again for objects of an unrecognised type, and QOSTreeView.nodeSelected ignores clicks on
	 * such nodes.
	 */
	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

}
