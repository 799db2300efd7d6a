package com.obviro.netview.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A service wrapped to be run once after a delay.
 */
public class ScheduleHandlerTest {

    /** The wrapped service answers equals and hashCode for itself and schedules no run for them. */
    @Test
    public void equalsAndHashCodeAnswerAndScheduleNothing() {
        ScheduledItem item = ScheduledItem.asMinutes(60);
        Comparable<String> service = new Comparable<String>() {
            public int compareTo(String other) { return 0; }
        };
        Comparable<String> delayed = new Scheduler(null, item).call(service);
        try {
            assertTrue(delayed.equals(delayed));
            assertEquals(delayed.hashCode(), delayed.hashCode());
            assertNull(item.getFuture());
        } finally {
            if (item.getFuture() != null)
                item.getFuture().cancel(false);
        }
    }
}
