/*
 * Runs MainActivity under Robolectric against seeded calendar events, contacts, tasks and weather
 * rows, and checks each card of the screen at the fixed time of 10:30. setUp gives that instant to
 * startHosts and then seeds every provider through the statically imported start helpers. Each
 * test builds the activity with start(), which runs the lifecycle and then settles pending work
 * before any view is read. Schedule text is collected from what the schedule view draws. List rows
 * are read with rows(), and clicks are checked through the intents Robolectric records in order.
 */
package com.almero.app.today;

import static com.almero.stubs.start.TodayStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

/** Each job of the Today screen, from MainActivity's start, on 9 February 2024 at 10:30. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-xxhdpi", instrumentedPackages = "com.almero.app.today")
public class MainActivityTest {
    /**
     * Task table that the checkbox test queries afterwards, to confirm that the screen wrote the
     * new status back to the provider.
     */
    private static final Uri TASKS = Uri.parse("content://com.almero.app.skytodo/tasks");

    /**
     * Application resolver, used both to seed data in setUp and to read results back in the tests.
     */
    private ContentResolver mResolver;
    /**
     * Local midnight of the test day; every event time in setUp is an offset from it.
     */
    private long mToday;
    /**
     * Raw contact id of the birthday contact with a phone number; the contact-row click test
     * builds the expected lookup URI from it.
     */
    private long mContact;

    @Before
    public void setUp() {
        // Calendar.set below leaves the millisecond field from getInstance, so the instant keeps a
        // sub-second remainder; midnight(now) gives the clean base used for the events.
        Calendar now = Calendar.getInstance();
        now.set(2024, Calendar.FEBRUARY, 9, 10, 30, 0);
        startHosts(now.getTimeInMillis());
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mToday = midnight(now);
        // The meeting runs from 10:45 to 12:00, so it starts 15 minutes after the fixed clock time
        // and belongs to today's schedule.
        insertEvent(mResolver, "Team meeting", mToday + 10 * DateUtils.HOUR_IN_MILLIS + 45 * DateUtils.MINUTE_IN_MILLIS,
                mToday + 12 * DateUtils.HOUR_IN_MILLIS, "weekly");
        // This event's description carries the "(anniv)" marker, so it is the calendar entry that
        // the anniversary list takes; the meeting above has no marker and does not appear there.
        insertEvent(mResolver, "Wedding day", mToday + 13 * DateUtils.HOUR_IN_MILLIS, mToday + 14 * DateUtils.HOUR_IN_MILLIS,
                "(anniv)(cake)");
        // The stored birthday has the test day's month and day, and the phone number is what the
        // row's call, video and SMS buttons use.
        mContact = insertContact(mResolver, "Kim Minji", "1990-02-09", "010-1234-5678");
        // A lunar birthday on lunar 12/30, which 9 February 2024 is.
        long lunar = insertContact(mResolver, "Lee Jun", "1999-01-01", null);
        // A second data row under the same contact adds a lunar birthday in the app's own
        // mimetype, with lunar month 12 and day 30 in DATA1 and the birthday event type in DATA2.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, lunar);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.almero.cursor.item/lunar_event");
        values.put(ContactsContract.Data.DATA1, "1980-12-30");
        values.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        values.put(ContactsContract.Data.DATA14, "1");
        mResolver.insert(ContactsContract.Data.CONTENT_URI, values);
        // The ids t1 and t2 are what the checkbox test and the widget tests look tasks up by.
        insertTask(mResolver, "t1", "Buy flowers", 1);
        insertTask(mResolver, "t2", "Call the bank", 0);
        // The second value is the temperature that the weather card shows as "12".
        insertWeather(mResolver, "3", "12", "Seoul");
    }

    /**
     * setup() drives the activity through create, start and resume; settle then lets the posted
     * loading work finish so the cards hold data. The settings test uses its own controller
     * instead, because it needs pause and resume.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Casts the found view to TextView, so a wrong id fails with a cast or null-pointer exception
     * rather than a false assertion.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The schedule's first child draws its entries itself instead of holding child TextViews, so
     * drawnText collects the strings it draws.
     */
    private static List<String> schedule(MainActivity activity) {
        return drawnText(((ViewGroup) activity.findViewById(R.id.schedule_contents_layout)).getChildAt(0));
    }

    @Test
    public void todayScreenShowsItsCards() {
        // Tomorrow's all-day "(anniv)" event (all-day times are UTC midnights) is not today's.
        long tomorrow = LocalDate.of(2024, 2, 10).toEpochDay() * DateUtils.DAY_IN_MILLIS;
        ContentValues allDay = new ContentValues();
        allDay.put(CalendarContract.Events.ALL_DAY, 1);
        // insertEvent's result is passed to update as the row to change, so only the new event is
        // switched to all-day.
        mResolver.update(insertEvent(mResolver, "Parents' day", tomorrow, tomorrow + DateUtils.DAY_IN_MILLIS, "(anniv)"),
                allDay, null, null);
        MainActivity activity = start();
        // startsWith checks only the hours and minutes, so any text the clock appends after them
        // does not affect the test.
        assertTrue(text(activity, R.id.current_time).startsWith("10:30"));
        assertEquals("12", text(activity, R.id.temperature));
        assertEquals("Partly sunny", text(activity, R.id.weather_description));
        List<String> schedule = schedule(activity);
        // The schedule mixes three sources: a calendar event, the contact birthday, and the lunar
        // holiday of the test day, which is lunar 12/30.
        assertTrue(schedule.toString(), schedule.contains("Team meeting"));
        assertTrue(schedule.toString(), schedule.contains("Kim Minji Birthday"));
        assertTrue(schedule.toString(), schedule.contains("Seollal holiday"));
        // Tasks are listed in insertion order while neither of them is completed.
        assertEquals(List.of("Buy flowers", "Call the bank"), rows((ListView) activity.findViewById(R.id.to_do_list)));
        // Contacts by their stored date, today's "(anniv)" event only, then the holiday.
        ListView anniversaries = activity.findViewById(R.id.anniversary_list);
        // The contact without a phone shows only its name; the other contact row's text also takes
        // in the number and the three button labels. The all-day event for tomorrow and the
        // unmarked meeting do not appear.
        assertEquals(List.of("Lee Jun", "Kim Minji 010-1234-5678 Call Video SMS", "Wedding day", "Seollal holiday"),
                rows(anniversaries));
        // The taller contact row after Lee Jun's hides no row: the fourth shows whole.
        View last = anniversaries.getChildAt(3);
        // getChildAt returns null for a row that was not laid out, so the null check also fails
        // when fewer than four rows fit.
        assertTrue(last != null && last.getBottom() <= anniversaries.getHeight());

        // Moving the clock one minute and sending TIME_TICK must redraw the clock; settle delivers
        // the broadcast before the text is read.
        SystemClock.setCurrentTimeMillis(mToday + 10 * DateUtils.HOUR_IN_MILLIS + 31 * DateUtils.MINUTE_IN_MILLIS);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle(activity);
        assertTrue(text(activity, R.id.current_time).startsWith("10:31"));
    }

    @Test
    public void secretAppsAreHidden() {
        // Rows for the to-do app's package and the calendar package in the secret-apps table hide
        // the task list and the anniversary list behind their placeholders, and the schedule shows
        // the secret-app message in place of its entries.
        for (String packageName : new String[] {"com.almero.app.skytodo", "com.android.calendar"}) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            mResolver.insert(Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings"), values);
        }
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.to_do_secret_app_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.to_do_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anniversary_secret_app_layout).getVisibility());
        assertTrue(schedule(activity).contains(activity.getString(R.string.daily_view_secret_app_message)));
    }

    @Test
    public void checkingATaskWritesItBackAndStrikesItThrough() {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.to_do_list);
        // Clicks the checkbox of the first row, which belongs to task t1.
        list.getChildAt(0).findViewById(R.id.to_do_item_checkbox).performClick();
        settle(activity);
        try (Cursor c = mResolver.query(TASKS, new String[] {"status"}, "id=?", new String[] {"t1"}, null)) {
            // The result of moveToFirst is not checked: if no row has id t1, getString throws and
            // the test fails with that error.
            c.moveToFirst();
            assertEquals("completed", c.getString(0));
        }
        // Completed tasks sort last.
        View title = list.getChildAt(1).findViewById(R.id.to_do_item_title);
        assertEquals("Buy flowers", ((TextView) title).getText().toString());
        // A one-element array lets the anonymous Canvas set the flag. Its drawLine override
        // records whether drawing the title draws any line at all.
        boolean[] struck = new boolean[1];
        title.draw(new Canvas(Bitmap.createBitmap(title.getWidth(), title.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                struck[0] = true;
            }
        });
        assertTrue(struck[0]);
    }

    @Test
    public void anniversaryRowButtonsStartTheirActivities() {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.anniversary_list);
        // Row 1 is the contact with a phone number, because the contact without one sorts before
        // it.
        View contactRow = list.getChildAt(1);
        contactRow.findViewById(R.id.voice_call_button).performClick();
        // getNextStartedActivity removes each intent from the queue, so every button is checked
        // straight after its click.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getAction());
        assertEquals("tel:010-1234-5678", call.getDataString());
        contactRow.findViewById(R.id.video_call_button).performClick();
        assertEquals("com.almero.action.VT_CALL", shadowOf(activity).getNextStartedActivity().getAction());
        contactRow.findViewById(R.id.message_button).performClick();
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("smsto:010-1234-5678", message.getDataString());

        // A click on the contact row itself opens the contact; the expected URI is built from the
        // contact id with the lookup key "r" followed by that id.
        list.performItemClick(contactRow, 1, 1);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(mContact, "r" + mContact), contact.getData());
        // Row 2 is the "(anniv)" calendar event, which opens the calendar's main activity on that
        // event's URI, with row id 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.calendar.AllInOneActivity", event.getComponent().getClassName());
        assertEquals("content://com.android.calendar/events/2", event.getDataString());
    }

    @Test
    public void weatherButtonsStartTheWeatherService() {
        MainActivity activity = start();
        activity.findViewById(R.id.weather_update_button).performClick();
        // The service intent is read from the application shadow's queue of started services.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.almero.weather.app.action.UPDATE_CURRENT_POSITION", update.getAction());
        assertEquals("com.almero.weather", update.getPackage());
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion: the update button sends false and the location-setting button sends true.
        assertFalse(update.getBooleanExtra("WEATHER_CURRENT_POSITION_ADD", true));
        activity.findViewById(R.id.current_location_setting_button).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getBooleanExtra("WEATHER_CURRENT_POSITION_ADD", false));
    }

    @Test
    public void settingsSwitchTheCards() {
        // The controller is kept so that pause and resume can run again after the settings change,
        // which is when the screen reapplies which cards are shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.main_menu_setting);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(TodayItemSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The preference screen is built from the intent the menu click started, so it runs with
        // the extras MainActivity gave it.
        PreferenceActivity settingActivity = Robolectric.buildActivity(TodayItemSettingActivity.class, settings).setup().get();
        // Weather and to-do off.
        settingActivity.getListView().performItemClick(null, 0, 0);
        // performItemClick with a null view toggles the preference at that list position.
        settingActivity.getListView().performItemClick(null, 2, 2);
        controller.pause().resume();
        settle(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.weather_area).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.to_do_area).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anniversary_area).getVisibility());

        // A screen started with the weather card off outlives the weather app's update.
        controller.pause().stop().destroy();
        MainActivity weatherOff = start();
        // The weather-completed broadcast must not bring back a card that the settings turned off.
        weatherOff.sendBroadcast(new Intent("com.almero.weather.app.action.UPDATE_CURRENT_POSITION_COMPLETED"));
        settle(weatherOff);
        assertEquals(View.GONE, weatherOff.findViewById(R.id.weather_area).getVisibility());
    }
}
