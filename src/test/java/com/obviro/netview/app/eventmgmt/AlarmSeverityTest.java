package com.obviro.netview.app.eventmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;

import org.junit.Test;

public class AlarmSeverityTest {

    @Test
    public void severityCodesResolveToTheirConstantsAndNamesFromTheSeverityTable() {
        assertSame(AlarmSeverity.MINOR, AlarmSeverity.resolve(4));
        assertSame(AlarmSeverity.CLEARED, AlarmSeverity.resolve(0));
        assertEquals("Critical", AlarmSeverity.CRITICAL.getName());
        assertEquals("Informational", AlarmSeverity.INFO.getName());
        assertEquals("Cleared", AlarmSeverity.CLEARED.getName());

        // an alarm shows its severity under the same name as the event definition it comes from
        for (AlarmSeverity severity : AlarmSeverity.values()) {
            assertSame(severity, AlarmSeverity.resolve(severity.getSeverity()));
            assertEquals(EventSeverity.values()[severity.getSeverity()].getDisplayName(), severity.getName());
        }
    }
}
