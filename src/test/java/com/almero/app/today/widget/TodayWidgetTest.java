/*
 * Checks the full-size widget's provider, update service, list factories and hub receiver service
 * under Robolectric, with LauncherAppWidgetManager as the AppWidgetManager shadow. TODAY and the
 * static helpers text, fillIn and tomorrowsAllDayAnniversary are public so that the small-widget
 * tests use the same day and checks. Data comes from WidgetHosts.fill, widgets are created and
 * their started services are run through render(), and broadcasts to the hub go through send(),
 * which idles the main looper so each handler finishes before the assertions.
 */
package com.almero.app.today.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.almero.app.today.R;
import com.almero.app.today.smallwidget.TodaySmallWidgetProvider;
import com.almero.app.today.smallwidget.TodaySmallWidgetUpdateService;
import com.almero.app.today.todo.TaskModel;
import com.almero.stubs.start.LauncherAppWidgetManager;
import com.almero.stubs.start.WidgetHosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherAppWidgetManager.class, instrumentedPackages = "com.almero.app.today")
public class TodayWidgetTest {
    /** 2025-03-05, lunar 2025-02-06 (one-digit lunar month and day), no holiday. */
    public static final long TODAY = LocalDate.of(2025, 3, 5).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(TODAY + 10 * 3600_000L + 30 * 60_000L);
        manager = AppWidgetManager.getInstance(app);
    }

    /**
     * Creating the widget only starts services; runStartedServices runs them so the views hold
     * data.
     */
    private int render() {
        int id = shadowOf(manager).createWidget(TodayWidgetProvider.class, R.layout.today_widget_main);
        WidgetHosts.runStartedServices(app);
        return id;
    }

    /**
     * Drains the started-service queue as it reads it. Intents with a component are named by
     * class; implicit ones, such as the weather requests, are named by their action and package. A
     * call whose result is ignored simply clears the queue.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getPackage());
        }
        return names;
    }

    /**
     * String.valueOf turns null text into "null" rather than throwing.
     */
    public static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The fill-in intent that a list row's RemoteViews sets on one of its views. */
    public static Intent fillIn(RemoteViews row, int viewId) {
        // RemoteViews keeps its actions in the private mActions list. The match is the first
        // SetOnClickResponse action for the given view id, whose response holds the fill-in
        // intent; null is returned when no action matches.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == viewId) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        return null;
    }

    @Test
    public void updateStartsTheServicesAndTheAlarmThatDeleteCancels() {
        WidgetHosts.register(app);
        // Two widgets are created so that deleting one can be checked separately from deleting the
        // last.
        int[] ids = shadowOf(manager).createWidgets(TodayWidgetProvider.class, R.layout.today_widget_main, 2);
        List<String> started = startedServices();
        assertTrue(started.contains(TodayWidgetBroadcastReceiverService.class.getName()));
        assertTrue(started.contains(TodayWidgetUpdateService.class.getName()));
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(600000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        // The host has dropped the deleted id before onDeleted runs: the alarm stays for the other widget.
        delete(ids[0]);
        assertEquals(600000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        delete(ids[1]);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    private void delete(int id) {
        // Removing the id from the shadow's private widgetInfos map first is what a host does
        // before onDeleted, so the provider sees only the remaining widgets.
        ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(manager), "widgetInfos").remove(id);
        new TodayWidgetProvider().onDeleted(app, new int[] {id});
    }

    @Test
    public void updateServiceRendersTheWidgetFromTheProviders() {
        WidgetHosts.fill(app, TODAY);
        ContentValues colors = new ContentValues();
        // The first widget created in a test gets id 1, so this colour row applies to the widget
        // that render() makes below.
        colors.put("_id", 1);
        colors.put("bg1_color", 0xFF112233);
        colors.put("text1_color", 0xFFFFFF00);
        colors.put("outline_width", 2);
        app.getContentResolver().insert(WidgetHosts.MY_WIDGET, colors);
        View widget = shadowOf(manager).getViewFor(render());

        assertEquals("Wednesday, March 5", text(widget, R.id.current_date));
        assertEquals(0xFF112233, ((ColorDrawable) widget.findViewById(R.id.background_layout).getBackground()).getColor());
        assertEquals(0xFFFFFF00, ((TextView) widget.findViewById(R.id.current_date)).getCurrentTextColor());
        assertEquals("21", text(widget, R.id.temperature));
        // The minimum temperature is shown with a degree sign, while the current temperature above
        // has none.
        assertEquals("13°", text(widget, R.id.min_temperature));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.daily_view).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.to_do_list).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.anniversary_list).getVisibility());
    }

    @Test
    public void toDoFactoryListsTheTasksWithTheirDDay() {
        WidgetHosts.fill(app, TODAY);
        RemoteViewsFactory factory = WidgetHosts.factory(TodayWidgetToDoService.class, 1);
        assertEquals(2, factory.getCount());
        View first = factory.getViewAt(0).apply(app, null);
        assertEquals("Buy flowers | D-day", WidgetHosts.texts(first));
        // The checkbox's fill-in intent carries the action that the hub handles and the task id to
        // complete.
        assertEquals("TASK_CHECKBOX_CLICKED_ACTION", fillIn(factory.getViewAt(0), R.id.widget_checkbox).getAction());
        assertEquals("t1", fillIn(factory.getViewAt(0), R.id.widget_checkbox).getStringExtra("task_id"));
        assertEquals("Call the bank", WidgetHosts.texts(factory.getViewAt(1).apply(app, null)));
    }

    @Test
    public void toDoFactoryAnnouncesTasksChangedToTheHubAndReadsLinksByTaskId() {
        WidgetHosts.fill(app, TODAY);
        ContentValues link = new ContentValues();
        link.put("taskid", "t1");
        link.put("link", "mailto:a@b.c");
        app.getContentResolver().insert(Uri.parse("content://com.almero.app.skytodo/links"), link);
        RemoteViewsFactory factory = WidgetHosts.factory(TodayWidgetToDoService.class, 1);

        // Building the factory announces tasks-changed first, so it is the first recorded
        // broadcast.
        assertEquals("com.almero.app.skytodo.TASKS_CHANGED_ACTION",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        List<TaskModel> tasks = ReflectionHelpers.getField(factory, "mTaskModelList");
        assertEquals("mailto:a@b.c", tasks.get(0).getLinks().get(0).getLink());
    }

    @Test
    public void anniversaryFactoryListsContactsAndCalendarAnniversariesWithTheirButtons() {
        WidgetHosts.fill(app, TODAY);
        tomorrowsAllDayAnniversary(app);
        RemoteViewsFactory factory = WidgetHosts.factory(TodayWidgetAnniversaryService.class, 1);
        assertEquals(2, factory.getCount());
        RemoteViews contact = factory.getViewAt(0);
        assertEquals("Kim Minji | 010-1234-5678 | Call | Video | SMS", WidgetHosts.texts(contact.apply(app, null)));
        assertEquals("Wedding day", WidgetHosts.texts(factory.getViewAt(1).apply(app, null)));
        assertEquals("com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED",
                fillIn(contact, R.id.voice_call_button).getAction());
        assertEquals("com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED",
                fillIn(contact, R.id.video_call_button).getAction());
        // The message button passes the phone number in the "phoneNo" extra, which is the same
        // extra the hub's call handlers read.
        assertEquals("010-1234-5678", fillIn(contact, R.id.message_button).getStringExtra("phoneNo"));
    }

    /** An all-day "(anniv)" event tomorrow, which no list of today's anniversaries shows. */
    public static void tomorrowsAllDayAnniversary(Application app) {
        // All-day events are stored at UTC midnights, so the event starts one day after the UTC
        // midnight of TODAY's date and lasts 24 hours.
        long tomorrow = WidgetHosts.utcMidnight(TODAY) + 24 * 3600_000L;
        WidgetHosts.event(app.getContentResolver(), "Parents' day", tomorrow, tomorrow + 24 * 3600_000L, 1, "(anniv)");
    }

    @Test
    public void themeBroadcastRecoloursTheWidget() {
        WidgetHosts.register(app);
        int id = render();
        ContentValues colors = new ContentValues();
        colors.put("_id", id);
        colors.put("bg1_color", 0xFF336699);
        app.getContentResolver().insert(WidgetHosts.MY_WIDGET, colors);

        new TodayWidgetProvider().onReceive(app, new Intent(MyWidgetManager.ACTION_MYWIDGET_UPDATE)
                .putExtra("widget_id", id).putExtra("update_target", MyWidgetManager.CHANGE_BG));

        assertEquals(0xFF336699, TodayWidgetProvider.mWidgetColors.get(id).getBg1());
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(0xFF336699, ((ColorDrawable) widget.findViewById(R.id.background_layout).getBackground()).getColor());
    }

    private void send(String action, String extra, Object value) {
        Intent intent = new Intent(action);
        // Only String and Integer values become extras; a null value sends the action bare.
        if (value instanceof String) {
            intent.putExtra(extra, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        }
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and runs the receiver before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hubHandlesTheWidgetsClicksAndRefreshes() {
        WidgetHosts.fill(app, TODAY);
        // Running AsyncTasks inline makes the hub's provider writes finish within send, so the
        // status query below sees them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        render();
        // Clears any activities started while rendering, so each getNextStartedActivity call
        // returns the intent of the click just sent.
        shadowOf(app).clearNextStartedActivities();

        send("TASK_CHECKBOX_CLICKED_ACTION", "task_id", "t1");
        try (Cursor c = app.getContentResolver().query(WidgetHosts.TASKS, null, "id='t1'", null, null)) {
            c.moveToFirst();
            assertEquals("completed", c.getString(c.getColumnIndex("status")));
        }
        send("TASK_LIST_ITEM_CLICKED_ACTION", "task_id", "t2");
        assertEquals("t2", shadowOf(app).getNextStartedActivity().getStringExtra("detailview_taskid"));
        // An anniversary item click opens the calendar event whose id came in the "id" extra, 7
        // here.
        send("com.almero.app.today.WIDGET_ANNIVERSARY_ITEM_CLICKED", "id", 7);
        assertEquals("content://com.android.calendar/events/7",
                shadowOf(app).getNextStartedActivity().getDataString());
        send("com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED", "phoneNo", "0101");
        assertEquals("android.intent.action.CALL_PRIVILEGED", shadowOf(app).getNextStartedActivity().getAction());
        send("com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED", "phoneNo", "0101");
        assertEquals("com.almero.action.VT_CALL", shadowOf(app).getNextStartedActivity().getAction());
        send("com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED", "phoneNo", "0101");
        assertEquals("smsto:0101", shadowOf(app).getNextStartedActivity().getDataString());

        // Drains the services started so far, so the next list holds only the two weather
        // requests.
        startedServices();
        send("com.almero.app.today.WIDGET_UPDATE_BUTTON_CLICKED", null, null);
        send("com.almero.app.today.WIDGET_CURRENT_POSITION_SETTING_BUTTON_CLICKED", null, null);
        assertEquals(List.of("com.almero.weather.app.action.UPDATE_CURRENT_POSITION com.almero.weather",
                "com.almero.weather.app.action.UPDATE_CURRENT_POSITION com.almero.weather"), startedServices());
        // Five minutes later, a time tick makes the hub start both the full-size and the small
        // widget's update services.
        SystemClock.setCurrentTimeMillis(TODAY + 10 * 3600_000L + 35 * 60_000L);
        send(Intent.ACTION_TIME_TICK, null, null);
        assertEquals(List.of(TodayWidgetUpdateService.class.getName(), TodaySmallWidgetUpdateService.class.getName()),
                startedServices());
        // Installing the to-do app's package also refreshes both widgets.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.almero.app.skytodo")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(TodayWidgetUpdateService.class.getName(), TodaySmallWidgetUpdateService.class.getName()),
                startedServices());
    }

    @Test
    public void weatherFailureStopsTheSpinner() {
        WidgetHosts.fill(app, TODAY);
        View widget = shadowOf(manager).getViewFor(render());
        send("com.almero.app.today.WIDGET_UPDATE_BUTTON_CLICKED", null, null);
        // The update button swaps the button for a progress spinner while the weather app works.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.weather_update_progress_layout).getVisibility());

        // The not-completed result hides the spinner and brings the update button back.
        send("com.almero.weather.app.action.UPDATE_CURRENT_POSITION_NOT_COMPLETED", null, null);
        assertEquals(View.GONE, widget.findViewById(R.id.weather_update_progress_layout).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.weather_update_button).getVisibility());

        // Without a network, asking for the current position ends on the no-weather view and its button.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        send("com.almero.app.today.WIDGET_CURRENT_POSITION_SETTING_BUTTON_CLICKED", null, null);
        assertEquals(View.GONE, widget.findViewById(R.id.weather_loading_message_layout).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.weather_no_weather_info_layout).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.weather_update_button).getVisibility());
    }

    @Test
    public void lunarBirthdayWithOneDigitMonthAndDayIsCounted() {
        // The test day's lunar month and day are single digits, 2 and 6, and the lunar birthday
        // stored as month 02, day 06 must still be matched for both widget sizes.
        WidgetHosts.register(app);
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_NAME, "phone");
        // The raw contact id is read from the last path segment of the URI the insert returns.
        long raw = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, account)
                .getLastPathSegment());
        WidgetHosts.data(app.getContentResolver(), raw, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                "Lee", null);
        ContentValues lunar = new ContentValues();
        lunar.put("raw_contact_id", raw);
        // Like the lunar birthday in MainActivityTest, the row uses the app's lunar mimetype with
        // the birthday event type.
        lunar.put("mimetype", "vnd.almero.cursor.item/lunar_event");
        lunar.put("data1", "1990-02-06");
        lunar.put("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        lunar.put("data14", 1);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, lunar);

        // The full-size widget is rendered first. The small widget is created after it, and the
        // services are run again so that the small one is filled too.
        View big = shadowOf(manager).getViewFor(render());
        int small = shadowOf(manager).createWidget(TodaySmallWidgetProvider.class, R.layout.today_widget_4x5_main);
        WidgetHosts.runStartedServices(app);

        assertEquals(View.VISIBLE, big.findViewById(R.id.anniversary_list).getVisibility());
        assertNotNull(shadowOf(manager).getViewFor(small));
        assertEquals(View.VISIBLE,
                shadowOf(manager).getViewFor(small).findViewById(R.id.today_4x5_widget_anniversary_list).getVisibility());
    }
}
