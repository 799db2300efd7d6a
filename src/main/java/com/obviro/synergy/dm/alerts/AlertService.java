package com.obviro.synergy.dm.alerts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import com.obviro.synergy.persistence.Store;

/**
 * The messages of the users' message centers in the {@link Store}, by id.
 */
public class AlertService implements IAlertService {

    static final String TABLE = "AlertMessage";

    /**
     * Shared by all instances of the service.
     */
    private static final AtomicLong ids = new AtomicLong();

    @Override
    public IAlertMessage add(long userId, long instanceId, long domainId, String topicName, String message,
            String correlationKey, Serializable payload) {
        long id;
        synchronized (ids) {
            // Raised to the highest stored id first, so new ids stay above those already stored:
            // with stored ids up to 41 and the counter at 0, the next id is 42. The lock keeps two
            // adds from taking the same id.
            ids.set(Math.max(ids.get(), maxStoredId()));
            id = ids.incrementAndGet();
        }
        AlertMessage alert = new AlertMessage(id, new Date());
        alert.setUserId(userId);
        alert.setInstanceId(instanceId);
        alert.setDomainId(domainId);
        alert.setTopicName(topicName);
        alert.setMessage(message);
        alert.setCorrelationKey(correlationKey);
        alert.setPayload(payload);
        // Stored under its id; an entry with the same id is replaced.
        Store.put(TABLE, alert.getAuditId(), alert);
        return alert;
    }

    private static long maxStoredId() {
        long max = 0;
        for (AlertMessage alert : Store.<AlertMessage>values(TABLE)) {
            max = Math.max(max, alert.getAuditId());
        }
        return max;
    }

    @Override
    public List<IAlertMessage> getMessages(long userId) {
        List<IAlertMessage> messages = new ArrayList<IAlertMessage>();
        for (AlertMessage alert : Store.<AlertMessage>values(TABLE)) {
            if (alert.getUserId() == userId) {
                messages.add(alert);
            }
        }
        // Reverses the order in which the store returns the messages.
        Collections.reverse(messages);
        return messages;
    }

    @Override
    public void update(IAlertMessage message) {
        // Only messages made by this service can be stored again.
        if (!(message instanceof AlertMessage)) {
            throw new IllegalArgumentException("Not a stored message: " + message);
        }
        Store.put(TABLE, message.getAuditId(), (AlertMessage) message);
    }

    @Override
    public void delete(long auditId) {
        Store.remove(TABLE, auditId);
    }
}
