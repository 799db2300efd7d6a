package com.obviro.nva.auth;

import com.obviro.nva.AdapterFactory;

/**
 * The portal user behind the current request.
 */
public final class LRUtil {

	private LRUtil() {
	}

	/** Id of the signed-in user, or -1 when nobody is signed in. */
	public static long getCurrentUserId() {
		// Reads the user AdapterFactory holds, which is the guest when nobody is signed in.
		return AdapterFactory.getUser().getUserId();
	}
}
