package com.obviro.broadscope.pmi.monitor.qos;

/**
 * The kinds of class-based QoS object, by their object type number in the device's QoS MIB.
 */
public enum QOSType {
    /**
     * Numbers are not ordinals, and 1 and 10 are absent, so finding a type by number means
     * searching values(), not indexing it.
     */
    CLASSMAP(2, "classmap"),
    MATCHSTATEMENT(3, "matchstatement"),
    QUEUING(4, "queuing"),
    RANDOMDETECT(5, "randomdetect"),
    TRAFFICSHAPING(6, "trafficshaping"),
    POLICE(7, "police"),
    SET(8, "set"),
    COMPRESSION(9, "compression"),
    ACCOUNT(11, "account");

    private final int typeValue;
    private final String typeCode;

    private QOSType(int typeValue, String typeCode) {
        this.typeValue = typeValue;
        this.typeCode = typeCode;
    }

    /**
     * @return the object type number
     */
    public int getTypeValue() {
        return typeValue;
    }

    /**
     * @return the key of the type in message and dashboard names
     */
    public String getTypeCode() {
        return typeCode;
    }
}
