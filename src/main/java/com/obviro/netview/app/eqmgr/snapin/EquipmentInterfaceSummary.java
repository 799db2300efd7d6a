/*
 * Configures the portlet-manager summary for Interface entities with name and operational-state
 * columns, and sets a maximum of 200 entries through processOverrides.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractPortletManagerSummarySnapin;

public class EquipmentInterfaceSummary extends AbstractPortletManagerSummarySnapin {
	String [] columns =new String []{"RedCell.Config.Interface_Name","RedCell.Config.Interface_OperationalState"};

	@Override
	public String getEntityType() {
		return "Interface";
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}

	@Override
	protected void processOverrides(PortletManager portletManager) {
		portletManager.setMaxEntries(200, false);
	}
}
