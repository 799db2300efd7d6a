package com.obviro.netflow.business;

/**
 * The intervals traffic data points are rolled up to.
 */
public enum TARollupType {
    MINUTE("minute"),
    TEN_MINUTE("tenMinute"),
    HOURLY("hourly"),
    DAILY("daily"),
    WEEKLY("weekly");

    private final String value;

    private TARollupType(String value) {
        this.value = value;
    }

    /**
     * @return the code of the rollup, which is also a valid component id
     */
    public String value() {
        return value;
    }

    /**
     * @return the rollup of the code
     * @throws IllegalArgumentException for a code of no rollup
     */
    public static TARollupType decode(String value) {
        for (TARollupType t : values()) {
            // Codes are matched exactly and case-sensitively, so "tenMinute" decodes but
            // "tenminute" does not; null throws below.
            if (t.value.equals(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException("No rollup type " + value);
    }
}
