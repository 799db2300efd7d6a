/*
 * Builds and runs a tabbed popup editor for one monitor, backed by IMonitorEditService. Each of
 * the three factories registers a fresh instance under CONTROLLER_ID, so the EL bindings in the
 * built components resolve to it, and then loads, creates or copies the Monitor model.
 * getComponent then picks entity and attribute panels from the model's type ID and assembles the
 * tabs and the Save/Cancel buttons. Saving runs from saveAction, through an optional confirmation
 * popup listing deleted attributes, to saveCheckAction. That method runs each panel's preSave,
 * disables the editor and hands a MonitorSaveParams to NVThreadService.asyncSubmit, which leads to
 * onAsyncExecute. A successful save closes the popup and refreshes the data source handler.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorSaveParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Serves as the component provider, the EL controller, the popup context and the edit controller
 * for its child panels. Its IAsyncView side receives the MonitorSaveParams that saveCheckAction
 * submits.
 */
public class MonitorEditView
        implements
            ICustomComponent<UIComponent>,
            IController,
            IPopupContext,
            IEntitySelectorListener,
            IMonitorEditController,
            IAsyncView<MonitorSaveParams> {
    static Log LOG = Logger.getLogger(MonitorEditView.class);
    /**
     * Key used to register the instance and the prefix of every EL binding built here. getELName
     * returns the same literal, so the two must stay equal, or the confirmation popup's buttons
     * would bind to a different bean than the rest of the view.
     */
    private static final String CONTROLLER_ID = "monitorEditorCtrlrz";
    /**
     * Format for per-attribute bindings. For example, getAttributeEL("x") yields a controller
     * expression reaching model.attributes['x'].typedValue.
     */
    private final static String ATTR_EL = "model.attributes['%s'].typedValue";
    /**
     * Message category for the tab labels and the save-confirmation texts.
     */
    private final static String VIEW_MSG_CAT = "view.monitor.edit";
    /**
     * Type IDs that getComponent compares with model.getTypeID(). QOS is matched as a prefix, and
     * every other constant is matched exactly.
     */
    private static final String SNMP_SCALAR = "PM:SNMPScalarMonitor";
    public static final String SNMP_INTERFACE = "PM:SNMPInterfaceMonitor";
    private static final String SNMP_TABLE = "PM:SNMPTableMonitor";
    private static final String KEY_METRICS = "PM:KPIMonitor";
    private static final String KEY_IF_METRICS = "PM:KPIInterfaceMonitor";
    private static final String IPSLA = "DDCSCO:IPSLAMonitor";
    private static final String ETHERNET_SLA = "DDCSCO:IPSLAEthMonitor";
    private static final String CISCO_Y1731_LOSS = "DDCSCO:CiscoY1731LossMonitor";
    private static final String CISCO_Y1731_DELAY = "DDCSCO:CiscoY1731DelayMonitor";
    private static final String OS_SERVER = "OPENSTACK:OSServerMonitor";
    private static final String COS = "PM:COSMonitor";
    private static final String QOS = "PM:QOSMonitor";
    private static final String RPM = "PM:RPMMonitor";
    private static final String VRF = "PM:VRFMonitor";
    private static final String PROSCAN = "CM:CMMonitor";
    private static final String SERVERSTATUS = "PM:ServerStatusMonitor";
    private static final String ACLI = "AC:ACMonitor";
    private static final String VNF = "NFV:VNFMonitor";
    private static final String EMC_SYSTEM = "EMCUNISPHERE:EMCSysKPIMonitor";
    private static final String EMC_PORT = "EMCUNISPHERE:EMCPortKPIMonitor";
    private static final String EMC_LUN = "EMCUNISPHERE:EMCLunKPIMonitor";

    /**
     * Worker configuration form. It is fetched only in the fallback branch of getComponent and
     * stays null for every other type. It is passed into the save params and exposed through
     * getPresentation.
     */
    AbstractPresentation<?> fp;
    IMessages msg;
    IMonitorEditService monitorService;
    IDSIService dsiService;
    /**
     * Monitor being edited. It stays null when the service call in initialize reports failure.
     */
    Monitor model;
    BeanInfo info;
    /**
     * Data source refreshed by close, but only after a successful save.
     */
    IDataSourceHandler<List<BeanEntity>> handler;

    /**
     * Container popup handed in through setPopupReference. close() closes it when it is set.
     */
    private IPopupPanel<?, ?> popup;
    private MonitorGeneralPanel generalPanel;
    /**
     * Content of the options tab. It stays null when there is neither an entity panel nor a props
     * panel, and then no options tab is added.
     */
    private PanelBuilder optionsPanel = null;
    private MonitorCalculationsPanel calcPanel;
    private MonitorConditionsPanel conditionPanel;
    private MonitorThresholdsPanel thresholdsPanel;
    private InventoryMappingsPanel mappingsPanel;
    /**
     * Set to true only by a successful asynchronous save. close reads it to decide whether to
     * refresh the handler.
     */
    private boolean saved = false;
    /**
     * OID of the monitor being edited. For new and copied monitors it is the OID of the model
     * returned by the service, not the factory argument.
     */
    private String entityId;
    private ICustomComponent<UIComponent> entityPanel;
    /**
     * True while a save is in flight. It locks the buttons and every tab except the selected one.
     */
    private boolean editorDisabled;
    private boolean entityPanelVisible = true;
    private boolean propsPanelVisible = true;
    /**
     * Type-specific attribute panel. It is null for the server-status type and for the worker-form
     * fallback, so every use checks it for null first.
     */
    private IMonitorEditPanel attributePanel = null;
    /**
     * Confirmation popup. getComponent builds it, and loadSaveCheckPopup fills its header and body
     * later.
     */
    private SimplePopupBuilder popupPanel;
    private boolean popupPanelVisible;
    private String panelTitle;
    /**
     * Rows for the deleted-attributes table, copied from the calculations panel on each
     * saveAction.
     */
    List<Map<String, String>> delModel;
    // state
    int selectedTab = 0;


    /**
     * Opens an existing monitor for editing. The instance is registered before initialize runs, so
     * it is already reachable under CONTROLLER_ID. initialize catches its own errors, so a view
     * can come back with a null model. Null is returned only when registration or the call itself
     * throws.
     */
    public static MonitorEditView create(String entityId,
            IDataSourceHandler<List<BeanEntity>> handler) {
        try {
            MonitorEditView view = (MonitorEditView) ComponentRegistry.register(CONTROLLER_ID,
                    new MonitorEditView());
            view.initialize(entityId, handler, false, false);
            return view;
        } catch (Exception t) {
            LOG.error("Error", t);
        }
        LOG.error("MonitorEditView.create returning null");
        return null;
    }

    /**
     * The first argument is a monitor type ID, not an OID. initialize hands it to newMonitor, and
     * the new model's OID then becomes entityId.
     */
    public static MonitorEditView createNew(String monitorType,
            IDataSourceHandler<List<BeanEntity>> handler) {
        try {
            MonitorEditView view = (MonitorEditView) ComponentRegistry.register(CONTROLLER_ID,
                    new MonitorEditView());
            view.initialize(monitorType, handler, true, false);
            return view;
        } catch (Exception t) {
            LOG.error("Error", t);
        }
        LOG.error("MonitorEditView.create returning null");
        return null;
    }

    /**
     * Same as create, except that the service copies the given monitor and the editor works on the
     * copy's OID.
     */
    public static MonitorEditView createCopy(String entityId,
            IDataSourceHandler<List<BeanEntity>> handler) {
        try {
            MonitorEditView view = (MonitorEditView) ComponentRegistry.register(CONTROLLER_ID,
                    new MonitorEditView());
            view.initialize(entityId, handler, false, true);
            return view;
        } catch (Exception t) {
            LOG.error("Error", t);
        }
        LOG.error("MonitorEditView.create returning null");
        return null;
    }

    /**
     * Assembles the whole editor. The popup, the tab set and the buttons go into a fixed-width
     * root. Any Throwable during assembly replaces the root with a single error label, which drops
     * the tabs, the popup and the buttons.
     */
    @Override
    public UIComponent getComponent() {
        // The popup is rendered from popupPanelVisible and is filled later by loadSaveCheckPopup.
        popupPanel = Component.simplePopup("monitorEditPopPanId").ve("rendered",
                this.getEL("popupPanelVisible"), Boolean.class);

        PanelBuilder rootPanel = Component.panel().id("locRoot").retain();
        rootPanel.style().width(950).end();

        try {

            // The general panel is created for every type.
            generalPanel = MonitorGeneralPanel.create(this);

            // Picks the entity selector. The first matching branch wins. For example, a type ID
            // beginning with QOS gets MonitorEntityPanel.create(this, true), and the server-status
            // type gets no entity panel. Any unlisted type gets the plain MonitorEntityPanel.
            if (model != null && model.getTypeID().equals(IPSLA)) {
                entityPanel = MonitorKeyEntityPanel.create(this, false, "IPSLA");
            } else if (model != null && model.getTypeID().equals(ETHERNET_SLA)) {
                entityPanel = MonitorKeyEntityPanel.create(this, false, "IPSLAEthernet");
            } else if (model != null && model.getTypeID().equals(CISCO_Y1731_LOSS)) {
                entityPanel = MonitorKeyEntityPanel.create(this, false, "CiscoY1731Loss");
            } else if (model != null && model.getTypeID().equals(CISCO_Y1731_DELAY)) {
                entityPanel = MonitorKeyEntityPanel.create(this, false, "CiscoY1731Delay");
            } else if (model != null && model.getTypeID().equals(VRF)) {
                entityPanel = MonitorKeyEntityPanel.create(this, false, "VRF");
            } else if (model != null && model.getTypeID().equals(RPM)) {
                entityPanel = MonitorKeyEntityPanel.create(this, false, "RPM");
            } else if (model != null && (model.getTypeID().equals(SNMP_INTERFACE)
                    || model.getTypeID().equals(KEY_IF_METRICS) || model.getTypeID().equals(COS)
                    || model.getTypeID().startsWith(QOS))) {
                entityPanel = MonitorEntityPanel.create(this, true);
            } else if (model != null && model.getTypeID().equals(PROSCAN)) {
                entityPanel = ProscanEntityPanel.create(this);
            } else if (model != null && model.getTypeID().equals(SERVERSTATUS)) {
                entityPanel = null;
            } else if (model != null && model.getTypeID().equals(EMC_PORT)) {
                // The last three type branches pass filter maps keyed by bean type name, which
                // narrow which Port or EquipmentManager entities can be selected.
                Map<String, Filter> fmap = Maps.newHashMap();
                fmap.put("Port", getPortTypeFilter());
                fmap.put("EquipmentManager", getEquipEMCFilter());
                entityPanel = MonitorEntityPanel.create(this, false, fmap);
            } else if (model != null && model.getTypeID().equals(EMC_SYSTEM)) {
                Map<String, Filter> fmap = Maps.newHashMap();
                fmap.put("EquipmentManager", getEquipEMCFilter());
                entityPanel = MonitorEntityPanel.create(this, false, fmap);
            } else if (model != null && model.getTypeID().equals(EMC_LUN)) {
                Map<String, Filter> fmap = Maps.newHashMap();
                fmap.put("EquipmentManager", getEquipEMCFilter());
                entityPanel = MonitorEntityPanel.create(this, false, fmap);
            } else {
                entityPanel = MonitorEntityPanel.create(this, false);
            }

            // The holder's visibility goes through isEntityPanelVisible, which is false whenever
            // no entity panel exists.
            PanelBuilder entityPanelHolder = Component.panel().ve("rendered", this,
                    "entityPanelVisible", Boolean.class);
            if (entityPanel != null) {
                entityPanelHolder.add(entityPanel.getComponent());
            }

            calcPanel = MonitorCalculationsPanel.create(this);
            conditionPanel = MonitorConditionsPanel.create(this);
            thresholdsPanel = MonitorThresholdsPanel.create(this);
            mappingsPanel = InventoryMappingsPanel.create(this);

            PanelBuilder propsPanel = Component.panel().ve("rendered", this, "propsPanelVisible",
                    Boolean.class);

            // Picks the attribute panel, and the first matching branch wins. COS already received
            // an interface entity panel above, and here it falls into the generic
            // MonitorAttributePanel branch.
            if (model != null && model.getTypeID().equals(SNMP_SCALAR)) {
                SNMPAttributePanel snmpPanel = SNMPAttributePanel.create(this, false);
                attributePanel = snmpPanel;
                propsPanel.add(snmpPanel.getComponent());
            } else if (model != null && model.getTypeID().equals(SNMP_TABLE)) {
                SNMPTableAttributePanel snmpPanel = SNMPTableAttributePanel.create(this);
                attributePanel = snmpPanel;
                propsPanel.add(snmpPanel.getComponent());
            } else if (model != null && model.getTypeID().equals(SNMP_INTERFACE)) {
                SNMPAttributePanel snmpPanel = SNMPAttributePanel.create(this, true);
                attributePanel = snmpPanel;
                propsPanel.add(snmpPanel.getComponent());
            } else if (model != null && model.getTypeID().equals(KEY_METRICS)) {
                KPIAttributePanel kpiPanel = KPIAttributePanel.create(this, false);
                attributePanel = kpiPanel;
                propsPanel.add(kpiPanel.getComponent());
            } else if (model != null && model.getTypeID().equals(KEY_IF_METRICS)) {
                KPIAttributePanel kpiPanel = KPIAttributePanel.create(this, true);
                attributePanel = kpiPanel;
                propsPanel.add(kpiPanel.getComponent());
            } else if (model != null && (model.getTypeID().equals(EMC_SYSTEM)
                    || model.getTypeID().equals(EMC_LUN) || model.getTypeID().equals(EMC_PORT))) {
                KPIAttributePanel kpiPanel = KPIAttributePanel.create(this, true,
                        model.getTypeID());
                attributePanel = kpiPanel;
                propsPanel.add(kpiPanel.getComponent());
            } else if (model != null && (model.getTypeID().equals(IPSLA)
                    || model.getTypeID().equals(ETHERNET_SLA)
                    || model.getTypeID().equals(CISCO_Y1731_LOSS)
                    || model.getTypeID().equals(CISCO_Y1731_DELAY) || model.getTypeID().equals(RPM)
                    || model.getTypeID().equals(COS)) || model.getTypeID().equals(OS_SERVER)
                    || model.getTypeID().equals(VNF)) {
                MonitorAttributePanel attrPanel = MonitorAttributePanel.create(this);
                attributePanel = attrPanel;
                propsPanel.add(attrPanel.getComponent());
            } else if (model != null && model.getTypeID().startsWith(QOS)) {
                QOSAttributePanel qosPanel = QOSAttributePanel.create(this);
                attributePanel = qosPanel;
                propsPanel.add(qosPanel.getComponent());
            } else if (model != null && model.getTypeID().equals(PROSCAN)) {
                ProscanAttributePanel proscanPanel = ProscanAttributePanel.create(this);
                attributePanel = proscanPanel;
                propsPanel.add(proscanPanel.getComponent());
            } else if (model != null && model.getTypeID().equals(ACLI)) {
                ACLIAttributePanel acliPanel = ACLIAttributePanel.create(this);
                attributePanel = acliPanel;
                propsPanel.add(acliPanel.getComponent());
            } else if (model != null && model.getTypeID().equals(SERVERSTATUS)) {
                // Server status has neither an entity panel nor a props panel. The options tab is
                // left out entirely, and updateAttributePanel does nothing.
                optionsPanel = null;
                attributePanel = null;
                propsPanel = null;
            } else {
                // Fallback for the other types: the service supplies a worker configuration form
                // for entityId, bound through the "presentation" property to getPresentation. If
                // it returns null, propsPanel stays but remains empty.
                fp = this.getEditService().getWorkerConfigFormPresentation(
                        NVManager.getSessionId(), entityId);
                if (fp != null) {
                    PanelBuilder workerPanel = Component.panel().style().margin(Corner.TOP, 7).end();
                    workerPanel.add(Component.formLayout(fp, EL.chain(CONTROLLER_ID, "presentation")));
                    propsPanel.add(workerPanel);
                }
            }

            // The options tab is built only when at least one of the two parts exists. In the
            // fallback branch propsPanel is always non-null, so the tab always appears there.
            if (entityPanel != null || propsPanel != null) {
                optionsPanel = Component.panel();
                optionsPanel.style().height(510).end();

                if (entityPanel != null) {
                    optionsPanel.add(entityPanelHolder);
                }
                if (propsPanel != null) {
                    optionsPanel.add(propsPanel);
                }
            }

            // Tabs are added in a fixed order. The options tab appears only when optionsPanel was
            // built. Each tab's disabled state is bound to one of the isXxxTabDisabled getters
            // below.
            TabSetBuilder tabSet = Component.tabset().tabsTop().immediate(false).selected(0)
                    .retain();
            TabBuilder builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab1")).add(
                    generalPanel.getComponent());
            tabSet.add(builder.ve("disabled", this.getEL("generalTabDisabled"), Boolean.class));

            if (optionsPanel != null) {
                builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab2")).add(
                        optionsPanel.retain());
                tabSet.add(builder.ve("disabled", this.getEL("optionsTabDisabled"), Boolean.class));
            }
            builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab3")).add(
                    calcPanel.getComponent());
            tabSet.add(builder.ve("disabled", this.getEL("calcTabDisabled"), Boolean.class));
            builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab4")).add(
                    thresholdsPanel.getComponent());
            tabSet.add(builder.ve("disabled", this.getEL("thresholdTabDisabled"), Boolean.class));
            builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab5")).add(
                    mappingsPanel.getComponent());
            tabSet.add(builder.ve("disabled", this.getEL("mappingsTabDisabled"), Boolean.class));
            builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab6")).add(
                    conditionPanel.getComponent());
            tabSet.add(builder.ve("disabled", this.getEL("conditionTabDisabled"), Boolean.class));

            // Records the newly selected tab in selectedTab, which the disabled-state getters
            // compare against.
            tabSet.tabChangeListener(this.getEL("tabChanged"));

            tabSet.selected(0);

            // The popup sits in the component tree from the start, hidden through
            // popupPanelVisible, so loadSaveCheckPopup only has to fill it and show it.
            rootPanel.add(popupPanel);

            rootPanel.add(Component.panel().style().height(590).end().add(tabSet));

            rootPanel.add(getButtonPanel());

        } catch (Throwable t) {
            LOG.error("Exception", t);
            rootPanel = Component.panel().add(Component.label().error().value(t.getMessage()));
        }

        return rootPanel.build();
    }

    /**
     * Each of these getters returns true only while the editor is disabled and the tab's index is
     * not the selected one. For example, with editorDisabled true and selectedTab 2, only the
     * index-2 getter returns false. With editorDisabled false, all of them return false.
     */
    public boolean isGeneralTabDisabled() {
        return editorDisabled && selectedTab != 0;
    }

    public boolean isOptionsTabDisabled() {
        return editorDisabled && selectedTab != 1;
    }

    public boolean isCalcTabDisabled() {
        return editorDisabled && selectedTab != 2;
    }

    public boolean isThresholdTabDisabled() {
        return editorDisabled && selectedTab != 3;
    }

    public boolean isMappingsTabDisabled() {
        return editorDisabled && selectedTab != 4;
    }

    public boolean isConditionTabDisabled() {
        return editorDisabled && selectedTab != 5;
    }

    /**
     * Bound as the tab set's change listener in getComponent.
     */
    public void tabChanged(TabChangeEvent e) {
        selectedTab = e.getNewTabIndex();
    }

    @Override
    public Monitor getModel() {
        return model;
    }

    public void setModel(Monitor model) {
        this.model = model;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Must equal CONTROLLER_ID, because getDelAttrPanel binds its buttons through this name while
     * other bindings use the constant.
     */
    @Override
    public String getELName() {
        return "monitorEditorCtrlrz";
    }

    /**
     * Builds the EL path to one attribute's typed value on this controller, using ATTR_EL.
     */
    public String getAttributeEL(String attributeName) {
        return EL.get(CONTROLLER_ID, String.format(ATTR_EL, attributeName));
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    /**
     * Takes the pending deleted attributes from the calculations panel. If the list is null or
     * empty, it saves directly. Otherwise it shows the confirmation popup, whose Save button calls
     * saveCheckAction.
     */
    public void saveAction(ActionEvent event) {
        delModel = calcPanel.delModel;
        if (CollectionUtils.isEmpty(delModel)) {
            saveCheckAction(null);
        } else {
            loadSaveCheckPopup();
        }
    }

    /**
     * Hides the confirmation and closes the editor. The handler is refreshed only if a save
     * already succeeded.
     */
    public void cancelAction(ActionEvent e) {
        setPopupPanelVisible(false);
        close();
    }

    /**
     * Hides only the confirmation popup and leaves the editor open with its state unchanged.
     */
    public void closePopupAction(ActionEvent e) {
        setPopupPanelVisible(false);
    }

    public AbstractPresentation<?> getPresentation() {
        return fp;
    }

    /**
     * Receives the params that saveCheckAction submitted. The editor is re-enabled on success, on
     * failure and on exception, which undoes the DISABLED state set before submission. On success,
     * saved is set before close() so that close refreshes the handler. A failed save keeps the
     * editor open and shows the service's response message.
     */
    @Override
    public void onAsyncExecute(MonitorSaveParams userObject) {
        try {
            ModificationParams saveParams = this.getEditService().saveMonitor(
                    userObject.getSessionID(), userObject.getMonitor(),
                    userObject.getPresentation());

            this.setState(IEditorStateController.STATE.ENABLED);

            if (saveParams.isSuccess()) {
                Notify.getInstance().success(
                        msg.fetch("view.monitor.edit.save", new String[]{model.getName()}));
                saved = true;
                close();
                this.setPopupPanelVisible(false);
            } else {
                Notify.getInstance().error(saveParams.getResponse().getMessage());
            }
        } catch (Exception e) {
            this.setState(IEditorStateController.STATE.ENABLED);
            Notify.getInstance().error("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing. The result of a save is reported from onAsyncExecute.
     */
    @Override
    public void renderView(MonitorSaveParams userObject) {

    }

    /**
     * Ignores selection events.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {

    }

    /**
     * Only DISABLED locks the editor. Any other state, including ENABLED, unlocks it.
     */
    @Override
    public void setState(STATE state) {
        editorDisabled = (state == STATE.DISABLED);
    }

    /**
     * Refreshes the calculation, threshold and mapping panels only. The attribute panel is
     * refreshed through updateAttributePanel.
     */
    @Override
    public void updatePanel() {
        this.calcPanel.updatePanel();
        this.thresholdsPanel.updatePanel();
        this.mappingsPanel.updatePanel();
    }

    /**
     * Asks the service which entity types can be selected for the current monitor OID.
     */
    @Override
    public List<String> getSelectionEntityTypes() {
        return this.getEditService().getSelectionEntityTypes(NVManager.getSessionId(),
                this.entityId);
    }

    /**
     * Rejects names ending in Max, Min or Avg, with case-sensitive matching. The checks
     * short-circuit, so only the first matching suffix produces a notification. For example,
     * "cpuAvg" fails Max and Min, matches Avg, notifies and returns false.
     */
    @Override
    public boolean isValidAttrName(String attrName) {
        if (checkSuffix(attrName, "Max") || checkSuffix(attrName, "Min")
                || checkSuffix(attrName, "Avg")) {
            return false;
        }
        return true;
    }

    /**
     * Looks the service up lazily on first use and reuses it afterwards. The same pattern applies
     * to the DSI service below.
     */
    @Override
    public IMonitorEditService getEditService() {
        if (monitorService == null) {
            monitorService = ServiceFactory.get(IMonitorEditService.class);
        }
        return monitorService;
    }

    @Override
    public IDSIService getDSIService() {
        if (dsiService == null) {
            dsiService = ServiceFactory.get(IDSIService.class);
        }
        return dsiService;
    }

    public boolean isEditorDisabled() {
        return editorDisabled;
    }

    @Override
    public void setEntityPanelVisible(boolean entityPanelVisible) {
        this.entityPanelVisible = entityPanelVisible;
    }

    /**
     * False when no entity panel was built, whatever the visibility flag says.
     */
    public boolean isEntityPanelVisible() {
        return entityPanel != null && entityPanelVisible;
    }

    @Override
    public void setPropsPanelVisible(boolean propsPanelVisible) {
        this.propsPanelVisible = propsPanelVisible;
    }

    public void setPopupPanelVisible(boolean popupPanelVisible) {
        this.popupPanelVisible = popupPanelVisible;
    }

    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    public boolean isPropsPanelVisible() {
        return propsPanelVisible;
    }

    /**
     * Has a side effect: a match also shows an error notification naming the attribute and the
     * suffix.
     */
    private boolean checkSuffix(String attrName, String suffix) {
        boolean ret = attrName.endsWith(suffix);
        if (ret) {
            Notify.getInstance().error(
                    msg.fetch("view.monitor.edit.error.attr.suffix", new String[]{attrName,
                            suffix}));
        }
        return ret;
    }

    /**
     * Closes the container popup if one was set, then refreshes the data source, but only after a
     * successful save.
     */
    private void close() {
        if (popup != null) {
            popup.close();
        }
        if (handler != null && isSaved()) {
            handler.refresh();
        }
    }

    /**
     * Both buttons are disabled while a save is in flight, and re-enabled when onAsyncExecute
     * resets the state.
     */
    private ButtonGroupBuilder getButtonPanel() {
        return Component.buttonGroup().enabledTopBorderLine(false)
                .addButton(ButtonType.SAVE, getEL("saveAction"))
                .ve("disabled", getEL("editorDisabled"), Boolean.class).end()
                .addButton(ButtonType.CANCEL, getEL("cancelAction"))
                .ve("disabled", getEL("editorDisabled"), Boolean.class).end();
    }

    /**
     * Prefixes a property or method name with CONTROLLER_ID to form an EL expression.
     */
    private String getEL(String name) {
        return EL.get(CONTROLLER_ID, name);
    }

    /**
     * Loads the model in one of three modes: new (where entityId holds a type ID), copy, or edit.
     * When the service reports failure the model stays null. Every Throwable is only logged, so an
     * early failure can also leave msg unset.
     */
    private void initialize(String entityId, IDataSourceHandler<List<BeanEntity>> handler,
            boolean isNew, boolean isCopy) {
        try {
            this.handler = handler;
            info = NVManager.getInstance().getBeanInfo("PMMonitor");
            if (isNew) {
                SimpleModelParams<Monitor> ps = this.getEditService().newMonitor(
                        NVManager.getSessionId(), entityId);
                if (ps.isSuccess()) {
                    model = ps.getModel().get(0);
                    this.entityId = model.getOid();
                }
            } else if (isCopy) {
                SimpleModelParams<Monitor> ps = this.getEditService().copyMonitor(
                        NVManager.getSessionId(), entityId);
                if (ps.isSuccess()) {
                    model = ps.getModel().get(0);
                    this.entityId = model.getOid();
                }
            } else {
                this.entityId = entityId;
                SimpleModelParams<Monitor> ps = this.getEditService().getMonitor(
                        NVManager.getSessionId(), entityId);
                if (ps.isSuccess()) {
                    model = ps.getModel().get(0);
                }
            }
            // Messages are loaded after the model, and getComponent and the popup builders read
            // them for labels.
            msg = MessageFactory.loadByType("PMMonitor");
            NVManager.getInstance().getSummaries("PM-RetentionPolicy",
                    NVContext.getCurrent().getInstanceId(), true);
        } catch (Throwable t) {
            LOG.error("Error initializing monitor edit view", t);
        }
    }

    /**
     * Lets child panels refresh the type-specific attribute panel when one exists.
     */
    @Override
    public void updateAttributePanel() {
        if (attributePanel != null) {
            attributePanel.updatePanel();
        }
    }

    /**
     * Body of the save confirmation: a label, the deleted-attribute table and two buttons. Save
     * calls saveCheckAction, and Cancel only hides the popup.
     */
    public UIComponent getDelAttrPanel() {

        PanelBuilder delPanel = Component.panel();
        delPanel.style().height(400).width(350).end();
        delPanel.add(Component.panel().add(
                Component.label().value(msg.get(VIEW_MSG_CAT, "saveCheckLabel"))));
        PanelBuilder p1 = Component.panel();
        p1.style().height(300).width(350).end();
        p1.add(buildDeletedAttrTable());
        delPanel.add(p1);
        delPanel.add(Component.buttonGroup()
                .enabledTopBorderLine(false)
                .addButton(ButtonType.SAVE,
                        EL.get(getELName(), "saveCheckAction"))
                .end()
                .addButton(ButtonType.CANCEL,
                        EL.get(getELName(), "closePopupAction"))
                .end().noLeftMargin(true));
        return delPanel.build();
    }

    /**
     * If the service no longer holds the monitor for this session, a new monitor gets a fresh OID
     * and an existing one is reloaded with its calculations cleared. Each panel then pushes the
     * model back through updateMonitor. The preSave checks run in order, and the first false
     * aborts before the editor is disabled. Exceptions are only logged.
     */
    public void saveCheckAction(ActionEvent e) {
        try {
            // Refresh monitor gets it from the DB if it exists
            // otherwise it creates the monitor that needs to be saved
            if (!this.getEditService().monitorInCache(NVManager.getSessionId(), model.getOid())) {
                if (model.isNewMonitor()) {
                    SimpleModelParams<Monitor> ps = this.getEditService().newMonitor(
                            NVManager.getSessionId(), model.getTypeID());
                    Monitor m = ps.getModel().get(0);
                    model.setOid(m.getOid());
                } else {
                    this.getEditService().getMonitor(NVManager.getSessionId(), model.getOid());
                    this.getEditService().clearCalculations(NVManager.getSessionId(), model.getOid());
                }
                // Refresh attribute tabs to clear any old state.
                if (attributePanel != null) {
                    attributePanel.updateMonitor();
                }
                calcPanel.updateMonitor();
                thresholdsPanel.updateMonitor();
                mappingsPanel.updateMonitor();
            }

            // Add any pending updates here
            if (!generalPanel.preSave()) {
                return;
            }
            if (!calcPanel.preSave()) {
                return;
            }
            if (!mappingsPanel.preSave()) {
                return;
            }
            if (attributePanel != null && !attributePanel.preSave()) {
                return;
            }

            // Bundles the model, the worker form (null for most types) and the session ID for the
            // asynchronous save.
            MonitorSaveParams params = new MonitorSaveParams();
            params.setMonitor(model);
            params.setPresentation(fp);
            params.setSessionID(NVManager.getSessionId());

            // Locks the editor before submitting. onAsyncExecute unlocks it on every outcome.
            this.setState(IEditorStateController.STATE.DISABLED);

            NVThreadService.asyncSubmit(this, params);

        } catch (Throwable t) {
            LOG.error("Exception saving monitor", t);
        }

    }

    /**
     * Shows the "name" entry of each map in delModel, eight rows per page.
     */
    public UIComponent buildDeletedAttrTable() {

        int pagination = 8;
        return Component.table().bean("attrTable")
                .paginated(pagination)
                .column("name", msg.get(VIEW_MSG_CAT, "saveCheckTabelCol"))
                .model(delModel).build();
    }

    /**
     * Depends on getComponent having built popupPanel. The header title is taken from the message
     * category, and the body is rebuilt on each call.
     */
    private void loadSaveCheckPopup() {
        panelTitle = msg.get(VIEW_MSG_CAT, "saveCheckTitle");
        popupPanel.header(null, null, panelTitle);
        popupPanel.body(this.getDelAttrPanel());
        this.setPopupPanelVisible(true);
    }

    /**
     * Limits Port selection with an OR group: a port matches when its common type equals either
     * "iSCSIPort" or "EthernetPort".
     */
    private Filter getPortTypeFilter() {
        BeanInfo bInfo = NVManager.getInstance().getBeanInfo("Port");
        Filter filter = new Filter("Port");

        FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.OR);
        FilterValueCriteria<String> crit = new FilterValueCriteria<String>(
                bInfo.getAttribute("RedCell.Config.Port_CommonType"), FilterOperator.EQUAL,
                "iSCSIPort");
        group.addFilter(crit);

        crit = new FilterValueCriteria<String>(
                bInfo.getAttribute("RedCell.Config.Port_CommonType"), FilterOperator.EQUAL,
                "EthernetPort");
        group.addFilter(crit);

        filter.setFilterCriteria(group);
        return filter;
    }

    /**
     * Limits EquipmentManager selection to one SysObjectID value. The criterion is marked
     * READONLY. The group holds this single criterion, so its OR has no effect.
     */
    private Filter getEquipEMCFilter() {
        BeanInfo bInfo = NVManager.getInstance().getBeanInfo("EquipmentManager");
        Filter filter = new Filter("EquipmentManager");

        FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.OR);
        FilterValueCriteria<String> crit = new FilterValueCriteria<String>(
                bInfo.getAttribute("RedCell.Config.EquipmentManager_SysObjectID"),
                FilterOperator.EQUAL, "1.3.6.1.4.1.4.6.1981.1.2.3");
        crit.setProperty(FilterCriteriaProperty.READONLY);
        group.addFilter(crit);

        filter.setFilterCriteria(group);
        return filter;
    }
}
