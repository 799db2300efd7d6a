/*
 * Lists the allocations tied to the current entity. It reuses the pool-OID filter from the
 * allocations snap-in, passing the entity's ID as a one-element list.
 */
package com.obviro.netview.app.service.details;

import com.obviro.netview.app.service.snapin.AllocationsSnap;
import com.obviro.transport.filter.Filter;
import com.google.common.collect.Lists;

public class SCAllocationsSummary extends AbstractServiceDetails {

	static final String[] columns = new String[] {
			"Allocation_PoolType", 
			"Allocation_CustomKey",
			"Allocation_Value", 
			"Allocation_AllocationType",
			"Allocation_Description",
			"Allocation_EquipmentOID", };

	Filter filter;

	@Override
	public String getEntityType() {
		return "Allocation";
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}

	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "allocations");
	}

	@Override
	public boolean useFilter() {
		return true;
	}

	@Override
	public Filter getFilter() {
		// Built once and cached. There is no null check on entity here, so it must be set before
		// the first call.
		if (filter == null) {
			filter = AllocationsSnap.getFilterPoolOids(Lists
					.newArrayList(entity.getEntityID()));
		}
		return filter;
	}
}
