package com.obviro.redcell.interfaces.equipment.discovery;

import com.obviro.common.pattern.IValueEnum;

/**
 * The ways the addresses a discovery searches are given; the value is the type code the server
 * stores.
 */
public enum NetworkAddressType implements IValueEnum<Integer> {

    /**
     * These codes are the stored values, with gaps at 3 and 5 to 8; new types need codes of their
     * own.
     */
    SUBNET(1, "Subnet"),
    CIDR(2, "CIDR Address"),
    HOSTNAME(4, "Host Name"),
    BROADCAST(9, "Broadcast"),
    IP_SET(10, "IP Address Set"),
    IPV6(11, "IPv6 Address");

    private final int type;
    private final String description;

    NetworkAddressType(int type, String description) {
        this.type = type;
        this.description = description;
    }

    @Override
    public Integer value() {
        return type;
    }

    /**
     * Returns the same as value().
     */
    public Integer type() {
        return type;
    }

    public String description() {
        return description;
    }
}
