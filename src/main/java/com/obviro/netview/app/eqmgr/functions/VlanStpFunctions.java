package com.obviro.netview.app.eqmgr.functions;

import com.obviro.netview.app.eqmgr.model.VlanNodeType;
import com.obviro.netview.app.eqmgr.model.VlanTreeNode;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.network.readmodel.hostedvlan.EthernetPortHostedVlanData;
import com.obviro.network.readmodel.port.VlanEndpoint;
import com.obviro.nvsi.inventory.link.VlanPortData;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class VlanStpFunctions {
	static String TAGGED_TEXT;
	static String UNTAGGED_TEXT;
	final static String MSG_CAT_TAGGED_TEXT = "vlan.view.tree.node."; // message key prefix for tagged/untagged labels
	
	/**
	 * Creates a root node VlanData from a list of vlans
	 * @param vlans vlan ids, sorted in place
	 * @return the root node with one child per vlan
	 */
	public static VlanTreeNode toVlanTree(List<Integer> vlans) {
		// Sorts the caller's list in place, so children come out in ascending vlan id order and
		// the caller sees the reordered list.
		Collections.sort(vlans);
		VlanTreeNode rootNode = new VlanTreeNode(VlanNodeType.DEVICE);
		for (Integer vlanId : vlans) {
			VlanTreeNode vld = new VlanTreeNode(VlanNodeType.VLAN);
			vld.setText (String.valueOf(vlanId));
			vld.setNodeId(vlanId);
			rootNode.add (vld);
		}
		return rootNode;
	}

	/**
	 * Add VlanData objects under a root VlanData from a list of VlanPortData's.
	 * @param node
	 * @param data
	 * @param displayModel
	 */
	public static void fromTagGroupPortData(VlanTreeNode node, List<VlanEndpoint> data, Map<String, VlanPortData> displayModel) {
		// no vlans to add, move on		
		if (data == null || data.size() <= 0)
			return; 
		
		// Tagged and untagged group nodes are built up front but attached only if they end up with
		// children, so an empty group never shows.
		VlanTreeNode taggedNode = new VlanTreeNode(VlanNodeType.TAGGED);
		taggedNode.setText(getTaggedText());
		VlanTreeNode untaggedNode = new VlanTreeNode(VlanNodeType.UNTAGGED);
		untaggedNode.setText(getUnTaggedText());
		
		for (VlanEndpoint port : data) {
			VlanTreeNode p = new VlanTreeNode(VlanNodeType.PORT, port.ethernetPortOid);
			// Every endpoint's port oid must be present in displayModel; a missing entry gives
			// null here and the next line throws.
			VlanPortData pd = displayModel.get(port.ethernetPortOid);
			// Add port mode to text message
			p.setText(formatPortName(pd.getPort() != null ? pd.getPort().getValue("RedCell.Config.Port_Name") : "",pd.getVlanPortData().portMode.toString()));
			p.setOid(pd.getVlanPortData().ethernetPortOid);
			
			// Each port goes under exactly one group, chosen by the endpoint's tagged flag.
			if (port.tagged)
				taggedNode.add(p);
			else
				untaggedNode.add(p);
		}

		// Tagged group is added before untagged, which fixes their order under the parent.
		if (taggedNode.getChildCount() > 0)
			node.add(taggedNode);

		if (untaggedNode.getChildCount() > 0)
			node.add(untaggedNode);
		
	}
	
	/**
	 * Creates a VlanData tree node from a list of vlan port data sorted by name
	 * @param displayModel port data by port oid
	 * @return the root node with one child per port
	 */
	public static VlanTreeNode toPortTree (Map<String, VlanPortData> displayModel) {
		VlanTreeNode rootNode = new VlanTreeNode(VlanNodeType.DEVICE);
		
		if (displayModel != null) {
			List<VlanPortData> portsList = Lists.newArrayList(displayModel.values());
			// Ports without a port object sort as an empty name, so they come first.
			Collections.sort (portsList, new AlphaComparator<VlanPortData>() {
				@Override
				protected String getValue (VlanPortData pd) {
					return pd.getPort() != null ? pd.getPort().getValue("RedCell.Config.Port_Name") : "";
				}				
			});
			
			// Like the sort key, a port with no port object gets an empty name.
			for (VlanPortData port : portsList) {
				VlanTreeNode p1 = new VlanTreeNode(VlanNodeType.PORT);
				p1.setText(port.getPort() != null ? port.getPort().getValue("RedCell.Config.Port_Name") : "");
				p1.setOid(port.getVlanPortData().ethernetPortOid);
				rootNode.add(p1);
			}
		}
		return rootNode;
	}

	/** Add VlanData objects under a root VlanData tree node from a list of Vlan data. */
	public static void fromTagGroupVlanData (VlanTreeNode node, EthernetPortHostedVlanData data, Map<String, VlanPortData> displayModel) {
		
		// A null or empty endpoint list adds nothing to the node.
		if (data.vlanEndpoints != null && data.vlanEndpoints.size() > 0) {
	
			VlanTreeNode taggedNode = new VlanTreeNode(VlanNodeType.TAGGED);
			taggedNode.setText(getTaggedText());
			VlanTreeNode untaggedNode = new VlanTreeNode(VlanNodeType.UNTAGGED);
			untaggedNode.setText(getUnTaggedText());
	
			for (EthernetPortHostedVlanData.VlanEndpoint vlan : data.vlanEndpoints) {
				// Vlan nodes built here get text only and no node id or oid.
				VlanTreeNode p = new VlanTreeNode(VlanNodeType.VLAN);
				p.setText(String.valueOf(vlan.vlanId));
	
				if (vlan.tagged)
					taggedNode.add(p);
				else
					untaggedNode.add(p);
			}
	
			if (taggedNode.getChildCount() > 0)
				node.add (taggedNode);
			
			if (untaggedNode.getChildCount() > 0)
				node.add (untaggedNode);
		}
		
	}

	/**
	 * Label is looked up once and cached in the static field; later calls return the cached text.
	 */
	private static String getTaggedText() {
		if (TAGGED_TEXT == null) 
			TAGGED_TEXT = MessageFactory.get(MSG_CAT_TAGGED_TEXT + "tagged");
			
		return TAGGED_TEXT;
	}

	private static String getUnTaggedText() {
		if (UNTAGGED_TEXT == null)
			UNTAGGED_TEXT = MessageFactory.get(MSG_CAT_TAGGED_TEXT + "untagged");
		
		return UNTAGGED_TEXT;
	}

	/**
	 * For example "eth0" and "ACCESS" give "eth0 - ACCESS".
	 */
	private static String formatPortName(String name, String status) {
		return String.format("%s - %s", name, status);
	}
}
