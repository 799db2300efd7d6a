package com.obviro.nvsi.mib.model;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

/**
 * A loaded MIB file: its name, owner, SMI version, last update, and its text.
 */
public class MibFileData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String owner;
    private String smiVersion;
    private Date lastUpdated;
    private String infoText;

    public MibFileData()
    {
    }

    public MibFileData(String name, String owner)
    {
        this.name = name;
        this.owner = owner;
    }

    /**
     * A MIB file is identified by its name and owner.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Equality uses name and owner only: two instances that differ in SMI version, date or
        // text are equal. ObjectUtils.equals counts two nulls as equal.
        if (this == obj)
            return true;
        if (!(obj instanceof MibFileData))
            return false;
        MibFileData other = (MibFileData) obj;
        return ObjectUtils.equals(name, other.name) && ObjectUtils.equals(owner, other.owner);
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, as the hashCode contract requires.
        // ObjectUtils.hashCode gives 0 for null, so a file with both fields null hashes to 0.
        return ObjectUtils.hashCode(name) * 31 + ObjectUtils.hashCode(owner);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // Changing name or owner changes the hash code; do not change them while the object is in
        // a HashSet or is a HashMap key.
        this.name = name;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getSmiVersion()
    {
        return smiVersion;
    }

    public void setSmiVersion(String smiVersion)
    {
        this.smiVersion = smiVersion;
    }

    public Date getLastUpdated()
    {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated)
    {
        this.lastUpdated = lastUpdated;
    }

    public String getInfoText()
    {
        return infoText;
    }

    public void setInfoText(String infoText)
    {
        this.infoText = infoText;
    }
}
