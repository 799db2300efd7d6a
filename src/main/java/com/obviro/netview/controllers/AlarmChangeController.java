/*
 * Application-wide controller that polls the event service for alarm counts on a timer and pushes
 * them to per-session listeners. register stores each listener as a weak reference in a static
 * map, records the session and starts the timer if none is running. The timer task refreshes the
 * counts and, while listeners exist, queues an AlarmUpdateRunner per live listener on the thread
 * service, and each runner gives its listener a private copy of the counts. The timer is cancelled
 * when no sessions remain open or when no listeners remain after a poll that found no change.
 * notifyForChange triggers the same push from a request thread, optionally refetching the counts
 * first.
 */
package com.obviro.netview.controllers;

import com.obviro.assure.domain.vo.AlarmCounts;
import com.obviro.assure.domain.vo.SeverityType;
import com.obviro.netview.app.core.cpanel.settings.panels.StateChangeMonitoringSettings;
import com.obviro.netview.controllers.support.IAlarmChangeListener;
import com.obviro.netview.service.ServicePool;
import com.obviro.netview.service.async.AsyncRunnable;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvsi.alarms.IEventService;
import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.async.render.Renderable;
import com.icesoft.faces.async.render.SessionRenderer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.faces.context.FacesContext;

@Controller(name = ICNameDefs.ALARM_CHANGE, scope = Scope.APPLICATION, startup = true)
public class AlarmChangeController implements Serializable {
	private static Log LOG = LogFactory.getLog(AlarmChangeController.class);

	private static final long serialVersionUID = -1365056058195935044L;

	/**
	 * Keys are the session id joined with the listener's hash code, so one session can hold
	 * several listeners. A null listener is keyed by the session id alone. The weak references let
	 * listeners be collected, and dead entries are pruned in notifyListeners.
	 */
	private static final Map<String, WeakReference<IAlarmChangeListener>> listeners = new ConcurrentHashMap<String, WeakReference<IAlarmChangeListener>>();
	/**
	 * Session ids that registered a listener. They are removed only by the one-argument
	 * unregister, and an empty set makes the next timer run cancel the timer.
	 */
	private static final Set<String> openSessions = new ConcurrentSkipListSet<String>();

	private static final String PUSH_GROUP = "AlarmStateChange";

	/**
	 * Poll period in seconds. It is overwritten from the monitoring settings each time a timer is
	 * created.
	 */
	private long interval = 35L;

	IEventService service;
	Timer timer;
	List<AlarmCounts> alarmCounts;
	/**
	 * TOTAL count from the previous poll. A different value marks the poll as a change.
	 */
	long previousTotal;
	/**
	 * Newest lastupdated timestamp seen so far. A later one also marks a change.
	 */
	Date lastupdated;
	String sessionID;

	/**
	 * Does nothing when the controller is not yet in the application map.
	 */
	public static void register(IAlarmChangeListener listener) {
		AlarmChangeController instance = getInstance();
		if ( instance != null ) {
			instance.addListener(listener);
		}
	}

	/**
	 * The key can be rebuilt only with the same listener instance passed to register. The session
	 * is not removed from openSessions here.
	 */
	public static void unregister(String session, IAlarmChangeListener listener) {
		if ( session != null ) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Unregistering session = " + session);
			}
			listeners.remove(session + ((listener != null) ? listener.hashCode() : ""));
		}
	}

	public static void notifyForChange() {
		notifyForChange(Boolean.FALSE);
	}

	/**
	 * With isClear, the counts are fetched synchronously before notifying, and a failed fetch
	 * keeps the previous list. Passing the current session id resets previousTotal, so the next
	 * timer poll reports a change.
	 */
	public static void notifyForChange(boolean isClear) {
		AlarmChangeController instance = getInstance();
		if ( instance != null) {
			if ( isClear ) {
				try {
					instance.alarmCounts = instance.service.getAlarmCounts(Boolean.TRUE, Boolean.FALSE);
				}
				catch (Throwable t ){
					
				}
			}
			instance.notifyListeners(NVManager.getSessionId());
		}
	}

	/**
	 * Reads the application map through FacesContext.getCurrentInstance, so it needs a thread with
	 * an active faces context.
	 */
	public static AlarmChangeController getInstance() {
		return (AlarmChangeController) FacesContext.getCurrentInstance().getExternalContext().getApplicationMap().get(ICNameDefs.ALARM_CHANGE);
	}

	public List<AlarmCounts> getCurrentCounts() {
		return this.alarmCounts;
	}

	private void refreshSchedule() {
		if (!listeners.isEmpty()) {
			if (timer == null) {
				updateTimerTask();
			}
		} else {
			cancelTimer();
		}
	}

	/**
	 * The listener is stored before refreshSchedule runs, so the listeners map is not empty there
	 * and the timer is started when missing.
	 */
	private void addListener(IAlarmChangeListener listener) {
		sessionID = NVManager.getSessionId();
		listeners.put(sessionID + ((listener != null) ? listener.hashCode() : ""), new WeakReference<IAlarmChangeListener>(listener));

		openSessions.add(sessionID);
		SessionRenderer.addCurrentSession(PUSH_GROUP);

		if (LOG.isDebugEnabled()) {
			LOG.debug("registering " + listener + " -- session = "
					+ NVManager.getSessionId());
		}
		refreshSchedule();
	}

	/**
	 * The method is synchronized and re-checks for null, so two concurrent registrations create
	 * only one timer. Settings are read only here and take effect after the timer is cancelled and
	 * recreated.
	 */
	private synchronized void updateTimerTask() {
		if (timer == null) {
			interval = StateChangeMonitoringSettings.getSettings().getAlarms();

			initService();

			timer = new Timer();
			// Runs repeatedly with a fixed delay. With the default of 35 seconds, the period is
			// 35000 ms.
			timer.schedule(new TimerTask() {

				public void run() {
					LOG.debug("Alarm check running! Sessions: " + openSessions);
					// Once no session remains open the timer is cancelled, but this run still
					// completes.
					if (openSessions.isEmpty()) {
						AlarmChangeController.this.cancelTimer();
					}
					
					try {
						if (updateAlarmCounts()) {
							notifyListeners(null);
						} else if (listeners.isEmpty()) {
							AlarmChangeController.this.cancelTimer();
						}
						else {
							notifyListeners(null);
						}

					} catch (NullPointerException npe) { // ignore NULL exceptions

					} catch (Throwable t) {
						LOG.error("Exception updating timer task", t);
					}

					LOG.debug("Alarm check finished");
				}

			}, 2000, interval * 1000); // 2sec delay before the first check
		}
	}

	/**
	 * Clearing the field lets the next registration create a fresh timer, since a cancelled Timer
	 * cannot be rescheduled.
	 */
	private void cancelTimer() {
		LOG.debug("AlarmChangeController cancelTimer");

		if (timer != null) {
			timer.cancel();
		}

		timer = null;
	}

	/**
	 * Timer runs pass null and notify every listener. notifyForChange passes the caller's session.
	 */
	private void notifyListeners(String currentSession) {
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Notifying session = " + currentSession);
			}

			// reset so the next cycle reports a change
			if ( currentSession != null) {
				previousTotal = 0;
			}
			
			if ( !listeners.isEmpty() ) {
				if ( LOG.isDebugEnabled() ) {
					LOG.debug("Listener count = " + listeners.size());
				}
				// The iterator of a ConcurrentHashMap key set tolerates concurrent registration
				// and supports remove during the loop.
				final Iterator<String> iter = listeners.keySet().iterator();
	
				boolean shouldPush = Boolean.FALSE;
				String session;
	
				while (iter.hasNext()) {
					session = iter.next();
					if (currentSession != null && currentSession.equals(session)) { // skip the current session
						continue;
					}
	
					WeakReference<IAlarmChangeListener> listener = listeners.get(session);
	
					if (listener != null) {
						// Collected or enqueued references are removed from the map, as are
						// null entries.
						if ((!listener.isEnqueued()) && ( listener.get() != null)) {
							shouldPush = Boolean.TRUE;
							// Each live listener gets its own runner, which is run on the thread
							// service rather than on the timer thread.
							AlarmUpdateRunner runnable = new AlarmUpdateRunner(listener.get(), alarmCounts, session, shouldPush);
							NVThreadService.asyncSubmit(runnable);
						} else {
							iter.remove();
						}
					} else {
						if (LOG.isDebugEnabled()) {
							LOG.debug("removing listener for session: "
									+ session);
						}
						iter.remove();
					}
				}
			}
			else {
				LOG.debug("No listeners!!!");
			}
		} catch (Throwable t) {
			LOG.error("Exception notifying listeners", t);
		}
	}

	private void initService() {
		if (service == null) {
			service = ServicePool.get(IEventService.class);
		}
	}

	/**
	 * Returns true when the TOTAL count differs from the previous poll or the newest timestamp is
	 * later than the stored one. Example: previousTotal is 12 and TOTAL is now 15, so it returns
	 * true and stores 15; the next poll with 15 and the same timestamps returns false. The first
	 * successful poll always returns true because lastupdated is still null.
	 */
	private boolean updateAlarmCounts() {
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("getting alarm counts");
			}
			alarmCounts = service.getAlarmCounts(Boolean.TRUE, Boolean.FALSE);
			if (LOG.isDebugEnabled()) {
				LOG.debug("got alarm counts");
			}
			
			boolean updateAlarms = Boolean.FALSE;

			if ( alarmCounts != null ) {
				// Finds the TOTAL entry by AlarmCounts equality with the resolved TOTAL severity.
				int idx = alarmCounts.indexOf(AlarmCounts.resolve(SeverityType.TOTAL));
				if ( idx > -1 ) {
					long current = previousTotal;
					current = alarmCounts.get(idx).getCount();
	
					if ( current != previousTotal) {
						updateAlarms = Boolean.TRUE;
					}
					
					previousTotal = current;
				}
			}

			Date updated = null;
		
			// Keeps the latest lastupdated across all severities.
			for ( AlarmCounts ac: alarmCounts) {
				if ( updated == null || (ac.getLastupdated() != null && updated.before(ac.getLastupdated()))) {
					updated = ac.getLastupdated();
				}
			}
			
			if(LOG.isDebugEnabled()) {
				LOG.debug("last updated = " + updated);
			}
			
			// either not set or the update was changed
			if ( lastupdated == null || (updated != null && updated.after(lastupdated)) ) {
				lastupdated = updated;
				updateAlarms = Boolean.TRUE;
			}

			if ( LOG.isDebugEnabled() ) {
				LOG.debug("Leaving updateAlarms update = " + updateAlarms);
			}
			return updateAlarms;
		} catch (Throwable t) {
			LOG.error("Exception updating alarm states", t);

			if ( LOG.isDebugEnabled() ) {
				LOG.debug("Leaving updateAlarms returning false");
			}

			return Boolean.FALSE;
		}
	}
	
	/**
	 * Carries one listener, the counts list as it was when queued, and the listener's map key for
	 * logging.
	 */
	private static class AlarmUpdateRunner extends AsyncRunnable {
		IAlarmChangeListener listener;
		List<AlarmCounts> alarmCounts;
		String currentSession;
		
		public AlarmUpdateRunner (IAlarmChangeListener listener, List<AlarmCounts> alarmCounts, String currentSession, boolean shouldPush) {
			this.listener = listener;
			this.alarmCounts = alarmCounts;
			this.currentSession = currentSession;
		}

		/**
		 * Only listeners that implement Renderable get a render request.
		 */
		public void render() {
			LOG.debug("<AlarmUpdateRunner>Entering - about to render push group");
			
	        final RenderManager rm = RenderManager.getInstance();
			
			
			if ( listener instanceof Renderable ) {
				rm.requestRender((Renderable) listener);
			}
			LOG.debug("<AlarmUpdateRunner> - done rendering");
		}
		
		/**
		 * Copies are made because the shared list is replaced on each poll and is given to many
		 * listeners. A null list reaches the listener as null, and exceptions from the listener
		 * are logged rather than passed on.
		 */
		@Override
		protected void execute() {
            List<AlarmCounts> clones = null;
			
			// copy the counts before handing them to the listener
			if ( alarmCounts != null ) {
                clones = new ArrayList<AlarmCounts>(alarmCounts.size());
				for (AlarmCounts ac : alarmCounts) {
                    AlarmCounts cloneCount = new AlarmCounts( ac.getLabel(), ac.getSeverityType(), ac.getCount());
                    cloneCount.setLastupdated(ac.getLastupdated());
                    clones.add(cloneCount);
				}
			}
            try {
				if ( LOG.isDebugEnabled() ) {
					LOG.debug("notifying alarm counts -- Session = " + 
					            ((currentSession != null ) ? currentSession : "NA"));
				}
	            listener.onAlarmChange(clones);
            } catch(Throwable t) {
	            LOG.error(t.getMessage(), t);
            }
		}
		
	}

	/**
	 * Removes only the session mark. The session's listeners stay until they are collected or
	 * removed by the two-argument unregister.
	 */
	public static void unregister(
			String sessionID) {
		openSessions.remove(sessionID);
	}
}
