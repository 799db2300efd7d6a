package com.obviro.netflow.business;

/**
 * The direction of the traffic counted on an exporter's interface.
 */
public enum TADirection {
    INGRESS("ingress"),
    EGRESS("egress"),
    BOTH("both");

    private final String value;

    private TADirection(String value) {
        this.value = value;
    }

    /**
     * @return the code of the direction, which is also a valid component id
     */
    public String value() {
        return value;
    }

    /**
     * @return the direction of the code
     * @throws IllegalArgumentException for a code of no direction
     */
    public static TADirection decode(String value) {
        for (TADirection d : values()) {
            // Matching is exact and case-sensitive; a null code matches nothing, so decode(null)
            // throws too.
            if (d.value.equals(value)) {
                return d;
            }
        }
        // The message carries the code as given, "null" included.
        throw new IllegalArgumentException("No direction " + value);
    }
}
