// Stand-alone stand-in for the portal host: the user signed in to the current session.
package com.obviro.nva.standalone;

import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IAuthPortletUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user of the current session, looked up anew on every call, so it may be kept by objects that
 * live longer than a sign-in. Without a signed-in user it is the guest: id -1, not signed in.
 */
public class CurrentUser implements IAuthPortletUser, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Looked up on every call and never kept. Outside a faces request the portal finds no user, so
	 * every getter gives the guest values.
	 */
	private StandAloneUser user() {
		return AdapterFactory.getStandAlonePortal().getCurrentUser();
	}

	public boolean isSignedIn() {
		return user() != null;
	}

	public long getUserId() {
		StandAloneUser user = user();
		// -1 is the guest's id. The auth provider also uses it for nobody signed in, and guest
		// preferences are keyed "-1/<portlet>".
		return user != null ? user.getUserId() : -1;
	}

	public String getScreenName() {
		StandAloneUser user = user();
		return user != null ? user.getScreenName() : "guest";
	}

	public String getRedcellLogin() {
		StandAloneUser user = user();
		return user != null ? user.getRedcellLogin() : null;
	}

	public String getFirstName() {
		StandAloneUser user = user();
		return user != null ? user.getFirstName() : null;
	}

	public String getMiddleName() {
		StandAloneUser user = user();
		return user != null ? user.getMiddleName() : null;
	}

	public String getLastName() {
		StandAloneUser user = user();
		return user != null ? user.getLastName() : null;
	}

	public String getFullName() {
		StandAloneUser user = user();
		return user != null ? user.getFullName() : "Guest";
	}

	public String getEmailAddress() {
		StandAloneUser user = user();
		return user != null ? user.getEmailAddress() : null;
	}

	public String getLastLoginIP() {
		StandAloneUser user = user();
		return user != null ? user.getLastLoginIP() : null;
	}

	public long getPrimaryGroupId() {
		StandAloneUser user = user();
		// A guest belongs to the global site.
		return user != null ? user.getPrimaryGroupId() : StandAlonePortal.GLOBAL_SITE_ID;
	}

	public List<Role> getRoles() {
		StandAloneUser user = user();
		// A new list on every call, so a caller may change it without changing the user's roles.
		return user != null ? new ArrayList<Role>(user.getRoles()) : new ArrayList<Role>();
	}

	public boolean isAdmin() {
		StandAloneUser user = user();
		// A guest is never admin, active or locked out.
		return user != null && user.isAdmin();
	}

	public boolean isActive() {
		StandAloneUser user = user();
		return user != null && user.isActive();
	}

	public boolean isLockout() {
		StandAloneUser user = user();
		return user != null && user.isLockout();
	}
}
