package com.obviro.nvsi.performance;

import com.obviro.nvsi.transport.BaseOutParams;

import java.util.Map;

/**
 * KPI definitions or data by KPI name, and whether the device supports KPIs.
 */
public class KPIReturnParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Tells whether the device supports any KPIs. Read it before relying on either map.
     */
    private boolean kpiSupported;
    /**
     * A result carries either definitions or values, both keyed by KPI name. The other map may
     * stay null.
     */
    private Map<String, KPIDefinition> definitions;
    private Map<String, KPIData> values;

    public boolean isKpiSupported()
    {
        return kpiSupported;
    }

    public void setKpiSupported(boolean kpiSupported)
    {
        this.kpiSupported = kpiSupported;
    }

    public Map<String, KPIDefinition> getDefinitions()
    {
        return definitions;
    }

    public void setDefinitions(Map<String, KPIDefinition> definitions)
    {
        this.definitions = definitions;
    }

    public Map<String, KPIData> getValues()
    {
        return values;
    }

    public void setValues(Map<String, KPIData> values)
    {
        this.values = values;
    }
}
