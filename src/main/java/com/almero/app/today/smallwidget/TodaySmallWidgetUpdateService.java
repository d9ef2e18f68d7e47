/*
 * Rebuilds every instance of the 4x5 home-screen widget whenever the service is started.
 * onStartCommand first counts to-do tasks, holidays and contact or calendar anniversaries. It then
 * builds a fresh RemoteViews for each widget id, colours it and wires its click intents. The to-do
 * and anniversary rows come from two remote adapter services, while updateViews adds the date, the
 * weather area and a bitmap drawn by drawDailyView. drawDailyView fills the event lists first and
 * then calls drawAllDayArea, drawGridBackground, drawHours, drawEvents and drawCurrentTimeLine on
 * one shared canvas, which read those lists. Weather arrives later through WeatherQueryHandler,
 * which sends partial updates to the widget it was created for.
 */
package com.almero.app.today.smallwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemProperties;
import android.provider.CalendarContract;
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
import com.almero.app.today.anniversary.Anniversary;
import com.almero.app.today.anniversary.HolidayData;
import com.almero.app.today.anniversary.SkyLunarDate;
import com.almero.app.today.anniversary.SkyLunarDateConvert;
import com.almero.app.today.dailyview.Event;
import com.almero.app.today.dailyview.EventGeometry;
import com.almero.app.today.widget.MyWidgetManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Service that rebuilds every instance of the 4x5 today widget: weather, daily view, to-do and
 * anniversaries. The static mViews and mQueryHandler belong to the latest widget and are shared
 * with updateWeatherInfo, so each new update replaces what it writes to.
 */
public class TodaySmallWidgetUpdateService extends Service {

    private static final String TAG = "TodaySmallWidgetUpdateService";

    private static final boolean DEBUG = false;
    
    /**
     * Replaced in updateViews for every widget, so after a full pass it belongs to the last widget
     * id; updateWeatherInfo starts its query through this handler and needs onStartCommand to have
     * run at least once.
     */
    private static WeatherQueryHandler mQueryHandler;
    
    /**
     * Column positions in two projections: INDEX_TYPE, INDEX_START_DATE, INDEX_CONTACT_ID,
     * INDEX_DISPLAY_NAME, INDEX_ACCOUNT_TYPE, INDEX_SOURCE_ID, INDEX_LUNAR_FLAG,
     * INDEX_HAS_PHONE_NUMBER and INDEX_LABEL index CONTACTS_ANNIVERSARY_PROJECTION (data2, data1,
     * contact_id, display_name, account_type, sourceid, data14, has_phone_number, data3). The
     * others index CALENDAR_ANNIVERSARY_PROJECTION. Shared values such as 6 for both INDEX_END_DAY
     * and INDEX_LUNAR_FLAG are intended, because each constant is only read from its own cursor.
     */
    private static final int INDEX_TYPE = 0;
    private static final int INDEX_TITLE = 1;
    private static final int INDEX_BEGIN = 3;
    private static final int INDEX_END = 4;
    private static final int INDEX_EVENT_ID = 0;
    private static final int INDEX_CONTACT_ID = 2;
    private static final int INDEX_DISPLAY_NAME = 3;
    private static final int INDEX_START_DATE = 1;
    private static final int INDEX_ACCOUNT_TYPE = 4;
    private static final int INDEX_SOURCE_ID = 5;
    private static final int INDEX_END_DAY = 6;
    private static final int INDEX_LUNAR_FLAG = 6;
    private static final int INDEX_HAS_PHONE_NUMBER = 7;
    private static final int INDEX_LABEL = 8;
    private static final int INDEX_START_DAY = 5;
    
    /**
     * Positions in EVENT_PROJECTION: 5 is EVENT_ID and 20 is DESCRIPTION. The event loops in
     * drawDailyView also read the other columns by raw position (0 title, 1 location, 2 all-day, 3
     * colour, 6 begin, 7 end, 9 to 12 days and minutes), so reordering the projection breaks those
     * reads.
     */
    private static final int PROJECTION_EVENT_ID_INDEX = 5;
    private static final int PROJECTION_DESCRIPTION_INDEX = 20;
    
    // Values of the lunar flag column (data14) of a contact event
    private static final int LUNAR_FLAG_NORMAL = 1;
    /**
     * Any other data14 value, including a missing one read as 0, sends the row down the solar-date
     * path in the anniversary loops.
     */
    private static final int LUNAR_FLAG_LEAP = 2;
    
    /**
     * A calendar instance counts as an anniversary in onStartCommand when its description contains
     * this text; it is wrapped in LIKE '%...%', so it can appear anywhere in the description.
     */
    private static final String ANNIVERSARY_TAG = "(anniv)";
    /**
     * Takes rows of either the standard contact event mimetype or the lunar event mimetype whose
     * date in data1 matches a GLOB pattern. The loops build patterns of the form "*-MM-DD*", so
     * for the fifth of March "*-03-05*" matches both "1985-03-05" and the yearless "--03-05".
     */
    private static final String CONTACTS_ANNIVERSARY_SELECTION = "(mimetype=? and data1 GLOB ?) or (mimetype=? and data1 GLOB ?)";
    private static final String CONTACTS_ANNIVERSARY_SORT_ORDER = "data1 asc, display_name asc";
    
    /**
     * Column names of the to-do provider, used only to build the selection and sort order in
     * onStartCommand.
     */
    private static final String TASKS_ALARM_MITNUTES = "alarmminutes";
    private static final String TASKS_COMPLETED = "completed";
    private static final String TASKS_DELETED = "deleted";
    private static final String TASKS_DUE = "due";
    private static final String TASKS_PRIORITY = "priority";
    private static final String TASKS_UPDATED = "updated";
    
    /**
     * The computed column at position 19 is 1 for rows flagged all-day or lasting at least
     * 86,400,000 ms (24 hours); DISPLAY_AS_ALLDAY names it. Position 20, DESCRIPTION, is where the
     * sticker name is parsed from.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
        CalendarContract.Instances.TITLE,
        CalendarContract.Instances.EVENT_LOCATION,
        CalendarContract.Instances.ALL_DAY,
        CalendarContract.Instances.DISPLAY_COLOR,
        CalendarContract.Instances.EVENT_TIMEZONE,
        CalendarContract.Instances.EVENT_ID,
        CalendarContract.Instances.BEGIN,
        CalendarContract.Instances.END,
        CalendarContract.Instances._ID,
        CalendarContract.Instances.START_DAY,
        CalendarContract.Instances.END_DAY,
        CalendarContract.Instances.START_MINUTE,
        CalendarContract.Instances.END_MINUTE,
        CalendarContract.Instances.HAS_ALARM,
        CalendarContract.Instances.RRULE,
        CalendarContract.Instances.RDATE,
        CalendarContract.Instances.SELF_ATTENDEE_STATUS,
        CalendarContract.Instances.ORGANIZER,
        CalendarContract.Instances.GUESTS_CAN_MODIFY,
        "allDay=1 OR (end-begin)>=86400000 AS dispAllday",
        CalendarContract.Instances.DESCRIPTION,
    };
    
    /**
     * Negative ids mark entries that do not come from a calendar row, so they cannot collide with
     * real event ids. CUSTOM_EVENT_ID_CONTACT and CUSTOM_EVENT_ID_CONTACT_BIRTHDAY share -3, so
     * the birthday check in getEventLayout also matches CUSTOM_EVENT_ID_CONTACT.
     */
    private static final long CUSTOM_EVENT_ID_HOLIDAY = -2;
    
    private static final long CUSTOM_EVENT_ID_CONTACT = -3;
    
    public static final long CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY = -4;
    
	private static final long CUSTOM_EVENT_ID_TO_DO = -6;

    public static final long CUSTOM_EVENT_ID_CONTACT_BIRTHDAY = -3;

	public static final long CUSTOM_EVENT_ID_CONTACT_OTHER = -7;

	public static final long CUSTOM_EVENT_ID_CONTACT_CUSTOM = -8;
    
    private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI;

    /**
     * Read by position through the INDEX_ constants above; appending columns is harmless, but
     * inserting or reordering shifts those positions.
     */
    private static final String[] CONTACTS_ANNIVERSARY_PROJECTION = new String[] {
        "data2",
        "data1",
        "contact_id",
        "display_name",
        "account_type",
        "sourceid",
        "data14",
        "has_phone_number",
        "data3",
    };
    
    /**
     * Only START_DAY at 5 and END_DAY at 6 are read by onStartCommand, which compares them with
     * today's Julian day.
     */
    private static final String[] CALENDAR_ANNIVERSARY_PROJECTION = new String[] {
        CalendarContract.Instances.EVENT_ID,
        CalendarContract.Instances.TITLE,
        CalendarContract.Instances.ALL_DAY,
        CalendarContract.Instances.BEGIN,
        CalendarContract.Instances.END,
        CalendarContract.Instances.START_DAY,
        CalendarContract.Instances.END_DAY,
    };
    
    /**
     * Pixel margins read from dimension resources at the start of each drawDailyView call; the top
     * margin plus mAllDayAreaHeight is where the hour grid begins.
     */
    private static int mDailyViewLeftMargin;
    private static int mDailyViewTopMargin;
    private static int mDailyViewRightMargin;
    /**
     * Width of the hour-label column on the left; all-day and timed event rectangles start just to
     * its right.
     */
    private int mHoursWidth;
    /**
     * Pixels per hour row, read in drawDailyView and again in drawGridBackground; six rows make
     * the grid.
     */
    private int mCellHeight;
    private static float mHoursTextSize;
    /**
     * Taken from the widget's text colour, or the default text colour when none is stored; the
     * alpha of mGridLineColor also sets the alpha of event fills, stickers, text and the
     * current-time line.
     */
    private static int mGridLineColor;
    private static int mHourTextColor;
    private static int mNextEventGuideTextColor;
    /**
     * Colour of event titles, except for invitations, whose text uses the event colour.
     */
    private static int mEventTextColor;
    /**
     * Six 12-hour labels rebuilt by drawHours for the current window, for example "9" to "14"
     * mapped to "9" ... "2".
     */
    private static String[] mHourStrs;
    private String mAmString;
    private String mPmString;
    /**
     * The moment of drawing in the current timezone, set once in drawDailyView; drawHours,
     * drawEvents and drawCurrentTimeLine all derive the visible six-hour window from its hour.
     */
    private Time mTime;
    private EventGeometry mEventGeometry;
    /**
     * Timed events from the six-hour window query, positioned by Event.computePositions and drawn
     * by drawEvents.
     */
    private ArrayList<Event> mEvents = new ArrayList<Event>();
    /**
     * Holidays, today's contact anniversaries and calendar all-day events spanning today, in that
     * order. drawAllDayArea draws only the first and shows the rest as "+N".
     */
    private ArrayList<Event> mAllDayEvents = new ArrayList<Event>();
    /**
     * Later-today, tomorrow and up-to-three-months lists, each split into all-day and timed. They
     * are rebuilt by drawDailyView and read by drawGridBackground to choose the "next event" guide
     * when the visible window is empty.
     */
    private ArrayList<Event> mTodayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTodayAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTodayNotAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTomorrowEvents = new ArrayList<Event>();
    private ArrayList<Event> mTomorrowAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mTomorrowNotAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mAfterTomorrowEvents = new ArrayList<Event>();
    private ArrayList<Event> mAfterTomorrowAllDayEvents = new ArrayList<Event>();
    private ArrayList<Event> mAfterTomorrowNotAllDayEvents = new ArrayList<Event>();
    private static float mEventTextSize;
    private int mAllDayEventRectHeight;
    /**
     * A new 870 by 555 ARGB bitmap is created for each widget, so each widget gets its own image
     * through setImageViewBitmap.
     */
    private Bitmap mDailyViewBitmap;
    private Canvas mDailyViewCanvas = new Canvas();
    /**
     * The window shows six hours: six labels, six rows and seven grid lines.
     */
    private static int DAILY_VIEW_HOUR_RANGE = 6;
    /**
     * Height in pixels of one all-day row; the all-day area is 0, 50 or 100 pixels tall depending
     * on the all-day event count.
     */
    private static int ALL_DAY_EVENT_RECT_HEIGHT = 50;
    private static int ALL_DAY_EVENT_MARGIN = 1;
    /**
     * Drawn rectangles are inset by half the stroke, so the 2-pixel stroke stays inside the event
     * bounds (1 pixel on each side).
     */
    private static int EVENT_RECT_STROKE_WIDTH = 2;
    private static int EVENT_RECT_TOP_MARGIN = 1;
    private static int EVENT_RECT_LEFT_MARGIN = 1;
    private static int EVENT_RECT_RIGHT_MARGIN = 1;
    private static int EVENT_RECT_BOTTOM_MARGIN = 1;
    /**
     * Smallest drawn height of a timed event, passed to EventGeometry and used to derive the
     * shortest duration given to Event.computePositions.
     */
    private static float MIN_EVENT_HEIGHT = 24.0f;
    /**
     * Upper bound, in characters, for title plus location in one event layout.
     */
    private static final int MAX_EVENT_TEXT_LEN = 500;
    private static final String DISPLAY_AS_ALLDAY = "dispAllday";
    /**
     * Per-index cache of text layouts. drawAllDayArea and drawEvents each allocate a new array
     * sized to their own list, so an index refers to that list only.
     */
    private StaticLayout[] mLayouts = null;
    /**
     * Set on every start by scanning installed packages; it decides whether the to-do section, its
     * add button and its list adapter are shown.
     */
    private boolean mIsInstalledToDo = false;
    /**
     * The views of the widget being built. It is replaced for each widget id in onStartCommand and
     * is the target of every set call in this class outside WeatherQueryHandler.
     */
    private static RemoteViews mViews;
    private int mDailyViewWidth = 870;
    private int mDailyViewHeight = 555;
    /**
     * Four floats (startX, y, stopX, y) per grid line, 7 lines, so 28 values.
     */
    private float[] mLines;
    /**
     * Pixels the all-day area pushes the hour grid down: 0, 50 or 100.
     */
    private int mAllDayAreaHeight;
    /**
     * Base value from which drawEvents subtracts multiples of mCellHeight to shift event
     * rectangles into the visible window.
     */
    private int mDefaultOffset = 1656;
    /**
     * When 0, each section whose app Utils.isSecretApp reports is replaced by its secret
     * placeholder and its click intents are removed; any other value shows the section normally.
     */
    private int mSecretModeFlag;

    /**
     * Broadcast actions fired by the refresh and current-location buttons set up in updateViews.
     */
    private static final String WEATHER_UPDATE_BUTTON_CLICKED = "com.almero.app.today.WIDGET_UPDATE_BUTTON_CLICKED";
    private static final String WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED = "com.almero.app.today.WIDGET_CURRENT_POSITION_SETTING_BUTTON_CLICKED";
    private static final String EXTRA_WEATHER_CURRENT_POSITION_ADD = "WEATHER_CURRENT_POSITION_ADD";
    private static final String WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION";

    /**
     * Weather content provider queried in two steps by WeatherQueryHandler.
     */
    private static final Uri WEATHER_INFO_URI = Uri.parse("content://com.almero.weather.provider/weatherInfo");
    /**
     * Read through the INDEX_WEATHER_INFO_ constants; CityName at position 4 is fetched but not
     * read.
     */
    private static final String[] WEATHER_INFO_PROJECTION = new String[] {"WeatherIcon", "C_Temperature", "WeatherText", "LocationCode", "CityName", "C_DayHighTemperature1", "C_DayLowTemperature1", "C_NightHighTemperature1", "C_NightLowTemperature1"}; 
    
    private static final int INDEX_WEATHER_INFO_WEATHER_ICON = 0;
    private static final int INDEX_WEATHER_INFO_TEMPERATURE = 1;
    private static final int INDEX_WEATHER_INFO_WEATHER_TEXT = 2;
    private static final int INDEX_WEATHER_INFO_LOCATION_CODE = 3;
    private static final int INDEX_WEATHER_INFO_DAY_HIGH_TEMPERATURE = 5;
    private static final int INDEX_WEATHER_INFO_DAY_LOW_TEMPERATURE = 6;
    private static final int INDEX_WEATHER_INFO_NIGHT_HIGH_TEMPERATURE = 7;
    private static final int INDEX_WEATHER_INFO_NIGHT_LOW_TEMPERATURE = 8;
    
    private static final String WEATHER_INFO_CITY_NAME = "CityName";
    private static final String WEATHER_INFO_LOCATION_CODE = "LocationCode";
    private static final String WEATHER_INFO_WEATHER_ICON = "WeatherIcon";
    private static final String WEATHER_INFO_TEMPERATURE = "C_Temperature";
    private static final String WEATHER_INFO_WEATHER_TEXT = "WeatherText";
    private static final String WEATHER_INFO_DAY_HIGH_TEMPERATURE = "C_DayHighTemperature1";
    private static final String WEATHER_INFO_DAY_LOW_TEMPERATURE = "C_DayLowTemperature1";
    private static final String WEATHER_INFO_NIGHT_HIGH_TEMPERATURE = "C_NightHighTemperature1";
    private static final String WEATHER_INFO_NIGHT_LOW_TEMPERATURE = "C_NightLowTemperature1";
    
    /**
     * Selects only the row whose LocationCode equals the fixed current-location value in
     * WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS.
     */
    private static final String WEATHER_INFO_CURRENT_LOCATION_SELECTION = WEATHER_INFO_LOCATION_CODE + "=?";
    private static final String[] WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS = new String[] {"cityId:current_location"};
    
    /**
     * TOKEN_LOCATION checks whether a current-location row exists; TOKEN_WEATHER_INFO fetches and
     * shows its values.
     */
    private static final int TOKEN_LOCATION = 1;
    private static final int TOKEN_WEATHER_INFO = 2;
    
    /**
     * Runs the two weather queries off the main thread and writes the results into the RemoteViews
     * of one widget. A TOKEN_LOCATION result either shows the no-location layout or starts the
     * TOKEN_WEATHER_INFO query on this same handler, so both steps target the same widget id and
     * views. Each step ends with partiallyUpdateAppWidget, so it changes only the weather views
     * and leaves the rest of the widget as the last full update left it.
     */
    private class WeatherQueryHandler extends AsyncQueryHandler {

        private ContentResolver mContentResolver;
        private int mWidgetId;
        /**
         * Captured at construction; updateViews builds the handler right after onStartCommand
         * created the views for this widget, so the handler keeps writing to that widget's views
         * even after the static field moves on.
         */
        private RemoteViews mViews;
        
        public WeatherQueryHandler(ContentResolver cr, int widgetId) {
            super(cr);
            mContentResolver = cr;
            mWidgetId = widgetId;
            mViews = TodaySmallWidgetUpdateService.mViews;
        }
        
        /**
         * Handles both tokens and closes a non-null cursor at the end in either case, so neither
         * branch closes it itself.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch(token) {
            
            case TOKEN_LOCATION:
                
                // A null cursor only hides the loading message, and the change is pushed to this
                // widget.
                if(cursor == null) {
                    mViews.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
                    AppWidgetManager.getInstance(getApplicationContext()).partiallyUpdateAppWidget(mWidgetId, mViews);
                    
                } else if(cursor.getCount() == 0) {
                    mViews.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
                    mViews.setViewVisibility(R.id.weather_info_layout, View.GONE);
                    mViews.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
                    mViews.setViewVisibility(R.id.weather_update_button, View.GONE);
                    mViews.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
                    mViews.setViewVisibility(R.id.weather_no_location_layout, View.VISIBLE);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                    appWidgetManager.partiallyUpdateAppWidget(mWidgetId, mViews);
                } else {
                    // The second step goes through this handler, for this widget.
                    startQuery(TOKEN_WEATHER_INFO, null, WEATHER_INFO_URI, WEATHER_INFO_PROJECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS, null);
                }
                
                break;
            case TOKEN_WEATHER_INFO:
                
                // Defaults used when the cursor is null or empty. In that case nothing below is
                // set, and the views are pushed as updateViews or updateWeatherInfo left them,
                // with the loading message showing.
                String currentTemperature = null;
                String minTemperature = null;
                String maxTemperature = null;
                String weatherIcon = null;
                int dayHighTemperature= 0;
                int nightHighTemperature = 0;
                int dayLowTemperature = 0;
                int nightLowTemperature = 0;
                if(cursor != null ) {
                    if(cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        // Reads only the first row; the break at the end of the body leaves the
                        // loop after one pass.
                        while(!cursor.isAfterLast()) {
                            currentTemperature = cursor.getString(INDEX_WEATHER_INFO_TEMPERATURE);
                            
                            // The four temperature columns must hold integer strings;
                            // Integer.parseInt throws NumberFormatException for null or
                            // non-numeric text.
                            dayLowTemperature = Integer.parseInt(cursor.getString(INDEX_WEATHER_INFO_DAY_LOW_TEMPERATURE));
                            nightLowTemperature = Integer.parseInt(cursor.getString(INDEX_WEATHER_INFO_NIGHT_LOW_TEMPERATURE));
                                
                            // The shown minimum is the lower of the day and night lows, e.g. day 3
                            // and night -2 gives "-2"; the maximum below is the higher of the two
                            // highs.
                            if(dayLowTemperature <= nightLowTemperature) {
                                minTemperature = Integer.toString(dayLowTemperature);
                            } else {
                                minTemperature = Integer.toString(nightLowTemperature);
                            }
                            
                            dayHighTemperature = Integer.parseInt(cursor.getString(INDEX_WEATHER_INFO_DAY_HIGH_TEMPERATURE));
                            nightHighTemperature = Integer.parseInt(cursor.getString(INDEX_WEATHER_INFO_NIGHT_HIGH_TEMPERATURE));
                                
                            if(dayHighTemperature >= nightHighTemperature) {
                                maxTemperature = Integer.toString(dayHighTemperature);
                            } else {
                                maxTemperature = Integer.toString(nightHighTemperature);
                            }
                            
                            weatherIcon = cursor.getString(INDEX_WEATHER_INFO_WEATHER_ICON);
                            
                            // Fallback icon kept when the reflective lookup below finds no
                            // matching field.
                            int weatherResourceId = R.drawable.widget_weather_icon_01;
                            
                            try {
                                // Looks up the drawable field named "widget_weather_icon_" plus
                                // the two-digit code from calibrateWeatherIconIndex, e.g. provider
                                // code "7" becomes "03" and selects widget_weather_icon_03.
                                // Reflection failures are swallowed, so the fallback stays.
                                weatherResourceId = R.drawable.class.getField("widget_weather_icon_" + calibrateWeatherIconIndex(weatherIcon)).getInt(null);
                            } catch (IllegalAccessException | IllegalArgumentException
                                    | NoSuchFieldException e) {
                            }
                            
                            SharedPreferences sp = Utils.getSharedPreferences(getApplicationContext());
                            // Stores the chosen icon resource name under a key ending in this
                            // widget's id, one entry per widget; apply() writes it asynchronously.
                            sp.edit().putString("preference_weather_icon_resource_file_name_" + mWidgetId, "widget_weather_icon_" + calibrateWeatherIconIndex(weatherIcon)).apply();
                            
                            mViews.setTextViewText(R.id.temperature, currentTemperature);
                            mViews.setTextViewText(R.id.min_temperature, minTemperature + getString(R.string.weather_small_temperature_symbol));
                            mViews.setTextViewText(R.id.max_temperature, maxTemperature + getString(R.string.weather_small_temperature_symbol));
                            // Always shows the current-location label, not the CityName column.
                            mViews.setTextViewText(R.id.location, getString(R.string.weather_current_location));
                            String[] weatherTexts = getResources().getStringArray(R.array.weather_text);
                            // The weather_text array is indexed by provider code minus one, so
                            // code 1 takes entry 0; the array needs an entry for every code the
                            // provider sends.
                            mViews.setTextViewText(R.id.weather_description, weatherTexts[Integer.parseInt(weatherIcon)-1]);
                            // With stored widget colours the icon is tinted through
                            // getColoredBitmap; otherwise the plain resource is shown.
                            MyWidgetManager.WidgetColor widgetColor = MyWidgetManager.getWidgetValues(getApplicationContext(), mWidgetId, null);
                            if(widgetColor != null) {
                                mViews.setImageViewBitmap(R.id.weather_icon, getColoredBitmap(weatherResourceId, widgetColor.getText1()));
                            } else {
                                mViews.setImageViewResource(R.id.weather_icon, weatherResourceId);
                            }
                            // Final weather state: info and refresh button visible, every loading,
                            // progress and error layout hidden.
                            mViews.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
                            mViews.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
                            mViews.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
                            mViews.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                            mViews.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
                            mViews.setViewVisibility(R.id.weather_info_layout, View.VISIBLE);
                            break;
                        }
                    }
                }
                // The result goes to this widget only.
                AppWidgetManager.getInstance(getApplicationContext()).partiallyUpdateAppWidget(mWidgetId, mViews);
                
                break;
            }
            
            if(cursor != null) {
                cursor.close();
            }
        }
        
        /**
         * Maps a provider icon code, 1 to 44, onto the 12 local icon numbers and returns them
         * zero-padded to two digits, e.g. 33 gives "11" and 3 gives "02". Codes not listed keep
         * index 1 and return "01". A non-numeric code makes Integer.parseInt throw.
         */
        private String calibrateWeatherIconIndex(String weatherIcon) {
            int index = 1;
            switch(Integer.parseInt(weatherIcon)) {
            case 1:
            case 2:
            case 27:
            case 30:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
            case 5:
                index = 2;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                index = 3;
                break;
            case 12:
            case 13:
            case 14:
            case 18:
            case 39:
            case 40:
                index = 4;
                break;
            case 15:
            case 17:
                index = 5;
                break;
            case 16:
            case 41:
            case 42:
                index = 6;
                break;
            case 19:
            case 20:
            case 21:
            case 32:
            case 43:
                index = 10;
                break;
            case 22:
            case 23:
            case 44:
                index = 7;
                break;
            case 24:
            case 28:
            case 31:
                index = 8;
                break;
            case 25:
            case 26:
            case 29:
                index = 9;
                break;
            case 33:
            case 34:
                index = 11;
                break;
            case 35:
            case 36:
            case 37:
            case 38:
                index = 12;
                break;
            }
            // Pads single-digit indexes with a leading zero so they match drawable names like
            // widget_weather_icon_05.
            return String.valueOf(index).length() < 2 ? "0" + String.valueOf(index) : String.valueOf(index);
        }
    }
    
    /**
     * Returning null makes this a started-only service; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Runs the whole refresh for every widget. It first gathers the counts that decide between
     * list and empty views: to-do tasks, holidays and anniversaries. It then builds and pushes
     * each widget. The counts are computed once and shared by all widget ids in the loop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Scans the installed packages for the to-do app; the break keeps true once found. With an
        // empty list the field keeps its previous value.
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals("com.almero.app.skytodo")) {
                mIsInstalledToDo = true;
                break;
            } else {
                mIsInstalledToDo = false;
            }
        
        }

        // The secret-mode system property read depends on the device model string; drawDailyView
        // reads the same property again before deciding the daily-view visibility.
        if(Build.MODEL.toString().contains("890"))
		{
        	mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
	    } else {
	    	mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
	    }
        
        Uri uri = Uri.parse("content://com.almero.app.skytodo/tasks");
        
        // Midnight of today's local date, then the timezone is switched to UTC without
        // normalising. toMillis(true) therefore gives today's date at 00:00 UTC, and the selection
        // compares due values against that exact number.
        Time time = new Time();
        time.set( System.currentTimeMillis() );
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        time.timezone = "UTC";
        
        // Not deleted, and either without a due date (-1), due exactly today, or incomplete and
        // overdue. Only the row count is used here; the list itself is loaded by
        // TodaySmallWidgetToDoService.
        String sel = TASKS_DELETED + "=0 and (" + TASKS_DUE + "=-1" + " or "
                + TASKS_DUE + "=" + time.toMillis( true ) + " or ("
                + TASKS_COMPLETED + "=0 and " + TASKS_DUE + "<" + time.toMillis( true ) + "))";
        
        // Sort order of the same query; it has no effect on the count used below.
        String order = TASKS_COMPLETED + " ASC, " + TASKS_PRIORITY + " DESC, " + TASKS_DUE + " DESC, "
                + TASKS_ALARM_MITNUTES + " DESC, " + TASKS_UPDATED + " DESC";

        Cursor mToDoListCursor = null;
        int toDoListCount = 0;
        try {
            mToDoListCursor = getContentResolver().query(uri, null, sel, null, order);
            if( mToDoListCursor != null ) {
                toDoListCount = mToDoListCursor.getCount();
            }
        } catch(Exception e) {
            e.getMessage();
        } finally {
            if(mToDoListCursor != null)
                mToDoListCursor.close();
        }
        
        Cursor cursor = null;
        int anniversaryCount = 0; 
        // Today's date at local midnight, split into year, 1-based month (Calendar months start at
        // 0) and day for the holiday lookups.
        Time anniversaryEventTime = new Time();
        anniversaryEventTime.setToNow();
        anniversaryEventTime.hour = 0;
        anniversaryEventTime.minute = 0;
        anniversaryEventTime.second = 0;

        Calendar anniversaryCal = Calendar.getInstance();
        anniversaryCal.setTimeInMillis(anniversaryEventTime.normalize(true));
                
        int anniversaryDate[] = new int[3];
    
        anniversaryDate[0] = anniversaryCal.get(Calendar.YEAR);
        anniversaryDate[1] = anniversaryCal.get(Calendar.MONTH) + 1;
        anniversaryDate[2] = anniversaryCal.get(Calendar.DAY_OF_MONTH);
    
        // A non-empty string means today is a solar or lunar holiday; each adds exactly one to
        // anniversaryCount.
        String holidaySolar = HolidayData.getHolidaySolar_ko(getApplicationContext(), anniversaryDate);
        String holidayLunar = HolidayData.getHolidayLunar_ko(getApplicationContext(), anniversaryDate);
        
        if(holidaySolar.length() > 0) {
            Anniversary anniversary = new Anniversary();
            anniversary.id = CUSTOM_EVENT_ID_HOLIDAY;
            anniversary.type = 5;
            anniversary.allDay = true;
            anniversary.title = holidaySolar;
            anniversary.startMillis = anniversaryEventTime.normalize(true);
            anniversary.startDay = Time.getJulianDay(anniversaryEventTime.normalize(true), anniversaryEventTime.gmtoff);
    
            // Local midnight of the next day; normalize carries overflow, so the last day of a
            // month rolls over to the first of the next.
            Time endTime = new Time();
            endTime.setToNow();
            endTime.monthDay++;
            endTime.hour = 0;
            endTime.minute = 0;
            endTime.second = 0;
    
            anniversary.endMillis = endTime.normalize(true);
            anniversary.endDay = Time.getJulianDay(endTime.normalize(true), endTime.gmtoff);
            anniversaryCount++;
        }
        
        if(holidayLunar.length() > 0) {
            Anniversary anniversary = new Anniversary();
            anniversary.id = CUSTOM_EVENT_ID_HOLIDAY;
            anniversary.type = 5;
            anniversary.allDay = true;
            anniversary.title = holidayLunar;
            anniversary.startMillis = anniversaryEventTime.normalize(true);
            anniversary.startDay = Time.getJulianDay(anniversaryEventTime.normalize(true), anniversaryEventTime.gmtoff);
    
            Time endTime = new Time();
            endTime.setToNow();
            endTime.monthDay++;
            endTime.hour = 0;
            endTime.minute = 0;
            endTime.second = 0;
    
            anniversary.endMillis = endTime.normalize(true);
            anniversary.endDay = Time.getJulianDay(endTime.normalize(true), endTime.gmtoff);
            anniversaryCount++;
        }
        
        // startDay and endDay are both today's Julian day, so only contact anniversaries that
        // cover today are counted.
        String timezone = Time.getCurrentTimezone();
        Time anniversaryTime = new Time(timezone);
        anniversaryTime.setToNow();
        anniversaryTime.hour = 0;
        anniversaryTime.minute = 0;
        anniversaryTime.second = 0;
       
        // Range for the contacts anniversaries; overwritten by the calendar anniversary rows below
        int startDay = Time.getJulianDay(anniversaryTime.toMillis(true), anniversaryTime.gmtoff);
        int endDay = startDay;
        
        anniversaryCal = Calendar.getInstance();
        anniversaryCal.setTimeInMillis(anniversaryTime.normalize(true));
        
        String anniversarySolarString = null;
        String anniversaryLunarString = null;
        
        // Three passes, for today and the next two days: each pass builds the solar and lunar GLOB
        // patterns for its date, counts matching contact rows, then counts calendar anniversary
        // instances.
        for(int i = 0; i < 3; i++) {
            anniversaryDate[0] = anniversaryCal.get(Calendar.YEAR);
            anniversaryDate[1] = anniversaryCal.get(Calendar.MONTH) + 1;
            anniversaryDate[2] = anniversaryCal.get(Calendar.DAY_OF_MONTH);
            
            SkyLunarDate lunarDate = new SkyLunarDate();
            
            lunarDate.solarYear = (short)anniversaryDate[0];
            lunarDate.solarMonth = (byte)anniversaryDate[1];
            lunarDate.solarDay = (byte)anniversaryDate[2];
            
            // With true, solar to lunar: the lunar month, day, year and leap flag filled here
            // drive the lunar pattern and the leap checks below.
            SkyLunarDateConvert.convertDate(lunarDate, true);
            
            // Month and day are zero-padded to match stored "yyyy-MM-dd" text, e.g. month 3, day
            // 15 gives "*-03-15*" and month 11, day 4 gives "*-11-04*".
            if(anniversaryDate[1] > 9) {
                if(anniversaryDate[2] > 9){
                    anniversarySolarString = "*-" + anniversaryDate[1] + "-" + anniversaryDate[2] + "*";
                } else {
                    anniversarySolarString = "*-" + anniversaryDate[1] + "-0" + anniversaryDate[2] + "*";
                }
            } else {
                if(anniversaryDate[2] > 9) {
                    anniversarySolarString = "*-0" + anniversaryDate[1] + "-" + anniversaryDate[2] + "*";
                } else {
                    anniversarySolarString = "*-0" + anniversaryDate[1] + "-0" + anniversaryDate[2] + "*";
                }
            }
            
            // Same padding for the lunar month and day, matched against lunar event rows.
            if(lunarDate.lunarMonth > 9) {
                if(lunarDate.lunarDay > 9) {
                     anniversaryLunarString = "*-" + lunarDate.lunarMonth + "-" + lunarDate.lunarDay + "*";
                } else {
                     anniversaryLunarString = "*-" + lunarDate.lunarMonth + "-0" + lunarDate.lunarDay + "*";
                }
           } else {
                if(lunarDate.lunarDay > 9) {
                     anniversaryLunarString = "*-0" + lunarDate.lunarMonth + "-" + lunarDate.lunarDay + "*";
                } else {
                     anniversaryLunarString = "*-0" + lunarDate.lunarMonth + "-0" + lunarDate.lunarDay + "*";
                }
           }
            
            cursor = null;
            try {
                // A failing query is logged and leaves cursor null, so this day adds no contact
                // anniversaries.
                cursor = getContentResolver().query(CONTACTS_ANNIVERSARY_CONTENT_URI,
                        CONTACTS_ANNIVERSARY_PROJECTION,
                        CONTACTS_ANNIVERSARY_SELECTION,
                        new String[]{
                            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, anniversarySolarString,
                            "vnd.almero.cursor.item/lunar_event", anniversaryLunarString
                            },
                        CONTACTS_ANNIVERSARY_SORT_ORDER
                );
            } catch(Exception e) {
                Log.e(TAG, "contacts anniversary query error!!!");
            }
            
            if(cursor != null) {
                Log.d(TAG, "cursor.getCount() = " + cursor.getCount());
                try {
                    while(cursor.moveToNext()) {
                        long id = cursor.getLong(INDEX_CONTACT_ID);
                        String title = cursor.getString(INDEX_DISPLAY_NAME);
                        String dateString = cursor.getString(INDEX_START_DATE);
                        int eventType = cursor.getInt(INDEX_TYPE);
                        int lunarFlag = cursor.getInt(INDEX_LUNAR_FLAG);
                        cursor.getInt(INDEX_HAS_PHONE_NUMBER);
                        Anniversary anniversary = new Anniversary();
                        
                        anniversary.id = id;
                        
                        // Birthdays get type 1 and every other event type gets 2; only the count
                        // is used afterwards.
                        if(!TextUtils.isEmpty(dateString)) {
                            if(eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                anniversary.type = 1;
                            } else {
                                anniversary.type = 2;
                            }
                        }
                        
                        anniversary.allDay = true;
                        anniversary.title = title;
                        
                        // Yearless dates such as "--03-05" get a 1970 prefix ("1970-03-05") so
                        // SimpleDateFormat can parse them; 1970 is never later than the displayed
                        // year, so these rows pass the year check.
                        if(dateString.charAt(0) == '-') {
                            dateString = Integer.toString(1970) + dateString.substring(1);
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateObj = new Date();
                        Calendar eventCal = Calendar.getInstance();
                        eventCal.clear();
                        try {
                            // An unparsable date skips the row through the ParseException handler.
                            dateObj = sdf.parse(dateString);
                            eventCal.setTimeInMillis(dateObj.getTime());
                            // Entries dated after the displayed year are skipped. Lunar entries in
                            // the displayed year are also skipped when their month is later than
                            // the displayed month.
                            if(anniversaryDate[0] < eventCal.get(Calendar.YEAR)) {
                                continue;
                            } else if((lunarFlag == LUNAR_FLAG_LEAP
                                    || lunarFlag == LUNAR_FLAG_NORMAL)
                                    && anniversaryDate[0] == eventCal.get(Calendar.YEAR)) {
                                if(anniversaryDate[1] < eventCal.get(Calendar.MONTH)+1) {
                                    continue;
                                }
                            }
                            // Lunar entries take the previous year when the shown solar day still
                            // lies in the previous lunar year (the solar year is greater than
                            // lunarYear); solar entries always take the displayed year.
                            if(lunarFlag == LUNAR_FLAG_LEAP
                                    || lunarFlag == LUNAR_FLAG_NORMAL) {
                                if(anniversaryDate[0] > lunarDate.lunarYear) {
                                    eventCal.set(Calendar.YEAR, anniversaryDate[0]-1);
                                } else {
                                    eventCal.set(Calendar.YEAR, anniversaryDate[0]);
                                }
                            } else {
                                eventCal.set(Calendar.YEAR, anniversaryDate[0]);
                            }
                        } catch(ParseException e) {
                            continue;
                        }
                        
                        Time tmpTime = new Time();
                        
                        // Start and end are computed as UTC midnights, so the Julian days below
                        // use an offset of zero.
                        tmpTime.timezone = "UTC";
                        // Only birthdays may be lunar; a lunar anniversary of another type is
                        // skipped. A normal-month entry is dropped while the displayed day is in a
                        // leap month, and a leap-month entry is only kept while it is. The stored
                        // lunar month and day are then converted to a solar date in the chosen
                        // year.
                        if(lunarFlag == LUNAR_FLAG_LEAP
                                || lunarFlag == LUNAR_FLAG_NORMAL) {
                            if(eventType != ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                continue;
                            } else {
                                SkyLunarDate eventLunarDate = new SkyLunarDate();
                                if(lunarFlag == LUNAR_FLAG_NORMAL) {
                                    if(lunarDate.isLeapMonth) {
                                        continue;
                                    }
                                    eventLunarDate.lunarYear = (short)eventCal.get(Calendar.YEAR);
                                    eventLunarDate.lunarMonth = (byte)(eventCal.get(Calendar.MONTH) + 1);
                                    eventLunarDate.lunarDay = (byte)eventCal.get(Calendar.DAY_OF_MONTH);
                                    eventLunarDate.isLeapMonth = false;
                                    
                                    SkyLunarDateConvert.convertDate(eventLunarDate, false);
                                } else {
                                    if(!lunarDate.isLeapMonth) {
                                        continue;
                                    }
                                    eventLunarDate.lunarYear = (short)eventCal.get(Calendar.YEAR);
                                    eventLunarDate.lunarMonth = (byte)(eventCal.get(Calendar.MONTH) + 1);
                                    eventLunarDate.lunarDay = (byte)eventCal.get(Calendar.DAY_OF_MONTH);
                                    eventLunarDate.isLeapMonth = true;
                                    
                                    SkyLunarDateConvert.convertDate(eventLunarDate, false);
                                }
                                
                                tmpTime.year = eventLunarDate.solarYear;
                                tmpTime.month = eventLunarDate.solarMonth - 1;
                                tmpTime.monthDay = eventLunarDate.solarDay;
                                tmpTime.hour = 0;
                                tmpTime.minute = 0;
                                tmpTime.second = 0;
                                    
                                anniversary.startMillis = tmpTime.normalize(true);
                                // eventCal moves to the converted solar date so that the one-day
                                // add below gives the matching end.
                                eventCal.set(eventLunarDate.solarYear, eventLunarDate.solarMonth-1, eventLunarDate.solarDay);
                            }
                        } else {
                            tmpTime.year = eventCal.get(Calendar.YEAR);
                            tmpTime.month = eventCal.get(Calendar.MONTH);
                            tmpTime.monthDay = eventCal.get(Calendar.DAY_OF_MONTH);
                            tmpTime.hour = 0;
                            tmpTime.minute = 0;
                            tmpTime.second = 0;
                                    
                            anniversary.startMillis = tmpTime.normalize(true);
                        }
                        // The end is the next day's UTC midnight, so each anniversary spans one
                        // whole day, 0 to 1440 minutes.
                        eventCal.add(Calendar.DATE, 1);
                        tmpTime.year = eventCal.get(Calendar.YEAR);
                        tmpTime.month = eventCal.get(Calendar.MONTH);
                        tmpTime.monthDay = eventCal.get(Calendar.DAY_OF_MONTH);
                                
                        anniversary.endMillis = tmpTime.normalize(true);
                        anniversary.startTime = 0;
                        anniversary.endTime = 24*60;
                                
                        Time t = new Time();
                        t.timezone = "UTC";
                                
                        t.set(anniversary.startMillis);
                        anniversary.startDay = Time.getJulianDay(anniversary.startMillis, t.gmtoff);
                        t.set(anniversary.endMillis);
                        anniversary.endDay = Time.getJulianDay(anniversary.endMillis, t.gmtoff);
                                
                        // The end instant is exclusive: an entry from Julian day J to midnight of
                        // J+1 gets endDay J, so it covers one day.
                        if(t.hour * 60 + t.minute == 0 && anniversary.endDay > anniversary.startDay) {
                            anniversary.endDay--;
                        }
                                
                        // With startDay equal to endDay, this counts only entries whose single day
                        // is today.
                        if(anniversary.startDay <= endDay && anniversary.endDay >= startDay) {
                            anniversaryCount++;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            
            cursor = null;
            Time calendarTimeStart = new Time();
            calendarTimeStart.setToNow();
            calendarTimeStart.hour = 0;
            calendarTimeStart.minute = 0;
            calendarTimeStart.second = 0;
            calendarTimeStart.timezone = "UTC";
            
            // Today's date as UTC midnight, the same reinterpretation used for the task query.
            long begin = calendarTimeStart.normalize(true);
            int todayBeginDay = Time.getJulianDay(begin, calendarTimeStart.gmtoff);
            
            // One day of instances, starting at today's date read as UTC midnight. todayEndDay is
            // the Julian day of the range's last millisecond, so only rows overlapping today count.
            long endTimeMillis = begin + (1000 * 60 * 60 * 24);
            
            long end = endTimeMillis;
            int todayEndDay = Time.getJulianDay(end - 1, calendarTimeStart.gmtoff);
            
            // Instances are requested by appending begin and end milliseconds to the URI path, the
            // form CalendarContract.Instances.CONTENT_URI expects.
            Uri calendarUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", begin, end));
            String calendarSelection = CalendarContract.Instances.DESCRIPTION + " like '%" + ANNIVERSARY_TAG + "%'";
            String calendarSortOrder = CalendarContract.Instances.TITLE + " ASC";
            
            try {
                cursor = getApplicationContext().getContentResolver().query(calendarUri, CALENDAR_ANNIVERSARY_PROJECTION, calendarSelection, null, calendarSortOrder);
            } catch(Exception e) {
                Log.e(TAG, "calendar anniversary query error!!!");
            }
            
            if(cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Instances that overlap today count once per pass, so an instance found
                        // on all three passes is counted three times; only count > 0 matters
                        // below.
                        int instStartDay = cursor.getInt(INDEX_START_DAY);
                        int instEndDay = cursor.getInt(INDEX_END_DAY);
                        
                        if(instStartDay <= todayEndDay &&
                                instEndDay >= todayBeginDay) {
                            anniversaryCount++;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            
            // Moves the date used for the next pass's patterns forward one day; the range being
            // counted stays today.
            anniversaryCal.add(Calendar.DATE, 1);
        }
        
        
        ComponentName todayWidget = new ComponentName(this, TodaySmallWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // An empty id array skips the loop, so nothing is drawn or pushed.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);
        
        for(int widgetId : appWidgetIds) {
            // mViews is static and rebuilt for every widget. Each WeatherQueryHandler keeps the
            // RemoteViews of its own widget; updateWeatherInfo writes to the latest one.
            mViews = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
            
            // Colours stored for this widget id; null means none are stored and setWidgetColor
            // applies the defaults.
            MyWidgetManager.WidgetColor widgetColor = MyWidgetManager.getWidgetValues(getApplicationContext(), widgetId, null);
            setWidgetColor(widgetColor);
            
            // A partial update pushes just the colours before the slower content work below.
            appWidgetManager.partiallyUpdateAppWidget(widgetId, mViews);
    
            Intent weatherAreaClickIntent = new Intent();
            ComponentName weatherComponentName = new ComponentName("com.almero.weather", "com.almero.weather.app.WeatherDetail");
            weatherAreaClickIntent.setComponent(weatherComponentName);
            // Request code 11 is also used for the daily-view intent; they remain separate
            // PendingIntents because their intents differ in component and data, which
            // PendingIntent matching compares.
            PendingIntent weatherUpdateButtonClickPendingIntent = PendingIntent.getActivity(getApplicationContext(), 11, weatherAreaClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            mViews.setOnClickPendingIntent(R.id.weather_title_layout, weatherUpdateButtonClickPendingIntent);
            mViews.setOnClickPendingIntent(R.id.weather_content_layout, weatherUpdateButtonClickPendingIntent);
            
            // Secret mode off and the calendar app marked secret: the daily view is replaced by
            // its placeholder and its click targets are cleared.
            if ( mSecretModeFlag == 0 && Utils.isSecretApp(getApplicationContext(),"com.android.calendar") ) {
                mViews.setOnClickPendingIntent(R.id.daily_view_title_layout, null);
                mViews.setOnClickPendingIntent(R.id.daily_view_area, null);
                mViews.setViewVisibility(R.id.daily_view_event_add_button, View.GONE);
                mViews.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
                mViews.setViewVisibility(R.id.daily_view_no_event_layout, View.GONE);
                mViews.setViewVisibility(R.id.daily_view, View.GONE);
                mViews.setViewVisibility(R.id.daily_view_secret, View.VISIBLE);
                
            } else {
            
                mViews.setViewVisibility(R.id.daily_view_event_add_button, View.VISIBLE);
                mViews.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
                	
                mViews.setViewVisibility(R.id.daily_view_secret, View.GONE);
                mViews.setViewVisibility(R.id.daily_view, View.VISIBLE);
                
                // Opens the calendar app's day view at the current time; NEW_TASK with CLEAR_TASK
                // starts it in a fresh task.
                Intent dailyViewMoveToCalendarNormalIntent = new Intent(Intent.ACTION_VIEW);
                dailyViewMoveToCalendarNormalIntent.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");
                dailyViewMoveToCalendarNormalIntent.putExtra("VIEW", "DAY");
                Uri dailyViewCalendarNormalIntentData = Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis());
                dailyViewMoveToCalendarNormalIntent.setData(dailyViewCalendarNormalIntentData);
                dailyViewMoveToCalendarNormalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent dailyViewButtonNormalClickPendingIntent = PendingIntent.getActivity(getApplicationContext(), 11, dailyViewMoveToCalendarNormalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    
                // RemoteViews applies its actions in order, so the null actions are overwritten by
                // the two that follow.
                mViews.setOnClickPendingIntent(R.id.daily_view_title_layout, null);
                mViews.setOnClickPendingIntent(R.id.daily_view_area, null);
                mViews.setOnClickPendingIntent(R.id.daily_view_title_layout, dailyViewButtonNormalClickPendingIntent);
                mViews.setOnClickPendingIntent(R.id.daily_view_area, dailyViewButtonNormalClickPendingIntent);
            
            }
            
            // Same secret check for the to-do app; the header and empty view lose their click
            // targets.
            if ( mSecretModeFlag == 0 && Utils.isSecretApp(getApplicationContext(), "com.almero.app.skytodo") ) {
            	mViews.setViewVisibility(R.id.to_do_task_add_button, View.GONE);
                mViews.setViewVisibility(R.id.todo_loading_layout, View.GONE);
                mViews.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.GONE);
                mViews.setViewVisibility(R.id.no_task_view, View.GONE);
                mViews.setViewVisibility(R.id.to_do_secret, View.VISIBLE);
                mViews.setOnClickPendingIntent(R.id.to_do_header_layout, null);
                mViews.setOnClickPendingIntent(R.id.no_task_view, null);
            } else {
            	
                mViews.setViewVisibility(R.id.todo_loading_layout, View.GONE);
                
                if(mIsInstalledToDo) {
                    mViews.setViewVisibility(R.id.to_do_divider, View.VISIBLE);
                    mViews.setViewVisibility(R.id.to_do_task_add_button, View.VISIBLE);

                    // In safe mode the to-do header and empty view keep no launch intent.
                    if(!this.getPackageManager().isSafeMode()) {
                        Intent toDoTileClickIntent = new Intent();
                        ComponentName toDoComponentName = new ComponentName("com.almero.app.skytodo", "com.almero.app.skytodo.main.MainActivity");
                        toDoTileClickIntent.setComponent(toDoComponentName);
                        PendingIntent toDoTitleButtonClickPendingIntent = PendingIntent.getActivity(getApplicationContext(), 12, toDoTileClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        
                        mViews.setOnClickPendingIntent(R.id.to_do_header_layout, null);
                        mViews.setOnClickPendingIntent(R.id.no_task_view, null);
                        mViews.setOnClickPendingIntent(R.id.to_do_header_layout, toDoTitleButtonClickPendingIntent);
                        mViews.setOnClickPendingIntent(R.id.no_task_view, toDoTitleButtonClickPendingIntent);
                    }
                    
                    // At least one task in today's query: the list is bound to
                    // TodaySmallWidgetToDoService.
                    if(toDoListCount > 0) {
                        mViews.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
                        mViews.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.VISIBLE);
                        mViews.setViewVisibility(R.id.no_task_view, View.GONE);
                        mViews.setViewVisibility(R.id.to_do_secret, View.GONE);

                        Intent templateIntent = new Intent();
                        // Request code equals the widget id, so each widget gets its own template
                        // PendingIntent.
                        PendingIntent taskViewPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), widgetId, templateIntent, 0);
                        mViews.setPendingIntentTemplate(R.id.today_4x5_widget_to_do_list , taskViewPendingIntent);
                        
                        Intent toDoIntent = new Intent(getApplicationContext(), TodaySmallWidgetToDoService.class);
                        // widget_size 2 and the widget id go to the adapter service;
                        // notifyAppWidgetViewDataChanged makes the list reload its rows.
                        toDoIntent.putExtra("widget_size", 2);
                        toDoIntent.putExtra("appWidgetId", widgetId);
                        mViews.setRemoteAdapter(R.id.today_4x5_widget_to_do_list, toDoIntent);
                        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.today_4x5_widget_to_do_list);
                    } else {
                        mViews.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
                        mViews.setViewVisibility(R.id.no_task_view, View.VISIBLE);
                        mViews.setViewVisibility(R.id.to_do_secret, View.GONE);
                        mViews.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.GONE);
                    }
                } else {
                    mViews.setViewVisibility(R.id.to_do_divider, View.GONE);
                    mViews.setViewVisibility(R.id.to_do_header_layout, View.GONE);
                    mViews.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.GONE);
                    mViews.setViewVisibility(R.id.to_do_secret, View.GONE);
                    mViews.setViewVisibility(R.id.no_task_view, View.GONE);
                }
            }
            
            // The anniversary section is tied to the calendar app's secret flag, the same as the
            // daily view.
            if ( mSecretModeFlag == 0 && Utils.isSecretApp(getApplicationContext(), "com.android.calendar") ) {
                mViews.setViewVisibility(R.id.anniversary_add_button, View.GONE);
                mViews.setViewVisibility(R.id.anniversary_loading_layout, View.GONE);
                mViews.setViewVisibility(R.id.today_4x5_widget_anniversary_list, View.GONE);
                mViews.setViewVisibility(R.id.anniversary_secret, View.VISIBLE);
                mViews.setOnClickPendingIntent(R.id.anniversary_title_layout, null);
                mViews.setOnClickPendingIntent(R.id.anniversary_no_item_layout, null);
                mViews.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
            } else {
            
                mViews.setViewVisibility(R.id.anniversary_add_button, View.VISIBLE);
                mViews.setViewVisibility(R.id.anniversary_loading_layout, View.GONE);
            
                Intent anniversaryDailyViewMoveToCalendarNormalIntent = new Intent(Intent.ACTION_VIEW);
                anniversaryDailyViewMoveToCalendarNormalIntent.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");
                anniversaryDailyViewMoveToCalendarNormalIntent.putExtra("VIEW", "DAY");
                Uri anniversaryDailyViewCalendarNormalIntentData = Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis());
                anniversaryDailyViewMoveToCalendarNormalIntent.setData(anniversaryDailyViewCalendarNormalIntentData);
                anniversaryDailyViewMoveToCalendarNormalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 13 keeps this PendingIntent apart from the daily-view one even
                // though both open the same day view.
                PendingIntent anniversaryDailyViewButtonNormalClickPendingIntent = PendingIntent.getActivity(getApplicationContext(), 13, anniversaryDailyViewMoveToCalendarNormalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    
                mViews.setOnClickPendingIntent(R.id.anniversary_title_layout, null);
                mViews.setOnClickPendingIntent(R.id.anniversary_no_item_layout, null);
                mViews.setOnClickPendingIntent(R.id.anniversary_title_layout, anniversaryDailyViewButtonNormalClickPendingIntent);
                mViews.setOnClickPendingIntent(R.id.anniversary_no_item_layout, anniversaryDailyViewButtonNormalClickPendingIntent);
            
                // The three-pass count decides between the list and the empty layout; the rows
                // themselves come from TodaySmallWidgetAnniversaryService.
                if(anniversaryCount > 0) {
                    mViews.setViewVisibility(R.id.anniversary_secret, View.GONE);
                    mViews.setViewVisibility(R.id.today_4x5_widget_anniversary_list, View.VISIBLE);
                    mViews.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
                
                    Intent anniversaryTemplateIntent = new Intent();
                    PendingIntent anniversaryPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), widgetId, anniversaryTemplateIntent, 9);
                    mViews.setPendingIntentTemplate(R.id.today_4x5_widget_anniversary_list , anniversaryPendingIntent);
                
                    Intent anniversaryIntent = new Intent(getApplicationContext(), TodaySmallWidgetAnniversaryService.class);
                    anniversaryIntent.putExtra("widget_size", 2);
                    anniversaryIntent.putExtra("appWidgetId", widgetId);
                    mViews.setRemoteAdapter(R.id.today_4x5_widget_anniversary_list, anniversaryIntent);
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.today_4x5_widget_anniversary_list);
                } else {
                    mViews.setViewVisibility(R.id.anniversary_secret, View.GONE);
                    mViews.setViewVisibility(R.id.today_4x5_widget_anniversary_list, View.GONE);
                    mViews.setViewVisibility(R.id.anniversary_no_item_layout, View.VISIBLE);
                }
            
            }
            
            // Adds the date, weather area, add buttons and the drawn daily view to the same mViews
            // before the full update below.
            updateViews(widgetId);
                  
            // A full update replaces everything the widget showed; the weather handler's later
            // partial updates only change the weather views.
            appWidgetManager.updateAppWidget(widgetId, mViews);
        }
        if(cursor != null) {
            cursor.close();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Completes one widget's views: the date text, the weather buttons, a new WeatherQueryHandler
     * started for this widget id, the add-event and add-task intents, and the daily-view bitmap
     * from drawDailyView. It must run after mViews has been created for widgetId, because the
     * handler captures the current mViews.
     */
    private void updateViews(int widgetId) {
        
        String timezone = Time.getCurrentTimezone();
        Time dateTime = new Time(timezone);
        dateTime.setToNow();
        StringBuilder sb = new StringBuilder(50);
        sb.setLength(0);
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        // Equal start and end times make formatDateRange produce a single date with the weekday,
        // in the default locale and current timezone.
        String currentDate = DateUtils.formatDateRange(this, formatter, dateTime.toMillis(true), dateTime.toMillis(true), flags, timezone).toString();
        mViews.setTextViewText(R.id.current_date, currentDate);
            
        Intent weatherUpdateButtonClickIntent = new Intent(WEATHER_UPDATE_BUTTON_CLICKED);
        // Request codes 6 and 5 keep the two broadcast PendingIntents distinct from the activity
        // intents that use other codes.
        PendingIntent weatherUpdateButtonClickPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 6, weatherUpdateButtonClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mViews.setOnClickPendingIntent(R.id.weather_update_button, weatherUpdateButtonClickPendingIntent);
            
        Intent weatherCurrentLocationSettingButtonClickIntent = new Intent(WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED);
        PendingIntent weatherCurrentLocationSettingButtonClickPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 5, weatherCurrentLocationSettingButtonClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mViews.setOnClickPendingIntent(R.id.current_location_setting_button, weatherCurrentLocationSettingButtonClickPendingIntent);
        
        // Replacing the static handler means updateWeatherInfo always targets the widget processed
        // last.
        mQueryHandler = new WeatherQueryHandler(getContentResolver(), widgetId);
        
        // The loading message stays until the asynchronous query answers through
        // partiallyUpdateAppWidget.
        mViews.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
        mViews.setViewVisibility(R.id.weather_info_layout, View.GONE);
        
        // Without a mobile or Wi-Fi connection no query starts and the no-weather-info layout is
        // shown instead.
        if(hasNetworkConnectivity()) {
            mQueryHandler.startQuery(TOKEN_LOCATION, null, WEATHER_INFO_URI, null, WEATHER_INFO_CURRENT_LOCATION_SELECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS, null);
        } else {
            mViews.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
            mViews.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
            mViews.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
            mViews.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
            mViews.setViewVisibility(R.id.weather_info_layout, View.GONE);
            mViews.setViewVisibility(R.id.weather_no_weather_info_layout, View.VISIBLE);
        }
        
        Intent dailyViewEventAddButtonClickIntent = new Intent();
        ComponentName calendarComponentName = new ComponentName("com.android.calendar", "com.android.calendar.event.EditAnniPopupActivity");
        dailyViewEventAddButtonClickIntent.setComponent(calendarComponentName);
        // The same popup activity serves both add buttons; isAnniversary false here and true for
        // the anniversary button below select the mode.
        dailyViewEventAddButtonClickIntent.putExtra("isAnniversary", false);
        dailyViewEventAddButtonClickIntent.putExtra("isByToday", true);
        dailyViewEventAddButtonClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent dailyViewEventAddButtonClickPendingIntent = PendingIntent.getActivity(getApplicationContext(), 2, dailyViewEventAddButtonClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mViews.setOnClickPendingIntent(R.id.daily_view_event_add_button, dailyViewEventAddButtonClickPendingIntent);
        // drawDailyView also sets the daily view's visibility, overriding what onStartCommand set
        // when secret mode does not hide it.
        drawDailyView(widgetId);
        
        if(mIsInstalledToDo) {
            
            if(!this.getPackageManager().isSafeMode()) {
                Intent launchTaskAdd = new Intent(Intent.ACTION_VIEW);
                launchTaskAdd.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.QuickTaskAddActivity");
                launchTaskAdd.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | 
                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK );
                PendingIntent TasklaunchPendingIntent = PendingIntent.getActivity(getApplicationContext(), 3, launchTaskAdd, PendingIntent.FLAG_UPDATE_CURRENT);
                mViews.setOnClickPendingIntent(R.id.to_do_task_add_button, TasklaunchPendingIntent);
            }
            
            // This template, with request code 0, is added after the per-widget one from
            // onStartCommand, so when both apply it is applied last.
            Intent templateIntent = new Intent();
            PendingIntent taskViewPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, templateIntent, 0);
            mViews.setPendingIntentTemplate(R.id.today_4x5_widget_to_do_list , taskViewPendingIntent);
        }
        
        Intent anniversaryEventAddButtonClickIntent = new Intent();
        anniversaryEventAddButtonClickIntent.setComponent(calendarComponentName);
        anniversaryEventAddButtonClickIntent.putExtra("isAnniversary", true);
        anniversaryEventAddButtonClickIntent.putExtra("isByToday", true);
        anniversaryEventAddButtonClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent anniversaryEventAddButtonClickPendingIntent = PendingIntent.getActivity(getApplicationContext(), 4, anniversaryEventAddButtonClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mViews.setOnClickPendingIntent(R.id.anniversary_add_button, anniversaryEventAddButtonClickPendingIntent);
    }
    
    private boolean hasNetworkConnectivity() {
        return (hasMobileNetworkConnectivity() || hasWifiConnectivity());
    }
    
    /**
     * Needs a mobile network that is both available and connected; getNetworkInfo returns null on
     * devices without one.
     */
    private boolean hasMobileNetworkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        return mobileNetworkInfo != null && mobileNetworkInfo.isAvailable() && mobileNetworkInfo.isConnected();
    }
    
    /**
     * Counts Wi-Fi as up when an IP address is assigned and the supplicant state maps to
     * OBTAINING_IPADDR or CONNECTED.
     */
    private boolean hasWifiConnectivity() {
        WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
        WifiInfo wiFiInfo = wm.getConnectionInfo();
        return (wiFiInfo.getIpAddress() != 0) &&
                (WifiInfo.getDetailedStateOf(wiFiInfo.getSupplicantState()) == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
                WifiInfo.getDetailedStateOf(wiFiInfo.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED);
    }
    
    /**
     * Draws the daily view into a new bitmap and sets it on mViews. It reloads sizes and colours,
     * then builds the event lists from the holidays, today's contact anniversaries and four
     * calendar instance queries (visible window, whole day, later today, tomorrow, up to three
     * months ahead). It then draws the all-day row, the grid and either the timed events or a
     * guide message. The list fields it fills are read by all the draw methods it calls, so they
     * must be rebuilt before any drawing.
     */
    private void drawDailyView(int widgetId) {
        mDailyViewTopMargin = getResources().getDimensionPixelSize(R.dimen.today_widget_4x5_daily_view_top_margin);
        mDailyViewLeftMargin = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_left_margin);
        mDailyViewRightMargin = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_right_margin);
        
        // Grid lines, hour labels and guide text all take the widget's text colour, so a
        // transparent text colour also fades the drawn events through their alpha.
        MyWidgetManager.WidgetColor widgetColor = MyWidgetManager.getWidgetValues(getApplicationContext(), widgetId, null);
        if(widgetColor != null) {
            mGridLineColor = widgetColor.getText1();
            mHourTextColor = widgetColor.getText1();
            mNextEventGuideTextColor = widgetColor.getText1();
        } else {
            mGridLineColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
            mHourTextColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
            mNextEventGuideTextColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
        }
        mEventTextColor = getResources().getColor(R.color.today_widget_daily_view_event_text_color);

        mAmString = "AM";
        mPmString = "PM";

        mHoursWidth = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_hours_width);
        mHoursTextSize = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_hours_text_size);
        mCellHeight = getResources().getDimensionPixelSize(R.dimen.today_widget_4x5_daily_view_cell_height);
        mTime = new Time();
        mTime.timezone = Time.getCurrentTimezone();
        mTime.setToNow();

        mDailyViewBitmap = Bitmap.createBitmap(mDailyViewWidth, mDailyViewHeight, Bitmap.Config.ARGB_8888);
        // The shared canvas is pointed at the new bitmap; all draw methods below receive it as c.
        Canvas c = mDailyViewCanvas;
        c.setBitmap(mDailyViewBitmap);

        int col = 0;
        Paint p = new Paint();
        Rect r = new Rect();
        
        // Reset on every call, so entries from the previous widget's drawing never carry over.
        mAllDayEvents = new ArrayList<Event>();
        
        Time anniversaryEventTime = new Time();
        anniversaryEventTime.setToNow();
        anniversaryEventTime.hour = 0;
        anniversaryEventTime.minute = 0;
        anniversaryEventTime.second = 0;

        Calendar anniversaryCal = Calendar.getInstance();
        anniversaryCal.setTimeInMillis(anniversaryEventTime.normalize(true));
                
        int anniversaryDate[] = new int[3];
    
        anniversaryDate[0] = anniversaryCal.get(Calendar.YEAR);
        anniversaryDate[1] = anniversaryCal.get(Calendar.MONTH) + 1;
        anniversaryDate[2] = anniversaryCal.get(Calendar.DAY_OF_MONTH);
    
        String holidaySolar = HolidayData.getHolidaySolar_ko(getApplicationContext(), anniversaryDate);
        String holidayLunar = HolidayData.getHolidayLunar_ko(getApplicationContext(), anniversaryDate);
        
        // A holiday becomes an all-day entry for today, from local midnight to the next local
        // midnight, in the holiday colour.
        if(holidaySolar.length() > 0) {
            Event event = new Event();
            event.id = CUSTOM_EVENT_ID_HOLIDAY;
    
            event.title = holidaySolar;
            event.allDay = true;
            event.color = getResources().getColor(R.color.holiday_event_color);
            event.startMillis = anniversaryEventTime.normalize(true);
            event.startDay = Time.getJulianDay(anniversaryEventTime.normalize(true), anniversaryEventTime.gmtoff);
            event.startTime = 0;
    
            Time endTime = new Time();
            endTime.setToNow();
            endTime.monthDay++;
            endTime.hour = 0;
            endTime.minute = 0;
            endTime.second = 0;
    
            event.endMillis = endTime.normalize(true);
            event.endDay = Time.getJulianDay(endTime.normalize(true), endTime.gmtoff);
            event.endTime = 24*60;
    
            if(event.startDay <= event.endDay || event.endDay >= event.startDay) {
                mAllDayEvents.add(event);
            }
        }
        
        if(holidayLunar.length() > 0) {
            Event event = new Event();
            event.id = CUSTOM_EVENT_ID_HOLIDAY;
    
            event.title = holidayLunar;
            event.allDay = true;
            event.color = getResources().getColor(R.color.holiday_event_color);
            event.startMillis = anniversaryEventTime.normalize(true);
            event.startDay = Time.getJulianDay(anniversaryEventTime.normalize(true), anniversaryEventTime.gmtoff);
            event.startTime = 0;
    
            Time endTime = new Time();
            endTime.setToNow();
            endTime.monthDay++;
            endTime.hour = 0;
            endTime.minute = 0;
            endTime.second = 0;
    
            event.endMillis = endTime.normalize(true);
            event.endDay = Time.getJulianDay(endTime.normalize(true), endTime.gmtoff);
            event.endTime = 24*60;
    
            if(event.startDay <= event.endDay || event.endDay >= event.startDay) {
                mAllDayEvents.add(event);
            }
        }
        
        String timezone = Time.getCurrentTimezone();
        Time anniversaryTime = new Time(timezone);
        anniversaryTime.setToNow();
        anniversaryTime.hour = 0;
        anniversaryTime.minute = 0;
        anniversaryTime.second = 0;
       
        // Both bounds are today, so contact anniversaries only enter mAllDayEvents when they cover
        // today.
        int todayBeginDay = Time.getJulianDay(anniversaryTime.toMillis(true), anniversaryTime.gmtoff);
        int todayEndDay = Time.getJulianDay(anniversaryTime.toMillis(true), anniversaryTime.gmtoff);
        
        anniversaryCal = Calendar.getInstance();
        anniversaryCal.setTimeInMillis(anniversaryTime.normalize(true));
        
        String anniversarySolarString = null;
        String anniversaryLunarString = null;
        
        // Same three-date pattern loop as in onStartCommand, but matching contact rows become
        // Event objects with a title and colour instead of a count.
        for(int i = 0; i < 3; i++) {
            anniversaryDate[0] = anniversaryCal.get(Calendar.YEAR);
            anniversaryDate[1] = anniversaryCal.get(Calendar.MONTH) + 1;
            anniversaryDate[2] = anniversaryCal.get(Calendar.DAY_OF_MONTH);
            
            SkyLunarDate lunarDate = new SkyLunarDate();
            
            lunarDate.solarYear = (short)anniversaryDate[0];
            lunarDate.solarMonth = (byte)anniversaryDate[1];
            lunarDate.solarDay = (byte)anniversaryDate[2];
            
            SkyLunarDateConvert.convertDate(lunarDate, true);
            
            if(anniversaryDate[1] > 9) {
                if(anniversaryDate[2] > 9){
                    anniversarySolarString = "*-" + anniversaryDate[1] + "-" + anniversaryDate[2] + "*";
                } else {
                    anniversarySolarString = "*-" + anniversaryDate[1] + "-0" + anniversaryDate[2] + "*";
                }
            } else {
                if(anniversaryDate[2] > 9) {
                    anniversarySolarString = "*-0" + anniversaryDate[1] + "-" + anniversaryDate[2] + "*";
                } else {
                    anniversarySolarString = "*-0" + anniversaryDate[1] + "-0" + anniversaryDate[2] + "*";
                }
            }
            
            if(lunarDate.lunarMonth > 9) {
                if(lunarDate.lunarDay > 9) {
                     anniversaryLunarString = "*-" + lunarDate.lunarMonth + "-" + lunarDate.lunarDay + "*";
                } else {
                     anniversaryLunarString = "*-" + lunarDate.lunarMonth + "-0" + lunarDate.lunarDay + "*";
                }
           } else {
                if(lunarDate.lunarDay > 9) {
                     anniversaryLunarString = "*-0" + lunarDate.lunarMonth + "-" + lunarDate.lunarDay + "*";
                } else {
                     anniversaryLunarString = "*-0" + lunarDate.lunarMonth + "-0" + lunarDate.lunarDay + "*";
                }
           }
            
            Cursor contactsAnniversaryCursor = null;
            try {
                contactsAnniversaryCursor = getContentResolver().query(CONTACTS_ANNIVERSARY_CONTENT_URI,
                        CONTACTS_ANNIVERSARY_PROJECTION,
                        CONTACTS_ANNIVERSARY_SELECTION,
                        new String[]{
                            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, anniversarySolarString,
                            "vnd.almero.cursor.item/lunar_event", anniversaryLunarString
                            },
                        CONTACTS_ANNIVERSARY_SORT_ORDER
                );
            } catch(Exception e) {
                Log.e(TAG, "contacts anniversary query error!!!");
            }
            
            if(contactsAnniversaryCursor != null) {
                try {
                    while(contactsAnniversaryCursor.moveToNext()) {
                        Event event = new Event();
                        String title = contactsAnniversaryCursor.getString(INDEX_DISPLAY_NAME);
                        String dateString = contactsAnniversaryCursor.getString(INDEX_START_DATE);
                        int eventType = contactsAnniversaryCursor.getInt(INDEX_TYPE);
                        int lunarFlag = contactsAnniversaryCursor.getInt(INDEX_LUNAR_FLAG);
                        String contactsAnniversaryCustomLabel = contactsAnniversaryCursor.getString(INDEX_LABEL);
                        
                        // Builds the title from the contact name and a type label: birthday,
                        // anniversary, other, or the custom label from data3 for any other type;
                        // each kind also gets its own negative id. Rows with an empty date are
                        // skipped.
                        if (!TextUtils.isEmpty(dateString)) {
                            if(eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                event.id = CUSTOM_EVENT_ID_CONTACT_BIRTHDAY;
                                event.title = title
                                        + " "
                                        + getResources().getString(
                                                R.string.contacts_anniversary_birthday);
                            } else if(eventType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
                                event.id = CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY;
                                event.title = title
                                        + " "
                                        + getResources().getString(
                                                R.string.contacts_anniversary_anniversary);
                            } else if(eventType == ContactsContract.CommonDataKinds.Event.TYPE_OTHER) {
                                event.id = CUSTOM_EVENT_ID_CONTACT_OTHER;
                                event.title = title
                                + " "
                                + getResources().getString(
                                        R.string.contacts_anniversary_other);
                            } else {
                                event.id = CUSTOM_EVENT_ID_CONTACT_CUSTOM;
                                event.contactsAnniveraryCustomLabel = contactsAnniversaryCustomLabel;
                                event.title = title
                                + " "
                                + event.contactsAnniveraryCustomLabel;
                            }
                        } else {
                            continue;
                        }
                        
                        event.allDay = true;
                        event.color = getResources().getColor(R.color.contact_anniversary_color);
                        
                        // Same yearless-date handling as in onStartCommand: "--03-05" becomes
                        // "1970-03-05".
                        if(dateString.charAt(0) == '-') {
                            dateString = Integer.toString(1970) + dateString.substring(1);
                        }
                        
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateObj = new Date();
                        Calendar eventCal = Calendar.getInstance();
                        eventCal.clear();
                        try {
                            dateObj = sdf.parse(dateString);
                            eventCal.setTimeInMillis(dateObj.getTime());
                            // Skips future-dated entries and same-year lunar entries from a later
                            // month, then picks the year as in onStartCommand.
                            if(anniversaryDate[0] < eventCal.get(Calendar.YEAR)) {
                                continue;
                            } else if((lunarFlag == LUNAR_FLAG_LEAP
                                    || lunarFlag == LUNAR_FLAG_NORMAL)
                                    && anniversaryDate[0] == eventCal.get(Calendar.YEAR)) {
                                if(anniversaryDate[1] < eventCal.get(Calendar.MONTH)+1) {
                                    continue;
                                }
                            }
                            if(lunarFlag == LUNAR_FLAG_LEAP
                                    || lunarFlag == LUNAR_FLAG_NORMAL) {
                                if(anniversaryDate[0] > lunarDate.lunarYear) {
                                    eventCal.set(Calendar.YEAR, anniversaryDate[0]-1);
                                } else {
                                    eventCal.set(Calendar.YEAR, anniversaryDate[0]);
                                }
                            } else {
                                eventCal.set(Calendar.YEAR, anniversaryDate[0]);
                            }
                            
                        } catch(ParseException e) {
                            continue;
                        }
                        
                        Time tmpTime = new Time();
                        
                        tmpTime.timezone = "UTC";
                        // Lunar entries are kept only for birthdays and only when the leap-month
                        // state matches the displayed day, then converted to a solar start date.
                        if(lunarFlag == LUNAR_FLAG_LEAP
                                || lunarFlag == LUNAR_FLAG_NORMAL) {
                            if(eventType != ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                continue;
                            } else {
                                SkyLunarDate eventLunarDate = new SkyLunarDate();
                                if(lunarFlag == LUNAR_FLAG_NORMAL) {
                                    if(lunarDate.isLeapMonth) {
                                        continue;
                                    }
                                    eventLunarDate.lunarYear = (short)eventCal.get(Calendar.YEAR);
                                    eventLunarDate.lunarMonth = (byte)(eventCal.get(Calendar.MONTH) + 1);
                                    eventLunarDate.lunarDay = (byte)eventCal.get(Calendar.DAY_OF_MONTH);
                                    eventLunarDate.isLeapMonth = false;
                                    
                                    SkyLunarDateConvert.convertDate(eventLunarDate, false);
                                } else {
                                    if(!lunarDate.isLeapMonth) {
                                        continue;
                                    }
                                    eventLunarDate.lunarYear = (short)eventCal.get(Calendar.YEAR);
                                    eventLunarDate.lunarMonth = (byte)(eventCal.get(Calendar.MONTH) + 1);
                                    eventLunarDate.lunarDay = (byte)eventCal.get(Calendar.DAY_OF_MONTH);
                                    eventLunarDate.isLeapMonth = true;
                                    
                                    SkyLunarDateConvert.convertDate(eventLunarDate, false);
                                }
                                
                                tmpTime.year = eventLunarDate.solarYear;
                                tmpTime.month = eventLunarDate.solarMonth - 1;
                                tmpTime.monthDay = eventLunarDate.solarDay;
                                tmpTime.hour = 0;
                                tmpTime.minute = 0;
                                tmpTime.second = 0;
                                    
                                event.startMillis = tmpTime.normalize(true);
                                eventCal.set(eventLunarDate.solarYear, eventLunarDate.solarMonth-1, eventLunarDate.solarDay);
                            }
                        } else {
                            tmpTime.year = eventCal.get(Calendar.YEAR);
                            tmpTime.month = eventCal.get(Calendar.MONTH);
                            tmpTime.monthDay = eventCal.get(Calendar.DAY_OF_MONTH);
                            tmpTime.hour = 0;
                            tmpTime.minute = 0;
                            tmpTime.second = 0;
                                    
                            event.startMillis = tmpTime.normalize(true);
                        }
                        eventCal.add(Calendar.DATE, 1);
                        tmpTime.year = eventCal.get(Calendar.YEAR);
                        tmpTime.month = eventCal.get(Calendar.MONTH);
                        tmpTime.monthDay = eventCal.get(Calendar.DAY_OF_MONTH);
                                
                        event.endMillis = tmpTime.normalize(true);
                        event.startTime = 0;
                        event.endTime = 24*60;
                                
                        Time t = new Time();
                        t.timezone = "UTC";
                                
                        t.set(event.startMillis);
                        event.startDay = Time.getJulianDay(event.startMillis, t.gmtoff);
                        t.set(event.endMillis);
                        event.endDay = Time.getJulianDay(event.endMillis, t.gmtoff);
                                
                        // The exclusive midnight end is pulled back one day so that each entry
                        // covers one Julian day.
                        if(t.hour * 60 + t.minute == 0 && event.endDay > event.startDay) {
                            event.endDay--;
                        }
                                
                        // Only entries covering today are added; matches for the next two pattern
                        // dates fall outside and are dropped.
                        if(event.startDay <= todayEndDay && event.endDay >= todayBeginDay) {
                            mAllDayEvents.add(event);
                        }
                    }
                } finally {
                    contactsAnniversaryCursor.close();
                }
            }
            anniversaryCal.add(Calendar.DATE, 1);
        }
        
        Cursor cursor = null;
        long timeMillis = System.currentTimeMillis();
        Time time = new Time();
        time.set(timeMillis);
                
        long begin = 0;
        long end = 0;
        try {
            // hour + 5 > 24 holds from 20:00 on, and the window is then fixed at 18:00:01 to
            // 23:59:59. Otherwise it runs from the previous hour through hour + 4: at 10:30 it is
            // 09:00:01 to 14:59:59. At 00:30, hour -1 normalises to 23:00:01 of the previous day
            // and the end to 04:59:59.
            if(time.hour <= 23 && time.hour+5 > 24) {
                time.hour = 18;
                time.minute = 0;
                time.second = 1;
                begin = time.normalize(true);
                time.hour = 23;
                time.minute = 59;
                time.second = 59;
                end = time.normalize(true);
            } else {
                time = new Time();
                time.set(timeMillis);
                time.hour = time.hour - 1;
                time.minute = 0;
                time.second = 1;
                begin = time.normalize(true);
                // time was normalised above, so hour is already the window start and adding 5
                // gives the last visible hour.
                time.hour = time.hour + 5;
                time.minute = 59;
                time.second = 59;
                end = time.normalize(true);
            }
            
            Uri uriC = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", begin, end));
            String order = "begin ASC";
            // A failure is logged and leaves cursor null, so the window then has no timed events.
            cursor = getContentResolver().query(uriC, EVENT_PROJECTION, null, null, order);
                        
        } catch (Exception e) {
            Log.e(TAG, "event query error!!!"); 
        }
        
        ArrayList<Event> events = new ArrayList<Event>();
        if(cursor != null) {
            
            if(cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    Event event = new Event();
                    
                    event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
                    event.setColor(cursor.getInt(3));
                    event.setTitle(cursor.getString(0));
                    if(event.getTitle() == null || event.getTitle().trim().equals(""))
                        event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
                    event.setLocation(cursor.getString(1));
                    event.setAllDay(cursor.getInt(2) != 0);
                    event.setStartDay(cursor.getInt(9));
                    event.setEndDay(cursor.getInt(10));
                    event.setStartTime(cursor.getInt(11));
                    event.setEndTime(cursor.getInt(12));
                    event.setStartMillis(cursor.getLong(6));
                    event.setEndMillis(cursor.getLong(7));
                    
                    // A non-null description is parsed for a sticker name, which drawSticker later
                    // draws on the event.
                    final String description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
                    if (description != null) {
                        DescriptionInfo info = new DescriptionInfo();
                        StickerInfo.getInstance().getDescriptionInfo(description, info);
                        event.sticker = info.getSticker();
                    }
                    
                    events.add(event);
                }
                
            }
            cursor.close();
        }
            
        mEvents = new ArrayList<Event>();
        if (events != null) {
            for (Event event : events) {
                // Only events that do not draw as all-day go into the grid; all-day ones come from
                // the whole-day query below.
                if (!event.drawAsAllday()) {
                    mEvents.add(event);
                }
            }
            
            // Shortest duration that still gets MIN_EVENT_HEIGHT pixels at mCellHeight pixels per
            // hour. With a 60 px cell this is 24 * 60000 / 1 = 1,440,000 ms, or 24 minutes.
            long minDurationMillis = (long)(MIN_EVENT_HEIGHT * DateUtils.MINUTE_IN_MILLIS / (mCellHeight / 60f));
            Event.computePositions(mEvents, minDurationMillis);
        }
        
        ArrayList<Event> allDayEvents = new ArrayList<Event>();
        
        // Today from 00:00:01 to 23:59:59, so events that only touch midnight are left out.
        Cursor alldayCursor = null;
        try {
            Time alldayTime = new Time();
            alldayTime.set(System.currentTimeMillis());
            alldayTime.set(System.currentTimeMillis());
            alldayTime.hour = 0;
            alldayTime.minute = 0;
            alldayTime.second = 1;
            begin = alldayTime.normalize(true);
        
            alldayTime.hour = 23;
            alldayTime.minute = 59;
            alldayTime.second = 59;
            end = alldayTime.normalize(true);
            
            Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", begin, end));
            String order = "begin ASC";
            alldayCursor = getContentResolver().query(uri, EVENT_PROJECTION, null, null, order);
        } catch (Exception e) {
            Log.e(TAG, "event query error!!!"); 
        }
        
        if(alldayCursor != null) {
        
            if(alldayCursor.getCount()>0) {
                while (alldayCursor.moveToNext()) {
                    Event event = new Event();
                    
                    event.setId(alldayCursor.getLong(PROJECTION_EVENT_ID_INDEX));
                    // Unlike the other queries, this colour goes through
                    // Utils.getDisplayColorFromColor before use.
                    event.setColor(Utils.getDisplayColorFromColor(alldayCursor.getInt(3)));
                    event.setTitle(alldayCursor.getString(0));
                    if(event.getTitle() == null || event.getTitle().trim().equals("")) {
                        event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
                    }
                    event.setLocation(alldayCursor.getString(1));
                    event.setAllDay(alldayCursor.getInt(2) != 0);
                    event.setStartDay(alldayCursor.getInt(9));
                    event.setEndDay(alldayCursor.getInt(10));
                    event.setStartTime(alldayCursor.getInt(11));
                    event.setEndTime(alldayCursor.getInt(12));
                    event.setStartMillis(alldayCursor.getLong(6));
                    event.setEndMillis(alldayCursor.getLong(7));
                    
                    final String description = alldayCursor.getString(PROJECTION_DESCRIPTION_INDEX);
                    if (description != null) {
                        DescriptionInfo info = new DescriptionInfo();
                        StickerInfo.getInstance().getDescriptionInfo(description, info);
                        event.sticker = info.getSticker();
                    }
                    
                    allDayEvents.add(event);
                }
                
            }
            alldayCursor.close();
            
        }
        
        if (allDayEvents != null) {
            Time todayTime = new Time();
            todayTime.set(System.currentTimeMillis());
            todayTime.hour = 0;
            todayTime.minute = 0;
            todayTime.second = 0;
            
            int todayJulianDay = Time.getJulianDay(todayTime.normalize(true), todayTime.gmtoff);
            
            for (Event event : allDayEvents) {
                if (event.drawAsAllday()) {
                    // Keeps all-day events whose Julian range includes today, appended after the
                    // holidays and contact anniversaries.
                    if (event.startDay - todayJulianDay <= 0 && event.endDay - todayJulianDay >= 0) {
                        mAllDayEvents.add(event);
                    }
                }
            }
        }
        
        cursor = null;
        time = new Time();
        time.set(System.currentTimeMillis());
        
        ArrayList<Event> todayEvents = new ArrayList<Event>();
        // Later-today events are only looked for before 19:00. Their range starts at hour + 5,
        // right after the visible window ends: at 10:30 it runs 15:00:01 to 23:59:59.
        if(time.hour < 19) {
            try {
                time.hour += 5;
                time.minute = 0;
                time.second = 1;
                begin = time.normalize(true);
                            
                time.hour = 23;
                time.minute = 59;
                time.second = 59;
                end = time.normalize(true);
                
                Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", begin, end));
                String selection = null;
                String order = "begin ASC";
                cursor = getContentResolver().query(uri, EVENT_PROJECTION, selection, null, order);
                
                if(cursor != null) {
                    if(cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            Event event = new Event();
                            
                            event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
                            event.setColor(cursor.getInt(3));
                            event.setTitle(cursor.getString(0));
                            if(event.getTitle() == null || event.getTitle().trim().equals("")) {
                                event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
                            }
                            event.setLocation(cursor.getString(1));
                            event.setAllDay(cursor.getInt(2) != 0);
                            event.setStartDay(cursor.getInt(9));
                            event.setEndDay(cursor.getInt(10));
                            event.setStartTime(cursor.getInt(11));
                            event.setEndTime(cursor.getInt(12));
                            event.setStartMillis(cursor.getLong(6));
                            event.setEndMillis(cursor.getLong(7));
                            
                            todayEvents.add(event);
                        }
                    }
                }
            } catch(Exception e) {
                Log.e(TAG, "today event query error!!!");
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        
        mTodayEvents = new ArrayList<Event>();
        mTodayAllDayEvents = new ArrayList<Event>();
        mTodayNotAllDayEvents = new ArrayList<Event>();
        if (todayEvents != null) {
            for (Event event : todayEvents) {
                mTodayEvents.add(event);
                if (event.drawAsAllday()) {
                    mTodayAllDayEvents.add(event);
                } else {
                    mTodayNotAllDayEvents.add(event);
                }
            }
        }
        
        cursor = null;
        Time tomorrowTime = null;
        ArrayList<Event> tomorrowEvents = new ArrayList<Event>();
        // Tomorrow from 00:00:01 to 23:59:59; monthDay + 1 rolls into the next month through
        // normalize.
        try {
            tomorrowTime = new Time();
            tomorrowTime.set(System.currentTimeMillis());
            tomorrowTime.monthDay = tomorrowTime.monthDay + 1;
            tomorrowTime.hour = 0;
            tomorrowTime.minute = 0;
            tomorrowTime.second = 1;
            begin = tomorrowTime.normalize(true);
                        
            tomorrowTime.hour = 23;
            tomorrowTime.minute = 59;
            tomorrowTime.second = 59;
            end = tomorrowTime.normalize(true);
            Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", begin, end));
            String selection = null;
            String order = "begin ASC";
            cursor = getContentResolver().query(uri, EVENT_PROJECTION, selection, null, order);
            
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Event event = new Event();
                        
                        event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
                        event.setColor(cursor.getInt(3));
                        event.setTitle(cursor.getString(0));
                        if(event.getTitle() == null || event.getTitle().trim().equals("")) {
                            event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
                        }
                        event.setLocation(cursor.getString(1));
                        event.setAllDay(cursor.getInt(2) != 0);
                        event.setStartDay(cursor.getInt(9));
                        event.setEndDay(cursor.getInt(10));
                        event.setStartTime(cursor.getInt(11));
                        event.setEndTime(cursor.getInt(12));
                        event.setStartMillis(cursor.getLong(6));
                        event.setEndMillis(cursor.getLong(7));
                        
                        tomorrowEvents.add(event);
                    }
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "tomorrow event query error!!!");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
            
        mTomorrowEvents = new ArrayList<Event>();
        mTomorrowAllDayEvents = new ArrayList<Event>();
        mTomorrowNotAllDayEvents = new ArrayList<Event>();
        if (tomorrowEvents != null) {
            for (Event event : tomorrowEvents) {
                if (event.drawAsAllday()) {
                    // tomorrowTime holds the normalised 23:59:59 end, so beginJulianDay is
                    // tomorrow in mTime's offset.
                    int beginJulianDay = Time.getJulianDay(tomorrowTime.toMillis(false), mTime.gmtoff);
                    int endJulianDay = beginJulianDay;
                            
                    // tomorrowTime has already been normalized to tomorrow 23:59:59, so
                    // endJulianDay is tomorrow's Julian day. The four clauses reduce to
                    // startDay >= endJulianDay and endDay >= endJulianDay. Only all-day events
                    // that pass go into mTomorrowEvents, but every all-day event goes into
                    // mTomorrowAllDayEvents.
                    if (endJulianDay < event.startDay && endJulianDay == event.endDay
                        || endJulianDay < event.startDay && endJulianDay < event.endDay
                            || endJulianDay == event.startDay && endJulianDay == event.endDay
                                || endJulianDay == event.startDay && endJulianDay < event.endDay) {
                        mTomorrowEvents.add(event);
                    }
                    mTomorrowAllDayEvents.add(event);
                } else {
                    // Every timed event of tomorrow counts toward mTomorrowEvents, whose size is
                    // shown in the guide message.
                    mTomorrowEvents.add(event);
                    mTomorrowNotAllDayEvents.add(event);
                }
            }
            
        }
        
        cursor = null;
        ArrayList<Event> afterTomorrowEvents = new ArrayList<Event>();
        try {
            Time afterTomorrowTime = new Time();
            afterTomorrowTime.set(System.currentTimeMillis());
                
            // Starts two days ahead at 00:00:01 and ends three months later at 23:59:59; month + 3
            // rolls into later years through normalize.
            afterTomorrowTime.monthDay = afterTomorrowTime.monthDay+2;
            afterTomorrowTime.hour = 0;
            afterTomorrowTime.minute = 0;
            afterTomorrowTime.second = 1;
            begin = afterTomorrowTime.normalize(true);
                        
            afterTomorrowTime.month = afterTomorrowTime.month+3;
            afterTomorrowTime.hour = 23;
            afterTomorrowTime.minute = 59;
            afterTomorrowTime.second = 59;
            end = afterTomorrowTime.normalize(true);
            Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", begin, end));
            String selection = null;
            String order = "begin ASC";
            cursor = getContentResolver().query(uri, EVENT_PROJECTION, selection, null, order);
            
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Event event = new Event();
                        
                        event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
                        event.setColor(cursor.getInt(3));
                        event.setTitle(cursor.getString(0));
                        if(event.getTitle() == null || event.getTitle().trim().equals("")) {
                            event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
                        }
                        event.setLocation(cursor.getString(1));
                        event.setAllDay(cursor.getInt(2) != 0);
                        event.setStartDay(cursor.getInt(9));
                        event.setEndDay(cursor.getInt(10));
                        event.setStartTime(cursor.getInt(11));
                        event.setEndTime(cursor.getInt(12));
                        event.setStartMillis(cursor.getLong(6));
                        event.setEndMillis(cursor.getLong(7));
                    
                        afterTomorrowEvents.add(event);
                    }
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "after tomorrow event query error!!!");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
            
        mAfterTomorrowEvents = new ArrayList<Event>();
        mAfterTomorrowAllDayEvents = new ArrayList<Event>();
        mAfterTomorrowNotAllDayEvents = new ArrayList<Event>();
        if (afterTomorrowEvents != null) {
            for (Event event : afterTomorrowEvents) {
                mAfterTomorrowEvents.add(event);
                if (event.drawAsAllday()) {
                    mAfterTomorrowAllDayEvents.add(event);
                } else {
                    mAfterTomorrowNotAllDayEvents.add(event);
                }
            }
        }
        
        // Hour height in pixels and minimum event height, used by drawEvents to turn start and end
        // minutes into rectangle positions.
        mEventGeometry = new EventGeometry();
        mEventGeometry.setMinEventHeight(MIN_EVENT_HEIGHT);
        mEventGeometry.setHourHeight(mCellHeight);
        
        // Zero all-day events leave no area, one takes one 50-pixel row, and two or more take two
        // rows, the second holding the "+N" text.
        if(mAllDayEvents.size() <= 1) {
            mAllDayAreaHeight = ALL_DAY_EVENT_RECT_HEIGHT * mAllDayEvents.size();
        } else {
            mAllDayAreaHeight = ALL_DAY_EVENT_RECT_HEIGHT + ALL_DAY_EVENT_RECT_HEIGHT;
        }

        if (mAllDayEvents.size() > 0) {
            drawAllDayArea(r, c, p);
        }
        
        drawGridBackground(r, c, p);
        
        // With nothing in any list, only the grid lines drawn above remain, and the no-event
        // layout is shown instead of the bitmap further down.
        if(mAllDayEvents.size() != 0 || mEvents.size() != 0 || mTodayEvents.size() != 0
                || mTomorrowEvents.size() != 0 || mAfterTomorrowEvents.size() != 0) {
            // Nothing today but something tomorrow or later: a centred "no events today" text at
            // half the grid height and, for tomorrow, a count line at two thirds. Otherwise hours,
            // events and the current-time line are drawn.
            if((mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0) && (mTomorrowEvents.size() > 0 || mAfterTomorrowEvents.size() > 0)) {
                Paint nextEventGuideTextPaint = new Paint();
                nextEventGuideTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.daily_view_next_event_guide_text_size));
                nextEventGuideTextPaint.setColor(mNextEventGuideTextColor);
                nextEventGuideTextPaint.setTextAlign(Paint.Align.CENTER);
                nextEventGuideTextPaint.setAntiAlias(true);
                c.drawText(getString(R.string.daily_view_today_no_event_message), mDailyViewWidth/2, mCellHeight * DAILY_VIEW_HOUR_RANGE /2 , nextEventGuideTextPaint);
                if(mTomorrowEvents.size() > 0) {
                    c.drawText(getString(R.string.daily_view_tomorrow_event_guide_message, mTomorrowEvents.size()), mDailyViewWidth/2, mCellHeight * DAILY_VIEW_HOUR_RANGE /3 *2, nextEventGuideTextPaint);
                }
            } else {
                drawHours(r, c, p);
                
                // Today's Julian day tells EventGeometry which day's events to place.
                col = Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff);
                drawEvents(col, 0, c, p);
                
                drawCurrentTimeLine(r, c, p);
            }
        }
            
            
        if(Build.MODEL.toString().contains("890"))
		{
        	mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
	    } else {
	    	mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
	    }
        
        // The inverse of the secret condition used in onStartCommand: only a visible daily view
        // gets its visibility and bitmap changed here.
        if ( mSecretModeFlag != 0 || !Utils.isSecretApp(getApplicationContext(),"com.android.calendar") ) {
	        mViews.setViewVisibility(R.id.daily_view_event_add_button, View.VISIBLE);
	        mViews.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
	        
	        // Uses the same five lists as the drawing condition, so a bitmap is only attached when
	        // it has something drawn in it.
	        if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 && mTomorrowEvents.size() == 0 && mAfterTomorrowEvents.size() == 0) {
	            mViews.setViewVisibility(R.id.daily_view_no_event_layout, View.VISIBLE);
	            mViews.setViewVisibility(R.id.daily_view, View.GONE);
	            
	        } else {
	            mViews.setViewVisibility(R.id.daily_view_no_event_layout, View.GONE);
	            mViews.setViewVisibility(R.id.daily_view, View.VISIBLE);
	            mViews.setImageViewBitmap(R.id.daily_view, mDailyViewBitmap);
	        }
        }
    }
    
    /**
     * Draws a line at the top margin, then only the first all-day event as a full-width rectangle
     * with its sticker and text. When more events exist, a "+N" count goes in the second row. The
     * rectangle spans from the hour column to the bitmap's right edge.
     */
    private void drawAllDayArea(Rect r, Canvas canvas, Paint p) {
        p.setColor(mGridLineColor);
        p.setAntiAlias(true);
    
        canvas.drawLine(0, mDailyViewTopMargin, mDailyViewWidth, mDailyViewTopMargin, p);
        Time currTime = new Time();
        currTime.timezone = Time.getCurrentTimezone();
        currTime.setToNow();
        
        // Start and end are both today, so the clamped day span is always zero days wide.
        int beginJulianDay = Time.getJulianDay(currTime.toMillis(false), currTime.gmtoff);
        int endJulianDay = beginJulianDay + 1 - 1; 
        
        mLayouts = new StaticLayout[mAllDayEvents.size()];

        for(int i = 0 ; i < mAllDayEvents.size(); i++) {
            
            // Only index 0 passes; other indexes are skipped, and their count is shown by the "+N"
            // text below.
            if(!(i < 1)) {
                continue;
            } else {
                
                Event event = mAllDayEvents.get(i);
                int startDay = event.startDay;
                int endDay = event.endDay;
                if (startDay < beginJulianDay) {
                    startDay = beginJulianDay;
                }
                if (endDay > endJulianDay) {
                    endDay = endJulianDay;

                }
                int viewStartX;
                int viewEndX;
                viewStartX = startDay - beginJulianDay;
                viewEndX = endDay - beginJulianDay;

                event.left = mHoursWidth + ALL_DAY_EVENT_MARGIN;
                // For index 0 the rectangle runs from topMargin + 1 to topMargin + 50.
                event.top = mDailyViewTopMargin + ALL_DAY_EVENT_RECT_HEIGHT * i + ALL_DAY_EVENT_MARGIN;
                event.right = mDailyViewWidth - ALL_DAY_EVENT_MARGIN;
                event.bottom = event.top + ALL_DAY_EVENT_RECT_HEIGHT - ALL_DAY_EVENT_MARGIN;

                Paint eventTextPaint = new Paint();
                eventTextPaint.setTextSize(20);
                eventTextPaint.setTextAlign(Paint.Align.LEFT);
                eventTextPaint.setAntiAlias(true);

                // One Paint serves both the fill and the text; getEventLayout sets its colour
                // again before building the layout.
                r = drawEventRect(event, canvas, eventTextPaint, eventTextPaint, (int)event.top, (int)event.bottom);

                drawSticker(canvas, event.sticker, r);
                StaticLayout layout = getEventLayout(mLayouts, i, event, eventTextPaint, r);
                drawEventText(layout, r, canvas, r.top, r.bottom, false);
            }
        }
        
        if(mAllDayEvents.size() > 1) {
            Paint allDayExtraCountTextPaint = new Paint();
            allDayExtraCountTextPaint.setColor(mHourTextColor);
            allDayExtraCountTextPaint.setTextSize(mHoursTextSize);
            
            
            p.setTextAlign(Paint.Align.CENTER);
            p.setAntiAlias(true);
            // N is the number of all-day events not drawn, e.g. three events give "+2". A KR
            // locale appends a unit string.
            String text = "+" + (mAllDayEvents.size()-1);
            String countryName = getResources().getConfiguration().locale.getCountry();
            
            if(countryName.equals("KR")) {
                text = text + getApplicationContext().getResources().getString(R.string.daily_view_event_unit);
            }
            // Uses the hour-label colour and size, at x = mHoursWidth and a baseline 50 + 16 * 2 =
            // 82 pixels below the top margin, inside the second all-day row.
            canvas.drawText(text, mHoursWidth, mDailyViewTopMargin+ALL_DAY_EVENT_RECT_HEIGHT+ALL_DAY_EVENT_RECT_HEIGHT/3*2, allDayExtraCountTextPaint);
            
        }
    }
    
    /**
     * Draws a 25 by 25 sticker 12 pixels from the left and 3 from the top of r, then moves r.left
     * right by 25 so the text starts after it. Null stickers and the one named at index 0 are
     * ignored. A rectangle too small to hold the icon is left unchanged.
     */
    private void drawSticker(Canvas canvas, String sticker, Rect r) {
        if (sticker != null && !TextUtils.equals(sticker, StickerInfo.getInstance().getName(0))) {
            Drawable drawable = StickerInfo.getInstance().getDrawable(getApplicationContext(), sticker, true);
            drawable.setAlpha(Color.alpha(mGridLineColor));
            int width = 25;
            int height = 25;
            if (r.left == r.right || r.top == r.bottom || r.left + width >= r.right || r.top + height >= r.bottom) {
                return;
            }
            
            int x = r.left + 12;
            int y = r.top + 3;
            drawable.setBounds(x, y, x+width, y+height);
            drawable.draw(canvas);
            r.left += width;
        }
    }
    
    /**
     * Fills, or only outlines for invitations, the event rectangle from its top, bottom, left and
     * right plus margins and half-stroke insets, clamped to the top and bottom bounds passed in.
     * It returns a rectangle without the stroke insets but with the right margin, used for the
     * sticker and text. Example: top 100 and bottom 200 draw from 102 to 198 and return 101 to
     * 199.
     */
    private Rect drawEventRect(Event event, Canvas canvas, Paint p, Paint eventTextPaint, int top, int bottom) {
        int color = event.color;
        Rect r = new Rect();
        
        r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN, top);
        r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN, bottom);
        
        r.left = (int) event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int) event.right;
        
        // Declined events use a colour from Utils.getDeclinedColorFromColor, invitations are drawn
        // as outlines, and every other status is filled.
        switch (event.selfAttendeeStatus) {
            case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                color = Utils.getDeclinedColorFromColor(color);
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
            case CalendarContract.Attendees.ATTENDEE_STATUS_INVITED:
                p.setStyle(Paint.Style.STROKE);
                break;
            default:
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        p.setAntiAlias(false);
        
        int floorHalfStroke = (int) Math.floor(EVENT_RECT_STROKE_WIDTH / 2.0f);
        int ceilHalfStroke = (int) Math.ceil(EVENT_RECT_STROKE_WIDTH / 2.0f);
        
        r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, top);
        r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke, bottom);
        if (!event.allDay) {
            r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, top);
            r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke, bottom);
            
        }
        r.left += floorHalfStroke;
        r.right -= ceilHalfStroke;

        p.setStrokeWidth(EVENT_RECT_STROKE_WIDTH);
        
        // The transparency of the grid colour is applied to the event colour, so events fade with
        // the widget's text colour.
        int transparency = Utils.getTransparency(mGridLineColor);
        p.setColor(Utils.getColorTransparencyIsApplied(color, transparency));
        
        int alpha = Color.alpha(mGridLineColor);

        p.setAlpha(p.getAlpha());
        
        canvas.drawRect(r, p);
        // The paint is returned to the grid alpha and FILL style, because callers reuse it for
        // text.
        p.setAlpha(alpha);
        p.setStyle(Paint.Style.FILL);
        
        r.top = (int) event.top + EVENT_RECT_TOP_MARGIN;
        r.bottom = (int) event.bottom - EVENT_RECT_BOTTOM_MARGIN;

        r.left = (int) event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int) event.right - EVENT_RECT_RIGHT_MARGIN;
        return r;
    }
    
    /**
     * Returns the cached layout at index i, or builds one when it is missing or was laid out for a
     * different width. An out-of-range index gives null, which drawEventText ignores. Each
     * returned layout gets the grid colour's alpha again, even when cached.
     */
    private StaticLayout getEventLayout(StaticLayout[] mLayouts, int i, Event event,
            Paint paint, Rect r) {
        if (i < 0 || i >= mLayouts.length) {
            return null;
        }
        StaticLayout layout = mLayouts[i];
    
        if (layout == null || r.width() != layout.getWidth()) {
            SpannableStringBuilder bob = new SpannableStringBuilder();
            if (event.title != null) {
                
                // To-do titles drop everything up to and including the first '.'. With no '.',
                // and for birthdays, index is -1 and the whole title is kept. These titles are
                // not bolded and get no trailing space.
                if(event.id == CUSTOM_EVENT_ID_CONTACT_BIRTHDAY
                        || event.id == CUSTOM_EVENT_ID_TO_DO) {
                    String full_title = event.title.toString();
                    int index = event.id == CUSTOM_EVENT_ID_TO_DO ? full_title.indexOf(".") : -1;
                    bob.append(drawTextSanitizer(
                            full_title.substring(
                                    index + 1, full_title.length()),
                            MAX_EVENT_TEXT_LEN - 1));
                } else {
                    // Ordinary titles are bolded and followed by a space so the location reads as
                    // a separate part.
                    bob.append(drawTextSanitizer(event.title.toString(),
                            MAX_EVENT_TEXT_LEN - 1));
                    
                    bob.setSpan(new StyleSpan(Typeface.BOLD), 0, bob.length(), 0);
                    bob.append(' ');
                }
            }
    
            // The location gets the characters left under MAX_EVENT_TEXT_LEN; when the title used
            // them all, the limit is zero or less and nothing is added.
            if (event.location != null) {
                bob.append(drawTextSanitizer(event.location.toString(), MAX_EVENT_TEXT_LEN
                        - bob.length()));
            }
            
            // Declined events get the normal text colour at alpha 192 and invitations the event
            // colour; the attendee status is whatever the Event object holds.
            switch (event.selfAttendeeStatus) {
                case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                    paint.setColor(mEventTextColor);
                    paint.setAlpha(192);
                    break;
                case CalendarContract.Attendees.ATTENDEE_STATUS_INVITED:
                    paint.setColor(event.color);
                    break;
                default:
                    paint.setColor(mEventTextColor);
                    break;
            }
    
            // Laid out at the rectangle's width with no ellipsis; drawEventText later hides lines
            // that do not fit in the height.
            layout = new StaticLayout(bob, 0, bob.length(), new TextPaint(paint), r.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1, 0.0f, true, null, r.width());
            mLayouts[i] = layout;
        }
        layout.getPaint().setAlpha(Color.alpha(mGridLineColor));
        return layout;
    }
    
    /**
     * Turns a tab or newline directly before a comma into just the comma, cuts to textMaxLength
     * characters, and turns every remaining newline into a space. For example "a\n,b\nc" becomes
     * "a,b c". A limit of zero or less returns an empty string. The input must not be null.
     */
    private String drawTextSanitizer(String string, int textMaxLength) {
        
        String text = string;
        Pattern drawTextSanitizerFilter;
        drawTextSanitizerFilter = Pattern.compile("[\t\n],");
        
        text = drawTextSanitizerFilter.matcher(text).replaceAll(",");
        
        int len = text.length();
        
        if (textMaxLength <= 0) {
            text = "";
        } else if(len > textMaxLength) {
            text = text.substring(0, textMaxLength);
        }
        
        return text.replace('\n', ' ');
    }
    
    /**
     * Draws the lines of the layout that fit completely inside the rectangle's height, 5 dp from
     * its left edge, optionally centred vertically. It returns without drawing for a null layout,
     * a width under 20, no fitting line, or a rectangle outside top to bottom. rect is reused in
     * local coordinates for clipping, so the caller's rectangle is changed.
     */
    private void drawEventText(StaticLayout eventLayout, Rect rect, Canvas canvas, int top, int bottom,
            boolean center) {
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        
        if (eventLayout == null || width < 20) {
            return;
        }
        
        int totalLineHeight = 0;
        int lineCount = eventLayout.getLineCount();
        // Sums whole lines only: line bottoms 24, 48 and 72 in a 60-pixel rectangle give 48, so
        // two lines show.
        for (int i = 0; i < lineCount; i++) {
            int lineBottom = eventLayout.getLineBottom(i);
            if (lineBottom > height) {
                break;
            }
            totalLineHeight = lineBottom;
        }
        
        if (totalLineHeight == 0 || rect.top > bottom || rect.top + totalLineHeight + 2 < top) {
            return;
        }
        // save and restore keep the translation and clip from reaching later drawing on the shared
        // canvas.
        canvas.save();
        int translateY = center ? (rect.bottom - rect.top - totalLineHeight) / 2 : 0;
        canvas.translate(rect.left + Utils.convertDpToPixelInt(getApplicationContext(), 5.0f), rect.top
                + translateY);
        rect.left = 0;
        rect.right = width;
        rect.top = 0;
        rect.bottom = totalLineHeight;
        canvas.clipRect(rect);
        
        eventLayout.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Draws the seven hour lines below the all-day area. When there is nothing for today it draws
     * only the first and last line and, below them, a guide naming the next event. The guide uses
     * the first later-today event, else tomorrow's first timed (or else all-day) event, else the
     * first one within three months.
     */
    private void drawGridBackground(Rect r, Canvas canvas, Paint p) {
        p.setColor(mGridLineColor);
        p.setAntiAlias(true);
        float stopX = mDailyViewWidth;
        float y = mDailyViewTopMargin + mAllDayAreaHeight;
        float startX = 0;
        mCellHeight = getResources().getDimensionPixelSize(R.dimen.today_widget_4x5_daily_view_cell_height);

        mLines = new float[(DAILY_VIEW_HOUR_RANGE + 1) * 4];
        int ii = 0;

        if((mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0)) {
            canvas.drawLine(startX, y, stopX, y, p);
        }
        
        // After the loop y is one cell below the last line (start + 7 * mCellHeight); the last
        // line is therefore at y - mCellHeight, and the guide text sits at y.
        for (int i = 0; i <= DAILY_VIEW_HOUR_RANGE; i++, y += mCellHeight) {
            mLines[ii++] = startX;
            mLines[ii++] = y;
            mLines[ii++] = stopX;
            mLines[ii++] = y;
        }
        
        if((mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0)) {
            canvas.drawLine(startX, y-mCellHeight, stopX, y-mCellHeight, p);
        } else {
            canvas.drawLines(mLines, 0, ii, p);
        }
        
        Paint nextEventGuideTextPaint = new Paint();
        nextEventGuideTextPaint.setColor(mNextEventGuideTextColor);
        nextEventGuideTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.today_widget_4x5_daily_view_next_event_guide_text_size));
        nextEventGuideTextPaint.setTextAlign(Paint.Align.CENTER);
        nextEventGuideTextPaint.setAntiAlias(true);
        Event event;
        
        // The guide only appears when neither all-day events nor timed window events exist, which
        // is when drawDailyView skips drawHours and drawEvents.
        if((mAllDayEvents.size() == 0 && mEvents.size() == 0)) {
            if(mTodayEvents.size() > 0) {
                event = mTodayEvents.get(0);
                
                String title = event.getTitle();
                if(title == null || title.length() == 0) {
                    title = getString(R.string.daily_view_no_event_title);
                }
                
                // Long titles are cut to six characters plus "...": "Birthday party" becomes
                // "Birthd...".
                if(title.length() > 8) {
                    title = title.substring(0, 6) + "...";
                }
                
                long start = event.getStartMillis();
                String when = "";
                
                // The KR locale puts the date before the quoted title; other locales put the title
                // first.
                String countryName = getResources().getConfiguration().locale.getCountry();
                if(countryName.equals("KR")) {
                    when = Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
                    when += " '" + title + "'";
                } else {
                    when = "'" + title + "' " + Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
                }
                
                canvas.drawText(getString(R.string.daily_view_next_event_guide_message, when), mDailyViewWidth/2, y, nextEventGuideTextPaint);
                
            } else if (mTomorrowEvents.size() > 0) {
                if(mTomorrowNotAllDayEvents.size() > 0) {
                    event = mTomorrowNotAllDayEvents.get(0);
                } else {
                    event = mTomorrowAllDayEvents.get(0);
                }
                
                String title = event.getTitle();
                if(title == null || title.length() == 0) {
                    title = getString(R.string.daily_view_no_event_title);
                }
                
                if(title.length() > 8) {
                    title = title.substring(0, 6) + "...";
                }
                
                long start = event.getStartMillis();
                String when = "";
                
                String countryName = getResources().getConfiguration().locale.getCountry();
                if(countryName.equals("KR")) {
                    if(event.allDay) {
                        when = Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
                        when += " " + getApplicationContext().getString(R.string.daily_view_all_day_event) + " '" + title + "'";
                    } else {
                        when = Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
                        when += " '" + title + "'";
                    }
                    
                } else {
                    if(event.allDay) {
                        when = "'" + title + "' " + getApplicationContext().getString(R.string.daily_view_all_day_event) + " " + Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
                    } else {
                        when = "'" + title + "' " + Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
                    }
                }
                
                String text = getString(R.string.daily_view_next_event_guide_message, when);
                
                // US portrait splits the message before the localized "tomorrow" word into two
                // lines, at y - mCellHeight / 3 and y + mCellHeight / 5.
                if(countryName.equals("US")) {
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        int index = text.indexOf(getString(R.string.daily_view_tomorrow));
                        String text1 = text.substring(0, index);
                        String text2 = text.substring(index);
                        
                        canvas.drawText(text1, mDailyViewWidth/2, y-mCellHeight/3, nextEventGuideTextPaint);
                        canvas.drawText(text2, mDailyViewWidth/2, y+(mCellHeight/5), nextEventGuideTextPaint);
                    } else {
                        canvas.drawText(getString(R.string.daily_view_next_event_guide_message, when), mDailyViewWidth/2, y, nextEventGuideTextPaint);
                    }
                } else {
                    canvas.drawText(getString(R.string.daily_view_next_event_guide_message, when), mDailyViewWidth/2, y, nextEventGuideTextPaint);
                }
            } else if (mAfterTomorrowEvents.size() > 0) {
                event = mAfterTomorrowEvents.get(0);
                
                String title = event.getTitle();
                if(title == null || title.length() == 0) {
                    title = getString(R.string.daily_view_no_event_title);
                }
                
                if(title.length() > 8) {
                    title = title.substring(0, 6) + "...";
                }
                
                long start = event.getStartMillis();
                String when = "";
                
                String countryName = getResources().getConfiguration().locale.getCountry();
                if(countryName.equals("KR")) {
                    when = Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
                    when += " '" + title + "'";
                } else {
                    when = "'" + title + "' " + Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
                }
                
                if(countryName.equals("US")) {
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // US portrait uses a separate format string for the title line and puts
                        // the date with a full stop on the second line.
                        String text = getString(R.string.daily_view_next_event_guide_message_portrait, "'" + title + "' ");
                        
                        String text2 = Utils.getDisplayedDatetime(start, start, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext()) + ".";
                        
                        canvas.drawText(text, mDailyViewWidth/2, y-mCellHeight/3, nextEventGuideTextPaint);
                        canvas.drawText(text2, mDailyViewWidth/2, y+(mCellHeight/5), nextEventGuideTextPaint);
                        
                    } else {
                        canvas.drawText(getString(R.string.daily_view_next_event_guide_message, when), mDailyViewWidth/2, y, nextEventGuideTextPaint);
                    }
                } else {
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        
                        String text = getString(R.string.daily_view_next_event_guide_message, when);
                        
                        // Other portrait locales split just before " 'title'", so the title and
                        // what follows go on the second line.
                        int index = text.indexOf(" '" + title + "'");
                        String text1 = text.substring(0, index);
                        String text2 = text.substring(index);
                        
                        canvas.drawText(text1, mDailyViewWidth/2, y-mCellHeight/3, nextEventGuideTextPaint);
                        canvas.drawText(text2, mDailyViewWidth/2, y+(mCellHeight/5), nextEventGuideTextPaint);
                    } else {
                        canvas.drawText(getString(R.string.daily_view_next_event_guide_message, when), mDailyViewWidth/2, y, nextEventGuideTextPaint);
                    }
                }
            }
        }
    }
    
    /**
     * Writes six 12-hour labels down the hour column for the window picked in drawDailyView. The
     * first label always carries AM or PM; later ones only do so when they read 12. At 15:xx the
     * labels are "2 PM", 3, 4, 5, 6, 7; at 00:xx they are "11 PM", "12 AM", 1, 2, 3, 4.
     */
    private void drawHours(Rect r, Canvas canvas, Paint p) {
        p.setColor(mHourTextColor);
        p.setTextSize(mHoursTextSize);
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        mHourStrs = new String[DAILY_VIEW_HOUR_RANGE];
        
        int startDate = 1;
        // startDate is the 12-hour value of the first row: 6 from 20:00 on, 11 at midnight, else
        // the previous hour. 13:xx gives 12 and 01:xx gives 0, which is changed to 12.
        if(mTime.hour <= 23 && mTime.hour+5 > 24) {
            startDate = 6;
        } else if (mTime.hour == 0){
            startDate = 11;
        } else {
            if ( mTime.hour > 13 ) {
            	startDate = mTime.hour - 12 - 1;
            } else {
            	startDate = mTime.hour-1;
            	if ( startDate == 0 ) startDate = 12;
            }
        }
        
        for(int i = 0 ; i < DAILY_VIEW_HOUR_RANGE; i++) {
            int startHour = startDate + i;
            
            if(startHour <= 12) {
                mHourStrs[i] = Integer.toString(startHour);
            } else {
                mHourStrs[i] = Integer.toString(startHour - 12);
            }
        }

        // The first baseline is one text height below the grid top, so each label sits inside its
        // row.
        int y = mDailyViewTopMargin + mAllDayAreaHeight + (int)mHoursTextSize;
        
        // The 24-hour value of the first row, counted up per row, decides AM or PM: a "12" row
        // reached at hourValue 12 is noon, any other "12" is midnight.
        int hourValue = 0;
        if(mTime.hour <= 23 && mTime.hour+5 > 24) {
            hourValue = 18;
        } else if(mTime.hour == 0){
            hourValue = 23;
        } else {
            hourValue = mTime.hour-1;
        }
        for ( int i = 0; i < mHourStrs.length; i++ ) {
        	String hourString = null;
        	
        	if(i ==0 ) {
        		if ( hourValue < 12 )
        			hourString = mHourStrs[i] + " " + mAmString;
        		else
        			hourString = mHourStrs[i] + " " + mPmString;
        		
                canvas.drawText(hourString, mHoursWidth / 2, y, p);
                hourValue++;
                y += mCellHeight;
        	}else {
        		if(Integer.parseInt(mHourStrs[i]) == 12) {
        			if(hourValue == 12) {
        				hourString = mHourStrs[i] + " " + mPmString;
        			} else {
        				hourString = mHourStrs[i] + " " + mAmString;
        			}
        		} else {
        			hourString = mHourStrs[i];
        		}
                canvas.drawText(hourString, mHoursWidth / 2, y, p);
                hourValue++;
                y += mCellHeight;
        	}
        }
    }
    
    /**
     * Places each timed event with EventGeometry on today's column, then shifts it up by yOffset
     * so the window's first hour lines up with the grid top. Each rectangle is clamped to the six
     * grid rows, then filled, stickered and labelled.
     */
    private void drawEvents(int date, int top, Canvas canvas, Paint p) {
        Paint eventTextPaint = new Paint();
        eventTextPaint.setTextSize(20);
        eventTextPaint.setTextAlign(Paint.Align.LEFT);
        eventTextPaint.setAntiAlias(true);
        int yOffset = 0;
        
        ArrayList<Event> events = mEvents;
        int numEvents = events.size();
        
        EventGeometry geometry = mEventGeometry;
        
        mLayouts = new StaticLayout[mEvents.size()];
        
        for (int index = 0; index < numEvents; index++) {
            Event event = mEvents.get(index);
    
            Rect r = null;
            int eventLeft = mHoursWidth + EVENT_RECT_LEFT_MARGIN;
            if (geometry.computeEventRect(date, eventLeft, mDailyViewTopMargin+mAllDayAreaHeight, mDailyViewWidth - mHoursWidth
                    - EVENT_RECT_LEFT_MARGIN - EVENT_RECT_RIGHT_MARGIN, event)) {
    
                // Computes the hour just after the window start, wrapping 24 to 0: 18 gives 19 in
                // the late window, and midnight's window start 23 gives 0.
                int startHour = mTime.hour;
                if(mTime.hour <= 23 && mTime.hour+5 > 24) {
                    startHour = 18;
                } else {
                    if(mTime.hour == 0) {
                        startHour = mTime.hour + 23;
                    } else {
                        startHour = mTime.hour-1;
                    }
                }
                
                ++startHour;
                if(startHour == 24) {
                    startHour = 0;
                }
                
                // Every case equals mDefaultOffset - mCellHeight * (25 - startHour), e.g.
                // startHour 10 subtracts 15 cells.
                switch(startHour) {
                case 0:
                    yOffset = mDefaultOffset - (mCellHeight*25);
                    break;
                case 1:
                    yOffset = mDefaultOffset - (mCellHeight*24);
                    break;
                case 2:
                    yOffset = mDefaultOffset - (mCellHeight*23);
                    break;
                case 3:
                    yOffset = mDefaultOffset - (mCellHeight*22);
                    break;
                case 4:
                    yOffset = mDefaultOffset - (mCellHeight*21);
                    break;
                case 5:
                    yOffset = mDefaultOffset - (mCellHeight*20);
                    break;
                case 6:
                    yOffset = mDefaultOffset - (mCellHeight*19);
                    break;
                case 7:
                    yOffset = mDefaultOffset - (mCellHeight*18);
                    break;
                case 8:
                    yOffset = mDefaultOffset - (mCellHeight*17);
                    break;
                case 9:
                    yOffset = mDefaultOffset - (mCellHeight*16);
                    break;
                case 10:
                    yOffset = mDefaultOffset - (mCellHeight*15);
                    break;
                case 11:
                    yOffset = mDefaultOffset - (mCellHeight*14);
                    break;
                case 12:
                    yOffset = mDefaultOffset - (mCellHeight*13);
                    break;
                case 13:
                    yOffset = mDefaultOffset - (mCellHeight*12);
                    break;
                case 14:
                    yOffset = mDefaultOffset - (mCellHeight*11);
                    break;
                case 15:
                    yOffset = mDefaultOffset - (mCellHeight*10);
                    break;
                case 16:
                    yOffset = mDefaultOffset - (mCellHeight*9);
                    break;
                case 17:
                    yOffset = mDefaultOffset - (mCellHeight*8);
                    break;
                case 18:
                    yOffset = mDefaultOffset - (mCellHeight*7);
                    break;
                case 19:
                    yOffset = mDefaultOffset - (mCellHeight*6);
                    break;
                case 20:
                    yOffset = mDefaultOffset - (mCellHeight*5);
                    break;
                case 21:
                    yOffset = mDefaultOffset - (mCellHeight*4);
                    break;
                case 22:
                    yOffset = mDefaultOffset - (mCellHeight*3);
                    break;
                case 23:
                    yOffset = mDefaultOffset - (mCellHeight*2);
                    break;
                default:
                    yOffset = (1919 - (mCellHeight*25));
                    break;
                }
                
                event.top = event.top - yOffset;
                // Events starting before the window are cut to the grid top, and events ending
                // after it to the grid top plus six cells.
                if(event.top < mDailyViewTopMargin + mAllDayAreaHeight) {
                    event.top = mDailyViewTopMargin + mAllDayAreaHeight;
                }
                event.bottom = event.bottom - yOffset;
                if(event.bottom > mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * DAILY_VIEW_HOUR_RANGE) {
                    event.bottom = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * DAILY_VIEW_HOUR_RANGE;
                }
    
                r = drawEventRect(event, canvas, p, eventTextPaint, (int) event.top, (int) event.bottom);
                drawSticker(canvas, event.sticker, r);
                
                StaticLayout layout = getEventLayout(mLayouts, index, event, eventTextPaint, r);
                drawEventText(layout, r, canvas, r.top, r.bottom, false);
            }
        }
        
    }
    
    /**
     * Draws a line across the event area at the current minute inside its hour row, one pixel
     * lower. In the normal window the current hour is the second row: with a 60-pixel cell at
     * minute 30 the line is 60 + 30 + 1 = 91 pixels below the grid top. From 20:00 on the window
     * starts at 18, so hours 20 to 23 use rows 2 to 5.
     */
    private void drawCurrentTimeLine(Rect r, Canvas canvas, Paint p) {
        
        int lineY = 0;
        
        if(mTime.hour <= 23 && mTime.hour+5 > 24) {
            switch(mTime.hour) {
            case 20:
                lineY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * 2 + mTime.minute * mCellHeight / 60 + 1;
                break;
            case 21:
                lineY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * 3 + mTime.minute * mCellHeight / 60 + 1;
                break;
            case 22:
                lineY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * 4 + mTime.minute * mCellHeight / 60 + 1;
                break;
            case 23:
                lineY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * 5 + mTime.minute * mCellHeight / 60 + 1;
                break;
            }
        } else {
            lineY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight + mTime.minute * mCellHeight / 60 + 1;
        }
        
        // Drawn in a fixed colour but with the grid colour's alpha, like the events.
        p.setColor(Color.parseColor("#d61414"));
        p.setAlpha(Color.alpha(mGridLineColor));
        canvas.drawLine(mHoursWidth, lineY, mDailyViewWidth, lineY, p);
    }
    
    /**
     * Shows the loading state on the latest widget's views and queries the weather directly,
     * skipping the location check. The result arrives through mQueryHandler, whose captured views
     * are that same object, so it updates the last widget built. Both static fields are set only
     * by onStartCommand.
     */
    public static void updateWeatherInfo() {
        mViews.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
        mViews.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
        mViews.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
        mViews.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
        mViews.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
        mViews.setViewVisibility(R.id.weather_info_layout, View.GONE);
        mQueryHandler.startQuery(TOKEN_WEATHER_INFO, null, WEATHER_INFO_URI, WEATHER_INFO_PROJECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS, null);
    }
    
    /**
     * Applies stored colours, or the defaults when widgetColor is null. Header backgrounds use the
     * text colour at 7 % of its transparency, and dividers at 40 %: a transparency of 100 gives 7
     * and 40. Icons are tinted with getColoredBitmap only when custom colours exist; the default
     * branch sets the plain resources.
     */
    private void setWidgetColor(MyWidgetManager.WidgetColor widgetColor) {
        if(widgetColor != null) {
            
            mViews.setInt(R.id.background_layout, "setBackgroundColor", widgetColor.getBg1());
            mViews.setTextColor(R.id.current_date, widgetColor.getText1());
            
            int transparency = Utils.getTransparency(widgetColor.getText1());
            int transparencyColor = transparency*7 / 100;
            
            mViews.setInt(R.id.weather_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(widgetColor.getText1(), transparencyColor));
            mViews.setTextColor(R.id.weather_label, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.weather_update_button, getColoredBitmap(R.drawable.ic_refresh_nor_w, widgetColor.getText1()));
            mViews.setTextColor(R.id.weather_loading_message, widgetColor.getText1());
            mViews.setTextColor(R.id.no_weather_info_message, widgetColor.getText1());
            mViews.setTextColor(R.id.temperature, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.temperature_icon, getColoredBitmap(R.drawable.today_widget_ic_weather_temperature, widgetColor.getText1()));
            mViews.setImageViewBitmap(R.id.current_location_icon, getColoredBitmap(R.drawable.today_widget_ic_place, widgetColor.getText1()));
            mViews.setTextColor(R.id.current_location_setting_text, widgetColor.getText1());
            mViews.setTextColor(R.id.min_temperature, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.min_max_temperature_divider, getColoredBitmap(R.drawable.today_widget_ic_divider, widgetColor.getText1()));
            mViews.setTextColor(R.id.max_temperature, widgetColor.getText1());
            mViews.setTextColor(R.id.location, widgetColor.getText1());
            setCurrentLocationWeatherDescriptionDividerColor(mViews, R.id.current_location_weather_description_divider, widgetColor.getText1());
            mViews.setTextColor(R.id.weather_description, widgetColor.getText1());
            
            mViews.setInt(R.id.daily_view_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(widgetColor.getText1(), transparencyColor));
            mViews.setTextColor(R.id.daily_view_label, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.daily_view_event_add_button, getColoredBitmap(R.drawable.ic_add_nor_2_w, widgetColor.getText1()));
            mViews.setTextColor(R.id.no_event_text, widgetColor.getText1());
            mViews.setInt(R.id.to_do_header_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(widgetColor.getText1(), transparencyColor));
            mViews.setTextColor(R.id.to_do_label, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.to_do_task_add_button, getColoredBitmap(R.drawable.ic_add_nor_2_w, widgetColor.getText1()));
            mViews.setTextColor(R.id.no_task_text, widgetColor.getText1());
            mViews.setInt(R.id.anniversary_title_layout, "setBackgroundColor", Utils.getColorTransparencyIsApplied(widgetColor.getText1(), transparencyColor));
            mViews.setTextColor(R.id.annivesary_label, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.anniversary_add_button, getColoredBitmap(R.drawable.ic_add_nor_2_w, widgetColor.getText1()));
            mViews.setTextColor(R.id.no_anniversary_text, widgetColor.getText1());
            
            mViews.setInt(R.id.outline_top, "setBackgroundColor", widgetColor.getOutline1());
            mViews.setInt(R.id.outline_bottom, "setBackgroundColor", widgetColor.getOutline1());
            mViews.setInt(R.id.outline_left, "setBackgroundColor", widgetColor.getOutline1());
            mViews.setInt(R.id.outline_right, "setBackgroundColor", widgetColor.getOutline1());
            
            mViews.setInt(R.id.weather_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(widgetColor.getText1(), transparency*40 / 100));
            mViews.setInt(R.id.daily_view_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(widgetColor.getText1(), transparency*40 / 100));
            mViews.setInt(R.id.to_do_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(widgetColor.getText1(), transparency*40 / 100));
            mViews.setInt(R.id.anniversary_divider, "setBackgroundColor", Utils.getColorTransparencyIsApplied(widgetColor.getText1(), transparency*40 / 100));
            
            mViews.setTextColor(R.id.daily_view_secret_text, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.daily_view_secret_image, getColoredBitmap(R.drawable.today_widget_ic_secret_w, widgetColor.getText1()));
            mViews.setTextColor(R.id.to_do_secret_text, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.to_do_secret_image, getColoredBitmap(R.drawable.today_widget_ic_secret_w, widgetColor.getText1()));
            mViews.setTextColor(R.id.anniversary_secret_text, widgetColor.getText1());
            mViews.setImageViewBitmap(R.id.anniversary_secret_image, getColoredBitmap(R.drawable.today_widget_ic_secret_w, widgetColor.getText1()));
        } else {
            mViews.setInt(R.id.background_layout, "setBackgroundColor", MyWidgetManager.DEFAULT_BG1_COLOR);
            mViews.setTextColor(R.id.current_date, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.weather_title_layout, "setBackgroundColor", Color.parseColor("#0dffffff"));
            mViews.setTextColor(R.id.weather_label, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.weather_update_button, "setImageResource", R.drawable.ic_refresh_nor_w);
            mViews.setTextColor(R.id.weather_loading_message, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setTextColor(R.id.current_location_setting_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setTextColor(R.id.no_weather_info_message, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setTextColor(R.id.temperature, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.temperature_icon, "setImageResource", R.drawable.today_widget_ic_weather_temperature);
            mViews.setTextColor(R.id.min_temperature, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.min_max_temperature_divider, "setImageResource", R.drawable.today_widget_ic_divider);
            mViews.setTextColor(R.id.max_temperature, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.current_location_icon, "setImageResource", R.drawable.today_ic_place);
            mViews.setTextColor(R.id.location, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setTextColor(R.id.weather_description, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.daily_view_title_layout, "setBackgroundColor", Color.parseColor("#0dffffff"));
            mViews.setTextColor(R.id.daily_view_label, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.daily_view_event_add_button, "setImageResource", R.drawable.ic_add_nor_2_w);
            mViews.setTextColor(R.id.no_event_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.to_do_header_layout, "setBackgroundColor", Color.parseColor("#0dffffff"));
            mViews.setTextColor(R.id.to_do_label, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.to_do_task_add_button, "setImageResource", R.drawable.ic_add_nor_2_w);
            mViews.setTextColor(R.id.no_task_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.anniversary_title_layout, "setBackgroundColor", Color.parseColor("#0dffffff"));
            mViews.setTextColor(R.id.annivesary_label, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.anniversary_add_button, "setImageResource", R.drawable.ic_add_nor_2_w);
            mViews.setTextColor(R.id.no_anniversary_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            
            mViews.setInt(R.id.outline_top, "setBackgroundColor", MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
            mViews.setInt(R.id.outline_bottom, "setBackgroundColor", MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
            mViews.setInt(R.id.outline_left, "setBackgroundColor", MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
            mViews.setInt(R.id.outline_right, "setBackgroundColor", MyWidgetManager.DEFAULT_OUTLINE1_COLOR);
            
            mViews.setTextColor(R.id.daily_view_secret_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.daily_view_secret_image, "setImageResource", R.drawable.today_widget_ic_secret_w);
            mViews.setTextColor(R.id.to_do_secret_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.to_do_secret_image, "setImageResource", R.drawable.today_widget_ic_secret_w);
            mViews.setTextColor(R.id.anniversary_secret_text, MyWidgetManager.DEFAULT_TEXT1_COLOR);
            mViews.setInt(R.id.anniversary_secret_image, "setImageResource", R.drawable.today_widget_ic_secret_w);
            
            mViews.setInt(R.id.weather_divider, "setBackgroundColor", Color.parseColor("#66ffffff"));
            mViews.setInt(R.id.daily_view_divider, "setBackgroundColor", Color.parseColor("#66ffffff"));
            mViews.setInt(R.id.to_do_divider, "setBackgroundColor", Color.parseColor("#66ffffff"));
            mViews.setInt(R.id.anniversary_divider, "setBackgroundColor", Color.parseColor("#66ffffff"));
        }
    }
    
    /**
     * Copies a bitmap drawable onto a new ARGB bitmap through a MULTIPLY colour filter, so white
     * areas take the given colour and darker ones stay darker. It returns null when the resource
     * is not a BitmapDrawable, since the cast exception is caught, or when the bitmap is empty.
     */
    private Bitmap getColoredBitmap(int resourceId, int color) {
        Bitmap bm = null;
        Canvas canvas = new Canvas();
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        
        try {
            BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(resourceId);
            Bitmap sourceBitmap = drawable.getBitmap();
            
            if(sourceBitmap != null && sourceBitmap.getWidth() > 0 && sourceBitmap.getHeight() > 0) {
                bm = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                canvas.setBitmap(bm);
                canvas.drawBitmap(sourceBitmap, 0, 0, p);
            }
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
        
        return bm;
        
    }
    
    /**
     * A solid 2-pixel-wide, 13 dp tall bitmap in the given colour, used because a RemoteViews
     * divider is set here as an image.
     */
    private void setCurrentLocationWeatherDescriptionDividerColor(RemoteViews views, int id, int color) {
        Bitmap bitmap = Bitmap.createBitmap(2, Utils.convertDpToPixelInt(getApplicationContext(), 13.0f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        views.setImageViewBitmap(id, bitmap);
    }
}
