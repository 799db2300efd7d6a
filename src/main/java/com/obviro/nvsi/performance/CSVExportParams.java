package com.obviro.nvsi.performance;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Chart data to export to CSV: the title, the column labels by series key, the rows by time
 * (series key to value) and the target's name when the chart shows one target.
 */
public class CSVExportParams implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Keys are series keys, the same keys as in each row of dataMap. The values are the column
     * labels.
     */
    private Map<String, String> labelMap;
    /**
     * Rows come in the map's own order. A sorted map keeps the times in order.
     */
    private Map<Date, Map<String, Serializable>> dataMap;
    /**
     * Null when the chart shows more than one target.
     */
    private String target;

    public CSVExportParams()
    {
    }

    /**
     * Keeps the maps as given, without copying.
     */
    public CSVExportParams(String title, Map<String, String> labelMap,
            Map<Date, Map<String, Serializable>> dataMap, String target)
    {
        this.title = title;
        this.labelMap = labelMap;
        this.dataMap = dataMap;
        this.target = target;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Map<String, String> getLabelMap()
    {
        return labelMap;
    }

    public void setLabelMap(Map<String, String> labelMap)
    {
        this.labelMap = labelMap;
    }

    public Map<Date, Map<String, Serializable>> getDataMap()
    {
        return dataMap;
    }

    public void setDataMap(Map<Date, Map<String, Serializable>> dataMap)
    {
        this.dataMap = dataMap;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }
}
