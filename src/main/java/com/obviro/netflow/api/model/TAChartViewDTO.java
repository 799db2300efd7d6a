package com.obviro.netflow.api.model;

import java.io.Serializable;

/**
 * The chart a saved traffic view shows: PIE, COLUMN, BAR, STACKEDBAR or XYLINE.
 */
public class TAChartViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a plain string, so values other than the five are not rejected here.
     */
    private String chartType;

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }
}
