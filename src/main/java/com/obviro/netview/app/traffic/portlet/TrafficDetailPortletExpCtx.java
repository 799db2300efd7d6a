/*
 * Variant of TrafficDetailPortlet that starts with the ExporterEqMgr summary type and inherits
 * everything else.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.netflow.business.TASummaryType;

public class TrafficDetailPortletExpCtx extends TrafficDetailPortlet {

	public TrafficDetailPortletExpCtx() {
		this.initialSummaryType = TASummaryType.ExporterEqMgr;
	}

}
