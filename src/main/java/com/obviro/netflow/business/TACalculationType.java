package com.obviro.netflow.business;

/**
 * Whether traffic figures are taken as the exporters reported them or estimated from samples.
 */
public enum TACalculationType {
    REPORTED("reported"),
    ESTIMATED("estimated");

    private final String value;

    private TACalculationType(String value) {
        this.value = value;
    }

    /**
     * @return the code of the type, which is also a valid component id
     */
    public String value() {
        return value;
    }

    /**
     * @return the type of the code
     * @throws IllegalArgumentException for a code of no type
     */
    public static TACalculationType decode(String value) {
        for (TACalculationType t : values()) {
            // Exact, case-sensitive match, so null, "Reported" or any unknown code falls through
            // and throws.
            if (t.value.equals(value)) {
                return t;
            }
        }
        // Throws rather than returning null, so callers need no null check on the result.
        throw new IllegalArgumentException("No calculation type " + value);
    }
}
