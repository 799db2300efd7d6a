package com.obviro.netview.registry.et.eventmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The alarm lists' columns per view context and alarm type, in their exact order, and the OID
 * fetched for the entity name.
 */
public class RIColumnTest {

    private static final String A = "com.obviro.assure.alarm.Alarm_";
    private static final String C = "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_";

    @Test
    public void alarmListsShowTheColumnsOfTheirViewAndAlarmType() {
        RIColumn alarms = new RIColumn();
        // The lists are compared in order, so reordering columns fails this test.
        assertEquals(Arrays.asList(A + "Severity", A + "OpenedDateTime", A + "EntityName", A + "DeviceIP", A + "Name",
            A + "Description"), names(alarms.apply(ViewContext.SUMMARY)));
        assertEquals(Arrays.asList(A + "Severity", A + "OpenedDateTime", A + "Name", A + "Description"),
            names(alarms.apply(ViewContext.SELECTION)));

        // the full view adds assignment, acknowledgement, count and type, then the optional columns
        List<String> full = names(alarms.apply(ViewContext.FULL));
        // Only the first 11 full-view columns and the last one are fixed. Columns in between may
        // change.
        assertEquals(Arrays.asList(A + "Severity", A + "AssignedUser", A + "Acknowledged", A + "OpenedDateTime",
            A + "Count", A + "EntityName", A + "DeviceIP", A + "EntityType", A + "Name", A + "Description",
            A + "State"), full.subList(0, 11));
        assertEquals(A + "MIBText", full.get(full.size() - 1));

        // configuration alarms show the same columns of their own data view
        List<String> config = names(new RIColumn("EM_ConfigurationManagementAlarm").apply(ViewContext.SUMMARY));
        // The configuration alarm's names are checked exactly as spelled, case included, under
        // their own prefix.
        assertEquals(Arrays.asList(C + "severity", C + "openedDateTime", C + "equipMgrOID", C + "deviceIP",
            C + "EventName", C + "description"), config);

        // other types get no columns
        assertEquals(0, new RIColumn("EventDefinition").apply(ViewContext.FULL).size());
    }

    @Test
    public void theEntityNameOfAnAlarmRowIsShownByTheOidFetchedWithIt() {
        // Must run before the registry lookup, which otherwise has no dependency to return.
        RIColumn.registerDerived();
        List<?> fetched = Registry.getValue(RegistryType.COLUMN_DEPENDENCY, "EM_Alarm");
        assertTrue(fetched.contains(A + "EntityOID"));
    }

    private static List<String> names(List<ColumnDescriptor> columns) {
        List<String> names = new ArrayList<String>();
        for (ColumnDescriptor c : columns)
            names.add(c.getAttrName());
        return names;
    }
}
