package com.obviro.nvsi.performance;

import java.io.Serializable;

/**
 * A KPI a device reports: its name, display name and units, and whether it is composite (has a
 * value per member).
 */
public class KPIDefinition implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The KPI's name, which is also its key in KPIReturnParams and the name passed to the data
     * requests.
     */
    private String name;
    public String displayName;
    private String units;
    /**
     * True when the KPI has a value per member. Its KPIData is then keyed by member, not by the
     * KPI's name.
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

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String units)
    {
        this.units = units;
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
