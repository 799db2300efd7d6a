/*
 * Configures the portlet-manager summary for "EM_Alarm" entities, showing only the alarm severity,
 * opened date-time and name columns.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.netview.ui.component.rc.snapin.generic.AbstractPortletManagerSummarySnapin;

public class EquipmentAlarmsSummary extends AbstractPortletManagerSummarySnapin {
	String [] columns =new String []{"com.obviro.assure.alarm.Alarm_Severity","com.obviro.assure.alarm.Alarm_OpenedDateTime","com.obviro.assure.alarm.Alarm_Name"};

	@Override
	public String getEntityType() {
		return "EM_Alarm";
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}
}
