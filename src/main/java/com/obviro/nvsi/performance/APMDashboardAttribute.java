package com.obviro.nvsi.performance;

import java.io.Serializable;

/**
 * A metric of a dashboard, by monitor name and attribute name.
 */
public class APMDashboardAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String monitorName;
    private String attributeName;

    /**
     * Leaves both names null until the setters fill them.
     */
    public APMDashboardAttribute()
    {
    }

    /**
     * Keeps the names as given, without checks. Equality is by identity, since equals is not
     * overridden.
     */
    public APMDashboardAttribute(String monitorName, String attributeName)
    {
        this.monitorName = monitorName;
        this.attributeName = attributeName;
    }

    public String getMonitorName()
    {
        return monitorName;
    }

    public void setMonitorName(String monitorName)
    {
        this.monitorName = monitorName;
    }

    public String getAttributeName()
    {
        return attributeName;
    }

    public void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }
}
