/*
 * Builds the services table for a customer entity. Its filter ANDs two criteria: one on the
 * parent-service reference with the NOT_SPECIFIED operator, and one matching the customer ID to
 * the current entity's ID. Like the other summaries, it builds the filter on first use once an
 * entity exists and then returns the cached instance.
 */
package com.obviro.netview.app.service.details;

import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;

/**
 * Top-level services of the current customer.
 */
public class ServiceTableSummary extends AbstractServiceDetails {

	static final String[] columns = new String[] {
			"com.obviro.redcell.service.Service_ServiceID",
			"com.obviro.redcell.service.Service_Name",
			"com.obviro.redcell.service.Service_TechnologyType",
			"com.obviro.redcell.service.Service_State"
	};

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
		if (filter == null && entity != null) {
			filter = new Filter(getEntityType());
			FilterCriteriaGroup group = new FilterCriteriaGroup(
					FilterConcatOperator.AND);

			// The reference criterion gets only an attribute and an operator, with no value, since
			// NOT_SPECIFIED does not compare against one; this is the part that limits results to
			// top-level services.
			FilterReferenceCriteria<String> parentCriteria = new FilterReferenceCriteria<String>();
			parentCriteria.setAttribute(AttributeInfo
					.of("com.obviro.redcell.service.Service_ParentServiceOID"));
			parentCriteria.setOperator(FilterOperator.NOT_SPECIFIED);

			group.addFilter(parentCriteria);

			// For example, an entity with ID "C42" yields services whose Service_CustomerID equals
			// "C42" and whose parent reference is not specified.
			FilterValueCriteria<String> customerCriteria = new FilterValueCriteria<String>(
					"com.obviro.redcell.service.Service_CustomerID",
					FilterOperator.EQUAL, entity.getEntityID());
			group.addFilter(customerCriteria);

			filter.setFilterCriteria(group);
		}
		return filter;
	}

}
