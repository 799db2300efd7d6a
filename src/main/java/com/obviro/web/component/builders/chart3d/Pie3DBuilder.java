package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.builders.svgcharts.SVGPieChartLegendTooltipBuilder;
import com.obviro.web.component.chart.events.ItemSelectEvent;
import com.obviro.web.component.chart3d.ChartOptions;
import com.obviro.web.component.chart3d.PieDoughnutChart;
import com.obviro.web.component.chart3d.config.BaseProperty;
import com.obviro.web.component.chart3d.config.ChartLabel;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Builder for pie and doughnut charts; defaults are written in the constructor, so later setters
 * override them.
 */
public class Pie3DBuilder extends Base3DBuilder<Pie3DBuilder> {
	/**
	 * Kept after the first build() so sliced() and forceRefresh() can act on the live component.
	 */
	PieDoughnutChart reference;

	public static class ChartDataLabelBuilder {
		Pie3DBuilder parent;

		ChartDataLabelBuilder(Pie3DBuilder parent) {
			this.parent = parent;
		}

		/** Sets the data label color */
		public ChartDataLabelBuilder color(WebColor color) {
			// A null color is ignored and the existing text color stays.
			if (color != null)

				parent.chartSetDataLabel("text_color", color.hex());
			return this;
		}

		/** Set the percent radius for the data label from the center of the pie (default 20) */
		public ChartDataLabelBuilder radius(int radius) {
			// Zero or negative values are ignored, leaving the default of 20%.
			if (radius > 0)
				parent.chartSetDataLabel("radius", radius + "%");
			return this;
		}

		/**
		 * Format data labels
		 *
		 * @param formatStr
		 *            html formatting string.
		 *            <p>
		 *            Example: :$[{value}#,##0.00]
		 *            </p>
		 * @return ChartDataLabelBuilder
		 */
		public ChartDataLabelBuilder formatDataLabels(String formatStr) {
			// The format is wrapped in CDATA so HTML markup in it survives in the option XML; a
			// format containing ]]> would end the section early.
			parent.chartSetDataLabel("show", "<![CDATA[" + formatStr + "]]>");
			return this;
		}

		public ChartDataLabelBuilder hideLines() {
			parent.chartSetDataLabel("show_lines", 0);
			return this;
		}

		/** Puts data labels in bold */
		public ChartDataLabelBuilder textBold(boolean isBold) {
			if (isBold)
				parent.chartSetDataLabel("show", "<![CDATA[<b>{title}</b>]]>");
			else
				parent.chartSetDataLabel("show", "<![CDATA[{title}]]>");
			return this;
		}

		/** Suppress data label for each pie group. */
		public ChartDataLabelBuilder hideDataLabels() {
			// Removes the key instead of writing an empty one; this assumes the DATA_LABELS map
			// already exists in props.
			parent.props.get(BaseProperty.DATA_LABELS).remove("show");
			return this;
		}

		/** Text size in pixels */
		public ChartDataLabelBuilder textSize(int textSize) {
			parent.chartSetDataLabel("text_size", textSize);
			return this;
		}

		/**
		 * Alpha of the line joining the pie slice to the data label. Alpha's range is from 0 - 100.
		 */
		public ChartDataLabelBuilder lineAlpha(int alpha) {
			parent.chartSetDataLabel("line_alpha", alpha);
			return this;
		}

		/**
		 * Ends characteristics of labels set with this builder and returns control to the main Pie
		 * chart builder.
		 * 
		 * @return Pie3DBuilder - a main Pie chart object.
		 */
		public Pie3DBuilder end() {
			return parent;
		}
	}

	String sliceOut;
	private String categoryField;
	private String dataField;
	private String descField;
	private Map<String, WebColor> sliceColors;

	public Pie3DBuilder(String id) {
		this(id, ChartOptions.ChartType.PIE);
	}

	protected Pie3DBuilder(String id, ChartOptions.ChartType type) {
		super(id, type);
		// Runs after super() so that type is already set when the doughnut branch is chosen.
		initDefaults();
	}

	protected void initDefaults() {
		chartSet(BaseProperty.GENERAL, "exclude_invisible", 1);
		chartSet(BaseProperty.BACKGROUND, "alpha", 100);
		chartSet(BaseProperty.LEGEND, "enabled", 0);
		chartSet(BaseProperty.PIE, "height", 15);
		chartSet(BaseProperty.PIE, "angle", 15);
		chartSet(BaseProperty.PIE, "hover_brightness", -10);
		chartSet(BaseProperty.PIE, "gradient", "radial");
		chartSet(BaseProperty.STRINGS, "no_data", "No data is available for this chart");
		// A doughnut gets an inner radius and its own gradient ratios; any other type uses the pie
		// ratios.
		if (type == ChartOptions.ChartType.DOUGHNUT) {
			chartSet(BaseProperty.PIE, "inner_radius", "40%");
			chartSet(BaseProperty.PIE, "gradient_ratio", "0,0,0,-50,0,0,0,-30");
		} else
			chartSet(BaseProperty.PIE, "gradient_ratio", "0,-5,0,0,0,0,0,-30");

		chartSet(BaseProperty.PIE, "radius", "30%");
		// Matches singleSliceMode(true), so only one slice is pulled out at a time until that is
		// changed.
		chartSet(BaseProperty.ANIMATION, "pull_out_only_one", true);
		chartSet(BaseProperty.DATA_LABELS, "text_color", "000000");
		chartSet(BaseProperty.DATA_LABELS, "radius", "20%");
		chartSet(BaseProperty.DATA_LABELS, "line_alpha", 50);
	}

	/** Enables or disables the start animation */
	public Pie3DBuilder animation(boolean enabled) {
		// Written as 1 or 0, not as a boolean, for the start_time option.
		return chartSet(BaseProperty.ANIMATION, "start_time", enabled ? 1 : 0);
	}

	/** the colors of the slices */
	public Pie3DBuilder colors(Map<String, WebColor> colors) {
		this.sliceColors = colors;
		return this;
	}

	/**
	 * Set the labels to show the value of the slice in percentage original on the slice and delete title.
	 */
	public Pie3DBuilder labelsAsPercentOnly(boolean enabled) {
		if (enabled)
			chartSet(BaseProperty.DATA_LABELS, "show", "<![CDATA[<b>{percents}%</b>]]>");
		else
			chartSet(BaseProperty.DATA_LABELS, "show", "<![CDATA[{title}]]>");
		return this;
	}

	/**
	 * Set the labels to show the title and the value of the slice in percentage original on the slice.
	 */
	public Pie3DBuilder labelsWithTitleAndPercent(boolean enabled) {
		if (enabled)
			chartSet(BaseProperty.DATA_LABELS, "show", "<![CDATA[<b>{title}: {percents}%</b>]]>");
		else
			chartSet(BaseProperty.DATA_LABELS, "show", "<![CDATA[{title}]]>");
		return this;
	}

	/**
	 * Set the labels to show the title and the value of the slice in percentage original on the slice.
	 */
	public Pie3DBuilder labelsWithTitleAndPercent(boolean enabled, boolean isBold) {
		if (enabled) {
			if (isBold)
				chartSet(BaseProperty.DATA_LABELS, "show", "<![CDATA[<b>{title}: {percents}%</b>]]>");
			else
				chartSet(BaseProperty.DATA_LABELS, "show", "<![CDATA[{title}: {percents}%]]>");
		} else
			chartSet(BaseProperty.DATA_LABELS, "show", "<![CDATA[{title}]]>");
		return this;
	}

	/** Set the radius of the pie in percentage */
	public Pie3DBuilder radius(int radius) {
		// A plain radius is a percentage; radius(40) yields "40%".
		return radius(radius, false);
	}

	public Pie3DBuilder print(boolean enable, int width, int height) {
		return this;
	}

	/** Set the style of the balloon. */
	public Pie3DBuilder balloonStyle(WebColor textColor, WebColor bgColor) {
		// Both colors must be non-null, since hex() is called on each.
		chartSet(BaseProperty.BALLOON, "color", bgColor.hex());
		chartSet(BaseProperty.BALLOON, "text_color", textColor.hex());
		return chartSet(BaseProperty.BALLOON, "show", "<![CDATA[<b>{title}: {percents}% ({value}) </b>]]>");
	}

	/** Set the radius of the pie in pixels or, if <code>isPixels</code> is false, in percentage */
	public Pie3DBuilder radius(int radius, boolean isPixels) {
		// Pixels are written without a suffix; radius(120, true) yields "120" and radius(120,
		// false) yields "120%".
		return chartSet(BaseProperty.PIE, "radius", radius + ((isPixels) ? "" : "%"));
	}

	/** Move the pie graph to the right */
	public Pie3DBuilder floatRight() {
		return chartSet(BaseProperty.PIE, "x", "85%");
	}

	/** Moves the pie graph to the left */
	public Pie3DBuilder floatLeft() {
		return chartSet(BaseProperty.PIE, "x", "20%");
	}

	/** Disables pulling out of a slice on click */
	public Pie3DBuilder disablePullout() {
		return chartSet(BaseProperty.ANIMATION, "pull_out_on_click", 0);
	}

	/** Set the alpha of the pie (range 0 - 100) */
	public Pie3DBuilder alpha(int alpha) {
		return chartSet(BaseProperty.PIE, "alpha", alpha);
	}

	/** Show the values in the legend */
	public Pie3DBuilder legendValues(boolean enabled) {
		if (enabled)
			return chartSet(BaseProperty.LEGEND, "values", "<enabled>1</enabled>");

		return this;
	}

	/**
	 * Set the category of the slice that will be pulled out by default.
	 */
	public Pie3DBuilder sliced(String category, boolean sliced) {
		// Clearing the flag clears the pulled-out category whatever category is passed.
		sliceOut = sliced ? category : null;
		// A component already built is updated at once; otherwise the value is applied in build().
		if (reference != null)
			reference.setSliceOut(sliceOut);

		return this;
	}

	/**
	 * If enabled, only one pie slice's label can be shown at one time. When a slice is clicked upon, it
	 * is "pulled out" and its label will be shown. <br>
	 * If you wish to always show the labels for every pie slice, set this to false
	 */
	public Pie3DBuilder singleSliceMode(boolean enabled) {
		chartSet(BaseProperty.ANIMATION, "pull_out_only_one", enabled);
		return this;
	}

	/**
	 * Display a legend with values on the bottom of the chart.
	 */
	public Pie3DBuilder enableLegend() {
		chartSet(BaseProperty.LEGEND, "enabled", true);
		chartSet(BaseProperty.LEGEND, "align", "center");
		return this;
	}

	/**
	 * Display a legend with values positioned at the given side of the chart.
	 *
	 * @param position
	 *            the position of the legend.
	 */
	public Pie3DBuilder enableLegend(Corner position) {
		// Falls back to a single legend column when placed left or right.
		return enableLegend(position, 1);
	}

	public Pie3DBuilder legendTooltips(final ArrayList<String> tooltips) {
		return this;
	}


	public Pie3DBuilder defaultLegendTooltips(final boolean showPercents) {
		return this;
	}


	public SVGPieChartLegendTooltipBuilder addLegendTooltip() {
		return null;
	}

	/**
	 * Display a legend with values positioned at the given side of the chart.
	 *
	 * @param position
	 *            the position of the legend.
	 * @param maxColumns
	 *            the maximum number of columns of a legend placed on the left or right
	 */
	public Pie3DBuilder enableLegend(Corner position, int maxColumns) {
		chartSet(BaseProperty.LEGEND, "enabled", true);
		// A null position throws NullPointerException from the switch.
		switch (position) {
		// Bottom adds no keys; enabled is written, and align keeps any earlier value.
		case BOTTOM:
			// default
			break;
		case LEFT:
			// Side legends sit 25% down and may wrap into maxColumns columns; top and bottom
			// ignore maxColumns.
			chartSet(BaseProperty.LEGEND, "y", "25%");
			chartSet(BaseProperty.LEGEND, "align", "left");
			chartSet(BaseProperty.LEGEND, "max_columns", maxColumns);
			break;
		case RIGHT:
			chartSet(BaseProperty.LEGEND, "y", "25%");
			chartSet(BaseProperty.LEGEND, "align", "right");
			chartSet(BaseProperty.LEGEND, "max_columns", maxColumns);
			break;
		case TOP:
			chartSet(BaseProperty.LEGEND, "y", 1);
			chartSet(BaseProperty.LEGEND, "align", "center");
			break;
		}

		return this;
	}

	/**
	 * The name of the field containing the data.
	 *
	 * @param dataField
	 *            String
	 * @return Pie3DBuilder
	 */
	public Pie3DBuilder dataField(String dataField) {
		this.dataField = dataField;
		return this;
	}

	public Pie3DBuilder reset() {
		return this;
	}

	/**
	 * The name of the field with the label of each arc or slice.
	 *
	 * @param categoryField
	 *            String
	 * @return Pie3DBuilder
	 */
	public Pie3DBuilder categoryField(String categoryField) {
		this.categoryField = categoryField;
		return this;
	}

	/**
	 * The name of the field with the description of each arc or slice.
	 *
	 * @param descField
	 *            String
	 * @return Pie3DBuilder
	 */
	public Pie3DBuilder descriptionField(String descField) {
		this.descField = descField;
		return this;
	}

	/**
	 * Styles the data labels in the Pie chart.
	 *
	 * @return ChartDataLabelBuilder - builder object to style data labels with
	 */
	@Deprecated
	public ChartDataLabelBuilder dataLabelStyle() {
		return new ChartDataLabelBuilder(this);
	}

	void chartSetDataLabel(String property, Comparable<?> value) {
		chartSet(BaseProperty.DATA_LABELS, property, value);
	}

	/** Shows the pie as 2D (default 3D) */
	public Pie3DBuilder show2D() {
		chartSet(BaseProperty.PIE, "height", 0);
		chartSet(BaseProperty.PIE, "angle", 0);
		return this;
	}

	/** Set the depth of the pie slice (default 15) */
	public Pie3DBuilder sliceDepth(int depth) {
		return chartSet(BaseProperty.PIE, "height", depth);
	}

	/** set the starting angle of the first slice (ie. 270 degrees) */
	public Pie3DBuilder startingAngle(int angle) {
		return chartSet(BaseProperty.PIE, "angle", angle);
	}

	/** Set every slice's color, even if there are more slices that custom colors provided */
	public Pie3DBuilder colors(WebColor... colors) {
		// Builds a comma-separated hex list; three colors give "a,b,c". An empty array writes an
		// empty string, and a null element throws.
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		for (WebColor color : colors) {
			if (idx == 0)
				sb.append(color.hex());
			else
				sb.append("," + color.hex());
			idx++;
		}

		chartSet(BaseProperty.PIE, "colors", sb.toString());
		return this;
	}

	/** if a pie has a value of zero, then its pie group name will not be shown. */
	public Pie3DBuilder excludeZeroPies(boolean exclude) {
		// The boolean is converted by bool() because this option also starts as the number 1.
		return chartSet(BaseProperty.GENERAL, "exclude_invisible", bool(exclude));
	}

	public void forceRefresh() {
		if (reference != null)
			reference.forceRefresh();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends UIComponent> T build() {
		// Created only on the first build; later builds update the same component.
		if (reference == null)
			reference = new PieDoughnutChart(id);

		reference.setNumbersAfterDecimal(digitsAfterDecimal);
		reference.setNoDecimal(noDecimal);
		// May be null, in which case the component gets null slice colors.
		reference.setSliceColors(sliceColors);
		reference.setWidth(width);
		reference.setHeight(height);
		reference.setDataField(dataField);
		reference.setCategoryField(categoryField);
		reference.setDescriptionField(descField);
		reference.setValue(value);
		// Repeats what sliced() does so a choice made before the first build is not lost.
		reference.setSliceOut(this.sliceOut);

		// Labels are replaced only when some exist, as in the line builder.
		if (CollectionUtils.isNotEmpty(labels)) {
			List<ChartLabel> lbls = Lists.newArrayList();
			for (ChartLabelBuilder<Pie3DBuilder> l : labels) {
				lbls.add(l.label);
			}
			reference.setLabels(lbls);
		}

		// Options are always rebuilt from the full props map, so every chartSet made so far is
		// sent.
		reference.setOptions(ChartOptions.create(type).setProps(props));

		if (itemClickListener != null)
			reference.setItemSelectListener(ContextUtil.voidMethodExpression(itemClickListener, ItemSelectEvent.class));

		setValueExpressions(reference);
		return (T) reference;
	}

	public Pie3DBuilder formatString(String formatString) {
		return this;
	}

	public Pie3DBuilder listener(String expression) {
		return this;
	}

	public Pie3DBuilder labelStyle() {
		return this;
	}

	public Pie3DBuilder formatDataLabel(String formatString) {
		return this;
	}

	public Pie3DBuilder end() {
		return this;
	}

	public Pie3DBuilder hideDataLabels() {
		return this;
	}

	public Pie3DBuilder title(String title) {
		return this;
	}
}
