/*
 * Supplies the column layout for the work order summary view and no columns for any other view
 * context.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.google.common.collect.Lists;

import java.util.List;

public class WorkOrderColumns implements IColumnRegistrant {

	@Override
	public List<ColumnDescriptor> apply(ViewContext vc) {
		// Only SUMMARY builds a list, which is new on each call; any other context returns null
		// rather than an empty list, so callers receive null.
		if (vc == ViewContext.SUMMARY) {
			List<ColumnDescriptor> columns = Lists.newArrayList();
			// List order is column order; the order ID column is set to width 40 and titled "ID"
			// in place of its default title.
			columns.add(ColumnDescriptor.create("SC-WorkOrder_OrderID").width(40).titleOverride("ID"));
			columns.add(ColumnDescriptor.create("SC-WorkOrder_TicketNumber"));
			columns.add(ColumnDescriptor.create("SC-WorkOrder_Name"));
			columns.add(ColumnDescriptor.create("SC-WorkOrder_CustomerOID"));
			columns.add(ColumnDescriptor.create("SC-WorkOrder_Status"));
			
			return columns;
		}
		return null;
	}

}
