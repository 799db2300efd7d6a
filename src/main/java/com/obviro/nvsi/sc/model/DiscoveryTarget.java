package com.obviro.nvsi.sc.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A device a service discovery runs on: whether its configuration is backed up first (it must be
 * when it has never been) and whether its inventory is synchronised first.
 */
public class DiscoveryTarget implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String entityId;
    /**
     * Null until set.
     */
    private Date backupDate;
    /**
     * Both flags start false; the constructors set neither.
     */
    private boolean backup;
    private boolean resynch;

    /**
     * Leaves entityId null; only the other constructor sets it.
     */
    public DiscoveryTarget()
    {
    }

    public DiscoveryTarget(String entityId)
    {
        this.entityId = entityId;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public Date getBackupDate()
    {
        return backupDate;
    }

    public void setBackupDate(Date backupDate)
    {
        this.backupDate = backupDate;
    }

    public boolean isBackup()
    {
        return backup;
    }

    public void setBackup(boolean backup)
    {
        this.backup = backup;
    }

    public boolean isResynch()
    {
        return resynch;
    }

    public void setResynch(boolean resynch)
    {
        this.resynch = resynch;
    }
}
