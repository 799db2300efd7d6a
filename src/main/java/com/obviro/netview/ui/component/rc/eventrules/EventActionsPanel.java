/*
 * Builds and drives the wizard step that shows an event rule's actions in a table and keeps that
 * table in step with the rule's stored action list. The static factory registers an instance and
 * loads one row per stored action, putting actions of unknown types into a read-only legacy list;
 * create then records the EL accessor and builds the panel once. Add and edit buttons open a popup
 * holding an add panel that receives this object and calls invokeAction back, which closes the
 * popup, re-enables the editor and appends or updates both the table row and the matching rule
 * action. Deleting a row also removes the matching rule action by name.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.ConfigChangeAction;
import com.obviro.nvsi.eventrules.model.EmailAction;
import com.obviro.nvsi.eventrules.model.EmailActionData;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.NorthboundAction;
import com.obviro.nvsi.eventrules.model.NorthboundActionData;
import com.obviro.nvsi.eventrules.model.RuleAction;
import com.obviro.nvsi.eventrules.model.RuleActionType;
import com.obviro.nvsi.eventrules.model.TaskAction;
import com.obviro.nvsi.eventrules.model.TaskActionData;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.DropDownButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Wizard step listing the actions of an event rule.
 */
public class EventActionsPanel<T extends EventRule> extends AbstractWizardStep<T> implements IController,
        IActionController<EventActionsPanel.ActionTableEntry> {

    /**
     * Name under which create registers the instance; getELName returns it, so popup header
     * bindings resolve back to this object.
     */
    static final String CONTROLLER = "eventActionPanelView";
    /**
     * Message categories for the main view and for the task, email and northbound popups; popup
     * titles use the "addTitle" and "editTitle" keys of the last three.
     */
    static final String VIEW_MSG_CAT = "view.eventrule.actions";
    static final String VIEW_MSG_CAT_TASK = "view.eventrule.actions.add";
    static final String VIEW_MSG_CAT_EMAIL = "view.eventrule.emailAction.add";
    static final String VIEW_MSG_CAT_NBOUND = "view.eventrule.northboundAction.add";

    /**
     * Base path handed to the icon column; each row supplies its file name through
     * ActionTableEntry.getIcon.
     */
    static final String IMAGE_DIR = "/images/application/";

    private IMessages msg;

    /**
     * Built once by createPanel and reused on later calls, including the error panel when building
     * failed.
     */
    private PanelBuilder rootPanel;
    /**
     * The rule being edited; add, update, delete and remove-all change its ruleActions list
     * directly.
     */
    private AutomationRule ruleData;

    private BeanTableBuilder actionsTable;

    /**
     * Holder panel kept so buildActionsTable can clear it and put a different table in it.
     */
    private PanelBuilder actionsTablePanel;

    // model
    private List<ActionTableEntry> actionEntries;

    /**
     * Created lazily, and only when a stored action of an unrecognised type is seen; otherwise it
     * stays null.
     */
    private List<ActionTableLegacyEntry> actionLegacyEntries;

    /**
     * EL base expression given to create; getAttributeEL and the button bindings put it in front
     * of property and method names.
     */
    private String accessor;

    /**
     * Set to DISABLED while a popup is open, and back to ENABLED by invokeAction or onPopupClose.
     */
    private IEditorStateController editorController;

    private SimplePopupBuilder pp;

    /**
     * Bound to the popup's rendered attribute, so setting it shows or hides the popup on the next
     * render.
     */
    private boolean popupPanelVisible;

    // Buttons status
    private boolean legacyActions;

    /**
     * Set when the rule has a non-empty owner; together with legacyActions it drives isReadOnly,
     * while remove-all looks at this flag alone.
     */
    private boolean readOnly;

    /**
     * Registers a fresh instance under CONTROLLER before initializing it, so the registry holds
     * the same object the caller receives.
     */
    public static EventActionsPanel create(AutomationRule ruleData, IEditorStateController editorController) {

        EventActionsPanel view =
                (EventActionsPanel) ComponentRegistry.register(CONTROLLER, new EventActionsPanel<>());
        view.initialize(ruleData, editorController);

        return view;
    }

    /**
     * Exceptions are printed and swallowed; fields assigned after the failing step stay at their
     * defaults.
     */
    private void initialize(AutomationRule ruleData, IEditorStateController editorController) {
        try {
            this.msg = MessageFactory.loadByType("NotificationMapping");
            this.ruleData = ruleData;
            // A rule with a non-empty owner is shown read-only; a null or empty owner leaves it
            // editable.
            if (ruleData.getOwner() != null && !ruleData.getOwner().isEmpty()) {
                this.readOnly = true;
            }
            // The list is created before loading so the table model is never null, even for a rule
            // with no actions.
            this.actionEntries = Lists.newArrayList();
            if (CollectionUtils.isNotEmpty(this.ruleData.getRuleActions())) {
                loadActionsTable();
            }
            this.editorController = editorController;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns each stored RuleAction into a table row according to its type, filling task rows from
     * a task definition lookup. The try wraps the whole loop, so an exception on one action stops
     * every later action from being loaded.
     */
    @SuppressWarnings("unchecked")
    private void loadActionsTable() {
        // create a list of Action Entry from the automation rule
        List<RuleAction> actionsList = ruleData.getRuleActions();

        try {
            for (RuleAction action : actionsList) {
                RuleActionType actionType = action.getActionType();
                if (actionType == RuleActionType.TASK_ACTION) {
                    TaskActionData actionData = ((TaskAction) action).getActionData();
                    if (actionData != null) {
                        ActionTableEntry tableRow = new ActionTableEntry();
                        tableRow.setActionType(RuleActionType.TASK_ACTION);
                        // Keeping the stored oid lets the UPDATE branch of invokeAction find this
                        // action again.
                        tableRow.setActionOid(action.getOid());

                        String taskOid = actionData.getTaskDefOid();
                        tableRow.setTaskOid(taskOid);

                        // Looks up the task definition by oid; when nothing comes back the action
                        // gets no row at all, though it stays in the rule.
                        ReturnParams retObj =
                                ServiceFactory.get(IDSIService.class).getBeanObj(
                                        "RC-TaskDef", taskOid);
                        if (retObj != null && CollectionUtils.isNotEmpty(retObj.getResults())) {
                            // Only the first result is used; name, description, family and target
                            // type all come from its attributes.
                            BeanEntity taskBean = retObj.getResults().get(0);

                            tableRow.setActionName(taskBean.getAttribute("RC-TaskDef_Name")
                                    .getValue());
                            tableRow.setDescription(taskBean.getAttribute("RC-TaskDef_Description")
                                    .getValue());
                            tableRow.setFamily(taskBean.getAttribute("RC-TaskDef_Family")
                                    .getValue());
                            tableRow.setTargetEntityType(taskBean.getAttribute(
                                    "RC-TaskDef_TargetType").getValue());
                            tableRow.setActionData(actionData);

                            actionEntries.add(tableRow);
                        }
                    }
                } else if (actionType == RuleActionType.EMAIL_ACTION) {
                    // Each branch casts to the class that matches the type it just tested.
                    EmailActionData actionData = ((EmailAction) action).getEmailData();

                    if (actionData != null) {
                        ActionTableEntry tableRow = new ActionTableEntry();
                        tableRow.setActionType(RuleActionType.EMAIL_ACTION);
                        tableRow.setActionOid(action.getOid());

                        // Email rows show the type's display name as their name and the stored
                        // action name as their description.
                        tableRow.setActionName(RuleActionType.EMAIL_ACTION.getDisplayName());
                        tableRow.setDescription(((EmailAction) action).getName());
                        // the stored action name is kept as actionDataName
                        tableRow.setActionDataName(((EmailAction) action).getName());
                        tableRow.setActionData(actionData);

                        actionEntries.add(tableRow);
                    }
                } else if (actionType == RuleActionType.FORWARD_NORTHBOUND_ACTION) {
                    NorthboundActionData actionData =
                            ((NorthboundAction) action).getNorthboundData();

                    if (actionData != null) {
                        ActionTableEntry tableRow = new ActionTableEntry();
                        tableRow.setActionType(RuleActionType.FORWARD_NORTHBOUND_ACTION);
                        tableRow.setActionOid(action.getOid());

                        tableRow.setActionName(RuleActionType.FORWARD_NORTHBOUND_ACTION
                                .getDisplayName());
                        // Joins the type description and the message type; e.g. a description
                        // "Forward event" and a message type "Trap" give "Forward event as Trap".
                        tableRow.setDescription(RuleActionType.FORWARD_NORTHBOUND_ACTION
                                .getDescription()
                                + " as " + actionData.getMessageType().getDisplayName());
                        tableRow.setActionData(actionData);
                        actionEntries.add(tableRow);
                    }
                } else if (actionType == RuleActionType.CONFIG_CHANGE_ACTION) {
                    // Config change actions carry no data, so the row is built from the type alone
                    // and is marked non-editable.
                    ActionTableEntry tableRow = createConfigChangedActionRow(action.getOid());
                    actionEntries.add(tableRow);
                } else {
                    // Any other type goes to the legacy list with a " (Legacy Action)" suffix;
                    // e.g. "Page" becomes "Page (Legacy Action)".
                    System.out.println("Found Non Task-Based action: " + action.getName());
                    if (actionLegacyEntries == null) {
                        actionLegacyEntries = Lists.newArrayList();
                    }
                    actionLegacyEntries.add(new ActionTableLegacyEntry(action.getName()
                            + " (Legacy Action)"));
                }
            }

            // A single legacy action is enough to switch the step to the one-column legacy table
            // and to disable the add menu.
            if (actionLegacyEntries != null && CollectionUtils.isNotEmpty(actionLegacyEntries)) {
                this.legacyActions = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by loading and by addConfigChangeAction, which passes a null oid for an action not
     * yet stored. Setting editable to false makes the edit button show an info notice instead of a
     * popup.
     */
    private ActionTableEntry createConfigChangedActionRow(String actionOid) {
        ActionTableEntry tableRow = new ActionTableEntry();
        tableRow.setActionType(RuleActionType.CONFIG_CHANGE_ACTION);
        tableRow.setActionOid(actionOid);

        tableRow.setActionName(RuleActionType.CONFIG_CHANGE_ACTION.getDisplayName());
        tableRow.setDescription(RuleActionType.CONFIG_CHANGE_ACTION.getDescription());
        tableRow.setEditable(false);
        return tableRow;

    }

    @Override
    public UIComponent create(String el, IWizardDataHandler<T> panelsDataHandler) {
        // The accessor must be stored before building, because the buttons and the table bind
        // through it; the data handler argument is not used.
        this.accessor = el;

        return this.createPanel();
    }

    @Override
    public Integer getStep() {
        return step;
    }

    @Override
    public String getTitle() {
        return msg.get(VIEW_MSG_CAT, "tab");
    }

    @Override
    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public boolean validate() {
        return false;
    }

    /**
     * Builds the panel on the first call and reuses it afterwards.
     */
    private UIComponent createPanel() {
        // Building happens only on the first call; later calls reuse the stored rootPanel builder.
        if (rootPanel == null) {
            try {
                // The table holder has to exist before buildActionsTable, which clears and fills
                // it.
                actionsTablePanel = Component.panel().retain();

                // build the panel containing the actions table
                buildActionsTable();

                // build the panel with buttons
                PanelBuilder actionsPanel =
                        Component
                                .panel()
                                .add(
                                        Component
                                                .panelSection()
                                                .heading(msg.get(VIEW_MSG_CAT, "titleId"))
                                                .items()
                                                /** buttons panel */
                                                .add(getButtonPanel()).end().add(
                                        Component.panel().add(actionsTablePanel)).<UIComponent>build());

                // popup panel for edit/add operations
                pp =
                        Component.simplePopup("evntActPopPanId").ve("rendered", this,
                                "popupPanelVisible", Boolean.class);

                // The popup sits in its own absolutely positioned panel, placed ahead of the
                // actions panel.
                rootPanel =
                        Component.panel().add(
                                Component.panel().styleCSS("position:absolute;").add(pp)).add(
                                actionsPanel).retain();

            } catch (Throwable e) {
                e.printStackTrace();
                // On failure the error label becomes rootPanel, so every later call shows the same
                // error instead of trying again.
                rootPanel =
                        Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }

        return rootPanel.build();
    }

    /**
     * Builds a two-column grid with an add drop-down, whose items call the add handlers through
     * the accessor, and a remove-all button. The whole drop-down is disabled through readOnly, and
     * each item through isDropDownBtnDisabled.
     */
    private UIComponent getButtonPanel() {
        DropDownButtonBuilder ddb =
                Component
                        .buttonDropDown("ddbtn", msg.get(VIEW_MSG_CAT, "addActionBtn"))
                        .ve("disabled", getAttributeEL("readOnly"), Boolean.class)
                        .addItem("ca", msg.get(VIEW_MSG_CAT, "customAction"),
                                EL.get(accessor, "addTaskAction"), ButtonImageType.GEAR,
                                EL.get(accessor, "isDropDownBtnDisabled"))
                        .addItem("ea", msg.get(VIEW_MSG_CAT, "emailAction"),
                                EL.get(accessor, "addEmailAction"), ButtonImageType.GEAR,
                                EL.get(accessor, "isDropDownBtnDisabled"))
                        .addItem("fa", msg.get(VIEW_MSG_CAT, "northboundAction"),
                                EL.get(accessor, "addNorthboundAction"), ButtonImageType.GEAR,
                                EL.get(accessor, "isDropDownBtnDisabled"));
        IAuthentication auth = NVContext.getCurrent().getAuthentication();
        // The config change item is offered only to an authenticated user with execute permission
        // on "CM:ProScan"; otherwise the menu has three items.
        if (auth != null
                && PermissionManager.hasPermission(auth, "CM:ProScan", FunctionalPerm.Permission.EXECUTE)) {
            ddb.addItem("cc", msg.get(VIEW_MSG_CAT, "configchangedAction"),
                    EL.get(accessor, "addConfigChangeAction"), ButtonImageType.GEAR, EL.get(
                            accessor, "isDropDownBtnDisabled"));
        }

        return Component
                .grid()
                .cols(2)
                /** style */
                .style().margin(new int[] { 0, 5, 0, 0 }).end().add(ddb).add(
                        Component.button().titleButton(msg.get(VIEW_MSG_CAT, "removeAllActionBtn"),
                                true, EL.get(accessor, "removeAllTaskAction"), null).ve("disabled",
                                getAttributeEL("removeAllDisabled"), Boolean.class)).build();

    }

    /**
     * Clears the holder and rebuilds the table, choosing the layout by legacyActions. Legacy rules
     * get one name column over actionLegacyEntries; other rules get name, description, target type
     * and edit/delete columns over actionEntries. Both layouts page at 18 rows.
     */
    private void buildActionsTable() {
        int PAGE_SIZE = 18;

        actionsTablePanel.clear();

        if (legacyActions) {
            // show limited legacy actions
            actionsTable =
                    Component.table()
                            .bean("actionsTable")
                            .sort(true) /** columns */
                            .column(
                                    "actionName",
                                    msg.get(VIEW_MSG_CAT, "tableColName")).modelEL(
                                    getAttributeEL("actionLegacyEntries")).paginated(PAGE_SIZE)
                            .style(SkinType.DEFAULT);
        } else {
            // The edit and delete cell buttons post to tableAction, which reads the clicked button
            // and the row index from the request.
            actionsTable =
                    // build table builder with columns
                    Component
                            .table()
                            .bean("actionsTable")
                            .sort(true) /** columns */
                            .column(
                                    "actionName",
                                    msg.get(VIEW_MSG_CAT, "tableColName"),
                                    UserColumnFunctions.iconWithText(IMAGE_DIR, "icon",
                                            "actionName"))
                            .column("description", msg.get(VIEW_MSG_CAT, "tableColDescription"))
                            .column("targetEntityTypeDisplayKey",
                                    msg.get(VIEW_MSG_CAT, "tableColTargetEntity"),
                                    UserColumnFunctions.entityTypeColumn())
                            .column(
                                    "taskOid",
                                    msg.get(VIEW_MSG_CAT, "tableColActions"),
                                    UserColumnFunctions
                                            .cellButtons(
                                                    getAttributeEL("tableAction"),
                                                    UserColumnFunctions.TableCellButton.CellButton.EDIT,
                                                    UserColumnFunctions.TableCellButton.CellButton.DELETE),
                                    80).modelEL(getAttributeEL("actionEntries")).paginated(
                                    PAGE_SIZE).style(SkinType.DEFAULT);

        }

        actionsTablePanel.add(actionsTable);

        actionsTablePanel.build();
    }

    /**
     * Legacy actions make the step read-only even when readOnly is false.
     */
    public boolean isReadOnly() {
        return readOnly || this.legacyActions;
    }

    /**
     * Unlike isReadOnly, this ignores legacyActions: remove-all is disabled only for an owned rule
     * or an empty table.
     */
    public boolean isRemoveAllDisabled() {
        if (readOnly || CollectionUtils.isEmpty(actionEntries)) {
            return true;
        }
        return false;
    }

    /**
     * btnId is not consulted, so every menu item shares the same disabled state.
     */
    public boolean isDropDownBtnDisabled(String btnId) {
        if (isReadOnly()) {
            return true;
        }
        return false;
    }

    public AutomationRule getAutomationData() {
        return this.ruleData;
    }

    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    /**
     * Event handler for clicks on any of the add button for custom action.
     */
    public void addTaskAction(ActionEvent e) {
        // The close action in the header reaches onPopupClose through CONTROLLER rather than the
        // accessor. The add panel gets the live entry list and this object, and reports back
        // through invokeAction.
        this.pp.header(EL.get(getELName(), "onPopupClose"), null, msg.get(VIEW_MSG_CAT_TASK,
                "addTitle"));
        this.pp.body(TaskActionAddPanel.create(ACTION.ADD, ruleData, actionEntries, this)
                .getComponent());
        this.popupPanelVisible = true;
        // The editor stays disabled until the popup is closed or invokeAction runs.
        editorController.setState(IEditorStateController.STATE.DISABLED);
    }

    /**
     * Add email action.
     */
    public void addEmailAction(ActionEvent e) {

        // For EMAIL_ACTION the duplicate check always returns false, so this always goes ahead and
        // a rule may hold several email actions.
        if (!checkDuplicateAction(RuleActionType.EMAIL_ACTION)) {
            this.pp.header(EL.get(getELName(), "onPopupClose"), null, msg.get(VIEW_MSG_CAT_EMAIL,
                    "addTitle"));
            this.pp.body(EmailActionAddPanel.create(ACTION.ADD, ruleData, actionEntries, this)
                    .getComponent());
            this.popupPanelVisible = true;
            editorController.setState(IEditorStateController.STATE.DISABLED);
        }
    }

    /**
     * Northbound actions skip the duplicate check, so repeated adds are not blocked here.
     */
    public void addNorthboundAction(ActionEvent e) {

        this.pp.header(EL.get(getELName(), "onPopupClose"), null, msg.get(VIEW_MSG_CAT_NBOUND,
                "addTitle"));
        this.pp.body(NorthboundActionAddPanel.create(ACTION.ADD, ruleData, actionEntries, this)
                .getComponent());
        this.popupPanelVisible = true;
        editorController.setState(IEditorStateController.STATE.DISABLED);
    }

    /**
     * Add config change action.
     */
    public void addConfigChangeAction(ActionEvent e) {
        // Needs no popup: at most one non-editable row is created per rule and added straight
        // through invokeAction.
        if (!checkDuplicateAction(RuleActionType.CONFIG_CHANGE_ACTION)) {
            ActionTableEntry actionEntry = createConfigChangedActionRow(null);
            invokeAction(ACTION.ADD, actionEntry);
        }

    }

    /**
     * Returns true and shows a warning when a row already has the given type. The type test comes
     * first, so for EMAIL_ACTION no row ever matches and the result is false.
     */
    private boolean checkDuplicateAction(RuleActionType actionType) {
        if (CollectionUtils.isNotEmpty(actionEntries)) {
            Iterator<ActionTableEntry> iter = actionEntries.iterator();
            while (iter.hasNext()) {
                ActionTableEntry tableEntry = iter.next();
                if (actionType != RuleActionType.EMAIL_ACTION
                        && tableEntry.getActionType() == actionType) {
                    Notify.getInstance().show(AlertType.WARN, "",
                            msg.get(VIEW_MSG_CAT, "duplicateAction"));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Empties both the table model and the rule's stored actions; the rule list is cleared in
     * full, legacy actions included.
     */
    public void removeAllTaskAction(ActionEvent e) {
        actionEntries.clear();
        if (CollectionUtils.isNotEmpty(ruleData.getRuleActions())) {
            ruleData.getRuleActions().clear();
        }
    }

    /**
     * Builds a binding to a property or method of this object under the accessor given to create.
     */
    public String getAttributeEL(String attribute) {
        return EL.get(this.accessor, attribute);
    }

    public List<ActionTableEntry> getActionEntries() {
        return actionEntries;
    }

    public List<ActionTableLegacyEntry> getActionLegacyEntries() {
        return actionLegacyEntries;
    }

    /**
     * Handles the cell buttons. Both request parameters must be present and valid, because valueOf
     * throws on an unknown button name and parseInt throws on a missing or non-numeric index.
     */
    public void tableAction(ActionEvent e) {
        UserColumnFunctions.TableCellButton.CellButton buttonClicked =
                UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        // rowIndex is read as a position in actionEntries; e.g. 2 selects the third entry.
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

        // get the current row selected by the user
        switch (buttonClicked) {

        case EDIT:
            ActionTableEntry actionEntry = actionEntries.get(rowIndex);
            // Non-editable rows, such as config change rows, only show an info notice.
            if (!actionEntry.isEditable()) {
                Notify.getInstance().show(AlertType.INFO, "",
                        msg.get(VIEW_MSG_CAT, "noAttributes"));
                return;
            }
            this.popupPanelVisible = true;
            editorController.setState(IEditorStateController.STATE.DISABLED);
            UIComponent editPanel = null;
            String title = null;
            // Task and northbound edit panels receive only the entry, while the email panel also
            // gets the full entry list.
            if (actionEntry.getActionType() == RuleActionType.TASK_ACTION) {
                editPanel =
                        TaskActionAddPanel.create(ACTION.UPDATE, ruleData, actionEntry, this)
                                .getComponent();
                title = msg.get(VIEW_MSG_CAT_TASK, "editTitle");
            } else if (actionEntry.getActionType() == RuleActionType.EMAIL_ACTION) {
                editPanel =
                        EmailActionAddPanel.create(ACTION.UPDATE, ruleData, actionEntries,
                                actionEntry, this).getComponent();
                title = msg.get(VIEW_MSG_CAT_EMAIL, "editTitle");

            } else if (actionEntry.getActionType() == RuleActionType.FORWARD_NORTHBOUND_ACTION) {
                editPanel =
                        NorthboundActionAddPanel.create(ACTION.UPDATE, ruleData, actionEntry, this)
                                .getComponent();
                title = msg.get(VIEW_MSG_CAT_NBOUND, "editTitle");
            }
            // For a type with no edit panel, the header and body are left as they were.
            if (editPanel != null) {
                this.pp.header(EL.get(getELName(), "onPopupClose"), null, title);
                this.pp.body(editPanel);
            }

            break;
        case DELETE:
            // The row is removed first; a RuleAction of the matching type is then built only to
            // carry the name used to find the stored action.
            ActionTableEntry removedEntry = actionEntries.remove(rowIndex);
            RuleAction actionToRemove;
            if (removedEntry.getActionType() == RuleActionType.EMAIL_ACTION) {
                actionToRemove = new EmailAction();
            } else if (removedEntry.getActionType() == RuleActionType.FORWARD_NORTHBOUND_ACTION) {
                actionToRemove = new NorthboundAction();
            } else if (removedEntry.getActionType() == RuleActionType.CONFIG_CHANGE_ACTION) {
                actionToRemove = new ConfigChangeAction();
            } else {
                actionToRemove = new TaskAction();
            }

            // Email actions are stored under their own name, and the others under
            // "<rule>-<action>"; e.g. rule "Nightly" and row "Backup" give "Nightly-Backup".
            if (removedEntry.getActionType() == RuleActionType.EMAIL_ACTION) {
                actionToRemove.setName(removedEntry.actionDataName);
            } else {
                actionToRemove.setName(getActionName(removedEntry.actionName));
            }
            // try to remove by actionName or actionDataName
            if (CollectionUtils.isNotEmpty(ruleData.getRuleActions())) {
                // If direct removal finds nothing, the fallback removes the first stored action
                // whose text after the last hyphen matches; e.g. "Nightly-Backup" and "Old-Backup"
                // both have the root "Backup".
                if (!ruleData.getRuleActions().remove(actionToRemove)) {
                    // try to remove similar names
                    String rootActionName = getActionNameRoot(actionToRemove.getName());
                    Iterator<RuleAction> iterator = ruleData.getRuleActions().iterator();
                    while (iterator.hasNext()) {
                        RuleAction ruleAction = iterator.next();
                        if (rootActionName.equals(getActionNameRoot(ruleAction.getName()))) {
                            ruleData.getRuleActions().remove(ruleAction);
                            // Breaking right after the removal keeps the iterator from advancing
                            // over a list that has just changed.
                            break;
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns the text after the last hyphen, or the whole string when there is none; e.g. "a-b-c"
     * gives "c" and "abc" gives "abc". A null name is returned as null.
     */
    private String getActionNameRoot(String actionName) {
        if (actionName == null) {
            return actionName;
        }

        int offsetActionName = actionName.lastIndexOf("-");
        // With no hyphen lastIndexOf gives -1, which is mapped to 0 to keep the full string;
        // otherwise the result starts one past the hyphen.
        offsetActionName = offsetActionName < 0 ? 0 : offsetActionName + 1;

        return actionName.substring(offsetActionName);
    }

    /**
     * Callback used by the add and edit panels and by addConfigChangeAction. It always closes the
     * popup and re-enables the editor first, even when nothing is then added or changed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void invokeAction(ACTION action, ActionTableEntry actionEntry) {

        editorController.setState(IEditorStateController.STATE.ENABLED);

        this.popupPanelVisible = false;

        // Creates the rule's list on the first add so the branches below can append to it.
        if (ruleData.getRuleActions() == null) {
            List<RuleAction> actionList = Lists.newArrayList();
            ruleData.setRuleActions(actionList);
        }

        if (action == ACTION.ADD) {
            List<RuleAction> actionList = ruleData.getRuleActions();

            if (actionEntry.getActionType() == RuleActionType.TASK_ACTION) {
                // ActionTableEntry equality looks only at taskOid, so the same task definition
                // cannot be added twice; the row and the rule action are added together or not at
                // all.
                if (!actionEntries.contains(actionEntry)) {
                    actionEntries.add(actionEntry);

                    // The stored name joins the rule name and the task name with a hyphen, the
                    // form the delete fallback later strips.
                    String actionName = getActionName(actionEntry.actionName);
                    TaskAction newAction = new TaskAction();
                    newAction.setName(actionName);
                    newAction.setSystemAction(false);
                    newAction.setActionData((TaskActionData) actionEntry.getActionData());
                    actionList.add(newAction);
                }
            } else if (actionEntry.getActionType() == RuleActionType.EMAIL_ACTION) {
                actionEntries.add(actionEntry);

                EmailAction newAction = new EmailAction();
                // Email actions keep the name chosen in the panel, which is how delete looks them
                // up through actionDataName.
                newAction.setName(actionEntry.getActionDataName());
                newAction.setSystemAction(false);
                newAction.setEmailData((EmailActionData) actionEntry.getActionData());
                actionList.add(newAction);
            } else if (actionEntry.getActionType() == RuleActionType.FORWARD_NORTHBOUND_ACTION) {
                actionEntries.add(actionEntry);

                NorthboundAction newAction = new NorthboundAction();
                String actionName = getActionName(actionEntry.actionName);
                newAction.setName(actionName);
                newAction.setSystemAction(false);
                newAction.setNorthboundData((NorthboundActionData) actionEntry.getActionData());
                actionList.add(newAction);
            } else if (actionEntry.getActionType() == RuleActionType.CONFIG_CHANGE_ACTION) {
                actionEntries.add(actionEntry);

                ConfigChangeAction newAction = new ConfigChangeAction();
                String actionName = getActionName(actionEntry.actionName);
                newAction.setName(actionName);
                newAction.setSystemAction(false);
                actionList.add(newAction);
            }
        } else if (action == ACTION.UPDATE) {
            // Only stored actions whose oid equals the row's oid are changed.
            List<RuleAction> actionList = ruleData.getRuleActions();

            for (RuleAction ruleAction : actionList) {
                // A stored action whose oid is null is skipped here.
                if (ruleAction.getOid() != null && ruleAction.getOid().equals(actionEntry.getActionOid())) {

                    // An email match gets its name updated and the loop goes on; a task match gets
                    // its data replaced and the loop stops. Other types are left as they are.
                    if (ruleAction.getActionType() == RuleActionType.EMAIL_ACTION) {
                        ruleAction.setName(actionEntry.getActionDataName());
                    } else if (ruleAction.getActionType() == RuleActionType.TASK_ACTION) {
                        ((TaskAction) ruleAction).setActionData((TaskActionData) actionEntry
                                .getActionData());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String validateAction(ACTION action, ActionTableEntry model) {
        return null;
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * E.g. rule "Nightly" and task "Backup" give "Nightly-Backup"; a null rule name gives
     * "null-Backup" through string concatenation.
     */
    private String getActionName(String taskName) {
        return ruleData.getName() + "-" + taskName;
    }

    // listener that gets fired when the popup is closed
    public void onPopupClose(ActionEvent e) {
        // Closing without saving restores the editor and hides the popup; the table and the rule
        // are not changed.
        editorController.setState(IEditorStateController.STATE.ENABLED);
        this.popupPanelVisible = false;
    }

    /**
     * One table row plus the data needed to rebuild its rule action. Equality and hash use taskOid
     * alone, so all rows with a null taskOid, which includes every non-task row built here, are
     * equal to each other.
     */
    public static class ActionTableEntry {
        String actionOid;
        String taskOid;
        String targetOid;
        String actionName;
        String description;
        String icon;
        String family;
        String targetEntityType;
        RuleActionType actionType;
        String actionDataName;
        // Holds the data of any action type, not only task actions
        Serializable actionData;
        // Used to indicate whether this can be opened in an edit panel.
        boolean editable = true;

        public ActionTableEntry() {
        }

        /**
         * Fills only the task fields; actionType stays null until it is set.
         */
        public ActionTableEntry(String taskOid, String taskName, String description, String family,
                String targetEntityType) {
            this.taskOid = taskOid;
            this.actionName = taskName;
            this.description = description;
            this.family = family;
            this.targetEntityType = targetEntityType;
        }

        public String getActionOid() {
            return actionOid;
        }

        public void setActionOid(String actionOid) {
            this.actionOid = actionOid;
        }

        public String getTaskOid() {
            return taskOid;
        }

        public void setTaskOid(String oid) {
            this.taskOid = oid;
        }

        public String getTargetOid() {
            return targetOid;
        }

        public void setTargetOid(String oid) {
            this.targetOid = oid;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String taskName) {
            this.actionName = taskName;
        }

        /**
         * Always returns "gear.png"; the icon field set by setIcon is never read.
         */
        public String getIcon() {
            return "gear.png";
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getFamily() {
            return family;
        }

        public void setFamily(String family) {
            this.family = family;
        }

        public String getTargetEntityType() {
            return targetEntityType;
        }

        /**
         * Lower-cases the type and replaces spaces with underscores for the target column; e.g.
         * "Network Device" gives "network_device".
         */
        public String getTargetEntityTypeDisplayKey() {
            if (targetEntityType != null) {
                return targetEntityType.toLowerCase().replace(' ', '_');
            }
            return null;
        }

        public void setTargetEntityType(String targetEntityType) {
            this.targetEntityType = targetEntityType;
        }

        public Serializable getActionData() {
            return actionData;
        }

        public void setActionData(Serializable actionData) {
            this.actionData = actionData;
        }

        public RuleActionType getActionType() {
            return actionType;
        }

        public String getActionDataName() {
            return actionDataName;
        }

        public void setActionDataName(String actionDataName) {
            this.actionDataName = actionDataName;
        }

        public void setActionType(RuleActionType actionType) {
            this.actionType = actionType;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        @Override
        public int hashCode() {
            // With prime 31 and a start of 1, a null taskOid hashes to 31, and any other taskOid
            // to 31 plus its String hash.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((taskOid == null) ? 0 : taskOid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requires the exact class, so a subclass instance is never equal to a plain entry.
            if (getClass() != obj.getClass()) {
                return false;
            }
            ActionTableEntry other = (ActionTableEntry) obj;
            if (taskOid == null) {
                if (other.taskOid != null) {
                    return false;
                }
            } else if (!taskOid.equals(other.taskOid)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Name-only row for the legacy table; the constructor is package-private, so rows are built in
     * this package.
     */
    public static class ActionTableLegacyEntry {
        String actionName;

        ActionTableLegacyEntry(String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }
    }
}
