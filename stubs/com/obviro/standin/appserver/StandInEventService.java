// Stand-in for the application server's event service (IEventService): the alarm counts, taken from the EM_Alarm entities of the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.assure.domain.vo.AlarmCounts;
import com.obviro.assure.domain.vo.SeverityType;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.nvsi.alarms.BindingObjectDefinition;
import com.obviro.nvsi.alarms.EventDefinition;
import com.obviro.nvsi.alarms.IEventDefs.EventBehavior;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.alarms.model.CorrelatedType;
import com.obviro.nvsi.alarms.model.SuppressionItem;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Serves the alarm counts from the alarms (EM_Alarm entities) in {@link StandInInventory}: an alarm
 * is open while its state is 1, its severity is its code (0 cleared .. 6 critical) and its
 * occurrences are its count (1 when it has none). The other methods are not served.
 */
public class StandInEventService implements IEventService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String ALARM_TYPE = "EM_Alarm";
    static final String STATE = "com.obviro.assure.alarm.Alarm_State";
    static final String SEVERITY = "com.obviro.assure.alarm.Alarm_Severity";
    static final String COUNT = "com.obviro.assure.alarm.Alarm_Count";
    static final String UPDATED = "com.obviro.assure.alarm.Alarm_UpdateDateTime";
    static final String OPENED = "com.obviro.assure.alarm.Alarm_OpenedDateTime";

    private final StandInInventory store;

    StandInEventService(StandInInventory store)
    {
        this.store = store;
    }

    /**
     * The open alarms by severity, one count for each severity that has any, and their total.
     * 
     * @throws UnsupportedOperationException for the counts of the element management systems
     */
    public List<AlarmCounts> getAlarmCounts(boolean unique, boolean ems)
    {
        if (ems)
            throw new UnsupportedOperationException(NOT_SERVED);
        long[] counts = new long[SeverityType.TOTAL.value() + 1];
        Date[] updated = new Date[counts.length];
        for (BeanEntity alarm : store.list(ALARM_TYPE))
        {
            if (!"1".equals(alarm.getValue(STATE)))
                continue;
            int severity = number(alarm, SEVERITY, -1);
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

    public ReturnParams acknowledgeAlarm(List<String> alarmOids, boolean acknowledge)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams assignUser(List<String> alarmOids, String userName)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams closeAlarms(List<String> alarmOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams closeGroupOfAlarms(String filter)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams resyncAlarms(List<String> alarmOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BaseOutParams addCorrelation(String parentAlarmOid, List<String> childAlarmOids, CorrelatedType type)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BaseOutParams removeCorrelation(String alarmOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams getHistory(String notificationTypeOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams sendEmail(String alarmOid, List<String> addresses, String subject)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams startAlarmSuppression(List<String> entityOids, String description)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams stopAlarmSuppression(List<String> entityOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<SuppressionItem> fetchCurrentSuppression()
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public EventDefinition getEventDefinition(String eventDefOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public EventDefinition createEventDefinitionExtension(String eventDefOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ModificationParams saveEventDefinition(EventDefinition eventDefinition)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams deleteEventDefinition(List<String> eventDefOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams restoreEventDefinitionDefaults(List<String> eventDefOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams setEventBehavior(List<String> eventDefOids, EventBehavior behavior)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams setEventSeverity(List<String> eventDefOids, EventSeverity severity)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public Map<String, String> getMIBText(List<String> notificationOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BindingObjectDefinition getBindObjDefinition(String bindObjOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ModificationParams saveBindObjectDefinition(BindingObjectDefinition definition)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams loadMIB(String url)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams unloadMIB(List<BeanEntity> eventDefinitions)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams unloadMIBFiles(List<String> mibFiles)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<String> currentUserMIBCache()
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }
}
