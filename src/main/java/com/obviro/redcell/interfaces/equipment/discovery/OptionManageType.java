package com.obviro.redcell.interfaces.equipment.discovery;

/**
 * What a discovered device is managed by: its IP address or its host name. The type is the label
 * shown for it.
 */
public enum OptionManageType {

    IP_ADDRESS("IP Address"),
    HOSTNAME("Host Name");

    /**
     * A label; DiscoveryOptionsDTO stores the constant's name instead.
     */
    private final String type;

    OptionManageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
