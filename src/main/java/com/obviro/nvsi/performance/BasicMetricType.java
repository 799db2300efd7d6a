package com.obviro.nvsi.performance;

/**
 * The system metrics every managed device has. {@link #id()} is the metric's attribute id (also
 * the key of its label in the performance messages); {@link #type()} is the kind of its value.
 */
public enum BasicMetricType
{
    /**
     * Each string is both an attribute id and a message key, so changing one changes which metric
     * and which label the constant refers to.
     */
    CPU("com.obviro.broadscope.dsi.EqPerf_CpuUtilPct", BasicMetricValueType.PERCENT),
    MEM("com.obviro.broadscope.dsi.EqPerf_MemUtilPct", BasicMetricValueType.PERCENT),
    DISK("com.obviro.broadscope.dsi.EqPerf_DiskUtilPct", BasicMetricValueType.PERCENT),
    PING_RATE("com.obviro.broadscope.dsi.EqPerf_PingRTT", BasicMetricValueType.MILLISECONDS),
    TEMPERATURE("com.obviro.broadscope.dsi.EqPerf_Temperature", BasicMetricValueType.DEGREES);

    private final String id;
    private final BasicMetricValueType type;

    private BasicMetricType(String id, BasicMetricValueType type)
    {
        this.id = id;
        this.type = type;
    }

    /**
     * Returns the attribute id. The constant's name is not the id.
     */
    public String id()
    {
        return id;
    }

    public BasicMetricValueType type()
    {
        return type;
    }
}
