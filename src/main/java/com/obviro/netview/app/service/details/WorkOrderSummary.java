/*
 * Lists the work orders whose customer OID matches the current entity. When it first builds the
 * filter, it also registers that entity's ID as the customer context for work-order actions.
 */
package com.obviro.netview.app.service.details;

import com.obviro.netview.app.service.menu.WorkOrderActionImpl;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;

public class WorkOrderSummary extends AbstractServiceDetails {

	static final String[] columns = new String[] {
			"SC-WorkOrder_OrderID",
			"SC-WorkOrder_TicketNumber",
			"SC-WorkOrder_Name",
			"SC-WorkOrder_OrderType",
			"SC-WorkOrder_Status"
			 };
	Filter filter;

	@Override
	public String getEntityType() {
		return "SC-WorkOrder";
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}

	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "workorders");
	}

	@Override
	public boolean useFilter() {
		return true;
	}
	@Override
	public Filter getFilter() {
		if (filter == null && entity != null) {
			// This registration is a side effect of the first getFilter call. Because the filter
			// is cached, a later change of entity on the same instance neither re-registers nor
			// rebuilds.
			WorkOrderActionImpl.registerCustomerContext(entity.getEntityID());

			filter = new Filter(
					"SC-WorkOrder");

			filter.setFilterCriteria(new FilterValueCriteria(
					"SC-WorkOrder_CustomerOID",
					FilterOperator.EQUAL, entity.getEntityID()));
		}
		return filter;

	}
}
