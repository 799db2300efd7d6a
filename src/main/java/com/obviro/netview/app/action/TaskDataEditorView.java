/*
 * Provides a popup editor for task action data. The user picks an action definition, enters a
 * description, chooses target entities, fills the action's parameter form and, outside
 * action-group mode, a schedule. Factory methods start the view either from a definition id, for
 * which initDataModel asks the task data service to create fresh data, or from existing
 * TaskDataParams. initDataModel has to run before getComponent, because the panels read the model
 * while they are built. All components bind through EL to the instance registered under CID. Save
 * validates, copies target OIDs into the model and submits to NVThreadService; in group mode,
 * Apply converts the model and hands it to an action controller instead.
 */
package com.obviro.netview.app.action;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectFormCreator;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.schedule.SchedulerComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.model.TaskDataParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * One object plays several roles at once: EL controller for every built component, async component
 * and view for saving, popup context that receives its popup, and listener for both entity
 * selectors.
 */
public class TaskDataEditorView implements IController, IAsyncComponent<UIComponent>, IPopupContext, IAsyncView<TaskDataParams>, IEditorStateController, IEntitySelectorListener {

    /**
     * Message category prefix used with msg.get and msg.fetch for the localized labels, tooltips
     * and status text.
     */
    private static final String MSG_CAT = "task.data.editor";

    /**
     * Starts a new action data record for the given definition with no preselected targets.
     */
    public static TaskDataEditorView create(IDataSourceHandler<List<BeanEntity>> handler, String actionDefId) {
        return new TaskDataEditorView(handler, actionDefId, false);
    }

    /**
     * With isAdHocSchedule true, the handler's current selection becomes the initial target list.
     */
    public static TaskDataEditorView create(IDataSourceHandler<List<BeanEntity>> handler, String actionDefId, boolean isAdHocSchedule) {
        return new TaskDataEditorView(handler, actionDefId, isAdHocSchedule);
    }

    /**
     * Edits the given params; the action field is locked when they already carry a definition id.
     */
    public static TaskDataEditorView create(IDataSourceHandler<List<BeanEntity>> handler, TaskDataParams actionDataId) {
        return new TaskDataEditorView(handler, actionDataId);
    }

    /**
     * Builds a view with no handler, so close() only closes the popup. actionGroupMode drops the
     * Schedule tab, swaps Save/Close for Apply/Cancel, and routes results to actionController with
     * actionType.
     */
    public static TaskDataEditorView createActionGroupView(IActionController.ACTION actionType, IActionController<ActionDataDTO> actionController, TaskDataParams taskDataParams) {
        TaskDataEditorView view = new TaskDataEditorView(null, taskDataParams);
        view.actionController = actionController;
        view.actionGroupMode = true;
        view.actionType = actionType;
        return view;
    }

    /**
     * Loads the stored record only to build the popup title from its description and its
     * definition's summary name; the view itself gets the first loaded entry.
     */
    public static AsyncPopup createPopup(IMessages msg, IDataSourceHandler<List<BeanEntity>> handler, Long actionDataId) {
        //base popup on summary data;
        SimpleModelParams<TaskDataParams> actionData = ServiceFactory.get(ITaskDataService.class).getActionData(actionDataId);
        TaskDataParams taskDataParams = actionData.getModel().get(0);
        String description = taskDataParams.getDescription();
        String actionDefId = taskDataParams.getActionDefId();
        BeanSummary beanSummary = NVManager.getInstance().getSummary().get(actionDefId);
        return new AsyncPopup(msg.fetch("task.data.editor.title.edit", description, beanSummary.getName()), msg.get("task.data.editor.icon.edit"), TaskDataEditorView.create(handler, taskDataParams));
    }

    /**
     * Titles the popup from the definition's summary name and opens an editor for a new record of
     * that definition.
     */
    public static AsyncPopup createPopup(IMessages msg, IDataSourceHandler<List<BeanEntity>> handler, String actionDefId) {
        BeanSummary beanSummary = NVManager.getInstance().getSummary().get(actionDefId);
        return new AsyncPopup(msg.fetch("task.data.editor.title.new", beanSummary.getName()), msg.get("task.data.editor.icon.edit"), TaskDataEditorView.create(handler, actionDefId));

    }

    /**
     * Same as the new-record popup, but the editor starts with the handler's selection as targets.
     */
    public static AsyncPopup createSchedulePopupForTask(IMessages msg, IDataSourceHandler<List<BeanEntity>> handler , String actionDefId) {
        BeanSummary beanSummary = NVManager.getInstance().getSummary().get(actionDefId);
        return new AsyncPopup(msg.fetch("task.data.editor.title.new", beanSummary.getName()), msg.get("task.data.editor.icon.edit"), TaskDataEditorView.create(handler, actionDefId, true));

    }
    /**
     * Entities shown in the target table. They are turned into OIDs and written to model targets
     * only on save or apply, so edits here stay local until then.
     */
    private List<BeanEntity> targetModel = Lists.newArrayList();
    /**
     * True once the target selector has loaded; cleared when a closing selection event arrives.
     */
    private boolean addingTargets;
    private IPopupPanel<?, ?> popup;
    /**
     * Set by onSave before submitting, and left true by a successful save, so repeated Save clicks
     * are ignored.
     */
    private boolean isSaving;
    /**
     * Set only by a successful async save; renderView reads it to decide whether to close.
     */
    private boolean saved;
    private IDataSourceHandler<List<BeanEntity>> handler;
    private ITaskDataService service;
    private TaskDataParams model;
    private STATE editorState = STATE.ENABLED;
    /**
     * Set only by the definition-based constructor; initDataModel creates fresh data from it.
     */
    private String actionDefId;
    /**
     * Existing record being edited; if actionDefId is also set, the service result replaces it as
     * model.
     */
    private TaskDataParams actionDataParams;
    private SchedulerComponent schedulePanel;
    private EntitySelectionView.EntitySelectionViewBuilder targetSelector;
    private boolean showEditorButtons = true;

    /**
     * Root of every EL expression built here; both constructors register the instance under this
     * id.
     */
    private static final String CID = "acliEditorPnlViewerId";
    private final IMessages msg = MessageFactory.load("localization.rctask");
    private SummarySelection actionSelection;
    /**
     * When true, the action selection button is hidden through isActionSelectionRendered.
     */
    private boolean isActionReadOnly = false;
    private boolean addingAction = false;
    private HtmlPanelGroup targetRootPanel;
    private HtmlPanelGroup paramsRootPanel;
    private EntitySelectionView.EntitySelectionViewBuilder actionSelector;
    private BeanObjectFormCreator beanObjEditor;

    /**
     * Single selector popup, rendered while selectingEntities is true. Its body is swapped between
     * the action selector and the target selector.
     */
    private SimplePopupBuilder pp;
    private boolean actionGroupMode;
    /**
     * Only changes the Apply button's title.
     */
    private boolean preselectedActionMode;
    private IActionController.ACTION actionType;
    private IActionController<ActionDataDTO> actionController;

    /**
     * Definition-based editors always lock the action choice; the service is fetched eagerly.
     */
    TaskDataEditorView(IDataSourceHandler<List<BeanEntity>> handler, String actionDefId, boolean isAdHocSchedule) {
        this.handler = handler;
        this.actionDefId = actionDefId;
        if (isAdHocSchedule) {
            // ad hoc schedules start with the handler's current selection as targets
             targetModel = (List) handler.getCurrentSelection();
        }
        this.isActionReadOnly = true;
        ComponentRegistry.register(CID, this);
        getService();
    }


    TaskDataEditorView(IDataSourceHandler<List<BeanEntity>> handler, TaskDataParams actionDataId) {
        this.handler = handler;
        this.actionDataParams = actionDataId;
        // A null definition id leaves the action selectable, and setActionSelection then fills the
        // model.
        this.isActionReadOnly = (actionDataParams.getActionDefId() != null);
        ComponentRegistry.register(CID, this);
        getService();
    }

    /**
     * The panel is rebuilt from scratch each time, so any previous form is dropped. With no params
     * the panel stays empty and beanObjEditor is cleared.
     */
    private void buildParametersPanelComponent() {
        paramsRootPanel.getChildren().clear();
        beanObjEditor = null;
        if (model.hasParams()) {
            //attach the write service to the parameter attributes
            model.getAttributes().setWriteService(ServiceFactory.get(IDSIWriteService.class));
            // The form binds through CID.beanObjEditor, so its EL resolves via getBeanObjEditor on
            // this view.
            beanObjEditor =BeanObjectFormCreator.create(EL.chain(CID, "beanObjEditor") , model.getAttributes());
            paramsRootPanel.getChildren().add(Component.panel().add(beanObjEditor.getComponent()).build());
        }
    }

    public BeanObjectFormCreator getBeanObjEditor() {
        return beanObjEditor;
    }

    /**
     * Rebuilds the target section from scratch. An action without a target type gets no section,
     * so its targets cannot be edited. setActionSelection calls this again whenever the target
     * type changes.
     */
    private void buildTargetPanelComponent() {
        targetRootPanel.getChildren().clear();
        if (StringUtils.isNotEmpty(model.getTargetType())) {
            BeanInfo targetBeanInfo = NVManager.getInstance().getBeanInfo(model.getTargetType());
            //create targetSelector panel and setup a custom handler for processing return results
            this.targetSelector = Component.entitySelectionPanel(targetBeanInfo).multiSelect(true).listener(this).usedInPopup(true);
            targetRootPanel.getChildren().add(
                    Component.panel()
                    .add(Component.panel()
                    .add(Component.panelSection().heading(msg.get(MSG_CAT, "targets")).items()
                    .add(Component.button(ButtonType.ADD).actionListener(EL.get(CID, "onAddTargets")))
                    .add(Component.button().title(msg.get(MSG_CAT, "removeAllBtn")).image(ButtonImageType.MINUS, msg.get(MSG_CAT, "removeAllBtn.tooltip")).actionListener(EL.get(CID, "onRemoveAllTargets"))).end())
                    .add(Component.panel()
                    .add(Component.table().entity("targetTable", targetBeanInfo).paginated(10).columnSummary()
                    .column("action", MessageFactory.get("tablecolumn.action"), 75, UserColumnFunctions.cellButtons(EL.get(CID, "tableAction"), UserColumnFunctions.TableCellButton.CellButton.DELETE))
                    .dataModelEL(EL.get(CID, "targetModel"))
                                                                  )))
                    .build());

        }
    }

    /**
     * popup is set only through setPopupReference. The handler refresh lets the caller's list show
     * saved changes; both steps are skipped when their reference is null.
     */
    private void close() {
        if (popup != null) {
            popup.close();
        }
        if (handler != null) {
            handler.refresh();
        }
    }

    @Override
    public UIComponent getComponent() {
        // The selector popup is rebuilt on each render, and onActionSelection and onAddTargets
        // swap its body.
        pp = Component.simplePopup("selectorPopup").ve("rendered", EL.get(CID, "selectingEntities"), Boolean.class);
        // The Parameters tab stays disabled until an action is chosen; see isShowParamsPanel.
        TabSetBuilder tabPanel = Component.tabset().tabsTop().immediate(false).selected(0).
        add(Component.tab().label(msg.get(MSG_CAT, "tab.general")).add(getGeneralPanel()))
        .add(Component.tab().ve("disabled", EL.not(getELName(), "showParamsPanel"), Boolean.class).label(msg.get(MSG_CAT, "tab.parameters")).add(getParamsPanel()));
        // Schedules belong to stored records, so group mode, which only hands data to a
        // controller, omits the tab.
        if (!actionGroupMode) {
            tabPanel.add(Component.tab().label(msg.get(MSG_CAT, "tab.schedule")).add(getSchedulePanel()));
        }
        // The button row renders only while isEditorActionsAllowed holds. Save and Close appear
        // outside group mode; Apply and Cancel appear in it; Close and Cancel both call onClose.
        // The status text shows while isSaving is true.
        PanelBuilder root = Component.panel()
                .add(pp)
                .add(
                Component.panel().styleCSS("min-width:780px;min-height:600px").add(Component.panel().style().height(550).end().add(tabPanel)))
                .add(Component.panel().ve("rendered", EL.get(CID, "editorActionsAllowed"), Boolean.class)
                .add(Component.buttonGroup().enabledTopBorderLine(true).addButton(ButtonType.SAVE, EL.get(CID, "onSave")).ve("rendered", EL.not(getELName(), "showApplyBtn"), Boolean.class).end()
                .addTitleImageButton(null, false, EL.get(CID, "onApply"), ButtonImageType.CHECK).ve("value", EL.get(getELName(), "applyButtonTitle"), String.class).ve("rendered", EL.get(getELName(), "showApplyBtn"), Boolean.class).end()
                .addButton(ButtonType.CLOSE, EL.get(CID, "onClose")).ve("rendered", EL.not(getELName(), "showApplyBtn"), Boolean.class).end()
                .addButton(ButtonType.CANCEL, EL.get(CID, "onClose")).ve("rendered", EL.get(getELName(), "showApplyBtn"), Boolean.class).end()
                .addStatus(EL.get(CID, "statusShowing"), EL.get(CID, "statusText"))));
        return root.build();

    }

    /**
     * In group mode, the Apply button's label depends on preselectedActionMode.
     */
    public String getApplyButtonTitle() {
        if (preselectedActionMode) {
            return msg.get(MSG_CAT, "saveActionBtn");
        }
        return msg.get(MSG_CAT, "applyActionBtn");

    }

    @Override
    public String getELName() {
        return CID;
    }

    private PanelBuilder getGeneralPanel() {
        // The summary selection is created once and reused on later renders. It is preset to the
        // model's definition, so editing an existing record shows its action.
        if (actionSelection == null) {
            actionSelection = new SummarySelection("actionSelection", null, EL.get(CID, "onActionSelection"), 120);
            actionSelection.setRequired(true);
            if (StringUtils.isNotEmpty(model.getActionDefId())) {                
                actionSelection.setOID(model.getActionDefId());
            }
            
            actionSelection.setButtonRenderedVE(EL.get(CID, "actionSelectionRendered"));
        }
        // "RC-TaskDef" is the entity type of action definitions; selectionApplied uses the same
        // string to tell action picks from target picks.
        BeanInfo actionBeanInfo = NVManager.getInstance().getBeanInfo("RC-TaskDef");
        actionSelector = Component.entitySelectionPanel(actionBeanInfo).multiSelect(false).listener(this).usedInPopup(true);
        // Outside group mode, the description field is required, except while a selector is open,
        // so popup submits don't fail on an empty description. Group mode instead gets an
        // unrequired field bound to the same model property.
        return Component.panel()
                .add(Component.panel()
                .add(Component.formLayout()
                .id("generalSettings")
                .section(msg.get(MSG_CAT, "section.general.title"))
                .localization(msg, MSG_CAT)
                .columnStyle(ColumnStyle.TOP_ALIGNED_HINT_BOTTOM)
                .column().widthPercent(48)
                .addField("Action:", null, actionSelection, InputType.SUMMARY_SELECTION)
                .end().columnStyle(ColumnStyle.TOP_ALIGNED_HINT_BOTTOM).column().widthPercent(48)
                .addField(!actionGroupMode, Component.inputText("description").ve("required", EL.not(CID, "selectingEntities"), Boolean.class).partialSubmit(true).ve("value", getModelEL("description"), String.class))
                .addField(actionGroupMode, Component.inputText("description2").partialSubmit(true).ve("value", getModelEL("description"), String.class)).end())
                .add(getTargetPanel()));
    }

    @Override
    public String getLoadingText() {
        return msg.get(MSG_CAT, "loading");
    }

    public TaskDataParams getModel() {
        return model;
    }

    private String getModelEL(String prop) {
        return EL.get(CID, "model." + prop);
    }

    /**
     * Each render makes a new params container and refills it from the current model.
     */
    private PanelBuilder getParamsPanel() {
        paramsRootPanel =(HtmlPanelGroup) Component.panel().build();        
        buildParametersPanelComponent();
        return Component.panel()
                .styleCSS("max-height:500px; overflow-x:auto;")
                .add(paramsRootPanel);
    }

    private PanelBuilder getSchedulePanel() {
        // The schedule component is created once from the model's schedule model and reused on
        // later renders.
        if ( schedulePanel == null )
            schedulePanel = SchedulerComponent.getViewer(EL.chain(getELName() , "scheduleView"), model.getScheduleModel());
        return Component.panel().add(schedulePanel.getComponent());                            
    }

    public SchedulerComponent getScheduleView() {
        return schedulePanel;
    }

    /**
     * Fetched lazily and cached. The constructors call this, so later uses reuse the same service.
     */
    private ITaskDataService getService() {
        if (service == null) {
            service = ServiceFactory.get(ITaskDataService.class);
        }
        return service;
    }

    /**
     * Constant text; shown only while isStatusShowing is true.
     */
    public String getStatusText() {
        return msg.get(MSG_CAT, "saving");
    }

    public List<BeanEntity> getTargetModel() {
        return targetModel;
    }

    private PanelBuilder getTargetPanel() {
        targetRootPanel =(HtmlPanelGroup) Component.panel().build();
        buildTargetPanelComponent();
        return Component.panel().add(targetRootPanel);
    }

    /**
     * A definition id asks the service to create new data. An existing record is used as it is; if
     * both exist, the created data wins. On a failed create the user is notified and the popup
     * closed, leaving model unset. Stored target OIDs are then resolved to entities, replacing
     * targetModel; if that lookup fails, the earlier list, empty or ad hoc, remains.
     */
    @Override
    public void initDataModel() {
        SimpleModelParams<TaskDataParams> results = null;
        try {
            if (StringUtils.isNotEmpty(actionDefId)) {
                results = getService().createActionData(actionDefId);
            }
            //edit an existing action data
            if (this.actionDataParams != null) {
                model = actionDataParams;
            }
            if (results != null) {
                if (!results.isSuccess()) {
                    Notify.getInstance().error("Unable to load instance data: " + results.getResponse().getMessage());
                    close();
                    return;
                }
                model = results.getModel().get(0);
            }
            if (model != null && StringUtils.isNotEmpty(model.getTargetType())) {
                if (CollectionUtils.isNotEmpty(model.getTargets())) {
                    ReturnParams entityResult = ServiceFactory.get(IDSIService.class).getEntitiesByID(model.getTargetType(), null, model.getTargets());
                    if (entityResult.isSuccess()) {
                        targetModel = entityResult.getResults();
                    }
                }
                
            }
        }
        catch(Throwable e)
        {
            Notify.getInstance().error("Exception: " + e.getMessage());
            e.printStackTrace();
            close();
        }
    }

    /**
     * Bound to the action selection button's rendered state.
     */
    public boolean isActionSelectionRendered() {
        return !isActionReadOnly;
    }

    public boolean isAddingAction() {
        return addingAction;
    }

    public boolean isAddingTargets() {
        return addingTargets;
    }

    /**
     * Buttons show only when the editor state is ENABLED and the caller has not hidden them.
     */
    public boolean isEditorActionsAllowed() {
        return (editorState == STATE.ENABLED) && showEditorButtons;
    }

    /**
     * Always returns true, so as the last operand in onSave it only syncs target OIDs after
     * validation has passed.
     */
    private boolean isModelUpdated() {
        if (model.hasTargets()) {
            model.setTargets(EntityFunctions.toOid().each(targetModel));
        }
        return true;
    }

    /**
     * Checks run in order and stop at the first failure with one notification: action,
     * description, targets (only if the action takes targets), then required parameter attributes.
     */
    private boolean isModelValid() {
        //validate model data
        if (StringUtils.isEmpty(model.getActionDefId())) {
            Notify.getInstance().error("Missing Action. Please select an Action and try again ...");
            return false;
        }
        if (StringUtils.isEmpty(model.getDescription())) {
            Notify.getInstance().error("Missing Description. Please enter a Description and try again ...");
            return false;
        }
        if (model.hasTargets() && targetModel.isEmpty()) {
            Notify.getInstance().error("Missing Targets. Please select one or more Targets and try again ...");
            return false;
        }
        if (model.getAttributes() != null) {
            if (!model.getAttributes().checkRequiredAttributes()) {
                Notify.getInstance().error("Missing Action data. Please specify required data in the parameters panel and try again.");
                return false;
            }
        }
        return true;
    }

    public boolean isParamsTabDisabled() {
        return !model.hasParams();
    }

    public boolean isSelectingAction() {
        return addingAction;
    }

    /**
     * Drives the selector popup's rendered state and relaxes the description requirement.
     */
    public boolean isSelectingEntities() {
        return addingAction || addingTargets;
    }

    /**
     * Accepts the EL write and ignores it; the value is always derived from addingAction and
     * addingTargets.
     */
    public void setSelectingEntities(boolean noop) {

    }

    /**
     * True only after the general panel has built the action selection and the model has a
     * definition.
     */
    public boolean isShowParamsPanel() {
        if (actionSelection != null && model.getActionDefId() != null) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public boolean isShowApplyBtn() {
        return actionGroupMode;
    }

    public boolean isStatusShowing() {
        return isSaving;
    }

    public void onActionSelection(ActionEvent e) {
        // Raised before loading, so the popup renders even if building the selector fails.
        addingAction = true;
        try {
            actionSelector = Component.entitySelectionPanel("RC-TaskDef").multiSelect(false).listener(this).usedInPopup(true);
            pp.body(actionSelector);
            actionSelector.loadModel();
        }
        catch(Throwable ex) {
            ex.printStackTrace();
        }
        
    }

    public void onAddTargets(ActionEvent e) {
        try {
        targetSelector = Component.entitySelectionPanel(model.getTargetType()).multiSelect(true).listener(this).usedInPopup(true);
        // Preselects the current targets by OID so the selector shows them as already chosen.
        targetSelector.currentSelection(EntityFunctions.toOid().each(targetModel));
        pp.body(targetSelector);
        targetSelector.loadModel();
        // Raised only after loading succeeds, so a failure leaves the popup hidden.
        addingTargets = true;
        }
        catch(Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs off the request thread. On success, isSaving stays true and renderView closes the popup,
     * which blocks a second save. On failure or exception, the flag is false, so onSave can run
     * again.
     */
    @Override
    public void onAsyncExecute(TaskDataParams userObject) {
        try {
            ReturnParams saveParams = getService().saveActionData(userObject);
            // isSaving mirrors success: true blocks further saves until renderView closes the
            // editor, false reenables Save.
            isSaving = saveParams.isSuccess();
            if (saveParams.isSuccess()) {
                saved = true;
                Notify.getInstance().success(msg.fetch("task.data.editor.saved", model.getDescription()));
            }
            else {
                Notify.getInstance().error(saveParams.getResponse().getMessage());
            }
        }
        catch (Exception e) {
            isSaving = false;
            Notify.getInstance().error("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onClose(ActionEvent e) {
        // A controller waiting for group-mode results is told CANCEL, with no data, before the
        // popup closes.
        if (actionGroupMode && actionController != null) {
            actionController.invokeAction(IActionController.ACTION.CANCEL, null);
        }
        close();
    }

    public void onRemoveAllTargets(ActionEvent e) {
        // Clears only the local list; model targets change at the next save or apply.
        targetModel.clear();
    }

    /**
     * Short-circuit order matters: a pending save stops everything, validation runs before targets
     * are copied, and isSaving is raised before submitting. A second click during a save therefore
     * returns at once.
     */
    public void onSave(ActionEvent event) {
        if (!isSaving && isModelValid() && isModelUpdated()) {
            isSaving = true;
            NVThreadService.asyncSubmit(this, model);
        }
    }

    /**
     * Group-mode validation skips the description check and validates parameters through the form
     * model's extendedValidate, showing its own error message.
     */
    private boolean isActionGroupModelValid() {
        //validate model data
        if (StringUtils.isEmpty(model.getActionDefId())) {
            Notify.getInstance().error("Missing Action. Please select an Action and try again ...");
            return false;
        }
        
        if (model.hasTargets() && targetModel.isEmpty()) {
            Notify.getInstance().error("Missing Targets. Please select one or more Targets and try again ...");
            return false;
        }
        if (beanObjEditor != null && beanObjEditor.getModel() != null) {
            if (!beanObjEditor.getModel().extendedValidate()) {
                Notify.getInstance().error(beanObjEditor.getModel().getError().getMessage());
                return false;
            }
        }
        return true;
    }
    /**
     * Needs a controller; without one nothing happens. Actions without targets send an empty
     * target list. The model is converted to a DTO by the task data service and passed with
     * actionType; the editor does not close itself.
     */
    public void onApply(ActionEvent event) {
            try {
            if (actionController != null && isActionGroupModelValid()) {
                if (model.hasTargets()) {
                    model.setTargets(EntityFunctions.toOid().each(targetModel));
                }
                else {
                    model.setTargets(Lists.<String>newArrayList());
                }
                ActionDataDTO actionData = ServiceFactory.get(ITaskDataService.class).convertTaskData(model);
                actionController.invokeAction(actionType, actionData);
            }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
    }        

    /**
     * Closes the saved editor in the page's render: closing empties the popup, which the request
     * that pressed Save may still be rendering while the save runs.
     */
    @Override
    public void renderView(TaskDataParams userObject) {
        if (saved) {
            close();
        }
    }

    /**
     * Synchronous save used from scheduling. It has no isSaving guard and no success notice, and
     * returns true only when validation and the service call both succeed.
     */
    public boolean saveModelFromSchedule() {
        if (isModelValid() && isModelUpdated()) {
            ReturnParams saveParams = getService().saveActionData(model);
            return saveParams.isSuccess();
        }
        return false;
    }

    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        // The entity type decides whether the event picked an action or targets.
        boolean selectedAction = event.getEntityType().equals("RC-TaskDef");
        if (selectedAction) {
            if (CollectionUtils.isNotEmpty(event.getSelection())) {
                // Only the first selected action is used; an empty selection changes nothing.
                setActionSelection(event.getSelection().get(0).getEntityID());
            }
        }
        else {
            if (CollectionUtils.isNotEmpty(event.getSelection())) {
                // Target selections are appended to the current list, not replacing it.
                targetModel.addAll(event.getSelection());
            }
        }
        // A closing event clears both flags, so isSelectingEntities turns false and the selector
        // popup hides.
        if ((event.getType().isClosingAction())) {
                this.addingTargets = false;
                addingAction = false;
        }
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public void setPreselectedActionMode(boolean mode) {
        this.preselectedActionMode = mode;
    }

    /**
     * Needs actionSelection and model to exist. The service creates throwaway data for the chosen
     * definition only to read its target type, schema and attributes. Switching between two
     * actions with the same target type keeps the targets; a different type clears them and
     * rebuilds the table. A different schema replaces the attributes and rebuilds the parameter
     * form.
     */
    public void setActionSelection(String actionOid) {
        this.actionSelection.setOID(actionOid);
        this.model.setActionDefId(actionOid);
        SimpleModelParams<TaskDataParams> actionData = ServiceFactory.get(ITaskDataService.class).createActionData(actionOid);
        TaskDataParams tempData =actionData.getModel().get(0);
        
        //update target panel
        if (! StringUtils.equals(tempData.getTargetType(), model.getTargetType())) {
            model.setTargetType(tempData.getTargetType());
            targetModel.clear();
            buildTargetPanelComponent();
        }
        
        if ( ! StringUtils.equals(tempData.getSchemaOid(), model.getSchemaOid()) ) {
            model.setSchemaOid(tempData.getSchemaOid());
            model.setAttributes(tempData.getAttributes());
            buildParametersPanelComponent();
        }
    }

    @Override
    public void setState(STATE state) {
        this.editorState = state;
    }

    /**
     * Lets the caller hide the button row regardless of editor state.
     */
    public void showEditorButtons(boolean showButtons) {
        this.showEditorButtons = showButtons;
    }

    /**
     * Handles clicks on the row buttons of the target table.
     */
    public void tableAction(ActionEvent e) {
        try {
            // The row button posts its kind as actionId; a name outside the CellButton enum makes
            // valueOf throw, which the outer catch reports.
            String actionItem = FacesUtils.getRequestParameter("actionId");
            UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(actionItem);
            // rowIndex is the row's index in targetModel; a value out of range throws in remove
            // and is reported by the inner catch.
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
            switch(buttonClicked) {
                case DELETE:
                    try {
                        BeanEntity entityObj = targetModel.remove(rowIndex);
                        // remove returns the removed entity, so null here means the list held a
                        // null entry.
                        if (entityObj == null) {
                            Notify.getInstance().error("Unable to delete item due to internal model error. Please try again.");
                        }
                    }
                    catch(Exception ex) {
                        Notify.getInstance().error(ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex) {
            Notify.getInstance().error(ex.getMessage());
            ex.printStackTrace();
        }
    }
}
