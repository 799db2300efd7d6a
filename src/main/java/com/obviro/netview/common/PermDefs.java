/*
 * Defines permission identifiers as string constants, each written as a prefix, a colon and a
 * permission name, such as SC:ServiceDeploy. The prefix groups related permissions, and one prefix
 * can turn up in several places in the list. The wording of a constant's name and of its value
 * often differ, so a value cannot be found reliably by searching for the name's words. As
 * compile-time constant strings, the values are copied into each class that uses them, so a
 * changed value reaches a caller only once that caller is recompiled.
 */
package com.obviro.netview.common;

/**
 * Has no methods; interface fields are implicitly public, static and final, so those modifiers on
 * each line change nothing, and code uses the constants either qualified with PermDefs or by
 * implementing the interface.
 */
public interface PermDefs {
	//common permissions
	public static final String	MAINTENANCE_LOGS							= "RCCore:ConfigureMaintenanceLogs";
	/*
		Service Center Permissions
	*/
	public static final String SERVICE_DEPLOY								=	"SC:ServiceDeploy";
	/**
	 * The SC prefix is not confined to this block: SC:ServiceManager, SC:CleanServiceFromDB and
	 * others sit in the alphabetical list below, and SC:ServiceCheckIntegrity closes the file.
	 */
	public static final String SERVICE_PREVIEW_DEPLOY						=	"SC:ServicePreviewDeploy";
	public static final String SERVICE_UNDEPLOY								=	"SC:ServiceUndeploy";
	public static final String SERVICE_POLICY								=	"SC:ServicePolicy";
	/**
	 * The value uses the noun Permanence, so a search for the constant's wording finds only the
	 * name.
	 */
	public static final String SERVICE_PERMANENT							=	"SC:ServicePermanence";

	/**
	 * From here constants run roughly alphabetically by constant name, not by value or prefix; the
	 * TA update and show entries follow CONFIGURE_TRAFFIC_FLOW_VIEWS and ACTION_GROUPS comes last,
	 * and since field order in an interface has no effect, a new constant needs no particular
	 * position.
	 */
	public static final String ACCESS_TO_RTM_SNAPIN							=	"RCCore:AccessRTMSnapin";
	public static final String ACCESS_TO_REFERENCE_TREE_SNAPIN				=	"RCCore:AccessReferenceTreeSnapin";
	public static final String ACTION_ITEM_DEFINTIONS						=	"RCCore:ActionItemDefinitions";
	public static final String ACTION_ITEMS									=	"RCCore:ActionItems";
	/**
	 * The value names task definitions rather than activities, and ACTIVITIES_WEB_SERVICE below
	 * likewise holds RCCore:TaskWebService.
	 */
	public static final String ACTIVITIES									=	"RCCore:ConfigureTaskDefinitions";
	public static final String ACTIVITIES_WEB_SERVICE						=	"RCCore:TaskWebService";
	public static final String ADAPTIVE_CLI									=	"AC:AdaptiveCLI";
	public static final String ALARM_SUPPRESSION							=	"EM:ConfigureAlarmSuppression";
	public static final String ALARM_SUPPRESSION__STOP_ALL					=	"EM:StopAllAlarmSuppression";
	public static final String ALARMS										=	"EM:ConfigureAlarms";
	/**
	 * The SLM constants that follow share this prefix, but their values drop the
	 * ApplicationServices wording; for example APPLICATION_SERVICES_PROCESSES is SLM:Processes and
	 * the groups one is SLM:ASGroups.
	 */
	public static final String APPLICATION_SERVICES							=	"SLM:ApplicationServices";
	public static final String APPLICATION_SERVICES_AS_GROUPS				=	"SLM:ASGroups";
	public static final String APPLICATION_SERVICES_CIM_EVENTS				=	"SLM:CIMEvents";
	public static final String APPLICATION_SERVICES_COMPUTER_SYSTEMS		=	"SLM:ComputerSystems";
	public static final String APPLICATION_SERVICES_OS_SERVICES				=	"SLM:OSServices";
	public static final String APPLICATION_SERVICES_PROCESSES				=	"SLM:Processes";
	public static final String APPLICATION_SERVICES_PROPAGATION_POLICIES	=	"SLM:PropagationPolicies";
	public static final String ASSIGN_USER									=	"EM:AssignUser";
	/**
	 * Level 0 and level 1 differ only in the final digit of the value, so each is a separate
	 * string.
	 */
	public static final String AUDIT_ACCESS_LEVEL_0							=	"RCCore:ConfigureAuditAccess0";
	public static final String AUDIT_ACCESS_LEVEL_1							=	"RCCore:ConfigureAuditAccess1";
	public static final String AUDIT_TRAIL									=	"RCCore:ConfigureAuditTrail";
	public static final String AUDIT_TRAIL_ENABLE							=	"RCCore:ConfigureAuditTrailDisable";
	public static final String AUTHENTICATION								= "RCCore:ConfigureAuthentication";
	/**
	 * Despite the constant's wording, the value is the PM dashboard-views permission; the PM
	 * prefix also covers monitors, retention policies, key metrics and monitor data.
	 */
	public static final String BROADSCOPE_APMDASHBOARD_VIEWS				=	"PM:ConfigureDashboardViews";
	public static final String CHANGE_SYSTEM_SETTINGS						=	"RCCore:ChangeSystemSettings";
	public static final String CHANGE_PORTLET_SETTINGS						=	"RCCore:ChangePortletSettings";
	/**
	 * In each Cisco list and entry pair here, the entry value is its list value with Entry
	 * appended, for example DDCCOM:CiscoExtIpAcl and DDCCOM:CiscoExtIpAclEntry, so the two stay
	 * distinct strings that share a leading part.
	 */
	public static final String CISCO_EXPANDED_EXT_COMMUNITY_LIST_ENTRY		=	"DDCCOM:CiscoExpExtCommListEntry";
	public static final String CISCO_EXPANDED_EXTENDED_COMMUNITY_LIST_SERVICE	=	"DDCCOM:CiscoExpExtCommList";
	public static final String CISCO_EXTENDED_IP_ACL_ENTRY					=	"DDCCOM:CiscoExtIpAclEntry";
	public static final String CISCO_EXTENDED_IP_ACCESS_LIST				=	"DDCCOM:CiscoExtIpAcl";
	/**
	 * Cisco IOS values are single CamelCase words after DDCCOM:, with no spaces, unlike the
	 * Juniper values further down.
	 */
	public static final String CISCO_IOS_L2_MPLS_VPLS_PORT					=	"DDCCOM:CiscoIosL2MPLSVPLSPort";
	public static final String CISCO_IOS_L3_VPN_BGP_NEIGHBOR				=	"DDCCOM:CiscoIosL3VpnBgpNeighbor";
	public static final String CISCO_IOS_L3_VPN_OSPF_NETWORK				=	"DDCCOM:CiscoIosL3VpnOspfNetwork";
	public static final String CISCO_IOS_L3_VPN_PE_INTERFACE				=	"DDCCOM:CiscoIosL3VpnPeInterface";
	/**
	 * The value ends in StaticPeCeRouting rather than StaticRoute, and OSPF_ROUTING_PROTOCOL below
	 * likewise ends in OspfPeCeRouting, while the RIP and EIGRP ones end in RoutingProtocol.
	 */
	public static final String CISCO_IOS_L3_VPN_STATIC_ROUTE				=	"DDCCOM:CiscoIosL3VpnStaticPeCeRouting";
	public static final String CISCO_IOS_L2_MPLS_VPLS_INSTANCE				=	"DDCCOM:CiscoIosL2MPLSVPLSInstance";
	public static final String CISCO_IOS_L2_MPLS_VPLS_NEIGHBOR				=	"DDCCOM:CiscoIosL2MPLSVPLSNeighbor";
	public static final String CISCO_IOS_L2_MPLS_VPLS_ES20_PORT				=	"DDCCOM:CiscoIosL2MPLSVPLSES20Port";
	public static final String CISCO_IOS_L2_MPLS_VPLS_INTERFACE				=	"DDCCOM:CiscoIosL2MPLSVPLSInterface";
	public static final String CISCO_IOS_L3_VPN_AGGREGATE_ROUTE				=	"DDCCOM:CiscoIosL3VpnAggregateRoute";
	public static final String CISCO_IOS_L3_VPN_COMMON_BGP_SETTINGS			=	"DDCCOM:CiscoIosL3VpnCommonBGPSettings";
	public static final String CISCO_IOS_L2_MPLS_ELINE_ES20_ENDPOINT		=	"DDCCOM:CiscoIosL2MPLSElineES20Endpoint";
	public static final String CISCO_IOS_L2_MPLS_ELINE_PORT_ENDPOINT		=	"DDCCOM:CiscoIosL2MPLSElinePortEndpoint";
	public static final String CISCO_IOS_L2_MPLS_ELINE_VLAN_ENDPOINT		=	"DDCCOM:CiscoIosL2MPLSElineVlanEndpoint";
	public static final String CISCO_IOS_L3_VPN_RIP_ROUTING_PROTOCOL		=	"DDCCOM:CiscoIosL3VpnRipRoutingProtocol";
	public static final String CISCO_IOS_L3_VPN_OSPF_ROUTING_PROTOCOL		=	"DDCCOM:CiscoIosL3VpnOspfPeCeRouting";
	public static final String CISCO_IOS_L3_VPN_EIGRP_ROUTING_PROTOCOL		=	"DDCCOM:CiscoIosL3VpnEigrpRoutingProtocol";
	public static final String CISCO_PREFIX_LIST							=	"DDCCOM:CiscoPrefixList";
	public static final String CISCO_PREFIX_LIST_ENTRY						=	"DDCCOM:CiscoPrefixListEntry";
	public static final String CISCO_ROUTE_MAP_ENTRY_SERVICE				=	"DDCCOM:CiscoRouteMapEntry";
	public static final String CISCO_ROUTE_MAP_SERVICE						=	"DDCCOM:CiscoRouteMap";
	public static final String CISCO_STANDARD_EXT_COMMUNITY_LIST_ENTRY		=	"DDCCOM:CiscoStdExtCommListEntry";
	public static final String CISCO_STANDARD_EXTENDED_COMMUNITY_LIST_SERVICE	=	"DDCCOM:CiscoStdExtCommList";
	public static final String CISCO_STANDARD_IP_ACL_ENTRY					=	"DDCCOM:CiscoStdIpAclEntry";
	public static final String CISCO_STANDARD_IP_ACCESS_LIST_SERVICE		=	"DDCCOM:CiscoStdIpAcl";
	public static final String CISCO_VRF_SERVICE							=	"DDCCOM:CiscoVrf";
	public static final String CLASSES										=	"RCCore:ConfigureClasses";
	public static final String CLEAN_SERVICE_FROM_DB						=	"SC:CleanServiceFromDB";
	public static final String CLOSE_ALARM									=	"EM:CloseAlarm";
	public static final String COMMANDS										=	"EM:ConfigureCommands";
	/**
	 * The CX prefix is shared with the NETCONFIG constants further down.
	 */
	public static final String CONFIGLET_MANAGER							=	"CX:ConfigletManager";
	public static final String CONFIGURE_MONITORS							=	"PM:ConfigureMonitors";
	public static final String CONFIGURE_PROPAGATION_POLICIES				=	"EM:PropagationPolicies";
	public static final String CONFIGURE_RETENTION_POLICIES					=	"PM:ConfigureRetentionPolicies";
	/**
	 * Three TA permissions are kept together here; REGISTER_EXPORTER, UNREGISTER_EXPORTER and
	 * DISPLAY_TRAFFIC, also TA, sit at their alphabetical places.
	 */
	public static final String CONFIGURE_TRAFFIC_FLOW_VIEWS					=	"TA:ConfigureTrafficFlowViews";
	public static final String UPDATE_TRAFFIC_CONFIGURATION					=	"TA:UpdateConfiguration";
	public static final String SHOW_TRAFFIC_CONFIGURATION					=	"TA:ShowConfiguration";		
	public static final String CONTACTS										=	"RCCore:ConfigureContacts";
	public static final String CUSTOMER_MANAGER								=	"SC:CustomerManager";
	public static final String DA_PS										=	"RCCore:ConfigureDAPs";
	public static final String DATA_POLICIES								=	"RCCore:ConfigureDataPolicies";
	public static final String DEVELOPER									=	"RCCore:Developer";
	public static final String DEVICE_DISCOVERY								=	"RCCore:DeviceDiscovery";
	public static final String	DEVICE_RESYNC									= 	"RCCore:DeviceResync";
	/**
	 * Unlike the neighboring device entries, which use RCCore, this one uses the RM prefix.
	 */
	public static final String DEVICES										=	"RM:ConfigureDevices";
	/**
	 * The value speaks of AnyCutThru, not of direct access.
	 */
	public static final String DIRECT_ACCESS								=	"RCCore:AnyCutThru";
	/**
	 * These two values contain a hyphen inside the name part and differ only in the word after it.
	 */
	public static final String DISCOVERY_DEFINITIONS_CONFIGURATION			=	"SD:DiscoveryDefinition-Configuration";
	public static final String DISCOVERY_DEFINITIONS_RUNTIME				=	"SD:DiscoveryDefinition-Runtime";
	public static final String DISCOVERY_PROFILES							=	"RCCore:DiscoveryProfiles";
	public static final String DISPLAY_TRAFFIC								=	"TA:DisplayTraffic";
	public static final String ENTITY_OVERLAYS								=	"RCCore:EntityOverlays";
	public static final String ENTITY_TYPE_DEFINITIONS						=	"RCCore:ManageEntityTypeDefinitions";
	public static final String EQUIPMENT_GROUPS								=	"RCCore:ConfigureEquipGroups";
	public static final String EQUIPMENT_ROLES								=	"RCCore:ConfigureEquipmentRoles";
	public static final String EVENT_ACTIONS								=	"RCCore:ConfigureEventActions";
	public static final String EVENT_DEFINITIONS							=	"RCCore:ConfigureEventDefs";
	public static final String EVENT_DEFINITIONS_EXTENSIBLE_EED				=	"RCCore:EventDefExtensions";
	public static final String EVENT_HISTORY								=	"RCCore:ConfigureEventHistory";
	public static final String EVENT_PROCESSING_RULES						=	"RCCore:ConfigureEventProcRules";
	/**
	 * The NR file-management values mostly embed Netrestore, but CONFIG_FILES and OS_IMAGES do
	 * not, the latter being NR:ConfigureArchives; ACLI_CONFIG_GENERATE at the end is NR as well.
	 */
	public static final String FILE_MANAGEMENT_CONFIG_FILES					=	"NR:ConfigureFiles";
	public static final String FILE_MANAGEMENT_BACKUP_AND_COMPARE			=	"NR:ConfigureNetrestoreBackup";
	public static final String FILE_MANAGEMENT_DEPLOY						=	"NR:ConfigureNetrestoreDeploy";
	public static final String FILE_MANAGEMENT_LABELS						=	"NR:ConfigureNetrestoreLabels";
	public static final String FILE_MANAGEMENT_OS_IMAGES					=	"NR:ConfigureArchives";
	public static final String FILE_MANAGEMENT_RESTORE						=	"NR:ConfigureNetrestoreRestore";
	public static final String FILE_SERVER									=	"FX:ConfigureFileServer";
	/**
	 * FILTER and FILTERS are different permissions, RCCore:Filter versus RCCore:ConfigureFilters.
	 */
	public static final String FILTER										=	"RCCore:Filter";
	public static final String FILTERS										=	"RCCore:ConfigureFilters";
	public static final String HEARTBEAT_POLICIES							=	"EM:HeartbeatPolicy";
	public static final String IPMI											=	"IPMI:ConfigureIPMI";
	public static final String INVENTORY_CONFIGURATION						=	"RCCore:InventoryConfiguration";
	public static final String INVENTORY_CONTAINERS							=	"RCCore:InventoryContainers";
	public static final String INVENTORY_CONTAINERS_CHANGE_CONTAINER_OWNERSHIP		=	"RCCore:ChangeContainerOwnership";
	public static final String INVENTORY_CONTAINERS_CONFIGURE_AUTHORIZATIONS		=	"RCCore:ConfigureContainerAuthorization";
	/**
	 * Juniper values use spaces between words after the DDJNPR0001 prefix, unlike the CamelCase
	 * values elsewhere.
	 */
	public static final String JUNIPER_BGP_SERVICE							=	"DDJNPR0001:Juniper BGP Service";
	public static final String JUNIPER_CLASS_OF_SERVICE						=	"DDJNPR0001:Juniper Class of Service";
	public static final String JUNIPER_FIREWALL_SERVICE						=	"DDJNPR0001:Juniper Firewall Service";
	public static final String JUNIPER_INTERFACE_SERVICE					=	"DDJNPR0001:Juniper Interface Service";
	public static final String JUNIPER_MPLS_L3VPN_MVPN_SERVICE				=	"DDJNPR0001:Juniper MPLS L3VPN MVPN Service";
	public static final String JUNIPER_MPLS_L2VPN_KOMPELLA_SITE				=	"DDJNPR0001:Juniper MPLS L2VPN Kompella Site";
	public static final String JUNIPER_MPLS_L3VPN_INSTANCE_SERVICE			=	"DDJNPR0001:Juniper MPLS L3VPN Instance Service";
	/**
	 * Meshed is set off by a spaced hyphen, while the hub-and-spoke value below writes Hub-Spoke
	 * with no spaces around its hyphen.
	 */
	public static final String JUNIPER_MPLS_L2VPN_KOMPELLA_MESHED			=	"DDJNPR0001:Juniper MPLS L2VPN Kompella - Meshed";
	public static final String JUNIPER_MPLS_L2VPN_KOMPELLA_HUBSPOKE			=	"DDJNPR0001:Juniper MPLS L2VPN Kompella Hub-Spoke";
	/**
	 * Its name part starts with MPLS L2 E-LAN rather than Juniper, unlike the other DDJNPR0001
	 * values.
	 */
	public static final String JUNIPER_MPLS_L2_ELAN_BGP_VPLS_SERVICE		=	"DDJNPR0001:MPLS L2 E-LAN BGP VPLS Service";
	public static final String JUNIPER_MPLS_L2VPN_KOMPELLA_REMOTE_SITE		=	"DDJNPR0001:Juniper MPLS L2VPN Kompella Remote Site";
	/**
	 * Both the constant and its value spell Tunel with one n.
	 */
	public static final String JUNIPER_MPLS_L3VPN_PROVIDER_TUNEL_SERVICE	=	"DDJNPR0001:Juniper MPLS L3VPN Provider Tunel Service";
	public static final String JUNIPER_MPLS_L2VPN_KOMPELLA_PORT_BASED_SITE	=	"DDJNPR0001:Juniper MPLS L2VPN Kompella Port Based Site";
	public static final String JUNIPER_MPLS_L2VPN_KOMPELLA_PORT_BASED_REMOTE_SITE	=	"DDJNPR0001:Juniper MPLS L2VPN Kompella Port Based Remote Site";
	/**
	 * These two name parts match MPLS_LSP_SERVICE and MPLS_NAMED_PATH_SERVICE under L2MPLS apart
	 * from the word Juniper, and the different prefixes keep all four values distinct.
	 */
	public static final String JUNIPER_MPLS_LSP_SERVICE					= 	"DDJNPR0001:Juniper MPLS LSP Service";
	public static final String JUNIPER_MPLS_NAMED_PATH_SERVICE			= 	"DDJNPR0001:Juniper MPLS Named Path Service";
	public static final String JUNIPER_OSPF_SERVICE							=	"DDJNPR0001:Juniper OSPF Service";
	public static final String JUNIPER_PIM_SERVICE							=	"DDJNPR0001:Juniper PIM Service";
	public static final String JUNIPER_POLICY_SERVICE						=	"DDJNPR0001:Juniper Policy Service";
	public static final String JUNIPER_RIP_SERVICE							=	"DDJNPR0001:Juniper RIP Service";
	public static final String JUNIPER_ROUTING_OPTIONS_SERVICE				=	"DDJNPR0001:Juniper Routing Options Service";
	public static final String JUNIPER_VLAN_INTERFACE_SERVICE				=	"DDJNPR0001:Juniper VLAN Interface Service";
	public static final String KEY_METRICS									=	"PM:KeyMetrics";
	/**
	 * L2MPLS values use spaces like the Juniper ones; the E-Line value keeps its hyphen while the
	 * ELAN one has none.
	 */
	public static final String L2_MPLS_ELINE_SERVICES       				=   "L2MPLS:E-Line Service";
	public static final String L2_MPLS_ELAN_LDP_VPLS_SERVICES				=   "L2MPLS:ELAN LDP VPLS Service";
	/**
	 * The L3VPN full-mesh and hub-spoke values are CamelCase, unlike the spaced L2MPLS values just
	 * above.
	 */
	public static final String L3_MPLS_VPN__FULLMESH_SERVICE				= 	"L3VPN:L3MplsVpnFullMesh";
	public static final String L3_MPLS_VPN__HUBSPOKE_SERVICE				= 	"L3VPN:L3MplsVpnHubSpoke";
	/**
	 * The value is SC:ServiceDiscovery, with no L3VPN wording in it.
	 */
	public static final String L3VPN_SERVICE_DISCOVERY_DEPRECATED			=	"SC:ServiceDiscovery";
	public static final String LAYOUTS										=	"RCCore:Layout";
	public static final String LICENSES									= "RCCore:Licenses";
	public static final String LINKS										=	"RCCore:ConfigureLinks";
	public static final String LOCATIONS									=	"RCCore:ConfigureLocations";
	public static final String MIB_BROWSER									=	"RCCore:MibBrowser";
	public static final String MPLS_LSP_SERVICE				 				= 	"L2MPLS:MPLS LSP Service";
	public static final String MPLS_NAMED_PATH_SERVICE		 				= 	"L2MPLS:MPLS Named Path Service";
	public static final String	MANAGE_GENERIC_SCRIPT_SERVICES						= "SC:GenericScriptService";
	public static final String	MANAGE_SERVICE_WORK_ORDER_DEFINITIONS				= "SC:WorkOrderDefinitions";
	public static final String	MANAGE_SERVICE_WORK_ORDERS							= "SC:WorkOrders";
	public static final String MANAGED_OBJECTS								=	"RCCore:ConfigureManagedObjects";
	public static final String MANAGERS										=	"RCCore:ConfigureManagers";
	public static final String MEDIATION									=	"RCCore:Mediation";
	/**
	 * These constants, with CONFIGLET_MANAGER above, make up the CX group, whose values are short
	 * single words such as CX:Role and CX:Schema.
	 */
	public static final String NETCONFIG_ROLES								=	"CX:Role";
	public static final String NETCONFIG_SCHEMA								=	"CX:Schema";
	public static final String NETCONFIGCONFIGURATION						=	"CX:Configuration";
	public static final String NETCONFIGFILE_MANAGER						=	"CX:FileManager";
	public static final String NETCONFIGTEMPLATE							=	"CX:Template";
	public static final String NETWORK_OBJECT								=	"NETOBJ:NetworkObject";
	public static final String NETWORK_OBJECTSCONSUMER_UPDATE				=	"NETOBJ:ConsumerUpdate";
	public static final String NETWORK_OBJECTSNAMESPACE						=	"NETOBJ:Namespace";
	public static final String OBJECT_GROUPS								=	"RCCore:ObjectGroups";
	/**
	 * DDPRINTER covers toner ordering, the printer test and also THRESHOLD_POLICIES, whereas
	 * PRINTERS uses RCCore.
	 */
	public static final String ORDER_TONER									=	"DDPRINTER:OrderToner";
	public static final String POWERVAULT									=	"POWERVAULT:ConfigurePOWERVAULT";
	public static final String PHYSICAL_TOPOLOGY							=	"RCCore:PhysicalTopology";
	/**
	 * In the POLICY group the preview constant maps to StageServicePolicies, while the others
	 * carry the same verb as their names.
	 */
	public static final String POLICY_CLEAN_SERVICE_POLICIES				=	"POLICY:CleanServicePolicies";
	public static final String POLICY_DEPLOY_SERVICE_POLICIES				=	"POLICY:DeployServicePolicies";
	public static final String POLICY_MANAGE_SERVICE_POLICIES				=	"POLICY:ManageServicePolicies";
	public static final String POLICY_PREVIEW_SERVICE_POLICIES				=	"POLICY:StageServicePolicies";
	public static final String POLICYUNDEPLOY_SERVICE_POLICIES				=	"POLICY:UndeployServicePolicies";
	/**
	 * POOL also covers SUBNET_DEFINITION_MANAGER further down, as POOL:Subnet.
	 */
	public static final String POOL_ALLOCATION_MANAGER						=	"POOL:Allocation";
	public static final String POOL_DEFINITION_MANAGER						=	"POOL:Definition";
	public static final String POOL_MANAGER									=	"POOL:Pool";
	public static final String PORTS										=	"RCCore:Ports";
	public static final String PRINTER_TEST									=	"DDPRINTER:PrinterTest";
	public static final String PRINTERS										=	"RCCore:Printers";
	public static final String PRO_SCAN										=	"CM:ProScan";
	public static final String RTCP_DOMAINS									=	"RTCP:ConfigureDomains";
	public static final String RTCPSESSIONS									=	"RTCP:ConfigureSessions";
	public static final String REGISTER_EXPORTER							=	"TA:RegisterExporter";
	public static final String REPORT										=	"RP:Report";
	public static final String REPORT_MANAGER								=	"RP:ReportManager";
	public static final String REPORT_GROUPS								=	"RP:ReportGroups";
	public static final String REPORT_TEMPLATE_MANAGER						=	"RP:TemplateManager";
	public static final String RESYNC_ALARMS								=	"EM:ResyncAlarms";
	public static final String SCHEDULE_MANAGER								=	"RCCore:ConfigureScheduleMgr";
	public static final String SCHEDULE_SERVICE								=	"SC:ScheduleService";
	public static final String SECURITY_EVENTS								=	"RCCore:SecurityEvent";
	public static final String SECURITY_POLICIES							=	"RCCore:AppSecurityPolicy";
	public static final String SERVICE_CENTER_PROVISION_SERVICE				=	"SC:ProvisionService";
	public static final String SERVICE_DATA_VERSIONING						=	"SC:DataVersioning";
	public static final String SERVICE_DEFINITIONS							=	"SC:ServiceDefinitions";
	public static final String SERVICE_MANAGER								=	"SC:ServiceManager";
	public static final String SERVICE_PREPOST_TASKS						=	"SC:PrePostTasks";
	public static final String SERVICE_TEMPLATE_BULK_UPDATES				=	"SC:TemplateUpdates";
	public static final String SERVICES_APPROVAL_REVIEW						=	"SC:ServiceReview";
	public static final String SERVICES_CUSTOM_DEFINITION_SETTINGS			=	"SC:CustomDefinitionSettings";
	public static final String SERVICES_SPOOF_DEPLOYMENT					=	"SC:SpoofServiceDeploy";
	public static final String SERVICES_TEMPLATES							=	"SC:ServiceTemplates";
	/**
	 * Although the name speaks of a layout, the value sits under EM as EM:SelfManagement.
	 */
	public static final String SHOW_SELF_MANAGEMENT_LAYOUT					=	"EM:SelfManagement";
	public static final String STORAGE_ARRAYS								=	"ST:StorageArrays";
	public static final String STORAGE_DOMAINS								=	"ST:StorageDomains";
	public static final String SUBNET_DEFINITION_MANAGER					=	"POOL:Subnet";
	public static final String THRESHOLD_POLICIES							=	"DDPRINTER:ThresholdPolicy";
	public static final String TOPOLOGY										=	"RCCore:Topology";
	public static final String UNREGISTER_EXPORTER							=	"TA:UnregisterExporter";
	public static final String USER_ACTION_ITEMS							=	"RCCore:UserActionItems";
	public static final String USER_GROUPS									=	"RCCore:UserGroups";
	public static final String USERS										=	"RCCore:ConfigureUsers";
	public static final String VENDORS										=	"RCCore:ConfigureVendors";
	public static final String VIEW_MONITOR_DATA							=	"PM:ViewMonitorData";
	public static final String VIEWS										= "RCCore:View";
	public static final String ACTION_GROUPS								= "RCCore:ActionGroups";
	
	/*
		Config Set Permissions
	*/
	public static final String ACLI_CONFIG_GENERATE							= "NR:ConfigFileGeneration";
	/**
	 * This block mixes prefixes: the config-generate value is NR, the two script-type values are
	 * AC like ADAPTIVE_CLI, and the integrity check is SC.
	 */
	public static final String ACLI_PERL_SCRIPT								= "AC:AdaptiveCLITypePerlScript";
	public static final String ACLI_SCRIPT_ONLY								= "AC:AdaptiveCLITypeScriptGenOnly";
	public static final String SERVICE_CHECK_INTEGRITY						= "SC:ServiceCheckIntegrity";
}
