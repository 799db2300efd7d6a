/*
 * Seeds the stored details-view layouts and widget configurations that drive the per-entity
 * details screens. createDetailsBranding is the entry point. createDefaultDetailsViews first
 * deletes every saved view through IDetailsViewService.removeAll, then runs a fixed sequence of
 * create*Details builders; each one assembles DetailsTab objects from general, entity and custom
 * widgets and saves a DetailsView for an entity type or a type/subtype pair.
 * createWidgetConfigurations then saves GeneralWidgetConfig attribute groupings, built by the
 * get*Categories helpers, and EntityWidgetConfig column settings. Last, a revision number is
 * recorded under a fixed key and the unit of work obtained from Factory is committed.
 */
package com.obviro.netview.common.branding;

import com.obviro.common.binder.Factory;
import com.obviro.common.domain.IClosablePersistenceContext;
import com.obviro.common.domain.IUnitOfWork;
import com.obviro.netview.app.action.snapin.ActionHistorySnapin;
import com.obviro.netview.app.action.snapin.TaskDataSnapin;
import com.obviro.netview.app.adaptivecli.editor.script.ReadOnlyScriptView;
import com.obviro.netview.app.auth.snapin.AuthEquipmentSnapin;
import com.obviro.netview.app.eqmgr.snapin.EqMgrVlanNetworkSummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentConfigSummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentLicenseLogSummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentPowerSupplySummary;
import com.obviro.netview.app.eqmgr.snapin.EquipmentResponseSummary;
import com.obviro.netview.app.eqmgr.snapin.ShowDataSummary;
import com.obviro.netview.app.eventmgmt.AlarmDetailsWidget;
import com.obviro.netview.app.eventmgmt.snapin.AdvisoryTextDetails;
import com.obviro.netview.app.eventmgmt.snapin.CorrelationGeneralWidget;
import com.obviro.netview.app.eventmgmt.snapin.HistoryBindingsDetails;
import com.obviro.netview.app.eventmgmt.snapin.MibTextDetails;
import com.obviro.netview.app.eventrules.EventRulesDetailsWidget;
import com.obviro.netview.app.monitor.snapin.MonitorSummarySnapIn;
import com.obviro.netview.app.port.snapin.DOMStatsSnapIn;
import com.obviro.netview.app.port.snapin.PortMacAddressSummary;
import com.obviro.netview.app.port.snapin.PortNetworkSummary;
import com.obviro.netview.app.report.snapin.ReportHistorySnapIn;
import com.obviro.netview.app.service.details.ServiceFromOrderSummary;
import com.obviro.netview.app.service.details.WorkOrderSummary;
import com.obviro.netview.app.service.snapin.ActionItemsSnap;
import com.obviro.netview.app.service.snapin.PolicyServiceDetailsWidget;
import com.obviro.netview.app.service.snapin.PolicyViewSnap;
import com.obviro.netview.app.service.snapin.ServiceDiscoveryDetailsWidget;
import com.obviro.netview.app.service.snapin.ServiceViewSnap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.rc.core.LayoutStyle;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.synergy.dm.common.IDataRevisionService;
import com.obviro.synergy.dm.equip.details.IDetailsViewService;
import com.obviro.synergy.dm.equip.details.IWidgetDefinitionService;
import com.obviro.synergy.dm.equip.details.model.CategorizedAttributes;
import com.obviro.synergy.dm.equip.details.model.DetailsTab;
import com.obviro.synergy.dm.equip.details.model.DetailsView;
import com.obviro.synergy.dm.equip.details.model.EntityWidgetConfig;
import com.obviro.synergy.dm.equip.details.model.GeneralWidgetConfig;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * The class has no instance fields, only static constants. Builders receive their services as
 * arguments or fetch them from Factory, so calls on one instance cannot affect each other through
 * object state. The protected builders and category helpers are the points a subclass can override
 * to change a single view or attribute grouping while keeping the rest of the seeding sequence.
 */
public class DefaultDetailsBranding
{
  /**
   * Key passed to IDataRevisionService.saveRevision at the end of a successful run. In this class
   * it appears only in that call. Being public, code elsewhere can use the same key when it reads
   * the stored revision.
   */
  public static final String DETAILS_KEY = "RCSynDetailsKey";

  /**
   * Revision value stored under DETAILS_KEY. It is written only after both seeding steps return
   * normally. An exception from either step jumps straight to the catch block and skips
   * saveRevision.
   */
  public static final int DETAILS_REVISION = 85;

  /**
   * A bundle key, not display text. Each get*Categories helper passes it to
   * MessageFactory.loadAppBundle().get(...) and hands the returned string to
   * CategorizedAttributes.create as the category label. It is used by every helper that builds a
   * general group from the bundle.
   */
  private static final String CATEGORY_MSG_GENERAL = "details.widget.section.cat.general";

  /**
   * Health category key, used by the equipment-manager, port, interface and computer-system
   * helpers. It is the only category key declared public.
   */
  public static final String CATEGORY_MSG_HEALTH = "details.widget.section.cat.health";

  /**
   * Contact/location key, used only by getEqpMgrGeneralCategories and
   * getComputerSystemGeneralCategories.
   */
  private static final String CATEGORY_MSG_CONTACTLOC = "details.widget.section.cat.contactloc";

  /**
   * Identification key, shared by the equipment-manager, port, interface, event-history and
   * computer-system helpers.
   */
  private static final String CATEGORY_MSG_IDENTIFICATION = "details.widget.section.cat.identification";

  /**
   * Timeline key, used by the equipment-manager, port, interface and computer-system helpers.
   */
  private static final String CATEGORY_MSG_TIMELINE = "details.widget.section.cat.timeline";

  /**
   * Characteristics key, used only by getPortMgrGeneralCategories for speed, MTU, duplex and
   * related port attributes.
   */
  private static final String CATEGORY_MSG_CHARACTERISTICS = "details.widget.section.cat.characteristics";

  /**
   * Location key, used only by getEventHistoryGeneralCategories.
   */
  private static final String CATEGORY_MSG_LOCATION = "details.widget.section.cat.location";

  /**
   * Entity key, used only by getEventHistoryGeneralCategories, for the entity type, equipment
   * manager name and device IP group.
   */
  private static final String CATEGORY_MSG_ENTITY = "details.widget.section.cat.entity";

  /**
   * Customer key, used only by getCustomerGeneralAttributes.
   */
  private static final String CATEGORY_MSG_CUSTOMER = "details.widget.section.cat.customer";

  /**
   * Cluster key, used only by getComputerSystemGeneralCategories. The memory, BIOS, virtual and
   * server keys below are also used only there.
   */
  private static final String CATEGORY_MSG_CLUSTER = "details.widget.section.cat.cluster";

  /**
   * Used only for the computer-system memory group. getMemoryGeneralCategories labels its own
   * first group with the general key instead.
   */
  private static final String CATEGORY_MSG_MEMORY = "details.widget.section.cat.memory";

  private static final String CATEGORY_MSG_BIOS = "details.widget.section.cat.bios";

  private static final String CATEGORY_MSG_VIRTUAL = "details.widget.section.cat.virtual";

  private static final String CATEGORY_MSG_SERVER = "details.widget.section.cat.server";

  /**
   * Remove all of the details views and create the default set of RedCell
   * details tabs.
   */
  public void createDetailsBranding()
  {
    // Every step that writes runs inside this try, so a failure in any step stops the steps after
    // it. The catch only prints the stack trace, so callers get no exception from the seeding
    // steps.
    try
    {
      // The revision service is fetched before any seeding so that it is ready for the
      // saveRevision call at the end.
      IDataRevisionService rs = Factory.getInstance(IDataRevisionService.class);

      // Logs through the logger for AbstractBranding rather than one for this class.
      LogFactory.getLog(AbstractBranding.class).info("Seeding Details Views...");
      // Views are rebuilt first. That step commits the removal of every existing view before
      // building anything. If it throws part way through, the views committed by the builders that
      // already finished stay stored.
      createDefaultDetailsViews();
      // Widget configurations are saved after the views and committed inside
      // createWidgetConfigurations. No removal step runs for them here, unlike the views.
      createWidgetConfigurations();
      // Reached only when both seeding calls returned normally, so a stored revision means a run
      // that got past every builder.
      rs.saveRevision(DETAILS_KEY, DETAILS_REVISION);
      // Final commit on the unit of work from Factory, placed after the revision save so that the
      // revision record is included in it.
      Factory.getInstance(IUnitOfWork.class).commit();
    }
    catch (Throwable t)
    {
      // Any Throwable, Errors included, is printed to standard error and swallowed here. The
      // revision is not saved in that case, because saveRevision follows the seeding calls inside
      // the try.
      t.printStackTrace();
    }
    finally
    {
      // Runs whether seeding succeeded or failed. The null check means a missing persistence
      // context is skipped instead of raising a NullPointerException from the finally block, which
      // would replace any earlier outcome.
      IClosablePersistenceContext context =Factory.getInstance(IClosablePersistenceContext.class);
      if (context != null)
      {
        context.close();
      }
    }

  }

  /**
   * Clears every saved details view, then rebuilds them one entity family at a time, passing the
   * same view service and unit of work to each builder. It is declared to throw Exception, which
   * createDetailsBranding catches.
   */
  protected void createDefaultDetailsViews() throws Exception
  {
    IUnitOfWork uow = Factory.getInstance(IUnitOfWork.class);
    IDetailsViewService views = Factory.getInstance(IDetailsViewService.class);

    // first clear out all views
    views.removeAll();
    // The removal is committed on its own before any builder runs, so new views are never saved in
    // the same commit as the deletion of the old set.
    uow.commit();

    // Builders run one after another and most commit their own saves. A builder that throws stops
    // the sequence, and the views committed by the builders before it remain.
    createEqMgrDetails(views, uow);
    createPortMgrDetails(views, uow);
    createInterfaceDetails(views, uow);
    createEquipmentDetails(views, uow);
    createLinkDetails(views, uow);
    createCardDetails(views, uow);
    createAuthenticationDetails(views, uow);
    createMonitorDetails(views, uow);
    createActionDetails(views, uow);
    createAlarmMgrDetails(views, uow);
    createEventHistoryDetails(views, uow);
    createReportDetails(views, uow);
    createLocationContactVendor(views, uow);
    // The service and policy builders save their views without calling uow.commit() themselves.
    createServiceDetails(views, uow);
    createPolicyDetails(views, uow);
    createPoolDetails(views, uow);
    createSubnetDetails(views, uow);
    createCustomerDetails(views, uow);
    createWorkOrderDetails(views, uow);
    createContainerViewDetails(views, uow);
    createVlanDetails(views, uow);
    createVlanMembershipDetails(views, uow);
    // NFV views come from a nested sequence of builders, one per NFV entity type.
    createNfvDetails(views, uow);
    createVlanDomainDetails(views, uow);
    createVlanDomainMembershipDetails(views, uow);
    // SLM views are built last. The three builders behind this call save without calling
    // uow.commit() themselves.
    createSLMDetails(views, uow);
  }

  /**
   * Create the Equipment Manager details tabs.
   */
  protected void createEqMgrDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // CR13 general tab for equipment managers: the general widget, then the response,
    // reference-tree, power-supply, monitor and show-data summaries, then the RC-Authentication
    // entity widget, in that display order. This one tab object is added to five of the six views
    // saved below, so an edit here reaches all five.
    DetailsTab general = new DetailsTab("general_eqm", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(EquipmentResponseSummary.class.getName())//
        .addCustomWidget(RefTreeSnapIn.class.getName())//
        .addCustomWidget(EquipmentPowerSupplySummary.class.getName())//
        .addCustomWidget(MonitorSummarySnapIn.class.getName())//
        .addCustomWidget(ShowDataSummary.class.getName())//
        .addEntityWidget("RC-Authentication");

    // Network tab mixing entity widgets with the VLAN network summary custom widget. Only the
    // no-subtype view and the Firewall view include it. Its Port, Interface, Link, VlanMembership
    // and ConnectedDevice entity widgets each have an EntityWidgetConfig saved in
    // createWidgetConfigurations.
    DetailsTab network = new DetailsTab("network", "Network", LayoutStyle.C25050.value());
    network.addEntityWidget("Port").addCustomWidget(EqMgrVlanNetworkSummary.class.getName()).addEntityWidget("Interface").addEntityWidget("Link")
        .addEntityWidget("VlanMembership").addEntityWidget("ConnectedDevice");

    // The services tab carries the permission key serviceDetailsPermKey, the same key set on the
    // alarm view's services tab. Its widgets list services and policy services.
    DetailsTab services = new DetailsTab("services", "Services", LayoutStyle.C1.value());
    services.setPermKey("serviceDetailsPermKey");
    services.addEntityWidget("SC_Service").addEntityWidget("SCPolicyService");

    // The alarm tab's contents come from addAlarmWidgets, which most non-NFV views also use for
    // their alarm tabs.
    DetailsTab alarms = new DetailsTab("alarms", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    // History tab with the audit trail, then the action history and configuration summaries. All
    // six equipment-manager views saved in this method include this same object.
    DetailsTab history = new DetailsTab("history", "History", LayoutStyle.C1.value());
    history.addEntityWidget("AuditTrail").addCustomWidget(ActionHistorySnapin.class.getName()).addCustomWidget(EquipmentConfigSummary.class.getName());

    // Tab id maintenance_info, labelled Maintenance Info. It holds the RC_ServiceLog entity widget
    // and the license log summary. It is added last in every view here, even though the
    // performance tab is created after it.
    DetailsTab logs = new DetailsTab("maintenance_info", "Maintenance Info", LayoutStyle.C1.value());
    logs.addEntityWidget("RC_ServiceLog").addCustomWidget(EquipmentLicenseLogSummary.class.getName());

    // With layout NONE and a custom provider, the tab's contents come from the provider named
    // PMDashboardView instead of a widget list. Every Performance tab in this file follows this
    // pattern; the QOS tabs do the same with QOSDetailsTab.
    DetailsTab performance = new DetailsTab("performance", "Performance", LayoutStyle.NONE.value());
    performance.setCustomProvider("PMDashboardView");

    // View for EquipmentManager built with the two-argument constructor, so it has no subtype. It
    // carries all seven tabs in the order added below: general, network, services, alarms,
    // history, performance, maintenance info.
    DetailsView view = new DetailsView("Equipment Details", "EquipmentManager");
    view.addTab(general);
    view.addTab(network);
    view.addTab(services);
    view.addTab(alarms);
    view.addTab(history);
    view.addTab(performance);
    view.addTab(logs);

    // Saved before the local variable is reassigned. Each save therefore covers exactly the tab
    // list added just above it.
    views.save(view);

    // The three-argument constructor adds a subtype string. The SVR, Server, WKSTN and
    // PC/Workstation views each leave out the network and services tabs and keep the other five in
    // the same order.
    view = new DetailsView("Equipment Details", "EquipmentManager", "SVR");
    view.addTab(general);
    view.addTab(alarms);
    view.addTab(history);
    view.addTab(performance);
    view.addTab(logs);

    views.save(view);

    view = new DetailsView("Equipment Details", "EquipmentManager", "Server");
    view.addTab(general);
    view.addTab(alarms);
    view.addTab(history);
    view.addTab(performance);
    view.addTab(logs);
    views.save(view);

    view = new DetailsView("Equipment Details", "EquipmentManager", "WKSTN");
    view.addTab(general);
    view.addTab(alarms);
    view.addTab(history);
    view.addTab(performance);
    view.addTab(logs);

    views.save(view);

    view = new DetailsView("Equipment Details", "EquipmentManager", "PC/Workstation");
    view.addTab(general);
    view.addTab(alarms);
    view.addTab(history);
    view.addTab(performance);
    view.addTab(logs);

    views.save(view);

	// Reassigning general leaves the views already saved untouched. Only the Firewall view below
	// gets this new tab, which drops the power-supply summary and the RC-Authentication entity
	// widget from the first general tab but keeps the same CR13 layout.
	general = new DetailsTab("general_utm", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(EquipmentResponseSummary.class.getName()) //
	    .addCustomWidget(RefTreeSnapIn.class.getName())//
	    .addCustomWidget(MonitorSummarySnapIn.class.getName())//
	    .addCustomWidget(ShowDataSummary.class.getName());

	// The Firewall view keeps network and services. Apart from its general tab, it matches the
	// no-subtype view tab for tab and in the same order.
	view = new DetailsView("Equipment Details", "EquipmentManager", "Firewall");
    view.addTab(general);
    view.addTab(network);
    view.addTab(services);
    view.addTab(alarms);
    view.addTab(history);
    view.addTab(performance);
    view.addTab(logs);

    views.save(view);
    // One commit covers all six views saved in this method.
    uow.commit();
  }

  /**
   * Create the Equipment details tabs.
   */
  protected void createEquipmentDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // This view uses the C23070 layout, which appears nowhere else in this file. The general tab
    // holds only the general widget and the reference tree; alarm widgets come from
    // addAlarmWidgets.
    DetailsTab general = new DetailsTab("general_eqp", "General", LayoutStyle.C23070.value());
    general.addGeneralWidget().addCustomWidget(RefTreeSnapIn.class.getName());

    DetailsTab alarms = new DetailsTab("alarms", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    // Saved under the Equipment type, which is also the first argument of the processor, memory,
    // storage-extent, fan and power-supply GeneralWidgetConfig entries in
    // createWidgetConfigurations.
    DetailsView view = new DetailsView("Equipment Details", "Equipment");
    view.addTab(general);
    view.addTab(alarms);

    views.save(view);
    uow.commit();
  }

  /**
   * Create the Link details tabs.
   */
  protected void createLinkDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // The link and card views have the same shape: a CR13 general tab with the general widget and
    // reference tree, then an alarms tab filled by addAlarmWidgets.
    DetailsTab general = new DetailsTab("general_links", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(RefTreeSnapIn.class.getName());

    DetailsTab alarms = new DetailsTab("alarms_links", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    // The type Link is also the entity widget added to the equipment-manager network tab and the
    // port and interface general tabs; that widget's settings are saved as the Associated Link(s)
    // EntityWidgetConfig.
    DetailsView view = new DetailsView("Link Details", "Link");
    view.addTab(general);
    view.addTab(alarms);

    views.save(view);
    uow.commit();
  }

  /**
   * Create the Card details tabs.
   */
  protected void createCardDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    DetailsTab general = new DetailsTab("general_card", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(RefTreeSnapIn.class.getName());

    DetailsTab alarms = new DetailsTab("alarms_links", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    // The type Card is also the first argument of the SLM-NIC general widget configuration in
    // createWidgetConfigurations.
    DetailsView view = new DetailsView("Card Details", "Card");
    view.addTab(general);
    view.addTab(alarms);

    views.save(view);
    uow.commit();
  }

  /**
   * Create the Port Manager details tabs.
   */
  protected void createPortMgrDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Reads show.dom.port.statistics once per seeding run, defaulting to false when the property
    // is absent. The choice is fixed into the saved port view at seeding time, so this method's
    // output changes only when seeding runs again.
    boolean showDOMPortStats = AdapterFactory.getProperties().getAsBoolean("show.dom.port.statistics", Boolean.FALSE);
    DetailsTab general = new DetailsTab("general_port", "General", LayoutStyle.CR13.value());
    // Fixed part of the port general tab: the general widget, port network summary, reference
    // tree, MAC address summary, Link entity widget and monitor summary, in that order.
    general.addGeneralWidget().addCustomWidget(PortNetworkSummary.class.getName())//
        .addCustomWidget(RefTreeSnapIn.class.getName())//
        .addCustomWidget(PortMacAddressSummary.class.getName())//
        .addEntityWidget("Link")//
        .addCustomWidget(MonitorSummarySnapIn.class.getName());
    // Example: with the property true, the tab ends MonitorSummarySnapIn, DOMStatsSnapIn,
    // VlanMembership. With it false or absent, VlanMembership follows MonitorSummarySnapIn
    // directly.
    if (showDOMPortStats)
    {
    	general.addCustomWidget(DOMStatsSnapIn.class.getName());
    }
    // Added after the optional widget, so VLAN memberships stay last whichever way the property is
    // set.
    general.addEntityWidget("VlanMembership");

    DetailsTab alarms = new DetailsTab("alarms_port", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    // The port and interface views both end with a performance tab and a QOS tab. The QOS tab has
    // the id performance_qos and the QOSDetailsTab provider in both.
    DetailsTab performance = new DetailsTab("performance", "Performance", LayoutStyle.NONE.value());
    performance.setCustomProvider("PMDashboardView");
    
    DetailsTab qos  = new DetailsTab("performance_qos", "QOS", LayoutStyle.NONE.value());
    qos.setCustomProvider("QOSDetailsTab");

    // Tab order: general, alarms, performance, QOS.
    DetailsView view = new DetailsView("Port Details", "Port");
    view.addTab(general);
    view.addTab(alarms);
    view.addTab(performance);
    view.addTab(qos);
    views.save(view);
    uow.commit();
  }

  /**
   * Create the Interface Manager details tabs.
   */
  protected void createInterfaceDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // The interface general tab has no interface-specific custom summary: the general widget,
    // reference tree and monitor summary, then the Link and VlanMembership entity widgets.
    DetailsTab general = new DetailsTab("general_interface", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(RefTreeSnapIn.class.getName())//
        .addCustomWidget(MonitorSummarySnapIn.class.getName())//
        .addEntityWidget("Link")//
        .addEntityWidget("VlanMembership");

    DetailsTab alarms = new DetailsTab("alarms_interface", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    
    DetailsTab performance = new DetailsTab("performance_interface", "Performance", LayoutStyle.NONE.value());
    performance.setCustomProvider("PMDashboardView");

    DetailsTab qos  = new DetailsTab("performance_qos", "QOS", LayoutStyle.NONE.value());
    qos.setCustomProvider("QOSDetailsTab");
    
    // Tab order matches the port view: general, alarms, performance, QOS. Only the ids of the
    // general, alarms and performance tabs differ.
    DetailsView view = new DetailsView("Interface Details", "Interface");
    view.addTab(general);
    view.addTab(alarms);
    view.addTab(performance);
    view.addTab(qos);

    views.save(view);
    uow.commit();
  }

  /**
   * Create the Authentication details tabs.
   */
  protected void createAuthenticationDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Authentication general tab: the general widget, then the authentication-equipment snap-in
    // and the reference tree.
    DetailsTab general = new DetailsTab("general_authentication", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(AuthEquipmentSnapin.class.getName()).addCustomWidget(RefTreeSnapIn.class.getName());

    // The type RC-Authentication matches the entity widget placed on the equipment-manager and
    // computer-system general tabs.
    DetailsView view = new DetailsView("Authentication Details", "RC-Authentication");
    view.addTab(general);
    views.save(view);
    uow.commit();
  }

  /**
   * Create the Monitor details tabs.
   */
  protected void createMonitorDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Monitor general tab: the general widget, monitor summary and reference tree. The monitor
    // summary also appears on the equipment-manager, port, interface and computer-system general
    // tabs.
    DetailsTab general = new DetailsTab("general_monitor", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(MonitorSummarySnapIn.class.getName()).addCustomWidget(RefTreeSnapIn.class.getName());

    // Saved under the type PMMonitor with a single tab.
    DetailsView view = new DetailsView("Monitor Details", "PMMonitor");
    view.addTab(general);
    views.save(view);
    uow.commit();
  }

  /**
   * Create the Action details tabs.
   */
  protected void createActionDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Action general tab: the general widget, action history, reference tree and task data
    // snap-ins.
    DetailsTab general = new DetailsTab("general_actions", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(ActionHistorySnapin.class.getName())//
        .addCustomWidget(RefTreeSnapIn.class.getName())//
        .addCustomWidget(TaskDataSnapin.class.getName());

    // The scripts tab is gated by the permission key acliScriptPermKey and holds the read-only
    // script widget. That widget is a nested class, so getName yields the binary name with a $
    // separator between the outer and inner class names.
    DetailsTab scripts = new DetailsTab("scripts_action", "Scripts", LayoutStyle.C1.value());
    scripts.setPermKey("acliScriptPermKey");
    scripts.addCustomWidget(ReadOnlyScriptView.Widget.class.getName());

    // Saved under RC-TaskDef with the general and scripts tabs.
    DetailsView view = new DetailsView("Action Details", "RC-TaskDef");
    view.addTab(general);
    view.addTab(scripts);

    views.save(view);
    uow.commit();
  }

  /**
   * Create the AlarmMgr details tabs.
   */
  protected void createAlarmMgrDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Alarm general tab: the general widget, then the MIB text, reference tree, advisory text and
    // event-rule detail widgets.
    DetailsTab general = new DetailsTab("general_alarm", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(MibTextDetails.class.getName())//
        .addCustomWidget(RefTreeSnapIn.class.getName())//
        .addCustomWidget(AdvisoryTextDetails.class.getName())//
        .addCustomWidget(EventRulesDetailsWidget.class.getName());

    DetailsTab performance = new DetailsTab("performance_alarm", "Performance", LayoutStyle.NONE.value());
    performance.setCustomProvider("PMDashboardView");

    // Same contents and permission key as the equipment-manager services tab, but built as a
    // separate object with the id services_alarm.
    DetailsTab services = new DetailsTab("services_alarm", "Services", LayoutStyle.C1.value());
    services.setPermKey("serviceDetailsPermKey");
    services.addEntityWidget("SC_Service").addEntityWidget("SCPolicyService");

    // Correlation tab in the CR12 layout: a correlation summary custom widget, then entity widgets
    // for the caused and the blocked alarms.
    DetailsTab correlation = new DetailsTab("correlation_alarm", "Correlation", LayoutStyle.CR12.value());
    correlation.addCustomWidget(CorrelationGeneralWidget.class.getName());
    correlation.addEntityWidget("EM_CausedAlarm");
    correlation.addEntityWidget("EM_BlockedAlarm");

    // Saved under EM_Alarm, the same type the NFV alarm tabs list as an entity widget. Tab order
    // puts correlation second and performance last.
    DetailsView view = new DetailsView("Alarm Details", "EM_Alarm");
    view.addTab(general);
    view.addTab(correlation);
    view.addTab(services);
    view.addTab(performance);

    views.save(view);
    uow.commit();
  }

  /**
   * Create the Event History details tabs.
   */
  protected void createEventHistoryDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Same widget order as the alarm general tab, except that HistoryBindingsDetails takes the
    // place of AdvisoryTextDetails.
    DetailsTab general = new DetailsTab("general_eventhistory", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(MibTextDetails.class.getName())//
        .addCustomWidget(RefTreeSnapIn.class.getName())//
        .addCustomWidget(HistoryBindingsDetails.class.getName())//
        .addCustomWidget(EventRulesDetailsWidget.class.getName());

    DetailsTab performance = new DetailsTab("performance", "Performance", LayoutStyle.NONE.value());
    performance.setCustomProvider("PMDashboardView");

    // Saved under RC_NotificationHistory. The general widget for that type uses the categories
    // from getEventHistoryGeneralCategories, saved as eventHistGeneral.
    DetailsView view = new DetailsView("Event History Details", "RC_NotificationHistory");
    view.addTab(general);
    view.addTab(performance);

    views.save(view);
    uow.commit();
  }

  /**
   * Create the Report details tabs.
   */
  protected void createReportDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    DetailsTab general = new DetailsTab("general_report", "General", LayoutStyle.CR13.value());

    // Report general tab: the general widget, report history and reference tree. Saved under
    // RPReport as a single-tab view.
    general.addGeneralWidget().addCustomWidget(ReportHistorySnapIn.class.getName()).addCustomWidget(RefTreeSnapIn.class.getName());
    DetailsView view = new DetailsView("Report Details", "RPReport");
    view.addTab(general);

    views.save(view);
    uow.commit();

  }

  /**
   * Create the Location Contact Vendor details tabs.
   */
  protected void createLocationContactVendor(IDetailsViewService views, IUnitOfWork uow)
  {
    // One loop builds three views that differ only in entity type and tab ids.
    final String[] types =
    { "Location", "Vendor", "Contact" };

    // idx gives each type its own tab ids: Location gets general_lvc0 and alarms_lvc0, Vendor gets
    // general_lvc1 and alarms_lvc1, Contact gets general_lvc2 and alarms_lvc2. The ids follow the
    // array order.
    int idx = 0;
    for (final String et : types)
    {
      // New tab objects are created on every pass, so no tab instance is shared between the three
      // views.
      final DetailsTab general = new DetailsTab("general_lvc" + idx, "General", LayoutStyle.CR13.value());
      general.addGeneralWidget().addCustomWidget(RefTreeSnapIn.class.getName());

      final DetailsTab alarms = new DetailsTab("alarms_lvc" + idx, "Alarms", LayoutStyle.C1.value());
      addAlarmWidgets(alarms);

      // All three views use the plain title Details; only the entity type tells them apart.
      final DetailsView view = new DetailsView("Details", et);
      view.addTab(general);
      view.addTab(alarms);

      views.save(view);
      // Commits after each view rather than once after the loop. If a later type fails, the
      // earlier types are already committed.
      uow.commit();
      idx++;
    }
  }

  /**
   * Create the Service and Service Template details tabs.
   */
  protected void createServiceDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Unlike most general tabs, ServiceViewSnap comes before the general widget. A second general
    // widget, for SC-Customer, shows the customer fields from getCustomerGeneralAttributes, saved
    // as customerGeneral. The discovery widget comes last.
    DetailsTab general = new DetailsTab("general_svc", "General", LayoutStyle.CR13.value());
    general.addCustomWidget(ServiceViewSnap.class.getName())//
        .addGeneralWidget()//
        .addCustomWidget(RefTreeSnapIn.class.getName())//
        .addGeneralWidget("SC-Customer")//
        .addCustomWidget(ServiceDiscoveryDetailsWidget.class.getName());

    // A combined tab for the audit trail and the action items snap-in.
    DetailsTab auditAndActionItems = new DetailsTab("auditAndActions", "Audit & Action Items", LayoutStyle.C1.value());
    auditAndActionItems.addEntityWidget("AuditTrail")//
        .addCustomWidget(ActionItemsSnap.class.getName());

    DetailsTab performance = new DetailsTab("performance", "Performance", LayoutStyle.NONE.value());
    performance.setCustomProvider("PMDashboardView");

    DetailsTab alarms = new DetailsTab("alarms_services", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    // Service view with tabs in this order: general, alarms, audit and action items, performance.
    DetailsView view = new DetailsView("Service Details", "SC_Service");
    view.addTab(general);
    view.addTab(alarms);
    view.addTab(auditAndActionItems);
    view.addTab(performance);
    views.save(view);

    // The template view reuses the same general, audit and performance tab objects but has no
    // alarms tab. An edit to a shared tab reaches both views.
    DetailsView viewTemplate = new DetailsView("Service Template Details", "SCTemplate");
    viewTemplate.addTab(general);
    viewTemplate.addTab(auditAndActionItems);
    viewTemplate.addTab(performance);
    // Both views are saved without this method calling uow.commit().
    views.save(viewTemplate);
  }

  /**
   * Create the Policy and Policy Template details tabs.
   */
  protected void createPolicyDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Same shape as the service general tab: PolicyViewSnap first, then the general widget,
    // reference tree and the SC-Customer general widget, but with no discovery widget.
    DetailsTab general = new DetailsTab("general_policy", "General", LayoutStyle.CR13.value());
    general.addCustomWidget(PolicyViewSnap.class.getName())//
        .addGeneralWidget()//
        .addCustomWidget(RefTreeSnapIn.class.getName())//
        .addGeneralWidget("SC-Customer");

    // Policy Services tab holding the single PolicyServiceDetailsWidget custom widget.
    DetailsTab pservices = new DetailsTab("policyServices", "Policy Services", LayoutStyle.C1.value());
    pservices.addCustomWidget(PolicyServiceDetailsWidget.class.getName());

    DetailsTab audit = new DetailsTab("policyAudit", "Audit", LayoutStyle.C1.value());
    audit.addEntityWidget("AuditTrail");

    DetailsTab performance = new DetailsTab("performance", "Performance", LayoutStyle.NONE.value());
    performance.setCustomProvider("PMDashboardView");

    DetailsView view = new DetailsView("Policy Details", "SCPolicy");
    view.addTab(general);
    view.addTab(pservices);
    view.addTab(audit);
    view.addTab(performance);
    views.save(view);

    // The template view leaves out the Policy Services tab and shares the general, audit and
    // performance tab objects with the policy view. Neither save is followed by a commit in this
    // method.
    DetailsView viewTemplate = new DetailsView("Policy Template Details", "SCPolicyTemplate");
    viewTemplate.addTab(general);
    viewTemplate.addTab(audit);
    viewTemplate.addTab(performance);
    views.save(viewTemplate);
  }

  /**
   * Create the Details view for the customer, with its general information,
   * work orders, services and alarms.
   */
  protected void createCustomerDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Customer general tab: the general widget, work-order summary, reference tree, and the
    // customer's services through the SC_Service entity widget.
    DetailsTab general = new DetailsTab("general_customer", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget().addCustomWidget(WorkOrderSummary.class.getName())//
        .addCustomWidget(RefTreeSnapIn.class.getName())//
        .addEntityWidget("SC_Service");

    // The view is created before its alarms tab, but tabs are still added in general-then-alarms
    // order.
    DetailsView view = new DetailsView("Customer Details", "SC-Customer");
    DetailsTab alarms = new DetailsTab("alarms_customer", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    view.addTab(general);
    view.addTab(alarms);

    views.save(view);
    uow.commit();
  }

  /**
   * Create the Details view to show some Vlan information.
   */
  protected void createVlanDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // VLAN views use CR12 general tabs. The Vlan view adds its members through the VlanMembership
    // entity widget, whose settings are saved as Vlan Memberships in createWidgetConfigurations.
    DetailsView view = new DetailsView("Vlan Details", "Vlan");
    DetailsTab general = new DetailsTab("general_vlan", "General", LayoutStyle.CR12.value());
    general.addGeneralWidget().addEntityWidget("VlanMembership");
    view.addTab(general);
    views.save(view);
    uow.commit();
  }

  /**
   * Create the Details view to show some Vlan Membership information.
   */
  protected void createVlanMembershipDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    DetailsView view = new DetailsView("Vlan Membership Details", "VlanMembership");
    DetailsTab general = new DetailsTab("general_vlanMembership", "General", LayoutStyle.CR12.value());
    // This general tab holds only the general widget, configured by genVlanMems from
    // getVlanMembershipGeneralCategories.
    general.addGeneralWidget();
    view.addTab(general);
    views.save(view);
    uow.commit();
  }

  /**
   * Create NFV specific details views.
   */
  protected void createNfvDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Each call saves the view for one NFV entity type, except the virtual reservation and virtual
    // requirement builders, whose bodies are empty. Each builder that saves also commits its own
    // view.
    createNsdDecriptorsDetails(views,uow);
    createVnfdDecriptorsDetails(views,uow);
    createPnfdDecriptorsDetails(views,uow);
    createVldDecriptorsDetails(views,uow);
    createConnectionPointRecord(views,uow);
    createConnectionPointDetails(views,uow);
    createDependencyDetails(views,uow);
    createVnffgdDetails(views,uow);
    createNetworkForwardingPathDetails(views,uow);
    createNetworkForwardingConnectionDetails(views,uow);
    createNetworkServiceRecordsDetails(views,uow);
    createVnfRecordDetails(views,uow);
    createVduRecordDetails(views,uow);
    createVnfcRecordDetails(views,uow);
    createVnfcConnectionPointRecordDetails(views,uow);
    createVnfcConnectionPointDetails(views,uow);
    createVnfcVirtualLinkRecordDetails(views,uow);
    createPnfRecordDetails(views,uow);
    createVlRecordDetails(views,uow);
    createVimDetails(views, uow);
    createVimCapacity(views, uow);
    createHypervisor(views,uow);
    createVduReservation(views,uow);
    createVduDetails(views, uow);
    createVnfDeploymentFlavorDetails(views, uow);
    createVNFCDetails(views, uow);
    createVNFVirtualLinkDetails(views, uow);
    createConstraintDetails(views,uow);
    createVimControllerDetails(views,uow);
    createVirtualRequirementDetails(views,uow);
    createVirtualReservationsDetails(views,uow);
    createSoftwareImageDetails(views,uow);
    createSDNControllerDetails(views,uow);
  }

  /**
   * NSD view: a CR13 general tab with the forwarding-graph descriptor list and reference tree,
   * then tabs for network functions, connections, service flavors, alarms and audit history, in
   * that order.
   */
  protected void createNsdDecriptorsDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Network Service Descriptor Details", "NFV-NetworkServiceDescriptor");
      DetailsTab general = new DetailsTab("general_nsd", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-VnfForwardingGraphDescriptor");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      // Network Functions tab listing the VNF descriptors, PNF descriptors and dependencies of the
      // service descriptor.
      DetailsTab nfunctions = new DetailsTab("general_nsd_functions", "Network Functions", LayoutStyle.C1.value());
      nfunctions.addEntityWidget("NFV-VnfDescriptor");
      nfunctions.addEntityWidget("NFV-PnfDescriptor");
      nfunctions.addEntityWidget("NFV-Dependency");
      view.addTab(nfunctions);
      
      // The Connections tab uses CR13 rather than C1 and lists connection points and virtual link
      // descriptors.
      DetailsTab nLinks = new DetailsTab("general_nsd_links", "Connections", LayoutStyle.CR13.value());
      nLinks.addEntityWidget("NFV-ConnectionPoint");
      nLinks.addEntityWidget("NFV-VirtualLinkDescriptor");
      view.addTab(nLinks);
      
      DetailsTab nFlavors = new DetailsTab("general_nsd_flavors", "Service Flavors", LayoutStyle.CR13.value());
      nFlavors.addEntityWidget("NFV-NsdServiceFlavor");
    
      view.addTab(nFlavors);

      // NFV alarm tabs list the EM_Alarm and RC_NotificationHistory entity widgets directly
      // instead of calling addAlarmWidgets, so they have no AlarmDetailsWidget custom widget.
      DetailsTab alarms = new DetailsTab("vnfr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);
      
      
      // Audit history for NFV views is the AuditTrail entity widget alone, without the action and
      // configuration summaries that the equipment views add.
      DetailsTab history = new DetailsTab("general_nsd_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      

      views.save(view);
      uow.commit();
   }

   /**
    * VNFD view: general, VDU information, deployment flavor, connections, alarms and history tabs,
    * in that order.
    */
   protected void createVnfdDecriptorsDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Virtual Network Function Descriptor Details", "NFV-VnfDescriptor");
      DetailsTab general = new DetailsTab("general_vnfd", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      // The VDU Information tab lists the descriptor's VDUs and its dependencies.
      DetailsTab tab0 = new DetailsTab("general_vnfd_vdu", "VDU Information", LayoutStyle.C1.value());
      tab0.addEntityWidget("NFV-Vdu");
      tab0.addEntityWidget("NFV-Dependency");
      view.addTab(tab0);
      
      // Deployment Flavor tab listing the VnfDeploymentFlavor entities; their own view comes from
      // createVnfDeploymentFlavorDetails.
      DetailsTab tab11 = new DetailsTab("general_vnfd_flavors", "Deployment Flavor", LayoutStyle.C1.value());
      tab11.addEntityWidget("NFV-VnfDeploymentFlavor");
      view.addTab(tab11);
      
      // The Connections tab lists VNF virtual link descriptors before connection points, the
      // reverse of the NSD connections tab.
      DetailsTab tab21 = new DetailsTab("general_vnfd_links", "Connections", LayoutStyle.CR13.value());
      tab21.addEntityWidget("NFV-VnfVirtualLinkDescriptor");
      tab21.addEntityWidget("NFV-ConnectionPoint");
      view.addTab(tab21);


      DetailsTab alarms = new DetailsTab("vnfr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);

     
      DetailsTab history = new DetailsTab("general_vnfd_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      
      views.save(view);
      uow.commit();
   }
   
   /**
    * PNFD view: a general tab listing connection points, then alarms and history.
    */
   protected void createPnfdDecriptorsDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Physical Network Function Descriptor Details",
            "NFV-PnfDescriptor");
      DetailsTab general = new DetailsTab("general_pnfd", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-ConnectionPoint");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      DetailsTab alarms = new DetailsTab("vnfr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);
      
      DetailsTab history = new DetailsTab("general_pnfd_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      

      views.save(view);
      uow.commit();
   }
   
   /**
    * VLD view: a general tab listing connection points, then alarms and history tabs.
    */
   protected void createVldDecriptorsDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Virtual Link Descriptor Details", "NFV-VirtualLinkDescriptor");
      DetailsTab general = new DetailsTab("general_vld","General", LayoutStyle.CR13.value());
     
      general.addGeneralWidget();
      general.addEntityWidget("NFV-ConnectionPoint");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      DetailsTab alarms = new DetailsTab("vld_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);
      
      DetailsTab history = new DetailsTab("general_vld_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      
      DetailsTab performance = new DetailsTab("vld_performance", "Performance", LayoutStyle.NONE.value());
      performance.setCustomProvider("PMDashboardView");
      
      views.save(view);
      uow.commit();
   }
   
   
   
   /**
    * The record view mirrors the NSD view: VNF and PNF records take the place of descriptors, and
    * connection-point and virtual-link records take the place of their descriptors. It has no
    * service flavors tab.
    */
   protected void createNetworkServiceRecordsDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Network Service Record Details", "NFV-NetworkServiceRecord");
      DetailsTab general = new DetailsTab("general_nsr", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      DetailsTab nfunctions = new DetailsTab("general_nsr_functions", "Network Functions", LayoutStyle.C1.value());
      nfunctions.addEntityWidget("NFV-VnfRecord");
      nfunctions.addEntityWidget("NFV-PnfRecord");
      nfunctions.addEntityWidget("NFV-Dependency");
      view.addTab(nfunctions);
      
      DetailsTab nLinks = new DetailsTab("general_nsr_links", "Connections", LayoutStyle.CR13.value());
      nLinks.addEntityWidget("NFV-ConnectionPointRecord");
      nLinks.addEntityWidget("NFV-VirtualLinkRecord");
      view.addTab(nLinks);
    

      DetailsTab alarms = new DetailsTab("nsr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);

      
      DetailsTab history = new DetailsTab("general_nsr_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      

      DetailsTab performance = new DetailsTab("nsr_performance", "Performance", LayoutStyle.NONE.value());
      performance.setCustomProvider("PMDashboardView");

      views.save(view);
      uow.commit();
   }
   
   /**
    * Virtual link record view: general with connection-point records, then alarms and history.
    */
   private void createVlRecordDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Virtual Link Record Details", "NFV-VirtualLinkRecord");
      DetailsTab general = new DetailsTab("general_vlr", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-ConnectionPointRecord");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      DetailsTab alarms = new DetailsTab("vlr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);
      
      DetailsTab history = new DetailsTab("general_vlr_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      
      DetailsTab performance = new DetailsTab("vlr_performance", "Performance", LayoutStyle.NONE.value());
      performance.setCustomProvider("PMDashboardView");

      views.save(view);
      uow.commit();
   }
   /**
    * PNF record view with the same three-tab shape as the virtual link record view.
    */
   private void createPnfRecordDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Physical Network Function Record Details", "NFV-PnfRecord");
      DetailsTab general = new DetailsTab("general_pnfr", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-ConnectionPointRecord");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      DetailsTab alarms = new DetailsTab("pnfr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);
      
      DetailsTab history = new DetailsTab("general_pnfr_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      
      DetailsTab performance = new DetailsTab("pnfr_performance", "Performance", LayoutStyle.NONE.value());
      performance.setCustomProvider("PMDashboardView");

      views.save(view);
      uow.commit();
   }
   
   
   /**
    * VNF record view: general with connection-point records, VDU information, alarms and history.
    */
   private void createVnfRecordDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Virtual Network Function Record Details", "NFV-VnfRecord");
      DetailsTab general = new DetailsTab("general_vnfr", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-ConnectionPointRecord");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      // On the record, VDU Information lists VDU records and VNF virtual links rather than VDUs
      // and dependencies.
      DetailsTab tab0 = new DetailsTab("general_vnfr_vdu", "VDU Information", LayoutStyle.C1.value());
      tab0.addEntityWidget("NFV-VduRecord");
      tab0.addEntityWidget("NFV-VnfVirtualLink");
      view.addTab(tab0);

      DetailsTab alarms = new DetailsTab("vnfr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);
      
      DetailsTab history = new DetailsTab("general_vnfr_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      
      DetailsTab performance = new DetailsTab("vnfr_performance", "Performance", LayoutStyle.NONE.value());
      performance.setCustomProvider("PMDashboardView");

      views.save(view);
      uow.commit();
   }
   
   /**
    * Single-tab view for dependencies: the general widget and the reference tree.
    */
   private void createDependencyDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Dependency Details", "NFV-Dependency");
      DetailsTab general = new DetailsTab("general_dependency", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   
   /**
    * VDU record view: general with its VNFC instances, then alarms. It has no history tab.
    */
   private void createVduRecordDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Virtual Data Unit Record Details", "NFV-VduRecord");
      DetailsTab general = new DetailsTab("general_vdu", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-VnfcInstance");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      DetailsTab alarms = new DetailsTab("vnfr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);
      
      views.save(view);
      uow.commit();
   }
   
   private void createVnfcRecordDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      // Saved under NFV-VnfcInstance, the type listed on the VDU record's general tab. Its general
      // tab lists VNFC connection-point instances.
      DetailsView view = new DetailsView("Virtual Data Unit Record Details", "NFV-VnfcInstance");
      DetailsTab general = new DetailsTab("general_vnfcInstance", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-VnfccpInstance");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   
   private void createVnfcConnectionPointRecordDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      // Saved under NFV-VnfccpInstance, the type listed by the VNFC instance and VNF virtual link
      // views.
      DetailsView view = new DetailsView("VNFC Connection Point Record Details", "NFV-VnfccpInstance");
      DetailsTab general = new DetailsTab("general_vnfcCnxnpt", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
  
   private void createVnfcConnectionPointDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("VNFC Connection Point Details", "NFV-VnfcConnectionPoint");
      DetailsTab general = new DetailsTab("general_vnfcCnxnpt", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   
   private void createVnfcVirtualLinkRecordDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      // Saved under NFV-VnfVirtualLink, the type listed on the VNF record's VDU Information tab.
      DetailsView view = new DetailsView("VNFC Virtual Link Details", "NFV-VnfVirtualLink");
      DetailsTab general = new DetailsTab("general_vnfcLink", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-VnfccpInstance");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   /**
    * VIM general tab listing constraints, hypervisors and VIM images before the reference tree,
    * followed by alarms and history tabs.
    */
   private void createVimDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Virtual Infrastructure Manger Details", "NFV-VIM");
      DetailsTab general = new DetailsTab("general_vim", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-Constraint");
      general.addEntityWidget("NFV-Hypervisor");
      general.addEntityWidget("NFV-VIM-Image");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      DetailsTab alarms = new DetailsTab("vnfr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);

      DetailsTab history = new DetailsTab("general_vim_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      

      views.save(view);
      uow.commit();
   }
   
   /**
    * Both tabs are built first and added at the end. The connections tab lists connection points,
    * virtual link descriptors and VNF descriptors.
    */
   private void createVnffgdDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("VNF Forwarding Graph Details", "NFV-VnfForwardingGraphDescriptor");
      DetailsTab general = new DetailsTab("general_vnffgd", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-NetForwardingPathDescriptor");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      
      DetailsTab connections = new DetailsTab("connections_vnffgd","Connnections", LayoutStyle.C1.value());
      connections.addEntityWidget("NFV-ConnectionPoint");
      connections.addEntityWidget("NFV-VirtualLinkDescriptor");
      connections.addEntityWidget("NFV-VnfDescriptor");
      
      view.addTab(general);
      view.addTab(connections);
      
      views.save(view);
      uow.commit();
   }
   
   private void createNetworkForwardingPathDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      // Forwarding-path view listing the forwarding-connection descriptors, whose own view is
      // built by the next builder.
      DetailsView view = new DetailsView("Network Forwarding Path Details", "NFV-NetForwardingPathDescriptor");
      DetailsTab general = new DetailsTab("general_nfp", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-NetForwardingConnectionDescriptor");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   
   private void createNetworkForwardingConnectionDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Network Forwarding Connection Details", "NFV-NetForwardingConnectionDescriptor");
      DetailsTab general = new DetailsTab("general_nfc", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   
   private void createConstraintDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Constraint Details", "NFV-Constraint");
      DetailsTab general = new DetailsTab("general_constraint", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   
   private void createVimControllerDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      // Single-tab view for VIM controllers: the general widget and the reference tree.
      DetailsView view = new DetailsView("VIM Controller Details", "NFV-VimController");
      DetailsTab general = new DetailsTab("general_vimController", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   
   private void createSoftwareImageDetails(IDetailsViewService views, IUnitOfWork uow)
   {
     // Software image view: a general tab, then an alarms tab with id
     // software_image_alarms_services.
     DetailsView view = new DetailsView("Software Image Details", "NFV-SoftwareImage");
     DetailsTab general = new DetailsTab("general_vimController", "General", LayoutStyle.CR13.value());
     general.addGeneralWidget();
     general.addCustomWidget(RefTreeSnapIn.class.getName());
     view.addTab(general);
     
     DetailsTab alarms = new DetailsTab("software_image_alarms_services", "Alarms", LayoutStyle.C1.value());
     alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
     view.addTab(alarms);

     views.save(view);
     uow.commit();
   }
  private void createVirtualReservationsDetails(IDetailsViewService views, IUnitOfWork uow)
   {
         // no details view is defined for virtual reservations
   }
   /**
    * VIM capacity view: general with its hypervisors, then audit history.
    */
   private void createVimCapacity(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("VIM Capacity Details", "NFV-VimCapacity");
      DetailsTab general = new DetailsTab("general_vimCapacity", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-Hypervisor");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      DetailsTab history = new DetailsTab("general_vimcapacity_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      views.save(view);
      uow.commit();
   }
   /**
    * The hypervisor general tab lists its VDU reservations, whose own view is built by
    * createVduReservation.
    */
   private void createHypervisor(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Hypervisor Details", "NFV-Hypervisor");
      DetailsTab general = new DetailsTab("general_hypervisor", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-VDUReservation");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      DetailsTab history = new DetailsTab("general_hypervisor_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      
      views.save(view);
      uow.commit();
   }
   private void createVduReservation(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Vdu Reservation Details", "NFV-VDUReservation");
      DetailsTab general = new DetailsTab("general_vduReservation", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      views.save(view);
      uow.commit();
   }
   private void createVduDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      // VDU view: general with its VNFCs, whose view comes from createVNFCDetails, then alarms.
      DetailsView view = new DetailsView("Virtual Data Unit Details", "NFV-Vdu");
      DetailsTab general = new DetailsTab("general_vdud", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addEntityWidget("NFV-Vnfc");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);

      DetailsTab alarms = new DetailsTab("vnfr_alarms_services", "Alarms", LayoutStyle.C1.value());
      alarms.addEntityWidget("EM_Alarm").addEntityWidget("RC_NotificationHistory");
      view.addTab(alarms);
      
      views.save(view);
      uow.commit();
   }


   /**
    * Deployment flavor view in the C25050 layout, the same layout as the equipment-manager network
    * tab. It places the reference tree before the VDU flavor and constraint lists.
    */
   private void createVnfDeploymentFlavorDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Deployment Details", "NFV-VnfDeploymentFlavor");
      DetailsTab general = new DetailsTab("general_vnfFlavor", "General", LayoutStyle.C25050.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      general.addEntityWidget("NFV-VduFlavor");
      general.addEntityWidget("NFV-Constraint");
      view.addTab(general);
      views.save(view);
      uow.commit();
   }
   
   private void createConnectionPointRecord(IDetailsViewService views, IUnitOfWork uow)
   {
      // Connection-point record and connection-point views share the same single-tab shape: the
      // general widget and the reference tree.
      DetailsView view = new DetailsView("Connection Point Record Details", "NFV-ConnectionPointRecord");
      DetailsTab general = new DetailsTab("general_cnxnptRecord", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      views.save(view);
      uow.commit();
   }
   
   private void createConnectionPointDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      DetailsView view = new DetailsView("Connection Point Details", "NFV-ConnectionPoint");
      DetailsTab general = new DetailsTab("general_cnxnpt", "General", LayoutStyle.CR13.value());
      general.addGeneralWidget();
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      views.save(view);
      uow.commit();
   }

  /**
   * Create the Details view to show some Vlan Domain information.
   */
  protected void createVlanDomainDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // The domain general tab lists the domain's VLANs and its assignments through the Vlan and
    // VlanDomainMembership entity widgets, both of which have EntityWidgetConfigs.
    DetailsView view = new DetailsView("Vlan Domain Details", "VlanDomain");
    DetailsTab general = new DetailsTab("general_vlanDomain", "General", LayoutStyle.CR12.value());
    general.addGeneralWidget().addEntityWidget("Vlan").addEntityWidget("VlanDomainMembership");
    view.addTab(general);
    views.save(view);
    uow.commit();
  }

  /**
   * Create the Details view to show some Vlan Domain Membership information.
   */
  protected void createVlanDomainMembershipDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Titled Vlan Domain Assignment Details, matching the Vlan Domain Assignments title given to
    // the VlanDomainMembership entity widget configuration.
    DetailsView view = new DetailsView("Vlan Domain Assignment Details", "VlanDomainMembership");
    DetailsTab general = new DetailsTab("general_vlanDomainMembership", "General", LayoutStyle.CR12.value());
    general.addGeneralWidget();
    view.addTab(general);
    views.save(view);
    uow.commit();
  }

  private void createVNFCDetails(IDetailsViewService views, IUnitOfWork uow)
  {
     // VNFC view: general with its connection points, which createVnfcConnectionPointDetails gives
     // their own view.
     DetailsView view = new DetailsView("Vnfc Details", "NFV-Vnfc");
     DetailsTab general = new DetailsTab("general_vnfc", "General", LayoutStyle.CR13.value());
     general.addGeneralWidget();
     general.addEntityWidget("NFV-VnfcConnectionPoint");
     general.addCustomWidget(RefTreeSnapIn.class.getName());
     view.addTab(general);
     views.save(view);
     uow.commit();
  }
  
  private void createVNFVirtualLinkDetails(IDetailsViewService views, IUnitOfWork uow)
  {
     // Saved under NFV-VnfVirtualLinkDescriptor, the type listed on the VNFD connections tab.
     DetailsView view = new DetailsView("Vnfc Details", "NFV-VnfVirtualLinkDescriptor");
     DetailsTab general = new DetailsTab("general_vnfvld", "General", LayoutStyle.CR13.value());
     general.addGeneralWidget();
     general.addCustomWidget(RefTreeSnapIn.class.getName());
     view.addTab(general);
     views.save(view);
     uow.commit();
  }
  
  private void createVirtualRequirementDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // no details view is defined for virtual requirements
  }

  private void createSDNControllerDetails(IDetailsViewService views, IUnitOfWork uow)
   {
      // SDN controller view: a CR12 general tab, then constraints and history tabs.
      DetailsView view = new DetailsView("SDN Controller Details", "NFV-SDN-Controller");
      DetailsTab general = new DetailsTab("general_sdn_controller", "General", LayoutStyle.CR12.value());
      // Calls addGeneralWidget with an explicit type, NFV-SDN-Controller, the same string as the
      // view's type.
      general.addGeneralWidget("NFV-SDN-Controller");
      general.addCustomWidget(RefTreeSnapIn.class.getName());
      view.addTab(general);
      
      DetailsTab con = new DetailsTab("general_sdn_constraints", "Constraints", LayoutStyle.C1.value());
      con.addEntityWidget("NFV-Constraint");
      view.addTab(con);

      DetailsTab history = new DetailsTab("general_sdn_audit", "History", LayoutStyle.C1.value());
      history.addEntityWidget("AuditTrail");
      view.addTab(history);
      
      views.save(view);
      uow.commit();
   }
   
  protected void createWorkOrderDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Work order general tab: the general widget, the service-from-order summary and the reference
    // tree.
    DetailsTab general = new DetailsTab("general_workorder", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget()//
        .addCustomWidget(ServiceFromOrderSummary.class.getName())//
        .addCustomWidget(RefTreeSnapIn.class.getName());

    DetailsView view = new DetailsView("Work Order Details", "SC-WorkOrder");
    // The history tab is built after the view but added second, after general.
    DetailsTab history = new DetailsTab("history_workorder", "History", LayoutStyle.C1.value());
    history.addEntityWidget("AuditTrail");
    
    view.addTab(general);
    view.addTab(history);
    views.save(view);
    uow.commit();
  }

  protected void createPoolDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Pool view: a general tab, then Allocation and PoolRange entity widgets, each on its own tab.
    DetailsTab general = new DetailsTab("general_pool", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget()//
        .addCustomWidget(RefTreeSnapIn.class.getName());

    // The Allocation entity widget. Its configuration in createWidgetConfigurations is the only
    // one built with 40 and 100 as its numeric arguments.
    DetailsTab allocation = new DetailsTab("allocation_pool", "Allocation", LayoutStyle.C1.value());
    allocation.addEntityWidget("Allocation");
    
    DetailsTab range = new DetailsTab("range_pool", "Range", LayoutStyle.C1.value());
    range.addEntityWidget("PoolRange");

    DetailsView view = new DetailsView("Pool Details", "Pool");
    view.addTab(general);
    view.addTab(allocation);
    view.addTab(range);
    views.save(view);
    uow.commit();
  }
  
  protected void createSubnetDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // Subnet view: a general tab plus the same Allocation entity widget on a tab of its own.
    DetailsTab general = new DetailsTab("general_subnet", "General", LayoutStyle.CR13.value());
    general.addGeneralWidget()//
        .addCustomWidget(RefTreeSnapIn.class.getName());

    DetailsView view = new DetailsView("Subnet Details", "Subnet");
    
    DetailsTab allocation = new DetailsTab("allocation_subnet", "Allocation", LayoutStyle.C1.value());
    allocation.addEntityWidget("Allocation");

    view.addTab(general);
    view.addTab(allocation);
    
    views.save(view);
    uow.commit();
  }
  
  /**
   * Create the Container details tabs.
   */
  protected void createContainerViewDetails(IDetailsViewService views, IUnitOfWork uow)
  {
    // The first tab is labelled Members but has the id general_container. Its contents come from
    // the Container custom provider, not from widgets.
    DetailsTab general = new DetailsTab("general_container", "Members", LayoutStyle.C1.value());
    general.setCustomProvider("Container");
    
    DetailsTab alarms = new DetailsTab("alarms_container", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);

    // Container history holds the audit trail and the configuration summary, without the action
    // history.
    DetailsTab history = new DetailsTab("history_container", "History", LayoutStyle.C1.value());
    history.addEntityWidget("AuditTrail").addCustomWidget(EquipmentConfigSummary.class.getName());

    DetailsView view = new DetailsView("Container Details", "Container");
    view.addTab(general);
    view.addTab(alarms);
    view.addTab(history);

    views.save(view);
    uow.commit();
  }
  /**
   * Builds the computer-system, NIC and contained-object views in that order. None of the three
   * calls uow.commit().
   */
  protected void createSLMDetails(IDetailsViewService views, IUnitOfWork uow){
    createComputerSystemDetails(views,uow);
    createNICDetails(views, uow);
    createComputerSystemContainedObjectsDetails(views,uow);
  }
  
 protected void createComputerSystemDetails(IDetailsViewService views, IUnitOfWork uow)
 {
    DetailsTab general = new DetailsTab("general_computersystem","General", LayoutStyle.CR13.value());
    
    // Repeats the first equipment-manager general tab without the power-supply summary: the
    // general widget, the response, reference-tree, monitor and show-data summaries, then
    // RC-Authentication.
    general.addGeneralWidget()
      .addCustomWidget(EquipmentResponseSummary.class.getName())
      .addCustomWidget(RefTreeSnapIn.class.getName())
      .addCustomWidget(MonitorSummarySnapIn.class.getName())
      .addCustomWidget(ShowDataSummary.class.getName())
      .addEntityWidget("RC-Authentication");
    
  // The component tabs group the contained SLM types: processors and memory, NICs with ports and
  // storage extents, power supplies and fans. Each SLM type here gets its own view from
  // createNICDetails or createComputerSystemContainedObjectsDetails.
  DetailsTab cpuMemory = new DetailsTab("cpuandmemory_computersystem","CPU & Memory", LayoutStyle.C1.value());
    
    cpuMemory.addEntityWidget("SLM-Processor");
    cpuMemory.addEntityWidget("SLM-Memory");
    
    DetailsTab networkStorage = new DetailsTab("networkandstorage_computersystem","Network & Storage", LayoutStyle.C1.value());
    
    networkStorage.addEntityWidget("SLM-NIC");
    networkStorage.addEntityWidget("Port");
    networkStorage.addEntityWidget("SLM-StorageExtent");
    
    DetailsTab powerFan = new DetailsTab("powerandfan_computersystem","Power Supply & Fans", LayoutStyle.C1.value());
    
    powerFan.addEntityWidget("SLM-PowerSupply");
    powerFan.addEntityWidget("SLM-FAN");
    
    DetailsTab alarms = new DetailsTab("alarms_computersystem", "Alarms", LayoutStyle.C1.value());
    addAlarmWidgets(alarms);
    DetailsTab history = new DetailsTab("history_computersystem", "History", LayoutStyle.C1.value());
    // The same three history widgets as the equipment-manager history tab, in a separate object
    // with its own id.
    history.addEntityWidget("AuditTrail").addCustomWidget(ActionHistorySnapin.class.getName()).addCustomWidget(EquipmentConfigSummary.class.getName());
    
    // Labelled Logs rather than Maintenance Info. It holds only the service log entity widget,
    // without the license log summary.
    DetailsTab logs = new DetailsTab("logs_computersystem","Logs", LayoutStyle.C1.value());
    logs.addEntityWidget("RC_ServiceLog"); 
    
    DetailsTab performance = new DetailsTab("performance_computersystem", "Performance", LayoutStyle.NONE.value());
    performance.setCustomProvider("PMDashboardView");
    
    // Saved under EquipmentManager with subtype SLM-ComputerSystem, the same pair as the seqmgr
    // general widget configuration, whose categories come from getComputerSystemGeneralCategories.
    DetailsView view = new DetailsView("Server Details", "EquipmentManager", "SLM-ComputerSystem");
    view.addTab(general);
    view.addTab(cpuMemory);
    view.addTab(networkStorage);
    view.addTab(powerFan);
    view.addTab(alarms);
    view.addTab(history);
    view.addTab(performance);
    view.addTab(logs);
    
    // Saved without a commit in this method.
    views.save(view);
  }
  
protected void createNICDetails(IDetailsViewService views, IUnitOfWork uow)
{
  DetailsTab general = new DetailsTab("general_nic","General", LayoutStyle.CR13.value());
  
  // NIC general tab: the general widget and the reference tree. The general widget's attributes
  // come from getNICGeneralCategories, saved under Card with subtype SLM-NIC.
  general.addGeneralWidget()
    .addCustomWidget(RefTreeSnapIn.class.getName());
  
  
  DetailsTab ports = new DetailsTab("ports_nic","Ports", LayoutStyle.C1.value());
  ports.addEntityWidget("Port");
  
  DetailsTab alarms = new DetailsTab("alarms_nic", "Alarms", LayoutStyle.C1.value());
  addAlarmWidgets(alarms);
  
  DetailsTab history = new DetailsTab("history_nic", "History", LayoutStyle.C1.value());
  history.addEntityWidget("AuditTrail").addCustomWidget(ActionHistorySnapin.class.getName()).addCustomWidget(EquipmentConfigSummary.class.getName());

  DetailsTab performance = new DetailsTab("performance_nic", "Performance", LayoutStyle.NONE.value());
  performance.setCustomProvider("PMDashboardView");
  
  // The NIC view type SLM-NIC is also an entity widget on the computer system's Network & Storage
  // tab.
  DetailsView view = new DetailsView("NIC Details", "SLM-NIC");
  
  view.addTab(general);
  view.addTab(ports);
  view.addTab(alarms);
  view.addTab(history);
  view.addTab(performance);

  
  views.save(view);
}
protected void createComputerSystemContainedObjectsDetails(IDetailsViewService views, IUnitOfWork uow)
{
  // These four tab objects (general, alarms, history, performance) are shared by all five views
  // saved below, so an edit to one tab reaches the processor, memory, storage-extent, power-supply
  // and fan views together.
  DetailsTab general = new DetailsTab("general_cso","General", LayoutStyle.CR13.value());
  
  general.addGeneralWidget()
    .addCustomWidget(RefTreeSnapIn.class.getName());
    
  DetailsTab alarms = new DetailsTab("alarms_cso","Alarms", LayoutStyle.C1.value());
  addAlarmWidgets(alarms);
  
  DetailsTab history = new DetailsTab("history_cso","History", LayoutStyle.C1.value());
  history.addEntityWidget("AuditTrail").addCustomWidget(ActionHistorySnapin.class.getName()).addCustomWidget(EquipmentConfigSummary.class.getName());
  
  DetailsTab performance = new DetailsTab("performance_cso", "Performance", LayoutStyle.NONE.value());
  performance.setCustomProvider("PMDashboardView");
  
  // Each of the five views differs only in title and type. The types match the entity widgets on
  // the computer system's component tabs.
  DetailsView view = new DetailsView("CPU Details", "SLM-Processor");
  
  view.addTab(general);
  view.addTab(alarms);
  view.addTab(history);
  view.addTab(performance);
  
  views.save(view);
  
  DetailsView view2 = new DetailsView("Memory Details", "SLM-Memory");
  
  view2.addTab(general);
  view2.addTab(alarms);
  view2.addTab(history);
  view2.addTab(performance);
  
  views.save(view2);
  
  DetailsView view3 = new DetailsView("Storage Extents Details", "SLM-StorageExtent");
  
  view3.addTab(general);
  view3.addTab(alarms);
  view3.addTab(history);
  view3.addTab(performance);
  
  views.save(view3);
  
  DetailsView view4 = new DetailsView("Power Supply Details", "SLM-PowerSupply");

  view4.addTab(general);
  view4.addTab(alarms);
  view4.addTab(history);
  view4.addTab(performance);
  
  views.save(view4);
  
  DetailsView view5 = new DetailsView("Fan Details", "SLM-FAN");

  view5.addTab(general);
  view5.addTab(alarms);
  view5.addTab(history);
  view5.addTab(performance);
  
  views.save(view5);

  
}

  /**
   * Builds the general-widget attribute layouts, keyed by entity type and optional subtype, and
   * the entity-widget column settings. It saves them all through IWidgetDefinitionService and
   * commits once at the end.
   */
  public void createWidgetConfigurations()
  {
    IUnitOfWork uow = Factory.getInstance(IUnitOfWork.class);

    // A null second argument gives the EquipmentManager configuration with no subtype. Each
    // getEqpMgrGeneralCategories call returns a new list, so the configurations built here never
    // share a list.
    GeneralWidgetConfig genw = new GeneralWidgetConfig("EquipmentManager", null, getEqpMgrGeneralCategories());
    List<CategorizedAttributes> genfw_attrs = getEqpMgrGeneralCategories();
    // The Firewall configuration gets its own list with identical contents, matching the Firewall
    // subtype view built in createEqMgrDetails.
    GeneralWidgetConfig gen_fw = new GeneralWidgetConfig("EquipmentManager", "Firewall", genfw_attrs);
    
    //Add fabric switch details
    List<CategorizedAttributes> ces_attrs = getEqpMgrGeneralCategories();
    // Example: ces_attrs is a third fresh copy. Appending the fs category gives the
    // ConvergedEthernetSwitch configuration six categories, while genw and gen_fw keep five.
    CategorizedAttributes cesAttrs = CategorizedAttributes.create("fs",
        new String[]
    {
     "FORCE10.S5000.FabricSwitchWWN", 
     "FORCE10.S5000.FabricSwitchMode" });
    // Ties the fs category to the FORCE10.S5000 entity type. The category label is the literal fs,
    // not a bundle lookup.
    cesAttrs.setCategoryEntityType("FORCE10.S5000");
    ces_attrs.add(cesAttrs);
    GeneralWidgetConfig gen_ces = new GeneralWidgetConfig("EquipmentManager", "ConvergedEthernetSwitch", ces_attrs);


    // Port configuration with a null subtype, using the five categories from
    // getPortMgrGeneralCategories.
    GeneralWidgetConfig portGeneral = new GeneralWidgetConfig("Port", null, getPortMgrGeneralCategories());
    
    List<CategorizedAttributes> genfw_portattrs = getPortMgrGeneralCategories();
    
    // A category named port, added to a fresh copy of the port categories, so the UTM
    // configuration has six categories and the null-subtype one keeps five.
    CategorizedAttributes utmPortAttrs = CategorizedAttributes.create("port",
            new String[]  {
                 "NETGEARUTM.UTM_PORT.PrimaryDns", 
                 "NETGEARUTM.UTM_PORT.SecondaryDns", 
                 "NETGEARUTM.UTM_PORT.NATEnabled", 
                 "NETGEARUTM.UTM_PORT.WanPort" });
	// Tied to NETGEARUTM.UTM_PORT, which is also the subtype of the configuration built just
	// below.
	utmPortAttrs.setCategoryEntityType("NETGEARUTM.UTM_PORT");
	genfw_portattrs.add(utmPortAttrs);
	
    GeneralWidgetConfig portGeneral_fw = new GeneralWidgetConfig("Port", "NETGEARUTM.UTM_PORT", genfw_portattrs);
    
    GeneralWidgetConfig interfaceGeneral = new GeneralWidgetConfig("Interface", null, getInterfaceGeneralCategories());
    // The customer configuration passes the single category from getCustomerGeneralAttributes
    // rather than a list.
    GeneralWidgetConfig customerGeneral = new GeneralWidgetConfig("SC-Customer", null, getCustomerGeneralAttributes());
    GeneralWidgetConfig eventHistGeneral = new GeneralWidgetConfig("RC_NotificationHistory", null, getEventHistoryGeneralCategories());
    // Boolean.TRUE.toString() yields the string true, which is passed as the Pool configuration's
    // subtype argument together with the unlimited-allocation categories.
    GeneralWidgetConfig poolUnlimitedGeneral = new GeneralWidgetConfig("Pool", Boolean.TRUE.toString(), getPoolUnlimitedAllocationGeneralCategories());
    
    // SLM Categories
    GeneralWidgetConfig seqmgr = new GeneralWidgetConfig("EquipmentManager", "SLM-ComputerSystem", getComputerSystemGeneralCategories());
    
    // SLM component configurations are keyed under Equipment, or Card for the NIC, with the SLM
    // type as the second argument.
    GeneralWidgetConfig psr = new GeneralWidgetConfig("Equipment","SLM-Processor", getProcessorGeneralCategories());
    
    GeneralWidgetConfig mem = new GeneralWidgetConfig("Equipment","SLM-Memory", getMemoryGeneralCategories());

    GeneralWidgetConfig nic = new GeneralWidgetConfig("Card", "SLM-NIC",  getNICGeneralCategories());
    
    GeneralWidgetConfig strgex = new GeneralWidgetConfig("Equipment","SLM-StorageExtent",getStorageExtentGeneralCategories());
    
    GeneralWidgetConfig fan = new GeneralWidgetConfig("Equipment","SLM-FAN",getFanGeneralCategories());
    
    GeneralWidgetConfig pwrsup = new GeneralWidgetConfig("Equipment", "SLM-PowerSupply",getPowerSupplyGeneralCategories());
    
    GeneralWidgetConfig genVlans = new GeneralWidgetConfig("Vlan", null, getVlanGeneralCategories());
    GeneralWidgetConfig genVlanMems = new GeneralWidgetConfig("VlanMembership", null, getVlanMembershipGeneralCategories());
    GeneralWidgetConfig genVlanDomain = new GeneralWidgetConfig("VlanDomain", null, getVlanDomainGeneralCategories());
    GeneralWidgetConfig genVlanDomainMem = new GeneralWidgetConfig("VlanDomainMembership", null, getVlanDomainMembershipGeneralCategories());
    
    // Alarm entity widget titled Alarms with six fixed alarm columns. Its numbers 10 and 50 are
    // shared with the event history, license log, link and maintenance log widgets.
    EntityWidgetConfig aw = new EntityWidgetConfig("Alarms", "EM_Alarm", null, 10, 50,
    		Lists.newArrayList(new String[] {
    	            "com.obviro.assure.alarm.Alarm_Severity",
    	            "com.obviro.assure.alarm.Alarm_OpenedDateTime",
    	            "com.obviro.assure.alarm.Alarm_Name",
    	            "com.obviro.assure.alarm.Alarm_EntityName",
    	            "com.obviro.assure.alarm.Alarm_DeviceIP",
    	            "com.obviro.assure.alarm.Alarm_Description",

    	            }));
    // Event history columns start from IEventHistory.HISTORY_SUMMARY, with the source IP and
    // protocol subtype appended. Lists.newArrayList builds a new mutable list, so the two adds do
    // not change the source.
    List<String> notifCols = Lists.newArrayList(IEventHistory.HISTORY_SUMMARY);
    notifCols.add("RC_NotificationHistory_SourceIP");
    notifCols.add("RC_NotificationHistory_ProtocolSubType");
    // Four maintenance log columns for the RC_ServiceLog widget. The trailing comma in the array
    // initializer adds no element.
    List<String> maintLogCols = Lists.newArrayList(new String[] {
        "com.obviro.redcell.inventory.equipment.ServiceLog_ServiceDate",
        "com.obviro.redcell.inventory.equipment.ServiceLog_ServiceType",
        "com.obviro.redcell.inventory.equipment.ServiceLog_Technician",
        "com.obviro.redcell.inventory.equipment.ServiceLog_Comments",

        });

    EntityWidgetConfig notif = new EntityWidgetConfig("Event History", "RC_NotificationHistory", null, 10, 50,
            notifCols);
    // No column list is passed for this widget, as for the port, interface, link, audit, VLAN,
    // membership, connected-device and allocation widgets.
    EntityWidgetConfig liclog = new EntityWidgetConfig("License/Warranty Info", "RC_LicenseLog", null, 10, 50, null);
    // Ports and interfaces share 10 and 200. The audit, VLAN, membership, domain assignment and
    // connected-device widgets use 10 and 1000.
    EntityWidgetConfig ports = new EntityWidgetConfig("Ports", "Port", null, 10, 200, null);
    EntityWidgetConfig ifaces = new EntityWidgetConfig("Interfaces", "Interface", null, 10, 200, null);
    EntityWidgetConfig links = new EntityWidgetConfig("Associated Link(s)", "Link", null, 10, 50, null);
    EntityWidgetConfig logs = new EntityWidgetConfig("Maintenance Logs", "RC_ServiceLog", null, 10, 50,
            maintLogCols);
    EntityWidgetConfig audit = new EntityWidgetConfig("Audit Trail", "AuditTrail", null, 10, 1000, null);
    EntityWidgetConfig vlans = new EntityWidgetConfig("Vlans", "Vlan", null, 10, 1000, null);
    EntityWidgetConfig vlanMems = new EntityWidgetConfig("Vlan Memberships", "VlanMembership", null, 10, 1000, null);
    EntityWidgetConfig vlanDomainMems = new EntityWidgetConfig("Vlan Domain Assignments", "VlanDomainMembership", null, 10, 1000, null);

    EntityWidgetConfig connectedDevices = new EntityWidgetConfig("Connected Devices", "ConnectedDevice", null, 10, 1000, null);
    EntityWidgetConfig allocations = new EntityWidgetConfig("Allocations", "Allocation", null, 40, 100, null);

    // Every configuration built above is saved through this one service before the single commit
    // below.
    IWidgetDefinitionService widgets = Factory.getInstance(IWidgetDefinitionService.class);
    widgets.save(genw);
    widgets.save(gen_fw);
    widgets.save(gen_ces);
    widgets.save(portGeneral);
    widgets.save(portGeneral_fw);
    widgets.save(interfaceGeneral);
    widgets.save(eventHistGeneral);
    widgets.save(poolUnlimitedGeneral);
    widgets.save(customerGeneral);
    widgets.save(aw);
    widgets.save(notif);
    widgets.save(liclog);
    widgets.save(ports);
    widgets.save(ifaces);
    widgets.save(links);
    widgets.save(logs);
    widgets.save(audit);
    widgets.save(vlans);
    widgets.save(vlanMems);
    widgets.save(vlanDomainMems);

    widgets.save(connectedDevices);
    widgets.save(allocations);
    
    widgets.save(seqmgr);
    widgets.save(psr);
    widgets.save(strgex);
    widgets.save(mem);
    widgets.save(nic);
    widgets.save(fan);
    widgets.save(pwrsup);
    
    widgets.save(genVlans);
    widgets.save(genVlanDomain);
    widgets.save(genVlanMems);
    widgets.save(genVlanDomainMem);

    // One commit for every widget configuration. An exception thrown before this line skips it and
    // goes to the catch in createDetailsBranding.
    uow.commit();
  }
  /**
   * Returns one customer category, not a list. Its label comes from the customer bundle key, and
   * its six attributes are SC-Customer fields.
   */
  protected CategorizedAttributes getCustomerGeneralAttributes()
  {
    return CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_CUSTOMER),
        new String[]
        { 
            "SC-Customer_Name", 
            "SC-Customer_ContactOID", 
            "SC-Customer_CustomerID", 
            "SC-Customer_ForeignID", 
            "SC-Customer_Level", 
            "SC-Customer_RootOID" });
  }

  /**
   * Builds a new list on every call with five categories in display order: general, health,
   * contact/location, identification, timeline. createWidgetConfigurations depends on the fresh
   * list, because it appends to one copy.
   */
  protected List<CategorizedAttributes> getEqpMgrGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    // Each label is looked up in the app bundle at call time, so the stored label is whatever text
    // the bundle returns while seeding runs.
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
            "RedCell.Config.EquipmentManager_Name", 
            "RedCell.Config.EquipmentManager_IPAddress", 
            "RedCell.Config.EquipmentManager_AdditionalIPAddresses", 
            "RedCell.Config.EquipmentManager_MACAddress",
            "RedCell.Config.EquipmentManager_Vendor", 
            "RedCell.Config.EquipmentManager_Model", 
            "RedCell.Config.EquipmentManager_CommonType", 
            "RedCell.Config.EquipmentManager_Hostname", 
            "RedCell.Config.EquipmentManager_Relocatable",
            "RedCell.Config.EquipmentManager_FirmwareVersion", 
            "RedCell.Config.EquipmentManager_HardwareVersion", 
            "RedCell.Config.EquipmentManager_SoftwareVersion",
            "RedCell.Config.EquipmentManager_DeviceDescription"
          }));

    // The health group mixes EM_EquipmentAlarm severity and suppression attributes with the
    // equipment manager's own health and operational state.
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_HEALTH),
        new String[]
            { 
             "EM_EquipmentAlarm_AlarmSeverity",
             "RedCell.Config.EquipmentManager_HealthStatus", 
             "RedCell.Config.EquipmentManager_OperationalState",
             "EM_EquipmentAlarm_AlarmSuppressingMode",
             "EM_EquipmentAlarm_AlarmSuppressingDescription"}));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_CONTACTLOC),
        new String[]
        { 
            "RedCell.Config.EquipmentManager_Location",
            "RedCell.Config.EquipmentManager_Contact"}));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_IDENTIFICATION),
        new String[]
            { 
              "RedCell.Config.EquipmentManager_SysObjectID",
              "RedCell.Config.EquipmentManager_SerialNumber",
              "RedCell.Config.EquipmentManager_ServiceTagNumber",
              "RedCell.Config.EquipmentManager_AssetTagNumber"
            } ));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_TIMELINE),
        new String[]
        { 
          "RedCell.Config.EquipmentManager_Creator",
          "RedCell.Config.EquipmentManager_DiscoveredDate",
          "RedCell.Config.EquipmentManager_LastModified",
          "RedCell.Config.EquipmentManager_LastBackup", 
          "RedCell.Config.EquipmentManager_LastConfigChange" 
        }));

    return cats;
  }

  /**
   * Five port categories: general, characteristics, health, identification, timeline. The
   * characteristics group appears only here.
   */
  protected List<CategorizedAttributes> getPortMgrGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
            {
              "RedCell.Config.Port_Name",
              "RedCell.Config.Port_DeviceDescription",
              "RedCell.Config.Port_CommonType", 
              "RedCell.Config.Port_UniqueAddress", 
              "RedCell.Config.Port_IPAddress",
              "RedCell.Config.Port_AdditionalIPAddresses", 
              "RedCell.Config.Port_SubMask", 
              "RedCell.Config.Port_LearnedMACAddressCount", 
              "RedCell.Config.Port_Model",
              "RedCell.Config.Port_HardwareVersion"
             }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_CHARACTERISTICS),
        new String[]
        { 
          "RedCell.Config.Port_Speed", 
          "RedCell.Config.Port_Mtu", 
          "RedCell.Config.Port_Encapsulation", 
          "RedCell.Config.Port_OperationType", 
          "RedCell.Config.Port_SwitchMode",
          "RedCell.Config.Port_Duplex" 
        }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_HEALTH),
        new String[]
        { 
          "RedCell.Config.Port_AdministrativeState",
          "RedCell.Config.Port_OperationalState"
        }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_IDENTIFICATION),
        new String[]
        { 
          "RedCell.Config.Port_CLIName", 
          "RedCell.Config.Port_IfIndex",
          "RedCell.Config.Port_PortNumber", 
          "RedCell.Config.Port_PVID", 
          "RedCell.Config.Port_SlotNumber"
        }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_TIMELINE),
        new String[]
        { 
          "RedCell.Config.Port_Created", 
          "RedCell.Config.Port_Creator", 
          "RedCell.Config.Port_InstallDate" 
        }));

    return cats;
  }
  
  /**
   * Four interface categories with no characteristics group; health holds only the administrative
   * and operational state.
   */
  protected List<CategorizedAttributes> getInterfaceGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
          "RedCell.Config.Interface_Name", 
          "RedCell.Config.Interface_Type",
          "RedCell.Config.Interface_IPAddress", 
          "RedCell.Config.Interface_AdditionalIPAddresses",
          "RedCell.Config.Interface_SubMask"
        }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_HEALTH),
        new String[]
        { 
          "RedCell.Config.Interface_AdministrativeState",
          "RedCell.Config.Interface_OperationalState" 
        }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_IDENTIFICATION),
        new String[]
        { 
          "RedCell.Config.Interface_CLIName", 
          "RedCell.Config.Interface_IfIndex", 
          "RedCell.Config.Interface_PortNumber",
          "RedCell.Config.Interface_SlotNumber"
        }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_TIMELINE),
        new String[]
        { 
          "RedCell.Config.Interface_Creator",
          "RedCell.Config.Interface_InstallDate"
        }));

    return cats;
  }

  /**
   * Four groups: general, entity, location and identification. Source IP sits in identification
   * and is also an extra column of the event history entity widget.
   */
  protected List<CategorizedAttributes> getEventHistoryGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
          "RC_NotificationHistory_RecvTime",
          "RC_NotificationHistory_Name", 
          "RC_NotificationHistory_EntityName", 
          "RC_NotificationHistory_Description",
          "RC_NotificationHistory_Severity", 
          "RC_NotificationHistory_ProtocolType",
          "RC_NotificationHistory_ProtocolSubType" }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_ENTITY),
        new String[]
            {
               "RC_NotificationHistory_EntityType", 
               "RC_NotificationHistory_EquipMgrName",
               "RC_NotificationHistory_DeviceIP" 
            }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_LOCATION),
        new String[]
        { 
          "RC_NotificationHistory_Location",
          "RC_NotificationHistory_Region" 
        }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_IDENTIFICATION),
        new String[]
        {
          "RC_NotificationHistory_TypeOID",
          "RC_NotificationHistory_InstanceID",
          "RC_NotificationHistory_SourceIP" 
        }));

    return cats;
  }

  /**
   * Pool categories: a general group, then statistics and threshold groups labelled from the
   * pool.details.group.stats and pool.details.group.threshold bundle keys.
   */
  protected List<CategorizedAttributes> getPoolUnlimitedAllocationGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        {
          "Pool_EquipmentOID",
          "Pool_Type", 
          "Pool_IsDefault",
          "Pool_CustomerID",
          "Pool_PoolScope", 
          "Pool_Description",
          "Pool_SizeLabel", 
          "Pool_Unlimited" }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get("pool.details.group.stats"),
        new String[]
        {
          "Pool_Used",
          "Pool_FreeLabel",
          "Pool_Allocated",
          "Pool_Reserved",
          "Pool_PercentUsed", 
          "Pool_PercentFree",
          "Pool_TotalAllocPct", 
          "Pool_PercentReserved" 
         }));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get("pool.details.group.threshold"),
        new String[]
        { 
          "Pool_Status", 
          "Pool_WarnLevel", 
          "Pool_CritLevel" 
        }));

    return cats;
  }
  /**
   * Like the unlimited variant, but the general group also lists Pool_MaxAlloc, and the Statistics
   * and Thresholds labels are literals rather than bundle lookups.
   */
  protected List<CategorizedAttributes> getPoolGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL), new String[]
    { "Pool_EquipmentOID", "Pool_Type", "Pool_IsDefault", "Pool_CustomerID", "Pool_PoolScope", "Pool_Description",
        "Pool_SizeLabel", "Pool_Unlimited", "Pool_MaxAlloc" }));

    cats.add(CategorizedAttributes.create("Statistics", new String[]
    { "Pool_Used", "Pool_FreeLabel", "Pool_Allocated", "Pool_Reserved", "Pool_PercentUsed", "Pool_PercentFree",
        "Pool_TotalAllocPct", "Pool_PercentReserved" }));

    cats.add(CategorizedAttributes.create("Thresholds", new String[]
    { "Pool_Status", "Pool_WarnLevel", "Pool_CritLevel" }));

    return cats;
  }
  
  
  // SLM details view categories
  
  //Computer system categories
  protected List<CategorizedAttributes> getComputerSystemGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_Name", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_IPAddress", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_AdditionalIPAddresses", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_Vendor", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_Model", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_CommonType", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_Hostname", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_Relocatable",
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_FirmwareVersion", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_HardwareVersion", 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_SoftwareVersion",
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_DeviceDescription"
          }));
    
    
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_CONTACTLOC),
        new String[]
        { 
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_Location",
         "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_Contact"}));

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_IDENTIFICATION),
        new String[]
            { 
              "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_SysObjectID",
              "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_SerialNumber",
              "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_ServiceTagNumber",
              "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_AssetTagNumber"
            } ));
    
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_TIMELINE),
        new String[]
        { 
          "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_Creator",
          "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_DiscoveredDate",
          "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_LastModified",
          "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_LastBackup", 
          "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_LastConfigChange" 
        }));

    // The cluster, memory, virtual, BIOS and server groups use only underscore-form SLM
    // attributes, each labelled through its own bundle key.
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_CLUSTER) ,
         new String[]
            { 
              "SLM-ComputerSystem_ClusterDescription", 
              "SLM-ComputerSystem_ClusterName", 
              "SLM-ComputerSystem_ClusterStatus",
            } ));
    
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_MEMORY) ,
        new String[]
           { 
             "SLM-ComputerSystem_MaxMemoryCapacity", 
             "SLM-ComputerSystem_TotalFreePhysicalMemory",
             "SLM-ComputerSystem_TotalFreeVirtualMemory", 
             "SLM-ComputerSystem_TotalPhysicalMemory", 
             "SLM-ComputerSystem_TotalVirtualMemory"
           } ));
    
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_VIRTUAL) ,
        new String[]
           { 
             "SLM-ComputerSystem_VirtualConfigFilePath", 
             "SLM-ComputerSystem_VirtualOverallHealthState",
             "SLM-ComputerSystem_VirtualHostName", 
             "SLM-ComputerSystem_VirtualIPAddress", 
             "SLM-ComputerSystem_VirtualName", 
             "SLM-ComputerSystem_VirtualOSName",
             "SLM-ComputerSystem_VirtualOSServicePackVersion",
             "SLM-ComputerSystem_VirtualState"
          }));
    
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_BIOS) ,
        new String[]
           { 
             "SLM-ComputerSystem_BIOSManufacturer", 
             "SLM-ComputerSystem_BIOSReleaseDate",
             "SLM-ComputerSystem_ChassisType"
          }));
    
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_SERVER) ,
        new String[]
           { 
             "SLM-ComputerSystem_OSName", 
             "SLM-ComputerSystem_OSServicePackVersion",
             "SLM-ComputerSystem_OSType", 
             "SLM-ComputerSystem_Namespace", 
             "SLM-ComputerSystem_PhysicalHostName", 
             "SLM-ComputerSystem_TemplateId",
             "SLM-ComputerSystem_AssetTag",
             "SLM-ComputerSystem_UUID",
             "SLM-ComputerSystem_NodeID",
             "SLM-ComputerSystem_IQN",
             "SLM-ComputerSystem_Locale",
             "SLM-ComputerSystem_ExpressServiceCode",
             "SLM-ComputerSystem_IsRAC"
          }));
    
    // The alarm attributes stay unprefixed, beside the prefixed health status and operational
    // state.
    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_HEALTH),
        new String[]
            {
             "EM_EquipmentAlarm_AlarmSeverity",
             "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_HealthStatus", 
             "SLM-ComputerSystem$$RedCell.Config.EquipmentManager_OperationalState",
             "EM_EquipmentAlarm_AlarmSuppressingMode",
             "EM_EquipmentAlarm_AlarmSuppressingDescription"}));
    return cats;
  }
 
  //NIC categories
  protected List<CategorizedAttributes> getNICGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
           "SLM-NIC$$RedCell.Config.Card_Name",
           "SLM-NIC$$RedCell.Config.Card_DeviceDescription",
           "SLM-NIC$$RedCell.Config.Card_Model",
           "SLM-NIC$$RedCell.Config.Card_Type",
           "SLM-NIC_AdaptorType",
           "SLM-NIC_IPAddress",
           "SLM-NIC_MACAddress",
           "SLM-NIC_SubnetMask",
           "SLM-NIC_VirtualName",
           "SLM-NIC_VirtualIPAddress",
           "SLM-NIC_VirtualMACAddress",
           "SLM-NIC_Manufacturer",
           "SLM-NIC$$RedCell.Config.Card_ContainerIndex",
           "SLM-NIC$$RedCell.Config.Card_PhysicalIndex",
           "SLM-NIC$$RedCell.Config.Card_SlotNumber",
           "SLM-NIC$$RedCell.Config.Card_SerialNumber",
           "SLM-NIC_Pingable",
           "SLM-NIC_WakeOnLanEnabled"
         }));
    cats.add(CategorizedAttributes.create("Alarm",
        new String[]
            {
               "EM_EquipmentAlarm_AlarmSeverity", 
               "EM_EquipmentAlarm_AlarmSuppressingMode",
               "EM_EquipmentAlarm_AlarmSuppressingDescription"
            }));
    return cats;
  }
  
  //Processor categories
  protected List<CategorizedAttributes> getProcessorGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
           "SLM-Processor$$RedCell.Config.Equipment_Name",
           "SLM-Processor$$RedCell.Config.Equipment_DeviceDescription",
           "SLM-Processor$$RedCell.Config.Equipment_Model",
           "SLM-Processor$$RedCell.Config.Equipment_Type",
           "SLM-Processor$$RedCell.Config.Equipment_PhysicalIndex",
           "SLM-Processor_Status",
           "SLM-Processor_Manufacturer",
           "SLM-Processor_SteppingName",
           "SLM-Processor_VirtualCPUWeight",
           "SLM-Processor_Family",
           "SLM-Processor_Speed",
           "SLM-Processor_MaxSpeed",
           "SLM-Processor_Cores"
        }));
    
    cats.add(CategorizedAttributes.create("Alarm",
        new String[]
            {
               "EM_EquipmentAlarm_AlarmSeverity", 
               "EM_EquipmentAlarm_AlarmSuppressingMode",
               "EM_EquipmentAlarm_AlarmSuppressingDescription"
            }));
    return cats;
  }
  
  //Memory categories
  protected List<CategorizedAttributes> getMemoryGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
           "SLM-Memory$$RedCell.Config.Equipment_Name",
           "SLM-Memory$$RedCell.Config.Equipment_DeviceDescription",
           "SLM-Memory$$RedCell.Config.Equipment_Model",
           "SLM-Memory_Type",
           "SLM-Memory$$RedCell.Config.Equipment_PhysicalIndex",
           "SLM-Memory_Type",
           "SLM-Memory_Location",
           "SLM-Memory_Manufacturer",
           "SLM-Memory_PartNumber",
           "SLM-Memory_Capacity",
           "SLM-Memory_VirtualAllocation",
           "SLM-Memory_VirtualMemoryWeight",
           "SLM-Memory_VirtualReserveMax",
           "SLM-Memory_VirtualReserveMin",
           "SLM-Memory_Speed"
         }));
    
    cats.add(CategorizedAttributes.create("Alarm",
        new String[]
            {
               "EM_EquipmentAlarm_AlarmSeverity", 
               "EM_EquipmentAlarm_AlarmSuppressingMode",
               "EM_EquipmentAlarm_AlarmSuppressingDescription"
            }));
    return cats;
  }
  
  //Storage extent categories
  protected List<CategorizedAttributes> getStorageExtentGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
           "SLM-StorageExtent$$RedCell.Config.Equipment_Name",
           "SLM-StorageExtent_VolumeName",
           "SLM-StorageExtent$$RedCell.Config.Equipment_DeviceDescription",
           "SLM-StorageExtent$$RedCell.Config.Equipment_Type",
           "SLM-StorageExtent$$RedCell.Config.Equipment_PhysicalIndex",
           "SLM-StorageExtent_DriveType",
           "SLM-StorageExtent_DriveID",
           "SLM-StorageExtent_Size",
           "SLM-StorageExtent_FreeSpace",
           "SLM-StorageExtent_VirtualDiskCapacity",
           "SLM-StorageExtent_VirtualFreeSpace"
        }));
    
    cats.add(CategorizedAttributes.create("Alarm",
        new String[]
            {
               "EM_EquipmentAlarm_AlarmSeverity", 
               "EM_EquipmentAlarm_AlarmSuppressingMode",
               "EM_EquipmentAlarm_AlarmSuppressingDescription"
            }));
    return cats;
  }
  
  //Fan categories
  protected List<CategorizedAttributes> getFanGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
           "SLM-FAN$$RedCell.Config.Equipment_Name",
           "SLM-FAN$$RedCell.Config.Equipment_DeviceDescription",
           "SLM-FAN$$RedCell.Config.Equipment_Model",
           "SLM-FAN$$RedCell.Config.Equipment_Type",
           "SLM-FAN$$RedCell.Config.Equipment_PhysicalIndex",
           "SLM-FAN_DeviceIdentifier",
           "SLM-FAN_Status",
           "SLM-FAN_ActiveCooling",
           "SLM-FAN_VariableSpeed"
        }));
    
    cats.add(CategorizedAttributes.create("Alarm",
        new String[]
            {
               "EM_EquipmentAlarm_AlarmSeverity", 
               "EM_EquipmentAlarm_AlarmSuppressingMode",
               "EM_EquipmentAlarm_AlarmSuppressingDescription"
            }));
    return cats;
  }
  
  /**
   * Power-supply group: prefixed Equipment attributes plus status, power management and output
   * power.
   */
  protected List<CategorizedAttributes> getPowerSupplyGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
           "SLM-PowerSupply$$RedCell.Config.Equipment_Name",
           "SLM-PowerSupply$$RedCell.Config.Equipment_DeviceDescription",
           "SLM-PowerSupply$$RedCell.Config.Equipment_Model",
           "SLM-PowerSupply$$RedCell.Config.Equipment_Type",
           "SLM-PowerSupply$$RedCell.Config.Equipment_PhysicalIndex",
           "SLM-PowerSupply_Status",
           "SLM-PowerSupply_PowerManagementSupported",
           "SLM-PowerSupply_OutputPower"
        }));
    
    cats.add(CategorizedAttributes.create("Alarm",
        new String[]
            {
               "EM_EquipmentAlarm_AlarmSeverity", 
               "EM_EquipmentAlarm_AlarmSuppressingMode",
               "EM_EquipmentAlarm_AlarmSuppressingDescription"
            }));
    return cats;
  }
  /**
   * Adds the AlarmDetailsWidget custom widget, then the RC_NotificationHistory entity widget, to
   * the given tab. The caller creates the tab and adds it to its own view.
   */
  protected void addAlarmWidgets(DetailsTab alarmsTab)
  {
    alarmsTab.addCustomWidget(AlarmDetailsWidget.class.getName())//
        .addEntityWidget("RC_NotificationHistory");
  }

  /**
   * A single general group of VLAN model attributes. The VLAN domain, membership and
   * domain-membership helpers follow the same one-group shape.
   */
  protected List<CategorizedAttributes> getVlanGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
         "com.obviro.network.domain.model.vlan.Vlan_name",
         "com.obviro.network.domain.model.vlan.Vlan_description",
         "com.obviro.network.domain.model.vlan.Vlan_type",
         "com.obviro.network.domain.model.vlan.Vlan_vlanId",
         "com.obviro.network.domain.model.vlan.Vlan_vlanDomainOid",
         "com.obviro.network.domain.model.vlan.Vlan_memberCount",
         "com.obviro.network.domain.model.vlan.Vlan_domainId",
         "com.obviro.network.domain.model.vlan.Vlan_created",
         "com.obviro.network.domain.model.vlan.Vlan_updated"
        }));
    return cats;
  }

  protected List<CategorizedAttributes> getVlanDomainGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
         "com.obviro.network.domain.model.vlan.VlanDomain_name",
         "com.obviro.network.domain.model.vlan.VlanDomain_description",
         "com.obviro.network.domain.model.vlan.VlanDomain_domainId",
         "com.obviro.network.domain.model.vlan.VlanDomain_created",
         "com.obviro.network.domain.model.vlan.VlanDomain_updated"
        }));

    return cats;
  }

  protected List<CategorizedAttributes> getVlanMembershipGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
         "com.obviro.network.domain.model.vlan.VlanMembership_vlanOid",
         "com.obviro.network.domain.model.vlan.VlanMembership_deviceOid",
         "com.obviro.network.domain.model.vlan.VlanMembership_vlanDomainName",
         "com.obviro.network.domain.model.vlan.VlanMembership_endPointOid",
         "com.obviro.network.domain.model.vlan.VlanMembership_switchportMode",
         "com.obviro.network.domain.model.vlan.VlanMembership_tagged",
         "com.obviro.network.domain.model.vlan.VlanMembership_domainId",
         "com.obviro.network.domain.model.vlan.VlanMembership_created",
         "com.obviro.network.domain.model.vlan.VlanMembership_updated"
        }));

    return cats;
  }

  protected List<CategorizedAttributes> getVlanDomainMembershipGeneralCategories()
  {
    List<CategorizedAttributes> cats = Lists.newArrayList();

    cats.add(CategorizedAttributes.create(MessageFactory.loadAppBundle().get(CATEGORY_MSG_GENERAL),
        new String[]
        { 
         "com.obviro.network.domain.model.vlan.VlanDomainMembership_vlanDomainOid",
         "com.obviro.network.domain.model.vlan.VlanDomainMembership_equipmentOid",
         "com.obviro.network.domain.model.vlan.VlanDomainMembership_domainId",
         "com.obviro.network.domain.model.vlan.VlanDomainMembership_created",
         "com.obviro.network.domain.model.vlan.VlanDomainMembership_updated"
        }));

    return cats;
  }
}
