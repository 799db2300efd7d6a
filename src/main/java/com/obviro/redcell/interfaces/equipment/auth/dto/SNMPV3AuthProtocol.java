package com.obviro.redcell.interfaces.equipment.auth.dto;

/**
 * The SNMPv3 authentication protocols.
 */
public enum SNMPV3AuthProtocol {

    MD5("MD5"),
    SHA("SHA");

    /**
     * Only a label; the credentials store the constant's name.
     */
    private final String description;

    SNMPV3AuthProtocol(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
