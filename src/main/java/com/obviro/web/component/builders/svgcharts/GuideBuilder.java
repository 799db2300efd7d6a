/*
 * A fluent sub-builder that edits one ChartGuide and returns control to its parent builder through
 * end, so guide settings can sit inline in a parent chain. Each setter writes straight into the
 * guide's fields, so guide() shows the changes at once.
 */
package com.obviro.web.component.builders.svgcharts;

import com.obviro.web.component.builders.chart3d.IChartGuideBuilder;
import com.obviro.web.component.style.domain.IWebColor;
import com.obviro.web.component.svgcharts.ChartGuide;

public class GuideBuilder<T> implements IChartGuideBuilder<T, ChartGuide> {

    ChartGuide guide;
    T parent;

    /**
     * The constructor is package-private, so guides are started only from this package. The guide
     * comes from ChartGuide.create with the given id.
     */
    GuideBuilder(T parent, int gid) {
        this.parent = parent;
        this.guide = ChartGuide.create(gid);
    }

    @Override
    public GuideBuilder<T> range(double min, double max) {
        guide.rangeMin = min;
        guide.rangeMax = max;
        return this;
    }

    @Override
    public GuideBuilder<T> fillColor(IWebColor fillColor) {
        // The fill color is stored as its HTML string form, while the line and text colors below
        // keep the IWebColor object itself.
        guide.fillColor = fillColor.toHTML();
        return this;
    }

    @Override
    public GuideBuilder<T> lineColor(IWebColor lineColor) {
        guide.lineColor = lineColor;
        return this;
    }

    @Override
    public GuideBuilder<T> textColor(IWebColor textColor) {
        guide.textColor = textColor;
        return this;
    }

    @Override
    public GuideBuilder<T> lineWidth(int lineWidth) {
        guide.linewidth = lineWidth;
        return this;
    }

    @Override
    public GuideBuilder<T> lineDashed(boolean isDashed) {
        guide.lineDashed = isDashed;
        return this;
    }

    @Override
    public GuideBuilder<T> fillAlpha(int fillAlpha) {
        guide.fillAlpha = fillAlpha;
        return this;
    }

    @Override
    public GuideBuilder<T> rightAxis(boolean isRightAxis) {
        guide.isRightAxis = isRightAxis;
        return this;
    }

    @Override
    public GuideBuilder<T> titleText(String text) {
        guide.textTitle = text;
        return this;
    }

    @Override
    public T end() {
        // Returns the parent given at construction, so the caller's chain continues on that
        // builder.
        return this.parent;
    }

    @Override
    public ChartGuide guide() {
        return this.guide;
    }

    @Override
    public IChartGuideBuilder<T, ChartGuide> setGuide(ChartGuide guide) {
        // Replaces the guide as a whole. Later setter calls edit this new object, not the one
        // created in the constructor.
        this.guide = guide;
        return this;
    }
}
