/*
 * Supplies the history-trend context menu for interfaces and ports. Each factory method returns a
 * fresh locator, and each locator is a thin subclass that only passes its entity type to the
 * shared base. The base locate() adds the dashboard action module and returns one item that
 * launches the history view. That item is rendered according to the result of
 * "historyViewEnabled".
 */
package com.obviro.netview.registry.et.performance;

import com.obviro.netview.app.performance.dashboard.DashboardActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class TopNHistoryMenus {
	static final String MSG_CAT = "menu.topn.history";
	public static final String PM_HISTORY_ID = "pmhistoryId";
	public static final String PM_ATTRIBUTE = "PM_ATTRIBUTE";

	/**
	 * A new instance is created on each call; the performance Loader calls this once, when it
	 * registers the menu.
	 */
	public static Interfaces getInterfaceMenus() {
		return new Interfaces();
	}

	public static Ports getPortMenus() {
		return new Ports();
	}

	public static abstract class BaseHistoryTrendLocator extends
			AbstractMenuLocator {
		public BaseHistoryTrendLocator(String msgCategory, String entityType,
				String msgBundle) {
			super(msgCategory, entityType, msgBundle);
		}

		@Override
		public List<BaseMenuDescriptor<?>> locate() {
			// The module is added on every locate() call, before the item that names
			// "dashboardMenuAction".
			addModule("dashboardMenuAction", DashboardActionImpl.class);
			List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
			// Label and icon come from the "menu.topn.history" category at index 0 and 100.
			items.add(MenuItem
					.create(TopNHistoryMenus.PM_HISTORY_ID,
							"dashboardMenuAction", msg(0)).icon(msg(100))
					.renderMethodResultsTrue("historyViewEnabled")
					.action("launchHistoryView"));
			return items;
		}
	}

	public static class Interfaces extends
			TopNHistoryMenus.BaseHistoryTrendLocator {
		public Interfaces() {
			super(TopNHistoryMenus.MSG_CAT, "Interface",
					"localization.pm_messages");
		}
	}

	public static class Ports extends TopNHistoryMenus.BaseHistoryTrendLocator {
		public Ports() {
			super(TopNHistoryMenus.MSG_CAT, "Port",
					"localization.pm_messages");
		}
	}
}
