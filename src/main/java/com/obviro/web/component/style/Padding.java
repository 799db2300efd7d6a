/*
 * Builds a CSS padding declaration from one or more values in a single unit, as the shorthand or
 * for the side given by a Corner. It matches Margin, but has no auto sentinel and no
 * corner-plus-pixels factory.
 */
package com.obviro.web.component.style;

import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.IWebStyle;
import com.obviro.web.component.style.domain.ValueType;

import java.util.Formatter;

public class Padding implements IWebStyle {

    private Corner corner = Corner.ALL;
    private ValueType unit = ValueType.PIXELS;
    private int values[];

    Padding(int... values) {
        this(ValueType.PIXELS, values);
    }

    Padding(ValueType unit, int... values) {
        this.values = values;
        this.unit = unit;
    }

    Padding(Corner corner, ValueType unit, int value) {
        this.corner = corner;
        this.unit = unit;
        this.values = new int[] { value };
    }

    public static Padding of(int... pixels) {
        return new Padding(ValueType.PIXELS, pixels);
    }

    public static Padding of(ValueType unit, int... values) {
        return new Padding(unit, values);
    }

    public static Padding of(Corner corner, ValueType unit, int value) {
        return new Padding(corner, unit, value);
    }

    @Override
    public String asStyle() {
        Formatter f = new Formatter();
        // Every value is printed as a number with the unit suffix, each after a space; there is no
        // auto case, so Integer.MIN_VALUE would print as a number.
        for (int v : values) {
            f.format(" %d%s", v, unit.value());
        }
        try {
            // A null corner.value() gives the shorthand "padding", otherwise "padding-" followed
            // by that value.
            return String.format("%s:%s; ",
                    corner.value() == null ? "padding" : "padding-" + corner.value(), f.toString());
        } finally {
            f.close();
        }
    }
}
