package com.obviro.redcell.interfaces.dsi.annotations;

import com.obviro.common.pattern.IValueEnum;

/**
 * Flags of an attribute's properties that say how its value may be accessed: a masked value (a
 * password) is never shown. The bit lies above those of the attribute's other property flags.
 */
public enum AccessType implements IValueEnum<Integer> {

    /**
     * 0x20 is bit 5 (32); test it on the properties with (properties & 0x20) != 0.
     */
    MASKED(0x20);

    private final int value;

    AccessType(int value) {
        this.value = value;
    }

    @Override
    public Integer value() {
        return value;
    }
}
