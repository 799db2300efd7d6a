/*
 * Builds an SVGPieChart configured as a doughnut. It overrides the Doughnut3DBuilder fluent
 * methods so that settings land in this class's own fields, not the parent's. The pie is created
 * lazily in build, so print and reset affect only a chart this builder has already built. build
 * copies every stored field onto the pie and then applies value expressions.
 */
package com.obviro.web.component.builders.svgcharts;

import com.obviro.web.component.builders.chart3d.Doughnut3DBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.svgcharts.SVGPieChart;
import com.obviro.web.component.svgcharts.events.PieSliceSelectEvent;
import com.obviro.web.component.util.ContextUtil;

import java.util.Map;

import javax.faces.component.UIComponent;

public class SVGDoughnutChartBuilder extends Doughnut3DBuilder {

    /**
     * Null until the first build; later builds reuse and reconfigure the same chart.
     */
    SVGPieChart pie;
    int width;
    int height;
    Object value;
    String id;
    String title;
    String dataField;
    String expression;
    String formatString;
    String categoryField;
    String itemClickListener;
    String customDataFieldString;
    Map<String, WebColor> sliceColors;
    /**
     * Nothing in this class changes it, so every chart built here is passed true for setDoughnut.
     */
    boolean isDoughnut = true;
    boolean enableLegend;
    String legendPosition;
    boolean hideDataLabel;
    boolean customDataField;
    boolean legendValue;

    public SVGDoughnutChartBuilder(String id) {
        // The id is handed to super and is also kept in the shadowing id field here.
        super(id);
        this.id = id;
    }

    @Override
    public SVGDoughnutChartBuilder itemClickListener(String itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder width(int width) {
        this.width = width;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder print(boolean enable, int width, int height) {
        // Does nothing before build, because the pie does not exist yet.
        if (pie != null && enable) {
            pie.print(true, width, height);
        }
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder height(int height) {
        this.height = height;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder colors(Map<String, WebColor> colors) {
        this.sliceColors = colors;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder categoryField(String category) {
        this.categoryField = category;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder dataField(String dataField) {
        this.dataField = dataField;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder reset() {
        if (pie != null) {
            // Resets the built chart; before build there is nothing to reset.
            pie.reset();
        }
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder labelsWithTitleAndPercent(boolean enabled) {
        // When enabled, installs the "#label: #percentage" format through formatString, replacing
        // any earlier format. Passing false leaves the current format unchanged.
        if (enabled) {
            formatString("#label: #percentage");
        }
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder labelsWithTitleAndPercent(boolean enabled, boolean isBold) {
        // Installs the same format only when both flags are true, so enabled with isBold false
        // leaves the format unchanged.
        if (enabled && isBold) {
            formatString("#label: #percentage");
        }
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder formatString(String formatString) {
        this.formatString = formatString;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder value(Object value) {
        this.value = value;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder listener(String expression) {
        this.expression = expression;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder enableLegend(Corner position) {
        this.enableLegend = true;
        // The legend position is stored as the Corner's value string, which build passes to the
        // chart.
        this.legendPosition = position.value();
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder enableLegend(Corner position, int maxColumns) {
        enableLegend(position);
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder hideDataLabels() {
        this.hideDataLabel = true;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder labelStyle() {
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder legendValues(boolean enabled) {
        this.legendValue = enabled;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder formatDataLabel(String formatString) {
        // Turns on the custom data field and keeps its format string; build passes both to the
        // chart.
        this.customDataField = true;
        this.customDataFieldString = formatString;
        return this;
    }

    @Override
    public SVGDoughnutChartBuilder end() {
        // Returns this builder itself, not an enclosing builder, so chaining continues here.
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        if (pie == null) {
            pie = new SVGPieChart();
        }

        pie.setId(id);
        pie.setWidth(width);

        pie.setHeight(height);
        pie.setValue(value);
        // The listener expression becomes a slice-select listener that takes a
        // PieSliceSelectEvent.
        if (expression != null) {
            pie.setItemSelectListener(ContextUtil.voidMethodExpression(expression, PieSliceSelectEvent.class));
        }

        pie.setCategoryField(categoryField);
        // These setters pass the stored values even when null or false, so an unset field is
        // explicitly cleared on a reused pie.
        pie.setSliceColor(sliceColors);
        pie.setDataField(dataField);
        pie.setTitle(title);
        pie.setHideDataLabel(hideDataLabel);
        pie.setLegendPosition(legendPosition);
        pie.setEnableLegend(enableLegend);
        pie.setFormatString(formatString);
        pie.setDoughnut(isDoughnut);
        pie.setLegendValue(legendValue);
        pie.setCustomDataField(customDataField);
        pie.setCustomDataFieldString(customDataFieldString);

        if (itemClickListener != null) {
            // Set after the listener expression above, so when both are given the item-click
            // listener replaces the earlier one.
            pie.setItemSelectListener(ContextUtil.voidMethodExpression(itemClickListener, PieSliceSelectEvent.class));
        }

        this.setValueExpressions(pie);

        return (T) pie;
    }
}
