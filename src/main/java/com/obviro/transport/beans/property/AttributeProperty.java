package com.obviro.transport.beans.property;

/**
 * Flags of an attribute's description ({@link com.obviro.transport.beans.AttributeInfo}), kept
 * as bits of its properties.
 */
public enum AttributeProperty {
    /**
     * Each flag owns one distinct bit, so any mix fits in one int; HIDDEN with NOT_FILTERABLE is
     * 0x05.
     */
    HIDDEN(0x01),
    NOT_VIEWABLE(0x02),
    NOT_FILTERABLE(0x04),
    TREND_REPORT_DATE_COLLECTED(0x08),
    TREND_REPORT_ENTITY_DISPLAY_NAME(0x10);

    private final int value;

    AttributeProperty(int value) {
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
