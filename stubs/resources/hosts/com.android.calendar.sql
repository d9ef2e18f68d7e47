-- Stand-in schema of the calendar provider (CalendarContract), served by HostProvider.
-- Each event inserted gets one instance (no recurrence expansion). instances/when/<begin>/<end>
-- reads the view instances_when: the instances that overlap begin..end, joined with their event,
-- with the computed columns of CalendarContract.Instances: displayColor, and startDay/endDay
-- (Julian days) and startMinute/endMinute in local time (UTC for all-day events; SQLite's
-- 'localtime' is the process time zone). An end at midnight counts as minute 1440 of the day
-- before, as in the calendar provider.
CREATE TABLE calendars (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    calendar_displayName TEXT,
    calendar_color INTEGER NOT NULL DEFAULT 0,
    visible INTEGER NOT NULL DEFAULT 1
);
CREATE TABLE events (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    calendar_id INTEGER,
    title TEXT,
    eventLocation TEXT,
    description TEXT,
    dtstart INTEGER,
    dtend INTEGER,
    allDay INTEGER NOT NULL DEFAULT 0,
    eventTimezone TEXT,
    eventColor INTEGER,
    hasAlarm INTEGER NOT NULL DEFAULT 0,
    rrule TEXT,
    rdate TEXT,
    selfAttendeeStatus INTEGER NOT NULL DEFAULT 0,
    organizer TEXT,
    guestsCanModify INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE instances (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    event_id INTEGER NOT NULL,
    begin INTEGER NOT NULL,
    end INTEGER NOT NULL
);
CREATE TRIGGER events_instance AFTER INSERT ON events
BEGIN
    INSERT INTO instances (event_id, begin, end) VALUES (NEW._id, NEW.dtstart, COALESCE(NEW.dtend, NEW.dtstart));
END;
CREATE TRIGGER events_instance_moved AFTER UPDATE OF dtstart, dtend ON events
BEGIN
    UPDATE instances SET begin = NEW.dtstart, end = COALESCE(NEW.dtend, NEW.dtstart) WHERE event_id = NEW._id;
END;
CREATE TRIGGER events_instance_deleted AFTER DELETE ON events
BEGIN
    DELETE FROM instances WHERE event_id = OLD._id;
END;
CREATE VIEW instances_when AS
SELECT _id, event_id, begin, end, title, eventLocation, description, allDay, displayColor, eventTimezone,
    hasAlarm, rrule, rdate, selfAttendeeStatus, organizer, guestsCanModify, calendar_id,
    startDay, startMinute,
    CASE WHEN endMinute = 0 AND endDay > startDay THEN endDay - 1 ELSE endDay END AS endDay,
    CASE WHEN endMinute = 0 AND endDay > startDay THEN 1440 ELSE endMinute END AS endMinute
FROM (SELECT *,
        CAST(julianday(date(localBegin)) + 0.5 AS INTEGER) AS startDay,
        strftime('%H', localBegin) * 60 + strftime('%M', localBegin) AS startMinute,
        CAST(julianday(date(localEnd)) + 0.5 AS INTEGER) AS endDay,
        strftime('%H', localEnd) * 60 + strftime('%M', localEnd) AS endMinute
    FROM (SELECT i._id AS _id, i.event_id AS event_id, i.begin AS begin, i.end AS end, e.title AS title,
            e.eventLocation AS eventLocation, e.description AS description, e.allDay AS allDay,
            COALESCE(e.eventColor, c.calendar_color, 0) AS displayColor, e.eventTimezone AS eventTimezone,
            e.hasAlarm AS hasAlarm, e.rrule AS rrule, e.rdate AS rdate,
            e.selfAttendeeStatus AS selfAttendeeStatus, e.organizer AS organizer,
            e.guestsCanModify AS guestsCanModify, e.calendar_id AS calendar_id,
            datetime(i.begin / 1000, 'unixepoch', CASE WHEN e.allDay THEN '+0 seconds' ELSE 'localtime' END) AS localBegin,
            datetime(i.end / 1000, 'unixepoch', CASE WHEN e.allDay THEN '+0 seconds' ELSE 'localtime' END) AS localEnd
        FROM instances i JOIN events e ON e._id = i.event_id LEFT JOIN calendars c ON c._id = e.calendar_id));
-- route instances_when: begin <= ?2 AND end >= ?1
