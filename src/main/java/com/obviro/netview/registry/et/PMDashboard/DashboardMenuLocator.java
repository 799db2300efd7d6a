/*
 * Builds the context menu for dashboard views. Its items edit, launch, copy and convert
 * dashboards, show templates and delete entries. Two create options are grouped under a "New"
 * container. Most items resolve through the "dashboardMenuAction" module bound in the constructor.
 * The launch-page item instead navigates to the drop-in key "APMDashboardBindingKey", which the
 * Loader in this package binds to APMDashboard.
 */
package com.obviro.netview.registry.et.PMDashboard;

import com.obviro.netview.app.performance.dashboard.DashboardActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class DashboardMenuLocator extends AbstractMenuLocator {

	private static final String MSG_CAT = "menu.dashboards";

	public static final String LAUNCH_ACTION_ID = "launchView";
	public static final String PAGE_ACTION_ID = "launchPage";
	public static final String COPY_ACTION_ID = "copyView";
	public static final String OPEN_ACTION_ID = "editView";
	public static final String DELETE_ACTION_ID = "deleteView";
	public static final String NEW_ACTION_ID = "newView";
	public static final String CUSTOM_ACTION_ID = "customView";
	public static final String SIMPLE_ACTION_ID = "simpleView";
	public static final String CONVERT_ACTION_ID = "convertView";
	public static final String TEMPLATES_ACTION_ID = "showTemplates";

	public DashboardMenuLocator() {
		// "PMDashboardView" is the entity key that Loader uses for the bundle, this menu and the
		// permission mapping.
		super(MSG_CAT, "PMDashboardView", "localization.pm_messages");
		addModule("dashboardMenuAction", DashboardActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {

		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

		// The edit item requires exactly one selected entry and sorts early with priority -1. The
		// two launch items after it also need single selection and EXECUTE on
		// "PM:ConfigureDashboardViews".
		items.add(MenuItem.create(OPEN_ACTION_ID, "dashboardMenuAction", msg(1)).priority(-1).icon(msg(101))
				.renderOnlySingleSelect().actionEdit("editDashboardView"));

		// launch dashboard snapin
		items.add(MenuItem.create(LAUNCH_ACTION_ID, "dashboardMenuAction", msg(9)).priority(2).icon(msg(100))
				.renderOnlySingleSelect().grant(Perm.EXECUTE("PM:ConfigureDashboardViews"))
				.action("launchDashboardView"));
		// launch dashboard page
		items.add(MenuItem.create(PAGE_ACTION_ID, "mgrMenuActions", msg(8)).priority(3).icon(msg(100))
				.renderOnlySingleSelect().grant(Perm.EXECUTE("PM:ConfigureDashboardViews"))
				.navigateDropIn("APMDashboardBindingKey"));

		// create new
		MenuContainerDescriptor newItem = MenuItem.createContainer(NEW_ACTION_ID, "monitorMenuAction", msg(4))
				.priority(-2).icon(msg(103)).grant(Perm.ADD("PM:ConfigureDashboardViews"));

		// The container carries the ADD grant, and its two children declare no grant of their own.
		// It names "monitorMenuAction" as its module.
		items.add(newItem);
		// Priorities inside the container order Simple (1) before Custom (2). Both items open
		// through actionNew.
		newItem.add(MenuItem.create(SIMPLE_ACTION_ID, "dashboardMenuAction", msg(6)).priority(1)
				.actionNew("newDashboardView"));
		// Uses label msg(5), while the simple item above uses msg(6). The label numbers do not
		// follow the display order.
		newItem.add(MenuItem.create(CUSTOM_ACTION_ID, "dashboardMenuAction", msg(5)).priority(2)
				.actionNew("customDashboardView"));

		// convert a dashboard
		items.add(
				MenuItem.create(CONVERT_ACTION_ID, "dashboardMenuAction", msg(7)).priority(10)
						.action("convertDashboardView").renderMethodResultsTrue("convertEnabled"));

		// show templates
		items.add(MenuItem.create(TEMPLATES_ACTION_ID, "dashboardMenuAction", msg(10)).priority(11).icon(msg(110))
				.action("showTemplates"));
		// Delete uses the default descriptor with no module or method name. It uses
		// renderOnSelect, not the single-select rule applied to edit, launch and copy.
		items.add(MenuItem.createDefault(DELETE_ACTION_ID).lower().renderOnSelect().actionDelete());

		// copy current
		items.add(MenuItem.create(COPY_ACTION_ID, "dashboardMenuAction", msg(3)).icon(msg(103))
				.renderOnlySingleSelect().action("copyDashboardView"));

		// The copy item sets no priority. It shares icon msg(103) with the New container.
		return items;
	}

}
