/*
 * Turns performance query results into a MetricSeries for charting, adding each polled point as a
 * time, entity, series name and value, with values rounded to two decimals. Instances come from
 * the get factories: one with no names, one carrying ordered metric names that the single-result
 * methods use as the series name, and one holding KPI definitions keyed by name for
 * applyKpiSeries. Several overloads also take a list of gap timestamps. They remove from the
 * caller's list each timestamp that a real point covers and add the remaining ones at
 * Double.MAX_VALUE.
 */
package com.obviro.netview.app.performance.function;

import com.obviro.broadscope.pmi.performance.APMDataPoint;
import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.netview.app.performance.model.MetricSeries;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvsi.performance.KPIData;
import com.obviro.nvsi.performance.KPIDefinition;
import com.obviro.nvsi.performance.KPIPoint;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Converts the result of a performance metric query request to a chart series.
 * 
 */
public class MetricSeriesFunction extends
		AbstractFunction<Map<String, APMResult>, MetricSeries> {

	private static Log LOG = Logger.getLogger(MetricSeriesFunction.class);

	/**
	 * Joins a composite KPI's name and one of its sub-keys, e.g. load and a give load$$a; both the
	 * series names and the added entries use it, so the two match.
	 */
	public static final String KPI_COMPOSITE_ATTR_SEPARATOR = "$$";

	/**
	 * Null when built by the no-argument or KPI factory; the single-result apply and applyBoolean
	 * read element 0 and need it set.
	 */
	List<String> metricNames;

	/**
	 * Set only by the KPI constructor; a later definition with a duplicate name replaces the
	 * earlier one.
	 */
	Map<String, KPIDefinition> kpiDefs;

	private MetricSeriesFunction() {
	}

	private MetricSeriesFunction(List<String> metricNames) {
		this.metricNames = metricNames;
	}

	/**
	 * The boolean only tells this constructor apart from the metric-name one.
	 */
	private MetricSeriesFunction(List<KPIDefinition> kpiDefsList, boolean isKpi) {
		kpiDefs = Maps.newHashMap();
		for (KPIDefinition def : kpiDefsList) {
			kpiDefs.put(def.getName(), def);
		}
	}

	public static final MetricSeriesFunction get() {
		return new MetricSeriesFunction();
	}

	public static final MetricSeriesFunction get(List<String> metricNames) {
		return new MetricSeriesFunction(metricNames);
	}

	public static final MetricSeriesFunction get(List<KPIDefinition> kpiDefs,
			boolean isKpi) {
		return new MetricSeriesFunction(kpiDefs, true);
	}

	@Override
	public MetricSeries apply(Map<String, APMResult> results) {
		// Result keys become the entity and data map keys the series name; maxEquipment is the
		// number of result entries. Null or empty input returns the series with nothing added.
		MetricSeries series = new MetricSeries(metricNames);

		if (results != null && !results.isEmpty()) {
			series.setMaxEquipment(results.entrySet().size());

			Map<String, List<APMDataPoint>> attrMap;

			for (Map.Entry<String, APMResult> entry : results.entrySet()) {
				attrMap = entry.getValue().getDataMap();

				if (attrMap != null && attrMap.size() > 0) {
					for (String attrID : attrMap.keySet()) {
						for (APMDataPoint point : attrMap.get(attrID)) {
							series.add(point.getTimePolled(), entry.getKey(),
									attrID, formatDouble2Dec(point.getValue()));
						}

					}
				}
			}
		}

		return series;
	}

	/**
	 * Plots one result whose data map is keyed by entity OID, all under the first metric name;
	 * maxSize is passed to setMaxEquipment as given, not counted.
	 */
	public MetricSeries apply(APMResult result, int maxSize,
			List<Date> starGapTimeStamps) {

		MetricSeries series = new MetricSeries(metricNames);
		series.setMaxEquipment(maxSize);

		Map<String, List<APMDataPoint>> equipMap = result.getDataMap();

		if (equipMap != null && equipMap.size() > 0) {

			for (String oid : equipMap.keySet()) {

				for (APMDataPoint point : equipMap.get(oid)) {
					// Removals persist across entities, so a gap covered by one entity is not
					// added for the entities after it.
					if (CollectionUtils.isNotEmpty(starGapTimeStamps)
							&& starGapTimeStamps.indexOf(point.getTimePolled()) > -1) {
						starGapTimeStamps.remove(point.getTimePolled());
					}

					series.add(point.getTimePolled(), oid,
							metricNames.get(0),
							formatDouble2Dec(point.getValue()));

				}

				if (CollectionUtils.isNotEmpty(starGapTimeStamps)) {
					for (Date gap : starGapTimeStamps) {
						// Rounding Double.MAX_VALUE to two decimals leaves it unchanged, so gap
						// points keep that marker value.
						series.add(gap, oid, metricNames.get(0),
								formatDouble2Dec(Double.MAX_VALUE));
					}
				}

			}
		}

		return series;
	}

	/**
	 * Retrieves boolean values for the given series and stores their percentage
	 * values (i.e. for true the value becomes 100, false becomes 0).
	 * 
	 * @param result
	 *            series results
	 * @param maxSize
	 *            max size of the result series
	 * @return MetricSeries
	 */
	public MetricSeries applyBoolean(APMResult result, int maxSize) {

		MetricSeries series = new MetricSeries(metricNames);
		series.setMaxEquipment(maxSize);

		Map<String, List<APMDataPoint>> equipMap = result.getDataMap();

		if (equipMap != null && equipMap.size() > 0) {

			for (String oid : equipMap.keySet()) {

				for (APMDataPoint point : equipMap.get(oid)) {

					// formatBool multiplies by 100 with no rounding, so 1 becomes 100 and 0.5
					// becomes 50.
					series.add(point.getTimePolled(), oid, metricNames.get(0),
							formatBool(point.getValue()));

				}

			}
		}

		return series;
	}

	public MetricSeries applyMultiAttribute(APMResult result,
			String equipmentOID) {

		// Here the data map keys are metric names, not entities, so every point goes under the one
		// given equipment OID and maxEquipment is fixed at 1.
		MetricSeries series = new MetricSeries(metricNames);
		series.setMaxEquipment(1);

		Map<String, List<APMDataPoint>> resultMap = result.getDataMap();

		if (resultMap != null && resultMap.size() > 0) {

			for (String metric : resultMap.keySet()) {

				for (APMDataPoint point : resultMap.get(metric)) {

					series.add(point.getTimePolled(), equipmentOID, metric,
							formatDouble2Dec(point.getValue()));
				}

			}
		}

		return series;
	}

	public MetricSeries applyComposite(APMResult result, String entityOID,
			int maxSize, List<Date> starGapTimeStamps) {
		// Series names come from the data map keys, read before the null check below, so the
		// result must have a data map.
		MetricSeries series = new MetricSeries(
				new ArrayList<String>(result.getDataMap().keySet()));
		series.setMaxEquipment(maxSize);

		Map<String, List<APMDataPoint>> dataMap = result.getDataMap();

		if (dataMap != null && dataMap.size() > 0) {

			for (String seriesName : dataMap.keySet()) {

				for (APMDataPoint point : dataMap.get(seriesName)) {
					if (CollectionUtils.isNotEmpty(starGapTimeStamps)
							&& starGapTimeStamps.indexOf(point.getTimePolled()) > -1) {
						starGapTimeStamps.remove(point.getTimePolled());
					}

					series.add(point.getTimePolled(), entityOID, seriesName,
							formatDouble2Dec(point.getValue()));

				}

				if (CollectionUtils.isNotEmpty(starGapTimeStamps)) {
					for (Date gap : starGapTimeStamps) {

						series.add(gap, entityOID, seriesName,
								formatDouble2Dec(Double.MAX_VALUE));
					}
				}

			}
		}
		return series;
	}

	public MetricSeries applyComposite(APMResult result,
			List<String> entityOIDs, String attribute, int maxSize,
			List<Date> starGapTimeStamps) {
		// Data map keys are entity OIDs here and all points share the single attribute as series
		// name.
		MetricSeries series = new MetricSeries(Lists.newArrayList(attribute));
		series.setMaxEquipment(maxSize);

		Map<String, List<APMDataPoint>> dataMap = result.getDataMap();

		if (dataMap != null && dataMap.size() > 0) {

			for (String entityOID : dataMap.keySet()) {

				for (APMDataPoint point : dataMap.get(entityOID)) {
					if (CollectionUtils.isNotEmpty(starGapTimeStamps)
							&& starGapTimeStamps.indexOf(point.getTimePolled()) > -1) {
						starGapTimeStamps.remove(point.getTimePolled());
					}

					series.add(point.getTimePolled(), entityOID, attribute,
							formatDouble2Dec(point.getValue()));

				}

				if (CollectionUtils.isNotEmpty(starGapTimeStamps)) {
					for (Date gap : starGapTimeStamps) {

						series.add(gap, entityOID, attribute,
								formatDouble2Dec(Double.MAX_VALUE));
					}
				}

			}
		}
		return series;
	}

	public MetricSeries applyKpiSeries(Map<String, KPIData> results) {
		// createKpiRawKeys reads kpiDefs before the check below, so this needs an instance from
		// the KPI factory.
		MetricSeries series = new MetricSeries(createKpiRawKeys(kpiDefs,
				results));

		if (results != null && !results.isEmpty() && kpiDefs != null && kpiDefs.size() > 0) {
			series.setMaxEquipment(results.entrySet().size());

			Map<String, List<KPIPoint>> attrMap;
			String newAttrID;
			String currentKpiAttr;

			for (Map.Entry<String, KPIData> entry : results.entrySet()) {
				currentKpiAttr = entry.getKey();
				attrMap = entry.getValue().getValues();

				if (attrMap != null && attrMap.size() > 0) {
					for (String attrID : attrMap.keySet()) {
						for (KPIPoint point : attrMap.get(attrID)) {
							newAttrID = currentKpiAttr;

							// Results whose key has no definition are skipped, and null point
							// values are logged and skipped.
							if (kpiDefs.get(currentKpiAttr) != null) {
								if (point.getValue() == null) {
									LOG.warn("null value for attribute: "
											+ currentKpiAttr);
									continue;
								}

								// For a composite KPI with values, the entry is named
								// NAME$$sub-key to match a key from createKpiRawKeys; a
								// non-composite KPI keeps its plain name.
								if (kpiDefs.get(currentKpiAttr).isComposite()
										&& results.containsKey(currentKpiAttr)
										&& results.get(currentKpiAttr)
												.getValues() != null
										&& results.get(currentKpiAttr)
												.getValues().size() > 0) {
									newAttrID = kpiDefs.get(currentKpiAttr)
											.getName()
											+ MetricSeriesFunction.KPI_COMPOSITE_ATTR_SEPARATOR
											+ attrID;
								}

								// The derived name is both entity and series name, so each KPI or
								// composite part is its own line.
								series.add(point.getTimePolled(), newAttrID,
										newAttrID,

										formatDouble2Dec(point.getValue()));
							}

						}

					}
				}
			}
		}

		return series;
	}

	/**
	 * Key order follows kpiDefs.values() of a HashMap, not the definition list. A composite
	 * definition without result values contributes no keys.
	 */
	private List<String> createKpiRawKeys(Map<String, KPIDefinition> kpiDefs,
			Map<String, KPIData> results) {
		List<String> keys = Lists.newArrayList();
		// Create list of keys for soon to be retrieved KPI objects
		for (KPIDefinition def : kpiDefs.values()) {
			if (def.isComposite()) {
				if (results != null && results.containsKey(def.getName())
						&& results.get(def.getName()).getValues() != null
						&& results.get(def.getName()).getValues().size() > 0) {
					for (String comKey : results.get(def.getName()).getValues()
							.keySet()) {
						keys.add(def.getName() + MetricSeriesFunction.KPI_COMPOSITE_ATTR_SEPARATOR
								+ comKey);
					}
				}
			} else {
				keys.add(def.getName());
			}

		}

		return keys;
	}

	/**
	 * Unboxes the point value; applyKpiSeries skips null values before reaching here.
	 */
	private double formatDouble2Dec(Number value) {
		return formatDouble2Dec(value.doubleValue());
	}

	/**
	 * new BigDecimal(double) uses the exact binary value, so 2.675, stored just below, rounds to
	 * 2.67. NaN or infinity makes the constructor throw, and the method logs and returns 0.
	 */
	public static double formatDouble2Dec(double value) {
		try {
			BigDecimal bd = new BigDecimal(value);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.doubleValue();

		} catch (Exception e) {
			LOG.error("Exception formatting value: " + value, e);
			return 0;
		}
	}

	private double formatBool(double value) {
		return value * 100;
	}
	
	/**
	 * Rounds to one decimal, e.g. 3.46 to 3.5; on NaN or infinity it logs and returns the input
	 * unchanged instead of 0.
	 */
	public static double formatDouble(double value) {
		try {
			BigDecimal bd = new BigDecimal(value);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			return bd.doubleValue();

		} catch (Exception e) {
			LOG.error("Exception formatting value: " + value, e);
			return value;
		}
	}

}
