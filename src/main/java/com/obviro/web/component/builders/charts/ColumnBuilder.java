/*
 * Builds a ColumnChart from an x field, a list of series and an optional stacking axis. build
 * creates the chart, applies the x field and series, the stacking and a fixed default style, then
 * calls passthru for the shared settings and finally sets the value expressions.
 */
package com.obviro.web.component.builders.charts;

import com.obviro.web.component.chart.column.ColumnChart;
import com.obviro.web.component.chart.column.Stacked;
import com.obviro.web.component.chart.series.ChartSeries;
import com.obviro.web.component.chart.style.JSStyleOptions;
import com.obviro.web.component.style.WebColor;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public class ColumnBuilder extends AbstractChartBuilder<ColumnBuilder>{
	/**
	 * Stays null until the first addSeries call creates it.
	 */
	List<ChartSeries> series;
	/**
	 * Null means no stacking; build sets it on the chart in either case.
	 */
	Stacked stacked;
	String xfield;
	
	public ColumnBuilder(String id) {
	    super(id);
	}
	
	public ColumnBuilder stackX() {
		stacked = Stacked.X_AXIS;
		return this;
	}
	
	/**
	 * Passing false leaves any earlier stacking in place rather than clearing it.
	 */
	public ColumnBuilder stackX(boolean condition) {
		if(condition)
			this.stacked = Stacked.X_AXIS;
		return this;
	}
	
	public ColumnBuilder stackY() {
		stacked = Stacked.Y_AXIS;
		return this;
	}
	
	public ColumnBuilder xField(String xfield){
		this.xfield = xfield;
		return this;
	}
	
	public ColumnBuilder addSeries(String label,String property){
		if(series == null)
			series = new ArrayList<ChartSeries>();
		series.add(new ChartSeries(label,property));
		return this;
	}
	
	public ColumnBuilder addSeries(String label,String property, WebColor color){
		if(series == null)
			series = new ArrayList<ChartSeries>();
		series.add(new ChartSeries(label,property, color));
		return this;
	}
	
	@Override
	public <T extends UIComponent> T build() {
		ColumnChart chart = create(new ColumnChart(this));
		// The x field and the series are applied only together; setting one without the other
		// applies neither.
		if(xfield != null && series != null){
			chart.setXfield(xfield);
			chart.setChartSeries(series);
		}
		chart.setStacked(stacked);
		// Must come before passthru so that the background color has a style to write into.
		chart.setStyle(getDefaultStyle());
		passthru(chart);
		setValueExpressions(chart);
		return (T) chart;
	}
	/**
	 * Each build gets new options: padding of 10, legend at the bottom, x labels rotated -90 and y
	 * title rotated -90.
	 */
	private JSStyleOptions getDefaultStyle(){
		return JSStyleOptions.options()
				.padding(10)
				.legend("display", "bottom")
				.xAxis("labelRotation", -90)
				.yAxis("titleRotation", -90);
	}
}
