/*
 * Builds a single event-management container menu for one entity type, and lets other locators
 * append items to it through a static registry keyed by entity type. Loader creates one instance
 * per entity type and registers it as that type's context menu. registerMenuAppenderLocator adds
 * locators whose locate results are merged into the container on each locate call. Because the map
 * is static, an appended locator shows up in every instance built for its type, and it only
 * appears in menus built after it has been registered.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.eventmgmt.EMAlarmActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventMgmtMenuLocator extends AbstractMenuLocator {
	/**
	 * Null until the first registration. Each list keeps registration order and can hold the same
	 * locator more than once.
	 */
	private static Map<String, List<AbstractMenuLocator>> locators;

	public static final String MSG_CAT = "menu.suppression";
	static final String EVENT_CONTAINER_ID = "emmcontid";
	static final String RESYNC_ALARM_ID = "emresyncalm";
	static final String SUP_START_ID = "emalarmsupstart";
	static final String SUP_SCHED_ID = "emalarmsupsched";
	static final String SUP_ACTIVE_ID = "emalarmsupactive";
	static final String SUP_STOP_ID = "emalarmsupstop";
	static final String SUP_STOPALL_ID = "emalarmsupstopall";
	static final String SHOW_ALARMS_ID = "showAlarmsIDAct";
	static final String SHOW_EVENT_HIST_ID = "showEventHistIDAct";
	/**
	 * Set once by the constructor. locate compares it as an exact string to choose the suppression
	 * branch and to look up appended locators.
	 */
	String entityType;

	public EventMgmtMenuLocator(String entityType) {
		super("menu.suppression", "EM_Alarm", "localization.eventservices");
		this.entityType = entityType;
		addModule("esMenuAction", EMAlarmActionImpl.class);
	}

	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

		MenuContainerDescriptor container = MenuItem.createContainer("emmcontid", msg(0))
				.icon(msg(100));

		// suppression items are only offered for equipment, interfaces and ports
		if (entityType.equals("EquipmentManager")
				|| entityType.equals("Interface")
				|| entityType.equals("Port")) {
			// For equipment, interfaces and ports, the container lists both the suppression WRITE
			// and the resync EXECUTE permission, and each child below still declares its own
			// grant.
			container.grant(new Perm[] { Perm.WRITE("EM:ConfigureAlarmSuppression"),
					Perm.EXECUTE("EM:ResyncAlarms") });

			container.add(MenuItem.create("emalarmsupstart", "esMenuAction", msg(1))
													.icon(msg(101))
													.grant(new Perm[] { Perm.WRITE("EM:ConfigureAlarmSuppression") })
													.action("startSuppression")
													.renderMethodResultsTrue("startSuppression")
					);

			container.add(MenuItem.create("emalarmsupstop", "esMenuAction", msg(2))
							.icon(msg(102))
							.grant(new Perm[] { Perm.WRITE("EM:ConfigureAlarmSuppression") })
							.action("stopSuppression")
							.renderMethodResultsTrue("stopSuppression")
					);

			// Stop-all is checked against a separate permission, EM:StopAllAlarmSuppression,
			// rather than the one the other suppression items use.
			container.add(MenuItem
					.create("emalarmsupstopall", "esMenuAction", msg(3))
					.icon(msg(103))
					.grant(new Perm[] { Perm.WRITE("EM:StopAllAlarmSuppression") })
					.action ("stopAllSuppression")
					);

			container.add(MenuItem.create("emalarmsupsched", "esMenuAction", msg(4))
													.icon(msg(104))
													.grant(new Perm[] { Perm.WRITE("EM:ConfigureAlarmSuppression") })
													.action("scheduleSuppression")
					);

			// Viewing active suppressions needs only READ, unlike the other suppression items,
			// which need WRITE.
			container.add(MenuItem
					.create("emalarmsupactive", "esMenuAction", msg(5)).priority(1)
					.grant(new Perm[] { Perm.READ("EM:ConfigureAlarmSuppression") })
					.icon(msg(105))
					.action("activeSuppression")
					);
		} else {
			// Every other type, including Link, SC-Customer and SC_Service registered by Loader,
			// gets only the history, resync and possibly show-alarms items, so the container lists
			// only the resync permission.
			container.grant(new Perm[] { Perm.EXECUTE("EM:ResyncAlarms") });
		}

		// The history item is added for every entity type and is limited to single selection.
		container.add(MenuItem
				.create("showEventHistIDAct","esMenuAction", msg(8)).priority(0)
				.grant(new Perm[] {Perm.EXECUTE("RCCore:ConfigureEventHistory") })
				.icon(msg(108))
				.navigate(17)
				.action("showEventHistory").renderOnlySingleSelect());

		container.add(MenuItem.create("emresyncalm", "esMenuAction",msg(6)).priority(1)
				.grant(new Perm[] { Perm.EXECUTE("EM:ResyncAlarms") })
				.icon(msg(106))
				.action("resyncAlarms").renderOnSelect());

		// Appending an empty string turns the portlet id into a String. A null id becomes "null",
		// which matches neither topology portlet, so the show-alarms item is left out.
		String pid = ContextUtil.getPortletId() + "";
		if ((Portlets.TOPOLOGY.value().equals(pid))
				|| Portlets.SYSTEM_TOPOLOGY.value().equals(pid)) {
			// Priority -100 is the lowest value used in this file.
			container.add( MenuItem.create("showAlarmsIDAct","esMenuAction", msg(7))
							.priority(-100).icon(msg(107)).action("showAlarms")
							.renderOnSelect());
		}

		// append items from locators registered for this entity type
		if ((locators != null) && (locators.containsKey(entityType))) {
			// Items from each appended locator go straight into this container, after the built-in
			// items and in registration order.
			for (AbstractMenuLocator locator : locators.get(entityType)) {

				@SuppressWarnings("unchecked")
				List<BaseMenuDescriptor<?>> menus = locator.locate();
				

				// A locator that returns null contributes nothing instead of failing the loop.
				if (menus != null) {
					for (BaseMenuDescriptor<?> md : menus) {
						container.add(md);
					}
				}
			}
		}

		items.add(container);
		return items;
	}

	/**
	 * Does nothing if either argument is null. Otherwise it creates the map on first use, creates
	 * the list for entityType if it is missing, and appends the locator. Registering the same
	 * locator twice makes its items appear twice in every menu for that type.
	 */
	public static <T extends AbstractMenuLocator> void registerMenuAppenderLocator(String entityType, T locator) {
		if ((entityType == null) || (locator == null)) {
			return;
		}
		if (locators == null) {
			locators = Maps.newHashMap();
		}

		if (!locators.containsKey(entityType)) {
			locators.put(entityType, new ArrayList<AbstractMenuLocator>());
		}
		locators.get(entityType).add(locator);
	}
}
