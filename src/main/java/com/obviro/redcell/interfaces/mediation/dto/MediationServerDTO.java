package com.obviro.redcell.interfaces.mediation.dto;

import java.io.Serializable;

/**
 * A mediation server: the server that reaches the equipment of one partition (partitionOID) on
 * behalf of the application server, at its IP address, with the severity of its worst alarm.
 */
public class MediationServerDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity of the server; partitionOID below holds the oid of a PartitionDTO, not its name.
     */
    private String oid;
    private String name;
    private String description;
    /**
     * Held as text, so whatever format the caller gives is kept as it is.
     */
    private String ipAddress;
    private String partitionOID;
    /**
     * A primitive int, so it reads 0 until set; there is no separate value for unknown.
     */
    private int alarmSeverity;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPartitionOID() {
        return partitionOID;
    }

    public void setPartitionOID(String partitionOID) {
        this.partitionOID = partitionOID;
    }

    public int getAlarmSeverity() {
        return alarmSeverity;
    }

    public void setAlarmSeverity(int alarmSeverity) {
        this.alarmSeverity = alarmSeverity;
    }
}
