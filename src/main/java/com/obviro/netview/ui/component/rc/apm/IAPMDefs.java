/*
 * Shared constants for the APM charts: line and marker sizes, the polled-time attribute name, and
 * the default threshold key and levels 0, 65 and 90. It also lists the metric ids and the series
 * colour palette.
 */
package com.obviro.netview.ui.component.rc.apm;

import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.web.component.style.WebColor;
import com.google.common.collect.Lists;

import java.util.List;

public interface IAPMDefs {
	int LINESIZE = 2, MARKER_SIZE = 6;
	String APM_TIME_ATTR = "timePolled";
  String DEFAULT_THRESHOLD_KEY = "threshold";
  
  // default threshold values
  double DEFAULT_THRESHOLD_1 = 0;
  double DEFAULT_THRESHOLD_2 = 65;
  double DEFAULT_THRESHOLD_3 = 90;
  
  /**
   * Four metric ids, in this order: CPU, memory, disk, ping rate.
   */
  List<String> metricNames = Lists.newArrayList(
      BasicMetricType.CPU.id(),
      BasicMetricType.MEM.id(),
      BasicMetricType.DISK.id(),
      BasicMetricType.PING_RATE.id());

	/**
	 * Twelve colours in a fixed order.
	 */
	List<WebColor> colors = Lists.newArrayList(WebColor.RED, WebColor.SKY_BLUE, 
			WebColor.GREEN, WebColor.ORANGE, WebColor.MAGENTA, WebColor.CYAN, WebColor.ROYAL_BLUE,
			WebColor.YELLOW, WebColor.PINK, WebColor.DARK_GRAY, WebColor.DIGG_BLUE,
			WebColor.SOFT_GREEN);
}
