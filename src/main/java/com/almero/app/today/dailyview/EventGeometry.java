package com.almero.app.today.dailyview;

/**
 * Places a timed event of the daily view: its rectangle within the hour grid of one day.
 */
public class EventGeometry {
    private static final int MINUTES_PER_DAY = 24 * 60;

    private float mMinuteHeight;
    private float mMinEventHeight;

    public void setHourHeight(float height) {
        mMinuteHeight = height / 60.0f;
    }

    public void setMinEventHeight(float height) {
        mMinEventHeight = height;
    }

    /**
     * Fills the event's top/bottom from its minutes on julianDay below top, and its left/right from
     * its column within width from left. Returns false for an all-day event or one not on that day.
     */
    public boolean computeEventRect(int julianDay, int left, int top, int width, Event event) {
        if (event.drawAsAllday() || event.startDay > julianDay || event.endDay < julianDay) {
            return false;
        }
        int startTime = event.startDay < julianDay ? 0 : event.startTime;
        int endTime = event.endDay > julianDay ? MINUTES_PER_DAY : event.endTime;

        event.top = top + startTime * mMinuteHeight;
        event.bottom = top + endTime * mMinuteHeight;
        if (event.bottom < event.top + mMinEventHeight) {
            event.bottom = event.top + mMinEventHeight;
        }
        float columnWidth = (float) width / event.maxColumns;
        event.left = left + event.column * columnWidth;
        event.right = event.left + columnWidth;
        return true;
    }
}
