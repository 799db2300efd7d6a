/*
 * Edits one member of an automation event rule: an entity picker that sets the member's OID, plus
 * two paginated tables of data overrides, one for filter criteria and one for action parameters.
 * create registers the instance under its EL name and copies the member's override lists into
 * working lists. getComponent builds the UI, which reaches this object's getters and action
 * methods through EL expressions. Add and edit buttons open an EventRuleOverrideValuePanel in a
 * popup, and that panel calls invokeAction to append a row or replace the row at the remembered
 * edit index. applyAction writes the working lists back into the member and passes it to the
 * caller's listener with ADD or UPDATE, while cancelAction passes CANCEL.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRuleDefs;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.DataOverride;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleMember;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Acts as the EL controller for its own widgets, as the listener for the entity picker, and as the
 * receiver of results from the override popup, which is why it implements IActionController for
 * DataOverride while reporting EventRuleMember results to its own listener.
 */
public class EventRuleMemberDetailsPanel implements ICustomComponent<UIComponent>, IController, IEntitySelectorListener, IActionController<DataOverride>  {
    /**
     * The registry key and the prefix of every EL expression built here; getELName returns the
     * same value, so renaming it changes both at once.
     */
    private static final String CONTROLLER = "eprMemberDetail";

    /**
     * Message category for the labels, titles and validation texts of this panel.
     */
    private static final String VIEW_MSG_CAT = "view.eventrule.member.detail";
    private static final int POPUP_WIDTH = 725;
    private static final int POPUP_HEIGHT = 620;
    private static final String infoImage = "/images/job/info.png";

    /**
     * Created only once, in getComponent; it shows the chosen entity, and its action expression
     * calls onEntitySelection to open the picker.
     */
    private SummarySelection entSummarySelect;

    /**
     * Built once, in getComponent, and reused so the picker keeps its loaded model across rebuilds
     * of the panel.
     */
    private EntitySelectionView.EntitySelectionViewBuilder entitySelector;

    private IMessages msg = MessageFactory.loadByType("NotificationMapping");

    private BeanTableBuilder criteriaOverrideTable;
    private BeanTableBuilder actionParamOverrideTable;

    /**
     * Working copy of the member's criteria overrides that the table binds to; adds and edits
     * change only this list until applyAction writes it into the member, while row deletes and
     * remove-all also update the member at once.
     */
    private List<DataOverride> criteriaOverrides;
    /**
     * Working copy of the member's action-parameter overrides, handled the same way as the
     * criteria list.
     */
    private List<DataOverride> actionParamOverrides;

    private AutomationRule eventRuleData;
    private EventRuleMember memberData;

    /**
     * ADD or UPDATE, chosen from isNew in initialize or setMemberData, and passed to the listener
     * by applyAction.
     */
    private ACTION action;
    /**
     * Bound to the rendered flag of the entity-picker popup; onEntitySelection sets it and a
     * closing selection event clears it.
     */
    private boolean selectingEntity;

    private IActionController<EventRuleMember> actionListener;

    /**
     * Row being edited in the criteria table, or -1 while a new row is being added; an UPDATE in
     * invokeAction replaces the element at this index.
     */
    private int editIndexCriteria;
    private int editIndexActionParam;

    private EventRuleOverrideValuePanel overrideValuePanel;
    private String panelTitle;

    /**
     * Rebuilt on each getComponent call; loadPopup fills its header and body, so getComponent has
     * to run before any add or edit action.
     */
    private SimplePopupBuilder popupPanel;
    private boolean popupPanelVisible;

    private EventRuleFilterPanel<AutomationRule> filterPanel;

    /**
     * Entity types offered by the picker; the static block fills it once when the class loads.
     */
    private static final List<String> validEntityTypes = new ArrayList<>();

    static {
        validEntityTypes.add("EquipmentManager");
        validEntityTypes.add("NFV-NetworkServiceRecord");
        validEntityTypes.add("NFV-VnfRecord");
        validEntityTypes.add("NFV-VirtualLinkRecord");
        validEntityTypes.add("NFV-PnfRecord");
        validEntityTypes.add("NFV-VduRecord");
    }

    /**
     * Registers a new instance under CONTROLLER so the EL expressions resolve to it, then
     * initializes it; isNew picks ADD rather than UPDATE for the later apply.
     */
    public static EventRuleMemberDetailsPanel create(IActionController<EventRuleMember> actionListener, EventRule eventRuleData,
                                                 EventRuleMember memberData, EventRuleFilterPanel<AutomationRule> filterPanel,
                                                 boolean isNew) {
        EventRuleMemberDetailsPanel view = (EventRuleMemberDetailsPanel) ComponentRegistry.register(CONTROLLER, new EventRuleMemberDetailsPanel());
        view.initialize(actionListener, eventRuleData, memberData, filterPanel, isNew);
        return view;
    }

    /**
     * Any exception, including the one for a rule that is not an AutomationRule, is caught below
     * and only printed, so in that case the working lists stay unset.
     */
    private void initialize(IActionController<EventRuleMember> actionListener, EventRule eventRuleData, EventRuleMember memberData,
                            EventRuleFilterPanel<AutomationRule> filterPanel, boolean isNew) {
        try {
            this.actionListener = actionListener;
            if ( ! (eventRuleData instanceof AutomationRule)) {
                throw new IllegalStateException("Explicit membership only supported for automation rules");
            }
            this.eventRuleData = (AutomationRule) eventRuleData;
            this.memberData = memberData;
            this.filterPanel = filterPanel;
            action = ACTION.UPDATE;
            if ( isNew ) {
                action = ACTION.ADD;
            }

            // criteria override table
            loadCriteriaOverrideTable();

            // action param override table
            loadActionParamOverrideTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tables and the override popup are rebuilt on every call, whereas the entity picker and
     * summary field are made once and reused, so a chosen entity survives a rebuild; the sections
     * are added top to bottom as picker popup, properties, criteria, action parameters, override
     * popup, then apply and cancel.
     */
    @Override
    public UIComponent getComponent() {
        //-----------------------
        // Criteria Attribute Overrides
        //-----------------------
        buildCriteriaOverrideTable();

        PanelSectionBuilder criteriaOverridePanel = Component.panelSection()
                .heading(msg.get(VIEW_MSG_CAT, "titleCriteriaOverride"))
                .items()
                .add(getCriteriaOverrideButtonPanel())
                .end()
                .add(criteriaOverrideTable)
                .add(Component.image().imagePath(infoImage).style().margin(new int[]{5, 5, 0, 5}).end())
                .add(Component.text().value(msg.get(VIEW_MSG_CAT, "infoCriteriaOverride")));

        //-----------------------
        // Action Parameter Overrides
        //-----------------------
        buildActionParamOverrideTable();

        PanelSectionBuilder actionParamOverridePanel = Component.panelSection()
                .heading(msg.get(VIEW_MSG_CAT, "titleActionParamOverride"))
                .items()
                .add(getActionParamOverrideButtonPanel())
                .end()
                .add(actionParamOverrideTable)
                .add(Component.image().imagePath(infoImage).style().margin(new int[]{5, 5, 0, 5}).end())
                .add(Component.text().value(msg.get(VIEW_MSG_CAT, "infoActionParamOverride")));

        if (null == entitySelector) {
            entitySelector = Component.entitySelectionPanel(validEntityTypes).usedInPopup(true).listener(this).multiSelect(false);
        }

        if (null == entSummarySelect) {
            // Clicking this field runs onEntitySelection through the EL expression; it is marked
            // required for the form.
            entSummarySelect = new SummarySelection("sumSelectEPRMemberDefId", null, EL.get(CONTROLLER,"onEntitySelection"), 40);
            entSummarySelect.setRequired(true);
            // For an existing member, the field starts on the member's current OID.
            if (memberData != null && memberData.getMemberOID() != null) {
                entSummarySelect.setOID(memberData.getMemberOID());
            }
        }

        FormLayoutBuilder entitySelectionPanel = Component.formLayout().localization(msg, VIEW_MSG_CAT)
                .section(msg.get(VIEW_MSG_CAT, "titleProperties"))
                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                .column()
                .addField(true, msg.get(VIEW_MSG_CAT, "entity"), null, null, entSummarySelect, InputType.SUMMARY_SELECTION)
                .end();

        // popup for editing override values
        popupPanel = Component.simplePopup("overridePPId").ve("rendered", EL.get(CONTROLLER, "popupPanelVisible"), Boolean.class);

        // The picker popup is shown only while selectingEntity is true.
        return Component.panel().size(POPUP_WIDTH, POPUP_HEIGHT).
                add( Component.simplePopup("selectEntityAsMemberId").ve("rendered", EL.get(CONTROLLER, "selectingEntity"), Boolean.class).body(entitySelector) ).
                add(entitySelectionPanel).
                add(criteriaOverridePanel).
                add(actionParamOverridePanel).
                add(popupPanel).
                add(getButtonPanel()).build();
    }

    /**
     * Both buttons call back into applyAction and cancelAction on this controller.
     */
    private UIComponent getButtonPanel() {
        return Component.buttonGroup().
                addButton(ButtonType.APPLY, EL.get(CONTROLLER, "applyAction")).end().
                addButton(ButtonType.CANCEL, EL.get(CONTROLLER, "cancelAction")).end().build();
    }

    /**
     * The last column reuses the name property only to host the edit and delete buttons, whose
     * clicks go to tableRowButtonFilterCriteria; rows come from getCriteriaOverrides, four per
     * page, sorted by name.
     */
    private void buildCriteriaOverrideTable() {
        criteriaOverrideTable = Component.table().bean("actionsTableCriteriaOverride").defaultSortColumn("name")
                .column("name", msg.get(VIEW_MSG_CAT, "tableColCritAttrName"))
                .column("valueString", msg.get(VIEW_MSG_CAT, "tableColCritOverrideVal"))
                .column("name", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableRowButtonFilterCriteria"), TableCellButton.CellButton.EDIT, TableCellButton.CellButton.DELETE))
                .modelEL(EL.get(CONTROLLER, "criteriaOverrides")).paginated(4).style(SkinType.DEFAULT);
    }

    /**
     * Same layout as the criteria table with an extra category column; row buttons go to
     * tableRowButtonActionParam and rows come from getActionParamOverrides.
     */
    private void buildActionParamOverrideTable() {
        actionParamOverrideTable = Component.table().bean("actionsTableParamOverride").defaultSortColumn("name")
                .column("category", msg.get(VIEW_MSG_CAT, "tableColActionName"))
                .column("name", msg.get(VIEW_MSG_CAT, "tableColActionParamName"))
                .column("valueString", msg.get(VIEW_MSG_CAT, "tableColActionParamOverrideVal"))
                .column("name", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableRowButtonActionParam"), TableCellButton.CellButton.EDIT, TableCellButton.CellButton.DELETE))
                .modelEL(EL.get(CONTROLLER, "actionParamOverrides")).paginated(4).style(SkinType.DEFAULT);
    }

    /**
     * Copies element by element into a new ArrayList so table edits do not touch the member's own
     * list; with a null member the field keeps whatever it held before.
     */
    private void loadCriteriaOverrideTable() {
        if ( memberData != null ) {
            List<DataOverride> criteriaOverrideList = memberData.getCriteriaOverrides();
            criteriaOverrides = new ArrayList<DataOverride>();

            for ( DataOverride dataOverride : criteriaOverrideList ) {
                criteriaOverrides.add(dataOverride);
            }
        }
    }

    /**
     * Same copy as for the criteria list, applied to the action-parameter overrides.
     */
    private void loadActionParamOverrideTable() {
        if ( memberData != null ) {
            List<DataOverride> actionParamOverrideList = memberData.getActionParamOverrides();
            actionParamOverrides = new ArrayList<DataOverride>();

            for ( DataOverride dataOverride : actionParamOverrideList ) {
                actionParamOverrides.add(dataOverride);
            }
        }
    }

    /**
     * The add button is never disabled; remove-all is disabled while the criteria list is null or
     * empty, through the bound getters.
     */
    private ButtonGroupBuilder getCriteriaOverrideButtonPanel() {
        return Component.buttonGroup().
                addTitleButton(msg.get(VIEW_MSG_CAT, "addCriteriaBtn"), true, EL.get(CONTROLLER, "addCriteriaRowAction"), null)
                .ve("disabled", EL.get(CONTROLLER, "addCriteriaBtnDisabled"), Boolean.class)
                .end().
                addTitleButton(msg.get(VIEW_MSG_CAT, "removeAllCriteriaBtn"), true, EL.get(CONTROLLER, "removeAllCriteriaRowsAction"), null)
                .ve("disabled", EL.get(CONTROLLER, "removeAllCriteriaDisabled"), Boolean.class)
                .end();
    }

    /**
     * Same pair of buttons for the action-parameter table, bound to its own action methods and
     * disabled-state getters.
     */
    private ButtonGroupBuilder getActionParamOverrideButtonPanel() {
        return Component.buttonGroup().
                addTitleButton(msg.get(VIEW_MSG_CAT, "addActionParamBtn"), true, EL.get(CONTROLLER, "addActionParamRowAction"), null)
                .ve("disabled", EL.get(CONTROLLER, "addActionParamBtnDisabled"), Boolean.class)
                .end().
                addTitleButton(msg.get(VIEW_MSG_CAT, "removeAllActionParamBtn"), true, EL.get(CONTROLLER, "removeAllActionParamRowsAction"), null)
                .ve("disabled", EL.get(CONTROLLER, "removeAllActionParamDisabled"), Boolean.class)
                .end();
    }

    /**
     * Index -1 marks an add, so a stray UPDATE would not hit an existing row; the new override is
     * tagged FILTER_CRITERIA so invokeAction routes it to the criteria list.
     */
    public void addCriteriaRowAction(ActionEvent e ) {
        editIndexCriteria = -1;

        DataOverride dataOverride = new DataOverride();
        dataOverride.setOverrideType(IEventRuleDefs.OverrideType.FILTER_CRITERIA);

        overrideValuePanel = EventRuleOverrideValuePanel.create(this, eventRuleData, memberData, dataOverride, filterPanel, true);

        panelTitle = msg.get(VIEW_MSG_CAT, "title.new");

        // The popup has to be filled before it is made visible so it shows the new panel and
        // title.
        loadPopup();
        setPopupPanelVisible(true);
    }

    /**
     * Same as the criteria add, but the override is tagged ACTION_PARAM so invokeAction appends it
     * to the action-parameter list.
     */
    public void addActionParamRowAction(ActionEvent e ) {
        editIndexActionParam = -1;

        DataOverride dataOverride = new DataOverride();
        dataOverride.setOverrideType(IEventRuleDefs.OverrideType.ACTION_PARAM);

        overrideValuePanel = EventRuleOverrideValuePanel.create(this, eventRuleData, memberData, dataOverride, filterPanel, true);

        panelTitle = msg.get(VIEW_MSG_CAT, "title.new");

        loadPopup();
        setPopupPanelVisible(true);
    }

    /**
     * Depends on popupPanel having been built by getComponent and on overrideValuePanel and
     * panelTitle being set by the calling action.
     */
    private void loadPopup() {
        popupPanel.header(null, null, panelTitle);
        popupPanel.body(overrideValuePanel.getComponent());
    }

    public void setPopupPanelVisible(boolean popupPanelVisible) {
        this.popupPanelVisible = popupPanelVisible;
    }

    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    /**
     * Returns null for every action and model, so every override returned by the popup is
     * accepted.
     */
    @Override
    public String validateAction(ACTION action, DataOverride model) {
        return null;
    }

    /**
     * Called back by the override popup; the override type, not the button that opened the popup,
     * picks the list. ADD appends only when the override has an id, and UPDATE replaces the
     * element at the stored index: editing criteria row 2 sets editIndexCriteria to 2, so the
     * edited clone replaces element 2. Other actions skip the switch, and every path that does not
     * throw closes the popup.
     */
    @Override
    public void invokeAction(ACTION action, DataOverride overrideData) {
        try {
            switch ( action ) {
            case ADD:
                if ( overrideData.getId() != null ) {
                    if ( overrideData.getOverrideType() == IEventRuleDefs.OverrideType.FILTER_CRITERIA ) {
                        criteriaOverrides.add(overrideData);
                    } else if ( overrideData.getOverrideType() == IEventRuleDefs.OverrideType.ACTION_PARAM ) {
                        actionParamOverrides.add(overrideData);
                    }
                }
                break;

            case UPDATE:
                if ( overrideData.getOverrideType() == IEventRuleDefs.OverrideType.FILTER_CRITERIA ) {
                    criteriaOverrides.set(editIndexCriteria, overrideData);
                } else if ( overrideData.getOverrideType() == IEventRuleDefs.OverrideType.ACTION_PARAM ) {
                    actionParamOverrides.set(editIndexActionParam, overrideData);
                }
                break;
            }
            setPopupPanelVisible(false);
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

    /**
     * Clears the working list and writes it into the member immediately rather than waiting for
     * applyAction.
     */
    public void removeAllCriteriaRowsAction(ActionEvent e ) {
        criteriaOverrides.clear();
        memberData.setCriteriaOverrides(criteriaOverrides);
    }

    public void removeAllActionParamRowsAction(ActionEvent e ) {
        actionParamOverrides.clear();
        memberData.setActionParamOverrides(actionParamOverrides);
    }

    /**
     * Both add buttons stay enabled in all states.
     */
    public boolean isAddCriteriaBtnDisabled() {
        return false;
    }

    public boolean isAddActionParamBtnDisabled() {
        return false;
    }

    /**
     * CollectionUtils.isEmpty treats a null list as empty, so the button is disabled before any
     * list is loaded.
     */
    public boolean isRemoveAllCriteriaDisabled() {
        if ( CollectionUtils.isEmpty(criteriaOverrides) ) {
            return true;
        }
        return false;
    }

    public boolean isRemoveAllActionParamDisabled() {
        if ( CollectionUtils.isEmpty(actionParamOverrides) ) {
            return true;
        }
        return false;
    }

    /**
     * Reads the clicked button and row from the request parameters actionId and rowIndex; an
     * unknown button name or a non-numeric row makes valueOf or parseInt throw. DELETE removes the
     * row from the working list and from the member by its id; EDIT hands a clone to the popup, so
     * the table row stays unchanged until invokeAction replaces it, and an empty list passes a
     * null override.
     */
    public void tableRowButtonFilterCriteria(ActionEvent e ) {
        TableCellButton.CellButton buttonClicked = TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        switch ( buttonClicked ) {
        case DELETE:
            DataOverride deletedOverride = criteriaOverrides.remove(rowIndex);
            memberData.removeCriteriaOverride(deletedOverride.getId());
            break;
        case EDIT:
            DataOverride overrideData = null;
            if ( CollectionUtils.isNotEmpty(criteriaOverrides) ) {
                DataOverride overrideDataOrig = criteriaOverrides.get(rowIndex);
                if ( overrideDataOrig != null ) {
                    overrideData = overrideDataOrig.clone();
                }
            }
            overrideValuePanel = EventRuleOverrideValuePanel.create(this, eventRuleData, memberData, overrideData, filterPanel, false);
            panelTitle = msg.get(VIEW_MSG_CAT, "title.edit");

            loadPopup();
            // Stored before the popup becomes visible, so the UPDATE callback finds the right row.
            editIndexCriteria = rowIndex;
            setPopupPanelVisible(true);
            break;
        }
    }

    /**
     * Same handling as tableRowButtonFilterCriteria, applied to the action-parameter list and its
     * edit index.
     */
    public void tableRowButtonActionParam(ActionEvent e ) {
        TableCellButton.CellButton buttonClicked = TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        switch ( buttonClicked ) {
        case DELETE:
            DataOverride deletedOverride = actionParamOverrides.remove(rowIndex);
            memberData.removeActionParamOverride(deletedOverride.getId());
            break;
        case EDIT:
            DataOverride overrideData = null;
            if ( CollectionUtils.isNotEmpty(actionParamOverrides) ) {
                DataOverride overrideDataOrig = actionParamOverrides.get(rowIndex);
                if ( overrideDataOrig != null ) {
                    overrideData = overrideDataOrig.clone();
                }
            }
            overrideValuePanel = EventRuleOverrideValuePanel.create(this, eventRuleData, memberData, overrideData, filterPanel, false);
            panelTitle = msg.get(VIEW_MSG_CAT, "title.edit");

            loadPopup();
            editIndexActionParam = rowIndex;
            setPopupPanelVisible(true);
            break;
        }
    }

    /**
     * Model of the criteria table through its EL expression; returns the working list itself, not
     * a copy.
     */
    public List<DataOverride> getCriteriaOverrides() {
        return criteriaOverrides;
    }

    /**
     * Model of the action-parameter table, likewise returning the working list itself.
     */
    public List<DataOverride> getActionParamOverrides() {
        return actionParamOverrides;
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Builds an EL expression for any attribute of this controller under the same name as
     * getELName.
     */
    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    /**
     * Switches the panel to another member and reloads both working lists from it; errors are
     * printed, not rethrown.
     */
    public void setMemberData(EventRuleMember memberData, boolean isNew) {
        try {
            this.memberData = memberData;
            action = ACTION.UPDATE;
            if ( isNew ) {
                action = ACTION.ADD;
            }
            loadCriteriaOverrideTable();
            loadActionParamOverrideTable();
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the member, which holds the chosen OID at once but gets the working lists only in
     * applyAction.
     */
    public EventRuleMember getMemberData() {
        return memberData;
    }

    public void setSelectingEntity(boolean selectingEntity) {
        this.selectingEntity = selectingEntity;
    }

    public boolean isSelectingEntity() {
        return selectingEntity;
    }

    /**
     * A single selection takes the first bean's entity ID as the member OID and shows it in the
     * summary field; any closing event type, whether or not it selected something, hides the
     * picker popup.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        try {
            if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
                List<BeanEntity> beans = event.getSelection();
                if (null != beans && !beans.isEmpty()) {
                    BeanEntity beanEntity = beans.get(0);
                    String entityOID = beanEntity.getEntityID();
                    memberData.setMemberOID(entityOID);
                    entSummarySelect.setOID(entityOID);
                    entSummarySelect.setRequired(true);
                }
            }

            if (event.getType().isClosingAction()) {
                this.selectingEntity = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a member OID an error is shown and the listener is not called; otherwise both
     * working lists are written into the member before the listener gets it with ADD or UPDATE.
     * With no listener nothing happens.
     */
    public void applyAction(ActionEvent event) {
        boolean valid = true;

        if ( memberData.getMemberOID() == null ) {
            Notify.getInstance().error(msg.fetch("view.eventrule.member.detail.validation.memberOIDEmpty"));
            valid = false;
        }

        try {
            if ( valid && actionListener != null ) {
                memberData.setActionParamOverrides(actionParamOverrides);
                memberData.setCriteriaOverrides(criteriaOverrides);

                actionListener.invokeAction(action, memberData);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends CANCEL with the member as it stands; the working lists are not written back first.
     */
    public void cancelAction( ActionEvent event ) {
        try {
            if ( actionListener != null ) {
                actionListener.invokeAction(ACTION.CANCEL, memberData);
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

    /**
     * entitySelector is built in getComponent, so this needs the panel to have been rendered; it
     * shows the picker popup and then loads its model.
     */
    public void onEntitySelection( ActionEvent e) {
        this.selectingEntity = true;
        this.entitySelector.loadModel();
    }
}
