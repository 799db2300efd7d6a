package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

/**
 * The compliance policy a monitor checks.
 */
public class ProscanConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The oid of the compliance policy; it is null until set.
     */
    private String proscanOID;

    public String getProscanOID()
    {
        return proscanOID;
    }

    public void setProscanOID(String proscanOID)
    {
        this.proscanOID = proscanOID;
    }
}
