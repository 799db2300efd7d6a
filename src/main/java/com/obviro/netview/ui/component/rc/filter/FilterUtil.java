/*
 * Builds a text search filter that ORs a CONTAINS criterion over each matching attribute of an
 * entity's bean info, with an optional cap on the number of criteria.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

public class FilterUtil {
	/**
	 * Passing -1 as maxCriteria means no cap.
	 */
	public static Filter createSearchFilter(BeanInfo et, List<String> searchAttrs, String text) {
		return createSearchFilter(et, searchAttrs, text, -1);
	}
	
	/**
	 * Keeps the filterable and type checks on.
	 */
	public static Filter createSearchFilter(BeanInfo et, List<String> searchAttrs, String text, int maxCriteria) {
		return createSearchFilter(et, searchAttrs, text, maxCriteria, Boolean.FALSE);
	}
	
	/**
	 * A null searchAttrs searches every attribute. Names are copied into a HashSet, so duplicates
	 * collapse and the order of the criteria, and which attributes survive a cap, follow hash
	 * order rather than input order. Names unknown to the bean info are skipped. The result is
	 * null when no criterion was made.
	 */
	public static Filter createSearchFilter(BeanInfo et, List<String> searchAttrs, String text, int maxCriteria, boolean byPassAttrChecks) {
		Filter filter = null;
		List<FilterCriteriaBase> criteria = null;

		Set<String> sattrs = null;
		if (searchAttrs == null) {
			sattrs = Sets.newHashSet(et.getAttributes().keySet());
		} else {
			sattrs = Sets.newHashSet(searchAttrs);
		}
		
		for (String attr : sattrs) {
			if (!et.hasAttribute(attr)) {
				continue;
			}
			
			AttributeInfo ai = et.getAttribute(attr);
			// Unless the checks are bypassed, only attributes that are not marked NOT_FILTERABLE
			// and are STRING or IP typed are used.
			if (byPassAttrChecks || !ai.isPropertySet(AttributeProperty.NOT_FILTERABLE)) {
				if (byPassAttrChecks || ai.getDataType() == DataType.STRING || ai.getDataType() == DataType.IP) {
					if (criteria == null) {
						criteria = Lists.newArrayList();
					}
					criteria.add(new FilterValueCriteria<String>(ai, FilterOperator.CONTAINS, text));
					
					// A cap of zero or less means no limit; with a cap of 2 and five eligible
					// attributes, the loop stops right after the second criterion.
					if (maxCriteria > 0) {
						if (criteria.size() == maxCriteria) {
							break;
						}
					}
				}
			}
		}

		if (criteria != null && criteria.size() > 0) {
			FilterCriteriaGroup fg = new FilterCriteriaGroup(FilterConcatOperator.OR);
			fg.setCriteriaList(criteria);

			filter = new Filter(et.getEntityType(), fg);
		}

		return filter;
	}
}
