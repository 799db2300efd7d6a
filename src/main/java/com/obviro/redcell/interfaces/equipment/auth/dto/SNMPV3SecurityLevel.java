package com.obviro.redcell.interfaces.equipment.auth.dto;

/**
 * The SNMPv3 security levels: no authentication, authentication without privacy, and
 * authentication with privacy (an encryption key).
 */
public enum SNMPV3SecurityLevel {

    /**
     * Types run from 1 to 3 as protection grows. SNMPV3AuthenticationDTO stores the int type, so
     * these numbers identify stored levels.
     */
    NO_AUTH(1, "No Authentication"),
    AUTH_NO_KEY(2, "Authentication"),
    AUTH_WITH_KEY(3, "Authentication and Privacy");

    private final int type;
    private final String description;

    SNMPV3SecurityLevel(int type, String description) {
        this.type = type;
        this.description = description;
    }

    public int type() {
        return type;
    }

    public String description() {
        return description;
    }
}
