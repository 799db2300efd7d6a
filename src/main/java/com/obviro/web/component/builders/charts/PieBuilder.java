/*
 * Builds a PieChart from category and data field names, optional slice colors and a legend
 * position chosen from legendStyle. build sets the style before passthru so that a background
 * color set through the shared options has a style to write into.
 */
package com.obviro.web.component.builders.charts;

import com.obviro.web.component.chart.pie.PieChart;
import com.obviro.web.component.chart.style.JSStyleOptions;
import com.obviro.web.component.style.WebColor;
import com.google.common.collect.Lists;

import javax.faces.component.UIComponent;

public class PieBuilder extends AbstractChartBuilder<PieBuilder>{

	String categoryField;
	String dataField;
	WebColor[] colors;

	public PieBuilder(String id) {
	    super(id);
	}
	public PieBuilder colors(WebColor... colors){
		this.colors = colors;
		return this;
	}
	
	public PieBuilder dataField(String dataField) {
		this.dataField = dataField;
		return this;
	}
	
	public PieBuilder categoryField(String categoryField) {
		this.categoryField = categoryField;
		return this;
	}
	
	@Override
	public <T extends UIComponent> T build() {
		PieChart chart =  create(new PieChart(this));
		// Both fields are required; if only one is set, neither is applied.
		if(categoryField!=null && dataField!=null){
			chart.setCategoryField(categoryField);
			chart.setDataField(dataField);
		}
		// The varargs array is turned into a list in the order given.
		if(colors != null)
			chart.setColors(Lists.newArrayList(colors));
		chart.setStyle(getLegendLayout());
		passthru(chart);
		setValueExpressions(chart);
		return (T) chart;
	}
	private JSStyleOptions getLegendLayout(){
		// A null style defaults to RIGHT and is written back to the field, so later builds also
		// use RIGHT.
		if(legendStyle == null)
			legendStyle = LegendStyle.RIGHT;
		switch(legendStyle) {
			case RIGHT:
				return getRLlegend(true);
			case LEFT:
				return getRLlegend(false);
			case TOP:
				return getTBlegend(true);
			// Both BOTTOM and BOTTOM_LABEL_90DEG end up here and place the legend at the bottom.
			default:
				return getTBlegend(false);
		}
	}
	/**
	 * Side legends get 10 padding, while top and bottom legends get 5; both kinds use white, fully
	 * opaque data tips.
	 */
	private JSStyleOptions getRLlegend(boolean isRight) {
		return JSStyleOptions.options()
				.padding(10)
				.legend("display", (isRight? "right" : "left"))
				.legend("padding", 10)
				.legend("spacing", 5)
				.dataTipBackground("color", "#FFFFFF")
				.dataTipBackground("alpha", 1D);
	}
	private JSStyleOptions getTBlegend(boolean isTop) {
		return JSStyleOptions.options()
				.padding(10)
				.legend("display", (isTop? "top" : "bottom"))
				.legend("padding", 5)
				.legend("spacing", 5)
				.dataTipBackground("color", "#FFFFFF")
				.dataTipBackground("alpha", 1D);
	}
}
