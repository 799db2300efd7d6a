package com.obviro.nvsi.monitor.model;

import java.io.Serializable;
import java.util.List;

/**
 * How many days a monitor's detail, hourly and daily data are kept, and the monitors the
 * policy applies to.
 */
public class RetentionPolicy implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    private String description;
    /**
     * The number of days each kind of data is kept. All three are 0 until set.
     */
    private long detail;
    private long hourly;
    private long daily;
    /**
     * Set only by callers; nothing here ties it to oid being null.
     */
    private boolean newPolicy;
    /**
     * The monitors the policy applies to, as strings. Null until set, and the given list is kept
     * as is.
     */
    private List<String> retentionAssociations;

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public long getDetail()
    {
        return detail;
    }

    public void setDetail(long detail)
    {
        this.detail = detail;
    }

    public long getHourly()
    {
        return hourly;
    }

    public void setHourly(long hourly)
    {
        this.hourly = hourly;
    }

    public long getDaily()
    {
        return daily;
    }

    public void setDaily(long daily)
    {
        this.daily = daily;
    }

    public boolean isNewPolicy()
    {
        return newPolicy;
    }

    public void setNewPolicy(boolean newPolicy)
    {
        this.newPolicy = newPolicy;
    }

    public List<String> getRetentionAssociations()
    {
        return retentionAssociations;
    }

    public void setRetentionAssociations(List<String> retentionAssociations)
    {
        this.retentionAssociations = retentionAssociations;
    }
}
