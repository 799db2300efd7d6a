/*
 * Lists open alarms for the entity shown in the details view, with severity, opened time, name and
 * description columns. The framework reads the entity type, the columns and the title, and it asks
 * whether to filter; the filter is then built once from the current entity and cached.
 */
package com.obviro.netview.app.service.details;

import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.google.common.collect.Sets;

public class SCAlarmSummary extends AbstractServiceDetails {

	String[] columns = new String[] {
			"com.obviro.assure.alarm.Alarm_Severity",
			"com.obviro.assure.alarm.Alarm_OpenedDateTime",
			"com.obviro.assure.alarm.Alarm_Name",
			"com.obviro.assure.alarm.Alarm_Description" 
		};

	Filter filter;

	@Override
	public String getEntityType() {
		return "EM_Alarm";
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}

	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "alarms");
	}

	@Override
	public boolean useFilter() {
		// Both branches return true, so filtering is always on, for customer entities and every
		// other type alike.
		if (entity != null && "SC-Customer".equals(entity.getEntityType())) {
			return true;
		}
		return true;
	}

	@Override
	public Filter getFilter() {
		// The filter is built on first use and then reused. If the entity is still null it stays
		// null, so a later call builds it once the entity is set.
		if (filter == null && entity != null) {
			filter = new Filter("EM_Alarm");
			FilterCriteriaGroup group = new FilterCriteriaGroup(
					FilterConcatOperator.AND);

			// Keeps only alarms whose state attribute equals 1, ANDed with the entity reference
			// below.
			group.addFilter(new FilterValueCriteria(
					"com.obviro.assure.alarm.Alarm_State",
					FilterOperator.EQUAL, 1));

			// alarms raised on the current entity
			group.addFilter(new FilterReferenceCriteria(
					entity.getEntityType(),
					AttributeInfo.of("com.obviro.assure.alarm.Alarm_EntityOID"),
					FilterOperator.EQUAL, Sets.newHashSet(entity.getEntityID())));
			
			filter.setFilterCriteria(group);
		}
		return filter;
	}

}
