// Stand-alone stand-in for the portal host: a portal user kept in memory.
package com.obviro.nva.standalone;

import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IAuthPortletUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A portal user of the stand-alone portal. The redcell login is the screen name unless the user is
 * seen through credentials for a domain.
 */
public class StandAloneUser implements IAuthPortletUser, Serializable {

	private static final long serialVersionUID = 1L;

	private final long userId;
	private final String screenName;
	private String firstName;
	private String middleName;
	private String lastName;
	private String emailAddress;
	private String jobTitle;
	/**
	 * A new user starts with this language until one is set.
	 */
	private String languageId = "en_US";
	private long primaryGroupId;
	private List<Role> roles = new ArrayList<Role>();
	private boolean active = true;
	private boolean lockout;
	private String lastLoginIP;
	private Date lastLoginDate;
	private String redcellLogin;

	public StandAloneUser(long userId, String screenName) {
		this.userId = userId;
		this.screenName = screenName;
	}

	/** A copy that shows the given login as its redcell login. */
	public StandAloneUser withRedcellLogin(String login) {
		// Every field is carried over. The roles list is copied, so roles added to the copy do not
		// change this user.
		StandAloneUser copy = new StandAloneUser(userId, screenName);
		copy.firstName = firstName;
		copy.middleName = middleName;
		copy.lastName = lastName;
		copy.emailAddress = emailAddress;
		copy.jobTitle = jobTitle;
		copy.languageId = languageId;
		copy.primaryGroupId = primaryGroupId;
		copy.roles = new ArrayList<Role>(roles);
		copy.active = active;
		copy.lockout = lockout;
		copy.lastLoginIP = lastLoginIP;
		copy.lastLoginDate = lastLoginDate;
		copy.redcellLogin = login;
		return copy;
	}

	public long getUserId() {
		return userId;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getRedcellLogin() {
		// A user made without a login, or with a null one, uses the screen name.
		return redcellLogin != null ? redcellLogin : screenName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/** First, middle and last name joined; the screen name when the user has no name. */
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		// Null and empty parts are skipped, so no double spaces appear: "Ann", null, "Lee" gives
		// "Ann Lee".
		for (String part : new String[] { firstName, middleName, lastName }) {
			if (part != null && part.length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(part);
			}
		}
		// With every part null or empty, the screen name stands in.
		return sb.length() > 0 ? sb.toString() : screenName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public long getPrimaryGroupId() {
		return primaryGroupId;
	}

	public void setPrimaryGroupId(long primaryGroupId) {
		this.primaryGroupId = primaryGroupId;
	}

	public List<Role> getRoles() {
		// Returns the list itself, so changes to it change this user's roles.
		return roles;
	}

	public void setRoles(List<Role> roles) {
		this.roles = roles;
	}

	public boolean isAdmin() {
		// A user is admin only through the ADMINISTRATOR role in the roles list.
		return roles.contains(Role.ADMINISTRATOR);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isLockout() {
		return lockout;
	}

	public void setLockout(boolean lockout) {
		this.lockout = lockout;
	}

	/** Every stored user is a signed-up user; only the guest is not. */
	public boolean isSignedIn() {
		return true;
	}

	public String getLastLoginIP() {
		return lastLoginIP;
	}

	public Date getLastLoginDate() {
		return lastLoginDate;
	}

	/**
	 * Package-private, so only classes of this package record a sign-in.
	 */
	void signedIn(String ip, Date date) {
		this.lastLoginIP = ip;
		this.lastLoginDate = date;
	}

	@Override
	public String toString() {
		// For example, "ann [10158]".
		return screenName + " [" + userId + "]";
	}
}
