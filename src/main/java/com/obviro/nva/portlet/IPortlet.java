package com.obviro.nva.portlet;

/**
 * The portlet window currently being rendered.
 */
public interface IPortlet {

	/** True when the current user may change the portlet's page and settings. */
	boolean isOwner();

	/** Gives the portlet window a new title. */
	void setPortletTitle(String title);
}
