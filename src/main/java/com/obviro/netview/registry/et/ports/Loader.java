/*
 * Registers the port and card setup with the shared Registry. The entries cover the message
 * bundle, the operational-state tooltip, a bits view function for speed, and the detail attributes
 * for cards and ports. They also include the port columns from RIColumn with its derived settings,
 * several context-menu locators, the "RCCore:Ports" permission mapping, and the snap-in panels.
 * The same keys, "Port" and "Card", receive several context-menu registrations in turn, and cards
 * also share the equipment locator with "Equipment".
 */
package com.obviro.netview.registry.et.ports;

import com.obviro.netview.app.equipment.EquipmentMenuLocator;
import com.obviro.netview.app.port.menu.PortMenuLocator;
import com.obviro.netview.app.traffic.TrafficMenuLocator;
import com.obviro.netview.common.view.BitsViewFunction;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.common.RITaskEntityTypeMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.netview.registry.et.link.LinkMenuLocator;
import com.obviro.netview.registry.et.performance.PerformanceMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.nvsi.inventory.base.IEquipmentDefs;

@RegistryImport
public class Loader implements IRegistryImporter {
	public static final String MENU_FACTORY_ID = "portMenu";

	@Override
	public void register() {
		Registry.register(RegistryType.MESSAGE_BUNDLE, "Port",
				"localization.ports_messages");
		Registry.registerToolTip("Port", "RedCell.Config.Port_OperationalState",
				ToolTipContext.ENTITY_BASED);

		// Speed is given bits-to-string formatting here as a view function, and again by
		// RIColumn.registerDerived as a column view function.
		Registry.registerViewFunction(BitsViewFunction.instance, "RedCell.Config.Port_Speed");

		Registry.register(RegistryType.DETAILS_VIEW_ATTRIBUTES, "Card",
				IEquipmentDefs.CARD_DETAILS);
		Registry.register(RegistryType.DETAILS_VIEW_ATTRIBUTES, "Port",
				IEquipmentDefs.PORT_DETAILS);

		// The column registrant is registered before its static derived settings (sort, speed
		// view, dependencies).
		Registry.registerColumns("Port", new RIColumn());
		RIColumn.registerDerived();

		Registry.register(RegistryType.CONTEXT_MENU, "Card",
				EquipmentMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, "Equipment",
				EquipmentMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, "Card",
				DetailsMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, "Port",
				DetailsMenuLocator.getInstance());
		// For "Port" this locator yields a container with performance, top-talkers and KPI items.
		Registry.register(RegistryType.CONTEXT_MENU, "Port",
				new PerformanceMenuLocator("Port"));
		Registry.register(RegistryType.CONTEXT_MENU, "Port",
				new LinkMenuLocator("Port"));
		Registry.register(RegistryType.CONTEXT_MENU, "Port",
				new RITaskEntityTypeMenuLocator("Port"));
		Registry.register(RegistryType.CONTEXT_MENU, "Port",
				new TrafficMenuLocator());
		Registry.register(RegistryType.CONTEXT_MENU, "Port",
				new PortMenuLocator());
		PermissionManager
				.registerEntityToPerm("RCCore:Ports", "Port");

		// Snap Ins
		RISnapinPanels.register();
	}
}
