/*
 * Immutable width or height value with a unit, built publicly through the height and width
 * factories. Integer.MIN_VALUE, the same number as Style.AUTO, renders as auto and skips the unit.
 * Any other value prints as the number followed by the unit's text.
 */
package com.obviro.web.component.style.domain;

public class Size implements IWebStyle {

    public static final Size height(int value, ValueType unit) {
        return new Size(SizeType.HEIGHT, value, unit);
    }

    public static final Size width (int value, ValueType unit) {
        return new Size(SizeType.WIDTH, value, unit);
    }

    @Override
    public String asStyle() {
        // The unit is read only on the non-auto path, so an auto Size may carry a null unit.
        if (this.value == Integer.MIN_VALUE) {
            return String.format("%s: auto;", type.value());
        } else {
            return String.format("%s: %d%s;", type.value(), value, unit.value());
        }
    }

    public int getValue () {
        return this.value;
    }

    public SizeType getType() {
        return this.type;
    }

    public ValueType getUnit() {
        return this.unit;
    }

    public String getStringSize() {
        if (this.value == Integer.MIN_VALUE) {
            return "auto";
        } else {
            return String.format("%d%s", value, unit.value());
        }
    }

    Size (SizeType type, int value, ValueType unit) {
        this.type = type;
        this.value = value;
        this.unit = unit;
    }

    private final SizeType type;
    private final ValueType unit;
    private final int value;


}
