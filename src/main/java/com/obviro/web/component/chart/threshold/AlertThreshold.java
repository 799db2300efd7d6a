/*
 * Pairs a numeric chart threshold with its display color. Instances order by threshold alone
 * through Double.compare, so sorting runs from lowest to highest value, and two thresholds with
 * equal values but different colors compare as equal.
 */
package com.obviro.web.component.chart.threshold;

import com.obviro.web.component.style.WebColor;

public class AlertThreshold implements Comparable<AlertThreshold> {
    double threshold;
    WebColor color;

    public AlertThreshold(double threshold, WebColor color) {
        this.color = color;
        this.threshold = threshold;
    }

    public double getThreshold() {
        return threshold;
    }

    public WebColor getColor() {
        return color;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setColor(WebColor color) {
        this.color = color;
    }

    @Override
    public int compareTo(AlertThreshold o) {
        return Double.compare(threshold, o.getThreshold());
    }
}
