/*
 * Builds a CSS margin declaration from one or more values in a single unit, either as the
 * shorthand property or for one side when a Corner is given. AUTO is a sentinel value rendered as
 * "auto" instead of a number.
 */
package com.obviro.web.component.style;

import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.IWebStyle;
import com.obviro.web.component.style.domain.ValueType;

import java.util.Formatter;

public class Margin implements IWebStyle {

	/**
	 * Integer.MIN_VALUE serves as the sentinel, so that number can never be output as a real
	 * margin.
	 */
	public static final int AUTO = Integer.MIN_VALUE;

	private Corner corner = Corner.ALL;
	private ValueType unit = ValueType.PIXELS;
	private int[] values;

	Margin(int... values) {
		this(ValueType.PIXELS, values);
	}

	Margin(ValueType unit, int... values) {
		this.values = values;
		this.unit = unit;
	}

	Margin(Corner corner, ValueType unit, int value) {
		this.corner = corner;
		this.unit = unit;
		this.values = new int[] { value };
	}

	public static Margin of(int... pixels) {
		return new Margin(ValueType.PIXELS, pixels);
	}

	public static Margin of(ValueType unit, int... values) {
		return new Margin(unit, values);
	}

	public static Margin of(Corner corner, ValueType unit, int value) {
		return new Margin(corner, unit, value);
	}

	public static Margin of(Corner corner, int value) {
		return new Margin(corner, ValueType.PIXELS, value);
	}

	@Override
	public String asStyle() {
		Formatter f = new Formatter();
		// Each value gets a leading space and the unit's suffix; values {10, AUTO} give " 10" plus
		// the suffix, then " auto". An empty array leaves the text empty and yields "margin:; ".
		for (int v : values) {
			if (v == AUTO) {
				f.format(" %s", "auto");
			} else {
				f.format(" %d%s", v, unit.value());
			}
		}
		try {
			// When corner.value() is null the shorthand "margin" is used, otherwise "margin-"
			// followed by that value.
			return String.format("%s:%s; ", 
				corner.value() == null ? "margin" : "margin-" + corner.value(), 
				f.toString());
		} finally {
			f.close();
		}
	}
}
