package com.obviro.netview.messaging.common;

import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.controllers.support.AsyncBroker;
import com.obviro.netview.controllers.support.PushInitListener;
import com.obviro.netview.controllers.support.ViewDisposedListener;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.IMessagePublisher;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.lang.ref.WeakReference;

import javax.faces.context.FacesContext;

/**
 * Subscribes a listener to the messages of a topic that carry a key (a session id, job id or
 * action token). A message is handed to the listener in a request of the session that subscribed:
 * it is queued on that session's push worker, which renders the view and delivers it there, with
 * the session's faces context set on the message. Without a push worker it is delivered at once.
 */
public class MessageSubscriber<T extends Topic, K> implements IMessageListener<T>, AsyncBroker<Message>,
		PushInitListener, ViewDisposedListener {

	private static final Log LOG = LogFactory.getLog(MessageSubscriber.class);

	/**
	 * Topic and key together decide which messages reach this subscriber; with the listener they
	 * make up equality.
	 */
	final Key<K> key;
	final IMessageListener<?> listener;
	/** False keeps the delivered messages out of the user's alert history. */
	public boolean addToAudit = true;
	/** Set on the message on delivery, so the listener can tell its requests apart. */
	public Integer userKey;

	private IMessagePublisher<T, MessageSubscriber<T, K>> parent;
	/** Weak, so a subscriber does not keep its session's push worker alive. */
	private WeakReference<PushWorker> worker;

	private MessageSubscriber(IMessageListener<?> listener, Topic topic, K key) {
		this.listener = listener;
		this.key = Key.get(topic, key);
		// Outside a faces request (e.g. at start-up) there is no worker and messages go straight
		// to the listener.
		if (FacesContext.getCurrentInstance() != null && PushWorker.addIfNotInitialized(this)) {
			pushInitialized(PushWorker.getInstance());
		}
	}

	public static <T extends Topic, K> MessageSubscriber<T, K> create(IMessageListener<?> listener, Topic topic, K key) {
		return new MessageSubscriber<T, K>(listener, topic, key);
	}

	void setParent(IMessagePublisher<T, MessageSubscriber<T, K>> parent) {
		this.parent = parent;
	}

	@Override
	public void onMessage(Message message) {
		// With no worker (created outside a faces request) or one already garbage collected, the
		// message is delivered at once, in the caller's thread.
		PushWorker pw = worker != null ? worker.get() : null;
		if (pw != null) {
			pw.addToQueue(this, message);
		} else {
			process(message);
		}
	}

	/**
	 * Delivers the message to the listener, in the request that the push worker renders.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void process(Message message) {
		// A subscriber without a listener can still be registered and compared, but delivers
		// nothing.
		if (listener == null) {
			return;
		}
		// The message object is shared by all subscribers of the key, so this subscriber's own
		// user key is set again at the time of delivery.
		synchronized (message) {
			message.setUserKey(userKey);
			// This is the faces context of the delivering thread: the worker's request, or
			// whatever the calling thread has when delivered directly.
			message.setSessionContext(FacesContext.getCurrentInstance());
			try {
				((IMessageListener) listener).onMessage(message);
			} catch (RuntimeException e) {
				// A failing listener is logged here and the exception does not propagate to the
				// caller.
				LOG.error("Delivery of " + message + " failed", e);
			}
		}
	}

	@Override
	public void pushInitialized(PushWorker pw) {
		// A null worker leaves the subscriber delivering directly.
		if (pw != null) {
			this.worker = new WeakReference<PushWorker>(pw);
			pw.addListener(this);
		}
	}

	/**
	 * The view of the subscriber's session is gone: no more messages for it.
	 */
	@Override
	public void dispose() throws Exception {
		// Null until setParent is called; a subscriber never registered with a publisher has
		// nothing to leave.
		if (parent != null) {
			parent.removeListener(this);
		}
	}

	@Override
	public int hashCode() {
		// Matches equals: only key and listener count, so addToAudit, userKey and the worker never
		// make two subscribers different.
		return key.hashCode() * 31 + (listener == null ? 0 : listener.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MessageSubscriber))
			return false;
		MessageSubscriber<?, ?> other = (MessageSubscriber<?, ?>) obj;
		return key.equals(other.key)
				&& (listener == null ? other.listener == null : listener.equals(other.listener));
	}

	/**
	 * The topic and key a subscriber is registered under.
	 */
	public static final class Key<K> {
		private final Topic topic;
		private final K key;

		private Key(Topic topic, K key) {
			this.topic = topic;
			this.key = key;
		}

		public static <K> Key<K> get(Topic topic, K key) {
			return new Key<K>(topic, key);
		}

		@Override
		public int hashCode() {
			// A null topic or key counts as 0, matching equals, which treats two nulls as equal.
			return (topic == null ? 0 : topic.hashCode()) * 31 + (key == null ? 0 : key.hashCode());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Key))
				return false;
			Key<?> other = (Key<?>) obj;
			return (topic == null ? other.topic == null : topic.equals(other.topic))
					&& (key == null ? other.key == null : key.equals(other.key));
		}

		@Override
		public String toString() {
			// Topic and key joined by a colon, e.g. "T:42" for key 42 under a topic printed as T.
			return topic + ":" + key;
		}
	}
}
