// Stand-in for the application server's alarm state service (com.obviro.assure.interfaces.IAlarmService): the highest severity of the open alarms of entities.
package com.obviro.standin.appserver;

import com.obviro.assure.interfaces.IAlarmService;
import com.obviro.assure.interfaces.model.AlarmStateDTO;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Reads the open alarms (EM_Alarm) of {@link StandInInventory}: an alarm belongs to the entity its
 * EntityOID or EquipMgrOID names. A container's state is the highest among its members.
 */
public class StandInAlarmStateService implements IAlarmService
{
    private static final String ENTITY = StandInEventService.ALARM_PREFIX + "EntityOID";
    private static final String EQUIPMENT = StandInEventService.ALARM_PREFIX + "EquipMgrOID";

    private final StandInInventory store;
    private final StandInContainerService containers;

    StandInAlarmStateService(StandInInventory store, StandInContainerService containers)
    {
        this.store = store;
        this.containers = containers;
    }

    public List<AlarmStateDTO> findHighSevByOids(List<String> entityOids)
    {
        List<AlarmStateDTO> states = new ArrayList<AlarmStateDTO>();
        if (entityOids == null)
            return states;
        for (String oid : entityOids)
        {
            Set<String> owners = containers.allMembers(oid);
            int highest = severity(store, owners.isEmpty() ? Collections.singleton(oid) : owners);
            if (highest >= 0)
            {
                AlarmStateDTO state = new AlarmStateDTO();
                state.setEntityOid(oid);
                state.setSeverity(highest);
                states.add(state);
            }
        }
        return states;
    }

    /**
     * The highest severity of the open alarms of the entities of the oids, or -1 when none of them
     * has an open alarm.
     */
    static int severity(StandInInventory store, Set<String> owners)
    {
        int highest = -1;
        for (BeanEntity alarm : store.list(StandInEventService.ALARM_TYPE))
        {
            if (number(alarm, StandInEventService.STATE) != StandInEventService.OPEN)
                continue;
            if (owners.contains(alarm.getValue(ENTITY)) || owners.contains(alarm.getValue(EQUIPMENT)))
                highest = Math.max(highest, StandInEventService.severity(alarm.getValue(StandInEventService.SEVERITY)));
        }
        return highest;
    }

    private static int number(BeanEntity alarm, String attribute)
    {
        String value = alarm.getValue(attribute);
        try
        {
            return value != null ? Integer.parseInt(value.trim()) : -1;
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
}
