package com.almero.stubs.start;

/*
 * Start of the Today app under Robolectric (no part of the app): registers the stand-ins for the
 * other apps' providers, puts a few rows into them through their own insert, launches
 * MainActivity, prints what each card shows and writes target/today.png. Then it opens the
 * settings screen, unchecks the to-do card and shows that MainActivity hides it.
 * Run: mvn -q test -Dtest=TodayStart
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.today.MainActivity;
import com.almero.app.today.R;
import com.almero.app.today.TodayItemSettingActivity;
import com.almero.stubs.HostProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xxhdpi", instrumentedPackages = "com.almero.app.today")
public class TodayStart {

    @Test
    public void start() throws Exception {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 10);
        now.set(Calendar.MINUTE, 30);
        startHosts(now.getTimeInMillis());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        long today = midnight(now);
        insertEvent(resolver, "Team meeting", today + 10 * DateUtils.HOUR_IN_MILLIS + 45 * DateUtils.MINUTE_IN_MILLIS,
                today + 12 * DateUtils.HOUR_IN_MILLIS, null);
        insertEvent(resolver, "Lunch with Jin", today + 11 * DateUtils.HOUR_IN_MILLIS + 30 * DateUtils.MINUTE_IN_MILLIS,
                today + 13 * DateUtils.HOUR_IN_MILLIS, "(anniv)(cake)");
        insertContact(resolver, "Kim Minji", String.format("1990-%02d-%02d", now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), "010-1234-5678");
        insertTask(resolver, "t1", "Buy flowers", 1);
        insertTask(resolver, "t2", "Call the bank", 0);
        insertWeather(resolver, "3", "12", "Seoul");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle(activity);
        System.out.println("Today screen:");
        printCards(activity);
        writePng(activity, "target/today.png");

        shadowOf(activity).clickMenuItem(R.id.main_menu_setting);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        System.out.println("Menu opens " + settings.getComponent().getClassName());
        PreferenceActivity settingActivity = Robolectric.buildActivity(TodayItemSettingActivity.class, settings).setup().get();
        // The third row is the to-do card's check box.
        settingActivity.getListView().performItemClick(null, 2, 0);
        CheckBoxPreference toDo = (CheckBoxPreference) settingActivity.findPreference("preference_to_do");
        System.out.println("Settings: " + toDo.getTitle() + " checked: " + toDo.isChecked());
        controller.pause().resume();
        settle(activity);
        System.out.println("Today screen after the settings:");
        printCards(activity);
    }

    /** Registers the stand-ins and makes the other apps' packages exist; sets the clock. */
    public static void startHosts(long nowMillis) {
        android.os.SystemClock.setCurrentTimeMillis(nowMillis);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String authority : new String[] {"com.android.calendar", "com.android.contacts", "com.almero.app.skytodo",
                "com.almero.weather.provider", "com.almero.app.secret.settings", "skycallmode_set"}) {
            HostProvider.register(authority);
        }
        for (String packageName : new String[] {"com.android.calendar", "com.almero.app.skytodo", "com.almero.weather"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Runs the queued work of every looper (the query handlers' threads too) and draws the screen,
     * twice: the daily view sizes its card while it draws.
     */
    public static void settle(Activity activity) {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    shadowOf(looper).idle();
                }
                // A frame comes every few milliseconds of the looper's clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            draw(activity.getWindow().getDecorView());
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static long midnight(Calendar time) {
        Calendar c = (Calendar) time.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static Uri insertEvent(ContentResolver resolver, String title, long start, long end, String description) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_COLOR, 0xff3070d0);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        return resolver.insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /** A contact with a birthday (yyyy-MM-dd) and, when given, a phone number. */
    public static long insertContact(ContentResolver resolver, String name, String birthday, String phone) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "local");
        long rawId = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values).getLastPathSegment());
        insertData(resolver, rawId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, null);
        insertData(resolver, rawId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, birthday,
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        if (phone != null) {
            insertData(resolver, rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        return rawId;
    }

    public static void insertData(ContentResolver resolver, long rawId, String mimetype, String data1, Integer data2) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, data2);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    public static void insertTask(ContentResolver resolver, String id, String title, int priority) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("listid", "list1");
        values.put("priority", priority);
        resolver.insert(Uri.parse("content://com.almero.app.skytodo/tasks"), values);
    }

    public static void insertWeather(ContentResolver resolver, String code, String temperature, String city) {
        ContentValues values = new ContentValues();
        values.put("LocationCode", "cityId:current_location");
        values.put("CityName", city);
        values.put("WeatherIcon", code);
        values.put("C_Temperature", temperature);
        values.put("C_DayHighTemperature1", "15");
        values.put("C_DayLowTemperature1", "4");
        values.put("C_NightHighTemperature1", "9");
        values.put("C_NightLowTemperature1", "1");
        resolver.insert(Uri.parse("content://com.almero.weather.provider/weatherInfo"), values);
    }

    private static void printCards(Activity activity) {
        System.out.println("  date: " + text(activity, R.id.current_date) + "  time: " + text(activity, R.id.current_time));
        if (shown(activity, R.id.weather_area)) {
            System.out.println("  weather: " + text(activity, R.id.temperature) + " (" + text(activity, R.id.min_temperature)
                    + " / " + text(activity, R.id.max_temperature) + ") " + text(activity, R.id.weather_description));
        }
        if (shown(activity, R.id.schedule_area)) {
            ViewGroup schedule = activity.findViewById(R.id.schedule_contents_layout);
            System.out.println("  schedule: " + drawnText(schedule.getChildAt(0)));
        }
        if (shown(activity, R.id.to_do_area)) {
            System.out.println("  to-do: " + rows((ListView) activity.findViewById(R.id.to_do_list)));
        }
        if (shown(activity, R.id.anniversary_area)) {
            System.out.println("  anniversaries: " + rows((ListView) activity.findViewById(R.id.anniversary_list)));
        }
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of each row of a list, as its adapter binds them. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
        }
        return rows;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The texts a view draws. */
    public static List<String> drawnText(View view) {
        List<String> texts = new ArrayList<>();
        // The anonymous Canvas overrides five drawText and drawTextRun overloads so that each one
        // appends the string it would draw to texts and paints nothing, unlike Android's Canvas,
        // which renders the glyphs into the bitmap. Position and paint are ignored, so the list
        // holds only the strings, in the order the view draws them. Any text drawn through an
        // overload not overridden here still paints and is not recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                texts.add(new String(text, index, count));
            }

            // Only the count chars from index are recorded. The wider context range is dropped,
            // just as Android's Canvas draws only that range and uses the context for shaping
            // alone.
            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x,
                    float y, boolean isRtl, Paint paint) {
                texts.add(new String(text, index, count));
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x,
                    float y, boolean isRtl, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }
        };
        view.draw(canvas);
        return texts;
    }

    private static void writePng(Activity activity, String path) throws Exception {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
