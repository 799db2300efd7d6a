package com.obviro.synergy.dm.alerts;

import java.io.Serializable;
import java.util.List;

/**
 * The users' message centers.
 */
public interface IAlertService {

    /**
     * Stores a new, unviewed message for the user.
     *
     * @param correlationKey the key that relates the message to others of the same matter, or null
     * @return the stored message
     */
    IAlertMessage add(long userId, long instanceId, long domainId, String topicName, String message,
            String correlationKey, Serializable payload);

    /**
     * @return the user's messages, newest first
     */
    List<IAlertMessage> getMessages(long userId);

    /**
     * Stores the changes made to a message (viewed, archived, ...).
     */
    void update(IAlertMessage message);

    /**
     * Removes the message of the id, if there is one.
     */
    void delete(long auditId);
}
