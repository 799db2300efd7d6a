/*
 * Constants that name localized message bundles, plus a few category and type keys, kept in an
 * interface so callers can reference them statically or by implementing it. Most values are dotted
 * names under the "localization" prefix, which MessageFactory.load passes through unchanged
 * because its replace only rewrites the package-path prefix. A constant's name and its value do
 * not always match, so code that loads a bundle should be traced by the value string, not the
 * constant name.
 */
package com.obviro.netview.common.msg;

/**
 * @category Enumerated values for the bundle file types
 */
public interface BundleDefs
{
   /**
    * Unlike most constants here, this value has no "localization." prefix, so it does not follow
    * the bundle-name pattern used by the rest.
    */
   public static final String CAT_PORTLET_OPTIONS = "portlet.options"; 
   /**
    * A plain type key with no prefix, not a bundle name; it is unrelated to INVENTORY_TYPE below
    * even though both concern entity types.
    */
   public static final String ENTITY_TYPE_TYPE = "EntityType";

   /**
    * From here on each value is a dotted bundle name under the "localization" prefix; two
    * constants may not share a value without loading the same bundle.
    */
   public static final String CLIENT_MSGS       = "localization.client_messages";
   public static final String CHANGE_MGMT       = "localization.cm_messages";
   public static final String RC_TASKDEF        = "localization.rctask";
   public static final String APPLICATION       = "localization.messages";
   public static final String RC_EQMGR          = "localization.eqmgr_messages";
   public static final String RC_NFV            = "localization.nfv_messages";
   public static final String RC_PORTS          = "localization.ports_messages";
   public static final String PERFORMANCE       = "localization.pm_messages";
   public static final String RC_INTERFACES     = "localization.interface_messages";
   public static final String RC_AUTHENTICATION = "localization.auth_messages";
   public static final String RC_DISCOVERYPROFILE = "localization.discovery_profile_messages"; 
   public static final String RC_LOCATION = "localization.location_messages";
   public static final String RC_USERMGMT = "localization.usermgmt_messages";
   public static final String RC_EQUIPGROUP = "localization.equipmentgroup_messages";
   /**
    * Uses the same prefix as the message bundles although its name says overrides rather than
    * messages.
    */
   public static final String ICON_OVERRIDES = "localization.icon_overrides";
   public static final String RC_AUDIT = "localization.audit_messages";
   public static final String RC_CONTAINER = "localization.container_messages";
   public static final String RC_CONTACT = "localization.contact_messages";
   public static final String MIB_BROWSER = "localization.mibbrowser_messages";
   public static final String TOPOLOGY = "localization.topology_messages";
   public static final String EVENT_RULES = "localization.eventrules_messages";
   public static final String DISCRETE_CONFIG = "localization.discrete_config_messages";
   public static final String NETRESTORE = "localization.nr_backup_messages";
   public static final String RC_DAP = "localization.dap_messages";
   public static final String SCHEDULE  = "localization.schedule_messages";
   public static final String SERVICES = "localization.services_messages";
   public static final String MEDIATION = "localization.mediation_messages";
   public static final String ADAPTIVE_CLI = "localization.acli_messages";
   public static final String RC_LINK = "localization.link_messages";
   public static final String STORAGE = "localization.storage_messages";
   public static final String RTCP = "localization.rtcp_messages";
   public static final String REPORT = "localization.report_messages";
   public static final String FILTER = "localization.filter_messages";
   public static final String ENUMS = "localization.enum_messages";
   public static final String VENDORS = "localization.vendor_messages";
   /**
    * The name and value differ: the bundle is entitytype_messages, so search by the value string
    * when tracing where it is loaded.
    */
   public static final String INVENTORY_TYPE  = "localization.entitytype_messages";
   public static final String MAINTENANCE_LOG  = "localization.maintenancelog_messages";
   public static final String CIRCUITS  = "localization.circuits_messages";
   public static final String FILE_SERVER  = "localization.fileserver_messages";
   public static final String OS_IMAGE  = "localization.osimage_messages";
   public static final String MONITOR  = "localization.monitor_messages";
   public static final String TRAFFIC  = "localization.traffic_messages";
   /**
    * The name says dev suite but the bundle value is test_messages.
    */
   public static final String DEV_SUITE  = "localization.test_messages";
   public static final String VLAN  = "localization.vlan_messages";
   /**
    * These two values are mixed case, unlike the lower-case names above, so any change must match
    * the exact string wherever it is compared or resolved.
    */
   public static final String VLAN_DOMAIN  = "localization.vlanDomain_messages";
   public static final String VLAN_DOMAIN_MEM  = "localization.vlanDomainMem_messages";


   public static final String NAVIGATION = "localization.navigation_messages";
   public static final String PORTLET = "localization.portlet_messages";
   
   public static final String DELL_INTEGRATIONS = "localization.dellintegrations_messages";
   public static final String TUTORIAL = "localization.tutorial_messages";
   
   /**
    * A category key with no prefix rather than a bundle name.
    */
   public static final String GLOBAL_QUERY_CAT = "query";
}
