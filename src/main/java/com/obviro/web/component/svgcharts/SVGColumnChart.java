/*
 * A column-chart variant of LineGraph with the same data handling and options, registered under
 * its own family and renderer type. It turns setChartType and stack, which do nothing in
 * LineGraph, into the chartType and isStack options.
 */
package com.obviro.web.component.svgcharts;

public class SVGColumnChart extends LineGraph {

	public final static String COMPONENT_FAMILY = "com.obviro.faces.SVGColumnChart";
	public final static String RENDERER_TYPE = "com.obviro.faces.SVGColumnChartRenderer";
	
	public SVGColumnChart() {
	    super();
	    setRendererType(RENDERER_TYPE);
	}
	
	public String getFamily() {
		return COMPONENT_FAMILY;
	}
	
	public void setChartType(String type) {
		initMap.put("chartType", type);
	}
	
	public void setxFormat(String xFormat) {
		super.setxFormat(xFormat);
	}
	
	public void stack(boolean isStack) {
		initMap.put("isStack", isStack);
	}

}
