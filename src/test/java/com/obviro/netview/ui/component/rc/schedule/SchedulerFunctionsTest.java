package com.obviro.netview.ui.component.rc.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obviro.nvcore.msg.Messages;
import com.obviro.nvsi.schedule.RecurrenceType;
import com.obviro.nvsi.schedule.RecurrenceUnit;

import javax.faces.model.SelectItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The recurrence choices of the schedule editor: each type and unit is offered under its enum name
 * (which the editor parses back) with a text of the schedule bundle as its label.
 */
public class SchedulerFunctionsTest {

    /**
     * Only the schedule bundle is bound, once for the whole class.
     */
    @BeforeClass
    public static void bundles() {
        Messages.bind("localization.schedule_messages");
    }

    @Test
    public void everyRecurrenceTypeHasItsNameAndText() {
        SchedulerFunctions.RecurTypeItems items = SchedulerFunctions.recurTypesToItems();
        for (RecurrenceType type : RecurrenceType.values()) {
            SelectItem item = items.apply(type);
            // The value must be the enum name, since the editor parses it back with valueOf. Any
            // other value would throw IllegalArgumentException.
            assertEquals(type, RecurrenceType.valueOf((String) item.getValue()));
            // A label that still begins with the key prefix counts as a text the bundle did not
            // have.
            assertFalse(item.getLabel(), item.getLabel().startsWith("schedule.view.recurrence.item."));
        }
        // This spot check ties one type to its actual text.
        assertEquals("Once", items.apply(RecurrenceType.ONLY_ONCE).getLabel());
    }

    @Test
    public void everyRecurrenceUnitHasItsNameAndText() {
        SchedulerFunctions.RecurUnitItems items = SchedulerFunctions.recurUnitToItems();
        for (RecurrenceUnit unit : RecurrenceUnit.values()) {
            SelectItem item = items.apply(unit);
            assertEquals(unit, RecurrenceUnit.valueOf((String) item.getValue()));
            assertFalse(item.getLabel(), item.getLabel().startsWith("schedule.view.recurrence.interval."));
        }
        // This spot check ties one unit to its actual text.
        assertEquals("Weeks", items.apply(RecurrenceUnit.WEEKS).getLabel());
    }
}
