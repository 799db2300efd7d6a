/*
 * Pie chart renderer that supplies the base renderer with options built from a PieChart's style
 * JSON, category field, colors and data field.
 */
package com.obviro.web.component.chart.pie;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.web.component.chart.BaseChartRenderer;
import com.obviro.web.component.chart.IJSOptions;
import com.obviro.web.component.chart.UIChart;

public class PieChartRenderer extends BaseChartRenderer {

	protected final Log log = LogFactory.getLog(getClass());

	@Override
	protected IJSOptions getOptions(UIChart chart) {
		// Any other UIChart subclass passed here throws ClassCastException.
		PieChart pieChart = (PieChart) chart;
		return JSPieOptions.options().style(pieChart.getStyle().json()).categoryField(pieChart.getCategoryField())
				.colors(pieChart.getColors()).dataField(pieChart.getDataField());
	}
}
