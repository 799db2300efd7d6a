/*
 * Builds a test screen that shows a small fixed topology graph in a sized panel inside a form.
 * getView first registers the current session in the render group named by roomId, then fills an
 * HtmlTopologyView from initTestData. setData keeps the last non-empty string it gets and
 * re-renders every session in that group. initLargeTestData builds a larger hub-and-spoke graph.
 */
package test.netview.topology;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.topology.HtmlTopologyView;
import com.obviro.web.component.topology.TopologyData;
import com.obviro.web.component.topology.TopologyLink;
import com.obviro.web.component.topology.TopologyNode;
import com.google.common.collect.Lists;
import com.icesoft.faces.async.render.SessionRenderer;

import java.util.List;

import javax.faces.component.UIComponent;

@Test(name = "Topolgy Quick View")
public class HtmlTopologyTest implements ITestView {

	final static String CID = "TPQV";

	String data;
	String roomId = "testTqv";

	@Override
	public String getDescription() {
		return "Quick Test view of Topology.";
	}

	@Override
	public UIComponent getView() {
		// Registering before the view is returned lets later setData calls re-render this session
		// too.
		init();
		HtmlTopologyView testView = new HtmlTopologyView();
		testView.setModel(initTestData());

		UIComponent comp = Component
				.panel()
				.add(Component
						.form()
						.add(Component.panel().style().size(500, 300).end()
								.add(testView))).build();

		return comp;

	}

	/**
	 * called on initial view load
	 */
	public void init() {
		SessionRenderer.addCurrentSession(roomId);
	}

	/**
	 * Get the data
	 */
	public String getData() {
		return data;
	}

	/**
	 * Receives the data and re-renders
	 */
	public void setData(String data) {
		// Null or empty input is ignored, keeping the old value and skipping the re-render.
		if (data != null && data.length() > 0) {
			this.data = data;
			SessionRenderer.render(roomId);
		}
	}

	private TopologyData initTestData() {
		TopologyData data = new TopologyData();
		List<TopologyNode> nodes = Lists.newArrayList();
		List<TopologyLink> links = Lists.newArrayList();
		data.setEdges(links);
		data.setNodes(nodes);

		// The two group nodes take indices 0 and 1, so the numbered members run from index 2 (id
		// "1") to index 12 (id "11").
		String group1 = "g1";
		String group2 = "g2";
		nodes.add(new TopologyNode(group1, "Myriel"));
		nodes.add(new TopologyNode(group2, "Mlle.Baptistine"));

		// The counter keeps running into the links: it is 12 after the members, so the ten links
		// get ids "12" to "21" and clash with no node id.
		int i = 1;
		nodes.add(new TopologyNode(String.valueOf(i++), "Myriel", group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "Mlle.Baptistine",
				group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "Mme.Magloire", group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "CountessdeLo", group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "Geborand", group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "Champtercier", group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "Cravatte", group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "Count", group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "OldMan", group1));
		nodes.add(new TopologyNode(String.valueOf(i++), "Labarre", group2));
		nodes.add(new TopologyNode(String.valueOf(i++), "Valjean", group2));

		// Joins the two group nodes; the later links pick members by list index, so index 2 to
		// index 3 joins the first and second numbered members.
		links.add(new TopologyLink(String.valueOf(i++), group2, group1));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(2).getId(),
				nodes.get(3).getId()));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(2).getId(),
				nodes.get(8).getId()));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(2).getId(),
				nodes.get(9).getId()));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(2).getId(),
				nodes.get(6).getId()));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(5).getId(),
				nodes.get(4).getId()));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(5).getId(),
				nodes.get(7).getId()));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(5).getId(),
				nodes.get(10).getId()));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(5).getId(),
				nodes.get(2).getId()));
		links.add(new TopologyLink(String.valueOf(i++), nodes.get(12).getId(),
				nodes.get(11).getId()));

		return data;
	}

	@SuppressWarnings("unused")
	private TopologyData initLargeTestData() {
		TopologyData data = new TopologyData();
		List<TopologyNode> nodes = Lists.newArrayList();
		List<TopologyLink> links = Lists.newArrayList();
		data.setEdges(links);
		data.setNodes(nodes);

		// Each of the 10 passes adds a hub with id i and 100 spokes with ids i*100 to i*100+99,
		// giving 1010 nodes and 999 links.
		for (int i = 0; i < 10; i++) {
			String currId = String.valueOf(i);
			nodes.add(new TopologyNode(currId, currId));
			for (int j = 0; j < 100; j++) {
				String id = String.valueOf(i * 100 + j);
				nodes.add(new TopologyNode(id, id));
				// Only at i = 0, j = 0 does the spoke id equal the hub id "0", and this check
				// keeps that pair from linking to itself.
				if (!currId.equals(id))
					links.add(new TopologyLink(id + "lnk", currId, id));
			}
		}
		return data;
	}
}
