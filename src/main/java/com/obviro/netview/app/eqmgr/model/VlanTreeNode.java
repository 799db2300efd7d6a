package com.obviro.netview.app.eqmgr.model;

import java.util.concurrent.atomic.AtomicLong;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the vlan / port spanning tree: a device root, a vlan, a port, or a tagged or untagged
 * group. Vlan nodes carry the vlan id, port nodes the port oid.
 */
public class VlanTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/** Source of the node ids, unique within the application. */
	private static final AtomicLong SEQ = new AtomicLong();

	private final VlanNodeType type;
	private final String id;
	private String text;
	private String oid;
	/**
	 * Stays 0 until it is set, as on every node that is not a vlan.
	 */
	private int nodeId;

	/**
	 * Text and oid stay null until they are set.
	 */
	public VlanTreeNode(VlanNodeType type) {
		this.type = type;
		// Ids run "vln1", "vln2", and so on. The atomic counter keeps concurrent constructions
		// from repeating one, but it restarts with the class.
		this.id = "vln" + SEQ.incrementAndGet();
	}

	public VlanTreeNode(VlanNodeType type, String oid) {
		this(type);
		this.oid = oid;
	}

	public VlanNodeType getType() {
		return type;
	}

	/**
	 * The node's own id, which the tree posts back when the node is clicked.
	 */
	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The oid of the port, for port nodes.
	 */
	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * The vlan id, for vlan nodes of a device's vlan tree.
	 */
	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
}
