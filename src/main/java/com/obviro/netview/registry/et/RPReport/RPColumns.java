/*
 * Supplies the column list for the report entity view and a view function that shows a report's
 * type as localized text instead of its raw value. A new list is built on each apply call, with
 * the same five columns whatever view context is passed.
 */
package com.obviro.netview.registry.et.RPReport;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public class RPColumns
	implements IColumnRegistrant
{
	
	@Override
	public List<ColumnDescriptor> apply(ViewContext from)
	{
		List<ColumnDescriptor> columns = new ArrayList<>();
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.ReportEntity_name"));
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.ReportEntity_templateId"));
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.ReportEntity_title"));
		
		// The type column is the only one given a view function here.
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.ReportEntity_type").view(new RPTypeFunction()));
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.ReportEntity_lastExecution"));
		return columns;
	}
	/**
	 * Builds a panel holding one String text component bound to an EL expression; for
	 * ReportEntity_type it reads msgb.forType['RPReport'].getByCategory('dsi.reports.type',
	 * dataItem.attributes['com.obviro.reports.impl.model.ReportEntity_type'].value), so the row's
	 * stored type value is used as a key in that message category.
	 */
	public static class RPTypeFunction implements IColumnViewFunction {

		@Override
		public UIComponent apply(ColumnDescriptor col) {
			String entName = "RPReport";
			String textEL = String.format(
					"#{msgb.forType['%s'].getByCategory('dsi.reports.type', dataItem.attributes['%s'].value)}",
					entName, col.getAttrName());

			return Component.panel().add(Component.text().ve("value", textEL, String.class)).build();
		}
	}
}
