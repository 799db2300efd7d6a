/*
 * Collects settings for a LineGraph component and hands back that component from build(). A few
 * settings, such as granularity, Y bounds, x format, print, move, percentiles, date range and
 * 24-hour mode, are pushed into the chart as soon as they are called. Most others are kept in
 * fields and copied in during build(). Series and guides build up in lists that are created on
 * first use, and the chart keeps a reference to these lists. build() can be called more than once
 * and always returns the same chart, with the stored fields applied again.
 */
package com.obviro.web.component.builders.svgcharts;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.builders.chart3d.IChartGuideBuilder;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart.line.LineSeriesStyle;
import com.obviro.web.component.chart3d.ChartSeries;
import com.obviro.web.component.chart3d.SeriesBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.svgcharts.ChartGuide;
import com.obviro.web.component.svgcharts.LineGraph;
import com.obviro.web.component.svgcharts.events.PrintChartEvent;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.LocaleUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;

public class SVGLineChartBuilder extends BaseBuilder<SVGLineChartBuilder>
		implements IBaseLineColumn<SVGLineChartBuilder, LineGraph> {
	
	/**
	 * Shared by all instances. Every use is a debug trace guarded by isDebugEnabled, so the
	 * message strings are only built when debug logging is on.
	 */
	private static Log LOG = Logger.getLogger(SVGLineChartBuilder.class);
	/**
	 * Series in the order they were added. The list stays null until the first series is added,
	 * and build() passes that null on if none were added.
	 */
	List<ChartSeries> series;
	/**
	 * guide() appends to this list, while addGuides replaces it with a new list. It is null until
	 * one of them is called.
	 */
	List<ChartGuide> guides;
	String xfield;
	double minY;
	double maxY;
	boolean dualAxis;
	int width;
	int widthPercentage;
	int height;
	int lineWidth;
	int dotRadius;
	int focusRadius;
	boolean hasTitle;
	Object value;
	String titleY;
	String titleY2;
	String unitY;
	String unitY2;
	XFormat xFormat;
	String title;
	String textAlign;
	int textSize;
	boolean hideLegend;
	WebColor titleColor;
	String formatString;
	String eventExpression;
	List data;
	int curveAmount;
	int legendHeight;
	String id;
	/**
	 * Created in the constructor, so the methods that write to the chart at once can run before
	 * build().
	 */
	LineGraph chart;
	boolean isCanvas;
	int granularity;

	public SVGLineChartBuilder(String id) {
		this.id = id;
		chart = new LineGraph();
	}

	/**
	 * Only this method sets hasTitle, and getTitle returns the title only when that flag is set.
	 */
	public SVGLineChartBuilder title(String title, String textAlign,
			int textSize, WebColor titleColor) {
		this.hasTitle = true;
		this.title = title;
		this.textAlign = textAlign;
		this.textSize = textSize;
		this.titleColor = titleColor;
		return this;
	}

	public SVGLineChartBuilder canvas() {
		this.isCanvas = true;
		return this;
	}

	public SVGLineChartBuilder xField(String xfield) {
		this.xfield = xfield;
		return this;
	}

	/**
	 * The value is written to both the field and the chart. build() writes the field again, so the
	 * last value given is the one the chart keeps.
	 */
	public SVGLineChartBuilder granularity(int granularity) {
		this.granularity = granularity;
		if (chart != null) {
			chart.setGranularity(granularity);
		}
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder titleY(String titleY) {
		return this;
	}

	public SVGLineChartBuilder hideLegend() {
		this.hideLegend = true;
		return this;
	}

	/**
	 * Only enable == true reaches the chart, and width and height here are print sizes passed on
	 * directly. They are separate from the width and height fields used by build().
	 */
	public SVGLineChartBuilder print(boolean enable, int width, int height) {
		if (this.chart != null && enable) {
			this.chart.print(true, width, height);
		}
		return this;
	}

	/**
	 * Written to the chart at once and never changed by build(), so it holds whatever order the
	 * calls come in.
	 */
	public SVGLineChartBuilder move(boolean isMoving, double animationTime) {
		this.chart.move(isMoving, animationTime);
		return this;
	}

	public SVGLineChartBuilder listener(String eventExpression) {
		this.eventExpression = eventExpression;
		return this;
	}

	public SVGLineChartBuilder twentyFourHour(boolean active) {
		chart.setTwentyFourFormat(active);
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder titleY2(String titleY2) {
		return this;
	}

	public SVGLineChartBuilder dualAxis(boolean isDS) {
		return this;
	}

	/**
	 * Same pattern as granularity: the field and the chart are both updated, and build() writes
	 * the field again. For example, minY(5) followed by build() leaves the chart at 5.
	 */
	public SVGLineChartBuilder minY(double minY) {
		this.minY = minY;
		if (chart != null) {
			chart.setMinY(minY);
		}
		return this;
	}

	public SVGLineChartBuilder maxY(double maxY) {
		this.maxY = maxY;
		if (chart != null) {
			chart.setMaxY(maxY);
		}
		return this;
	}

	public SVGLineChartBuilder formatString(String formatString) {
		this.formatString = formatString;
		return this;
	}

	public SVGLineChartBuilder data(List data) {
		this.data = data;
		return this;
	}

	public SVGLineChartBuilder percentile(String attr, double yValue,
			String pValue, WebColor color) {
		this.chart.setPercentile(attr, yValue, pValue, color);
		return this;
	}

	public SVGLineChartBuilder percentile(double yValue, WebColor color) {
		this.chart.setPercentile(yValue, color);
		return this;
	}

	/**
	 * The list is created on first use, so any addSeries overload can come first.
	 */
	public SVGLineChartBuilder addSeries(String label, String property,
			String tooltip) {
		if (series == null)
			series = new ArrayList<ChartSeries>();
		series.add(new ChartSeries(label, property, tooltip));
		return this;
	}

	public SVGLineChartBuilder addSeries(String label, String property) {
		if (series == null)
			series = new ArrayList<ChartSeries>();
		series.add(ChartSeries.create(label, property));
		return this;
	}

	/**
	 * Passes a null style to the four-argument overload, which runs updateDualAxisSupport again.
	 * Running it twice does no harm, because it can only set the flag to true.
	 */
	public SVGLineChartBuilder addSeries(String label, String property,
			boolean isSecondary) {
		updateDualAxisSupport(isSecondary);
		addSeries(label, property, (LineSeriesStyle.Builder) null, isSecondary);
		return this;
	}

	public SVGLineChartBuilder addSeries(String label, String property,
			LineSeriesStyle.Builder style) {
		if (series == null)
			series = new ArrayList<ChartSeries>();
		series.add(ChartSeries.create(label, property));
		return this;
	}

	public SVGLineChartBuilder addSeries(String label, String property,
			LineSeriesStyle.Builder style, boolean isSecondary) {

		updateDualAxisSupport(isSecondary);
		if (series == null)
			series = new ArrayList<ChartSeries>();
		series.add(ChartSeries.create(label, property));
		return this;
	}

	/**
	 * The returned SeriesBuilder wraps the same ChartSeries object already added to the list.
	 * Options set through it therefore change the series that build() hands to the chart.
	 */
	public SeriesBuilder<SVGLineChartBuilder> addSeriesWithOptions(String label,
			String property) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("SeriesBuilder addSeriesWithOptions #1 label = " + label
					+ " property = " + property);
		}
		if (series == null)
			series = new ArrayList<ChartSeries>();
		ChartSeries s = ChartSeries.create(label, property);
		series.add(s);
		return SeriesBuilder.create(this, s);
	}

	public SeriesBuilder<SVGLineChartBuilder> addSeriesWithOptions(
			String label, String property, String tooltip) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("SeriesBuilder addSeriesWithOptions #2 label = " + label
					+ " property = " + property + " tooltip = " + tooltip);
		}

		if (series == null)
			series = new ArrayList<ChartSeries>();
		ChartSeries s = ChartSeries.create(label, property, tooltip);
		series.add(s);
		return SeriesBuilder.create(this, s);
	}

	public SVGLineChartBuilder width(int width) {
		this.width = width;
		return this;
	}

	/**
	 * Stored apart from width, and build() passes both values to the chart.
	 */
	public SVGLineChartBuilder widthPercent(int width) {
		this.widthPercentage = width;
		return this;
	}

	public SVGLineChartBuilder height(int height) {
		this.height = height;
		return this;
	}

	public SVGLineChartBuilder curve(int curveAmount) {
		this.curveAmount = curveAmount;
		return this;
	}

	public SVGLineChartBuilder legendHeight(int legendHeight) {
		this.legendHeight = legendHeight;
		return this;
	}
	
	@Deprecated
	public SVGLineChartBuilder graphToggleEnabled(boolean isToggleEnabled) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder margins(int top, int right, int bottom, int left) {
		return this;
	}

	public SVGLineChartBuilder unitY(String unitY) {
		this.unitY = unitY;
		return this;
	}

	public SVGLineChartBuilder unitY2(String unitY2) {
		this.unitY2 = unitY2;
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder end() {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder zoomingEnabled(boolean zoom) {
		return this;
	}

	/**
	 * Written to the chart at once. build() never sets the x format, so this value lasts until the
	 * chart is rendered.
	 */
	public SVGLineChartBuilder formatXString(String formatString) {
		if (this.chart != null) {
			this.chart.setxFormat(formatString);
		}
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder formatX(XFormat format) {
		this.xFormat = format;
		return this;
	}

	/**
	 * Only ever raises the flag, so a false argument cannot clear an earlier true. Once one
	 * secondary series is added, the flag stays true until clearSeries().
	 */
	private void updateDualAxisSupport(boolean isSecondary) {
		if (isSecondary) {
			this.dualAxis = true;
		}
	}

	/**
	 * Empties the existing list instead of replacing it, so a list obtained earlier from
	 * getSeries() also becomes empty. When no series were ever added, nothing changes.
	 */
	public SVGLineChartBuilder clearSeries() {
		if (this.series != null) {
			this.series.clear();
			this.dualAxis = false;
		}
		return this;
	}

	public SVGLineChartBuilder refreshSeries() {
		return this;
	}

	/**
	 * Kept in the field and copied to the chart by both build() and refreshModel().
	 */
	public SVGLineChartBuilder value(Object value) {
		this.value = value;
		return this;
	}

	public SVGLineChartBuilder lineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
		return this;
	}

	public SVGLineChartBuilder dotRadius(int radius) {
		this.dotRadius = radius;
		return this;
	}

	public SVGLineChartBuilder focusRadius(int radius) {
		this.focusRadius = radius;
		return this;
	}

    /**
     * Sent to the chart at once. build() does not touch the date range.
     */
    public SVGLineChartBuilder setDateRange(final Date startDate, final Date endDate) {
		this.chart.setDateRange(startDate, endDate);
		return this;
	}


	/**
	 * Every stored field is copied in, including ones never set: an unset int arrives as 0 and an
	 * unset object as null. For example, skipping minY() and maxY() passes 0 and 0 to the chart.
	 */
	public <T extends UIComponent> T build() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("SVGLineChart entering build series = " + this.series);
		}

		this.chart.setWidth(this.width);
		this.chart.setWidthPercentage(this.widthPercentage);
		this.chart.setHeight(this.height);
		this.chart.setMinY(this.minY);
		this.chart.setMaxY(this.maxY);
		this.chart.setSeries(this.series);
		this.chart.setStrokeWidth(this.lineWidth);
		this.chart.setDotRadius(this.dotRadius);
		this.chart.setFocusRadius(this.focusRadius);
		this.chart.setGuides(this.guides);
		this.chart.setHideLegend(this.hideLegend);
		this.chart.setValue(this.value);
		this.chart.setTitle(this.title);
		this.chart.setUnitY(this.unitY);
		this.chart.setUnitY2(this.unitY2);
		this.chart.setHasTitle(this.hasTitle);
		this.chart.setTextAlign(this.textAlign);
		this.chart.setTitleColor(this.titleColor);
		this.chart.setTextSize(this.textSize);
		this.chart.setCurveAmount(this.curveAmount);
		this.chart.setxField(this.xfield);
		this.chart.setGranularity(this.granularity);
		// When LocaleUtil reports a comma as the decimal separator, the chart is told to show
		// decimals with a comma. Any other separator gives false.
		boolean useComma = LocaleUtil.getDecimalSeperator() == ',';
		this.chart.setDecimalComma(useComma);
		this.chart.setLegendHeight(this.legendHeight);
		// Set only when listener() was called. The expression string becomes a method expression
		// that takes a PrintChartEvent.
		if (this.eventExpression != null) {
			this.chart.setPrintListener(ContextUtil.voidMethodExpression(
					this.eventExpression, PrintChartEvent.class));
		}

		this.chart.setFormatString(this.formatString);
		this.chart.setCanvas(isCanvas);
		setValueExpressions(this.chart);
		return (T) this.chart;
	}

	@Deprecated
	public SVGLineChartBuilder size(int width, int height) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder sizePercent(int width, int height) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder heightPercent(int height) {
		return this;
	}

	public SVGLineChartBuilder itemClickListener(String itemClickListener) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder digitsAfterDecimal(int count) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder noDecimal(boolean noDecimal) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder unit(String unit) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder margins(int... margin) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder gridLinesY(int approxCount) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder gridLinesY(boolean expression, int approxCount) {
		return this;
	}

	public SVGLineChartBuilder unit(String unit, boolean asPrefix) {
		this.unitY = unit;
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder bgColor(WebColor color, double opacity) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder bgTransparent() {
		return this;
	}

	@Deprecated
	public int numSeries() {
		return 0;
	}

	@Deprecated
	public String getSeriesLabel(int index) {
		return "";
	}

	/**
	 * The color goes to the ChartSeries factory directly. Apart from that, this works like the
	 * other overloads that start the series list on first use.
	 */
	public SVGLineChartBuilder addSeries(String label, String property,
			WebColor color) {
		if (series == null)
			series = new ArrayList<ChartSeries>();
		series.add(ChartSeries.create(label, property, color));
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder addSeries(String label, String property,
			WebColor color, boolean isSecondary) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder addSeries(String label, String property,
			WebColor color, boolean showValues, boolean isSecondary) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder addGuide(com.obviro.web.component.chart3d.config.ChartGuide guide) {
		return this;
	}

	@Deprecated
	public SVGLineChartBuilder clearGuides() {
		return this;
	}

	@Deprecated
	public void updateFormatX(XFormat formatX) {
	}

	private LineGraph getReference() {
		return this.chart;
	}

	/**
	 * Copies the builder's stored value into the chart, so a later getValue(), which reads from
	 * the chart, returns that same value.
	 */
	public void refreshModel() {
		if (this.chart != null) {
			getReference().setValue(value);
		}
	}

	@Deprecated
	public int currentSeriesCount() {
		return 0;
	}
	
	/**
	 * Each guide gets the list size before it is added as its index, so the first guide is 0 and
	 * the second is 1. Its ChartGuide is added right away, so anything configured later through
	 * the builder shows up in the list. The cast to the caller's G is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public <G> IChartGuideBuilder<SVGLineChartBuilder, G> guide() {
		if (guides == null)
			guides = Lists.newArrayList();
		GuideBuilder<SVGLineChartBuilder> guideBuilder = new GuideBuilder<SVGLineChartBuilder>(
				this, guides.size());
		guides.add(guideBuilder.guide);
		return (IChartGuideBuilder<SVGLineChartBuilder, G>) guideBuilder;
	}

	/**
	 * Throws away any earlier guides, including ones added through guide(). Each input guide is
	 * copied by position into a new ChartGuide: fill color as an HTML string, the range bounds and
	 * the title. Every input guide needs a non-null fillColor, or toHTML() throws
	 * NullPointerException. An empty input list leaves guides as an empty list, not null.
	 */
	public SVGLineChartBuilder addGuides(List<com.obviro.web.component.chart3d.config.ChartGuide> chartGuides) {
		guides = Lists.newArrayList();
		ChartGuide cg;
		for (int i = 0; i < chartGuides.size(); i++)	{
			cg = ChartGuide.create(i);
			cg.fillColor = chartGuides.get(i).fillColor.toHTML();
			cg.rangeMin = chartGuides.get(i).rangeMin;
			cg.rangeMax = chartGuides.get(i).rangeMax;
			cg.textTitle = chartGuides.get(i).textTitle;
			if (cg!=null){
				guides.add(cg);
			}
		}
		return this;
	}

	public SVGLineChartBuilder animation(boolean enable) {
		return this;
	}

	public List<ChartSeries> getSeries() {
		return this.series;
	}

	/**
	 * Reads from the chart, not from the value field, so it shows whatever value the component
	 * holds at the moment.
	 */
	public Object getValue() {
		if (this.chart != null) {
			return this.chart.getValue();
		} else {
			return null;
		}
	}

	/**
	 * Returns an empty string unless title(...) was called, even when the title field is non-null.
	 */
	public String getTitle() {
		if (this.hasTitle) {
			return this.title;
		} else {
			return "";
		}
	}

}
