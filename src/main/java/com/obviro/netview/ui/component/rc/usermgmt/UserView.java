/*
 * Builds a user editor as a panel with four tabs and save and cancel buttons, all bound to this
 * instance through EL expressions on the controller name. create registers a new instance and then
 * loads or creates the RCUser through the user service. getComponent hands that same RCUser to
 * every tab panel, so the panels edit one shared object. Saving sends it back through the service:
 * on success the popup closes, the parent handler refreshes and a notice is shown; on failure the
 * response message is shown. The nested helper caches the permission masks of the user's groups
 * and merges them into the effective permission list when the fourth tab is selected.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Composite UI component that includes Tabsets that are Editor views of RCUser
 * object
 */
public class UserView implements ICustomComponent<UIComponent>,
        IController, IPopupContext,
        IServiceCallback,
        IEditorStateController {
    /**
     * EL name used both for registration in create and for every expression built by
     * getAttributeEL, so the tab and button bindings reach this instance through it.
     */
    static final String CONTROLLER = "userEditView";
    /**
     * Message category used directly as msg.get(VIEW_MSG_CAT, key) and as a prefix in
     * msg.fetch(VIEW_MSG_CAT + ".key").
     */
    static final String VIEW_MSG_CAT = "view.user.edit";
    private IMessages msg;
    private IUserService service;
    private IPopupPanel<?, ?> popup;
    private TabSetBuilder tabSet;
    private RCUser userData;
    /**
     * Mirrors the last save result from saveUser or serviceAction, is reset by cancelUser, and is
     * reported by hasSavedSuccessfully.
     */
    private boolean isSaved = false; // flag if successful save has completed

    private IDataSourceHandler<Object> parentHandler;
    /**
     * True only while a save is running, or until serviceAction clears it; it blocks repeat saves
     * and cancels, disables the buttons and shows the loading image.
     */
    private boolean saving;
    /**
     * Set by setState; it disables the buttons and the tabs that carry the "disabled" binding.
     */
    private boolean editorDisabled;
    private IAuthentication domainAuth;
    private EffectivePermsHelper effectivePermsHelper;

    /**
     * Creates and initalizes a new instance and registers it for use in the UI
     */
    public static UserView create(IDataSourceHandler<Object> parentHandler) {
        // Passes null for both auth and user id, so initialize asks the service to create a new
        // user.
        return create(null, null, parentHandler);
    }

    /**
     * Creates and initalizes a new instance and registers it for use in the UI
     */
    public static UserView create(IAuthentication domainAuth,
            IDataSourceHandler<Object> parentHandler) {
        return create(domainAuth, null, parentHandler);
    }

    /**
     * Creates and initalizes a new instance and registers it for use in the UI
     */
    public static UserView create(String userId,
            IDataSourceHandler<Object> parentHandler) {
        return create(null, userId, parentHandler);
    }

    /**
     * Creates and initalizes a new instance and registers it for use in the UI
     */
    public static UserView create(IAuthentication domainAuth, String userId,
            IDataSourceHandler<Object> parentHandler) {
        // Registers under CONTROLLER before any data is loaded; initialize wraps every failure in
        // IllegalStateException, so a caller gets either a loaded view or an exception.
        UserView view = (UserView) ComponentRegistry.register(
                CONTROLLER,
                new UserView());
        view.initialize(domainAuth, userId, parentHandler);
        return view;
    }

    /**
     * Initializes a RCUser object for editing and the user service instance.
     * 
     * @param domainAuth
     *            IAuthentication
     * @param userId
     *            user id - pass null if this is for new user creation
     * 
     * @see UserView#create(IAuthentication, String, IDataSourceHandler)
     */
    private void initialize(IAuthentication domainAuth, String userId,
            IDataSourceHandler<Object> parentHandler) {
        try {
            this.domainAuth = domainAuth;
            this.parentHandler = parentHandler;

            // Any exception here is printed and rethrown, so no half-built view is handed out.
            msg = MessageFactory.loadByType("RC_USER");
            service = getService(domainAuth);

            // A null id means a new user, so createUser is called with null; any other id loads
            // the existing user with getUser.
            if (userId == null) {
                userData = service.createUser(userId);
            } else {
                userData = service.getUser(userId);
            }

            // Must come after userData and domainAuth are set, because the helper's constructor
            // reads both.
            effectivePermsHelper = new EffectivePermsHelper();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lazily created: the first call from initialize asks the factory, and later calls return the
     * cached service and ignore their argument.
     */
    private IUserService getService(IAuthentication domainAuth) {
        if (service == null)
            service = ServiceFactory.get(IUserService.class, domainAuth);
        return service;
    }

    @Override
    public UIComponent getComponent() {
        TabBuilder builder;
        tabSet = Component.tabset().tabsTop().immediate(false).selected(0)
                .retain();

        // The tabs are added in index order 0 to 3; tabChanged depends on effective permissions
        // staying at index 3.
        builder = Component
                .tab()
                .label(msg.get(VIEW_MSG_CAT, "tab1"))
                .add(UserGeneralPanel.create(domainAuth, userData)
                        .getComponent());
        tabSet.add(builder.ve("disabled",
                getAttributeEL("editorDisabled"),
                Boolean.class));

        builder = Component
                .tab()
                .label(msg.get(VIEW_MSG_CAT, "tab2"))
                .add(UserGroupAssignmentPanel.create(userData).getComponent());
        tabSet.add(builder.ve("disabled",
                getAttributeEL("editorDisabled"),
                Boolean.class));

        builder = Component
                .tab()
                .label(msg.get(VIEW_MSG_CAT, "tab3"))
                .add(UserPermissionsPanel.create(domainAuth, userData, this)
                        .getComponent());
        // The permissions tab is added without the "disabled" binding, so setState(DISABLED)
        // leaves it selectable.
        tabSet.add(builder);

        builder = Component
                .tab()
                .label(msg.get(VIEW_MSG_CAT, "tab4"))
                .add(UserEffectivePermissionsPanel.create(domainAuth, userData, this)
                        .getComponent());
        tabSet.add(builder.ve("disabled",
                getAttributeEL("editorDisabled"),
                Boolean.class));

        // Every tab selection calls tabChanged through this expression.
        tabSet.tabChangeListener(getAttributeEL("tabChanged"));

        return Component
                .panel()
                .size(550, 600)
                .add(Component.panel()
                        .add(tabSet)
                        .style().height(560).end())
                .add(getButtonPanel())
                .build();
    }

    /**
     * Only index 3, the effective permissions tab, triggers work; all other indices do nothing.
     */
    public void tabChanged(TabChangeEvent e) {

        switch (e.getNewTabIndex()) {
        case 3:
            effectivePermsHelper.updatePerms();
            break;
        }
    }

    /**
     * The two buttons call saveUser and cancelUser and are disabled through isButtonsDisabled; the
     * loading image shows only while isSaving is true.
     */
    private UIComponent getButtonPanel() {
        return Component.grid()
                .cols(2)
                .add(Component
                        .buttonGroup()
                        .addTitleButton(
                                msg.fetch(VIEW_MSG_CAT + ".saveBtn"),
                                false,
                                getAttributeEL("saveUser"),
                                null)
                        .ve("disabled",
                                getAttributeEL("buttonsDisabled"),
                                Boolean.class)
                        .end()
                        .addTitleButton(
                                msg.fetch(VIEW_MSG_CAT + ".cancelBtn"),
                                true,
                                getAttributeEL("cancelUser"),
                                null)
                        .ve("disabled",
                                getAttributeEL("buttonsDisabled"),
                                Boolean.class)
                        .end())
                .add(Component
                        .image()
                        .loadingImage()
                        .style()
                        .size(100, 20)
                        .padding(new int[]{5, 50, 5, 100})
                        .end()
                        .ve("rendered",
                                getAttributeEL("saving"),
                                Boolean.class))
                .build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Attribute names passed here must match members of this class, e.g. "saveUser" binds to
     * saveUser(ActionEvent) and "buttonsDisabled" to isButtonsDisabled().
     */
    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    /**
     * Synchronous save: calls the service, records the result, closes and notifies on success,
     * shows the response or exception message otherwise, and always clears the saving flag.
     */
    public void saveUser(ActionEvent event) {
        // ignore if we're in the midst of executing a save operation
        if (saving)
            return;

        try {
            saving = true;

            ModificationParams saveParams = service.saveUser(userData);
            isSaved = saveParams.isSuccess();

            if (saveParams.isSuccess()) {
                // close runs before the success notice, so the popup is closed and the parent
                // refreshed even if building the notice fails.
                close();
                Notify.getInstance().success(
                        msg.fetch(VIEW_MSG_CAT + ".save",
                                new String[]{userData.getUserId()}));
            } else
                Notify.getInstance().error(
                        saveParams.getResponse().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null to the notifier.
            Notify.getInstance().error(String.valueOf(e.getMessage()));
        } finally {
            saving = false;
        }
    }

    /**
     * Ignored while a save is running; otherwise it marks the edit as unsaved and closes, which
     * also refreshes the parent.
     */
    public void cancelUser(ActionEvent e) {
        if (saving) {
            return;
        }

        isSaved = false;
        close();
    }

    public boolean hasSavedSuccessfully() {
        return isSaved;
    }

    /**
     * The popup comes from setPopupReference and the parent handler from create; either may be
     * null, and each step is skipped on its own.
     */
    private void close() {
        // close this editor if in pop up
        if (popup != null)
            popup.close();

        if (parentHandler != null) {
            parentHandler.refresh();
        }
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Asynchronous counterpart of saveUser: it clears saving first, and when event.isSuccess() is
     * false nothing else happens and no message is shown.
     */
    @Override
    public void serviceAction(IServiceEvent event) {
        saving = false;

        if (event.isSuccess()) {
            // Assumes the service result is a ModificationParams, the same type saveUser gets
            // directly.
            ModificationParams saveParams = (ModificationParams)event.getResult();
            isSaved = saveParams.isSuccess();

            if (saveParams.isSuccess()) {
                close();
                Notify.getInstance().success(
                        msg.fetch(VIEW_MSG_CAT + ".save",
                                new String[]{userData.getUserId()}));
            } else
                Notify.getInstance().error(
                        saveParams.getResponse().getMessage());
        }
    }

    /**
     * True when a save is running or the editor is disabled by setState.
     */
    public boolean isButtonsDisabled() {
        return saving || editorDisabled;
    }

    public boolean isEditorDisabled() {
        return editorDisabled;
    }

    @Override
    public void setState(STATE state) {
        // Any state other than DISABLED enables the editor.
        editorDisabled = state == STATE.DISABLED;
    }

    /**
     * Keeps the group permission masks in step with the user's assigned groups and fills
     * userData's effective permission list on demand.
     */
    class EffectivePermsHelper {
        /**
         * Group names as last evaluated; a sorted set, so order does not matter when comparing.
         */
        private Set<String> lastUserGroups;
        /**
         * Permission name to the OR of that permission's masks across all assigned groups, e.g.
         * mask 1 from one group and 4 from another gives 5.
         */
        private Map<String, Integer> groupPermMasks;
        private IGroupService groupService;

        EffectivePermsHelper() {
            groupService = ServiceFactory.get(IGroupService.class, domainAuth);

            lastUserGroups = Sets.newTreeSet();
            groupPermMasks = Maps.newHashMap();

            List<String> assignedGroups = userData.getAssignedGroups();
            if (!assignedGroups.isEmpty()) {
                for (String groupName : assignedGroups) {
                    lastUserGroups.add(groupName);
                }

                evalAssignedGroupPerms(assignedGroups);
            }
            // Cleared at construction so the first updatePerms call rebuilds the list.
            userData.getEffectivePermissions().clear();
        }

        /**
         * Reports a change when the sizes differ or any current name is missing from the last set;
         * equal sets in another order count as unchanged.
         */
        private boolean isAssignedGroupsChanged(List<String> currentUserGroups) {
            if (lastUserGroups.size() != currentUserGroups.size()) {
                return true;
            }

            for (String groupName : currentUserGroups) {
                if (!lastUserGroups.contains(groupName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * One service call per group; clearing first drops the bits of groups no longer assigned.
         */
        private void evalAssignedGroupPerms(List<String> assignedGroups) {
            groupPermMasks.clear();

            if (assignedGroups != null) {
                for (String groupName : assignedGroups) {
                    List<FunctionalPerm> groupPerms = groupService.getPermissions(groupName);
                    for (FunctionalPerm perm : groupPerms) {
                        String permName = perm.getName();
                        if (!groupPermMasks.containsKey(permName)) {
                            groupPermMasks.put(permName, perm.getMask());
                        } else {
                            int mask = groupPermMasks.get(permName);
                            groupPermMasks.put(perm.getName(), mask | perm.getMask());
                        }
                    }
                }
            }
        }

        /**
         * Recomputes group masks only when the groups changed, and rebuilds the effective list
         * only when it is empty; otherwise the existing list is kept as is.
         */
        void updatePerms() {
            List<FunctionalPerm> effectivePerms = userData.getEffectivePermissions();

            // check for a change in the user's assigned group
            List<String> currentGroups = userData.getAssignedGroups();
            boolean assignedGroupsChanged = isAssignedGroupsChanged(currentGroups);
            if (assignedGroupsChanged) {
                lastUserGroups.clear();
                for (String groupName : currentGroups)
                    lastUserGroups.add(groupName);

                evalAssignedGroupPerms(currentGroups);
                // Clearing forces the rebuild below, so the list matches the new group masks.
                effectivePerms.clear();
            }

            if (effectivePerms.isEmpty()) {
                // combine the user perms with the user's group perms
                List<FunctionalPerm> userFuncPerms = userData.getUserPermissions();

                // Entries are produced only for names in the user's own permissions; a permission
                // granted only by a group and absent from that list is not added.
                for (FunctionalPerm userPerm : userFuncPerms) {
                    int groupsMask = 0;
                    String permName = userPerm.getName();

                    if (groupPermMasks.containsKey(permName))
                        groupsMask = groupPermMasks.get(permName);

                    int userMask = userPerm.getMask();
                    // E.g. group mask 5 and user mask 2 give 7; a permission with both masks 0 is
                    // skipped.
                    int effectiveMask = groupsMask | userMask;
                    if (effectiveMask != 0) {
                        effectivePerms.add(new FunctionalPerm(permName, effectiveMask, userPerm.getDisplayName()));
                    }

                }
            }
        }
    }
}
