package com.obviro.ddi.configure.model;

import java.io.Serializable;

/**
 * A device or group to restore, and what is restored on it: the configuration file or the label
 * (type) with its oid, and a summary of it shown to the user. Not yet configured until both are set.
 */
public class RestoreTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityID;
    private String ownerID;
    /**
     * False by default, so a target counts as a device until set.
     */
    private boolean group;
    private RestoreType type;
    private String configOID;
    private String configSummary;

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public RestoreType getType() {
        return type;
    }

    public void setType(RestoreType type) {
        this.type = type;
    }

    public String getConfigOID() {
        return configOID;
    }

    public void setConfigOID(String configOID) {
        this.configOID = configOID;
    }

    public String getConfigSummary() {
        return configSummary;
    }

    public void setConfigSummary(String configSummary) {
        this.configSummary = configSummary;
    }

    /**
     * @return whether the target has what to restore
     */
    public boolean isValid() {
        // The summary does not count, so a valid target can still have a null summary.
        return type != null && configOID != null;
    }

    /**
     * @return whether the configurations of a label are restored, rather than one file
     */
    public boolean isLabel() {
        // Also false while no type is set.
        return type == RestoreType.LABEL;
    }

    /**
     * The image shown with the target's state.
     */
    public String getConfigStateIcon() {
        // Image names only; no path is added here.
        return isValid() ? "completed.png" : "warning.png";
    }

    /**
     * The text shown with the target's state: what is restored on it, empty until it is configured.
     */
    public String getConfigStateText() {
        // Empty rather than null until configured, but a configured target returns null when no
        // summary was set.
        return isValid() ? configSummary : "";
    }
}
