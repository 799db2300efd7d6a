/*
 * Variant of TrafficDetailPortlet that differs from its parent only by starting with the
 * ExporterSubComp summary type.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.netflow.business.TASummaryType;

/**
 * Exporter sub component context.
 *
 */
public class TrafficDetailPortletExpSubCompCtx extends TrafficDetailPortlet {

	public TrafficDetailPortletExpSubCompCtx() {
		this.initialSummaryType = TASummaryType.ExporterSubComp;
	}

}
