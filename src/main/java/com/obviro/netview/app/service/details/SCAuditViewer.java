/*
 * Shows audit trail entries whose subject is the current entity: creation date, subject, action,
 * user and state icon. The single-criterion filter is built lazily and cached for the panel's
 * lifetime.
 */
package com.obviro.netview.app.service.details;

import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;

public class SCAuditViewer extends AbstractServiceDetails {
	static final String[] columns = new String[] {
			"com.obviro.redcell.audit.AuditTrail_CreationDate",
			"com.obviro.redcell.audit.AuditTrail_SubjectOID",
			"com.obviro.redcell.audit.AuditTrail_Action",
			"com.obviro.redcell.audit.AuditTrail_UserID",
			"com.obviro.redcell.audit.AuditTrail_StateIcon", };
	Filter filter;

	@Override
	public String getEntityType() {
		return "AuditTrail";
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}
	
	@Override
	public boolean useFilter() {
		return true;
	}

	@Override
	public Filter getFilter() {
		// Unlike the other panels, this one does not test entity for null, so the entity must be
		// set before the first getFilter call.
		if (filter == null) {
				filter = new Filter("AuditTrail",
						new FilterValueCriteria(
								"com.obviro.redcell.audit.AuditTrail_SubjectOID",
								FilterOperator.EQUAL, entity.getEntityID()));
		}
		return filter;
	}
	
	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "audit");
	}

}
