/*
 * Edits one aging policy (DAP) in a popup. A general tab holds name, description, enabled flag and
 * schedule, plus an archive section that is shown only when the policy's type supports archiving.
 * An optional second tab holds a type-specific view looked up by DAPType. create registers the
 * editor under the EL name "DAPViewEditor", then loads messages, repositories and schedules from
 * the DAP service. After that, getComponent builds the layout, whose fields bind through EL to
 * model properties. Apply validates through the action controller and hands the model back with
 * the original action; cancel hands it back with CANCEL. Type-specific edit views can open
 * sub-panels in an inner popup through showPanel.
 */
package com.obviro.netview.app.dap.view;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.dap.function.RepoSelectItemFunction;
import com.obviro.netview.app.dap.function.ScheduleSelectItemFunction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dap.IDAPService;
import com.obviro.nvsi.inventory.dap.model.DAP;
import com.obviro.nvsi.inventory.dap.model.DAPType;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.dap.dto.IDAPParams;
import com.obviro.redcell.interfaces.repo.dto.RepositoryData;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class DAPPolicyEditor<T extends IDAPParams> implements ICustomComponent<UIComponent>, IController,
                                                              IDAPViewController {

    private static Log LOG = Logger.getLogger(DAPPolicyEditor.class);
    private static final String MSG_CAT = "dap.view.editor.fields";
    /**
     * The action the editor was opened for. applyAction passes it back to the controller, and
     * isNew is derived from it.
     */
    private IActionController.ACTION action;
    /**
     * True only when the action is ADD. The type-specific view receives it during initialization.
     */
    boolean isNew;
    /**
     * EL name used both for registration and for every EL expression here (buttons, tab listener,
     * currentView chain, popup close), so it must equal getELName.
     */
    private static final String CONTROLLER = "DAPViewEditor";
    /**
     * Inner popup created in getComponent. showPanel uses it, but showPanel acts only once
     * subPanels is set, and that happens after pp is created.
     */
    private SimplePopupBuilder pp;
    private boolean subPanelVisible;
    /**
     * Panel id to builder map taken from a type-specific edit view after each build. It stays null
     * for views without edit panels.
     */
    Map<String, PanelBuilder> subPanels;
    private IMessages msg;
    private DAP model;
    private IActionController<DAP> actionController;
    /**
     * Built once on the first getComponent call. Later calls reuse this builder and only rebuild
     * the component tree.
     */
    private PanelBuilder rootPanel;
    private TabSetBuilder tabSet;
    private IDAPTypeView<T> currentViewImpl;
    private FormLayoutBuilder generalColumnBuilder;
    private FormLayoutBuilder archiveColumnBuilder;
    private PanelBuilder optionsPanel;
    private IDAPService service;
    /**
     * Stays null when the repository request fails.
     */
    private List<RepositoryData> repos;
    /**
     * Starts as an empty map, so when the service returns null the schedule combo is built with no
     * items.
     */
    private Map<String, String> schedules = Collections.emptyMap();

    /**
     * Generate a DAPViewEditor.
     *
     * @param action           The action
     * @param model            The Aging Policy model
     * @param actionController The IActionController
     * @return An instance of DAPViewEditor.
     */
    public static DAPPolicyEditor create(IActionController.ACTION action, DAP model,
        IActionController<DAP> actionController) {
        // The editor is registered under CONTROLLER before initialization, so its EL bindings
        // resolve to this instance. An exception here is logged and create returns null.
        try {
            DAPPolicyEditor view = ComponentRegistry.register(CONTROLLER, new DAPPolicyEditor());
            view.initialize(action, model, actionController);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("create returning null");
        }
        return null;
    }

    /**
     * Apply Action.
     *
     * @param e ActionEvent
     */
    public void applyAction(ActionEvent e) {
        // An invalid model only triggers a notification and nothing is sent. A valid one is
        // flagged modified before the controller receives it.
        if (isValid()) {
            model.setModified(true);
            actionController.invokeAction(action, model);
        }
    }

    /**
     * Cancel action.
     *
     * @param e ActionEvent
     */
    public void cancelAction(ActionEvent e) {
        actionController.invokeAction(IActionController.ACTION.CANCEL, model);
    }

    /**
     * Gets the button panel.
     *
     * @return ButtonGroupBuilder
     */
    private ButtonGroupBuilder getButtonPanel() {
        // The Apply and Cancel buttons call applyAction and cancelAction on the instance
        // registered as CONTROLLER.
        return Component.buttonGroup()
            .enabledTopBorderLine(true)
            .addApplyButton(EL.get(CONTROLLER, "applyAction"))
            .addCancelButton(EL.get(CONTROLLER, "cancelAction"))
            .noLeftMargin(true);
    }

    /**
     * getComponent.
     *
     * @return UIComponent
     */
    @SuppressWarnings("unchecked")
    @Override
    public UIComponent getComponent() {
        try {
            // Builders are created only on the first call. Item lists are fixed at that point, so
            // initDataModel must have run before it.
            if (rootPanel == null) {
                PanelBuilder generalPanel = Component.panel();
                // The general column fills 70% of the width, with labels taken from the bundle
                // under MSG_CAT. Name and schedule are required, and the schedule items come from
                // the current schedules map.
                generalColumnBuilder = Component.formLayout().id("DAPEditorGeneralPanel")
                    .localization(msg, MSG_CAT)
                    .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                    .column()
                    .widthPercent(70)
                    .addField(Component.inputText("name").required(true)
                        .ve("value", this, "model.name", String.class))
                    .addField(Component.inputText("description").ve("value", this, "model.description", String.class))
                    .addField(Component.checkbox("enabled").ve("value", this, "model.enabled", Boolean.class))
                    .addField(Component.comboSelection("schedule").required(true)
                        .addItems(Functions.foreach(schedules.entrySet(), new ScheduleSelectItemFunction()))
                        .ve("value", this, "model.scheduleId", String.class))
                    .end();
                generalPanel.add(generalColumnBuilder);
                // The archive column is rendered only while isSupportingArchiving is true. Its
                // location combo lists the repositories by id and name.
                archiveColumnBuilder = Component.formLayout()
                    .ve("rendered", this, "supportingArchiving", Boolean.class)
                    .id("DAPEditorArchivePanel")
                    .localization(msg, MSG_CAT)
                    .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                    .column()
                    .widthPercent(70)
                    .addField(Component.inputText("baseArchiveName").required(true)
                        .ve("value", this, "model.baseArchiveName", String.class))
                    .addField(Component.checkbox("compress").ve("value", this, "model.compress", Boolean.class))
                    .addField(Component.comboSelection("archiveLocation").required(true)
                        .addItems(Functions.foreach(repos, new RepoSelectItemFunction()))
                        .ve("value", this, "model.archiveLocation", String.class))
                    .end();
                generalPanel.add(archiveColumnBuilder);

                // A null result means no type-specific view is configured for this type. In that
                // case optionsPanel stays null and no second tab is added.
                currentViewImpl = getViewImpl(model.getType());
                if (currentViewImpl != null) {
                    // Edit views also receive this editor as their IDAPViewController so they can
                    // call showPanel. Every view gets the EL path to getCurrentView as the root
                    // for its own bindings.
                    if (currentViewImpl instanceof IDAPTypeEditView) {
                        ((IDAPTypeEditView) currentViewImpl).initialize(EL.chain(CONTROLLER, "currentView"), this,
                            isNew, model.getParams());
                    } else {
                        currentViewImpl.initialize(EL.chain(CONTROLLER, "currentView"), isNew, model.getParams());
                    }
                    optionsPanel = Component.panel().retain()
                        .add(currentViewImpl.getPanel());
                }

                // Starts on the first tab, with tab changes routed to tabChanged.
                tabSet = Component.tabset().tabsTop().immediate(false)
                    .selected(0)
                    .tabChangeListener(EL.get(CONTROLLER, "tabChanged"))
                    .retain()
                    .add(Component.tab().label(msg.get("dap.view.editor.tab1"))
                        .add(generalPanel));

                if (optionsPanel != null) {
                    tabSet.add(Component.tab().label(msg.get("dap.view.editor.tab2"))
                        .add(optionsPanel));
                }

                // The inner popup renders only while isSubPanelVisible returns true.
                pp = Component.simplePopup("dapSubppId")
                    .ve("rendered", this, "subPanelVisible", Boolean.class);

                // The root has a fixed size of 640x450. The tabset area is 385 high and the button
                // row sits below it.
                rootPanel = Component.panel().id("ROOT").retain()
                    .style().padding(5).end().styleCSS("width:640px;height:450px;")
                    .add(pp)
                    .add(Component.panel().style().height(385).end().add(tabSet))
                    .add(getButtonPanel());
            }
            // A new component tree is built on every call. Edit panels are then fetched again from
            // the edit view so showPanel uses the current ones.
            UIComponent rootComp = rootPanel.build();
            if (currentViewImpl instanceof IDAPTypeEditView) {
                IDAPTypeEditView dapView = (IDAPTypeEditView) currentViewImpl;
                subPanels = dapView.getEditPanels();
            }
            return rootComp;
        } catch (Exception e) {
            // Any failure while building is printed, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    public IDAPTypeView<T> getCurrentView() {
        return currentViewImpl;
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Gets the current model data.
     *
     * @return DAP DAO
     */
    public DAP getModel() {
        return model;
    }

    /**
     * Gets the IDAPTypeView from the IDAPType.
     *
     * @param type DAPType
     * @param <V>  Type
     * @return Instance of V
     */
    @SuppressWarnings("unchecked")
    private <V extends IDAPTypeView<T>> V getViewImpl(DAPType type) {
        try {
            // The type-specific view is looked up as a named instance keyed by the DAPType. A
            // ConfigurationException is treated as no view for that type.
            return (V) Factory.getNamedInstance(IDAPTypeView.class, type);
        } catch (ConfigurationException e) {
            return null;
        }
    }

    /**
     * Initialize the Editor.
     *
     * @param action           ACTION
     * @param model            DAP
     * @param actionController IActionController
     */
    private void initialize(IActionController.ACTION action, DAP model, IActionController<DAP> actionController) {
        try {
            msg = MessageFactory.load("localization.dap_messages");
            this.action = action;
            this.model = model;
            this.actionController = actionController;
            this.isNew = action == IActionController.ACTION.ADD;
            // Service data is loaded at creation time. Exceptions are only printed, so create
            // still returns an editor whose fields may be partly set.
            initDataModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDataModel() {
        // On failure the user is notified with the service's response message and repos is left
        // unset.
        SimpleModelParams<RepositoryData> result = getService().getRepositories();
        if (result.isSuccess()) {
            this.repos = result.getModel();
        } else {
            Notify.getInstance().error("Repository Error",
                "Unable to retrieve Repositories: " + result.getResponse().getMessage());
        }

        // A null result keeps the empty default map and shows a notification. An empty map is
        // accepted as it is.
        Map<String, String> schedules = getService().getAgingPolicySchedules();
        if (schedules != null) {
            this.schedules = schedules;
        } else {
            Notify.getInstance().error("Schedule Error", "No available Database Aging Policy schedules. "
                + "Please create a new Database Aging Policy schedule and try again.");
        }
    }

    /**
     * Is the Model valid.
     *
     * @return True if valid.
     */
    private boolean isValid() {
        // A null or empty message from the controller counts as valid. Any other text is shown to
        // the user as the reason.
        String validationErrorMsg = actionController.validateAction(action, model);
        if (StringUtils.isEmpty(validationErrorMsg)) {
            return true;
        } else {
            Notify.getInstance().error("Invalid Aging Profile", validationErrorMsg);
            return false;
        }
    }

    public void tabChanged(TabChangeEvent e) {
        switch (e.getNewTabIndex()) {
        case 0:
            break;
        default:
            break;
        }
    }

    /**
     * IsSupportingArchiving flag.
     *
     * @return True if supports
     */
    public boolean isSupportingArchiving() {
        try {
            // Any exception, for example a model without a type, is treated as not supporting
            // archiving, which hides the archive section.
            return model.getType().isSupportsArchiving();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void showPanel(String panelId, String title) {
        // Acts only when an edit view supplied at least one panel. The popup's body becomes the
        // panel registered under panelId.
        if (subPanels != null && CollectionUtils.isNotEmpty(subPanels.entrySet())) {
            this.subPanelVisible = true;
            // The popup's close control is bound to onPopupClose on this editor.
            pp.header(EL.get(getELName(), "onPopupClose"), null, title);
            pp.body(subPanels.get(panelId));
        }
    }

    /**
     * isSubPanelVisible.
     *
     * @return True if sub-panel is visible.
     */
    public boolean isSubPanelVisible() {
        // Visibility is recomputed on each read: once the edit view reports itself closed, the
        // flag is cleared and stays false until the next showPanel.
        if (subPanelVisible && currentViewImpl != null && currentViewImpl instanceof IDAPTypeEditView) {
            IDAPTypeEditView sv = (IDAPTypeEditView) currentViewImpl;
            subPanelVisible = !sv.isViewClosed();
        }
        return subPanelVisible;
    }

    /**
     * onPopupClose.
     *
     * @param e The ActionEvent
     */
    public void onPopupClose(ActionEvent e) {
        // Hides the inner popup on its next render.
        this.subPanelVisible = false;
    }

    private IDAPService getService() {
        // The service is fetched from ServiceFactory on first use and reused afterwards.
        if (this.service == null) {
            service = ServiceFactory.get(IDAPService.class);
        }
        return service;
    }
}
