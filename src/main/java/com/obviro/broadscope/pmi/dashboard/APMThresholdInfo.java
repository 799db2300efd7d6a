package com.obviro.broadscope.pmi.dashboard;

import java.io.Serializable;

/**
 * A threshold interval of a metric: its name, its bounds (null when open), its color and the type
 * of service value it applies to.
 */
public class APMThresholdInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String intervalName;
    /**
     * Null leaves that side open. For example, min 80.0 with max null covers every value from 80
     * upward.
     */
    private Double minValue;
    private Double maxValue;
    private String color;
    private String tosValue;

    public String getIntervalName() {
        return intervalName;
    }

    public void setIntervalName(String intervalName) {
        this.intervalName = intervalName;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * @return the HTML color of the interval, e.g. "#ff0000"
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the type of service value the interval applies to; null or empty for all
     */
    public String getTOSValue() {
        return tosValue;
    }

    /**
     * Because of the accessor names, bean tools see the property as TOSValue, not tosValue as in
     * APMDashboardViewComponent.
     */
    public void setTOSValue(String tosValue) {
        this.tosValue = tosValue;
    }
}
