/*
 * Holds a single string index with its getter and setter.
 */
package com.obviro.web.component.svgcharts;

public class SVGLineChartJsonObject {

	String index;

	// *********** Getters *****************

	public String getIndex() {
		return index;
	}

	// ***********Setters *****************

	public void setIndex(String index) {
		this.index = index;
	}

}
