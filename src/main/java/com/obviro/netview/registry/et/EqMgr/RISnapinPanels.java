/*
 * Defines the snap-in panels for the "EquipmentManager" entity type and registers them with the
 * Registry. register runs three steps in order: a details tab holding three field panels, the
 * utilization and bandwidth snap-ins, then the summary snap-ins plus exclusions for two wireless
 * equipment types. Snap-ins are identified by string ids and several carry a permission string;
 * the exclusion lists refer back to ids registered here. The Properties and Settings field lists
 * come from constants inherited through EQMGRViewDefs.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.netview.app.eqmgr.snapin.EqMgrVlanNetworkSummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentAlarmsSummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentConfigSummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentInterfaceSummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentPortSummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentPowerSupplySummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentResponseSummary;
import com.obviro.netview.app.eqmgr.snapin.LinkDetails;
import com.obviro.netview.app.monitor.snapin.MonitorSummarySnapIn;
import com.obviro.netview.app.performance.snapin.BandwidthSummary;
import com.obviro.netview.app.performance.snapin.UtilizationSummary;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.audit.AuditSummary;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.google.common.collect.Lists;

public class RISnapinPanels implements EQMGRViewDefs {

    public static void register() {

        registerSnapin_Details();

        registerSnapin_General();

        registerSnapin_SummaryView();
    }

    /**
     * Builds the "Details" tab: a General panel assembled field by field, then Properties and
     * Settings panels created from field lists, added to the tab in that order.
     */
    private static void registerSnapin_Details() {

        NVPSnapConfig general = NVPSnapConfig.create("EQMGR_General", "General");
        general.add("RedCell.Config.EquipmentManager_Name");
        general.add("RedCell.Config.EquipmentManager_Vendor");
        general.add("RedCell.Config.EquipmentManager_Location");
        general.add("RedCell.Config.EquipmentManager_Contact");

        // Icon and Model are grouped as one composite row labelled "Icon" instead of two separate
        // fields.
        general.composite()
        	.add("RedCell.Config.EquipmentManager_Icon")
        	.add("RedCell.Config.EquipmentManager_Model")
        	.label("Icon");
        general.add("RedCell.Config.EquipmentManager_LastModified");
        general.add("RedCell.Config.EquipmentManager_DiscoveredDate");

        SnapinDescriptor descriptor = SnapinDescriptor.createDetailsTab("eqpmgrTabId", "Details");
        descriptor.addDetailsTab(general);
        descriptor.addDetailsTab(NVPSnapConfig.create("EQMGR_Properties", "Properties", PROPERTIES_PANEL_FIELDS));
        descriptor.addDetailsTab(NVPSnapConfig.create("EQMGR_Settings", "Settings", SETTINGS_PANEL_FIELDS));

        // The tab descriptor is registered as a SNAPIN_DEFINITION, while the power supply table
        // goes under SNAPIN_SUMMARY_DEFINITION with the id pwrFansTbl.
        Registry.register(RegistryType.SNAPIN_DEFINITION, "EquipmentManager", descriptor);
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager", SnapinDescriptor.create("pwrFansTbl", EquipmentPowerSupplySummary.class));
    }

    /**
     * Registers the utilization and bandwidth snap-ins as SNAPIN_DEFINITION entries, both tagged
     * with the PM:ConfigureMonitors permission.
     */
    private static void registerSnapin_General() {
        Registry.register(RegistryType.SNAPIN_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("UtilSummarySnpId", UtilizationSummary.class).permission("PM:ConfigureMonitors"));
        Registry.register(RegistryType.SNAPIN_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("BandwidthUtilSummarySnpId", BandwidthSummary.class).permission("PM:ConfigureMonitors"));
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager", SnapinDescriptor.create("pwrFansTbl", EquipmentPowerSupplySummary.class));
    }

    /**
     * Registers the summary snap-ins for "EquipmentManager" and tells two wireless subtypes to
     * leave out two of them.
     */
    private static void registerSnapin_SummaryView() {
        // Equipment Manager Registrations.

        Registry.register(RegistryType.DETAILS_EXCLUDE_SNAPINS, "EquipmentManagerWirelessAccessPoint",
                Lists.newArrayList("eqMgrVlanSumSI", "eqIntfcSumSI"));
        Registry.register(RegistryType.DETAILS_EXCLUDE_SNAPINS, "EquipmentManagerWirelessController",
                Lists.newArrayList("eqMgrVlanSumSI", "eqIntfcSumSI"));

        // Alarm, response, link, config, VLAN and monitor snap-ins carry permission strings; the
        // port, audit, interface, power supply and reference tree snap-ins carry none.
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("eqAlarmSumSI", EquipmentAlarmsSummary.class)
                        .permission("EM:ConfigureAlarms"));
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("eqSumSI", EquipmentResponseSummary.class)
                        .permission("PM:ConfigureMonitors"));
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("eqPortSumSI", EquipmentPortSummary.class));
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("eqAuditSumSI", AuditSummary.class));

        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("eqIntfcSumSI", EquipmentInterfaceSummary.class));
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("pwrFansTbl", EquipmentPowerSupplySummary.class));
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("LinkDetailsDets", LinkDetails.class).permission("RCCore:ConfigureLinks"));

        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("eqConfigSumSI", EquipmentConfigSummary.class)
                        .permission("NR:ConfigureNetrestoreBackup"));
        // Maps NR:ConfigureNetrestoreBackup to the config summary class name, the same permission
        // string its descriptor carries, as Loader does for the VLAN summary with
        // RCCore:ConfigureLinks.
        PermissionManager.registerEntityToPerm("NR:ConfigureNetrestoreBackup", EquipmentConfigSummary.class.getName());
        // The reference tree snap-in is the generic RefTreeSnapIn class registered under the id
        // portRefTreeSI with no permission.
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager", SnapinDescriptor.create("portRefTreeSI", RefTreeSnapIn.class));
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("eqMgrVlanSumSI", EqMgrVlanNetworkSummary.class).permission("RCCore:ConfigureLinks"));

        // Monitor Registrations.
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EquipmentManager",
                SnapinDescriptor.create("MonitorSummarySnpId", MonitorSummarySnapIn.class).permission("PM:ConfigureMonitors"));
    }
}
