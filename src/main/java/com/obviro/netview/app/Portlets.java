/*
 * Catalogues the application's portlets as a fixed set of enum constants. Each constant carries a
 * string id, a display title, two help marker strings and a boolean flag, all set once by the
 * constructor and never reassigned. Callers pick a constant and read these values through the
 * getters. The id is exposed in two forms: raw through getPortletId and value, and with a fixed
 * suffix through getResolvedId. The two has-help methods test the markers for emptiness, so an
 * empty string in the constant list means no marker rather than null.
 */
package com.obviro.netview.app;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.nva.portlet.IPortletIdentifier;

/**
 * Implements both the portlet identifier contract and the value-enum contract. For the value-enum
 * contract, the value is the string id, the same string getPortletId returns.
 */
public enum Portlets implements IPortletIdentifier, IValueEnum<String> {
  /**
   * Each constant passes, in this order, the id, the title, the short help marker, the expanded
   * help marker and the instance flag. The title comes second here although the fields below list
   * it fourth. Declaration order does not follow numeric id order: TOP_CONFIGURATION_BACKUPS with
   * 8807 sits before REPORTS with 8, so walking values() yields this listing order, not an id
   * sort. Many constants share a marker, such as the TopAssetMonitors entries, and some repeat the
   * same marker in both help slots.
   */
  ALARMS("1", "Alarms",
      "SynAlarmSmall"
      , "SynAlarmExpanded"
      , true)
  , MANAGED_RESOURCES("3", "Managed Resources",
      "SynMgdResources"
      , "SynMgdResourcesExpanded"
      , true)
  , PRINTER_RESOURCES("4", "Printer Resources",
      "SynPrinters"
      , "SynPrintersExpand"
      , true)
  , AUDIT_TRAIL("5", "Audit Trail",
      "SynAuditTrail"
      , "SynAuditTrailExpand"
      , true)
  , RESOURCE_MONITORS("6", "Resource Monitors",
      "SynResourceMonitor"
      , "SynResourceMonitorExpand"
      , true)
  , TOP_CONFIGURATION_BACKUPS("8807", "Top Configuration Backups",
      "TopAssetMonitors", "", true)
  , REPORTS("8", "Reports",
      "SynReports"
      , "SynReportsExpanded"
      , true)
  , TOP_INTERFACE_BANDWIDTH("8809", "Top Interface Bandwidth",
      "TopAssetMonitors", "", true)
  , TOP_INTERFACE_ERRORS("8810", "Top Interface Errors",
      "TopAssetMonitors", "", true)
  , TOP_CPU_UTILIZATION("8811", "Top CPU Utilization",
      "TopAssetMonitors", "", true)
  , TOP_DISK_UTILIZATION("8812", "Top Disk Utilization",
      "TopAssetMonitors", "", true)
  , TOP_MEMORY_UTILIZATION("8813", "Top Memory Utilization",
      "TopAssetMonitors", "", true)
  , TOP_PING_RESPONSE_SLOWEST("8814", "Top Ping Response (Slowest)",
      "TopAssetMonitors", "", true)
  , HIERARCHICAL_VIEW("8815", "Hierarchical View",
      "SynContainers"
      , "SynContainerEditor"
      , false)
  , APPLICATION_SERVER_STATISTICS("8816", "Application Server Statistics",
      "SynServerStats"
      , "", false)
  , EVENT_HISTORY("17", "Event History",
      "SynEventHistory"
      , "SynEventHistoryExpanded"
      , true)
  , TEST_SUITE("18", "Test Suite",
      "", "", false)
  , AUTHENTICATIONS("19", "Authentications",
      "SynAuthentication"
      , "SynAuthenticationExpanded"
      , true)
  , DISCOVERY_PROFILES("20", "Discovery Profiles",
      "SynDiscoveryProfile"
      , "SynDiscoveryProfileExpand"
      , true)
  , VENDORS("21", "Vendors",
      "SynVendorSummary"
      , "SynVendorExpanded"
      , true)
  , LOCATIONS("22", "Locations",
      "SynLocations"
      , "SynLocationsExpanded"
      , true)
  , DETAILS("23", "Details",
      "", "", false)
  , REDCELL_CONFIGURATION("24", "Redcell Configuration",
      "", "", false)
  , EQUIPMENT_DETAILS("8825", "Equipment Details",
      "", "", false)
  , PORTS("26", "Ports",
      "SynPorts"
      , "SynPortsExpanded"
      , true)
  , TOP_PROBLEM_NODES("8828", "Top Problem Nodes",
      "TopAssetMonitors", "", true)
  , SHOW_VERSIONS("29", "Show Versions",
      "", "", true)
  , SCHEDULES("30", "Schedules",
      "SchedulePortlet"
      , "SchedulePortletExpand"
      , true)
  , FILE_SERVERS("8831", "File Servers",
      "SynFileServers"
      , "SynFileServerEditor"
      , true)
  , DASHBOARD_VIEWS("32", "Dashboard Views",
      "RC7DashboardViews"
      , ""
      , true)
  , IMAGE_REPOSITORY("33", "Image Repository",
      "SynOSImages"
      , "SynOSImagesExpanded"
      , true)
  , MANAGED_RESOURCE_GROUPS("34", "Managed Resource Groups",
      "SynManagedResourceGroups"
      , "SynManagedResourceGroups"
      , true)
  , HIERARCHICAL_VIEW_MANAGER("35", "Hierarchical View Manager",
      "SynContainerMgr"
      , "SynContainerMgrExpand"
      , true)
  , PERMISSION_MANAGER("36", "Permission Manager",
      "SynManagedResourceGroups"
      , ""
      , false)
  , COMMON_SETUP_TASKS("8837", "Common Setup Tasks",
      "", "", false)
  , DROPINPORTLET("8838", "DropinPortlet",
      "", "", false)
  , PERFORMANCE_DASHBOARD("8839", "Performance Dashboard",
      "SynPerformanceDashboard"
      , ""
      , true)
  , CONTACTS("8840", "Contacts",
      "SynContactsMgr"
      , "SynContactsEditor"
      , true)
  , AUTOMATION_AND_EVENT_PROCESSING_RULES("41", "Automation and Event Processing Rules",
      "SynRulesPortlet"
      , "SynRulesPortlet"
      , true)
  , SYSTEM_TOPOLOGY("8842", "System Topology",
      "SynTopology"
      , ""
      , false)
  , CONFIGURATION_FILES("43", "Configuration Files",
      "ConfigurationFilesPortlet"
      , "ConfigurationFilesPortlet"
      , true)
  , TOP_INPUT_DISCARDS("8844", "Top Input Discards",
      "TopAssetMonitors", "", true)
  , TOP_OUTPUT_DISCARDS("8845", "Top Output Discards",
      "TopAssetMonitors", "", true)
  , TOP_INPUT_ERRORS("8846", "Top Input Errors",
      "TopAssetMonitors", "", true)
  , TOP_OUTPUT_ERRORS("8847", "Top Output Errors",
      "TopAssetMonitors", "", true)
  , TOP_BANDWIDTH_RECEIVED("8848", "Top Bandwidth Received",
      "TopAssetMonitors", "", true)
  , TOP_BANDWIDTH_TRANSMITTED("8849", "Top Bandwidth Transmitted",
      "TopAssetMonitors", "", true)
  , TRAFFIC_FLOW_EXPORTERS_BY_MANAGED_EQUIPMENT("50", "Traffic Flow Exporters by Managed Equipment",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , TRAFFIC_FLOW_CONVERSATIONS("51", "Traffic Flow Conversations",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , TRAFFIC_FLOW_ENDPOINTS("52", "Traffic Flow Endpoints",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , TRAFFIC_FLOW_APPLICATIONS("53", "Traffic Flow Applications",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , TRAFFIC_FLOW_AUTONOMOUS_SYSTEMS("54", "Traffic Flow Autonomous Systems",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , TRAFFIC_FLOW_PROTOCOLS("55", "Traffic Flow Protocols",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , TRAFFIC_FLOW_SENDERS("56", "Traffic Flow Senders",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , TRAFFIC_FLOW_RECEIVERS("57", "Traffic Flow Receivers",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , DATABASE_AGING_POLICIES("58", "Database Aging Policies",
      "DAPSynergy"
      , "DAPSynergy"
      , false)
  , COMPLIANCE_POLICIES("59", "Compliance Policies",
      "SynProScan", "", true)
  , TOPOLOGY("60", "Topology",
      "SynTopology"
      , ""
      , false)
  , EVENT_DEFINITIONS("61", "Event Definitions",
      "SynEventDefs"
      , "SynEventDefs"
      , true)
  , SERVICES("62", "Services",
      "RCSynServices"
      , "RCSynServices"
      , true)
  , CUSTOMERS("8863", "Customers",
      "RCSynCustomers"
      , "RCSynCustomers"
      , true)
  , ACTION_ITEMS("64", "Action Items",
      "SynActionItemMgr"
      , "SynActionItemMgr"
      , true)
  , WORK_ORDERS("65", "Work Orders",
      "RCSynWorkOrders"
      , "RCSynWorkOrders"
      , true)
  , POOLS("66", "Pools",
      "SynPoolsMgr"
      , "SynPoolsMgr"
      , true)
  , SUBNETS("68", "Subnets",
      "SubnetsMgr"
      , "SubnetsMgr"
      , true)
  , MEDIATION("8869", "Mediation",
      "", "", false)
  , ACTIONS("70", "Actions",
      "SynACLI"
      , "SynACLIExpanded"
      , true)
  , STORAGE_ARRAYS("71", "Storage Arrays",
      "SynStrgPortlet"
      , "SynStrgPortlet"
      , true)
  , SERVICE_EDITOR("72", "Service Editor",
      "", "", false)
  , RTCP_SESSIONS("73", "RTCP Sessions",
      "SynRTCPSession"
      , "SynRTCPSession"
      , true)
  , REPORT_TEMPLATES("74", "Report Templates",
      "SynReportTemplates"
      , "SynReportTemplates"
      , true)
  , SERVICE_PREVIEW("75", "Service Preview",
      "", "", false)
  , FILTER_MANAGEMENT("8876", "Filter Management",
      "", "", false)
  , MAP_CONTEXT("8877", "Map Context",
      "SynMapContext", "", false)
  , PWE3_SERVICES("78", "PWE3 Services",
      "", "", true)
  , QUICK_NAVIGATION("8879", "Quick Navigation",
      "", "", false)
  , DATA_CONFIGURATION("80", "Data Configuration",
      "", "", true)
  , SYSTEM_DASHBOARDS("8881", "System Dashboards",
      "", "", true)
  , LINKS("82", "Links",
      "LinksPortlet"
      , "LinksPortlet"
      , true)
  , ACTION_GROUPS("8883", "Action Groups",
      "ActionGroupsPortlet"
      , "ActionGroupsPortlet"
      , false)
  , TRAFFIC_FLOW_SNAPSHOT("84", "Traffic Flow Snapshot",
      "", "", true)
  , ENTITY_TYPE_TESTER("85", "Entity Type Tester",
      "", "", true)
  , SERVICE_TEMPLATES("86", "Service Templates",
      "RCSynServices"
      , "RCSynServices"
      , true)
  , POLICIES("87", "Policies",
      "RCSynPolicies"
      , "RCSynPolicies"
      , true)
  , POLICY_TEMPLATES("89", "Policy Templates",
      "RCSynPolicyTemplates"
      , "RCSynPolicyTemplates"
      , true)
  , POLICY_SERVICES("90", "Policy Services",
      "RCSynPolicies"
      , "RCSynPolicies"
      , true)
  , INTERFACES("91", "Interfaces",
      "SynInterfaceSmall"
      , "SynInterfaceExpanded"
      , true)
  , TOP_JITTER("8892", "Top Jitter",
      "TopAssetMonitors", "", true)
  , TOP_MOS("8893", "Top MOS",
      "TopAssetMonitors", "", true)
  , TOP_EGRESS_PACKET_LOSS("8894", "Top Egress Packet Loss",
      "TopAssetMonitors", "", true)
  , TOP_INGRESS_PACKET_LOSS("8895", "Top Ingress Packet Loss",
      "TopAssetMonitors", "", true)
  , TOP_RT_DELAY("8896", "Top RT Delay",
      "TopAssetMonitors", "", true)
  , APPLICATION_SETTINGS("8897", "Application Settings",
      "", "", false)
  , TOP_BANDWIDTH_RECEIVED_BPS("8898", "Top Bandwidth Received (bps)",
      "TopAssetMonitors", "", true)
  , TOP_BANDWIDTH_TRANSMITTED_BPS("8899", "Top Bandwidth Transmitted (bps)",
      "TopAssetMonitors", "", true)
  , TOP_PACKET_LOSS("88100", "Top Packet Loss",
      "TopAssetMonitors", "", true)
  , SEARCH_BY_IP_OR_MAC_ADDRESS("88101", "Search by IP or Mac Address",
      "", "", false)
  , VLANS("102", "VLANs",
      "", "", true)
  , VLAN_MEMBERSHIP("103", "VLAN Membership",
      "", "", true)
  , VLAN_DOMAINS("104", "VLAN Domains",
      "", "", true)
  , VARIABLE_BINDING_DEFINITIONS("105", "Variable Binding Definitions",
      "SynBindObjDefs"
      , "SynBindObjDefs"
      , true)
  , NETWORK_SERVICE_DESCRIPTORS("106", "Network Service Descriptors",
      "", "", true)
  , VIRTUAL_NETWORK_FUNCTION_DESCRIPTORS("107", "Virtual Network Function Descriptors",
      "", "", true)
  , PHYSICAL_NETWORK_FUNCTION_DESCRIPTORS("108", "Physical Network Function Descriptors",
      "", "", true)
  , NETWORK_SERVICE_RECORDS("110", "Network Service Records",
      "", "", true)
  , VIRTUAL_NETWORK_FUNCTION_RECORDS("111", "Virtual Network Function Records",
      "", "", true)
  , PHYSICAL_NETWORK_FUNCTION_RECORDS("112", "Physical Network Function Records",
      "", "", true)
  , VIRTUALIZED_INFRASTRUCTURE_MANAGERS("114", "Virtualized Infrastructure Managers",
      "", "", true)
  , VIRTUAL_REQUIREMENTS("116", "Virtual Requirements",
      "", "", false)
  , VIRTUAL_RESERVATIONS("117", "Virtual Reservations",
      "", "", true)
  , VLAN_DOMAIN_ASSIGNMENT("118", "VLAN Domain Assignment",
      "", "", true)
  , AUDIT_TRAIL_DEFINITIONS("88119", "Audit Trail Definitions",
      "", "", false)
  , CONNECTED_DEVICES("120", "Connected Device(s)",
      "ConnectedDevice", "", true)
  , SOFTWARE_IMAGES("121", "Software Images",
      "", "", true)
  , SDN_CONTROLLERS("122", "SDN Controllers",
      "", "", true)
  , NFV_MONITORING_ATTRIBUTES("123", "NFV Monitoring Attributes",
      "", "", true)
  , OSS_INSTANCE("124", "OSS Instance",
      "", "", true)
  , LICENSE_DESCRIPTORS("125", "License Descriptors",
      "", "", true)
  , LICENSE_RECORDS("126", "License Records",
      "", "", true)
  , LICENSE_ACCOUNTS("127", "License Accounts",
      "", "", true)
  , VIM_IMAGES("128", "VIM Images",
      "", "", true)
  , TASKS("129", "Tasks",
      "", "", true)
  , POOL_ALLOCATIONS("130", "Pool Allocations",
      "SCPoolAllocation"
      , "SCPoolAllocations"
      , true)
  , TERMINAL_PORTLET("88131", "Terminal Portlet",
      "", "", false)
  , GETTING_STARTED("88132", "Getting Started",
      "", "", false)
  , CARDS("133", "Cards",
      "SynCardSmall"
      , "SynCardExpanded"
      , true)
  , TUTORIAL("88134", "Tutorial",
      "", "", false)
  , TRAFFIC_FLOW_EXPORTERS_BY_SUBCOMPONENT("135", "Traffic Flow Exporters by Subcomponent",
      "TrafficAnalyzer"
      , "SynTFAExpanded"
      , false)
  , MONITORS_TUTORIAL("88136", "Monitors (Tutorial)",
      "SynResourceMonitor", "", false)
  , APPLICATION_CONFIGURATION_SETTINGS("88137", "Application Configuration Settings",
      "", "", false)
  , CONFIGURATION_ALARMS("138", "Configuration Alarms",
      "SynConfigurationManagementAlarmSmall"
      , "SynConfigurationManagementAlarmExpanded"
      , true)
  , CONFIGURATION_MANAGEMENT_SCHEDULE("139", "Configuration Management Schedule",
      "SynCfgMgmtScheduleSmall"
      , "SynCfgMgmtScheduleExpanded"
      , true)
  , TERMDROPINPORTLET("88140", "TermDropinPortlet",
      "", "", false)
  ;

  /**
   * Raw id kept as text; nothing in this enum parses it as a number, so 8 and 88100 are just
   * strings of different length.
   */
  private final String id;
  /**
   * Help marker for the normal view; an empty string means none, which hasHelp reports as false.
   */
  private final String helpMarker;
  /**
   * Help marker for the expanded view. It is empty for every TopAssetMonitors constant even though
   * their short marker is set, and it equals the short marker for entries such as
   * MANAGED_RESOURCE_GROUPS.
   */
  private final String helpMarkerMax;
  private final String title;
  /**
   * Flag read back by isInstance; this enum attaches no behaviour of its own to it.
   */
  private final boolean isInstance;

  /**
   * Stores the five arguments unchanged. Enum constructors run once per constant when the class is
   * initialised and cannot be called from elsewhere. Parameter order is id, title, helpMarker,
   * helpMarkerMax, isInstance, matching the argument lists above even though the assignments below
   * run in another order. No argument is checked, so whatever string is passed is stored as given;
   * every constant above passes non-null literals.
   */
  private Portlets(String id, String title, String helpMarker, String helpMarkerMax, boolean isInstance) {
    this.id = id;
    this.helpMarker = helpMarker;
    this.helpMarkerMax = helpMarkerMax;
    this.title = title;
    this.isInstance = isInstance;
  }

  /**
   * Returns the bare id, identical to what value() returns.
   */
  public String getPortletId() {
    return id;
  }

  /**
   * Returns the flag given last in each constant's argument list; for example ALARMS gives true
   * and HIERARCHICAL_VIEW gives false.
   */
  public boolean isInstance() {
    return isInstance;
  }

  /**
   * Builds the resolved id by appending the fixed suffix to the bare id. For example, ALARMS gives
   * 1_WAR_netview and TOP_PACKET_LOSS gives 88100_WAR_netview. A new String is produced on each
   * call, so compare results with equals rather than ==.
   */
  public String getResolvedId() {
    return id.concat("_WAR_netview"
    );
  }

  /**
   * Satisfies IValueEnum by returning the bare id, not the title or the resolved id, so any lookup
   * by value must use the unsuffixed id.
   */
  @Override
  public String value() {
    return id;
  }

  /**
   * Returns the display title, the second constructor argument; for example Top Packet Loss for
   * TOP_PACKET_LOSS.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Returns the short-view help marker, which may be an empty string; call hasHelp first if an
   * empty marker must be skipped.
   */
  public String getHelp() {
    return helpMarker;
  }

  /**
   * Returns the expanded-view help marker, which may be empty even when the short marker is not;
   * call hasHelpMax first to tell the cases apart.
   */
  public String getHelpMax() {
    return helpMarkerMax;
  }

  /**
   * True only when the short marker has at least one character: ALARMS gives true and TEST_SUITE
   * gives false. Because length() is called directly, a null marker would throw
   * NullPointerException instead of returning false.
   */
  public boolean hasHelp() {
    return helpMarker.length() > 0;
  }

  /**
   * Same length test applied to the expanded marker. For TOP_CPU_UTILIZATION hasHelp is true but
   * this returns false, because its expanded marker is empty, so the two checks do not imply each
   * other.
   */
  public boolean hasHelpMax() {
    return helpMarkerMax.length() > 0;
  }
}
