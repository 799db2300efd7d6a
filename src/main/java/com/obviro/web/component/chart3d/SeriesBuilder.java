/*
 * Fluent builder for one ChartSeries inside a line or column chart builder. The constructor links
 * itself into the series. Setters either change the series directly or keep line width and fill
 * here for LineAreaChart to read. end returns the parent builder so the chain can continue.
 */
package com.obviro.web.component.chart3d;

import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.style.WebColor;

/**
 * Used for the {@link ChartSeries} class.
 */
public class SeriesBuilder<T extends IBaseLineColumn<T, ?>> {
    ChartSeries series;
    T parent;
    WebColor fillColor;
    int lineWidth;

    public SeriesBuilder(T parent, ChartSeries series) {
        // Chart code finds the fill color and line width kept here through this back-link from the
        // series.
        series.seriesBuilder = this;
        this.parent = parent;
        this.series = series;
    }

    public static <T extends IBaseLineColumn<T, ?>> SeriesBuilder<T> create(T parent, ChartSeries series) {
        return new SeriesBuilder<T>(parent, series);
    }

    public T end() {
        return parent;
    }

    public SeriesBuilder<T> color(WebColor color) {
        series.color = color;
        return this;
    }

    public SeriesBuilder<T> fill(WebColor fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public SeriesBuilder<T> lineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public SeriesBuilder<T> secondary(boolean isSecondary) {
        series.secondary = isSecondary;
        return this;
    }

    public SeriesBuilder<T> showValues(boolean showValues) {
        series.showValues = showValues;
        return this;
    }
}
