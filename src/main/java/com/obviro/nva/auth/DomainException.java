package com.obviro.nva.auth;

/**
 * A server domain or credential could not be found, added, changed or removed.
 */
public class DomainException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message, so no underlying exception is carried along.
	 */
	public DomainException(String message) {
		super(message);
	}
}
