package com.obviro.transport.filter;

/**
 * Flags of a criteria, kept together as a bit mask in {@link FilterCriteriaBase#getProperties()}.
 */
public enum FilterCriteriaProperty {
    /**
     * Each flag owns one bit, so any mix fits in one int; READONLY with MANDATORY is 0x018.
     */
    HIDDEN(0x001),
    READONLY_ATTRIB(0x002),
    READONLY_OPERAND(0x004),
    READONLY(0x008),
    MANDATORY(0x010),
    CASE_SENSITIVE(0x020),
    REGEX_MULTILINE(0x040),
    EXCLUDE_LOW_VALUE(0x080),
    EXCLUDE_HIGH_VALUE(0x100),
    NOT(0x200);

    private final int value;

    FilterCriteriaProperty(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
