// Stand-in for the application server's catalogue of functional permissions and its permission groups.
package com.obviro.standin.appserver;

import com.obviro.nvsi.transport.FunctionalPerm;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions the server guards (application prefix, colon, function) and the groups that grant
 * them. The server's administrators group holds every function with every action; the other
 * groups hold none until the server is given some.
 */
final class StandInPermissions
{
    /** The group that holds every function, as the portal names its administrators' role. */
    static final String ADMINISTRATORS = "Administrator";

    private static final String CATALOGUE = "AC:AdaptiveCLI AC:AdaptiveCLITypePerlScript CM:ProScan EM:AssignUser"
        + " EM:CloseAlarm EM:ConfigureAlarmSuppression EM:ConfigureAlarms EM:HeartbeatPolicy EM:ResyncAlarms"
        + " EM:StopAllAlarmSuppression FX:ConfigureFileServer NFV:ImageDeploy NFV:ImageDownload NFV:ImageUndeploy"
        + " NFV:LicenseAccount NFV:LicenseDescriptor NFV:LicenseRecord NFV:NetworkServiceDescriptor"
        + " NFV:NetworkServiceRecord NFV:NsrDeploy NFV:NsrDeployLinks NFV:NsrDiagnostics NFV:NsrDiscovery NFV:NsrHeal"
        + " NFV:NsrRecovery NFV:NsrScaleIn NFV:NsrScaleOut NFV:NsrShutdown NFV:NsrUndeploy NFV:NsrUpgrade"
        + " NFV:OssInstance NFV:PnfDescriptor NFV:SdnController NFV:SoftwareImage NFV:VimCapacity NFV:VimInstance"
        + " NFV:VnfDeploy NFV:VnfDescriptor NFV:VnfDiagnostics NFV:VnfDiscovery NFV:VnfHeal NFV:VnfMigrate"
        + " NFV:VnfRecord NFV:VnfRecovery NFV:VnfResume NFV:VnfScaleIn NFV:VnfScaleOut NFV:VnfShutdown NFV:VnfStart"
        + " NFV:VnfStop NFV:VnfSuspend NFV:VnfUndeploy NFV:VnfUpgrade NFV:VnfdDiscovery NR:ConfigFileGeneration"
        + " NR:ConfigureArchives NR:ConfigureFiles NR:ConfigureNetrestoreBackup NR:ConfigureNetrestoreDeploy"
        + " NR:ConfigureNetrestoreLabels NR:ConfigureNetrestoreRestore PM:ConfigureDashboardViews PM:ConfigureMonitors"
        + " PM:ConfigureRetentionPolicies PM:KeyMetrics POOL:Allocation POOL:Definition POOL:Pool POOL:Subnet"
        + " RCCore:AccessReferenceTreeSnapin RCCore:ActionGroups RCCore:ActionItems RCCore:AnyCutThru"
        + " RCCore:ConfigureAuditTrail RCCore:ConfigureAuthentication RCCore:ConfigureContacts RCCore:ConfigureDAPs"
        + " RCCore:ConfigureEquipGroups RCCore:ConfigureEventDefs RCCore:ConfigureEventHistory"
        + " RCCore:ConfigureEventProcRules RCCore:ConfigureLinks RCCore:ConfigureLocations RCCore:ConfigureMaintenanceLogs"
        + " RCCore:ConfigureManagedObjects RCCore:ConfigureScheduleMgr RCCore:ConfigureTaskDefinitions"
        + " RCCore:ConfigureUsers RCCore:ConfigureVendors RCCore:DeviceDiscovery RCCore:DeviceReboot RCCore:DeviceReset"
        + " RCCore:DeviceResync RCCore:DeviceShutdown RCCore:DiscoveryProfiles RCCore:EventDefExtensions"
        + " RCCore:InventoryContainers RCCore:Ports RCCore:Printers RCCore:TaskWebService RCCore:Topology"
        + " RCCore:UserGroups RP:Report RP:ReportGroups RP:ReportManager RP:TemplateManager RTCP:ConfigureDomains"
        + " RTCP:ConfigureSessions SC:CleanServiceFromDB SC:CustomerManager SC:ServiceCheckIntegrity SC:ServiceDeploy"
        + " SC:ServiceManager SC:ServicePermanence SC:ServicePolicy SC:ServicePreviewDeploy SC:ServiceReview"
        + " SC:ServiceUndeploy SC:SpoofServiceDeploy SC:WorkOrders STORAGE:StorageArray STORAGE:StorageRaidGroup"
        + " TA:ConfigureTrafficFlowViews TA:DisplayTraffic TA:RegisterExporter TA:ShowConfiguration"
        + " TA:UnregisterExporter TA:UpdateConfiguration";

    private StandInPermissions()
    {
    }

    /**
     * The permissions the groups grant: every function with every action for the administrators
     * group, nothing for the others.
     */
    static List<FunctionalPerm> ofGroups(List<String> groups)
    {
        List<FunctionalPerm> perms = new ArrayList<FunctionalPerm>();
        if (groups == null || !groups.contains(ADMINISTRATORS))
            return perms;
        int all = 0;
        for (FunctionalPerm.Permission p : FunctionalPerm.Permission.values())
            all |= p.flag();
        for (String function : CATALOGUE.split(" "))
            perms.add(new FunctionalPerm(function, all, function.substring(function.indexOf(':') + 1)));
        return perms;
    }
}
