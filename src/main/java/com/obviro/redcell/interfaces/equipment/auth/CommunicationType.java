package com.obviro.redcell.interfaces.equipment.auth;

import com.obviro.common.pattern.IValueEnum;

/**
 * The kinds of communication with equipment that need credentials of their own; the value is the
 * type name the server uses.
 */
public enum CommunicationType implements IValueEnum<String> {

    ASCII("ASCII"),
    SNMP("SNMP"),
    SNMPv3("SNMPv3"),
    TL1("TL1"),
    HTTP("HTTP"),
    FTP("FTP"),
    /**
     * The server's name for Windows is "WMI", not the constant's name, so match on value(), not
     * name().
     */
    WINDOWS("WMI"),
    IPMI("IPMI"),
    EMC("EMC"),
    POWERVAULT("PowerVault");

    private final String type;

    CommunicationType(String type) {
        this.type = type;
    }

    @Override
    public String value() {
        return type;
    }

    /**
     * Returns the same string as value().
     */
    public String getType() {
        return type;
    }
}
