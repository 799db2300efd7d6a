// Stand-in for the application server's event history (IEventHistory): the events the stand-in itself raises, with their variable bindings, and the alarms they open.
package com.obviro.standin.appserver;

import com.obviro.nvsi.alarms.IEventDefs.EventBehavior;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import org.apache.commons.lang.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in receives no events from devices; the events it raises itself (audited actions that
 * emit one) go into the event history as RC_NotificationHistory entities of {@link
 * StandInInventory}, their variable bindings kept here by entry. The event definition of an
 * event's notification identifier decides what becomes of it: a rejected event is dropped, a
 * suppressed one is only recorded, and one that raises alarms opens an alarm (EM_Alarm) on its
 * subject, or counts once more on the subject's open alarm of the same name and notification. The
 * automation rules then run their actions on it.
 */
public class StandInEventHistory implements IEventHistory
{
    static final String TYPE = "RC_NotificationHistory";
    static final String PREFIX = "RC_NotificationHistory_";
    private static final String EQUIPMENT = "EquipmentManager";

    private final StandInInventory store;
    /** Tells the definition of an event by its bindings (the extensions of its notification). */
    private volatile StandInEventService events;
    /** The rules that override event definitions. */
    private volatile StandInEventRulesService rules;
    /** The bindings of each entry, by its oid. */
    private final Map<String, Map<String, String>> bindings = new HashMap<String, Map<String, String>>();

    StandInEventHistory(StandInInventory store)
    {
        this.store = store;
    }

    void resolveWith(StandInEventService events, StandInEventRulesService rules)
    {
        this.events = events;
        this.rules = rules;
    }

    /**
     * The bindings of the entry (by its oid, or the id its oid ends in after the "::"), name to
     * value; none for an entry that has none.
     */
    public synchronized Map<String, String> getBindingsMap(String notificationHistoryOid)
    {
        Map<String, String> of = bindings.get(notificationHistoryOid);
        if (of == null)
            of = bindings.get(TYPE + "::" + notificationHistoryOid);
        return of != null ? new LinkedHashMap<String, String>(of) : new LinkedHashMap<String, String>();
    }

    /**
     * Processes an event about the subject (an oid, or null) received now, as its event definition
     * (an extension of its notification's, when its bindings make the key of one) and the rules that
     * override definitions tell: the alarm it opens has the definition's severity (the event's own when the definition's
     * is indeterminate); the events of an entity whose alarms are suppressed open none. The
     * automation rules that apply run their task actions.
     * 
     * @return the oid of the history entry, null when the event was rejected
     */
    synchronized String raise(String notificationOid, String name, int severity, String subjectOid, String description,
        Map<String, String> eventBindings)
    {
        if (events != null)
            notificationOid = events.definitionOf(notificationOid, eventBindings);
        BeanEntity def = notificationOid != null ? store.get(StandInEventService.EVENT_DEF_TYPE, notificationOid) : null;
        String behavior = def != null ? def.getValue(StandInEventService.EVENT_DEF_PREFIX + "Behavior") : null;
        if (EventBehavior.REJECT.getDisplayName().equals(behavior))
            return null;
        BeanEntity subject = subjectOid != null ? store.get(subjectOid) : null;
        BeanEntity event = event(notificationOid, severity, subject, subjectOid, description, eventBindings);
        StandInEventRulesService.Override override = rules != null ? rules.override(event)
            : new StandInEventRulesService.Override();
        if (override.rejected)
            return null;
        if (override.severity != null)
            severity = override.severity;
        String oid = add(notificationOid, name, severity, subject, subjectOid, description, eventBindings);
        boolean alarm = EventBehavior.ALARM.getDisplayName().equals(behavior) && !override.alarmSuppressed
            && !(subject != null && "true".equals(subject.getValue(StandInEventService.SUPPRESSING)));
        if (alarm)
        {
            int defSeverity = StandInEventService.severity(def.getValue(StandInEventService.EVENT_DEF_PREFIX + "Severity"));
            int alarmSeverity = override.severity == null && defSeverity >= 0
                && defSeverity != EventSeverity.INDETERMINATE.ordinal() ? defSeverity : severity;
            openAlarm(notificationOid, name, alarmSeverity, subject, subjectOid, description);
        }
        if (rules != null)
            rules.automate(event, subjectOid, alarm);
        return oid;
    }

    /**
     * The event as the rules' filters see it (an Event entity).
     */
    private BeanEntity event(String notificationOid, int severity, BeanEntity subject, String subjectOid,
        String description, Map<String, String> eventBindings)
    {
        BeanEntity e = new BeanEntity();
        e.setEntityType(StandInEventRulesService.EVENT);
        for (Map.Entry<String, String> binding : eventBindings.entrySet())
            e.getAttributes().put(binding.getKey(), StandInInventory.attribute(binding.getKey(), DataType.STRING, binding.getValue()));
        Object[][] values = { { "NotificationOID", DataType.STRING, notificationOid }, { "Severity", DataType.INT, severity },
            { "EntityName", DataType.STRING, subject != null ? name(subject) : subjectOid },
            { "EntityType", DataType.STRING, subject != null ? store.types().typeLabel(subject.getEntityType()) : null },
            { "DeviceIP", DataType.IP, subject != null ? ip(subject) : null }, { "Description", DataType.STRING, description } };
        for (Object[] v : values)
            e.getAttributes().put((String) v[0], StandInInventory.attribute((String) v[0], (DataType) v[1], v[2]));
        return e;
    }

    /**
     * Adds an event to the history.
     */
    private String add(String notificationOid, String name, int severity, BeanEntity subject, String subjectOid,
        String description, Map<String, String> eventBindings)
    {
        BeanEntity event = new BeanEntity();
        event.setEntityType(TYPE);
        event.setDomainId(StandInCall.domainId());
        put(event, "Name", name);
        put(event, "TypeOID", notificationOid);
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

    /**
     * Opens an alarm, or counts the event on the open alarm of the same name, notification and
     * subject: its count grows, its severity becomes the event's and its highest severity the
     * higher of the two.
     */
    private void openAlarm(String notificationOid, String name, int severity, BeanEntity subject, String subjectOid,
        String description)
    {
        Date now = new Date();
        String label = EventSeverity.values()[severity].getDisplayName();
        for (BeanEntity open : store.list(StandInEventService.ALARM_TYPE))
        {
            if (String.valueOf(StandInEventService.OPEN).equals(open.getValue(StandInEventService.STATE))
                && StringUtils.equals(notificationOid, open.getValue(alarm("NotificationTypeOID")))
                && StringUtils.equals(name, open.getValue(alarm("Name"))) && StringUtils.equals(subjectOid, open.getValue(alarm("EntityOID"))))
            {
                BeanEntity update = new BeanEntity();
                update.setEntityType(StandInEventService.ALARM_TYPE);
                update.setEntityID(open.getEntityID());
                String count = open.getValue(StandInEventService.COUNT);
                int highest = StandInEventService.severity(open.getValue(alarm("HighestSeverity")));
                put(update, "Count", (count != null ? Integer.parseInt(count) : 1) + 1);
                put(update, "Severity", label);
                put(update, "HighestSeverity", EventSeverity.values()[Math.max(severity, highest)].getDisplayName());
                put(update, "Description", description);
                put(update, "UpdateDateTime", now);
                store.save(update);
                return;
            }
        }
        BeanEntity alarm = new BeanEntity();
        alarm.setEntityType(StandInEventService.ALARM_TYPE);
        alarm.setDomainId(StandInCall.domainId());
        put(alarm, "Name", name);
        put(alarm, "NotificationTypeOID", notificationOid);
        put(alarm, "State", StandInEventService.OPEN);
        put(alarm, "Severity", label);
        put(alarm, "OriginalSeverity", label);
        put(alarm, "HighestSeverity", label);
        put(alarm, "Count", 1);
        put(alarm, "Acknowledged", false);
        put(alarm, "OpenedDateTime", now);
        put(alarm, "UpdateDateTime", now);
        put(alarm, "EntityOID", subjectOid);
        // an alarm of managed equipment names it as its equipment too
        put(alarm, "EquipMgrOID", subject != null && EQUIPMENT.equals(subject.getEntityType()) ? subjectOid : null);
        put(alarm, "EntityName", subject != null ? name(subject) : subjectOid);
        put(alarm, "EntityType", subject != null ? store.types().typeLabel(subject.getEntityType()) : null);
        put(alarm, "DeviceIP", subject != null ? ip(subject) : null);
        put(alarm, "Description", description);
        store.save(alarm);
    }

    /**
     * The IP address of the entity: its first attribute of the IP type that has a value.
     */
    private String ip(BeanEntity e)
    {
        for (String attribute : store.types().attributeNames(e.getEntityType()))
        {
            if (store.types().dataType(e.getEntityType(), attribute) == DataType.IP && e.getValue(attribute) != null)
                return e.getValue(attribute);
        }
        return null;
    }

    private static String alarm(String name)
    {
        return StandInEventService.ALARM_PREFIX + name;
    }

    private String name(BeanEntity e)
    {
        String attribute = store.types().nameAttribute(e.getEntityType());
        String name = attribute != null ? e.getValue(attribute) : null;
        return name != null ? name : e.getEntityID();
    }

    /**
     * Sets the attribute of the name on the history entry or alarm, as its type's attribute.
     */
    private void put(BeanEntity e, String name, Object value)
    {
        String attr = TYPE.equals(e.getEntityType()) ? PREFIX + name : alarm(name);
        DataType type = store.types().dataType(e.getEntityType(), attr);
        e.getAttributes().put(attr, StandInInventory.attribute(attr, type != null ? type : DataType.STRING, value));
    }
}
