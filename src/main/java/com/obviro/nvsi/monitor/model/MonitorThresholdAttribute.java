package com.obviro.nvsi.monitor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The thresholds of one attribute of a monitor: its intervals, how values are combined
 * before they are checked (combine type over combineCount values), and what a crossing does.
 */
public class MonitorThresholdAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String attributeID;
    private String attributeDisplayName;
    private String rangeCheck;
    /**
     * Both default to 0 until set; combineCount is how many values are combined by combineType
     * before the check.
     */
    private int combineCount;
    private int combineType;
    private boolean publishEvents;
    private boolean applyToSeries;
    private boolean composite;
    /**
     * Chooses whether the int or the double bounds of the intervals apply. Each interval has its
     * own intAttribute flag, and nothing here keeps the two equal.
     */
    private boolean intAttribute;
    /**
     * Null until set, unlike MonitorTarget's key values. The setter keeps the given list itself,
     * so later changes to that list show here.
     */
    private List<MonitorThresholdInterval> intervals;

    public String getAttributeID()
    {
        return attributeID;
    }

    public void setAttributeID(String attributeID)
    {
        this.attributeID = attributeID;
    }

    public String getAttributeDisplayName()
    {
        return attributeDisplayName;
    }

    public void setAttributeDisplayName(String attributeDisplayName)
    {
        this.attributeDisplayName = attributeDisplayName;
    }

    public String getRangeCheck()
    {
        return rangeCheck;
    }

    public void setRangeCheck(String rangeCheck)
    {
        this.rangeCheck = rangeCheck;
    }

    public int getCombineCount()
    {
        return combineCount;
    }

    public void setCombineCount(int combineCount)
    {
        this.combineCount = combineCount;
    }

    public int getCombineType()
    {
        return combineType;
    }

    public void setCombineType(int combineType)
    {
        this.combineType = combineType;
    }

    public boolean isPublishEvents()
    {
        return publishEvents;
    }

    public void setPublishEvents(boolean publishEvents)
    {
        this.publishEvents = publishEvents;
    }

    public boolean isApplyToSeries()
    {
        return applyToSeries;
    }

    public void setApplyToSeries(boolean applyToSeries)
    {
        this.applyToSeries = applyToSeries;
    }

    public boolean isComposite()
    {
        return composite;
    }

    public void setComposite(boolean composite)
    {
        this.composite = composite;
    }

    public boolean isIntAttribute()
    {
        return intAttribute;
    }

    public void setIntAttribute(boolean intAttribute)
    {
        this.intAttribute = intAttribute;
    }

    public List<MonitorThresholdInterval> getIntervals()
    {
        return intervals;
    }

    public void setIntervals(List<MonitorThresholdInterval> intervals)
    {
        this.intervals = intervals;
    }
}
