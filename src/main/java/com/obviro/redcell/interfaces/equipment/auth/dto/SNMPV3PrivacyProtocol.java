package com.obviro.redcell.interfaces.equipment.auth.dto;

/**
 * The SNMPv3 privacy (encryption) protocols.
 */
public enum SNMPV3PrivacyProtocol {

    DES("DES"),
    /**
     * The constant is DES3; "3DES" is only its description.
     */
    DES3("3DES"),
    AES128("AES 128");

    private final String description;

    SNMPV3PrivacyProtocol(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
