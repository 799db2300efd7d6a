package com.obviro.netview.app.action;

import com.obviro.netview.app.adaptivecli.editor.ACLIEditorView;
import com.obviro.netview.app.adaptivecli.editor.script.ReadOnlyScriptView;
import com.obviro.netview.app.adaptivecli.view.ACLIHistoryPanelViewer;
import com.obviro.netview.app.adaptivecli.view.ACLILastResultPanelViewer;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.ExportItemsPopup;
import com.obviro.netview.ui.component.popup.panels.ImportItemsPopup;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.IImportExportProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.adaptivecli.IACLIDefs;
import com.obviro.nvsi.adaptivecli.model.ACLIType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.inventory.task.model.TaskParams;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * RC Tasks Action Implementation
 *
 *
 */
public class ActionActionImpl extends BaseMenuActionImpl implements IACLIDefs, IMessageListener<Topic>, IImportExportProvider {

    /**
     * Identifier for this menu actions implementation.
     */
    public static final String FACTORY_ID = "ActionMenuActions";

    /** Job keys */
    private static final int DELETE_KEY = 1;

    /** Message category for actions */
    public static final String MSG_CAT_ACTIONS = "action";

    /** The ACLI family type for RC Tasks */
    public static final String FAMILY_ACLI = "Adaptive CLI";

    /** Data source service */
    private IDSIService dsiService;

    /**
     * Messages bundle for task actions, used for popups and delete results.
     */
    private IMessages msg = MessageFactory.load("localization.rctask");

    /** The task service interface */
    private ITaskService taskService;

    /** field member for execute permission check on 'AC:AdaptiveCLI' */
    private boolean acliExecutePerm;

    /** field member for execute permission check on 'RCCore:ConfigureTaskDefinitions' */
    private boolean actionExecutePerm;

    /** field member for delete permission check on 'AC:AdaptiveCLI' */
    private boolean acliDeletePerm;

    /** field member for delete permission check on 'RCCore:ConfigureTaskDefinitions' */
    private boolean actionDeletePerm;

    /** field member for execute and write permission check on 'RCCore:ActionGroups' */
    private boolean actionGroupAddPerm;

    /** Constructor to initialize the privilege fields */
    public ActionActionImpl() {
        // Permissions are read once when the instance is built; later permission changes are not
        // seen by this instance.
        IAuthentication auth = NVContext.getCurrent().getAuthentication();

        // set the field for execute action permission for ACLI
        if (PermissionManager.hasPermission(auth, "AC:AdaptiveCLI", FunctionalPerm.Permission.EXECUTE)) {
            acliExecutePerm = true;
        }

        // set the field for action execute permission
        if (PermissionManager.hasPermission(auth, "RCCore:ConfigureTaskDefinitions", FunctionalPerm.Permission.EXECUTE)) {
            actionExecutePerm = true;
        }

        // set the field for action delete action permission for ACLI
        if (PermissionManager.hasPermission(auth, "AC:AdaptiveCLI", FunctionalPerm.Permission.DELETE)) {
            acliDeletePerm = true;
        }

        // set the field for action delete permission
        if (PermissionManager.hasPermission(auth, "RCCore:ConfigureTaskDefinitions", FunctionalPerm.Permission.DELETE)) {
            actionDeletePerm = true;
        }

        // set the field for action group add permission
        if (PermissionManager.hasPermission(auth, "RCCore:ActionGroups", FunctionalPerm.Permission.EXECUTE)
                && PermissionManager.hasPermission(auth, "RCCore:ActionGroups", FunctionalPerm.Permission.WRITE)) {
            actionGroupAddPerm = true;
        }
    }

    /**
     * Audit the definition
     *
     * @param e
     */
    public void auditAction(ActionEvent e) {
        if (isSelected() && isSingleSelected()) {
            String subjectOID = getSingleSelection().getEntityID();
            showAuditPopup(subjectOID);
        }
    }

    /**
     * Copy the selected action without the full definition data, see
     * {@link #copyFullAction(ActionEvent)}
     *
     * @param e
     */
    public void copyAction(ActionEvent e) {
        copyAction(Boolean.FALSE);
    }

    /**
     * Copy the selected action including the full definition data
     *
     * @param e
     */
    public void copyFullAction(ActionEvent e) {
        copyAction(Boolean.TRUE);
    }

    /**
     * Copy the selected actions
     *
     * @param isFull When true, copy the full definition data
     */
    private void copyAction(boolean isFull) {
        try {
            if (isSingleSelected()) {
                BeanEntity taskDef = getSingleSelection();
                // The task definition only refers to its Adaptive CLI implementation by OID; the
                // editor needs the "AC_Config" entity itself, so it is loaded first.
                String implOid = (String) taskDef.getTypedValue("RC-TaskDef_ImplementorOID");
                if (StringUtils.isNotEmpty(implOid)) {
                    // A null result means no AC_Config entity exists for this OID, which is
                    // reported rather than opening an empty editor.
                    BeanEntity acliEntity = getDSIService().getEntityByID("AC_Config", null, implOid);
                    if (acliEntity != null) {
                        getView().display(ACLIEditorView.createCopyPopup(MessageFactory.load("localization.acli_messages"), getHandler(), acliEntity, isFull));
                    } else {
                        getAlerts().error("Unable to fetch instance from database using oid: " + implOid);
                    }
                } else {
                    getAlerts().error("Missing or Null Action Implementation Oid");
                }
            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Delete tasks called from the delete menu item
     *
     * @param e the event
     */
    public void deleteAction(ActionEvent e) {
        if (isSelected()) {
            List<BeanEntity> entities = getCurrentSelection();
            List<String> otherOids = null;
            for (BeanEntity entity : entities) {
                if (otherOids == null) {
                    otherOids = Lists.newArrayList();
                }
                otherOids.add(entity.getEntityID());
            }
            // Nothing is sent when the selection produced no OIDs, so deleteTasks is never called
            // with an empty or null list.
            if (CollectionUtils.isNotEmpty(otherOids)) {
                ReturnParams params = getTaskService().deleteTasks(otherOids);
                // Completion is delivered asynchronously to onMessage under DELETE_KEY, which
                // reports the outcome and refreshes the list.
                getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
            }
        }
    }

    /**
     * Edit the selected action
     *
     * @param e
     */
    public void editAction(ActionEvent e) {
        try {
            if (isSingleSelected()) {
                BeanEntity taskDef = getSingleSelection();
                String implOid = (String) taskDef.getTypedValue("RC-TaskDef_ImplementorOID");
                if (StringUtils.isNotEmpty(implOid)) {
                    BeanEntity acliEntity = getDSIService().getEntityByID("AC_Config", null, implOid);
                    if (acliEntity != null) {
                        getView().display(ACLIEditorView.createPopup(MessageFactory.load("localization.acli_messages"), getHandler(), acliEntity, false));
                    } else {
                        getAlerts().error("Unable to fetch instance from database using oid: " + implOid);
                    }
                } else {
                    getAlerts().error("Missing or Null Action Implementation Oid");
                }
            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Execute the selected action.
     *
     * @param event the event
     */
    public void executeAction(final ActionEvent event) {
        try {
            final BeanEntity entity = getSingleSelection();
            // Assumes the selected entity is present in the summary map; a missing entry or no
            // selection throws a RuntimeException that is shown as an alert.
            BeanSummary beanSummary = NVManager.getInstance().getSummary().get(entity.getEntityID());

            showPopupAsync(msg.fetch("action.execute", new String[]{beanSummary.getName()}), msg.get(MSG_CAT_ACTIONS, "execute.icon"),
                    ActionInputAction.executeAction(getHandler()));
        } catch (RuntimeException t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Add the selected action to an action group.
     *
     * @param event the event
     */
    public void addToActionGroupAction(final ActionEvent event) {
        try {

            showPopupAsync(msg.get(MSG_CAT_ACTIONS, "addToGroup"), msg.get(MSG_CAT_ACTIONS, "addToGroup.icon"),
                    AddToActionGroup.executeAddAction(getHandler()));
        } catch (RuntimeException t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Returns the DSI Service. Prevents a multiple dependency check.
     *
     * @return the DSI Service
     */
    private IDSIService getDSIService() {
        // Looked up lazily and cached, so the service factory is consulted only on first use.
        if (dsiService == null) {
            dsiService = ServiceFactory.get(IDSIService.class);
        }

        return dsiService;
    }

    /**
     * Return an instance of the task service Prevents a multiple dependency
     * check
     *
     * @return instance of the task service
     */
    private ITaskService getTaskService() {
        // Same lazy caching as getDSIService.
        if (taskService == null) {
            taskService = ServiceFactory.get(ITaskService.class);
        }
        return taskService;
    }

    /**
     * Show history for a selected action
     *
     * @param e
     */
    public void historyAction(ActionEvent e) {
        if (isSingleSelected()) {
            try {
                BeanEntity entity = getSingleSelection();
                getView().display(ACLIHistoryPanelViewer.createPopup(MessageFactory.load("localization.acli_messages"), entity));
            } catch (Throwable t) {
                getAlerts().error(t.getMessage());
                t.printStackTrace();
            }
        }
    }

    /**
     * Checks whether copy action is allowed and return its value.
     *
     * @return whether copy action is allowed.
     */
    public boolean isCopyAllowed() {
        // Copy is offered only for a single Adaptive CLI definition, since copying opens the ACLI
        // editor.
        if (isSingleSelected()) {
            BeanEntity entity = getSingleSelection();
            return FAMILY_ACLI.equals(entity.getTypedValue("RC-TaskDef_Family"));
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * Checks whether delete action is allowed and return its value.
     *
     * @return whether delete action is allowed.
     */
    public boolean isDeleteAllowed() {
        // Safe delete of selected entities.
        if (isSelectedSecure()) {
            // Every selected entity is checked for seeding, but only the first for family; with several
            // selected, its family is extended to all of them only through the equal-family check
            // below, so a mixed-family selection is never deletable.
            BeanEntity entity = getCurrentSelection().get(0);
            if (isCheckTaskRequired()) {
                for (BeanEntity selected : getCurrentSelection()) {
                    if (isSystemSeededTaskDef(selected)) {
                        return Boolean.FALSE;
                    }
                }
            }
            boolean isFamilyACLIType = FAMILY_ACLI.equals(entity.getTypedValue("RC-TaskDef_Family"));

            // Check the AC:AdaptiveCLI or RCCore:ConfigureTaskDefinitions delete permission
            boolean isDeletePermitted = (isFamilyACLIType && acliDeletePerm) || (!isFamilyACLIType && actionDeletePerm);

            // Multiple selections are allowed only when every entity shares the same family, so
            // the one permission computed from the first entity applies to all of them.
            if (isSingleSelected() || isSelectedValuesEqual("RC-TaskDef_Family")) {
                return isDeletePermitted;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Checks whether edit action is allowed and return its value.
     *
     * @return whether edit action is allowed.
     */
    public boolean isEditAllowed() {
        // Secure check for single selection only.
        if (isSecureSingleSelected()) {
            // Seeded definitions cannot be edited when seeded-definition checking is enabled.
            BeanEntity entity = getSingleSelection();
            if (isCheckTaskRequired() && isSystemSeededTaskDef(entity)) {
                return Boolean.FALSE;
            }
            return FAMILY_ACLI.equals(entity.getTypedValue("RC-TaskDef_Family"));
        }
        return Boolean.FALSE;
    }

    /**
     * Checks whether Script view action is allowed and return its value.
     *
     * @return whether script view action is allowed.
     */
    public boolean isScriptViewAllowed() {
        if (isSingleSelected()) {
            return FAMILY_ACLI.equals(getSingleSelection().getTypedValue("RC-TaskDef_Family"));
        }
        return Boolean.FALSE;
    }

    /**
     * Checks whether Add to action group is allowed and return its value.
     *
     * @return whether Add to action is allowed.
     */
    public boolean isAddToActionGroupsAllowed() {
        if (isSingleSelected()) {
            return actionGroupAddPerm;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * Check the selected action for allowed execute action
     *
     * @return true if execute action is allowed
     */
    public boolean isExecuteAllowed() {
        if (isSingleSelected()) {
            BeanEntity entity = getSingleSelection();
            boolean isFamilyACLIType = FAMILY_ACLI.equals(entity.getTypedValue("RC-TaskDef_Family"));
            // Same split as for delete: ACLI-family definitions need the AC:AdaptiveCLI execute
            // permission, others the RCCore:ConfigureTaskDefinitions one.
            return (isFamilyACLIType && acliExecutePerm) || (!isFamilyACLIType && actionExecutePerm);
        } else {
            return false;
        }
    }

    /**
     * Check the selected action for allowed history view action
     *
     * @return true if History action is allowed
     */
    public boolean isHistoryAllowed() {
        if (isSingleSelected()) {
            BeanEntity entity = getSingleSelection();
            return FAMILY_ACLI.equals(entity.getTypedValue("RC-TaskDef_Family"));
        } else {
            return false;
        }
    }

    /**
     * Check the selected action for allowed last result view action
     *
     * @return true if Show Last Result action is allowed
     */
    public boolean isShowLastResultAllowed() {
        if (isSingleSelected()) {
            BeanEntity entity = getSingleSelection();
            return FAMILY_ACLI.equals(entity.getTypedValue("RC-TaskDef_Family"));
        } else {
            return false;
        }
    }

    /**
     * Return whether the current selection can be web deployed or not
     *
     * @return TRUE if the current selection can be web deployed
     */
    public boolean isWebDeployAllowed() {
        if (isSelected()) {
            // Reads the deployed flag of the first selected entity only, via getSingleSelection;
            // for a multi-selection the answer is only valid because the branch below also
            // requires all selected values of "RC-TaskDef_Deployed" to be equal. The value
            // comparison with Boolean.FALSE means a null or missing flag counts as not undeployed.
            boolean firstUnDeployed = Boolean.FALSE.equals(getSingleSelection().getTypedValue("RC-TaskDef_Deployed"));
            if (isSingleSelected()) {
                return firstUnDeployed;
            } else if (isSelectedValuesEqual("RC-TaskDef_Deployed")) {
                return firstUnDeployed;
            }
        }

        return false;
    }

    /**
     * Return whether the current selection can be web undeployed or not
     *
     * @return TRUE if the current selection can be web undeployed
     */
    public boolean isWebUndeployAllowed() {
        if (isSelected()) {
            // Mirrors isWebDeployAllowed: the first entity's flag stands for the whole selection
            // only when every selected "RC-TaskDef_Deployed" value is equal. A null or missing
            // flag makes undeploy unavailable.
            boolean firstDeployed = Boolean.TRUE.equals(getSingleSelection().getTypedValue("RC-TaskDef_Deployed"));
            if (isSingleSelected()) {
                return firstDeployed;
            } else if (isSelectedValuesEqual("RC-TaskDef_Deployed")) {
                return firstDeployed;
            }
        }

        return false;
    }

    /**
     * Method implementation to show the corresponding View based on the selected
     * Menu Action.
     *
     * @param e the event
     */
    public void newShowCommandAction(ActionEvent e) {
        displayView(ACLIType.SHOW);
    }

    /**
     * Method implementation to show the corresponding View based on the selected
     * Menu Action.
     *
     * @param e the event
     */
    public void newConfigureCommandAction(ActionEvent e) {
        displayView(ACLIType.CONFIGURE);
    }

    /**
     * Method implementation to show the corresponding View based on the selected
     * Menu Action.
     *
     * @param e the event
     */
    public void newConfigFileGenerationAction(ActionEvent e) {
        displayView(ACLIType.GENERATE_CONFIG);
    }

    /**
     * Method implementation to show the corresponding View based on the selected
     * Menu Action.
     *
     * @param e the event
     */
    public void newExternalExecutableAction(ActionEvent e) {
        displayView(ACLIType.EXTERNAL_COMMAND);
    }

    /**
     * Method implementation to show the corresponding View based on the selected
     * Menu Action.
     *
     * @param e the event
     */
    public void newPerlScriptAction(ActionEvent e) {
        displayView(ACLIType.PERL_COMMAND);
    }

    /**
     * Method implementation to show the corresponding View based on the selected
     * Menu Action.
     *
     * @param e the event
     */
    public void newRESTfulWebAction(ActionEvent e) {
        displayView(ACLIType.REST);
    }

    /**
     * Method implementation to show the corresponding View based on the selected
     * Menu Action.
     *
     * @param e the event
     */
    public void newAdaptiveCLIAction(ActionEvent e) {
        try {
            // A null type opens the editor without a preset ACLI type.
            getView().display(ACLIEditorView.createPopup(MessageFactory.load("localization.acli_messages"), getHandler(), null));
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    @Override
    public void onMessage(Message message) {
        PayloadAction action = (PayloadAction) message.getPayload();

        // Negative user keys are skipped; only DELETE_KEY is handled here, and other keys fall
        // through with no effect.
        if (message.getUserKey() > -1) {
            switch (message.getUserKey()) {
                case DELETE_KEY: {
                    if (action.isSuccess()) {
                        getAlerts(message).success(msg.get(MSG_CAT_ACTIONS, "deleted"));
                    } else {
                        getAlerts(message).warn(msg.get("actionnotDeleted"));
                    }
                    // Refreshes after both success and failure, since part of a multi-delete may
                    // have been applied.
                    refresh();
                    break;
                }
            }
        }
    }

    /**
     * Action implementation to show the last result.
     *
     * @param e the event
     */
    public void showLastResult(ActionEvent e) {
        try {
            if (isSingleSelected()) {
                BeanEntity entity = getSingleSelection();
                getView().display(ACLILastResultPanelViewer.createPopup(MessageFactory.load("localization.acli_messages"), entity));
            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Action implementation to web deploy.
     *
     * @param e the event
     */
    public void webDeploy(ActionEvent e) {
        try {
            if (isSelected()) {
                // All selected entities are deployed in one request; the job popup then follows
                // progress using the returned job id.
                List<String> oids = EntityFunctions.toOid().each(getCurrentSelection());

                TaskParams saveParams = getTaskService().deployTasks(true, oids);

                if (saveParams.isSuccess()) {
                    String jobId = saveParams.getJobID();
                    showJobPopup(jobId, "Deploying Web Service Actions", true);
                } else {
                    // On failure the service's response message is shown through Notify rather
                    // than the alerts of this view.
                    String errorMsg = saveParams.getResponse().getMessage();
                    Notify.getInstance().error(errorMsg);
                }
            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Action implementation to export wsdl file.
     *
     * @param e the event
     */
    public void webExportWSDL(ActionEvent e) {
        try {
            getView().display(ExportWSDLPopup.createPopup(getParentTypeKey(), getHandler(), getView()));
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Action implementation to web undeploy.
     *
     * @param e the event
     */
    public void webUndeploy(ActionEvent e) {
        try {
            if (isSelected()) {
                // Undeploy uses the same deployTasks call as webDeploy with the flag set to false.
                List<String> oids = EntityFunctions.toOid().each(getCurrentSelection());

                TaskParams saveParams = getTaskService().deployTasks(false, oids);

                if (saveParams.isSuccess()) {
                    String jobId = saveParams.getJobID();
                    showJobPopup(jobId, "Undeploying Web Service Actions", true);
                } else {
                    String errorMsg = saveParams.getResponse().getMessage();
                    Notify.getInstance().error(errorMsg);
                }

            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Action implementation to schedule the selected action
     *
     * @param e the event
     */
    public void scheduleAction(ActionEvent e) {
        try {
            if (isSingleSelected()) {
                BeanEntity taskDef = getSingleSelection();
                getView().display(TaskDataEditorView.createPopup(MessageFactory.load("localization.rctask"), getHandler(), taskDef.getEntityID()));
            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Import entities
     *
     * @param event action event
     */
    public void importEntities(ActionEvent event) {
        getView().display(new ImportItemsPopup<>(getParentTypeKey(), getHandler(), getView()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelectedExportsEnabled() {
        if (isSelected()) {
            // When seeded-definition checking is on, any multi-selection disables export, so only
            // a single non-seeded definition can be exported.
            if (isCheckTaskRequired() && (isSelectionMultiple() || isSystemSeededTaskDef(getCurrentSelection().get(0)))) {
                return Boolean.FALSE;
            }
            boolean isACLI = true;
            // Export stays enabled only if every selected entity is of the Adaptive CLI family;
            // one non-ACLI entry disables it.
            for (BeanEntity ac : getCurrentSelection()) {
                if (!FAMILY_ACLI.equals(ac.getTypedValue("RC-TaskDef_Family"))) {
                    isACLI = Boolean.FALSE;
                    break;
                }
            }
            return isACLI;
        } else {
            return Boolean.FALSE;
        }
    }

    public void onScriptViewAction(ActionEvent e) {
        // Passes the implementor OID, not the task definition OID, to the read-only script view.
        getView().display(ReadOnlyScriptView.createPopup(getSingleSelection().getValue("RC-TaskDef_ImplementorOID")));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAllExportsEnabled() {
        // With seeded-definition checking on, export of all entities is always disabled, since it
        // would include seeded definitions.
        return isCheckTaskRequired() == Boolean.FALSE;
    }

    /**
     * Export entities
     *
     * @param event action event
     */
    public void exportEntities(ActionEvent event) {
        // A null list is passed when nothing is selected, the same as exportEntitiesAll.
        List<String> oids = null;
        if (isSelected()) {
            oids = Lists.newArrayList();
            for (BeanEntity ac : getCurrentSelection()) {
                // Export works on the Adaptive CLI implementations, so the implementor OIDs are
                // collected rather than the task definition OIDs.
                oids.add(ac.getValue("RC-TaskDef_ImplementorOID"));
            }
        }
        getView().display(ExportItemsPopup.createPopup(getParentTypeKey(), getHandler(), getView(), oids));
    }

    /**
     * Export entities - the 'ALL' variant
     *
     * @param event action event
     */
    public void exportEntitiesAll(ActionEvent event) {
        getView().display(ExportItemsPopup.createPopup(getParentTypeKey(), getHandler(), getView(), null));
    }

    /**
     * If true, seeded task definitions are checked and hence only some of the
     * actions on certain seeded task definitions would be enabled
     *
     * @return the flag to indicate whether seeded task definitions are to be
     * checked
     */
    private boolean isCheckTaskRequired() {
        // Read on every call, so registering or removing the ADHOC "check_seeded_taskdefs" entry
        // takes effect on the next menu evaluation.
        return Registry.isRegistered(RegistryType.ADHOC, "check_seeded_taskdefs");
    }

    /**
     * Return true if the specified task definition is system seeded
     *
     * @param entity the task definition entity
     * @return true if the specified task definition is system seeded
     */
    public static boolean isSystemSeededTaskDef(BeanEntity entity) {
        // The SystemSeeded flag is checked by its string value
        if (entity.hasValue("RC-TaskDef_SystemSeeded") && (Boolean.valueOf(entity.getValue("RC-TaskDef_SystemSeeded")) == Boolean.TRUE)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Display the actual view based on the selected view type.
     *
     * @param type the aclitype
     */
    private void displayView(ACLIType type) {
        try {
            getView().display(ACLIEditorView.createPopup(MessageFactory.load("localization.acli_messages"), getHandler(), type));
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

}
