package com.obviro.nvsi.mib.model;

import java.io.Serializable;

/**
 * A variable of a MIB node (a trap's varbind or an index).
 */
public class MibVariableData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * There is no equals override, so two variables with the same oid are distinct in collections.
     */
    private String name;
    private String oid;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }
}
