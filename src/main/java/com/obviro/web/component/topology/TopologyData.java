package com.obviro.web.component.topology;

import java.io.Serializable;
import java.util.List;

/**
 * The model of an HtmlTopologyView: its nodes and the edges between them, sent to the client as JSON
 * ({"nodes": [...], "edges": [...]}).
 */
public class TopologyData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There are no getters. The lists are kept as given, not copied, and stay null until they are
	 * set.
	 */
	private List<TopologyNode> nodes;
	private List<TopologyLink> edges;

	public void setNodes(List<TopologyNode> nodes) {
		this.nodes = nodes;
	}

	public void setEdges(List<TopologyLink> edges) {
		this.edges = edges;
	}
}
