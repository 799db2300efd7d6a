package com.obviro.web.component.chart.series;

import com.obviro.web.component.chart.line.LineSeriesStyle;
import com.obviro.web.component.style.WebColor;

/**
 * One chart series: a display label, the data property it plots, and optional tooltip, line style,
 * color and secondary-axis flag.
 */
public class ChartSeries {

	private LineSeriesStyle style;

	private String label;

	private String property;

	private String tooltip;

	private WebColor color;

	boolean secondary;

	public ChartSeries(String label, String property) {
		// The cast picks the tooltip constructor, since a bare null would match several overloads.
		this(label, property, (String) null);
	}

	public ChartSeries(String label, String property, String tooltip) {
		// Delegating first leaves style null and secondary false, and the tooltip is set
		// afterwards.
		this(label, property, null, false);
		this.tooltip = tooltip;
	}

	public ChartSeries(String label, String property, boolean secondary) {
		this(label, property, null, secondary);
	}

	public ChartSeries(String label, String property, LineSeriesStyle style) {
		this(label, property, style, false);
	}

	/**
	 * This constructor does not delegate: style and tooltip stay null and secondary stays false.
	 */
	public ChartSeries(String label, String property, WebColor color) {
		super();
		this.label = label;
		this.property = property;
		this.color = color;
	}

	public ChartSeries(String label, String property, LineSeriesStyle style, boolean secondary) {
		this.label = label;
		this.property = property;
		this.style = style;
		this.secondary = secondary;
	}

	public WebColor getColor() {
		return color;
	}

	public void setColor(WebColor color) {
		this.color = color;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the property
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * @return the style
	 */
	public LineSeriesStyle getStyle() {
		return style;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param property the property to set
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * @param style the style to set
	 */
	public void setStyle(LineSeriesStyle style) {
		this.style = style;
	}

	/**
	 * @return the secondary
	 */
	public boolean isSecondary() {
		return secondary;
	}

	/**
	 * @param secondary the secondary to set
	 */
	public void setSecondary(boolean secondary) {
		this.secondary = secondary;
	}
}
