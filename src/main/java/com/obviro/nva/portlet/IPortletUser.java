package com.obviro.nva.portlet;

import com.obviro.nva.portal.model.Role;

import java.util.List;

/**
 * A portal user.
 */
public interface IPortletUser {

	long getUserId();

	String getScreenName();

	String getFirstName();

	String getMiddleName();

	String getLastName();

	String getFullName();

	String getEmailAddress();

	/** Address the user last signed in from, or null. */
	String getLastLoginIP();

	/** Id of the user's site (portal group); 0 is the global site. */
	long getPrimaryGroupId();

	/**
	 * Roles compare by title, so roles.contains(Role.get(title)) finds one.
	 */
	List<Role> getRoles();

	boolean isAdmin();

	boolean isActive();

	boolean isLockout();

	/** False for the guest that stands for a visitor who has not signed in. */
	boolean isSignedIn();
}
