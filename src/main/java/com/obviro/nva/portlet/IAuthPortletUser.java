package com.obviro.nva.portlet;

/**
 * A portal user seen through the credentials the user holds for one server domain.
 */
public interface IAuthPortletUser extends IPortletUser {

	/** The user's login name on the application server of that domain. */
	String getRedcellLogin();
}
