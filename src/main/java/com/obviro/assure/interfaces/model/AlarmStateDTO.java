package com.obviro.assure.interfaces.model;

import java.io.Serializable;

/**
 * The highest severity of the open alarms of one entity.
 */
public class AlarmStateDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String entityOid;
    /**
     * An unset severity reads as 0, which is the code of CLEARED in SeverityType.
     */
    private int severity;

    public String getEntityOid() {
        return entityOid;
    }

    public void setEntityOid(String entityOid) {
        this.entityOid = entityOid;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }
}
