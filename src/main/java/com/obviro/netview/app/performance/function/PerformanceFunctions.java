package com.obviro.netview.app.performance.function;

import com.obviro.nvsi.performance.KPIDefinition;

import java.util.List;

/**
 * Static factories for the performance chart functions.
 */
public class PerformanceFunctions {

	/**
	 * Get a piped function capable of converting APMResult values set into a
	 * combination of x-axis values and y-axis series.
	 */
	public static MetricSeriesFunction toChartSeries() {
		return MetricSeriesFunction.get();
	}

	/**
	 * Get a piped function capable of converting APMResult values set into a
	 * combination of x-axis values and y-axis series and that will assume an
	 * ordered list of metric names as the series names
	 * 
	 * @param metricNames
	 *            ordered metric names used as series names
	 */
	public static MetricSeriesFunction toChartSeries(List<String> metricNames) {
		return MetricSeriesFunction.get(metricNames);
	}

	/**
	 * Get a piped function that converts KPI data into chart series for the
	 * given KPI definitions.
	 * 
	 * @param kpiDefs
	 *            KPI definitions the series are built for
	 */
	public static MetricSeriesFunction toKpiSeries(List<KPIDefinition> kpiDefs) {
		return MetricSeriesFunction.get(kpiDefs, true);
	}

	/**
	 * Returns the shared instance, so the message bundle is loaded only once.
	 */
	public static AlertThresholdFunction toThresholds() {
		return AlertThresholdFunction.get();
	}
}
