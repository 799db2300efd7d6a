package com.obviro.netview.common.exceptions;

/**
 * No service of the application server can be had for the current user: the server is down, or no
 * domain or authentication is set.
 */
public class AuthException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Tells which setting is missing when the server itself is available.
	 */
	public enum Type {
		/** No domain is set for the portlet and none came with the request. */
		MULTI_AUTH_NOT_SET,
		/** The user has no authentication for the domain. */
		NO_AUTHENTICATION
	}

	private final Type type;

	/**
	 * The server is not running or not ready; no type is given.
	 */
	public AuthException(String message) {
		// A null type marks an unavailable server, as getType reports.
		this(message, null);
	}

	public AuthException(String message, Type type) {
		super(message);
		this.type = type;
	}

	/**
	 * @return what is missing, or null when the server is not available
	 */
	public Type getType() {
		return type;
	}
}
