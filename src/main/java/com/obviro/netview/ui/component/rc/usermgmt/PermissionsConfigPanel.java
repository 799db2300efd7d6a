/*
 * Shows and edits the functional permissions of one user or one user group as a paged table with a
 * popup for adding, editing and bulk changes. A static create method registers an instance under
 * the controller EL name and then fills its lists from the DTO's permission work list. Three lists
 * are kept in step: the DTO's work list, an assigned list holding permissions with a nonzero mask,
 * and an all list holding every permission. The table shows whichever of these is active, or a
 * filtered copy while a search is on. Popup panels report back through invokeAction, and the
 * surrounding editor is disabled while a popup is open.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.usermgmt.FunctionalPermDef;
import com.obviro.nvsi.inventory.usermgmt.IPermissionService;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.nvsi.inventory.usermgmt.RCUserGroup;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

@SuppressWarnings("serial")
public class PermissionsConfigPanel implements ICustomComponent<UIComponent>, IController,
        IActionController<FunctionalPerm>, ITableSortProvider<FunctionalPerm>, ISearchListener {
    /**
     * EL name this instance is registered under; every EL expression built here, such as buttons,
     * table model and popup close, resolves back to this instance through it.
     */
    final static String CONTROLLER = "PermissionsConfigView";
    final static String VIEW_MSG_CAT = "view.usermgmt.permissionsConfig";
    final static String VIEW_MSG_CAT_ADD = "view.usermgmt.permissionAdd";
    final static String VIEW_MSG_CAT_EDIT = "view.usermgmt.permissionEdit";
    final static String VIEW_MSG_CAT_ADVANCED = "view.usermgmt.permissionAdvanced";
    private IMessages msg;
    private RCUser userData;
    private RCUserGroup groupData;
    private PanelBuilder permissionsPanel;
    private PanelBuilder permissionsTablePanel;
    private List<FunctionalPermDef> allFunctionalPermDefs;
    private List<FunctionalPermDef> availableFuncPermsDefs;
    private List<FunctionalPerm> funcPermsWorkList;
    private List<FunctionalPerm> assignedTableModel;
    private List<FunctionalPerm> allTableModel;
    /**
     * Points at assignedTableModel or allTableModel, or at a separate filtered list while
     * isSearchModel is true, so edits made during a search must reach both this list and the
     * backing list.
     */
    private List<FunctionalPerm> activeTableModel;
    private BeanTableBuilder permsTable;
    private IAuthentication domainAuth;
    private IPermissionService permissionService;
    /**
     * True when the DTO has no id (user) or no name (group); a new DTO starts with an empty table
     * and every definition available to add.
     */
    private boolean isNew;
    private boolean isUserView;
    private boolean permsAvailableToAdd;
    private SimplePopupBuilder pp;
    private boolean popupPanelVisible;
    private PanelBuilder rootPanel;
    private IEditorStateController mainEditor;
    private TableToolbar ttb;
    /**
     * Set by searchAction and cleared by searchClearAction; while true, activeTableModel is a copy
     * that the edit handlers update alongside the backing lists.
     */
    private boolean isSearchModel;
    private ViewOption selectedViewOption;

    enum ViewOption {
        ASSIGNED_PERMISSIONS, ALL_PERMISSIONS
    }

    /**
     * Factory for the user view; the user DTO is kept in userData, which invalidateEffectivePerms
     * later needs.
     */
    public static PermissionsConfigPanel create(IAuthentication domainAuth, RCUser rcUser,
            IEditorStateController mainEditor) {
        PermissionsConfigPanel view = (PermissionsConfigPanel) ComponentRegistry.register(
                CONTROLLER, new PermissionsConfigPanel());
        view.initialize(domainAuth, rcUser, true, mainEditor);
        return view;
    }

    /**
     * Factory for the group view; userData stays null here, so effective-permission clearing is
     * guarded by isUserView.
     */
    public static PermissionsConfigPanel create(IAuthentication domainAuth, RCUserGroup rcGroup,
            IEditorStateController mainEditor) {
        PermissionsConfigPanel view = (PermissionsConfigPanel) ComponentRegistry.register(
                CONTROLLER, new PermissionsConfigPanel());
        view.initialize(domainAuth, rcGroup, false, mainEditor);
        return view;
    }

    /**
     * Builds the three lists from the DTO's work list, which is the DTO's own list, so changes
     * made through funcPermsWorkList act on it directly.
     */
    private void initialize(IAuthentication domainAuth, Object usermgmtDTO, boolean isUserDTO,
            IEditorStateController mainEditor) {
        try {
            this.domainAuth = domainAuth;
            this.mainEditor = mainEditor;
            msg = MessageFactory.loadByType("RC_USER");
            allFunctionalPermDefs = getPermissionService().getPermissionDefs();
            availableFuncPermsDefs = Lists.newArrayList(allFunctionalPermDefs);
            activeTableModel = Lists.newArrayList();
            // Both fields refer to one list object, so adding to activeTableModel in the loop
            // below fills the assigned list.
            assignedTableModel = activeTableModel;
            allTableModel = Lists.newArrayList();
            // The radio default is ASSIGNED_PERMISSIONS, matching activeTableModel, which points at
            // the assigned list until the view type is changed.
            selectedViewOption = ViewOption.ASSIGNED_PERMISSIONS; // default
            if (isUserDTO) {
                userData = (RCUser) usermgmtDTO;
                isNew = userData.getUserId() == null;
                funcPermsWorkList = userData.getUserPermissions();
            } else {
                groupData = (RCUserGroup) usermgmtDTO;
                isNew = groupData.getName() == null;
                funcPermsWorkList = groupData.getPermissions();
            }
            isUserView = isUserDTO;
            if (isNew) {
                permsAvailableToAdd = true;
            } else {
                // A nonzero mask means assigned. Example: work list A(mask 3), B(mask 0) gives
                // assigned [A], all [A, B], and the available definitions lose A's definition
                // only.
                for (FunctionalPerm perm : funcPermsWorkList) {
                    if (perm.getMask() != 0) {
                        activeTableModel.add(perm);
                        availableFuncPermsDefs.remove(FunctionalPermDef.get(perm.getName()));
                    }
                    allTableModel.add(perm);
                }
                // Recomputes whether the add button is enabled from what is left in
                // availableFuncPermsDefs.
                updatePermsAvailable();
            }
            // Sorting activeTableModel here sorts the assigned list itself, since both names hold
            // the same object.
            Collections.sort(activeTableModel, new Comparator<FunctionalPerm>() {
                @Override
                public int compare(FunctionalPerm lhs, FunctionalPerm rhs) {
                    return lhs.getDisplayName().compareTo(rhs.getDisplayName());
                }
            });
        } catch (Exception e) {
            // Any failure is only printed, leaving the panel with whatever lists were set before
            // it.
            e.printStackTrace();
        }
    }

    public RCUser getUserData() {
        return this.userData;
    }

    @Override
    public UIComponent getComponent() {
        // The component tree is built once; later calls rebuild the retained root builder, so
        // state changes show up on the next render.
        if (rootPanel == null) {
            try {
                permsTable = buildPermissionsTable();

                // Retained so setShowTableModel can clear it and insert a rebuilt table when the
                // view option changes.
                permissionsTablePanel = Component.panel().style()
                        .margin(Corner.TOP, 5).end().add(permsTable).retain();

                permissionsPanel = Component
                        .panel()
                        .add((Component
                                .panel().style().height(410).end()
                                .add(Component.grid().cols(2).widthPercent(100)
                                        .colAlignRight().on(0, 1)
                                        .add(Component.text().h3()
                                                .value(msg.get(VIEW_MSG_CAT, "title"))).add(
                                                getButtonPanel()))).add(permissionsTablePanel)
                        .add(getTableSearchView()));

                // The popup's rendered flag is bound through EL to isPopupPanelVisible on this
                // instance.
                pp = Component.simplePopup("permAddPanId").ve("rendered", this, "popupPanelVisible",
                        Boolean.class);

                rootPanel = Component.panel()
                        .add(Component.panel().styleCSS("position:absolute;")
                                .add(pp)).add(Component.panel().add(permissionsPanel)).retain();

            } catch (Throwable e) {
                e.printStackTrace();
                // On failure the root becomes a panel with an error label holding the exception
                // message.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }

        return rootPanel.build();
    }

    /**
     * The add button is shown only in the assigned view and disabled when nothing is left to add;
     * the advanced button has no such bindings.
     */
    private UIComponent getButtonPanel() {
        return Component
                .panel()
                .add(Component
                        .buttonGroup()
                        .addTitleButton(
                                msg.get(VIEW_MSG_CAT, "addBtn"),
                                true,
                                EL.get(CONTROLLER, "addPermissionAction"),
                                null)
                        .ve("rendered", EL.get(CONTROLLER, "showAddButton"), Boolean.class)
                        .ve("disabled", EL.get(CONTROLLER, "disableAddButton"), Boolean.class)
                        .end()
                        .addTitleButton(msg.get(VIEW_MSG_CAT, "advancedBtn"), true,
                                EL.get(CONTROLLER, "advancedPermissionAction"), null).end())
                .build();
    }

    /**
     * The radio selection is bound to selectedViewType; partial submit with immediate means a
     * change reaches setSelectedViewType straight away.
     */
    private UIComponent getViewOptionsPanel() {
        return Component
                .grid()
                .cols(2)
                .add(Component
                        .label()
                        .value(msg.get(VIEW_MSG_CAT, "viewOptionLabel"))
                        .style()
                        .margin(new int[] { 0, 5, 0, 0 } ).end())
                .add(Component
                        .radioSelect("rbGroupBy")
                        .ve("value", EL.get(CONTROLLER, "selectedViewType"), ViewOption.class)
                        .partialSubmit(true)
                        .immediate(true)
                        .addItem(ViewOption.ALL_PERMISSIONS,
                                msg.get(VIEW_MSG_CAT, "viewOption2"))
                        .addItem(ViewOption.ASSIGNED_PERMISSIONS,
                                msg.get(VIEW_MSG_CAT, "viewOption1"))).build();
    }


    @Override
    public String getELName() {
        return CONTROLLER;
    }

    private BeanTableBuilder buildPermissionsTable() {
        UserColumnFunctions.TableCellButton buttonCol;
        // The all view gets only an EDIT button per row, the assigned view gets EDIT and DELETE,
        // so the table must be rebuilt whenever the view option changes.
        if (selectedViewOption == ViewOption.ALL_PERMISSIONS) {
            // show EDIT buttons only for ALL Permissions list, DELETE is not supported
            buttonCol = UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"),
                    UserColumnFunctions.TableCellButton.CellButton.EDIT);
        } else {
            buttonCol = UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"),
                    UserColumnFunctions.TableCellButton.CellButton.EDIT,
                    UserColumnFunctions.TableCellButton.CellButton.DELETE);
        }

        // Sorting goes through this class as sort provider 0, and valueFor returns the display
        // name for every column. Page size is 14 rows for users and 13 for groups.
        return Component
                .table()
                .bean("permsTable")
                .sortProvider(this, 0)
                .defaultSortColumn("displayName")
                .column("displayName", msg.get(VIEW_MSG_CAT, "tableColumn1"),
                        UserColumnFunctions.textWithTooltip("description"))
                .column("displayPermissions", msg.get(VIEW_MSG_CAT, "tableColumn2"))
                .column("oid", msg.get(VIEW_MSG_CAT, "tableColumn3"), buttonCol, 60)
                .modelEL(EL.get(CONTROLLER, "permissionsTableModel"))
                .paginated(isUserView ? 14 : 13).style(SkinType.DEFAULT);
    }

    public boolean isDisableAddButton() {
        return !permsAvailableToAdd;
    }


    /**
     * Returns true only while the assigned view is selected.
     */
    public boolean isShowAddButton() {
        if (selectedViewOption == ViewOption.ASSIGNED_PERMISSIONS) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    public ViewOption getSelectedViewType() {
        return selectedViewOption;
    }

    /**
     * Does nothing when the same option is chosen again; otherwise it swaps the table model and,
     * if a search is active, resets it through the toolbar.
     */
    public void setSelectedViewType(ViewOption type) {
        if (selectedViewOption != type) {
            selectedViewOption = type;
            setShowTableModel();
            if (isSearchModel && ttb != null) {
                ttb.searchToggleAction(null);// reset search
            }
        }
    }

    private void setShowTableModel() {
        // Pointing back at a backing list discards any search filter held in activeTableModel.
        activeTableModel = selectedViewOption == ViewOption.ALL_PERMISSIONS ? allTableModel
                : assignedTableModel;

        // rebuild table since some columns differ and refresh display
        permsTable = buildPermissionsTable();
        permissionsTablePanel.clear();
        permissionsTablePanel.add(permsTable);
        permissionsTablePanel.build();
    }

    public List<FunctionalPerm> getPermissionsTableModel() {
        return activeTableModel;
    }

    /**
     * Handles the per-row buttons; actionId and rowIndex come from request parameters, and
     * rowIndex indexes activeTableModel as currently shown, which may be a filtered list. An
     * unknown actionId makes valueOf throw, and a non-numeric rowIndex makes parseInt throw.
     */
    public void tableAction(ActionEvent e) {
        UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
                .valueOf(FacesUtils.getRequestParameter("actionId"));
        final int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        switch (buttonClicked) {
        case EDIT:
            // The popup stays open and the main editor disabled until onPopupClose or invokeAction
            // sets them back.
            popupPanelVisible = true;
            mainEditor.setState(IEditorStateController.STATE.DISABLED);

            FunctionalPerm funcPerm = activeTableModel.get(rowIndex);
            // The definition is found by matching FunctionalPermDef.get(name) in the full list; if
            // no match exists, indexOf gives -1 and get throws.
            FunctionalPermDef funcPermDef = allFunctionalPermDefs.get(allFunctionalPermDefs
                    .indexOf(FunctionalPermDef.get(funcPerm.getName())));

            pp.header(
                    EL.get(getELName(), "onPopupClose"),
                    null,
                    msg.fetch("view.usermgmt.permissionEdit.popuptitle",
                            new String[] { funcPerm.getDisplayName() }));
            pp.body(PermissionEditPanel.<PermissionsConfigPanel>create(ACTION.UPDATE, funcPermDef,
                    funcPerm, this).getComponent());
            break;
        case DELETE:
            // Outside a search in the assigned view, activeTableModel is the assigned list itself,
            // so one removal is enough; during a search it is a copy, so the assigned list is
            // cleaned separately.
            FunctionalPerm removed = activeTableModel.remove(rowIndex);
            if (isSearchModel) {
                assignedTableModel.remove(removed);
            }
            // The permission is not dropped from the work list or all list; both get a copy with
            // mask 0 in its place.
            clearWorkListPermission(removed);
            clearAllListPermission(removed);
            // add permDef to list for add new ...
            FunctionalPermDef permDefToAdd = allFunctionalPermDefs.get(allFunctionalPermDefs
                    .indexOf(FunctionalPermDef.get(removed.getName())));
            // The definition becomes addable again, so the add button is re-enabled.
            availableFuncPermsDefs.add(permDefToAdd);
            if (!permsAvailableToAdd) {
                permsAvailableToAdd = true;// enable add button now ...
            }
            break;
        default:
            break;
        }
    }

    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    public boolean isPermsAvailableToAdd() {
        return permsAvailableToAdd;
    }


    /**
     * Opens the add popup with only the definitions not yet assigned; the popup reports back
     * through invokeAction and validateAction.
     */
    public void addPermissionAction(ActionEvent e) {
        pp.header(EL.get(getELName(), "onPopupClose"), null,
                msg.get(VIEW_MSG_CAT_ADD, "popuptitle"));
        pp.body(PermissionAddPanel.<PermissionsConfigPanel>create(ACTION.ADD,
                availableFuncPermsDefs, funcPermsWorkList, this).getComponent());
        popupPanelVisible = true;
        mainEditor.setState(IEditorStateController.STATE.DISABLED);
    }

    /**
     * Opens the advanced popup with every definition, so several permissions can be changed at
     * once; the result arrives as invokeAction(ADD, null).
     */
    public void advancedPermissionAction(ActionEvent e) {
        pp.header(EL.get(getELName(), "onPopupClose"), null,
                msg.get(VIEW_MSG_CAT_ADVANCED, "popuptitle"));
        pp.body(PermissionAdvancedPanel.<PermissionsConfigPanel>create(ACTION.ADD,
                allFunctionalPermDefs, funcPermsWorkList, this).getComponent());
        popupPanelVisible = true;
        mainEditor.setState(IEditorStateController.STATE.DISABLED);
    }

    /**
     * Closing the popup from its header re-enables the editor and hides the popup without touching
     * any list.
     */
    public void onPopupClose(ActionEvent e) {
        mainEditor.setState(IEditorStateController.STATE.ENABLED);
        popupPanelVisible = false;
    }

    /**
     * Callback from the popups; the popup is hidden and the editor re-enabled first, even for
     * CANCEL.
     */
    @Override
    public void invokeAction(ACTION action, FunctionalPerm funcPerm) {
        try {
            popupPanelVisible = false;
            mainEditor.setState(IEditorStateController.STATE.ENABLED);
            switch (action) {
            case ADD:
                // A non-null permission means one permission from the add popup; it is skipped if
                // the shown table already contains an equal permission.
                if (funcPerm != null) {//add/update single assigned functional permission
                    if (!activeTableModel.contains(funcPerm)) {
                        // During a search the shown list is a separate copy and also gets the new
                        // row; outside a search activeTableModel is one of the two backing lists.
                        if (isSearchModel) {
                            activeTableModel.add(funcPerm);
                        }
                        assignedTableModel.add(funcPerm);
                        // Remove followed by add replaces any equal entry in the all list with the
                        // new object and moves it to the end.
                        allTableModel.remove(funcPerm);
                        allTableModel.add(funcPerm);
                        updateWorkListPermission(funcPerm);
                        availableFuncPermsDefs.remove(FunctionalPermDef.get(funcPerm.getName()));
                        updatePermsAvailable();
                    }
                } else {//add/update selected permissions
                    // A null permission means the advanced popup changed the work list itself, so
                    // each entry's mask decides: nonzero ones are put into or replaced in the
                    // assigned list and all list, zero ones are taken out of the assigned list and
                    // cleared in the all list.
                    for (FunctionalPerm perm : funcPermsWorkList) {
                        if (perm.getMask() != 0) {
                            if (isSearchModel && activeTableModel.contains(perm)) {
                                activeTableModel.remove(perm);
                                activeTableModel.add(perm);
                            }
                            if (!assignedTableModel.contains(perm)) {
                                assignedTableModel.add(perm);
                            } else {
                                assignedTableModel.remove(perm);
                                assignedTableModel.add(perm);
                            }
                            updateAllListPermission(perm);
                            continue;
                        }
                        if (isSearchModel && activeTableModel.contains(perm)) {
                            activeTableModel.remove(perm);
                        }
                        assignedTableModel.remove(perm);
                        clearAllListPermission(perm);
                        // The definition is returned only if absent, so repeated bulk updates do
                        // not duplicate it in the available list.
                        if (!availableFuncPermsDefs.contains(FunctionalPermDef.get(perm.getName()))) {
                            addToAvailablePermDefs(perm);// add permDef to list for add new ...
                        }
                    }
                    // User views clear the cached effective permissions so they reflect the
                    // changed work list.
                    if (isUserView) {
                        invalidateEffectivePerms();
                    }
                }
                break;
            // An edit with a nonzero mask replaces the stored entries; a mask of 0 turns the edit
            // into a removal from the tables.
            case UPDATE: {
                FunctionalPerm removePerm;
                if (funcPerm.getMask() != 0) {
                    if (isSearchModel) {
                        activeTableModel.remove(funcPerm);
                        activeTableModel.add(funcPerm);
                    }
                    updateTableModels(funcPerm);
                    updateWorkListPermission(funcPerm);
                } else {
                    if (isSearchModel) {
                        // Removal by index relies on funcPerm being in each list; any exception is
                        // printed by the catch at the end.
                        activeTableModel.remove(activeTableModel.indexOf(funcPerm));
                    }
                    removePerm = assignedTableModel.remove(assignedTableModel.indexOf(funcPerm));
                    // The all list entry is removed here, so clearAllListPermission then appends a
                    // fresh mask-0 copy rather than replacing one.
                    allTableModel.remove(allTableModel.indexOf(funcPerm));
                    clearWorkListPermission(removePerm);
                    clearAllListPermission(removePerm);
                    addToAvailablePermDefs(removePerm);// add permDef to list for add new ...
                }
                break;
            }
            case CANCEL:
                //do nothing
                break;
            default:
                // Any other action is only logged to standard output.
                System.out.println("Unknown Action: " + action);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For ADD this returns a message naming the permission; any other action returns null.
     */
    @Override
    public String validateAction(ACTION action, FunctionalPerm model) {
        String error = null;
        switch (action) {
        case ADD:
            error = "No permission actions are enabled for: " + model.getDisplayName();
            break;
        default:
            break;
        }
        return error;
    }

    /**
     * Swaps the equal work-list entry for the updated object; if no equal entry exists, indexOf
     * gives -1 and get throws.
     */
    private void updateWorkListPermission(FunctionalPerm updatedPerm) {
        FunctionalPerm groupPerm = funcPermsWorkList.get(funcPermsWorkList.indexOf(updatedPerm));
        if (updatedPerm != null) {
            funcPermsWorkList.remove(groupPerm); // replace perm..
            funcPermsWorkList.add(updatedPerm);
            if (isUserView) {
                invalidateEffectivePerms();
            }
        }
    }

    /**
     * Keeps the permission in the work list but with mask 0, so it stays listed with no rights
     * rather than disappearing.
     */
    private void clearWorkListPermission(FunctionalPerm perm) {
        FunctionalPerm groupPerm = funcPermsWorkList.get(funcPermsWorkList.indexOf(perm));
        if (groupPerm != null) {
            FunctionalPerm clearedPerm = getClearedPermission(groupPerm);
            funcPermsWorkList.remove(groupPerm); // replace perm..
            funcPermsWorkList.add(clearedPerm);
            if (isUserView) {
                invalidateEffectivePerms();
            }
        }
    }

    /**
     * Remove then add replaces the equal assigned entry with the new object and moves it to the
     * end of the list.
     */
    private void updateTableModels(FunctionalPerm funcPerm) {
        assignedTableModel.remove(funcPerm);
        assignedTableModel.add(funcPerm);
        updateAllListPermission(funcPerm);
    }

    /**
     * Acts only when the all list already holds an equal entry; its definition is then taken off
     * the available list and the add flag recomputed.
     */
    private void updateAllListPermission(FunctionalPerm perm) {
        if (allTableModel.contains(perm)) {
            allTableModel.remove(perm);
            allTableModel.add(perm);
            availableFuncPermsDefs.remove(FunctionalPermDef.get(perm.getName()));
            updatePermsAvailable();
        }
    }

    /**
     * Falls back to the given permission when the all list has no equal entry, and always appends
     * a mask-0 copy; during a search in the all view the filtered list gets that copy too.
     */
    private void clearAllListPermission(FunctionalPerm perm) {
        try {
            FunctionalPerm clearPerm = perm;
            if (allTableModel.contains(perm)) {
                clearPerm = allTableModel.get(allTableModel.indexOf(perm));
                allTableModel.remove(clearPerm);
            }
            FunctionalPerm clearedPerm = getClearedPermission(clearPerm);
            allTableModel.add(clearedPerm);
            if (isSearchModel && selectedViewOption == ViewOption.ALL_PERMISSIONS) {
                activeTableModel.add(clearedPerm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The definition is looked up by name in the full list and appended, so the add button is
     * enabled again.
     */
    private void addToAvailablePermDefs(FunctionalPerm removedPerm) {
        FunctionalPermDef permDefToAdd = getFunctionalPermDef(removedPerm.getName());
        availableFuncPermsDefs.add(permDefToAdd);
        if (!permsAvailableToAdd) {
            permsAvailableToAdd = true;
        }
    }


    /**
     * A list whose only entry is PermissionAddPanel.EMPTY_PERMDEF counts as nothing to add.
     * Examples: [EMPTY_PERMDEF] gives false, [EMPTY_PERMDEF, X] gives true, [] gives false.
     */
    private void updatePermsAvailable() {
        int listSize = availableFuncPermsDefs.size();
        if (listSize == 1 && availableFuncPermsDefs.contains(PermissionAddPanel.EMPTY_PERMDEF)) {
            permsAvailableToAdd = false;
        } else {
            permsAvailableToAdd = listSize > 0;
        }
    }

    /**
     * Uses userData, which only user views set.
     */
    private void invalidateEffectivePerms() {
        userData.getEffectivePermissions().clear();
    }

    /**
     * Builds a new permission with mask 0 that copies oid, name, display name and description,
     * leaving the input unchanged.
     */
    private FunctionalPerm getClearedPermission(FunctionalPerm perm) {
        return new FunctionalPerm(perm.getOid(), perm.getName(), 0,
                perm.getDisplayName(), perm.getDescription());
    }

    /**
     * Throws when no definition matches the name, because indexOf then returns -1.
     */
    private FunctionalPermDef getFunctionalPermDef(String funcPermName) {
        return allFunctionalPermDefs.get(allFunctionalPermDefs.indexOf(FunctionalPermDef
                .get(funcPermName)));
    }

    /**
     * The sort provider id is ignored; the table always sorts the list currently shown.
     */
    @Override
    public List<FunctionalPerm> currentModelFor(int sortProviderId) {
        return activeTableModel;
    }

    /**
     * The column name is ignored, so every column sorts by display name.
     */
    @Override
    public Comparable<?> valueFor(FunctionalPerm model, String columnName) {
        return model.getDisplayName(); // sort by displayName only
    }


    /**
     * Created on first use with the domain authentication and reused afterwards.
     */
    private IPermissionService getPermissionService() {
        if (permissionService == null) {
            permissionService = ServiceFactory.get(IPermissionService.class, domainAuth);
        }
        return permissionService;
    }

    /**
     * The toolbar is created once, named per view type, and registers this instance as its search
     * listener.
     */
    private UIComponent getTableSearchView() {
        if (ttb == null) {
            ttb = TableToolbar.create(isUserView ? "UserPermSearch" : "GroupPermSearch");
            ttb.addSearch(this);
        }
        return Component.grid().cols(3).style().margin(Corner.TOP, 5).end()
                .add(getViewOptionsPanel())
                .add(Component.image().imagePath("/images/application/icon_separator.gif").style()
                        .margin(new int[] { 0, 4 }).padding(Corner.TOP, 3).end())
                .add(Component.panel().style()
                        .padding(new int[] { 0, 5 } ).width(100).end()
                        .add(ttb.getComponent()).<UIComponent>build()).build();
    }

    @Override
    public void searchAction(String search) {
        try {
            // Filters the backing list of the current view into a new list, so later edits must
            // also update the backing list.
            activeTableModel = filterTableModel(selectedViewOption == ViewOption.ASSIGNED_PERMISSIONS ? assignedTableModel
                    : allTableModel, search);
            permsTable.build();
            isSearchModel = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void searchClearAction() {
        try {
            // Restores activeTableModel to the backing list for the selected view and rebuilds the
            // table before the search flag is cleared.
            setShowTableModel();
            permsTable.build();
            isSearchModel = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring match on display name or displayed permissions. Example: "read"
     * matches display name "Read Inventory". An empty or null list gives an empty result.
     */
    private List<FunctionalPerm> filterTableModel(List<FunctionalPerm> tableModel,
            String searchText) {
        List<FunctionalPerm> filteredModel = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(tableModel)) {
            searchText = searchText.toLowerCase();//case insensitive filtering
            for (FunctionalPerm funcPerm : tableModel) {
                if (funcPerm.getDisplayName().toLowerCase().contains(searchText)
                        || funcPerm.getDisplayPermissions().toLowerCase().contains(searchText)) {
                    filteredModel.add(funcPerm);
                }
            }
        }
        return filteredModel;
    }

    private void generatePermDefs() {
    }
}
