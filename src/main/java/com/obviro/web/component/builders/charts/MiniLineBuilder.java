/*
 * Builds a small MiniLineChart sized by the width and height given to the constructor, showing one
 * value with an optional title, color, label, orientation and alert thresholds. It extends
 * AbstractBuilder directly, so the chart options from AbstractChartBuilder do not apply here.
 * build calls passthru first and then sets its own fields on the chart.
 */
package com.obviro.web.component.builders.charts;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.chart.line.MiniLineChart;
import com.obviro.web.component.chart.threshold.AlertThreshold;
import com.obviro.web.component.style.WebColor;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public class MiniLineBuilder extends AbstractBuilder<MiniLineBuilder, MiniLineChart>{

	WebColor color;
	int height;
	/**
	 * -1 marks an unset value.
	 */
	double value = -1D;
	int width;
	String title;
	boolean vertical;
	boolean showLabel;
	boolean isTitleValueDisabled;
	List<AlertThreshold> thresholds;
	
	public MiniLineBuilder(int width,int height) {
		this.width = width;
		this.height = height;
	}
	
	public MiniLineBuilder value(double value){
		this.value = value;
		return this;
	}
	
	public MiniLineBuilder vertical(){
		this.vertical = true;
		return this;
	}
	
	public MiniLineBuilder showLabel(){
		this.showLabel = true;
		return this;
	}
	
	public MiniLineBuilder color(WebColor color) {
		this.color = color;
		return this;
	}
	
	public MiniLineBuilder title(String title){
		this.title = title;
		return this;
	}
	
	public MiniLineBuilder hideTitleValue(){
		this.isTitleValueDisabled = true;
		return this;
	}
	
	/**
	 * Creates the list on first use and appends to it; after addThresholds, this appends to the
	 * list the caller passed in.
	 */
	public MiniLineBuilder addThreshold(double threshold, WebColor color) {
		if (this.thresholds == null)
			this.thresholds = new ArrayList<AlertThreshold>();
		thresholds.add(new AlertThreshold(threshold,color));
		return this;
	}
	
	/**
	 * Replaces any thresholds added earlier.
	 */
	public MiniLineBuilder addThresholds(List<AlertThreshold> thresholds) {
	    this.thresholds = thresholds;
		return this;
	}
	
	@Override
	public <T extends UIComponent> T build() {
		MiniLineChart chart = create(new MiniLineChart());
		passthru(chart);
		chart.setWidth(width);
		chart.setHeight(height);
		// Only values above -1 reach the chart, so value(-3) or the default leaves the chart's
		// value unset.
		if(value > -1D)
			chart.setValue(value);
		chart.setIsTitleValueDisabled(isTitleValueDisabled);
		chart.setLabelDisplay(showLabel);
		chart.setVertical(vertical);
		chart.setTitle(title);
		chart.setColor(color);
		// Uses the inherited getStyle instead of a chart-specific default style.
		chart.setStyle(getStyle());
		chart.setThresholds(thresholds);
		setValueExpressions(chart);
		return (T)chart;
	}

}
