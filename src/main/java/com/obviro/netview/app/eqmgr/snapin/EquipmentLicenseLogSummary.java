/*
 * Shows RC_LicenseLog records that belong to the current entity in the details widget. initialize
 * replaces whatever entity type it is given with the RC_LicenseLog bean info. Because useFilter
 * returns true, the widget applies getFilter, which keeps log records whose equipment reference
 * equals the entity's id. getFilter reads the entity and entityType set by initialize, so it must
 * be called after it.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.details.EntityDetailsWidget;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;

import java.util.HashSet;
import java.util.Set;

public class EquipmentLicenseLogSummary extends EntityDetailsWidget {

	/* (non-Javadoc)
	 * @see com.obviro.netview.ui.component.details.EntityDetailsWidget#initialize(java.lang.String, com.obviro.transport.beans.BeanInfo, com.obviro.transport.beans.BeanEntity, com.obviro.nvsi.inventory.context.IWebContext)
	 */
	@Override
	public void initialize(String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context) {
		super.initialize(accessor, NVManager.getInstance().getBeanInfo("RC_LicenseLog"), entity, context);
	}

	/* (non-Javadoc)
	 * @see com.obviro.netview.ui.component.details.EntityDetailsWidget#useFilter()
	 */
	@Override
	public boolean useFilter() {
		return Boolean.TRUE;
	}

	/* (non-Javadoc)
	 * @see com.obviro.netview.ui.component.details.EntityDetailsWidget#getFilter()
	 */
	@Override
	public Filter getFilter() {
		Filter f = new Filter(entityType.getEntityType());

		FilterCriteriaGroup grp = new FilterCriteriaGroup(FilterConcatOperator.OR);

		// The reference criteria takes a set of ids; with this single id, the OR group holds one
		// criterion and acts as a plain equality match.
		Set<String> oids = new HashSet<>();
		oids.add(entity.getEntityID());

		// The equipment attribute is looked up on the license-log bean info, so the reference
		// points from each log record to the equipment entity.
		grp.addFilter(new FilterReferenceCriteria(entity.getEntityType(), NVManager.getInstance().getBeanInfo(entityType.getEntityType())
								.getAttribute("com.obviro.redcell.licenselog.LicenseLog_equipmentOid"), FilterOperator.EQUAL, oids));

		f.setFilterCriteria(grp);
		return  f;
	}

}
