package com.obviro.nva.portal;

import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.events.TokenAutoLoginRegistry;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.standalone.StandAlonePortal;
import com.obviro.nva.standalone.StandAloneUser;
import com.obviro.redcell.interfaces.core.events.UserSignOnEvent;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signs users in and out of the portal and keeps the event of each user's last sign-in.
 */
public final class LoginHelper {

	/**
	 * Concurrent, as sign-ins from several requests may write at once; it holds successful
	 * sign-ins only.
	 */
	private static final Map<Long, UserSignOnEvent> LAST_SIGN_ON = new ConcurrentHashMap<Long, UserSignOnEvent>();

	private LoginHelper() {
	}

	/** The event of the user's last successful sign-in, or null. */
	public static UserSignOnEvent getLoginEvent(long userId) {
		return LAST_SIGN_ON.get(userId);
	}

	/**
	 * Signs the user in when the password is right; the session map then holds the user.
	 *
	 * @param ip address the user signs in from
	 * @return the signed-in user, or null when the name is unknown or the password wrong
	 */
	public static IPortletUser signIn(Map<String, Object> session, String screenName, String password, String ip) {
		StandAlonePortal portal = AdapterFactory.getStandAlonePortal();
		// Users of the stand-alone portal must be StandAloneUser objects; any other type throws
		// ClassCastException here.
		StandAloneUser user = (StandAloneUser) portal.getUserByUserName(screenName);
		// An unknown name gives null with no failed-login event, as there is no user id to record
		// it under.
		if (user == null) {
			return null;
		}
		if (!portal.checkPassword(user, password)) {
			// The failure goes to the portal's listeners; LAST_SIGN_ON keeps the user's last
			// success.
			portal.loginFailed(user.getUserId(), event(user, ip, false));
			return null;
		}
		// The event is stored before portal.signIn runs; keep that order if code reached from
		// signIn reads getLoginEvent.
		LAST_SIGN_ON.put(user.getUserId(), event(user, ip, true));
		return portal.signIn(session, user.getUserId(), ip);
	}

	/**
	 * Signs in the user a token from {@link TokenAutoLoginRegistry} was issued for; a token works
	 * once.
	 *
	 * @return the signed-in user, or null when the token is unknown or used
	 */
	public static IPortletUser signInWithToken(Map<String, Object> session, String token, String ip) {
		// The registry gives null for an unknown or used token, which ends in a null result below.
		Long userId = TokenAutoLoginRegistry.userIdForToken(token);
		StandAlonePortal portal = AdapterFactory.getStandAlonePortal();
		StandAloneUser user = userId == null ? null : (StandAloneUser) portal.getUser(userId);
		if (user == null) {
			return null;
		}
		// No password check here: the token stands in for it, and the sign-in is recorded like a
		// password one.
		LAST_SIGN_ON.put(user.getUserId(), event(user, ip, true));
		return portal.signIn(session, user.getUserId(), ip);
	}

	public static void signOut(Map<String, Object> session) {
		AdapterFactory.getStandAlonePortal().signOut(session);
	}

	private static UserSignOnEvent event(StandAloneUser user, String ip, boolean successful) {
		UserSignOnEvent event = new UserSignOnEvent();
		event.setUserId(user.getUserId());
		event.setScreenName(user.getScreenName());
		event.setIpAddress(ip);
		event.setSignOnDate(new Date());
		event.setSuccessful(successful);
		return event;
	}
}
