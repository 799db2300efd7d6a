package com.obviro.transport.messaging;

import java.io.Serializable;

/**
 * A message published on a topic: its text and payload, the sender's context and a priority.
 * On delivery the web tier adds the subscriber's key and session context.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Priority {
        DEFAULT, NOTIFICATION, ALERT
    }

    private RemoteContext remoteContext;
    private Topic topic;
    private String message;
    private Serializable payload;
    private Priority priority = Priority.DEFAULT;
    private Integer userKey;
    /**
     * Transient, so it is null again after the message has been serialized.
     */
    private transient Object sessionContext;

    public Message() {
    }

    public Message(RemoteContext remoteContext, Topic topic, String message, Serializable payload) {
        this.remoteContext = remoteContext;
        this.topic = topic;
        this.message = message;
        this.payload = payload;
    }

    public RemoteContext getRemoteContext() {
        return remoteContext;
    }

    public Topic getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }

    public Serializable getPayload() {
        return payload;
    }

    public Priority getPriority() {
        return priority;
    }

    /**
     * The key the receiving subscriber was registered with, -1 when it has none.
     */
    public int getUserKey() {
        // A null key reads as -1, so callers need no null check.
        return userKey != null ? userKey : -1;
    }

    public void setUserKey(Integer userKey) {
        this.userKey = userKey;
    }

    /**
     * The faces context of the receiving session, set on delivery; not sent over the wire.
     */
    public Object getSessionContext() {
        return sessionContext;
    }

    public void setSessionContext(Object sessionContext) {
        this.sessionContext = sessionContext;
    }

    @Override
    public String toString() {
        // Only the topic and the text; the payload and the context are left out.
        return "Message[" + topic + ": " + message + "]";
    }
}
