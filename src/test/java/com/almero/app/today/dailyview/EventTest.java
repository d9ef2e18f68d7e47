/*
 * Plain JUnit tests for three parts of Event and EventGeometry: the all-day check, the columns
 * that computePositions gives overlapping timed events, and the mapping from an event's day and
 * minutes to a pixel rectangle. timed() builds an event on the single day number DAY, with start
 * and end in minutes from midnight, and sets matching millisecond fields for code that works in
 * milliseconds.
 */
package com.almero.app.today.dailyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

public class EventTest {
    private static final long MINUTE = 60 * 1000L;
    private static final int DAY = 2460000;

    /**
     * startTime and endTime are in minutes, and startMillis and endMillis carry the same values
     * times 60000, so both views of the event agree.
     */
    private static Event timed(int startMinute, int endMinute) {
        Event e = new Event();
        e.startDay = DAY;
        e.endDay = DAY;
        e.startTime = startMinute;
        e.endTime = endMinute;
        e.startMillis = startMinute * MINUTE;
        e.endMillis = endMinute * MINUTE;
        return e;
    }

    @Test
    public void allDayDetection() {
        assertFalse(timed(60, 120).drawAsAllday());
        // An event covering minute 0 to 1440 counts as all-day even without the flag.
        assertTrue(timed(0, 24 * 60).drawAsAllday());
        Event flagged = timed(60, 120);
        flagged.allDay = true;
        assertTrue(flagged.drawAsAllday());
    }

    @Test
    public void overlappingEventsShareTheWidth() {
        Event a = timed(600, 720);
        Event b = timed(660, 690);
        Event c = timed(700, 760);
        Event alone = timed(800, 810);
        Event allDay = timed(0, 24 * 60);
        // The events are added out of start order, and the all-day event is added among them too.
        // The asserted columns therefore also cover how computePositions handles order and all-day
        // events.
        ArrayList<Event> events = new ArrayList<Event>();
        events.add(c);
        events.add(a);
        events.add(b);
        events.add(alone);
        events.add(allDay);

        // The second argument is a minimum duration in milliseconds. With 0, event a (600 to 720)
        // and event b (660 to 690) overlap and split the width into two halves.
        Event.computePositions(events, 0);
        assertEquals(0f, a.left, 0f);
        assertEquals(0.5f, a.right, 0f);
        assertEquals(0.5f, b.left, 0f);
        // c starts after b ended, so it takes b's column.
        assertEquals(0.5f, c.left, 0f);
        assertEquals(1f, c.right, 0f);
        // The event from 800 to 810 overlaps nothing, so it takes the full width from 0 to 1.
        assertEquals(0f, alone.left, 0f);
        assertEquals(1f, alone.right, 0f);

        // Counted as lasting 60 minutes, b still runs when c starts: three columns.
        Event.computePositions(events, 60 * MINUTE);
        assertEquals(2f / 3, c.left, 1e-6f);
    }

    @Test
    public void eventRectOnItsDayOnly() {
        EventGeometry geometry = new EventGeometry();
        // At 60 px per hour one minute is one pixel.
        geometry.setHourHeight(60);
        geometry.setMinEventHeight(24);
        Event a = timed(600, 605);
        Event b = timed(600, 660);
        ArrayList<Event> events = new ArrayList<Event>();
        events.add(a);
        events.add(b);
        // a and b both start at 600, so they share two columns, with b in the second.
        Event.computePositions(events, 0);

        // The expected numbers fit reading the arguments as left 10, top 100 and width 200. Top is
        // 100 + 600 = 700 and bottom is 100 + 660 = 760; as the second of two columns, b's left is
        // 10 + 0.5 × 200 = 110 and its right is 10 + 1 × 200 = 210.
        assertTrue(geometry.computeEventRect(DAY, 10, 100, 200, b));
        assertEquals(700f, b.top, 0f);
        assertEquals(760f, b.bottom, 0f);
        assertEquals(110f, b.left, 0f);
        assertEquals(210f, b.right, 0f);
        assertTrue(geometry.computeEventRect(DAY, 10, 100, 200, a));
        // a lasts 5 minutes, which would be 705, so its bottom is raised to the 24 px minimum
        // height: 700 + 24 = 724.
        assertEquals(724f, a.bottom, 0f);
        // A rectangle is computed only for the day the event is on; for the next day the method
        // returns false.
        assertFalse(geometry.computeEventRect(DAY + 1, 10, 100, 200, a));
    }
}
