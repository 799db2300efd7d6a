/*
 * Builds the context menu for report templates. It holds a "new" container with compare, table and
 * trend entries, followed by edit, copy and delete. Every item is handled by the rptTempMenuAction
 * module (ReportTemplateActionImpl). Labels use msg(n) and icons msg(n+100) from the
 * menu.report.template category.
 */
package com.obviro.netview.registry.et.RPReport;

import com.obviro.netview.app.report.ReportTemplateActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class RPTemplateMenuLocator
	extends AbstractMenuLocator
{
	static final String MSG_CAT = "menu.report.template";

	public static final String EXEC_DEL_ACTION_ID = "DelReportTemplate";
	public static final String DETAILS_ACTION_ID = "rtdetails";
	public static final String NEW_ACTION_ID = "rtnew";
	public static final String NEW_TREND_ACTION_ID = "rtnewTrend";
	public static final String NEW_COMPARE_ACTION_ID = "rtnewCompare";
	public static final String NEW_TABLE_ACTION_ID = "rtnewTable";
	public static final String EDIT_ACTION_ID = "rtedit";
	public static final String COPY_ACTION_ID = "rtcopy";
	
	public RPTemplateMenuLocator()
	{
		super(MSG_CAT, "RPReportTemplate", "localization.report_messages");
		addModule("rptTempMenuAction", ReportTemplateActionImpl.class);
	}

	public List<BaseMenuDescriptor<?>> locate()
	{
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

		// The cast applies to the result of the whole builder chain so that child items can be
		// added. The container alone carries priority -3 and the ADD grant on RP:TemplateManager,
		// the same key Loader maps to this entity.
		MenuContainerDescriptor newGroup = (MenuContainerDescriptor) MenuItem.createContainer(NEW_ACTION_ID,
				"rptTempMenuAction", msg(2))
				.priority(-3).icon(msg(102))
				.grant(Perm.ADD("RP:TemplateManager"));
		// Children set only a label, icon and edit action, with no priority, render rule or grant
		// of their own.
		newGroup
				.add(MenuItem.create(NEW_COMPARE_ACTION_ID,
						"rptTempMenuAction",msg(3))
						.icon(msg(103))
						.actionEdit("newCompareTemplate"));

		newGroup
				.add(MenuItem.create(NEW_TABLE_ACTION_ID,
						"rptTempMenuAction", msg(4))
						.icon(msg(104))
						.actionEdit("newTableTemplate"));

		newGroup
				.add(MenuItem.create(NEW_TREND_ACTION_ID,
						"rptTempMenuAction", msg(5))
						.icon(msg(105))
						.actionEdit("newTrendTemplate"));
		// Only the container goes into the top-level list; the three children are reached through
		// it.
		items.add(newGroup);

		items.add(MenuItem
				.create(EDIT_ACTION_ID, "rptTempMenuAction", msg(6))
				.priority(-2).icon(msg(106))
				.renderOnlySingleSelect().actionEdit("editReportTemplate"));
	
		// Copy goes through actionEdit like the creation entries and takes priority 97, next to
		// delete's 98.
		items.add(MenuItem
				.create(COPY_ACTION_ID, "rptTempMenuAction", msg(7))
				.priority(97).icon(msg(107))
				.renderOnlySingleSelect().actionEdit("copyReportTemplate"));
		
		// Unlike the report deletes, template delete needs exactly one selected template.
		items.add(MenuItem.create(EXEC_DEL_ACTION_ID, "rptTempMenuAction", msg(0))
				.priority(98)
				.lower()
				.icon(msg(100))
				.renderOnlySingleSelect()
					.actionDelete("deleteTemplate"));
				

		return items;
	}
}
