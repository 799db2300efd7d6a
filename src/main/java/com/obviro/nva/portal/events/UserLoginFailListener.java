package com.obviro.nva.portal.events;

import java.io.Serializable;

/**
 * Told when a sign-in with a known user name fails; the event describes the attempt.
 */
public interface UserLoginFailListener {

	<T extends Serializable> void onUserLoginFailed(long userId, T event);
}
