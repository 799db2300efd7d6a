package com.obviro.web.component.style;

import com.obviro.web.component.style.domain.IWebColor;
import com.obviro.web.component.style.domain.IWebStyle;

import java.util.EnumSet;
import java.util.Formatter;

/**
 * Enum constants are shared singletons, so color, thickness, corner and rounding set through these
 * methods persist for every later user of the same constant.
 */
public enum Border implements IWebStyle {
	SOLID, DASHED, DOTTED, DOUBLE, GROOVED, RIDGED, INSET, OUTSET;

	public enum Thickness {
		THIN(1), MEDIUM(3), THICK(5);

		Thickness(int pixels) {
			this.pixels = pixels;
		}

		int pixels;

		public int toPixels() {
			return pixels;
		}
	}

	/**
	 * Every style starts as 1px black.
	 */
	private Border() {
		color = WebColor.BLACK;
		pixels = 1;
	}

	private String value() {
		switch (this) {
		case GROOVED:
			return "groove";
		case RIDGED:
			return "ridge";
		case INSET:
			return "inset";
		case OUTSET:
			return "outset";
		case DOUBLE:
			return "double";
		case DOTTED:
			return "dotted";
		case DASHED:
			return "dashed";
		default:
			return "solid";
		}
	}

	public Border color(IWebColor color) {
		this.color = color;
		return this;
	}

	public Border thickness(int pixels) {
		this.pixels = pixels;
		return this;
	}

	public Border thickness(Thickness thickness) {
		this.pixels = thickness.toPixels();
		return this;
	}

	public Border rounded() {
		rounded = BorderRadius.RADIUS_ALL;
		return this;
	}

	public Border rounded(int radius) {
		rounded = BorderRadius.RADIUS_ALL.radius(radius);
		return this;
	}

	public Border rounded(BorderRadius corner) {
		rounded = corner;
		return this;
	}

	public Border top() {
		orientation = "top";
		return this;
	}

	public Border bottom() {
		orientation = "bottom";
		return this;
	}

	public Border left() {
		orientation = "left";
		return this;
	}

	public Border right() {
		orientation = "right";
		return this;
	}

	public Border rounded(EnumSet<BorderRadius> set) {
		roundedSet = set;
		return this;
	}

	String orientation;
	BorderRadius rounded;
	EnumSet<BorderRadius> roundedSet;

	IWebColor color;
	int pixels;

	/**
	 * Produces e.g. "border-top: 1px solid <color>;" and appends radius rules when rounding is
	 * set; the rounding set wins over a single corner.
	 */
	@Override
	public String asStyle() {
		Formatter f = new Formatter();
		f.format("border%s: %dpx %s %s;", 
			(orientation != null ? "-" + orientation : ""), 
			pixels, value(), color.toHTML());
		if (rounded != null || roundedSet != null) {
			f.format(" %s", roundedSet != null ? BorderRadius.values(roundedSet) : rounded.value());
		}
		try {
			return f.toString();
		} finally {
			f.close();
		}
	}

}
