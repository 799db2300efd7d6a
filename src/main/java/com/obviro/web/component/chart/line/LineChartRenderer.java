/*
 * Renders line charts by building JSLineOptions from a LineChart's series, y bounds, style and x
 * field. The chart itself is passed in so that titles and dual-axis mode are read during JSON
 * output.
 */
package com.obviro.web.component.chart.line;

import com.obviro.web.component.chart.BaseChartRenderer;
import com.obviro.web.component.chart.IJSOptions;
import com.obviro.web.component.chart.UIChart;

public class LineChartRenderer extends BaseChartRenderer {
  protected IJSOptions getOptions(UIChart chart) {
    LineChart lineChart = (LineChart) chart;
    return JSLineOptions.options(lineChart.getChartSeries(), lineChart)
        .minY(lineChart.getMinY())
        .maxY(lineChart.getMaxY())
        .style(lineChart.getStyle().json())
        .xField(lineChart.getXfield());
  }
}
