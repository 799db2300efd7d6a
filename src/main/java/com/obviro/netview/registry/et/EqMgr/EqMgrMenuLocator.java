/*
 * Assembles the main equipment context menu afresh on each locate call. It adds seven single
 * entries (new, edit, authentication, management interfaces, details, delete, resync), then a
 * "manage" container, a services container built only when "SC-REQUIRE_APPROVAL" is not registered
 * as an adhoc entry, and a traffic container. The ID constants are shared with
 * DirectAccessMenuLocator and EqMgrGroupMenuLocator.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.ddi.DriverInterfaces;
import com.obviro.netview.app.eqmgr.EqMgrActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.registry.common.DomainAssignMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

import java.util.ArrayList;
import java.util.List;

public class EqMgrMenuLocator extends AbstractMenuLocator {
	/**
	 * Also passed to the superclass by EqMgrGroupMenuLocator, so both classes use the same message
	 * category.
	 */
	public static final String MSG_CAT = "menu.eqmgr";

	public EqMgrMenuLocator() {
		super(MSG_CAT, "EquipmentManager", "localization.eqmgr_messages");
		addModule("eqMgrMenuAction", EqMgrActionImpl.class);
	}

	/**
	 * Renaming any of these IDs also changes the menus built by the other locators that reference
	 * the constants.
	 */
	public static final String DETAILS_ACTION_ID = "details";

	public static final String NEW_ACTION_ID = "newId";

	public static final String DEL_ACTION_ID = "delEqpmnt";

	public static final String SEP_ID = "eqpSep";

	public static final String DIRECT_ACCESS_ID = "directAccess";

	public static final String MIB_LAUNCH_ID = "mibLaunch";

	public static final String TERMINAL_LAUNCH_ID = "terminalLaunch";

	public static final String TERMINAL_LAUNCH2_ID = "terminalLaunch2";

	public static final String PING_LAUNCH_ID = "icmpPingLaunch";

	public static final String HTTP_LAUNCH_ID = "httpLaunch";

	public static final String RESYNC_ID = "resync";

	public static final String OPEN_ID = "open";

	public static final String EDIT_ID = "openGeneral";

	public static final String OPEN_AUTH_ID = "openAuth";
	
	public static final String OPEN_MGMT_INTERFACE_ID = "openMgmtInt";

	public static final String SERVICES_ID = "eqpMgrServices";

	public static final String SERVICES_UNDEPLOY_ID = "eqpMgrServicesUndeploy";

	public static final String SERVICES_REDEPLOY_ID = "eqpMgrServicesRedeploy";

		
	public static final String TRAFFIC_ID = "traffic";

	public static final String TRAFFIC_REGISTER_ID = "trfRegister";

	public static final String TRAFFIC_UNREGISTER_ID = "trfUnregister";

	public static final String TRAFFIC_ENDPOINT_SHOW_ID = "trfShow";

	public static final String TRAFFIC_EXPORTER_SHOW_ID = "trfExpShow";
	
	public static final String TRAFFIC_CONFIGURE_ID = "trfConfigure";

	public static final String TRAFFIC_UNCONFIGURE_ID = "trfUnConfigure";

	public static final String TRAFFIC_SHOW_CONFIG_ID = "trfShowConfig";
	
	public static final String SVCLOG_SHOW_ID = "svcLogShow";


	public static final String MANAGE_ID = "manageDevice";

	public static final String CONFIG_DEVICE_ID = "deviceConfig";
	
	public static final String CONTROL_ADMINSTATE_ID = "controlAdminState";

	public static final String CONTROL_SHUTDOWN_ID = "controlShutDown";

	public static final String CONTROL_REBOOT_ID = "controlReboot";

	public static final String CONTROL_RESET_ID = "controlResetFact";

	/**
	 * Drop-in keys passed to navigateDropIn by the two traffic display entries in place of a
	 * numeric target.
	 */
	public static final String TRAFFIC_ENDPOINT_SHOW_KEY = "ShowTrafficBindingKey";

	public static final String TRAFFIC_EXPORTER_SHOW_KEY = "ShowTrafficExporterBindingKey";

	public List<BaseMenuDescriptor<?>> locate() {

		// Throughout this method each icon number is its label number plus 100 (msg(24) gives icon
		// msg(124)), and each control confirmation message is the label plus 300.
		List<BaseMenuDescriptor<?>> opMenuList = new ArrayList<BaseMenuDescriptor<?>>();

		// Priority -10 is the lowest set on a top-level entry here, against 0 for the three edit
		// entries, 1 for details and 2 for the manage group.
		opMenuList.add(MenuItem.create(NEW_ACTION_ID, "eqMgrMenuAction", msg(24)).icon(msg((124))).action("onNewEquipment").priority(-10).grant(Perm.ADD("RCCore:ConfigureManagedObjects")));
		// Edit uses renderOnSelect, while the authentication and management-interface editors
		// below use renderOnlySingleSelect; all three carry write permission on
		// "RCCore:ConfigureManagedObjects".
		opMenuList.add(MenuItem.create(EDIT_ID, "eqMgrMenuAction", msg(11))
				.icon(msg((111)))
				.priority(0)
				.renderOnSelect()
				.actionEdit("editGeneral")				
				.grant(Perm.WRITE("RCCore:ConfigureManagedObjects")));
		opMenuList.add(MenuItem.create(OPEN_AUTH_ID, "eqMgrMenuAction", msg(12))
				.icon(msg((112)))
				.priority(0)
				.renderOnlySingleSelect()
				.actionEdit("editAuths")
				.grant(Perm.WRITE("RCCore:ConfigureManagedObjects")));
		opMenuList.add(MenuItem.create(OPEN_MGMT_INTERFACE_ID, "eqMgrMenuAction", msg(13))
				.icon(msg((113)))
				.priority(0)
				.renderOnlySingleSelect()
				.actionEdit("editMgmtInterfaces")
				.grant(Perm.WRITE("RCCore:ConfigureManagedObjects")));

		// Same shape as DetailsMenuLocator's fixed entry, but with the plain "details" ID instead
		// of uniqueId(...) and the "eqMgrMenuAction" module instead of "mgrMenuActions".
		opMenuList.add(MenuItem.create(DETAILS_ACTION_ID, "eqMgrMenuAction", msg(1))
				.priority(1).icon(msg((101)))
				.renderOnlySingleSelect()
				.navigate(23)
				.action("showDetails"));

		// Built with createDefault, so no module, label or icon is given here, and this method
		// attaches no permission to it.
		opMenuList.add(MenuItem
				.createDefault(EqMgrMenuLocator.DEL_ACTION_ID)
				.renderOnSelect()
				.lower().actionDelete());

			opMenuList.add(MenuItem
					.create(RESYNC_ID, "eqMgrMenuAction", msg(10))
					.icon(msg((110)))
					.renderOnSelect()
					.action("resync")
					.grant(Perm.EXECUTE("RCCore:DeviceResync")));
	
		
		// The group lists write on "RCCore:ConfigureManagedObjects" and read on
		// "RCCore:ConfigureMaintenanceLogs", the permissions the admin-state, configure and
		// maintenance-log entries use. The reboot, shutdown and reset entries carry driver-derived
		// permissions instead.
		MenuContainerDescriptor manageGroup = MenuItem
				.createContainer(MANAGE_ID, "eqMgrMenuAction", msg(26))
				.priority(2).icon(msg((126)))
				.grant(Perm.WRITE("RCCore:ConfigureManagedObjects"),
						Perm.READ("RCCore:ConfigureMaintenanceLogs"));
		
		manageGroup.add(MenuItem
						.create(CONTROL_ADMINSTATE_ID, "eqMgrMenuAction", msg(30))
						.priority(-6)
						.icon(msg((130)))
						.action("onManageAdminState")
						.grant(Perm.WRITE("RCCore:ConfigureManagedObjects")));
		
		// Add "Assign Domain" menu if MSP is enabled
		if (DomainAssignMenuLocator.isMSPEnabled())
		{
			// Takes the shared item from DomainAssignMenuLocator and sets priority -5, one above
			// the admin-state entry's -6.
			manageGroup.add(DomainAssignMenuLocator.getInstance()
					.getAccessAssignMenuItem()
					.priority(-5));
		}
		 
		manageGroup.add(MenuItem
				.create(CONFIG_DEVICE_ID, "eqMgrMenuAction",  msg(29))
				.icon(msg(129))
				.renderMethodResultsTrue("showDiscrete")
				.grant(Perm.WRITE("RCCore:ConfigureManagedObjects"))
				.action("onDiscrete"));
		
		// The only manage entry limited to a single selection, and the only one needing just read
		// permission.
		manageGroup.add(MenuItem
				.create(SVCLOG_SHOW_ID, "eqMgrMenuAction", msg(25))
				.icon(msg(125))
				.grant(Perm.READ("RCCore:ConfigureMaintenanceLogs"))
				.renderOnlySingleSelect()
				.action("showMaintenanceLog"));

		
		// Each driver permission string is cut at its first "#" to get the name passed to
		// Perm.EXECUTE. For example, "A#B" gives "A", and a value without "#" is kept whole
		// because split then returns a single element.
		String rebootPermName = DriverInterfaces.CONTROL_REBOOT.getPermission().split("#")[0];
		String shutdownPermName = DriverInterfaces.CONTROL_SHUTDOWN.getPermission().split("#")[0];
		String resetPermName = DriverInterfaces.CONTROL_RESET.getPermission().split("#")[0];
		
		// Reboot, shutdown and reset share one shape: a render-method check, a RESTRICTED
		// confirmation that passes msg(300) and msg(301) after the entry's own message, lower(),
		// and a permission derived above.
		manageGroup.add(MenuItem
				.create(CONTROL_REBOOT_ID, "eqMgrMenuAction",  msg(28))
				.icon(msg((128)))
				.renderMethodResultsTrue("showReboot")
				.actionConfirm("executeReboot", AlertType.RESTRICTED,
						msg(328),
						msg(300), msg(301)).lower()
						.grant(Perm.EXECUTE(rebootPermName)));

		manageGroup.add(MenuItem
				.create(CONTROL_SHUTDOWN_ID, "eqMgrMenuAction", msg(27))
				.icon(msg((127)))
				.renderMethodResultsTrue("showShutdown")
				.actionConfirm("executeShutdown", AlertType.RESTRICTED,
						msg(327),
						msg(300), msg(301)).lower()
						.grant(Perm.EXECUTE(shutdownPermName)));
		
		manageGroup.add(MenuItem.create(CONTROL_RESET_ID,
				"eqMgrMenuAction", msg(34))
				.icon(msg((134)))
				.renderMethodResultsTrue("showReset")
				.actionConfirm("executeReset", AlertType.RESTRICTED,
						msg(334),
						msg(300), msg(301)).lower()
						.grant(Perm.EXECUTE(resetPermName)));
		
		opMenuList.add(manageGroup);
		
		// The registration is checked on every locate call; when it is present, no services group
		// is added and the traffic group directly follows the manage group.
		if (!Registry.isRegistered(RegistryType.ADHOC, "SC-REQUIRE_APPROVAL")) {
			MenuContainerDescriptor servicesGroup = MenuItem
					.createContainer(SERVICES_ID, "eqMgrMenuAction", msg(31))
					.icon(msg((131)))
					.grant(Perm.EXECUTE("SC:ServiceDeploy"),
							Perm.EXECUTE("SC:ServiceUndeploy"));
			servicesGroup
					.add(MenuItem
							.create(EqMgrMenuLocator.SERVICES_REDEPLOY_ID,
									"eqMgrMenuAction", msg(32))
									.icon(msg((132)))
									.grant(Perm.EXECUTE("SC:ServiceDeploy")).action("onRedeployServices"));
			servicesGroup.add(MenuItem
					.create(EqMgrMenuLocator.SERVICES_UNDEPLOY_ID,
							"eqMgrMenuAction", msg(33))
							.icon(msg((133)))
							.grant(Perm.EXECUTE("SC:ServiceUndeploy")).action("onUndeployServices"));
			opMenuList.add(servicesGroup);
		}

		// The container is gated by "showTFA" and single selection and lists the three TA
		// permissions used by register, unregister and display. The configure entries below use
		// "TA:UpdateConfiguration" and "TA:ShowConfiguration", which the container does not list.
		MenuContainerDescriptor trafficGroup = MenuItem
				.createContainer(TRAFFIC_ID, "eqMgrMenuAction", msg(15))
				.renderMethodResultsTrue("showTFA")
				.icon(msg((115)))
				.renderOnlySingleSelect()
				.grant(Perm.EXECUTE("TA:RegisterExporter"),
						Perm.EXECUTE("TA:UnregisterExporter"),
						Perm.EXECUTE("TA:DisplayTraffic"));

		trafficGroup.add(MenuItem
				.create(TRAFFIC_REGISTER_ID, "eqMgrMenuAction", msg(16))
				.icon(msg((116)))
				.action("registerExporter")
				.grant(Perm.EXECUTE("TA:RegisterExporter"))
				.renderMethodResultsTrue("showRegistered"));

		trafficGroup.add(MenuItem
				.create(TRAFFIC_UNREGISTER_ID, "eqMgrMenuAction", msg(17))
				.icon(msg((117)))
				.action("unregisterExporter")
				.grant(Perm.EXECUTE("TA:UnregisterExporter"))
				.renderMethodResultsTrue("showUnregistered"));
		
		// Names the "mgrMenuActions" module, which DetailsMenuLocator registers, rather than this
		// class's "eqMgrMenuAction", and opens a drop-in by key with no render condition of its
		// own.
		trafficGroup.add(MenuItem
				.create(EqMgrMenuLocator.TRAFFIC_ENDPOINT_SHOW_ID, "mgrMenuActions", msg(23))
				.icon(msg((123)))
				.priority(1)
				.grant(Perm.EXECUTE("TA:DisplayTraffic")).navigateDropIn(
						EqMgrMenuLocator.TRAFFIC_ENDPOINT_SHOW_KEY));
		

		trafficGroup.add(MenuItem
				.create(EqMgrMenuLocator.TRAFFIC_EXPORTER_SHOW_ID, "eqMgrMenuAction",  msg(35))
				.icon(msg((135)))
				.priority(2)
				.grant(Perm.EXECUTE("TA:DisplayTraffic"))
				.navigateDropIn(EqMgrMenuLocator.TRAFFIC_EXPORTER_SHOW_KEY)
				.renderMethodResultsTrue("showUnregistered"));


		trafficGroup.add(MenuItem
				.create(TRAFFIC_CONFIGURE_ID, "eqMgrMenuAction", msg(36))
				.icon(msg((136)))
				.action("configureTraffic")
				.grant(Perm.EXECUTE("TA:UpdateConfiguration"))
				.renderOnlySingleSelect());

		trafficGroup.add(MenuItem
				.create(TRAFFIC_UNCONFIGURE_ID,
						"eqMgrMenuAction", msg(37))
						.icon(msg((137)))
						.action("unconfigureTraffic")
						.grant(Perm.EXECUTE("TA:UpdateConfiguration"))
						.renderOnlySingleSelect());

		trafficGroup.add(MenuItem
				.create(TRAFFIC_SHOW_CONFIG_ID,
						"eqMgrMenuAction", msg(38))
						.icon(msg((138)))
						.action("showconfigureTraffic")
						.grant(Perm.EXECUTE("TA:ShowConfiguration"))
						.renderOnlySingleSelect());

		// Traffic is always added last, whether or not the services group was built.
		opMenuList.add(trafficGroup);
		return opMenuList;
	}

}
