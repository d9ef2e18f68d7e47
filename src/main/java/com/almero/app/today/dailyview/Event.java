package com.almero.app.today.dailyview;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One calendar instance, contact anniversary or holiday as the daily view and the widgets draw it.
 * startDay/endDay are Julian days, startTime/endTime minutes from midnight. left/right are the
 * fractions of the column width that computePositions gives a timed event, and the pixels that
 * EventGeometry.computeEventRect gives it; top/bottom are pixels.
 */
public class Event {
    public long id;
    public int color;
    public String title;
    public String location;
    public String sticker;
    public String contactsAnniveraryCustomLabel;
    public boolean allDay;

    public int startDay;
    public int endDay;
    public int startTime;
    public int endTime;
    public int selfAttendeeStatus;

    public long startMillis;
    public long endMillis;

    public float left;
    public float right;
    public float top;
    public float bottom;

    // The column among overlapping events and the number of columns, set by computePositions.
    int column;
    int maxColumns = 1;

    public void setId(long id) {
        this.id = id;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    /** All-day events and events of 24 hours or more go in the all-day area. */
    public boolean drawAsAllday() {
        return allDay || endMillis - startMillis >= DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Lays overlapping timed events side by side: each group of events that overlap one another,
     * each counted as lasting at least minDurationMillis, shares the width in equal columns.
     */
    public static void computePositions(ArrayList<Event> events, long minDurationMillis) {
        ArrayList<Event> sorted = new ArrayList<Event>();
        for (Event e : events) {
            if (!e.drawAsAllday()) {
                sorted.add(e);
            }
        }
        Collections.sort(sorted, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Long.compare(a.startMillis, b.startMillis);
            }
        });

        ArrayList<Event> group = new ArrayList<Event>();
        long groupEnd = Long.MIN_VALUE;
        for (Event e : sorted) {
            if (e.startMillis >= groupEnd) {
                setColumns(group);
                group.clear();
            }
            long used = 0;
            for (Event other : group) {
                if (Math.max(other.endMillis, other.startMillis + minDurationMillis) > e.startMillis) {
                    used |= 1L << other.column;
                }
            }
            e.column = Long.numberOfTrailingZeros(~used);
            group.add(e);
            groupEnd = Math.max(groupEnd, Math.max(e.endMillis, e.startMillis + minDurationMillis));
        }
        setColumns(group);
    }

    private static void setColumns(ArrayList<Event> group) {
        int maxColumns = 0;
        for (Event e : group) {
            maxColumns = Math.max(maxColumns, e.column + 1);
        }
        for (Event e : group) {
            e.maxColumns = maxColumns;
            e.left = (float) e.column / maxColumns;
            e.right = (float) (e.column + 1) / maxColumns;
        }
    }
}
