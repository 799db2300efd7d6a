/*
 * Registers, under the "PMMonitor" key, a details snap-in, a summary snap-in backed by
 * MonitorSummarySnapIn, and the attribute list for the details view. Loader.register reaches these
 * through register().
 */
package com.obviro.netview.registry.et.PMMonitor;

import com.obviro.netview.app.monitor.snapin.MonitorSummarySnapIn;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.monitor.IMonitorDefs;

/**
 * Handle the registration for all the monitor snapins
 */
public class RISnapinPanels implements IMonitorDefs {

    /**
     * Id of the details snap-in configuration built in registerDetailsSnapin.
     */
    public static final String DETAILS_SNAP_ID = "PMMonitor_Details";

    /**
     * Calls the three registrations in a fixed order: details snap-in, summary snap-in, then
     * details attributes.
     */
    public static void register() {
        registerDetailsSnapin();
        registerMonitorSummary();
        registerDetails();
    }

    /**
     * This list lacks RetentionPolicyOID, which the details snap-in shows, and it lists polling
     * interval and units as separate attributes.
     */
    private static void registerDetails() {
        Registry.register(RegistryType.DETAILS_VIEW_ATTRIBUTES, "PMMonitor", new String[] {
                "com.obviro.broadscope.monitor.Monitor_Name",
                "com.obviro.broadscope.monitor.Monitor_Description", "com.obviro.broadscope.monitor.Monitor_Enabled",
                "com.obviro.broadscope.monitor.Monitor_PollingInterval",
                "com.obviro.broadscope.monitor.Monitor_PollingIntervalUnits",
                "com.obviro.broadscope.monitor.Monitor_EmitAvailabilityEvents",
                "com.obviro.broadscope.monitor.Monitor_RetainAvailability",
                "com.obviro.broadscope.monitor.Monitor_RetainPolledData",
                "com.obviro.broadscope.monitor.Monitor_RetainCalculatedData",
                "com.obviro.broadscope.monitor.Monitor_UpdateNetworkStatus",
                "com.obviro.broadscope.monitor.Monitor_FailCountReqForUpdate" });
    }

    private static void registerDetailsSnapin() {
        // Attributes appear in the snap-in in the order they are added below.
        final NVPSnapConfig config = NVPSnapConfig.create(DETAILS_SNAP_ID, "Details");
        config.add("com.obviro.broadscope.monitor.Monitor_Name");
        config.add("com.obviro.broadscope.monitor.Monitor_Description");
        config.add("com.obviro.broadscope.monitor.Monitor_Enabled");
        // Interval and units are combined into one row labelled "Polling Interval" instead of two
        // separate rows.
        config.composite().add("com.obviro.broadscope.monitor.Monitor_PollingInterval")
                .add("com.obviro.broadscope.monitor.Monitor_PollingIntervalUnits").label("Polling Interval");
        config.add("com.obviro.broadscope.monitor.Monitor_RetentionPolicyOID");
        config.add("com.obviro.broadscope.monitor.Monitor_EmitAvailabilityEvents");
        config.add("com.obviro.broadscope.monitor.Monitor_RetainAvailability");
        config.add("com.obviro.broadscope.monitor.Monitor_RetainPolledData");
        config.add("com.obviro.broadscope.monitor.Monitor_RetainCalculatedData");
        config.add("com.obviro.broadscope.monitor.Monitor_UpdateNetworkStatus");
        config.add("com.obviro.broadscope.monitor.Monitor_FailCountReqForUpdate");
        // The composed config is wrapped as a details-type snap-in descriptor.
        Registry.register(RegistryType.SNAPIN_DEFINITION, "PMMonitor", SnapinDescriptor.createDetails(config));
    }

    private static void registerMonitorSummary() {
        // The snap-in id "MonitorSummarySnpId" is given inline; its class is the one Loader maps
        // to the configure-monitors permission.
        Registry.register(RegistryType.SNAPIN_DEFINITION, "PMMonitor",
                SnapinDescriptor.create("MonitorSummarySnpId", MonitorSummarySnapIn.class));
    }
}
