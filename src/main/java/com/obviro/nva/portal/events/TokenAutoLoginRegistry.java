package com.obviro.nva.portal.events;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Issues one-time tokens that sign a user in from a link. A token is good for one use within
 * {@link #VALID_MILLIS}.
 */
public final class TokenAutoLoginRegistry {

	/**
	 * Ten minutes: 10 * 60 * 1000 = 600,000 ms.
	 */
	public static final long VALID_MILLIS = 10 * 60 * 1000L;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, long[]> TOKENS = new ConcurrentHashMap<String, long[]>();

	private TokenAutoLoginRegistry() {
	}

	/** A new token for the user. */
	public static String tokenForUserId(long userId) {
		// 24 random bytes give a 48-character hex token.
		byte[] bytes = new byte[24];
		RANDOM.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		long now = System.currentTimeMillis();
		// Unclaimed tokens are dropped here once they expire, so the map holds only tokens issued
		// within the last VALID_MILLIS.
		for (Iterator<long[]> it = TOKENS.values().iterator(); it.hasNext();) {
			if (it.next()[1] < now) {
				it.remove();
			}
		}
		TOKENS.put(token.toString(), new long[] { userId, now + VALID_MILLIS });
		return token.toString();
	}

	/**
	 * Uses up the token.
	 *
	 * @return the id of the user the token was issued for, or null when it is unknown, used or
	 *         expired
	 */
	public static Long userIdForToken(String token) {
		// Removed before the expiry check, so an expired token is used up as well and a second
		// call gives null. The single remove lets only one of two racing callers get the entry.
		long[] entry = token == null ? null : TOKENS.remove(token);
		return entry != null && entry[1] >= System.currentTimeMillis() ? Long.valueOf(entry[0]) : null;
	}
}
