package com.obviro.synergy.dm.alerts;

import java.io.Serializable;
import java.util.Date;

/**
 * A message of a user's message center: the text and payload of a published message, the topic it
 * came on, the user, instance and domain it is for, and whether it has been viewed or archived.
 */
public interface IAlertMessage {

    /**
     * @return the id of the stored message
     */
    long getAuditId();

    String getCorrelationKey();

    void setCorrelationKey(String correlationKey);

    long getUserId();

    void setUserId(long userId);

    /**
     * @return whether the user has viewed the message
     */
    boolean isViewed();

    /**
     * Changes only this object; IAlertService.update stores the change.
     */
    void setViewed(boolean viewed);

    /**
     * @return whether the message has not been viewed yet
     */
    boolean isNew();

    boolean isArchived();

    /**
     * Like setViewed, this is not stored until IAlertService.update is called.
     */
    void setArchived(boolean archived);

    /**
     * The time the message was created; it cannot be changed.
     */
    Date getCreated();

    /**
     * @return the creation time as text
     */
    String getFormattedDate();

    String getMessage();

    void setMessage(String message);

    long getDomainId();

    void setDomainId(long domainId);

    long getInstanceId();

    void setInstanceId(long instanceId);

    String getTopicName();

    void setTopicName(String topicName);

    /**
     * Must be Serializable, so the stored message can be serialized with it.
     */
    Serializable getPayload();

    void setPayload(Serializable payload);

    /**
     * @return the payload written as XML, or null when there is none
     */
    String getPayloadAsXML();
}
