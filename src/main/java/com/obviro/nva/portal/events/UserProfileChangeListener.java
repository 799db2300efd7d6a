package com.obviro.nva.portal.events;

import com.obviro.nva.portal.model.Association;
import com.obviro.nva.portlet.IPortletUser;

/**
 * Told when a portal user is created, changed or removed, or joins or leaves a role or site.
 */
public interface UserProfileChangeListener {

	/** The password is the new user's password in plain text, or null. */
	void userCreatedProfile(long userId, String password);

	/** The password is the changed password in plain text, or null when it did not change. */
	void userModifiedProfile(long userId, String password);

	/**
	 * Takes the user object, unlike the other calls, which take only ids.
	 */
	void userRemovedProfile(IPortletUser user);

	/** typeId is the id of the role or site. */
	void userAddAssociation(Association type, long typeId, long userId);

	/**
	 * The counterpart of userAddAssociation; type tells whether typeId is a role id or a site id.
	 */
	void userRemoveAssociation(Association type, long typeId, long userId);
}
