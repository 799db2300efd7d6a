package com.obviro.nva.portal.events;

/**
 * Told when a user signs in or out; isLocal is true when it happened on this server.
 */
public interface UserLoginListener {

	/**
	 * Both calls take the portal user id; isLocal false means another server reported the change.
	 */
	void userSignedOn(long userId, boolean isLocal);

	void userSignedOff(long userId, boolean isLocal);
}
