/*
 * Declares the traffic menu as one container holding four items: the exporter view, configure,
 * unconfigure and show configuration. The constructor binds these items to TrafficActionImpl
 * through its factory id, so each action name given here must match a method on that class. Access
 * is set per item with EXECUTE permissions, and the container itself is limited to single
 * selection and to the showTFA render check.
 */
package com.obviro.netview.app.traffic;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines all the menu items for the traffic actions.
 *
 */
public class TrafficMenuLocator extends AbstractMenuLocator {

	public static final String MSG_CAT = "menu.traffic";

	public static final String TRAFFIC_ID = "traffic";

	public static final String TRAFFIC_EXPORTER_SHOW_ID = "trfExpShow";

	public static final String TRAFFIC_EXPORTER_SHOW_KEY = "ShowTrafficExporterBySubCompBindingKey";
	
	public static final String TRAFFIC_CONFIGURE_ID ="trfConfigure";
	
	public static final String TRAFFIC_UNCONFIGURE_ID ="trfUnConfigure";

	public static final String TRAFFIC_SHOW_CONFIG_ID ="trfShowConfig";

	public TrafficMenuLocator() {
		super("menu.traffic", "TA_Exporter", "localization.traffic_messages");
		// Registers the action class under the factory id that every item below refers to, so the
		// action names resolve to its methods.
		addModule(TrafficActionImpl.FACTORY_ID, TrafficActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		// The whole group is single-select only, needs the display permission, and renders only
		// while showTFA on the action class yields true.
		MenuContainerDescriptor trafficGroup = MenuItem.createContainer(TRAFFIC_ID,
				TrafficActionImpl.FACTORY_ID, msg(0)).renderMethodResultsTrue("showTFA")
				.renderOnlySingleSelect().icon(msg(100)).grant(Perm.EXECUTE("TA:DisplayTraffic"));
		// Unlike the other items, this one has no action; it navigates to the drop-in bound to
		// TRAFFIC_EXPORTER_SHOW_KEY.
		trafficGroup.add(
				(BaseMenuDescriptor<?>) MenuItem.create(TRAFFIC_EXPORTER_SHOW_ID,
						TrafficActionImpl.FACTORY_ID, msg(1)).icon(msg(101)).renderOnlySingleSelect().grant(Perm.EXECUTE("TA:DisplayTraffic"))
						.navigateDropIn(TRAFFIC_EXPORTER_SHOW_KEY));
		
		// Label numbers 36 to 38 must match those the action methods pass for their popup titles;
		// each icon uses its label number plus 100.
		UserMenuItemDescriptor configureMenuItem = MenuItem.create(TRAFFIC_CONFIGURE_ID,
		TrafficActionImpl.FACTORY_ID, msg(36)).icon(msg(136)).action("configureTraffic").grant(Perm.EXECUTE("TA:UpdateConfiguration")).
		renderOnlySingleSelect();
		trafficGroup.add(configureMenuItem);
		
		UserMenuItemDescriptor unconfigurMenuItem = MenuItem.create(TRAFFIC_UNCONFIGURE_ID,
				TrafficActionImpl.FACTORY_ID, msg(37)).icon(msg(137)).action("unconfigureTraffic").grant(Perm.EXECUTE("TA:UpdateConfiguration")).
				renderOnlySingleSelect();
		trafficGroup.add(unconfigurMenuItem);
		
		// Needs a separate show permission and, unlike the other items, does not itself restrict
		// to single selection, though its group does.
		UserMenuItemDescriptor showconfiguration = MenuItem.create(TRAFFIC_SHOW_CONFIG_ID,
				TrafficActionImpl.FACTORY_ID, msg(38)).icon(msg(138)).action("showconfigureTraffic").grant(Perm.EXECUTE("TA:ShowConfiguration"));
		trafficGroup.add(showconfiguration);

		items.add(trafficGroup);
		return items;
	}

}
