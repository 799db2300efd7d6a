package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

/**
 * One key of a keyed target, with the domain its data belongs to when it overrides the
 * entity's default domain.
 */
public class MonitorKeyValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String value;
    /**
     * Used only when overrideDomainID is set; otherwise the entity's default domain applies
     * (IMonitorEditService.getDefaultDomainID). Defaults to 0.
     */
    private long domainID;
    private String domainName;
    private boolean overrideDomainID;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public long getDomainID()
    {
        return domainID;
    }

    public void setDomainID(long domainID)
    {
        this.domainID = domainID;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public boolean isOverrideDomainID()
    {
        return overrideDomainID;
    }

    public void setOverrideDomainID(boolean overrideDomainID)
    {
        this.overrideDomainID = overrideDomainID;
    }
}
