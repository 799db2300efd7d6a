package com.obviro.synergy.dm.alerts;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import com.thoughtworks.xstream.XStream;

/**
 * A stored message of a user's message center.
 */
public class AlertMessage implements IAlertMessage, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id and creation time are fixed at construction; every other field can be set later.
     */
    private final long auditId;
    /**
     * getCreated returns this Date itself, so a caller changing it changes the message's time.
     */
    private final Date created;
    private String correlationKey;
    private long userId;
    private long instanceId;
    private long domainId;
    private String topicName;
    private String message;
    /**
     * Serializable, so the whole message stays serializable.
     */
    private Serializable payload;
    private boolean viewed;
    private boolean archived;

    /**
     * Package-private, so only classes of this package create messages. AlertService does so with
     * a fresh id and the current time.
     */
    AlertMessage(long auditId, Date created) {
        this.auditId = auditId;
        this.created = created;
    }

    @Override
    public long getAuditId() {
        return auditId;
    }

    @Override
    public String getCorrelationKey() {
        return correlationKey;
    }

    @Override
    public void setCorrelationKey(String correlationKey) {
        this.correlationKey = correlationKey;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public boolean isViewed() {
        return viewed;
    }

    @Override
    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    @Override
    public boolean isNew() {
        return !viewed;
    }

    @Override
    public boolean isArchived() {
        return archived;
    }

    @Override
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public String getFormattedDate() {
        // DateFormat is not thread-safe, so a formatter is fetched per call rather than kept in a
        // field. It formats a short date and a medium time in the JVM's default locale and time
        // zone.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(created);
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public long getDomainId() {
        return domainId;
    }

    @Override
    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    @Override
    public long getInstanceId() {
        return instanceId;
    }

    @Override
    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public String getTopicName() {
        return topicName;
    }

    @Override
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    @Override
    public Serializable getPayload() {
        return payload;
    }

    @Override
    public void setPayload(Serializable payload) {
        this.payload = payload;
    }

    @Override
    public String getPayloadAsXML() {
        // A new XStream per call. A null payload gives null, not XML.
        return payload == null ? null : new XStream().toXML(payload);
    }
}
