package com.obviro.redcell.interfaces.equipment.discovery;

/**
 * What a discovered device is named after.
 */
public enum OptionNameType {

    DNS_NAME("DNS Name"),
    SYSTEM_NAME("System Name"),
    IP_ADDRESS("IP Address");

    /**
     * A label; DiscoveryOptionsDTO stores the constant's name instead.
     */
    private final String description;

    OptionNameType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
