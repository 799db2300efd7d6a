package com.obviro.nvcore.util;

import com.obviro.nvcore.app.faces.ValidationException;

/**
 * Checks shared by comparators and input views.
 */
public final class Validate {

	private Validate() {
	}

	/**
	 * Orders values of which one or both may be null: nulls come first.
	 *
	 * @return 0 when both are null, -1 when only the first is, 1 when only the second is, and 2
	 *         when neither is null, so that the caller compares them itself
	 */
	public static <T> int compareNull(T v1, T v2) {
		if (v1 == null)
			return v2 == null ? 0 : -1;
		if (v2 == null)
			return 1;
		// 2 lies outside -1..1, so callers must test for it before using the result as an order.
		return 2;
	}

	/**
	 * Checks an address set (see {@link IPValidator#validateIPSet(String)}).
	 *
	 * @throws ValidationException telling what is wrong
	 */
	public static void validateIPSet(String set) throws ValidationException {
		try {
			IPValidator.validateIPSet(set);
		} catch (IllegalArgumentException e) {
			// The message naming the first bad item is passed on as is.
			throw new ValidationException(e.getMessage());
		}
	}
}
