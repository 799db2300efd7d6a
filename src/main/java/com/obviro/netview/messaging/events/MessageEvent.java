package com.obviro.netview.messaging.events;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.EventObject;

import javax.el.MethodExpression;
import javax.faces.context.FacesContext;

/**
 * System event. A system event notifies that something has changed in the UI
 * without any user interaction. These events are emitted by a controller to
 * notify a scope object that it whether has to change its status or do some
 * action like storing something in the cache.
 *
 */
public class MessageEvent extends EventObject implements IMessageEvent,
		IMessageListener<Topic> {

	private static final long serialVersionUID = 6414832501099684478L;

	protected static final Log log = LogFactory.getLog(MessageEvent.class);

	/**
	 * Context from which the event was emitted
	 */
	private FacesContext context;

	/**
	 * Value to store in request context
	 */
	private String requestKey;

	/**
	 * Target method to execute
	 */
	private String targetMethod;

	boolean disableAudit;

	/**
	 * Message that was emitted
	 */
	protected Message message;

	/**
	 * id of the notification
	 */
	protected int userKey = -1;

	/**
	 * id of the event (e.g. the job or action it waits for)
	 */
	protected String id;

	/**
	 * Builds a new system event for a given source and a target method that is
	 * the point where the event notification will be sent.
	 *
	 * @param source
	 *            Source of the notification
	 * @param targetMethod
	 *            Method to be executed in the source object.
	 */
	public MessageEvent(Object source, String targetMethod) {
		// requestKey is the target method name plus the current millisecond, e.g. "refresh" at
		// 1700000000000 gives "refresh1700000000000"; two events for the same method built in the
		// same millisecond share one key.
		super(source);

		this.targetMethod = targetMethod;
		this.requestKey = targetMethod + System.currentTimeMillis();
	}

	public MessageEvent(Object source, String targetMethod, String id) {
		super(source);

		this.targetMethod = targetMethod;
		this.requestKey = targetMethod + System.currentTimeMillis();
		this.id = id;
	}

	/**
	 * Builds a new system event for a given source and a target method that is
	 * the point where the event notification will be sent.
	 *
	 * @param source
	 *            Source of the notification
	 * @param targetMethod
	 *            Method to be executed in the source object.
	 * @param userKey
	 *            Key of the user, -1 if not set
	 */
	public MessageEvent(Object source, String targetMethod, int userKey) {
		// Leaves id unset, unlike the four-argument constructor.
		this(source, targetMethod);
		this.userKey = userKey;
	}

	public MessageEvent(Object source, String targetMethod, String id,
			int userKey) {
		super(source);

		this.targetMethod = targetMethod;
		this.requestKey = targetMethod + System.currentTimeMillis();
		this.id = id;
		this.userKey = userKey;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obviro.netview.messaging.events.IMessageEvent#getId()
	 */
	public String getId() {
		return this.id;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obviro.netview.messaging.events.IMessageEvent#setId(java.lang.String)
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the userKey
	 */
	public int getUserKey() {
		return userKey;
	}

	/**
	 * @param userKey
	 *            the userKey to set
	 */
	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.obviro.netview.messaging.events.IMessageEvent#emit(javax.faces.context
	 * .FacesContext)
	 */
	public void emit(FacesContext context) {

		// Stored before invoking so the target method can read it back through getCurrentContext
		// while it runs.
		this.context = context;

		try {

			// Build the el for the method expression and reference a method
			// that has the parameter to call
			context.getExternalContext().getRequestMap()
					.put(requestKey, this.getSource());

			MethodExpression target = ContextUtil.voidMethodExpression(
					EL.get(requestKey, targetMethod), this.getClass());

			// The target method receives this event as its only argument, so it must take one
			// parameter assignable from this class.
			target.invoke(context.getELContext(), new Object[] { this });

		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Runs after both success and failure so the source does not stay in the request map; a
		// null context still throws here.
		context.getExternalContext().getRequestMap().remove(requestKey);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obviro.netview.messaging.events.IMessageEvent#getCurrentContext()
	 */
	public FacesContext getCurrentContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obviro.netview.messaging.events.IMessageEvent#isDisableAudit()
	 */
	public boolean isDisableAudit() {
		return disableAudit;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obviro.netview.messaging.events.IMessageEvent#setDisableAudit(boolean)
	 */
	public void setDisableAudit(boolean disableAudit) {
		this.disableAudit = disableAudit;
	}

	/**
	 * Keeps only the latest message; each call replaces the previous one.
	 */
	public void onMessage(Message message) {
		this.message = message;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obviro.netview.messaging.events.IMessageEvent#getMessage()
	 */
	public Message getMessage() {
		return message;
	}

}
