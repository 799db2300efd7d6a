/*
 * Drives the popup for creating or editing a group. initialize loads the named group, or asks the
 * service for a new one when no name is given, and copies the group's description from the
 * matching entry of the supplied group list. When an existing group has no permission with a
 * non-zero mask, it collects the other listed system roles as sources to copy permissions from.
 * getComponent then shows either that copy step or the editor, which is a GroupGeneralPanel plus
 * Save and Cancel buttons. Copying or skipping swaps the editor into the existing root. A
 * successful save, and any cancel, close the popup and refresh the parent handler.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.model.Role;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;
import com.obviro.nvsi.inventory.usermgmt.RCUserGroup;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class GroupView implements ICustomComponent<UIComponent>, IController, IPopupContext, IEditorStateController {
    static final String CONTROLLER = "groupEditView";
    static final String VIEW_MSG_CAT = "view.group.edit";

    private IMessages msg;

    private IAuthentication domainAuth;
    private IGroupService service;
    private IPopupPanel<?, ?> popup;
    private RCUserGroup groupData;
    /**
     * Set from the service result on save and cleared on cancel; callers read it through
     * hasSavedSuccessfully.
     */
    private boolean isSaved = false;
    private IDataSourceHandler<Object> parentHandler;

    private GroupGeneralPanel generalPanel;

    private boolean editorDisabled;

    /**
     * Kept so displayGroupEditView can replace its children after the copy step.
     */
    private HtmlPanelGroup root;

    /**
     * Set once in initialize; decides which tree getComponent builds.
     */
    private boolean showCopyPanel;
    private String copyGroupName;
    private List<SelectItem> copyGroupItems;

    /**
     * Extra choice appended to the end of the copy candidates list.
     */
    private static final Role EMPTY_ROLE_SELECT = Role.get("");

    /**
     * These overloads pass null for the missing arguments; with no group name, initialize asks the
     * service to create a new group.
     */
    public static GroupView create(IDataSourceHandler<Object> parentHandler) {
        return create(null, null, null, parentHandler);
    }

    public static GroupView create(IAuthentication domainAuth, IDataSourceHandler<Object> parentHandler) {
        return create(domainAuth, null, null, parentHandler);
    }

    /**
     * Registration comes before initialize, so the registered instance is the one that gets the
     * data.
     */
    public static GroupView create(IAuthentication domainAuth, String groupName, List<BeanEntity> availableGroups, IDataSourceHandler<Object> parentHandler) {
        GroupView view = ComponentRegistry.register(CONTROLLER, new GroupView());
        view.initialize(domainAuth, groupName, availableGroups, parentHandler);
        return view;
    }

    private void initialize(IAuthentication domainAuth, String groupName, List<BeanEntity> availableGroups, IDataSourceHandler<Object> parentHandler) {
        try {
            this.domainAuth = domainAuth;

            this.parentHandler = parentHandler;
            msg = MessageFactory.loadByType("RC_ROLE");
            service = getService();
            if (groupName != null) {
                groupData = service.getGroup(groupName);
                boolean hasPerms = false;
                // One permission with a non-zero mask is enough to count as having permissions; if
                // every mask is zero, the copy offer is considered.
                for (FunctionalPerm perm : groupData.getPermissions()) {
                    if (perm.getMask() != 0) {
                        hasPerms = true;
                        break;
                    }
                }
                // In this branch only the description is looked up, and the first entry whose role
                // title equals the group name supplies it.
                if (hasPerms || CollectionUtils.isEmpty(availableGroups)) {
                    for (BeanEntity be : availableGroups) {

                        // Entries are matched by building a Role from the RC-Role_Name value and
                        // comparing its title with the group name.
                        Role roleCheck = Role.get(be.getValue("RC-Role_Name"));
                        if (roleCheck.getTitle().equals(groupData.getName())) {
                            groupData.setDescription(be.getValue("RC-Role_Description"));
                            break;

                        }
                    }
                } else {
                    // Group has no permissions yet: offer the other system roles to copy them from
                    PortalService ps = Factory.getInstance(PortalService.class);
                    List<Role> availableRoles = ps.getSystemRoles();
                    List<Role> copyRoles = Lists.newArrayList();
                    // Unlike the loop above, this one does not stop at a match. The matching entry
                    // supplies the description, and every other entry whose role is in the system
                    // role list becomes a copy candidate.
                    for (BeanEntity be : availableGroups) {
                        Role roleCheck = Role.get(be.getValue("RC-Role_Name"));
                        if (roleCheck.getTitle().equals(groupData.getName())) {
                            groupData.setDescription(be.getValue("RC-Role_Description"));
                        } else if (availableRoles.contains(roleCheck)) {
                            copyRoles.add(roleCheck);
                        }
                    }
                    // The copy step is shown only when at least one candidate exists. Otherwise
                    // the editor opens directly, even though the group has no permissions.
                    if (CollectionUtils.isNotEmpty(copyRoles)) {
                        copyRoles.add(EMPTY_ROLE_SELECT);
                        // Each role becomes a select item whose value and label are both its
                        // title.
                        copyGroupItems = Functions.foreach(copyRoles, new RoleSelectItem());
                        showCopyPanel = true;
                    }
                }
            } else {
                // Here groupName is null, so the new group has a null name, which
                // GroupGeneralPanel treats as new.
                groupData = service.createGroup(groupName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use with the stored authentication and reused after that.
     */
    private IGroupService getService() {
        if (service == null) {
            service = ServiceFactory.get(IGroupService.class, domainAuth);
        }
        return service;
    }

    @Override
    public UIComponent getComponent() {
        if (showCopyPanel) {
            root = (HtmlPanelGroup) Component.panel().add(getCopyPanel()).build();
        } else {
            // A new GroupGeneralPanel is created and registered, with this view passed as its
            // editor, so later setState calls can reach it through generalPanel.
            generalPanel = GroupGeneralPanel.create(domainAuth, groupData, this);

            root = (HtmlPanelGroup) Component.panel()
                    .autoPanelWidth()
                    .style().height(610).end()
                    .add(Component.panel()
                            .style().height(575).end()
                            .add(generalPanel.getComponent())
                    )
                    .add(getButtonPanel()).build();
        }
        return root;
    }

    /**
     * Save and Cancel are both disabled while editorDisabled is true.
     */
    private UIComponent getButtonPanel() {
        return Component.grid().cols(2)
                .add(Component.buttonGroup()
                        .addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".saveBtn"), false, EL.get(CONTROLLER, "saveGroup"), ButtonImageType.DISK)
                        .ve("disabled", getAttributeEL("editorDisabled"), Boolean.class)
                        .end()
                        .addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".cancelBtn"), true, EL.get(CONTROLLER, "cancelGroup"), ButtonImageType.CANCEL)
                        .ve("disabled", getAttributeEL("editorDisabled"), Boolean.class)
                        .end()
                ).build();
    }

    /**
     * Shows the group name in the prompt and a sorted combo of candidate titles, bound to
     * copyGroupName and reporting changes to copyGroupChanged.
     */
    private UIComponent getCopyPanel() {
        return Component.panel().size(500, 0)
                .add(Component.panelSection()
                        .heading(msg.fetch(VIEW_MSG_CAT + ".copyPermsTitle"))
                        .add(Component.panel()
                                .add(Component.panel()
                                        .style().margin(new int[]{10, 5, 10, 5}).end()
                                        .add(Component.text()
                                                .value(msg.fetch(VIEW_MSG_CAT + ".copyPermsMsg", groupData.getName())))
                                )
                                .add(Component.comboSelection("groupNames").autoSort()
                                        .ve("value", getAttributeEL("copyGroupName"), String.class)
                                        .onChange(getAttributeEL("copyGroupChanged"), true)
                                        .addItems(copyGroupItems))
                                .<UIComponent>build()
                        )
                )
                .add(Component.panel()
                        .add(getCopyButtonPanel())
                        .<UIComponent>build()
                ).build();
    }

    /**
     * Copy stays disabled until a role is chosen; Skip and Cancel follow editorDisabled.
     */
    private UIComponent getCopyButtonPanel() {
        return Component.grid().cols(2)
                .add(Component.buttonGroup()
                        .addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".copyBtn"), true, EL.get(CONTROLLER, "copyGroup"), ButtonImageType.COPY)
                        .ve("disabled", getAttributeEL("copyBtnDisabled"), Boolean.class)
                        .end()
                        .addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".copySkipBtn"), true, EL.get(CONTROLLER, "skipCopyGroup"), ButtonImageType.COPY)
                        .ve("disabled", getAttributeEL("editorDisabled"), Boolean.class)
                        .end()
                        .addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".cancelBtn"), true, EL.get(CONTROLLER, "cancelCopyGroup"), ButtonImageType.CANCEL)
                        .ve("disabled", getAttributeEL("editorDisabled"), Boolean.class)
                        .end()
                ).build();
    }

    /**
     * A null or empty selection disables Copy.
     */
    public boolean isCopyBtnDisabled() {
        return StringUtils.isEmpty(copyGroupName);
    }

    /**
     * Nothing happens when no role is chosen. Otherwise the chosen role's permission list is set
     * on the group and the editor is shown. If the service returns no group, a warning appears and
     * the copy step stays on screen.
     */
    public void copyGroup(ActionEvent event) {
        if (StringUtils.isNotEmpty(copyGroupName)) {
            RCUserGroup pgroup = service.getGroup(copyGroupName);
            if (pgroup != null) {
                groupData.setPermissions(pgroup.getPermissions());
                displayGroupEditView();
            } else {
                Notify.getInstance().show(AlertType.WARN, "Role Data", "Could not get Permissions data to copy from the selected Role: " + copyGroupName);
            }
        }
    }

    public void skipCopyGroup(ActionEvent event) {
        displayGroupEditView();
    }

    /**
     * Builds the editor inside the existing root. Without a popup reference, only the generalPanel
     * field is replaced.
     */
    private void displayGroupEditView() {
        generalPanel = GroupGeneralPanel.create(domainAuth, groupData, this);
        if (popup != null) {
            root.getChildren().clear();
            root.getChildren().add(Component.panel().autoPanelWidth()
                    .add(Component.panel()
                            .add(generalPanel.getComponent())
                            .style().height(575).end()
                    )
                    .add(getButtonPanel()).build());

            // The popup content has just been swapped, so the popup is centred again.
            popup.resetToCenterPosition();
        }
    }

    /**
     * Leaves the copy step without saving anything.
     */
    public void cancelCopyGroup(ActionEvent event) {
        isSaved = false;
        close();
    }

    public String getCopyGroupName() {
        return copyGroupName;
    }

    public void setCopyGroupName(String copyGroupName) {
        this.copyGroupName = copyGroupName;
    }

    /**
     * Stores the new selection at once, so isCopyBtnDisabled reflects it; a failed cast is only
     * printed.
     */
    public void copyGroupChanged(ValueChangeEvent e) {
        if (e != null) {
            try {
                copyGroupName = (String) e.getNewValue();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        // While this is null, close only refreshes the parent and displayGroupEditView changes
        // nothing on screen.
        this.popup = popup;
    }

    public void saveGroup(ActionEvent event) {
        try {
            // isSaved follows the service result. Only on success is the popup closed; otherwise
            // the response message is shown and the editor stays open.
            ModificationParams saveParams = getService().saveGroup(groupData);
            isSaved = saveParams.isSuccess();
            if (saveParams.isSuccess()) {
                Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".save", groupData.getName()));

                close();

            } else {
                Notify.getInstance().error(saveParams.getResponse().getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null", so a
            // notification is always shown.
            Notify.getInstance().error(String.valueOf(e.getMessage()));
        }
    }

    public void cancelGroup(ActionEvent e) {
        isSaved = false;
        close();
    }

    public boolean hasSavedSuccessfully() {
        return isSaved;
    }

    private void close() {
        if (popup != null) {
            // The popup is closed first, then the parent data source is refreshed.
            popup.close();
        }
        if (parentHandler != null) {
            parentHandler.refresh();
        }
    }

    public boolean isEditorDisabled() {
        return editorDisabled;
    }

    @Override
    public void setState(STATE state) {
        // The same state is passed to the general panel, which disables its own inputs with it.
        editorDisabled = state == STATE.DISABLED;
        generalPanel.setState(state);
    }

    /**
     * Uses the title as both value and label, so copyGroupName receives a role title, which
     * copyGroup passes to getGroup.
     */
    public static class RoleSelectItem implements ISelectItemFunction<Role> {

        @Override
        public SelectItem apply(Role item) {
            return new SelectItem(item.getTitle(), item.getTitle());
        }
    }
}
