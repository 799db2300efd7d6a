/*
 * Registers the port snap-in panels. register() runs the details registration, then the summary
 * registration. The details side has a name, model and unique-address config plus a MAC-address
 * panel. The summary side has reference-tree, alarm, MAC-address, network, link-detail and monitor
 * panels, and the last of these requires a permission. PortMacAddressSummary appears in both the
 * details and summary registrations under different ids.
 */
package com.obviro.netview.registry.et.ports;

import com.obviro.netview.app.eqmgr.snapin.EquipmentAlarmsSummary;
import com.obviro.netview.app.eqmgr.snapin.LinkDetails;
import com.obviro.netview.app.monitor.snapin.MonitorSummarySnapIn;
import com.obviro.netview.app.port.snapin.PortMacAddressSummary;
import com.obviro.netview.app.port.snapin.PortNetworkSummary;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

public class RISnapinPanels {
	/**
	 * Id of the generic details config built in registerSnapin_General.
	 */
	public static final String GENERAL_SNAP_ID = "PORTMGR_General";

	public static void register() {
		registerSnapin_General();
		registerSnapin_SummaryView();
	}

	private static void registerSnapin_General() {
		NVPSnapConfig config = NVPSnapConfig.create(GENERAL_SNAP_ID,
				"Model");
		// The three attributes appear in the order they are added.
		config.add("RedCell.Config.Port_Name");
		config.add("RedCell.Config.Port_Model");
		config.add("RedCell.Config.Port_UniqueAddress");

		Registry.register(RegistryType.SNAPIN_DEFINITION, "Port",
				SnapinDescriptor.createDetails(config));

		Registry.register(RegistryType.SNAPIN_DEFINITION, "Port", SnapinDescriptor
				.create("portMgrMacSI", PortMacAddressSummary.class));
	}

	private static void registerSnapin_SummaryView() {
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Port",
				SnapinDescriptor.create("portRefTreeSI",
						RefTreeSnapIn.class));

		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Port",
				SnapinDescriptor.create("portAlarmSumSI",
						EquipmentAlarmsSummary.class));

		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Port",
				SnapinDescriptor.create("portSumMacSI",
						PortMacAddressSummary.class));

		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Port",
				SnapinDescriptor.create("portSumVlanSI",
						PortNetworkSummary.class));

		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Port",
				SnapinDescriptor.create("LinkDetailsDets", LinkDetails.class));

		// Monitor Summary
		Registry.register(
				RegistryType.SNAPIN_SUMMARY_DEFINITION,
				"Port",
				SnapinDescriptor.create("MonitorSummarySnpId",
						MonitorSummarySnapIn.class)
						.permission("PM:ConfigureMonitors"));

	}

}
