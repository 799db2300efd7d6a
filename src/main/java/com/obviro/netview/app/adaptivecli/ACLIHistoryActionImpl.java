/*
 * Provides the menu actions for a list of past script runs. They delete the selected runs, show
 * details for one run, re-execute one run as a background job, open the job of a past run, and
 * compare two runs side by side. Each re-execution stores its job token against the run's oid in
 * currentJobs, so the same run is not started twice while its job is pending. The job-complete
 * listener registered under EXECUTE_KEY calls back into onMessage, which drops that entry and
 * refreshes the list on success. The is...Allowed flags report whether an action fits the current
 * selection and, for execute, the user's permission.
 */
package com.obviro.netview.app.adaptivecli;

import com.obviro.netview.app.adaptivecli.history.diff.DiffView;
import com.obviro.netview.app.adaptivecli.view.ACLIHistoryDetailPanel;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IACLIDefs;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Menu Actions available for vanTask History List view
 * 
 *
 */
public class ACLIHistoryActionImpl extends BaseMenuActionImpl implements IACLIDefs, IMessageListener<Topic> {
	/** Lookup Name **/
    public static final String FACTORY_ID = "ACLIMenuActions";
    /**
     * User keys passed with listener registrations; onMessage switches on them to tell which kind
     * of job has finished.
     */
    private static final int DELETE_KEY = 1;
    static final int EXECUTE_KEY = 2;
    /** Messages Category Action Labels **/
    private static final String MSG_CAT_ACTIONS = "action.acli";
    /**
     * Looked up by getService on first use rather than in the constructor.
     */
    private IAdaptiveCLIService service;
    private IMessages msg;
    /**
     * Maps job token to the oid of the history run being re-executed; entries are added in
     * executeAction and removed in onMessage when the job-complete message arrives.
     */
    private Map<String, String> currentJobs = Maps.newHashMap();

    /**
     * Create and initialize me
     */
    public ACLIHistoryActionImpl() {
        super();

        // Message bundle for action labels such as the job popup titles.
        msg = MessageFactory.load("localization.acli_messages");
    }

    /**
     * Action used to delete the selected history rows
     */
    public void deleteAction(ActionEvent e) {
        if (isSelected()) {
            // get the selected network rows
            List<BeanEntity> entities = getCurrentSelection();
            // delete the rows from CMDB/vanTask
            ReturnParams params = getService().deleteHistoricalRuns(Lists.newArrayList(EntityFunctions.toOid().each(entities)));

            if (params.isSuccess()) {
                refresh();
            } else {
                getAlerts().error("Delete of historical records failed");
            }
        }
    }

    /**
     * Action method called when the history action icon is clicked or right click is used
     */
    public void historyAction(ActionEvent e) {
        if (isSingleSelected()) {
            try {
                BeanEntity entity = getSingleSelection();

                // Loads the message bundle again for the popup instead of reusing msg.
                getView().display(
                        ACLIHistoryDetailPanel.createPopup(MessageFactory.load("localization.acli_messages"), entity));
            } catch (Throwable t) {
                getAlerts().error(t.getMessage());
                t.printStackTrace();
            }
        }

    }

    /**
     * Action method called when the execute action available for an adaptive cli launch is used
     * 
     * @param event
     */
    public void executeAction(ActionEvent event) {
        try {
            // Any failure from the selection or the service call is caught below and shown as an
            // error alert.
            String historyOid = getSingleSelection().getEntityID();
            // A run whose oid is already among the tracked jobs is skipped without notice, so
            // repeated clicks do not start a second job.
            if (!hasJobFor(historyOid)) {
                ReturnParams result = getService().executeHistoricalRun(historyOid);
                if (result.isSuccess()) {
                    // The returned token identifies the job: it is shown in a popup, registered
                    // for a completion callback under EXECUTE_KEY, and then mapped to the run oid.
                    showJobPopup(result.getToken(), msg.get(MSG_CAT_ACTIONS,"execute.job"), true);
                    getListenerFactory().registerJobComplete(result.getToken(), this, EXECUTE_KEY, false);
                    addJob(result.getToken(), historyOid);
                } else {
                    Notify.getInstance().error(result.getResponse().getMessage());
                }
            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }

    }

    /**
     * @param jobId
     */
    private void removeJob(String jobId) {
        // Removing a token that is not present leaves the map unchanged; the emptiness check only
        // skips the call.
        if (MapUtils.isNotEmpty(currentJobs)) {
            currentJobs.remove(jobId);
        }
    }

    /**
     * @param jobId
     * @param historyOid
     */
    private void addJob(String jobId, String historyOid) {
        currentJobs.put(jobId, historyOid);
    }

    /**
     * @param historyOid
     */
    private boolean hasJobFor(String historyOid) {
        boolean match = false;
        // Scans the map's values, so it returns false when nothing is tracked; for example, with
        // {t1 -> h1}, h1 gives true and h2 gives false.
        if (MapUtils.isNotEmpty(currentJobs)) {
            Collection<String> values = currentJobs.values();
            if (CollectionUtils.isNotEmpty(values)) {
                match = values.contains(historyOid);
            }
        }
        return match;
    }

    /**
     * Shows a view on the results from a prior script run
     * 
     * @param event
     */
    public void jobAction(ActionEvent event) {
        try {
            if (isSingleSelected()) {
                BeanEntity entity = getSingleSelection();
                // The job id is read from this attribute of the history row; rows with a null or
                // empty id open no popup.
                String jobId = (String) entity.getTypedValue("AC_RunHistory_JobID");
                if (StringUtils.isNotEmpty(jobId)) {
                    getView().display(
                            new JobPopup(jobId, msg.get(MSG_CAT_ACTIONS, "view.job"), true));
                }
            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Flag for when it is allowed to use to see the job record
     * 
     * @return
     */
    public boolean isJobAllowed() {
        if (isSingleSelected()) {
            BeanEntity entity = getSingleSelection();
            // Both the attribute's presence and a non-empty value are required before the job view
            // is offered.
            return (entity.hasAttribute("AC_RunHistory_JobID")
                    && StringUtils.isNotEmpty((String) entity.getTypedValue("AC_RunHistory_JobID")));
        }
        return false;
    }

    /**
     * Display the diff view
     * 
     * @param e
     */
    public void compareAction(ActionEvent e) {
        try {
            // Uses the first two selected rows in selection order; with fewer than two, the
            // exception is reported through the catch block.
            BeanEntity entity1 = getCurrentSelection().get(0);
            BeanEntity entity2 = getCurrentSelection().get(1);

            // Display this in a popup
            getView().display(new AsyncPopup(msg.get(MSG_CAT_ACTIONS, "compare"),
                    "/images/application/document-view.png", new DiffView(entity1, entity2)));
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Flag for when it is allowed to compare the two selected records
     * 
     * @return
     */
    public boolean isCompareAllowed() {
        boolean compare = false;
        if (isSelectionMultiple()) {
            // Exactly two rows are needed, so selecting three or more turns compare off.
            compare = getCurrentSelection().size() == 2;
        }
        return compare;
    }

    /**
     * @return true when it is allowed to rexecute allowed
     */
    public boolean isExecuteAllowed() {
        // Authentication is read from the current context on every call, so the flag follows the
        // active session.
        IAuthentication auth = NVContext.getCurrent().getAuthentication();

        if (isSingleSelected()
                && PermissionManager.hasPermission(auth, "AC:AdaptiveCLI", FunctionalPerm.Permission.EXECUTE)) {
            return true;
        }
        return false;
    }

    /**
     * @return
     */
    private IAdaptiveCLIService getService() {
        // Resolved through ServiceFactory once and then cached in the field.
        if (service == null) {
            service = ServiceFactory.get(IAdaptiveCLIService.class);
        }
        return service;
    }

    /**
     * Catch clean up messages
     */
    @Override
    public void onMessage(Message message) {
        PayloadAction action = (PayloadAction) message.getPayload();
        // Messages with a negative user key are ignored, and keys other than the two constants
        // fall through the switch with no effect.
        if (message.getUserKey() > -1) {
            switch (message.getUserKey()) {
                case DELETE_KEY:
                    if (action.isSuccess()) {
                        getAlerts(message).success("Execution Results", "deleted ", 1);
                        refresh();
                    } else {
                        getAlerts(message).warn("Execution Result record not deleted");
                    }
                    refresh();
                    break;
                case EXECUTE_KEY:
                    // The entry is removed before the success check, so a failed job also stops
                    // blocking another execution of the same run.
                    removeJob(action.getId());
                    if (action.isSuccess()) {
                        refresh();
                    }
                    break;
            }
        }
    }
}
