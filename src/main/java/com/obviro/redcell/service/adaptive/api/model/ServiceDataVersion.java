package com.obviro.redcell.service.adaptive.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A saved version of a service's data: its number, the action that made it and when, and whether it
 * is the version in use.
 */
public class ServiceDataVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String oid;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int version;
    private String action;
    /**
     * The Date itself is kept and returned without copying, so changing it changes this version.
     */
    private Date versionDate;
    private boolean activeVersion;

    /**
     * The accessors are getOID and setOID, not getOid, so the bean property is "OID".
     */
    public String getOID() {
        return oid;
    }

    public void setOID(String oid) {
        this.oid = oid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Date getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(Date versionDate) {
        this.versionDate = versionDate;
    }

    public boolean isActiveVersion() {
        return activeVersion;
    }

    public void setActiveVersion(boolean activeVersion) {
        this.activeVersion = activeVersion;
    }
}
