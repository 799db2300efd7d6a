/*
 * Builds rows for a ranked table from the query results in APMParams: each data map entry becomes
 * a map of column keys to values, with names and icons taken from summary beans in the Registry.
 * Within each result, entries are ordered by the value of their first point, highest first, with
 * empty point lists last, and that order is the row order. An optional ancestor map adds a parent
 * column. get(attribute, useSortableDecimal) sets whether column 3 holds a raw double or a
 * SortableDecimal.
 */
package com.obviro.netview.app.performance.function;

import com.obviro.broadscope.pmi.performance.APMDataPoint;
import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.performance.APMParams;
import com.obviro.transport.beans.BeanSummary;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Model function converts data from an APM parm object to a list of Top Chart Series.
 * 
 */
public class TopDataModelFunction
		extends
			AbstractFunction<APMParams, List<Map<String, Comparable<?>>>> {

	/**
	 * Keys of each row map: column1 holds the ancestor or composite name, column2 the entity name
	 * and column3 the first point's value.
	 */
	public static final String TABLE_COL1 = "column1";
	public static final String TABLE_COL2 = "column2";
	public static final String TABLE_COL3 = "column3";
	public static final String ENTITY_OID = "entity_oid";
	public static final String ATTRIBUTE_ID = "attribute_id";
	public static final String ICON_COL1 = "iconCol1";
	public static final String ICON_COL2 = "iconCol2";

	/**
	 * Separates the parts of a composite subject OID; see extractEquipmentOID.
	 */
	public static final char COMPOSITE_FIELD_DELIMITER = '~';

	// When set, column 3 values are wrapped in a SortableDecimal
	boolean useSortableDecimal = false;

	String attribute;

	public static TopDataModelFunction get() {
		return new TopDataModelFunction();
	}

	public static TopDataModelFunction get(String attribute) {
		return get(attribute, false);
	}

	public static TopDataModelFunction get(String attribute,
			boolean useSortableDecimal) {
		TopDataModelFunction tdmf = new TopDataModelFunction();
		tdmf.attribute = attribute;
		tdmf.useSortableDecimal = useSortableDecimal;
		return tdmf;
	}

	@Override
	public List<Map<String, Comparable<?>>> apply(APMParams params) {

		List<Map<String, Comparable<?>>> equipmentMetrics = new ArrayList<Map<String, Comparable<?>>>();

		final Map<String, APMResult> metrics = params.getResults();

		if (metrics != null && metrics.size() >= 1) {
			String key;
			BeanSummary summary;
			for (Map.Entry<String, APMResult> entry : metrics.entrySet()) {

				Map<String, List<APMDataPoint>> equipmTopMap = entry.getValue()
						.getDataMap();

				if (equipmTopMap != null && !equipmTopMap.isEmpty()) {

					// The lookup list holds the entity part of every key plus every ancestor OID,
					// so one Registry call serves both name columns.
					List<String> summaryOids = Lists.newArrayList();
					for (String summaryOid : equipmTopMap.keySet()) {
						summaryOids.add(extractEquipmentOID(summaryOid));
					}

					if (params.getAncestorMap() != null
							&& !params.getAncestorMap().isEmpty()) {
						summaryOids.addAll(params.getAncestorMap().values());
					}

					// Every row's names and icons come from this single map keyed by OID.
					Map<String, BeanSummary> summaryMap = (Map<String, BeanSummary>) Registry
							.getValue(RegistryType.SUMMARY_BEAN, summaryOids);

					List<Map.Entry<String, List<APMDataPoint>>> entryList = new ArrayList<Map.Entry<String, List<APMDataPoint>>>(
							equipmTopMap.entrySet());

					Collections.sort(entryList,
							new Comparator<Map.Entry<String, List<APMDataPoint>>>() {
								@Override
								public int compare(
										Map.Entry<String, List<APMDataPoint>> o1,
										Map.Entry<String, List<APMDataPoint>> o2) {
									// Entries with points sort by their first value in descending
									// order, e.g. 90 before 40, and empty lists go after them.
									boolean empty1 = (o1.getValue() != null && o1
											.getValue().isEmpty());
									boolean empty2 = (o2.getValue() != null && o2
											.getValue().isEmpty());
									if (empty1 && empty2) {
										return 0;
									} else if (!empty1 && !empty2) {
										return Double.compare(o2.getValue()
												.get(0).getValue(), o1
												.getValue().get(0).getValue());
									} else if (!empty1 && empty2) {
										return -1;
									} else if (empty1 && !empty2) {
										return 1;
									}

									return 0;
								}
							});

					for (Map.Entry<String, List<APMDataPoint>> dataMapEntry : entryList) {

						key = dataMapEntry.getKey();

						Map<String, Comparable<?>> item = Maps.newHashMap();

						if (params.getAncestorMap() != null
								&& !params.getAncestorMap().isEmpty()) {
							// Rows whose key has no ancestor or whose ancestor has no summary
							// bean are skipped.
							String ancestorOid = params.getAncestorMap().get(
									dataMapEntry.getKey());
							BeanSummary ancestor = ancestorOid == null ? null
									: summaryMap.get(ancestorOid);
							if (ancestor == null) {
								continue;
							}
							item.put(TABLE_COL1, ancestor.getName());
							item.put(ICON_COL1, ancestor.getIcon());
						}

						summary = summaryMap.get(extractEquipmentOID(dataMapEntry
								.getKey()));
						// Ignore if no summary bean is found for the oid
						if (summary == null) {
							continue;
						}
						String name = summary.getName();

						// Any key with a ~ fills column 1 with the entity's own name. When an
						// ancestor map exists, this overwrites the ancestor name set above.
						if (key.contains("~")) {
							item.put(TABLE_COL1, name);
							item.put(ICON_COL1, summary.getIcon());
						}

						item.put(TABLE_COL2, name);
						item.put(ICON_COL2, summary.getIcon());

						// Entities with an empty point list are skipped; the sort places such
						// lists last.
						if (dataMapEntry.getValue().isEmpty()) {
							continue;
						}

						// SortableDecimal compares by the raw double but prints two decimals, e.g.
						// 3.14159 shows as 3.14.
						if (useSortableDecimal) {
							item.put(TABLE_COL3, new SortableDecimal(
									dataMapEntry.getValue().get(0).getValue()));
						} else {
							item.put(TABLE_COL3, dataMapEntry.getValue().get(0)
									.getValue());
						}

						item.put(ENTITY_OID,
								extractEquipmentOID(dataMapEntry.getKey()));

						// Set only through get(attribute, ...); rows from get() carry no attribute
						// key.
						if (attribute != null) {
							item.put(ATTRIBUTE_ID, attribute);
						}

						equipmentMetrics.add(item);
					}
				}
			}
		}

		return equipmentMetrics;
	}

	/**
	 * Returns the text before the first ~ only when there are at least two; e.g. a~b~c gives a,
	 * while a~b and abc are returned whole.
	 */
	public static String extractEquipmentOID(String pCompositeSubjectOID) {
		if (pCompositeSubjectOID.indexOf(COMPOSITE_FIELD_DELIMITER) >= 0
				&& pCompositeSubjectOID.indexOf(COMPOSITE_FIELD_DELIMITER) != pCompositeSubjectOID
						.lastIndexOf(COMPOSITE_FIELD_DELIMITER)) {
			return pCompositeSubjectOID.substring(0,
					pCompositeSubjectOID.indexOf(COMPOSITE_FIELD_DELIMITER));
		}
		return pCompositeSubjectOID;
	}

	/**
	 * An inner class, so each instance is tied to the TopDataModelFunction that created it.
	 */
	public class SortableDecimal implements Comparable<SortableDecimal> {

		private double value;

		public SortableDecimal(double value) {
			this.value = value;
		}

		@Override
		public int compareTo(SortableDecimal d) {
			// Compares raw values, so 1.004 and 1.0 differ though both print as 1.00; a NaN value
			// compares equal to anything.
			if (this.value < d.getDoubleValue()) {
				return -1;
			} else if (this.value > d.getDoubleValue()) {
				return 1;
			}

			return 0;
		}

		public double getDoubleValue() {
			return value;
		}

		@Override
		public String toString() {
			// Pattern 0.00 always gives two decimals and a leading zero in the default locale's
			// format, e.g. 0.5 becomes 0.50 where the separator is a dot.
			DecimalFormat myFormatter = new DecimalFormat("0.00");
			String output = myFormatter.format(value);
			return output;


		}
	}
}
