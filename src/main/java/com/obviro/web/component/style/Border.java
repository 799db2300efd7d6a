/*
 * Builds CSS border declarations from a fluent API in which each public constant fixes the line
 * style and each setter works on a clone. asStyle turns line, side, width, color and rounding into
 * one declaration string, taking corner text from BorderRadius.
 */
package com.obviro.web.component.style;

import com.obviro.web.component.style.domain.IWebColor;
import com.obviro.web.component.style.domain.IWebStyle;

import java.util.EnumSet;
import java.util.Formatter;

/**
 * The constants are shared, so color, thickness, side and rounding set through these methods are
 * set on a copy, which is returned; the constant keeps its defaults for every later user.
 */
public class Border implements IWebStyle, Cloneable {
	/**
	 * Each constant starts at 1px, WebColor.BLACK, no side and no rounding, as set by the
	 * constructor.
	 */
	public static final Border SOLID = new Border(Line.SOLID), DASHED = new Border(Line.DASHED),
			DOTTED = new Border(Line.DOTTED), DOUBLE = new Border(Line.DOUBLE), GROOVED = new Border(Line.GROOVED),
			RIDGED = new Border(Line.RIDGED), INSET = new Border(Line.INSET), OUTSET = new Border(Line.OUTSET);

	enum Line {
		SOLID, DASHED, DOTTED, DOUBLE, GROOVED, RIDGED, INSET, OUTSET
	}

	public enum Thickness {
		/**
		 * THIN is 1, MEDIUM 3 and THICK 5 pixels, as read by thickness(Thickness).
		 */
		THIN(1), MEDIUM(3), THICK(5);

		Thickness(int pixels) {
			this.pixels = pixels;
		}

		int pixels;

		public int toPixels() {
			return pixels;
		}
	}

	private Border(Line line) {
		this.line = line;
		color = WebColor.BLACK;
		pixels = 1;
	}

	/**
	 * SOLID has no case of its own and falls to the default "solid".
	 */
	private String value() {
		switch (line) {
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

	/**
	 * clone() works because the class implements Cloneable; the catch only turns the checked
	 * exception into an unchecked one.
	 */
	private Border copy() {
		try {
			return (Border) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public Border color(IWebColor color) {
		Border b = copy();
		b.color = color;
		return b;
	}

	public Border thickness(int pixels) {
		Border b = copy();
		b.pixels = pixels;
		return b;
	}

	public Border thickness(Thickness thickness) {
		Border b = copy();
		b.pixels = thickness.toPixels();
		return b;
	}

	/**
	 * radius is cleared so asStyle uses RADIUS_ALL.value() instead of an earlier rounded(int)
	 * size.
	 */
	public Border rounded() {
		Border b = copy();
		b.rounded = BorderRadius.RADIUS_ALL;
		b.radius = null;
		return b;
	}

	public Border rounded(int radius) {
		Border b = copy();
		b.rounded = BorderRadius.RADIUS_ALL;
		b.radius = radius;
		return b;
	}

	public Border rounded(BorderRadius corner) {
		Border b = copy();
		b.rounded = corner;
		b.radius = null;
		return b;
	}

	public Border top() {
		Border b = copy();
		b.orientation = "top";
		return b;
	}

	public Border bottom() {
		Border b = copy();
		b.orientation = "bottom";
		return b;
	}

	public Border left() {
		Border b = copy();
		b.orientation = "left";
		return b;
	}

	public Border right() {
		Border b = copy();
		b.orientation = "right";
		return b;
	}

	/**
	 * Only roundedSet is set here; asStyle tests rounded or roundedSet and prefers the set.
	 */
	public Border rounded(EnumSet<BorderRadius> set) {
		Border b = copy();
		b.roundedSet = set;
		return b;
	}

	final Line line;
	/** The radius of rounded(int), kept here and not on the shared RADIUS_ALL. */
	Integer radius;
	String orientation;
	BorderRadius rounded;
	EnumSet<BorderRadius> roundedSet;

	IWebColor color;
	int pixels;

	@Override
	public String asStyle() {
		Formatter f = new Formatter();
		// Example: SOLID.thickness(2).top() gives "border-top: 2px solid " followed by the color's
		// toHTML() and ";".
		f.format("border%s: %dpx %s %s;", 
			(orientation != null ? "-" + orientation : ""), 
			pixels, value(), color.toHTML());
		if (rounded != null || roundedSet != null) {
			// Order of preference: the set, then an explicit radius, then the chosen corner's
			// value(); rounded(5) appends " -moz-border-radius: 5px; -webkit-border-radius: 5px;".
			f.format(" %s", roundedSet != null ? BorderRadius.values(roundedSet) : radius != null
					? String.format("-moz-border-radius: %1$dpx; -webkit-border-radius: %1$dpx;", radius) : rounded.value());
		}
		// toString() is read in the return before the finally block closes the Formatter; a closed
		// Formatter throws on toString().
		try {
			return f.toString();
		} finally {
			f.close();
		}
	}

}
