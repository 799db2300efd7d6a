/*
 * Builds a LineChart with optional axis titles, y limits and a second y axis. Adding any series
 * with isSecondary true turns dualAxis on, and it stays on until clearSeries. updateCommon copies
 * the axis and series settings onto a chart. build uses it for a new chart, and refreshSeries uses
 * it for a retained chart without resetting the style or the passthru settings.
 */
package com.obviro.web.component.builders.charts;

import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart.line.LineChart;
import com.obviro.web.component.chart.line.LineSeriesStyle;
import com.obviro.web.component.chart.series.ChartSeries;
import com.obviro.web.component.chart.style.JSStyleOptions;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public class LineBuilder extends AbstractChartBuilder<LineBuilder>{

	List<ChartSeries> series;
	String xfield;
	/**
	 * Both limits default to 0 and are applied only when positive, so minY(-5) or maxY(0) has no
	 * effect on the chart.
	 */
	double minY;
	double maxY;
	boolean dualAxis;
	String titleY;
	String titleY2;
	boolean hideLegend;

	public LineBuilder(String id) {
	    super(id);
	}
	
	
	public LineBuilder xField(String xfield){
		this.xfield = xfield;
		return this;
	}
	
	public LineBuilder titleY(String titleY){
		this.titleY = titleY;
		return this;
	}
	
	public LineBuilder hideLegend(){
		this.hideLegend = true;
		return this;
	}
	
	public LineBuilder titleY2(String titleY2){
		this.titleY2 = titleY2;
		return this;
	}
	
	public LineBuilder minY(double minY){
		this.minY = minY;
		return this;
	}
	
	public LineBuilder maxY(double maxY){
		this.maxY = maxY;
		return this;
	}
	
	public LineBuilder addSeries(String label,String property) {
		// The cast selects the style overload rather than the boolean one; the series is stored
		// without a style and on the primary axis.
		this.addSeries(label, property, (LineSeriesStyle.Builder)null);
		return this;
	}
	
	public LineBuilder addSeries(String label,String property,boolean isSecondary) {
		updateDualAxisSupport(isSecondary);
		this.addSeries(label, property, (LineSeriesStyle.Builder)null,isSecondary);
		return this;
	}
	
	public LineBuilder addSeries(String label,String property
			, LineSeriesStyle.Builder style){
		if(series == null)
			series = new ArrayList<ChartSeries>();
		series.add(new ChartSeries(label, property,(style != null? style.build(): null),false));
		return this;
	}
	
	public LineBuilder addSeries(String label,String property
			, LineSeriesStyle.Builder style,boolean isSecondary){
		updateDualAxisSupport(isSecondary);
		if(series == null)
			series = new ArrayList<ChartSeries>();
		series.add(new ChartSeries(label, property,(style != null? style.build(): null),isSecondary));
		return this;
	}
	
	/**
	 * Can only turn dual axis on; adding a primary series after a secondary one keeps it on.
	 */
	private void updateDualAxisSupport(boolean isSecondary) {
		if(isSecondary)
			this.dualAxis = isSecondary;
	}
	
	/**
	 * Empties the list and turns dualAxis off so that the next series decide it again; a chart
	 * that has already been built changes only after refreshSeries.
	 */
	public LineBuilder clearSeries(){
		if(series != null){
			series.clear();
			dualAxis = false;
		}
		return this;
	}
	
	/**
	 * Without a retained component this does nothing.
	 */
	public LineBuilder refreshSeries(){
		if(getRetainedRef() != null) {
			LineChart chart = (LineChart)getRetainedRef();
			updateCommon(chart);
		}
		return this;
	}
	
	@Override
	public <T extends UIComponent> T build() {
		LineChart chart = create(new LineChart(this));
		updateCommon(chart);
		chart.setStyle(getDefaultStyle());
		passthru(chart);
		setValueExpressions(chart);
		return (T) chart;
	}

	void updateCommon(LineChart chart) {
		chart.setDualAxis(dualAxis);
		chart.setTitleY(titleY);
		chart.setTitleY2(titleY2);
		if(xfield!= null && series != null){
			chart.setXfield(xfield);
			chart.setChartSeries(series);
		}
		if(minY > 0) chart.setMinY(minY);
		if(maxY > 0) chart.setMaxY(maxY);
	}
	private JSStyleOptions getDefaultStyle(){
		JSStyleOptions styleOpt = JSStyleOptions.options()
				.dataTipBackground("color", "#FFFFFF")
				.dataTipBackground("alpha", 1D)
				.xAxisMajorTicks(true, 3, 1)
				.xAxisMinorTicks(true, 2)
				.xAxis("labelRotation", (this.xFormat == XFormat.DATE_MINUTES?0:-90))
				.yAxis("titleRotation", -90)
				.yAxis2("titleRotation", 90);
		// With hideLegend set, no legend option is written at all.
		if(!hideLegend)
			styleOpt.legend("display", "bottom");
		return styleOpt;
	}
}
