/*
 * Describes one data series: its legend label, the property name read from each value row, and an
 * optional color, value display, secondary-axis flag and tooltip. Chart subclasses read label,
 * color and secondary when they write graph settings, and they read property when they build data
 * rows. Instances come from the static create overloads and can then be adjusted through secondary
 * or a SeriesBuilder.
 */
package com.obviro.web.component.chart3d;

import com.obviro.web.component.style.WebColor;

import java.io.Serializable;

public class ChartSeries implements Serializable {
    private static final long serialVersionUID = 3009687324730243079L;
    public String label;
    public String property;
    public WebColor color;
    public String colorHex;
    public boolean showValues;
    public boolean secondary;
    /**
     * The SeriesBuilder constructor sets this field. Because it is transient, it is null after the
     * series is deserialized, and LineAreaChart then writes no line width or fill for that series.
     */
    public transient SeriesBuilder<?> seriesBuilder;
    String tooltip;

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    private ChartSeries(String label, String property) {
        this(label, property, null, false);
    }

    private ChartSeries(String label, String property, WebColor color, boolean showValues) {
        this.label = label;
        this.property = property;
        this.color = color;
        this.showValues = showValues;
    }

    /**
     * Returns this so the call can be chained after create.
     */
    public ChartSeries secondary(boolean isSecondary) {
        this.secondary = isSecondary;
        return this;
    }

    public ChartSeries(String label, String property, String tooltip) {
        this(label, property, null, false);
        this.tooltip = tooltip;
    }

    public static ChartSeries create(String label, String property) {
        return new ChartSeries(label, property);
    }

    public static ChartSeries create(String label, String property, String tooltip) {
        return new ChartSeries(label, property, tooltip);
    }

    public static ChartSeries create(String label, String property, WebColor color) {
        return new ChartSeries(label, property, color, false);
    }

    public static ChartSeries create(String label, String property, WebColor color, boolean showValues) {
        return new ChartSeries(label, property, color, showValues);
    }

    public String getLabel() {
        return label;
    }

    public String getProperty() {
        return property;
    }

    public WebColor getColor() {
        return color;
    }
}
