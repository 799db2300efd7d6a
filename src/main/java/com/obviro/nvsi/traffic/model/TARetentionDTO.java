package com.obviro.nvsi.traffic.model;

import java.io.Serializable;

/**
 * How many days each granularity of traffic data is kept, the most rows a table keeps, how many of the top
 * entries of a summary are kept, and whether summaries are served from a cache.
 */
public class TARetentionDTO implements Serializable
{
    /**
     * The class is Serializable so that it can travel as a model in service results.
     */
    private static final long serialVersionUID = 1L;

    /**
     * One class holds both the settings in force and their maximums, so each field is a bound:
     * days, rows or entries.
     */
    private int maxDays1Min;
    private int maxDays10Min;
    private int maxDaysHourly;
    private int maxDaysDaily;
    private int maxDaysWeekly;
    private int maxDaysEndpoints;
    private int maxRowsPerTable;
    private int topNToKeep;
    /**
     * Primitive fields mean an object whose setters were never called reads 0 for every limit and
     * false for the cache.
     */
    private boolean useCache;

    public int getMaxDays1Min()
    {
        return maxDays1Min;
    }

    public void setMaxDays1Min(int maxDays1Min)
    {
        this.maxDays1Min = maxDays1Min;
    }

    public int getMaxDays10Min()
    {
        return maxDays10Min;
    }

    public void setMaxDays10Min(int maxDays10Min)
    {
        this.maxDays10Min = maxDays10Min;
    }

    public int getMaxDaysHourly()
    {
        return maxDaysHourly;
    }

    public void setMaxDaysHourly(int maxDaysHourly)
    {
        this.maxDaysHourly = maxDaysHourly;
    }

    public int getMaxDaysDaily()
    {
        return maxDaysDaily;
    }

    public void setMaxDaysDaily(int maxDaysDaily)
    {
        this.maxDaysDaily = maxDaysDaily;
    }

    public int getMaxDaysWeekly()
    {
        return maxDaysWeekly;
    }

    public void setMaxDaysWeekly(int maxDaysWeekly)
    {
        this.maxDaysWeekly = maxDaysWeekly;
    }

    public int getMaxDaysEndpoints()
    {
        return maxDaysEndpoints;
    }

    public void setMaxDaysEndpoints(int maxDaysEndpoints)
    {
        this.maxDaysEndpoints = maxDaysEndpoints;
    }

    public int getMaxRowsPerTable()
    {
        return maxRowsPerTable;
    }

    public void setMaxRowsPerTable(int maxRowsPerTable)
    {
        this.maxRowsPerTable = maxRowsPerTable;
    }

    public int getTopNToKeep()
    {
        return topNToKeep;
    }

    public void setTopNToKeep(int topNToKeep)
    {
        this.topNToKeep = topNToKeep;
    }

    public boolean isUseCache()
    {
        return useCache;
    }

    public void setUseCache(boolean useCache)
    {
        this.useCache = useCache;
    }
}
