package com.obviro.nva.portal.model;

import java.io.Serializable;

/**
 * A portal group: a site (the global site among them) or the control panel.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private long groupId;
	private String name;
	private boolean site;
	private boolean globalSite;
	private boolean controlPanel;

	/**
	 * There are no setters, so a group keeps these values after it is made. The three flags are
	 * passed separately and are not checked against each other.
	 */
	public Group(long groupId, String name, boolean site, boolean globalSite, boolean controlPanel) {
		this.groupId = groupId;
		this.name = name;
		this.site = site;
		this.globalSite = globalSite;
		this.controlPanel = controlPanel;
	}

	public long getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public boolean isSite() {
		return site;
	}

	public boolean isGlobalSite() {
		return globalSite;
	}

	public boolean isControlPanel() {
		return controlPanel;
	}
}
