package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

/**
 * Maps a basic metric (as the inventory shows it) to an attribute of the monitor.
 */
public class InventoryMapping implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The id is a key of IMonitorEditService.getBasicMetrics; metricName is its name there.
     */
    private String metricID;
    private String metricName;
    /**
     * The id is a key of IMonitorEditService.getAttrNames; attributeName is its name there.
     */
    private String attributeID;
    private String attributeName;

    public String getMetricID()
    {
        return metricID;
    }

    public void setMetricID(String metricID)
    {
        this.metricID = metricID;
    }

    public String getMetricName()
    {
        return metricName;
    }

    public void setMetricName(String metricName)
    {
        this.metricName = metricName;
    }

    public String getAttributeID()
    {
        return attributeID;
    }

    public void setAttributeID(String attributeID)
    {
        this.attributeID = attributeID;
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
