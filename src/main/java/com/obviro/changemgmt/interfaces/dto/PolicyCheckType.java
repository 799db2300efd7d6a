package com.obviro.changemgmt.interfaces.dto;

/**
 * Which configuration of a device a compliance policy checks, by its stored code.
 */
public enum PolicyCheckType {
    /**
     * The codes are the stored values, and valueFor relies on their being distinct.
     */
    CURRENT_LABEL(1),
    BACKUP(2),
    DATE(3),
    OTHER_LABEL(4),
    ADAPTIVE_CLI(5);

    private final int type;

    private PolicyCheckType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }

    /**
     * @return the check type of the code
     * @throws IllegalArgumentException for a code of no check type
     */
    public static PolicyCheckType valueFor(int type) {
        // A linear scan; with distinct codes the first match is the only one.
        for (PolicyCheckType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        throw new IllegalArgumentException("No policy check type of code " + type);
    }
}
