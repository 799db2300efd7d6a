/*
 * Carries one pie slice's label, value, colour, field, index and reset flag. Only label and reset
 * have setters here, while value, colour, field and index can only be read through these methods.
 */
package com.obviro.web.component.svgcharts;

public class SVGPieChartJsonObject {

	String label;
	String value;
	String color;
	String field;

	int index;

	boolean reset;

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public String getColor() {
		return color;
	}

	public String getField() {
		return field;
	}

	public int getIndex() {
		return index;
	}

	public boolean isReset() {
		return reset;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

}
