/*
 * Provides a JSF panel that either adds a user or group to a container's authorization list or
 * edits an existing entry's permissions. Each of the three factories registers a fresh instance
 * under the EL name "containerAuthAddPanel", so that expressions from getAttributeEL resolve to
 * it, and then calls one of two initialize overloads. getComponent builds the component tree once.
 * In add mode a combo change runs userGroupSelectionChanged, which rebuilds the table, read-only
 * for built-in groups, and fills four permission rows; Apply copies them into a new AuthListEntry
 * for the action controller. In edit mode the table edits the given entry's own permission list,
 * and Cancel restores it from a backup copy.
 */
package com.obviro.netview.ui.component.rc.container;

import static com.obviro.netview.ui.builder.Component.buttonGroup;
import static com.obviro.netview.ui.builder.Component.comboSelection;
import static com.obviro.netview.ui.builder.Component.grid;
import static com.obviro.netview.ui.builder.Component.label;
import static com.obviro.netview.ui.builder.Component.link;
import static com.obviro.netview.ui.builder.Component.panel;
import static com.obviro.netview.ui.builder.Component.table;
import static com.obviro.netview.ui.builder.Component.text;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.usermgmt.GroupType;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;
import com.obviro.nvsi.inventory.usermgmt.RCUserGroup;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

public class ContainerAuthAddPanel implements ICustomComponent<UIComponent>, IController {

    /**
     * EL name and registry key; getELName returns it, so every EL binding built here points back
     * to the registered instance.
     */
    static final String CONTROLLER = "containerAuthAddPanel";
    static final String VIEW_MSG_CAT       = "view.container.auth.add";
    private IMessages msg;

    private PanelBuilder rootPanel;
    private BeanTableBuilder permSettingsTable;

    /**
     * Passed back to actionController when Apply is pressed; Cancel always sends CANCEL instead.
     */
    private IActionController.ACTION  action;
    /**
     * Set only by applySettings in add mode; Cancel in add mode passes it, so it is null if Apply
     * never ran.
     */
    private AuthListEntry entryToAdd;
    private IActionController<AuthListEntry> actionController;

    private List<AuthPermEntry> permSettings; // authentication permission settings to be displayed
    private AuthListEntry editAuthEntry; // actual authentication list entry which is being edited
    private AuthListEntry editBackupEntry; // backup of original authentication list entry which is being edited
    /**
     * Bound to the combo value: a user's login, a role title, or "ALL".
     */
    private String selectedUserGroup;
    private boolean groupSelection; // user or group selection?
    private boolean authEditMode; // this is an edit, not add (user or group combo boxes get hidden)
    private List<SelectItem> selectionItems;
    /**
     * Set only in add mode; it supplies the portal-to-internal group name map used when a group is
     * selected.
     */
    private IContainerEditController editorController;
    /**
     * Retained container whose child table rebuildTable swaps out when the selection changes.
     */
    private PanelBuilder permsTablePanel;

    /**
     * True when the selected name is a built-in group. It hides the select and unselect links,
     * makes the checkbox column read-only and changes the Apply rule.
     */
    private boolean readOnlyTable;

    /*
     * Presentation methods
     */

    public static ContainerAuthAddPanel createUserAdd(IActionController.ACTION action,
                                                      List<IAuthPortletUser> userDefs,
                                                      final IActionController<AuthListEntry> actionController,
                                                      final IContainerEditController editorController) {
        ContainerAuthAddPanel view = ComponentRegistry.register(CONTROLLER, new ContainerAuthAddPanel());
        // create dropdown items from userDefs
        List<SelectItem> groupItems = Functions.foreach(userDefs, new PortletUserItems(editorController));

        // false marks user selection, which gives the combo its "user" label and uses the selected
        // login as the name directly.
        view.initialize(action, false, groupItems, actionController, editorController);
        return view;
    }

    public static ContainerAuthAddPanel createGroupAdd(IActionController.ACTION action,
                                                       List<Role> roleDefs,
                                                       boolean addAllGroup,
                                                       final IActionController<AuthListEntry> actionController,
                                                       final IContainerEditController editorController) {
        ContainerAuthAddPanel view = ComponentRegistry.register(CONTROLLER, new ContainerAuthAddPanel());
        // create dropdown items from roleDefs
        List<SelectItem> groupItems = Functions.foreach(roleDefs,  new PortletRoleItems());

        // "ALL" is offered only when the group service returns a group whose oid matches the fixed
        // identifier below.
        if (addAllGroup) {
            // create ALL group item
            RCUserGroup globalGroup = ServiceFactory.get(IGroupService.class).getGroup("ALL");

            if (null != globalGroup && "com.obviro.oware.core.usermanagement.OWRole::AllGroup".equals(globalGroup.getOid())) {
                groupItems.add(new SelectItem("ALL", "ALL"));
            }
        }

        // true marks group selection: the combo is labelled "group" and selections are mapped
        // through the portal-to-internal group map.
        view.initialize(action, true, groupItems, actionController, editorController);
        return view;
    }

    public static ContainerAuthAddPanel createAuthEdit(IActionController.ACTION action,
                                                       AuthListEntry editAuthEntry,
                                                       IActionController<AuthListEntry> actionController) {
        ContainerAuthAddPanel view = ComponentRegistry.register(CONTROLLER, new ContainerAuthAddPanel());
        // Edit mode gets no combo items and no editor controller; the combo row is not rendered.
        view.initialize(action, editAuthEntry, actionController);
        return view;
    }

    /**
     * The backup is copied before any change so that Cancel can restore it. permSettings is the
     * entry's own list, so checkbox edits change the entry immediately. An exception is printed
     * and stops setup midway, leaving later fields unset.
     */
    private void initialize(IActionController.ACTION action,
            						AuthListEntry editAuthEntry,
                                    IActionController<AuthListEntry> actionController) {
        try {
            msg = MessageFactory.loadByType("Container");
            this.action = action;
            this.authEditMode = true;
            this.editAuthEntry = editAuthEntry;
            this.editBackupEntry = editAuthEntry.copy();
            this.permSettings = editAuthEntry.getPerms();
            this.actionController = actionController;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank item is appended to the passed list so the combo can show no choice; choosing it
     * leaves the table as it is and keeps Apply disabled.
     */
    private void initialize(IActionController.ACTION action,
                            boolean groupSelection,
                            List<SelectItem> selectionItems,
                            IActionController<AuthListEntry> actionController,
                            final IContainerEditController editorController) {
        try {
            msg = MessageFactory.loadByType("Container");
            this.action = action;
            this.groupSelection = groupSelection;
            this.permSettings = Lists.newArrayList();
            this.actionController = actionController;
            this.selectionItems = selectionItems;
            this.selectionItems.add(new SelectItem("", ""));
            this.editorController = editorController;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * UI component methods and helpers
     */

    @Override
    public UIComponent getComponent() {
        // Builds the tree only on the first call; later calls rebuild the cached builder.
        if (rootPanel == null) {
            try {
                // The panel is retained so that rebuildTable can later replace its table child in
                // place.
                if (permsTablePanel == null) {
                    permsTablePanel = Component.panel().retain();
                }

                // In add mode the first table is editable and empty, since permSettings stays
                // empty until a selection is made.
                BeanTableBuilder permsTable = buildTable(false);
                permsTablePanel.add(permsTable);

                // Edit mode hides the combo row, so it gets a smaller minimum height.
                String heightCSS = authEditMode ? "min-height:230px;" : "min-height:270px;";
                // Visibility is bound by EL: the combo grid shows only when not in edit mode, and
                // the select-all links only when the table is editable.
                rootPanel = panel().
                        styleCSS("width:640px;").
                        add(panel().
                            styleCSS(heightCSS).
                            add(grid().
                                cols(2).style().margin(Corner.LEFT, 5).margin(Corner.RIGHT,5).margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end().
                                ve("rendered", getAttributeELNot("authEditMode"), Boolean.class).
                                add(label().
                                    bold().
                                    addColon().
                                    style().margin(Corner.RIGHT, 5).end().
                                    value(getComboLabel()).
                                    <UIComponent>build()).
                                add(comboSelection("userGroupsCombo").
                                    style().width(300).end().
                                    ve("value", this, "selectedUserGroup", String.class).
                                    autoSort().
                                    onChange(getAttributeEL("userGroupSelectionChanged"), true).
                                    addItems(selectionItems).
                                    <UIComponent>build()
                                )
                            ).
                            add(panel().
                                ve("rendered", getAttributeELNot("readOnlyTable"), Boolean.class).
                                add(grid().
                                    cols(4).
                                    widthPercent(100).
                                    add(panel().style().width(360).end()).
                                    add(link().
                                        action(getAttributeEL("selectAllPerms")).
                                        add(text().value(msg.get(VIEW_MSG_CAT, "selectAll")).<UIComponent>build())
                                    ).
                                    add(text().
                                        value(" | ")).
                                    add(link().
                                        action(getAttributeEL("unselectAllPerms")).
                                            add(text().
                                                value(msg.get(VIEW_MSG_CAT, "unselectAll")).
                                                <UIComponent>build())))
                                ).
                            add(panel().
                                style().margin(new int[] {10, 5, 0, 5}).end().
                                add(permsTablePanel)
                               ).
                            add(getButtonPanel())
                        );
            } catch (Throwable e) {
                // Any Throwable while building replaces the panel with a single error label that
                // shows its message.
                e.printStackTrace();
                rootPanel = panel().add(label().error().value(e.getMessage()));
            }
        }

        return rootPanel.build();
    }


    /**
     * Apply is disabled through the negated enableApply expression, so isEnableApply is
     * re-evaluated by the view.
     */
    private UIComponent getButtonPanel() {
        return panel().
                style().margin(Corner.LEFT, 5).margin(Corner.RIGHT,5).margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end().
                add(buttonGroup().
                    addButton(ButtonType.APPLY, getAttributeEL("applySettings")).
                        ve("disabled", getAttributeELNot("enableApply"), Boolean.class).end().
                    addButton(ButtonType.CANCEL, getAttributeEL("cancelSettings")).end()
                ).
                build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Builds an EL expression naming a property or method of this controller; used for the action
     * and listener bindings above.
     */
    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    /**
     * Acts on whatever permSettings holds; in edit mode this changes the edited entry directly.
     */
    public void selectAllPerms(ActionEvent e) {
        for (AuthPermEntry setting : permSettings)
            setting.setEnabled(true);
    }

    public void unselectAllPerms(ActionEvent e) {
        for (AuthPermEntry setting : permSettings)
            setting.setEnabled(false);
    }

    /**
     * Same as getAttributeEL but negated, for "rendered" and "disabled" bindings.
     */
    public String getAttributeELNot(String attribute) {
        return EL.not(getELName(), attribute);
    }

    private String getComboLabel() {
        if (groupSelection)
            return msg.get(VIEW_MSG_CAT, "group");
        else
            return msg.get(VIEW_MSG_CAT, "user");
    }

    public boolean isAuthEditMode() {
        return authEditMode;
    }

    public void setAuthEditMode(boolean authEditMode) {
        this.authEditMode = authEditMode;
    }

    public boolean isReadOnlyTable() {
        return this.readOnlyTable;
    }

    /*
     * Functors: convert from Role or user definition to SelectItem for combo box
     */
    public static class PortletUserItems implements ISelectItemFunction<IAuthPortletUser> {
        IContainerEditController controller;
        boolean isMSP;

        /**
         * Computed once per functor: true only when MSP is enabled, the current domain id is 0 and
         * the model's domain id is non-zero.
         */
        public PortletUserItems(IContainerEditController controller) {
            this.controller = controller;
            this.isMSP = (NVManager.isMSPEnabled()) && (NVManager.getDomainId() == 0) && (controller.getModel().getDomainId() != 0);
        }
        @Override
        public SelectItem apply(IAuthPortletUser userDef) {
            // In that case the label is the full name followed by the site name in brackets,
            // looked up from the user's primary group id; the value is always the login.
            String siteName = isMSP ? " [" + NVManager.getSiteNameForDomainId(Long.valueOf(userDef.getPrimaryGroupId())) + "]" : "";
            return new SelectItem(userDef.getRedcellLogin(), userDef.getFullName() + siteName);
        }
    }

    public static class PortletRoleItems implements ISelectItemFunction<Role> {
        @Override
        public SelectItem apply(Role roleDef) {
            // The role title serves as both value and label, so selectedUserGroup holds the portal
            // title, which is mapped later.
            return new SelectItem(roleDef.getTitle(), roleDef.getTitle());
        }
    }

    /*
     * Listeners
     */

    public void setSelectedUserGroup(String userGroup) {
        selectedUserGroup = userGroup;
    }

    public String getSelectedUserGroup() {
        return selectedUserGroup;
    }

    /**
     * Equivalent to: enabled when the selection is non-blank, or in edit mode with an editable
     * table. For example, adding with a blank selection disables it, and editing enables it,
     * because readOnlyTable is never set in edit mode.
     */
    public boolean isEnableApply() {
        if (readOnlyTable == false && (authEditMode || StringUtils.isNotBlank(selectedUserGroup)) ) {
            return true;
        } else if (readOnlyTable == true && StringUtils.isNotBlank(selectedUserGroup) ) {
            return true;
        } else {
            return false;
        }
    }

    public void userGroupSelectionChanged(ValueChangeEvent e) {
        try {
             // if in AuthEdit mode (we're editing, not adding) don't respond to combo selection changes
            if (editAuthEntry != null) {
                return;
            }
            final String currentSelection = String.valueOf(e.getNewValue());
            selectedUserGroup = currentSelection;

            // A blank choice only clears selectedUserGroup; the previous table and rows stay.
            if (! currentSelection.equals("")) { // is not blank
                String redcellName;
                if (groupSelection) {
                    // Groups are translated through the portal-to-internal map, which may yield
                    // null; isReadOnlyPermission then returns false. Users use the login directly.
                    redcellName = editorController.getPortalToRedcellGroupsMap().get(selectedUserGroup);
                } else {
                    redcellName = selectedUserGroup;
                }

                // Order matters: rebuildTable clears permSettings, so the rows must be filled
                // after it, or they would be wiped.
                readOnlyTable = isReadOnlyPermission(redcellName);
                rebuildTable(readOnlyTable);
                initializePermissions(redcellName);
            }
        } catch(Exception e1) {
            e1.printStackTrace();
        }
    }

    // "Apply" button listener
    public void applySettings(ActionEvent e) {
        if (authEditMode) {
            actionController.invokeAction(action, editAuthEntry);
        } else {
            // The single-argument constructor leaves the oid null; the selected value becomes the
            // name, and setGroup sets the icon.
            entryToAdd = new AuthListEntry(selectedUserGroup);
            entryToAdd.setGroup(groupSelection);
            // Permission objects are copied so the new entry does not share them with the table's
            // list.
            List<AuthPermEntry> newSettings = Lists.newArrayList();
            for (AuthPermEntry setting : permSettings) {
                newSettings.add(new AuthPermEntry(setting.getPerm(), setting.getDescription(), setting.isEnabled()));
            }
            entryToAdd.setPerms(newSettings);
            actionController.invokeAction(action, entryToAdd);
        }
    }

    // "Cancel" button listener
    public void cancelSettings(ActionEvent e) {
        // Clearing first avoids duplicate rows. The backup's objects are re-added to the same list
        // that permSettings refers to, so the table also shows the restored flags.
        if (authEditMode) {
            // be sure we restore original settings before closing
            editAuthEntry.getPerms().clear();
            for (AuthPermEntry perm : editBackupEntry.getPerms()) {
                editAuthEntry.getPerms().add(perm);
            }
            actionController.invokeAction(IActionController.ACTION.CANCEL, editAuthEntry);
        } else {
            actionController.invokeAction(IActionController.ACTION.CANCEL, entryToAdd);
        }
    }

    // accessed by bean table
    public List<AuthPermEntry> getPermSettings() {
        return permSettings;
    }

    /**
     * True only for the names of the USER, POWER_USER and ADMININSTRATOR group types; null gives
     * false.
     */
    static boolean isReadOnlyPermission(String userGroupName) {
        if (null != userGroupName && (userGroupName.equals(GroupType.USER.getGroupName()) ||
                        userGroupName.equals(GroupType.POWER_USER.getGroupName()) ||
                        userGroupName.equals(GroupType.ADMININSTRATOR.getGroupName()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears both the panel and permSettings, so callers must refill the permissions afterwards,
     * as userGroupSelectionChanged does.
     */
    private void rebuildTable(boolean readOnly) {
        // We have to rebuild the table because we cannot set the column check box to readonly class.
        permsTablePanel.clear();
        this.permSettings.clear();
        buildTable(readOnly);
        permsTablePanel.add(permSettingsTable);
        permsTablePanel.build();
    }

    /**
     * The two variants differ only in the read-only checkbox column. The result is stored in
     * permSettingsTable, which rebuildTable adds; rows come from getPermSettings through EL, five
     * per page.
     */
    private BeanTableBuilder buildTable(boolean readOnly) {
        if (readOnly) {
            permSettingsTable = table().
                    bean("permSettingsTable").
                    sort(true).
                    column("description", msg.get(VIEW_MSG_CAT, "tableCol1")).
                    column("enabled", msg.get(VIEW_MSG_CAT, "tableCol2"), UserColumnFunctions.checkboxColumn(true).readOnly()).
                    modelEL(getAttributeEL("permSettings")).
                    paginated(5).
                    style(SkinType.DEFAULT);
        } else {
            permSettingsTable = table().
                    bean("permSettingsTable").
                    sort(true).
                    column("description", msg.get(VIEW_MSG_CAT, "tableCol1")).
                    column("enabled", msg.get(VIEW_MSG_CAT, "tableCol2"), UserColumnFunctions.checkboxColumn(true)).
                    modelEL(getAttributeEL("permSettings")).
                    paginated(5).
                    style(SkinType.DEFAULT);
        }

        return permSettingsTable;
    }

    /**
     * A mask is read only for a selected built-in group; otherwise it is 0 and all four rows start
     * unchecked. Each row tests its own flag, so a mask holding the READ and WRITE flags checks
     * just those two. Rows are added in the order READ, WRITE, ADD, DELETE; after an exception,
     * rows already added stay.
     */
    private void initializePermissions(String redcellName) {
        try {
            int mask;
            if (groupSelection && isReadOnlyPermission(redcellName)) {
                IGroupService groupService = ServiceFactory.get(IGroupService.class);
                // The group's permission is looked up for the "RCCore:InventoryContainers"
                // function name.
                FunctionalPerm funcPerm = groupService.getPermission(redcellName, "RCCore:InventoryContainers");
                mask = funcPerm.getMask();
            } else {
                mask = 0;
            }

            boolean enabled = (mask & FunctionalPerm.Permission.READ.flag()) != 0;
            permSettings.add(new AuthPermEntry(FunctionalPerm.Permission.READ, msg.get("view.container.auth.perm", "read"), enabled));

            enabled = (mask & FunctionalPerm.Permission.WRITE.flag()) != 0;
            permSettings.add(new AuthPermEntry(FunctionalPerm.Permission.WRITE, msg.get("view.container.auth.perm", "write"), enabled));

            enabled = (mask & FunctionalPerm.Permission.ADD.flag()) != 0;
            permSettings.add(new AuthPermEntry(FunctionalPerm.Permission.ADD, msg.get("view.container.auth.perm", "add"), enabled));

            enabled = (mask & FunctionalPerm.Permission.DELETE.flag()) != 0;
            permSettings.add(new AuthPermEntry(FunctionalPerm.Permission.DELETE, msg.get("view.container.auth.perm", "delete"), enabled));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
