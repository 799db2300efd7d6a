/*
 * Backs a job viewer that loads a job tree and polls it until the job finishes. setJob stores the
 * id, looks up the job service and submits a background fetch. onAsyncExecute calls the service
 * with the enabled message types, and renderView turns the reply into a tree through updateModel.
 * updateModel schedules the next fetch five seconds later until the root is finished, then tells
 * the listener. The detail, date, chart and status getters read either selectedNode, which
 * nodeSelected sets, or the model root. The integer-keyed state map is shared with EL through
 * ELMapWrapper and is read on every fetch, so setJob must run before any fetch or cancel.
 */
package com.obviro.netview.ui.component.rc.jobviewer;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.rc.jobviewer.domain.JobChartData;
import com.obviro.netview.ui.component.rc.jobviewer.domain.JobNodeHelper;
import com.obviro.netview.ui.component.rc.jobviewer.domain.JobUserObject;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.inventory.job.model.BaseJobNode;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.job.model.JobNode;
import com.obviro.nvsi.inventory.job.model.JobParams;
import com.obviro.transport.beans.BeanDateAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.util.JavaScriptUtil;
import com.google.common.collect.Lists;
import com.icesoft.faces.context.DisposableBean;
import com.icesoft.faces.context.effects.Appear;
import com.icesoft.faces.context.effects.Effect;
import com.icesoft.faces.context.effects.Fade;

import java.text.Format;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.lang.StringUtils;

public class JobController implements DisposableBean,
        IAsyncView<AsyncWrapper<JobParams>>
{

    /**
     * Status text is looked up with the root's status code, or with 200 while a job id is set but
     * no model exists yet.
     */
    private static final String JOBVIEW_STATUS_MSG_CAT = "jobview.status";

    private static final String IMAGES_JOB_PATH = "/images/job/";

    private static final String MSG_CAT = "jobview.chart";

    private static final String MSG_CAT_CANCEL = "action.cancel";

    /**
     * Set by cancel and reported by isCancelled; setJob does not clear it.
     */
    protected boolean hasCancelled = false;

    private IMessages msg = MessageFactory.load("localization.rctask");

    /**
     * Field initializers run in declaration order, so msg must stay above this line. Confirming
     * the dialog runs cancel through the bound EL expression, and the dialog text comes from
     * entries 4 to 6 of the cancel category.
     */
    private final Confirmation confirm = Confirmation.createUserMenuItemConfirm(
            "#{jobController.cancel}", AlertType.RESTRICTED,
            msg.get(MSG_CAT_CANCEL, 4), msg.get(MSG_CAT_CANCEL, 5), msg.get(
                    MSG_CAT_CANCEL, 6));

    /**
     * Shown by cancelConfirm and exposed to the page through getConfirmation.
     */
    private final AlertPanel<List<BeanEntity>> confirmPanel = new AlertPanel<List<BeanEntity>>(
            confirm.getAlertType(), confirm);

    private PopupController pc;

    /**
     * Builds a new controller on every call and returns whatever ComponentRegistry.register gives
     * back for the "jobController" key, cast to this type.
     */
    public static JobController getInstance()
    {
        return (JobController) ComponentRegistry.register("jobController",
                new JobController());
    }

    /**
     * Drives every detail getter; nodeSelected sets it, and setJob and dispose clear it.
     */
    BaseJobNode selectedNode;

    /**
     * Created by the first updateModel call that gets a non-null root; later roots replace the old
     * one through setRoot.
     */
    DefaultTreeModel model;

    /**
     * Stays null until getToggleEffect runs, then alternates between Fade and Appear.
     */
    Effect currentEffect = null;

    /**
     * Maps message type to enabled. The keys that map to true become the filter sent to the
     * service on each fetch.
     */
    Map<Integer, Boolean> state = JobNodeHelper.getDefaultStateMap();

    /**
     * session is looked up from NVManager only once and then reused.
     */
    String jobID, session;

    IJobService service;

    HtmlPanelGroup scrollPane;

    private ELMapWrapper elMapFix;

    /**
     * Set true by setJob and before a poll is scheduled; updateModel always ends by setting it
     * false.
     */
    boolean isRunning;

    /**
     * When non-null, renderView recenters it, and the first model build recenters it and clears
     * it.
     */
    IPopupPanel<?, ?> popup;

    /**
     * Holds one listener; each call to addListener replaces the previous one.
     */
    IJobViewerCompleteListener listener;

    public void addListener(IJobViewerCompleteListener listener)
    {
        this.listener = listener;
    }

    /**
     * Refetches the current job through setJob, which also clears the selection.
     */
    public void refresh(ActionEvent event)
    {
        setJob(jobID);
    }

    /**
     * service is assigned only in setJob, so a job must have been set before this runs.
     */
    public void cancel(ActionEvent event)
    {
        hasCancelled = true;
        Notify.getInstance().show(AlertType.INFO,
                msg.get(MSG_CAT_CANCEL, 2), msg.get(MSG_CAT_CANCEL, 3));
        service.cancelJob(jobID);
    }

    /**
     * Needs setPopupController to have been called first, because pc is otherwise null.
     */
    public void cancelConfirm(ActionEvent event)
    {
        pc.display(confirmPanel);
    }

    public AlertPanel<List<BeanEntity>> getConfirmation()
    {
        return confirmPanel;
    }

    public void setPopupController(PopupController pc)
    {
        this.pc = pc;
    }

    public boolean isCancelled()
    {
        return hasCancelled;
    }

    /**
     * When JobNodeHelper reports an override, info messages stay enabled whatever the argument is.
     */
    public void enableInfo(boolean isInfoEnabled)
    {
        // message type 2 is info
        if (!JobNodeHelper.getInfoOverriden())
            getState().put(2, isInfoEnabled);
        else
            getState()
                    .put(2, Boolean.TRUE);
    }

    /**
     * The old model is kept, so the previous tree stays visible until the new result reaches
     * renderView.
     */
    public void setJob(String jobID)
    {
        this.jobID = jobID;
        if (session == null)
            session = NVManager.getSessionId();
        selectedNode = null;
        service = ServiceFactory
                .get(IJobService.class);

        isRunning = Boolean.TRUE;
        // The wrapper starts with no payload; onAsyncExecute fills it with the service reply.
        NVThreadService.asyncSubmit(this, AsyncWrapper.create((JobParams) null));
    }

    /**
     * A null root leaves the model unchanged and only sets isRunning to false.
     */
    public void updateModel(JobNode rootNode)
    {
        if (rootNode != null)
        {
            // Gives each node a JobUserObject, which getSelectedObject later casts to.
            TreeUtil.buildTreeObjects(rootNode, JobUserObject.class);
            boolean scroll = Boolean.TRUE;
            if (model == null)
            {
                model = new DefaultTreeModel(rootNode);
                // On the first build with a popup open, the popup is recentered and scrolling is
                // skipped; clearing popup means this happens only once.
                if (popup != null)
                {
                    popup.resetToCenterPosition();
                    popup = null;
                    scroll = Boolean.FALSE;
                }
            }
            else
            {
                model.setRoot(rootNode);
            }
            // Tells tree listeners that the whole structure changed.
            model.reload();

            if (scrollPane != null && scroll)
            {
                JavaScriptUtil.scrollPanelToBottom(
                        FacesContext.getCurrentInstance(),
                        scrollPane.getClientId(FacesContext.getCurrentInstance()));
            }

            // Any state other than finished schedules another fetch-and-render cycle in five
            // seconds. A failed fetch returns early in renderView, so polling stops there.
            if (rootNode.getState() != JobNode.STATE_FINISHED)
            {
                isRunning = Boolean.TRUE;
                NVThreadService.scheduleSubmit(this, AsyncWrapper
                        .create((JobParams) null), 5, TimeUnit.SECONDS);
            }
            else
            {
                 // Success means status 1. A placeholder root with status -100 reports false.
                 if (listener!=null)
                 listener.jobComplete(jobID, rootNode.getStatus()==1);
            }

        }
        isRunning = Boolean.FALSE;
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    /**
     * Returns false for the placeholder root with status -100 that a failed fetch creates.
     */
    public boolean isJobSpecified()
    {
        return StringUtils.isNotEmpty(jobID) && model != null
                && model.getRoot() != null
                && ((JobNode) model.getRoot()).getStatus() != -100;
    }

    public DefaultTreeModel getModel()
    {
        return model;
    }

    public void setModel(DefaultTreeModel model)
    {
        this.model = model;
    }

    public BaseJobNode getSelectedNode()
    {
        return selectedNode;
    }

    public JobUserObject getSelectedObject()
    {
        if (selectedNode != null)
        {
            return (JobUserObject) (selectedNode.getUserObject());
        }
        return null;
    }

    /**
     * Returns a single space rather than null whenever there is no message detail to show.
     */
    public String getDetails()
    {
        if (selectedNode == null)
            return " ";
        // node type 1 is a message
        if (selectedNode.getNodeType() == 1)
        {
            return ((JobMessage) selectedNode).getDetails() != null ? ((JobMessage) selectedNode)
                    .getDetails() : " ";
        }
        return " ";
    }

    /**
     * Registers the details text, with a newline appended, under the "jobdets" key for this
     * session on every call.
     */
    public String getDetailsURL()
    {
        String details = getDetails();
        if (session == null)
            session = NVManager.getSessionId();
        return NVResourceProvider.register(session, "jobdets",
                ResourceType.TEXT_DYNAMIC_PRE, details + "\n", true);
    }
    
    /**
     * Uses auto overflow when a message is selected or nothing is selected, since
     * isMessageSelected is true for a null selection.
     */
    public String getBottomPanelClass() {
        if(isMessageSelected()) {
            return "mxSize oflwAuto";
        }
        else {
            return "mxSize oflwHide";
        }
    }

    public boolean isMessageSelected()
    {
        if (selectedNode == null)
            return true;
        return selectedNode.getNodeType() == 1;
    }

    /**
     * Each child's duration runs from its start time to the next sibling's start, and the last
     * child runs to the parent's completion. For example, children at 0 s, 4 s and 10 s with
     * completion at 12 s give 4000, 6000 and 2000 ms, so the longest is child 1 and the shortest
     * is child 2.
     */
    public List<Map<String, String>> getChart()
    {
        // node type 0 is a job
        if (selectedNode == null || selectedNode.getNodeType() != 0)
            return null;

        JobNode node = (JobNode) selectedNode;
        if (node.getTime() == null || node.getCompletedTime() == null)
            return null;

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        // duration of each child step, used to find the longest and shortest
        List<JobChartData> tracker = new ArrayList<JobChartData>();

        if (node.getChildren() != null)
        {
            for (int i = 0; i < node.getChildren().size(); i++)
            {
                BaseJobNode child = node.getChildren().get(i);
                long diff = -1;
                if (i + 1 < node.getChildren().size())
                {
                    diff = timeDifference(child.getTime(),
                            node.getChildren().get(i + 1)
                                    .getTime());
                }
                else
                    diff = timeDifference(child.getTime(),
                            node.getCompletedTime());

                // Collections.max and Collections.min below use JobChartData's natural ordering.
                tracker.add(new JobChartData(diff, i, child));

            }
        }

        if (tracker.isEmpty())
            return null;

        // With a single child, the max and min entries are the same, so both bars show that child.
        JobChartData max = Collections.max(tracker);
        JobChartData min = Collections.min(tracker);

        // The list always holds two entries, longest first and shortest second.
        data.add(buildChartData(MessageFactory.get(MSG_CAT, 2,
                getChartTime(max.getDiff()), getLabel(max.getLabel())), max
                .getDiff()));
        data.add(buildChartData(MessageFactory.get(MSG_CAT, 3,
                getChartTime(min.getDiff()), getLabel(min.getLabel())), min
                .getDiff()));

        return data;
    }

    /**
     * For example, 4500 ms gives "4.5s" and 90000 ms gives 90 seconds, which is at least 60, so it
     * returns "1.5m".
     */
    String getChartTime(long diff)
    {
        float time = diff / 1000F;
        if (time < 60)
            return time + "s";
        return time / 60F + "m";
    }

    /**
     * Labels longer than 53 characters become their first 50 characters plus "...", so no result
     * is longer than 53 characters.
     */
    private String getLabel(String value)
    {
        if (value.length() > 53)
            return value.substring(0, 50) + "...";

        return value;
    }

    /**
     * The time value is written in seconds, so 6000 ms becomes "6.0".
     */
    private Map<String, String> buildChartData(String category, long value)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("category", category);
        map.put("time", (value / 1000F) + "");
        return map;
    }

    /**
     * Returns milliseconds, which is negative when ended comes before created.
     */
    private long timeDifference(Date created, Date ended)
    {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(created);
        c2.setTime(ended);
        long milli = c2.getTimeInMillis() - c1.getTimeInMillis();
        return milli;
    }

    public String getCreated()
    {
        if (selectedNode == null || selectedNode.getTime() == null)
            return null;

        return ((Format) BeanDateAttribute.FORMAT_DATETIME.get()).format(
                selectedNode.getTime());
    }

    /**
     * Returns null instead of an empty list when no type is enabled, and that value goes straight
     * to the service. The order follows the map's iteration order.
     */
    public List<Integer> getSelectedMessageTypes()
    {
        List<Integer> types = Lists.newArrayList();
        for (Map.Entry<Integer, Boolean> entry : getState().entrySet())
        {
            if (entry.getValue())
            {
                types.add(entry.getKey());
            }
        }
        return types.size() > 0 ? types : null;
    }

    public String getUser()
    {
        if (selectedNode == null)
            return null;

        return selectedNode.getUserID();
    }

    /**
     * Also requires a start time. It returns null for message nodes and for jobs that have no
     * completion time.
     */
    public String getEnded()
    {
        if (selectedNode == null || selectedNode.getTime() == null)
            return null;

        if (selectedNode.getNodeType() == 0)
        {
            JobNode node = (JobNode) selectedNode;
            if (node.getCompletedTime() != null)
                return ((Format) BeanDateAttribute.FORMAT_DATETIME.get()).format(
                        node.getCompletedTime());
        }
        return null;
    }

    /**
     * A real root gives the helper's icon. A placeholder root gives "". No model with a job id
     * gives running.gif, and anything else gives "".
     */
    public String getStatusIcon()
    {
        if (model != null)
        {
            JobNode root = (JobNode) model.getRoot();
            if (root != null && root.getStatus() != -100)
            {
                return IMAGES_JOB_PATH
                        + JobNodeHelper.getJobIcon(root.getState(), root
                                .getStatus());
            }
        }
        else if (StringUtils.isNotEmpty(jobID))
            return IMAGES_JOB_PATH + "running.gif";
        return "";

    }

    /**
     * Uses the same three cases as getStatusIcon, with message 200 as the text while no model
     * exists.
     */
    public String getStatusMsg()
    {
        if (model != null)
        {
            JobNode root = (JobNode) model.getRoot();
            if (root != null && root.getStatus() != -100)
            {
                return MessageFactory.get(JOBVIEW_STATUS_MSG_CAT, root
                        .getStatus());
            }
        }
        else if (StringUtils.isNotEmpty(jobID))
            return MessageFactory.get(JOBVIEW_STATUS_MSG_CAT, 200);
        return "";

    }

    /**
     * Reads the current selection out of the model through TreeUtil.
     */
    public void nodeSelected(ActionEvent event)
    {
        selectedNode = (BaseJobNode) TreeUtil.findTreeNode(model);
    }

    public Map<Integer, Boolean> getState()
    {
        return state;
    }

    /**
     * The wrapper reads the state field on every access, so it follows a map that setState swaps
     * in later.
     */
    public Map<String, Boolean> getStateVar()
    {
        if (elMapFix == null)
            elMapFix = new ELMapWrapper();
        return elMapFix;
    }

    public void setState(Map<Integer, Boolean> state)
    {
        this.state = state;
    }

    /**
     * Starting from null or Appear, it switches to Fade; starting from Fade, it switches to
     * Appear.
     */
    public void toggleCurrentEffect(ActionEvent event)
    {
        if (currentEffect instanceof Fade)
            currentEffect = new Appear();
        else
            currentEffect = new Fade();
    }

    /**
     * The first Fade is created already marked as fired.
     */
    public Effect getToggleEffect()
    {
        if (currentEffect == null)
        {
            currentEffect = new Fade();
            currentEffect.setFired(true);
        }
        return currentEffect;
    }

    /**
     * Returns true only while the current effect is Appear.
     */
    public boolean isToggleVisible()
    {
        if (currentEffect == null || currentEffect instanceof Fade)
            return false;
        return true;
    }

    // exposes the integer-keyed state map to EL, which uses string keys
    private class ELMapWrapper extends AbstractMap<String, Boolean>
    {

        @Override
        public Set<Entry<String, Boolean>> entrySet()
        {
            return null;
        }

        /**
         * The key's string form is parsed as an integer, so a non-numeric key throws
         * NumberFormatException.
         */
        @Override
        public Boolean get(Object key)
        {
            return state.get(Integer.parseInt((String.valueOf(key))));
        }

        @Override
        public Boolean put(String key, Boolean value)
        {
            return state.put(Integer.parseInt(key), value);
        }

    }

    /**
     * After disposal, the next updateModel call builds a fresh model and goes through the
     * first-build popup path again.
     */
    @Override
    public void dispose() throws Exception
    {
        model = null;
        selectedNode = null;
        currentEffect = null;
    }

    public void serviceAction(IServiceEvent event)
    {
        if (event != null && event.getResult() != null)
        {
            return;
        }
    }

    /**
     * Runs off the request thread and catches every Throwable so that renderView can report it
     * through hasError. The filter is read at fetch time, so a changed filter applies from the
     * next poll.
     */
    @Override
    public void onAsyncExecute(AsyncWrapper<JobParams> userObject)
    {
        try
        {
            userObject.setThrowable(null);
            userObject.setUserObject(service.getJobFilterbyType(jobID,
                    getSelectedMessageTypes()));
        }
        catch (Throwable t)
        {
            userObject.setThrowable(t);
        }
    }

    /**
     * On error it shows a notification and returns before updateModel, so no further poll is
     * scheduled.
     */
    @Override
    public void renderView(AsyncWrapper<JobParams> userObject)
    {
        // Read before the error check; it is not used when an error is present.
        JobParams params = userObject.getUserObject();
        if (userObject.hasError())
        {
            Notify
                    .getInstance()
                    .error(userObject.getThrowable().getMessage());
            return;
        }

        // re-center the popup if one is shown
        if (popup!=null)
            popup.resetToCenterPosition();
        
        // A failed response is turned into a finished placeholder root, state 100 and status -100,
        // so views show its description and polling stops.
        if (params.isSuccess())
        {
        	
            updateModel(params.getJob());
        }
        else
        {
            JobNode node = new JobNode();
            node.setNodeType(0);
            // An error of type BOM shows the localized "no job" text; any other error shows the
            // server's message.
            if (params.getResponse().getType() == NVSErrorType.BOM)
                node.setDescription(MessageFactory.get("jobview.popup.nojob"));
            else
                node.setDescription(params.getResponse().getMessage());
            node.setAllowsChildren(false);
            node.setState(JobNode.STATE_FINISHED);
            // Status -100 is the marker that isJobSpecified, getStatusIcon and getStatusMsg check
            // for.
            node.setStatus(-100);
            node.setTime(new Date());
            node.setCompletedTime(new Date());
            updateModel(node);
        }
    }

}
