package com.obviro.ddi.configure.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A device or group to back up, with the state of its last backup: status, icon (an image name) and
 * result text, and date.
 */
public class BackupTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityID;
    /**
     * Status, icon, result and date stay null until the target has been backed up.
     */
    private String backupStatus;
    private String backupIcon;
    private String backupResult;
    /**
     * Date is mutable and kept as given, so changing it after the setter runs changes this target.
     */
    private Date backupDate;

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(String backupStatus) {
        this.backupStatus = backupStatus;
    }

    public String getBackupIcon() {
        return backupIcon;
    }

    public void setBackupIcon(String backupIcon) {
        this.backupIcon = backupIcon;
    }

    public String getBackupResult() {
        return backupResult;
    }

    public void setBackupResult(String backupResult) {
        this.backupResult = backupResult;
    }

    public Date getBackupDate() {
        return backupDate;
    }

    public void setBackupDate(Date backupDate) {
        this.backupDate = backupDate;
    }
}
