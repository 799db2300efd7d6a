package com.obviro.nva.portlet;

/**
 * Builds links to portlets and keeps the portlets registered with the portal.
 */
public interface ISystemPortlet {

	/** Marks the portlet (by resolved id) as a system portlet, shown or hidden in the portal menus. */
	void registerPortlet(String resolvedId, boolean visible);

	/** URL that opens the portlet with the given bare id; each parameter is "name=value". */
	String getPortletURL(int portletId, String[] params);

	/** URL that opens the portlet with the given bare id. */
	String getPortletURL(int portletId);

	/** URL that opens the portlet with the given resolved id. */
	String getPortletURL(String portletId);

	/**
	 * Resolved id with parameters, each "name=value" as in the int overload.
	 */
	String getPortletURL(String portletId, String[] params);
}
