/*
 * Per-view push controller. Callers hand it work through addToQueue, which wraps each piece as a
 * Broker in a bounded queue and asks the session's OnDemandRenderer group for a render. Each later
 * getAutoLoad call drains that queue and invokes the brokers. Message work is grouped: one delayed
 * render is scheduled instead of one render per message. Workers created for the chat bar are also
 * entered in a static tracker list by user id, so other code can reach a user's worker through
 * getGlobalInstance, and dispose or a fatal render error unregisters the worker and releases its
 * view listeners.
 */
package com.obviro.netview.controllers;

import com.obviro.common.binder.Factory;
import com.obviro.netview.controllers.support.AsyncBroker;
import com.obviro.netview.controllers.support.Broker;
import com.obviro.netview.controllers.support.PushInitListener;
import com.obviro.netview.controllers.support.UserTracker;
import com.obviro.netview.controllers.support.ViewDisposedListener;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.el.IController;
import com.obviro.transport.messaging.Message;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;
import com.icesoft.faces.async.render.OnDemandRenderer;
import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.async.render.Renderable;
import com.icesoft.faces.context.DisposableBean;
import com.icesoft.faces.webapp.xmlhttp.FatalRenderingException;
import com.icesoft.faces.webapp.xmlhttp.PersistentFacesState;
import com.icesoft.faces.webapp.xmlhttp.RenderingException;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.faces.context.FacesContext;

/**
 * Backing bean holding a PersistentFacesState, registered with an
 * {@link OnDemandRenderer} when the render manager is set.
 */
public class PushWorker implements IController, Renderable, DisposableBean {

    /**
     * Capacity of the broker queue; once 50 entries are waiting, queue.add throws
     * IllegalStateException, which each addToQueue overload catches.
     */
    private static final int QUEUE_SIZE = 50;

    /**
     * Delay in milliseconds before a scheduled MessageDelivery requests a render, so messages
     * arriving within 200 ms share one render.
     */
    private static final int MESSAGE_DELAY = 200;

    /**
     * Request-map key under which getInstance looks up the worker, and also the EL name returned
     * by getELName.
     */
    public static final String CID = "PushWorker";

    /**
     * Request-map key for the list of PushInitListener objects waiting to be notified by the first
     * getAutoLoad call.
     */
    public static final String CID_INIT = "PushWorker-InitListeners";

    private static final Log LOG = Logger.getLogger(PushWorker.class);

    /**
     * Shared by every session; it is guarded by synchronizing on the list or on the class.
     */
    private static List<UserTracker> tracker = Lists.newArrayList();

    /**
     * Created lazily by initQueue; volatile so the unsynchronized null test in addToQueue sees a
     * queue created on another thread.
     */
    private volatile LinkedBlockingQueue<Broker<?>> queue;

    /**
     * Held weakly so being registered here does not keep a listener reachable; cleared entries are
     * dropped in disposeListeners.
     */
    private List<WeakReference<ViewDisposedListener>> disposeListeners;

    /**
     * Null until setRenderManager passes its checks, and while it is null renderPortlet does
     * nothing.
     */
    private OnDemandRenderer portletGroup;

    private PersistentFacesState state;

    /**
     * Null until the first authenticated getAutoLoad finishes registration, then the empty string,
     * which stops that one-time setup from running again.
     */
    private String autoLoad;

    private String portletName;

    /**
     * Pending delayed render for queued messages; a new one is scheduled only when this is null,
     * done or cancelled.
     */
    private ScheduledFuture<?> messageSchedule;

    /**
     * Zero until createGlobalAccessor fills it; dispose uses a positive value to tell that this
     * worker was entered in the tracker.
     */
    private long userId;

    /**
     * Group name for the OnDemandRenderer: the session id with a "PW-" prefix, so workers of one
     * session share one group.
     */
    String sessionId;

    boolean isDebug;

    public PushWorker() {
        portletName = ContextUtil.getPortletName();
        state = PersistentFacesState.getInstance();
        sessionId = "PW-" + NVManager.getSessionId();
        // Cached once; renderPortlet, setRenderManager and dispose test this flag instead of
        // asking the logger each time.
        isDebug = LOG.isDebugEnabled();
    }

    public String getAutoLoad() {

        try {
            // A null remote user returns at once, so nothing is registered, notified or drained
            // for unauthenticated requests; if the lookup itself throws, the error is printed and
            // the normal path runs.
            if (FacesContext.getCurrentInstance().getExternalContext().getRemoteUser() == null) {
                if (LOG.isDebugEnabled())
                    LOG.debug("PushWorker.getAutoLoad() remote user is null");

                // User is not currently authenticated, do not trigger any
                // auto-loads
                return "";
            }
        }
        catch (Throwable t) {
            t.printStackTrace();

        }

        if (autoLoad == null) {

            try {

                // register this worker for lookup by user id (only once): the chat bar's portlet,
                // or a page outside a portal, which carries the chat bar itself
                if (ContextUtil.getPortletId() == 600L || !ContextUtil.isPortletEnvironment())
                    createGlobalAccessor();

                // Set only after registration, so if createGlobalAccessor throws, autoLoad stays
                // null and the whole setup is tried again on the next call.
                autoLoad = ""; 
                
                Map<String, Object> reqMap = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();
                // Listeners parked by addInitListener during this request; each one is removed
                // after a successful notification, a failing one is only logged, and then the list
                // is taken out of the request map.
                List<PushInitListener> listeners = (List<PushInitListener>) reqMap.get(CID_INIT);
                if (listeners != null) {
                    Iterator<PushInitListener> it = listeners.iterator();
                    while (it.hasNext()) {
                        try {
                            PushInitListener listener = it.next();
                            listener.pushInitialized(PushWorker.this);
                            it.remove();
                        }
                        catch (Throwable t) {
                            LOG.error(t.getMessage());
                        }
                    }
                    reqMap.remove(CID_INIT);
                }
            }
            catch (Throwable t) {
                LOG.error(t.getMessage());
            }
        }

        // Runs after setup as well, so each call drains whatever brokers were queued since the
        // previous call.
        processBrokers(); // runs on every call

        return autoLoad;
    }

    public <T> void addToQueue(AsyncBroker<T> broker, T work) {
        addToQueue(broker, work, Boolean.TRUE);
    }

    /**
     * If the queue is full, the caught exception is only printed and this work is not queued, yet
     * a render is still requested when renderNow is true.
     */
    public <T> void addToQueue(AsyncBroker<T> broker, T work, boolean renderNow) {

        if (queue == null)
            initQueue();

        try {
            Broker<T> b = Broker.get(broker, work);
            queue.add(b);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        if (renderNow)
            renderPortlet();
    }

    /**
     * Delivers messages in bulk: each message is queued and a single render
     * is scheduled after a short delay instead of rendering per message.
     * 
     * @param broker
     * @param message
     */
    public void addToQueue(AsyncBroker<Message> broker, Message message) {
        if (queue == null)
            initQueue();

        try {

            // Unlike the generic overload, no render is requested here; rendering waits for the
            // scheduled MessageDelivery.
            queue.add(Broker.<Message> get(broker, message, true));

            // Example: three messages within 200 ms; the first add schedules a MessageDelivery,
            // and the next two find it pending and only queue, so one render request covers all
            // three.
            if (messageSchedule == null || messageSchedule.isDone() || messageSchedule.isCancelled())
                messageSchedule = NVThreadService.getScheduledThreadPool().schedule(new MessageDelivery(this), MESSAGE_DELAY,
                        TimeUnit.MILLISECONDS);
        }
        catch (IllegalStateException es) { // queue is full
            // Full queue: a delivery is scheduled if none is pending, then the code waits up to
            // 2000 ms for it before retrying the add once; a second failure is only printed.
            es.printStackTrace();

            if (messageSchedule == null || messageSchedule.isDone() || messageSchedule.isCancelled())
                messageSchedule = NVThreadService.getScheduledThreadPool().schedule(new MessageDelivery(this), MESSAGE_DELAY,
                        TimeUnit.MILLISECONDS);

            try {
                try {
                    if (messageSchedule != null)
                        messageSchedule.get(2000, TimeUnit.MILLISECONDS);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                queue.add(Broker.<Message> get(broker, message, true));
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Synchronized, with a second null check, so concurrent first callers create only one queue.
     */
    private synchronized void initQueue() {
        if (queue == null) {
            if (LOG.isDebugEnabled())
                LOG.info("Creating Broker Queue");

            queue = new LinkedBlockingQueue<Broker<?>>(QUEUE_SIZE);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    void processBrokers() {

        if (queue == null || queue.isEmpty())
            return;

        Broker<?> b;
        // Polls until empty rather than iterating, so brokers added during the drain are handled
        // in the same pass in FIFO order; brokers that fail isBrokerValid are discarded without
        // being invoked.
        while ((b = queue.poll()) != null) {
            if (b.isBrokerValid()) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Invoking Broker");
                }

                ((Broker) b).invoke();
            }
            else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Skipping Broker - Reference GC'd?");
                }
            }
        }
    }

    public PersistentFacesState getState() {
        return state;
    }

    /**
     * Only a FatalRenderingException unregisters the worker from its group and disposes its
     * listeners; any other rendering exception is just logged.
     */
    public void renderingException(RenderingException renderingException) {

        if (LOG.isDebugEnabled()) {
            LOG.error(renderingException);
        }

        // It is VERY important to remove
        // PushWorker once the PushWorker object is no longer
        // needed.
        // if you fail to do this, the memory for the PushWorker
        // will never be released and you will have a serious
        // memory leak for the session.
        if (renderingException instanceof FatalRenderingException) {

            try {
                if (portletGroup != null)
                    portletGroup.remove(this);
            }
            finally {
                // In finally so the listeners are disposed even when removal from the group
                // throws.
                disposeListeners();
            }
        }
    }

    public void renderPortlet() {

        if (portletGroup != null) {

            if (isDebug)
                LOG.info(portletName + " = " + portletGroup.isBroadcasted() + "," + portletGroup.getLastRenderInfo());

            portletGroup.requestRender();
        }
    }

    public void addListener(ViewDisposedListener listener) {

        if (disposeListeners == null)
            initListeners();

        disposeListeners.add(new WeakReference<ViewDisposedListener>(listener));
    }

    private synchronized void initListeners() {
        if (disposeListeners == null) {
            if (LOG.isDebugEnabled())
                LOG.info("Initializing listeners");

            disposeListeners = Lists.<WeakReference<ViewDisposedListener>> newArrayList();
        }
    }

    /**
     * Calls dispose on each listener still reachable and removes every entry, even when dispose
     * throws; the list object itself is kept, so later addListener calls reuse it.
     */
    public void disposeListeners() {
        if (disposeListeners != null) {
            synchronized (disposeListeners) {
                if (disposeListeners != null) {
                    Iterator<WeakReference<ViewDisposedListener>> it = disposeListeners.iterator();
                    WeakReference<ViewDisposedListener> wr;
                    ViewDisposedListener listener;

                    while (it.hasNext()) {
                        wr = it.next();

                        try {
                            listener = wr.get();
                            if (listener != null)
                                listener.dispose();
                        }
                        catch (Throwable t) {
                            LOG.error(t.getMessage());
                        }
                        finally {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns without joining a group when no user is authenticated or NVManager has no session
     * id, which leaves portletGroup null.
     */
    public void setRenderManager(RenderManager renderManager) {

        // Do NOT use PushWorkers unless authenticated
        if (FacesContext.getCurrentInstance().getExternalContext().getRemoteUser() == null)
            return;

        // if we don't have a session... we don't need to do anything
        if (NVManager.getSessionId() == null)
            return;

        portletGroup = renderManager.getOnDemandRenderer(sessionId);

        if (isDebug)
            LOG.debug("Group for (portlet / session / isEmpty): " + portletName + " / " + sessionId + " / " + portletGroup.isEmpty());

        portletGroup.add(this);
    }

    /**
     * Leaves the render group first; the finally block runs tracker cleanup and listener disposal
     * even if that removal throws.
     */
    public void dispose() throws Exception {
        try {
            if (portletGroup != null) {
                if (isDebug)
                    LOG.debug("Disposing: " + portletName + " / " + sessionId);

                portletGroup.remove(this);
            }
        }
        finally {
            // userId is set only by createGlobalAccessor, so only workers registered there are
            // removed from the global tracker, and only while the user's entry is still this
            // worker's (a later view of the user replaces it).
            if (userId > 0L) {
                synchronized (tracker) {
                    int idx = tracker.indexOf(UserTracker.lookup(userId)); // lookup key for this userId
                    if (idx > -1 && tracker.get(idx).getWorker() == this)
                        tracker.remove(idx);
                }
            }

            disposeListeners();
        }
    }

    /**
     * True only when the current Faces request holds a worker under CID; false outside a Faces
     * request.
     */
    public static boolean isInitialized() {
        return getInstance() != null;
    }

    /**
     * The first caller in a request creates the list; getAutoLoad later notifies and clears it.
     */
    public static void addInitListener(PushInitListener listener) {
        FacesContext context = FacesContext.getCurrentInstance();
        Map<String, Object> reqMap = context.getExternalContext().getRequestMap();

        if (reqMap.containsKey(CID_INIT)) {
            List<PushInitListener> listeners = (List<PushInitListener>) reqMap.get(CID_INIT);
            synchronized (listeners) {
                listeners.add(listener);
                reqMap.put(CID_INIT, listeners);
            }
        }
        else {
            List<PushInitListener> listeners = Lists.newArrayList();
            listeners.add(listener);
            reqMap.put(CID_INIT, listeners);
        }
    }

    public static PushWorker getInstance() {
        FacesContext context = FacesContext.getCurrentInstance();

        if (context != null)
            return (PushWorker) context.getExternalContext().getRequestMap().get(CID);
        else
            return null;
    }

    /**
     * Locks the class, as createGlobalAccessor does, and returns the tracked worker for the user
     * or null when the user has no entry.
     */
    public static synchronized PushWorker getGlobalInstance(final long userId) {
        int idx = tracker.indexOf(UserTracker.lookup(userId));

        if (idx > -1)
            return tracker.get(idx).getWorker();
        else
            return null;
    }

    /**
     * Get the userId's of active users (the ones who've tripped the
     * PushWorker).
     * 
     * @return the tracked user ids
     */
    public static List<Long> getActiveUsers() {
        // A copy built under the tracker lock, so callers can iterate it without holding the lock.
        List<Long> users = Lists.<Long> newArrayList();
        synchronized (tracker) {
            Iterator<UserTracker> it = tracker.iterator();

            while (it.hasNext())
                users.add(it.next().getUserId());
        }

        return users;
    }

    /**
     * Returns false and parks the listener when the request has no worker yet; true means
     * getInstance can be used now, and the listener is not stored.
     */
    public static boolean addIfNotInitialized(PushInitListener listener) {
        if (getInstance() == null) {
            addInitListener(listener);
            return Boolean.FALSE;
        }
        else
            return Boolean.TRUE;
    }

    @Override
    public String getELName() {
        return CID;
    }

    /**
     * Only requests a render; the queued messages run when processBrokers next drains the queue.
     */
    public static class MessageDelivery implements Runnable {
        PushWorker pw;

        public MessageDelivery(PushWorker pw) {
            this.pw = pw;
        }

        @Override
        public void run() {
            pw.renderPortlet();
        }
    }

    /**
     * The user id is fetched once, then the user's old tracker entry is replaced by one for this
     * worker, holding the class lock and then the list lock.
     */
    private void createGlobalAccessor() {
        if (userId <= 0l)
            userId = Factory.getInstance(IPortletUser.class).getUserId();

        synchronized (PushWorker.class) {
            synchronized (tracker) {
                tracker.remove(UserTracker.lookup(userId));
                tracker.add(UserTracker.create(userId, this));
            }
        }
    }
}
