/*
 * Renders column charts by turning a ColumnChart's series, stacking mode, style and x field into
 * JSColumnOptions for the shared base chart renderer.
 */
package com.obviro.web.component.chart.column;

import com.obviro.web.component.chart.BaseChartRenderer;
import com.obviro.web.component.chart.IJSOptions;
import com.obviro.web.component.chart.UIChart;

public class ColumnChartRenderer extends BaseChartRenderer {
  protected IJSOptions getOptions(UIChart chart) {
    ColumnChart colChart = (ColumnChart) chart;
    return JSColumnOptions.options(colChart.getChartSeries())
        .stacked(colChart.getStacked())
        .style(colChart.getStyle().json())
        .xField(colChart.getXfield());
  }
}
