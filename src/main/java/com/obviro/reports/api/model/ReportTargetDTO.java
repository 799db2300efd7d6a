package com.obviro.reports.api.model;

import java.io.Serializable;

/**
 * An entity a report runs on.
 */
public class ReportTargetDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This oid is also the target's key in ReportDTO's targets map; entityType tells what kind of
     * entity the oid names.
     */
    private String oid;
    private String entityType;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
