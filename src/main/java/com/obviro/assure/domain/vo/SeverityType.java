package com.obviro.assure.domain.vo;

import com.obviro.common.pattern.IValueEnum;

/**
 * The severities of an alarm by their stored code, from cleared (0) to critical (6), and the code
 * under which a count of all open alarms is reported (7).
 */
public enum SeverityType implements IValueEnum<Integer> {
    /**
     * Each code is what is stored, so keep every number fixed even if constants are reordered or
     * added.
     */
    CLEARED(0, "Cleared"),
    INFORMATIONAL(1, "Informational"),
    INDETERMINATE(2, "Indeterminate"),
    WARNING(3, "Warning"),
    MINOR(4, "Minor"),
    MAJOR(5, "Major"),
    CRITICAL(6, "Critical"),
    TOTAL(7, "Total");

    private final int value;
    private final String label;

    private SeverityType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public Integer value() {
        return value;
    }

    public String label() {
        return label;
    }
}
