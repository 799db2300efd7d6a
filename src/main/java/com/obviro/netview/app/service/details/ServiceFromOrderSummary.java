/*
 * Lists the services associated with the current entity. It asks the filter service for an
 * association-based filter on "SC_Service" and sorts it by service ID.
 */
package com.obviro.netview.app.service.details;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.transport.filter.Filter;

public class ServiceFromOrderSummary extends AbstractServiceDetails {
	static final String[] columns = new String[] {
			"com.obviro.redcell.service.Service_ServiceID",
			"com.obviro.redcell.service.Service_Name",
			"com.obviro.redcell.service.Service_TechnologyType",
			"com.obviro.redcell.service.Service_State" };
	
	Filter filter;

	@Override
	public String getEntityType() {
		return "SC_Service";
	}
	
	@Override
	public String[] getIncludeColumns() {
		return columns;
	}
	
	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "services");
	}
	
	@Override
	public boolean useFilter() {
		return true;
	}

	@Override
	public Filter getFilter() {
		// Built only once an entity is present, then cached, so the ordering set below is applied
		// a single time.
		if (filter == null && entity != null) {
			// Any null returned by the filter service would fail on the next line, because
			// setOrderBy is called without a check.
			filter = ServiceFactory.get(IFilterService.class).getFilterBySAssociationResults(entity.getEntityID(), "SC_Service");
			filter.setOrderBy("com.obviro.redcell.service.Service_ServiceID");
		}
		return filter;
	}

}
