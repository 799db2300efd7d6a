package com.obviro.nvsi.performance;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The points of a KPI: by the KPI's name, or, for a composite KPI, by member.
 */
public class KPIData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by the KPI's name for a plain KPI and by member for a composite one. Each list holds
     * that key's points.
     */
    private Map<String, List<KPIPoint>> values;

    public Map<String, List<KPIPoint>> getValues()
    {
        return values;
    }

    public void setValues(Map<String, List<KPIPoint>> values)
    {
        this.values = values;
    }
}
