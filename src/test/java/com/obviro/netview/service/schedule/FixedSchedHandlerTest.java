package com.obviro.netview.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A service wrapped to be repeated at a fixed rate.
 */
public class FixedSchedHandlerTest {

    /** The wrapped service answers equals and hashCode for itself, as a set or map of them asks, and schedules no run for them. */
    @Test
    public void equalsAndHashCodeAnswerAndScheduleNothing() {
        FixedScheduledItem item = new FixedScheduledItem();
        item.setPeriod(1);
        item.setUnits(TimeUnit.HOURS);
        Comparable<String> service = new Comparable<String>() {
            public int compareTo(String other) { return 0; }
        };
        Comparable<String> repeated = new FixedRateSchedule(null, item).call(service);
        try {
            assertTrue(repeated.equals(repeated));
            assertEquals(repeated.hashCode(), repeated.hashCode());
            assertNull(item.getFuture());
        } finally {
            if (item.getFuture() != null)
                item.getFuture().cancel(false);
        }
    }
}
