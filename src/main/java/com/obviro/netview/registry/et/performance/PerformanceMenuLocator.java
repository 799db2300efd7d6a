/*
 * Builds the performance context menu for one entity type, which is fixed at construction. The
 * menu actions are served by the equipment-manager module added under "eqMgrMenuAction". locate()
 * branches on that type: "Interface" gets one flat show-performance item, and every other type
 * gets a container whose children depend on the type. Labels come from msg(n) in the
 * "menu.performance" category, and each icon sits at its label's index plus 100.
 */
package com.obviro.netview.registry.et.performance;

import com.obviro.netview.app.eqmgr.EqMgrActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class PerformanceMenuLocator extends AbstractMenuLocator {
	public static final String MSG_CAT = "menu.performance";
	public static final String PERF_ID = "perfCntId";
	public static final String SHOWPERF_ACTION_ID = "showPerf";
	public static final String SHOWTT_ACTION_ID = "showTTPerf";
	public static final String KPI_ACTION_ID = "showKpi";
	private static final String FACTORY_ID = "PMMenuActId";
	/**
	 * Must be non-null, because locate() calls equals on it.
	 */
	private String entityType;

	public PerformanceMenuLocator(String entityType) {
		super(MSG_CAT, FACTORY_ID, "localization.pm_messages");
		this.entityType = entityType;
		addModule("eqMgrMenuAction", EqMgrActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		// Interfaces return here with a single item, so they never reach the container branch
		// below.
		if (entityType.equals("Interface")) {
			items.add(MenuItem
					.create(SHOWPERF_ACTION_ID, "eqMgrMenuAction", msg(0))
					.icon(msg(100))
					.grant(new Perm[] { Perm
							.EXECUTE("PM:ConfigureDashboardViews") })
					.renderOnSelect().action("showPerformance"));
			return items;
		}
		// The container carries both permissions that its children use, dashboard views and key
		// metrics.
		MenuContainerDescriptor mc = ((MenuContainerDescriptor) MenuItem
				.createContainer(PERF_ID, "eqMgrMenuAction", msg(2))
				.grant(new Perm[] {
						Perm.EXECUTE("PM:ConfigureDashboardViews"),
						Perm.EXECUTE("PM:KeyMetrics") })).icon(msg(102))
				.renderOnSelect();

		mc
				.add((BaseMenuDescriptor) MenuItem
						.create(SHOWPERF_ACTION_ID, "eqMgrMenuAction", msg(0))
						.icon(msg(100))
						.grant(new Perm[] { Perm
								.EXECUTE("PM:ConfigureDashboardViews") })
						.renderOnSelect().action("showPerformance"));
		// Storage arrays get no top-talkers item. For example, "Port" ends with three children
		// (performance, top talkers, KPI), "STORAGE-StorageArray" with two (performance, KPI), and
		// any unlisted type with two (performance, top talkers). Top talkers and KPI render only
		// for a single selection, while the performance item renders on any selection.
		if (!(entityType.equals("STORAGE-StorageArray"))) {
		mc
				.add((BaseMenuDescriptor) MenuItem
						.create(SHOWTT_ACTION_ID, "eqMgrMenuAction", msg(3))
						.icon(msg(103)).grant(new Perm[] { Perm
						.EXECUTE("PM:ConfigureDashboardViews") })
						.renderOnlySingleSelect().action("showTopTalkers"));
		}
		// The KPI item is limited to the listed types and is gated only by "PM:KeyMetrics".
		if (entityType.equals("EquipmentManager") || entityType.equals("STORAGE-StorageArray")
				|| entityType.equals("Port")
				|| entityType.equals("Interface")) {
			mc
					.add((BaseMenuDescriptor) MenuItem
							.create(KPI_ACTION_ID, "eqMgrMenuAction", msg(1))
							.icon(msg(101))
							.grant(new Perm[] { Perm.EXECUTE("PM:KeyMetrics") })
							.renderOnlySingleSelect().action("showKPI"));
		}
		items.add(mc);
		return items;
	}
}
