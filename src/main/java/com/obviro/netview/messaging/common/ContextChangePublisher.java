/*
 * Sends web-context changes to ContextChangeSubscriber objects grouped by instance id, with the
 * key -1 for subscribers that get changes for every instance. addListener sets itself as each
 * subscriber's parent, so the subscriber's dispose can call removeListener. publish(Message) calls
 * onMessage on the group for the message's instance and on the -1 group. publish(IWebContext, ...)
 * reaches only subscribers with the caller's NVManager session and domain. It calls onChange on
 * them and then asks a push worker to render.
 */
package com.obviro.netview.messaging.common;

import com.obviro.common.binder.Factory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.messaging.IMessagePublisher;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

public class ContextChangePublisher implements 
	IMessagePublisher<Topic, ContextChangeSubscriber> {
	
	private static Log LOG = LogFactory.getLog(ContextChangePublisher.class);
	
	/**
	 * A plain multimap created on the first registration; the compound steps below lock on it.
	 */
	ListMultimap<Long, ContextChangeSubscriber> listeners;
	
	public static ContextChangePublisher getInstance() {
		return (ContextChangePublisher)Factory.getNamedInstance(IMessagePublisher.class, DestinationTopics.CONTEXT_CHANGED);			
	}
	
	public ContextChangePublisher() {		
				
	}
	
	@Override
	public void addListener(ContextChangeSubscriber listener) {
		listener.parent = this;
		if (listeners==null) {
			listeners = ArrayListMultimap.create();
			listeners.put(listener.instanceId, listener);
		} else
		synchronized (listeners) {
			// Equality covers domain, instance, listener id and session, so registering the same
			// view again replaces its entry instead of adding a second one.
			if (listeners.containsValue(listener)) 		
				listeners.remove(listener.instanceId, listener);		
			listeners.put(listener.instanceId, listener);
		}		
	}

	@Override
	public void publish(Message message) {
		if (listeners==null) return;
		// The message's own instance goes first and the global group second. For example, with
		// instance 7 and global subscribers present, the calls are publish(m, 7) and then
		// publish(m, -1).
		if (listeners.containsKey(-1L)) {
			long[] domains = new long[] {message.getRemoteContext().getInstanceId(), -1L};
			for (long instanceId : domains) {	
				publish(message, instanceId);
			}
		}	
		else {
			publish(message, message.getRemoteContext().getInstanceId());
		}
	}
	
	private void publish(Message message, long instanceId) {
		if (listeners.containsKey(instanceId) && listeners.get(instanceId).size()>0) {			
			synchronized (listeners) {
				for (ContextChangeSubscriber sub : listeners.get(instanceId)) {
					sub.onMessage(message);
				}				
			}
		}
	}
	
	public void publish(IWebContext context, long contextUserId, long instanceId) {
		if (listeners!=null) {
			String sessionId = NVManager.getSessionId();
			long domainId = NVManager.getDomainId();
			// Every matching subscriber in the instance group queues the change, but only the
			// first one's worker is asked to render, and only once.
			ContextChangeSubscriber singleSubscriber = null; 
			if (listeners.containsKey(instanceId) && listeners.get(instanceId).size()>0) {			
				synchronized (listeners) {
					for (ContextChangeSubscriber sub : listeners.get(instanceId)) {
						// only send to users that are logged in to same web client.
						if (sub.getSessionId().equals(sessionId) && sub.getDomainId()==domainId) {
							if (singleSubscriber==null) singleSubscriber = sub;						
							sub.onChange(context);
						}
					}									
				}
				// A render failure is logged and does not stop the global group below from being
				// notified.
				try {
					if (singleSubscriber!=null && singleSubscriber.worker!=null) {
						PushWorker pw = singleSubscriber.worker.get();
						if (pw!=null)
							pw.renderPortlet();
					}
				}
				catch (Throwable t) {
					LOG.error("Exception caught sending context change: " + t.getMessage(), t);
				}
			}
			if (listeners.containsKey(-1L)) {
				// send global				
				synchronized (listeners) {
					for (ContextChangeSubscriber sub : listeners.get(-1L)) {
						if (sub.getSessionId().equals(sessionId) && sub.getDomainId()==domainId) {
							// Each global subscriber queues and renders inside its own try, so one
							// failure does not stop the rest of the loop.
							try {
								sub.onChange(context);
								if (sub.worker!=null) {
									PushWorker pw = sub.worker.get();
									if (pw!=null)
										pw.renderPortlet();
								}
							}
							catch (Throwable t) {
								LOG.error("Exception caught sending context change: " + t.getMessage(), t);
							}
						} 
					}
				}
			}
		}	
	}

	@Override
	public void removeListener(ContextChangeSubscriber listener) {
		if ((listeners!=null) && listeners.containsKey(listener.instanceId)) {
			synchronized (listeners) {
				// Removal needs both an equal subscriber and the very same wrapped listener
				// object, compared by identity hash; List.remove then drops the first equal entry.
				int idx = listeners.get(listener.instanceId).indexOf(listener);
				if (idx>-1) {
					ContextChangeSubscriber l = listeners.get(listener.instanceId).get(idx);
					if (System.identityHashCode(l.listener)==System.identityHashCode(listener.listener)) {
						listeners.get(listener.instanceId).remove(listener);
					}
				}
				
			}
		}
	}

	
	
}
