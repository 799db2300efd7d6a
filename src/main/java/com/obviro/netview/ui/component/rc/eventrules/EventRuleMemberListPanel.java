/*
 * A wizard step that lists, adds, edits and removes the explicit members of an event rule. The
 * static create registers a new instance under the name "eprMemberList" and stores the message
 * bundle, editor controller and filter panel. The wizard's create(accessor, handler) then copies
 * the rule's explicit members into two parallel lists (domain members and table rows) and builds
 * the panel once. Row buttons and the add button open an EventRuleMemberDetailsPanel in a popup,
 * and that panel calls back into invokeAction to write the result into the rule and both lists.
 * The two lists must stay index-aligned, because a table row index is used directly to look up its
 * member.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.netview.ui.composite.table.builder.AbstractTableBuilder;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleMember;
import com.obviro.web.component.builders.core.ButtonBuilder;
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

import org.apache.commons.collections.CollectionUtils;

/**
 * T is only used for the handler type; the model is cast to EventRule, so any subclass works the
 * same way.
 */
public class EventRuleMemberListPanel<T extends EventRule> extends AbstractWizardStep<T> implements IActionController<EventRuleMember> {
    /**
     * Registry name, also used as the first part of the EL bindings for the table model, the row
     * buttons and popup visibility; the add and remove-all buttons bind through the accessor
     * passed to the wizard's create instead.
     */
    private static final String CONTROLLER = "eprMemberList";
    private static final String VIEW_MSG_CAT = "view.eventrule.member";
    private IMessages msg;

    private String panelTitle;
    private String accessor;

    // domain objects
    private EventRule eventRuleData;
    /**
     * Same order and length as memberTableEntries; entry i here is the member shown in table row
     * i.
     */
    private List<EventRuleMember> memberDataItems;
    private List<MemberTableEntry> memberTableEntries;

    private boolean readOnly;

    // UI components
    private PanelBuilder rootPanel;
    private PanelBuilder memberPanel;
    private PanelBuilder memberTablePanel;
    private AbstractTableBuilder<?> memberTable;

    // popup panel
    private SimplePopupBuilder popupPanel;
    /**
     * Read by the popup's "rendered" binding, so flipping it shows or hides the details popup on
     * the next render.
     */
    private boolean popupPanelVisible;

    private EventRuleMemberDetailsPanel memberDetailPanel;
    /**
     * Row currently being edited; set to -1 while adding, when no existing row is targeted.
     */
    private int editIndex;

    private IEditorStateController editorController;

    private ButtonBuilder addButton;
    private ButtonBuilder removeAllButton;

    /**
     * Starts false, so both buttons are disabled until toggleExpicitMembership(true) is called.
     */
    private boolean buttonsEnabled;

    private EventRuleFilterPanel<AutomationRule> filterPanel;


    /**
     * The instance must come from this factory, since the EL bindings look it up by the registered
     * name rather than by the accessor.
     */
    public static EventRuleMemberListPanel create(EventRule ruleData, EventRuleFilterPanel<AutomationRule> filterPanel, IEditorStateController editorController) {
        final EventRuleMemberListPanel view = (EventRuleMemberListPanel) ComponentRegistry.register(CONTROLLER, new EventRuleMemberListPanel<>());
        view.initialize(ruleData, filterPanel, editorController);
        return view;
    }

    private void initialize(EventRule ruleData, EventRuleFilterPanel<AutomationRule> filterPanel, IEditorStateController editorController) {
        try {
            this.msg = MessageFactory.loadByType("NotificationMapping");
            this.editorController = editorController;
            this.filterPanel      = filterPanel;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UIComponent create(String accessor, IWizardDataHandler<T> handler) {
        // Table data is reloaded on every call, but the panel itself is built only on the first
        // call; the table model is bound by EL, so it still shows the fresh list.
        this.accessor = accessor;
        eventRuleData = (EventRule) handler.getModel();
        loadMembersTable();
        // A non-null, non-empty owner marks the step read-only; the flag is never set back to
        // false here.
        if((eventRuleData.getOwner()!= null) && !eventRuleData.getOwner().isEmpty()){
            readOnly= true;
        }

        return createPanel();
    }

    private UIComponent createPanel() {
        // Built only once; later calls reuse the cached builder tree and just call build() again.
        if (rootPanel == null) {
            try {
                if (memberTablePanel == null) {
                     memberTablePanel = Component.panel().retain();
                }
                memberTable = buildMembersTable();
                memberTablePanel.add(memberTable);

                addButton = Component.button(ButtonType.ADD)
                            .actionListener(EL.get(accessor,  "addMemberAction"))
                            .ve("disabled", EL.get(accessor, "buttonsDisabled"), Boolean.class);

                removeAllButton = Component.button().titleButton(msg.get("view.eventrule.member", "removeAllBtn"),
                		true, EL.get(accessor, "removeAllMembersAction"), null)
                        .ve("disabled", EL.get(accessor, "buttonsDisabled"), Boolean.class);

                memberPanel = Component.panel().add(Component.panel().add(
                                        Component.panelSection()
                                        .heading(msg.get("view.eventrule.member", "title"))
                                        .items()
                                            .add(addButton)
                                            .add(removeAllButton)
                                        .end()
                                        .add(memberTablePanel))
                );

                // Placeholder body; addMemberAction and tableAction replace it with a panel for
                // the specific member.
                memberDetailPanel = new EventRuleMemberDetailsPanel();

                popupPanel = Component.simplePopup("memberPPId")
                        .ve("rendered", EL.get(CONTROLLER, "popupPanelVisible"), Boolean.class);
                popupPanel.body(memberDetailPanel.getComponent());

                rootPanel = Component.panel()
                        .add(memberPanel.retain())
                        .add(popupPanel);

            } catch (Throwable e) {
                // Any failure leaves a root panel holding only an error label, and because
                // rootPanel is then non-null, later calls do not retry the build.
                e.printStackTrace();
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return rootPanel.build();
    }

    /**
     * Creates new lists on each call; a null or empty member list yields two empty lists. With
     * members A, B, C, both lists get indexes 0 to 2 in the rule's order.
     */
    private void loadMembersTable() {
        // derive table data from eventRuleData
        memberTableEntries = Lists.newArrayList();
        memberDataItems = Lists.newArrayList();
        List<EventRuleMember> explicitMembers = eventRuleData.getExplicitMembers();
        if (CollectionUtils.isNotEmpty(explicitMembers)) {
            for (EventRuleMember member : explicitMembers) {
                memberDataItems.add(member);
                memberTableEntries.add(new MemberTableEntry(member.getMemberOID(),
                        member.getCriteriaOverridesSummary(),
                        member.getActionParamOverridesSummary()));
            }
        }
    }

    /**
     * The entityOid property feeds two columns: a summary column and an action column whose edit
     * and delete buttons call tableAction. Rows show 18 per page.
     */
    private AbstractTableBuilder<?> buildMembersTable() {
        BeanTableBuilder tbl = null;
        tbl = Component.table()
                .bean("memberTable")
                .defaultSortColumn("entityOid")
                .column("entityOid", msg.get(VIEW_MSG_CAT, "entityNameCol"), UserColumnFunctions.summary())
                .column("criteriaOverrides", msg.get(VIEW_MSG_CAT, "criteriaCol"), 180)
                .column("actionParamOverrides", msg.get(VIEW_MSG_CAT, "actionParamCol"), 180)
                .column("entityOid", MessageFactory.get("tablecolumn.action"),
                		UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"),
                				UserColumnFunctions.TableCellButton.CellButton.EDIT,
                				UserColumnFunctions.TableCellButton.CellButton.DELETE), 100)
                .modelEL(EL.get(CONTROLLER, "memberTableEntries"))
                .paginated(18)
                .style(SkinType.DEFAULT);

        return tbl;
    }

    /**
     * Empties both lists and hands the emptied member list to the rule as its explicit members,
     * flagging the members as edited.
     */
    public void removeAllMembersAction(ActionEvent e) {
        memberTableEntries.clear();
        memberDataItems.clear();
        eventRuleData.setExplicitMembers(memberDataItems);
        eventRuleData.setExplicitMembersEdited(true);
    }

    public List<MemberTableEntry> getMemberTableEntries() {
        return memberTableEntries;
    }

    @Override
    public Integer getStep() {
        // Backed by the step field inherited from AbstractWizardStep.
        return step;
    }

    @Override
    public void setStep(int stepIndex) {
        this.step = stepIndex;
    }

    @Override
    public String getTitle() {
        return msg.get(VIEW_MSG_CAT,"tab");
    }

    /**
     * This step never blocks wizard navigation.
     */
    @Override
    public boolean validate() {
        return true;
    }

    /**
     * Defines the behavior when an action in the table is requested.
     *
     * - Edit opens the designated member panel with the row selected.
     * - Delete removes that row from the member's list.
     *
     * @param e The event context
     */
    public void tableAction(ActionEvent e) {
        /* extract clicked button and row index */
        final UserColumnFunctions.TableCellButton.CellButton buttonClicked =
                UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));

        // fetch row index so that we can remove member
        final int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        // actionId and rowIndex come from the request; an unknown button name makes valueOf throw
        // IllegalArgumentException, and a non-numeric index makes parseInt throw
        // NumberFormatException.
        switch (buttonClicked) {
            case DELETE:
                // Removes the same index from both lists so they stay aligned. With rows A, B, C,
                // deleting index 1 drops B, and C moves to index 1 in both lists. The rule itself
                // is updated by OID, not by index.
                MemberTableEntry removedEntry = memberTableEntries.remove(rowIndex);
                // keep memberDataItems aligned with the table rows for later edits
                memberDataItems.remove(rowIndex);
                eventRuleData.removeMember(removedEntry.getEntityOid());
                eventRuleData.setExplicitMembersEdited(true);
                break;

            case EDIT:
                // fetch existing member and clone it because we don't know for sure that the "Cancel" will be clicked by the user - as
                // we don't want to mess up eventRuleData with any changes
                EventRuleMember memberData = null;
                // If no member data is held, memberData stays null and the details panel is
                // created with null.
                if (CollectionUtils.isNotEmpty(memberDataItems)) {
                    EventRuleMember memberDataOrig = memberDataItems.get(rowIndex);
                    if (memberDataOrig != null) {
                        memberData = memberDataOrig.clone();
                    }
                }
                memberDetailPanel = EventRuleMemberDetailsPanel.create(this, eventRuleData, memberData, filterPanel, false);
                panelTitle = msg.get(VIEW_MSG_CAT,"title.edit");
                loadPopup();
                // Stored so that an UPDATE arriving later in invokeAction writes back to this same
                // row.
                editIndex = rowIndex;
                setPopupPanelVisible(true);
                // The editor stays disabled while the popup is open; invokeAction enables it
                // again.
                editorController.setState(IEditorStateController.STATE.DISABLED);
                break;

            default:
                break;
        }
    }

    @Override
    public void invokeAction(ACTION action, EventRuleMember memberData) {
        try {
            switch (action) {
                case UPDATE:
                    eventRuleData.setExplicitMembersEdited(true);
                    eventRuleData.addOrUpdateExplicitMember(memberData);
                    memberDataItems.set(editIndex, memberData);
                    // The existing row object is changed in place, so the table shows the new OID
                    // and summaries without rebuilding its list.
                    MemberTableEntry tableEntry = memberTableEntries.get(editIndex);
                    tableEntry.setEntityOid(memberData.getMemberOID());
                    tableEntry.setCriteriaOverrides(memberData.getCriteriaOverridesSummary());
                    tableEntry.setActionParamOverrides(memberData.getActionParamOverridesSummary());
                    break;

                case ADD:
                    // An added member without an OID changes nothing, but the popup still closes
                    // below.
                    if(memberData.getMemberOID() != null){
                        eventRuleData.setExplicitMembersEdited(true);
                        eventRuleData.addOrUpdateExplicitMember(memberData);
                        MemberTableEntry entry = new MemberTableEntry(memberData.getMemberOID(),
                                memberData.getCriteriaOverridesSummary(), memberData.getActionParamOverridesSummary());
                        memberTableEntries.add(entry);
                        memberDataItems.add(memberData);
                    }
                    break;

                default:
                    break;
            }

            // Reached for every action, including ones that fall to default, so the popup always
            // closes and the editor is enabled again.
            setPopupPanelVisible(false);
            editorController.setState(IEditorStateController.STATE.ENABLED);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void addMemberAction(ActionEvent e) {
        editIndex = -1;
        EventRuleMember eventRuleMember = new EventRuleMember();
        // A fresh member is passed with the final flag true, whereas tableAction passes a clone
        // with false.
        memberDetailPanel = EventRuleMemberDetailsPanel.create(this, eventRuleData, eventRuleMember, filterPanel, true);
        panelTitle = msg.get(VIEW_MSG_CAT,"title.new");
        loadPopup();
        setPopupPanelVisible(true);
    }

    /**
     * The single popup builder is reused; each call swaps in the current title and details panel.
     */
    private void loadPopup() {
        this.popupPanel.header(null, null, this.panelTitle);
        this.popupPanel.body(memberDetailPanel.getComponent());
    }

    public void setPopupPanelVisible(boolean popupPanelVisible) {
        this.popupPanelVisible = popupPanelVisible;
    }

    public boolean isPopupPanelVisible() {
        return this.popupPanelVisible;
    }

    @Override
    public String validateAction(ACTION action, EventRuleMember model) {
        return null;
    }

    /**
     * Sets the state behind isButtonsDisabled, which the add and remove-all buttons read through
     * the "buttonsDisabled" binding.
     */
    public void toggleExpicitMembership(boolean state){
        buttonsEnabled = state;
    }

    public boolean isButtonsDisabled(){
        return !buttonsEnabled;
    }

    /**
     * Row bean for the members table. Its property names match the column names used in
     * buildMembersTable, and its values are derived from an EventRuleMember.
     */
    public static class MemberTableEntry {
        String entityOid;
        String criteriaOverrides;
        String actionParamOverrides;

        public MemberTableEntry(String entityOid, String criteriaOverrides, String actionParamOverrides) {
            this.entityOid = entityOid;
            this.criteriaOverrides = criteriaOverrides;
            this.actionParamOverrides = actionParamOverrides;
        }

        public String getEntityOid() {
            return entityOid;
        }

        public void setEntityOid(String entityOid) {
            this.entityOid = entityOid;
        }

        public String getCriteriaOverrides() {
            return criteriaOverrides;
        }

        public void setCriteriaOverrides(String criteriaOverrides) {
            this.criteriaOverrides = criteriaOverrides;
        }

        public String getActionParamOverrides() {
            return actionParamOverrides;
        }

        public void setActionParamOverrides(String actionParamOverrides) {
            this.actionParamOverrides = actionParamOverrides;
        }
    }
}
