/*
 * Builds and drives a JSF view that lists RTCPDomain entities in a paginated table and lets the
 * user add, edit and delete them. create registers the instance under a controller id, then loads
 * bean metadata, messages and the entity list. getComponent assembles the table, a popup and a
 * Close button, and their EL expressions all resolve back to this controller through that id. Add
 * and Edit open a BeanObjectEditor inside the popup, whose Save and Cancel buttons call onSave and
 * onCancel. Delete calls the DSI service directly and removes the row locally when the call
 * succeeds.
 */
package com.obviro.netview.ui.component.rc.rtcp;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class RTCPDomainView implements ICustomComponent<UIComponent>, IController, IPopupContext {

    static Log LOG = Logger.getLogger(RTCPDomainView.class);

    /**
     * Registry key and EL name; every EL expression built here points back to this instance
     * through it, so changing it moves all bindings together.
     */
    private static final String CONTROLLER_ID = "rtcpDomainMgrCtrlrz";
    /**
     * Filled by getAttributeEL, e.g. attribute "Port" gives model.attributes['Port'].typedValue
     * under the controller name.
     */
    private static final String ATTR_EL = "model.attributes['%s'].typedValue";
    private static final String VIEW_MSG_CAT = "view.domain";

    IMessages msg;
    BeanInfo info;
    List<BeanEntity> domainModel;
    IDSIService dsiService;
    private IPopupPanel<?, ?> popup;
    /**
     * True while the editor popup is open so the main Close button is disabled; cleared by
     * onCancel or the refresh handler.
     */
    private boolean closeDisabled;
    private PanelBuilder rootPanel;
    private SimplePopupBuilder popupPanel;
    /**
     * Bound to the popup's rendered attribute, so the popup is only shown while this is true.
     */
    private boolean popupPanelVisible = false;
    /**
     * Null whenever no popup is open, in which case isButtonsDisabled and isSaving report false.
     */
    private BeanObjectEditor beanEditor = null;

    /**
     * Creation point for a new instance of the RTCP domain view
     */
    public static RTCPDomainView create() {

        try {
            // Registration happens before initialize; initialize catches its own errors, so this
            // catch sees only registration or cast failures, and create then returns null.
            RTCPDomainView view = (RTCPDomainView) ComponentRegistry.register(CONTROLLER_ID, new RTCPDomainView());
            view.initialize();

            return view;
        } catch (Exception t) {
            LOG.error("Error", t);
        }
        LOG.error("RTCPDomainView.create returning null");
        return null;
    }

    @Override
    public UIComponent getComponent() {

        // The builder is made once and cached, and later calls only build a component tree from
        // it. If building throws, a panel with an error label is cached instead and is not
        // retried.
        if (rootPanel == null) {

            try {
                // The popup is always part of the tree but renders only while popupPanelVisible is
                // true; launchBeanEditor fills its header and body later.
                popupPanel = Component.simplePopup("RTCPDomainViewPopPanId").ve("rendered",
                        EL.get(getELName(), "popupPanelVisible"), Boolean.class);

                PanelBuilder mainPanel = Component.panel().style().height(450).width(760).end();
                mainPanel = mainPanel.add(getTablePanel());
                mainPanel = mainPanel.add(popupPanel);

                rootPanel = Component.panel().id("locRoot").retain().add(mainPanel).add(getButtonPanel());
            } catch (Throwable t) {
                LOG.error("Exception", t);
                rootPanel = Component.panel().add(Component.label().error().value(t.getMessage()));
            }
        }
        return rootPanel.build();
    }

    /**
     * The Data Model
     */
    public List<BeanEntity> getDomainModel() {
        return domainModel;
    }

    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    public void setPopupPanelVisible(boolean b) {
        popupPanelVisible = b;
    }

    @Override
    public String getELName() {
        return CONTROLLER_ID;
    }

    //For accessing the attributes on an object
    public String getAttributeEL(String attributeName) {
        return EL.get(CONTROLLER_ID, String.format(ATTR_EL, attributeName));
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public void addAction(ActionEvent e) {
        // A null entity makes launchBeanEditor open a create form seeded with default values.
        launchBeanEditor(null);
    }

    public void closeAction(ActionEvent e) {
        close();
    }

    public boolean isButtonsDisabled() {
        if (beanEditor != null) return beanEditor.isButtonsDisabled();
        return false;
    }

    public boolean isCloseDisabled() {
        return closeDisabled;
    }

    public boolean isSaving() {
        if (beanEditor != null) return beanEditor.isSaving();
        return false;
    }

    public void onCancel(ActionEvent e) {

        if (beanEditor != null) {
            // The editor closes before the popup is hidden and the reference dropped; resetting
            // closeDisabled re-enables the main Close button.
            beanEditor.onClose(e);
        }

        setPopupPanelVisible(false);
        beanEditor = null;
        closeDisabled = false;
    }

    public void onSave(ActionEvent e) {

        if (beanEditor != null) {
            // closeDisabled is not cleared here; the DomainRefreshHandler given to the editor
            // clears it when it refreshes.
            beanEditor.onSave(e);
        }

        setPopupPanelVisible(false);
        beanEditor = null;
    }

    public void tableAction(ActionEvent e) {

        try {
            // The cell buttons post actionId, a CellButton name, and rowIndex; a missing or
            // unknown value throws, and the outer catch only logs it.
            CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked) {
                case EDIT: {
                    // rowIndex is used directly as an index into domainModel, so it must match the
                    // row order of the full list.
                    BeanEntity entity = domainModel.get(rowIndex);
                    launchBeanEditor(entity);
                    break;
                }
                case DELETE:
                    try {
                        BeanEntity entity = domainModel.get(rowIndex);
                        ReturnParams params = getDSIService().deleteEntities("RTCPDomain",
                                Lists.newArrayList(entity.getEntityID()));
                        if (params.hasError()) {
                            Notify.getInstance().error("Error deleting domain: " + params.getResponse().getMessage());
                        } else {
                            // Only the local list is trimmed, with no reload; on a service error
                            // the row stays and the message is shown.
                            domainModel.remove(rowIndex);
                        }
                    } catch (Exception ex) {
                        Notify.getInstance().error(ex.getMessage());
                    }
                    break;
            }
        } catch (Exception ex) {
            LOG.error("Exception occured removing a row from the table:" + ex);
        }
    }

    private void close() {

        // popup is supplied through setPopupReference by the host; if it was never set, Close does
        // nothing.
        if (this.popup != null) {
            this.popup.close();
        }
    }

    private ButtonGroupBuilder getButtonPanel() {
        return Component.buttonGroup()
                .enabledTopBorderLine(false)
                .addButton(ButtonType.CLOSE, getEL("closeAction"))
                .ve("disabled", getEL("closeDisabled"), Boolean.class)
                .end()
                .noLeftMargin(true);
    }

    private IDSIService getDSIService() {
        // Looked up from the ServiceFactory on first use and cached for later calls.
        if (dsiService == null) {
            dsiService = ServiceFactory.get(IDSIService.class);
        }
        return dsiService;
    }

    private String getEL(String name) {
        return EL.get(CONTROLLER_ID, name);
    }

    private UIComponent getTablePanel() {

        try {
            List<ColumnDescriptor> columns = Lists.newArrayList();
            columns.add(ColumnDescriptor.create("com.obviro.rtcp.domain.RTCPDomain_Name"));
            columns.add(ColumnDescriptor.create("com.obviro.rtcp.domain.RTCPDomain_Enabled"));
            columns.add(ColumnDescriptor.create("com.obviro.rtcp.domain.RTCPDomain_MulticastAddress"));
            columns.add(ColumnDescriptor.create("com.obviro.rtcp.domain.RTCPDomain_Port").width(100));
            // This column takes its heading from the view messages and renders Edit and Delete
            // buttons that post back to tableAction.
            columns.add(ColumnDescriptor
                    .create("RedCell.Config.EquipmentManager_CommonType")
                    .titleOverride(msg.get(VIEW_MSG_CAT, "action")).width(60)
                    .view(UserColumnFunctions.cellButtons(getEL("tableAction"), CellButton.EDIT, CellButton.DELETE)));

            // The table reads domainModel through EL at render time, so both in-place removals and
            // a replaced list show on the next render, 14 rows per page.
            PanelBuilder tablePanel = Component.panel().add(
                    Component
                            .panel()
                            .add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "title")).items()
                                    .add(Component.button(ButtonType.ADD).actionListener(EL.get(CONTROLLER_ID, "addAction")))
                                    .end())
                            .add(Component.table().entity("rtcpDomainTbl", info).dataModelEL(getEL("domainModel"))
                                    .columns(columns).paginated(14)));
            return tablePanel.build();
        } catch (Throwable e) {
            LOG.error("Exception in getComponent", e);
            return Component.panel().add(Component.label().error().value(e.getMessage())).build();
        }
    }

    private void initialize() {
        try {
            // Errors are only logged and leave any field not yet set null; a null msg then makes
            // getTablePanel fall back to its error label.
            info = NVManager.getInstance().getBeanInfo("RTCPDomain");
            msg = MessageFactory.loadByType("RTCPSession");
            updateDomainModel();
        } catch (Throwable t) {
            LOG.error("Error initializing rtcp domain view", t);
        }
    }

    private void launchBeanEditor(BeanEntity entity) {

        // Close stays disabled for the whole time the editor popup is open.
        closeDisabled = true;

        String panelTitle;
        if (entity != null) {
            String name = entity.getValue("com.obviro.rtcp.domain.RTCPDomain_Name");
            panelTitle = msg.fetch(VIEW_MSG_CAT + ".title.edit", new String[]{name});
            // Editing loads the existing entity by id, and its name fills the placeholder in the
            // edit title.
            beanEditor = BeanObjectEditor.create("RTCPDomain", entity.getEntityID(), new DomainRefreshHandler());
        } else {
            // handle defaults for new entities
            BasicBOCreateParams params = new BasicBOCreateParams();
            // A new RTCPDomain starts with preset values for the port and for the jitter, latency
            // and loss warning and error fields.
            params.addValue("com.obviro.rtcp.domain.RTCPDomain_Port", new Integer(80));
            params.addValue("com.obviro.rtcp.domain.RTCPDomain_JitterWarning", new Integer(26));
            params.addValue("com.obviro.rtcp.domain.RTCPDomain_JitterError", new Integer(76));
            params.addValue("com.obviro.rtcp.domain.RTCPDomain_LatencyWarning", new Integer(91));
            params.addValue("com.obviro.rtcp.domain.RTCPDomain_LatencyError", new Integer(251));
            params.addValue("com.obviro.rtcp.domain.RTCPDomain_LossWarning", new Integer(4));
            params.addValue("com.obviro.rtcp.domain.RTCPDomain_LossError", new Integer(9));

            panelTitle = msg.get(VIEW_MSG_CAT, "title.new");
            beanEditor = BeanObjectEditor.create("RTCPDomain", params, new DomainRefreshHandler());
        }

        // The editor's data model is initialised before its component is taken for the popup body.
        beanEditor.initDataModel();

        // Save and Cancel are disabled while the editor reports buttonsDisabled, and a saving
        // status shows while isSaving is true.
        ButtonGroupBuilder buttonGroup = Component.buttonGroup()
                .addButton(Component.button(ButtonType.SAVE)
                        .actionListener(getEL("onSave"))
                        .ve("disabled", getEL("buttonsDisabled"), Boolean.class))
                .addButton(Component.button(ButtonType.CANCEL)
                        .actionListener(getEL("onCancel"))
                        .ve("disabled", getEL("buttonsDisabled"), Boolean.class))
                .addStatusComponent(getEL("saving"), MessageFactory.get("status.saving"));

        PanelBuilder pnl = Component.panel().add(beanEditor.getComponent()).add(buttonGroup);
        // The single popup builder from getComponent is reused and its header and body replaced on
        // each launch, so getComponent must run first or popupPanel is null.
        popupPanel.header(null, null, panelTitle);
        popupPanel.body(pnl);
        setPopupPanelVisible(true);
    }

    private void updateDomainModel() {
        // A new list replaces the old one, so on a failed call the table shows no rows rather than
        // stale ones.
        domainModel = Lists.newArrayList();
        ReturnParams params = getDSIService().getEntitiesFromType(200, "RTCPDomain");
        if (params.isSuccess()) {
            domainModel.addAll(params.getResults());
        }
    }

    /**
     * Given to each BeanObjectEditor; only refresh does work, reloading the list and re-enabling
     * Close, while the other methods return null or false or do nothing.
     */
    private class DomainRefreshHandler implements IDataSourceHandler<List<BeanEntity>> {

        @Override
        public Filter getFilter() {
            return null;
        }

        @Override
        public void updateView() {
        }

        @Override
        public void refresh() {
            updateDomainModel();
            closeDisabled = false;
        }

        @Override
        public boolean rendersForm() {
            return false;
        }

        @Override
        public List<ColumnDescriptor> getColumnDefinitions() {
            return null;
        }

        @Override
        public String getParentTypeKey() {
            return null;
        }

        @Override
        public List<BeanEntity> getCurrentSelection() {
            return null;
        }
    }
}
