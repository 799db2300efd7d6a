/*
 * Merges several metric time series into one table of rows, one row per polled time, for charting.
 * Each metric name gets a generated column key, which keyModel keeps in both directions. addLine
 * finds or creates the row for each point's time through refModel, stores the value under that key
 * and tracks the largest value. getModel sorts the rows with SeriesComparator when values were
 * added since the last sort.
 */
package com.obviro.netview.app.traffic.model;

import com.obviro.netflow.api.model.TAObjectDTO;
import com.obviro.netflow.api.model.TAPointDTO;
import com.obviro.netview.app.performance.model.SeriesComparator;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TrafficSeries implements Serializable {

	private static final long serialVersionUID = 2396909215892715489L;

	public final static String KEY_TIME_POLLED = "dt";

	final static String EQ_SERIES_VALUE= "esv";
	final static String METRIC_SERIES_VALUE= "msv";
	final static String PREFIX_CHAR = ":";

	boolean sorted;

	private List<Map<String, Comparable<?>>> model;
	/**
	 * Two-way map from metric name to generated key, and from key back to name.
	 */
	private Map<String, String> keyModel;
	private Map<Date, Map<String, Comparable<?>>> refModel;
	private int metricIdx;
	/**
	 * Starts at 0.0, so data that is all negative leaves it at 0.0.
	 */
	private double maxValue;

	public TrafficSeries() {
		this.keyModel = Maps.newHashMap();
	}

	public TrafficSeries(List<String> metricNames) {
		if (metricNames != null) {
			this.keyModel =  Maps.newHashMap();
			for (String mid : metricNames) {
				addRawKey(mid);
			}
		}
	}

	public void addMetricName(String metricName) {
		if (!this.keyModel.containsKey(metricName)) {
			addRawKey(metricName);
		}
	}

	public void addLine(TAObjectDTO obj, String seriesName) {
		verifyModel();
		if (obj == null) return;

		for (TAPointDTO point : obj.getSeries()) {
			// Points at an existing time join that row, so series a (msv1) and b (msv2) at t1 give
			// {dt=t1, msv1=.., msv2=..}. A repeat for the same series at the same time overwrites
			// the earlier value.
			if (refModel.containsKey(point.getTime())) {
				refModel.get(point.getTime()).put(getModelKey(seriesName), point.getValue());
			} else {
				Map<String, Comparable<?>> pt = Maps.newHashMap();
				pt.put(KEY_TIME_POLLED, point.getTime());
				pt.put(getModelKey(seriesName), point.getValue());
				this.refModel.put(point.getTime(), pt);
				model.add(pt);
			}

			if (point.getValue()>maxValue) {
				maxValue = point.getValue();
			}
		}
	}

	public void addLine(String seriesName, List<TAPointDTO> series) {
		verifyModel();
		if (series == null) return;

		for (TAPointDTO point : series) {
			if (refModel.containsKey(point.getTime())) {
				refModel.get(point.getTime()).put(getModelKey(seriesName), point.getValue());
			} else {
				Map<String, Comparable<?>> pt = Maps.newHashMap();
				pt.put(KEY_TIME_POLLED, point.getTime());
				pt.put(getModelKey(seriesName), point.getValue());
				this.refModel.put(point.getTime(), pt);
				model.add(pt);
			}

			if (point.getValue()>maxValue) {
				maxValue = point.getValue();
			}
		}
	}

	public double getMaxValue() {
		return this.maxValue;
	}

	public String getModelPolledKey() {
		return KEY_TIME_POLLED;
	}

	public String getModelKey(String metric) {
		return getKey(metric);
	}

	public List<Map<String, Comparable<?>>> getModel() {
		// Sorts in place once, and every addLine clears sorted through verifyModel, so new rows
		// are sorted on the next call.
		if (sorted == false && model != null) {
			Collections.sort(model, new SeriesComparator());
			sorted = true;
		}

		return model;
	}

	/**
	 * Unknown values are registered as new metrics. Because keyModel is two-way, passing a
	 * generated key returns its metric name.
	 */
	String getKey(String value) {
		if (keyModel.containsKey(value)) {
			return keyModel.get(value);
		} else {

			return addRawKey(value);
		}
	}

	String addRawKey(String value) {
		// Pre-increment makes the first key msv1, then msv2. Existing mappings are not checked
		// here.
		metricIdx++;
		String key = METRIC_SERIES_VALUE + metricIdx;

		updateKeyModel(key, value);

		return key;
	}

	void updateKeyModel(String key, String value) {
		this.keyModel.put(value, key);
		this.keyModel.put(key, value);
	}

	void verifyModel() {
		// Creates the collections lazily, so either constructor is enough before addLine.
		if (this.model == null) { 	this.model = Lists.newArrayList(); 	}
		if (this.keyModel == null) { this.keyModel = Maps.newHashMap(); }
		if (this.refModel == null) { this.refModel = Maps.newHashMap(); }
	    if (this.sorted) { this.sorted = false;	}
	}

	@Override
	public String toString() {
		return "TrafficSeries [\nModel=" + this.model +"]";
	}

	public String toString(String metricId) {
		StringBuilder b = new StringBuilder();
		b.append("TrafficSeries [\n");

		List<Map<String, Comparable<?>>> model = getModel();
		if (model != null) {
			for (Map<String, Comparable<?>> map : model) {
				b.append("\nPOLLED: " + map.get(getModelPolledKey()) +"\n");
				for (String k : map.keySet()) {
					// Matches by substring on the metric's generated key, and getKey registers
					// metricId if it is unknown.
					if (k.indexOf(getKey(metricId))>-1) {
						b.append(k + "=" + map.get(k) +"\n");
					}
				}
			}
		} else {
			b.append("Model is null\n");
		}
		b.append("]\n");
		b.append(keyModel);
		return b.toString();
	}
}
