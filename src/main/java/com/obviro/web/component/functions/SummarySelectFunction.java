/*
 * Maps each BeanSummary to a SelectItem, using its oid as the value and its name as the label;
 * create is a plain factory.
 */
package com.obviro.web.component.functions;

import com.obviro.transport.beans.BeanSummary;

import javax.faces.model.SelectItem;

public class SummarySelectFunction implements ISelectItemFunction<BeanSummary> {

	public static SummarySelectFunction create() {
		return new SummarySelectFunction();
	}

	@Override
	public SelectItem apply(BeanSummary from) {
		return new SelectItem(from.getOid(), from.getName());
	}

}
