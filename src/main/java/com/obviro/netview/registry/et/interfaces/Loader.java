/*
 * Registers the Interface entity type with the shared Registry. This covers the message bundle, a
 * tooltip for the operational-state attribute, detail-view attributes, snap-in flags, columns, a
 * monitor summary snap-in and seven context-menu locators. The derived-column setup in
 * RIInterfaceColumn.registerDerived() runs inside this method, right after the column registrant
 * is registered.
 */
package com.obviro.netview.registry.et.interfaces;

import com.obviro.netview.app.equipment.EquipmentMenuLocator;
import com.obviro.netview.app.monitor.snapin.MonitorSummarySnapIn;
import com.obviro.netview.app.traffic.TrafficMenuLocator;
import com.obviro.netview.registry.common.DomainAssignMenuLocator;
import com.obviro.netview.registry.common.RITaskEntityTypeMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.netview.registry.et.link.LinkMenuLocator;
import com.obviro.netview.registry.et.performance.PerformanceMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.nvsi.inventory.base.IEquipmentDefs;

/**
* Registers the Interface entity type.
*/
@RegistryImport
public class Loader implements IRegistryImporter
{
	public static final String MENU_FACTORY_ID  = "interfaceMenu";
	@Override
	public void register()
	{
		Registry.register(RegistryType.MESSAGE_BUNDLE, "Interface", "localization.interface_messages");
		// Registers the tooltip for the same operational-state attribute that RIInterfaceColumn
		// renders with ColumnFunctions.imageWithTooltip.
		Registry.registerToolTip("Interface", "RedCell.Config.Interface_OperationalState", ToolTipContext.USER_DATASOURCE);
		Registry.register(RegistryType.DETAILS_VIEW_ATTRIBUTES, "Interface", IEquipmentDefs.INTERFACE_DETAILS);
		Registry.register(RegistryType.SNAPIN_DEFAULT_EXCLUDE, "Interface", Boolean.TRUE);
		Registry.register(RegistryType.SNAPIN_LAYOUT_NONE, "Interface", Boolean.TRUE);
		Registry.registerColumns("Interface", new RIInterfaceColumn());

		// The summary snap-in is the only registration here that carries a permission,
		// "PM:ConfigureMonitors".
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Interface",
				SnapinDescriptor.create("MonitorSummarySnpId", MonitorSummarySnapIn.class).permission("PM:ConfigureMonitors"));

		RIInterfaceColumn.registerDerived();
		// All seven locators share the CONTEXT_MENU key "Interface". Three are shared instances
		// from getInstance(), three are built here with the entity name as a constructor argument,
		// and TrafficMenuLocator is built with no argument.
		Registry.register(RegistryType.CONTEXT_MENU, "Interface", EquipmentMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, "Interface", DetailsMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, "Interface", new PerformanceMenuLocator("Interface"));
		Registry.register(RegistryType.CONTEXT_MENU, "Interface", new LinkMenuLocator("Interface"));
		Registry.register(RegistryType.CONTEXT_MENU, "Interface", new RITaskEntityTypeMenuLocator("Interface"));
		Registry.register(RegistryType.CONTEXT_MENU, "Interface", DomainAssignMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, "Interface", new TrafficMenuLocator());

	}
}
