package com.obviro.netview.ui.builder.redcell;

import com.obviro.netview.app.performance.model.MetricSeries;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.apm.chart.APMChartView;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.transport.beans.BeanEntity;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * A fluent interface to create an APM Chart view.
 */
public class APMChartBuilder extends RCAbstractBuilder<APMChartBuilder> {
	
	/** The reference. */
	APMChartView reference;
	
	/** The entities. */
	List<BeanEntity> entities;
	
	/** The entity. */
	String entity;

	/** The series. */
	MetricSeries series;
	
	/** The metric id. */
	String metricId = BasicMetricType.CPU.id();
	
	/** The unit y. */
	String unitY = "%";
	
	/** The unit y2. */
	String unitY2 = "ms";
	
	/** The metrics. */
	String[] metrics;
	
	/** The transparent. */
	boolean transparent;
	
	/** The hide title. */
	boolean hideTitle;
	
	/** The hide legend. */
	boolean hideLegend;
    
    /** The id. */
    String id = "apmchart";
    
    /** The title override. */
    Map<String, String> titleOverride;
    
    /** The graph toggle disabled. */
    boolean graphToggleDisabled;
    
    /** The zooming disabled. */
    boolean zoomingDisabled;
    
    /** The y approx count. */
    int yApproxCount;
    
    /** The height. */
    int height;
    
    /** The metric info items. */
    List<APMMetricInfo> metricInfoItems;
    
    /** The chart type. */
    APMChartType chartType;
    
    /** The use el. */
    boolean useEL;

    /**
     * Instantiates a new APM chart builder.
     */
    public APMChartBuilder() {
	}

	/**
	 * Id.
	 *
	 * @param id the id
	 * @return the APM chart builder
	 */
	public APMChartBuilder id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * Use el.
	 *
	 * @param useEL the use el
	 * @return the APM chart builder
	 */
	public APMChartBuilder useEL(boolean useEL) {
		this.useEL = useEL;
		return this;
	}

	/**
	 * Chart type.
	 *
	 * @param chartType the chart type
	 * @return the APM chart builder
	 */
	public APMChartBuilder chartType(APMChartType chartType) {
		this.chartType = chartType;
		// Once container() has created the view, setters push the value straight to it as well, so
		// later changes reach an existing chart without another container() call.
		if (reference != null) {
			reference.setChartType(chartType);
		}
		return this;
	}

	/**
	 * Y approx count.
	 *
	 * @param yApproxCount the y approx count
	 * @return the APM chart builder
	 */
	public APMChartBuilder yApproxCount(int yApproxCount) {
		this.yApproxCount = yApproxCount;
		return this;
	}

	/**
	 * Series.
	 *
	 * @param series the series
	 * @return the APM chart builder
	 */
	public APMChartBuilder series(MetricSeries series) {
		this.series = series;
		if (reference != null) {
			reference.series(series);
		}
		return this;
	}

	/**
	 * Graph toggle disabled.
	 *
	 * @param disabled the disabled
	 * @return the APM chart builder
	 */
	public APMChartBuilder graphToggleDisabled(boolean disabled) {
		this.graphToggleDisabled = disabled;
		return this;
	}

	/**
	 * Zooming disabled.
	 *
	 * @param disabled the disabled
	 * @return the APM chart builder
	 */
	public APMChartBuilder zoomingDisabled(boolean disabled) {
		this.zoomingDisabled = disabled;
		return this;
	}

	/**
	 * Multi metric.
	 *
	 * @param metricId the metric id
	 * @return the APM chart builder
	 */
	public APMChartBuilder multiMetric(String metricId) {
		// Defaults to the CPU metric id when never called.
		this.metricId = metricId;
		if (reference != null) {
			reference.multiMetric(metricId);
		}
		return this;
	}

	/**
	 * Unit labels.
	 *
	 * @param unitY the unit y
	 * @param unitY2 the unit y2
	 * @return the APM chart builder
	 */
	public APMChartBuilder unitLabels(String unitY, String unitY2) {
		// Defaults are "%" for the Y axis and "ms" for the second Y axis.
		this.unitY = unitY;
		this.unitY2 = unitY2;
		if (reference != null) {
			reference.setUnitY(unitY);
			reference.setUnitY2(unitY2);
		}
		return this;
	}

	/**
	 * Adds the title.
	 *
	 * @param metricId the metric id
	 * @param title the title
	 * @return the APM chart builder
	 */
	public APMChartBuilder addTitle(String metricId, String title) {
		// The map is created lazily; a repeated metric id replaces the earlier title.
		if (titleOverride == null) {
			titleOverride = Maps.newHashMap();
		}
		titleOverride.put(metricId, title);
		return this;
	}

	/**
	 * Adds the title.
	 *
	 * @param condition the condition
	 * @param metricId the metric id
	 * @param title the title
	 * @return the APM chart builder
	 */
	public APMChartBuilder addTitle(boolean condition, String metricId, String title) {
		// Lets callers keep a fluent chain while adding a title only in some cases; when the
		// condition is false the map is left untouched, even if still null.
		if (condition) {
			if (titleOverride == null) {
				titleOverride = Maps.newHashMap();
			}
			titleOverride.put(metricId, title);
		}
		return this;
	}

	/**
	 * Transparent.
	 *
	 * @param transparent the transparent
	 * @return the APM chart builder
	 */
	public APMChartBuilder transparent(boolean transparent) {
		this.transparent = transparent;
		return this;
	}

	/**
	 * Hide axis titles.
	 *
	 * @return the APM chart builder
	 */
	public APMChartBuilder hideAxisTitles() {
		this.hideTitle = true;
		return this;
	}

	/**
	 * Entities.
	 *
	 * @param entities the entities
	 * @return the APM chart builder
	 */
	public APMChartBuilder entities(List<BeanEntity> entities) {
		this.entities = entities;
		if (reference != null) {
			reference.entities(entities);
		}
		return this;
	}

	/**
	 * Metrics.
	 *
	 * @param metrics the metrics
	 * @return the APM chart builder
	 */
	public APMChartBuilder metrics(String... metrics) {
		this.metrics = metrics;
		if (reference != null) {
			reference.metrics(metrics);
		}
		return this;
	}

	/**
	 * Refresh model.
	 *
	 * @return the APM chart builder
	 */
	public APMChartBuilder refreshModel() {
		// Same as refreshModel(false): the series is not refreshed.
		return refreshModel(false);
	}

	/**
	 * Refresh model.
	 *
	 * @param refreshSeries the refresh series
	 * @return the APM chart builder
	 */
	public APMChartBuilder refreshModel(boolean refreshSeries) {
		// Does nothing before container() has run, since there is no view to refresh yet.
		if (reference != null) {
			reference.refreshModel(refreshSeries);
		}
		return this;
	}

	/**
	 * Entity.
	 *
	 * @param entity the entity
	 * @return the APM chart builder
	 */
	public APMChartBuilder entity(String entity) {
		this.entity = entity;
		return this;
	}

	/**
	 * Height.
	 *
	 * @param height the height
	 * @return the APM chart builder
	 */
	public APMChartBuilder height(int height) {
		this.height = height;
		return this;
	}

	/**
	 * Hide legend.
	 *
	 * @param hideLegend the hide legend
	 * @return the APM chart builder
	 */
	public APMChartBuilder hideLegend(boolean hideLegend) {
		this.hideLegend = hideLegend;
		return this;
	}

	/**
	 * Adds the metric definitions.
	 *
	 * @param metricInfoItems the metric info items
	 * @return the APM chart builder
	 */
	public APMChartBuilder addMetricDefinitions(List<APMMetricInfo> metricInfoItems){
		// Replaces any definitions added one at a time before, and keeps the caller's list rather
		// than a copy, so a later single add writes into that list.
		this.metricInfoItems = metricInfoItems;
		return this;
	}

	/**
	 * Adds the metric definitions.
	 *
	 * @param def the def
	 * @return the APM chart builder
	 */
	public APMChartBuilder addMetricDefinitions(APMMetricInfo def) {
		// The list is created on first use so the single-item form can be called repeatedly to
		// build up definitions.
		if (metricInfoItems == null) {
			metricInfoItems = Lists.newArrayList();
		}
		metricInfoItems.add(def);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.obviro.netview.ui.builder.redcell.IRCBuilder#build()
	 */
	@Override
	public <T extends UIComponent> T build() {
		// Built through container() so the view keeps every builder setting before its inner
		// component is returned.
		return (T) this.<APMChartView>container().getComponent();
	}

	/* (non-Javadoc)
	 * @see com.obviro.netview.ui.builder.redcell.IRCBuilder#container()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends ICustomComponent<?>> T container() {
		// The view is created only once per builder, so the chart type given at that moment is
		// passed to the constructor; chartType() afterwards goes through setChartType instead.
		if (reference == null) {
			reference = new APMChartView(chartType);
		}
		// Every field is reapplied on each call, so calling container() again overwrites whatever
		// was set directly on the view with the builder's current values, including nulls.
		reference.setId(id);
		if (entity != null) {
			reference.entity(entity);
		}
		reference.zoomingDisabled(zoomingDisabled);
		reference.graphToggleDisabled(graphToggleDisabled);
		// A null map is passed as is when addTitle was never called.
		reference.setTitleOverride(titleOverride);
		reference.showTitle(!hideTitle);
		reference.yApproxCount(yApproxCount);
		reference.setTransparent(transparent);
		reference.series(series);
		reference.multiMetric(metricId);
		reference.setUnitY(unitY);
		reference.setUnitY2(unitY2);
		reference.entities(entities);
		reference.metrics(metrics);
		reference.hideLegend(hideLegend);
		// Height 0 is passed through when height() was never called.
		reference.setMaxHeight(height);
		// Definitions are added, not replaced, so each container() call hands the same list to the
		// view again.
		if (metricInfoItems != null) {
			reference.addDefinitions(metricInfoItems);
		}
		return (T) reference;
	}
}
