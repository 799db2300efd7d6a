/*
 * Rounding choices for borders, each rendering vendor-prefixed CSS radius declarations from its
 * own pixel size: 10 for all corners and 15 for each single corner. values(set) joins the text of
 * the single corners in a set and leaves out RADIUS_ALL.
 */
package com.obviro.web.component.style;

import java.util.EnumSet;

public enum BorderRadius {
	RADIUS_ALL(10),
	TOP_LEFT_RADIUS(15), TOP_RIGHT_RADIUS(15),
	BOTTOM_LEFT_RADIUS(15), BOTTOM_RIGHT_RADIUS(15);
	
	private BorderRadius(int pixels) {
		this.pixels = pixels;
	}
	
	private int pixels;
	
	/**
	 * Sets the pixel size on this constant and returns the same constant so calls can be chained.
	 */
	public BorderRadius radius(int pixels) {
		this.pixels = pixels;
		return this;
	}
	
	public String value() {
		switch (this) {
		case TOP_LEFT_RADIUS:
			return String.format("-moz-border-radius-topleft: %1$dpx; -webkit-border-top-left-radius: %1$dpx; ", pixels);
		case TOP_RIGHT_RADIUS:
			return String.format("-moz-border-radius-topright: %1$dpx; -webkit-border-top-right-radius: %1$dpx; ", pixels);
		case BOTTOM_LEFT_RADIUS:
			return String.format("-moz-border-radius-bottomleft: %1$dpx; -webkit-border-bottom-left-radius: %1$dpx; ", pixels);
		case BOTTOM_RIGHT_RADIUS:
			return String.format("-moz-border-radius-bottomright: %1$dpx; -webkit-border-bottom-right-radius: %1$dpx; ", pixels);
		default:
			return String.format("-moz-border-radius: %1$dpx; -webkit-border-radius: %1$dpx;", pixels);
		}
	}
	
	public static String values(EnumSet<BorderRadius> values) {
		StringBuilder builder = new StringBuilder();
		// EnumSet iterates in declaration order, so with default sizes {BOTTOM_LEFT_RADIUS,
		// TOP_LEFT_RADIUS} yields the top-left 15px text first; an empty set gives "".
		for (BorderRadius r : values) {
			if (!r.equals(RADIUS_ALL)) {
				builder.append(r.value());
			}
		}
		return builder.toString();
	}
}
