package com.obviro.web.component.gauges.style;

/**
 * Vertical alignment of the gauges of a cluster; getAlignment() is the value sent in the gauge JSON.
 */
public enum VerticalAlignment {
	/**
	 * The lower-case strings are the values written into the gauge JSON.
	 */
	TOP("top"), MIDDLE("middle"), BOTTOM("bottom");

	private final String alignment;

	VerticalAlignment(String alignment) {
		this.alignment = alignment;
	}

	public String getAlignment() {
		return alignment;
	}
}
