package com.obviro.nva.social;

/**
 * Something could not be shared with another user.
 */
public class SocialException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; there is no constructor taking a cause.
	 */
	public SocialException(String message) {
		super(message);
	}
}
