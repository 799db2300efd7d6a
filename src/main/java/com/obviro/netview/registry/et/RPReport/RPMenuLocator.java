/*
 * Builds the context menu for report definitions: ten items, all handled by the rptMenuAction
 * module (ReportActionImpl). Each item pairs a label msg(n) with an icon msg(n+100) from the
 * menu.reports category. It also sets a priority, usually a selection rule, and the action method
 * name to call on the module.
 */
package com.obviro.netview.registry.et.RPReport;

import com.obviro.netview.app.report.ReportActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class RPMenuLocator
	extends AbstractMenuLocator
{
	static final String MSG_CAT = "menu.reports";
	
	public static final String EXEC_ACTION_ID = "ExecReport";
	public static final String EXEC_OPTIONS_ACTION_ID = "ExecOptionReport";
	public static final String EXEC_OPEN_ACTION_ID = "OpenReport";
	public static final String EXEC_EDIT_ACTION_ID = "EditReport";
	public static final String EXEC_NEW_ACTION_ID = "NewReport";
	public static final String EXEC_NEWGROUP_ACTION_ID = "NewGroupReport";
	public static final String EXEC_COPY_ACTION_ID = "CopyReport";
	
	public static final String EXEC_DEL_ACTION_ID = "DelReport";
	public static final String EXEC_DEL_HISTORY_ACTION_ID = "DelReportHistory";
	public static final String DETAILS_ACTION_ID = "DetailReport";
	public static final String SCHEDULE_ACTION_ID = "ScheduleReport";

	/**
	 * Binds the menu to the RPReport entity key and the shared report bundle, and registers the
	 * action module that every item below names.
	 */
	public RPMenuLocator()
	{
		super(MSG_CAT, "RPReport", "localization.report_messages");
		addModule("rptMenuAction", ReportActionImpl.class);
	}

	public List<BaseMenuDescriptor<?>> locate()
	{
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		
		// Execute and execute-with-input both need exactly one selected report and carry
		// priorities 4 and 5.
		items.add(MenuItem.create(EXEC_ACTION_ID, "rptMenuAction", msg(0))
				.icon(msg(100))
				.priority(4)
				.renderOnlySingleSelect()
				.actionExecute("execute"));

		items.add(MenuItem.create(EXEC_OPTIONS_ACTION_ID, "rptMenuAction", msg(1))
				.icon(msg(101))
				.priority(5)
				.renderOnlySingleSelect()
				.actionExecute("executeWithInput"));

		// Details has priority 1 and is the only item with a navigate step before its action.
		items.add(MenuItem.create(DETAILS_ACTION_ID, "rptMenuAction", msg(8))
				.priority(1)
				.icon(msg(108)).renderOnlySingleSelect()
					.navigate(23).action("showDetails"));
		
		items.add(MenuItem.create(EXEC_EDIT_ACTION_ID, "rptMenuAction", msg(2))
				.priority(-2)
				.icon(msg(102))
				.renderOnlySingleSelect()
				.actionEdit("editReport"));
		
		
		// New and new-group are the only items without a render rule; new-group also requires the
		// ADD permission on RP:ReportGroups.
		items.add(MenuItem.create(EXEC_NEW_ACTION_ID, "rptMenuAction", msg(4))
				.priority(-4)
				.icon(msg(104))
				.actionNew("newReport"));
		
		items.add(MenuItem.create(EXEC_NEWGROUP_ACTION_ID, "rptMenuAction", msg(10))
				.priority(-3)
				.icon(msg(110))
				.actionNew("newGroupReport")
				.grant(Perm.ADD("RP:ReportGroups")));
		
		// Copy goes through actionNew like the two creation items but, unlike them, needs exactly
		// one selected report.
		items.add(MenuItem.create(EXEC_COPY_ACTION_ID, "rptMenuAction", msg(5))
				.priority(-1)
				.icon(msg(105))
				.renderOnlySingleSelect()
				.actionNew("copyReport"));
		
		// The two delete items are the only ones marked lower. They take priorities 98 and 99 and
		// render on any selection rather than exactly one.
		items.add(MenuItem.create(EXEC_DEL_ACTION_ID, "rptMenuAction", msg(6))
				.priority(98)
				.lower()
				.icon(msg(106))
				.actionDelete("deleteReport")
					.renderOnSelect());
		
		items.add(MenuItem.create(EXEC_DEL_HISTORY_ACTION_ID, "rptMenuAction", msg(7))
				.priority(99)
				.lower()
				.icon(msg(107))
				.renderOnSelect()
				.actionDelete("deleteAllHistory"));
		
		// Schedule shares priority 99 with delete-history but is not marked lower and uses the
		// plain action call.
		items.add(MenuItem.create(SCHEDULE_ACTION_ID, "rptMenuAction", msg(9))
				.icon(msg(109))
				.priority(99)
				.renderOnlySingleSelect()
				.action("scheduleReport"));
		
		return items;
	}
}
