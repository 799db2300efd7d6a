/*
 * Builds the alert thresholds for a metric from its "threshold" entry in the
 * localization.pm_messages bundle, which is loaded on first use and held by one shared instance.
 * apply splits the entry on commas, hands each piece to getThreshold and keeps the pieces that
 * parse.
 */
package com.obviro.netview.app.performance.function;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.chart.threshold.AlertThreshold;
import com.obviro.web.component.style.WebColor;

import java.util.ArrayList;
import java.util.List;

public class AlertThresholdFunction extends
		AbstractFunction<String, List<AlertThreshold>> {

	private static AlertThresholdFunction instance;

	IMessages msg;

	private AlertThresholdFunction() {

	}

	public static AlertThresholdFunction get() {
		if (instance == null) {
			instance = new AlertThresholdFunction();
		}
		return instance;
	}

	@Override
	public List<AlertThreshold> apply(String metricName) {
		String threshholdDefs = getMessages().get(metricName, "threshold");

		final String[] thresholds;
		List<AlertThreshold> thresholdList = null;
		try {
			thresholds = threshholdDefs.split(",");
			AlertThreshold threshObj;

			for (String thresh : thresholds) {
				threshObj = getThreshold(thresh);
				if (threshObj != null) {
					if (thresholdList == null) {
						thresholdList = new ArrayList<AlertThreshold>();
					}
					thresholdList.add(threshObj);
				}
			}
		} catch (Exception e) {
			// No threshold values in the resource bundles. Ignore.
		}
		// Stays null, not an empty list, when no piece parses or when the lookup or split throws.
		return thresholdList;
	}

	private IMessages getMessages() {
		if (msg == null) {
			msg = MessageFactory.load("localization.pm_messages");
		}
		return msg;
	}

	private AlertThreshold getThreshold(String input) {
		try {
			WebColor color = null;
			double value = -1;
			// A piece such as NAME:80 splits into a WebColor constant name and a number; a piece
			// without a colon fails at index 1 and yields null through the catch.
			String[] threshold = input.split(":");
			if (threshold[0] != null && threshold[0].length() > 0
					&& threshold[1] != null && threshold[0].length() > 1) {
				color = WebColor.valueOf(threshold[0].trim());
				value = Double.valueOf(threshold[1]);
			}

			// Values of -1 or below are dropped, so 0 is the lowest threshold kept.
			if (color != null && value > -1) {
				return new AlertThreshold(value, color);
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

}
