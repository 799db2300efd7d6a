package com.obviro.nvsi.mib.model;

import java.io.Serializable;

/**
 * An owner of MIB files (a vendor, or USER for the files a user loaded).
 */
public class MibOwnerInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * There is no equals override, so two owners with the same id are distinct in collections.
     */
    private String id;
    private String name;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
