package com.obviro.nvsi.performance;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;

import java.util.Map;

/**
 * A dashboard view built on the fly for its targets, with the metrics it shows by attribute id.
 */
public class APMRTDashboardView extends APMDashboardView
{
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by attribute id, so each metric the view shows can be looked up for its names, units
     * and range.
     */
    private Map<String, APMMetricInfo> metricInfo;

    public Map<String, APMMetricInfo> getMetricInfo()
    {
        return metricInfo;
    }

    public void setMetricInfo(Map<String, APMMetricInfo> metricInfo)
    {
        this.metricInfo = metricInfo;
    }
}
