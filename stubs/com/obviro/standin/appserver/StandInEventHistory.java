// Stand-in for the application server's event history (IEventHistory): the events the stand-in itself raises, with their variable bindings.
package com.obviro.standin.appserver;

import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in receives no events from devices; the events it raises itself (audited actions that
 * emit one) go into the event history as RC_NotificationHistory entities of {@link
 * StandInInventory}, their variable bindings kept here by entry.
 */
public class StandInEventHistory implements IEventHistory
{
    static final String TYPE = "RC_NotificationHistory";
    static final String PREFIX = "RC_NotificationHistory_";

    private final StandInInventory store;
    /** The bindings of each entry, by its oid. */
    private final Map<String, Map<String, String>> bindings = new HashMap<String, Map<String, String>>();

    StandInEventHistory(StandInInventory store)
    {
        this.store = store;
    }

    /**
     * The bindings of the entry, name to value; none for an entry that has none.
     */
    public synchronized Map<String, String> getBindingsMap(String notificationHistoryOid)
    {
        Map<String, String> of = bindings.get(notificationHistoryOid);
        return of != null ? new LinkedHashMap<String, String>(of) : new LinkedHashMap<String, String>();
    }

    /**
     * Adds an event about the subject (an oid, or null) received now.
     * 
     * @return the entry's oid
     */
    synchronized String add(String name, int severity, String subjectOid, String description, Map<String, String> eventBindings)
    {
        BeanEntity subject = subjectOid != null ? store.get(subjectOid) : null;
        BeanEntity event = new BeanEntity();
        event.setEntityType(TYPE);
        event.setDomainId(StandInCall.domainId());
        put(event, "Name", name);
        put(event, "Severity", severity);
        put(event, "RecvTime", new Date());
        put(event, "EntityOID", subjectOid);
        put(event, "EntityName", subject != null ? name(subject) : subjectOid);
        put(event, "EntityType", subject != null ? store.types().typeLabel(subject.getEntityType()) : null);
        put(event, "ProtocolType", "Internal");
        put(event, "Description", description);
        String oid = store.save(event).getEntityID();
        bindings.put(oid, new LinkedHashMap<String, String>(eventBindings));
        return oid;
    }

    private String name(BeanEntity e)
    {
        String attribute = store.types().nameAttribute(e.getEntityType());
        String name = attribute != null ? e.getValue(attribute) : null;
        return name != null ? name : e.getEntityID();
    }

    private void put(BeanEntity e, String name, Object value)
    {
        DataType type = store.types().dataType(TYPE, PREFIX + name);
        e.getAttributes().put(PREFIX + name, StandInInventory.attribute(PREFIX + name, type != null ? type : DataType.STRING, value));
    }
}
