/*
 * Menu actions for the equipment manager: each public handler reads the current selection and
 * opens a popup, such as an editor, a performance dashboard, a ping, HTTP, MIB or terminal tool,
 * or a view that runs a task definition. The isShow* predicates decide which menu entries are
 * offered, and several depend on each other. The micache field is filled only by isShowCutThru and
 * then read by the per-protocol predicates. Exporter registration is asynchronous: the returned
 * token is registered with this object as listener under a user key, and onMessage later reports
 * the outcome. Services and the equipment-manager message bundle are fetched lazily.
 */
package com.obviro.netview.app.eqmgr;

import com.obviro.ddi.DriverInterfaces;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.eqmgr.configure.DiscreteTreeView;
import com.obviro.netview.app.eqmgr.view.AdminStateView;
import com.obviro.netview.app.eqmgr.view.EqAuthView;
import com.obviro.netview.app.eqmgr.view.EqGeneralView;
import com.obviro.netview.app.eqmgr.view.EqMgmtInterfaceView;
import com.obviro.netview.app.eqmgr.view.EqpMgrEditor;
import com.obviro.netview.app.maintenancelog.MaintenanceLogView;
import com.obviro.netview.app.service.view.ServiceInputAction;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.details.DetailsViewManager;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.netview.ui.component.rc.apm.chart.KPIChartView;
import com.obviro.netview.ui.component.rc.cutthru.HTTPResourceView;
import com.obviro.netview.ui.component.rc.cutthru.PingResourceView;
import com.obviro.netview.ui.component.rc.mibbrowser.MibBrowser;
import com.obviro.netview.ui.component.rc.terminal.TerminalView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.directaccess.IDirectAccessService;
import com.obviro.nvsi.directaccess.model.DirectAccessParams;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.monitor.IMonitorService;
import com.obviro.nvsi.traffic.ITrafficService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.interfaces.equipment.configure.IDiscreteCategoryService;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Action implementation for the equipment manager menu.
 *
 */
@SuppressWarnings("unchecked")
public class EqMgrActionImpl extends BaseMenuActionImpl implements Serializable,
	IMessageListener<Topic> {

    private static final long serialVersionUID = -3663808958208108242L;

    public static final String FACTORY_ID = "eqMgrMenuAction";

    /**
     * The user keys passed with a completion token to registerActionComplete; onMessage switches
     * on them to know which asynchronous operation finished.
     */
    private static final int DELETE_KEY = 1;

    private static final int LINK_KEY = 2;

    private static final int REGISTER_KEY = 3;

    private static final int UNREGISTER_KEY = 4;

    /**
     * List of states where cut throughs are not allowed
     */
    private static final Set<String> NO_CUT_STATES = Sets.newHashSet( "Decommissioned", "Planned",
	    "Suspended");

    public static final String MSG_CATEGORY = "eqmgr.action";

    IMonitorService monitorService;

    IDSIService dsiService;

    IDirectAccessService daService;

    IResourceService resService;

    IAuthenticationService authService;

    ITrafficService trafficService;

    IMessages msg;

    IMessages msgPerf;

    /**
     * Management-interface protocol sets keyed by entity ID, filled only in isShowCutThru. A null
     * value is stored when the lookup finds none, so containsKey separates "looked up, nothing
     * found" from "not looked up yet". Nothing here removes entries, so results last for the life
     * of this instance.
     */
    Map<String, Set<ProtocolType>> micache = Maps.newHashMap();

    /**
     * Owner names loaded from the discrete category service the first time isShowDiscrete needs
     * them, then reused; null means not loaded yet.
     */
    List<String> discreteOwners;

    /**
     * Loads the equipment-manager bundle into msg and the performance-dashboard bundle into
     * msgPerf; most later methods that use msg reload it first if it has become null.
     */
    public EqMgrActionImpl() {
	msg = MessageFactory.loadByType("EquipmentManager");
	msgPerf = MessageFactory.loadByType("PMDashboardView");
    }

    /**
     * Opens the equipment editor for a new entry in a GenericPopup titled with message 1 of
     * "eqmgr.action.new".
     */
    public void onNewEquipment(ActionEvent event) {
	final EqpMgrEditor boe = EqpMgrEditor.create(getHandler());
	getView().display(
		new GenericPopup(msg.get("eqmgr.action.new",
			1), null, boe));
    }

    public void showPerformance(ActionEvent event) {
	showPerformancePopup(false);
    }

    public void showTopTalkers(ActionEvent event) {
	showPerformancePopup(true);
    }

    /**
     * Shared by showPerformance (false) and showTopTalkers (true), the flag being the third
     * APMDashboard argument. A null or empty selection does nothing. Any exception while building
     * or displaying the dashboard is reported as message 101 of "eqmgr.action", not as the
     * exception text.
     */
    private void showPerformancePopup(boolean isTopTalkers) {
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null && entities.size() > 0) {
	    try {
		APMDashboard dash = new APMDashboard(false, true,
			isTopTalkers);
		dash.setCopy(false);
		dash.selection(entities);
		dash.setDefaultViewName(dash.getTitle());
		dash.setSize(900, 675);
		getView().display(
			new AsyncPopup(msgPerf.get("performance.dashboards",
				16), null, dash));

	    } catch (Exception e) {
		if (msg == null) {
		    msg = MessageFactory.loadByType("EquipmentManager");
		}
		Notify.getInstance().error(msg.get("eqmgr.action", 101));
	    }
	}

    }

    /**
     * Charts only the first selected entity. The title label depends on the type: a Port shows its
     * port name, an Interface its interface name, and anything else its IP address, or its name
     * when the IP value is null. For example, an equipment entry with no IP value is titled with
     * its name.
     */
    public void showKPI(ActionEvent event) {
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null && entities.size() > 0) {
	    BeanEntity entity = entities.get(0);
	    // The empty default is overwritten in every branch; it can end as null when both the IP
	    // address and the name are missing.
	    String deviceId = "";

	    if (entity.getEntityType().equals("Port")) {
		deviceId = entity.getValue("RedCell.Config.Port_Name");
	    } else if (entity.getEntityType().equals("Interface")) {
		deviceId = entity.getValue("RedCell.Config.Interface_Name");
	    } else {
		deviceId = entity.getValue("RedCell.Config.EquipmentManager_IPAddress");
		if (deviceId == null)
		    deviceId = entity.getValue("RedCell.Config.EquipmentManager_Name");
	    }

	    getView().display(
		    new AsyncPopup(msgPerf.fetch(
			    "view.keymetric.title",
			    new String[] { deviceId }), null, KPIChartView
				    .create(entity)));
	}
    }

    /**
     * Pushes the first selected entity onto the details view manager registered as "detviewmgr"; a
     * failed lookup, cast or navigation is shown using the exception's message.
     */
    public void showDetails(ActionEvent event) {
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null && entities.size() > 0) {
	    try {
		DetailsViewManager vm = (DetailsViewManager) ComponentRegistry
			.get("detviewmgr");
		vm.addNavigation(entities.get(0));
	    } catch (Exception e) {
		Notify.getInstance().error(e.getMessage());
	    }
	}
    }

    /**
     * The non-empty check uses the full selection, but the log is opened for getSingleSelection's
     * entity ID.
     */
    public void showMaintenanceLog(ActionEvent event) {
	try {
	    List<BeanEntity> entities = getCurrentSelection();
	    if (entities != null && entities.size() > 0) {
		BeanEntity entity = getSingleSelection();
		MaintenanceLogView slView = new MaintenanceLogView(entity
			.getEntityID(), getHandler());
		getView().display(
			new AsyncPopup(null, null, slView));
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    getAlerts().error(e.getMessage());
	}
    }

    /**
     * False unless a single entity is selected. The first such call queries the service for
     * discrete owners. The result is true only when the entity has an owner value and that owner
     * is in the cached list.
     */
    public boolean isShowDiscrete() {
	if (!isSingleSelected()) {
	    return Boolean.FALSE;
	}
	if (discreteOwners == null) {
	    discreteOwners = ServiceFactory.get(
		    IDiscreteCategoryService.class).findDiscreteOwners();
	}
	String owner = getSingleSelection().getValue(
		"RedCell.Config.EquipmentManager_Owner");
	return owner != null && discreteOwners.contains(owner);
    }

    /**
     * Collects the entity IDs of every selected entity, in selection order, and opens one
     * admin-state view for all of them; failures are printed and raised as an alert.
     */
    public void onManageAdminState(ActionEvent e) {
	try {
	    List<BeanEntity> entities = getCurrentSelection();
	    if (entities != null && entities.size() > 0) {
		List<String> entityOIDs = new ArrayList<String>();
		for (BeanEntity entity : entities) {
		    entityOIDs.add(entity.getEntityID());
		}
		AdminStateView adminView = new AdminStateView(entityOIDs,
			getHandler());
		getView().display(
			new AsyncPopup(null, null, adminView));
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	    getAlerts().error(ex.getMessage());
	}
    }

    /**
     * Both deploy actions delegate to ServiceInputAction factories and open them asynchronously,
     * titled with messages 103 and 104.
     */
    public void onRedeployServices(ActionEvent e) {
	showPopupAsync(msg.get("eqmgr.action", 103), null, ServiceInputAction
		.redeployServices(getHandler()));
    }

    public void onUndeployServices(ActionEvent e) {
	showPopupAsync(msg.get("eqmgr.action", 104), null, ServiceInputAction
		.undeployServices(getHandler()));
    }

    /**
     * Needs a single selection; the title is the "configuration" message, a colon and the
     * equipment name.
     */
    public void onDiscrete(ActionEvent e) {
	getView().display(
		new GenericPopup(msg.get("eqmgr.action", "configuration")
			+ ": "
			+ getSingleSelection().getValue(
				"RedCell.Config.EquipmentManager_Name"), null, DiscreteTreeView
			.create(getSingleSelection())));
    }

    /**
     * True for a single selection when at least one of shutdown, reboot or reset is supported, so
     * the control submenu appears only if it has an entry.
     */
    public boolean isShowControl() {
	if (isSingleSelected()) {
	    return isShowShutdown() || isShowReboot() || isShowReset();
	}
	return Boolean.FALSE;
    }

    /**
     * Reads the capability mask as a Long and asks the matching DriverInterfaces constant whether
     * the bit for that control is supported; the reset and reboot predicates below differ only in
     * the constant.
     */
    public boolean isShowShutdown() {
	if (isSingleSelected()) {
	    Long cMask = (Long) getSingleSelection().getAttribute(
		    "RedCell.Config.EquipmentManager_CapabilityMask").getTypedValue();
	    if (DriverInterfaces.CONTROL_SHUTDOWN.isSupported(cMask)) {
		return Boolean.TRUE;
	    }
	}
	return Boolean.FALSE;
    }

    public boolean isShowReset() {
	if (isSingleSelected()) {
	    Long cMask = (Long) getSingleSelection().getAttribute(
		    "RedCell.Config.EquipmentManager_CapabilityMask").getTypedValue();
	    if (DriverInterfaces.CONTROL_RESET.isSupported(cMask)) {
		return Boolean.TRUE;
	    }
	}
	return Boolean.FALSE;
    }

    public boolean isShowReboot() {
	if (isSingleSelected()) {
	    Long cMask = (Long) getSingleSelection().getAttribute(
		    "RedCell.Config.EquipmentManager_CapabilityMask").getTypedValue();
	    if (DriverInterfaces.CONTROL_REBOOT.isSupported(cMask)) {
		return Boolean.TRUE;
	    }
	}
	return Boolean.FALSE;
    }

    /**
     * For a single selection, returns false at once when the administrative state is in
     * NO_CUT_STATES, for example "Planned". Otherwise the first call for an entity ID asks the
     * resource service for its management interfaces, caches the answer (even null) and returns
     * whether it is non-null; later calls answer from the cache.
     */
    public boolean isShowCutThru() {
	if (isSingleSelected()) {
	    String id = getSingleSelection().getEntityID();
	    String adminState = getSingleSelection().getValue(
		    "RedCell.Config.EquipmentManager_AdministrativeState");
	    if (StringUtils.isNotEmpty(adminState)
		    && NO_CUT_STATES.contains(adminState))
		return Boolean.FALSE;

	    if (!micache.containsKey(id)) {
		// The lookup and put run while holding the lock on micache.
		synchronized (micache) {
		    Set<ProtocolType> types = ServiceFactory.get(
			    IResourceService.class).findManagementInterfaces(
			    id);
		    micache.put(id, types);
		    return types != null;
		}
	    } else {
		return micache.get(id) != null;
	    }
	}
	return Boolean.FALSE;
    }

    /**
     * Reads only micache, so it returns false for an entity that isShowCutThru has not yet looked
     * up; true needs a cached set that contains ICMP. The SNMP, CLI and HTTP predicates below work
     * the same way with their own protocol test.
     */
    public boolean isShowPing() {
	if (isSingleSelected()) {
	    String id = getSingleSelection().getEntityID();
	    return micache.containsKey(id) && ProtocolType.hasICMP(micache.get(id));
	}
	return Boolean.FALSE;
    }

    public boolean isShowSNMP() {
	if (isSingleSelected()) {
	    String id = getSingleSelection().getEntityID();
	    return micache.containsKey(id) && ProtocolType.hasSNMP(micache.get(id));
	}
	return Boolean.FALSE;
    }

    public boolean isShowCLI() {
	if (isSingleSelected()) {
	    String id = getSingleSelection().getEntityID();
	    return micache.containsKey(id) && ProtocolType.hasCLI(micache.get(id));
	}
	return Boolean.FALSE;
    }

    public boolean isShowHTTP() {
	if (isSingleSelected()) {
	    String id = getSingleSelection().getEntityID();
	    return micache.containsKey(id) && ProtocolType.hasHTTP(micache.get(id));
	}
	return Boolean.FALSE;
    }

    /**
     * The title uses the entity's name from the NVManager summary map; the address passed to the
     * ping view may be null when getIPAddress finds none.
     */
    public void launchPing(ActionEvent event) {
	try {
	    if (isSingleSelected()) {
		final BeanEntity entity = getSingleSelection();
		BeanSummary summary = NVManager.getInstance().getSummary().get(
			entity.getEntityID());
		showPopupAsync("Ping: " + summary.getName(),
			"/images/application/ping.png", new PingResourceView(
				getIPAddress(entity)));
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    getAlerts().error(e.getMessage());
	}
    }

    /**
     * Unlike ping, the HTTP/S view is given the whole entity rather than an address.
     */
    public void launchHTTP(ActionEvent event) {
	try {
	    if (isSingleSelected()) {
		final BeanEntity entity = getSingleSelection();
		BeanSummary summary = NVManager.getInstance().getSummary().get(
			entity.getEntityID());
		showPopupAsync("HTTP/S: " + summary.getName(),
			"/images/contextmenu/httpcut.png", new HTTPResourceView(
				entity));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    getAlerts().error(e.getMessage());
	}
    }

    /**
     * Runs only when exactly one entity is selected; exceptions are printed but no alert is shown.
     */
    public void launchMib(ActionEvent event) {
	try {
	    List<BeanEntity> entities = getCurrentSelection();
	    if (entities != null && entities.size() == 1) {
		BeanEntity selection = entities.get(0);
		final MibBrowser editor = MibBrowser.create(selection
			.getEntityID(), getIPAddress(selection));

		if (msg == null)
		    msg = MessageFactory.loadByType("EquipmentManager");
		String title = msg.get("menu.eqmgr", 8) + " ("
			+ getIPAddress(selection) + ")";
		final AsyncPopup popup = new AsyncPopup(title, msg.get(
			"menu.eqmgr", 108), editor);
		getView().display(popup);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Storage arrays keep their address under a "STORAGE-StorageArray$$"-prefixed attribute name,
     * other types under the plain name. Returns null when the attribute is absent or its value is
     * null.
     */
    private String getIPAddress(BeanEntity selection) {
	String ipAttrName;
	if (selection.getEntityType().equals(
		"STORAGE-StorageArray"))
	    ipAttrName = "STORAGE-StorageArray$$RedCell.Config.EquipmentManager_IPAddress";
	else
	    ipAttrName = "RedCell.Config.EquipmentManager_IPAddress";
	BeanAttribute ipAddress = selection.getAttribute(ipAttrName);
	if (ipAddress != null && ipAddress.getValue() != null)
	    return ipAddress.getValue();
	return null;
    }

    /**
     * A null selection does nothing. With one entity, the editor for that entity opens after
     * ServiceFactory impersonates its domain, titled with its name. Any other size, empty
     * included, opens the bulk EqGeneralView over all selected entities.
     */
    public void editGeneral(ActionEvent event) {
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null) {
	    if (msg == null) {
		msg = MessageFactory.loadByType("EquipmentManager");
	    }
	    if (entities.size() == 1) {
		ServiceFactory.impersonateDomain(entities.get(0));
		EqpMgrEditor boe = EqpMgrEditor.create(entities.get(0)
			.getEntityID(), getHandler());

		getView().display(
			new AsyncPopup(msg.fetch(
				"eqmgr.action.edit.title",
				new String[] { entities.get(0).getValue(
					"RedCell.Config.EquipmentManager_Name") }),
				null, boe));
	    } else {
		getView()
			.display(
				new AsyncPopup(msg
					.get("eqmgr.action.general.title"),
					null, new EqGeneralView(
						"EquipmentManager", entities,
						getHandler())));
	    }
	}
    }

    /**
     * Opens a terminal for exactly one selection. Owner and IP come from the prefixed attribute
     * names for storage arrays, and the owner stays empty when its attribute is absent. After the
     * session is initialized there are three outcomes. An empty model with an "authentication not
     * setup" message gives error 102, and any other empty model opens a terminal with no session
     * parameters. An error gives error 103 plus the IP. Otherwise the terminal opens with the
     * returned parameters. Terminal popups are unpadded and not draggable.
     */
    public void launchTerminal(ActionEvent event) {
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null && entities.size() == 1) {
	    BeanEntity selection = entities.get(0);

	    // Determine whether we get the initial sessionParams from
	    // the EquipmentManager or the Storagearray entity
	    String ownerAttrName;
	    String ipAttrName;
	    String owner = "";
	    if (selection.getEntityType().equals(
		    "STORAGE-StorageArray")) {
		ownerAttrName = "STORAGE-StorageArray$$RedCell.Config.EquipmentManager_Owner";
		ipAttrName = "STORAGE-StorageArray$$RedCell.Config.EquipmentManager_IPAddress";
	    } else {
		ownerAttrName = "RedCell.Config.EquipmentManager_Owner";
		ipAttrName = "RedCell.Config.EquipmentManager_IPAddress";
	    }

	    BeanAttribute ownerAttr = selection.getAttribute(ownerAttrName);
	    if (ownerAttr != null) {
		owner = selection.getAttribute(ownerAttrName)
			.getValue();
	    }
	    try {
		DirectAccessParams sessionParams = getDAService()
			.initializeSession(selection.getEntityID(),
				selection.getAttribute(ipAttrName)
					.getValue(), owner);

		if (msg == null)
		    msg = MessageFactory.loadByType("EquipmentManager");
		String title = msg.get("eqmgr.action.directaccess", 101,
			new String[] { selection.getAttribute(ipAttrName)
				.getValue() });

		// The empty-model test comes before hasError, so an error response with an empty model is
		// handled by its message text, not by error 103.
		if (sessionParams.getModel().size() == 0) {
		    if (sessionParams.getResponse().getMessage().contains(
			    "authentication not setup")) {
			Notify.getInstance()
				.error(
					msg.get(
						"eqmgr.action.directaccess",
						102));
		    } else {
			final AsyncPopup popup = new AsyncPopup(title, "",
				new TerminalView(selection, null));
			popup.setStyle(PopupStyle.DEFAULT_NO_PAD);
			popup.setDraggable(false);
			getView().display(
				popup);
		    }
		} else if (sessionParams.hasError()) {
		    Notify.getInstance().error(
			    msg.get("eqmgr.action.directaccess", 103) + " "
				    + selection.getAttribute(ipAttrName)
					    .getValue());
		} else {
		    final AsyncPopup popup = new AsyncPopup(title, "",
			    new TerminalView(selection, sessionParams));
		    popup.setStyle(PopupStyle.DEFAULT_NO_PAD);
		    popup.setDraggable(false);
		    getView().display(popup);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Looks up one fixed task definition ID; a null result is treated as the operation not being
     * available to the user. If found, a task execution view for the whole selection opens, with
     * false as its third argument where configureAction passes true.
     */
    public void resync(ActionEvent event) {
	if (getCurrentSelection().size() > 0) {
	    if (msg == null) {
		msg = MessageFactory.loadByType("EquipmentManager");
	    }
	    BeanEntity task = getDSIService().getEntityByID(
		    "RC-TaskDef", null,
		    "com.obviro.redcell.inventory.task.TaskDefinition::kgN97-x70G03-5i2.1745");

	    if (task == null) {
		Notify.getInstance().error(
			"The selected Operation (Resync) is not allowed/available for the user");
	    } else {

		DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
			(getCurrentSelection()), task, false);

		String title = msg.get("menu.eqmgr", 10);

		getView().display(new AsyncPopup(
			title, null,
			taskView));
	    }
	}
    }

    /**
     * Runs the shutdown task definition on the whole selection. The task view is handed the popup
     * it sits in before that popup is displayed; reboot below follows the same steps with its own
     * task and title.
     */
    public void executeShutdown(ActionEvent event) {
	if (getCurrentSelection().size() > 0) {
	    if (msg == null) {
		msg = MessageFactory.loadByType("EquipmentManager");
	    }
	    BeanEntity task = getDSIService().getEntityByID(
		    "RC-TaskDef", null,
		    "com.obviro.redcell.inventory.task.TaskDefinition::CONTROL_DEVICE_SHUTDOWN");

	    if (task == null) {
		Notify.getInstance().error(
			"Shutdown feature is not installed or licensed");
	    } else {
		DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
			(getCurrentSelection()), task);
		String title = msg.get("menu.eqmgr", 27);
		AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);
		taskView.setPopupReference(asyncPopup);
		getView().display(asyncPopup);
	    }
	}
    }

    public void executeReboot(ActionEvent event) {
	if (getCurrentSelection().size() > 0) {
	    if (msg == null) {
		msg = MessageFactory.loadByType("EquipmentManager");
	    }
	    BeanEntity task = getDSIService().getEntityByID(
		    "RC-TaskDef", null,
		    "com.obviro.redcell.inventory.task.TaskDefinition::CONTROL_DEVICE_REBOOT");

	    if (task == null) {
		Notify.getInstance().error(
			"Reboot feature is not installed or licensed");
	    } else {

		DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
			(getCurrentSelection()), task);
		String title = msg.get("menu.eqmgr", 28);
		AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);
		taskView.setPopupReference(asyncPopup);
		getView().display(asyncPopup);
	    }
	}
    }

    /**
     * Does not run the reset task here; after checking that the task exists it shows a restricted
     * confirmation whose accept action is an EL expression naming this bean by FACTORY_ID, for
     * example "#{entityManager.menuManager.impl['eqMgrMenuAction'].executeConfirmedReset}".
     * FACTORY_ID must therefore match the key this action is registered under in the menu manager.
     */
    public void executeReset(ActionEvent event) {
	if (getCurrentSelection().size() > 0) {
	    if (msg == null) {
		msg = MessageFactory.loadByType("EquipmentManager");
	    }
	    BeanEntity task = getDSIService().getEntityByID(
		    "RC-TaskDef", null,
		    "com.obviro.redcell.inventory.task.TaskDefinition::CONTROL_DEVICE_RESET");

	    if (task == null) {
		Notify.getInstance().error(
			"Reset to Factory feature is not installed or licensed");
	    } else {

		Confirmation confirm = Confirmation
			.createUserMenuItemConfirm(
				"#{entityManager.menuManager.impl['"
					+ FACTORY_ID
					+ "'].executeConfirmedReset}",
				AlertType.RESTRICTED, msg.get("menu.eqmgr",
					335), msg.get("menu.eqmgr", 300),
				msg.get("menu.eqmgr", 301));

		if (confirm != null) {
		    getView().display(new AlertPanel<>(confirm
			    .getAlertType(), (confirm)));
		}
	    }
	}
    }

    /**
     * Reached through the confirmation's expression as a separate action call, so the selection
     * and the task's availability are checked again before the reset task view opens with title
     * message 34.
     */
    public void executeConfirmedReset(ActionEvent event) {
	if (getCurrentSelection().size() > 0) {
	    if (msg == null) {
		msg = MessageFactory.loadByType("EquipmentManager");
	    }
	    BeanEntity task = getDSIService().getEntityByID(
		    "RC-TaskDef", null,
		    "com.obviro.redcell.inventory.task.TaskDefinition::CONTROL_DEVICE_RESET");

	    if (task == null) {
		Notify.getInstance().error(
			"Reset to Factory feature is not installed or licensed");
	    } else {

		DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
			(getCurrentSelection()), task);
		String title = msg.get("menu.eqmgr", 34);
		AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);
		taskView.setPopupReference(asyncPopup);
		getView().display(asyncPopup);
	    }
	}
    }

    /**
     * Opens the authentication editor for a single selection, titled with the entity's summary
     * name and given the handler; editMgmtInterfaces below does the same for management
     * interfaces.
     */
    public void editAuths(ActionEvent event) {

	if (isSingleSelected()) {
	    List<BeanEntity> entities = getCurrentSelection();
	    if (entities != null) {
		if (msg == null) {
		    msg = MessageFactory.loadByType("EquipmentManager");
		}

		String title = msg.fetch("eqmgr.action.auth.title",
			new String[] { NVManager.getInstance().getSummary().get(
				entities.get(0).getEntityID()).getName() });

		getView()
			.display(
				new AsyncPopup(title,
					"/images/application/locked.png",
					new EqAuthView(entities.get(0),
						getHandler())));
	    }
	}
    }

    public void editMgmtInterfaces(ActionEvent event) {

	if (isSingleSelected()) {
	    List<BeanEntity> entities = getCurrentSelection();
	    if (entities != null) {
		if (msg == null) {
		    msg = MessageFactory.loadByType("EquipmentManager");
		}
		String title = msg.fetch("eqmgr.action.mgmt.interface.title",
			new String[] { NVManager.getInstance().getSummary().get(
				entities.get(0).getEntityID()).getName() });
		getView()
			.display(
				new AsyncPopup(title,
					"/images/application/globe-network.png",
					new EqMgmtInterfaceView(
						entities.get(0),
						getHandler())));
	    }
	}
    }

    // ///////// SERVICES
    private IMonitorService getMonitorService() {
	if (monitorService == null)
	    monitorService = ServiceFactory.get(IMonitorService.class);
	return monitorService;

    }

    /**
     * Each service getter fetches its service from ServiceFactory on first use and keeps it in the
     * field for later calls.
     */
    private IDSIService getDSIService() {
	if (dsiService == null) {
	    dsiService = ServiceFactory.get(IDSIService.class);
	}
	return dsiService;
    }

    private IDirectAccessService getDAService() {
	if (daService == null) {
	    daService = ServiceFactory.get(IDirectAccessService.class);
	}
	return daService;
    }

    /**
     * Handles completion messages registered with a user key. The payload is cast to
     * PayloadAction, and keys below zero or not listed are ignored. Delete, register and
     * unregister each raise a success alert or an error alert with the action's error message
     * appended, then refresh. Link discovery only raises a success alert. Any exception, such as a
     * failed cast, is only printed.
     */
    @Override
    public void onMessage(Message message) {
	try {
	    PayloadAction action = (PayloadAction) message.getPayload();
	    if (message.getUserKey() > -1) {
		switch (message.getUserKey()) {
		    case DELETE_KEY:

			if (action.isSuccess()) {
			    getAlerts(message).success(
				    msg.get("eqmgr.action", "deleted"));
			} else {
			    getAlerts(message)
				    .error(
					    msg.get("eqmgr.action",
						    "deleted.error")
						    + " " + action.getError().getMessage());
			}

			refresh();
			break;
		    case LINK_KEY:
			getAlerts(message).success(
				msg.get("eqmgr.action", "linkDiscoveryCompleted"));
			break;
		    case REGISTER_KEY:

			if (action.isSuccess()) {
			    getAlerts(message).success(
				    msg.get("eqmgr.action", "registered"));
			} else {
			    getAlerts(message).error(
				    msg.get("eqmgr.action", "registered.error")
					    + " " + action.getError().getMessage());
			}

			refresh();
			break;
		    case UNREGISTER_KEY:
			if (action.isSuccess()) {
			    getAlerts(message).success(
				    msg.get("eqmgr.action", "unregistered"));
			} else {
			    getAlerts(message).error(
				    msg.get("eqmgr.action", "unregistered.error")
					    + " "
					    + action.getError().getMessage());
			}
			refresh();
			break;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private ITrafficService getTrafficService() {
	if (trafficService == null) {
	    trafficService = ServiceFactory.get(ITrafficService.class);
	}
	return trafficService;
    }

    /**
     * Only the first selected entity is registered. Its OID is sent to the traffic service, and
     * the returned token is registered with this object under REGISTER_KEY, so the result arrives
     * later in onMessage.
     */
    public void registerExporter(ActionEvent event) {
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null && entities.size() > 0) {
	    ReturnParams params = getTrafficService().registerExporter(
		    EntityFunctions.toOid().apply(entities.get(0)), true);
	    getListenerFactory().registerActionComplete(params.getToken(),
		    this, REGISTER_KEY, true);
	}
    }

    /**
     * Uses the same registerExporter call with false, and listens under UNREGISTER_KEY so
     * onMessage reports it as an unregistration.
     */
    public void unregisterExporter(ActionEvent event) {
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null && entities.size() > 0) {
	    ReturnParams params = getTrafficService().registerExporter(
		    EntityFunctions.toOid().apply(entities.get(0)), false);
	    getListenerFactory().registerActionComplete(params.getToken(),
		    this, UNREGISTER_KEY, true);
	}
    }

    /**
     * The three traffic actions differ only in the task definition ID and the title message number
     * (36, 37, 38) handed to configureAction.
     */
    public void configureTraffic(ActionEvent event) {
	configureAction(event, "com.obviro.redcell.inventory.task.TaskDefinition::TFA_CONFIG_GLOBAL", 36);
    }

    public void unconfigureTraffic(ActionEvent event) {
	configureAction(event, "com.obviro.redcell.inventory.task.TaskDefinition::TFA_REMOVE_GLOBAL", 37);
    }

    public void showconfigureTraffic(ActionEvent event) {
	configureAction(event, "com.obviro.redcell.inventory.task.TaskDefinition::TFA_SHOW_GLOBAL", 38);
    }

    /**
     * Returns false when "TFA" is registered in the ADHOC registry; otherwise it returns whether
     * anything is selected. The register, unregister and display predicates below all start from
     * this result.
     */
    public boolean isShowTFA() {
	if (Registry.isRegistered(RegistryType.ADHOC, "TFA")) {
	    return false;
	}
	return isSelected();
    }

    /**
     * Decided by the first selected entity's TA_Exporter_Registered value: shown when it is false
     * or null. With isShowUnregistered, shown when it is true or null, a null value offers both
     * entries and a set value offers exactly one.
     */
    public boolean isShowRegistered() {
	if (!isShowTFA()) {
	    return false;
	}

	// Shown unless TA_Exporter_Registered is true
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null && entities.size() > 0) {
	    Boolean enabled = (Boolean) entities.get(0).getTypedValue(
		    "TA_Exporter_Registered");
	    return enabled != null ? !enabled : true;
	}
	return false;
    }

    public boolean isShowUnregistered() {
	if (!isShowTFA()) {
	    return false;
	}
	// Shown unless TA_Exporter_Registered is false
	List<BeanEntity> entities = getCurrentSelection();
	if (entities != null && entities.size() > 0) {
	    Boolean enabled = (Boolean) entities.get(0).getTypedValue(
		    "TA_Exporter_Registered");
	    return enabled != null ? enabled : true;
	}
	return false;
    }

    /**
     * Equivalent to isShowTFA.
     */
    public boolean isShowDisplay() {
	if (!isShowTFA()) {
	    return false;
	}
	return true;
    }

    /**
     * Finds the task definition by ID and reports it as unavailable when the lookup returns null.
     * Otherwise it opens a task execution view over the whole selection, titled with message
     * msgNum of "menu.eqmgr". An empty selection does nothing.
     */
    private void configureAction(ActionEvent event, String taskID, int msgNum) {
	if (getCurrentSelection().size() > 0) {
	    BeanEntity task = getDSIService().getEntityByID(
		    "RC-TaskDef", null, taskID);
	    if (task == null) {
		Notify.getInstance().error(
			"The selected Operation is not allowed/available for the user");
	    } else {
		DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
			(getCurrentSelection()), task, true);
		String title = msg.get("menu.eqmgr", msgNum);
		getView().display(new AsyncPopup(
			title, null,
			taskView));
	    }
	}

    }
}
