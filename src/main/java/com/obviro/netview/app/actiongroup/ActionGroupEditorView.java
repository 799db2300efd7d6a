/*
 * Edits one action group: initDataModel loads the group by id (or starts a new one), copies its
 * actions into an editable list and fetches any attached schedule. getComponent builds the form,
 * the actions table and one shared popup (pp); getComponent must run before schedule, onActionAdd
 * or tableAction, which fill that popup. Adding or editing an action opens a TaskDataEditorView in
 * the popup, and the result comes back through invokeAction. The state shared by these methods is
 * actionsList, scheduleDTO, scheduleAvailable and showPopup. On save, the list and optional
 * schedule are written to ITaskDataService, then the hosting popup closes and the handler
 * refreshes.
 */
package com.obviro.netview.app.actiongroup;

import com.obviro.netview.app.action.TaskDataEditorView;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.schedule.SchedulerComponent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.model.TaskDataParams;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.schedule.model.ScheduleParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.interfaces.common.action.IActionGroupService;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;
import com.obviro.redcell.interfaces.common.action.dto.ActionGroupDTO;
import com.obviro.redcell.interfaces.common.action.dto.ExecutionMode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ActionGroupEditorView implements IController, IAsyncComponent<UIComponent>, IPopupContext,
        IAsyncView<TaskDataParams>, IActionController<ActionDataDTO> {
    /**
     * Key under which this instance is registered and the EL bean name; getELName returns it too,
     * so EL.get(CID, ...) and EL.get(getELName(), ...) resolve to the same object.
     */
    private static final String CID = "actionGroupEditorViewId";
    private static final String MSG_CAT_GEN = "actiongroup.editor.general";
    private static final String MSG_CAT_EDITOR = "actiongroup.editor";

    private IMessages msg = MessageFactory.load("localization.rctask");

    /**
     * Working copy of the group's actions, bound to the table; it is written back into
     * actionGroupDTO only in saveScheduledActionGroup.
     */
    private List<ActionDataDTO> actionsList;

    /**
     * Popup builder created in getComponent and reused for the schedule, add-action and
     * edit-action dialogs; each opener replaces its header and body.
     */
    private SimplePopupBuilder pp;
    /**
     * Bound to the popup's "rendered" attribute; openers set it true, and apply, cancel, delete,
     * close and invokeAction set it false.
     */
    private boolean showPopup;
    /**
     * Outer popup hosting this editor, supplied through setPopupReference and closed by close; it
     * may be null.
     */
    private IPopupPanel<?, ?> popup;

    /**
     * Refreshed by close; ActionGroupSchedulePanel passes null, so close then skips the refresh.
     */
    private IDataSourceHandler<List<BeanEntity>> handler;

    private ActionGroupDTO actionGroupDTO;
    /**
     * Null means a new group; it is also passed to isNameInUse during name validation.
     */
    private String actionGroupId;

    /**
     * Row picked by the EDIT cell button, kept until the child editor calls invokeAction so the
     * edited action replaces the same row.
     */
    private int editRowIndex;

    private SchedulerComponent schedulePanel;
    private PanelBuilder scheduleTabPanel;
    private ButtonGroupBuilder schedBtnGrp;

    /**
     * Sent with the group on save only while scheduleAvailable is true.
     */
    private ScheduleData scheduleDTO;
    /**
     * Set only by createSchedule: the layout gets tabs with a schedule tab, and the separate
     * schedule button is hidden.
     */
    private boolean schedulingMode;
    /**
     * True when a schedule is attached; it picks the add/edit titles, shows the delete-schedule
     * button and decides whether save sends scheduleDTO.
     */
    private boolean scheduleAvailable;

    private boolean showEditorButtons = true;


    public static ActionGroupEditorView create(IDataSourceHandler<List<BeanEntity>> handler, String actionGroupId) {
        return new ActionGroupEditorView(handler, actionGroupId);
    }

    /**
     * Scheduling variant: scheduleAvailable starts true, so a save always sends scheduleDTO, which
     * getSchedulePanel creates as a new ScheduleData when none was loaded.
     */
    public static ActionGroupEditorView createSchedule(IDataSourceHandler<List<BeanEntity>> handler,
                                                       String actionGroupId) {
        ActionGroupEditorView agEditor = new ActionGroupEditorView(handler, actionGroupId);
        agEditor.schedulingMode = true;
        agEditor.scheduleAvailable = true;
        return agEditor;
    }

    IActionGroupService service;

    /**
     * Registration makes EL expressions naming CID resolve to this instance.
     */
    public ActionGroupEditorView(IDataSourceHandler<List<BeanEntity>> handler, String actionGroupId) {
        ComponentRegistry.register(CID, this);
        this.handler = handler;
        this.actionGroupId = actionGroupId;
    }

    /**
     * Java evaluates all builder arguments first, so getGeneralPanel is built for both branches
     * and getSchedulePanel runs in either mode; this guarantees that schedulePanel exists before
     * schedule() uses it. The add flag decides which panel is placed. The save/close bar is
     * rendered through showEditorButtons.
     */
    @Override
    public UIComponent getComponent() {
        pp = Component.simplePopup("taskEditorPopup").ve("rendered", EL.get(CID, "showPopup"), Boolean.class);

        // Apply, cancel and delete buttons for the schedule popup; delete is rendered only while a
        // schedule is attached.
        schedBtnGrp = Component.buttonGroup().addTitleImageButton(MessageFactory.get("button.apply", 1), false,
                EL.get(getELName(), "applySchedule"), ButtonImageType.DISK).end()
                .addCancelButton(EL.get(getELName(), "cancelSchedule"))
                .addTitleImageButton(msg.get(MSG_CAT_EDITOR, "deleteScheduleBtn"), false,
                        EL.get(getELName(), "deleteSchedule"), ButtonImageType.MINUS_THICK)
                .ve("rendered", EL.get(getELName(), "canDeleteSchedule"), Boolean.class).end();

        //@formatter:off
        PanelBuilder root = Component.panel().add(pp)
                .add(Component.panel().autoPanelWidth()
                        .add(schedulingMode, Component.panel().style().height(550).end()
                            .add(Component.tabset().tabsTop().immediate(false).selected(0)
                                .add(Component.tab().label(msg.get(MSG_CAT_EDITOR, "tab.general"))
                                        .add(getGeneralPanel()))
                                        .add(schedulingMode,
                                                Component.tab().label(msg.get(MSG_CAT_EDITOR, "tab.schedule"))
                                                .add(getSchedulePanel()))))
                    .add(!schedulingMode, getGeneralPanel())
                    .add(Component.panel().ve("rendered", EL.get(CID, "showEditorButtons"), Boolean.class)
                    .add(Component.buttonGroup().enabledTopBorderLine(true)
                        .addTitleImageButton(null, false,EL.get(getELName(), "schedule"), ButtonImageType.CALENDAR)
                        .ve("value", EL.get(getELName(), "scheduleButtonTitle"), String.class)
                        .ve("rendered", EL.get(getELName(), "showScheduleBtn"), Boolean.class).end()
                        .addButton(ButtonType.SAVE, EL.get(CID, "onSave")).end()
                        .addButton(ButtonType.CLOSE, EL.get(CID, "onClose")).end()
                    ))
                );
        //@formatter:on

        return root.build();
    }

    /**
     * Left column has the required name, checked by validateName, and the description; the right
     * column selects one of three ExecutionMode values. Below them come the action buttons and the
     * actions table.
     */
    private PanelBuilder getGeneralPanel() {
        //@formatter:off
        return Component.panel().add(Component.panel()
            .add(Component.formLayout().id("generalSettings")
                .section(msg.get(MSG_CAT_GEN, "title")).localization(msg, MSG_CAT_GEN)
                .columnStyle(ColumnStyle.TOP_ALIGNED_HINT_BOTTOM)
                .column().widthPercent(40)
                    .addField(Component.inputText("name").width(300).partialSubmit(true)
                            .ve("value", this, "actionGroupDTO.name", String.class)
                            .validate().callback(EL.get(CID, "validateName"))
                            .required(true))
                .addField(Component.textarea().id("description").rows(4).style().width(300).end()
                    .ve("value", this, "actionGroupDTO.description", String.class)
                    .partialSubmit(true)
                    .resizble(false))
                .end()
                .column().widthPercent(40)
                    .addField(Component.comboSelection("executionMode")
                    .ve("value", this, "actionGroupDTO.executionMode", Integer.class)
                        .addItem(ExecutionMode.PARALLEL.value(), msg.get(MSG_CAT_GEN, 100))
                        .addItem(ExecutionMode.SEQUENTIAL_BE.value(), msg.get(MSG_CAT_GEN, 101))
                        .addItem(ExecutionMode.SEQUENTIAL_HOE.value(), msg.get(MSG_CAT_GEN, 102)))
                .end())
            .add(Component.panelSection().heading(msg.get(MSG_CAT_EDITOR, "actions.title"))
                .items()
                    .add(getActionListButtons())
                .end()
                .add(Component.panel().style().height(260).end().add(buildActionsTable()))));
        //@formatter:on
    }


    /**
     * A null value passes; otherwise the name fails when the service reports it in use, with the
     * current group id passed along.
     */
    public ValidationResponse validateName(final UIComponent c, final Object value) {
        if (value != null) {
            final String name = String.valueOf(value);
            if (getService().isNameInUse(name, actionGroupId)) {
                return ValidationResponse.failed("Name is already in use");
            }
        }
        return ValidationResponse.success();
    }

    /**
     * Add opens the child editor; remove-all is disabled through isRemoveAllBtnDisabled when the
     * list is null or empty.
     */
    private ButtonGroupBuilder getActionListButtons() {
        //@formatter:off
        return Component.buttonGroup()
            .addTitleImageButton(msg.get(MSG_CAT_EDITOR, "addActionBtn"), true, EL.get(getELName(), "onActionAdd"), ButtonImageType.PLUS)
            .end()
            .addTitleImageButton(msg.get(MSG_CAT_EDITOR, "removeActionBtn"), true, EL.get(getELName(), "onActionsRemoveAll"), ButtonImageType.MINUS)
            .ve("disabled", EL.get(getELName(), "removeAllBtnDisabled"), Boolean.class)
            .end();
        //@formatter:on
    }
    
    /**
     * Eight rows per page with sorting off, so the rowIndex sent by the cell buttons indexes
     * actionsList directly. Each button posts to tableAction.
     */
    private BeanTableBuilder buildActionsTable(){
        return Component.table().bean("modelsTable").style(SkinType.DEFAULT).paginated(8).sort(false)
                .column("actionDefId", msg.get(MSG_CAT_EDITOR, "col.name"), UserColumnFunctions.summary("actionDefId"))
                .column("description", msg.get(MSG_CAT_EDITOR, "col.description"))
                .column("id", MessageFactory.get("tablecolumn.actions"), UserColumnFunctions
                        .cellButtons(EL.get(getELName(), "tableAction"), UserColumnFunctions.TableCellButton.CellButton.EDIT,
                                UserColumnFunctions.TableCellButton.CellButton.DELETE, UserColumnFunctions.TableCellButton.CellButton.UP,
                                UserColumnFunctions.TableCellButton.CellButton.DOWN), 90)
                .modelEL(EL.get(CID, "actionsList"));
    }

    public ActionGroupDTO getActionGroupDTO() {
        return actionGroupDTO;
    }

    public List<ActionDataDTO> getActionsList() {
        return actionsList;
    }

    /**
     * Reuses the panel and viewer once created; it creates an empty ScheduleData first so the
     * viewer never gets a null model.
     */
    private PanelBuilder getSchedulePanel() {
        if (scheduleTabPanel == null) {
            scheduleTabPanel = Component.panel();
        }
        if (schedulePanel == null) {
            if (this.scheduleDTO == null) {
                scheduleDTO = new ScheduleData();
            }
            schedulePanel = SchedulerComponent.getViewer(EL.chain(getELName(), "scheduleView"), scheduleDTO);
        }

        if (scheduleAvailable) {
            schedulePanel.setModel(scheduleDTO);
        }

        return scheduleTabPanel.add(schedulePanel.getComponent());
    }

    /**
     * Opens the popup with the scheduler and the apply/cancel/delete buttons; the title says edit
     * when a schedule is attached, otherwise add.
     */
    public void schedule(ActionEvent event) {
        showPopup = true;
        if (scheduleAvailable) {
            schedulePanel.setModel(scheduleDTO);
        }
        pp.header(EL.get(getELName(), "onTaskEditorClose"), null,
                scheduleAvailable ? msg.get(MSG_CAT_EDITOR, "editSchedule") : msg.get(MSG_CAT_EDITOR, "addSchedule"));

        pp.body(Component.panel().styleCSS("padding:5px; width:600px;")
                .add(schedulePanel.getComponent())
                .add(schedBtnGrp));
    }

    public SchedulerComponent getScheduleView() {
        return this.schedulePanel;
    }

    public String getScheduleButtonTitle() {
        if (scheduleAvailable) {
            return msg.get(MSG_CAT_EDITOR, "editScheduleBtn");
        }
        return msg.get(MSG_CAT_EDITOR, "addScheduleBtn");
    }

    /**
     * Hidden in scheduling mode, where the schedule is edited on its own tab.
     */
    public boolean isShowScheduleBtn() {
        if (!schedulingMode) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public boolean isRemoveAllBtnDisabled() {
        if (CollectionUtils.isNotEmpty(actionsList)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public boolean isCanDeleteSchedule() {
        return this.scheduleAvailable;
    }

    public boolean isShowEditorButtons() {
        return this.showEditorButtons;
    }

    /**
     * Package-private; ActionGroupSchedulePanel uses it to hide save/close when the editor is
     * embedded.
     */
    void showEditorButtons(boolean showButtons) {
        this.showEditorButtons = showButtons;
    }

    /**
     * Takes the scheduler's current model as the group's schedule and marks it attached.
     */
    public void applySchedule(ActionEvent event) {
        this.showPopup = false;
        this.scheduleAvailable = true;
        this.scheduleDTO = schedulePanel.getModel();
    }

    public void cancelSchedule(ActionEvent event) {
        this.showPopup = false;
    }

    /**
     * Detaches the schedule, so a later save passes null instead of schedule data.
     */
    public void deleteSchedule(ActionEvent event) {
        this.showPopup = false;
        this.scheduleAvailable = false;
        this.scheduleDTO = null;
    }

    public boolean isShowPopup() {
        return showPopup;
    }

    /**
     * Opens a child editor in ADD mode with empty parameters; the new action is appended in
     * invokeAction.
     */
    public void onActionAdd(ActionEvent event) {
        pp.header(EL.get(getELName(), "onTaskEditorClose"), null, msg.get(MSG_CAT_EDITOR, "addAction"));

        TaskDataEditorView tv = TaskDataEditorView.createActionGroupView(ACTION.ADD, this, new TaskDataParams());
        tv.initDataModel();
        pp.body(tv.getComponent());
        showPopup = true;
    }

    /**
     * Empties the working list only; the group's actions change when it is saved.
     */
    public void onActionsRemoveAll(ActionEvent event) {
        if (actionsList != null) {
            actionsList.clear();
        }
    }

    public void onTaskEditorClose(ActionEvent event) {
        showPopup = false;
    }

    /**
     * Replaces the DTO's actions with actionsList in list order; if actionsList is null the loaded
     * actions stay. A service error or any exception, including a null actionGroupDTO after a
     * failed lookup, yields false.
     */
    public boolean saveScheduledActionGroup() {
        try {

            if (actionsList != null) {
                // replace the group's actions with the edited list
                actionGroupDTO.getActions().clear();
                for (ActionDataDTO action : actionsList) {
                    actionGroupDTO.addAction(action);
                }
            }
            ReturnParams ret = ServiceFactory.get(ITaskDataService.class).saveActionGroupData(actionGroupDTO,
                    scheduleAvailable ? scheduleDTO : null);
            if (ret.hasError()) {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only a successful save closes the editor, with saving=true; on failure it stays open and
     * shows an error.
     */
    public void onSave(ActionEvent event) {
        if (saveScheduledActionGroup()) {
            Notify.getInstance().success(msg.get(MSG_CAT_EDITOR, "saveSuccess"));
            close(true);
        } else {
            Notify.getInstance().error(msg.get(MSG_CAT_EDITOR, "saveError"));
        }
    }

    public void onClose(ActionEvent event) {
        close(false);
    }

    @Override
    public void onAsyncExecute(TaskDataParams userObject) {
    }

    @Override
    public void renderView(TaskDataParams userObject) {
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    @Override
    public String getLoadingText() {
        return msg.get(MSG_CAT_EDITOR, "loading");
    }

    /**
     * With no id, a new empty DTO is used. If the lookup by id finds nothing, an error is shown
     * and the list and schedule are not loaded. If the group has a schedule id but no schedule
     * data comes back, a warning is shown and scheduleAvailable keeps its previous value.
     */
    @Override
    public void initDataModel() {
        if (actionGroupId == null) {
            actionGroupDTO = new ActionGroupDTO();
        } else {
            actionGroupDTO = getService().findById(actionGroupId);
            if (actionGroupDTO == null) {
                Notify.getInstance().show(AlertType.ERROR, msg.get(MSG_CAT_EDITOR, "schedule.warning.title"),
                        msg.get(MSG_CAT_EDITOR, "schedule.warning"));
            }

        }

        if (actionGroupDTO != null) {
            actionsList = Lists.newArrayList();

            for (ActionDataDTO ad : actionGroupDTO.getActions()) {
                actionsList.add(ad);
            }

            if (actionGroupDTO.getScheduleId() != null) {
                ScheduleParams<Serializable> result = ServiceFactory.get(IScheduleService.class)
                        .getScheduleData(actionGroupDTO.getScheduleId());
                if (result != null) {
                    scheduleDTO = result.getScheduleModel();
                    scheduleAvailable = true;
                } else {
                    Notify.getInstance().show(AlertType.WARN, msg.get(MSG_CAT_EDITOR, "group.warning.title"),
                            msg.get(MSG_CAT_EDITOR, "group.warning"));
                }
            }

        }
    }

    /**
     * After a save, waits 100 ms before refreshing the handler; an interrupt only ends the wait
     * early, and the refresh still happens.
     */
    private void close(boolean saving) {
        if (popup != null) {
            popup.close();
        }
        if (handler != null) {
            try {
                if (saving) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
            }
            handler.refresh();
        }
    }

    @Override
    public String getELName() {
        return CID;
    }

    /**
     * Reads the button name and row index from request parameters; an unknown name or bad number
     * is caught by the outer handler and shown as an error. Example: UP on row 2 removes it and
     * reinserts it at 1, swapping it with the row above. DOWN on the last row of 5 fails the 4 < 4
     * check and does nothing.
     */
    public void tableAction(ActionEvent e) {
        try {
            UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
                    .valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
            switch (buttonClicked) {
                case EDIT: {
                    try {
                        editRowIndex = rowIndex;
                        // editRowIndex is set before the lookup, so invokeAction later replaces
                        // this row.
                        ActionDataDTO actionData = actionsList.get(rowIndex);
                        TaskDataParams taskData = ServiceFactory.get(ITaskDataService.class)
                                .convertActionData(actionData);

                        showPopup = true;
                        pp.header(EL.get(getELName(), "onTaskEditorClose"), null,
                                msg.get(MSG_CAT_EDITOR, "editAction"));
                        TaskDataEditorView tv = TaskDataEditorView.createActionGroupView(ACTION.EDITING, this, taskData);
                        tv.initDataModel();
                        pp.body(tv.getComponent());

                    } catch (Exception ex) {
                        Notify.getInstance().error(ex.getMessage());
                    }
                    break;
                }
                case DELETE: {
                    try {
                        actionsList.remove(rowIndex);
                    } catch (Exception ex) {
                        Notify.getInstance().error(ex.getMessage());
                    }
                    break;
                }
                case UP: {
                    if (rowIndex > 0) {
                        ActionDataDTO actionDTO = actionsList.remove(rowIndex);
                        actionsList.add(rowIndex - 1, actionDTO);
                    }
                    break;
                }
                case DOWN: {
                    if (rowIndex < actionsList.size() - 1) {
                        ActionDataDTO actionDTO = actionsList.remove(rowIndex);
                        actionsList.add(rowIndex + 1, actionDTO);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            Notify.getInstance().error(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Callback from the child TaskDataEditorView: it closes the popup, then ADD appends the model
     * and EDITING swaps it into editRowIndex, keeping its position.
     */
    @Override
    public void invokeAction(ACTION action, ActionDataDTO model) {
        showPopup = false;
        if (actionsList == null) {
            actionsList = Lists.newArrayList();
        }
        if (action == ACTION.ADD) {
            actionsList.add(model);
        }
        if (action == ACTION.EDITING) {
            actionsList.remove(editRowIndex);
            actionsList.add(editRowIndex, model);
        }
    }

    /**
     * Looks up the service once and caches it in the field.
     */
    private IActionGroupService getService() {
        if (this.service == null) {
            this.service = ServiceFactory.get(IActionGroupService.class);
        }
        return this.service;
    }

    /**
     * Returns null for every action and model.
     */
    @Override
    public String validateAction(ACTION action, ActionDataDTO model) {
        return null;
    }
}
