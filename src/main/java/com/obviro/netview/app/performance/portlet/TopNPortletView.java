/*
 * Table of the top series for one metric over the last 30 minutes, the metric named by the
 * "attribute" preference unless set directly. getModel builds a fresh list and fills it through
 * refresh.
 */
package com.obviro.netview.app.performance.portlet;

import com.obviro.netview.app.performance.function.TopDataModelFunction;
import com.obviro.nvsi.performance.APMParams;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TopNPortletView extends AbstractTopNPortlet {
	private static final String TABLE_ID = "topNTbl";

	@Override
	protected List<Map<String, Comparable<?>>> getModel() {
		try {
			model = Lists.newArrayList();
			refresh();
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected String getTableID() {
		// Takes the suffix from the last underscore on; for example, attribute "cpu_load" gives
		// "topNTbl_load".
		return TABLE_ID + getAttribute().substring(attribute.lastIndexOf('_'));
	}

	@Override
	public boolean isTopLevel() {
    	String val = null;
    	if (prefs != null)
    		val = prefs.getValue("isTopLevel", null);
    	// A missing preference gives false.
    	return Boolean.valueOf(val);
	}
	
	@Override
	public String getId() {
		return TABLE_ID;
	}
	
	@Override
	public String getAttribute() {
		if (attribute == null && prefs != null) {
			attribute = prefs.getValue("attribute", null);
		}
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	@Override
	public boolean supportsMultiDomain() {
		return false;
	}

	@Override
	public boolean isAsyncPreferred() {
		return true;
	}

	@Override
	public void refresh() {
		// isProcessing stops a refresh from starting while another is running.
		if (isProcessing)
			return;
		isProcessing = true;
		try {
			model.clear();
			Date end = new Date();
			// 30 * 60 * 1000 = 1,800,000 ms, so the window is the half hour ending now.
			Date start = new Date(end.getTime() - 30 * 60 * 1000);
			APMParams result = perfService.getTopDataSeriesByMetricName(attribute, start, end, topCount, false, topLevel, selectedDomainID);
			// Rows are shaped by TopDataModelFunction, which is told whether the metric is not a
			// percentage.
			model.addAll(TopDataModelFunction.get(getAttribute(), !isPercentColumn()).apply(result));
		} catch (Exception e) {
			e.printStackTrace();
		}
		isProcessing = false;
	}
}
