package com.obviro.transport.beans.property;

/**
 * Flags of an entity type ({@link com.obviro.transport.beans.BeanInfo}), kept as bits of its
 * properties.
 */
public enum EntityTypeProperty {
    /**
     * Single-bit values, so one properties int can hold both flags, as 0x03.
     */
    STATIC_ENTITY(0x01),
    PARTICIPATES_IN_GROUPS(0x02);

    private final int value;

    EntityTypeProperty(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * True when this flag's bit is set in the given properties.
     */
    public boolean isWithin(int properties) {
        return (properties & value) != 0;
    }
}
