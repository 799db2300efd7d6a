package com.obviro.netview.app.discovery.functions;

import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.function.IFunction;
import com.obviro.transport.beans.BeanSummary;

import javax.faces.model.SelectItem;

/**
 * Maps the oid of the BeanSummary item to a SelectItem where the value is the oid 
 * and the label holds the name of the BeanSummary item
 */
public class TaskToSelectItemsFunction implements IFunction<String, SelectItem> {
	@Override
	public SelectItem apply(String oid) {
		// When the oid has no summary, the oid itself becomes the label, so an item is always
		// returned.
		BeanSummary beanSummary = NVManager.getInstance().getSummary().get(oid);
		if(beanSummary != null) {
			return new SelectItem(oid, beanSummary.getName());
		}
		return new SelectItem(oid, oid);
	}
}
