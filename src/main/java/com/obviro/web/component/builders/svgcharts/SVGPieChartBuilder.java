/*
 * Builds an SVGPieChart. Most options are stored in fields and copied into the chart when build()
 * runs, while sliced() and print() write to the chart at once. Colors arrive either as an ordered
 * list, joined into one comma-separated string, or as a map from category to color, and whichever
 * colors overload was called last decides which one build() uses. Slice clicks and print requests
 * are wired up as JSF method expressions during build().
 */
package com.obviro.web.component.builders.svgcharts;

import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.chart3d.ChartOptions;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.svgcharts.SVGPieChart;
import com.obviro.web.component.svgcharts.events.PieSliceSelectEvent;
import com.obviro.web.component.svgcharts.events.PrintChartEvent;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Map;

import javax.faces.component.UIComponent;

public class SVGPieChartBuilder extends Pie3DBuilder {
	int width;
	int height;
	Object value;
	SVGPieChart pie = new SVGPieChart();
	String id;
	String title;
	String sliceOut;
	String dataField;
	String colorList;
	String expression;
	String formatString;
	String categoryField;
	String legendPosition;
	String eventExpression;
	String itemClickListener;
	String customDataFieldString;
	Map<String, WebColor> sliceColors;
	ArrayList<String> legendTooltips;
	SVGPieChartLegendTooltipBuilder legendTooltipBuilder;
	boolean isDoughnut;
	boolean isColorList;
	boolean enableLegend;
	boolean customDataField;
	boolean hideDataLabel;
	boolean legendValue;
	boolean enableTooltipBuilder;
	boolean defaultLegendTooltip;

	/**
	 * Passes the PIE chart type to the two-argument constructor, then records the id that build()
	 * sets on the component.
	 */
	public SVGPieChartBuilder(String id) {
		this(id, ChartOptions.ChartType.PIE);
		this.id = id;
		this.pie = new SVGPieChart();
	}

	public SVGPieChartBuilder(String id, ChartOptions.ChartType type) {
		super(id, type);
	}

	public SVGPieChartBuilder itemClickListener(String itemClickListener) {
		this.itemClickListener = itemClickListener;
		return this;
	}

	public SVGPieChartBuilder width(int width) {
		this.width = width;
		return this;
	}

	public SVGPieChartBuilder height(int height) {
		this.height = height;
		return this;
	}

	/**
	 * Selects map mode, so build() uses this map and ignores any color list set earlier.
	 */
	public SVGPieChartBuilder colors(Map<String, WebColor> colors) {
		this.sliceColors = colors;
		this.isColorList = false;
		return this;
	}

	/**
	 * Only one category can be pulled out at a time. sliced("A", true) followed by sliced("B",
	 * false) leaves no slice pulled out, because false clears the field whatever category is
	 * passed.
	 */
	public SVGPieChartBuilder sliced(String category, boolean sliced) {
		this.sliceOut = sliced ? category : null;
		this.pie.setSliceOut(sliceOut);
		return this;
	}

	/**
	 * Joins the HTML forms with plain commas and no spaces, so three colors give "c1,c2,c3". An
	 * empty argument list gives an empty string and still selects list mode.
	 */
	public SVGPieChartBuilder colors(WebColor... colors) {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		for (WebColor color : colors) {
			if (idx == 0) {
				sb.append(color.toHTML());
			} else {
				sb.append("," + color.toHTML());
			}
			idx++;
		}
		this.isColorList = true;
		this.colorList = sb.toString();
		return this;
	}
	
	public SVGPieChartBuilder legendValues(boolean enabled){
		this.legendValue = enabled;
		return this;
	}
	
	/**
	 * Also clears enableTooltipBuilder, so an explicit list set here takes over from the tooltip
	 * builder.
	 */
	public SVGPieChartBuilder legendTooltips(ArrayList<String> tooltip){
		this.legendTooltips = tooltip;
		this.enableTooltipBuilder = false;
		return this;
	}
	
	public SVGPieChartBuilder defaultLegendTooltips(boolean isDefault){
		this.defaultLegendTooltip = isDefault;
		return this;
	}

	public SVGPieChartBuilder categoryField(String category) {
		this.categoryField = category;
		return this;
	}

	public SVGPieChartBuilder dataField(String dataField) {
		this.dataField = dataField;
		return this;
	}

	public SVGPieChartBuilder title(String title) {
		this.title = title;
		return this;
	}

	public SVGPieChartBuilder print(boolean enable, int width, int height) {
		if (this.pie != null && enable) {
			this.pie.print(true, width, height);
		}
		return this;
	}

	/**
	 * Sets a preset format string with the label and the percentage. Passing false leaves any
	 * earlier format string as it was.
	 */
	public SVGPieChartBuilder labelsWithTitleAndPercent(boolean enabled) {
		if (enabled) {
			this.formatString("#label: #percentage");
		}
		return this;
	}

	public SVGPieChartBuilder labelsWithTitleAndPercent(boolean enabled,
			boolean isBold) {
		if (enabled && isBold) {
			this.formatString("#label: #percentage");
		}
		return this;
	}

	public SVGPieChartBuilder formatString(String formatString) {
		this.formatString = formatString;
		return this;
	}

	public SVGPieChartBuilder value(Object value) {
		this.value = value;
		return this;
	}

	public SVGPieChartBuilder listener(String expression) {
		this.eventExpression = expression;
		return this;
	}

	/**
	 * Keeps the corner as its string value(), which is passed to the chart in build().
	 */
	public SVGPieChartBuilder enableLegend(Corner position) {
		this.enableLegend = true;
		this.legendPosition = position.value();
		return this;
	}

	public SVGPieChartBuilder enableLegend(Corner position, int maxColumns) {
		this.enableLegend(position);
		return this;
	}

	public SVGPieChartBuilder hideDataLabels() {
		this.hideDataLabel = true;
		return this;
	}

	public SVGPieChartBuilder labelStyle() {
		return this;
	}

	public SVGPieChartBuilder formatDataLabel(String formatString) {
		this.customDataField = true;
		this.customDataFieldString = formatString;
		return this;
	}

	public SVGPieChartBuilder end() {
		return this;
	}

	/**
	 * Can be called more than once: it writes the same pie again and returns it, cast to the
	 * caller's type without a check.
	 */
	public <T extends UIComponent> T build() {
		this.pie.setId(id);
		this.pie.setWidth(width);
		this.pie.setHeight(height);
		this.pie.setValue(value);
		// The item-select listener can be set twice, here and below. The itemClickListener
		// assignment comes later, so it wins when both are present.
		if (this.expression != null) {
			this.pie.setItemSelectListener(ContextUtil.voidMethodExpression(
					this.expression, PieSliceSelectEvent.class));
		}
		this.pie.setCategoryField(categoryField);
		// isColorList was set by whichever colors overload ran last. Without either call it stays
		// false, and a null map is passed on.
		if (this.isColorList) {
			this.pie.setColorList(colorList);
		} else {
			this.pie.setSliceColor(sliceColors);
		}
		this.pie.setDataField(dataField);
		this.pie.setTitle(title);
		this.pie.setHideDataLabel(hideDataLabel);
		this.pie.setLegendPosition(legendPosition);
		this.pie.setEnableLegend(enableLegend);
		this.pie.setFormatString(formatString);
		this.pie.setDoughnut(isDoughnut);
		this.pie.setCustomDataField(customDataField);
		this.pie.setLegendValue(legendValue);
		this.pie.setDefaultTooltip(defaultLegendTooltip);
		this.pie.setCustomDataFieldString(customDataFieldString);
		this.pie.setLegendTooltips(this.legendTooltips);
		// A comma from LocaleUtil as the decimal separator switches the chart to comma decimals.
		// Any other separator leaves it false.
		boolean useComma = LocaleUtil.getDecimalSeperator() == ',';
		this.pie.setDecimalComma(useComma);
		if (this.itemClickListener != null) {
			this.pie.setItemSelectListener(ContextUtil.voidMethodExpression(
					this.itemClickListener, PieSliceSelectEvent.class));
		}
		// Added only after listener() was called. The string is turned into a method expression
		// that takes a PrintChartEvent.
		if (this.eventExpression != null) {
			this.pie.setPrintListener(ContextUtil.voidMethodExpression(
					this.eventExpression, PrintChartEvent.class));
		}
		setValueExpressions(this.pie);
		return (T) this.pie;
	}
}
