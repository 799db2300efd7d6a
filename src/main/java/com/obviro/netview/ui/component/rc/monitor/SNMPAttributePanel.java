/*
 * Builds and runs the SNMP attribute tab of a monitor editor: a sortable, paginated table of SNMP
 * attributes with buttons to browse a MIB, add an attribute, remove all of them, and edit or
 * delete a single row. The static create method registers the panel under its EL controller name
 * and initializes it, while getComponent builds the UI once, loading the attribute list and SNMP
 * configuration from the editor's edit service. Each change to the list goes through
 * updateSNMPConfig, which writes the list into the configuration, sends it to the service and asks
 * the editor controller to refresh. The attribute editor and the MIB browser take turns in one
 * shared popup; opening either disables the outer editor, and the close, completion and cancel
 * handlers re-enable it. editIndex holds the row that an UPDATE replaces, and is -1 while adding
 * or browsing.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.mibbrowser.IMibResultsSelectionListener;
import com.obviro.netview.ui.component.rc.mibbrowser.IMibSelectionRequester;
import com.obviro.netview.ui.component.rc.mibbrowser.MibBrowser;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.mib.model.MibNodeData;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.SNMPAttribute;
import com.obviro.nvsi.monitor.model.SNMPConfig;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Snmp Attribute panel backing class for SNMP based Monitors
 */
public class SNMPAttributePanel implements ICustomComponent<UIComponent>, IController, IActionController<SNMPAttribute>
        ,IMibSelectionRequester, IMonitorEditPanel, IMibResultsSelectionListener, ITableModelProvider<SNMPAttribute> {
    // ------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------
    /**
     * Logger instance
     */
    static Log LOG = Logger.getLogger(SNMPAttributePanel.class);

    /**
     * Our Controller variable name
     */
    private final static String CONTROLLER = "monitorEditSNMPAttrView";

    /**
     * EL format for attributes of the underlying Snmp configuration model
     */
    private final static String ATTR_EL = "configModel.%s";

    /**
     * Our message catetory identifier
     */
    final static String VIEW_MSG_CAT = "view.monitor.snmp.edit";

    // ------------------------------------------------------------------
    // Instance Variables
    // ------------------------------------------------------------------
    /**
     * Editor panel controller
     */
    private IMonitorEditController editorController;

    /**
     * Root panel for the SNMP monitor, embedded in the outer tabbed
     * panel
     */
    private PanelBuilder rootPanel;

    /**
     * Inner panel, embedded in the root panel
     */
    private PanelBuilder snmpPanel;

    /**
     * Message factory
     */
    private IMessages msg;

    /**
     * Underlying model instance
     */
    private Monitor model;

    /**
     * Popup panel, used for editing the Snmp attribute set
     */
    private SimplePopupBuilder popupPanel;

    /**
     * Are we currently displaying an edit panel for example?
     */
    private boolean popupVisible = false;

    /**
     * Title to use in the popup window
     */
    private String panelTitle;

    /**
     * Snmp attribute editor panel
     */
    SNMPAttributeEditPanel editPanel;

    /**
     * Mib browser instance
     */
    MibBrowser browser;

    /**
     * Snmp configuration of this Monitor
     */
    private SNMPConfig configModel;

    /**
     * Snmp attributes table model
     */
    List<SNMPAttribute> attributeModel;

    /**
     * Index into the set of list items when editing instance
     */
    private int editIndex;

    /**
     * Are we being used in the context of interface pollers?
     */
    private boolean interfaceMode = false;

    // ------------------------------------------------------------------
    // Static Methods
    // ------------------------------------------------------------------
    public static SNMPAttributePanel create(IMonitorEditController controller, boolean interfaceMode) {
        // Registers the panel under CONTROLLER, the name that every EL binding in this class
        // resolves against. The object the registry returns is the one that gets initialized and
        // handed back.
        SNMPAttributePanel view = (SNMPAttributePanel) ComponentRegistry.register(CONTROLLER,
                new SNMPAttributePanel());

        // Initialize the UI
        view.initialize(controller, interfaceMode);
        return view;
    }

    // ------------------------------------------------------------------
    // Accessor Methods
    // ------------------------------------------------------------------
    public Monitor getModel() {
        return model;
    }
    /**
     * Target of every binding built by getAttributeEL and notAttributeEL. It stays null until
     * getComponent runs initTableModel and the service returns a configuration.
     */
    public SNMPConfig getConfigModel() {
        return configModel;
    }

    // ------------------------------------------------------------------
    // Interface Implementation
    // ------------------------------------------------------------------

    /**
     * @see com.obviro.netview.ui.component.ICustomComponent#getComponent()
     */
    @Override
    public UIComponent getComponent() {
        // The builder tree is created only on the first call. Later calls reuse the cached
        // rootPanel and only call build() again.
        if (rootPanel == null) {
            try {

                // The popup renders only while popupVisible is true. Its header and body are
                // filled later by loadPopup or loadPopupBrowse, depending on which action opened
                // it.
                popupPanel = Component.simplePopup("MtrSNMPAttrPopPanId")
                            .ve("rendered", EL.get(getELName(), "popupVisible"), Boolean.class);

                // Has to run before buildAttrTable, which binds the table to attributeModel. It
                // also loads configModel, which the interface-mode checkbox and spinner bindings
                // read.
                this.initTableModel();

                // The remove-all button's disabled flag is the negation of getDisableRemoveAll, so
                // the button is disabled while the list is empty. For example, an empty list gives
                // false, and the negation gives disabled = true.
                PanelSectionBuilder attrTablePanel = Component.panelSection()
                                .heading(msg.get("view.monitor.snmp.edit", "attrtable.title"))
                                .items()
                                    .add(Component.button().titleButton(msg.get("view.monitor.snmp.edit", "browse.button.title"),
                                            true,
                                            EL.get(CONTROLLER, "browseAction"),
                                            null))
                                    .add(Component.button()
                                            .titleButton(msg.get("view.monitor.snmp.edit", "add.button.title"),
                                                true,
                                                EL.get(CONTROLLER, "addAction"),
                                                null))
                                    .add(Component.button().titleButton(msg.get("view.monitor.snmp.edit", "removeall.button.title"),
                                            true,
                                            EL.get(CONTROLLER, "removeAllAction"),
                                            null)
                                        .ve("disabled", EL.not(CONTROLLER, "disableRemoveAll"), Boolean.class))
                                .end()
                             .add(this.buildAttrTable());


                // In interface mode an 11-column grid holds one row of label/control pairs
                // separated by 30-wide spacer panels: text, checkbox, spacer, text, checkbox,
                // spacer, text, spinner, spacer, text, checkbox. The notReachAsNotAvail checkbox
                // is disabled whenever configModel.retainAvailability is false, and the
                // skipInterval spinner is limited to 0 through 50 in steps of 1.
                if (this.interfaceMode) {
                    snmpPanel =
                        Component.panel()
                                .add(Component.panel()
                                        .add(Component.panelSection()
                                                .heading(msg.get("view.monitor.snmp.edit", "attrprops.title"))
                                                    .add(Component.grid()
                                                            .cols(11)
                                                                .add(Component.text().h5().value(msg.get("view.monitor.snmp.edit", "ifxTableCheck")))
                                                                .add(Component.checkbox("ifxTableCheck")
                                                                        .ve("value", this.getAttributeEL("ifxTableCheck"), String.class))
                                                                .add(Component.panel().style().width(30).end())
                                                                .add(Component.text().h5()
                                                                    .value(msg.get("view.monitor.snmp.edit", "notReachAsNotAvail")))
                                                                .add(Component.checkbox("notReachAsNotAvail")
                                                                        .ve("disabled", this.notAttributeEL("retainAvailability"), Boolean.class)
                                                                        .ve("value", this.getAttributeEL("notReachAsNotAvail"), String.class))
                                                                .add(Component.panel().style().width(30).end())
                                                                .add(Component.text().h5()
                                                                        .value(msg.get("view.monitor.snmp.edit", "skipInterval")))
                                                                .add(Component.spinner("skipInterval")
                                                                        .style().width(20).end()
                                                                        .stepFactor(1)
                                                                        .min(0)
                                                                        .max(50)
                                                                        .ve("value", this.getAttributeEL("skipInterval"), Integer.class))
                                                                .add(Component.panel().style().width(30).end())
                                                                .add(Component.text().h5()
                                                                        .value(msg.get("view.monitor.snmp.edit", "skipAvailabilityCheck")))
                                                                .add(Component.checkbox("skipAvailabilityCheck")
                                                                    .ve("value",
                                                                            this.getAttributeEL("skipAvailabilityCheck"),
                                                                            Boolean.class)))))
                                .add(attrTablePanel)
                                .add(popupPanel);

                } else {
                    // Outside interface mode there is no property grid. The panel has a fixed
                    // height of 265 and holds only the table section and the popup.
                    snmpPanel =
                            Component.panel()
                                    .style().height(265).margin(10,5,5).end()
                                    .add(attrTablePanel)
                                    .add(popupPanel);
                }

                rootPanel =  Component.panel().retain()
                            .style().margin(Corner.TOP, 7).end()
                            .add(snmpPanel);

            } catch (Throwable e) {
                // Any failure while building replaces the whole tab with a label showing the
                // exception message. Because rootPanel is then non-null, later calls return this
                // error panel and never retry the build.
                rootPanel = Component.panel()
                            .add(Component.label()
                                    .error()
                                    .value(e.getMessage()));
            }

        }
        return rootPanel.build();
    }

    /**
     * @see com.obviro.nvcore.el.IController#getELName()
     */
    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Returns the fully qualified (wrt this view) EL name
     * @param attribute Attribute whose fully qualified EL var name this
     * method will return
     * @return Fully qualified EL var name
     */
    public String getEL(String attribute) {
        // Prefixes an attribute with this controller's EL name; getEL("popupVisible"), for
        // example, yields the same expression the popup's rendered binding uses.
        return EL.get(getELName(), attribute);
    }

    // ------------------------------------------------------------------
    // Action methods
    // ------------------------------------------------------------------
    /**
     * Sets the polling interval to use for this Snmp-based monitor
     */
    public void setPollingInterval(TimeDuration duration) {
        // Writes to the monitor model, not to the SNMP configuration. The duration is narrowed to
        // int and the unit is stored as its integer value.
        this.model.setPollingInterval((int)duration.getDuration());
        this.model.setPollingIntervalUnits(duration.getUnit().intValue());
    }

    /**
     * Returns the fully qualified EL variable name from the model
     * @param attributeName Monitor attribute name
     * @return Fully qualified EL variable name
     */
    public String getAttributeEL(String attributeName) {
        // For example, "skipInterval" is formatted to "configModel.skipInterval" and then
        // qualified with CONTROLLER, so the expression reads through getConfigModel().
        return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
    }
    /**
     * Returns the fully qualified EL variable name from the model
     * @param attributeName Monitor attribute name
     * @return Fully qualified EL variable name
     */
    public String notAttributeEL(String attributeName) {
        // Same expression as getAttributeEL but negated. It is used to disable notReachAsNotAvail
        // while retainAvailability is false.
        return EL.not(CONTROLLER, String.format(ATTR_EL, attributeName));
    }

    /**
     * Adds a new snmp attribute
     * @param event Action event
     */
    public void addAction(ActionEvent event) {
        try {
            // -1 marks a new attribute. The ADD branch of invokeAction appends and never reads
            // editIndex.
            editIndex = -1;
            // A fresh editor is created on every add, with this panel as its action controller, so
            // a save comes back through invokeAction. The flag passed to setModel is true here and
            // false in editAction.
            editPanel = SNMPAttributeEditPanel.create(this.editorController, this);
            SNMPAttribute attr = new SNMPAttribute();
            editPanel.setModel(attr, true);
            this.panelTitle = this.msg.get("view.monitor.snmp.edit", "title.new");
            // loadPopup reads panelTitle and editPanel, so both must be set before this call.
            this.loadPopup();
            this.setPopupVisible(true);
            // Disables the outer editor while the popup is open. invokeAction or closeAction turns
            // it back on.
            this.editorController.setState(IEditorStateController.STATE.DISABLED);
        } catch (Throwable t) {
            // Failures are only logged, so the popup may not appear and the editor state may not
            // change.
            LOG.error("Error adding snmp attribute", t);
        }
    }

    /**
     * Action handler for this view
     * @param event Action event
     */
    public void browseAction(ActionEvent event) {
        try {
            this.editIndex = -1;
            // The browser is created once, with this panel as both requester and selection
            // listener, and its data model is initialized only then. Later opens reuse it and only
            // reset its device-tab flag.
            if (browser == null) {
                browser = MibBrowser.create(this,true,this);
                browser.initDataModel();
            } else {
                browser.setDeviceTabInitiated(false);
            }
            //init panel data
            this.loadPopupBrowse();
            // The popup is shown only after its body has been swapped to the browser, because both
            // dialogs share the same popup builder.
            this.setPopupVisible(true);
            this.editorController.setState(IEditorStateController.STATE.DISABLED);
        } catch (Throwable t) {
            LOG.error("Error", t);
        }
    }

    /**
     * Closes the popup window
     * @param event Action event
     */
    public void closeAction(ActionEvent event) {
        // Closes without touching the attribute list or the service and re-enables the outer
        // editor.
        this.popupVisible = false;
        this.editorController.setState(IEditorStateController.STATE.ENABLED);
    }

    /**
     * Removes all attributes
     * @param event Action event
     */
    public void removeAllAction(ActionEvent event) {
        // Clears the list and immediately sends the now empty attribute set to the service.
        this.attributeModel.clear();
        this.updateSNMPConfig();
    }


    /**
     * Action handler for the tables embedded action buttons
     * @param e Action event passed by the framework
     */
    public void tableAction(ActionEvent e) {
        try {
            // Both values come from request parameters posted by the row buttons. An unknown
            // actionId makes valueOf throw, and a non-numeric rowIndex makes parseInt throw; the
            // outer catch logs either one.
            UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked) {
            case DELETE:
                try {
                    // Removing shifts the later rows up by one. An out-of-range index throws, the
                    // user is notified, and the configuration is not sent.
                    this.attributeModel.remove(rowIndex);
                    this.updateSNMPConfig();
                } catch (Exception ex) {
                    Notify.getInstance().error(ex.getMessage());
                }

                break;
            case EDIT:
                // Edit opens the attribute editor for this row, and editAction records the index
                // for the later UPDATE.
                this.editAction(rowIndex);
                break;
            }

        } catch (Exception ex) {
            LOG.error("Exception occured removing a row from the table:", ex);
        }
    }

    /**
     * Are we allowed to remove all attributes?
     * @return TRUE/FALSE
     */
    public boolean getDisableRemoveAll() {
        // Returns true when the list has at least one entry, and false when it is empty or null.
        try {
            return CollectionUtils.isNotEmpty(this.attributeModel);
        } catch (Exception e) {
            LOG.error("Error removing all snmp attributes", e);
            return false;
        }
    }

    /**
     * @return the popupVisible
     */
    public boolean isPopupVisible() {
        return popupVisible;
    }

    /**
     * @param popupVisible the popupVisible to set
     */
    public void setPopupVisible(boolean popupVisible) {
        this.popupVisible = popupVisible;
    }

    // ------------------------------------------------------------------
    // IActionController Implementation
    // ------------------------------------------------------------------

    /**
     * @see com.obviro.netview.ui.component.editor.IActionController#invokeAction(com.obviro.netview.ui.component.editor.IActionController.ACTION, java.lang.Object)
     */
    @Override
    public void invokeAction(ACTION action, SNMPAttribute attr) {
        // Called by the attribute editor on save. UPDATE replaces the row at editIndex, as
        // recorded by editAction, and ADD appends. In both cases the whole set is then sent to the
        // service, and any other action only closes the popup.
        try {
            switch (action) {
            case UPDATE:
                this.attributeModel.set(this.editIndex, attr);
                this.updateSNMPConfig();
                break;
            case ADD:
                this.attributeModel.add(attr);
                this.updateSNMPConfig();
                break;
            }
            // Reached only when nothing threw. After a failure the popup stays open and the outer
            // editor stays disabled.
            this.setPopupVisible(false);
            this.editorController.setState(IEditorStateController.STATE.ENABLED);
        } catch (Throwable t) {
            LOG.error("Error invoking action", t);
        }

    }

    /**
     * @see com.obviro.netview.ui.component.editor.IActionController#validateAction(com.obviro.netview.ui.component.editor.IActionController.ACTION, java.lang.Object)
     */
    @Override
    public String validateAction(ACTION action, SNMPAttribute data) {
        // Returns null for every action and attribute.
        return null;
    }

    // ------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------
    /**
     * Builds the Snmp attributes table
     * @return Table component
     */
    private UIComponent buildAttrTable() {
        // Page size is 5 rows in interface mode and 6 otherwise.
        int pagination = interfaceMode ? 5 : 6;
        // The sorter is given this panel as its ITableModelProvider, so it works on the list
        // returned by getDataModel. The last column reuses the "name" property but renders edit
        // and delete buttons that post to tableAction with actionId and rowIndex. The table is
        // bound to the attributeModel list itself, so in-place changes to that list reach the
        // table without a rebuild.
        return Component.table()
                        .bean("attrTable")
                        .paginated(pagination)
                        .sortProvider(ReflectingBeanSorter.create(this), 0)
                        .column("name", msg.get("view.monitor.snmp.edit", "attrtable.name"))
                        .column("oid", msg.get("view.monitor.snmp.edit", "attrtable.oid"))
                        .column("instance", msg.get("view.monitor.snmp.edit", "attrtable.instance"))
                        .column("syntax", msg.get("view.monitor.snmp.edit", "attrtable.syntax"))
                        .column("metaSyntax", msg.get("view.monitor.snmp.edit", "attrtable.metasyntax"))
                        .column("viewType", msg.get("view.monitor.snmp.edit", "attrtable.viewtype"))
                        .column("name",MessageFactory.get("tablecolumn.action"),
                                UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"),
                                        UserColumnFunctions.TableCellButton.CellButton.EDIT,
                                        UserColumnFunctions.TableCellButton.CellButton.DELETE))
                        .model(attributeModel)
                        .build();
    }

    /**
     * Edit handler for the table rows
     */
    private void editAction(int rowIndex) {
        try {
            // editIndex is set only after the popup loads. If get or loadPopup throws, editIndex
            // keeps its previous value, and the failure is only logged.
            editPanel = SNMPAttributeEditPanel.create(this.editorController, this);

            // The row is read by position in attributeModel; an out-of-range index throws and is
            // caught below.
            SNMPAttribute attr = attributeModel.get(rowIndex);
            editPanel.setModel(attr, false);

            this.panelTitle = this.msg.get("view.monitor.snmp.edit", "title.edit");
            this.loadPopup();
            this.editIndex = rowIndex;
            this.setPopupVisible(true);
            this.editorController.setState(IEditorStateController.STATE.DISABLED);
        } catch (Throwable t) {
            LOG.error("Error editing snmp attribute", t);
        }
    }

    /**
     * Shows the attribute editor in the popup
     */
    private void loadPopup() {
        // The editor popup gets a titled header and can be dragged, and its body is swapped to the
        // attribute editor.
        this.popupPanel.header(null, null, this.panelTitle);
        this.popupPanel.draggable(true);
        this.popupPanel.body(this.editPanel.getComponent());
    }

    /**
     * Shows the Mib browser in the popup
     */
    private void loadPopupBrowse() {
        // The browser popup has no header and is not draggable, the reverse of loadPopup.
        this.popupPanel.headerRemove();
        this.popupPanel.draggable(false);
        this.popupPanel.body(this.browser.getComponent());
    }

    /**
     * Initializes the messages and the underlying model
     *  @param controller Editor controller instance
     */
    private void initialize(IMonitorEditController controller, boolean interfaceMode) {
        try {
            // If loading fails here, msg stays null and the msg.get calls in getComponent throw,
            // which produces the error panel.
            this.msg = MessageFactory.loadByType("PMMonitor");
            this.editorController = controller;
            // The monitor model supplies the oid used in every service call below.
            this.model = editorController.getModel();
            this.interfaceMode = interfaceMode;
        } catch (Exception e) {
            LOG.error("Error initializing snmp attribute panel",e);
        }
    }

    /**
     * Loads the underlying Snmp attributes
     */
    private void initTableModel() {
        try {
            // A new list is created each time, so the table built afterwards binds to this
            // instance.
            attributeModel = Lists.newArrayList();
            this.updateTableModel();
        } catch (Throwable t) {
            LOG.error("Error",t);
        }
    }

    /**
     * Updates the underlying table model
     */
    private void updateTableModel() {
        try {
            // The list is cleared first, so on a service failure it stays empty and configModel
            // keeps its previous value, which is null on the first load.
            attributeModel.clear();
            SimpleModelParams<SNMPConfig> params = this.editorController.getEditService().getSNMPConfig(NVManager.getSessionId(),this.model.getOid());
            if (params.isSuccess()) {
                // Only the first configuration returned is used. An empty result throws, and the
                // catch below logs it.
                this.configModel = params.getModel().get(0);
                // The table keeps its own list; updateSNMPConfig hands it back to the
                // configuration through setSnmpDefs.
                attributeModel.addAll(configModel.getSnmpDefs());
            } else {
                LOG.error(params.getResponse().getMessage(),params.getResponse().getCause());
            }
        } catch (Throwable t) {
            LOG.error("Error",t);
        }
    }

    /**
     * Updates the underlying Snmp configuration
     */
    private void updateSNMPConfig() {
        try {
            // Puts the current table list into the configuration so the service receives exactly
            // what the table shows.
            this.configModel.setSnmpDefs(this.attributeModel);
            BaseOutParams params = this.editorController.getEditService().updateSNMPConfig(NVManager.getSessionId(), this.model.getOid(), this.configModel);
            if (!params.isSuccess()) {
                LOG.error(params.getResponse().getMessage());
                // A service failure goes both to the log and to the user as an error notification.
                Notify.getInstance().error(params.getResponse().getMessage());
            }
            // The editor controller's panel refresh runs even when the service update failed,
            // which is logged and shown to the user.
            this.editorController.updatePanel();
        } catch (Throwable t) {
            // Exceptions, such as a null configModel when the initial load failed, are only
            // logged.
            LOG.error("Error",t);
        }
    }

    @Override
    public void selectionCompleted(Map<String, List<MibNodeData>> selectionData) {
        // The map keys are ignored, and every node in every value list becomes a new attribute.
        for (List<MibNodeData> nodeData:selectionData.values()) {
            for(MibNodeData selectedNode : nodeData) {
                SNMPAttribute attr = new SNMPAttribute();
                attr.setOid(selectedNode.getOid());
                attr.setName(selectedNode.getName());
                attr.setMetaSyntax(selectedNode.getMetaSyntax());
                attr.setSyntax(selectedNode.getSyntax());
                attr.setType(selectedNode.getType());
                attr.setViewType(selectedNode.getViewType());

                // For interface pollers, the only Snmp attributes are those from the interface table
                // (i.e. vs system level values), so we use the tabular index for all columns
                if (attr.getViewType().equals("COLUMN")) {
                    // Column nodes get "@ifIndex" in interface mode and an empty instance
                    // otherwise; every other view type gets ".0". For example, a "COLUMN" node
                    // outside interface mode gets "", and a scalar node gets ".0".
                    if (interfaceMode) {
                        attr.setInstance("@ifIndex");
                    } else {
                        attr.setInstance("");
                    }
                } else {
                    attr.setInstance(".0");
                }
                attributeModel.add(attr);
            }
        }

        // One service update covers all the nodes added above, and then the popup closes and the
        // editor is re-enabled.
        this.updateSNMPConfig();
        this.setPopupVisible(false);
        this.editorController.setState(IEditorStateController.STATE.ENABLED);
    }

    @Override
    public void selectionCompleted(MibNodeData selectedNode, int beid) {
        // Adds a single node whose instance comes from beid, whatever its view type. For example,
        // beid 3 gives ".3".
        SNMPAttribute attr = new SNMPAttribute();
        attr.setOid(selectedNode.getOid());
        attr.setName(selectedNode.getName());
        attr.setMetaSyntax(selectedNode.getMetaSyntax());
        attr.setSyntax(selectedNode.getSyntax());
        attr.setType(selectedNode.getType());
        attr.setViewType(selectedNode.getViewType());
        attr.setInstance("."+beid);
        attributeModel.add(attr);
        this.updateSNMPConfig();
        this.setPopupVisible(false);
        this.editorController.setState(IEditorStateController.STATE.ENABLED);
    }


    @Override
    public void selectionCancelled() {
        // Cancelling only hides the popup and re-enables the editor; the list and the
        // configuration are left unchanged.
        this.setPopupVisible(false);
        this.editorController.setState(IEditorStateController.STATE.ENABLED);
    }

    // ------------------------------------------------------------------
    // IMibSelectionRequest Implementation
    // ------------------------------------------------------------------

    /**
     * @see com.obviro.netview.ui.component.rc.mibbrowser.IMibSelectionRequester#getAllowedTypes()
     */
    @Override
    public List<String> getAllowedTypes() {
        // The syntax types the MIB browser is told to allow for selection.
        return Lists.newArrayList("INTEGER","Counter","Counter32","Counter64","OCTET STRING");
    }


    // ------------------------------------------------------------------
    // IMonitorEditPanel Implementation
    // ------------------------------------------------------------------

    /**
     * @see com.obviro.netview.ui.component.rc.monitor.IMonitorEditPanel#preSave()
     */
    @Override
    public boolean preSave() {
        // Any attribute name rejected by the editor controller aborts the save, and nothing is
        // sent to the service. An empty list passes.
        for (SNMPAttribute attr : this.attributeModel) {
            if (!this.editorController.isValidAttrName(attr.getName())) {
                return false;
            }
        }

        // After validation the current list is written to the configuration and sent, and the
        // editor refreshes.
        this.updateSNMPConfig();

        return true;
    }

    /**
     * @see com.obviro.netview.ui.component.rc.monitor.IMonitorEditPanel#updateMonitor()
     */
    @Override
    public boolean updateMonitor() {
        // Service failures are logged and reported as an unsuccessful update.
        BaseOutParams params = editorController.getEditService().updateSNMPConfig(
                NVManager.getSessionId(),
                model.getOid(), configModel);
        // Unlike updateSNMPConfig, this sends configModel as it stands, without copying the list
        // into it, notifying the user or refreshing the editor.
        if (!params.isSuccess()) {
            LOG.error(params.getResponse().getMessage());
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------
    // ITableModelProvider Implementation
    // ------------------------------------------------------------------

    /**
     * @see com.obviro.netview.ui.composite.table.domain.ITableModelProvider#getDataModel()
     */
    @Override
    public List<SNMPAttribute> getDataModel() {
        // Returns the same list object that the table and the sorter use.
        return this.attributeModel;
    }

    /**
     * @see com.obviro.netview.ui.component.rc.monitor.IMonitorEditPanel#updatePanel()
     */
    @Override
    public void updatePanel() {
        // Copies the monitor's retainAvailability into the configuration before saving. That value
        // also drives the disabled state of the notReachAsNotAvail checkbox.
        configModel.setRetainAvailability(this.model.isRetainAvailability());
        this.updateSNMPConfig();
    }
}
