/*
 * Wraps an IContextChangeListener for one view and takes the session and domain from NVManager
 * when it is built. Changes reach the listener through a PushWorker queue, not through a direct
 * call. onMessage and onChange queue the change, and onMessage asks for an immediate render. The
 * worker later calls process, which passes the context to the listener. If no worker is set at
 * construction, pushInitialized supplies one later. dispose takes the subscriber out of its
 * publisher.
 */
package com.obviro.netview.messaging.common;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.controllers.support.AsyncBroker;
import com.obviro.netview.controllers.support.PushInitListener;
import com.obviro.netview.controllers.support.ViewDisposedListener;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.lang.ref.WeakReference;

public class ContextChangeSubscriber implements IMessageListener<Topic>, ViewDisposedListener, 
	PushInitListener, AsyncBroker<IWebContext>{
	
	IContextChangeListener listener;
	ContextChangePublisher parent;
	/**
	 * A weak reference, so the subscriber does not keep the worker alive; once it is cleared,
	 * changes are dropped.
	 */
	WeakReference<PushWorker> worker;
	
	final String reqKey;
	final String listenerId;
	final long instanceId;
	/**
	 * Computed once from the final fields that equals compares.
	 */
	final int hashCode;
	final String sessionId;
	final long domainId;

	private ContextChangeSubscriber(String listenerId, long instanceId, IContextChangeListener listener) {
		this.listenerId = listenerId;
		this.listener = listener;
		this.sessionId = NVManager.getSessionId();
		this.domainId = NVManager.getDomainId();
		// Listener id plus the current time in milliseconds, so it differs between constructions;
		// equals and hashCode ignore it.
		this.reqKey = listenerId + System.currentTimeMillis();
		this.instanceId = instanceId;		
		this.hashCode = generateHash();
		// The worker is set here only when PushWorker.addIfNotInitialized returns true; otherwise
		// it stays null until pushInitialized is called.
		if (PushWorker.addIfNotInitialized(this)) this.worker = new WeakReference<PushWorker>(PushWorker.getInstance());
	}
	
	/**
	 * The second argument becomes instanceId, the publisher's grouping key; the domain itself
	 * comes from NVManager.
	 */
	public static ContextChangeSubscriber create(String listenerId, long domainId, IContextChangeListener listener) {
		return new ContextChangeSubscriber(listenerId, domainId, listener);
	}

	@Override
	public void onMessage(Message message) {		
		onChange((IWebContext)message.getPayload(), true); 
	}

	public void onChange(IWebContext context) {
		onChange(context, false);
	}
	
	/**
	 * Without a live worker the change is silently ignored, and a failure while queuing is logged
	 * rather than thrown.
	 */
	public void onChange(IWebContext context, boolean renderNow) {
		// only queue the change when a push worker is available.
		if (worker!=null && worker.get()!=null) {
			try {
				worker.get().addToQueue(this, context, renderNow);
			} catch (Throwable t) {
				Logger.getLogger(ContextChangePublisher.class).error(t.getMessage(), t);
			}
		}
	}	
	
	/**
	 * Standard 31-multiplier hash, with each long folded into an int by XOR of its high and low
	 * halves.
	 */
	private int generateHash() {		
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (domainId ^ (domainId >>> 32));
		result = prime * result + (int) (instanceId ^ (instanceId >>> 32));
		result = prime * result
				+ ((listenerId == null) ? 0 : listenerId.hashCode());
		result = prime * result
				+ ((sessionId == null) ? 0 : sessionId.hashCode());
		return result;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContextChangeSubscriber other = (ContextChangeSubscriber) obj;
		if (domainId != other.domainId)
			return false;
		if (instanceId != other.instanceId)
			return false;
		if (listenerId == null) {
			if (other.listenerId != null)
				return false;
		} else if (!listenerId.equals(other.listenerId))
			return false;
		if (sessionId == null) {
			if (other.sessionId != null)
				return false;
		} else if (!sessionId.equals(other.sessionId))
			return false;
		return true;
	}

	@Override	
	public void dispose() throws Exception  {
		// required to stop receiving messages after portlet is destroyed.
		if (parent!=null)
			parent.removeListener(this);
	}

	@Override
	public void pushInitialized(PushWorker worker) {
		// Stores the worker and registers with it, so later onChange calls can queue work there.
		this.worker = new WeakReference<PushWorker>(worker);
		worker.addListener(this);
	}
	
	@Override
	public void process(IWebContext work) {
		// Runs when the worker takes this queued context, passing it to the wrapped listener.
		this.listener.onContextChange(work);
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public long getDomainId() {
		return domainId;
	}

}
