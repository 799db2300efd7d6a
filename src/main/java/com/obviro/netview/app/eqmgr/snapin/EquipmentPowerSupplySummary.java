/*
 * Lists equipment whose common type is FAN or PWR, with name, common type and alarm severity
 * columns and a maximum of 200 entries. getFilter builds that restriction, ordered by health
 * status in descending order, and useFilter returns true so that the filter is used.
 * isUseContextWithFilter also returns true. The title comes from the EquipmentManager message
 * bundle rather than this snapin's own messages.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractPortletManagerSummarySnapin;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.google.common.collect.Sets;

public class EquipmentPowerSupplySummary extends AbstractPortletManagerSummarySnapin {
	String [] columns =new String []{"RedCell.Config.Equipment_Name","RedCell.Config.Equipment_CommonType","EM_EquipmentAlarm_AlarmSeverity"};
	public static final String SNAPIN_ID = "pwrFansTbl";
	public static final String SNAPIN_PARENT_CAT = "view.entitySummary.snapin.fans.title";
	String currentOid;
	IMessages parentMsg;

	@Override
	public String getEntityType() {
		return "Equipment";
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}

	@Override
	protected void processOverrides(PortletManager portletManager) {
		portletManager.setMaxEntries(200);
	}

	@Override
	public boolean useFilter() {
		return  Boolean.TRUE;
	}

	@Override
	public String getTitle(){
		// The bundle is loaded on the first getTitle call and cached in parentMsg for later calls.
		if(parentMsg==null){
			parentMsg = MessageFactory.loadByType("EquipmentManager");
		}
		return parentMsg.get(SNAPIN_PARENT_CAT);
	}

	@Override
	public Filter getFilter() {
		Filter f = new Filter();
		f.setDefaultFilter(false);
		f.setEntityType("Equipment");
		f.setOrderBy("RedCell.Config.EquipmentManager_HealthStatus");
		f.setOrderDescending(true);

		FilterCriteriaGroup grp = new FilterCriteriaGroup(FilterConcatOperator.AND);

		FilterSetCriteria<String> c = new FilterSetCriteria<>();
		c.setOperator(FilterOperator.IN);
		// IN over this set matches equipment whose common type is exactly FAN or PWR; the AND
		// group holds only this one criterion.
		c.setValues(Sets.newHashSet("FAN","PWR"));
		c.setAttribute(NVManager.getInstance().getBeanInfo("Equipment").getAttribute("RedCell.Config.Equipment_CommonType"));
		grp.addFilter(c);
		f.setFilterCriteria(grp);
		return f;
	}

	@Override
	public boolean isUseContextWithFilter() {
		return true;
	}
}
