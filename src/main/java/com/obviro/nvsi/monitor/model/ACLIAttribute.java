package com.obviro.nvsi.monitor.model;

import com.obviro.nvsi.monitor.IMonitorDefs;
import com.obviro.transport.attributes.DataType;

import java.io.Serializable;

/**
 * A value an adaptive CLI script extracts, collected as a monitor attribute when enabled.
 */
public class ACLIAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private DataType attrType;
    /**
     * How the collected value behaves (gauge, counter, ...), apart from its data type in attrType.
     */
    private IMonitorDefs.MetricType metricType;
    /**
     * Only enabled values are collected as monitor attributes.
     */
    private boolean enabled;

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

    public DataType getAttrType()
    {
        return attrType;
    }

    public void setAttrType(DataType attrType)
    {
        this.attrType = attrType;
    }

    public IMonitorDefs.MetricType getMetricType()
    {
        return metricType;
    }

    public void setMetricType(IMonitorDefs.MetricType metricType)
    {
        this.metricType = metricType;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
