package com.almero.stubs.start;

/*
 * Start of the two home-screen widgets under Robolectric (mvn -q test -Dtest=WidgetsStart). It plays
 * the launcher's part: it registers the stand-in providers, puts a few rows into them, adds one big
 * and one small widget through AppWidgetManager, runs the services that the providers start, fills
 * the widgets' lists from their RemoteViewsServices, prints what each widget shows and writes
 * target/widget-big.png and target/widget-small.png.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.almero.app.today.R;
import com.almero.app.today.smallwidget.TodaySmallWidgetAnniversaryService;
import com.almero.app.today.smallwidget.TodaySmallWidgetProvider;
import com.almero.app.today.smallwidget.TodaySmallWidgetToDoService;
import com.almero.app.today.widget.TodayWidgetAnniversaryService;
import com.almero.app.today.widget.TodayWidgetProvider;
import com.almero.app.today.widget.TodayWidgetToDoService;
import com.almero.stubs.HostProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LauncherAppWidgetManager.class, instrumentedPackages = "com.almero.app.today")
public class WidgetsStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        SystemClock.setCurrentTimeMillis(today + 10 * 3600_000L + 30 * 60_000L);
        WidgetHosts.fill(app, today);

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int big = shadowOf(manager).createWidget(TodayWidgetProvider.class, R.layout.today_widget_main);
        int small = shadowOf(manager).createWidget(TodaySmallWidgetProvider.class, R.layout.today_widget_4x5_main);
        WidgetHosts.runStartedServices(app);

        show(manager, big, "big", R.id.to_do_list, TodayWidgetToDoService.class, R.id.anniversary_list,
                TodayWidgetAnniversaryService.class);
        show(manager, small, "small", R.id.today_4x5_widget_to_do_list, TodaySmallWidgetToDoService.class,
                R.id.today_4x5_widget_anniversary_list, TodaySmallWidgetAnniversaryService.class);
    }

    private static void show(AppWidgetManager manager, int widgetId, String name, int toDoList,
            Class<? extends RemoteViewsService> toDo, int anniversaryList, Class<? extends RemoteViewsService> anniversaries) throws Exception {
        View view = shadowOf(manager).getViewFor(widgetId);
        System.out.println("== " + name + " widget " + widgetId);
        System.out.println("date: " + text(view, R.id.current_date));
        System.out.println("weather: " + text(view, R.id.temperature) + " (" + text(view, R.id.min_temperature) + " / "
                + text(view, R.id.max_temperature) + ") " + text(view, R.id.location) + ", "
                + text(view, R.id.weather_description));
        System.out.println("schedule: " + (view.findViewById(R.id.daily_view).getVisibility() == View.VISIBLE
                ? "daily view drawn" : "no events"));
        fillList(view, widgetId, toDoList, toDo, "to do");
        fillList(view, widgetId, anniversaryList, anniversaries, "anniversaries");

        // The widget is drawn at a fixed 720 by 1000 pixels whatever its size, whereas a launcher
        // sizes it from the cells it takes.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1000);
        Bitmap bitmap = Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/widget-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/widget-" + name + ".png");
    }

    /** The host's part for a list: binds the list's RemoteViewsService and shows the factory's rows. */
    private static void fillList(View widget, int widgetId, int listId, Class<? extends RemoteViewsService> service, String label) {
        ListView list = widget.findViewById(listId);
        RemoteViewsService.RemoteViewsFactory factory = WidgetHosts.factory(service, widgetId);
        List<View> rows = new ArrayList<>();
        StringBuilder printed = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            View row = factory.getViewAt(i).apply(widget.getContext(), list);
            rows.add(row);
            printed.append(i == 0 ? "" : "; ").append(WidgetHosts.texts(row));
        }
        System.out.println(label + " (" + rows.size() + ", list " + (list.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + "): " + printed);
        // A launcher's host loads rows lazily through the factory as they come into view; here
        // every row is built up front and handed over in a plain adapter.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int position) { return rows.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return rows.get(position); }
        });
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
