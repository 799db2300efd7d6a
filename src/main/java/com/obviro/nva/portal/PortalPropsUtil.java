package com.obviro.nva.portal;

import com.obviro.nva.AdapterFactory;

/**
 * Static access to the portal settings.
 */
public final class PortalPropsUtil {

	private PortalPropsUtil() {
	}

	/** The value of the portal setting, or null when it is not set. */
	public static String get(String key) {
		// Goes through AdapterFactory on each call, so nothing is cached here.
		return AdapterFactory.getProperties().get(key);
	}
}
