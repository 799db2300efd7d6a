package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

/**
 * An attribute a monitor collects: its name, display name and whether it is composite.
 */
public class MonitorAttributeDef implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    /**
     * A composite attribute has series; IDashboardService.getSeriesNames lists them.
     */
    private boolean composite;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public boolean isComposite()
    {
        return composite;
    }

    public void setComposite(boolean composite)
    {
        this.composite = composite;
    }
}
