package com.obviro.netview.messaging.common;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.IMessageCenter;
import com.obviro.netview.messaging.payload.JobPayload;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.messaging.IMessageCorrelator;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.IMessagePublisher;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.RemoteContext;
import com.obviro.transport.messaging.Topic;

public class JobEventPublisher extends CommonPublisher<Topic, String> implements IMessageCorrelator<Topic>  {
		
	public static JobEventPublisher getInstance() {
		return (JobEventPublisher)Factory.getNamedInstance(IMessagePublisher.class, DestinationTopics.JOB_COMPLETE);
	}

	/**
	 * Register a listener to be notified when a job is complete.
	 * 
	 * @param listener
	 *            the listener notified when the job is complete
	 * @param jobId
	 *            the id associated with the job
	 */
	public static void registerJobComplete(IMessageListener<Topic> listener, 
		String jobId, boolean disableAudit, Integer userKey) {
		MessageSubscriber<Topic, String> subscriber = MessageSubscriber.create(listener, 
			DestinationTopics.JOB_COMPLETE, jobId);
		subscriber.addToAudit = !disableAudit;
		subscriber.userKey = userKey;
		getInstance().addListener(subscriber);
	}
	
	/**
	 * Register a listener to be notified when a job is started.
	 * 
	 * @param listener
	 *            the listener notified when the job is started
	 * @param jobId
	 *            the id associated with the job
	 */	
	public static void registerJobStarted(IMessageListener<Topic> listener, 
		String jobId, boolean disableAudit, Integer userKey) {
		MessageSubscriber<Topic, String> subscriber = MessageSubscriber.create(listener, 
			DestinationTopics.JOB_STARTED, jobId);
		subscriber.addToAudit = !disableAudit;
		subscriber.userKey = userKey;
		getInstance().addListener(subscriber);
	}

	/**
	 * This is a utility method to publish a message to the network view messaging component.
	 * 
	 * @param jobId id of the job
	 * @param jobName name of the job
	 * @param message message to send
	 * @param isComplete true indicates the job was completed
	 * @param isSuccess true indicates job was successful (read only for a completed job; a started job carries no error)
	 */
	public static void publishJob(String jobId, String jobName, String message, 
		boolean isComplete, boolean isSuccess) {
		// Every failure, including having no current context, is swallowed, so publishing a job
		// never throws to the caller.
		try {
			NVContext context = NVContext.getCurrent(); 
			Topic topic = isComplete ? DestinationTopics.JOB_COMPLETE : DestinationTopics.JOB_STARTED;
			RemoteContext rc = new RemoteContext("", context.getUserId(),
					NVManager.getDomainId(), context.getInstanceId(), context.getSessionId());
			// Sent straight to the message center with no listener, so delivery depends on the
			// message center's routing rather than on this publisher's map.
			Message m = new Message(rc, topic, message, 
				JobPayload.create(jobId, jobName, isComplete,
					isComplete && !isSuccess ? NVSError.create(NVSErrorType.ERROR, message) : null));
			IMessageCenter messageCenter = Factory.getInstance(IMessageCenter.class);
			messageCenter.doDeliver(m, null);
		}
		catch (Throwable t) {
		}
	}
	
	/**
	 * Determine what characteristics are used to correlate this 
	 * message.
	 * 
	 * @param message message to correlate
	 */
	@Override
	public String correlateKeyFor(Message message) {
		// Assumes every correlated message carries a JobPayload; any other payload throws
		// ClassCastException.
		JobPayload jp = (JobPayload)message.getPayload();
		return jp.getId();
	}

}
