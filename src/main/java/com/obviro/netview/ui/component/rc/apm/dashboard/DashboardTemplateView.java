/*
 * Manages the list of dashboard templates in a faces page. create() registers one instance under a
 * fixed controller id, loads messages and fills an in-memory template list from the dashboard
 * service. getComponent() builds a panel holding a paginated table bound to that list, a popup
 * whose visibility follows popupPanelVisible, and a Close button. The Add button and the row Edit
 * button open a TemplateEditView in the popup, and that editor is given this object as its
 * controller. invokeAction saves through the service and updates the list in place, while the row
 * Delete button removes the template from the service and then from the list.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.performance.APMDashboardTemplate;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * A faces component for the management of dashboard templates. This class also
 * implements a faces component and controller.
 */
public class DashboardTemplateView implements ICustomComponent<UIComponent>,
        IController,
        IPopupContext,
        IActionController<APMDashboardTemplate>,
        ITableModelProvider<APMDashboardTemplate> {

    static Log LOG = Logger.getLogger(DashboardTemplateView.class);

    /**
     * Used both as the key passed to ComponentRegistry.register and as the EL root returned by
     * getELName, so every EL expression built here names this controller.
     */
    private static final String CONTROLLER_ID = "dashTemplateMgrCtrlrz";

    /**
     * Format for an EL path to a typed attribute value: for attribute "name" it yields
     * model.attributes['name'].typedValue, so the attribute is looked up as a quoted map key.
     */
    private static final String ATTR_EL = "model.attributes['%s'].typedValue";

    /**
     * Message category passed to msg.get for the titles, column headers and type labels of this
     * view.
     */
    private static final String VIEW_MSG_CAT = "view.templates";

    /**
     * Returns null instead of throwing if registration or the cast fails. initialize() logs and
     * swallows its own errors, so a returned view can still have an empty template list.
     */
    public static DashboardTemplateView create() {
        try {
            DashboardTemplateView view = (DashboardTemplateView) ComponentRegistry
                    .register(CONTROLLER_ID, new DashboardTemplateView());
            view.initialize();
            return view;
        } catch (Exception t) {
            LOG.error("Error", t);
            LOG.error("DashboardTemplateView.create returning null");
            return null;
        }
    }

    /**
     * Passing null makes launchEditor ask the service for a fresh template rather than edit an
     * existing row.
     */
    public void addAction(ActionEvent e) {
        launchEditor(null);
    }

    /**
     * Closes only the popup reference set through setPopupReference, and does nothing if none was
     * set.
     */
    public void closeAction(ActionEvent e) {
        close();
    }

    /**
     * Provides the fully qualified EL expression needed for referencing a
     * specific attribute in the bean. If the intended attribute
     * contains one of the EL reserved characters [.:'] the attribute must be
     * enclosed in quotes, similarly to an array reference.
     */
    public String getAttributeEL(String attributeName) {
        // For example, getAttributeEL("name") returns EL.get(CONTROLLER_ID,
        // "model.attributes['name'].typedValue").
        return EL.get(getELName(), String.format(ATTR_EL, attributeName));
    }

    /**
     * The builder tree is created once and cached in rootPanel, and each later call runs build()
     * again on it. launchEditor uses the popupPanel created here, so this must run before any add
     * or edit action.
     */
    @Override
    public UIComponent getComponent() {
        if (rootPanel == null) {
            try {
                // The popup is rendered only while isPopupPanelVisible returns true, which
                // launchEditor sets and invokeAction clears.
                popupPanel = Component.simplePopup("DashTemplateEditPopPanId")
                        .ve("rendered", EL.get(getELName(), "popupPanelVisible"), Boolean.class);

                PanelBuilder mainPanel = Component.panel().style()
                        .height(300).width(500).end()
                        .add(getTablePanel()).add(popupPanel);

                rootPanel = Component.panel().id("retMainRoot").retain().add(mainPanel)
                        .add(getButtonPanel());

            } catch (Throwable t) {
                // After a failure rootPanel holds an error label, so later calls return that label
                // and never retry the build.
                LOG.error("Exception", t);
                rootPanel = Component.panel().add(
                        Component.label().error().value(t.getMessage()));
            }
        }

        return rootPanel.build();
    }

    @Override
    public String getELName() {
        return CONTROLLER_ID;
    }

    public List<APMDashboardTemplate> getTemplateModel() {
        return templateModel;
    }

    /**
     * Based on the given action, the model will be persisted.
     *
     * @param action the action to take on the model.
     * @param model the model bean to take the action for.
     */
    @Override
    public void invokeAction(IActionController.ACTION action, APMDashboardTemplate model) {
        // Only ADD and UPDATE persist anything. Every other action skips straight to re-enabling
        // Close and hiding the popup.
        if (action == IActionController.ACTION.ADD ||
                action == IActionController.ACTION.UPDATE) {

            // check for duplicate names
            if ((action == IActionController.ACTION.ADD) &&
                    getDashboardService().templateExists(model.getTemplateName())) {
                Notify.getInstance().error(msg.fetch("view.templates.duplicate",
                        model.getTemplateName()));
                return;
            }

            // save and update the in-memory model
            SimpleModelParams<APMDashboardTemplate> saveParams =
                    getDashboardService().saveTemplate(model);

            if (saveParams.isSuccess()) {
                Notify.getInstance().success(
                        msg.fetch("view.templates.save", model.getTemplateName()));
                // The first bean returned by the service is the saved copy, and it is what goes
                // into the list rather than the edited object.
                APMDashboardTemplate newModel = saveParams.getModel().get(0);
                if (action == IActionController.ACTION.ADD) {
                    model.setNewTemplate(false);
                    templateModel.add(newModel);
                } else if (action == IActionController.ACTION.UPDATE) {
                    // UPDATE writes at editIndex, which tableAction set when the row's Edit button
                    // was clicked. The list must not be reordered between opening the editor and
                    // saving.
                    templateModel.set(editIndex, newModel);
                }
            } else {
                // A failed save only shows the service message, then still falls through and
                // closes the popup.
                Notify.getInstance().error(saveParams.getResponse().getMessage());
            }
        }

        // Re-enables Close and hides the popup. Clearing editView makes isSaving report false
        // until the next editor is opened.
        closeDisabled = false;
        setPopupPanelVisible(false);
        // be sure to clear the edit view so we can tell if we are saving() or not
        editView = null;
    }

    public boolean isButtonsDisabled() {
        return buttonsDisabled;
    }

    public boolean isCloseDisabled() {
        return closeDisabled;
    }

    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    /**
     * Delegates to the open editor and is false whenever no editor is open.
     */
    public boolean isSaving() {
        if (editView != null) {
            return editView.isSaving();
        }
        return false;
    }

    public void setPopupPanelVisible(boolean popupPanelVisible) {
        this.popupPanelVisible = popupPanelVisible;
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    /**
     * Reads the actionId and rowIndex request parameters. actionId must be the exact name of a
     * CellButton constant, and rowIndex indexes templateModel directly. A bad or missing parameter
     * throws, and the outer catch only logs it.
     */
    public void tableAction(ActionEvent e) {

        try {
            UserColumnFunctions.TableCellButton.CellButton buttonClicked =
                    UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter(
                    "actionId"));
            int rowIndex = Integer
                    .parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked) {
                case DELETE: {
                    try {
                        APMDashboardTemplate entity = templateModel.get(rowIndex);

                        BaseOutParams params =
                                getDashboardService().deleteTemplate(entity.getOid());
                        // The row leaves the list only when the service reports no error, so a
                        // failed delete leaves the table unchanged.
                        if (params.hasError()) {
                            Notify.getInstance().error(
                                    "Error deleting performance template: " +
                                            params.getResponse().getMessage());
                        } else {
                            templateModel.remove(rowIndex);
                        }
                    } catch (Exception ex) {
                        Notify.getInstance().error(ex.getMessage());
                    }
                    break;
                }
                case EDIT: {
                    // Remembers the row so that invokeAction can replace the same position on
                    // UPDATE.
                    editIndex = rowIndex;
                    APMDashboardTemplate entity = templateModel.get(rowIndex);
                    launchEditor(entity);
                    break;
                }
            }
        } catch (Exception ex) {
            LOG.error("Exception occured removing a row from the table:" + ex);
        }
    }

    @Override
    public String validateAction(IActionController.ACTION action,
                                 APMDashboardTemplate model) {
        // No validation is done here: it returns null for every action and model.
        return null;
    }

    // ---------------------------------------------------
    // private methods and members
    // ---------------------------------------------------

    public class TemplateTypeViewFunction extends ColumnFunctions.ColumnView {

        public TemplateTypeViewFunction() {
            super(1);
        }

        /**
         * Builds three text components, each rendered only when the column's EL value equals 0, 1
         * or 2, showing the equipment, interface or port label. For example, a value of 1 renders
         * only the type.interface message. Any other value renders none of them and leaves the
         * panel empty.
         */
        @Override
        public UIComponent apply(ColumnDescriptor col) {
            PanelBuilder retPnl = Component.panel();

            retPnl.add(Component
                    .text()
                    .ve("rendered", String.format("#{%s == 0}", getELValue(col, true)),
                            Boolean.class)
                    .value(msg.get(VIEW_MSG_CAT, "type.equipment")));

            retPnl.add(Component
                    .text()
                    .ve("rendered", String.format("#{%s == 1}", getELValue(col, true)),
                            Boolean.class)
                    .value(msg.get(VIEW_MSG_CAT, "type.interface")));

            retPnl.add(Component
                    .text()
                    .ve("rendered", String.format("#{%s == 2}", getELValue(col, true)),
                            Boolean.class)
                    .value(msg.get(VIEW_MSG_CAT, "type.port")));
            return retPnl.build();
        }
    }

    /**
     * A no-op until the hosting popup has been handed in through setPopupReference.
     */
    private void close() {
        if (popup != null) {
            popup.close();
        }
    }

    /**
     * The Close button is disabled through closeDisabled, which launchEditor sets while the editor
     * popup is open.
     */
    private ButtonGroupBuilder getButtonPanel() {
        return Component.buttonGroup()
                .enabledTopBorderLine(false)
                .addButton(ButtonType.CLOSE, getEL("closeAction"))
                .ve("disabled", getEL("closeDisabled"), Boolean.class).end()
                .noLeftMargin(true);
    }

    /**
     * Looks the service up on first use and caches it in dashboardService for later calls.
     */
    private IDashboardService getDashboardService() {
        if (dashboardService == null) {
            dashboardService = ServiceFactory.get(IDashboardService.class);
        }
        return dashboardService;
    }

    private String getEL(String name) {
        return EL.get(getELName(), name);
    }

    /**
     * The table is given the same templateModel list that invokeAction and tableAction change in
     * place. It is sorted through ReflectingBeanSorter over this provider, whose getDataModel
     * returns that same list. The action column reuses the templateName key and sends EDIT and
     * DELETE clicks to tableAction.
     */
    private UIComponent getTablePanel() {

        try {
            PanelBuilder tablePanel = Component
                    .panel()
                    .add(Component
                            .panelSection()
                            .heading("")
                            .items().add(
                                    Component
                                            .button(ButtonType.ADD)
                                            .actionListener(
                                                    EL.get(getELName(), "addAction")))
                            .end());

            tablePanel.add(Component
                    .table()
                    .bean("tmplateTbl")
                    .sortProvider(ReflectingBeanSorter.create(this), 0)
                    .column("templateName", msg.get(VIEW_MSG_CAT, "table.name"))
                    .column("templateType", msg.get(VIEW_MSG_CAT, "table.type"),
                            new TemplateTypeViewFunction())
                    .column("templateName", MessageFactory.get("tablecolumn.action"),
                            UserColumnFunctions.cellButtons(getEL("tableAction"),
                                    UserColumnFunctions.TableCellButton.CellButton.EDIT,
                                    UserColumnFunctions.TableCellButton.CellButton.DELETE),
                            60)
                    .model(templateModel)
                    .paginated(7));

            return tablePanel.build();
        } catch (Throwable e) {
            // Any failure while building the table yields a panel showing only the error message,
            // so the rest of the page still renders.
            LOG.error("Exception in getComponent", e);
            return Component.panel()
                    .add(Component.label().error().value(e.getMessage()))
                    .build();
        }
    }

    /**
     * Messages load before updateModel. If loading throws, updateModel is skipped, leaving msg
     * null and the list empty.
     */
    private void initialize() {
        try {
            msg = MessageFactory.loadByType("PMDashboardView");

            updateModel();
        } catch (Throwable t) {
            LOG.error("Error initializing performance template view", t);
        }
    }

    /**
     * Disables Close, then picks the popup title. For a null entity it also requests a new
     * template from the service. If that request fails, entity stays null and the editor is
     * created with null. It then fills the popup header and body and makes the popup visible.
     */
    private void launchEditor(APMDashboardTemplate entity) {

        closeDisabled = true;

        if (entity != null) {
            panelTitle = msg.fetch("view.templates.edit.title", entity.getTemplateName());

        } else {
            // this is a new template
            panelTitle = msg.get(VIEW_MSG_CAT, "new.title");

            SimpleModelParams<APMDashboardTemplate> ps = getDashboardService().newTemplate();
            if (ps.isSuccess()) {
                entity = ps.getModel().get(0);
            }
        }

        editView = TemplateEditView.create(this, entity);

        PanelBuilder pnl = Component.panel().add(editView.getComponent());

        popupPanel.header(null, null, panelTitle);
        popupPanel.body(pnl);
        setPopupPanelVisible(true);
    }

    /**
     * Clears the list first so that a reload replaces the entries instead of appending to them. If
     * the fetch fails, the list stays empty and only a warning is logged.
     */
    private void updateModel() {
        templateModel.clear();

        SimpleModelParams<APMDashboardTemplate> params =
                getDashboardService().getDashboardTemplates();
        if (params.isSuccess()) {
            templateModel.addAll(params.getModel());
        } else {
            LOG.warn("Error getting dashboard templates: " +
                    params.getResponse().getMessage());
        }
    }

    /**
     * Returns the same list instance as getTemplateModel, which is what the table's sorter reads.
     */
    @Override
    public List<APMDashboardTemplate> getDataModel() {
        return templateModel;
    }

    IMessages msg;
    List<APMDashboardTemplate> templateModel = Lists.newArrayList();

    IDashboardService dashboardService;

    /**
     * Non-null only from launchEditor until invokeAction finishes, and isSaving reads it.
     */
    TemplateEditView editView;

    private IPopupPanel<?, ?> popup;

    private boolean closeDisabled;

    private PanelBuilder rootPanel;
    private SimplePopupBuilder popupPanel;

    private boolean buttonsDisabled;

    private boolean popupPanelVisible = false;

    private String panelTitle;

    /**
     * Row index of the template being edited, set on EDIT and read on UPDATE.
     */
    private int editIndex = 0;

}
