package com.obviro.nvsi.core.model;

import java.io.Serializable;

/**
 * A device driver installed on the server, known by its owner code. Two profiles are equal when
 * their owner codes are, so a list of them can be searched with {@link #get(String)}.
 */
public class DriverProfile implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * There are no setters, so the values are fixed once built; the no-arg constructor leaves them
     * null.
     */
    private String ownerCode;
    private String name;
    private String description;

    public DriverProfile()
    {
    }

    public DriverProfile(String ownerCode, String name, String description)
    {
        this.ownerCode = ownerCode;
        this.name = name;
        this.description = description;
    }

    /**
     * A key-only profile for indexOf or contains on a list of profiles; its name and description
     * are null.
     */
    public static DriverProfile get(String ownerCode)
    {
        return new DriverProfile(ownerCode, null, null);
    }

    public String getOwnerCode()
    {
        return ownerCode;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Hash and equality use ownerCode alone, so a key from get matches the full profile; two null
     * codes are equal.
     */
    @Override
    public int hashCode()
    {
        return ownerCode == null ? 0 : ownerCode.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DriverProfile))
            return false;
        String other = ((DriverProfile) obj).ownerCode;
        return ownerCode == null ? other == null : ownerCode.equals(other);
    }
}
