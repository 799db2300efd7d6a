// Stand-in for the application server's event service (IEventService): alarm counts and actions on the alarms of the stand-in's store, suppressions, event definitions and binding objects from the MIBs loaded through it.
package com.obviro.standin.appserver;

import com.obviro.assure.domain.vo.AlarmCounts;
import com.obviro.assure.domain.vo.SeverityType;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.nvsi.alarms.BindingObjectDefinition;
import com.obviro.nvsi.alarms.EventDefinition;
import com.obviro.nvsi.alarms.IEventDefs.BindObjectCorrelationType;
import com.obviro.nvsi.alarms.IEventDefs.EventBehavior;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.IEventDefs.ImpactPropagation;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.alarms.ParentChildCorrelationData;
import com.obviro.nvsi.alarms.model.CorrelatedType;
import com.obviro.nvsi.alarms.model.SuppressionItem;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the alarms (EM_Alarm and EM_ConfigurationManagementAlarm entities) of
 * {@link StandInInventory}: an alarm is open while its state is 1 (closing sets 0 and the cleared
 * severity), its severity is a label (Cleared .. Critical) and its occurrences are its count
 * (1 when it has none). Acknowledging, assigning, closing and correlating change the alarms in the
 * store, stamped with the calling user and the time. Suppressions are kept by entity.
 * <p>
 * Event definitions and binding objects come from the MIBs loaded through {@link #loadMIB}: one
 * event definition (EventDefinition entity) for each notification of a module, one binding
 * object (NotificationBindingObjectDefinition entity) for each of its objects; unloading a MIB
 * removes them. The definitions keep what the editors save; each keeps its state as loaded for a
 * restore. Extensions of a definition are definitions of their own. The server's own events (those
 * of audited actions, {@link #AUDIT_EVENT}) have a definition from no MIB, a system one, whose
 * MIB text is its description.
 * <p>
 * The stand-in reaches no devices and sends no mail: a resync changes nothing and mail is refused.
 */
public class StandInEventService implements IEventService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String ALARM_TYPE = "EM_Alarm";
    static final String CONFIG_ALARM_TYPE = "EM_ConfigurationManagementAlarm";
    static final String ALARM_PREFIX = "com.obviro.assure.alarm.Alarm_";
    static final String CONFIG_ALARM_PREFIX = "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_";
    static final String STATE = ALARM_PREFIX + "State";
    static final String SEVERITY = ALARM_PREFIX + "Severity";
    static final String COUNT = ALARM_PREFIX + "Count";
    static final String UPDATED = ALARM_PREFIX + "UpdateDateTime";
    static final String OPENED = ALARM_PREFIX + "OpenedDateTime";
    static final String EVENT_DEF_TYPE = "EventDefinition";
    static final String EVENT_DEF_PREFIX = "EventDefinition_";
    static final String BIND_OBJ_TYPE = "NotificationBindingObjectDefinition";
    static final String BIND_OBJ_PREFIX = "NotificationBindingObjectDefinition_";
    static final String HISTORY_TYPE = "RC_NotificationHistory";
    static final String CAUSED_TYPE = "EM_CausedAlarm";
    static final String CAUSED_PREFIX = "com.obviro.assure.alarm.dataview.CausedAlarmEntity_";
    static final String BLOCKED_TYPE = "EM_BlockedAlarm";
    static final String BLOCKED_PREFIX = "com.obviro.assure.alarm.dataview.BlockedAlarmEntity_";
    /** The alarm attributes of a managed entity that tell whether its alarms are suppressed. */
    static final String SUPPRESSING = "EM_EquipmentAlarm_AlarmIsSuppressing";
    static final String SUPPRESSING_MODE = "EM_EquipmentAlarm_AlarmSuppressingMode";
    static final String SUPPRESSING_DESCRIPTION = "EM_EquipmentAlarm_AlarmSuppressingDescription";
    /** Open and closed, as the alarm state holds them. */
    static final int OPEN = 1;
    static final int CLOSED = 0;
    /** The notification of the events of audited actions, as the server raises them. */
    static final String AUDIT_EVENT = "AuditedAction";
    /** Separates the notification identifier of an extension from its key. */
    static final String EXTENSION_SEPARATOR = "::";

    private final StandInInventory store;
    private final StandInAuditService audit;
    /** Tells the alarms of the web context a call is made in. */
    private final StandInDSIService dsi;
    private final StandInMibs mibs = new StandInMibs();

    /** The alarm each caused or blocked alarm entry lists, by the entry's oid. */
    private final Map<String, String> listedAlarms = new HashMap<String, String>();
    /** Current suppressions by entity oid. */
    private final Map<String, SuppressionItem> suppressions = new LinkedHashMap<String, SuppressionItem>();
    /** Event definitions by oid, as saved. */
    private final Map<String, EventDefinition> definitions = new HashMap<String, EventDefinition>();
    /** Event definitions by oid, as loaded from their MIB. */
    private final Map<String, EventDefinition> loaded = new HashMap<String, EventDefinition>();
    /** Binding objects by object identifier. */
    private final Map<String, BindingObjectDefinition> bindings = new LinkedHashMap<String, BindingObjectDefinition>();
    /** The bindings the extensions of each notification are keyed by, in order, by its identifier. */
    private final Map<String, List<String>> extensionBindings = new ConcurrentHashMap<String, List<String>>();
    /** The modules loaded, by name: the user who loaded each. */
    private final Map<String, String> modules = new LinkedHashMap<String, String>();
    /** The modules loaded, by name, as read. */
    private final Map<String, StandInMibs.Module> modulesRead = new LinkedHashMap<String, StandInMibs.Module>();
    private long nextToken = 1;

    StandInEventService(StandInInventory store, StandInAuditService audit, StandInDSIService dsi)
    {
        this.store = store;
        this.audit = audit;
        this.dsi = dsi;
        EventDefinition def = new EventDefinition();
        def.setName("Audited Action");
        def.setNotificationOid(AUDIT_EVENT);
        def.setDescription("An audited action whose audit emits events was performed");
        def.setMibText(def.getDescription());
        def.setSeverity(EventSeverity.INDETERMINATE);
        def.setBehavior(EventBehavior.ALARM);
        def.setResourcePropagation(ImpactPropagation.NONE);
        def.setServicePropagation(ImpactPropagation.NONE);
        for (String binding : new String[] { "Action", "User", "Subject", "Result" })
            def.getVarBindsInTrapPayload().put(binding, binding);
        saveEntity(def);
        loaded.put(def.getEntityId(), copy(def));
    }

    // -- alarms ------------------------------------------------------------------------------

    /**
     * The open alarms by severity, one count for each severity that has any, and their total; in a
     * web context only the alarms related to its selection, as the entity lists of the context.
     * 
     * @throws UnsupportedOperationException for the counts of the element management systems
     */
    public List<AlarmCounts> getAlarmCounts(boolean unique, boolean ems)
    {
        if (ems)
            throw new UnsupportedOperationException(NOT_SERVED);
        long[] counts = new long[SeverityType.TOTAL.value() + 1];
        Date[] updated = new Date[counts.length];
        IWebContext context = dsi.callContext();
        for (BeanEntity alarm : store.list(ALARM_TYPE))
        {
            if (number(alarm, STATE, -1) != OPEN || !dsi.related(alarm, context))
                continue;
            int severity = severity(alarm.getValue(SEVERITY));
            if (severity < 0 || severity >= SeverityType.TOTAL.value())
                continue;
            long n = unique ? 1 : number(alarm, COUNT, 1);
            Date date = date(alarm);
            for (int i : new int[] { severity, SeverityType.TOTAL.value() })
            {
                counts[i] += n;
                if (date != null && (updated[i] == null || date.after(updated[i])))
                    updated[i] = date;
            }
        }
        List<AlarmCounts> result = new ArrayList<AlarmCounts>();
        for (int i = 0; i < counts.length; i++)
        {
            if (counts[i] == 0 && i != SeverityType.TOTAL.value())
                continue;
            SeverityType type = IValueEnum.Resolver.resolve(SeverityType.class, i);
            AlarmCounts ac = new AlarmCounts(type.label(), type, counts[i]);
            ac.setLastupdated(updated[i]);
            result.add(ac);
        }
        return result;
    }

    public ReturnParams acknowledgeAlarm(List<String> alarmOids, final boolean acknowledge)
    {
        final Date now = new Date();
        return changeAlarms(alarmOids, new AlarmChange()
        {
            public void apply(BeanEntity alarm)
            {
                set(alarm, "Acknowledged", acknowledge);
                set(alarm, "AckDateTime", acknowledge ? now : null);
                set(alarm, "UpdateDateTime", now);
            }
        }, acknowledge ? "EM:AcknowledgeAlarm" : "EM:UnacknowledgeAlarm");
    }

    public ReturnParams assignUser(List<String> alarmOids, final String userName)
    {
        if (userName == null || userName.trim().length() == 0)
            return failed(NVSErrorType.VALIDATION, "No user was given to assign the alarms to");
        final Date now = new Date();
        final String user = userName();
        return changeAlarms(alarmOids, new AlarmChange()
        {
            public void apply(BeanEntity alarm)
            {
                set(alarm, "AssignedUser", userName);
                set(alarm, "AssignedBy", user);
                set(alarm, "AssignedDateTime", now);
                set(alarm, "UpdateDateTime", now);
            }
        }, "EM:AssignAlarm");
    }

    public ReturnParams closeAlarms(List<String> alarmOids)
    {
        return changeAlarms(alarmOids, closing(), "EM:CloseAlarm");
    }

    /**
     * Closes the open alarms the saved filter of the oid finds.
     */
    public ReturnParams closeGroupOfAlarms(String filter)
    {
        Filter saved = store.filter(filter);
        if (saved == null)
            return failed(NVSErrorType.GET_FAILED, "There is no filter " + filter);
        if (!ALARM_TYPE.equals(saved.getEntityType()) && !CONFIG_ALARM_TYPE.equals(saved.getEntityType()))
            return failed(NVSErrorType.VALIDATION, "The filter " + saved.getName() + " does not find alarms");
        List<String> oids = new ArrayList<String>();
        long now = System.currentTimeMillis();
        try
        {
            for (BeanEntity alarm : store.list(saved.getEntityType()))
            {
                if (number(alarm, attr(alarm.getEntityType(), "State"), -1) == OPEN
                    && StandInFilters.matches(alarm, saved.getFilterCriteria(), now))
                    oids.add(alarm.getEntityID());
            }
        }
        catch (IllegalArgumentException e)
        {
            return failed(NVSErrorType.VALIDATION, e.getMessage());
        }
        return changeAlarms(oids, closing(), "EM:CloseAlarm");
    }

    private AlarmChange closing()
    {
        final Date now = new Date();
        final String user = userName();
        return new AlarmChange()
        {
            public void apply(BeanEntity alarm)
            {
                set(alarm, "State", CLOSED);
                set(alarm, "Severity", EventSeverity.CLEARED.getDisplayName());
                set(alarm, "ClosedDateTime", now);
                set(alarm, "ClosedBy", user);
                set(alarm, "UpdateDateTime", now);
            }
        };
    }

    /**
     * Resynchronizes the alarms of the oids: alarms, or managed entities (whose menus offer the
     * resync of their alarms). The stand-in reaches no devices, so the alarms stay as they are; each
     * oid must be an alarm or an entity of the store.
     */
    public synchronized ReturnParams resyncAlarms(List<String> alarmOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setToken(token("alarm"));
        for (String oid : alarmOids != null ? alarmOids : Collections.<String> emptyList())
        {
            BeanEntity e = alarm(oid) != null ? alarm(oid) : store.get(oid);
            NVSError error = e == null ? NVSError.create(NVSErrorType.GET_FAILED, "There is no alarm or entity " + oid) : null;
            if (e != null)
                p.getResults().add(e);
            else
                p.getErrorMap().put(String.valueOf(oid), error);
            audit.record("EM:ResyncAlarm", oid, error);
        }
        if (p.getResults().isEmpty())
            p.setError(NVSError.create(NVSErrorType.GET_FAILED, "There is nothing to resynchronize of " + alarmOids));
        return p;
    }

    /**
     * Makes each child alarm a child of the parent: the child records its parent, the correlation
     * type, user and time, and is listed among the parent's caused (or blocked) alarms (an
     * EM_CausedAlarm or EM_BlockedAlarm entity that holds the parent's and the child's oids).
     */
    public BaseOutParams addCorrelation(String parentAlarmOid, List<String> childAlarmOids, final CorrelatedType type)
    {
        final BeanEntity parent = alarm(parentAlarmOid);
        if (parent == null)
            return failed(NVSErrorType.GET_FAILED, "There is no alarm " + parentAlarmOid);
        if (childAlarmOids == null || childAlarmOids.isEmpty())
            return failed(NVSErrorType.VALIDATION, "No alarms were given to correlate");
        if (childAlarmOids.contains(parentAlarmOid))
            return failed(NVSErrorType.VALIDATION, "An alarm cannot be correlated with itself");
        final CorrelatedType how = type != null ? type : CorrelatedType.CAUSING;
        final Date now = new Date();
        final String user = userName();
        return changeAlarms(childAlarmOids, new AlarmChange()
        {
            public void apply(BeanEntity alarm)
            {
                set(alarm, "ParentAlarmOID", parent.getEntityID());
                set(alarm, "CorrelationState", how.getDisplayName());
                set(alarm, "CorrelatedBy", user);
                set(alarm, "CorrelatedDateTime", now);
                uncorrelate(alarm.getEntityID());
                String entityType = how == CorrelatedType.CAUSING ? CAUSED_TYPE : BLOCKED_TYPE;
                String prefix = how == CorrelatedType.CAUSING ? CAUSED_PREFIX : BLOCKED_PREFIX;
                BeanEntity listed = new BeanEntity();
                listed.setEntityType(entityType);
                listed.setDomainId(alarm.getDomainId());
                put(listed, entityType, prefix + "EventName", alarm.getValue(attr(alarm.getEntityType(), "Name")));
                put(listed, entityType, prefix + "severity", alarm.getTypedValue(attr(alarm.getEntityType(), "Severity")));
                put(listed, entityType, prefix + "openedDateTime", alarm.getTypedValue(attr(alarm.getEntityType(), "OpenedDateTime")));
                put(listed, entityType, prefix + "description", alarm.getValue(attr(alarm.getEntityType(), "Description")));
                put(listed, entityType, prefix + "parentAlarmOID", parent.getEntityID());
                listedAlarms.put(store.save(listed).getEntityID(), alarm.getEntityID());
            }
        }, "EM:CorrelateAlarm");
    }

    /**
     * Takes the alarm (or the alarm a caused or blocked alarm entry lists) from its parent.
     */
    public BaseOutParams removeCorrelation(String alarmOid)
    {
        String oid;
        synchronized (this)
        {
            oid = listedAlarms.containsKey(alarmOid) ? listedAlarms.get(alarmOid) : alarmOid;
        }
        return changeAlarms(Collections.singletonList(oid), new AlarmChange()
        {
            public void apply(BeanEntity alarm)
            {
                set(alarm, "ParentAlarmOID", null);
                set(alarm, "CorrelationState", null);
                set(alarm, "CorrelatedBy", null);
                set(alarm, "CorrelatedDateTime", null);
                uncorrelate(alarm.getEntityID());
            }
        }, "EM:UncorrelateAlarm");
    }

    /**
     * Removes the alarm from the caused and blocked alarms it is listed among.
     */
    private void uncorrelate(String alarmOid)
    {
        for (String listed : new ArrayList<String>(listedAlarms.keySet()))
        {
            if (alarmOid.equals(listedAlarms.get(listed)))
            {
                listedAlarms.remove(listed);
                if (!store.delete(CAUSED_TYPE, listed))
                    store.delete(BLOCKED_TYPE, listed);
            }
        }
    }

    /**
     * The recorded events (RC_NotificationHistory entities) of the notification identifier.
     */
    public ReturnParams getHistory(String notificationTypeOid)
    {
        List<BeanEntity> history = new ArrayList<BeanEntity>();
        for (BeanEntity e : store.list(HISTORY_TYPE))
        {
            if (notificationTypeOid != null && notificationTypeOid.equals(e.getValue(HISTORY_TYPE + "_TypeOID")))
                history.add(e);
        }
        return new ReturnParams(history);
    }

    /**
     * @return an error: the stand-in has no mail server to send with
     */
    public ReturnParams sendEmail(String alarmOid, List<String> addresses, String subject)
    {
        if (alarm(alarmOid) == null)
            return failed(NVSErrorType.GET_FAILED, "There is no alarm " + alarmOid);
        if (addresses == null || addresses.isEmpty())
            return failed(NVSErrorType.VALIDATION, "No addresses were given");
        return failed(NVSErrorType.NOT_SUPPORTED, "The mail was not sent: the server has no mail server to send with");
    }

    /** A change made to each alarm of a call. */
    private interface AlarmChange
    {
        void apply(BeanEntity alarm);
    }

    /**
     * Applies the change to each alarm and saves it; an oid that is no alarm gets an error of its
     * own, and the call fails when no alarm was found.
     */
    private synchronized ReturnParams changeAlarms(List<String> alarmOids, AlarmChange change, String actionKey)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setToken(token("alarm"));
        if (alarmOids == null || alarmOids.isEmpty())
        {
            p.setError(NVSError.create(NVSErrorType.VALIDATION, "No alarms were given"));
            return p;
        }
        for (String oid : alarmOids)
        {
            BeanEntity alarm = alarm(oid);
            if (alarm == null)
            {
                NVSError error = NVSError.create(NVSErrorType.GET_FAILED, "There is no alarm " + oid);
                p.getErrorMap().put(String.valueOf(oid), error);
                audit.record(actionKey, oid, error);
                continue;
            }
            if (change != null)
            {
                change.apply(alarm);
                alarm = store.save(alarm);
            }
            p.getResults().add(alarm);
            audit.record(actionKey, oid, null);
        }
        if (p.getResults().isEmpty())
            p.setError(NVSError.create(NVSErrorType.GET_FAILED, "There is no alarm of " + alarmOids));
        return p;
    }

    private BeanEntity alarm(String oid)
    {
        BeanEntity e = store.get(ALARM_TYPE, oid);
        return e != null ? e : store.get(CONFIG_ALARM_TYPE, oid);
    }

    /**
     * The full name of the alarm attribute of the entity type: the configuration alarms name them
     * in lower camel case.
     */
    static String attr(String entityType, String name)
    {
        if (!CONFIG_ALARM_TYPE.equals(entityType))
            return ALARM_PREFIX + name;
        return CONFIG_ALARM_PREFIX + ("EventName".equals(name) ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1));
    }

    private void set(BeanEntity alarm, String name, Object value)
    {
        put(alarm, alarm.getEntityType(), attr(alarm.getEntityType(), name), value);
    }

    /**
     * The code of the severity an alarm, event or event definition carries (its label), -1 for none.
     */
    static int severity(String label)
    {
        return Arrays.asList(SEVERITY_TABLE_TEXT).indexOf(label);
    }

    private static int number(BeanEntity alarm, String attribute, int otherwise)
    {
        String value = alarm.getValue(attribute);
        try
        {
            return value != null ? Integer.parseInt(value.trim()) : otherwise;
        }
        catch (NumberFormatException e)
        {
            return otherwise;
        }
    }

    private static Date date(BeanEntity alarm)
    {
        for (String attribute : new String[] { UPDATED, OPENED })
        {
            Comparable<?> value = alarm.getTypedValue(attribute);
            if (value instanceof Date)
                return (Date) value;
        }
        return null;
    }

    // -- suppression -------------------------------------------------------------------------

    public synchronized ReturnParams startAlarmSuppression(List<String> entityOids, String description)
    {
        if (entityOids == null || entityOids.isEmpty())
            return failed(NVSErrorType.VALIDATION, "No entities were given");
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : entityOids)
        {
            BeanEntity e = store.get(oid);
            if (e == null)
            {
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.GET_FAILED, "There is no entity " + oid));
                continue;
            }
            SuppressionItem item = new SuppressionItem();
            item.setEntityId(oid);
            item.setDescription(description);
            item.setUser(userName());
            suppressions.put(oid, item);
            p.getResults().add(suppressing(e, true, description));
            audit.record("EM:StartAlarmSuppression", oid, null);
        }
        if (p.getResults().isEmpty())
            p.setError(NVSError.create(NVSErrorType.GET_FAILED, "There is no entity of " + entityOids));
        return completed(p, "Alarm suppression started");
    }

    public synchronized ReturnParams stopAlarmSuppression(List<String> entityOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        if (entityOids == null)
        {
            for (String oid : suppressions.keySet())
            {
                unsuppressed(oid);
                audit.record("EM:StopAlarmSuppression", oid, null);
            }
            suppressions.clear();
        }
        else
        {
            for (String oid : entityOids)
            {
                if (suppressions.remove(oid) == null)
                    p.getErrorMap().put(oid, NVSError.create(NVSErrorType.GET_FAILED, "The alarms of " + oid + " are not suppressed"));
                else
                {
                    unsuppressed(oid);
                    audit.record("EM:StopAlarmSuppression", oid, null);
                }
            }
            if (!entityOids.isEmpty() && p.getErrorMap().size() == entityOids.size())
                p.setError(NVSError.create(NVSErrorType.GET_FAILED, "None of " + entityOids + " is suppressed"));
        }
        return completed(p, "Alarm suppression stopped");
    }

    /**
     * Marks the entity as suppressing its alarms or not, as its alarm attributes tell the views.
     * 
     * @return the entity as stored
     */
    private BeanEntity suppressing(BeanEntity e, boolean on, String description)
    {
        BeanEntity marked = new BeanEntity();
        marked.setEntityType(e.getEntityType());
        marked.setEntityID(e.getEntityID());
        put(marked, e.getEntityType(), SUPPRESSING, on);
        put(marked, e.getEntityType(), SUPPRESSING_MODE, on ? "Manual" : null);
        put(marked, e.getEntityType(), SUPPRESSING_DESCRIPTION, description);
        return store.save(marked);
    }

    private void unsuppressed(String oid)
    {
        BeanEntity e = store.get(oid);
        if (e != null)
            suppressing(e, false, null);
    }

    public synchronized List<SuppressionItem> fetchCurrentSuppression()
    {
        return new ArrayList<SuppressionItem>(suppressions.values());
    }

    // -- event definitions -------------------------------------------------------------------

    public synchronized EventDefinition getEventDefinition(String eventDefOid)
    {
        EventDefinition def = definitions.get(eventDefOid);
        if (def == null)
            throw new IllegalArgumentException("There is no event definition " + eventDefOid);
        return def;
    }

    /**
     * A new extension of the definition: its identifier, bindings and settings, the definition
     * as parent and the definition's extension bindings as the ones the extension's key is made of.
     */
    public synchronized EventDefinition createEventDefinitionExtension(String eventDefOid)
    {
        EventDefinition parent = getEventDefinition(eventDefOid);
        if (parent.getExtBindingSelections() == null || parent.getExtBindingSelections().isEmpty())
            throw new IllegalArgumentException("The event definition " + parent.getName() + " names no extension bindings");
        EventDefinition ext = copy(parent);
        ext.setEntityId(null);
        ext.setNewExtension(true);
        ext.setParent(false);
        ext.setExtensionKey(null);
        ext.setParentName(parent.getName());
        ext.setNotificationOid(base(parent.getNotificationOid()));
        ext.setCorrelatedEvents(new ArrayList<String>());
        ext.setCorrelatedParentData(new ArrayList<ParentChildCorrelationData>());
        List<String> keyBindings = new ArrayList<String>();
        for (SelectionItem item : parent.getExtBindingSelections())
            keyBindings.add(String.valueOf(item.getValue()));
        ext.setParentExtensionBindings(keyBindings);
        ext.setExtBindingSelections(new ArrayList<SelectionItem>());
        return ext;
    }

    /**
     * Saves the definition: a new extension becomes a definition of its own (its name and key
     * unique among the parent's extensions), an existing one takes the values.
     */
    public synchronized ModificationParams saveEventDefinition(EventDefinition def)
    {
        if (def == null)
            return modFailed(NVSErrorType.VALIDATION, "No event definition was given");
        if (def.getName() == null || def.getName().trim().length() == 0)
            return modFailed(NVSErrorType.VALIDATION, "An event definition needs a name");
        EventDefinition parent = null;
        if (def.isNewExtension())
        {
            if (def.getExtensionKey() == null || def.getExtensionKey().length() == 0)
                return modFailed(NVSErrorType.VALIDATION, "The extension key is not given");
            parent = byNotificationOid(base(def.getNotificationOid()));
            if (parent == null)
                return modFailed(NVSErrorType.SAVE_FAILED, "There is no event definition of " + base(def.getNotificationOid()));
        }
        else if (def.getEntityId() == null || !definitions.containsKey(def.getEntityId()))
            return modFailed(NVSErrorType.SAVE_FAILED, "There is no event definition " + def.getEntityId());
        // an extension is identified by its notification's identifier and its key
        boolean extension = def.getExtensionKey() != null && def.getExtensionKey().length() > 0;
        String notificationOid = extension ? base(def.getNotificationOid()) + EXTENSION_SEPARATOR + def.getExtensionKey()
            : def.getNotificationOid();
        for (EventDefinition other : definitions.values())
        {
            if (other.getEntityId().equals(def.getEntityId()))
                continue;
            if (other.getName().equals(def.getName()))
                return modFailed(NVSErrorType.VALIDATION, "The name " + def.getName() + " is used by another event definition");
            if (extension && notificationOid.equals(other.getNotificationOid()))
                return modFailed(NVSErrorType.VALIDATION, "The extension key " + def.getExtensionKey()
                    + " is used by the event definition " + other.getName());
        }
        EventDefinition saved = copy(def);
        saved.setNotificationOid(notificationOid);
        saved.setNewExtension(false);
        if (parent != null)
        {
            saved.setParentName(parent.getName());
            parent.setParent(true);
            saveEntity(parent);
        }
        saveEntity(saved);
        audit.record("RCCore:SaveEventDefinition", saved.getEntityId(), null);
        return new ModificationParams(saved.getEntityId());
    }

    /**
     * Deletes the extended definitions; a definition loaded from a MIB goes with its MIB.
     */
    public synchronized ReturnParams deleteEventDefinition(List<String> eventDefOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : eventDefOids != null ? eventDefOids : Collections.<String> emptyList())
        {
            EventDefinition def = definitions.get(oid);
            if (def == null)
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no event definition " + oid));
            else if (loaded.containsKey(oid))
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "The event definition " + def.getName()
                    + (def.getMibName() != null ? " comes from the MIB " + def.getMibName() + ": unload the MIB"
                        : " is the server's own")));
            else
            {
                deleteDefinition(def);
                audit.record("RCCore:DeleteEventDefinition", oid, null);
            }
        }
        return ended(p, eventDefOids, NVSErrorType.DELETE_FAILED);
    }

    public synchronized ReturnParams restoreEventDefinitionDefaults(List<String> eventDefOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : eventDefOids != null ? eventDefOids : Collections.<String> emptyList())
        {
            EventDefinition original = loaded.get(oid);
            if (original == null)
            {
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.SAVE_FAILED, "The event definition " + oid
                    + " was not loaded from a MIB, it has no defaults"));
                continue;
            }
            EventDefinition restored = copy(original);
            restored.setParent(definitions.get(oid).isParent());
            saveEntity(restored);
            audit.record("RCCore:RestoreEventDefinition", oid, null);
        }
        return ended(p, eventDefOids, NVSErrorType.SAVE_FAILED);
    }

    public synchronized ReturnParams setEventBehavior(List<String> eventDefOids, EventBehavior behavior)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : eventDefOids != null ? eventDefOids : Collections.<String> emptyList())
        {
            EventDefinition def = definitions.get(oid);
            if (def == null)
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.SAVE_FAILED, "There is no event definition " + oid));
            else
            {
                def.setBehavior(behavior);
                saveEntity(def);
                audit.record("RCCore:SetEventBehavior", oid, null);
            }
        }
        return ended(p, eventDefOids, NVSErrorType.SAVE_FAILED);
    }

    public synchronized ReturnParams setEventSeverity(List<String> eventDefOids, EventSeverity severity)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : eventDefOids != null ? eventDefOids : Collections.<String> emptyList())
        {
            EventDefinition def = definitions.get(oid);
            if (def == null)
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.SAVE_FAILED, "There is no event definition " + oid));
            else
            {
                def.setSeverity(severity);
                saveEntity(def);
                audit.record("RCCore:SetEventSeverity", oid, null);
            }
        }
        return ended(p, eventDefOids, NVSErrorType.SAVE_FAILED);
    }

    /**
     * The MIB text of the definition of each notification identifier that has one (an extension
     * has the text of its notification).
     */
    public synchronized Map<String, String> getMIBText(List<String> notificationOids)
    {
        Map<String, String> texts = new HashMap<String, String>();
        for (String oid : notificationOids != null ? notificationOids : Collections.<String> emptyList())
        {
            if (oid == null)
                continue;
            EventDefinition def = byNotificationOid(oid);
            if (def == null)
                def = byNotificationOid(base(oid));
            if (def != null && def.getMibText() != null)
                texts.put(oid, def.getMibText());
        }
        return texts;
    }

    /**
     * The binding object of the object identifier (the oid of its entity).
     */
    public synchronized BindingObjectDefinition getBindObjDefinition(String bindObjOid)
    {
        BindingObjectDefinition def = bindings.get(bindObjOid);
        if (def == null)
            throw new IllegalArgumentException("There is no binding object " + bindObjOid);
        return def;
    }

    public synchronized ModificationParams saveBindObjectDefinition(BindingObjectDefinition definition)
    {
        if (definition == null || !bindings.containsKey(definition.getBindObjOid()))
            return modFailed(NVSErrorType.SAVE_FAILED, "There is no binding object "
                + (definition != null ? definition.getBindObjOid() : null));
        for (String mined : definition.getMineVarBindObjects())
        {
            if (!bindings.containsKey(mined))
                return modFailed(NVSErrorType.VALIDATION, "There is no binding object " + mined + " to mine");
            if (mined.equals(definition.getBindObjOid()))
                return modFailed(NVSErrorType.VALIDATION, "A binding object cannot mine itself");
        }
        BindingObjectDefinition saved = copy(definition);
        bindings.put(saved.getBindObjOid(), saved);
        saveBindingEntity(saved);
        audit.record("RCCore:SaveBindingObject", saved.getBindObjOid(), null);
        return new ModificationParams(saved.getBindObjOid());
    }

    /**
     * The variable bindings of the definition (by object identifier, their names); none for an
     * unknown definition.
     */
    synchronized Map<String, String> bindingsOf(String eventDefOid)
    {
        EventDefinition def = definitions.get(eventDefOid);
        return def != null ? def.getVarBindsAllTypes() : new HashMap<String, String>();
    }

    // -- MIBs --------------------------------------------------------------------------------

    /**
     * Reads the MIB file at the URL: each of its modules replaces the module of the name loaded
     * before, with an event definition for each notification and a binding object for each object.
     */
    public ReturnParams loadMIB(String url)
    {
        String text;
        try
        {
            text = read(url);
        }
        catch (IOException e)
        {
            ReturnParams p = failed(NVSErrorType.ERROR, "The MIB file could not be read from " + url + ": " + e);
            audit.record("RCCore:LoadMIB", null, p.getResponse());
            return p;
        }
        List<StandInMibs.Module> read;
        try
        {
            read = mibs.read(text);
        }
        catch (IllegalArgumentException e)
        {
            ReturnParams p = failed(NVSErrorType.IMPORT, e.getMessage());
            audit.record("RCCore:LoadMIB", null, p.getResponse());
            return p;
        }
        synchronized (this)
        {
            ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
            for (StandInMibs.Module m : read)
            {
                unloadModule(m.name);
                modules.put(m.name, userName());
                modulesRead.put(m.name, m);
                audit.record("RCCore:LoadMIB", null, null);
                for (StandInMibs.Definition d : m.objects())
                {
                    if (bindings.containsKey(d.oid) || store.get(d.oid) != null)
                        continue;
                    BindingObjectDefinition b = new BindingObjectDefinition();
                    b.setBindObjOid(d.oid);
                    b.setName(d.name);
                    b.setDescription(d.description);
                    b.setMibName(m.name);
                    b.setType(d.syntax);
                    b.setCorrelationType(BindObjectCorrelationType.NONE);
                    bindings.put(d.oid, b);
                    saveBindingEntity(b);
                }
                for (StandInMibs.Definition d : m.notifications())
                {
                    if (definitions.containsKey(d.oid) || store.get(d.oid) != null)
                    {
                        p.getErrorMap().put(d.oid, NVSError.create(NVSErrorType.IMPORT, m.name + "::" + d.name
                            + " is not loaded: its identifier " + d.oid + " is taken"));
                        continue;
                    }
                    EventDefinition def = new EventDefinition();
                    def.setName(m.name + EXTENSION_SEPARATOR + d.name);
                    def.setNotificationOid(d.oid);
                    def.setMibName(m.name);
                    def.setDescription(d.description);
                    def.setMibText(d.text);
                    def.setSeverity(EventSeverity.INDETERMINATE);
                    def.setBehavior(EventBehavior.ALARM);
                    def.setResourcePropagation(ImpactPropagation.NONE);
                    def.setServicePropagation(ImpactPropagation.NONE);
                    for (String object : d.objects)
                    {
                        String oid = objectOid(m, object);
                        if (oid != null)
                            def.getVarBindsInTrapPayload().put(oid, object);
                    }
                    p.getResults().add(saveEntity(def));
                    loaded.put(def.getEntityId(), copy(def));
                }
            }
            return p;
        }
    }

    private static String objectOid(StandInMibs.Module m, String name)
    {
        StandInMibs.Definition d = m.definitions.get(name);
        return d != null ? d.oid : null;
    }

    /**
     * Unloads the modules of the definitions.
     */
    public synchronized ReturnParams unloadMIB(List<BeanEntity> eventDefinitions)
    {
        Set<String> names = new LinkedHashSet<String>();
        for (BeanEntity e : eventDefinitions != null ? eventDefinitions : Collections.<BeanEntity> emptyList())
        {
            EventDefinition def = definitions.get(e.getEntityID());
            if (def != null && def.getMibName() != null)
                names.add(def.getMibName());
        }
        return unloadMIBFiles(new ArrayList<String>(names));
    }

    public synchronized ReturnParams unloadMIBFiles(List<String> mibFiles)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String name : mibFiles != null ? mibFiles : Collections.<String> emptyList())
        {
            if (!unloadModule(name))
                p.getErrorMap().put(name, NVSError.create(NVSErrorType.DELETE_FAILED, "The MIB " + name + " is not loaded"));
            else
                audit.record("RCCore:UnloadMIB", null, null);
        }
        return ended(p, mibFiles, NVSErrorType.DELETE_FAILED);
    }

    /**
     * The modules the calling user loaded.
     */
    public synchronized List<String> currentUserMIBCache()
    {
        List<String> names = new ArrayList<String>();
        String user = userName();
        for (Map.Entry<String, String> e : modules.entrySet())
        {
            if (e.getValue().equals(user))
                names.add(e.getKey());
        }
        return names;
    }

    /**
     * The modules loaded, as read.
     */
    synchronized List<StandInMibs.Module> loadedModules()
    {
        return new ArrayList<StandInMibs.Module>(modulesRead.values());
    }

    /**
     * Removes the module's definitions, their extensions and its binding objects.
     * 
     * @return false when the module was not loaded
     */
    private boolean unloadModule(String name)
    {
        modulesRead.remove(name);
        if (modules.remove(name) == null)
            return false;
        for (EventDefinition def : new ArrayList<EventDefinition>(definitions.values()))
        {
            if (name.equals(def.getMibName()))
                deleteDefinition(def);
        }
        for (BindingObjectDefinition b : new ArrayList<BindingObjectDefinition>(bindings.values()))
        {
            if (name.equals(b.getMibName()))
            {
                bindings.remove(b.getBindObjOid());
                store.delete(BIND_OBJ_TYPE, b.getBindObjOid());
            }
        }
        return true;
    }

    private void deleteDefinition(EventDefinition def)
    {
        definitions.remove(def.getEntityId());
        loaded.remove(def.getEntityId());
        store.delete(EVENT_DEF_TYPE, def.getEntityId());
        for (EventDefinition other : definitions.values())
        {
            if (other.getCorrelatedEvents().remove(def.getEntityId()))
                saveEntity(other);
        }
        if (def.getExtensionKey() != null && def.getExtensionKey().length() > 0)
        {
            // the parent stays one while it has other extensions
            EventDefinition parent = byNotificationOid(base(def.getNotificationOid()));
            if (parent != null && !hasExtensions(parent))
            {
                parent.setParent(false);
                saveEntity(parent);
            }
        }
    }

    private boolean hasExtensions(EventDefinition parent)
    {
        for (EventDefinition other : definitions.values())
        {
            if (other != parent && other.getExtensionKey() != null && other.getExtensionKey().length() > 0
                && base(other.getNotificationOid()).equals(parent.getNotificationOid()))
                return true;
        }
        return false;
    }

    private EventDefinition byNotificationOid(String notificationOid)
    {
        for (EventDefinition def : definitions.values())
        {
            if (notificationOid != null && notificationOid.equals(def.getNotificationOid()))
                return def;
        }
        return null;
    }

    /**
     * The identifier of the definition an event of the notification with the bindings (by binding
     * object) is of: the extension whose key its values of the extension bindings make, when there
     * is one, else the notification's.
     */
    String definitionOf(String notificationOid, Map<String, String> eventBindings)
    {
        List<String> keyBindings = notificationOid != null ? extensionBindings.get(notificationOid) : null;
        if (keyBindings == null)
            return notificationOid;
        StringBuilder key = new StringBuilder();
        for (String binding : keyBindings)
        {
            String value = eventBindings.get(binding);
            if (value == null || value.length() == 0)
                break;
            key.append(key.length() > 0 ? ":" : "").append(value);
        }
        String extension = notificationOid + EXTENSION_SEPARATOR + key;
        return key.length() > 0 && store.get(EVENT_DEF_TYPE, extension) != null ? extension : notificationOid;
    }

    private static String base(String notificationOid)
    {
        return StringUtils.substringBefore(notificationOid, EXTENSION_SEPARATOR);
    }

    /**
     * Keeps the definition and writes its entity; the oid of a definition is its notification
     * identifier (an extension's with its key), as the alarms name their definitions.
     * 
     * @return the entity
     */
    private BeanEntity saveEntity(EventDefinition def)
    {
        if (def.getEntityId() == null)
            def.setEntityId(def.getNotificationOid());
        BeanEntity e = new BeanEntity();
        e.setEntityType(EVENT_DEF_TYPE);
        e.setEntityID(def.getEntityId());
        e.setDomainId(StandInCall.domainId());
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "Name", def.getName());
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "NotificationOID", def.getNotificationOid());
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "MibName", def.getMibName());
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "Severity", def.getSeverity() != null ? def.getSeverity().getDisplayName() : null);
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "Behavior", def.getBehavior() != null ? def.getBehavior().getDisplayName() : null);
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "Description", def.getDescription());
        boolean extension = def.getExtensionKey() != null && def.getExtensionKey().length() > 0;
        // the server's own events come from no MIB; the extensions of them are the users'
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "System", def.getMibName() == null && !extension);
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "Extendable",
            !extension && def.getExtBindingSelections() != null && !def.getExtBindingSelections().isEmpty());
        put(e, EVENT_DEF_TYPE, EVENT_DEF_PREFIX + "ExtensionKey", def.getExtensionKey());
        List<String> keyBindings = new ArrayList<String>();
        if (!extension && def.getExtBindingSelections() != null)
        {
            for (SelectionItem item : def.getExtBindingSelections())
                keyBindings.add(String.valueOf(item.getValue()));
        }
        if (keyBindings.isEmpty())
            extensionBindings.remove(def.getNotificationOid());
        else
            extensionBindings.put(def.getNotificationOid(), keyBindings);
        BeanEntity saved = definitions.containsKey(def.getEntityId()) ? store.save(e) : store.insert(e);
        definitions.put(def.getEntityId(), def);
        return saved;
    }

    private void saveBindingEntity(BindingObjectDefinition b)
    {
        BeanEntity e = new BeanEntity();
        e.setEntityType(BIND_OBJ_TYPE);
        e.setEntityID(b.getBindObjOid());
        e.setDomainId(StandInCall.domainId());
        put(e, BIND_OBJ_TYPE, BIND_OBJ_PREFIX + "Name", b.getName());
        put(e, BIND_OBJ_TYPE, BIND_OBJ_PREFIX + "MibName", b.getMibName());
        put(e, BIND_OBJ_TYPE, BIND_OBJ_PREFIX + "ObjectOID", b.getBindObjOid());
        put(e, BIND_OBJ_TYPE, BIND_OBJ_PREFIX + "ObjectType", b.getType());
        put(e, BIND_OBJ_TYPE, BIND_OBJ_PREFIX + "CorrelationType",
            b.getCorrelationType() != null ? b.getCorrelationType().getDisplayName() : null);
        put(e, BIND_OBJ_TYPE, BIND_OBJ_PREFIX + "ForcedConversion", String.valueOf(b.isForcedConversion()));
        StringBuilder mined = new StringBuilder();
        for (String oid : b.getMineVarBindObjects())
        {
            BindingObjectDefinition m = bindings.get(oid);
            mined.append(mined.length() > 0 ? ", " : "").append(m != null ? m.getName() : oid);
        }
        put(e, BIND_OBJ_TYPE, BIND_OBJ_PREFIX + "MineVarBindObjects", mined.toString());
        if (store.get(BIND_OBJ_TYPE, b.getBindObjOid()) != null)
            store.save(e);
        else
            store.insert(e);
    }

    private void put(BeanEntity e, String entityType, String attrName, Object value)
    {
        DataType type = store.types().dataType(entityType, attrName);
        e.getAttributes().put(attrName, StandInInventory.attribute(attrName, type != null ? type : DataType.STRING, value));
    }

    /**
     * Fetches the text at the URL.
     */
    private static String read(String url) throws IOException
    {
        if (url == null)
            throw new IOException("No URL was given");
        URL at = new URL(url);
        // the web tier hands over what was uploaded to it
        if (!"http".equals(at.getProtocol()) && !"https".equals(at.getProtocol()))
            throw new IOException("Only files on a web server are read, not " + url);
        return IOUtils.toString(at, "ISO-8859-1");
    }

    // -- helpers -----------------------------------------------------------------------------

    private String userName()
    {
        return audit.userName();
    }

    private synchronized String token(String kind)
    {
        return kind + "-" + nextToken++;
    }

    /**
     * The result of a call on several oids: with a token, and failed when every oid failed.
     */
    private ReturnParams ended(ReturnParams p, List<String> oids, NVSErrorType type)
    {
        if (oids == null || oids.isEmpty())
            p.setError(NVSError.create(NVSErrorType.VALIDATION, "Nothing was given"));
        else if (p.getErrorMap().size() == oids.size())
            p.setError(NVSError.create(type, p.getErrorMap().values().iterator().next().getMessage()));
        return completed(p, "Event definitions changed");
    }

    /**
     * Gives the result a token and reports its end under it, as the server reports the jobs it
     * runs.
     */
    private ReturnParams completed(ReturnParams p, String text)
    {
        p.setToken(token("job"));
        StandInMessages.actionComplete(p.getToken(), text, p.getResponse());
        return p;
    }

    private static ReturnParams failed(NVSErrorType type, String message)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setError(NVSError.create(type, message));
        return p;
    }

    private static ModificationParams modFailed(NVSErrorType type, String message)
    {
        ModificationParams p = new ModificationParams();
        p.setError(NVSError.create(type, message));
        return p;
    }

    /**
     * A deep copy, so that what the caller holds and what is kept are apart.
     */
    static <T extends Serializable> T copy(T value)
    {
        return StandInMonitors.copy(value);
    }
}
