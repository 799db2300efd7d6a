package com.obviro.ddi.deploy.model;

import java.io.Serializable;

/**
 * A device or group an image is deployed to, with the device's software and firmware versions and
 * whether the image fits it.
 */
public class DeployTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityID;
    private boolean group;
    private String softVersion;
    private String firmVersion;
    /**
     * Each target starts with a fresh pending status (not valid, support 0) until its fit is
     * worked out; targets never share one instance.
     */
    private TargetStatus status = TargetStatus.pending();

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getFirmVersion() {
        return firmVersion;
    }

    public void setFirmVersion(String firmVersion) {
        this.firmVersion = firmVersion;
    }

    public TargetStatus getStatus() {
        return status;
    }

    /**
     * Null is accepted and replaces the pending status.
     */
    public void setStatus(TargetStatus status) {
        this.status = status;
    }
}
