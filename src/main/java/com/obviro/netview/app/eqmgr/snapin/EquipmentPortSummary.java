/*
 * Configures the portlet-manager summary for Port entities with name and operational-state
 * columns, and sets a maximum of 200 entries through processOverrides.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractPortletManagerSummarySnapin;

public class EquipmentPortSummary extends AbstractPortletManagerSummarySnapin {
	String [] columns =new String []{"RedCell.Config.Port_Name","RedCell.Config.Port_OperationalState"};

	@Override
	public String getEntityType() {
		return "Port";
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}

	@Override
	protected void processOverrides(PortletManager portletManager) {
		portletManager.setMaxEntries(200);
	}
}
