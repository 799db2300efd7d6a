/*
 * Backs a popup form for adding a task action to an event rule, or editing one, through JSF EL
 * bindings that resolve against the instance registered under CONTROLLER. A factory registers the
 * instance and initialize() loads any saved task definition and its parameter values.
 * getComponent() then lazily builds the UI, and that must happen before the selection callbacks
 * run, because they use the selectors it creates. Picking a task or a target through the shared
 * popup selector updates the selected task oid, the target oid and the loadedTask parameter model.
 * applyAction() copies that state into a TaskActionData and hands the entry to the
 * IActionController.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectFormCreator;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.eventrules.EventActionsPanel.ActionTableEntry;
import com.obviro.netview.ui.component.rc.tasks.domain.ITaskSelectionListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.RuleActionType;
import com.obviro.nvsi.eventrules.model.TaskActionData;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.core.EntityComboSelectBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * One instance serves as both listeners: task picks arrive through selectionApplied(String) and
 * selectionCleared(), and popup picks arrive through selectionApplied(EntitySelectionEvent).
 */
public class TaskActionAddPanel implements ICustomComponent<UIComponent>, IController, ITaskSelectionListener, IEntitySelectorListener {

    /**
     * Every value and method binding built through getAttributeEL or getELName refers to this
     * name.
     */
    static final String CONTROLLER ="actionAddView";

    /**
     * Loaded in initialize(); labels and tooltips built later depend on it being set.
     */
    private IMessages msg;
    static final String VIEW_MSG_CAT = "view.eventrule.actions.add";
    private PanelBuilder rootPanel;

    private IActionController<ActionTableEntry> actionController;
    /**
     * ADD makes applyAction build a new entry; UPDATE makes it change actionEntry in place.
     */
    private ACTION action;
    /**
     * A null value means no task is chosen, and isApplyDisabled() keys off it alone.
     */
    private String selectedTaskOid;
    private String selectedTaskName;
    private String taskDescription;
    private String taskFamily;
    private String selectedTargetOid;
    /**
     * Null means the chosen task takes no target, which disables target selection and picks the
     * "not applicable" tooltip.
     */
    private String taskTargetType;
    /**
     * With UPDATE this is the entry being edited; with ADD it is created in applyAction.
     */
    private ActionTableEntry actionEntry;
    private EntityComboSelectBuilder targetOverrideSelector;

    private boolean editingTask;

    private PanelBuilder taskParamsPanel;

    /**
     * Existing entries used to reject a task that is already present; the single-entry factory
     * leaves it null, which skips that check.
     */
    private List<ActionTableEntry> actionEntries;

    private ITaskExecutionService taskExecutionService;
    /**
     * Shared parameter model: the form edits its attributes in place, and applyAction reads the
     * values back from it.
     */
    public LoadedTaskParams loadedTask = null;

    private IDSIWriteService ws;
    BeanObjectFormCreator beanObjEditor;

    public void setBeanObjEditor(BeanObjectFormCreator beanObjEditor) {
		this.beanObjEditor = beanObjEditor;
	}

	public BeanObjectFormCreator getBeanObjEditor() {
		return beanObjEditor;
	}

	/**
	 * Created in getComponent(); the selection callbacks dereference them, so those callbacks need
	 * the component to be built first.
	 */
	SummarySelection targetSelection;
    SummarySelection actionSelection;

    /**
     * One popup selector serves both task and target picks; its entity type is switched before
     * each use.
     */
    EntitySelectionView.EntitySelectionViewBuilder targetEntitySelector;

    /**
     * Bound to the popup's "rendered" attribute, so the popup shows only while this is true.
     */
    boolean selectorVisible;

    /**
     * Bound negated to the target button's disabled state, so false greys the button out.
     */
    boolean enableTargetSelection;

    /**
     * The root panel is this width plus 10 and the content area is the height below plus 110,
     * leaving room around the bordered parameter panel.
     */
    final int PARAMS_PANEL_WIDTH = 680;
    final int PARAMS_PANEL_HEIGHT = 460;

    /**
     * Passes no entry list, so no duplicate check runs; suited to UPDATE, where initialize reads
     * the given entry.
     */
    public static TaskActionAddPanel create(ACTION action, AutomationRule ruleData, ActionTableEntry actionEntry, IActionController<ActionTableEntry> actionController) {
        TaskActionAddPanel view = (TaskActionAddPanel) ComponentRegistry.register(CONTROLLER, new TaskActionAddPanel());
        view.initialize(action, ruleData, actionEntry, null, actionController);
        return view;
    }

    /**
     * Passes no entry, so this form suits ADD, where applyAction builds the entry itself and
     * duplicates are checked against the list.
     */
    public static TaskActionAddPanel create(ACTION action, AutomationRule ruleData, List<ActionTableEntry> actionEntries, IActionController<ActionTableEntry> actionController) {
        TaskActionAddPanel view = (TaskActionAddPanel) ComponentRegistry.register(CONTROLLER, new TaskActionAddPanel());
        view.initialize(action, ruleData, null, actionEntries, actionController);
        return view;
    }

    /**
     * Only UPDATE does real work: it restores the task and target oids and loads the task schema,
     * then writes the saved values into its attributes. Any exception is printed and leaves the
     * panel partly set up.
     */
    private void initialize(ACTION action, AutomationRule ruleData, ActionTableEntry actionEntry, List<ActionTableEntry> actionEntries, IActionController<ActionTableEntry> actionController) {
        try {
            this.msg = MessageFactory.loadByType("NotificationMapping");
            this.actionController = actionController;
            this.action = action;
            this.actionEntry = actionEntry;
            this.actionEntries = actionEntries;
            taskExecutionService = ServiceFactory.get(ITaskExecutionService.class);
            ws = ServiceFactory.get(IDSIWriteService.class);

            if (action==ACTION.UPDATE) {
                editingTask = true;
                // The entry must carry TaskActionData, or this cast throws and the exception lands
                // in the catch below.
                TaskActionData actionData = (TaskActionData) actionEntry.getActionData();

                if (actionData!=null && actionData.getTaskDefOid()!=null) {
                    this.selectedTaskOid = actionData.getTaskDefOid();
                    this.selectedTargetOid = actionData.getTaskTargetOid();
                    Map<String, Object> attrValues = actionData.getAttributeValues();

                    loadedTask = taskExecutionService.getSchemaAttributes(selectedTaskOid);

                    if (loadedTask.isSuccess())						{
                        taskTargetType = loadedTask.getTargetEntityType();
                        BeanObject taskModel = loadedTask.getModel();
                        if (loadedTask.hasAttributes())
                        {
                            // Iteration runs over the schema's names, not the saved ones. For
                            // example, schema {a,b} with saved {a:1,c:2} gives a=1 and b=null, and
                            // c is ignored.
                            for (String schemaAttrName : taskModel.getAttributes().keySet() ) {
                                IAttribute iAttr = taskModel.getAttributes().get(schemaAttrName);
                                Serializable value = (Serializable) attrValues.get(schemaAttrName);
                                iAttr.setValue(value);
                            }
                        }
                    }
                    else
                    {
                        // loadedTask stays assigned after a failure; the form is only built later
                        // if it reports attributes.
                        displayTaskLoadError();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UIComponent getComponent() {
        if (rootPanel == null) {
            try {
                targetSelection =  new SummarySelection("targetSelection", null, getAttributeEL("onTargetSelection"), 40);
                targetSelection.setRemoveListener(getAttributeEL("onTargetRemove"));
                targetSelection.setOID(getTaskTargetOid());
                // The select button is disabled whenever enableTargetSelection is false.
                targetSelection.setButtonDisabledVE(EL.not(getELName(),"enableTargetSelection"));

                // The selector starts on EquipmentManager in single-select mode, with this
                // instance as listener, so its picks reach selectionApplied(EntitySelectionEvent).
                targetEntitySelector = Component.entitySelectionPanel("EquipmentManager").listener(this).multiSelect(false).usedInPopup(true);
                actionSelection = new SummarySelection("actionSelection", null, getAttributeEL("onActionSelection"), 40);
                actionSelection.setRemoveListener(getAttributeEL("onActionRemove"));
                actionSelection.setOID(selectedTaskOid);

                // When editing, the target button is enabled only if the saved task has a target
                // type. A new action keeps the default false and shows the "choose an action
                // first" tooltip.
                if (editingTask) {
                    setEnableTargetSelection(taskTargetType!=null? Boolean.TRUE:Boolean.FALSE);
                    updateTargetSelectorTooltip(getTargetSelectorTooltip());
                }
                else {
                    updateTargetSelectorTooltip(msg.get(VIEW_MSG_CAT, "targetTooltipInvalidAction"));
                }

                // Retained so selectionApplied can clear it and restrict it to the next task's
                // target type.
                targetOverrideSelector = Component.comboEntitySelection("targetOverride").width(280)
                        .addEmptySelection().value(getTaskTargetOid()).onChange(getAttributeEL("taskTargetChanged"), true).retain();

                if (taskTargetType!=null) {
                    targetOverrideSelector.entityType(taskTargetType);
                }

                // create panels
                PanelBuilder targetSelectionPanel = Component.panel().style().margin(0,5,5,5).end()
                        .add(Component.label().addColon().style().margin(5,15,0,0).floating(FloatType.LEFT).end()
                                .value(msg.get(VIEW_MSG_CAT, "targetOverride")))
                                .add(targetSelection);

                PanelBuilder taskSelectionPanel = Component.panel().style().margin(0,5,5,5).end()
                        .add(Component.label().addColon().style().margin(5,15,0,0).floating(FloatType.LEFT).end()
                                .value(msg.get(VIEW_MSG_CAT, "taskName")))
                                .add(actionSelection);

                // Created here, but buildNewTaskParamsPanel also creates it when it is null, so
                // either order works.
                taskParamsPanel = Component.panel().size(PARAMS_PANEL_WIDTH, PARAMS_PANEL_HEIGHT)
                        .border(Border.SOLID.rounded().color(WebColor.colorOf(0x666666)))
                        .style().bgColor(WebColor.LIGHT_GRAY).margin(10,0,5,5).end().retain();

                // For UPDATE this shows the restored parameters; for ADD loadedTask is null and
                // the panel stays empty.
                buildNewTaskParamsPanel(loadedTask);

                // build root panel
                rootPanel = Component.panel().style().width(PARAMS_PANEL_WIDTH+10).end()
                        .add(Component.simplePopup("targetppId").ve("rendered", this, "selectorVisible", Boolean.class).body(targetEntitySelector))

                        .add( (Component.panel().style().margin(5,0,0,0).height(PARAMS_PANEL_HEIGHT+110).end()
                            .add(taskSelectionPanel)
                            .add(targetSelectionPanel)
                            .add(taskParamsPanel)))
                        .add(getButtonPanel());
            }
            catch (Throwable e) {
                e.printStackTrace();
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }

        return rootPanel.build();
    }

    /**
     * Empties the panel, then adds a scrollable editor when the model has attributes. The editor
     * is stored in beanObjEditor because its EL chain "actionAddView.beanObjEditor" resolves
     * through getBeanObjEditor(). The write service is attached before the editor is created. The
     * inner scroll height is 460 - 10 = 450px.
     */
    public void buildNewTaskParamsPanel(LoadedTaskParams loadedTask){
        if(taskParamsPanel == null) {
            taskParamsPanel = Component.panel().size(PARAMS_PANEL_WIDTH, PARAMS_PANEL_HEIGHT)
                    .border(Border.SOLID.rounded().color(WebColor.colorOf(0x666666)))
                    .style().bgColor(WebColor.LIGHT_GRAY).margin(10,0,5,5).end().retain();
        }
        taskParamsPanel.clear();

        if(loadedTask != null && loadedTask.hasAttributes()){
            loadedTask.getModel().setWriteService(ws);
            beanObjEditor  = BeanObjectFormCreator.create(EL.chain(getELName(), "beanObjEditor"),loadedTask.getModel());
            taskParamsPanel.add(Component.panel().style().margin(5,0,5,5).bgColor(WebColor.LIGHT_GRAY).end().styleClass("taskForm").styleCSS("overflow-y:auto; height:" + (PARAMS_PANEL_HEIGHT - 10) + "px;").add(beanObjEditor.getComponent()));
        }

        taskParamsPanel.build();
    }

    /**
     * The apply button's disabled state binds to applyDisabled, which resolves to
     * isApplyDisabled().
     */
    private UIComponent getButtonPanel() {
        return Component.panel().style().margin(0,0,5,5).end()
                .add(Component.buttonGroup()
                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "applyBtn"), false, EL.get(getELName(),"applyAction"), ButtonImageType.CHECK)
                        .ve("disabled", getAttributeEL("applyDisabled"), Boolean.class)
                        .end()
                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "cancelBtn"), true, EL.get(getELName(), "cancelAction"), ButtonImageType.CANCEL)
                        .end()).build();

    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    private String getTaskTargetOid() {
        return this.selectedTargetOid;
    }

    private void displayTaskLoadError()  {
        Notify.getInstance().error("Could not load Action definition.");
    }

    /**
     * Falls back to a fixed message when the name is null or empty.
     */
    public String getSelectedTaskName() {
        if (selectedTaskName != null && !selectedTaskName.isEmpty()) {
            return selectedTaskName;
        } else {
            return "No Task is currently selected";
        }
    }

    public boolean isApplyDisabled() {
        return selectedTaskOid == null;
    }

    public boolean isEditingTask() {
        return editingTask;
    }

    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    /**
     * Changes made through the combo overwrite a target picked in the popup, and the reverse is
     * also true; whichever runs last wins.
     */
    public void taskTargetChanged(ValueChangeEvent e) {
        this.selectedTargetOid = (String) e.getNewValue();
    }

    /**
     * ADD builds a fresh entry and TaskActionData from the cached task fields, while UPDATE
     * rewrites the existing entry and its data. Both then store the target and the current
     * parameter values and pass the same action to the controller.
     */
    public void applyAction(ActionEvent e) {
        TaskActionData taskData;

        if (action == ACTION.ADD) {
            actionEntry = new ActionTableEntry(selectedTaskOid, selectedTaskName, taskDescription, taskFamily, taskTargetType);
            actionEntry.setActionType(RuleActionType.TASK_ACTION);

            taskData = new TaskActionData();
            taskData.setTaskDefOid(selectedTaskOid);
        } else {
            taskData = (TaskActionData) actionEntry.getActionData();

            taskData.setTaskDefOid(selectedTaskOid);

            actionEntry.setActionName(selectedTaskName);
            actionEntry.setDescription(taskDescription);
            actionEntry.setTargetEntityType(taskTargetType);
            actionEntry.setFamily(taskFamily);
            actionEntry.setTaskOid(selectedTaskOid);
        }


        // Written unconditionally, so a cleared target is stored as null.
        taskData.setTaskTargetOid(selectedTargetOid);
        // If the model has no attributes, setAttributeValues is not called and the data keeps
        // whatever map it already had.
        if(loadedTask != null && loadedTask.hasAttributes())
        {
            BeanObject taskAttributes = loadedTask.getModel();

            if (CollectionUtils.isNotEmpty(taskAttributes.getAttributes().values()))
            {
                // A snapshot of each attribute's current value, keyed by schema name, taken after
                // the user has edited the form.
                Map<String, Object> attrValues = Maps.newHashMap();
                for (String schemaAttrName : taskAttributes.getAttributes().keySet() ) {
                    attrValues.put(schemaAttrName, taskAttributes.getAttributes().get(schemaAttrName).getValue());
                }
                taskData.setAttributeValues(attrValues);
            }
        }
        actionEntry.setActionData(taskData);
        this.actionController.invokeAction(action, actionEntry);
    }

    /**
     * Cancel sends a null entry; the controller decides what closing means.
     */
    public void cancelAction(ActionEvent e) {
        this.actionController.invokeAction(ACTION.CANCEL, null);
    }

    @Override
    public void selectionApplied(String selectedActivityOid) {
        try {
            targetSelection.setOID(null);
            selectedTargetOid = null;
            actionSelection.setOID(selectedActivityOid);

            if (selectedActivityOid != null && !selectedActivityOid.isEmpty()) {
                ActionTableEntry tempAction = new ActionTableEntry();
                tempAction.setTaskOid(selectedActivityOid);

                // Relies on ActionTableEntry equality matching an existing entry against one that
                // has only the task oid set.
                if (CollectionUtils.isNotEmpty(actionEntries) && actionEntries.contains(tempAction)) {
                    Notify.getInstance().show(AlertType.WARN, "Invalid Selection", msg.get(VIEW_MSG_CAT, "duplicateAction"));

                    selectedTaskOid = null;
                    updateTargetSelectorTooltip(msg.get(VIEW_MSG_CAT, "targetTooltipInvalidAction"));
                    setEnableTargetSelection(Boolean.FALSE);
                    // Clearing and rebuilding removes the previous task's form; apply stays
                    // disabled because selectedTaskOid is now null.
                    taskParamsPanel.clear();
                    taskParamsPanel.build();
                } else {
                    selectedTaskOid = selectedActivityOid;

                    IDSIService dsiService = ServiceFactory.get(IDSIService.class);
                    // If no definition comes back, selectedTaskOid is already set, but the name,
                    // type and parameters keep their previous values.
                    ReturnParams retObj = dsiService.getBeanObj("RC-TaskDef", selectedTaskOid);

                    if (CollectionUtils.isNotEmpty(retObj.getResults())) {
                        BeanEntity taskBean = retObj.getResults().get(0);
                        selectedTaskName = taskBean.getAttribute("RC-TaskDef_Name").getValue();
                        taskDescription = taskBean.getAttribute("RC-TaskDef_Description").getValue();
                        taskFamily = taskBean.getAttribute("RC-TaskDef_Family").getValue();
                        taskTargetType = taskBean.getAttribute("RC-TaskDef_TargetType").getValue();

                        setEnableTargetSelection(taskTargetType!=null? Boolean.TRUE:Boolean.FALSE);
                        updateTargetSelectorTooltip(getTargetSelectorTooltip());

                        // The combo is emptied and limited to the new task's target type, so a
                        // target valid for the old task cannot remain selected.
                        targetOverrideSelector.clear();
                        targetOverrideSelector.entityType(taskTargetType).build();

                        loadedTask = taskExecutionService.getSchemaAttributes(selectedTaskOid);

                        // The error is reported, but the panel is still rebuilt; the form appears
                        // only if the model has attributes.
                        if(loadedTask.hasError()){
                            displayTaskLoadError();
                        }
                        buildNewTaskParamsPanel(loadedTask);
                    }
                }
            } else {
                this.selectionCleared();
            }
        }
        catch(Exception el) {
            el.printStackTrace();
        }
    }

    @Override
    public void selectionCleared() {
        selectedTaskOid = null;
        selectedTargetOid = null;
        taskTargetType = null;
        targetSelection.setOID(null);
        actionSelection.setOID(null);
        updateTargetSelectorTooltip(msg.get(VIEW_MSG_CAT, "targetTooltipInvalidAction"));
        setEnableTargetSelection(Boolean.FALSE);
        if(this.taskParamsPanel != null) {
            taskParamsPanel.clear();
        }
    }

    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {

            if ("RC-TaskDef".equals(event.getEntityType())){
                selectionApplied(event.getSelection().get(0).getEntityID());
            }
            else {
                selectedTargetOid = event.getSelection().get(0).getEntityID();
                targetSelection.setOID(selectedTargetOid);
            }
        }
        if (event.getType().isClosingAction()) {
            selectorVisible = Boolean.FALSE;
        }
    }

    /**
     * Chooses the normal tooltip when the task takes a target, and the "not applicable" one
     * otherwise.
     */
    private String getTargetSelectorTooltip() {
        return (taskTargetType!=null? msg.get(VIEW_MSG_CAT, "targetTooltip"):msg.get(VIEW_MSG_CAT, "targetTooltipNotApplicable"));
    }

    private void updateTargetSelectorTooltip(String tooltip) {
        BuilderUtil.wrapToolTip(targetSelection, tooltip);
    }

    /**
     * Points the shared popup at task definitions, then shows it and loads its model.
     */
    public void onActionSelection(ActionEvent e) {
        targetEntitySelector.entityType("RC-TaskDef");
        selectorVisible = Boolean.TRUE;
        targetEntitySelector.loadModel();
    }

    /**
     * Removing the task goes through selectionApplied(null), which ends in selectionCleared().
     */
    public void onActionRemove(ActionEvent e) {
        selectionApplied((String) null);
    }

    /**
     * Drops only the target and keeps the task, then re-evaluates whether a target can be picked.
     */
    public void onTargetRemove(ActionEvent e) {
        targetSelection.setOID(null);
        selectedTargetOid = null;
        setEnableTargetSelection(taskTargetType!=null? Boolean.TRUE:Boolean.FALSE);
        updateTargetSelectorTooltip(getTargetSelectorTooltip());
    }

    /**
     * Opens the popup only when the task has a target type; otherwise it resets the selector to
     * EquipmentManager and leaves the popup hidden.
     */
    public void onTargetSelection(ActionEvent e) {
        if (taskTargetType!=null) {
            targetEntitySelector.entityType(taskTargetType);
            selectorVisible = Boolean.TRUE;
            targetEntitySelector.loadModel();
        }
        else {
            targetEntitySelector.entityType("EquipmentManager");
        }
    }

    public boolean isSelectorVisible() {
        return selectorVisible;
    }

    public void setSelectorVisible(Boolean isSelectorVisible) {
        this.selectorVisible = isSelectorVisible;
    }

    public boolean isEnableTargetSelection() {
        return enableTargetSelection;
    }

    /**
     * Read through EL negation as the target button's disabled state.
     */
    public void setEnableTargetSelection(boolean enableTarget) {
        this.enableTargetSelection = enableTarget;
    }
}
