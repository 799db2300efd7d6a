package com.obviro.web.component.builders.svgcharts;

import java.util.ArrayList;

/**
 * Collects legend tooltips for a pie chart and hands control back to the parent builder through
 * end(), so calls can be chained.
 */
public class SVGPieChartLegendTooltipBuilder {
	SVGPieChartBuilder parent;
	ArrayList<String> tooltips = new ArrayList<String>();
	public SVGPieChartLegendTooltipBuilder(SVGPieChartBuilder parent){
		this.parent = parent;
	}
	public SVGPieChartLegendTooltipBuilder addTooltip(String tooltip){
		this.tooltips.add(tooltip);
		return this;
	}
	/**
	 * Hands the collected tooltips to the builder passed to the constructor and returns it, which
	 * may be null if none was given.
	 */
	public SVGPieChartBuilder end(){
		if (parent != null) parent.legendTooltips = tooltips;
		return parent;
	}
}
