/*
 * Lists three radio layouts, and each layout carries the string returned by value().
 */
package com.obviro.web.component.domain;

public enum RadioLayout {

	PAGE_DIRECTION("pageDirection"),

	LINE_DIRECTION("lineDirection"),

	SPREAD("spread");

	private final String value;

	RadioLayout(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

}
