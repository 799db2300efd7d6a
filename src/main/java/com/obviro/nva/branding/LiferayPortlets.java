package com.obviro.nva.branding;

import com.obviro.nva.portlet.IPortletIdentifier;

/**
 * The stock portlets of the host portal that the branding places, enables or disables.
 */
public enum LiferayPortlets implements IPortletIdentifier {
	/**
	 * Branding keys portlet states by getResolvedId, which here is this id, so changing an id
	 * loses any state recorded under the old one.
	 */
	AMAZON_RANKINS("67", "Amazon Rankings"),
	ANNOUNCEMENTS("84", "Announcements"),
	DATA_LISTS("169", "Dynamic Data Lists"),
	HELLO_VELOCITY("50", "Hello Velocity"),
	HELLO_WORLD("47", "Hello World"),
	LANGUAGE("82", "Language"),
	LICENSE_MANAGER("157", "License Manager"),
	MESSAGE_BOARDS("19", "Message Boards"),
	MOBILE_DEVICE_RULES("178", "Mobile Device Rules"),
	MOBILE_DEVICE_RULES2("177", "Mobile Device Rules Administration"),
	PLUGIN_INSTALL("111", "Plugin Installer"),
	SHOPPING("34", "Shopping"),
	SIGN_IN("58", "Sign In"),
	SITES_ADMIN("134", "Sites"),
	SITE_MAP("85", "Site Map"),
	SITE_MEMBER_ADMIN("174", "Site Memberships"),
	SITE_TEMPLATES("149", "Site Templates"),
	SOFTWARE_CATALOG("98", "Software Catalog"),
	TRANSLATOR("26", "Translator"),
	UPDATE_MANAGER("132", "Update Manager");

	private final String id;
	private final String title;

	private LiferayPortlets(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * The same value as getResolvedId for every constant here.
	 */
	public String getPortletId() {
		return id;
	}

	/** Stock portlets are known by their bare id. */
	public String getResolvedId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isInstance() {
		return false;
	}
}
