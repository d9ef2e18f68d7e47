/*
 * Checks the small widget's provider and its to-do and anniversary services under Robolectric,
 * with LauncherAppWidgetManager as the AppWidgetManager shadow, and reuses TodayWidgetTest's fixed
 * day and view helpers. setUp fixes the clock at 10:30 on TODAY. render() creates a widget with
 * the today_widget_4x5_main layout and then runs the services the provider started, because the
 * views are filled by those services and not by the update call. The tests read the rendered
 * views, the list factories and the broadcasts they send.
 */
package com.almero.app.today.smallwidget;

import static com.almero.app.today.widget.TodayWidgetTest.TODAY;
import static com.almero.app.today.widget.TodayWidgetTest.fillIn;
import static com.almero.app.today.widget.TodayWidgetTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.almero.app.today.R;
import com.almero.app.today.todo.TaskModel;
import com.almero.app.today.widget.MyWidgetManager;
import com.almero.app.today.widget.TodayWidgetBroadcastReceiverService;
import com.almero.app.today.widget.TodayWidgetTest;
import com.almero.stubs.start.LauncherAppWidgetManager;
import com.almero.stubs.start.WidgetHosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherAppWidgetManager.class, instrumentedPackages = "com.almero.app.today")
public class TodaySmallWidgetTest {
    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The clock is set to 10 hours 30 minutes after TODAY's local midnight, which is the same
        // instant TodayWidgetTest uses.
        SystemClock.setCurrentTimeMillis(TODAY + 10 * 3600_000L + 30 * 60_000L);
        manager = AppWidgetManager.getInstance(app);
    }

    private int render() {
        // Creating the widget only starts services; runStartedServices must run them before the
        // views hold any data.
        int id = shadowOf(manager).createWidget(TodaySmallWidgetProvider.class, R.layout.today_widget_4x5_main);
        WidgetHosts.runStartedServices(app);
        return id;
    }

    @Test
    public void updateStartsTheHubTheUpdateServiceAndTheAlarm() {
        WidgetHosts.register(app);
        shadowOf(manager).createWidget(TodaySmallWidgetProvider.class, R.layout.today_widget_4x5_main);
        List<String> started = new ArrayList<>();
        // Drains the whole started-service queue, because the order in which the provider starts
        // the hub service and the update service is not asserted.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(TodayWidgetBroadcastReceiverService.class.getName()));
        assertTrue(started.contains(TodaySmallWidgetUpdateService.class.getName()));
        // The repeating refresh alarm is set to 600000 ms, which is 10 minutes.
        assertEquals(600000, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void updateServiceRendersTheWidgetFromTheProviders() {
        WidgetHosts.fill(app, TODAY);
        int id = render();
        // The to-do list's visibility change is merged: a rebuilt widget still has its date and weather.
        WidgetHosts.factory(TodaySmallWidgetToDoService.class, id);
        shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(id);
        View widget = shadowOf(manager).getViewFor(id);

        assertEquals("Wednesday, March 5", text(widget, R.id.current_date));
        assertEquals("21", text(widget, R.id.temperature));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.daily_view).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.today_4x5_widget_to_do_list).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.today_4x5_widget_anniversary_list).getVisibility());
    }

    @Test
    public void toDoFactoryListsTheTasksAnnouncesTheChangeAndReadsLinksByTaskId() {
        WidgetHosts.fill(app, TODAY);
        ContentValues link = new ContentValues();
        // The link row is keyed by taskid, and the factory attaches it to the task with the same
        // id, which is t1.
        link.put("taskid", "t1");
        link.put("link", "mailto:a@b.c");
        app.getContentResolver().insert(Uri.parse("content://com.almero.app.skytodo/links"), link);
        RemoteViewsFactory factory = WidgetHosts.factory(TodaySmallWidgetToDoService.class, 1);

        assertEquals(2, factory.getCount());
        // WidgetHosts.texts joins a row's visible texts with " | ", so the first task's row shows
        // its title and its D-day label.
        assertEquals("Buy flowers | D-day", WidgetHosts.texts(factory.getViewAt(0).apply(app, null)));
        assertEquals("t1", fillIn(factory.getViewAt(0), R.id.widget_checkbox).getStringExtra("task_id"));
        // Building the factory sends the tasks-changed broadcast before anything else, so it is
        // the first recorded broadcast.
        assertEquals("com.almero.app.skytodo.TASKS_CHANGED_ACTION",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The parsed task list is private, so it is read by reflection.
        List<TaskModel> tasks = ReflectionHelpers.getField(factory, "mTaskModelList");
        assertEquals("mailto:a@b.c", tasks.get(0).getLinks().get(0).getLink());
    }

    @Test
    public void anniversaryFactoryListsTheAnniversariesWithTheirButtons() {
        WidgetHosts.fill(app, TODAY);
        // The all-day anniversary for tomorrow is added so that a count of 2 shows it is left out.
        TodayWidgetTest.tomorrowsAllDayAnniversary(app);
        RemoteViewsFactory factory = WidgetHosts.factory(TodaySmallWidgetAnniversaryService.class, 1);
        assertEquals(2, factory.getCount());
        RemoteViews contact = factory.getViewAt(0);
        assertEquals("Kim Minji | 010-1234-5678 | Call | Video | SMS", WidgetHosts.texts(contact.apply(app, null)));
        assertEquals("Wedding day", WidgetHosts.texts(factory.getViewAt(1).apply(app, null)));
        // The row buttons' fill-in intents carry actions that route the clicks to the widget's hub
        // receiver.
        assertEquals("com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED",
                fillIn(contact, R.id.voice_call_button).getAction());
        assertEquals("com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED",
                fillIn(contact, R.id.video_call_button).getAction());
    }

    @Test
    public void themeBroadcastRecoloursTheWidget() {
        WidgetHosts.register(app);
        int id = render();
        ContentValues colors = new ContentValues();
        // The colour row is keyed by the widget id, which is how the provider finds the colours
        // for this widget.
        colors.put("_id", id);
        colors.put("bg1_color", 0xFF336699);
        app.getContentResolver().insert(WidgetHosts.MY_WIDGET, colors);

        // onReceive is called directly with a background-change target, so the provider reloads
        // this widget's colours and draws it again.
        new TodaySmallWidgetProvider().onReceive(app, new Intent(MyWidgetManager.ACTION_MYWIDGET_UPDATE)
                .putExtra("widget_id", id).putExtra("update_target", MyWidgetManager.CHANGE_BG));

        // mWidgetColors is a static map keyed by widget id, so the new colour is visible there as
        // well as on the drawn background.
        assertEquals(0xFF336699, TodaySmallWidgetProvider.mWidgetColors.get(id).getBg1());
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(0xFF336699, ((ColorDrawable) widget.findViewById(R.id.background_layout).getBackground()).getColor());
    }
}
