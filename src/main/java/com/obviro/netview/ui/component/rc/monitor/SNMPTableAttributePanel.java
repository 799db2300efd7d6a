/*
 * Lists the column attributes of a monitor's SNMP configuration in a paginated table and keeps
 * that configuration saved as the list changes. getComponent must run first: it creates the popup
 * and fills attributeModel and configModel from the edit service. Add and edit open an
 * SNMPTableAttrEditPanel in the shared popup, and browse opens a MIB browser there; they report
 * back through invokeAction or selectionCompleted, which validate through the service, change
 * attributeModel and call updateSNMPConfig to write the whole list back at once. While the popup
 * is open the surrounding editor is disabled, and each close path enables it again.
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
import com.obviro.netview.ui.component.rc.mibbrowser.IMibSelectionRequester;
import com.obviro.netview.ui.component.rc.mibbrowser.MibBrowser;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.mib.model.MibNodeData;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.SNMPAttribute;
import com.obviro.nvsi.monitor.model.SNMPColumnAttribute;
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

public class SNMPTableAttributePanel implements ICustomComponent<UIComponent>, IController,
    IActionController<SNMPColumnAttribute>, IMibSelectionRequester, IMonitorEditPanel,
    ITableModelProvider<SNMPColumnAttribute> {
    static Log LOG = Logger.getLogger(SNMPTableAttributePanel.class);
    private static final String CONTROLLER = "monitorEditSNMPTableView";
    private static final String ATTR_EL = "configModel.%s";
    static final String VIEW_MSG_CAT = "view.monitor.snmp.edit";
    private IMonitorEditController editorController;
    private PanelBuilder rootPanel;
    private PanelBuilder snmpPanel;
    private IMessages msg;
    private Monitor model;
    /**
     * One popup serves both the attribute editor and the MIB browser; loadPopup and
     * loadPopupBrowse swap its header and body.
     */
    private SimplePopupBuilder popupPanel;
    /**
     * Bound to the popup's rendered property through isPopupVisible.
     */
    private boolean popupVisible = false;
    SNMPTableAttrEditPanel editPanel;
    MibBrowser browser;
    private SNMPConfig configModel;
    /**
     * Backing list for the table and the source copied into configModel; after initTableModel the
     * same instance is cleared and refilled rather than replaced.
     */
    List<SNMPColumnAttribute> attributeModel;
    /**
     * Row of the attribute being edited, or -1 while adding or browsing; invokeAction writes to
     * this row on UPDATE.
     */
    private int editIndex;
    private String panelTitle;

    public static SNMPTableAttributePanel create(IMonitorEditController editorController) {
        SNMPTableAttributePanel view = (SNMPTableAttributePanel) ComponentRegistry
            .register(CONTROLLER, new SNMPTableAttributePanel());
        view.initialize(editorController);
        return view;
    }

    public void addAction(ActionEvent event) {
        try {
            // -1 marks that no existing row is being edited; the edit panel opens in ADD mode, so
            // invokeAction appends.
            editIndex = -1;
            editPanel = SNMPTableAttrEditPanel.create(editorController, this);
            SNMPColumnAttribute attr = new SNMPColumnAttribute();
            // New attributes start with series @RowIdentifier and row identifier @Instance, the
            // same defaults selectionCompleted applies.
            attr.setSeriesName("@RowIdentifier");
            attr.setRowIdentifierName("@Instance");
            editPanel.setModel(attr, true);
            this.panelTitle = this.msg.get(VIEW_MSG_CAT, "title.new");
            loadPopup();
            setPopupVisible(true);
            // Stays disabled until closeAction, selectionCancelled, invokeAction or
            // selectionCompleted enables it again.
            editorController.setState(IEditorStateController.STATE.DISABLED);
        } catch (Throwable t) {
            LOG.error("Error adding snmp attribute", t);
        }
    }

    public void browseAction(ActionEvent event) {
        try {
            editIndex = -1;
            // The browser is created and its data model loaded only once, then reused on later
            // browse clicks.
            if (browser == null) {
                browser = MibBrowser.create(this);
                browser.initDataModel();
            }
            loadPopupBrowse();
            setPopupVisible(true);
            editorController.setState(IEditorStateController.STATE.DISABLED);
        } catch (Throwable t) {
            LOG.error("Error", t);
        }
    }

    public void closeAction(ActionEvent event) {
        this.popupVisible = false;
        editorController.setState(IEditorStateController.STATE.ENABLED);
    }

    public List<String> getAllowedTypes() {
        // A fresh list is returned on each call, so callers may change it.
        return Lists.newArrayList(
            new String[] {"INTEGER", "Counter", "Counter32", "Counter64", "OCTET STRING"});
    }

    public String getAttributeEL(String attributeName) {
        return EL.get(CONTROLLER, String.format(ATTR_EL, new Object[] {attributeName}));
    }

    // True when there is something to remove; the view negates it for the button's disabled state.
    public boolean getDisableRemoveAll() {
        try {
            return CollectionUtils.isNotEmpty(attributeModel);
        } catch (Exception e) {
            LOG.error("Error removing all snmp attributes", e);
        }
        return false;
    }

    public SNMPConfig getConfigModel() {
        return configModel;
    }

    @Override
    public UIComponent getComponent() {
        // Built once and retained; initTableModel runs here, so attributeModel and configModel
        // exist only after the first call.
        if (rootPanel == null) {
            try {
                popupPanel = Component.simplePopup("MtrSnmpTblAttrPopPanId")
                    .ve("rendered", EL.get(getELName(), "popupVisible"), Boolean.class);

                initTableModel();
                PanelSectionBuilder attrTablePanel = Component
                    .panelSection().heading(msg.get(VIEW_MSG_CAT, "attrtable.title")).items()
                    .add(Component.button()
                        .titleButton(msg.get(VIEW_MSG_CAT, "browse.button.title"), true,
                            EL.get(CONTROLLER, "browseAction"), null))
                    .add(Component.button()
                        .titleButton(msg.get(VIEW_MSG_CAT, "add.button.title"), true,
                            EL.get(CONTROLLER, "addAction"), null))
                    .add(Component.button()
                        .titleButton(msg.get(VIEW_MSG_CAT, "removeall.button.title"), true,
                            EL.get(CONTROLLER, "removeAllAction"), null)
                        .ve("disabled", EL.not(CONTROLLER, "disableRemoveAll"), Boolean.class))
                    .end().add(buildAttrTable());

                snmpPanel = (Component.panel()).add(attrTablePanel).add(popupPanel);
                rootPanel = Component.panel().retain().style()
                    .margin(Corner.TOP, 7).end().add(snmpPanel);
            } catch (Throwable e) {
                // On a build failure the panel becomes an error label and the table is never
                // created.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return rootPanel.build();
    }

    public String getELName() {
        return CONTROLLER;
    }

    public String getEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    public Monitor getModel() {
        return model;
    }

    public void invokeAction(ACTION action, SNMPColumnAttribute attr) {
        try {
            // CANCEL matches no case and goes straight to closing the popup; a rejected ADD or
            // UPDATE returns early and leaves the popup open so the user can correct the entry.
            switch (action) {
                case UPDATE:
                    // The object returned by validation, not the edited one, is what gets stored
                    // at editIndex.
                    attr = validate(attr, false);
                    if (attr == null)
                        return;
                    attributeModel.set(editIndex, attr);
                    updateSNMPConfig();
                    break;
                case ADD:
                    attr = validate(attr, true);
                    if (attr == null)
                        return;
                    attributeModel.add(attr);
                    updateSNMPConfig();
                    break;
            }
            setPopupVisible(false);
            editorController.setState(IEditorStateController.STATE.ENABLED);
        } catch (Throwable t) {
            LOG.error("Error invoking action", t);
        }
    }

    public boolean isPopupVisible() {
        return popupVisible;
    }

    public String notAttributeEL(String attributeName) {
        return EL.not(CONTROLLER, String.format(ATTR_EL, new Object[] {attributeName}));
    }

    public boolean preSave() {
        // Stops at the first attribute whose name the editor rejects; an empty list passes.
        for (SNMPColumnAttribute attr : attributeModel) {
            if (!editorController.isValidAttrName(attr.getName())) {
                return false;
            }
        }
        return true;
    }

    public void removeAllAction(ActionEvent event) {
        // Empties the list and saves the empty definition list immediately.
        attributeModel.clear();
        updateSNMPConfig();
    }

    @Override
    public void selectionCancelled() {
        setPopupVisible(false);
        editorController.setState(IEditorStateController.STATE.ENABLED);
    }

    @Override
    public void selectionCompleted(Map<String, List<MibNodeData>> selectionData) {
        try {
            for (List<MibNodeData> nodeData : selectionData.values()) {
                for (MibNodeData selectedNode : nodeData) {
                    SNMPColumnAttribute attr = new SNMPColumnAttribute();
                    // Every selected node from every group becomes one attribute.
                    attr.setOid(selectedNode.getOid());
                    attr.setName(selectedNode.getName());
                    attr.setType(selectedNode.getType());
                    attr.setViewType(selectedNode.getViewType());
                    // Example: a node with view type COLUMN gets an empty instance suffix, any
                    // other view type gets ".0".
                    if (attr.getViewType().equals("COLUMN")) {
                        attr.setInstance("");
                    } else {
                        attr.setInstance(".0");
                    }
                    attr.setRowIdentifierName("@Instance");
                    attr.setSeriesName("@RowIdentifier");
                    // A rejected node is skipped after the service's error notification while the
                    // others are still added; meta syntax, syntax and view type are copied onto
                    // the object validation returned.
                    attr = validate(attr, true);
                    if (attr != null) {
                        attr.setMetaSyntax(selectedNode.getMetaSyntax());
                        attr.setSyntax(selectedNode.getSyntax());
                        attr.setViewType(selectedNode.getViewType());
                        attributeModel.add(attr);
                    }
                }
            }
            // The config is saved once for the whole selection, even when every node was rejected.
            updateSNMPConfig();
            setPopupVisible(false);
            editorController.setState(IEditorStateController.STATE.ENABLED);

        } catch (Throwable t) {
            // Errors here are printed rather than logged, and the popup stays open with the editor
            // disabled.
            t.printStackTrace();
        }
    }

    public void setPopupVisible(boolean popupPanelVisible) {
        this.popupVisible = popupPanelVisible;
    }

    public void tableAction(ActionEvent e) {
        try {
            // actionId names the clicked cell button and rowIndex the row; an unknown name or a
            // non-numeric index throws and lands in the outer catch.
            UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
                .valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked) {
                case DELETE:
                    try {
                        // A failed remove is shown to the user, and the config is saved only when
                        // the remove succeeds.
                        attributeModel.remove(rowIndex);
                        updateSNMPConfig();
                    } catch (Exception ex) {
                        Notify.getInstance().error(ex.getMessage());
                    }
                    break;
                case EDIT:
                    editAction(rowIndex);
                    break;
            }
        } catch (Exception ex) {
            LOG.error("Exception occured removing a row from the table:", ex);
        }
    }

    /**
     * Returns false when the service rejects the update; the failure is logged.
     */
    public boolean updateMonitor() {
        // Sends configModel as it stands; unlike updateSNMPConfig it does not copy attributeModel
        // into it first.
        BaseOutParams params = editorController.getEditService().updateSNMPConfig(
            NVManager.getSessionId(), model.getOid(), configModel);
        if (!params.isSuccess()) {
            LOG.error(params.getResponse().getMessage());
            return false;
        }
        return true;
    }

    public String validateAction(ACTION action, SNMPColumnAttribute model) {
        return null;
    }

    private UIComponent buildAttrTable() {
        // The action column renders EDIT and DELETE buttons that post to tableAction; sorting
        // reads rows through this panel's getDataModel, starting on column 0, with eight rows per
        // page.
        return (Component.table().bean("attrTable")
            .sortProvider(ReflectingBeanSorter.create(this), 0).paginated(8)
            .column("name", msg.get(VIEW_MSG_CAT, "attrtable.name"))
            .column("oid", msg.get(VIEW_MSG_CAT, "attrtable.oid"))
            .column("rowIdentifierName", msg.get(VIEW_MSG_CAT, "attrtable.rowidentifier"))
            .column("foreignKeyName", msg.get(VIEW_MSG_CAT, "attrtable.foreignkey"))
            .column("seriesName", msg.get(VIEW_MSG_CAT, "attrtable.series"))
            .column("metaSyntax", msg.get(VIEW_MSG_CAT, "attrtable.metasyntax"), 100)
            .column("units", msg.get(VIEW_MSG_CAT, "attrtable.units"), 70)
            .column("name", MessageFactory.get("tablecolumn.action"), UserColumnFunctions
                .cellButtons(EL.get(CONTROLLER, "tableAction"),
                    UserColumnFunctions.TableCellButton.CellButton.EDIT,
                    UserColumnFunctions.TableCellButton.CellButton.DELETE),
                60)
            .model(attributeModel).build());
    }

    private void editAction(int rowIndex) {
        try {
            editPanel = SNMPTableAttrEditPanel.create(editorController, this);
            SNMPColumnAttribute attr = attributeModel.get(rowIndex);
            editPanel.setModel(attr, false);
            this.panelTitle = this.msg.get(VIEW_MSG_CAT, "title.edit");
            loadPopup();
            // Set only after the popup body loads, so a failure while loading keeps the previous
            // index.
            editIndex = rowIndex;
            setPopupVisible(true);
            editorController.setState(IEditorStateController.STATE.DISABLED);
        } catch (Throwable t) {
            LOG.error("Error editing snmp attribute", t);
        }
    }

    private void initialize(IMonitorEditController editorController) {
        try {
            this.msg = MessageFactory.loadByType("PMMonitor");
            this.editorController = editorController;
            this.model = this.editorController.getModel();
        } catch (Exception e) {
            LOG.error("Error initializing snmp attribute panel", e);
        }
    }

    private void initTableModel() {
        try {
            // The list instance is created once here; updateTableModel clears it again before
            // filling it.
            attributeModel = Lists.newArrayList();
            updateTableModel();
        } catch (Throwable t) {
            LOG.error("Error", t);
        }
    }

    private void loadPopup() {
        // The editor popup gets the title from panelTitle and can be dragged, while the browser
        // view removes the header and is fixed.
        popupPanel.header(null, null, panelTitle);
        popupPanel.draggable(true);
        // The body comes from the edit panel created for this action, so a previous editor's form
        // is not shown.
        popupPanel.body(editPanel.getComponent());
    }

    private void loadPopupBrowse() {
        popupPanel.headerRemove();
        popupPanel.draggable(false);
        popupPanel.body(browser.getComponent());
    }

    private void updateTableModel() {
        try {
            attributeModel.clear();
            // Reloads by the monitor's OID; only the first config returned is used.
            SimpleModelParams<SNMPConfig> params = editorController.getEditService()
                .getSNMPConfig(NVManager.getSessionId(), model.getOid());
            if (params.isSuccess()) {
                configModel = params.getModel().get(0);
                for (SNMPAttribute attr : configModel.getSnmpDefs()) {
                    // Each stored definition is cast to a column attribute; a definition of
                    // another type throws, is logged, and leaves the list filled only up to that
                    // point.
                    attributeModel.add((SNMPColumnAttribute) (Object) attr);
                }
            } else {
                // On failure the list stays empty and configModel keeps its previous value.
                LOG.error(params.getResponse().getMessage(), params.getResponse().getCause());
            }
        } catch (Throwable t) {
            LOG.error("Error", t);
        }
    }

    /**
     * Replaces the config's definitions with the current list, persists it immediately and
     * refreshes the editor; a failed service call is logged and shown to the user, and the panel
     * still refreshes.
     */
    private void updateSNMPConfig() {
        try {
            List<SNMPAttribute> defs = Lists.newArrayList();
            for (SNMPColumnAttribute def : attributeModel) {
                ((List) defs).add(def);
            }
            this.configModel.setSnmpDefs(defs);
            BaseOutParams params =
                editorController.getEditService().updateSNMPConfig(NVManager.getSessionId(),
                    model.getOid(), configModel);
            if (!params.isSuccess()) {
                LOG.error(params.getResponse().getMessage());
                Notify.getInstance().error(params.getResponse().getMessage());
            }
            this.editorController.updatePanel();
        } catch (Throwable t) {
            LOG.error("Error", t);
        }
    }

    private SNMPColumnAttribute validate(SNMPColumnAttribute attr, boolean isNew) {
        // The service may return a different attribute object than the one passed in; callers keep
        // that result.
        SimpleModelParams<SNMPColumnAttribute> params =
            editorController.getEditService().validateSNMPColumnAttr(attr, isNew);

        if (params.hasError()) {
            Notify.getInstance().error(params.getResponse().getMessage());
            return null;
        }
        return params.getModel().get(0);
    }

    @Override
    public List<SNMPColumnAttribute> getDataModel() {
        return attributeModel;
    }

    @Override
    public void updatePanel() {
        // Copies the monitor's retainAvailability flag into the config before the full save.
        this.configModel.setRetainAvailability(model.isRetainAvailability());
        updateSNMPConfig();
    }
}
