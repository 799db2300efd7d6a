/*
 * Enum of map configuration nodes, each carrying the node name that getNode returns; GENERAL is
 * the only entry whose node name is null.
 */
package com.obviro.web.component.maps.vector.config;

import com.obviro.web.component.domain.ConfigNode;

public enum MapProperty implements ConfigNode
{
	GENERAL(null), BACKGROUND("background"), ZOOM("zoom"), SMALL_MAP(
			"small_map"), NAV_PATH("navigation_path"), AREA("area"), MOVIE(
			"movie"), LABEL("label"), LABELS("labels"), LINE("line");

	final String node;

	private MapProperty(String n)
	{
		this.node = n;
	}

	public String getNode()
	{
		return this.node;
	}
}
