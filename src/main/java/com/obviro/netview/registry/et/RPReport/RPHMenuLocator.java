/*
 * Builds the context menu for report runs: view, view with input, delete and export. All four
 * items use the rptHistMenuAction module (ReportActionImpl) registered in the constructor. Labels
 * come from msg(n) and icons from msg(n+100) in the menu.reports.history category.
 */
package com.obviro.netview.registry.et.RPReport;

import com.obviro.netview.app.report.ReportActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class RPHMenuLocator
	extends AbstractMenuLocator
{
	static final String MSG_CAT = "menu.reports.history";
	
	public static final String VIEW_ACTION_ID = "ViewReportHistory";
	public static final String VIEW_ACTIVITY_ACTION_ID = "ViewAdvancedReportHistory";
	public static final String PRINT_ACTION_ID = "PrintReportHistory";
	public static final String DEL_ACTION_ID = "DeleteReportHistory";
	public static final String EXPORT_ACTION_ID = "ExportReportHistory";
	
	/**
	 * The module name passed to addModule is the second argument of every MenuItem.create below,
	 * so renaming it means renaming both.
	 */
	public RPHMenuLocator() {
		super(MSG_CAT, "RPReportRun", "localization.report_messages");
		addModule("rptHistMenuAction", ReportActionImpl.class);
	}
	
	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<>();
		
		items.add(MenuItem
				.create(VIEW_ACTION_ID, "rptHistMenuAction", msg(0))
				.icon(msg(100))
				.renderOnlySingleSelect()
				.actionOpen("viewHistory"));
		
		items.add(MenuItem
				.create(VIEW_ACTIVITY_ACTION_ID, "rptHistMenuAction", msg(4))
				.icon(msg(104))
				.renderOnlySingleSelect()
				.actionOpen("viewHistoryWithInput"));
				
		// Delete is the only item here that renders on any selection; the other three require
		// exactly one selected run.
		items.add(MenuItem
				.create(DEL_ACTION_ID, "rptHistMenuAction", msg(2))
				.icon(msg(102))
				.renderOnSelect()
				.actionDelete("deleteHistory"));
		
		items.add(MenuItem
				.create(EXPORT_ACTION_ID, "rptHistMenuAction", msg(3))
				.icon(msg(103))
				.renderOnlySingleSelect()
				.actionExecute("exportHistory"));
		
		return items;
	}
}
