/*
 * Enumerates the configuration sections of a 3D chart, each paired with the node name it is
 * reached by through the ConfigNode interface.
 */
package com.obviro.web.component.chart3d.config;

import com.obviro.web.component.domain.ConfigNode;

public enum BaseProperty implements ConfigNode {
	/**
	 * GENERAL is the one constant with a null node, so getNode returns null for it.
	 */
	GENERAL(null),
	BACKGROUND("background"),
	LEGEND("legend"),
	GRID("grid"),
	STRINGS("strings"),
	LABELS("labels"),
	GUIDES("guides"),
	DATA_LABELS("data_labels"),
	ANIMATION("animation"),
	BALLOON("balloon"),
	INDICATOR("indicator"),
	VALUES("values"),
	PLOT_AREA("plot_area"),
	PIE("pie"),
	COLUMN("column"),
	;

	final String node;
	
	private BaseProperty(String node) {
		this.node = node;
	}

	public String getNode() {
		return node;
	}
	
}
