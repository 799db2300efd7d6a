/*
 * Supplies a portlet manager for the PMMonitor entity type whose getFilter builds a named filter
 * holding one OR group with a single name criterion, and whose getSettingsLink offers no
 * component.
 */
package com.obviro.netview.app.monitor.portlet;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.google.common.collect.Sets;

import javax.faces.component.UIComponent;

public class MonitorPortletManager extends PortletManager {
	
	public MonitorPortletManager(String entityId,
			ITTDataSource<? extends IToolTipInfo> ttSource) {
		super(entityId, ttSource);
	}		
	
	@Override
	public Filter getFilter() {
		Filter retVal = new Filter("PMMonitor", "com.obviro.broadscope.monitor.Monitor_MonitorType", true);
		retVal.setName("Tutorial Filter");
		
		// The group holds only one criterion, so the OR concatenation has nothing else to join,
		// and the group matches exactly what that criterion matches.
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.OR);

		FilterSetCriteria<String> hidden = new FilterSetCriteria<String>();
		// The name attribute is looked up in the inherited entity's attribute map, and IN matches
		// a monitor whose name equals any of the six listed names.
		hidden.setAttribute(entity.getAttributes().get("com.obviro.broadscope.monitor.Monitor_Name"));
		hidden.setOperator(FilterOperator.IN);
		hidden.setValues(Sets.newHashSet("Default ICMP Monitor", "Default Interface Monitor", "Default CPU Monitor", "Default Memory Monitor", "Default Temperature Monitor", "Default WMI Monitor"));
		group.addFilter(hidden);

		retVal.setFilterCriteria(group);
					
		return retVal;
	}
	
	@Override
	public UIComponent getSettingsLink() {
		// Returning null means this manager provides no settings link component.
		return null;
	}
}
