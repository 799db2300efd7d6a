/*
 * Builds the general tab of a group editor: a form with the group's name and description, and
 * below it the permission configuration panel for the same group object. create registers the
 * instance under its EL name and records the authentication, the group and the owning editor. It
 * marks the group as new when its name is still null. That flag makes the name field editable and
 * enables a uniqueness check against the group service, which is created lazily from the stored
 * authentication. The owning editor calls setState to set panelDisabled, and every input reads
 * that flag through EL to disable itself.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;
import com.obviro.nvsi.inventory.usermgmt.RCUserGroup;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import javax.faces.component.UIComponent;

public class GroupGeneralPanel implements ICustomComponent<UIComponent>, IController, IEditorStateController {
    static final String CONTROLLER = "groupEditGeneralView";
    static final String VIEW_MSG_CAT = "view.group.general.edit";

    private PanelBuilder rootPanel;

    private FormLayoutBuilder detailsPanel;
    private PanelBuilder permissionsPanel;

    private IMessages msg;

    private IAuthentication domainAuth;
    private IGroupService groupService;

    private RCUserGroup groupData;
    /**
     * True only when the group had a null name at creation; it does not change for the life of the
     * panel.
     */
    private boolean isNew;

    private boolean panelDisabled;

    /**
     * Used only to hand on to PermissionsConfigPanel when the tree is built.
     */
    private IEditorStateController mainEditor;

    public static GroupGeneralPanel create(IAuthentication domainAuth, RCUserGroup rcGroup, IEditorStateController mainEditor) {
        GroupGeneralPanel view = ComponentRegistry.register(CONTROLLER, new GroupGeneralPanel());
        view.initialize(domainAuth, rcGroup, mainEditor);
        return view;
    }

    private void initialize(IAuthentication domainAuth, RCUserGroup rcGroup, IEditorStateController mainEditor) {
        try {
            this.domainAuth = domainAuth;
            this.mainEditor = mainEditor;
            groupData = rcGroup;
            // A null name marks a group that has no stored name yet.
            isNew = groupData.getName() == null;
            msg = MessageFactory.loadByType("RC_ROLE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RCUserGroup getGroupData() {
        return groupData;
    }

    @Override
    public UIComponent getComponent() {
        if (rootPanel == null) {
            try {
                // The name column takes 56% and the description 44%. Both fields bind straight to
                // groupData properties, so edits land in the group object the caller passed in.
                // The name is required and read-only for existing groups, and only the name
                // carries the validator. The description is always read-only here.
                detailsPanel = Component.formLayout()
                        .id("rcGroupGeneralDetailsPanel")
                        .localization(msg, VIEW_MSG_CAT)
                        .title(msg.get(VIEW_MSG_CAT, "title1"))
                        .highlight()
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column().widthPercent(56)
                        .addField(Component.inputText("name")
                                .required(true)
                                .readonly(!isNew)
                                .ve("disabled", getAttributeEL("panelDisabled"), Boolean.class)
                                .partialSubmit(true)
                                .ve("value", this, "groupData.name", String.class)
                                .validate()
                                .callback(this, "groupNameValidator")
                        ).end()
                        .column().widthPercent(44)
                        .addField(Component.inputText("description")
                                .width(250)
                                .readonly(true)
                                .ve("disabled", getAttributeEL("panelDisabled"), Boolean.class)
                                .ve("value", this, "groupData.description", String.class)
                        ).end();

                // The permissions panel gets the same group instance, so name and permission edits
                // end up in one object.
                permissionsPanel = Component.panel()
                        .hoverHighlightStyle()
                        .style().height(450).end()
                        .add(PermissionsConfigPanel.create(domainAuth, groupData, mainEditor).getComponent());

                // Details above, permissions below; the root is built once and cached for later
                // calls.
                rootPanel = Component.panel().add(detailsPanel).add(permissionsPanel).retain();

            } catch (Throwable e) {
                // On any failure the root becomes a panel holding only an error label with the
                // exception message.
                e.printStackTrace();
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }

        }
        return rootPanel.build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    /**
     * Created on first use with the authentication given to create, and reused after that.
     */
    private IGroupService getGroupService() {
        if (groupService == null) {
            groupService = ServiceFactory.get(IGroupService.class, domainAuth);
        }
        return groupService;
    }

    /**
     * A null value passes. An empty string, or any value for an existing group, also passes
     * without calling the service. Example: for a new group, "Ops" that the service reports in use
     * fails with "Group Name Ops is already in use".
     */
    public ValidationResponse groupNameValidator(UIComponent component, Object value) {
        if (value == null) {
            return ValidationResponse.success();
        }
        String groupName = String.valueOf(value);

        if (isNew && groupName.length() > 0) {

            boolean isUsed = getGroupService().isGroupNameInUse(groupName);

            if (isUsed) {
                return ValidationResponse.failed("Group Name " + groupName + " is already in use");
            }

        }

        return ValidationResponse.success();
    }

    public boolean isPanelDisabled() {
        return panelDisabled;
    }

    @Override
    public void setState(STATE state) {
        // Any state other than DISABLED enables the inputs again.
        panelDisabled = state == STATE.DISABLED;
    }
}
