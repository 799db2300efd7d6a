/*
 * Builds and runs a popup form that creates a new action item or edits a stored one. A static
 * create method registers a fresh editor under the EL name actionItemEditView and then calls
 * initialize. initialize loads messages, the service and the portal users of the domain, and takes
 * a new or stored ActionItemData according to the menu action key. getComponent then assembles the
 * form from builders whose EL expressions point back at this registered instance, so the getters,
 * value-change listeners and action listeners all share actionItemData and the visibility flags.
 * Saving goes through the action item service, and a successful save or a cancel closes the popup
 * and refreshes the parent handler.
 */
package com.obviro.netview.app.service.editor.actionitem;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.actionitem.ActionItemData;
import com.obviro.nvsi.inventory.actionitem.ActionItemMessageType;
import com.obviro.nvsi.inventory.actionitem.ActionItemPriority;
import com.obviro.nvsi.inventory.actionitem.ActionItemStatus;
import com.obviro.nvsi.inventory.actionitem.ActionItemSubject;
import com.obviro.nvsi.inventory.actionitem.IActionItemService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SelectDateBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

/**
 * Serves as EL controller, popup context and entity-selection listener at once: the popup passes
 * in its panel through setPopupReference, the selection panels report back through
 * selectionApplied, and the rendered page polls the is/get methods for visibility, titles and
 * disabled states.
 */
public class ActionItemEditor implements IAsyncComponent<UIComponent>, IController, IPopupContext, 
        IEntitySelectorListener {

    /**
     * Name under which the instance is registered and which getELName returns; every
     * EL.get(CONTROLLER, ...) expression in the form resolves against it, so both must stay equal.
     */
    static final String CONTROLLER = "actionItemEditView";
    /**
     * Message category used for field labels, section titles and the save notifications.
     */
    static final String VIEW_MSG_CAT = "actionitem.editor";
    /**
     * Loaded in initialize from the RC-ActionItem message type; createPopop also reads it for the
     * popup titles.
     */
    private IMessages msg;

    /**
     * Filled in initialize through getService, which only looks the service up while this is still
     * null.
     */
    private IActionItemService service;
    /**
     * Stays null until the popup hands itself over; close checks for null, so a standalone editor
     * can still be closed without error.
     */
    private IPopupPanel<?, ?> popup;

    /**
     * The object every form field binds to; selectionApplied can replace it wholesale when a
     * definition is chosen, so nothing should cache a reference to it.
     */
    private ActionItemData actionItemData;
    private IDataSourceHandler<List<BeanEntity>> parentHandler;

    /**
     * True from the start of a save until it fails; it drives the spinner and the buttonsDisabled
     * state, and it blocks cancel.
     */
    private boolean saving;
    private boolean editorDisabled;
    /**
     * Chooses the layout in getComponent: a new item gets a subject-type combo and its complete-by
     * date in the first column, a stored item gets a subject summary and the date in the second.
     */
    private boolean isNew;

    /**
     * Users of the current domain, read in initialize both to find the current user's login and to
     * build the owner choices.
     */
    private List<IAuthPortletUser> portalUsers;
    /**
     * Select lists built once in initialize from the user list and the enum values; the combos in
     * getComponent add them as items.
     */
    private List<SelectItem> ownerItems;
    private List<SelectItem> priorityItems;
    private List<SelectItem> messageItems;
    private List<SelectItem> subjectTypeItems;
    private List<SelectItem> statusItems;

    /**
     * Created in getComponent, so onSubjectRemove, subjectTypeChanged and selectionApplied must
     * not run before the form has been built.
     */
    private SummarySelection subjectSelection;
    /**
     * Selector panels for subjects and for action item definitions; both report their choices back
     * through selectionApplied.
     */
    private EntitySelectionView.EntitySelectionViewBuilder subjectSelector;
    private EntitySelectionView.EntitySelectionViewBuilder actionDefSelector;

    /**
     * Together with the next flag this feeds isSelectionVisible, which disables the buttons while
     * either selector is open.
     */
    private boolean subjectSelectorVisible;
    private boolean actionDefSelectorVisible;
    /**
     * Menu-driven modes set once in initialize: forward and reply lock the subject, reply also
     * locks the owner and adds a status field.
     */
    private boolean forwardAction;
    private boolean replyAction;
    private boolean subjectDisabled;
    /**
     * In reply mode this decides whether the response area or the note area is shown;
     * toggleNoteResponse flips it.
     */
    private boolean responseMode;
    private String notePanelTitle;
    private String currentUserId;
    private String submitterName;
    /**
     * Set when the loaded item already has a subject; a forward or reply without one shows a "not
     * assigned" text instead of the summary widget.
     */
    private boolean subjectAvailable;
    /**
     * Base size of the note and response areas: the height 150 drops by 50 for new items, giving
     * 100, and by 40 for reply layouts, giving 110 for a stored item opened as a reply.
     */
    private int noteTAreaWidth = 665;
    private int noteTAreaHeight = 150;
    /**
     * Set only for menu key 8; hideCancelBtn hides the cancel button in that case.
     */
    private boolean hideCancel;

    /**
     * Popup that wraps the subject selector; it is rendered while subjectSelectionVisible is true.
     */
    private SimplePopupBuilder pp;

    /**
     * Passes a null oid, so initialize always creates a new action item here.
     */
    public static ActionItemEditor create(IDataSourceHandler<List<BeanEntity>> parentHandler, int menuActionKey) {
        return create(null, parentHandler, menuActionKey);
    }

    /**
     * The instance is registered before initialize runs, so any EL expression built afterwards
     * resolves to this same object.
     */
    public static ActionItemEditor create(String actionItemOid, IDataSourceHandler<List<BeanEntity>> parentHandler, int menuActionKey) {
        ActionItemEditor view = (ActionItemEditor) ComponentRegistry.register(CONTROLLER, new ActionItemEditor());
        view.initialize(actionItemOid, parentHandler, menuActionKey);
        return view;
    }
    
    /**
     * Menu key 8 takes its title from the serviceReject entry, every other key from the indexed
     * popup title message; the second message argument is passed to GenericPopup together with the
     * editor as its content.
     */
    public static GenericPopup createPopop(String actionItemOid, IDataSourceHandler<List<BeanEntity>> parentHandler, int menuActionKey) {
        ActionItemEditor v = ActionItemEditor.create(actionItemOid, parentHandler, menuActionKey);
        String title;
        if(menuActionKey == 8) title = v.msg.get("actionitem.editor", "title.serviceReject");
        else title = v.msg.get("actionitem.popup.title", 0);
        return new GenericPopup(title, v.msg.get("actionitem.popup.title", 100), v);
    }

    /**
     * Sets the mode flags from the menu key, then loads the supporting data and the item; the
     * select lists and the submitter name depend on the item already being present.
     */
    private void initialize(String actionItemOid, IDataSourceHandler<List<BeanEntity>> parentHandler, int menuActionKey) {

        try {

            this.parentHandler = parentHandler;

            // Key 1 opens with the definition selector, 5 starts a reply in response mode, 6
            // forwards and 8 hides cancel; any other key sets no flag.
            if(menuActionKey == 1) actionDefSelectorVisible = true;
            else if(menuActionKey == 5) {
                replyAction = true;
                responseMode = true;
            } else if(menuActionKey == 6) forwardAction = true;
            else  if(menuActionKey == 8) hideCancel = true;

            // The messages must be loaded before getComponent or createPopop reads titles from
            // them.
            msg = MessageFactory.loadByType("RC-ActionItem");
            service = getService();

            // retrieve the list of available portal users that the activity can be assigned to
            IAuthProvider provider = Factory.getInstance(IAuthProvider.class);
            // Users are fetched for the instance id of the current context, so the owner choices
            // are limited to that domain.
            portalUsers = provider.getUsersForDomain(NVContext.getCurrent().getInstanceId());

            // Searches the domain users for the logged-in user and keeps that user's login as the
            // submitter; if nobody matches, currentUserId stays null.
            IPortletUser currentUser = Factory.getInstance(IPortletUser.class);
            for (IAuthPortletUser portletUser : portalUsers) {
                if(portletUser.getUserId() == currentUser.getUserId()) {
                    currentUserId = portletUser.getRedcellLogin();
                    break;
                }
            }

            // load the object data; keys 7 and 8 always create a new item
            if(actionItemOid == null || menuActionKey == 7 || menuActionKey == 8) {

                // With an oid present on keys 7 and 8, the oid is handed to the service-based
                // factory methods rather than loaded as an existing item.
                if(actionItemOid != null) {

                    // Key 8 passes the service-rejected definition name to the factory; key 7 uses
                    // the variant without a definition.
                    actionItemData = menuActionKey == 8 
                            ? service.createActionItemForService(actionItemOid, "com.obviro.redcell.inventory.actionitem.ActionItemDefinition::SERVICE_REJECTED") 
                                    : service.createActionItemForService(actionItemOid);
                } else actionItemData = service.createActionItem();

                // Every new item is submitted by the current user, and it gets the shorter note
                // area because its layout has an extra field.
                actionItemData.setSubmitter(currentUserId);
                isNew             = true;
                noteTAreaHeight  -= 50;

            }
            else {

                // Any oid with a key other than 7 or 8 loads the stored item for editing.
                actionItemData = service.getActionItem(actionItemOid);
                isNew          = false;
            }

            // Only a subject oid that is already set counts as available; later subject selections
            // do not change this flag.
            if(actionItemData.getSubjectOid() != null) subjectAvailable = true;

            // default the subject type to ManagedEquipment
            if(actionItemData.getSubjectType() == null) actionItemData.setSubjectType(ActionItemSubject.MANAGED_EQUIPMENT);

            // Each list is mapped one element at a time by the nested select item functions, in
            // the order of the source list or the enum declaration.
            ownerItems = Functions.foreach(Lists.newArrayList(portalUsers), new OwnerSelectItem());
            priorityItems = Functions.foreach(Lists.newArrayList(ActionItemPriority.values()), new PrioritySelectItem());
            messageItems = Functions.foreach(Lists.newArrayList(ActionItemMessageType.values()), new MessageTypeSelectItem());
            statusItems = Functions.foreach(Lists.newArrayList(ActionItemStatus.values()), new StatusSelectItem());
            subjectTypeItems = Functions.foreach(Lists.newArrayList(ActionItemSubject.values()), new SubjectTypeSelectItem());

            // lookup and store the name of the submitter id
            if(actionItemData.getSubmitter() != null) 
                submitterName = (NVManager.getInstance().getSummary().get(actionItemData.getSubmitter())).getName();


        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Lazy lookup through ServiceFactory; later calls return the cached service.
     */
    private IActionItemService getService() {
        if (service == null) service = ServiceFactory.get(IActionItemService.class);
        return service;
    }

    /**
     * Must run after initialize, since it reads actionItemData and the flags and creates
     * subjectSelection, which the subject listeners use.
     */
    @Override
    public UIComponent getComponent() {

        // The summary widget opens the selector through onSubjectSelection and clears the subject
        // through onSubjectRemove, and its button is hidden whenever isSubjectDisabled is true.
        subjectSelection = new SummarySelection("subject", 
                actionItemData.getSubjectOid(), 
                EL.get(CONTROLLER, "onSubjectSelection"), 30);
        subjectSelection.setOID(actionItemData.getSubjectOid());
        subjectSelection.setButtonRenderedVE(EL.not(CONTROLLER, "subjectDisabled"));
        subjectSelection.setRemoveListener(EL.get(CONTROLLER, "onSubjectRemove"));

        // The id field is read-only and bound to getActionItemId; the title is required and
        // submitted partially, so it reaches actionItemData before a save.
        FormLayoutBuilder itemIdPanel = Component.formLayout().localization(msg, VIEW_MSG_CAT)
                .section(msg.get(VIEW_MSG_CAT, "titleId"))
                .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                .column().widthPercent(20)
                .addField(Component.inputText("id").width(70).readonly(true)
                        .ve("value", getAttributeEL("actionItemId"), String.class))
                .end()
                .column().widthPercent(75)
                .addField(Component.inputText("title").width(450).required(true).partialSubmit(true)
                        .ve("value", this, "actionItemData.title", String.class))
                .end();


        // The first details column takes 56% and the second 40% of the form width.
        FormLayoutBuilder.ColumnBuilder detailsCol1 = new FormLayoutBuilder.ColumnBuilder().widthPercent(56);

        if(isNew) {

            detailsCol1.addField(Component.comboSelection("subjectType").partialSubmit(true)
                    .onChange(getAttributeEL("subjectTypeChanged"), true)
                    .ve("value", this, "actionItemData.subjectType", ActionItemSubject.class)
                    .addItems(subjectTypeItems));
        }
        else {

            // For a stored item, a forward or reply without a subject shows plain text; otherwise
            // the summary widget appears, with its button hidden in those modes.
            if(!subjectAvailable && (forwardAction || replyAction)) detailsCol1.addField(Component.text().value(msg.get(VIEW_MSG_CAT, "notAssigned")), "subject");
            else detailsCol1.addField(msg.get(VIEW_MSG_CAT, "subject"), null, subjectSelection, InputType.SUMMARY_SELECTION);
        }

        // A reply shows the owner as read-only text; every other mode offers the owner combo,
        // whose changes go through ownerChanged.
        if(replyAction) {

            detailsCol1.addField(Component.inputText("owner")
                    .ve("value", this, "actionItemData.owner", String.class)
                    .readonly(true));
        }
        else {

            detailsCol1.addField(Component.comboSelection("owner").partialSubmit(true)
                    .ve("disabled", EL.get(CONTROLLER, "replyAction"), Boolean.class)
                    .ve("value", this, "actionItemData.owner", String.class)
                    .onChange(getAttributeEL("ownerChanged"), true)
                    .addItems(ownerItems));
        }
        // Message type, priority and status combos all submit partially and write the chosen enum
        // back through their change listeners.
        detailsCol1.addField(Component.comboSelection("messageType").partialSubmit(true)
                .onChange(getAttributeEL("messageTypeChanged"), true)
                .ve("value", this, "actionItemData.messageType", ActionItemMessageType.class)
                .addItems(messageItems));

        // The shrink of 40 runs each time getComponent builds a reply layout, and it must happen
        // before the text areas read noteTAreaHeight further down.
        if(replyAction) {

            // tweak the note box size, as we have to add(shift)  the status combo box
            noteTAreaHeight -= 40;
            detailsCol1.addField(Component.comboSelection("status").partialSubmit(true)
                    .onChange(getAttributeEL("statusChanged"), true)
                    .ve("value", this, "actionItemData.status", ActionItemStatus.class)
                    .addItems(statusItems));
        }

        // For new items the complete-by date sits in the first column; for stored items it is
        // added to the second column instead.
        if(isNew) detailsCol1.addField(Component.dateSelect("completeBy").showPopup().partialSubmit(true)
                .ve("value", this, "actionItemData.completeBy", Date.class));


        // define the details panel
        FormLayoutBuilder.ColumnBuilder detailsCol2 = new FormLayoutBuilder.ColumnBuilder().widthPercent(40);

        // New items show the subject widget in the second column, under the subject type combo in
        // the first.
        if(isNew) detailsCol2.addField(msg.get(VIEW_MSG_CAT,"subject"), null, subjectSelection, InputType.TEXT);

        // add the submitter
        detailsCol2.addField(Component.inputText("submitter").readonly(true)
                .ve("value", this, "submitterName", String.class))
                // add the priority select
                .addField(Component.comboSelection("priority").partialSubmit(true)
                        .onChange(getAttributeEL("priorityChanged"), true)
                        .ve("value", this, "actionItemData.priority", ActionItemPriority.class)
                        .addItems(priorityItems));

        if(!isNew) detailsCol2.addField(Component.dateSelect("completeBy").showPopup().partialSubmit(true)
                .ve("value", this, "actionItemData.completeBy", Date.class));


        // Combines both columns under the details title; the note and response panel built next
        // shows only one text area at a time, chosen by isNoteVisible and isResponseVisible.
        FormLayoutBuilder itemDetailsPanel = Component.formLayout().localization(msg, VIEW_MSG_CAT)
                .section(msg.get(VIEW_MSG_CAT, "titleDetails"))
                .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                .addColumn(detailsCol1)
                .addColumn(detailsCol2);

        // define the note/response panel
        PanelSectionBuilder noteResponsePanel = Component.panelSection()
                .headingVE(EL.get(CONTROLLER, "notePanelTitle"))
                .items()
                // toggle note/response button for reply action
                .add(Component.button().image(ButtonImageType.SHUFFLE, msg.get(VIEW_MSG_CAT,"toggleNoteResponse")).style()
                        .margin(0, 10, 0, 0).end().actionListener(EL.get(CONTROLLER, "toggleNoteResponse"))
                        .ve("rendered", EL.get(CONTROLLER, "replyAction"), Boolean.class)
                        .build())
                        .end()
                        // note area
                        .add(Component.textarea().style()
                                .width(noteTAreaWidth).height(noteTAreaHeight).margin(0, 10, 5, 5).bgColor(WebColor.WHITE)
                                .end().resizble(false).ve("rendered", EL.get(CONTROLLER, "noteVisible"), Boolean.class)
                                .ve("value", this, "actionItemData.note", String.class))
                                // response area
                                .add(Component.textarea().style()
                                        .width(noteTAreaWidth).height(noteTAreaHeight).margin(0, 10, 5, 5).bgColor(WebColor.WHITE)
                                        .end().resizble(false).ve("rendered", EL.get(CONTROLLER, "responseVisible"), Boolean.class)
                                        .ve("value", this, "actionItemData.response", String.class))
                                        ;


                                        // define the entity selectors (initially not visible)
                                        actionDefSelector = Component.entitySelectionPanel("RC-ActionItemDefinition")
                                                .listener(this).multiSelect(false);

                                        // The subject selector starts with the current subject
                                        // type, and showSubjectSelection resets the entity type
                                        // each time it opens, so later type changes are picked up.
                                        subjectSelector = Component.entitySelectionPanel(actionItemData.getSubjectType().value())
                                                .listener(this).multiSelect(false).usedInPopup(true);

                                        // (used when changing subject)
                                        pp = Component.simplePopup("subjectSelPopupPanId").ve("rendered", this, "subjectSelectionVisible", Boolean.class);
                                        // The subject selector lives inside pp, while the
                                        // definition selector replaces the id, details and note
                                        // panels whenever actionDefSelectionVisible is true.
                                        pp.body(subjectSelector);

                                        // primary content panel
                                        return Component.panel()
                                                .size(700, 570)
                                                .add(Component.panel().style().width(700).height(538).end()
                                                        .add(pp)
                                                        .add(Component.panel().ve("rendered", EL.get(CONTROLLER, "actionDefSelectionVisible"), Boolean.class).add(actionDefSelector))
                                                        // id information
                                                        .add(Component.panel().ve("rendered", EL.not(CONTROLLER, "actionDefSelectionVisible"), Boolean.class).add(itemIdPanel))
                                                        // item details
                                                        .add(Component.panel().ve("rendered", EL.not(CONTROLLER, "actionDefSelectionVisible"), Boolean.class).add(itemDetailsPanel))
                                                        // note/response panel
                                                        .add(Component.panel().ve("rendered", EL.not(CONTROLLER, "actionDefSelectionVisible"), Boolean.class).add(noteResponsePanel)))
                                                        // buttons
                                                        .add(getButtonPanel())
                                                        .build();

    }


    // define the save\cancel button panel
    private UIComponent getButtonPanel() {

        // Lays out the save and cancel buttons in two grid columns next to a loading image that is
        // rendered only while saving is true.
        return Component.grid().cols(2)
                // buttons
                .add(Component.buttonGroup()
                        .addTitleImageButton(
                                msg.fetch(VIEW_MSG_CAT +".saveBtn"),
                                false, 
                                getAttributeEL("saveActionItem"),
                                ButtonImageType.DISK)
                                .ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class)
                                .end()
                                .addTitleImageButton(
                                        msg.fetch(VIEW_MSG_CAT +".cancelBtn"),
                                        true,
                                        getAttributeEL("cancelActionItem"),
                                        ButtonImageType.CANCEL)
                                        .ve("rendered", EL.not(getELName(), "hideCancelBtn"), Boolean.class)
                                        .ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class)
                                        .end())
                                        // saving spinner
                                        .add(Component.image().loadingImage().style().size(100, 20).padding(5, 50, 5, 100).end()
                                                .ve("rendered", getAttributeEL("saving"), Boolean.class))
                                                .build();
    }

    /**
     * Bound to the read-only submitter field; it is filled in initialize from the summary lookup.
     */
    public String getSubmitterName() { return submitterName; }
    public void setSubmitterName(String submitterName) { this.submitterName = submitterName; }

    /**
     * Returns the EL reference of this bean.
     *
     * @return the EL name of this bean.
     */
    @Override
    public String getELName() {
        // Prefix for every EL expression this bean builds; it must equal CONTROLLER, under which
        // the instance was registered.
        return CONTROLLER;
    }

    /**
     * Returns the EL reference string of the requested property, relative to this bean.
     *
     * @param attribute the name of the attribute.
     * @return a string representation of the attribute.
     */
    public String getAttributeEL(String attribute) {
        // For example, getAttributeEL("saving") builds EL.get("actionItemEditView", "saving").
        return EL.get(getELName(), attribute);
    }

    /**
     * Called by the hosting popup; close uses the stored panel.
     */
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) { this.popup = popup; }

    public ActionItemData getActionItemData() { return actionItemData; }

    /**
     * @return the assigned ActionItemId or a message indicating the id is not yet available.
     */
    public String getActionItemId() {
        // New items have no id yet, so a fixed placeholder is shown; a stored item with id 42
        // shows "42".
        return isNew ? "Data Pending" : new Long(actionItemData.getId()).toString();
    }

    /**
     * Used by the ui to determine whether to show the entity selector.
     * @return true if subject or entityDef selector visible
     */
    public boolean isSelectionVisible() { return subjectSelectorVisible || actionDefSelectorVisible; }

    /**
     * Used by the ui to determine whether to show the Note text box.
     * @return true if Note  visible, false otherwise.
     */
    public boolean isNoteVisible() { return  !actionDefSelectorVisible && (!replyAction || !responseMode); }

    /**
     * Used by the ui to determine whether to show the Response text box.
     * @return true if Response visible, false otherwise.
     */
    public boolean isResponseVisible() { return !actionDefSelectorVisible && responseMode; }

    /**
     * Bound to the render state of the toggle button and the disabled state of the owner combo.
     */
    public boolean isReplyAction() { return replyAction; }

    public void toggleNoteResponse(ActionEvent event) {
        // A reply starts in response mode and shows the response area; one toggle switches to the
        // note area.
        responseMode = !responseMode;
    }

    /**
     * Used by the ui to determine the panel title.
     * @return Response or Note title, depending on mode.
     */
    public String getNotePanelTitle() {
        // The title is recomputed on every call, so it follows responseMode without a separate
        // update.
        if(!responseMode) notePanelTitle = msg.get(VIEW_MSG_CAT, "titleNote");
        else notePanelTitle = msg.get(VIEW_MSG_CAT, "titleResponse");
        return notePanelTitle;
    }

    public boolean isSubjectDisabled() {
        // The flag is recomputed on every call: the subject is locked for replies and forwards and
        // editable otherwise.
        if(replyAction || forwardAction) subjectDisabled = true;
        else subjectDisabled = false;
        return subjectDisabled;
    }

    /**
     * Used by the UI to set the selected/readonly state of the Subject items.
     * @return true if Subject select panel visible, false otherwise.
     */
    public boolean isSubjectSelectionVisible() { return subjectSelectorVisible; }

    /**
     * Used by the UI to set the selected/readonly state of the Action Item Definitions list.
     * @return true if ActionItemDefinition list visible, false otherwise.
     */
    public boolean isActionDefSelectionVisible() { return actionDefSelectorVisible; }

    /**
     * Event listener used to trigger the subject selection pop-up chooser.
     * @param e original event object
     */
    public void onSubjectSelection(ActionEvent e) {
        // Opens the subject popup, using the subject type selected at that moment as the entity
        // type.
        showSubjectSelection(true, actionItemData.getSubjectType().value());
    }

    /**
     * Event listener used to remove the subject association.
     * Sets the subject oid to null and removes the summary entry in the ui.
     * @param e original event object
     */
    public void onSubjectRemove(ActionEvent e) {
        // Clears both the data object and the displayed summary, so a later save stores no
        // subject.
        actionItemData.setSubjectOid(null);
        subjectSelection.setOID(null);
    }

    /**
     * Only opening the selector sets the entity type and reloads its model; hiding it simply
     * clears the flag.
     */
    void showSubjectSelection(boolean isVisible, String entityType) {
        this.subjectSelectorVisible = isVisible;
        if(isVisible) {
            subjectSelector.entityType(entityType);
            subjectSelector.loadModel();
        }
    }

    /** {@inheritDoc} */

    @Override
    public void selectionApplied(EntitySelectionEvent event) {

        // if the user selected an item
        if(event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE && event.getSelection() != null && event.getSelection().size() > 0) {

            // if its a definition selection set the data object using factory value(s)
            if(event.getEntityType().equals("RC-ActionItemDefinition")) {
                // Choosing a definition replaces the whole data object with one built from that
                // definition, so the submitter has to be set again on the new object.
                actionItemData = service.createActionItemForDefinition(event.getSelection().get(0).getEntityID());
                actionItemData.setSubmitter(currentUserId);
            }
            // otherwise its a subject selection; store it
            else {
                // Any other entity type is taken as a subject choice, and the summary widget is
                // updated to show it.
                actionItemData.setSubjectOid(event.getSelection().get(0).getEntityID());
                subjectSelection.setOID(actionItemData.getSubjectOid());
            }
        }

        // if one of the closing actions was triggered, hide the selector panel
        if(event.getType().isClosingAction()) {
            // A closing action hides both selectors, whichever one was open, which re-enables the
            // buttons through isButtonsDisabled.
            actionDefSelectorVisible = false;
            subjectSelectorVisible = false;
        }
    }

    /**
     * A new subject type makes the old subject oid meaningless, so both the data and the widget
     * are cleared.
     */
    public void subjectTypeChanged(ValueChangeEvent e) {
        ActionItemSubject selection = (ActionItemSubject) e.getNewValue();
        actionItemData.setSubjectType(selection);

        // clear any previous subject association
        actionItemData.setSubjectOid(null);
        subjectSelection.setOID(null);
    }

    /**
     * This listener and the three that follow copy the chosen value into actionItemData, relying
     * on the combo values being enum constants.
     */
    public void messageTypeChanged(ValueChangeEvent e) {
        ActionItemMessageType selection = (ActionItemMessageType) e.getNewValue();
        actionItemData.setMessageType(selection);
    }

    public void priorityChanged(ValueChangeEvent e) {
        ActionItemPriority selection = (ActionItemPriority) e.getNewValue();
        actionItemData.setPriority(selection);
    }

    public void statusChanged(ValueChangeEvent e) {
        ActionItemStatus selection = (ActionItemStatus) e.getNewValue();
        actionItemData.setStatus(selection);
    }

    /**
     * The new value is the owner's login, because OwnerSelectItem uses the login as the item
     * value.
     */
    public void ownerChanged(ValueChangeEvent e) {
        actionItemData.setOwner((String) e.getNewValue());
    }

    /**
     * (UI) event listener used persist the data snapshot.
     * Displays info\error notifications to the user depending on the outcome.
     * @param event the original event (ignored)
     */
    public void saveActionItem(ActionEvent event) {

        // A missing or empty note blocks the save with a warning, before saving is set or the
        // service is called.
        try {

            if(actionItemData.getNote() == null || actionItemData.getNote().isEmpty()) {
                Notify.getInstance().show(AlertType.WARN, 
                        msg.get(VIEW_MSG_CAT, "missingNoteTitle"),
                        msg.get(VIEW_MSG_CAT, "missingNoteMessage"));
                return;
            }
            // saving is set before the service call. This disables both buttons and shows the
            // spinner, and it also makes cancelActionItem ignore clicks. On failure it is reset so
            // that the user can retry. If an exception is thrown, it is reset as well.
            saving = true;
            // The service reports the outcome through ModificationParams instead of throwing for
            // an ordinary failure.
            ModificationParams saveParams = service.saveActionItem(actionItemData);

            // On success the popup closes and the parent refreshes before the success message
            // naming the title is shown; saving stays true, so the buttons remain disabled.
            if(saveParams.isSuccess()) {
                close();
                Notify.getInstance().success(msg.fetch("actionitem.editor.save", actionItemData.getTitle()));
            }
            else {
                Notify.getInstance().error(saveParams.getResponse().getMessage());
                saving = false;
            }
        }
        catch(Exception e) {
            // The exception text is shown to the user after saving has been reset.
            e.printStackTrace();
            saving = false;
            Notify.getInstance().error(e.toString());
        }
    }

    public void cancelActionItem(ActionEvent e) {
        // Clicks during a save are ignored; otherwise the popup closes and the parent refreshes
        // just as after a save.
        if(!saving) close();
    }

    /**
     * Helper method to:
     * <ul>
     * <li>close the popup panel if one is assigned</li>
     * <li>refresh the data set of the parent handler, if one is assigned.</li>
     * </ul>
     */
    private void close() {
        // The popup closes before the parent handler refreshes its entity list.
        if(popup != null) popup.close();
        if(parentHandler != null) parentHandler.refresh();
    }

    /**
     * Bound to the render state of the loading image.
     */
    public boolean isSaving() { return saving; }

    /**
     * The buttons are disabled while saving, while editorDisabled is set, or while either entity
     * selector is open.
     */
    public boolean isButtonsDisabled() { return saving || editorDisabled || isSelectionVisible(); }

    /**
     * Bound through EL.not, so the cancel button is rendered only when this is false.
     */
    public boolean isHideCancelBtn() { return hideCancel; }

    public boolean isEditorDisabled() { return editorDisabled; }


    /**
     * Function used to map the users available for assignment to select items.
     */
    static class OwnerSelectItem implements ISelectItemFunction<IAuthPortletUser> {

        /**
         * Maps the respective entry as a select item.
         *
         * @param item the item to be mapped.
         * @return the generated select item.
         */
        @Override
        public SelectItem apply(IAuthPortletUser item) { 
            return new SelectItem(item.getRedcellLogin(), item.getFullName()); 
        }
    }

    /**
     * Uses the enum constant itself as the value, with its display text as the label, so the combo
     * can bind straight to the enum-typed property.
     */
    static class SubjectTypeSelectItem implements ISelectItemFunction<ActionItemSubject> {

        @Override
        public SelectItem apply(ActionItemSubject item) { 
            return new SelectItem(item, item.valueDisplay()); 
        }
    }

    /**
     * Builds priority items the same way, with the constant as the value and its display text as
     * the label.
     */
    static class PrioritySelectItem implements ISelectItemFunction<ActionItemPriority> {
        @Override
        public SelectItem apply(ActionItemPriority item) { 
            return new SelectItem(item, item.valueDisplay()); 
        }
    }

    /**
     * Builds message type items the same way, with the constant as the value and its display text
     * as the label.
     */
    static class MessageTypeSelectItem implements ISelectItemFunction<ActionItemMessageType> {
        @Override
        public SelectItem apply(ActionItemMessageType item) { 
            return new SelectItem(item, item.valueDisplay()); 
        }
    }

    /**
     * Builds status items the same way, with the constant as the value and its display text as the
     * label.
     */
    static class StatusSelectItem implements ISelectItemFunction<ActionItemStatus> {
        @Override
        public SelectItem apply(ActionItemStatus item) { 
            return new SelectItem(item, item.valueDisplay()); 
        }
    }

    /**
     * Returns no loading text for the async component.
     */
    @Override
    public String getLoadingText() { return null; }

    /**
     * Does nothing, because all data is already loaded in initialize when the editor is created.
     */
    @Override
    public void initDataModel() {}
}
