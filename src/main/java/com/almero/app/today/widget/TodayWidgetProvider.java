/*
 * Builds and restyles a home-screen widget with weather, daily-timeline, to-do and anniversary
 * sections. Broadcasts either start TodayWidgetUpdateService or, for
 * MyWidgetManager.ACTION_MYWIDGET_UPDATE, run updateWidgetStyle, which pushes colors into
 * RemoteViews and calls drawDailyView. drawDailyView queries contact anniversaries and several
 * calendar-instance time windows into the event-list fields. It then paints an all-day strip, hour
 * grid, hour labels, event boxes and a current-time line onto a 1070x650 bitmap. The drawing
 * helpers read margins, colors, mTime and mAllDayAreaHeight, which drawDailyView sets first, so
 * they only work when called from it.
 */
package com.almero.app.today.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Instances;
import android.provider.ContactsContract;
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
import com.almero.app.today.anniversary.SkyLunarDate;
import com.almero.app.today.anniversary.SkyLunarDateConvert;
import com.almero.app.today.dailyview.Event;
import com.almero.app.today.dailyview.EventGeometry;
import com.almero.app.today.widget.MyWidgetManager.WidgetColor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * A manifest-declared receiver gets a new instance for each broadcast, so instance fields here
 * live for one onReceive call only. The static fields keep their last values for as long as the
 * process lives, and every instance shares them.
 */
public class TodayWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "TodayWidgetProvider";
    private static final boolean DEBUG = false;
    
    /**
     * The contacts data table holds rows of many kinds. CONTACTS_ANNIVERSARY_SELECTION narrows it
     * to the two event mimetypes passed as query arguments.
     */
    private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI;

    
    /**
     * These margins are re-read from dimension resources at the start of every drawDailyView call.
     * Being static, they are shared by all instances, and the last call wins.
     */
    private static int mDailyViewTopMargin;
    private static int mDailyViewLeftMargin;
    private static int mDailyViewRightMargin;
    /**
     * Pixel width of the left column that holds the hour labels. Event boxes, the all-day box and
     * the current-time line all start at this x offset.
     */
    private int mHoursWidth;
    
    private static float mHoursTextSize;
    private static int mGridLineColor;
    private static int mHourTextColor;
    private static int mGuideTextColor;
    
    /**
     * The time drawDailyView takes as "now". drawHours, drawEvents and drawCurrentTimeLine all
     * derive the visible hour window from mTime.hour, so it must be set before any of them runs.
     */
    private Time mTime;
    private String mAmString;
    private String mPmString;
    private static String[] mHourStrs;
    
    /**
     * Pixel height of one hour row in the grid. drawHours, drawEvents, drawGridBackground and
     * drawCurrentTimeLine all space their output by this value.
     */
    private int mCellHeight;
    /**
     * Line endpoints for Canvas.drawLines: four floats (x0, y0, x1, y1) per horizontal grid line.
     */
    private float[] mLines;
    /**
     * Read from a system property on every drawDailyView call. When it is 0 and Utils.isSecretApp
     * reports the calendar package, the timeline is hidden behind the secret layout.
     */
    private int mSecretModeFlag;

    /**
     * The order of these columns defines the INDEX_ constants below. In the contacts data table,
     * data1 holds a contact event's start date, data2 its type and data3 its custom label.
     * Reordering this array means updating those constants as well.
     */
    private static final String[] CONTACTS_ANNIVERSARY_PROJECTION = {
        "data2",
        "data1",
        "contact_id",
        "display_name",
        "account_type",
        "sourceid",
        "data14",
        "has_phone_number",
        "data3"
    };
    
    /**
     * This takes four arguments, in order: contact-event mimetype, solar GLOB pattern, lunar-event
     * mimetype, lunar GLOB pattern. GLOB is case-sensitive and uses * as a wildcard, so each date
     * pattern matches any stored date that contains that month and day.
     */
    private static final String CONTACTS_ANNIVERSARY_SELECTION = 
            "(mimetype=? and data1 GLOB ?) or (mimetype=? and data1 GLOB ?)";
    
    /**
     * Rows come back ordered by date string, then by name, and are appended to mAllDayEvents in
     * that order.
     */
    private static final String CONTACTS_ANNIVERSARY_SORT_ORDER = "data1 asc, display_name asc"; 
    
    /**
     * Positions in CONTACTS_ANNIVERSARY_PROJECTION. Each index must match its column's place in
     * that array.
     */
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
     * Each list is replaced with a fresh ArrayList inside drawDailyView before it is filled, so
     * nothing carries over between redraws. mEvents holds the timed events inside the visible
     * window, and mAllDayEvents holds all-day items covering today.
     */
    private ArrayList<Event> mEvents = new ArrayList<Event>();
    private ArrayList<Event> mAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTodayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTodayAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTodayNotAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTomorrowEvents = new ArrayList<Event>();
    private ArrayList<Event> mTomorrowAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTomorrowNotAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mAfterTomorrowEvents = new ArrayList<Event>();
    private ArrayList<Event> mAfterTomorrowAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mAfterTomorrowNotAllDayEvents = new ArrayList<Event>();
    
    /**
     * Alias of the computed column 19 in EVENT_PROJECTION.
     */
    private static final String DISPLAY_AS_ALLDAY = "dispAllday";
    private EventGeometry mEventGeometry;
    
    private static final String[] CALENDAR_ANNIVERSARY_PROJECTION = new String[] {
        Instances.EVENT_ID,         // 0
        Instances.TITLE,            // 1
        Instances.ALL_DAY,            // 2
        Instances.BEGIN,            // 3
        Instances.END,                // 4
        Instances.START_DAY,        // 5
        Instances.END_DAY,            // 6
    };
    
    /**
     * Height in pixels reserved above the hour grid for all-day items: 0 for no events, 50 for
     * one, and 100 for two or more (the second row holds the "+N" text).
     */
    private int mAllDayAreaHeight;
    
    /**
     * Fixed sizes in raw pixels, not dp. DAILY_VIEW_HOUR_RANGE is the number of hour rows in the
     * grid and the number of hour labels.
     */
    private static int DAILY_VIEW_HOUR_RANGE = 6;
    private static int ALL_DAY_EVENT_RECT_HEIGHT = 50;
    private static int ALL_DAY_EVENT_MARGIN = 1;
    private static int EVENT_RECT_STROKE_WIDTH = 2;
    private static int EVENT_RECT_TOP_MARGIN = 1;
    private static int EVENT_RECT_LEFT_MARGIN = 1;
    private static int EVENT_RECT_RIGHT_MARGIN = 1;
    private static int EVENT_RECT_BOTTOM_MARGIN = 1;
    private int mAllDayEventRectHeight;
    
    /**
     * Smallest event height, in pixels, given to EventGeometry. drawDailyView also converts it
     * into a minimum duration for Event.computePositions.
     */
    private static float MIN_EVENT_HEIGHT = 24.0f;
    
    private static float mEventTextSize;
    private static int mEventTextColor;
    
    /**
     * Caches the last WidgetColor applied to each widget id by updateWidgetStyle. It is public and
     * static, so other classes in the process can read it.
     */
    public static HashMap<Integer, WidgetColor> mWidgetColors = new HashMap<Integer, WidgetColor>();
    
    /**
     * Cap on the characters fed into one event's StaticLayout. The title gets MAX - 1 and the
     * location gets whatever budget is left.
     */
    private static final int MAX_EVENT_TEXT_LEN = 500;
    
    /**
     * Per-event layout cache indexed like the list being drawn. drawAllDayArea and drawEvents each
     * allocate a new array, so a cache only lasts for one drawing pass.
     */
    private StaticLayout[] mLayouts = null;
    
    /**
     * Column positions in EVENT_PROJECTION. PROJECTION_TIMEZONE_INDEX is listed out of order but
     * still matches column 4. Each index must track its entry in that array.
     */
    private static final int PROJECTION_TITLE_INDEX = 0;
    private static final int PROJECTION_LOCATION_INDEX = 1;
    private static final int PROJECTION_ALL_DAY_INDEX = 2;
    private static final int PROJECTION_COLOR_INDEX = 3;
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
    private static final int PROJECTION_TIMEZONE_INDEX = 4;
    private static final int PROJECTION_DISPLAY_AS_ALLDAY = 19;
    private static final int PROJECTION_DESCRIPTION_INDEX = 20;
    
    /**
     * Negative sentinel values stored in Event.id to mark items that come from contacts or to-dos
     * rather than calendar rows. getEventLayout tests the birthday and to-do values to change how
     * the title is formatted.
     */
    public static final long CUSTOM_EVENT_ID_CONTACT_BIRTHDAY = -3;
    public static final long CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY = -4;
    public static final long CUSTOM_EVENT_ID_CONTACT_OTHER = -7;
    public static final long CUSTOM_EVENT_ID_CONTACT_CUSTOM = -8;
    public static final long CUSTOM_EVENT_ID_CONTACT = CUSTOM_EVENT_ID_CONTACT_BIRTHDAY;
    public static final long CUSTOM_EVENT_ID_TO_DO = -6;

    /**
     * Column 19 is computed in SQL: it is 1 when the instance is flagged all-day or lasts at least
     * DateUtils.DAY_IN_MILLIS (86,400,000 ms). For example, a timed instance from 09:00 to 09:00
     * the next day yields 1.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
        Instances.TITLE,                 // 0 Events.TITLE
        Instances.EVENT_LOCATION,        // 1 Events.EVENT_LOCATION
        Instances.ALL_DAY,               // 2 Events.ALL_DAY
        Instances.DISPLAY_COLOR,         // 3 Instances.DISPLAY_COLOR
        Instances.EVENT_TIMEZONE,        // 4 Events.EVENT_TIMEZONE
        Instances.EVENT_ID,              // 5 Events._ID
        Instances.BEGIN,                 // 6 Events.DTSTART
        Instances.END,                   // 7 Events.DTEND
        Instances._ID,                   // 8 Instances._ID
        Instances.START_DAY,             // 9 Instances.START_DAY
        Instances.END_DAY,               // 10 Instances.END_DAY
        Instances.START_MINUTE,          // 11 Instances.START_MINUTE
        Instances.END_MINUTE,            // 12 Instances.END_MINUTE
        Instances.HAS_ALARM,             // 13 Instances.HAS_ALARM
        Instances.RRULE,                 // 14 Instances.RRULE
        Instances.RDATE,                 // 15 Instances.RDATE
        Instances.SELF_ATTENDEE_STATUS,  // 16 Instances.SELF_ATTENDEE_STATUS
        Instances.ORGANIZER,             // 17 Instances.ORGANIZER
        Instances.GUESTS_CAN_MODIFY,     // 18 Instances.GUESTS_CAN_MODIFY
        Instances.ALL_DAY + "=1 OR ("
                + Instances.END + "-"
                + Instances.BEGIN + ")>="
                + DateUtils.DAY_IN_MILLIS
                + " AS " + DISPLAY_AS_ALLDAY, //19 dispAllday
        Instances.DESCRIPTION           // 20 Event.DESCRIPTION
    };


    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context,appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * super.onDeleted runs first, and the id list is fetched after that. The alarm is cancelled
     * only when this provider has no widget ids left.
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName todayWidget = new ComponentName(context, TodayWidgetProvider.class);
        int[] ids = widgetManager.getAppWidgetIds(todayWidget);
        
        // Cancels the repeating refresh alarm once no big widget is left.
        if(ids.length == 0) {
            // The intent target and request code 0 match those used in onReceive, so getService
            // returns an equal PendingIntent and AlarmManager.cancel removes the repeating alarm
            // set there.
            Intent i = new Intent(context, TodayWidgetBroadcastReceiverService.class);
            PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        }
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * ACTION_APPWIDGET_UPDATE (re)arms the periodic refresh. ACTION_MYWIDGET_UPDATE restyles
     * widgets, and every other action starts TodayWidgetUpdateService. super.onReceive then
     * dispatches standard widget actions to onUpdate, onDeleted and so on.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            Intent i = new Intent(context, TodayWidgetBroadcastReceiverService.class);
            PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
            
            // pi.send() starts TodayWidgetBroadcastReceiverService at once, so the first refresh
            // does not wait for the alarm. A CanceledException is only logged.
            try {
                pi.send(); // init
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG,e.getMessage());
            }
            
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Interval 600,000 ms = 10 minutes, starting now. RTC_WAKEUP wakes the device. Because
            // an alarm with an equal PendingIntent replaces the earlier one, repeated update
            // broadcasts do not pile up alarms.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 600000, pi);
        }
        
        if(action.equals(MyWidgetManager.ACTION_MYWIDGET_UPDATE)) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            ComponentName todayWidget = new ComponentName(context, TodayWidgetProvider.class);
            int[] appWidgetIds= widgetManager.getAppWidgetIds(todayWidget);
            
            // The sender supplies the target widget id (-1 when absent) and whether the style
            // applies to all widgets. isThisWidget is true only when that id is one of this
            // provider's current widget ids.
            int widgetId = intent.getIntExtra("widget_id", -1);
            boolean isApplyAll = intent.getBooleanExtra("applyall", false);
            boolean isThisWidget = false;
            
            for(int i=0;i<appWidgetIds.length;i++) {
                if(appWidgetIds[i] == widgetId) {
                    isThisWidget = true;
                    break;
                }
            }
            
            // Returns early when the id is missing, or when it belongs to another provider and
            // applyall is false. With applyall=true, a foreign id still goes on, so every one of
            // this provider's widgets gets restyled.
            if (widgetId == -1 || !(isThisWidget || isApplyAll)) {
                return;
            }
            
            int target = intent.getIntExtra("update_target", -1);
            updateWidgetStyle(context, widgetId, isThisWidget, isApplyAll, target, intent);
        } else {
            // Reached for every action other than ACTION_MYWIDGET_UPDATE, ACTION_APPWIDGET_UPDATE
            // included.
            Intent i = new Intent(context, TodayWidgetUpdateService.class);
            context.startService(i);
        }
        // For ACTION_APPWIDGET_UPDATE, this dispatch also calls onUpdate, which starts the update
        // service again.
        super.onReceive(context, intent);
    }

    /**
     * Content is rebuilt by TodayWidgetUpdateService; the ids passed in are not used here.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent i = new Intent(context, TodayWidgetUpdateService.class);
        context.startService(i);
    }

    /**
     * Pushes colors from MyWidgetManager.getWidgetValues into one RemoteViews. In apply-all mode
     * it loops over every widget of this provider, skipping the sender when the sender belongs
     * here, and applies the full style. Otherwise it styles only widgetId, choosing the sections
     * by target. Every path ends by notifying the to-do and anniversary lists of widgetId.
     */
    private void updateWidgetStyle(Context context, int widgetId, boolean isThisWidget, boolean isApplyAll, int target, Intent intent) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.today_widget_main);
        if(isApplyAll) {
            // The same RemoteViews object is reused for every widget in the loop, and each
            // partiallyUpdateAppWidget call sends the actions gathered so far.
            int[] appWidgetIds= widgetManager.getAppWidgetIds(new ComponentName(context, TodayWidgetProvider.class));
            
            for(int i=0;i<appWidgetIds.length;i++) {
                // The widget that sent the update is not restyled here
                if(isThisWidget && appWidgetIds[i] == widgetId) {
                    continue;
                }
                
                // A null result skips that widget entirely: it gets no style actions, no update
                // and no list notification.
                MyWidgetManager.WidgetColor colorValues = MyWidgetManager.getWidgetValues(context, appWidgetIds[i], intent);
                
                if(colorValues != null) {
                	// Caches the applied colors by widget id in the shared static map.
                	if(mWidgetColors != null) {
                		mWidgetColors.put(appWidgetIds[i], colorValues);
                	}
                	
                    // BG1
                    views.setInt(R.id.background_layout, "setBackgroundColor", colorValues.getBg1()); 
                    
                    // TEXT1
                    views.setTextColor(R.id.current_date, colorValues.getText1());
                    // Title strips get 7% and dividers get 40% of the transparency value, using
                    // integer division. For example, a transparency of 255 gives 255*7/100 = 17
                    // for title strips and 255*40/100 = 102 for dividers.
                    int transparency = Utils.getTransparency(colorValues.getText1());
                    views.setInt(R.id.weather_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100));
                    views.setTextColor(R.id.weather_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.weather_update_button, getColoredBitmap(context, R.drawable.ic_refresh_nor_w, colorValues.getText1())); 
                    // The spinner has only white and black variants; see setProgressImage.
                    setProgressImage(views, colorValues.getText1());
                    views.setTextColor(R.id.weather_loading_message,colorValues.getText1());
                    views.setImageViewBitmap(R.id.current_location_setting_button, getColoredBitmap(context, R.drawable.today_widget_ic_place_add_nor, colorValues.getText1())); 
                    views.setTextColor(R.id.current_location_setting_text,colorValues.getText1());
                    views.setTextColor(R.id.no_weather_info_message,colorValues.getText1());
                    views.setTextColor(R.id.temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.temperature_icon, getColoredBitmap(context, R.drawable.today_ic_weather_temperature, colorValues.getText1())); 
                    views.setTextColor(R.id.min_temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.min_max_temperature_divider, getColoredBitmap(context, R.drawable.today_widget_ic_divider, colorValues.getText1())); 
                    views.setTextColor(R.id.max_temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.current_location_icon, getColoredBitmap(context, R.drawable.today_ic_place, colorValues.getText1()));
                    views.setTextColor(R.id.location, colorValues.getText1());
                    setCurrentLocationWeatherDescriptionDividerColor(context, views, R.id.current_location_weather_description_divider, colorValues.getText1());
                    views.setTextColor(R.id.weather_description, colorValues.getText1());
                    setWeatherIconColor(context, colorValues, views, appWidgetIds[i]);
                    
                    views.setInt(R.id.daily_view_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.daily_view_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.daily_view_event_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_event_text,colorValues.getText1());
                    // Redraws the whole timeline bitmap in the new text color and sets it on
                    // views. It is given widgetId, not the id of the widget being styled in this
                    // loop.
                    drawDailyView(context,colorValues, views, widgetId);
                    
                    views.setInt(R.id.to_do_header_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.to_do_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.to_do_task_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_task_text,colorValues.getText1());
                    
                    views.setInt(R.id.anniversary_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.annivesary_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.anniversary_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_anniversary_text,colorValues.getText1());
                    
                    // OUTLINE1
                    views.setInt(R.id.outline_top, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_bottom, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_left, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_right, "setBackgroundColor", colorValues.getOutline1());
                    
                    // Each outline cover view gets inner padding of 3 minus the outline width,
                    // clamped at zero. For example, width 1 gives padding 2, and width 4 gives 0.
                    int boarderPadding = 3- colorValues.getOutlineWidth();
                    
                    if(boarderPadding < 0) {
                        boarderPadding = 0;
                    }
                    
                    // Padding goes on the side facing the widget's interior: bottom for the top
                    // cover, top for the bottom cover, right for the left cover, and left for the
                    // right cover.
                    views.setViewPadding(R.id.outline_top_cover, 0, 0, 0, boarderPadding); 
                    views.setViewPadding(R.id.outline_bottom_cover, 0, boarderPadding, 0, 0); 
                    views.setViewPadding(R.id.outline_left_cover, 0, 0, boarderPadding, 0); 
                    views.setViewPadding(R.id.outline_right_cover, boarderPadding, 0, 0, 0);
                    
                    // Dividers use the text color at 40% of its transparency value, so they always
                    // fade together with the text color.
                    views.setInt(R.id.weather_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.daily_view_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.to_do_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.anniversary_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    
                    views.setTextColor(R.id.daily_view_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.daily_view_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                    views.setTextColor(R.id.to_do_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.to_do_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                    views.setTextColor(R.id.anniversary_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.anniversary_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                    
                    // Instruct the widget manager to update the widget
                    widgetManager.partiallyUpdateAppWidget(appWidgetIds[i], views);
                    
                    // Set list
                    widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.to_do_list);
                    widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.anniversary_list);
                }
            }
        } else {
            // Single-widget path: styles only widgetId, and target chooses which parts change.
            WidgetColor colorValues = MyWidgetManager.getWidgetValues(context, widgetId, intent);
            
            if(colorValues != null) {
                if(mWidgetColors != null) {
                	mWidgetColors.put(widgetId, colorValues);
                }
                // BG1
                if (target == 0) {
                    views.setInt(R.id.background_layout, "setBackgroundColor", colorValues.getBg1());
               
                // TEXT1
                } else if (target == 1) {
                    views.setInt(R.id.background_layout, "setBackgroundColor", colorValues.getBg1());
                    
                    views.setTextColor(R.id.current_date, colorValues.getText1());
                    int transparency = Utils.getTransparency(colorValues.getText1());
                    views.setInt(R.id.weather_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100));
                    views.setTextColor(R.id.weather_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.weather_update_button, getColoredBitmap(context, R.drawable.ic_refresh_nor_w, colorValues.getText1())); 
                    setProgressImage(views, colorValues.getText1());
                    views.setTextColor(R.id.weather_loading_message,colorValues.getText1());
                    views.setImageViewBitmap(R.id.current_location_setting_button, getColoredBitmap(context, R.drawable.today_widget_ic_place_add_nor, colorValues.getText1())); 
                    views.setTextColor(R.id.current_location_setting_text,colorValues.getText1());
                    views.setTextColor(R.id.no_weather_info_message,colorValues.getText1());
                    views.setTextColor(R.id.temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.temperature_icon, getColoredBitmap(context, R.drawable.today_ic_weather_temperature, colorValues.getText1())); 
                    views.setTextColor(R.id.min_temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.min_max_temperature_divider, getColoredBitmap(context, R.drawable.today_widget_ic_divider, colorValues.getText1())); 
                    views.setTextColor(R.id.max_temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.current_location_icon, getColoredBitmap(context, R.drawable.today_ic_place, colorValues.getText1()));
                    views.setTextColor(R.id.location, colorValues.getText1());
                    setCurrentLocationWeatherDescriptionDividerColor(context, views, R.id.current_location_weather_description_divider, colorValues.getText1());
                    views.setTextColor(R.id.weather_description, colorValues.getText1());
                    setWeatherIconColor(context, colorValues, views, widgetId);
                    
                    views.setInt(R.id.daily_view_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.daily_view_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.daily_view_event_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_event_text,colorValues.getText1());
                    drawDailyView(context, colorValues, views, widgetId);
                    
                    views.setInt(R.id.to_do_header_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.to_do_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.to_do_task_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_task_text,colorValues.getText1());
                    
                    views.setInt(R.id.anniversary_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.annivesary_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.anniversary_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_anniversary_text,colorValues.getText1());
                    
                    views.setTextColor(R.id.daily_view_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.daily_view_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                    views.setTextColor(R.id.to_do_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.to_do_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                    views.setTextColor(R.id.anniversary_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.anniversary_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                    
                // OUTLINE1
                } else if (target == 2) {
                    views.setInt(R.id.outline_top, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_bottom, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_left, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_right, "setBackgroundColor", colorValues.getOutline1()); 
                    
                    int transparency = Utils.getTransparency(colorValues.getText1());
                    views.setInt(R.id.weather_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.daily_view_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.to_do_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.anniversary_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                // ALL
                } else if (target == 3) {
                    views.setInt(R.id.background_layout, "setBackgroundColor", colorValues.getBg1()); 
                    
                    views.setTextColor(R.id.current_date, colorValues.getText1());
                    int transparency = Utils.getTransparency(colorValues.getText1());
                    views.setInt(R.id.weather_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100));
                    views.setTextColor(R.id.weather_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.weather_update_button, getColoredBitmap(context, R.drawable.ic_refresh_nor_w, colorValues.getText1())); 
                    setProgressImage(views, colorValues.getText1());
                    views.setTextColor(R.id.weather_loading_message,colorValues.getText1());
                    views.setImageViewBitmap(R.id.current_location_setting_button, getColoredBitmap(context, R.drawable.today_widget_ic_place_add_nor, colorValues.getText1())); 
                    views.setTextColor(R.id.current_location_setting_text,colorValues.getText1());
                    views.setTextColor(R.id.no_weather_info_message,colorValues.getText1());
                    views.setTextColor(R.id.temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.temperature_icon, getColoredBitmap(context, R.drawable.today_ic_weather_temperature, colorValues.getText1())); 
                    views.setTextColor(R.id.min_temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.min_max_temperature_divider, getColoredBitmap(context, R.drawable.today_widget_ic_divider, colorValues.getText1())); 
                    views.setTextColor(R.id.max_temperature, colorValues.getText1());
                    views.setImageViewBitmap(R.id.current_location_icon, getColoredBitmap(context, R.drawable.today_ic_place, colorValues.getText1()));
                    views.setTextColor(R.id.location, colorValues.getText1());
                    setCurrentLocationWeatherDescriptionDividerColor(context, views, R.id.current_location_weather_description_divider, colorValues.getText1());
                    views.setTextColor(R.id.weather_description, colorValues.getText1());
                    setWeatherIconColor(context, colorValues, views, widgetId);
                    
                    views.setInt(R.id.daily_view_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.daily_view_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.daily_view_event_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_event_text,colorValues.getText1());
                    drawDailyView(context, colorValues, views, widgetId);
                    
                    views.setInt(R.id.to_do_header_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.to_do_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.to_do_task_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_task_text,colorValues.getText1());
                    
                    views.setInt(R.id.anniversary_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 7 / 100)); 
                    views.setTextColor(R.id.annivesary_label,colorValues.getText1());
                    views.setImageViewBitmap(R.id.anniversary_add_button, getColoredBitmap(context, R.drawable.ic_add_nor_2_w, colorValues.getText1())); 
                    views.setTextColor(R.id.no_anniversary_text,colorValues.getText1());
                    
                    views.setInt(R.id.background_layout, "setBackgroundColor", colorValues.getBg1()); 
                    views.setInt(R.id.outline_top, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_bottom, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_left, "setBackgroundColor", colorValues.getOutline1()); 
                    views.setInt(R.id.outline_right, "setBackgroundColor", colorValues.getOutline1());
                    
                    int boarderPadding = 3 - colorValues.getOutlineWidth();
                    
                    if(boarderPadding < 0) {
                        boarderPadding = 0;
                    }
                    
                    views.setViewPadding(R.id.outline_top_cover, 0, 0, 0, boarderPadding); 
                    views.setViewPadding(R.id.outline_bottom_cover, 0, boarderPadding, 0, 0); 
                    views.setViewPadding(R.id.outline_left_cover, 0, 0, boarderPadding, 0); 
                    views.setViewPadding(R.id.outline_right_cover, boarderPadding, 0, 0, 0);
                    
                    views.setInt(R.id.weather_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.daily_view_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.to_do_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    views.setInt(R.id.anniversary_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(colorValues.getText1(), transparency * 40 / 100));
                    
                    views.setTextColor(R.id.daily_view_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.daily_view_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                    views.setTextColor(R.id.to_do_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.to_do_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                    views.setTextColor(R.id.anniversary_secret_text,colorValues.getText1());
                    views.setImageViewBitmap(R.id.anniversary_secret_image, getColoredBitmap(context, R.drawable.today_widget_ic_secret_w, colorValues.getText1()));
                }
            }
            
            // Instruct the widget manager to update the widget
            widgetManager.partiallyUpdateAppWidget(widgetId, views);
        }
        
        // Set list
        widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.to_do_list);
        // Both notifications run for widgetId after either branch, so in apply-all mode the
        // sender's lists are refreshed here even though its colors were skipped in the loop.
        widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.anniversary_list);
        
    }
    
    /**
     * Returns a new ARGB_8888 copy of a bitmap resource tinted with color. The paint carries a
     * PorterDuff MULTIPLY color filter, so each channel of every pixel, alpha included, is
     * multiplied by the color's. A white icon takes the color exactly, and transparent areas stay
     * transparent.
     */
    private Bitmap getColoredBitmap(Context context, int resId, int color) {
        Canvas canvas = new Canvas();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        
        try{
            BitmapDrawable bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(resId);
            Bitmap originalBitmap = bitmapDrawable.getBitmap();
            Bitmap bitmap = null;

            // A missing bitmap or one with zero width or height falls through and returns null.
            if(originalBitmap != null && originalBitmap.getWidth() > 0 && originalBitmap.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                canvas.setBitmap(bitmap);
                canvas.drawBitmap(originalBitmap, 0, 0, paint);
                
                return bitmap;
            }
            
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        
        // Null is also returned when the resource is not a BitmapDrawable: the cast throws and
        // only the message is logged. Callers pass the result straight to setImageViewBitmap.
        return null;
    }
    
    /**
     * Only an exact match with opaque Color.WHITE shows the white spinner. Every other color, even
     * one that is nearly white or semi-transparent white, shows the black spinner.
     */
    private void setProgressImage(RemoteViews views, int color) {
        if(color == Color.WHITE) {
            views.setViewVisibility(R.id.weather_refresh_icon_white, View.VISIBLE);
            views.setViewVisibility(R.id.weather_refresh_icon_black, View.GONE);
        } else {
            views.setViewVisibility(R.id.weather_refresh_icon_black, View.VISIBLE);
            views.setViewVisibility(R.id.weather_refresh_icon_white, View.GONE);
        }
    }
    
    
    /**
     * Builds a solid bar 2 px wide and 13 dp tall in the given color and sets it as the image of
     * the given view id, instead of tinting a resource.
     */
    private void setCurrentLocationWeatherDescriptionDividerColor(Context context, RemoteViews views, int id, int color) {
        Bitmap b = Bitmap.createBitmap(2/*width*/, Utils.convertDpToPixelInt(context, 13)/*height*/, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(color);
        
        views.setImageViewBitmap(id, b);
    }
    
    /**
     * Recolors the weather icon whose drawable name was saved in preferences for this widget. If
     * nothing is saved, the weather icon is left as it is.
     */
    private void setWeatherIconColor(Context context, WidgetColor colorValues, RemoteViews views, int widgetId) {
        SharedPreferences sp = Utils.getSharedPreferences(context);
        
        // The key is suffixed with the widget id, so each widget keeps its own icon name.
        String iconFileName = sp.getString("preference_weather_icon_resource_file_name_" + widgetId, null); 
        
        if(iconFileName != null) {
            int resId = R.drawable.widget_weather_icon_01;
            
            try{
                // Looks the name up as a static field of R.drawable by reflection. An unknown name
                // or failed access falls back to widget_weather_icon_01 rather than skipping the
                // icon.
                resId = R.drawable.class.getField(iconFileName).getInt(null);
            } catch (IllegalAccessException e) {
                resId = R.drawable.widget_weather_icon_01;
            } catch (IllegalArgumentException e) {
                resId = R.drawable.widget_weather_icon_01;
            } catch (NoSuchFieldException e) {
                resId = R.drawable.widget_weather_icon_01;
            }
            
            views.setImageViewBitmap(R.id.weather_icon, getColoredBitmap(context, resId, colorValues.getText1()));
        }
    }
    
    /**
     * Rebuilds the timeline image for one widget. It reads sizes and colors, loads contact
     * anniversaries for today, then runs five calendar-instance queries: the visible window, all
     * of today, later today, tomorrow, and the day after through three months on. It sorts the
     * results into the field lists, draws the bitmap, and sets view visibility, including the
     * secret-mode override. Every drawing helper depends on the fields set here.
     */
    public void drawDailyView(Context mcontext, WidgetColor colorValues, RemoteViews views, int widgetId) {
        // These are re-read on every call, so dimension resources that differ by configuration
        // take effect on the next redraw.
        mDailyViewTopMargin = mcontext.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_top_margin);
        mDailyViewLeftMargin = mcontext.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_left_margin);
        mDailyViewRightMargin = mcontext.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_right_margin);
        mHoursWidth = mcontext.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_hours_width);
        mHoursTextSize = mcontext.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_hours_text_size); 
        mCellHeight = mcontext.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_cell_height);
        
        // With no colors, the defaults from MyWidgetManager are used. Otherwise grid lines, hour
        // labels and guide text all use the text color, and event text takes the resource color
        // with the text color's transparency value applied.
        if(colorValues != null) {
            mGridLineColor = colorValues.getText1();
            mHourTextColor = colorValues.getText1();
            mGuideTextColor = colorValues.getText1();
            int transparency = Utils.getTransparency(colorValues.getText1());
            mEventTextColor = Utils.getColorTransparencyIsApplied(mcontext.getResources().getColor(R.color.today_widget_daily_view_event_text_color), transparency);
        } else {
            mGridLineColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
            mHourTextColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
            mGuideTextColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
            mEventTextColor = mcontext.getResources().getColor(R.color.today_widget_daily_view_event_text_color);
        }
        
        mAmString = "AM";
        mPmString = "PM";
        
        mTime = new Time();
        mTime.timezone = Time.getCurrentTimezone();
        mTime.setToNow();
        
        // Fixed bitmap size in pixels. x = 535, half of 1070, is used below to center guide text.
        int width = 1070;
        int height = 650;
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(bitmap);
        
        // All-day items for today are collected here: first contact anniversaries, then calendar
        // all-day instances.
        mAllDayEvents = new ArrayList<Event>();
        
        // Both startDay and endDay are set to today's julian day at local midnight. Anniversary
        // events are kept only if their day range covers this single day.
        String tz = Time.getCurrentTimezone();
        Time time = new Time(tz);
        time.setToNow();
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        
        int startDay = Time.getJulianDay(time.toMillis(true), time.gmtoff);
        int endDay = startDay;
        
        // cal starts at today's midnight and moves forward one day at the end of each of the three
        // loop passes.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time.normalize(true));

        int[] solarDate = new int[3];   // [0]연   [1]월   [2]일

        for (int i = 0 ; i < 3 ; i++) {
            solarDate[0] = cal.get(Calendar.YEAR);
            solarDate[1] = cal.get(Calendar.MONTH) + 1;
            solarDate[2] = cal.get(Calendar.DATE);
            
            SkyLunarDate mSkyLunarDate = new SkyLunarDate();
            mSkyLunarDate.solarYear = (short)solarDate[0];
            mSkyLunarDate.solarMonth = (byte)solarDate[1];
            mSkyLunarDate.solarDay = (byte)solarDate[2];
            // convertDate fills the lunar fields from the solar fields when its second argument is
            // true, and the solar fields from the lunar ones when it is false, as used further
            // down. Only lunarMonth, lunarDay, lunarYear and isLeapMonth of this result are read.
            SkyLunarDateConvert.convertDate(mSkyLunarDate, true);
            
            // Builds "*-MM-DD*" with zero-padded month and day. For example, 5 March gives
            // "*-03-05*", which matches stored dates such as "1990-03-05" and "--03-05".
            String solarFilterString = null;
            if (solarDate[1] > 9) {
                if (solarDate[2] > 9) {
                    solarFilterString = "*-" + solarDate[1] + "-" + solarDate[2] + "*";
                }
                else {
                    solarFilterString = "*-" + solarDate[1] + "-0" + solarDate[2] + "*";
                }
            }
            else {
                if (solarDate[2] > 9) {
                    solarFilterString = "*-0" + solarDate[1] + "-" + solarDate[2] + "*";
                }
                else {
                    solarFilterString = "*-0" + solarDate[1] + "-0" + solarDate[2] + "*";
                } 
            }
            
            // The same zero-padded pattern built from the lunar month and day of the same date,
            // matched against rows of the lunar-event mimetype.
            String lunarFilterString = null;
            if (mSkyLunarDate.lunarMonth > 9) {
                if (mSkyLunarDate.lunarDay > 9) {
                    lunarFilterString = "*-" + mSkyLunarDate.lunarMonth + "-" + mSkyLunarDate.lunarDay + "*";
                }
                else {
                    lunarFilterString = "*-" + mSkyLunarDate.lunarMonth + "-0" + mSkyLunarDate.lunarDay + "*";
                }
            }
            else {
                if (mSkyLunarDate.lunarDay > 9) {
                    lunarFilterString = "*-0" + mSkyLunarDate.lunarMonth + "-" + mSkyLunarDate.lunarDay + "*";
                }
                else {
                    lunarFilterString = "*-0" + mSkyLunarDate.lunarMonth + "-0" + mSkyLunarDate.lunarDay + "*";
                }
            }        
            Cursor cursor = null;
            try {
                // A failed query only logs. cursor stays null and that day contributes nothing.
                cursor = mcontext.getContentResolver().query(CONTACTS_ANNIVERSARY_CONTENT_URI,
                        CONTACTS_ANNIVERSARY_PROJECTION,
                        CONTACTS_ANNIVERSARY_SELECTION,
                        new String[] { "vnd.android.cursor.item/contact_event", solarFilterString, "vnd.almero.cursor.item/lunar_event", lunarFilterString },
                        CONTACTS_ANNIVERSARY_SORT_ORDER);
                
            } catch(Exception e) {
                Log.e(TAG,"contacts anniversary query error!!!");
            }
                    
            // Turns each matching row into an all-day Event titled with the contact name and a
            // type suffix, dates it in the right year, and adds it only if its day range covers
            // today. Rows are skipped when the date is empty or unparseable, when the stored year
            // is in the future, or when they are lunar entries that are not birthdays or whose
            // leap-month flag differs from today's.
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Event event = new Event();
                        String name = cursor.getString(INDEX_DISPLAY_NAME);
                        String startDate = cursor.getString(INDEX_START_DATE);
                        int type = cursor.getInt(INDEX_TYPE);
                        // 1: lunar date, 2: lunar leap-month date, otherwise solar
                        int lunar = cursor.getInt(INDEX_LUNAR_FLAG);
                        String contactsAnniversaryCustomLabel = cursor.getString(INDEX_LABEL);
                        // Rows with an empty date produce no event.
                        if (!TextUtils.isEmpty(startDate)) {
                            // The type values follow the contacts event types: 3 birthday, 1
                            // anniversary, 2 other. Any other value, such as custom 0, uses the
                            // row's label text as the suffix.
                            if (type == 3) { // birthday
                                event.id = CUSTOM_EVENT_ID_CONTACT_BIRTHDAY;
                                event.title = name + " " + mcontext.getResources().getString(R.string.contacts_anniversary_birthday);
                            }
                            else if (type == 1) { // anniversary
                                event.id = CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY;
                                event.title = name + " " + mcontext.getResources().getString(R.string.contacts_anniversary_anniversary);
                            }
                            else if (type == 2) { // other
                                event.id = CUSTOM_EVENT_ID_CONTACT_OTHER;
                                event.title = name + " " + mcontext.getResources().getString(R.string.contacts_anniversary_other);
                            }
                            else {
                                event.id = CUSTOM_EVENT_ID_CONTACT_CUSTOM;
                                event.contactsAnniveraryCustomLabel = contactsAnniversaryCustomLabel;
                                event.title = name + " " + event.contactsAnniveraryCustomLabel;
                            }
                            event.allDay = true;
                            event.color = mcontext.getResources().getColor(R.color.contact_anniversary_color);
                            
                            
                            // Dates without a year are stored with a leading dash. Swapping that
                            // dash for 1970 makes them parseable: "--03-05" becomes "1970" +
                            // "-03-05" = "1970-03-05".
                            String parsedDate = startDate;
                            if (parsedDate.charAt(0) == '-') {
                                parsedDate = Integer.toString(1970);
                                parsedDate += startDate.substring(1);
                            }
                            
                            // A date that cannot be parsed as yyyy-MM-dd throws ParseException and
                            // the row is skipped.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            
                            Date date = new Date();
                            Calendar calendar = Calendar.getInstance();
                            calendar.clear();
                            try {
                                date = df.parse(parsedDate);
                                calendar.setTimeInMillis(date.getTime());
    
                                // Entries whose stored year is later than today's year are
                                // skipped. Lunar entries from the current year are also skipped
                                // when their stored month is later than today's solar month.
                                if (solarDate[0] < calendar.get(Calendar.YEAR)) {
                                    continue;
                                } else if (lunar == 1 || lunar == 2) {
                                    if (solarDate[0] == calendar.get(Calendar.YEAR)) {
                                        if (solarDate[1] < calendar.get(Calendar.MONTH)+1) {
                                            continue;
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                continue;
                            }
                            // Solar entries are moved to the current year. Lunar entries use the
                            // previous year when today's solar year is ahead of its lunar year,
                            // for example early in the solar year before the lunar new year, and
                            // the current year otherwise.
                            if (lunar != 1 && lunar != 2) {
                                calendar.set(Calendar.YEAR, solarDate[0]);
                            }
                            else {
                                if (solarDate[0] > mSkyLunarDate.lunarYear) {
                                    calendar.set(Calendar.YEAR, solarDate[0]-1);
                                } else {
                                    calendar.set(Calendar.YEAR, solarDate[0]);
                                }
                            }
                            
                            Time taime = new Time();
                            taime.timezone = "UTC";
                            // Solar entries start at UTC midnight of month/day in the chosen year.
                            // normalize(true) ignores DST and returns milliseconds.
                            if (lunar != 1 && lunar != 2) {
                                taime.year = calendar.get(Calendar.YEAR);
                                taime.month = calendar.get(Calendar.MONTH);
                                taime.monthDay = calendar.get(Calendar.DATE);
                                taime.hour = 0;
                                taime.minute = 0;
                                taime.second = 0;
                                event.startMillis = taime.normalize(true);
                            }
                            else {
                            	
                                // Of the lunar entries, only birthdays (type 3) continue. Lunar
                                // anniversaries and other types are dropped.
                                if (type != 3) {
                                	continue;
                                }
                                
                                SkyLunarDate sld = new SkyLunarDate();
                                // A leap-month entry (flag 2) is shown only when today's lunar
                                // date is in a leap month, and a normal entry (flag 1) only when
                                // it is not. The stored lunar month and day are then converted to
                                // a solar date.
                                if (lunar == 2) {
                                    if (!(mSkyLunarDate.isLeapMonth == true)) {
                                       continue;
                                    }
                                    sld.lunarYear = (short) calendar.get(Calendar.YEAR);
                                    sld.lunarMonth = (byte) ((calendar.get(Calendar.MONTH)) + 1);
                                    sld.lunarDay = (byte) calendar.get(Calendar.DATE);
                                    sld.isLeapMonth = true;
                                    SkyLunarDateConvert.convertDate(sld, false);
                                }
                                else {
                                    if (!(mSkyLunarDate.isLeapMonth == false)) {
                                        continue;
                                    }
                                    sld.lunarYear = (short) calendar.get(Calendar.YEAR);
                                    sld.lunarMonth = (byte) ((calendar.get(Calendar.MONTH)) + 1);
                                    sld.lunarDay = (byte) calendar.get(Calendar.DATE);
                                    sld.isLeapMonth = false;
                                    SkyLunarDateConvert.convertDate(sld, false);
                                }
                                
                                // Start becomes UTC midnight of the converted solar date. calendar
                                // is moved to that date too, so the end day below is counted from
                                // it.
                                taime.year = sld.solarYear;
                                taime.month = sld.solarMonth - 1;
                                taime.monthDay = sld.solarDay;
                                taime.hour = 0;
                                taime.minute = 0;
                                taime.second = 0;
                                event.startMillis = taime.normalize(true);
                                calendar.set(sld.solarYear, (sld.solarMonth) -1, sld.solarDay);
                            }
                            // End is the next day at UTC midnight, which gives a one-day span.
                            // startTime 0 and endTime 1440 minutes cover the whole day.
                            calendar.add(Calendar.DATE, 1);
                            taime.year = calendar.get(Calendar.YEAR);
                            taime.month = calendar.get(Calendar.MONTH);
                            taime.monthDay = calendar.get(Calendar.DATE);
                            event.endMillis = taime.normalize(true);
                            event.startTime = 0;
                            event.endTime = 24 * 60;
                            
                            // Julian days are taken in UTC (gmtoff 0), matching the UTC millis
                            // above.
                            Time mcTime = new Time();
                            mcTime.timezone = "UTC";
                            mcTime.set(event.startMillis);
                            event.startDay = Time.getJulianDay(event.startMillis, mcTime.gmtoff);
                            
                            mcTime.set(event.endMillis);
                            event.endDay = Time.getJulianDay(event.endMillis, mcTime.gmtoff);
                            
                            // The end instant is exactly midnight, so endHour is 0, and endDay
                            // drops back to the start day. Start 5 March 00:00 UTC and end 6 March
                            // 00:00 UTC therefore occupy only the 5th.
                            int endHour = mcTime.hour * 60 + mcTime.minute;
                            if (endHour == 0 && event.endDay > event.startDay) {
                                event.endDay--;
                            }
                            // Both bounds are today's julian day, so an entry is added only if its
                            // day range covers today.
                            if ( event.startDay <= endDay && event.endDay >= startDay) {
                                mAllDayEvents.add(event);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            cal.add(Calendar.DATE, 1);
        }
        
        // Timed events for the visible six-hour window. From 20:00 on, the window is fixed at
        // 18:00:01–23:59:59. Otherwise it runs from the previous hour to four hours ahead. For
        // example, at 14:37 the window is 13:00:01–18:59:59.
        Cursor cursor1 = null;
        
        try {
            Time t = new Time();
            long beginTime1;
            long endTime1;

            t.set(System.currentTimeMillis());
            // Since hour never exceeds 23, this test holds exactly when hour is 20 to 23.
            // drawHours, drawEvents and drawCurrentTimeLine use the same test, so the query window
            // and the drawn window stay aligned.
            if ( ( t.hour <= 23 ) && ( t.hour+5 > 24 ) ) {
                t.hour = 18;
                t.minute = 0;
                t.second = 1;
                beginTime1 = t.normalize(true);

                t.hour = 23;
                t.minute = 59;
                t.second = 59;
                endTime1 = t.normalize(true);
            }
            else {
                // normalize rolls out-of-range hours into the adjacent day. At 00:20, hour becomes
                // -1, giving a start of 23:00:01 the previous day, and the end is 04:59:59 today.
                Time tt = new Time();
            
                tt.set(System.currentTimeMillis());
                tt.hour--;
                tt.minute = 0;
                tt.second = 1;
                beginTime1 = tt.normalize(true);
                
                tt.hour += 5;
                tt.minute = 59;
                tt.second = 59;
                endTime1 = tt.normalize(true);
            }
            
            // Instances URIs take the begin and end millis as path segments. The provider returns
            // every instance overlapping that range, so events already in progress are included.
            Uri eventsUri = Uri.withAppendedPath(Instances.CONTENT_URI, String.format("%d/%d", 
                    beginTime1, endTime1));

            String orderby = Instances.BEGIN + " ASC";
            
            cursor1 = mcontext.getContentResolver().query(eventsUri, EVENT_PROJECTION,
                    null, null, orderby); 

        } catch (Exception e) {
            Log.e(TAG,"event query error!!!");
        }
        
        // If the query failed, cursor1 is null and the list stays empty. Colors here are the raw
        // DISPLAY_COLOR, while the all-day query below converts them with
        // Utils.getDisplayColorFromColor.
        ArrayList<Event> eventArray = new ArrayList<Event>();
        if (cursor1 != null) {
            if (cursor1.getCount() > 0) {
                while (cursor1.moveToNext()) {
                    Event event = new Event();
                    event.setId(cursor1.getLong(PROJECTION_EVENT_ID_INDEX));
                    event.setColor(cursor1.getInt(PROJECTION_COLOR_INDEX));
                    event.setTitle(cursor1.getString(PROJECTION_TITLE_INDEX));
                    
                    // Blank or whitespace-only titles are replaced with a placeholder string, so
                    // later drawing code always has text.
                    if ( (event.getTitle() == null) || (event.getTitle().trim().equals("")) ) {
                        event.setTitle(mcontext.getResources().getString(R.string.daily_view_no_event_title));
                    }
                        
                    event.setLocation(cursor1.getString(PROJECTION_LOCATION_INDEX));
                    event.setAllDay(cursor1.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                    event.setStartDay(cursor1.getInt(PROJECTION_START_DAY_INDEX));
                    event.setEndDay(cursor1.getInt(PROJECTION_END_DAY_INDEX));
                    event.setStartTime(cursor1.getInt(PROJECTION_START_MINUTE_INDEX));
                    event.setEndTime(cursor1.getInt(PROJECTION_END_MINUTE_INDEX));
                    event.setStartMillis(cursor1.getLong(PROJECTION_BEGIN_INDEX));
                    event.setEndMillis(cursor1.getLong(PROJECTION_END_INDEX));

                    // A non-null description is parsed by StickerInfo into a DescriptionInfo, and
                    // its sticker name is drawn later by drawSticker.
                    String descriptionString = cursor1.getString(PROJECTION_DESCRIPTION_INDEX);
                    if(descriptionString != null) {
                        DescriptionInfo  mDescriptionInfo = new DescriptionInfo();
                        StickerInfo.getInstance().getDescriptionInfo(descriptionString, mDescriptionInfo);
                        event.sticker = mDescriptionInfo.getSticker();
                    }                    
                    eventArray.add(event);
                }
            }
            cursor1.close();
        }
        
        // All of today, 00:00:01–23:59:59. Only rows marked display-as-all-day are kept from this
        // query, to be added to mAllDayEvents.
        Cursor cursorAllDayEvent = null;
        try {
            Time t = new Time();
            long beginTime1;
            long endTime1;
            t.set(System.currentTimeMillis());
            t.set(System.currentTimeMillis());
            t.hour = 0;
            t.minute = 0;
            t.second = 1;
            beginTime1 = t.normalize(true);
            
            t.hour = 23;
            t.minute = 59;
            t.second = 59;
            endTime1 = t.normalize(true);
            
            Uri eventsUri = Uri.withAppendedPath(Instances.CONTENT_URI, String.format("%d/%d", 
                    beginTime1, endTime1));

            String orderby = Instances.BEGIN + " ASC";
            
            cursorAllDayEvent = mcontext.getContentResolver().query(eventsUri, EVENT_PROJECTION,
                    null, null, orderby);

        } catch (Exception e) {
            Log.e(TAG,"event query error!!!");
        }
        
        ArrayList<Event> AlldayeventArray = new ArrayList<Event>();
  
        if (cursorAllDayEvent != null) {
            if (cursorAllDayEvent.getCount() > 0) {
                while (cursorAllDayEvent.moveToNext()) {
                    Event event = new Event();
                    event.setId(cursorAllDayEvent.getLong(PROJECTION_EVENT_ID_INDEX));
                    event.setColor(Utils.getDisplayColorFromColor(
                            cursorAllDayEvent.getInt(PROJECTION_COLOR_INDEX)));
                    event.setTitle(cursorAllDayEvent.getString(PROJECTION_TITLE_INDEX));
                    if ( (event.getTitle() == null) || (event.getTitle().trim().equals("")) ) {
                        event.setTitle(mcontext.getResources().getString(R.string.daily_view_no_event_title));
                    }
                    event.setLocation(cursorAllDayEvent.getString(PROJECTION_LOCATION_INDEX));
                    event.setAllDay(cursorAllDayEvent.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                    event.setStartDay(cursorAllDayEvent.getInt(PROJECTION_START_DAY_INDEX));
                    event.setEndDay(cursorAllDayEvent.getInt(PROJECTION_END_DAY_INDEX));
                    event.setStartTime(cursorAllDayEvent.getInt(PROJECTION_START_MINUTE_INDEX));
                    event.setEndTime(cursorAllDayEvent.getInt(PROJECTION_END_MINUTE_INDEX));
                    event.setStartMillis(cursorAllDayEvent.getLong(PROJECTION_BEGIN_INDEX));
                    event.setEndMillis(cursorAllDayEvent.getLong(PROJECTION_END_INDEX));
                    
                    String descriptionString = cursorAllDayEvent.getString(PROJECTION_DESCRIPTION_INDEX);
                    if(descriptionString != null) {
                        DescriptionInfo  mDescriptionInfo = new DescriptionInfo();
                        StickerInfo.getInstance().getDescriptionInfo(descriptionString, mDescriptionInfo);
                        event.sticker = mDescriptionInfo.getSticker();
                    }

                    AlldayeventArray.add(event);
                }
            }
            cursorAllDayEvent.close();
        }

        // Re-reads the same cell height as mCellHeight for the spacing math and the guide-text
        // positions.
        int height1 = mcontext.getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_cell_height);
        mEvents = new ArrayList<Event>();
        // Only instances not drawn as all-day go to mEvents. All-day ones from this window are
        // dropped here, since the all-day query covers them.
        if(eventArray != null) {
            for(Event e : eventArray){
                if(!e.drawAsAllday()) { 
                    mEvents.add(e);
                }
            }
            // Converts MIN_EVENT_HEIGHT pixels into milliseconds at height1/60 pixels per minute.
            // For example, with a 60 px cell that is 1 px per minute, so 24 * 60000 / 1 =
            // 1,440,000 ms, or 24 minutes.
            float minEventSpacingMinutes = MIN_EVENT_HEIGHT * 60000.0f / (height1 / 60.0f);
            long minimumDurationMillis = (long) minEventSpacingMinutes;
            // Event.computePositions receives mEvents together with this minimum duration before
            // EventGeometry places them.
            Event.computePositions(mEvents, minimumDurationMillis);
        }
        
        if(AlldayeventArray != null) {
            Time t = new Time();
            t.set(System.currentTimeMillis());
            t.hour = 0;
            t.minute = 0;
            t.second = 0;
            // miss is today's local julian day. An all-day instance is kept only when startDay <=
            // miss <= endDay.
            int miss = Time.getJulianDay(t.normalize(true), t.gmtoff);
            for(Event e : AlldayeventArray){
                if (e.drawAsAllday()) {
                    if ( (e.startDay-miss <= 0) && (e.endDay-miss >= 0) ) {
                        mAllDayEvents.add(e);
                    }
                }
            }
        }
        
        // Later today, from five hours ahead to midnight, so it begins just after the visible
        // window's end (hour + 4:59:59). Before 19:00 it runs; at 19:00 or later the window
        // already reaches midnight and the query is skipped. For example, at 10:20 it covers
        // 15:00:01–23:59:59.
        Cursor cursor2 = null;
        ArrayList<Event> eventArray2 = new ArrayList<Event>();
        
        Time t1 = new Time();
        long beginTime1;
        long endTime1;
        t1.set(System.currentTimeMillis());
        if (t1.hour < 19) {
            try {            
                t1.hour += 5;
                t1.minute = 0;
                t1.second = 1;
                beginTime1 = t1.normalize(true);
                
                t1.hour = 23;
                t1.minute = 59;
                t1.second = 59;
                endTime1 = t1.normalize(true);
                
                Uri eventsUri = Uri.withAppendedPath(Instances.CONTENT_URI, String.format("%d/%d", 
                        beginTime1, endTime1));

                String sEventsTemp = null;

                String orderby = Instances.BEGIN + " ASC";
                
                cursor2 = mcontext.getContentResolver().query(eventsUri, EVENT_PROJECTION,
                        sEventsTemp, null, orderby);

                if (cursor2 != null) {
                    if (cursor2.getCount() > 0) {
                        while (cursor2.moveToNext()) {
                            Event event = new Event();
                            event.setId(cursor2.getLong(PROJECTION_EVENT_ID_INDEX));
                            event.setColor(cursor2.getInt(PROJECTION_COLOR_INDEX));
                            event.setTitle(cursor2.getString(PROJECTION_TITLE_INDEX));
                            if ( (event.getTitle() == null) || (event.getTitle().trim().equals("")) ) {
                                event.setTitle(mcontext.getResources().getString(R.string.daily_view_no_event_title));
                            }
                            event.setLocation(cursor2.getString(PROJECTION_LOCATION_INDEX));
                            event.setAllDay(cursor2.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                            event.setStartDay(cursor2.getInt(PROJECTION_START_DAY_INDEX));
                            event.setEndDay(cursor2.getInt(PROJECTION_END_DAY_INDEX));
                            event.setStartTime(cursor2.getInt(PROJECTION_START_MINUTE_INDEX));
                            event.setEndTime(cursor2.getInt(PROJECTION_END_MINUTE_INDEX));
                            event.setStartMillis(cursor2.getLong(PROJECTION_BEGIN_INDEX));
                            event.setEndMillis(cursor2.getLong(PROJECTION_END_INDEX));
                            eventArray2.add(event);
                        }
                    }
                }
            } catch(Exception e) {
                Log.e(TAG,"today event query error!!!");
            } finally {
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
        }

        // mTodayEvents holds everything from the later-today query. The two sublists split it by
        // the display-as-all-day rule.
        mTodayEvents = new ArrayList<Event>();
        mTodayAllDayEvents = new ArrayList<Event>();
        mTodayNotAllDayEvents = new ArrayList<Event>();
        if(eventArray2 != null) {
            for(Event e : eventArray2){
                mTodayEvents.add(e);
                if(!e.drawAsAllday()) {
                    mTodayNotAllDayEvents.add(e);
                } else {
                    mTodayAllDayEvents.add(e);
                }
            }
        }
        
        // Tomorrow, 00:00:01–23:59:59 local. Incrementing monthDay past the end of the month is
        // fixed up by normalize, so 31 January becomes 1 February.
        Cursor cursor3 = null;
        ArrayList<Event> eventArray3 = new ArrayList<Event>();        
        Time t3 = new Time();
        t3.set(System.currentTimeMillis());
        try {
            
            t3.monthDay++;
            t3.hour = 0;
            t3.minute = 0;
            t3.second = 1;
            beginTime1 = t3.normalize(true);
            
            t3.hour = 23;
            t3.minute = 59;
            t3.second = 59;
            endTime1 = t3.normalize(true);
            
            Uri eventsUri = Uri.withAppendedPath(Instances.CONTENT_URI, String.format("%d/%d", 
                    beginTime1, endTime1));
    
            String sEventsTemp = null;
        
            String orderby = Instances.BEGIN + " ASC";
            
            cursor3 = mcontext.getContentResolver().query(eventsUri, EVENT_PROJECTION,
                    sEventsTemp, null, orderby); 

            if (cursor3 != null) {
                if (cursor3.getCount() > 0) {
                    while (cursor3.moveToNext()) {
                        Event event = new Event();
                        event.setId(cursor3.getLong(PROJECTION_EVENT_ID_INDEX));
                        event.setColor(cursor3.getInt(PROJECTION_COLOR_INDEX));
                        event.setTitle(cursor3.getString(PROJECTION_TITLE_INDEX));
                        if ( (event.getTitle() == null) || (event.getTitle().trim().equals("")) ) {
                            event.setTitle(mcontext.getResources().getString(R.string.daily_view_no_event_title));
                        }
                        event.setLocation(cursor3.getString(PROJECTION_LOCATION_INDEX));
                        event.setAllDay(cursor3.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                        event.setStartDay(cursor3.getInt(PROJECTION_START_DAY_INDEX));
                        event.setEndDay(cursor3.getInt(PROJECTION_END_DAY_INDEX));
                        event.setStartTime(cursor3.getInt(PROJECTION_START_MINUTE_INDEX));
                        event.setEndTime(cursor3.getInt(PROJECTION_END_MINUTE_INDEX));
                        event.setStartMillis(cursor3.getLong(PROJECTION_BEGIN_INDEX));
                        event.setEndMillis(cursor3.getLong(PROJECTION_END_INDEX));
                        eventArray3.add(event);
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG,"tomorrow event query error!!!");
        } finally {
            if (cursor3 != null) {
                cursor3.close();
            }
        }

        // Timed events always go into both mTomorrowEvents and mTomorrowNotAllDayEvents. All-day
        // events always go into mTomorrowAllDayEvents, but into mTomorrowEvents only under the
        // condition below.
        mTomorrowEvents = new ArrayList<Event>();
        mTomorrowAllDayEvents = new ArrayList<Event>();
        mTomorrowNotAllDayEvents = new ArrayList<Event>();
        if(eventArray3 != null) {
            for(Event e : eventArray3){
                if(e.drawAsAllday()) {
                    // t3 holds tomorrow at 23:59:59 here, so this value is tomorrow's julian day.
                    // The offset comes from mTime, not from t3.
                    int tomorrowJulianDay = Time.getJulianDay(t3.toMillis(false), mTime.gmtoff);
                    // The four-way test reduces to tomorrowJulianDay <= startDay &&
                    // tomorrowJulianDay <= endDay. An all-day event spanning today and tomorrow
                    // has startDay below tomorrow, so it is kept out of mTomorrowEvents, which
                    // affects the tomorrow count shown in the guide text.
                    if ((tomorrowJulianDay < e.startDay && tomorrowJulianDay == e.endDay) || (tomorrowJulianDay < e.startDay && tomorrowJulianDay < e.endDay)
                            || (tomorrowJulianDay == e.startDay && tomorrowJulianDay==e.endDay) || (tomorrowJulianDay == e.startDay && tomorrowJulianDay < e.endDay)) {
                        mTomorrowEvents.add(e);
                    }
                    mTomorrowAllDayEvents.add(e);
                } else {
                    mTomorrowEvents.add(e);
                    mTomorrowNotAllDayEvents.add(e);
                }
            }
        }

        
        // From the day after tomorrow at 00:00:01 to three months later at 23:59:59. These events
        // only feed the guide text when nothing sooner exists.
        Cursor cursor4 = null;
        ArrayList<Event> eventArray4 = new ArrayList<Event>();
        
        Time t4 = new Time();
        try {
            t4.set(System.currentTimeMillis());
            t4.monthDay = t4.monthDay + 2;
            t4.hour = 0;
            t4.minute = 0;
            t4.second = 1;
            beginTime1 = t4.normalize(true);
            
            // The month is added after begin was normalized, so the end counts from the
            // day-after-tomorrow date. For example, 10 June gives 12 June 00:00:01 to 12 September
            // 23:59:59.
            t4.month = t4.month + 3;
            t4.hour = 23;
            t4.minute = 59;
            t4.second = 59;
            endTime1 = t4.normalize(true);
            
            Uri eventsUri = Uri.withAppendedPath(Instances.CONTENT_URI, String.format("%d/%d", 
                    beginTime1, endTime1));
    
            String sEventsTemp = null;
            
            String orderby = Instances.BEGIN + " ASC";
            
            cursor4 = mcontext.getContentResolver().query(eventsUri, EVENT_PROJECTION,
                    sEventsTemp, null,  orderby); 

            if (cursor4 != null) {
                if (cursor4.getCount() > 0) {
                    while (cursor4.moveToNext()) {
                        Event event = new Event();
                        event.setId(cursor4.getLong(PROJECTION_EVENT_ID_INDEX));
                        event.setColor(cursor4.getInt(PROJECTION_COLOR_INDEX));
                        event.setTitle(cursor4.getString(PROJECTION_TITLE_INDEX));
                        if ( (event.getTitle() == null) || (event.getTitle().trim().equals("")) ) {
                            event.setTitle(mcontext.getResources().getString(R.string.daily_view_no_event_title));
                        }
                        event.setLocation(cursor4.getString(PROJECTION_LOCATION_INDEX));
                        event.setAllDay(cursor4.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
                        event.setStartDay(cursor4.getInt(PROJECTION_START_DAY_INDEX));
                        event.setEndDay(cursor4.getInt(PROJECTION_END_DAY_INDEX));
                        event.setStartTime(cursor4.getInt(PROJECTION_START_MINUTE_INDEX));
                        event.setEndTime(cursor4.getInt(PROJECTION_END_MINUTE_INDEX));
                        event.setStartMillis(cursor4.getLong(PROJECTION_BEGIN_INDEX));
                        event.setEndMillis(cursor4.getLong(PROJECTION_END_INDEX));
                        eventArray4.add(event);
                    }
                }
            } 
        } catch (Exception e){
            Log.e(TAG,"after tomorrow event query error!!!");
        } finally {
            if (cursor4 != null) {
                cursor4.close();
            }
        }
        
        mAfterTomorrowEvents = new ArrayList<Event>();
        mAfterTomorrowAllDayEvents = new ArrayList<Event>();
        mAfterTomorrowNotAllDayEvents = new ArrayList<Event>();
        if(eventArray4 != null) {
            for(Event e : eventArray4){
                mAfterTomorrowEvents.add(e);
                
                if(e.drawAsAllday()) {
                    mAfterTomorrowAllDayEvents.add(e);
                } else {
                    mAfterTomorrowNotAllDayEvents.add(e);
                }        
            }
        }
        
        // The geometry uses the same cell height as the grid, so event rectangles line up with the
        // hour lines.
        mEventGeometry = new EventGeometry();
        mEventGeometry.setMinEventHeight(MIN_EVENT_HEIGHT);
        mEventGeometry.setHourHeight(mCellHeight);
        
        final Paint p = new Paint();
        Rect r = new Rect();
        
        // Only the first all-day item gets a box. A second row of the same height is reserved for
        // the "+N" text whenever there are more.
        int allDayEventSize = mAllDayEvents.size();
        if(allDayEventSize <= 1) {
            mAllDayAreaHeight = ALL_DAY_EVENT_RECT_HEIGHT * allDayEventSize;
        } else {
            mAllDayAreaHeight = ALL_DAY_EVENT_RECT_HEIGHT + (ALL_DAY_EVENT_RECT_HEIGHT);
        }
        
        // draw all day area
        if(mAllDayEvents.size() > 0) {
            drawAllDayArea(mcontext, r, bitmapCanvas, p);
        }
        
        // draw grid background
        drawGridBackground(mcontext, r, bitmapCanvas, p);
        
        // Drawing happens only when some list is non-empty. When today's lists are empty but
        // tomorrow or later has events, the hours and events are replaced by a centered message:
        // the no-event line at 3 cells down and the tomorrow count at 4 cells down (6*cell/2 and
        // 6*cell/3*2).
        if(mAllDayEvents.size() != 0 || mEvents.size() != 0 || mTodayEvents.size() != 0 
                || mTomorrowEvents.size() != 0 || mAfterTomorrowEvents.size() != 0 ) {
            // draw hours and events
            if((mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 ) && (mTomorrowEvents.size() > 0 || mAfterTomorrowEvents.size() > 0) )
            {
                Paint nextEventGuideTextPaint = new Paint();
                nextEventGuideTextPaint.setTextSize(mcontext.getResources().getDimensionPixelSize(R.dimen.daily_view_next_event_guide_text_size));
                nextEventGuideTextPaint.setColor(mGuideTextColor);
                nextEventGuideTextPaint.setTextAlign(Paint.Align.CENTER);
                nextEventGuideTextPaint.setAntiAlias(true);
                
                bitmapCanvas.drawText(mcontext.getString(R.string.daily_view_today_no_event_message), 535, DAILY_VIEW_HOUR_RANGE*height1/2, nextEventGuideTextPaint);
                if (mTomorrowEvents.size() > 0) {
                    bitmapCanvas.drawText(mcontext.getString(R.string.daily_view_tomorrow_event_guide_message, mTomorrowEvents.size()), 535, DAILY_VIEW_HOUR_RANGE*height1/3*2, nextEventGuideTextPaint);
                }
                
            } 
            
            else {
                // The hour labels go first, then the event boxes, then the current-time line,
                // which is drawn last so it lies on top of any event box it crosses.
                drawHours(r, bitmapCanvas, p);
                // The julian day of mTime is the date passed to EventGeometry.computeEventRect for
                // every event.
                drawEvents(mcontext, Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff), 0, bitmapCanvas, p);
                drawCurrentTimeLine(r, bitmapCanvas, p);
            }
        }
        // The secret-mode flag is read from one of two system properties, chosen by whether the
        // model string contains "890". A missing property reads as 0.
        if(Build.MODEL.toString().contains("890")) {
        	mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
        } else {
        	mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
        }
        
        // With the flag at 0 and Utils.isSecretApp true for the calendar package, the loading,
        // no-event and timeline views are hidden and the secret layout is shown. The bitmap drawn
        // above is then not used.
        if ((mSecretModeFlag == 0) && Utils.isSecretApp(mcontext, "com.android.calendar")) {
            views.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
            views.setViewVisibility(R.id.daily_view_no_event_layout, View.GONE);
            views.setViewVisibility(R.id.daily_view, View.GONE);
            
            views.setViewVisibility(R.id.daily_view_secret, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
        
            // The same five-list emptiness test as the drawing guard above. When all are empty,
            // the no-event layout replaces the image.
            if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 && mTomorrowEvents.size() == 0 && mAfterTomorrowEvents.size() == 0) {
                views.setViewVisibility(R.id.daily_view_no_event_layout, View.VISIBLE);
                views.setViewVisibility(R.id.daily_view, View.GONE);
            } else {
                views.setViewVisibility(R.id.daily_view_no_event_layout, View.GONE);
                views.setViewVisibility(R.id.daily_view, View.VISIBLE);
                views.setImageViewBitmap(R.id.daily_view, bitmap);
            }
        }
        
    }
    
    /**
     * Draws the top separator and at most one all-day box. When there is more than one item, it
     * also draws a "+N" count in the second reserved row.
     */
    private void drawAllDayArea(Context context, Rect r, Canvas canvas, Paint p) {
        p.setColor(mGridLineColor);
        p.setAntiAlias(true);
        canvas.drawLine(0, mDailyViewTopMargin, 1070,mDailyViewTopMargin, p);
        
        Time time = new Time();
        time.timezone = Time.getCurrentTimezone();
        time.setToNow();
        
        // mNumDays is 1, so first and last julian day are both today. startIndex and endIndex are
        // computed from the clamped days but are not used to position the box.
        int mFirstJulianDay = Time.getJulianDay(time.toMillis(false), time.gmtoff);
        
        int mNumDays = 1;
        int mLastJulianDay = mFirstJulianDay + mNumDays - 1;
        
        mLayouts = new StaticLayout[mAllDayEvents.size()];
        int allDayEventSize = mAllDayEvents.size();
        for(int i=0;i < allDayEventSize; i++) {
            // Only index 0 gets a box and a layout. The mLayouts array is still sized for every
            // all-day item.
            if(i < 1) {
                Event event = mAllDayEvents.get(i);
                
                int startDay = event.startDay;
                int endDay = event.endDay;
                
                if (startDay < mFirstJulianDay) {
                    startDay = mFirstJulianDay;
                }
                if (endDay > mLastJulianDay) {
                    endDay = mLastJulianDay;
                }
                
                int startIndex = startDay - mFirstJulianDay;
                int endIndex = endDay - mFirstJulianDay;
                
                // The box spans from the hour column to the right edge, inset by 1 px. Its top is
                // the top margin plus 50 * i, which is 0 for the only drawn item.
                event.left = mHoursWidth + ALL_DAY_EVENT_MARGIN;
                event.top = mDailyViewTopMargin + ALL_DAY_EVENT_RECT_HEIGHT * i + ALL_DAY_EVENT_MARGIN;
                event.right = 1070 - ALL_DAY_EVENT_MARGIN;
                event.bottom = event.top + ALL_DAY_EVENT_RECT_HEIGHT - ALL_DAY_EVENT_MARGIN;

                Paint allDayEventTextPaint = new Paint();
                allDayEventTextPaint.setTextSize(27);
                allDayEventTextPaint.setTextAlign(Paint.Align.LEFT);
                allDayEventTextPaint.setAntiAlias(true);

                // The sticker is drawn before the layout is built because drawSticker moves
                // rf.left right by 32 px when it fits. The layout width, and so the line wrapping,
                // then reflects the space left after the sticker.
                Rect rf = drawEventRect(event, canvas, allDayEventTextPaint, allDayEventTextPaint, (int)event.top, (int)event.bottom);
                drawSticker(context, canvas, event.sticker, rf);
                StaticLayout layout = getEventLayout(mLayouts, i, event, allDayEventTextPaint, rf);
                drawEventText(context, layout, rf, canvas, rf.top, rf.bottom, false);
            }
            
        }
        
        if(mAllDayEvents.size() > 1) {
            Paint allDayEventTextPaint = new Paint();
            allDayEventTextPaint.setColor(mHourTextColor);
            allDayEventTextPaint.setTextSize(mHoursTextSize);
            
            p.setTextAlign(Paint.Align.CENTER);
            p.setAntiAlias(true);
            
            // Counts the items not shown. Four all-day items give "+3", and in a KR locale the
            // unit string is appended.
            String moreEventsText = "+" + (mAllDayEvents.size()-1);
            String locationCountry = context.getResources().getConfiguration().locale.getCountry();
            if (locationCountry.equals("KR")) {
                moreEventsText += context.getResources().getString(R.string.daily_view_event_unit);
            }
            // Baseline at the top margin + 50 + 50/3*2, with integer division, so 50 + 16*2 = 82
            // px below the top margin, inside the second reserved row.
            canvas.drawText(moreEventsText, mHoursWidth, mDailyViewTopMargin + ALL_DAY_EVENT_RECT_HEIGHT + (ALL_DAY_EVENT_RECT_HEIGHT/3*2), allDayEventTextPaint);
        }
    }
    
    /**
     * Draws a 32x32 sticker drawable at the left of an event's text rect and shrinks the rect so
     * the text starts after it. Nothing happens for a null sticker or for the sticker named at
     * index 0.
     */
    private void drawSticker(Context context, Canvas canvas, String sticker, Rect rf)
    {
        
        if(sticker != null) {
            // The sticker named at index 0 in StickerInfo is never drawn.
            if (!TextUtils.equals(sticker,StickerInfo.getInstance().getName(0))) {
                Drawable stickerId = StickerInfo.getInstance().getDrawable(context, sticker, true);
                stickerId.setAlpha(Color.alpha(mGridLineColor));
                
                int width = 32;
                int height = 32;
                
                // The sticker is drawn only if the rect is non-empty and more than 32 px wide and
                // tall. If not, rf is left unchanged and the text uses the full width.
                if(rf.left != rf.right && rf.top != rf.bottom && (rf.left + width) < rf.right && (rf.top + height) < rf.bottom){
                    int sl = rf.left + 12;
                    int st = rf.top + 3;
                    stickerId.setBounds( sl, st, sl + width, st + height);
                    stickerId.draw(canvas);
                    // The drawable is placed at (left + 12, top + 3), but rf.left moves by only
                    // 32, the sticker width. The text layout width therefore shrinks by 32 px.
                    rf.left += width;
                }
            }
        }
    
    }
    
    /**
     * Fills an event's box and returns a separate rect for its text. Example with margins 1,
     * stroke 2, top 100, bottom 200, left 80, right 1069, visible 100–200: the drawn box is
     * 82–1068 by 102–198. The returned text rect is 81–1068 by 101–199. Callers use it for the
     * sticker and the text.
     */
    private Rect drawEventRect(Event event, Canvas canvas, Paint p, Paint eventTextPaint, int visibleTop, int visibleBot) {
        Rect r = new Rect();
        
        r.top = Math.max((int)event.top + EVENT_RECT_TOP_MARGIN, visibleTop);
        r.bottom = Math.min((int)event.bottom - EVENT_RECT_BOTTOM_MARGIN, visibleBot);
        r.left = (int)event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int)event.right;
        
        int color = event.color;
        
        // Declined events get a muted version of their color. Invited ones get an outline only.
        // Any other status gets a filled box.
        switch (event.selfAttendeeStatus) {
            case Attendees.ATTENDEE_STATUS_INVITED:
                // Invited events are drawn as an outline only
                p.setStyle(Paint.Style.STROKE);
                break;
                
            case Attendees.ATTENDEE_STATUS_DECLINED:
                color = Utils.getDeclinedColorFromColor(color);
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
                
            default:
                p.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        p.setAntiAlias(false);
        // Insets the box by half the stroke width on each side, floor on one side and ceil on the
        // other, so a stroke of 2 px moves each edge in by 1 px and the stroke stays inside the
        // event bounds.
        int floorHalfStroke = (int) Math.floor(EVENT_RECT_STROKE_WIDTH/2.0f);
        int ceilHalfStroke = (int) Math.ceil(EVENT_RECT_STROKE_WIDTH/2.0f);

        r.top = Math.max((int)event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, visibleTop);
        r.bottom = Math.min((int)event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke, visibleBot);
        if(!event.allDay){
            r.top = Math.max((int)event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, visibleTop);
            r.bottom = Math.min((int)event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke, visibleBot);
        }
        r.left += floorHalfStroke;
        r.right -= ceilHalfStroke;

        p.setStrokeWidth(EVENT_RECT_STROKE_WIDTH);
        
        // The event color takes the grid line color's transparency value, so the boxes fade
        // together with the text color.
        int transparency = Utils.getTransparency(mGridLineColor); 
        p.setColor(Utils.getColorTransparencyIsApplied(color, transparency));
        
        int alpha = Color.alpha(mGridLineColor);
        p.setAlpha(p.getAlpha());
        canvas.drawRect(r, p);
        p.setAlpha(alpha);
        p.setStyle(Paint.Style.FILL);

        // Setting the rect used for the text section.
        r.top = (int) event.top + EVENT_RECT_TOP_MARGIN;
        r.bottom = (int)event.bottom - EVENT_RECT_BOTTOM_MARGIN;
        r.left = (int)event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int)event.right - EVENT_RECT_RIGHT_MARGIN;
        return r;
    }
    
    /**
     * Returns the cached layout for index i, rebuilding it when it is missing or its width no
     * longer matches r. The text is the bold title, a space and the location, colored by attendee
     * status. An out-of-range index gives null, and drawEventText treats null as nothing to draw.
     */
    private StaticLayout getEventLayout(StaticLayout[] layouts, int i, Event event, Paint p, Rect r) {
        if (i < 0 || i >= layouts.length) {
            return null;
        }
        StaticLayout layout = layouts[i];

        // Check if we already have the layout.
        if (layout == null || (r.width() != layout.getWidth())) {
            // A rebuild happens when no layout is cached or the width changed, for example when a
            // sticker narrowed the rect.
            SpannableStringBuilder bob = new SpannableStringBuilder();
            if (event.title != null) {
                // MAX - 1 since we add a space
                
                if (event.id == CUSTOM_EVENT_ID_CONTACT_BIRTHDAY || event.id == CUSTOM_EVENT_ID_TO_DO) {
                    // For to-dos, only the text after the first '.' is used; with no '.', and for
                    // contact birthdays, index is -1 and the whole title is kept. These titles get
                    // no bold and no trailing space.
                    String full_title = event.title.toString();
                    int index = event.id == CUSTOM_EVENT_ID_TO_DO ? full_title.indexOf(".") : -1;
                    
                    // For to-dos, the text after the first '.' is used: "1.Buy milk" has its dot
                    // at index 1, so "Buy milk" remains. Birthdays use index -1, so substring(0)
                    // keeps the whole title.
                    bob.append(drawTextSanitizer(full_title.substring(index+1, full_title.length()), MAX_EVENT_TEXT_LEN - 1));
                
                } else {
                    // Calendar titles are bolded over their whole length, and a space separates
                    // them from the location, which stays regular weight.
                    bob.append(drawTextSanitizer(event.title.toString(), MAX_EVENT_TEXT_LEN - 1));
                    bob.setSpan(new StyleSpan(Typeface.BOLD), 0, bob.length(), 0);
                    bob.append(' ');
                }
            }
            
            if (event.location != null) {
                // The location gets only the budget left after the title. A 499-character title
                // plus its space leaves 500 - 500 = 0, and drawTextSanitizer then returns an empty
                // location.
                bob.append(drawTextSanitizer(event.location.toString(), MAX_EVENT_TEXT_LEN - bob.length()));
            }
              
            // The paint color chosen here is copied into a new TextPaint and baked into the
            // layout. Changing p later does not change text already laid out.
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
            }
            
            TextPaint textPaint = new TextPaint(p); 
            // Line spacing is a multiplier of 1 with 0 extra and font padding included. With no
            // ellipsizing, lines only wrap. Text beyond the rect is cut by the clip in
            // drawEventText.
            layout = new StaticLayout(bob, 0, bob.length(), textPaint, r.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true, null, r.width());           

            layouts[i] = layout;
        }
        
        // Match the alpha of the grid lines.
        layout.getPaint().setAlpha(Color.alpha(mGridLineColor));
        
        return layout;
    }

    /**
     * Turns tab-comma and newline-comma pairs into a single comma, keeps at most maxEventTextLen
     * characters, and turns the remaining newlines into spaces. For example, "A\n,B\nC" becomes
     * "A,B C". A limit of 0 or less gives an empty string.
     */
    private String drawTextSanitizer(String htmlText, int maxEventTextLen) {
        Pattern mPattern = Pattern.compile("[\t\n],");
        String text = mPattern.matcher(htmlText).replaceAll(",");

        int width = text.length();
        if(maxEventTextLen <= 0) {
            text = "";
        }
        else if(width > maxEventTextLen) {
            text = text.substring(0, maxEventTextLen);
        }

        text = text.replace('\n', ' ');
        return text;        
    }

    /**
     * Draws as many whole lines of the layout as fit in rect's height, 5 dp in from its left edge,
     * clipped to those lines. It does nothing when the rect is under 20 px wide, no line fits, or
     * the text lies outside top..bottom. It overwrites rect's coordinates.
     */
    private void drawEventText(Context context, StaticLayout eventLayout, Rect rect, Canvas canvas, int top, int bottom, boolean center) {
        if(eventLayout == null) {
            return;
        }
        
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        
        // If the rectangle is too small for text, then return
        if (eventLayout == null || width < 20) {
            return;
        }

        // Figure out how many whole lines fit into the available height.
        int totalLineHeight = 0;
        int textBottom = 0;
        int numLines = eventLayout.getLineCount();
        for (int i = 0; i < numLines; i++) {
            int bot = eventLayout.getLineBottom(i);
            if (bot > height) {
                break;
            }
            textBottom = bot;
            totalLineHeight = textBottom;
        }
        if (totalLineHeight == 0)
            return;
        
        int yOffset = 0;

        // Skips drawing when the text would start below bottom or end more than 2 px above top.
        if (rect.top > bottom || (rect.top + totalLineHeight + 2 < top)) {
            return;
        }
        
        canvas.save();
        
        if (center) {
            // When centered, the text block is offset by half the unused height. With callers
            // passing false, the text starts at the top of the rect.
            yOffset = (rect.bottom - rect.top - textBottom) / 2;
        }
        
              
        canvas.translate(rect.left + Utils.convertDpToPixelInt(context, 5), rect.top + yOffset);
        
        // rect is reused as the clip in translated coordinates. The caller's rect no longer holds
        // the event's bounds after this call.
        rect.left = 0;
        rect.right = width;
        
        rect.top = 0;
        rect.bottom = textBottom;
        canvas.clipRect(rect);
        
        eventLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the hour grid below the all-day area and, when nothing is visible today, a guide line
     * about the next upcoming event. When none of mAllDayEvents, mEvents and mTodayEvents has
     * items, only the first and last grid lines are drawn. Otherwise all seven are drawn.
     */
    private void drawGridBackground(Context context, Rect r, Canvas canvas, Paint p) {
        // Draw the horizontal grid lines
        p.setColor(mGridLineColor);
        p.setAntiAlias(true);
        
        // The grid starts below the all-day area. With one all-day item it starts 50 px lower, and
        // the rows below move down with it.
        float y = mDailyViewTopMargin + mAllDayAreaHeight;
        
        int lineIndex = 0;
        // DAILY_VIEW_HOUR_RANGE + 1 lines (6 rows need 7 edges), with four floats each: (6 + 1) *
        // 4 = 28.
        mLines = new float[(DAILY_VIEW_HOUR_RANGE+1)*4];
        
        if (mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0) {
            canvas.drawLine(0, y, 1070, y, p);
        }
       
        for (int i = 0; i <= DAILY_VIEW_HOUR_RANGE; i++) {
            mLines[lineIndex++] = 0;
            mLines[lineIndex++] = y;
            mLines[lineIndex++] = 1070;
            mLines[lineIndex++] = y;
            y += mCellHeight;
        }
        
        // After the loop, y is one cell below the last line, so y - mCellHeight is the bottom edge
        // of the sixth row. The guide text below is drawn at y itself.
        if (mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0) {
            canvas.drawLine(0, y-mCellHeight, 1070, y-mCellHeight, p);
        }
        else {
            canvas.drawLines(mLines, 0, lineIndex, p);
        }
         
        Paint nextEventGuideTextPaint = new Paint();
        nextEventGuideTextPaint.setColor(mGuideTextColor);
        nextEventGuideTextPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.daily_view_next_event_guide_text_size));
        nextEventGuideTextPaint.setTextAlign(Paint.Align.CENTER);
        nextEventGuideTextPaint.setAntiAlias(true);
                
        // Runs only when no all-day or visible timed event exists today. Priority goes to the
        // first later-today event, then tomorrow's events, then anything up to three months out.
        if (mAllDayEvents.size() == 0 && mEvents.size() == 0) {
            if (mTodayEvents.size() > 0) {
                Event nextEvent = mTodayEvents.get(0);
                String nextEventTitle = nextEvent.getTitle();
                if(nextEventTitle == null || nextEventTitle.length() == 0) {
                    nextEventTitle = context.getString(R.string.daily_view_no_event_title);
                }
                // Titles longer than 10 characters keep their first 8 plus "...". For example,
                // "Team meeting notes" (18 characters) becomes "Team mee...".
                if(nextEventTitle.length() > 10) {
                    nextEventTitle = nextEventTitle.substring(0, 8) + "...";
                }
                String nextEventWhenTitle = null;
                long eventStartMillis = nextEvent.getStartMillis();
                String locationCountry = context.getResources().getConfiguration().locale.getCountry();
                // In a KR locale the date/time text comes before the quoted title. Elsewhere the
                // quoted title comes first.
                if(locationCountry.equals("KR")) {
                    String nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                    nextEventWhenTitle = nextEventWhen + " '" + nextEventTitle + "'";
                } else {
                    String nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                    nextEventWhenTitle = "'" + nextEventTitle + "' " + nextEventWhen;
                }
                
                canvas.drawText(context.getString(R.string.daily_view_next_event_guide_message, nextEventWhenTitle), 535, y, nextEventGuideTextPaint);
                
            } else if (mTomorrowEvents.size() > 0) {
                Event nextEvent;
                // For tomorrow, the earliest timed event is preferred over all-day ones. When only
                // all-day events exist, the first of those is used, and the all-day label is added
                // to the text.
                if (mTomorrowNotAllDayEvents.size() > 0) {
                    nextEvent = mTomorrowNotAllDayEvents.get(0);
                } else {
                    nextEvent = mTomorrowAllDayEvents.get(0);
                }
                String nextEventTitle = nextEvent.getTitle();
                if(nextEventTitle == null || nextEventTitle.length() == 0) {
                    nextEventTitle = context.getString(R.string.daily_view_no_event_title);
                }
                if(nextEventTitle.length() > 10) {
                    nextEventTitle = nextEventTitle.substring(0, 8) + "...";
                }
                String nextEventWhenTitle = null;
                long eventStartMillis = nextEvent.getStartMillis();
                String locationCountry = context.getResources().getConfiguration().locale.getCountry();
                if(locationCountry.equals("KR")) {
                    String nextEventWhen = null;
                    if (nextEvent.allDay) {
                        nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                        nextEventWhenTitle = nextEventWhen + " " + context.getString(R.string.daily_view_all_day_event) + " '" + nextEventTitle + "'";
                    } else {
                        nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                        nextEventWhenTitle = nextEventWhen + " '" + nextEventTitle + "'";
                    }
                } else {
                    String nextEventWhen = null;
                    if (nextEvent.allDay) {
                        nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                        nextEventWhenTitle = "'" + nextEventTitle + "' " + context.getString(R.string.daily_view_all_day_event) + " " + nextEventWhen;
                    } else {
                        nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                        nextEventWhenTitle = "'" + nextEventTitle + "' " + nextEventWhen;
                    }
                }
                String nextEventGuideMessage = context.getString(R.string.daily_view_next_event_guide_message, nextEventWhenTitle);
                
                // In US portrait, the message is split into two lines at the first occurrence of
                // the "tomorrow" string, drawn a third of a cell above y and a fifth of a cell
                // below it.
                if (locationCountry.equals("US")) {
                    Configuration config = context.getResources().getConfiguration();
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        int endIndex = (nextEventGuideMessage.indexOf(context.getString(R.string.daily_view_tomorrow)));
                        String messageOne = nextEventGuideMessage.substring(0, endIndex);
                        String messageTwo = nextEventGuideMessage.substring(endIndex);
                        canvas.drawText(messageOne, 535, y-mCellHeight/3, nextEventGuideTextPaint);
                        canvas.drawText(messageTwo, 535, y+mCellHeight/5, nextEventGuideTextPaint);
                    } else {
                        canvas.drawText(context.getString(R.string.daily_view_next_event_guide_message, nextEventWhenTitle), 535, y, nextEventGuideTextPaint);
                    }
                } else {
                    canvas.drawText(context.getString(R.string.daily_view_next_event_guide_message, nextEventWhenTitle), 535, y, nextEventGuideTextPaint);
                }
                
            } else if (mAfterTomorrowEvents.size() > 0) {
                Event nextEvent = mAfterTomorrowEvents.get(0);
                String nextEventTitle = nextEvent.getTitle();
                if(nextEventTitle == null || nextEventTitle.length() == 0) {
                    nextEventTitle = context.getString(R.string.daily_view_no_event_title);
                }
                if(nextEventTitle.length() > 10) {
                    nextEventTitle = nextEventTitle.substring(0, 8) + "...";
                }
                String nextEventWhenTitle = null;
                long eventStartMillis = nextEvent.getStartMillis();
                String locationCountry = context.getResources().getConfiguration().locale.getCountry();
                if(locationCountry.equals("KR")) {
                    String nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                    nextEventWhenTitle = nextEventWhen + " '" + nextEventTitle + "'";
                } else {
                    String nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                    nextEventWhenTitle = "'" + nextEventTitle + "' " + nextEventWhen;
                }
                
                // In US portrait, the two lines are built separately: a portrait template holding
                // the quoted title, then the date/time text followed by a period.
                if (locationCountry.equals("US")) {
                    Configuration config = context.getResources().getConfiguration();
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        String messageOne = context.getString(R.string.daily_view_next_event_guide_message_portrait, "'" + nextEventTitle + "' ");
                        String nextEventWhen = Utils.getDisplayedDatetime(eventStartMillis, eventStartMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), nextEvent.allDay , context);
                        String messageTwo = nextEventWhen + ".";
                        canvas.drawText(messageOne, 535, y-mCellHeight/3, nextEventGuideTextPaint);
                        canvas.drawText(messageTwo, 535, y+mCellHeight/5, nextEventGuideTextPaint);
                    } else {
                        canvas.drawText(context.getString(R.string.daily_view_next_event_guide_message, nextEventWhenTitle), 535, y, nextEventGuideTextPaint);
                    }
                } else {
                    // Elsewhere in portrait, the message is split just before " 'title'", so the
                    // title and whatever follows go on the second line.
                    Configuration config = context.getResources().getConfiguration();
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        String nextEventGuideMessage = context.getString(R.string.daily_view_next_event_guide_message, nextEventWhenTitle);
                        
                        int endIndex = (nextEventGuideMessage.indexOf(" '" + nextEventTitle + "'"));
                        String messageOne = nextEventGuideMessage.substring(0, endIndex);
                        String messageTwo = nextEventGuideMessage.substring(endIndex);
                        canvas.drawText(messageOne, 535, y-mCellHeight/3, nextEventGuideTextPaint);
                        canvas.drawText(messageTwo, 535, y+mCellHeight/5, nextEventGuideTextPaint);
                    } else {
                        canvas.drawText(context.getString(R.string.daily_view_next_event_guide_message, nextEventWhenTitle), 535, y, nextEventGuideTextPaint);
                    }
                }
                
            } 
        }
    }

    /**
     * Draws six hour labels down the left column, matching the window used by the timed-event
     * query. From 20:00 on they always read 6 PM to 11. Otherwise the first label is the previous
     * hour with AM/PM, and a later label that reads 12 gets its own AM/PM suffix.
     */
    private void drawHours(Rect r, Canvas canvas, Paint p) {
        p.setColor(mHourTextColor);
        p.setTextSize(mHoursTextSize);
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        
        mHourStrs = new String[DAILY_VIEW_HOUR_RANGE];
        
        int startHour = 0;
        // The start is the previous hour on a 12-hour clock. At 14:xx it is 14 - 12 - 1 = 1. At
        // 00:xx it is 11 (the previous evening). At 01:xx, 0 becomes 12. At 13:xx it is 12,
        // because 13 is not above 13.
        if ( (mTime.hour <= 23) && (mTime.hour + 5 > 24) ) {
            startHour = 6;
        } else {
            if(mTime.hour == 0) {
                startHour = 11;
            } else if(mTime.hour > 13) {
                startHour = mTime.hour - 12 - 1;
            } else {
                startHour = mTime.hour - 1;
                if(startHour == 0) {
                    startHour = 12;
                }
            }
        }
        int startAmPmHour = startHour;
        
        // Labels wrap past 12: a start of 11 gives 11, 12, 1, 2, 3, 4.
        for(int i=0;i<DAILY_VIEW_HOUR_RANGE;i++) {
            String hourStrs;
            if(startHour+i <= 12) {
                hourStrs = Integer.toString(startHour+i);
            } else {
                hourStrs = Integer.toString(startHour+i-12);
            }
            mHourStrs[i] = hourStrs;
        }
        
        // Each label's baseline sits one text size below its grid line, so it is drawn inside the
        // row it names.
        int y = mDailyViewTopMargin + mAllDayAreaHeight + (int) mHoursTextSize;
        
        // startAmPmHour is the 24-hour value of the first label: 18 from 20:00 on, 23 at midnight,
        // otherwise the previous hour. It is incremented with each label.
        if ( (mTime.hour <= 23) && (mTime.hour + 5 > 24) ) {
            startAmPmHour = 18;
        }
        else {
            if (mTime.hour == 0) {
                startAmPmHour = 23;
            } else {
                startAmPmHour = mTime.hour-1;
            }
        }
        
        for (int i = 0; i < mHourStrs.length; i++) {
            String mHourStr;
            // The first label always gets AM or PM: for example, at 14:xx it reads "1 PM", and at
            // 00:xx it reads "11 PM".
            if (i == 0) {
                if (startAmPmHour < 12) {
                    mHourStr = mHourStrs[i] + " " + mAmString;
                } else {
                    mHourStr = mHourStrs[i] + " " + mPmString;
                }
                canvas.drawText(mHourStr, mHoursWidth/2, y, p);
            }
            else {
                // A later label of 12 gets PM when its 24-hour value is 12 and AM otherwise. At
                // 00:xx the second label has value 24 and reads "12 AM". At 09:xx the label for 12
                // has value 12 and reads "12 PM".
                if (Integer.parseInt(mHourStrs[i])==12) {
                    if (startAmPmHour == 12) {
                        mHourStr = mHourStrs[i] + " " + mPmString;
                    } else {
                        mHourStr = mHourStrs[i] + " " + mAmString;
                    }
                } else {
                    mHourStr = mHourStrs[i];
                }
                canvas.drawText(mHourStr, mHoursWidth/2, y, p);
            }
            startAmPmHour++;
            y += mCellHeight;
        }
    }

    /**
     * Places each timed event with EventGeometry, shifts it up so the visible window starts at the
     * grid top, clamps it to the six rows, then draws its box, sticker and text. Events that
     * computeEventRect rejects are skipped.
     */
    private void drawEvents(Context context, int date, int selectedEventDate, Canvas canvas, Paint p) {
        
        Paint eventTextPaint = new Paint();
        eventTextPaint.setTextSize(27);
        eventTextPaint.setTextAlign(Paint.Align.LEFT);
        eventTextPaint.setAntiAlias(true);
        
        ArrayList<Event> events = mEvents;
        int numEvents = events.size();
        EventGeometry geometry = mEventGeometry;
    
        float viewWidth = 1070;
        float viewHeight = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight*DAILY_VIEW_HOUR_RANGE;
    
        Rect rf = null;
        mLayouts = new StaticLayout[mEvents.size()];
        
        for (int i = 0; i < numEvents; i++) {
            Event event = mEvents.get(i);

            // computeEventRect receives the date, the left edge after the hour column, the grid
            // top and the usable width. A false result skips the event.
            if (!geometry.computeEventRect(date, mHoursWidth+EVENT_RECT_LEFT_MARGIN , mDailyViewTopMargin+mAllDayAreaHeight, (int)viewWidth-mHoursWidth-EVENT_RECT_LEFT_MARGIN-EVENT_RECT_RIGHT_MARGIN, event)) {
                continue;
            }
            
            
            int origEventRect = 0, adjustEventRect = 0;
            int startHour = 0;
            
            // This works out to 19 from 20:00 on and to the current hour otherwise, because the
            // subtraction and the addition of 1 cancel. The reset to 0 never applies, since the
            // value before it is at most 19.
            if ( (mTime.hour <= 23) && (mTime.hour + 5 > 24) ) {
                startHour = 18;
            }
            else {
                startHour = mTime.hour-1;
            }
            
            if (startHour + 1 == 24) {
                startHour = 0;
            } else {
                startHour = startHour + 1;
            }
            
            // Shift the event rects so that the visible hour range starts at the top of the grid
            switch (startHour) {
                // For cases 0–23 the shift equals 1944 - mCellHeight * (25 - startHour). Each
                // later start hour shifts the event rectangles up by one more cell.
                case 0:
                    origEventRect = 1944 - (mCellHeight * 25);
                    break;
                case 1:
                    origEventRect = 1944 - (mCellHeight * 24);
                    break;
                case 2:
                    origEventRect = 1944 - (mCellHeight * 23);
                    break;
                case 3:
                    origEventRect = 1944 - (mCellHeight * 22);
                    break;
                case 4:
                    origEventRect = 1944 - (mCellHeight * 21);
                    break;
                case 5:
                    origEventRect = 1944 - (mCellHeight * 20);
                    break;
                case 6:
                    origEventRect = 1944 - (mCellHeight * 19);
                    break;
                case 7:
                    origEventRect = 1944 - (mCellHeight * 18);
                    break;
                case 8:
                    origEventRect = 1944 - (mCellHeight * 17);
                    break;
                case 9:
                    origEventRect = 1944 - (mCellHeight * 16);
                    break;
                case 10:
                    origEventRect = 1944 - (mCellHeight * 15);
                    break;
                case 11:
                    origEventRect = 1944 - (mCellHeight * 14);
                    break;
                case 12:
                    origEventRect = 1944 - (mCellHeight * 13);
                    break;
                case 13:
                    origEventRect = 1944 - (mCellHeight * 12);
                    break;
                case 14:
                    origEventRect = 1944 - (mCellHeight * 11);
                    break;
                case 15:
                    origEventRect = 1944 - (mCellHeight * 10);
                    break;
                case 16:
                    origEventRect = 1944 - (mCellHeight * 9);
                    break;
                case 17:
                    origEventRect = 1944 - (mCellHeight * 8);
                    break;
                case 18:
                    origEventRect = 1944 - (mCellHeight * 7);
                    break;
                case 19:
                    origEventRect = 1944 - (mCellHeight * 6);
                    break;
                case 20:
                    origEventRect = 1944 - (mCellHeight * 5);
                    break;
                case 21:
                    origEventRect = 1944 - (mCellHeight * 4);
                    break;
                case 22:
                    origEventRect = 1944 - (mCellHeight * 3);
                    break;
                case 23:
                    origEventRect = 1944 - (mCellHeight * 2);
                    break;
                default:
                    origEventRect = 1919 - (mCellHeight * 25);
                    break;
            } 
            
            adjustEventRect = origEventRect;
            // After the shift, the top is clamped to the grid top, so events that began before the
            // window start at the first row.
            event.top = event.top - adjustEventRect;
            
            if (event.top < mDailyViewTopMargin+mAllDayAreaHeight) {
                event.top = mDailyViewTopMargin+mAllDayAreaHeight;
            }
            
            event.bottom = event.bottom - adjustEventRect;
            
            // The bottom is clamped to the grid's last line at the grid top + 6 cells, so events
            // that run past the window stop at the bottom row.
            if (event.bottom > mDailyViewTopMargin+mAllDayAreaHeight + mCellHeight*DAILY_VIEW_HOUR_RANGE) {
                event.bottom = mDailyViewTopMargin+mAllDayAreaHeight + mCellHeight*DAILY_VIEW_HOUR_RANGE;
            }  

            // The clamped top and bottom also serve as the visible bounds passed to drawEventRect,
            // so the box is limited to the visible part of the event.
            rf = drawEventRect(event, canvas, p, eventTextPaint, (int)event.top, (int)event.bottom);
            drawSticker(context, canvas, event.sticker, rf);
            StaticLayout layout = getEventLayout(mLayouts, i, event, eventTextPaint, rf);
            
            drawEventText(context, layout, rf, canvas, rf.top, rf.bottom, false);
        }
    }

    

    
    /**
     * Draws a horizontal line at the current minute across the event area. Its y matches the hour
     * rows that drawHours labels.
     */
    private void drawCurrentTimeLine(Rect r, Canvas canvas, Paint p) {
        int i = 0;
        if ( (mTime.hour <= 23) && (mTime.hour + 5 > 24) ) {
            switch (mTime.hour) {
                case 20:
                    i = mDailyViewTopMargin + mAllDayAreaHeight + ( mCellHeight * 2 ) + ( mTime.minute * mCellHeight / 60 ) + 1;
                    break;
                case 21:
                    i = mDailyViewTopMargin + mAllDayAreaHeight + ( mCellHeight * 3 ) + ( mTime.minute * mCellHeight / 60 ) + 1;
                    break;
                case 22:
                    i = mDailyViewTopMargin + mAllDayAreaHeight + ( mCellHeight * 4 ) + ( mTime.minute * mCellHeight / 60 ) + 1;
                    break;                          
                case 23:
                    i = mDailyViewTopMargin + mAllDayAreaHeight + ( mCellHeight * 5 ) + ( mTime.minute * mCellHeight / 60 ) + 1;
                    break;                          
            }
        }
        else {
            // Outside the 20:00–23:59 case the window starts one hour back, so the line sits one
            // cell down plus the minute fraction. With a 60 px cell at 14:30 it is at the grid top
            // + 60 + 30 + 1.
            i = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight + ( mTime.minute * mCellHeight / 60 ) + 1;
        }
        
        // The line uses a fixed color, with its alpha replaced by the grid line color's alpha so
        // it fades with the rest of the timeline.
        p.setColor(Color.parseColor("#d61414"));
        p.setAlpha(Color.alpha(mGridLineColor));
        canvas.drawLine(mHoursWidth, i, 1070, i, p);
    }
}
