package com.obviro.nvsi.performance;

import com.obviro.broadscope.pmi.dashboard.APMThresholdInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A metric a monitor collects: its attribute id (monitor and attribute), attribute and display
 * names, monitor name, units, value range, value type code and metric type code (see
 * IMonitorDefs.MetricType), whether it is composite, and its threshold intervals.
 */
public class APMMetricInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Identifies monitor and attribute together. attributeName and monitorName hold the two parts
     * separately.
     */
    private String attributeID;
    private String attributeName;
    private String displayName;
    private String monitorName;
    private String units;
    /**
     * Both bounds are 0 when never set, so an unset range cannot be told from a range of 0 to 0.
     */
    private double minValue;
    private double maxValue;
    /**
     * A value type code. metricType is a separate code, see IMonitorDefs.MetricType.
     */
    private int type;
    private int metricType;
    /**
     * A composite metric has a value per member. Its members are requested with
     * APMCompositeDataParams.
     */
    private boolean composite;
    /**
     * Null when never set, not an empty list.
     */
    private List<APMThresholdInfo> thresholdIntervals;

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

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getMonitorName()
    {
        return monitorName;
    }

    public void setMonitorName(String monitorName)
    {
        this.monitorName = monitorName;
    }

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String units)
    {
        this.units = units;
    }

    public double getMinValue()
    {
        return minValue;
    }

    public void setMinValue(double minValue)
    {
        this.minValue = minValue;
    }

    public double getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(double maxValue)
    {
        this.maxValue = maxValue;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getMetricType()
    {
        return metricType;
    }

    public void setMetricType(int metricType)
    {
        this.metricType = metricType;
    }

    public boolean isComposite()
    {
        return composite;
    }

    public void setComposite(boolean composite)
    {
        this.composite = composite;
    }

    public List<APMThresholdInfo> getThresholdIntervals()
    {
        return thresholdIntervals;
    }

    public void setThresholdIntervals(List<APMThresholdInfo> thresholdIntervals)
    {
        this.thresholdIntervals = thresholdIntervals;
    }
}
