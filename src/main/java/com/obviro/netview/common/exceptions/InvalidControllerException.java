package com.obviro.netview.common.exceptions;

/**
 * An object used as a controller in an EL binding carries no {@code @Controller} annotation.
 */
public class InvalidControllerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so EL resolution code need not declare it.
	 */
	public InvalidControllerException(String message) {
		super(message);
	}
}
