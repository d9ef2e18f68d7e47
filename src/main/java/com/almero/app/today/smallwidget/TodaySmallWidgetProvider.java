/*
 * Builds and restyles a home-screen widget whose daily-view panel is a bitmap drawn here: six
 * hourly grid rows of timed calendar instances, one all-day row fed by holidays, contact dates and
 * all-day instances, and text guides pointing at later events. Broadcasts either start
 * TodaySmallWidgetUpdateService or, for MyWidgetManager.ACTION_MYWIDGET_UPDATE, reach
 * updateWidgetStyle, which recolors one or all widgets through partial RemoteViews updates and
 * redraws the panel with drawDailyView. drawDailyView fills the event lists first, then draws the
 * all-day area, grid, hour labels, event boxes and current-time line in that order, because each
 * later step reads heights and list sizes set earlier.
 */
package com.almero.app.today.smallwidget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Instances;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.app.today.DescriptionInfo;
import com.almero.app.today.R;
import com.almero.app.today.StickerInfo;
import com.almero.app.today.Utils;
import com.almero.app.today.anniversary.HolidayData;
import com.almero.app.today.anniversary.SkyLunarDate;
import com.almero.app.today.anniversary.SkyLunarDateConvert;
import com.almero.app.today.dailyview.Event;
import com.almero.app.today.dailyview.EventGeometry;
import com.almero.app.today.widget.MyWidgetManager;
import com.almero.app.today.widget.MyWidgetManager.WidgetColor;
import com.almero.app.today.widget.TodayWidgetBroadcastReceiverService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The event lists, layouts and geometry are reassigned by every drawDailyView call, while margins,
 * colors and text sizes sit in static fields that keep whatever the latest call in the process
 * wrote.
 */
public class TodaySmallWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "TodaySmallWidgetProvider";

    private static final boolean DEBUG = false;

    /**
     * Height in pixels of the all-day strip above the hour grid: 0 with no all-day events, 50 with
     * one, 100 with two or more. The grid lines, hour labels, event boxes and time line are all
     * shifted down by it.
     */
    private int mAllDayAreaHeight;
    /**
     * Fixed pixel size of the daily-view bitmap; every drawing step lays out against these numbers
     * rather than the widget's measured size.
     */
    private int mDailyViewWidth = 870;
    private int mDailyViewHeight = 555;
    private static int mDailyViewTopMargin;
    private static int mDailyViewLeftMargin;
    private static int mDailyViewRightMargin;
    /**
     * Pixel height of one hour row, read from a dimension in drawDailyView and read again in
     * drawGridBackground; event heights, label spacing and the time line all scale with it.
     */
    private int mCellHeight;
    private int mHoursWidth;
    /**
     * Base value from which drawEvents subtracts whole cell heights to slide event rectangles up
     * into the six visible hour rows.
     */
    private int mDefaultOffset = 1656;

    /**
     * End points for Canvas.drawLines: four floats (x0, y0, x1, y1) per horizontal grid line,
     * seven lines bounding six hour rows, so 28 floats.
     */
    private float[] mLines;

    private static int mGridLineColor;
    private static int mHourTextColor;
    private static int mGuideTextColor;
    /**
     * Twelve-hour labels for the six rows, rebuilt by each drawHours call.
     */
    private static String[] mHourStrs;
    private String mAmString;
    private String mPmString;

    /**
     * mEvents holds timed instances inside the grid window; mAllDayEvents holds holidays, contact
     * dates and today's all-day instances, of which drawAllDayArea draws only the first and counts
     * the rest.
     */
    private ArrayList<Event> mEvents = new ArrayList<Event>();
    private ArrayList<Event> mAllDayEvents = new ArrayList<Event>();
    /**
     * Instances from the end of the grid window to midnight; filled only when the current hour is
     * before 19, and split into all-day and timed lists.
     */
    private ArrayList<Event> mTodayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTodayAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTodayNotAllDayEvents = new ArrayList<Event>();
    /**
     * mTomorrowEvents holds tomorrow's timed instances plus all-day ones starting tomorrow or
     * later; mTomorrowAllDayEvents holds every all-day result of tomorrow's query, including ones
     * that began earlier.
     */
    private ArrayList<Event> mTomorrowEvents = new ArrayList<Event>();
    private ArrayList<Event> mTomorrowAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTomorrowNotAllDayEvents = new ArrayList<Event>();
    /**
     * Instances from the day after tomorrow through three months after that day, split the same
     * way as the today lists.
     */
    private ArrayList<Event> mAfterTomorrowEvents = new ArrayList<Event>();
    private ArrayList<Event> mAfterTomorrowAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mAfterTomorrowNotAllDayEvents = new ArrayList<Event>();

    private EventGeometry mEventGeometry;

    private static float mHoursTextSize;

    /**
     * The moment drawDailyView began, in the current timezone; drawHours, drawEvents and
     * drawCurrentTimeLine each derive the visible window from its hour, so they agree only while
     * it is left unchanged.
     */
    private Time mTime;

    /**
     * Synthetic ids for events that do not come from the calendar provider.
     * CUSTOM_EVENT_ID_CONTACT and CUSTOM_EVENT_ID_CONTACT_BIRTHDAY share -3, so the birthday check
     * in getEventLayout also matches anything tagged with the public contact id.
     */
    public static final long CUSTOM_EVENT_ID_CONTACT = -3L;
    private static final long CUSTOM_EVENT_ID_CONTACT_BIRTHDAY = -3L;
    private static final long CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY = -4L;
    private static final long CUSTOM_EVENT_ID_CONTACT_OTHER = -7L;
    private static final long CUSTOM_EVENT_ID_CONTACT_CUSTOM = -8L;
    private static final long CUSTOM_EVENT_ID_HOLIDAY = -2L;
    public static final long CUSTOM_EVENT_ID_TO_DO = -6L;

    /**
     * Alias of the computed column 19 of EVENT_PROJECTION.
     */
    private static final String DISPLAY_AS_ALLDAY = "dispAllday";

    /**
     * Contact events are read from ContactsContract.Data; the comments beside the projection match
     * the INDEX_ constants. DATA14 is read as a lunar flag: drawDailyView treats 1 as a lunar date
     * in a normal month and 2 as a lunar date in a leap month.
     */
    private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI;
    private static final String[] CONTACTS_ANNIVERSARY_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Event.TYPE, // 0
        ContactsContract.CommonDataKinds.Event.START_DATE, // 1
        ContactsContract.Data.CONTACT_ID, // 2
        ContactsContract.Contacts.DISPLAY_NAME, // 3
        ContactsContract.RawContacts.ACCOUNT_TYPE, // 4
        ContactsContract.RawContacts.SOURCE_ID, // 5
        ContactsContract.Data.DATA14, // 6
        ContactsContract.Contacts.HAS_PHONE_NUMBER, // 7
        ContactsContract.CommonDataKinds.Event.LABEL, // 8
    };
    private static final int INDEX_TYPE = 0;
    private static final int INDEX_START_DATE = 1;
    private static final int INDEX_CONTACT_ID = 2;
    private static final int INDEX_DISPLAY_NAME = 3;
    private static final int INDEX_ACCOUNT_TYPE = 4;
    private static final int INDEX_SOURCE_ID = 5;
    private static final int INDEX_LUNAR_FLAG = 6;
    private static final int INDEX_HAS_PHONE_NUMBER = 7;
    private static final int INDEX_LABEL = 8;
    /**
     * Two alternatives, each a mimetype plus a GLOB on data1: the standard contact event mimetype
     * with a solar month-day pattern, or the lunar-event mimetype with a lunar month-day pattern.
     */
    private static final String CONTACTS_ANNIVERSARY_SELECTION =
            "(mimetype=? and data1 GLOB ?) or (mimetype=? and data1 GLOB ?)";
    /**
     * Sorted by the stored date string, then by name, so same-day rows come out alphabetically.
     */
    private static final String CONTACTS_ANNIVERSARY_SORT_ORDER = "data1 asc, display_name asc";

    private static final String[] CALENDAR_ANNIVERSARY_PROJECTION = new String[] {
        Instances.EVENT_ID, // 0
        Instances.TITLE, // 1
        Instances.ALL_DAY, // 2
        Instances.BEGIN, // 3
        Instances.END, // 4
        Instances.START_DAY, // 5
        Instances.END_DAY, // 6
    };

    /**
     * Character budget for title plus location in one event box; getEventLayout gives the location
     * only what the title leaves.
     */
    private static final int MAX_EVENT_TEXT_LEN = 500;

    /**
     * Per-index cache of text layouts, replaced by a fresh array at the start of drawAllDayArea
     * and of drawEvents, so within one pass each slot is built once.
     */
    private StaticLayout[] mLayouts = null;

    private static int mEventTextColor;
    private static float mEventTextSize;
    private int mAllDayEventRectHeight;

    /**
     * Six hour rows in the grid; one all-day row is 50 pixels, with a 1 pixel gap around the box
     * inside it.
     */
    private static int DAILY_VIEW_HOUR_RANGE = 6;
    private static int ALL_DAY_EVENT_RECT_HEIGHT = 50;
    private static int ALL_DAY_EVENT_MARGIN = 1;

    /**
     * With a stroke of 2, the floor and ceiling of half the stroke are both 1, so drawEventRect
     * insets the drawn rectangle by one more pixel on each side.
     */
    private static int EVENT_RECT_STROKE_WIDTH = 2;
    private static int EVENT_RECT_TOP_MARGIN = 1;
    private static int EVENT_RECT_LEFT_MARGIN = 1;
    private static int EVENT_RECT_RIGHT_MARGIN = 1;
    private static int EVENT_RECT_BOTTOM_MARGIN = 1;

    /**
     * Minimum on-screen height in pixels for a timed event; drawDailyView turns it into a minimum
     * duration for Event.computePositions.
     */
    private static float MIN_EVENT_HEIGHT = 24;
    /**
     * System property value read in drawDailyView; together with Utils.isSecretApp it decides
     * whether the daily view is replaced by the secret panel.
     */
    private int mSecretModeFlag;

    /**
     * Column 19 is an SQL expression, ALL_DAY=1 OR (END-BEGIN)>=86400000, exposed as dispAllday,
     * so instances lasting a full day or more count as all-day even when not flagged as such.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
        Instances.TITLE, // 0
        Instances.EVENT_LOCATION, // 1
        Instances.ALL_DAY, // 2
        Instances.DISPLAY_COLOR, // 3
        Instances.EVENT_TIMEZONE, // 4
        Instances.EVENT_ID, // 5
        Instances.BEGIN, // 6
        Instances.END, // 7
        Instances._ID, // 8
        Instances.START_DAY, // 9
        Instances.END_DAY, // 10
        Instances.START_MINUTE, // 11
        Instances.END_MINUTE, // 12
        Instances.HAS_ALARM, // 13
        Instances.RRULE, // 14
        Instances.RDATE, // 15
        Instances.SELF_ATTENDEE_STATUS, // 16
        Instances.ORGANIZER, // 17
        Instances.GUESTS_CAN_MODIFY, // 18
        Instances.ALL_DAY + "=1" + " OR (" + Instances.END + "-"
                + Instances.BEGIN + ")>=" + DateUtils.DAY_IN_MILLIS + " AS "
                + DISPLAY_AS_ALLDAY, // 19
        Instances.DESCRIPTION, // 20
    };

    /**
     * Column positions in EVENT_PROJECTION; column 8 (Instances._ID) has no constant here.
     */
    private static final int PROJECTION_TITLE_INDEX = 0;
    private static final int PROJECTION_LOCATION_INDEX = 1;
    private static final int PROJECTION_ALL_DAY_INDEX = 2;
    private static final int PROJECTION_COLOR_INDEX = 3;
    private static final int PROJECTION_TIMEZONE_INDEX = 4;
    private static final int PROJECTION_EVENT_ID_INDEX = 5;
    private static final int PROJECTION_BEGIN_INDEX = 6;
    private static final int PROJECTION_END_INDEX = 7;
    private static final int PROJECTION_START_DAY_INDEX = 9;
    private static final int PROJECTION_END_DAY_INDEX = 10;
    private static final int PROJECTION_START_MINUTE_INDEX = 11;
    private static final int PROJECTION_END_MINUTE_INDEX = 12;
    private static final int PROJECTION_HAS_ALARM_INDEX = 13;
    private static final int PROJECTION_RRULE_INDEX = 14;
    private static final int PROJECTION_RDATE_INDEX = 15;
    private static final int PROJECTION_SELF_ATTENDEE_STATUS_INDEX = 16;
    private static final int PROJECTION_ORGANIZER_INDEX = 17;
    private static final int PROJECTION_GUESTS_CAN_INVITE_OTHERS_INDEX = 18;
    private static final int PROJECTION_DISPLAY_AS_ALLDAY = 19;
    private static final int PROJECTION_DESCRIPTION_INDEX = 20;

    /**
     * Last WidgetColor applied per widget id, written by updateWidgetStyle. Being static, it
     * outlives a single provider instance within the process.
     */
    public static HashMap<Integer, WidgetColor> mWidgetColors = new HashMap<Integer, WidgetColor>();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared with equals on the intent's action, so the intent must carry one.
        String action = intent.getAction();

        // On the standard update broadcast the update service is started right away through a
        // PendingIntent, and the same PendingIntent is scheduled to repeat.
        if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
            Intent it = new Intent(context, TodayWidgetBroadcastReceiverService.class);

            // Request code 0 and no flags give the same PendingIntent for each broadcast, so the
            // repeating alarm set below replaces the earlier one instead of adding another.
            PendingIntent pi = PendingIntent.getService(context, 0, it, 0);
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, e.getMessage());
            }

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // First run at the current time, then every 10 * 60 * 1000 = 600000 ms (ten minutes);
            // RTC_WAKEUP wakes the device for it.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10 * 60 * 1000, pi);
        }

        // Style-change broadcast: only widgets of this provider are restyled, identified by the
        // widget_id extra.
        if (action.equals(MyWidgetManager.ACTION_MYWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName todayWidget = new ComponentName(context, TodaySmallWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);

            // widget_id defaults to -1, which stops processing below; applyall lets a widget id
            // not owned by this provider still push the style to all of this provider's widgets.
            int appWidgetId = intent.getIntExtra("widget_id", -1);
            boolean hasAppWidget = false;
            boolean applyAll = intent.getBooleanExtra("applyall", false);

            for (int i=0; i<appWidgetIds.length; i++) {
                if (appWidgetIds[i] == appWidgetId) {
                    hasAppWidget = true;
                    break;
                }
            }

            // Returns without calling super.onReceive, so no standard dispatch happens for a
            // rejected style broadcast.
            if (appWidgetId == -1 || (!hasAppWidget && !applyAll)) {
                return;
            }

            // update_target picks which parts updateWidgetStyle recolors: 0, 1, 2 or 3; the
            // default -1 matches none of them.
            int updateTarget = intent.getIntExtra("update_target", -1);

            this.updateWidgetStyle(context, appWidgetId, hasAppWidget, applyAll, updateTarget, intent);

        } else {

            // Every other action, including the standard update handled above, starts
            // TodaySmallWidgetUpdateService.
            Intent it = new Intent(context, TodaySmallWidgetUpdateService.class);
            context.startService(it);
        }

        // The base class dispatches standard widget actions to onUpdate, onDeleted and the others;
        // for an update broadcast onUpdate starts the update service once more.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widget ids are not passed on; the service is started with an empty intent.
        Intent it = new Intent(context, TodaySmallWidgetUpdateService.class);
        context.startService(it);
    }

    /**
     * 위젯 스타일을 변경한다.
     */
    private void updateWidgetStyle(Context context, int widgetId, boolean myWidget,
            boolean applyAll, int updateTarget, Intent intent) {

        // A single RemoteViews gathers every setter; in apply-all mode the same object is reused
        // for each widget, so later setters for a view follow the earlier ones queued for previous
        // widgets.
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.today_widget_4x5_main);

        // Apply-all restyles every widget of this provider except the requesting one when it
        // belongs here, each with its own values from MyWidgetManager.getWidgetValues; widgets
        // with no stored values are skipped.
        if (applyAll) {
            int[] appWidgetIds = wm.getAppWidgetIds(
                    new ComponentName(context, TodaySmallWidgetProvider.class));
            for (int wid : appWidgetIds) {
                if (myWidget && wid == widgetId)
                    continue;

                WidgetColor wc = MyWidgetManager.getWidgetValues(context, wid, intent);
                if (wc != null) {
                    if (mWidgetColors != null) {
                        mWidgetColors.put(wid, wc);
                    }
                    view.setInt(R.id.background_layout, "setBackgroundColor", wc.getBg1());

                    view.setTextColor(R.id.current_date, wc.getText1());

                    // weather
                    int tranparency = Utils.getTransparency(wc.getText1());
                    view.setInt(R.id.weather_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.weather_label, wc.getText1());
                    // Icons are recolored by multiplying their pixels with the text color, so
                    // light icon artwork takes on that color.
                    view.setImageViewBitmap(R.id.weather_update_button,
                            this.getColoredBitmap(context, R.drawable.ic_refresh_nor_w, wc.getText1()));

                    // Picks the white or the black refresh icon from the text color.
                    setProgressImage(view, wc.getText1());

                    view.setTextColor(R.id.weather_loading_message, wc.getText1());
                    view.setTextColor(R.id.current_location_setting_text, wc.getText1());
                    view.setTextColor(R.id.no_weather_info_message, wc.getText1());
                    view.setTextColor(R.id.temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.temperature_icon,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_weather_temperature, wc.getText1()));
                    view.setTextColor(R.id.min_temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.min_max_temperature_divider,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_divider, wc.getText1()));
                    view.setTextColor(R.id.max_temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.current_location_icon,
                            this.getColoredBitmap(context, R.drawable.today_ic_place, wc.getText1()));
                    view.setTextColor(R.id.location, wc.getText1());
                    // The divider is a solid bitmap filled with the text color rather than a
                    // tinted drawable.
                    setCurrentLocationWeatherDescriptionDividerColor(context, view, R.id.current_location_weather_description_divider, wc.getText1());

                    view.setTextColor(R.id.weather_description, wc.getText1());
                    // Uses the icon name stored for this widget id; nothing is set when none was
                    // stored.
                    setWeatherIconColor(context, wc, view, wid);

                    // daily view
                    view.setInt(R.id.daily_view_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.daily_view_label, wc.getText1());
                    view.setImageViewBitmap(R.id.daily_view_event_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_event_text, wc.getText1());

                    // Redraws the whole daily-view bitmap with the new color, which queries the
                    // calendar and contacts providers again.
                    drawDailyView(context, wc, view, widgetId);


                    // to-do
                    view.setInt(R.id.to_do_header_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.to_do_label, wc.getText1());
                    view.setImageViewBitmap(R.id.to_do_task_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_task_text, wc.getText1());

                    // anniversary
                    view.setInt(R.id.anniversary_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.annivesary_label, wc.getText1());
                    view.setImageViewBitmap(R.id.anniversary_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_anniversary_text, wc.getText1());

                    // outline
                    view.setInt(R.id.outline_top, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_bottom, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_left, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_right, "setBackgroundColor", wc.getOutline1());

                    // outline cover
                    int coverPadding = 3 - wc.getOutlineWidth();
                    if (coverPadding < 0) {
                        coverPadding = 0;
                    }

                    // Each cover is padded only on the side facing the widget's inside.
                    view.setViewPadding(R.id.outline_top_cover, 0, 0, 0, coverPadding);
                    view.setViewPadding(R.id.outline_bottom_cover, 0, coverPadding, 0, 0);
                    view.setViewPadding(R.id.outline_left_cover, 0, 0, coverPadding, 0);
                    view.setViewPadding(R.id.outline_right_cover, coverPadding, 0, 0, 0);

                    // divider
                    view.setInt(R.id.weather_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.daily_view_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.to_do_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.anniversary_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    // Secret mode.
                    view.setTextColor(R.id.daily_view_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.daily_view_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                    view.setTextColor(R.id.to_do_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.to_do_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                    view.setTextColor(R.id.anniversary_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.anniversary_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                    // Each widget gets a partial update, then its to-do and anniversary
                    // collections are told to reload so their rows pick up the new colors.
                    wm.partiallyUpdateAppWidget(wid, view);
                    wm.notifyAppWidgetViewDataChanged(wid, R.id.today_4x5_widget_to_do_list);
                    wm.notifyAppWidgetViewDataChanged(wid, R.id.today_4x5_widget_anniversary_list);
                }
            }

        } else {
            // Single-widget path: the values are looked up for the requested widget only, and
            // updateTarget limits what is touched.
            WidgetColor wc = MyWidgetManager.getWidgetValues(context, widgetId, intent);
            if (wc != null) {
                if (mWidgetColors != null) {
                    mWidgetColors.put(widgetId, wc);
                }

                // Target 0 changes only the background color.
                if (updateTarget == 0) {
                    view.setInt(R.id.background_layout, "setBackgroundColor", wc.getBg1());

                } else if (updateTarget == 1) {
                    view.setInt(R.id.background_layout, "setBackgroundColor", wc.getBg1());

                    view.setTextColor(R.id.current_date, wc.getText1());

                    // weather
                    int tranparency = Utils.getTransparency(wc.getText1());
                    view.setInt(R.id.weather_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.weather_label, wc.getText1());
                    view.setImageViewBitmap(R.id.weather_update_button,
                            this.getColoredBitmap(context, R.drawable.ic_refresh_nor_w, wc.getText1()));

                    setProgressImage(view, wc.getText1());

                    view.setTextColor(R.id.weather_loading_message, wc.getText1());
                    view.setTextColor(R.id.current_location_setting_text, wc.getText1());
                    view.setTextColor(R.id.no_weather_info_message, wc.getText1());
                    view.setTextColor(R.id.temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.temperature_icon,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_weather_temperature, wc.getText1()));
                    view.setTextColor(R.id.min_temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.min_max_temperature_divider,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_divider, wc.getText1()));
                    view.setTextColor(R.id.max_temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.current_location_icon,
                            this.getColoredBitmap(context, R.drawable.today_ic_place, wc.getText1()));
                    view.setTextColor(R.id.location, wc.getText1());
                    setCurrentLocationWeatherDescriptionDividerColor(context, view, R.id.current_location_weather_description_divider, wc.getText1());

                    view.setTextColor(R.id.weather_description, wc.getText1());
                    setWeatherIconColor(context, wc, view, widgetId);

                    // daily view
                    view.setInt(R.id.daily_view_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.daily_view_label, wc.getText1());
                    view.setImageViewBitmap(R.id.daily_view_event_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_event_text, wc.getText1());

                    drawDailyView(context, wc, view, widgetId);


                    // to-do
                    view.setInt(R.id.to_do_header_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.to_do_label, wc.getText1());
                    view.setImageViewBitmap(R.id.to_do_task_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_task_text, wc.getText1());

                    // anniversary
                    view.setInt(R.id.anniversary_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.annivesary_label, wc.getText1());
                    view.setImageViewBitmap(R.id.anniversary_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_anniversary_text, wc.getText1());

                    // Secret mode.
                    view.setTextColor(R.id.daily_view_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.daily_view_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                    view.setTextColor(R.id.to_do_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.to_do_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                    view.setTextColor(R.id.anniversary_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.anniversary_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                } else if (updateTarget == 2) {
                    view.setInt(R.id.outline_top, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_bottom, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_left, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_right, "setBackgroundColor", wc.getOutline1());

                    // divider
                    int tranparency = Utils.getTransparency(wc.getText1());
                    view.setInt(R.id.weather_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.daily_view_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.to_do_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.anniversary_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                } else if (updateTarget == 3) {
                    view.setInt(R.id.background_layout, "setBackgroundColor", wc.getBg1());
                    view.setTextColor(R.id.current_date, wc.getText1());

                    // weather
                    int tranparency = Utils.getTransparency(wc.getText1());
                    view.setInt(R.id.weather_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.weather_label, wc.getText1());
                    view.setImageViewBitmap(R.id.weather_update_button,
                            this.getColoredBitmap(context, R.drawable.ic_refresh_nor_w, wc.getText1()));

                    setProgressImage(view, wc.getText1());

                    view.setTextColor(R.id.weather_loading_message, wc.getText1());
                    view.setTextColor(R.id.current_location_setting_text, wc.getText1());
                    view.setTextColor(R.id.no_weather_info_message, wc.getText1());
                    view.setTextColor(R.id.temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.temperature_icon,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_weather_temperature, wc.getText1()));
                    view.setTextColor(R.id.min_temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.min_max_temperature_divider,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_divider, wc.getText1()));
                    view.setTextColor(R.id.max_temperature, wc.getText1());
                    view.setImageViewBitmap(R.id.current_location_icon,
                            this.getColoredBitmap(context, R.drawable.today_ic_place, wc.getText1()));
                    view.setTextColor(R.id.location, wc.getText1());
                    setCurrentLocationWeatherDescriptionDividerColor(context, view, R.id.current_location_weather_description_divider, wc.getText1());

                    view.setTextColor(R.id.weather_description, wc.getText1());
                    setWeatherIconColor(context, wc, view, widgetId);

                    // deily view
                    view.setInt(R.id.daily_view_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.daily_view_label, wc.getText1());
                    view.setImageViewBitmap(R.id.daily_view_event_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_event_text, wc.getText1());

                    drawDailyView(context, wc, view, widgetId);

                    // to-do
                    view.setInt(R.id.to_do_header_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.to_do_label, wc.getText1());
                    view.setImageViewBitmap(R.id.to_do_task_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_task_text, wc.getText1());

                    // anniversary
                    view.setInt(R.id.anniversary_title_layout, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*7/100));

                    view.setTextColor(R.id.annivesary_label, wc.getText1());
                    view.setImageViewBitmap(R.id.anniversary_add_button,
                            this.getColoredBitmap(context, R.drawable.ic_add_nor_2_w, wc.getText1()));
                    view.setTextColor(R.id.no_anniversary_text, wc.getText1());

                    view.setInt(R.id.background_layout, "setBackgroundColor", wc.getBg1());
                    view.setInt(R.id.outline_top, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_bottom, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_left, "setBackgroundColor", wc.getOutline1());
                    view.setInt(R.id.outline_right, "setBackgroundColor", wc.getOutline1());

                    // outline cover
                    int coverPadding = 3 - wc.getOutlineWidth();
                    if (coverPadding < 0) {
                        coverPadding = 0;
                    }

                    view.setViewPadding(R.id.outline_top_cover, 0, 0, 0, coverPadding);
                    view.setViewPadding(R.id.outline_bottom_cover, 0, coverPadding, 0, 0);
                    view.setViewPadding(R.id.outline_left_cover, 0, 0, coverPadding, 0);
                    view.setViewPadding(R.id.outline_right_cover, coverPadding, 0, 0, 0);

                    // divider
                    view.setInt(R.id.weather_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.daily_view_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.to_do_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    view.setInt(R.id.anniversary_divider, "setBackgroundColor",
                            Utils.getColorTransparencyIsApplied(wc.getText1(), tranparency*40/100));

                    // Secret mode.
                    view.setTextColor(R.id.daily_view_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.daily_view_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                    view.setTextColor(R.id.to_do_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.to_do_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                    view.setTextColor(R.id.anniversary_secret_text, wc.getText1());
                    view.setImageViewBitmap(R.id.anniversary_secret_image,
                            this.getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, wc.getText1()));

                }
            }
            // Sent even when no values were found or the target matched nothing; the RemoteViews
            // then carries no actions.
            wm.partiallyUpdateAppWidget(widgetId, view);
        }

        // In apply-all mode this reloads the requesting widget's lists too, in addition to those
        // reloaded inside the loop.
        wm.notifyAppWidgetViewDataChanged(widgetId, R.id.today_4x5_widget_to_do_list);
        wm.notifyAppWidgetViewDataChanged(widgetId, R.id.today_4x5_widget_anniversary_list);
    }

    /**
     * Returns a new ARGB_8888 copy of a bitmap drawable tinted with color, or null when the
     * resource is not a BitmapDrawable, has no bitmap, has zero size or any exception occurs.
     */
    private Bitmap getColoredBitmap(Context context, int drawableResId, int color) {
        Canvas c = new Canvas();
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);

        try {
            BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(drawableResId);
            Bitmap orig = bd.getBitmap();

            if (orig != null && orig.getWidth() > 0 && orig.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
                // MULTIPLY multiplies each channel of a pixel with the color, alpha included: a
                // white opaque pixel becomes the color itself, black stays black, and a color with
                // alpha 128 leaves an opaque pixel about half transparent.
                p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                c.setBitmap(bitmap);
                c.drawBitmap(orig, 0, 0, p);
                return bitmap;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Only the exact value Color.WHITE, opaque white, shows the white icon; any other color, even
     * a slightly translucent white, shows the black one.
     */
    private void setProgressImage(RemoteViews va, int color) {

        if (color == Color.WHITE) {
            va.setViewVisibility(R.id.weather_refresh_icon_white, View.VISIBLE);
            va.setViewVisibility(R.id.weather_refresh_icon_black, View.GONE);
        } else {
            va.setViewVisibility(R.id.weather_refresh_icon_black, View.VISIBLE);
            va.setViewVisibility(R.id.weather_refresh_icon_white, View.GONE);
        }
    }

    private void setCurrentLocationWeatherDescriptionDividerColor(Context context, RemoteViews view, int viewId, int color) {
        // A 2 pixel wide bitmap, 13 dp tall converted to pixels, filled entirely with the color.
        Bitmap bm = Bitmap.createBitmap(2, Utils.convertDpToPixelInt(context, 13f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(color);
        view.setImageViewBitmap(viewId, bm);
    }

    private void setWeatherIconColor(Context context, WidgetColor wc, RemoteViews view, int widgetId) {
        SharedPreferences sp = Utils.getSharedPreferences(context);
        // The key ends with the widget id, so each widget keeps its own icon name.
        String iconName = sp.getString("preference_weather_icon_resource_file_name_" + widgetId, null);
        if (iconName != null) {
            int iconId = R.drawable.widget_weather_icon_01;

            try {
                // Resolves the stored name to a resource id by reflection on R.drawable; when the
                // field is missing or unreadable the exceptions are swallowed and
                // widget_weather_icon_01 stays.
                iconId = R.drawable.class.getField(iconName).getInt(null);
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (NoSuchFieldException e) {
            }

            view.setImageViewBitmap(R.id.weather_icon, this.getColoredBitmap(context, iconId, wc.getText1()));
        }
    }

    /**
     * Collects today's all-day items, the grid window's timed instances and later instances into
     * the fields, draws the panel into an 870x555 bitmap, and sets the panel's visibility on the
     * given RemoteViews. The steps below run in order because later drawing reads the list sizes
     * and heights computed earlier.
     */
    public void drawDailyView(Context context, WidgetColor wc, RemoteViews view, int widgetId) {

        // These static fields are overwritten on each call; drawGridBackground, drawHours,
        // drawEvents and drawCurrentTimeLine read them afterwards.
        mDailyViewTopMargin = context.getResources().getDimensionPixelSize(R.dimen.today_widget_4x5_daily_view_top_margin);
        mDailyViewLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_left_margin);
        mDailyViewRightMargin = context.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_right_margin);
        mHoursWidth = context.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_hours_width);
        mHoursTextSize = context.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_hours_text_size);
        mCellHeight = context.getResources().getDimensionPixelSize(R.dimen.today_widget_4x5_daily_view_cell_height);

        // Grid lines, hour labels and guide text all take the widget's text color; without widget
        // values the default text color is used.
        if (wc != null) {
            mGridLineColor = wc.getText1();
            mHourTextColor = wc.getText1();
            mGuideTextColor = wc.getText1();

        } else {
            mGridLineColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
            mHourTextColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
            mGuideTextColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
        }
        mEventTextColor = context.getResources().getColor(R.color.today_widget_daily_view_event_text_color);

        // Fixed strings used by drawHours, not taken from the locale.
        mAmString = "AM";
        mPmString = "PM";

        // Snapshot of now; the hour in it fixes the six-hour window for every drawing step.
        mTime = new Time();
        mTime.timezone = Time.getCurrentTimezone();
        mTime.setToNow();

        Bitmap b = Bitmap.createBitmap(mDailyViewWidth, mDailyViewHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas();
        c.setBitmap(b);

        // Create Holiday events.
        mAllDayEvents = new ArrayList<Event>();
        // Today at 00:00:00 in the default Time zone; its normalized millis give both the Calendar
        // date and the start of holiday events.
        Time today = new Time();
        today.setToNow();
        today.hour = 0;
        today.minute = 0;
        today.second = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today.normalize(true));
        // Calendar.MONTH is zero-based, hence the + 1, so currentDate holds year, month 1-12 and
        // day.
        int[] currentDate = new int[] {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
        String holidaySolar = HolidayData.getHolidaySolar_ko(context, currentDate);
        String holidayLunar = HolidayData.getHolidayLunar_ko(context, currentDate);
        // A non-empty solar holiday name becomes one all-day event with the holiday id, spanning
        // today 00:00 to tomorrow 00:00 and minutes 0 to 1440.
        if (holidaySolar.length() > 0) {
            Event horidayeEvent = new Event();
            horidayeEvent.id = CUSTOM_EVENT_ID_HOLIDAY;
            horidayeEvent.title = holidaySolar;
            horidayeEvent.allDay = true;
            horidayeEvent.color = context.getResources().getColor(R.color.holiday_event_color);
            horidayeEvent.startMillis = today.normalize(true);
            horidayeEvent.startDay = Time.getJulianDay(today.normalize(true), today.gmtoff);
            horidayeEvent.startTime = 0;

            Time tomorrow = new Time();
            tomorrow.setToNow();
            // normalize rolls overflowing fields forward, so the last day of a month plus one
            // becomes day 1 of the next month.
            tomorrow.monthDay++;
            tomorrow.hour = 0;
            tomorrow.minute = 0;
            tomorrow.second = 0;
            horidayeEvent.endMillis = tomorrow.normalize(true);
            horidayeEvent.endDay = Time.getJulianDay(tomorrow.normalize(true), tomorrow.gmtoff);

            int endTimeMinute;
            // 24 * 60 = 1440, the end of the day in minutes.
            endTimeMinute = 1440;
            horidayeEvent.endTime = endTimeMinute;

            if ((horidayeEvent.startDay <= horidayeEvent.endDay)
                    || (horidayeEvent.endDay >= horidayeEvent.startDay)) {
                mAllDayEvents.add(horidayeEvent);
            }
        }

        // The lunar holiday name is handled the same way, so a day with both names yields two
        // all-day events.
        if (holidayLunar.length() > 0) {

            Event horidayeEvent = new Event();
            horidayeEvent.id = CUSTOM_EVENT_ID_HOLIDAY;
            horidayeEvent.title = holidayLunar;
            horidayeEvent.allDay = true;
            horidayeEvent.color = context.getResources().getColor(R.color.holiday_event_color);
            horidayeEvent.startMillis = today.normalize(true);
            horidayeEvent.startDay = Time.getJulianDay(today.normalize(true), today.gmtoff);
            horidayeEvent.startTime = 0;
            Time tomorrow = new Time();
            tomorrow.setToNow();
            tomorrow.monthDay++;
            tomorrow.hour = 0;
            tomorrow.minute = 0;
            tomorrow.second = 0;
            horidayeEvent.endMillis = tomorrow.normalize(true);
            horidayeEvent.endDay = Time.getJulianDay(tomorrow.normalize(true), tomorrow.gmtoff);

            int endTimeMinute;
            endTimeMinute = 1440;
            horidayeEvent.endTime = endTimeMinute;

            if ((horidayeEvent.startDay <= horidayeEvent.endDay)
                    || (horidayeEvent.endDay >= horidayeEvent.startDay)) {

                mAllDayEvents.add(horidayeEvent);
            }
        }

        // Create anniversary events from contacts.
        String timeZone = Time.getCurrentTimezone();
        Time dayRangeStartTime = new Time(timeZone);
        dayRangeStartTime.setToNow();
        dayRangeStartTime.hour = 0;
        dayRangeStartTime.minute = 0;
        dayRangeStartTime.second = 0;
        // Today's Julian day; dayRangeEnd equals it, so the range check further down admits only
        // contact events that cover today.
        int dayRangeStart = Time.getJulianDay(dayRangeStartTime.toMillis(true), dayRangeStartTime.gmtoff);
        int dayRangeEnd = dayRangeStart;

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayRangeStartTime.normalize(true));

        Cursor contactsAnniversaryCursor;
        // Three passes, for today, tomorrow and the day after; calendar advances one day at the
        // end of each pass.
        for (int day = 0; day < 3; day++) {

            currentDate = new int[] {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};

            SkyLunarDate sldInput = new SkyLunarDate();
            sldInput.solarYear = (short) currentDate[0];
            sldInput.solarMonth = (byte) currentDate[1];
            sldInput.solarDay = (byte) currentDate[2];
            // Called with the solar fields filled in; the lunar month, day, year and leap flag are
            // read from sldInput afterwards.
            SkyLunarDateConvert.convertDate(sldInput, true);

            String filterSolar;
            String filterLunar;
            // Builds a GLOB pattern with two-digit month and day, so month 3 day 5 gives *-03-05*
            // and month 12 day 25 gives *-12-25*; the leading * matches stored dates with or
            // without a year.
            if ((currentDate[1] > 9) && (currentDate[2] > 9)) {
                filterSolar = "*-" + currentDate[1] + "-" + currentDate[2] + "*";
            } else if ((currentDate[1] > 9) && (currentDate[2] <= 9)) {
                filterSolar = "*-" + currentDate[1] + "-0" + currentDate[2] + "*";
            } else if ((currentDate[1] <= 9) && (currentDate[2] > 9)) {
                filterSolar = "*-0" + currentDate[1] + "-" + currentDate[2] + "*";
            } else {
                filterSolar = "*-0" + currentDate[1] + "-0" + currentDate[2] + "*";
            }
            // The same zero padding for the lunar month and day, used against the lunar-event
            // rows.
            if ((sldInput.lunarMonth > 9) && (sldInput.lunarDay > 9)) {
                filterLunar = "*-" + sldInput.lunarMonth + "-" + sldInput.lunarDay + "*";
            } else if ((sldInput.lunarMonth > 9) && (sldInput.lunarDay <= 9)) {
                filterLunar = "*-" + sldInput.lunarMonth + "-0" + sldInput.lunarDay + "*";
            } else if ((sldInput.lunarMonth <= 9) && (sldInput.lunarDay > 9)) {
                filterLunar = "*-0" + sldInput.lunarMonth + "-" + sldInput.lunarDay + "*";
            } else {
                filterLunar = "*-0" + sldInput.lunarMonth + "-0" + sldInput.lunarDay + "*";
            }
            contactsAnniversaryCursor= null;
            try {
            // A failed query is only logged; the cursor stays null and this day contributes
            // nothing.
            contactsAnniversaryCursor = context.getContentResolver().query(CONTACTS_ANNIVERSARY_CONTENT_URI, CONTACTS_ANNIVERSARY_PROJECTION,
                    CONTACTS_ANNIVERSARY_SELECTION, new String[] {
                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, filterSolar,
                    "vnd.almero.cursor.item/lunar_event", filterLunar},
                    CONTACTS_ANNIVERSARY_SORT_ORDER);
            } catch (Exception e) {
                Log.e(TAG, "contacts anniversary query error!!!");
            }
            if (contactsAnniversaryCursor != null) {
                Log.d(TAG, "contactsAnniversaryCursor.getCount() = " + contactsAnniversaryCursor.getCount());
                try {
                    while (contactsAnniversaryCursor.moveToNext()) {
                        Event anniversayEvent = new Event();
                        String contactsAnniversaryName = contactsAnniversaryCursor.getString(INDEX_DISPLAY_NAME);
                        String contactsAnniversaryDate = contactsAnniversaryCursor.getString(INDEX_START_DATE);
                        int contactsAnniversaryType = contactsAnniversaryCursor.getInt(INDEX_TYPE);
                        int contactsAnniversaryLunar = contactsAnniversaryCursor.getInt(INDEX_LUNAR_FLAG);
                        String contactsAnniversaryCustomLabel = contactsAnniversaryCursor.getString(INDEX_LABEL);

                        // Rows with an empty date are skipped entirely.
                        if (!TextUtils.isEmpty(contactsAnniversaryDate)) {

                            // Birthday, anniversary and other types get fixed ids and a localized
                            // suffix; any other type uses the row's custom label as the suffix.
                            if (contactsAnniversaryType == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                anniversayEvent.id = CUSTOM_EVENT_ID_CONTACT_BIRTHDAY;
                                anniversayEvent.title = contactsAnniversaryName + " " + context.getResources().getString(R.string.contacts_anniversary_birthday);
                            } else if (contactsAnniversaryType == CommonDataKinds.Event.TYPE_ANNIVERSARY) {
                                anniversayEvent.id = CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY;
                                anniversayEvent.title = contactsAnniversaryName + " " + context.getResources().getString(R.string.contacts_anniversary_anniversary);
                            } else if (contactsAnniversaryType == CommonDataKinds.Event.TYPE_OTHER) {
                                anniversayEvent.id = CUSTOM_EVENT_ID_CONTACT_OTHER;
                                anniversayEvent.title = contactsAnniversaryName + " " + context.getResources().getString(R.string.contacts_anniversary_other);
                            } else {
                                anniversayEvent.id = CUSTOM_EVENT_ID_CONTACT_CUSTOM;
                                anniversayEvent.contactsAnniveraryCustomLabel = contactsAnniversaryCustomLabel;
                                anniversayEvent.title = contactsAnniversaryName + " " + anniversayEvent.contactsAnniveraryCustomLabel;
                            }
                            anniversayEvent.allDay = true;
                            anniversayEvent.color = context.getResources().getColor(R.color.contact_anniversary_color);

                            // A date stored without a year begins with '-', so the code puts the
                            // year 1970 in place of the first character: --03-05 becomes
                            // 1970-03-05 and parses as a normal date.
                            if (contactsAnniversaryDate.charAt(0) == '-') {
                                contactsAnniversaryDate = Integer.toString(1970) + contactsAnniversaryDate.substring(1);
                            }

                            // Parsed with the pattern yyyy-MM-dd; a ParseException skips the row
                            // through the catch below.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = new Date();
                            Calendar calendarCS = Calendar.getInstance();
                            calendarCS.clear();
                            try {
                                calendarCS.setTimeInMillis(formatter.parse(contactsAnniversaryDate).getTime());
                                // Rows whose stored year lies after the current year are skipped.
                                if (currentDate[0] < calendarCS.get(Calendar.YEAR)) {
                                    continue;
                                }

                                // For lunar rows in the current year, a stored month later than
                                // the current solar month is skipped.
                                if (((contactsAnniversaryLunar == 1) || (contactsAnniversaryLunar == 2))
                                        && (currentDate[0] == calendarCS.get(Calendar.YEAR))
                                        && (currentDate[1] < calendarCS.get(Calendar.MONTH) + 1)) {
                                    continue;
                                }

                                // Lunar rows take the previous year when today's converted lunar
                                // year is behind the solar year, e.g. solar year Y with lunar year
                                // Y-1; solar rows simply take the current year.
                                if ((contactsAnniversaryLunar == 1) || (contactsAnniversaryLunar == 2)) {
                                    if (currentDate[0] > sldInput.lunarYear) {
                                        calendarCS.set(Calendar.YEAR, currentDate[0] - 1);
                                    } else {
                                        calendarCS.set(Calendar.YEAR, currentDate[0]);
                                    }
                                } else {
                                    calendarCS.set(Calendar.YEAR, currentDate[0]);
                                }

                            } catch (ParseException e) {
                                continue;
                            }

                            Time time = new Time();
                            time.timezone = Time.TIMEZONE_UTC;

                            // Only lunar birthdays are kept; other lunar types leave the loop
                            // here.
                            if ((contactsAnniversaryLunar == 1) || (contactsAnniversaryLunar == 2)) {

                                if (contactsAnniversaryType != CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                    continue;
                                }
                                SkyLunarDate sld = new SkyLunarDate();
                                // Flag 1 is shown only when today is not in a leap lunar month,
                                // flag 2 only when it is; the stored month and day are then
                                // converted to a solar date.
                                if (contactsAnniversaryLunar == 1) {

                                    if (sldInput.isLeapMonth) {
                                        continue;
                                    }
                                    sld.lunarYear = (short) calendarCS.get(Calendar.YEAR);
                                    sld.lunarMonth = (byte) (calendarCS.get(Calendar.MONTH) + 1);
                                    sld.lunarDay = (byte) calendarCS.get(Calendar.DAY_OF_MONTH);
                                    sld.isLeapMonth = false;
                                    // Called with the lunar fields filled in; the solar fields are
                                    // read afterwards.
                                    SkyLunarDateConvert.convertDate(sld, false);

                                } else {
                                    if (!sldInput.isLeapMonth) {
                                        continue;
                                    }
                                    sld.lunarYear = (short) calendarCS.get(Calendar.YEAR);
                                    sld.lunarMonth = (byte) (calendarCS.get(Calendar.MONTH) + 1);
                                    sld.lunarDay = (byte) calendarCS.get(Calendar.DAY_OF_MONTH);
                                    sld.isLeapMonth = true;

                                    SkyLunarDateConvert.convertDate(sld, false);

                                }

                                time.year = sld.solarYear;
                                time.month = sld.solarMonth - 1;
                                time.monthDay = sld.solarDay;
                                time.hour = 0;
                                time.minute = 0;
                                time.second = 0;
                                anniversayEvent.startMillis = time.normalize(true);

                                // calendarCS moves to the converted solar date so that the end
                                // date below is derived from it.
                                calendarCS.set(sld.solarYear, sld.solarMonth - 1, sld.solarDay);

                            } else {
                                time.year = calendarCS.get(Calendar.YEAR);
                                time.month = calendarCS.get(Calendar.MONTH);
                                time.monthDay = calendarCS.get(Calendar.DAY_OF_MONTH);
                                time.hour = 0;
                                time.minute = 0;
                                time.second = 0;
                                anniversayEvent.startMillis = time.normalize(true);
                            }

                            // The end is the following day at 00:00 UTC, so each contact event
                            // spans exactly one day.
                            calendarCS.add(Calendar.DAY_OF_MONTH, 1);
                            time.year = calendarCS.get(Calendar.YEAR);
                            time.month = calendarCS.get(Calendar.MONTH);
                            time.monthDay = calendarCS.get(Calendar.DAY_OF_MONTH);
                            anniversayEvent.endMillis = time.normalize(true);
                            anniversayEvent.startTime = 0;
                            anniversayEvent.endTime = 1440;

                            // Julian days are computed in UTC, where gmtoff is 0, matching the UTC
                            // fields used for the millis.
                            Time anniversayEventEndTime = new Time();
                            anniversayEventEndTime.timezone = Time.TIMEZONE_UTC;
                            anniversayEventEndTime.set(anniversayEvent.startMillis);
                            anniversayEvent.startDay = Time.getJulianDay(anniversayEvent.startMillis, anniversayEventEndTime.gmtoff);

                            anniversayEventEndTime.set(anniversayEvent.endMillis);
                            anniversayEvent.endDay = Time.getJulianDay(anniversayEvent.endMillis, anniversayEventEndTime.gmtoff);

                            // An end of exactly midnight past the start day is pulled back one
                            // day: start on day J with end at J+1 00:00 gives endDay J+1, then J,
                            // so the event sits on a single day.
                            if (anniversayEventEndTime.hour * 60 + anniversayEventEndTime.minute == 0 &&
                                    anniversayEvent.endDay > anniversayEvent.startDay) {
                                 --anniversayEvent.endDay;
                             }

                            // Kept only if the event overlaps dayRangeStart..dayRangeEnd, which is
                            // today alone.
                            if (anniversayEvent.startDay <= dayRangeEnd
                                    && anniversayEvent.endDay >= dayRangeStart) {
                                mAllDayEvents.add(anniversayEvent);
                            }

                        }
                    }
                } finally {
                    // The cursor is closed in finally even when rows are skipped with continue.
                    contactsAnniversaryCursor.close();
                }
            }

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Create events from Calendar Provider.
        Cursor eventCursor = null;

        // The grid shows six hours; the query window matches the rows drawHours labels.
        try {
            long beginTime;
            long endTime;
            Time eventTime = new Time();
            eventTime.set(System.currentTimeMillis());

            // From hour 20 on, hour + 5 exceeds 24, and the window is fixed at 18:00:01 to
            // 23:59:59 so it never runs into tomorrow.
            if (eventTime.hour <= 23 && eventTime.hour + 5 > 24) {
                eventTime.hour = 18;
                eventTime.minute = 0;
                eventTime.second = 1;
                beginTime = eventTime.normalize(true);

                eventTime.hour = 23;
                eventTime.minute = 59;
                eventTime.second = 59;
                endTime = eventTime.normalize(true);

            } else {
                Time currentTime = new Time();
                currentTime.set(System.currentTimeMillis());

                // Otherwise the window runs from one hour before now to four hours after: at 14:30
                // it is 13:00:01 to 18:59:59. At hour 0, hour - 1 normalizes to 23:00:01 of the
                // previous day and the end to 04:59:59 today.
                currentTime.hour--;
                currentTime.minute = 0;
                currentTime.second = 1;
                beginTime = currentTime.normalize(true);

                currentTime.hour += 5;
                currentTime.minute = 59;
                currentTime.second = 59;
                endTime = currentTime.normalize(true);
            }

            // Instances.CONTENT_URI with begin and end appended as path segments returns the
            // expanded instances overlapping that range.
            Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, beginTime);
            ContentUris.appendId(builder, endTime);

            String where = null;
            String[] whereArgs = null;
            String orderBy = Instances.BEGIN + " ASC";
            // No selection, so instances from every visible calendar are returned, earliest begin
            // first.
            eventCursor = context.getContentResolver().query(
                    builder.build(), EVENT_PROJECTION, where, whereArgs, orderBy);

        } catch (Exception e) {
            Log.e(TAG, "event query error!!!");
        }

        ArrayList<Event> events = new ArrayList<Event>();
        if (eventCursor != null) {

            if (eventCursor.getCount() > 0) {

                while (eventCursor.moveToNext()) {
                    Event e = new Event();

                    e.setId(eventCursor.getLong(PROJECTION_EVENT_ID_INDEX));
                    e.setColor(eventCursor.getInt(PROJECTION_COLOR_INDEX));
                    e.setTitle(eventCursor.getString(PROJECTION_TITLE_INDEX));

                    // A null or blank title is replaced by the localized no-title string before
                    // drawing.
                    if ((e.getTitle() == null) || e.getTitle().trim().equals("")) {
                        e.setTitle(context.getResources().getString(R.string.daily_view_no_event_title));
                    }

                    e.setLocation(eventCursor.getString(PROJECTION_LOCATION_INDEX));
                    e.setAllDay(eventCursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                    e.setStartDay(eventCursor.getInt(PROJECTION_START_DAY_INDEX));
                    e.setEndDay(eventCursor.getInt(PROJECTION_END_DAY_INDEX));
                    e.setStartTime(eventCursor.getInt(PROJECTION_START_MINUTE_INDEX));
                    e.setEndTime(eventCursor.getInt(PROJECTION_END_MINUTE_INDEX));
                    e.setStartMillis(eventCursor.getLong(PROJECTION_BEGIN_INDEX));
                    e.setEndMillis(eventCursor.getLong(PROJECTION_END_INDEX));

                    // Applying sticker feature.
                    String sticker = eventCursor.getString(PROJECTION_DESCRIPTION_INDEX);
                    // The description is parsed by StickerInfo for a sticker name, which
                    // drawSticker later draws inside the event box.
                    if (sticker != null) {
                        DescriptionInfo di = new DescriptionInfo();
                        StickerInfo.getInstance().getDescriptionInfo(sticker, di);

                        e.sticker = di.getSticker();
                    }

                    events.add(e);
                }
            }

            eventCursor.close();
        }

        // Second query over today 00:00:01 to 23:59:59, used only for all-day candidates.
        Cursor allDayEventCursor = null;
        try {
            long beginTime;
            long endTime;
            Time allDayEventTime = new Time();
            allDayEventTime.set(System.currentTimeMillis());

            allDayEventTime.set(System.currentTimeMillis());
            allDayEventTime.hour = 0;
            allDayEventTime.minute = 0;
            allDayEventTime.second = 1;
            beginTime = allDayEventTime.normalize(true);
            allDayEventTime.hour = 23;
            allDayEventTime.minute = 59;
            allDayEventTime.second = 59;
            endTime = allDayEventTime.normalize(true);

            Uri.Builder allDayEventBuilder = Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(allDayEventBuilder, beginTime);
            ContentUris.appendId(allDayEventBuilder, endTime);

            String allDayEventWhere = null;
            String[] allDayEventWhereArgs = null;
            String allDayEventOrderBy = Instances.BEGIN + " ASC";
            allDayEventCursor = context.getContentResolver().query(
                    allDayEventBuilder.build(), EVENT_PROJECTION, allDayEventWhere, allDayEventWhereArgs, allDayEventOrderBy);

        } catch (Exception e) {
            Log.e(TAG, "event query error!!!");
        }
        ArrayList<Event> allDayEvents = new ArrayList<Event>();

        if (allDayEventCursor != null) {
            if (allDayEventCursor.getCount() > 0) {
                while (allDayEventCursor.moveToNext()) {
                    Event e = new Event();

                    e.setId(allDayEventCursor.getLong(PROJECTION_EVENT_ID_INDEX));
                    // Only this query passes the color through Utils.getDisplayColorFromColor; the
                    // other queries keep the raw display color.
                    e.setColor(Utils.getDisplayColorFromColor(allDayEventCursor.getInt(PROJECTION_COLOR_INDEX)));

                    e.setTitle(allDayEventCursor.getString(PROJECTION_TITLE_INDEX));
                    if ((e.getTitle() == null) || e.getTitle().trim().equals("")) {
                        e.setTitle(context.getResources().getString(R.string.daily_view_no_event_title));
                    }

                    e.setLocation(allDayEventCursor.getString(PROJECTION_LOCATION_INDEX));
                    e.setAllDay(allDayEventCursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                    e.setStartDay(allDayEventCursor.getInt(PROJECTION_START_DAY_INDEX));
                    e.setEndDay(allDayEventCursor.getInt(PROJECTION_END_DAY_INDEX));
                    e.setStartTime(allDayEventCursor.getInt(PROJECTION_START_MINUTE_INDEX));
                    e.setEndTime(allDayEventCursor.getInt(PROJECTION_END_MINUTE_INDEX));
                    e.setStartMillis(allDayEventCursor.getLong(PROJECTION_BEGIN_INDEX));
                    e.setEndMillis(allDayEventCursor.getLong(PROJECTION_END_INDEX));

                    // Applying sticker feature.
                    String sticker = allDayEventCursor.getString(PROJECTION_DESCRIPTION_INDEX);
                    if (sticker != null) {
                        DescriptionInfo di = new DescriptionInfo();
                        StickerInfo.getInstance().getDescriptionInfo(sticker, di);

                        e.sticker = di.getSticker();
                    }

                    allDayEvents.add(e);
                }
            }
            allDayEventCursor.close();
        }

        // Only instances not drawn as all-day go into the grid; all-day ones from the window query
        // are dropped.
        mEvents = new ArrayList<Event>();
        if (events != null) {
            for (Event e : events) {
                if (!e.drawAsAllday()) {
                    mEvents.add(e);
                }
            }

            // Converts the minimum pixel height into a duration: with a 60 pixel cell (1 pixel per
            // minute) 24 pixels is 24 minutes, 1440000 ms; with an 80 pixel cell it is 18 minutes,
            // 1080000 ms.
            long minimumDurationMillis = (long)(MIN_EVENT_HEIGHT*DateUtils.MINUTE_IN_MILLIS/(mCellHeight/60.0f));
            Event.computePositions(mEvents, minimumDurationMillis);
        }

        // All-day instances are kept when startDay <= today <= endDay; todayDaySeconds holds a
        // Julian day, not seconds.
        if (allDayEvents != null) {
            Time todayTime = new Time();
            todayTime.set(System.currentTimeMillis());

            todayTime.hour = 0;
            todayTime.minute = 0;
            todayTime.second = 0;
            int todayDaySeconds = Time.getJulianDay(todayTime.normalize(true), todayTime.gmtoff);
            for (Event e : allDayEvents) {
                if (e.drawAsAllday() && (e.startDay - todayDaySeconds) <= 0
                        && (e.endDay - todayDaySeconds) >= 0) {
                    mAllDayEvents.add(e);
                }
            }
        }

        // Upcoming events for the rest of today, tomorrow and later.

        Cursor eventCursor2 = null;
        ArrayList<Event> events2 = new ArrayList<Event>();
        Time startTime2 = new Time();
        startTime2.set(System.currentTimeMillis());

        // Skipped from hour 19 on, because the grid window then already reaches 23:59:59.
        if (startTime2.hour < 19) {
            try {
                long beginTime2;
                long endTime2;
                // Starts where the grid window ends: at 14:30 it covers 19:00:01 to 23:59:59, and
                // at hour 0 it covers 05:00:01 to 23:59:59.
                startTime2.hour += 5;
                startTime2.minute = 0;
                startTime2.second = 1;
                beginTime2 = startTime2.normalize(true);

                startTime2.hour = 23;
                startTime2.minute = 59;
                startTime2.second = 59;
                endTime2 = startTime2.normalize(true);

                Uri.Builder builder2 = Instances.CONTENT_URI.buildUpon();
                ContentUris.appendId(builder2, beginTime2);
                ContentUris.appendId(builder2, endTime2);

                String where2 = null;
                String[] whereArgs2 = null;
                String orderBy2 = Instances.BEGIN + " ASC";
                eventCursor2 = context.getContentResolver().query(
                        builder2.build(), EVENT_PROJECTION, where2, whereArgs2, orderBy2);

                // Unlike the earlier queries, the rows are read inside the try and the cursor is
                // closed in finally.
                if (eventCursor2 != null) {
                    if (eventCursor2.getCount() > 0) {
                        while (eventCursor2.moveToNext()) {

                            Event e2 = new Event();
                            e2.setId(eventCursor2.getLong(PROJECTION_EVENT_ID_INDEX));
                            e2.setColor(eventCursor2.getInt(PROJECTION_COLOR_INDEX));

                            e2.setTitle(eventCursor2.getString(PROJECTION_TITLE_INDEX));
                            if ((e2.getTitle() == null) || e2.getTitle().trim().equals("")) {
                                e2.setTitle(context.getResources().getString(R.string.daily_view_no_event_title));
                            }

                            e2.setLocation(eventCursor2.getString(PROJECTION_LOCATION_INDEX));
                            e2.setAllDay(eventCursor2.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                            e2.setStartDay(eventCursor2.getInt(PROJECTION_START_DAY_INDEX));
                            e2.setEndDay(eventCursor2.getInt(PROJECTION_END_DAY_INDEX));
                            e2.setStartTime(eventCursor2.getInt(PROJECTION_START_MINUTE_INDEX));
                            e2.setEndTime(eventCursor2.getInt(PROJECTION_END_MINUTE_INDEX));
                            e2.setStartMillis(eventCursor2.getLong(PROJECTION_BEGIN_INDEX));
                            e2.setEndMillis(eventCursor2.getLong(PROJECTION_END_INDEX));
                            events2.add(e2);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "today event query error!!!");
            } finally {
                if (eventCursor2 != null) {
                    eventCursor2.close();
                }
            }
        }
        mTodayEvents = new ArrayList<Event>();
        mTodayAllDayEvents = new ArrayList<Event>();
        mTodayNotAllDayEvents = new ArrayList<Event>();

        // Every result goes into mTodayEvents and also into exactly one of the all-day or timed
        // lists.
        if (events2 != null) {
            for (Event e2 : events2) {
                mTodayEvents.add(e2);
                if (e2.drawAsAllday()) {
                    mTodayAllDayEvents.add(e2);
                } else {
                    mTodayNotAllDayEvents.add(e2);
                }
            }
        }

        Cursor eventCursor3 = null;
        ArrayList<Event> events3 = new ArrayList<Event>();

        Time startTime3 = new Time();
        try {
            startTime3.set(System.currentTimeMillis());
            // Tomorrow's window, 00:00:01 to 23:59:59; normalize carries the day into the next
            // month or year.
            startTime3.monthDay++;
            startTime3.hour = 0;
            startTime3.minute = 0;
            startTime3.second = 1;
            long beginTime;
            long endTime;
            beginTime = startTime3.normalize(true);
            startTime3.hour = 23;
            startTime3.minute = 59;
            startTime3.second = 59;
            endTime = startTime3.normalize(true);

            Uri.Builder builder3 = Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder3, beginTime);
            ContentUris.appendId(builder3, endTime);

            String where3 = null;
            String[] whereArgs3 = null;
            String orderBy3 = Instances.BEGIN + " ASC";

            eventCursor3 = context.getContentResolver().query(
                    builder3.build(), EVENT_PROJECTION, where3, whereArgs3, orderBy3);
            if (eventCursor3 != null) {
                if (eventCursor3.getCount() > 0) {
                     while (eventCursor3.moveToNext()) {

                         Event e3 = new Event();

                         e3.setId(eventCursor3.getLong(PROJECTION_EVENT_ID_INDEX));
                         e3.setColor(eventCursor3.getInt(PROJECTION_COLOR_INDEX));

                         e3.setTitle(eventCursor3.getString(PROJECTION_TITLE_INDEX));
                         if ((e3.getTitle() == null) || e3.getTitle().trim().equals("")) {
                             e3.setTitle(context.getResources().getString(R.string.daily_view_no_event_title));
                         }

                         e3.setLocation(eventCursor3.getString(PROJECTION_LOCATION_INDEX));
                         e3.setAllDay(eventCursor3.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                         e3.setStartDay(eventCursor3.getInt(PROJECTION_START_DAY_INDEX));
                         e3.setEndDay(eventCursor3.getInt(PROJECTION_END_DAY_INDEX));
                         e3.setStartTime(eventCursor3.getInt(PROJECTION_START_MINUTE_INDEX));
                         e3.setEndTime(eventCursor3.getInt(PROJECTION_END_MINUTE_INDEX));
                         e3.setStartMillis(eventCursor3.getLong(PROJECTION_BEGIN_INDEX));
                         e3.setEndMillis(eventCursor3.getLong(PROJECTION_END_INDEX));
                         events3.add(e3);
                     }
                  }
             }

        } catch (Exception e) {
            Log.e(TAG, "tomorrow event query error!!!");
        } finally {
            if (eventCursor3 != null) {
                    eventCursor3.close();
            }
        }
        mTomorrowEvents = new ArrayList<Event>();
        mTomorrowAllDayEvents = new ArrayList<Event>();
        mTomorrowNotAllDayEvents = new ArrayList<Event>();

        // Timed results always count as tomorrow's events; all-day results count only when they
        // start tomorrow or later.
        if (events3 != null) {
            for (Event e3 : events3) {
                if (e3.drawAsAllday()) {
                    // startTime3 still holds the normalized tomorrow at 23:59:59, so julianDay,
                    // one day less, is today's Julian day in mTime's offset.
                    int julianDay = Time.getJulianDay(startTime3.toMillis(false),mTime.gmtoff) - 1;
                    // The four alternatives reduce to tomorrow <= startDay and tomorrow <= endDay,
                    // i.e. the event begins no earlier than tomorrow; all-day events begun earlier
                    // still land in mTomorrowAllDayEvents.
                    if (((julianDay + 1) < e3.startDay && (julianDay + 1) == e3.endDay)
                            || ((julianDay + 1) < e3.startDay && (julianDay + 1) < e3.endDay)
                            || ((julianDay + 1) == e3.startDay && (julianDay + 1) == e3.endDay)
                            || ((julianDay + 1) == e3.startDay && (julianDay + 1) < e3.endDay)) {
                        mTomorrowEvents.add(e3);
                        mTomorrowAllDayEvents.add(e3);
                    } else {
                        mTomorrowAllDayEvents.add(e3);
                    }
                } else {
                    mTomorrowEvents.add(e3);
                    mTomorrowNotAllDayEvents.add(e3);
                }
            }
        }

        Cursor eventCursor4 = null;
        ArrayList<Event> events4 = new ArrayList<Event>();
        try {
            Time startTime4;
            long beginTime;
            long endTime;
            startTime4 = new Time();
            startTime4.set(System.currentTimeMillis());
            // The window starts on the day after tomorrow at 00:00:01.
            startTime4.monthDay += 2;
            startTime4.hour = 0;
            startTime4.minute = 0;
            startTime4.second = 1;
            beginTime = startTime4.normalize(true);

            // Ends three months after that day at 23:59:59; normalize absorbs overflow, so a start
            // on the 31st of a month whose third-following month has 30 days ends on day 1 of the
            // month after.
            startTime4.month += 3;
            startTime4.hour = 23;
            startTime4.minute = 59;
            startTime4.second = 59;
            endTime = startTime4.normalize(true);

            Uri.Builder builder4 = Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder4, beginTime);
            ContentUris.appendId(builder4, endTime);

            String where4 = null;
            String[] whereArgs4 = null;
            String orderBy4 = Instances.BEGIN + " ASC";

            eventCursor4 = context.getContentResolver().query(
                    builder4.build(), EVENT_PROJECTION, where4, whereArgs4, orderBy4);
            if (eventCursor4 != null) {
                if (eventCursor4.getCount() > 0) {
                     while (eventCursor4.moveToNext()) {

                         Event e4 = new Event();

                         e4.setId(eventCursor4.getLong(PROJECTION_EVENT_ID_INDEX));
                         e4.setColor(eventCursor4.getInt(PROJECTION_COLOR_INDEX));

                         e4.setTitle(eventCursor4.getString(PROJECTION_TITLE_INDEX));
                         if ((e4.getTitle() == null) || e4.getTitle().trim().equals("")) {
                             e4.setTitle(context.getResources().getString(R.string.daily_view_no_event_title));
                         }

                         e4.setLocation(eventCursor4.getString(PROJECTION_LOCATION_INDEX));
                         e4.setAllDay(eventCursor4.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                         e4.setStartDay(eventCursor4.getInt(PROJECTION_START_DAY_INDEX));
                         e4.setEndDay(eventCursor4.getInt(PROJECTION_END_DAY_INDEX));
                         e4.setStartTime(eventCursor4.getInt(PROJECTION_START_MINUTE_INDEX));
                         e4.setEndTime(eventCursor4.getInt(PROJECTION_END_MINUTE_INDEX));
                         e4.setStartMillis(eventCursor4.getLong(PROJECTION_BEGIN_INDEX));
                         e4.setEndMillis(eventCursor4.getLong(PROJECTION_END_INDEX));
                         events4.add(e4);
                     }
                  }
             }

        } catch (Exception e) {
            Log.e(TAG, "after tomorrow event query error!!!");
        } finally {
            if (eventCursor4 != null) {
                eventCursor4.close();
            }
        }
        mAfterTomorrowEvents = new ArrayList<Event>();
        mAfterTomorrowAllDayEvents = new ArrayList<Event>();
        mAfterTomorrowNotAllDayEvents = new ArrayList<Event>();

        if (events4 != null) {
            for (Event e4 : events4) {
                mAfterTomorrowEvents.add(e4);
                if (e4.drawAsAllday()) {
                    mAfterTomorrowAllDayEvents.add(e4);
                } else {
                    mAfterTomorrowNotAllDayEvents.add(e4);
                }
            }
        }

        // Hour height and minimum event height drive the pixel rectangles computed in drawEvents.
        mEventGeometry = new EventGeometry();
        mEventGeometry.setMinEventHeight(MIN_EVENT_HEIGHT);
        mEventGeometry.setHourHeight(mCellHeight);

        Paint p = new Paint();

        Rect r = new Rect();
        // One all-day event takes one 50 pixel row; two or more take two rows, the second holding
        // the +N count.
        if (mAllDayEvents.size() <= 1) {
            mAllDayAreaHeight = ALL_DAY_EVENT_RECT_HEIGHT * mAllDayEvents.size();
        } else {
            mAllDayAreaHeight = ALL_DAY_EVENT_RECT_HEIGHT + ALL_DAY_EVENT_RECT_HEIGHT;
        }

        // Drawn before the grid so the grid starts below the strip height set above.
        if (mAllDayEvents.size() > 0) {
            drawAllDayArea(context, r, c, p);
        }

        // 그리드와 이벤트를 그린다.
        drawGridBackground(context, r, c, p);
        // Something is drawn in the grid only when at least one list has events.
        if ((mAllDayEvents.size() != 0) || (mEvents.size() != 0)
                || (mTodayEvents.size() != 0) || (mTomorrowEvents.size() != 0)
                || (mAfterTomorrowEvents.size() != 0)) {

            // With nothing today but events on later days, a centered message and tomorrow's count
            // are drawn instead of hours and boxes; with a 80 pixel cell they sit at 80*6/2 = 240
            // and 80*6/3*2 = 320.
            if ((mAllDayEvents.size() == 0)
                    && (mEvents.size() == 0)
                    && (mTodayEvents.size() == 0)
                    && ((mTomorrowEvents.size() > 0) || (mAfterTomorrowEvents.size() > 0))) {

                Paint nextEventGuideTextPaint = new Paint();
                nextEventGuideTextPaint.setTextSize(context.getResources().getDimensionPixelSize(
                        R.dimen.daily_view_next_event_guide_text_size));
                nextEventGuideTextPaint.setColor(mGuideTextColor);
                nextEventGuideTextPaint.setTextAlign(Paint.Align.CENTER);
                nextEventGuideTextPaint.setAntiAlias(true);
                c.drawText(context.getString(R.string.daily_view_today_no_event_message),
                         mDailyViewWidth/2, mCellHeight*DAILY_VIEW_HOUR_RANGE/2, nextEventGuideTextPaint);

                if (mTomorrowEvents.size() > 0) {
                    c.drawText(context.getString(R.string.daily_view_tomorrow_event_guide_message,
                            mTomorrowEvents.size()), mDailyViewWidth/2, mCellHeight*DAILY_VIEW_HOUR_RANGE/3*2, nextEventGuideTextPaint);
                }

            } else {
                drawHours(r, c, p);

                // Passes today's Julian day so EventGeometry lays out against today; the top
                // argument is not used by drawEvents.
                drawEvents(context, Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff), 0, c, p);

                drawCurrentTimeLine(r, c, p);
            }

        }

        // Secret mode
        if (Build.MODEL.toString().contains("890")) {
            // Which system property is read depends on whether Build.MODEL contains 890; both
            // default to 0 when unset.
            mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
        } else {
            mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
        }

        // With a flag of 0 and the calendar authority reported by Utils.isSecretApp, the daily
        // view is hidden and the secret panel shown instead.
        if ((mSecretModeFlag == 0) && Utils.isSecretApp(context, CalendarContract.AUTHORITY)) {
            view.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
            view.setViewVisibility(R.id.daily_view_no_event_layout, View.GONE);
            view.setViewVisibility(R.id.daily_view, View.GONE);
            view.setViewVisibility(R.id.daily_view_secret, View.VISIBLE);

        } else {

            view.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);

            // With every list empty the no-event layout replaces the bitmap, which was drawn but
            // is not attached.
            if ((mAllDayEvents.size() == 0) && (mEvents.size() == 0)
                    && (mTodayEvents.size() == 0) && (mTomorrowEvents.size() == 0)
                    && (mAfterTomorrowEvents.size() == 0)) {
                view.setViewVisibility(R.id.daily_view_no_event_layout, View.VISIBLE);
                view.setViewVisibility(R.id.daily_view, View.GONE);

            } else {
                view.setViewVisibility(R.id.daily_view_no_event_layout, View.GONE);
                view.setViewVisibility(R.id.daily_view, View.VISIBLE);
                view.setImageViewBitmap(R.id.daily_view, b);
            }
        }

    }

    /**
     * Draws the line at the top of the strip, the first all-day event as a full-width box and,
     * with more than one, a +N count below it.
     */
    private void drawAllDayArea(Context context, Rect r, Canvas c, Paint p) {
        p.setColor(mGridLineColor);
        p.setAntiAlias(true);
        c.drawLine(0, mDailyViewTopMargin, mDailyViewWidth, mDailyViewTopMargin, p);

        Time firstDay = new Time();
        firstDay.timezone = Time.getCurrentTimezone();
        firstDay.setToNow();
        // First and last Julian day are both today, so the clamps below keep any multi-day event
        // within today.
        int firstJulianDay = Time.getJulianDay(firstDay.toMillis(false), firstDay.gmtoff);
        int lastJulianDay = firstJulianDay + 1 - 1;

        mLayouts = new StaticLayout[mAllDayEvents.size()];
        int numRects = mAllDayEvents.size();
        for (int i = 0; i < numRects; i++) {
            // Only index 0 is drawn; the remaining all-day events appear only in the count.
            if (i < 1) {
                Event event = mAllDayEvents.get(i);
                int startDay = event.startDay;
                int endDay = event.endDay;

                if  (startDay < firstJulianDay) {
                    startDay = firstJulianDay;
                }
                if  (endDay > lastJulianDay) {
                    endDay = lastJulianDay;
                }

                int startIndex = startDay - firstJulianDay;
                int endIndex = endDay - firstJulianDay;

                // The box spans from just right of the hours column to 1 pixel short of the bitmap
                // edge; with i = 0 its top is the top margin plus 1 and its bottom 49 pixels
                // lower.
                event.left = mHoursWidth + ALL_DAY_EVENT_MARGIN;
                event.top = mDailyViewTopMargin + (ALL_DAY_EVENT_RECT_HEIGHT * i) + ALL_DAY_EVENT_MARGIN;
                event.right = mDailyViewWidth - ALL_DAY_EVENT_MARGIN;
                event.bottom = event.top + ALL_DAY_EVENT_RECT_HEIGHT - ALL_DAY_EVENT_MARGIN;

                Paint eventTextPaint = new Paint();
                eventTextPaint.setTextSize(20);
                eventTextPaint.setTextAlign(Paint.Align.LEFT);
                eventTextPaint.setAntiAlias(true);

                // The text paint serves as both box paint and text paint, so drawEventRect leaves
                // its style and alpha set before the layout copies it.
                Rect rf = drawEventRect(event, c, eventTextPaint, eventTextPaint, (int) event.top, (int) event.bottom);
                drawSticker(context, c, event.sticker, rf);

                // The rectangle passed here has already been narrowed by drawSticker when a
                // sticker was drawn.
                StaticLayout layout = getEventLayout(mLayouts, i, event, eventTextPaint, rf);
                drawEventText(context, layout, rf, c, rf.top, rf.bottom, false);

            }
        }

        if (mAllDayEvents.size() > 1) {
            Paint allDayExtraCountTextPaint = new Paint();
            allDayExtraCountTextPaint.setColor(mHourTextColor);
            allDayExtraCountTextPaint.setTextSize(mHoursTextSize);

            p.setTextAlign(Paint.Align.CENTER);
            p.setAntiAlias(true);

            // With three all-day events the text is +2; when the locale country is KR a unit
            // string is appended.
            String text = "+" + (mAllDayEvents.size()-1);
            String lc = context.getResources().getConfiguration().locale.getCountry();

            if (lc.equals("KR")) {
                text += context.getResources().getString(R.string.daily_view_event_unit);
            }

            // Baseline at the top margin plus one row plus 50/3*2 = 32 pixels (integer division),
            // inside the second row.
            c.drawText(text, mHoursWidth, mDailyViewTopMargin + ALL_DAY_EVENT_RECT_HEIGHT + (ALL_DAY_EVENT_RECT_HEIGHT/3*2), allDayExtraCountTextPaint);
        }
    }

    /**
     * Draws a 25x25 sticker icon near the top left of the event box and moves rf.left right by 25,
     * so the text laid out afterwards starts further in.
     */
    private void drawSticker(Context context, Canvas c, String sticker, Rect rf) {

        if (sticker != null) {
            // A sticker equal to StickerInfo's name at index 0 is not drawn.
            if (!TextUtils.equals(sticker, StickerInfo.getInstance().getName(0))) {
                Drawable stickerDrawable = StickerInfo.getInstance().getDrawable(context, sticker, true);
                // The icon takes the grid color's alpha, so it fades together with the rest of the
                // panel.
                stickerDrawable.setAlpha(Color.alpha(mGridLineColor));

                int iconWidth = 25;
                int iconHeight = 25;
                // Drawn only when the box is more than 25 pixels wide and tall: a 30 pixel wide
                // box qualifies, a 20 pixel wide one does not.
                if (rf.left != rf.right && rf.top != rf.bottom &&
                        rf.left + iconWidth < rf.right && rf.top + iconHeight < rf.bottom) {
                    int left = rf.left + 12;
                    int top = rf.top + 3;
                    stickerDrawable.setBounds(left, top, left + iconWidth, top + iconHeight);
                    stickerDrawable.draw(c);

                    rf.left += iconWidth;
                }
            }
        }
    }

    /**
     * Fills or outlines the event's rectangle on the canvas and returns the inner text rectangle,
     * built from the event's bounds and the fixed margins.
     */
    private Rect drawEventRect(Event event, Canvas c, Paint p, Paint eventTextPaint, int visibleTop,
            int visibleBot) {

        Rect r = new Rect();
        r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN, visibleTop);
        r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN, visibleBot);
        r.left = (int) event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int) event.right;

        int color = event.color;
        // Invited events are drawn as an outline only; declined events get a declined shade and
        // fall through to the default fill-and-stroke.
        switch (event.selfAttendeeStatus) {
        case Attendees.ATTENDEE_STATUS_INVITED:
            p.setStyle(Paint.Style.STROKE);
            break;
        case Attendees.ATTENDEE_STATUS_DECLINED:
            color = Utils.getDeclinedColorFromColor(color);
        default:
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            break;
        }

        p.setAntiAlias(false);
        // Insets by half the stroke so the 2 pixel stroke stays inside the box: event bounds
        // 50..300 by 100..200 draw at left 52, top 102, right 299, bottom 198.
        int floorHalfStroke = (int)Math.floor(EVENT_RECT_STROKE_WIDTH / 2.0f);
        int ceilHalfStroke = (int)Math.ceil(EVENT_RECT_STROKE_WIDTH / 2.0f);
        r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, visibleTop);
        r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke,
                visibleBot);
        if (!event.allDay) {
            r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, visibleTop);
            r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN
                    - ceilHalfStroke, visibleBot);
        }
        r.left += floorHalfStroke;
        r.right -= ceilHalfStroke;

        p.setStrokeWidth(EVENT_RECT_STROKE_WIDTH);

        // The event color takes the grid color's transparency, so boxes fade with the widget's
        // text color.
        int transparency = Utils.getTransparency(mGridLineColor);
        p.setColor(Utils.getColorTransparencyIsApplied(color, transparency));

        int alpha = Color.alpha(mGridLineColor);

        p.setAlpha(p.getAlpha());

        c.drawRect(r, p);

        // The paint is left with the grid color's alpha and FILL style, which the caller's later
        // drawing inherits.
        p.setAlpha(alpha);

        p.setStyle(Paint.Style.FILL);
        // The returned rectangle ignores the stroke: for the example bounds it is 51, 101, 299,
        // 199.
        r.top = (int) event.top + EVENT_RECT_TOP_MARGIN;
        r.bottom = (int) event.bottom - EVENT_RECT_BOTTOM_MARGIN;
        r.left = (int) event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int) event.right - EVENT_RECT_RIGHT_MARGIN;

        return r;
    }

    /**
     * Returns the cached layout at i, building it when missing or when the rectangle's width
     * changed; an index outside the array returns null, which drawEventText ignores.
     */
    private StaticLayout getEventLayout(StaticLayout[] layouts, int i, Event event, Paint p,
            Rect r) {
        if (i < 0 || i >= layouts.length) {
            return null;
        }

        StaticLayout layout = layouts[i];

        if (layout == null || r.width() != layout.getWidth()) {

            SpannableStringBuilder bob = new SpannableStringBuilder();

            if (event.title != null) {
                // To-do titles drop everything up to the first '.'
                if (event.id == CUSTOM_EVENT_ID_CONTACT_BIRTHDAY
                        || event.id == CUSTOM_EVENT_ID_TO_DO) {
                    // With no '.', and for birthdays, index is -1 and substring(0) keeps the whole
                    // title. The id -3 is also CUSTOM_EVENT_ID_CONTACT.
                    String full_title = event.title.toString();
                    // Birthdays use index -1 and keep the whole title; to-do items drop everything
                    // up to the first dot.
                    int index = event.id == CUSTOM_EVENT_ID_TO_DO ? full_title.indexOf(".") : -1;
                    bob.append(drawTextSanitizer(full_title.substring(index + 1, full_title.length()), MAX_EVENT_TEXT_LEN - 1));

                } else {

                    bob.append(drawTextSanitizer(event.title.toString(), MAX_EVENT_TEXT_LEN - 1));
                    // Ordinary titles are bold; the span is set before the space is appended, so
                    // the separator and location stay regular.
                    bob.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, bob.length(), 0);
                    bob.append(' ');
                }
            }
            if (event.location != null) {
                // The location gets what remains of the 500 character budget: after a 10 character
                // title and its space, 489 characters.
                bob.append(drawTextSanitizer(event.location.toString(), MAX_EVENT_TEXT_LEN - bob.length()));
            }

            // Declined text uses the event text color at alpha 192, invited text uses the event
            // color because its box is only outlined, and all others use the event text color.
            switch (event.selfAttendeeStatus) {
            case Attendees.ATTENDEE_STATUS_DECLINED:
                p.setColor(mEventTextColor);
                p.setAlpha(192);
                break;
            case Attendees.ATTENDEE_STATUS_INVITED:
                p.setColor(event.color);
                break;
            default:
                p.setColor(mEventTextColor);
                break;
            }

            // Wraps the text to the rectangle width with no ellipsizing; lines that do not fit
            // vertically are cut by drawEventText.
            layout = new StaticLayout(bob, 0, bob.length(), new TextPaint(p), r.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true, null, r.width());

            layouts[i] = layout;

        }

        // Applied on every call, cached or not, so text follows the grid color's current alpha.
        layout.getPaint().setAlpha(Color.alpha(mGridLineColor));

        return layout;
    }

    /**
     * Collapses a tab or newline directly before a comma into the comma, truncates to
     * maxEventTextLen characters (empty when the limit is 0 or less), then turns remaining
     * newlines into spaces.
     */
    private String drawTextSanitizer(String string, int maxEventTextLen) {

        // Compiled on every call; Lunch\n, Room becomes Lunch, Room, while a newline not followed
        // by a comma becomes a space afterwards.
        Pattern drawTextSanitizerFilter = Pattern.compile("[\t\n],");

        String s = drawTextSanitizerFilter.matcher(string).replaceAll(",");
        int len = s.length();
        if (maxEventTextLen <= 0) {
            s = "";
        } else if (len > maxEventTextLen) {
            s = s.substring(0, maxEventTextLen);
        }

        return s.replace('\n', ' ');
    }

    /**
     * Draws only the layout lines that fit fully in the rectangle's height, clipped to that
     * rectangle, and changes rect's fields while doing so.
     */
    private void drawEventText(Context context, StaticLayout eventLayout, Rect rect, Canvas canvas, int top, int bottom,
            boolean center) {

        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        // Boxes narrower than 20 pixels get no text.
        if (eventLayout == null || width < 20) {
            return;
        }
        int totalLineHeight = 0;
        int lineCount = eventLayout.getLineCount();
        // Counts whole lines: with line bottoms 24, 48 and 72 and a height of 60, two lines (48
        // pixels) are drawn.
        for (int line = 0; line < lineCount; line++) {
            int lineBottom = eventLayout.getLineBottom(line);
            if (lineBottom > height) {
                break;
            }
            totalLineHeight = lineBottom;
        }
        // Nothing is drawn when not even the first line fits, or when the rectangle lies entirely
        // outside top..bottom.
        if ((totalLineHeight == 0) || (rect.top > bottom) || (rect.top + totalLineHeight + 2 < top)) {
            return;
        }

        canvas.save();

        int yOffset;
        if (center) {
            // Centering splits the spare height evenly; both callers here pass false, so text
            // starts at the top.
            yOffset = (rect.bottom - rect.top - totalLineHeight) / 2;
        } else {
            yOffset = 0;
        }

        // Text starts 5 dp right of the rectangle's left edge, which may already include the
        // sticker shift.
        canvas.translate(rect.left + Utils.convertDpToPixelInt(context, 5f), rect.top + yOffset);
        // The caller's rectangle is overwritten with the clip bounds in the translated
        // coordinates.
        rect.left = 0;
        rect.right = width;
        rect.top = 0;
        rect.bottom = totalLineHeight;

        canvas.clipRect(rect);
        eventLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the hour grid lines below the all-day strip and, when neither the grid nor the strip
     * has events, a guide message for the next event.
     */
    private void drawGridBackground(Context context, Rect r, Canvas c, Paint p) {
        p.setColor(mGridLineColor);
        p.setAntiAlias(true);
        float startY = (mDailyViewTopMargin + mAllDayAreaHeight);

        // Reads the cell height again from the same dimension drawDailyView used.
        mCellHeight = context.getResources().getDimensionPixelSize(
                R.dimen.today_widget_4x5_daily_view_cell_height);

        mLines = new float[(DAILY_VIEW_HOUR_RANGE + 1) * 4];
        int N = 0;

        // With nothing for today, only the top and bottom lines are drawn; this top line runs to x
        // 1070, past the 870 pixel bitmap, and is cut at its edge.
        if ((mAllDayEvents.size() == 0) && (mEvents.size() == 0) && (mTodayEvents.size() == 0)) {
            c.drawLine(0, startY, 1070, startY, p);
        }

        // Seven lines, one cell apart; after the loop startY is one cell below the last line, and
        // the guide text below uses it as its baseline.
        for (int i = 0; i <= DAILY_VIEW_HOUR_RANGE; i++) {
            mLines[N++] = (float) 0;
            mLines[N++] = startY;
            mLines[N++] = (float) mDailyViewWidth;
            mLines[N++] = startY;
            startY += mCellHeight;
        }

        // startY - mCellHeight is the seventh, lowest grid line.
        if ((mAllDayEvents.size() == 0) && (mEvents.size() == 0) && (mTodayEvents.size() == 0)) {
            c.drawLine(0, startY - mCellHeight, (float) mDailyViewWidth, startY - mCellHeight , p);
        } else {
            c.drawLines(mLines, 0, N, p);
        }

        Paint nextEventGuideTextPaint = new Paint();
        nextEventGuideTextPaint.setColor(mGuideTextColor);
        nextEventGuideTextPaint.setTextSize(context.getResources().getDimensionPixelSize(
                R.dimen.today_widget_4x5_daily_view_next_event_guide_text_size));
        nextEventGuideTextPaint.setTextAlign(Paint.Align.CENTER);
        nextEventGuideTextPaint.setAntiAlias(true);

        // Nothing in the grid: draw a guide to the next upcoming event.
        if ((mAllDayEvents.size() == 0) && (mEvents.size() == 0)) {

            // The first of today's later events, in begin order, whether all-day or timed.
            if (mTodayEvents.size() > 0) {
                Event event = mTodayEvents.get(0);

                String title = event.getTitle();
                if ((title == null) || (title.length() == 0)) {
                    title = context.getString(R.string.daily_view_no_event_title);
                }
                // Titles longer than 8 characters keep 6 and get an ellipsis: a 12 character title
                // becomes its first 6 characters plus "...".
                if (title.length() > 8) {
                    title = title.substring(0, 6) + "...";
                }

                long millis;
                millis = event.getStartMillis();

                String when = null;
                String lc = context.getResources().getConfiguration().locale.getCountry();

                // KR puts the date and time before the quoted title; other locales put the quoted
                // title first.
                if (lc.equals("KR")) {
                    when = Utils.getDisplayedDatetime(millis, millis,
                            System.currentTimeMillis(), Time.getCurrentTimezone(),
                            event.allDay, context) + " '" + title + "'";
                } else {
                    when = "'" + title + "' " + Utils.getDisplayedDatetime(millis, millis,
                            System.currentTimeMillis(), Time.getCurrentTimezone(),
                            event.allDay, context);
                }
                c.drawText(
                        context.getString(R.string.daily_view_next_event_guide_message,
                                when), mDailyViewWidth/2, startY, nextEventGuideTextPaint);

            } else {
                if (mTomorrowEvents.size() > 0) {

                    Event event;
                    // Prefers tomorrow's first timed event over an all-day one; every addition to
                    // mTomorrowEvents also adds to one of these two lists, so one of them is
                    // non-empty here.
                    if (mTomorrowNotAllDayEvents.size() > 0) {
                        event = mTomorrowNotAllDayEvents.get(0);
                    } else {
                        event = mTomorrowAllDayEvents.get(0);
                    }

                    String title = event.getTitle();
                    if ((title == null) || (title.length() == 0)) {
                        title = context.getString(R.string.daily_view_no_event_title);
                    }
                    if (title.length() > 8) {
                        title = title.substring(0, 6) + "...";
                    }

                    long millis;
                    millis = event.getStartMillis();
                    String when = null;
                    String lc = context.getResources().getConfiguration().locale.getCountry();

                    // All-day events add the localized all-day word to the guide.
                    if (lc.equals("KR")) {
                        if (event.allDay) {
                            when = Utils.getDisplayedDatetime(millis, millis,
                                    System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, context)
                                    + " " + context.getString(R.string.daily_view_all_day_event) + " '" + title + "'";
                        } else {
                                when = Utils.getDisplayedDatetime(millis, millis,
                                        System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, context)
                                        + " '" + title + "'";
                        }
                    } else {
                        if (event.allDay) {
                            when = "'" + title + "' " + context.getString(R.string.daily_view_all_day_event)
                                    + " " + Utils.getDisplayedDatetime(millis, millis,
                                    System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, context);
                        } else {
                            when = "'" + title + "' " + Utils.getDisplayedDatetime(millis, millis,
                                    System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, context);
                        }
                    }

                    String msg = context.getString(R.string.daily_view_next_event_guide_message,
                            when);

                    // For US portrait the message is split where the tomorrow string begins: the
                    // first part is drawn a third of a cell above startY, the rest a fifth of a
                    // cell below.
                    if (lc.equals("US")) {

                        final Configuration cfg = context.getResources().getConfiguration();
                        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {

                            int index = msg.indexOf(context.getString(R.string.daily_view_tomorrow));
                            String line1 = msg.substring(0, index);
                            String line2 = msg.substring(index);
                            c.drawText(line1, mDailyViewWidth/2, startY - (mCellHeight/3), nextEventGuideTextPaint);
                            c.drawText(line2, mDailyViewWidth/2, (mCellHeight/5) + startY, nextEventGuideTextPaint);

                        } else {
                            c.drawText(
                                    context.getString(R.string.daily_view_next_event_guide_message,
                                            when), mDailyViewWidth/2, startY,
                                    nextEventGuideTextPaint);
                        }

                    } else {
                        c.drawText(
                                context.getString(R.string.daily_view_next_event_guide_message,
                                        when), mDailyViewWidth/2, startY, nextEventGuideTextPaint);
                    }

                } else {
                    // Falls back to the first event in the three-month range after tomorrow.
                    if (mAfterTomorrowEvents.size() > 0) {
                        Event event;
                        event = mAfterTomorrowEvents.get(0);

                        String title = event.getTitle();
                        if ((title == null) || (title.length() == 0)) {
                            title = context.getString(R.string.daily_view_no_event_title);
                        }
                        if (title.length() > 8) {
                            title = title.substring(0, 6) + "...";
                        }

                        long millis;
                        millis = event.getStartMillis();
                        String when;
                        String lc = context.getResources().getConfiguration().locale.getCountry();

                        if (lc.equals("KR")) {
                            when = Utils.getDisplayedDatetime(millis, millis,
                                    System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, context)
                                    + " '" + title + "'";
                        } else {
                            when = "'" + title + "' " + Utils.getDisplayedDatetime(millis, millis,
                                    System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, context);
                        }

                        // US portrait uses a separate portrait message for the title line and puts
                        // the date and time with a period on the second line.
                        if (lc.equals("US")) {

                            final Configuration cfg = context.getResources().getConfiguration();
                            if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                String line1 = context.getString(R.string.daily_view_next_event_guide_message_portrait, "'" + title + "' ");
                                String line2 = Utils.getDisplayedDatetime(millis, millis,
                                        System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, context) + ".";

                                c.drawText(line1, mDailyViewWidth/2, startY - (mCellHeight/3), nextEventGuideTextPaint);
                                c.drawText(line2, mDailyViewWidth/2, (mCellHeight/5) + startY, nextEventGuideTextPaint);

                            } else {
                                c.drawText(
                                        context.getString(R.string.daily_view_next_event_guide_message,
                                                when), mDailyViewWidth/2, startY,
                                        nextEventGuideTextPaint);
                            }

                        } else {
                            // In other portrait locales the message is split before the space and
                            // quoted title, with each half on its own line.
                            final Configuration cfg = context.getResources().getConfiguration();
                            if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                String msg = context.getString(R.string.daily_view_next_event_guide_message,
                                        when);
                                int index = msg.indexOf(" '" + title + "'");
                                String line1 = msg.substring(0, index);
                                String line2 = msg.substring(index);
                                c.drawText(line1, mDailyViewWidth/2, startY - (mCellHeight/3), nextEventGuideTextPaint);
                                c.drawText(line2, mDailyViewWidth/2, (mCellHeight/5) + startY, nextEventGuideTextPaint);
                            } else {
                                c.drawText(
                                        context.getString(R.string.daily_view_next_event_guide_message,
                                             when), mDailyViewWidth/2, startY, nextEventGuideTextPaint);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes six twelve-hour labels down the hours column, adding AM or PM to the first label and
     * to any 12.
     */
    private void drawHours(Rect r, Canvas c, Paint p) {
        p.setColor(mHourTextColor);
        p.setTextSize(mHoursTextSize);
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        mHourStrs = new String[DAILY_VIEW_HOUR_RANGE];

        int currentHour = 0;
        // The first label is one hour before now, except from hour 20 on (fixed at 6, i.e. 18:00)
        // and at hour 0 (11, i.e. 23:00): hour 15 gives 2, hour 13 gives 12, hour 1 gives 12.
        if (mTime.hour <=23 && mTime.hour+5 > 24) {
            currentHour = 6;
        } else if (mTime.hour == 0) {
            currentHour = 11;
        } else if (mTime.hour > 13) {
            currentHour = mTime.hour - 12 - 1;
        } else {
            currentHour = mTime.hour - 1;
            if (currentHour == 0)
                currentHour = 12;
        }

        // Values past 12 wrap: a start of 11 yields 11, 12, 1, 2, 3, 4.
        for (int i = 0; i < DAILY_VIEW_HOUR_RANGE; i++) {

            String timeStr;

            if ((currentHour + i) <= 12) {
                timeStr = Integer.toString((currentHour + i));
            } else {

                timeStr = Integer.toString((currentHour + i - 12));
            }
            mHourStrs[i] = timeStr;
        }

        // Each label's baseline sits one text size below its grid line and moves down one cell per
        // row.
        int yToDraw = mDailyViewTopMargin + mAllDayAreaHeight
                + (int) mHoursTextSize;
        // A 24-hour counter for the same first row decides the suffixes.
        if (mTime.hour <=23 && mTime.hour+5 > 24) {
            currentHour = 18;
        } else if (mTime.hour == 0) {
            currentHour = 23;
        } else {
            currentHour = mTime.hour - 1;
        }

        for (int i = 0; i < mHourStrs.length; i++) {
            String timeString;

            // The first label is AM when the counter is below 12: at 10:15 the labels read 9 AM,
            // 10, 11, 12 PM, 1, 2.
            if (i == 0) {

                if (currentHour < 12) {
                    timeString = mHourStrs[i] + " " + mAmString;
                } else {
                    timeString = mHourStrs[i] + " " + mPmString;
                }
                c.drawText(timeString, mHoursWidth / 2, yToDraw, p);
                currentHour += 1;

            } else {
                // A later 12 is PM when the counter is exactly 12 and AM otherwise, so at 00:30
                // the labels read 11 PM, 12 AM, 1, 2, 3, 4.
                if (Integer.parseInt(mHourStrs[i]) == 12) {

                    if (currentHour == 12) {
                        timeString = mHourStrs[i] + " " + mPmString;
                    } else {
                        timeString = mHourStrs[i] + " " + mAmString;
                    }

                } else {
                    timeString = mHourStrs[i];
                }
                c.drawText(timeString, mHoursWidth / 2, yToDraw, p);
                currentHour += 1;
            }

            yToDraw += mCellHeight;
        }
    }

    /**
     * Draws each timed event that EventGeometry places for the given day, shifted into the six
     * visible rows, with its sticker and text.
     */
    private void drawEvents(Context context, int date, int top, Canvas c, Paint p) {

        Paint eventTextPaint = new Paint();
        eventTextPaint.setTextSize(20);
        eventTextPaint.setTextAlign(Paint.Align.LEFT);
        eventTextPaint.setAntiAlias(true);

        ArrayList<Event> events = mEvents;
        int numEvents = events.size();
        EventGeometry geometry = mEventGeometry;

        int bottom = mDailyViewTopMargin + mAllDayAreaHeight + (mCellHeight * DAILY_VIEW_HOUR_RANGE);


        // A fresh layout array replaces the one drawAllDayArea used, indexed by position in
        // mEvents.
        mLayouts = new StaticLayout[mEvents.size()];
        for (int i = 0; i < numEvents; i++) {
            Event event = mEvents.get(i);
            // The width passed leaves out the hours column and the 1 pixel left and right margins;
            // events for which computeEventRect returns false are not drawn.
            if (geometry.computeEventRect(date, mHoursWidth + EVENT_RECT_LEFT_MARGIN, mDailyViewTopMargin + mAllDayAreaHeight, mDailyViewWidth - mHoursWidth - EVENT_RECT_LEFT_MARGIN - EVENT_RECT_RIGHT_MARGIN, event)) {

                int currentHour_thisEvent = 0;
                // The first shown hour uses the same rule as drawHours: 18 from hour 20 on,
                // otherwise one hour before now.
                if (mTime.hour <=23 && mTime.hour+5 > 24) {
                    currentHour_thisEvent = 18;
                } else {
                    currentHour_thisEvent = mTime.hour - 1;
                }
                int firstEventOffset = 0;
                // With first shown hour h (0 to 23), each case works out to mDefaultOffset -
                // mCellHeight * (25 - h): h = 13 with an 80 pixel cell gives 1656 - 960 = 696.
                switch (currentHour_thisEvent+1 == 24 ? 0 : currentHour_thisEvent+1) {
                    case 0:
                        firstEventOffset = mDefaultOffset - (mCellHeight*25);
                        break;
                    case 1:
                        firstEventOffset = mDefaultOffset - (mCellHeight*24);
                        break;
                    case 2:
                        firstEventOffset = mDefaultOffset - (mCellHeight*23);
                        break;
                    case 3:
                        firstEventOffset = mDefaultOffset - (mCellHeight*22);
                        break;
                    case 4:
                        firstEventOffset = mDefaultOffset - (mCellHeight*21);
                        break;
                    case 5:
                        firstEventOffset = mDefaultOffset - (mCellHeight*20);
                        break;
                    case 6:
                        firstEventOffset = mDefaultOffset - (mCellHeight*19);
                        break;
                    case 7:
                        firstEventOffset = mDefaultOffset - (mCellHeight*18);
                        break;
                    case 8:
                        firstEventOffset = mDefaultOffset - (mCellHeight*17);
                        break;
                    case 9:
                        firstEventOffset = mDefaultOffset - (mCellHeight*16);
                        break;
                    case 10:
                        firstEventOffset = mDefaultOffset - (mCellHeight*15);
                        break;
                    case 11:
                        firstEventOffset = mDefaultOffset - (mCellHeight*14);
                        break;
                    case 12:
                        firstEventOffset = mDefaultOffset - (mCellHeight*13);
                        break;
                    case 13:
                        firstEventOffset = mDefaultOffset - (mCellHeight*12);
                        break;
                    case 14:
                        firstEventOffset = mDefaultOffset - (mCellHeight*11);
                        break;
                    case 15:
                        firstEventOffset = mDefaultOffset - (mCellHeight*10);
                        break;
                    case 16:
                        firstEventOffset = mDefaultOffset - (mCellHeight*9);
                        break;
                    case 17:
                        firstEventOffset = mDefaultOffset - (mCellHeight*8);
                        break;
                    case 18:
                        firstEventOffset = mDefaultOffset - (mCellHeight*7);
                        break;
                    case 19:
                        firstEventOffset = mDefaultOffset - (mCellHeight*6);
                        break;
                    case 20:
                        firstEventOffset = mDefaultOffset - (mCellHeight*5);
                        break;
                    case 21:
                        firstEventOffset = mDefaultOffset - (mCellHeight*4);
                        break;
                    case 22:
                        firstEventOffset = mDefaultOffset - (mCellHeight*3);
                        break;
                    case 23:
                        firstEventOffset = mDefaultOffset - (mCellHeight*2);
                        break;
                    default:
                        firstEventOffset = 1919 - (mCellHeight*25);
                        break;
                }

                // After the shift, boxes are clamped to the grid so parts before or after the
                // window are cut off.
                event.top = event.top - firstEventOffset;
                if (event.top < mDailyViewTopMargin + mAllDayAreaHeight) {
                    event.top = mDailyViewTopMargin + mAllDayAreaHeight;
                }

                event.bottom = event.bottom - firstEventOffset;
                if (event.bottom > mDailyViewTopMargin + mAllDayAreaHeight + (mCellHeight * DAILY_VIEW_HOUR_RANGE)) {
                    event.bottom = mDailyViewTopMargin + mAllDayAreaHeight + (mCellHeight * DAILY_VIEW_HOUR_RANGE);
                }

                // Top and bottom are passed as the visible range, so drawEventRect clips to the
                // already-clamped box.
                Rect rf = drawEventRect(event, c, p, eventTextPaint, (int) event.top, (int) event.bottom);

                // Applying sticker feature.
                drawSticker(context, c, event.sticker, rf);

                StaticLayout layout = getEventLayout(mLayouts, i, event, eventTextPaint, rf);
                drawEventText(context, layout, rf, c, rf.top, rf.bottom, false);
            }

        }
    }


    /**
     * Draws a horizontal line across the grid at the current minute within its hour row.
     */
    private void drawCurrentTimeLine(Rect r, Canvas c, Paint p) {

        int deltaY = 0;

        // From hour 20 on the grid starts at 18:00, so the current row is hour - 18, 2 to 5;
        // otherwise the grid starts one hour before now and the current hour is always row 1.
        if (mTime.hour <=23 && mTime.hour+5 > 24) {
            switch (mTime.hour) {
            case 20:
                deltaY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight*2 + mTime.minute*mCellHeight/60;
                break;
            case 21:
                deltaY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight*3 + mTime.minute*mCellHeight/60;
                break;
            case 22:
                deltaY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight*4 + mTime.minute*mCellHeight/60;
                break;
            case 23:
                deltaY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight*5 + mTime.minute*mCellHeight/60;
                break;
            default:
                break;
            }
        } else {
            // At 14:30 with an 80 pixel cell the line sits at the grid top plus 80 plus 30*80/60 =
            // 40, plus the 1 added below.
            deltaY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight + mTime.minute*mCellHeight/60;
        }

        deltaY += 1;

        // A fixed color carrying the grid color's alpha, so the line fades with the rest of the
        // panel.
        p.setColor(Color.parseColor("#d61414"));
        p.setAlpha(Color.alpha(mGridLineColor));
        c.drawLine(mHoursWidth, deltaY, mDailyViewWidth, deltaY, p);
    }
}
