/*
 * Builds the default portal layout: a fixed set of top-level pages, their child pages, the
 * portlets placed in each column, and portlet preferences such as titles, page sizes and filters.
 * brandProduct logs, sets theme settings and a registry flag, then calls one method per page. Each
 * page method starts a page through the inherited branding builder, chains addPortlet calls and
 * ends with commit. The Layout that commit returns is the parent for any child pages.
 * processOnEveryStartup repeats only the detail branding and the registry flag, and getBrandingId
 * returns an id built from REVISION.
 */
package com.obviro.netview.common.branding;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.common.EntityTablePreferences;
import com.obviro.nva.branding.LiferayPortlets;
import com.obviro.nva.branding.model.ColumnPos;
import com.obviro.nva.branding.model.LayoutType;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portal.model.Layout;
import com.obviro.nva.portlet.IPortletIdentifier;
import com.obviro.nvcore.config.annotations.OnBranding;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

@OnBranding(isDefault=true)
public class DefaultBranding extends AbstractBranding
{
	public static final int REVISION = 48;
	/**
	 * Evaluated at compile time from REVISION: with 48 this is "RCSynergy-R48", and 49 would give
	 * "RCSynergy-R49", so changing REVISION changes what getBrandingId reports.
	 */
	public static final String BRANDING_ID = "RCSynergy-R" + REVISION;

	@Override
	protected void brandProduct() throws Exception
	{
		// Logs at info level before any page work, so the log records the start even if a later
		// step throws.
		LogFactory.getLog(DefaultBranding.class).info("Running [BRANDING]: Default RC Synergy L&F");
		// All four theme settings are passed as null.
		branding.setThemeSettings(null, null, null, null);

		// The registry flag is set before any page is built; nothing here catches exceptions, so a
		// throw from one page method skips every call after it.
		register();
		// Top-level pages are created in this sequence, and each method commits its page and its
		// children before the next method starts.
		homePage();
		performancePage();
		resourcesPage();
		alarmsPage();
		reportsPage();
		networkViewPage();
		trafficPage();
		servicesPage();
		discoveryPage();
		adminPage();
		
		// mspPage is private, so unlike the protected page methods a subclass cannot override it.
		mspPage();
		
		// Login, detail and hidden-page setup run after all pages exist.
		createLoginPage();

		createDetailsBranding();
		navigateToPortletHiddenPage();
	}

	private void register()
	{
		// Stores Boolean.TRUE under "licExpCheck" in the ADHOC registry; both brandProduct and
		// processOnEveryStartup call this.
		Registry.register(RegistryType.ADHOC, "licExpCheck", Boolean.TRUE);
	}

	/**
	 * Runs detail branding and then the registry flag; the pages that brandProduct builds are not
	 * rebuilt here.
	 */
	@Override
	protected void processOnEveryStartup()
	{
		createDetailsBranding();
		register();
	}
	
	@Override
	protected String getBrandingId()
	{
		return BRANDING_ID;
	}

	@Override
	protected void disablePortlets()
	{
		// The base step runs first, and the CSS body tag and portlet states set below are applied
		// after it.
		super.disablePortlets();
		
		branding.setBrandingCSSBodyTag("synergy");
		// Passes Boolean.TRUE with eighteen portlets, among them every portlet trafficPage places
		// and the Services, Customers, Work Orders, Pools, Subnets and Action Items portlets
		// placed by servicesPage.
		branding.updateStateForPortlets(Boolean.TRUE, Portlets.TRAFFIC_FLOW_APPLICATIONS,
				Portlets.TRAFFIC_FLOW_AUTONOMOUS_SYSTEMS, Portlets.TRAFFIC_FLOW_CONVERSATIONS,
				Portlets.TRAFFIC_FLOW_ENDPOINTS, Portlets.TRAFFIC_FLOW_EXPORTERS_BY_MANAGED_EQUIPMENT,
				Portlets.TRAFFIC_FLOW_EXPORTERS_BY_SUBCOMPONENT, Portlets.TRAFFIC_FLOW_PROTOCOLS,
				Portlets.TRAFFIC_FLOW_RECEIVERS, Portlets.TRAFFIC_FLOW_SENDERS,
				Portlets.SERVICE_EDITOR, Portlets.SERVICE_PREVIEW,
				Portlets.SERVICES, Portlets.SUBNETS,
				Portlets.CUSTOMERS, Portlets.ACTION_ITEMS, Portlets.POOLS, Portlets.WORK_ORDERS,
				Portlets.COMPLIANCE_POLICIES
		);
	}

	@Override
	protected void homePage() throws Exception
	{
		String defaultName = null;
		String id = null;

		defaultName = "Home";
		id = "home";
		// The language portlet gets display style "1" and the language codes that localeUtil
		// returns as one concatenated string.
		Map<String, String> languagePreferences = new HashMap<String, String>();
		languagePreferences.put("displayStyle", "1");
		// id is the key looked up in "localization.navigation_messages" and defaultName is passed
		// with it; the other page methods follow the same pattern.
		languagePreferences.put("languageIds", localeUtil.getConcatenatedLangCodeString());

		// The home page comes from getDefaultHomePage, not addPageLayout, so its friendly URL is
		// set by a separate builder call. The announcements and message boards portlets are added
		// with addPortlet_Global instead of addPortlet.
		branding.getDefaultHomePage(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName))
				.friendlyURL("/home")
				.layoutType(LayoutType.COLUMNS_2_ii)
				.addPortlet(ColumnPos.ONE, Portlets.QUICK_NAVIGATION)
				.addPortlet(ColumnPos.ONE, LiferayPortlets.LANGUAGE, languagePreferences)
				.addPortlet(ColumnPos.TWO, Portlets.COMMON_SETUP_TASKS)
				.addPortlet_Global(ColumnPos.TWO, LiferayPortlets.ANNOUNCEMENTS)
				.addPortlet_Global(ColumnPos.TWO, LiferayPortlets.MESSAGE_BOARDS)
				.commit();
	}

	@Override
	protected void reportsPage() throws Exception
	{
		String defaultName = null;
		String id = null;

		defaultName = "Reports";
		id = "reports";
		// Arguments are the default name, the localized names, true, the friendly URL and the
		// column layout; the three portlets go into column one in this order.
		branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/reports", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.REPORTS)
				.addPortlet(ColumnPos.ONE, Portlets.REPORT_TEMPLATES)
				.addPortlet(ColumnPos.ONE, Portlets.DASHBOARD_VIEWS)
				.commit();
	}

	@Override
	protected void networkViewPage() throws Exception
	{
		String defaultName = null;
		String id = null;

		defaultName = "Network View";
		id = "networkview";
		
		// Single-column page at /topology holding only the system topology portlet.
		branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/topology", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.SYSTEM_TOPOLOGY)
				.commit();
	}

	@Override
	protected void trafficPage() throws Exception
	{
		String defaultName = null;
		String id = null;

		defaultName = "Traffic Flow";
		id = "trafficflow";
		// Portlets alternate between columns, so each column gets four. Column one holds
		// applications, endpoints, autonomous systems and receivers. Column two holds
		// conversations, exporters by managed equipment, protocols and senders.
		branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/trafficflow", LayoutType.COLUMNS_2_i)
				.addPortlet(ColumnPos.ONE, Portlets.TRAFFIC_FLOW_APPLICATIONS)
				.addPortlet(ColumnPos.TWO, Portlets.TRAFFIC_FLOW_CONVERSATIONS)
				.addPortlet(ColumnPos.ONE, Portlets.TRAFFIC_FLOW_ENDPOINTS)
				.addPortlet(ColumnPos.TWO, Portlets.TRAFFIC_FLOW_EXPORTERS_BY_MANAGED_EQUIPMENT)
				.addPortlet(ColumnPos.ONE, Portlets.TRAFFIC_FLOW_AUTONOMOUS_SYSTEMS)
				.addPortlet(ColumnPos.TWO, Portlets.TRAFFIC_FLOW_PROTOCOLS)
				.addPortlet(ColumnPos.ONE, Portlets.TRAFFIC_FLOW_RECEIVERS)
				.addPortlet(ColumnPos.TWO, Portlets.TRAFFIC_FLOW_SENDERS)
				.commit();
	}

	@Override
	protected void servicesPage() throws Exception
	{
		String defaultName = null;
		String id = null;
		Map<String, Object> prefs = null;

		// VPN Services portlet prefs
		Map<String, Object> prefsVPN = Maps.newHashMap();
		// Each Services instance gets its own map, so the three instances on one page carry
		// different titles and filters. The title key is the SERVICES portlet id plus a suffix,
		// looked up in "localization.portlet_messages".
		defaultName = "VPN Services";
		id = Portlets.SERVICES.getPortletId() + ".vpn_services";
		addTitlePreferences(prefsVPN, defaultName,
				localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

		// The VPN, VRF and top-level maps all use the same "DF" key, each with its own filter
		// string.
		prefsVPN.put(EntityTablePreferences.keyFor("DF", Boolean.FALSE),
				"com.obviro.redcell.inventory.base.InvFilterData::1TkT7-zs3G03-2v2.8448");

		// VRF Services portlet prefs
		Map<String, Object> prefsVRF = Maps.newHashMap();
		defaultName = "VRF Services";
		id = Portlets.SERVICES.getPortletId() + ".vrf_services";
		addTitlePreferences(prefsVRF, defaultName,
				localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

		prefsVRF.put(EntityTablePreferences.keyFor("DF", Boolean.FALSE),
				"com.obviro.redcell.inventory.base.InvFilterData::1TkT7-zs3G03-763.472");

		// Top-Level Services portlet prefs
		Map<String, Object> prefsTop = Maps.newHashMap();
		defaultName = "Top-Level Services";
		id = Portlets.SERVICES.getPortletId() + ".top_level_services";
		addTitlePreferences(prefsTop, defaultName,
				localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

		prefsTop.put(EntityTablePreferences.keyFor("DF", Boolean.FALSE),
				"com.obviro.redcell.inventory.base.InvFilterData::Ti2r7-J10G03-EzI.6");
		// Only the top-level instance also sets "MI", to "200"; the VPN and VRF maps hold just a
		// title and a "DF" filter.
		prefsTop.put(EntityTablePreferences.keyFor("MI", Boolean.FALSE), "200");

		defaultName = "Services";
		id = "services";
		// The committed Services layout is the parent of the Customers, Allocation and Action
		// Items pages below, so this commit has to come before them.
		Layout parent = branding
				.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
						true, "/services", LayoutType.COLUMNS_2_i)
				.addPortlet(ColumnPos.ONE, Portlets.SERVICES, prefsTop)
				.addPortlet(ColumnPos.ONE, Portlets.SERVICE_TEMPLATES)
				.addPortlet(ColumnPos.TWO, Portlets.SERVICES, prefsVPN)
				.addPortlet(ColumnPos.TWO, Portlets.SERVICES, prefsVRF)
				.commit();

		// One map with "MIPP" set to "10" is passed to three portlets on the Customers page; Ports
		// gets no preferences.
		Map<String, Object> cprefs = Maps.newHashMap();
		cprefs.put(EntityTablePreferences.keyFor("MIPP", Boolean.FALSE), "10");

		defaultName = "Customers";
		id = "customers";
		branding.addChildPageLayout(parent, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/services/ctu", LayoutType.COLUMNS_2_i)
				.addPortlet(ColumnPos.ONE, Portlets.CUSTOMERS, cprefs)
				.addPortlet(ColumnPos.TWO, Portlets.MANAGED_RESOURCES, cprefs)
				.addPortlet(ColumnPos.ONE, Portlets.WORK_ORDERS, cprefs)
				.addPortlet(ColumnPos.TWO, Portlets.PORTS)
				.commit();

		// preferences for Pools and Subnets
		prefs = Maps.newHashMap();
		// prefs is first assigned here; Pools and Subnets share this map with "MIPP" set to "10".
		prefs.put(EntityTablePreferences.keyFor("MIPP", Boolean.FALSE), "10");

		defaultName = "Allocation";
		id = "allocation"; 
		branding.addChildPageLayout(parent, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/services/alloc", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.POOLS, prefs)
				.addPortlet(ColumnPos.ONE, Portlets.SUBNETS, prefs)
				.commit();

		// My Action Items portlet prefs
		Map<String, Object> myActionItemsPrefs = Maps.newHashMap();
		// This instance differs from the second Action Items instance only by the extra
		// "MyItemsPref" entry, which holds the string "true"; both set "MIPP" to "10".
		myActionItemsPrefs.put(EntityTablePreferences.keyFor("MIPP", Boolean.FALSE), "10");
		defaultName = "My Action Items";
		id = Portlets.ACTION_ITEMS.getPortletId() + ".my_action_items";
		addTitlePreferences(myActionItemsPrefs, defaultName,
				localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

		myActionItemsPrefs.put("MyItemsPref", "true");


		// Action Items portlet prefs
		Map<String, Object> actionItemsPrefs = Maps.newHashMap();
		defaultName = "Action Items";
		id = Portlets.ACTION_ITEMS.getPortletId() + ".action_items";
		addTitlePreferences(actionItemsPrefs, defaultName,
				localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

		actionItemsPrefs.put(EntityTablePreferences.keyFor("MIPP", Boolean.FALSE), "10");

		// The page and the second portlet share the text "Action Items" but use different keys:
		// "actionitems" in navigation messages, and the portlet id plus ".action_items" in portlet
		// messages.
		defaultName = "Action Items";
		id = "actionitems";
		// Both ACTION_ITEMS instances go in column one, the "MyItemsPref" instance first.
		branding.addChildPageLayout(parent, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/services/actions", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.ACTION_ITEMS, myActionItemsPrefs)
				.addPortlet(ColumnPos.ONE, Portlets.ACTION_ITEMS, actionItemsPrefs)
				.commit();
	}

	@Override
	protected void discoveryPage() throws Exception
	{
		String defaultName = null;
		String id = null;

		defaultName = "Discover";
		id = "discover";
		// Top-level Discover page at /discovery. resourcesPage adds another page named Discover,
		// with the same "discover" key, at /cm/discovery, holding only discovery profiles.
		branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/discovery", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.DISCOVERY_PROFILES)
				.addPortlet(ColumnPos.ONE, Portlets.AUTHENTICATIONS)
				.commit();
	}

	@Override
	protected void adminPage() throws Exception
	{
		String defaultName = null;
		String id = null;
		Map<String, Object> prefs = null;

		defaultName = "Admin";
		id = "admin";
		// The committed Admin layout is the parent of the Audit, Groups & Locations and Schedules
		// pages.
		Layout admin = branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/adm/administration", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.APPLICATION_SERVER_STATISTICS)
				.addPortlet(ColumnPos.ONE, Portlets.HIERARCHICAL_VIEW_MANAGER)
				.commit();

		prefs = Maps.newHashMap();
		// The Audit trail and Schedules portlets share this map with "MIPP" set to "15"; the
		// Groups & Locations portlets get none.
		prefs.put(EntityTablePreferences.keyFor("MIPP", Boolean.FALSE), "15");

		defaultName = "Audit";
		id = "audit";
		branding.addChildPageLayout(admin, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/adm/audit", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.AUDIT_TRAIL, prefs)
				.commit();

		defaultName = "Groups & Locations";
		id = "groupslocations";
		branding.addChildPageLayout(admin, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/adm/group_loc", LayoutType.COLUMNS_2_i)
				.addPortlet(ColumnPos.ONE, Portlets.MANAGED_RESOURCE_GROUPS)
				.addPortlet(ColumnPos.TWO, Portlets.LOCATIONS)
				.addPortlet(ColumnPos.ONE, Portlets.VENDORS)
				.addPortlet(ColumnPos.TWO, Portlets.CONTACTS)
				.commit();

		defaultName = "Schedules";
		id = "schedules";
		branding.addChildPageLayout(admin, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/adm/schedules", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.SCHEDULES, prefs)
				.commit();
	}

	@Override
	protected void alarmsPage() throws Exception
	{
		String defaultName = null;
		String id = null;

		defaultName = "Alarms";
		id = "alarms";
		// The committed Alarms layout parents two child pages; ALARMS appears again on Alarms by
		// Location, in column two beside the hierarchical view.
		Layout alarms = branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/am/alarms", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.ALARMS)
				.addPortlet(ColumnPos.ONE, Portlets.EVENT_HISTORY)
				.commit();

		defaultName = "Alarms by Location";
		id = "alarmsbylocation";
		branding.addChildPageLayout(alarms, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/am/location", LayoutType.COLUMNS_2_ii)
				.addPortlet(ColumnPos.ONE, Portlets.HIERARCHICAL_VIEW)
				.addPortlet(ColumnPos.TWO, Portlets.ALARMS)
				.commit();

		defaultName = "Definitions and Rules";
		id = "definitionsandrules";
		// The layout is COLUMNS_1_2_1, yet all three portlets go in column one.
		branding.addChildPageLayout(alarms, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/am/defrules", LayoutType.COLUMNS_1_2_1)
				.addPortlet(ColumnPos.ONE, Portlets.AUTOMATION_AND_EVENT_PROCESSING_RULES)
				.addPortlet(ColumnPos.ONE, Portlets.EVENT_DEFINITIONS)
				.addPortlet(ColumnPos.ONE, Portlets.VARIABLE_BINDING_DEFINITIONS)
				.commit();
	}

	@Override
	protected void performancePage() throws Exception
	{
		String defaultName = null;
		String id = null;

		defaultName = "Performance";
		id = "performance";
		// Five portlets alternate columns, starting and ending in column one, so column one gets
		// three and column two gets two.
		Layout pm = branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/pm/performance", LayoutType.COLUMNS_2_i)
				.addPortlet(ColumnPos.ONE, Portlets.MANAGED_RESOURCES)
				.addPortlet(ColumnPos.TWO, Portlets.RESOURCE_MONITORS)
				.addPortlet(ColumnPos.ONE, Portlets.PORTS)
				.addPortlet(ColumnPos.TWO, Portlets.DASHBOARD_VIEWS)
				.addPortlet(ColumnPos.ONE, Portlets.TOP_PROBLEM_NODES)
				.commit();

		// performanceTopN receives the committed Performance layout and runs before the Network
		// Dashboard child is created.
		performanceTopN(pm);

		// Also, on creating 'Performance' main tab, we will add 'Network Dashboard' sub-tab and
		// open the Network Status Dashboard by default
		Map<String, Object> prefs = Maps.newHashMap();
		// The dashboard portlet gets "view.locator" set to "DefNetworkDashboard", and
		// addTitlePreferences adds its title to the same map.
		prefs.put("view.locator", "DefNetworkDashboard");
		defaultName = "Network Status Dashboard";
		id = Portlets.PERFORMANCE_DASHBOARD.getPortletId() + ".network_status_dashboard";
		addTitlePreferences(prefs, defaultName,
				localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

		defaultName = "Network Dashboard";
		id = "networkdashboard";
		branding.addChildPageLayout(pm, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/pm/netdashboard", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.PERFORMANCE_DASHBOARD, prefs)
				.commit();
	}

	@Override
	protected void resourcesPage() throws Exception
	{
		Map<String, Object> prefs = Maps.newHashMap();
		// The column keys are stored as a String array rather than a single string like the other
		// preference values; the seven entries are passed in this order.
		String cols[] = { "RedCell.Config.EquipmentManager_HealthStatus",
				"RedCell.Config.EquipmentManager_Name",
				"RedCell.Config.EquipmentManager_IPAddress",
				"RedCell.Config.EquipmentManager_Vendor",
				"RedCell.Config.EquipmentManager_Model",
				"RedCell.Config.EquipmentManager_FirmwareVersion",
				"RedCell.Config.EquipmentManager_SoftwareVersion" };
		prefs.put(EntityTablePreferences.keyFor("C", Boolean.FALSE), cols);
		// Managed Resources here gets "12" under "MIPP", while the same portlet on the Customers
		// page gets "10".
		prefs.put(EntityTablePreferences.keyFor("MIPP", Boolean.FALSE), "12");

		String defaultName = null;
		String id = null;

		defaultName = "Resources";
		id = "resources";
		// Portlets are spread over columns ONE, TWO and FOUR. Managed resources and connected
		// devices go in ONE; cards, ports and IP or MAC search go in TWO; interfaces and Network
		// Tools go in FOUR.
		Layout cm = branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/cm/resources", LayoutType.COLUMNS_1_2_1)
				.addPortlet(ColumnPos.ONE, Portlets.MANAGED_RESOURCES, prefs)
				.addPortlet(ColumnPos.TWO, Portlets.CARDS)
				.addPortlet(ColumnPos.TWO, Portlets.PORTS)
				.addPortlet(ColumnPos.FOUR, Portlets.INTERFACES)
				.addPortlet(ColumnPos.ONE, Portlets.CONNECTED_DEVICES)
				.addPortlet(ColumnPos.TWO, Portlets.SEARCH_BY_IP_OR_MAC_ADDRESS)
				.addPortlet(ColumnPos.FOUR, new IPortletIdentifier()
				{
					// An inline identifier with fixed values stands in for a Portlets constant;
					// isInstance always returns true.
					public boolean isInstance()
					{
						return true;
					}
					
					public String getTitle()
					{
						return "Network Tools";
					}
					
					public String getResolvedId()
					{
						// The resolved id begins with the same "8801" that getPortletId returns.
						return "8801_NETTOOLS_WAR_netview";
					}
					
					public String getPortletId()
					{
						return "8801";
					}
				})
				.commit();

		defaultName = "Discover";
		id = "discover";
		branding.addChildPageLayout(cm, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/cm/discovery", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.DISCOVERY_PROFILES)
				.commit();

		defaultName = "File Management";
		id = "filemanagement";
		// File Management puts one portlet in each of columns ONE, TWO and FOUR.
		branding.addChildPageLayout(cm, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/cm/filemgmt", LayoutType.COLUMNS_1_2_1)
				.addPortlet(ColumnPos.ONE, Portlets.FILE_SERVERS)
				.addPortlet(ColumnPos.TWO, Portlets.CONFIGURATION_FILES)
				.addPortlet(ColumnPos.FOUR, Portlets.IMAGE_REPOSITORY)
				.commit();

		defaultName = "Top 10";
		id = "top10";
		branding.addChildPageLayout(cm, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/cm/top10", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.TOP_CONFIGURATION_BACKUPS)
				.commit();

		Map<String, Object> actionPrefs = Maps.newHashMap();
		// The Actions portlet gets "15" under "MIPP"; Action Groups gets no preferences.
		actionPrefs.put(EntityTablePreferences.keyFor("MIPP", Boolean.FALSE), "15");

		defaultName = "Actions";
		id = "actions";
		branding.addChildPageLayout(cm, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/cm/actions", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.ACTIONS, actionPrefs)
				.addPortlet(ColumnPos.ONE, Portlets.ACTION_GROUPS)
				.commit();

		defaultName = "Compliance";
		id = "compliance";
		// The compliance policies portlet placed here is also in the list passed to
		// updateStateForPortlets.
		branding.addChildPageLayout(cm, defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), 
				true, "/cm/compliance", LayoutType.COLUMN_1)
				.addPortlet(ColumnPos.ONE, Portlets.COMPLIANCE_POLICIES)
				.commit();
	}
	
	/**
	 * Builds a single MSP page with no child pages. Its three portlets come from
	 * createPortletIdentifier, each given a title, a number from "1" to "3" and the same "SYNMSP"
	 * value, and are added to column one in that order.
	 */
	private void mspPage() throws Exception
	{
		String defaultName = null;
		String id = null;
		String mspWar = "SYNMSP";
		defaultName = "MSP";
		id = "msp";
		branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
				true, "/msp", LayoutType.COLUMN_1).
				addPortlet(ColumnPos.ONE, createPortletIdentifier("Site Management", "1", mspWar)).
				addPortlet(ColumnPos.ONE, createPortletIdentifier("Access Profile Templates", "2", mspWar)).
				addPortlet(ColumnPos.ONE, createPortletIdentifier("User Site Access", "3", mspWar)).
				commit();
	}	
}
