package com.obviro.nva.portlet;

/**
 * Names a portlet that can be placed on a portal page.
 */
public interface IPortletIdentifier {

	/** The bare portlet id, e.g. "1". */
	String getPortletId();

	/** The id the portal knows the portlet by, e.g. "1_WAR_netview". */
	String getResolvedId();

	/**
	 * For display; identity goes by getResolvedId.
	 */
	String getTitle();

	/** True when the portlet may be placed on a page more than once. */
	boolean isInstance();
}
