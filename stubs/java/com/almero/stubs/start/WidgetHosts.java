package com.almero.stubs.start;

/*
 * The launcher's and the other apps' part for the widgets' start and tests: registers the stand-in
 * providers (HostProvider) and puts rows into them through their own insert, runs the services that
 * the widgets start, and binds a list's RemoteViewsService as a launcher would.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.almero.stubs.HostProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

public final class WidgetHosts {
    public static final Uri TASKS = Uri.parse("content://com.almero.app.skytodo/tasks");
    public static final Uri WEATHER = Uri.parse("content://com.almero.weather.provider/weatherInfo");
    public static final Uri MY_WIDGET = Uri.parse("content://com.almero.app.provider.mywidget/mywidget");

    /** The running services, one instance of each class as on the device. */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    private WidgetHosts() {
    }

    /** Registers the providers and installs the to-do and calendar apps, with no rows. */
    public static void register(Application app) {
        SERVICES.clear();
        for (String authority : new String[] {"com.android.calendar", "com.android.contacts", "com.almero.app.skytodo",
                "com.almero.weather.provider", "com.almero.app.secret.settings", "skycallmode_set",
                "com.almero.app.provider.mywidget"}) {
            HostProvider.register(authority);
        }
        for (String name : new String[] {"com.almero.app.skytodo", "com.android.calendar"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** The example's rows: two meetings, an "(anniv)" event, a birthday with a phone number, two tasks, the weather. */
    public static void fill(Application app, long todayMidnight) {
        register(app);
        ContentResolver cr = app.getContentResolver();
        long hour = 3600_000L;
        event(cr, "Team meeting", todayMidnight + 11 * hour, todayMidnight + 12 * hour, 0, null);
        event(cr, "Lunch with Mina", todayMidnight + 13 * hour, todayMidnight + 14 * hour, 0, null);
        event(cr, "Wedding day", todayMidnight, todayMidnight + 24 * hour, 1, "(anniv)");
        String monthDay = new java.text.SimpleDateFormat("--MM-dd").format(new java.util.Date(todayMidnight));
        contact(cr, "Kim Minji", "010-1234-5678", monthDay);
        task(cr, "t1", "Buy flowers", utcMidnight(todayMidnight), 1);
        task(cr, "t2", "Call the bank", -1, 0);
        ContentValues weather = new ContentValues();
        weather.put("LocationCode", "cityId:current_location");
        weather.put("CityName", "Seoul");
        weather.put("WeatherIcon", "3");
        weather.put("C_Temperature", "21");
        weather.put("C_DayHighTemperature1", "24");
        weather.put("C_DayLowTemperature1", "15");
        weather.put("C_NightHighTemperature1", "18");
        weather.put("C_NightLowTemperature1", "13");
        cr.insert(WEATHER, weather);
    }

    /** The widgets compare due dates with the local date taken as a UTC midnight. */
    public static long utcMidnight(long localMidnight) {
        return localMidnight + java.util.TimeZone.getDefault().getOffset(localMidnight);
    }

    public static Uri event(ContentResolver cr, String title, long begin, long end, int allDay, String description) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, allDay == 1 ? utcMidnight(begin) : begin);
        v.put(CalendarContract.Events.DTEND, allDay == 1 ? utcMidnight(end) : end);
        v.put(CalendarContract.Events.ALL_DAY, allDay);
        v.put(CalendarContract.Events.DESCRIPTION, description);
        v.put(CalendarContract.Events.EVENT_COLOR, 0xFF4CAF50);
        return cr.insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /** A contact with a name, a phone number and a birthday ("--MM-dd" or "yyyy-MM-dd"). */
    public static long contact(ContentResolver cr, String name, String phone, String birthday) {
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_NAME, "phone");
        long raw = Long.parseLong(cr.insert(ContactsContract.RawContacts.CONTENT_URI, account).getLastPathSegment());
        data(cr, raw, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, null);
        if (phone != null) {
            data(cr, raw, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone, "2");
        }
        data(cr, raw, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, birthday,
                String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
        return raw;
    }

    public static void data(ContentResolver cr, long raw, String mimetype, String data1, String data2) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", data2);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    public static void task(ContentResolver cr, String id, String title, long due, int priority) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("title", title);
        v.put("due", due);
        v.put("priority", priority);
        v.put("listid", "list1");
        cr.insert(TASKS, v);
    }

    /** Runs each service of this app that was started, as the system would, then lets the main looper run. */
    public static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The running instance of a service class, created on first use. */
    public static ServiceController<? extends Service> service(String className) {
        return SERVICES.computeIfAbsent(className, name -> {
            try {
                return Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Binds a list's RemoteViewsService for a widget and loads its data, as the launcher does. */
    public static RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> type, int widgetId) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(type, intent).create().get()
                .onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** The visible texts of a view tree, joined by " | ". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    b.append(b.length() == 0 ? "" : " | ").append(t);
                }
            }
        }
        return b.toString();
    }
}
