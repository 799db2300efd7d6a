/*
 * Lists the three filter display modes, each with an integer code, and maps a code back to its
 * mode.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.common.pattern.IValueEnum;

public enum FilterDisplayState implements IValueEnum<Integer> {

	CANNED_MODE(0),
	QUICK_SEARCH(1),
	ADVANCED_MODE(2);
	
	final int value;
	
	private FilterDisplayState(int value) {
		this.value = value;
	}

	@Override
	public Integer value() {
		return value;
	}
	
	/**
	 * Only 1 and 2 map to their modes; any other value, such as 5 or -1, falls back to
	 * CANNED_MODE.
	 */
	public static FilterDisplayState resolve(int value) {		
		if(value == 1)
			return QUICK_SEARCH;
		
		if(value == 2)
			return ADVANCED_MODE;
		
		return CANNED_MODE;	// default value
	}
}
