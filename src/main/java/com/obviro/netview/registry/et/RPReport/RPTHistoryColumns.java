/*
 * Lists the five columns of the report run view, giving the row count and version columns a width
 * of 25 and leaving the others unset.
 */
package com.obviro.netview.registry.et.RPReport;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class RPTHistoryColumns
	implements IColumnRegistrant
{
	@Override
	public List<ColumnDescriptor> apply(ViewContext from)
	{
		List<ColumnDescriptor> columns = new ArrayList<>();
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.HistoryEntity_name"));
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.HistoryEntity_rowCount").width(25));
		// Loader registers a column view function under this same attribute id, so renaming it
		// here means renaming it there too.
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.HistoryEntity_userName"));
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.HistoryEntity_version").width(25));
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.HistoryEntity_rundate"));
		
		return columns;
	}

	/**
	 * Loader calls this after registering the columns, matching the two-step shape of RPTColumns.
	 */
	public static void registerDerived() {
		// history columns have no derived registrations
	}
}
