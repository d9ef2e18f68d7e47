package com.almero.app.today.anniversary;

/**
 * One row of the anniversary card: a calendar event (type 0), a contact's birthday (1) or other
 * event (2), or a holiday (5).
 */
public class Anniversary {
    public long id;
    public int type;
    public boolean allDay;
    public String title;
    public String description;
    public String phoneNumber;
    public long startMillis;
    public long endMillis;
    public int startDay;
    public int endDay;
    public int startTime;
    public int endTime;

    public int getId() {
        return (int) id;
    }

    public int getType() {
        return type;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }
}
