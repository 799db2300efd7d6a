/*
 * Registers message listeners with topic publishers for the current session, and forwards
 * job-complete, action-complete and context-change registrations to their own publishers. Each
 * plain listener is wrapped in a MessageSubscriber tagged with the session id from NVManager
 * before it reaches a publisher. The job and action overloads differ only in what they pass on:
 * audit logging stays enabled and the user key is null unless the caller supplies them.
 */
package com.obviro.netview.messaging;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.Key;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.common.ActionCompletePublisher;
import com.obviro.netview.messaging.common.ContextChangePublisher;
import com.obviro.netview.messaging.common.ContextChangeSubscriber;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.messaging.common.JobEventPublisher;
import com.obviro.netview.messaging.common.MessageSubscriber;
import com.obviro.netview.messaging.common.Publisher;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.IMessagePublisher;
import com.obviro.transport.messaging.Topic;

public class ListenerFactory {

	public static ListenerFactory getInstance() {
		return Factory.getInstance(ListenerFactory.class);
	}
	
	public <T extends Topic, M extends IMessageListener<T>> void registerListener(T topic, M listener) {
		MessageSubscriber<Topic, String> subscriber = MessageSubscriber.create(listener, topic, NVManager.getSessionId());
		// Uses the publisher bound under this topic when there is one; otherwise
		// getDefaultPublisher creates a new publisher and tries to bind it under the topic, so
		// when that bind succeeds, later registrations for the topic find it here.
		if(Factory.getBindings().containsKey(Key.get(IMessagePublisher.class, topic))) {
			IMessagePublisher<Topic, MessageSubscriber<Topic, String>> publisher = (IMessagePublisher<Topic, MessageSubscriber<Topic, String>>)Factory.getNamedInstance(IMessagePublisher.class, topic);
			publisher.addListener(subscriber);
		} else {
			Publisher publisher = MessageService.getDefaultPublisher(topic);
			publisher.addListener(subscriber);
		}
	}
	
	/**
	 * Builds a new subscriber from the listener, topic and current session id and hands it to the
	 * bound publisher for removal; when no publisher is bound, the ConfigurationException is
	 * swallowed and nothing happens.
	 */
	public <T extends Topic, M extends IMessageListener<T>> void removeListener(T topic, M listener) {
		try {
			IMessagePublisher<T, MessageSubscriber<T, String>> publisher = (IMessagePublisher<T, MessageSubscriber<T, String>>)Factory.getNamedInstance(IMessagePublisher.class, topic);
			MessageSubscriber<T, String> subscriber = MessageSubscriber.create(listener, topic, NVManager.getSessionId());
			publisher.removeListener(subscriber);
		} catch(ConfigurationException ce) {}
	}

	public void registerJobComplete(String jobId, IMessageListener<Topic> listener) {
		JobEventPublisher.registerJobComplete(listener, jobId, false, null);
	}
	
	public void registerJobComplete(String jobId, IMessageListener<Topic> listener, boolean disableAuditLog) {
		JobEventPublisher.registerJobComplete(listener, jobId, disableAuditLog, null);
	}

	public void registerJobComplete(String jobId, IMessageListener<Topic> listener, Integer userKey) {
		JobEventPublisher.registerJobComplete(listener, jobId, false, userKey);
	}
	
	public void registerJobComplete(String jobId, IMessageListener<Topic> listener, Integer userKey, boolean disableAuditLog) {
		JobEventPublisher.registerJobComplete(listener, jobId, disableAuditLog, userKey);
	}
	
    public void registerActionComplete(String token, IMessageListener<Topic> listener) {
        ActionCompletePublisher.registerActionComplete(listener, token, false, null);
    }

	public void registerActionComplete(String token, IMessageListener<Topic> listener, Integer userKey) {
		ActionCompletePublisher.registerActionComplete(listener, token, false, userKey);
	}

	public void registerActionComplete(String token, IMessageListener<Topic> listener, boolean disableAuditLog) {
		ActionCompletePublisher.registerActionComplete(listener, token, disableAuditLog, null);
	}

	/**
	 * Synchronized on this factory, so concurrent registrations add their subscribers one at a
	 * time; the returned subscriber is the one added to the context-change publisher.
	 */
	public synchronized ContextChangeSubscriber registerContextChange(IContextChangeListener listener, String listenerId, long domainId) {
		ContextChangeSubscriber l = ContextChangeSubscriber.create(listenerId, domainId, listener);
		ContextChangePublisher.getInstance().addListener(l);
		return l;
	}
	
	public void registerActionComplete(String token, IMessageListener<Topic> listener, Integer userKey, boolean disableAuditLog) {
		ActionCompletePublisher.registerActionComplete(listener, token, disableAuditLog, userKey);
	}
}
