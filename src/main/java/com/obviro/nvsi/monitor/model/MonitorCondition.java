package com.obviro.nvsi.monitor.model;

import com.obviro.transport.filter.FilterCriteriaGroup;

import java.io.Serializable;

/**
 * A condition on the data a monitor collects: when the criteria hold for the number of
 * occurrences, the monitor's state takes the severity (and raises an alert).
 */
public class MonitorCondition implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String conditionName;
    private String conditionDescription;
    /**
     * How many times in a row the criteria must hold before the severity applies; 0 is the unset
     * default.
     */
    private int occurrences;
    private boolean trendable;
    /**
     * When false, the condition sets the monitor's state without raising an alert.
     */
    private boolean alert;
    private int severity;
    /**
     * A field-by-field copy of the condition shares this group with the original;
     * IMonitorEditService.copyCondition returns a copy instead.
     */
    private FilterCriteriaGroup filterCriteria;

    public String getConditionName()
    {
        return conditionName;
    }

    public void setConditionName(String conditionName)
    {
        this.conditionName = conditionName;
    }

    public String getConditionDescription()
    {
        return conditionDescription;
    }

    public void setConditionDescription(String conditionDescription)
    {
        this.conditionDescription = conditionDescription;
    }

    public int getOccurrences()
    {
        return occurrences;
    }

    public void setOccurrences(int occurrences)
    {
        this.occurrences = occurrences;
    }

    public boolean isTrendable()
    {
        return trendable;
    }

    public void setTrendable(boolean trendable)
    {
        this.trendable = trendable;
    }

    public boolean isAlert()
    {
        return alert;
    }

    public void setAlert(boolean alert)
    {
        this.alert = alert;
    }

    public int getSeverity()
    {
        return severity;
    }

    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

    public FilterCriteriaGroup getFilterCriteria()
    {
        return filterCriteria;
    }

    public void setFilterCriteria(FilterCriteriaGroup filterCriteria)
    {
        this.filterCriteria = filterCriteria;
    }
}
