/*
 * Keeps subscribers in a synchronized list multimap keyed by MessageSubscriber.Key and routes each
 * published message to the subscribers under the key derived from it. publish gets the key from
 * provideKey and copies the matching subscribers. By default it then drops them from the map, so
 * each registration gets one message. It hands each copied subscriber to the message center with
 * that subscriber's user key set on the message. A message with no matching subscriber still goes
 * to the message center, with a null subscriber. Subclasses change the one-shot rule through
 * removeListenersOnReceive and the key through provideKey.
 */
package com.obviro.netview.messaging.common;

import com.obviro.common.binder.Factory;
import com.obviro.netview.messaging.IMessageCenter;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.transport.messaging.IMessagePublisher;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;

import java.util.Iterator;
import java.util.List;

public abstract class CommonPublisher<T extends Topic, K>  implements IMessagePublisher<T, MessageSubscriber<T, K>> {
	/**
	 * Null until getListeners() first runs; the read-only helpers below test for null rather than
	 * creating the map.
	 */
	private ListMultimap<MessageSubscriber.Key<K>, MessageSubscriber<T, K>> listeners;
	
	/**
	 * The synchronized wrapper locks single calls on the map itself, so the compound steps below
	 * synchronize on the same object.
	 */
	protected ListMultimap<MessageSubscriber.Key<K>, MessageSubscriber<T, K>> getListeners() {
		if (listeners==null)			
			listeners = Multimaps.synchronizedListMultimap(ArrayListMultimap.<MessageSubscriber.Key<K>, 
				MessageSubscriber<T, K>>create());
		return listeners;
	}


	@Override
	public void addListener(MessageSubscriber<T, K> listener) {
		ListMultimap<MessageSubscriber.Key<K>, MessageSubscriber<T, K>> l = getListeners();
		synchronized (l) {
			// Registering replaces, so after each call exactly one subscriber is stored under this
			// key; the lock makes the check, remove and put one step against publish and
			// removeListener.
			if (l.containsKey(listener.key)) {				
				l.removeAll(listener.key);
			} 
			listener.setParent(this);
			l.put(listener.key, listener);				
		}
	}
	
	/**
	 * Returns a copy, so publish can loop over it while the stored list is cleared; returns null
	 * if nothing was ever registered.
	 */
	protected List<MessageSubscriber<T, K>> getListeners(MessageSubscriber.Key<K> key) {
		if (listeners!=null) 
			return Lists.newArrayList(listeners.get(key));
		return null;
	}
	
	protected boolean hasListeners(MessageSubscriber.Key<K> key) {
		if (listeners!=null)
			return listeners!=null && listeners.containsKey(key);
		return false;
	}
	
	protected void removeListeners(MessageSubscriber.Key<K> key) {
		if (listeners!=null) 
			synchronized (listeners) {
				listeners.removeAll(key);
			}
	}
	
	@Override
	public void publish(Message message) {		
		IMessageCenter messageCenter = Factory.getInstance(IMessageCenter.class);
		MessageSubscriber.Key<K> key = provideKey(message);
		if (hasListeners(key)) {					
			// The copy is taken before removeListeners, so the one-shot removal cannot empty the
			// list about to be delivered.
			List<MessageSubscriber<T, K>> l = getListeners(key);			
			if (removeListenersOnReceive()) {
				// remove listener now.  Will need to re-subscribe after receiving message to get 
				// additional messages			
				removeListeners(key);
			}
			for (MessageSubscriber<T, K> listener : l) {
				// The one message object is shared, and its user key is overwritten before each
				// delivery; after the loop it holds the last subscriber's key.
				message.setUserKey(listener.userKey);
				messageCenter.doDeliver(message, listener);
			} 
		}
		else {
			messageCenter.doDeliver(message, null);
		}

	}
		
	/**
	 * True makes delivery one-shot: the first matching message removes every subscriber for its
	 * key.
	 */
	public boolean removeListenersOnReceive() {
		return true;
	}
	
	/* (non-Javadoc)
	 * Remove listener from the publisher.
	 * 
	 * @see com.obviro.transport.messaging.IMessagePublisher#removeListener(java.lang.Object)
	 */
	@Override
	public void removeListener(MessageSubscriber<T, K> listener) {
		if (listeners!=null) 
			// the listener can be removed from the event queue or when submitting the refresh when its null.
			synchronized (listeners) {
				// Matches on the wrapped listener's hashCode rather than on subscriber equality,
				// and also sweeps out entries whose listener is null.
				if (listeners.containsValue(listener)) {
					List<MessageSubscriber<T, K>> oldListeners = listeners.get(listener.key);
					for ( Iterator<MessageSubscriber<T, K>> it = oldListeners.iterator(); 
							it.hasNext(); ) {
						MessageSubscriber<T, K> ol = it.next();
						if (ol.listener==null || ol.listener.hashCode()==listener.listener.hashCode()) it.remove();
					}
				}
			}
	};
	
	/**
	 * Action payloads are keyed by their id, and everything else by the sender's session id; both
	 * are cast unchecked to K, which is String in the subclasses shown.
	 */
	protected MessageSubscriber.Key<K> provideKey(Message message) {
		if (message.getPayload() instanceof PayloadAction) {
			PayloadAction p = (PayloadAction) message.getPayload();
			return MessageSubscriber.Key.get(message.getTopic(), (K) p.getId());
		}
		else return MessageSubscriber.Key.get(message.getTopic(), (K) message.getRemoteContext().getSessionId());
	} 

}
