package com.obviro.netview.messaging.common;

import com.obviro.common.binder.Factory;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.IMessagePublisher;
import com.obviro.transport.messaging.Topic;

/**
 * An action publisher publishes messages to any subscribers listening
 * for action completion messages.
 */
public class ActionCompletePublisher extends CommonPublisher<Topic, String> {

	/**
	 * Return the single instance of this action publisher.
	 * 
	 * @return the instance of this action publisher
	 */
	public static ActionCompletePublisher getInstance() {
		// The cast holds only while the module binds this name to ActionCompletePublisher; binding
		// another publisher type under it makes this throw ClassCastException.
		return (ActionCompletePublisher) Factory.getNamedInstance(IMessagePublisher.class, DestinationTopics.ACTION_COMPLETE);
	}

	/**
	 * Register listener to receive completion messages for an uuid.
	 * 
	 * @param listener
	 *            the listener notified of completion
	 * @param uuid
	 *            the id associated with the listener
	 */
	public static void registerActionComplete(IMessageListener<Topic> listener, String uuid, boolean disableAudit, Integer userKey) {
		// The uuid becomes part of the subscriber key, so registering again with the same uuid
		// replaces every earlier listener for it.
		MessageSubscriber<Topic, String> subscriber = MessageSubscriber.create(listener, DestinationTopics.ACTION_COMPLETE, uuid);
		subscriber.addToAudit = !disableAudit;
		subscriber.userKey = userKey;		
		getInstance().addListener(subscriber);
	}
}
