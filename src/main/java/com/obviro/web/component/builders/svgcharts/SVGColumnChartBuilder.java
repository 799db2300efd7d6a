/*
 * Builds an SVGColumnChart drawn as bars, columns or lines. It reuses the series, axis, title and
 * data settings held by the SVGLineChartBuilder parent and adds a chart-type string and stacking.
 * The column chart may exist before build, created by formatXString, in which case build fills in
 * that object. print and refreshModel act only once the chart exists.
 */
package com.obviro.web.component.builders.svgcharts;

import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart3d.ChartOptions;
import com.obviro.web.component.svgcharts.SVGColumnChart;
import com.obviro.web.component.svgcharts.events.PrintChartEvent;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.LocaleUtil;

import javax.faces.component.UIComponent;

public class SVGColumnChartBuilder extends SVGLineChartBuilder {

    String chartType; // bar, column or line
    boolean isStacked;
    SVGColumnChart column;

    public SVGColumnChartBuilder(String id, ChartOptions.ChartType type) {
        super(id);
        // Maps the enum to the renderer's string: BAR gives "bar", COLUMN gives "column", and any
        // other type, including null, gives "line".
        if (type == ChartOptions.ChartType.BAR) {
            chartType = "bar";
        } else if (type == ChartOptions.ChartType.COLUMN) {
            chartType = "column";
        } else {
            chartType = "line";
        }
    }

    @Override
    public SVGColumnChartBuilder print(boolean enable, int width, int height) {
        // Skipped while the column chart has not been created, so calling print before build or
        // formatXString has no effect.
        if (column != null && enable) {
            column.print(true, width, height);
        }
        return this;
    }

    @Override
    public SVGColumnChartBuilder formatXString(String formatString) {
        // A column chart is created with the x format only when the inherited chart exists and no
        // column chart exists yet. Otherwise the format string is not applied, so a second call
        // does not change it.
        if (chart != null && column == null) {
            column = new SVGColumnChart();
            column.setxFormat(formatString);
        }
        return this;
    }

    @Override
    @Deprecated
    public SVGColumnChartBuilder formatX(XFormat format) {
        xFormat = format;
        return this;
    }

    private SVGColumnChart getReference() {
        return column;
    }

    @Override
    public void refreshModel() {
        // Pushes the current inherited value onto a chart that already exists, so new data shows
        // without a rebuild. Before that there is nothing to refresh.
        if (column != null) {
            getReference().setValue(value);
        }
    }

    public SVGColumnChartBuilder chartType(ChartOptions.ChartType type) {
        if (type == ChartOptions.ChartType.BAR) {
            chartType = "bar";
        } else if (type == ChartOptions.ChartType.COLUMN) {
            chartType = "column";
        } else {
            chartType = "line";
        }
        return this;
    }

    public SVGColumnChartBuilder stack(boolean isStacked) {
        this.isStacked = isStacked;
        return this;
    }

    public SVGColumnChartBuilder typeStacked() {
        this.isStacked = true;
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        // Reusing an existing column chart keeps the format set earlier by formatXString.
        if (column == null) {
            column = new SVGColumnChart();
        }

        column.setWidth(width);
        column.setWidthPercentage(widthPercentage);

        column.setHeight(height);
        column.setMinY(minY);
        column.setMaxY(maxY);
        column.setSeries(series);
        column.setGuides(guides);

        column.setHideLegend(hideLegend);
        column.setValue(value);
        column.setTitle(title);
        column.setUnitY(unitY);
        column.setUnitY2(unitY2);
        column.setHasTitle(hasTitle);
        column.setTextAlign(textAlign);
        column.setTitleColor(titleColor);
        column.setTextSize(textSize);
        column.setCurveAmount(curveAmount);
        column.setxField(xfield);
        column.setFormatString(formatString);
        column.setChartType(chartType);
        // The decimal separator of the current locale sets the comma flag. A locale using ','
        // gives true, and one using '.' gives false.
        boolean useComma = (LocaleUtil.getDecimalSeperator() == ',');
        column.setDecimalComma(useComma);
        if (eventExpression != null) {
            // The print listener expression is bound as a void method that takes a
            // PrintChartEvent.
            column.setPrintListener(ContextUtil.voidMethodExpression(eventExpression, PrintChartEvent.class));
        }
        // Stacking is applied on every build, so stack(false) after typeStacked turns stacking
        // back off.
        column.stack(isStacked);

        this.setValueExpressions(column);
        return (T) column;
    }
}
