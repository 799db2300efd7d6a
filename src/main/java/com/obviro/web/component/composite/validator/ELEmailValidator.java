/*
 * Accepts a string as an address only when it is non-blank and contains an '@' and a '.'.
 */
package com.obviro.web.component.composite.validator;

import com.obviro.web.component.composite.IEditableListValidator;

public class ELEmailValidator implements IEditableListValidator {

	@Override
	public boolean isValid(String newValue) {
		
		// Null, empty or whitespace-only input is rejected before the character checks run.
		if (newValue == null || newValue.trim().length() <= 0) {
			return false;
		}

		return newValue.indexOf("@") > -1 && newValue.indexOf(".") > -1;
	}

}
