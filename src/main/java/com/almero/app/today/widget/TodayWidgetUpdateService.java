/*
 * Refreshes every placed Today widget when the service starts. It first counts today's to-do tasks
 * and anniversaries, then gives each widget a new RemoteViews with colors, click intents, section
 * visibility, a drawn day-schedule bitmap and an asynchronous weather lookup. onStartCommand calls
 * setWidgetColor and updateViews for each widget. updateViews calls drawDailyView, which fills the
 * event lists and then runs, as needed, drawAllDayArea, drawGridBackground, drawHours, drawEvents
 * and drawCurrentTimeLine in that order, each reading sizes and lists set before it. The static
 * mViews is the write target for all of them, while WeatherQueryHandler keeps its own views
 * reference and widget id and pushes partial updates when its queries finish.
 */
package com.almero.app.today.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A started service only: onBind returns null, so clients cannot bind to it. All work happens
 * synchronously inside onStartCommand on the main thread, and nothing here calls stopSelf.
 */
public class TodayWidgetUpdateService extends Service {
	
		
	private static final String TAG					= "TodayWidgetUpdateService";
	private static final boolean		DEBUG		= false;
	
	/**
	 * Static so that the static updateWeatherInfo can reach it. onStartCommand replaces it for
	 * each widget, so it refers to the views of the widget processed last. Every drawing and
	 * visibility helper here writes into whatever it holds at the moment of the call.
	 */
	private static RemoteViews			mViews;
	/**
	 * Both the location check and the weather fetch query this one URI with the same selection and
	 * arguments; only the projection differs.
	 */
	private static final Uri WEATHER_INFO_URI = Uri.parse("content://com.almero.weather.provider/weatherInfo");
	/**
	 * Written with the class name because WEATHER_INFO_LOCATION_CODE is declared further down.
	 * Both are compile-time constants, so the value is fixed when compiling as "LocationCode=?".
	 */
	private static final String WEATHER_INFO_CURRENT_LOCATION_SELECTION = TodayWidgetUpdateService.WEATHER_INFO_LOCATION_CODE + "=?";

	/**
	 * Replaced on every updateViews call. updateWeatherInfo uses whichever handler was created
	 * last, and so that handler's widget id and captured views.
	 */
	private static WeatherQueryHandler 	mQueryHandler;
	
	/**
	 * Tell onQueryComplete which stage finished: TOKEN_LOCATION only tests whether a
	 * current-location row exists, and TOKEN_WEATHER_INFO reads that row's weather columns.
	 */
	private static final int TOKEN_LOCATION 		= 1;
	private static final int TOKEN_WEATHER_INFO 	= 2;
	   
	private static final String WEATHER_INFO_LOCATION_CODE = "LocationCode";
	private static final String WEATHER_INFO_CITY_NAME = "CityName";
    private static final String WEATHER_INFO_WEATHER_ICON = "WeatherIcon";
    private static final String WEATHER_INFO_WEATHER_TEXT = "WeatherText";
    private static final String WEATHER_INFO_TEMPERATURE = "C_Temperature";
    private static final String WEATHER_INFO_DAY_HIGH_TEMPERATURE = "C_DayHighTemperature1";
    private static final String WEATHER_INFO_DAY_LOW_TEMPERATURE = "C_DayLowTemperature1";
    private static final String WEATHER_INFO_NIGHT_HIGH_TEMPERATURE = "C_NightHighTemperature1";
    private static final String WEATHER_INFO_NIGHT_LOW_TEMPERATURE = "C_NightLowTemperature1";
    
    /**
     * Column order here fixes the INDEX_WEATHER_INFO_* values below, so reordering this array
     * means renumbering those constants.
     */
    private static final String[] WEATHER_INFO_PROJECTION = new String[] {
    	WEATHER_INFO_WEATHER_ICON,
		WEATHER_INFO_TEMPERATURE,
		WEATHER_INFO_WEATHER_TEXT, 
		WEATHER_INFO_LOCATION_CODE,
		WEATHER_INFO_CITY_NAME,
		WEATHER_INFO_DAY_HIGH_TEMPERATURE,
		WEATHER_INFO_DAY_LOW_TEMPERATURE,
		WEATHER_INFO_NIGHT_HIGH_TEMPERATURE,
		WEATHER_INFO_NIGHT_LOW_TEMPERATURE
    };
    
    /**
     * Single argument for the "LocationCode=?" selection, picking the row the weather provider
     * keeps for the current location.
     */
    private static final String[] WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS = {"cityId:current_location"};
    
    /* index of cursor from weather provider*/
    private static final int INDEX_WEATHER_INFO_WEATHER_ICON 				= 0;
    private static final int INDEX_WEATHER_INFO_TEMPERATURE 				= 1;
    private static final int INDEX_WEATHER_INFO_WEATHER_TEXT 				= 2;
    private static final int INDEX_WEATHER_INFO_LOCATION_CODE 				= 3;
    private static final int INDEX_WEATHER_INFO_DAY_HIGH_TEMPERATURE 		= 5;    
    private static final int INDEX_WEATHER_INFO_DAY_LOW_TEMPERATURE 		= 6;
    private static final int INDEX_WEATHER_INFO_NIGHT_HIGH_TEMPERATURE 		= 7;   
    private static final int INDEX_WEATHER_INFO_NIGHT_LOW_TEMPERATURE		= 8;    
    
    private static final String WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION";
    /**
     * Actions of the broadcasts sent by the refresh and current-location buttons that updateViews
     * wires up.
     */
    private static final String WEATHER_UPDATE_BUTTON_CLICKED = "com.almero.app.today.WIDGET_UPDATE_BUTTON_CLICKED";
    private static final String WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED = "com.almero.app.today.WIDGET_CURRENT_POSITION_SETTING_BUTTON_CLICKED";
    
    private static final String EXTRA_WEATHER_CURRENT_POSITION_ADD = "WEATHER_CURRENT_POSITION_ADD";
    
    /**
     * Alias for the computed column at EVENT_PROJECTION index 19, which Event rows are later split
     * on through drawAsAllday.
     */
    private static final String DISPLAY_AS_ALLDAY = "dispAllday";
    
    /**
     * Cap on the characters in one event's StaticLayout text. getEventLayout gives the title up to
     * 499 characters, and the location gets whatever is left of 500.
     */
    private static final int MAX_EVENT_TEXT_LEN = 500;
    
    /**
     * Number of hour rows in the daily view. It sizes mHourStrs and mLines (4 floats for each of 7
     * lines, 28 in all), and the visible band height of mCellHeight * 6.
     */
    private static int DAILY_VIEW_HOUR_RANGE = 6;
    
    /**
     * Pixel margins, reloaded from dimension resources at the start of each drawDailyView. The top
     * margin is where the all-day area begins, with the hour grid below it.
     */
    private static int mDailyViewTopMargin;
    private static int mDailyViewLeftMargin;
    private static int mDailyViewRightMargin;
    
    
    /**
     * Reused across draws. drawDailyView binds it to a newly created bitmap each time, so nothing
     * drawn in an earlier run survives.
     */
    private Canvas mDailyViewCanvas = new Canvas();
	private Bitmap mDailyViewBitmap;
	
	/**
	 * Width of the left hour-label column. Event rectangles start to its right, and hour labels
	 * are centered in it at mHoursWidth / 2.
	 */
	private int mHoursWidth;
	
	/**
	 * Height of one hour row in pixels. Every vertical position of events, labels, grid lines and
	 * the time line is a multiple or fraction of it.
	 */
	private int mCellHeight;
	
	/**
	 * Current time, captured once per drawDailyView. drawHours, drawEvents and drawCurrentTimeLine
	 * all read it, so they agree on the hour the window starts at even if the clock moves on while
	 * drawing.
	 */
	private Time mTime;
	
	private String mAmString;
	
	private String mPmString;
	
	/**
	 * Endpoints for canvas.drawLines, with four floats (x0, y0, x1, y1) for each horizontal grid
	 * line.
	 */
	private float[] mLines;
	
	/**
	 * Height reserved above the hour grid for all-day events: 0 with none, 50 with one, 100 with
	 * two or more. Every later y position adds it.
	 */
	private int mAllDayAreaHeight;
	
	private static float mEventTextSize;
	private static int mEventTextColor;
	private static int mHourTextColor;
	
	private static int mGridLineColor;
	private static int mNextEventGuideTextColor;

	private static float mHoursTextSize;
	private static String[] mHourStrs;
	
	/**
	 * Pixel height of one all-day row. It is used both for the drawn event rectangle and for the
	 * "+N" overflow row beneath it.
	 */
	private static int ALL_DAY_EVENT_RECT_HEIGHT 			= 50;
	
	private static int ALL_DAY_EVENT_MARGIN               	= 1;
	private static int EVENT_RECT_STROKE_WIDTH            	= 2;
	private static int EVENT_RECT_TOP_MARGIN              	= 1;
	private static int EVENT_RECT_LEFT_MARGIN             	= 1;
	private static int EVENT_RECT_RIGHT_MARGIN            	= 1;
	private static int EVENT_RECT_BOTTOM_MARGIN           	= 1;
	/**
	 * Smallest height a timed event is drawn with. drawDailyView turns it into a minimum duration
	 * for Event.computePositions and also hands it to EventGeometry.
	 */
	private static float MIN_EVENT_HEIGHT					= 24.0f; // in pixels
	
	/**
	 * Calendar instance columns read by every event query in drawDailyView. Index 19 is computed
	 * by the provider's SQL: it is 1 when the row is flagged all-day or lasts at least 86,400,000
	 * ms, that is 24 hours.
	 */
	public static final String[] EVENT_PROJECTION = new String[] {
		"title",                // 0
		"eventLocation",        // 1
		"allDay",               // 2
		"displayColor",         // 3
		"eventTimezone",        // 4
		"event_id",             // 5
		"begin",                // 6
		"end",                  // 7
		"_id",                  // 8
		"startDay",             // 9
		"endDay",               // 10
		"startMinute",          // 11
		"endMinute",            // 12
		"hasAlarm",             // 13
		"rrule",                // 14
		"rdate",                // 15
		"selfAttendeeStatus",   // 16
		"organizer",            // 17
		"guestsCanModify",      // 18
		"allDay=1 OR (end-begin)>=86400000 AS " + DISPLAY_AS_ALLDAY, // 19
		"description",          // 20
	};
	
	/**
	 * Negative ids mark events built here from holiday data or contacts, as opposed to rows read
	 * from the calendar provider.
	 */
	private static final long CUSTOM_EVENT_ID_HOLIDAY = -2L;
	
	public static final long CUSTOM_EVENT_ID_CONTACT_BIRTHDAY = -3L;
	/**
	 * Same value as the birthday id. A test against CUSTOM_EVENT_ID_CONTACT, as in getEventLayout,
	 * therefore matches -3 only, not the anniversary, other or custom ids.
	 */
	public static final long CUSTOM_EVENT_ID_CONTACT = CUSTOM_EVENT_ID_CONTACT_BIRTHDAY;
	public static final long CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY = -4L;
	public static final long CUSTOM_EVENT_ID_CONTACT_OTHER = -7L;
	public static final long CUSTOM_EVENT_ID_CONTACT_CUSTOM = -8L;
	
	public static final long CUSTOM_EVENT_ID_TO_DO = -6L;
	
	/**
	 * Positions in EVENT_PROJECTION. Index 8 (_id) has no constant here.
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
    
	private int mAllDayEventRectHeight;
    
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
    private StaticLayout[] mLayouts = null;
    
    private EventGeometry mEventGeometry;
    
    private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI; 
	/**
	 * Read from the contacts Data table. The column data14 is read through INDEX_LUNAR_FLAG, and
	 * the selection below matches data1, the event start date, against a pattern.
	 */
	private static final String[] CONTACTS_ANNIVERSARY_PROJECTION = {
			ContactsContract.CommonDataKinds.Event.TYPE,
			ContactsContract.CommonDataKinds.Event.START_DATE,
			ContactsContract.Data.CONTACT_ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.RawContacts.ACCOUNT_TYPE,
			ContactsContract.RawContacts.SOURCE_ID,
			"data14",
			ContactsContract.Contacts.HAS_PHONE_NUMBER,
			ContactsContract.CommonDataKinds.Event.LABEL
		};
	
	/**
	 * Two mimetype-and-pattern pairs. The first binds the standard contact event mimetype to a
	 * solar month-day pattern, and the second binds an app-specific lunar event mimetype to the
	 * lunar pattern. GLOB is case-sensitive and uses * as its wildcard, so "*-03-05*" matches any
	 * date string that contains "-03-05".
	 */
	private static final String CONTACTS_ANNIVERSARY_SELECTION =  "(mimetype=? and data1 GLOB ?)"
				                                  + " or "
				                                  + "(mimetype=? and data1 GLOB ?)";
	
	private static final String CONTACTS_ANNIVERSARY_SORT_ORDER = "data1"
																+ " asc, "
																+ "display_name"
																+ " asc";
	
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
	 * Instance columns used for the calendar anniversary count. INDEX_START_DAY and INDEX_END_DAY,
	 * declared near the end of the class, point at positions 5 and 6.
	 */
	private static final String CALENDAR_ANNIVERSARY_PROJECTION[] = new String[] {
		"event_id",           // 0
		"title",              // 1
		"allDay",             // 2
		"begin",              // 3
		"end",                // 4
		"startDay",           // 5
		"endDay",             // 6
	};
	
	/**
	 * Column names of the to-do provider's tasks table, used to build the selection and sort order
	 * in onStartCommand.
	 */
	private static final String TASKS_COMPLETED = "completed";
	private static final String TASKS_DUE = "due";
	private static final String TASKS_UPDATED = "updated";
	private static final String TASKS_DELETED = "deleted";
	private static final String TASKS_PRIORITY = "priority";
	private static final String TASKS_ALARM_MITNUTES = "alarmminutes";
	
	/**
	 * Set from a system property in onStartCommand and again in drawDailyView. A section is
	 * replaced by its secret placeholder only when this is 0 and Utils.isSecretApp also returns
	 * true for the section's package.
	 */
	private int mSecretModeFlag;
	/**
	 * Marker searched for in calendar event descriptions. An instance whose description contains
	 * it anywhere counts as an anniversary.
	 */
	private static final String ANNIVERSARY_TAG = "(anniv)";
	/**
	 * Set in onStartCommand by scanning the installed packages. It decides whether the to-do
	 * section, its add button and its list template are set up.
	 */
	private boolean mIsInstalledToDo = false;
	
	/**
	 * Returning null means the service cannot be bound; it runs only through onStartCommand.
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
	 * Runs three phases in a fixed order: count today's open to-do tasks, count today's
	 * anniversaries, then rebuild each widget. Both counts must exist before the widget loop,
	 * because they choose between the list layouts and the empty-state layouts. Provider failures
	 * are swallowed or logged, so a missing app leaves its count at 0 and the update still goes
	 * on.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

	/////////////////    To Do    /////////////////

    	final PackageManager pm = getPackageManager();

        List<ApplicationInfo> packages;
        // GET_META_DATA only adds metadata to each ApplicationInfo; the scan needs nothing but
        // packageName.
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        ApplicationInfo info;
        // Stops at the first match, leaving the flag true. Every non-matching package before it
        // sets the flag to false. An empty list leaves the earlier value, which is false on a new
        // service instance.
        for(Iterator<ApplicationInfo> iter = packages.iterator();iter.hasNext();){
            info = iter.next();
            if(info.packageName.equals("com.almero.app.skytodo")){
            	mIsInstalledToDo = true;
            	break;
            }else{
            	mIsInstalledToDo = false;
            }
        }
        

        
        String moelName = Build.MODEL.toString();
        
        // The property key depends on whether the device model name contains "890". Either way, an
        // unset property reads as 0.
        boolean is890Variant = moelName.contains("890");
        
        if(is890Variant){

        	mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);

        }else{
        	
        	mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);

        }
    	
    	Uri tasksUri;

    	Cursor tasksCursor = null;
    	
		tasksUri = Uri.parse("content://com.almero.app.skytodo/tasks");
        
        // Sets today's local calendar date at 00:00:00, then switches the timezone to UTC. Because
        // the fields are already set, toMillis then yields UTC midnight of the local date, and
        // that value is what the due column is compared with below.
        Time todayTime = new Time();
        todayTime.set(System.currentTimeMillis());
        todayTime.hour = 0;
        todayTime.minute = 0;
        todayTime.second = 0;
        todayTime.timezone = "UTC";

        // The sort order only affects the order of the rows; only the row count is taken here.
        String  sortOrder = "completed ASC, priority DESC, due DESC, alarmminutes DESC, updated DESC";
        
        String selection;

        // Counts undeleted tasks that have no due date (due = -1), are due today, or are still
        // open and overdue. With T as the UTC-midnight value above, the clause reads: deleted=0
        // and (due=-1 or due=T or (completed=0 and due<T)).
        selection = "(" + TASKS_DELETED + "=0 " + " and " + "(" + TASKS_DUE + "=-1 or " + TASKS_DUE + "=" + todayTime.toMillis(true) + " or " + "(" + TASKS_COMPLETED + "=0 and " + TASKS_DUE + "<" + todayTime.toMillis(true)+ "))" + ")";
        
        int todoCount = 0;
        
        // Any exception is swallowed and leaves the count at 0. The finally block closes the
        // cursor in every case.
        try{
    		tasksCursor = getContentResolver().query(tasksUri, null, selection, null, sortOrder);

            if (tasksCursor != null) {

            	todoCount = tasksCursor.getCount();
            }

    	} catch (Exception ex) {

    		ex.getMessage();

    	} finally {
    		
    		if (tasksCursor != null) {
    			
    			tasksCursor.close();
    		}
    	}
		
	/////////////////    To Do    /////////////////

		
	/////////////////    Anniversary    /////////////////
		int anniversaryCount = 0;
		
		// Local midnight of today. Its normalized millis feed both the date for the holiday lookup
		// and the start of the holiday entries.
		Time time = new Time();
		time.setToNow();
		time.hour = 0;
		time.minute = 0;
		time.second = 0;
		
		// Builds a year, 1-based month, day triple, which is the form the holiday lookups take.
		Calendar calendarToday = Calendar.getInstance();
		calendarToday.setTimeInMillis(time.normalize(true));
		int[] dateToday = new int[3];
		dateToday[0] = calendarToday.get(Calendar.YEAR);
		dateToday[1] = calendarToday.get(Calendar.MONTH) + 1;
		dateToday[2] = calendarToday.get(Calendar.DAY_OF_MONTH);
		
		// Each lookup yields an empty string when today has no holiday of that kind. A non-empty
		// solar result and a non-empty lunar result each add one to the count.
		String strHolidaySolarToday = HolidayData.getHolidaySolar_ko(getApplicationContext(), dateToday);
    	String strHolidayLunarToday = HolidayData.getHolidayLunar_ko(getApplicationContext(), dateToday);
		
		if(strHolidaySolarToday.length() > 0){
			
			Anniversary anni;
			
			anni = new Anniversary();
			anni.id = CUSTOM_EVENT_ID_HOLIDAY;
			anni.type = 5;
			anni.allDay = true;
			anni.title = strHolidaySolarToday;
			anni.startMillis = time.normalize(true);
			// The Julian day uses the local gmtoff that normalize filled in, so it is today's
			// local calendar day.
			anni.startDay = Time.getJulianDay(time.normalize(true), time.gmtoff);
			
			Time timeEnd = new Time();
			timeEnd.setToNow();
			// Incrementing monthDay and then normalizing rolls over month and year ends, so on the
			// last day of a month the end falls on the first day of the next.
			timeEnd.monthDay ++;
			timeEnd.hour = 0;
			timeEnd.minute = 0;
			timeEnd.second = 0;			
			anni.endMillis = timeEnd.normalize(true);
			anni.endDay = Time.getJulianDay(timeEnd.normalize(true), timeEnd.gmtoff);
			
			anniversaryCount++;
		}
		
		if(strHolidayLunarToday.length() > 0){
			
			Anniversary anni2;
			
			anni2 = new Anniversary();
			anni2.id = CUSTOM_EVENT_ID_HOLIDAY;
			anni2.type = 5;
			anni2.allDay = true;
			anni2.title = strHolidayLunarToday;
			anni2.startMillis = time.normalize(true);
			anni2.startDay = Time.getJulianDay(time.normalize(true), time.gmtoff);
			
			Time timeEnd2 = new Time();
			timeEnd2.setToNow();
			timeEnd2.monthDay ++;
			timeEnd2.hour = 0;
			timeEnd2.minute = 0;
			timeEnd2.second = 0;			
			anni2.endMillis = timeEnd2.normalize(true);
			anni2.endDay = Time.getJulianDay(timeEnd2.normalize(true), timeEnd2.gmtoff);
			
			anniversaryCount++;
		}	     
		
		
		// startDay and endDay are both today's local Julian day and stay so through all three
		// passes of the loop. The overlap test at the end of each row therefore always compares
		// against today.
		String currentTimeZone = Time.getCurrentTimezone();
		Time timeFirst = new Time(currentTimeZone);
		timeFirst.setToNow();	
		timeFirst.hour = 0;
		timeFirst.minute = 0;
		timeFirst.second = 0;
		
		int startDay = Time.getJulianDay(timeFirst.toMillis(true), timeFirst.gmtoff);
		
		int endDay = startDay;
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(timeFirst.normalize(true));
	    int[] date = new int[3];
	    
	    Cursor contactsCursor = null;
	    
	    // Three passes, for today, tomorrow and the day after. calendar advances one day at the
	    // end of each pass and supplies the date for the patterns and the year checks.
	    for(int ii = 0; ii < 3; ii++){
	    	
	    	date[0] = calendar.get(Calendar.YEAR);
		    date[1] = calendar.get(Calendar.MONTH) + 1;
		    date[2] = calendar.get(Calendar.DAY_OF_MONTH);

		    // Fills the lunar fields from this pass's solar date (direction flag true).
		    // lunarMonth, lunarDay, lunarYear and isLeapMonth are all read below.
		    SkyLunarDate tempLunarDate = new SkyLunarDate();
			tempLunarDate.solarYear		= (short)date[0];
			tempLunarDate.solarMonth	= (byte)date[1];
			tempLunarDate.solarDay		= (byte)date[2];
			SkyLunarDateConvert.convertDate(tempLunarDate, true);
		    
		    String strFilterContactSolar = null;
		    
			// Builds a GLOB pattern matching any stored date whose month-day part equals this
			// pass's date, padding single digits with 0. Month 3 day 5 gives "*-03-05*", and month
			// 11 day 7 gives "*-11-07*". The leading * lets full dates and year-less dates match
			// alike.
			if(date[1] > 9){
				
				if(date[2] > 9){
	
					strFilterContactSolar = "*-" + date[1] + "-" + date[2] + "*";
					
				}else{
					
					strFilterContactSolar = "*-" + date[1] + "-0" + date[2] + "*";
				}
				
			}else{
				
				if(date[2] > 9){
	
					strFilterContactSolar = "*-0" + date[1] + "-" + date[2] + "*";
	
				}else{
	
					strFilterContactSolar = "*-0" + date[1] + "-0" + date[2] + "*";
	
				}
				
			}
			
			String strFilterContactLunar = null;

			// Same pattern, built from the lunar month and day and matched against rows of the
			// lunar mimetype. Lunar month 1 day 15 gives "*-01-15*".
			if(tempLunarDate.lunarMonth > 9){
				
				if(tempLunarDate.lunarDay > 9){
	
					strFilterContactLunar = "*-" + tempLunarDate.lunarMonth + "-" + tempLunarDate.lunarDay + "*";
					
				}else{
					
					strFilterContactLunar = "*-" + tempLunarDate.lunarMonth + "-0" + tempLunarDate.lunarDay + "*";
				}	
			
			}else{
				
				if(tempLunarDate.lunarDay > 9){
	
					strFilterContactLunar = "*-0" + tempLunarDate.lunarMonth + "-" + tempLunarDate.lunarDay + "*";
	
				}else{
	
					strFilterContactLunar = "*-0" + tempLunarDate.lunarMonth + "-0" + tempLunarDate.lunarDay + "*";
	
				}
				
			}
			
		    contactsCursor = null;
		    
			try {
			    
				// The four arguments fill the two mimetype-and-pattern pairs of
				// CONTACTS_ANNIVERSARY_SELECTION, in order. A failure is logged and leaves the
				// cursor null, which skips the row loop.
				contactsCursor = getContentResolver().query(CONTACTS_ANNIVERSARY_CONTENT_URI, CONTACTS_ANNIVERSARY_PROJECTION, CONTACTS_ANNIVERSARY_SELECTION, new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, strFilterContactSolar, "vnd.almero.cursor.item/lunar_event", strFilterContactLunar}, CONTACTS_ANNIVERSARY_SORT_ORDER);
		    
			} catch (Exception e) {
				
				Log.e(TAG, "contacts anniversary query error!!!");
			}
			
			if(contactsCursor != null){
		   	
		    	try {
					
		    		while(contactsCursor.moveToNext()) {
		    			
		    	        long contactId = contactsCursor.getLong(INDEX_CONTACT_ID);
		    	        String name = contactsCursor.getString(INDEX_DISPLAY_NAME);
		    	        String startDate = contactsCursor.getString(INDEX_START_DATE);
		    	        int type = contactsCursor.getInt(INDEX_TYPE);
		    	        int lunarFlag = contactsCursor.getInt(INDEX_LUNAR_FLAG);
		    	        Anniversary anni = new Anniversary();
		    	        anni.id = contactId; 
		    	        // Birthday rows get type 1 and every other event type gets 2; a row with
		    	        // an empty date keeps the default type.
		    	        if(!TextUtils.isEmpty(startDate)) {
		    	        	
		    	        	if(type == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY){
		    	        		
		    	        		anni.type = 1;
		    	        		
		    	        	}else{
		    	        		
		    	        		anni.type = 2;
		    	        		
		    	        	}
		    	        }
		    	        
		    	        anni.allDay = true;
		    			anni.title = name;
		    			
		    			// Year-less dates start with '-', as in "--03-05". The year string,
		    			// replaced by "1970", becomes "1970", so the result is "1970-03-05". That
		    			// parses, and it passes the year checks below for any later year.
		    			if(startDate.charAt(0) == '-'){

		    				startDate = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).replace(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), "1970") + startDate.substring(1);

		    			}
		    			
		    			// Parses the date in the default timezone. A string that does not fit
		    			// yyyy-MM-dd throws ParseException, and the row is skipped.
		    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    			Date dateContacts = new Date();
		    			Calendar calendar2 = Calendar.getInstance();
		    			calendar2.clear();
		    			
		    			try {
		    			
		    			    dateContacts  = sdf.parse(startDate);
		    			    
		    			    calendar2.setTimeInMillis(dateContacts.getTime());
		    			    
		    			    int year1 = calendar2.get(Calendar.YEAR);
		    			    
		    			    int month1 = calendar2.get(Calendar.MONTH) + 1;
		    			    					    			    
		    			    // Skips rows whose stored year is after this pass's year. Lunar rows
		    			    // are also skipped when the year matches and the stored month is later
		    			    // than this pass's month.
		    			    if(date[0] < year1){
		    			    	
		    			    	continue;

		    			    }else if((lunarFlag == 1 || lunarFlag == 2) && date[0] == year1 && date[1] < month1){
		    			    	
		    			    	continue;
		    			    	
		    			    }
		    			    
		    			    // Moves the stored month and day into this pass's year. For lunar rows
		    			    // the year follows the lunar year: when the solar year is already
		    			    // ahead of the lunar year, as early in a solar year, the previous year
		    			    // is used.
		    			    if(lunarFlag == 1 || lunarFlag == 2){
		    			    	
		    			    	if(date[0] > tempLunarDate.lunarYear){
		    			    		
		    			    		calendar2.set(Calendar.YEAR, date[0] - 1);
									
								}else{

									calendar2.set(Calendar.YEAR, date[0]);
									
								} 			    	
		    			    	
		    				}else{
		    					
		    					calendar2.set(Calendar.YEAR, date[0]);
		    					
		    				}
		    		
		    			} catch (ParseException e) {
		    			    continue;
		    			}
		    			
		    			Time time1 = new Time();
		    			time1.timezone = "UTC";
		    			
		    			// Lunar rows are kept only for birthdays; any other lunar type is skipped.
		    			if(lunarFlag == 1 || lunarFlag == 2){
		    				
		    				if(type == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY){
		    					
			    				SkyLunarDate lunar = new SkyLunarDate();
			    				
			    				// Flag 1 rows are converted as non-leap lunar dates, and only when
			    				// this pass's lunar date is not in a leap month. Flag 2 rows are
			    				// converted as leap-month dates, and only when it is. convertDate
			    				// with false turns the lunar fields into solar ones.
			    				if(lunarFlag == 1){
			    					
			    					if(tempLunarDate.isLeapMonth){
			    						
			    						continue;
			    						
			    					}else{
			    						
			    						lunar.lunarYear = (short)calendar2.get(Calendar.YEAR);
					    				lunar.lunarMonth = (byte)(calendar2.get(Calendar.MONTH) + 1);
					    				lunar.lunarDay = (byte)calendar2.get(Calendar.DAY_OF_MONTH);
					    				lunar.isLeapMonth = false;
					    				SkyLunarDateConvert.convertDate(lunar, false);
			    					}
				    				
			    				}else {
			    					
			    					if(tempLunarDate.isLeapMonth){
			    						
			    						lunar.lunarYear = (short)calendar2.get(Calendar.YEAR);
					    				lunar.lunarMonth = (byte)(calendar2.get(Calendar.MONTH) + 1);
					    				lunar.lunarDay = (byte)calendar2.get(Calendar.DAY_OF_MONTH);
					    				lunar.isLeapMonth = true;
					    				SkyLunarDateConvert.convertDate(lunar, false);
					    				
			    					}else{
			    						
			    						continue;
			    					}
			    					
				    				
			    				}
			    				
			    				// The start is UTC midnight of the converted solar date. Time
			    				// months are 0-based, hence solarMonth - 1. calendar2 is moved to
			    				// the same date so that the end below becomes the following day.
			    				time1.year = lunar.solarYear;
			    				time1.month = lunar.solarMonth - 1;
			    				time1.monthDay = lunar.solarDay;
			    				time1.hour = 0;
			    				time1.minute = 0;
			    				time1.second = 0;
			    				
			    				anni.startMillis = time1.normalize(true);
			    				
			    				calendar2.set(lunar.solarYear, lunar.solarMonth - 1, lunar.solarDay);
			    				
							}else{
								
								continue;
							}  			    				
		    				
		    			}else{
		    				
		    				// Solar rows start at UTC midnight of the stored month and day, in the
		    				// year chosen above.
		    				time1.year = calendar2.get(Calendar.YEAR);
		    				time1.month = calendar2.get(Calendar.MONTH);
		    				time1.monthDay = calendar2.get(Calendar.DAY_OF_MONTH);
		    				time1.hour = 0;
		    				time1.minute = 0;
		    				time1.second = 0;
		    				
		    				anni.startMillis = time1.normalize(true);
		    				
		    			}
		    			
		    			// The end is the next calendar day at 00:00 UTC. Calendar.add rolls over
		    			// month and year ends, and time1 still has hour, minute and second at 0.
		    			calendar2.add(Calendar.DAY_OF_MONTH, 1);

	    				time1.year = calendar2.get(Calendar.YEAR);
	    				time1.month = calendar2.get(Calendar.MONTH);
	    				time1.monthDay = calendar2.get(Calendar.DAY_OF_MONTH);
	    				
	    				anni.endMillis = time1.normalize(true);
	    				
	    				// Minutes within the day: an all-day entry spans 0 to 1440.
	    				anni.startTime = 0;
		    			anni.endTime = (1440);
	    				
	    				// With timezone UTC, set leaves gmtoff at 0, so these Julian days are the
	    				// plain calendar dates of the UTC-midnight values. That makes them
	    				// comparable to startDay, which comes from local midnight with the local
	    				// offset.
	    				Time t = new Time();
	    				t.timezone = "UTC";
	    				t.set(anni.startMillis);
	    				anni.startDay = Time.getJulianDay(anni.startMillis, t.gmtoff);
	    				t.set(anni.endMillis);
	    				anni.endDay = Time.getJulianDay(anni.endMillis, t.gmtoff);
	    				// An end at exactly midnight belongs to the day before. A one-day entry
	    				// from day J to J+1 at 00:00 ends up with endDay J, equal to startDay.
	    				if (t.hour * 60 + t.minute == 0 && anni.endDay > anni.startDay) {
	    					anni.endDay--;
	    				}
	    				
	    				// Interval overlap between [anni.startDay, anni.endDay] and [startDay,
	    				// endDay]; only overlapping entries add to the count.
	    				if(anni.startDay <= endDay && anni.endDay >= startDay){
	    					
	    					anniversaryCount++;
	    				}
		    	    }
		    		
		    	}finally {
		    		
		    		if (contactsCursor != null) {
		    			
		    			contactsCursor.close();
		    		}
		    	}
			}
			
			
			contactsCursor = null;
			
			// Today's local date at 00:00:00 read as UTC, as with todayTime above. The instance
			// window runs 24 hours from there.
			Time tQuery = new Time();
			tQuery.setToNow();
			tQuery.hour = 0;
			tQuery.minute = 0;
			tQuery.second = 0;
			tQuery.timezone = "UTC";
			
			long startTimeMillis = tQuery.normalize(true);

			// todayEndDay uses endTimeMillis - 1, so the last millisecond of the window, not the
			// next midnight, fixes the final day. After normalizing in UTC, gmtoff is 0, so both
			// values are UTC calendar days.
			int todayBeginDay = Time.getJulianDay(startTimeMillis, tQuery.gmtoff);
			long endTimeMillis = startTimeMillis + 86400000;
			int todayEndDay = Time.getJulianDay(endTimeMillis - 1, tQuery.gmtoff);
			
			// The instances URI takes begin and end millis as path segments. The provider expands
			// recurring events into the instances that fall in that range.
			Uri instanceUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI,
	                String.format("%d/%d", startTimeMillis, endTimeMillis));
			// LIKE with % on both sides matches descriptions containing the tag anywhere. The tag
			// holds no quote or % character, so it can be embedded in the SQL literal as it is.
			String descriptionSelection = "description" + " like " + "'%" + ANNIVERSARY_TAG + "%'";
			
			try {

		        contactsCursor = getApplicationContext().getContentResolver().query(instanceUri, CALENDAR_ANNIVERSARY_PROJECTION, 
		                descriptionSelection, null, "title ASC");
				
			} catch (Exception e) {
				
				Log.e(TAG, "calendar anniversary query error!!!");
			}
			
			
			if(contactsCursor != null){
		   	
		    	try {
		    		
		    		while(contactsCursor.moveToNext()) {
		    			
	        			int instStartDay = contactsCursor.getInt(INDEX_START_DAY);
	        			int instEndDay = contactsCursor.getInt(INDEX_END_DAY);
	        			
	        			// Counts each instance whose startDay..endDay range overlaps the window's
	        			// day range.
	        			if (instStartDay <= todayEndDay && instEndDay >= todayBeginDay ) {
	        				
	        				anniversaryCount++;
	        			}
		    	    }
		    		
		    	}finally {
		    		
		    		if (contactsCursor != null) {
		    			
		    			contactsCursor.close();
		    		}
		    	}
			}
			
		    
		    
		    // Moves to the next day for the following pass. This changes the patterns and year
		    // checks; the overlap ranges above stay fixed.
		    calendar.add(Calendar.DAY_OF_MONTH, 1);

	    }
	    
	/////////////////    Anniversary    /////////////////
	    
	/////////////////    Widget Update    /////////////////
	    
	    // Say goodbye to the previous RemoteViews, and create a new one.

		ComponentName thisWidget = new ComponentName(this, TodayWidgetProvider.class); 
	
		// Covers every placed instance of TodayWidgetProvider. With none placed, the loop below
		// does nothing.
		AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
	
		int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

		for (int widgetId : appWidgetIds) {
			
			// A fresh RemoteViews for each widget. Each widget's weather callbacks write into its
			// own views; the static mViews is what updateWeatherInfo writes into, so after this
			// loop it holds the last widget's views.
			mViews = new RemoteViews(getPackageName(), R.layout.today_widget_main);
			
			// Per-widget color set. Null means defaults, which setWidgetColor and drawDailyView
			// handle in their else branches.
			MyWidgetManager.WidgetColor wc = MyWidgetManager.getWidgetValues(getApplicationContext(), widgetId, null);
			
			setWidgetColor(wc);
			
			// Pushes the color actions at once. The full updateAppWidget at the end of the loop
			// sends this same RemoteViews again, with every action added since.
			manager.partiallyUpdateAppWidget(widgetId, mViews);
						
			Intent intentWeatherAreaClick = new Intent();
			ComponentName weatherComponentName = new ComponentName("com.almero.weather", "com.almero.weather.app.WeatherDetail");
			intentWeatherAreaClick.setComponent(weatherComponentName);
			
			// Request code 11 is also used for the daily view intent below. PendingIntents are
			// matched by Intent.filterEquals as well as by request code, and these intents name
			// different components, so neither replaces the other.
			PendingIntent pendingIntentUpdateButtonClick 	= PendingIntent.getActivity(getApplicationContext(), 11, intentWeatherAreaClick, PendingIntent.FLAG_UPDATE_CURRENT);
			mViews.setOnClickPendingIntent(R.id.weather_title_layout, pendingIntentUpdateButtonClick);
			mViews.setOnClickPendingIntent(R.id.weather_content_layout, pendingIntentUpdateButtonClick);
			
			// Calendar secret mode replaces the daily view with its placeholder and clears its
			// click targets.
			if(mSecretModeFlag == 0 && Utils.isSecretApp(getApplicationContext(), "com.android.calendar")){
				
				mViews.setOnClickPendingIntent(R.id.daily_view_title_layout, null);
                mViews.setOnClickPendingIntent(R.id.daily_view_area, null);
                
                mViews.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
				mViews.setViewVisibility(R.id.daily_view, View.GONE);
				mViews.setViewVisibility(R.id.daily_view_secret, View.VISIBLE);
                
			}else{
				
				mViews.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
				mViews.setViewVisibility(R.id.daily_view_secret, View.GONE);
				mViews.setViewVisibility(R.id.daily_view, View.VISIBLE);
				
				Intent intentDailyViewTitleClick 	= new Intent(Intent.ACTION_VIEW);
				intentDailyViewTitleClick.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");
				intentDailyViewTitleClick.putExtra("VIEW", "DAY");
				// The data URI ends in the current millis, and together with the VIEW extra set to
				// DAY it asks the calendar for its day view at now.
				intentDailyViewTitleClick.setData(Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
				intentDailyViewTitleClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);				
				PendingIntent pendingIntentDailyViewTitleClick = PendingIntent.getActivity(getApplicationContext(), 11, intentDailyViewTitleClick, PendingIntent.FLAG_UPDATE_CURRENT);

				// Clearing first and then setting leaves the real intent as the action applied
				// last on both views.
				mViews.setOnClickPendingIntent(R.id.daily_view_title_layout, null);
                mViews.setOnClickPendingIntent(R.id.daily_view_area, null);
				mViews.setOnClickPendingIntent(R.id.daily_view_title_layout, pendingIntentDailyViewTitleClick);
				mViews.setOnClickPendingIntent(R.id.daily_view_area, pendingIntentDailyViewTitleClick);
				
			}
			
			// To-do secret mode hides the list, the empty view and the add button, and shows the
			// placeholder.
			if(mSecretModeFlag == 0 && Utils.isSecretApp(getApplicationContext(), "com.almero.app.skytodo")){
				
				mViews.setViewVisibility(R.id.to_do_task_add_button, View.GONE);
				mViews.setViewVisibility(R.id.todo_loading_layout, View.GONE);
				mViews.setViewVisibility(R.id.to_do_list, View.GONE);
				mViews.setViewVisibility(R.id.no_task_view, View.GONE);
				mViews.setViewVisibility(R.id.to_do_list, View.GONE);
                mViews.setViewVisibility(R.id.to_do_secret, View.VISIBLE);
                
                mViews.setOnClickPendingIntent(R.id.to_do_header_layout, null);
                mViews.setOnClickPendingIntent(R.id.no_task_view, null);


			}else{
				
				mViews.setViewVisibility(R.id.todo_loading_layout, View.GONE);
				
				if(mIsInstalledToDo == true){
					
					mViews.setViewVisibility(R.id.to_do_divider, View.VISIBLE);
					mViews.setViewVisibility(R.id.to_do_task_add_button, View.VISIBLE);

					// In safe mode the to-do header and the empty view get no click intent.
					if(!getPackageManager().isSafeMode()){

						Intent intentTitleButtonClick = new Intent();
						ComponentName componentName = new ComponentName("com.almero.app.skytodo", "com.almero.app.skytodo.main.MainActivity");
						intentTitleButtonClick.setComponent(componentName);
					
						PendingIntent pendingIntentTitleButtonClick = PendingIntent.getActivity(getApplicationContext(), 12, intentTitleButtonClick, PendingIntent.FLAG_UPDATE_CURRENT);
						mViews.setOnClickPendingIntent(R.id.to_do_header_layout, null);
                        mViews.setOnClickPendingIntent(R.id.no_task_view, null);
						mViews.setOnClickPendingIntent(R.id.to_do_header_layout, pendingIntentTitleButtonClick);
						mViews.setOnClickPendingIntent(R.id.no_task_view, pendingIntentTitleButtonClick);
					
					
					}
					
					
					// With open tasks, the list is shown and filled by TodayWidgetToDoService, and
					// each item click fills in the template PendingIntent.
					if (todoCount > 0){
					
						mViews.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
						mViews.setViewVisibility(R.id.to_do_list, View.VISIBLE);
						mViews.setViewVisibility(R.id.no_task_view, View.GONE);
						mViews.setViewVisibility(R.id.to_do_secret, View.GONE);
					
						Intent templateIntent = new Intent();						
						// Request code widgetId keeps each widget's template separate, since the
						// empty intents would otherwise compare equal.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), widgetId, templateIntent, 0);

						mViews.setPendingIntentTemplate(R.id.to_do_list, pendingIntent);
	
						Intent toDoIntent = new Intent(getApplicationContext(), TodayWidgetToDoService.class);
						toDoIntent.putExtra("widget_size", 2);
						toDoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						// The adapter intent carries the widget id and a size of 2 for the list
						// service to read.
						mViews.setRemoteAdapter(R.id.to_do_list, toDoIntent);
	
						// Asks the host to reload this widget's list data.
						manager.notifyAppWidgetViewDataChanged(widgetId, R.id.to_do_list);
					
					}else {
						
						mViews.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
						mViews.setViewVisibility(R.id.no_task_view, View.VISIBLE);
						mViews.setViewVisibility(R.id.to_do_secret, View.GONE);
						
						mViews.setViewVisibility(R.id.to_do_list, View.GONE);
						
					}					
					
				}else{

					// Without the to-do app the whole section is hidden, including its divider.
					mViews.setViewVisibility(R.id.to_do_divider, View.GONE);
					mViews.setViewVisibility(R.id.to_do_header_layout, View.GONE);
					mViews.setViewVisibility(R.id.to_do_list, View.GONE);
                    mViews.setViewVisibility(R.id.to_do_secret, View.GONE);
					mViews.setViewVisibility(R.id.no_task_view, View.GONE);

					
				}

			}
			
			// Anniversaries are hidden under the same calendar secret-mode check as the daily
			// view.
			if(mSecretModeFlag == 0 && Utils.isSecretApp(getApplicationContext(), "com.android.calendar")){

				mViews.setOnClickPendingIntent(R.id.anniversary_title_layout, null);
                mViews.setOnClickPendingIntent(R.id.anniversary_no_item_layout, null);
                
				mViews.setViewVisibility(R.id.anniversary_add_button, View.GONE);
				mViews.setViewVisibility(R.id.anniversary_loading_layout, View.GONE);
                mViews.setViewVisibility(R.id.anniversary_list, View.GONE);
				mViews.setViewVisibility(R.id.anniversary_secret, View.VISIBLE);

				mViews.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
				
			}else{
				
				mViews.setViewVisibility(R.id.anniversary_add_button, View.VISIBLE);
				mViews.setViewVisibility(R.id.anniversary_loading_layout, View.GONE);
				
				Intent intentTitleButtonClick 	= new Intent(Intent.ACTION_VIEW);
				intentTitleButtonClick.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");
				intentTitleButtonClick.putExtra("VIEW", "DAY");
				intentTitleButtonClick.setData(Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
				intentTitleButtonClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);				
				PendingIntent pendingIntentTitleButtonClick = PendingIntent.getActivity(getApplicationContext(), 13, intentTitleButtonClick, PendingIntent.FLAG_UPDATE_CURRENT);
	
				mViews.setOnClickPendingIntent(R.id.anniversary_title_layout, null);
                mViews.setOnClickPendingIntent(R.id.anniversary_no_item_layout, null);
				mViews.setOnClickPendingIntent(R.id.anniversary_title_layout, pendingIntentTitleButtonClick);
				mViews.setOnClickPendingIntent(R.id.anniversary_no_item_layout, pendingIntentTitleButtonClick);

				// anniversaryCount from the second phase picks the list or the empty message. The
				// list contents come from TodayWidgetAnniversaryService.
				if(anniversaryCount > 0){
			
					mViews.setViewVisibility(R.id.anniversary_secret, View.GONE);
					mViews.setViewVisibility(R.id.anniversary_list, View.VISIBLE);
					mViews.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
	
					Intent templateIntent = new Intent();						
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), widgetId, templateIntent, 9);
					mViews.setPendingIntentTemplate(R.id.anniversary_list, pendingIntent);
					
					Intent anniversaryIntent = new Intent(getApplicationContext(), TodayWidgetAnniversaryService.class);
					anniversaryIntent.putExtra("widget_size", 1);
					anniversaryIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					mViews.setRemoteAdapter(R.id.anniversary_list, anniversaryIntent);
	
					manager.notifyAppWidgetViewDataChanged(widgetId, R.id.anniversary_list);
				
				}else{
	
					mViews.setViewVisibility(R.id.anniversary_secret, View.GONE);
					mViews.setViewVisibility(R.id.anniversary_list, View.GONE);
					mViews.setViewVisibility(R.id.anniversary_no_item_layout, View.VISIBLE);
					
				}

			}
			
			// Adds the date text, the button intents, the weather query and the daily view bitmap
			// to mViews. It must run after mViews has been created for this widget.
			updateViews(widgetId);
			
			// Full update with every action collected for this widget. The weather callbacks
			// arrive later and send partial updates on top of it.
			manager.updateAppWidget(widgetId, mViews);
			
		}
		
		if(contactsCursor != null)
			contactsCursor.close();
		// Returns Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * Fills the parts of a widget that do not depend on the two counts: the date line, the weather
	 * buttons and query, the add buttons and the schedule bitmap. It writes into the current
	 * mViews and creates a WeatherQueryHandler tied to widgetId. AsyncQueryHandler reports on the
	 * looper of the thread that created it, here the main thread, so those callbacks run only
	 * after onStartCommand returns.
	 */
	private void updateViews(int widgetId) {
		
		final String timeZone = Time.getCurrentTimezone();
        Time today = new Time(timeZone);
        today.setToNow();
        
        StringBuilder b = new StringBuilder(50);
        b.setLength(0);
        final Formatter f = new Formatter(b, Locale.getDefault());
        int flag = 0;

        flag |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        // A range whose start and end are the same instant formats as one date with its weekday,
        // in the default locale and the current timezone.
        String todayString = DateUtils.formatDateRange(this, f, today.toMillis(true), today.toMillis(true), flag, timeZone).toString();
        mViews.setTextViewText(R.id.current_date, todayString);
        
        Intent intentUpdateButtonClick = new Intent(WEATHER_UPDATE_BUTTON_CLICKED);
		// FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent instead of creating
		// another one.
		PendingIntent pendingIntentUpdateButtonClick 	= PendingIntent.getBroadcast(getApplicationContext(), 6, intentUpdateButtonClick, PendingIntent.FLAG_UPDATE_CURRENT);
		mViews.setOnClickPendingIntent(R.id.weather_update_button, pendingIntentUpdateButtonClick);
		
		Intent intentCurrentPositionSettingButtonClick = new Intent(WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED);
		PendingIntent pendingIntentCurrentPositionSettingButtonClick = PendingIntent.getBroadcast(getApplicationContext(), 5, intentCurrentPositionSettingButtonClick, PendingIntent.FLAG_UPDATE_CURRENT);
		mViews.setOnClickPendingIntent(R.id.current_location_setting_button, pendingIntentCurrentPositionSettingButtonClick);


		// Replaces the static handler. Its callbacks apply results to this widget id and to
		// the views mViews holds now.
		mQueryHandler = new WeatherQueryHandler(getContentResolver(), widgetId);
		
		// The loading message stays until a weather callback, or the offline branch below,
		// replaces it.
		mViews.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
		mViews.setViewVisibility(R.id.weather_info_layout, View.GONE);
		
    	// Queries the weather provider only when mobile data or Wi-Fi is up. Offline, the widget
    	// shows the no-weather-info layout with the refresh button.
    	if(hasNetworkConnectivity() == true){
    		
    		// A null projection fetches all columns, but the location stage only checks whether
    		// any row matched.
    		mQueryHandler.startQuery(TOKEN_LOCATION, null, WEATHER_INFO_URI, null, WEATHER_INFO_CURRENT_LOCATION_SELECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS, null);
    		
    	}else{

    		mViews.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
    		mViews.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
			mViews.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
			mViews.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
			mViews.setViewVisibility(R.id.weather_info_layout, View.GONE);
			mViews.setViewVisibility(R.id.weather_no_weather_info_layout, View.VISIBLE);
			
    	}
    	
    	// Opens the calendar's event editor popup with isAnniversary false. The anniversary button
    	// below reuses componentName with isAnniversary true.
    	Intent intentDailyViewEventAddButtonClick = new Intent();
		ComponentName componentName = new ComponentName("com.android.calendar", "com.android.calendar.event.EditAnniPopupActivity");
		intentDailyViewEventAddButtonClick.setComponent(componentName);
		intentDailyViewEventAddButtonClick.putExtra("isAnniversary", false);
		intentDailyViewEventAddButtonClick.putExtra("isByToday", true);
		intentDailyViewEventAddButtonClick.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		
		// Request codes 2 and 4 keep the two editor intents as separate PendingIntents.
		// Intent.filterEquals ignores extras, so without them the two would compare equal and the
		// later one would overwrite the earlier.
		PendingIntent pendingIntentDailyViewEventAddButtonClick = PendingIntent.getActivity(getApplicationContext(), 2, intentDailyViewEventAddButtonClick, PendingIntent.FLAG_UPDATE_CURRENT);

		mViews.setOnClickPendingIntent(R.id.daily_view_event_add_button, pendingIntentDailyViewEventAddButtonClick);
		
        // Draws the schedule into a new bitmap and sets both the bitmap and the daily view
        // visibility on mViews.
        drawDailyView(widgetId);
        
        if(mIsInstalledToDo == true){

            if(!getPackageManager().isSafeMode()){

            	Intent intenToDoAddButtonClick = new Intent(Intent.ACTION_VIEW);
            	intenToDoAddButtonClick.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.QuickTaskAddActivity");
            	intenToDoAddButtonClick.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	PendingIntent pendingIntentToDoAddButtonClick = PendingIntent.getActivity(getApplicationContext(), 3, intenToDoAddButtonClick, PendingIntent.FLAG_UPDATE_CURRENT);

            	mViews.setOnClickPendingIntent(R.id.to_do_task_add_button, pendingIntentToDoAddButtonClick);

            }

	         // This template is added after the per-widget one that onStartCommand may set on the
	         // same list, so in the final RemoteViews it is the one applied last.
	         Intent intentTodo = new Intent();
				
	         PendingIntent pendingIntentTodo = PendingIntent.getBroadcast(getApplicationContext(), 0, intentTodo, 0);
	
	         mViews.setPendingIntentTemplate(R.id.to_do_list, pendingIntentTodo);

        }

        
        Intent intenAniversaryAddButtonClick = new Intent();
		intenAniversaryAddButtonClick.setComponent(componentName);
		intenAniversaryAddButtonClick.putExtra("isAnniversary", true);
		intenAniversaryAddButtonClick.putExtra("isByToday", true);
		intenAniversaryAddButtonClick.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		
		PendingIntent pendingIntenAniversaryAddButtonClick = PendingIntent.getActivity(getApplicationContext(), 4, intenAniversaryAddButtonClick, PendingIntent.FLAG_UPDATE_CURRENT);

		mViews.setOnClickPendingIntent(R.id.anniversary_add_button, pendingIntenAniversaryAddButtonClick);
		
	}
	
	/**
	 * True when either transport is up. Mobile is checked first, and Wi-Fi only when mobile is not
	 * up.
	 */
	private boolean hasNetworkConnectivity() {
		
		if (hasMobileNetworkConnectivity() == true || hasWifiConnectivity() == true) {
			
			return true;
			
		} else {
			
			return false;
		}
	}
	
	//check Mobile Network Connectivity. return true if network is connected, else false.
	private boolean hasMobileNetworkConnectivity() {

		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Both checks allow for getNetworkInfo returning null on a device without that network
		// type.
		boolean isAvailable = mobileNetwork != null && mobileNetwork.isAvailable();
		boolean isConnected = mobileNetwork != null && mobileNetwork.isConnected();

		if (isAvailable && isConnected) {
			
			return true;
			
		} else {
			
			return false;
		}
	}

	//check wifi Connectivity. return true when IP address can get, else false.
	private boolean hasWifiConnectivity() {

		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();

		// A zero IP address means no usable Wi-Fi link. Otherwise the supplicant state must map to
		// OBTAINING_IPADDR or CONNECTED.
		if (info.getIpAddress() != 0) {
			
			if (WifiInfo.getDetailedStateOf(info.getSupplicantState()) == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
				WifiInfo.getDetailedStateOf(info.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED ) {

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Builds the day-schedule bitmap. It loads sizes and colors, fills five event lists from
	 * holidays, contacts and five calendar queries, computes the all-day area height, and then
	 * draws. The helpers called at the end read the fields set here (mTime, mCellHeight,
	 * mAllDayAreaHeight and the lists), so this order must hold. Finally it chooses between the
	 * secret placeholder, the no-event layout and the bitmap.
	 */
	private void drawDailyView(int widgetId) {
		 
		mDailyViewTopMargin = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_top_margin);
		mDailyViewLeftMargin = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_left_margin);
		mDailyViewRightMargin = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_right_margin);
		
		MyWidgetManager.WidgetColor wc = MyWidgetManager.getWidgetValues(getApplicationContext(), widgetId, null);

		// Grid lines, hour labels and guide text all take the widget's text color, or the default
		// text color when there is no per-widget color set.
		if (wc != null) {
			
			mGridLineColor = wc.getText1();
			mHourTextColor = wc.getText1();
			
			mNextEventGuideTextColor = wc.getText1();

		} else {
			
			mGridLineColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
			mHourTextColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
			
			mNextEventGuideTextColor = MyWidgetManager.DEFAULT_TEXT1_COLOR;
			
		}
		
		mEventTextColor = getResources().getColor(R.color.today_widget_daily_view_event_text_color);
		// The hour label suffixes are fixed literals, not resource strings.
		mAmString = "AM";
		mPmString = "PM";

		
		mHoursWidth = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_hours_width);
		
		mHoursTextSize = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_hours_text_size);
		mCellHeight = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_cell_height);
		
		mTime = new Time();
		mTime.timezone = Time.getCurrentTimezone();
		mTime.setToNow();
		

		
		// Drawing surface of 1070 by 650 pixels. Elsewhere, x = 1070 is its right edge and x = 535
		// its horizontal center.
		mDailyViewBitmap = Bitmap.createBitmap(1070, 650, Bitmap.Config.ARGB_8888);
		mDailyViewCanvas.setBitmap(mDailyViewBitmap);
		
		// Rebuilt on every draw. Holidays, contact entries and today's all-day calendar events are
		// appended in that order; drawAllDayArea draws only the first and counts the rest.
		mAllDayEvents = new ArrayList<Event>();
		
		Time timeToday = new Time();
		timeToday.setToNow();
		timeToday.hour = 0;
		timeToday.minute = 0;
		timeToday.second = 0;
		
		Calendar calendarToday = Calendar.getInstance();
		calendarToday.setTimeInMillis(timeToday.normalize(true));
		int[] dateToday = new int[3];
		dateToday[0] = calendarToday.get(Calendar.YEAR);
		dateToday[1] = calendarToday.get(Calendar.MONTH) + 1;
		dateToday[2] = calendarToday.get(Calendar.DAY_OF_MONTH);
		
		String strHolidaySolarToday = HolidayData.getHolidaySolar_ko(getApplicationContext(), dateToday);
    	String strHolidayLunarToday = HolidayData.getHolidayLunar_ko(getApplicationContext(), dateToday);
    	
		// Holidays become all-day events with the holiday id and color, spanning today 00:00 to
		// tomorrow 00:00 local time.
		if(strHolidaySolarToday.length() > 0){
			
			Event event = new Event();
			event.id = CUSTOM_EVENT_ID_HOLIDAY;
			event.title = strHolidaySolarToday;
			event.allDay = true;
			int color = getResources().getColor(R.color.holiday_event_color);
			event.color = color;
			event.startMillis = timeToday.normalize(true);
			event.startDay = Time.getJulianDay(timeToday.normalize(true), timeToday.gmtoff);
			event.startTime = 0;
			
			Time timeEnd = new Time();
			timeEnd.setToNow();
			timeEnd.monthDay ++;
			timeEnd.hour = 0;
			timeEnd.minute = 0;
			timeEnd.second = 0;			
			event.endMillis = timeEnd.normalize(true);
			event.endDay = Time.getJulianDay(timeEnd.normalize(true), timeEnd.gmtoff);
			event.endTime = 1440;
			
			if(event.endDay >= event.startDay){
				
				mAllDayEvents.add(event);
			}
		}
		
		if(strHolidayLunarToday.length() > 0){
			
			Event event2 = new Event();
			event2.id = CUSTOM_EVENT_ID_HOLIDAY;
			event2.title = strHolidayLunarToday;
			event2.allDay = true;
			int color = getResources().getColor(R.color.holiday_event_color);
			event2.color = color;
			event2.startMillis = timeToday.normalize(true);
			event2.startDay = Time.getJulianDay(timeToday.normalize(true), timeToday.gmtoff);
			event2.startTime = 0;
			
			Time timeEnd2 = new Time();
			timeEnd2.setToNow();
			timeEnd2.monthDay ++;
			timeEnd2.hour = 0;
			timeEnd2.minute = 0;
			timeEnd2.second = 0;			
			event2.endMillis = timeEnd2.normalize(true);
			event2.endDay = Time.getJulianDay(timeEnd2.normalize(true), timeEnd2.gmtoff);
			event2.endTime = 1440;
			
			if(event2.endDay >= event2.startDay){
				
				mAllDayEvents.add(event2);
			}
			
		}
		
		String currentTimeZone = Time.getCurrentTimezone();
		Time timeFirst = new Time(currentTimeZone);
		timeFirst.setToNow();
		
		timeFirst.hour = 0;
		timeFirst.minute = 0;
		timeFirst.second = 0;
		
		int startDay = Time.getJulianDay(timeFirst.toMillis(true), timeFirst.gmtoff);
		
		int endDay = startDay;
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(timeFirst.normalize(true));
	    int[] date = new int[3];
	    
	    // Same three-pass contact scan as in onStartCommand. Here each match becomes an Event with
	    // a type label and the contact anniversary color, and it is added to mAllDayEvents when it
	    // overlaps today.
	    for(int ii = 0; ii < 3; ii++){
	    	
	    	date[0] = calendar.get(Calendar.YEAR);
		    date[1] = calendar.get(Calendar.MONTH) + 1;
		    date[2] = calendar.get(Calendar.DAY_OF_MONTH);

		    SkyLunarDate tempLunarDate = new SkyLunarDate();
			tempLunarDate.solarYear		= (short)date[0];
			tempLunarDate.solarMonth	= (byte)date[1];
			tempLunarDate.solarDay		= (byte)date[2];
			SkyLunarDateConvert.convertDate(tempLunarDate, true);
		    
		    String strFilterContactSolar = null;
		    
			if(date[1] > 9){
				
				if(date[2] > 9){
	
					strFilterContactSolar = "*-" + date[1] + "-" + date[2] + "*";
					
				}else{
					
					strFilterContactSolar = "*-" + date[1] + "-0" + date[2] + "*";
				}
				
			}else{
				
				if(date[2] > 9){
	
					strFilterContactSolar = "*-0" + date[1] + "-" + date[2] + "*";
	
				}else{
	
					strFilterContactSolar = "*-0" + date[1] + "-0" + date[2] + "*";
	
				}
				
			}
			
			String strFilterContactLunar = null;

			if(tempLunarDate.lunarMonth > 9){
				
				if(tempLunarDate.lunarDay > 9){
	
					strFilterContactLunar = "*-" + tempLunarDate.lunarMonth + "-" + tempLunarDate.lunarDay + "*";
					
				}else{
					
					strFilterContactLunar = "*-" + tempLunarDate.lunarMonth + "-0" + tempLunarDate.lunarDay + "*";
				}	
			
			}else{
				
				if(tempLunarDate.lunarDay > 9){
	
					strFilterContactLunar = "*-0" + tempLunarDate.lunarMonth + "-" + tempLunarDate.lunarDay + "*";
	
				}else{
	
					strFilterContactLunar = "*-0" + tempLunarDate.lunarMonth + "-0" + tempLunarDate.lunarDay + "*";
	
				}
				
			}
			
		    Cursor contactsCursor = null;
		    
			try {
			    
				contactsCursor = getContentResolver().query(CONTACTS_ANNIVERSARY_CONTENT_URI, CONTACTS_ANNIVERSARY_PROJECTION, CONTACTS_ANNIVERSARY_SELECTION, new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, strFilterContactSolar, "vnd.almero.cursor.item/lunar_event", strFilterContactLunar}, CONTACTS_ANNIVERSARY_SORT_ORDER);
		    
			} catch (Exception e) {
				
				Log.e(TAG, "contacts anniversary query error!!!");
			}
			
			if(contactsCursor != null){
		   	
		    	try {
					
		    		while(contactsCursor.moveToNext()) {
		    			
		    			Event event = new Event();
		    	        String name = contactsCursor.getString(INDEX_DISPLAY_NAME);
		    	        String startDate = contactsCursor.getString(INDEX_START_DATE);
		    	        int type = contactsCursor.getInt(INDEX_TYPE);
		    	        int lunarFlag = contactsCursor.getInt(INDEX_LUNAR_FLAG);
		    	        String contactsAnniversaryCustomLabel = contactsCursor.getString(INDEX_LABEL);
		    	        
		    	        // Unlike the counting scan, this one skips a row with an empty date
		    	        // entirely.
		    	        if(!TextUtils.isEmpty(startDate)) {
		    	        	
		    	        	// The title is the contact name plus a label for the type. Custom and
		    	        	// unlisted types use the row's own label text.
		    	        	if(type == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY){
		    	        		
		    	        		event.id = CUSTOM_EVENT_ID_CONTACT_BIRTHDAY;
		    	        		
		    	        		event.title = name + " " + getResources().getString(R.string.contacts_anniversary_birthday);
		    	        		
		    	        		
		    	        	}else if(type == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY){
		    	        		
		    	        		event.id = CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY;
		    	        		
		    	        		event.title = name + " " + getResources().getString(R.string.contacts_anniversary_anniversary);
		    	        		
		    	        		
		    	        	}else if(type == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_OTHER){
		    	        		
		    	        		event.id = CUSTOM_EVENT_ID_CONTACT_OTHER;
		    	        		
		    	        		event.title = name + " " + getResources().getString(R.string.contacts_anniversary_other);
		    	        		
		    	        	}else{
		    	        		
		    	        		event.id = CUSTOM_EVENT_ID_CONTACT_CUSTOM;
		    	        		
		    	        		event.contactsAnniveraryCustomLabel = contactsAnniversaryCustomLabel;
		    	        		
		    	        		event.title = name + " " + event.contactsAnniveraryCustomLabel;
		    	        		
		    	        	}
		    	        
		    	        	event.allDay = true;
		    			
		    				int color = getResources().getColor(R.color.contact_anniversary_color);
		    				event.color = color;
		    			
		    				if(startDate.charAt(0) == '-'){

		    					startDate = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).replace(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), "1970") + startDate.substring(1);

		    				}
		    			
		    				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    				Date dateContacts = new Date();
		    				Calendar calendar2 = Calendar.getInstance();
		    				calendar2.clear();
		    			
		    				try {
		    			
		    			    	dateContacts  = sdf.parse(startDate);
		    			    
		    			    	calendar2.setTimeInMillis(dateContacts.getTime());
		    			    
		    			    	int year1 = calendar2.get(Calendar.YEAR);
		    			    
		    			    	int month1 = calendar2.get(Calendar.MONTH) + 1;
		    			    					    			    
		    			    	if(date[0] < year1){
		    			    	
		    			    		continue;

		    			    	}else if((lunarFlag == 1 || lunarFlag == 2) && date[0] == year1 && date[1] < month1){
		    			    	
		    			    		continue;
		    			    	
		    			    	}
		    			    
		    			    	if(lunarFlag == 1 || lunarFlag == 2){
		    			    	
		    			    		if(date[0] > tempLunarDate.lunarYear){
		    			    		
		    			    			calendar2.set(Calendar.YEAR, date[0] - 1);
									
									}else{

										calendar2.set(Calendar.YEAR, date[0]);
									
									} 			    	
		    			    	
		    					}else{
		    					
		    						calendar2.set(Calendar.YEAR, date[0]);
		    					
		    					}
		    		
		    				} catch (ParseException e) {
		    			    	continue;
		    				}
		    			
		    				Time time1 = new Time();
		    				time1.timezone = "UTC";
		    			
		    				if(lunarFlag == 1 || lunarFlag == 2){
		    				
		    					if(type == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY){
		    					
			    					SkyLunarDate lunar = new SkyLunarDate();
			    				
			    					if(lunarFlag == 1){
			    					
			    						if(tempLunarDate.isLeapMonth){
			    						
			    							continue;
			    						
			    						}else{
			    						
			    							lunar.lunarYear = (short)calendar2.get(Calendar.YEAR);
					    					lunar.lunarMonth = (byte)(calendar2.get(Calendar.MONTH) + 1);
					    					lunar.lunarDay = (byte)calendar2.get(Calendar.DAY_OF_MONTH);
					    					lunar.isLeapMonth = false;
					    					SkyLunarDateConvert.convertDate(lunar, false);
			    						}
				    				
			    					}else {
			    					
			    						if(tempLunarDate.isLeapMonth){
			    						
			    							lunar.lunarYear = (short)calendar2.get(Calendar.YEAR);
					    					lunar.lunarMonth = (byte)(calendar2.get(Calendar.MONTH) + 1);
					    					lunar.lunarDay = (byte)calendar2.get(Calendar.DAY_OF_MONTH);
					    					lunar.isLeapMonth = true;
					    					SkyLunarDateConvert.convertDate(lunar, false);
					    				
			    						}else{
			    						
			    							continue;
			    						}
			    					
				    				
			    					}
			    				
			    					time1.year = lunar.solarYear;
			    					time1.month = lunar.solarMonth - 1;
			    					time1.monthDay = lunar.solarDay;
			    					time1.hour = 0;
			    					time1.minute = 0;
			    					time1.second = 0;
			    				
			    					event.startMillis = time1.normalize(true);
			    				
			    					calendar2.set(lunar.solarYear, lunar.solarMonth - 1, lunar.solarDay);
			    				
								}else{
								
									continue;
								}  			    				
		    				
		    				}else{
		    				
		    					time1.year = calendar2.get(Calendar.YEAR);
		    					time1.month = calendar2.get(Calendar.MONTH);
		    					time1.monthDay = calendar2.get(Calendar.DAY_OF_MONTH);
		    					time1.hour = 0;
		    					time1.minute = 0;
		    					time1.second = 0;
		    				
		    					event.startMillis = time1.normalize(true);
		    				
		    				}
		    			
		    				calendar2.add(Calendar.DAY_OF_MONTH, 1);

	    					time1.year = calendar2.get(Calendar.YEAR);
	    					time1.month = calendar2.get(Calendar.MONTH);
	    					time1.monthDay = calendar2.get(Calendar.DAY_OF_MONTH);
	    				
	    					event.endMillis = time1.normalize(true);
	    				
	    					event.startTime = 0;
		    				event.endTime = (1440);
	    				
	    					Time t = new Time();
	    					t.timezone = "UTC";
	    					t.set(event.startMillis);
	    					event.startDay = Time.getJulianDay(event.startMillis, t.gmtoff);
	    					t.set(event.endMillis);
	    					event.endDay = Time.getJulianDay(event.endMillis, t.gmtoff);
	    					if (t.hour * 60 + t.minute == 0 && event.endDay > event.startDay) {
	    						event.endDay--;
	    					}
	    				
	    					// Tests overlap with today only, since startDay and endDay are both
	    					// today's Julian day here.
	    					if(event.startDay <= endDay && event.endDay >= startDay){
	    					
	    						mAllDayEvents.add(event);
	    					
	    					}
		    	        }
		    	    }
		    		
		    	}finally {
		    		
		    		if (contactsCursor != null) {
		    			
		    			contactsCursor.close();
		    		}
		    	}
			}
		    
		    calendar.add(Calendar.DAY_OF_MONTH, 1);

	    }
	 	
	 	Cursor cursor = null;
    	
    	try{
    		
     		Time t = new Time();
    		t.set(System.currentTimeMillis());
    		long startTimeMillis = 0;
    		long endTimeMillis = 0;
    		
    		// Picks a six-hour window to match the six hour rows. From 20:00 on it is fixed at
    		// 18:00:01 to 23:59:59; otherwise it starts at the previous hour.
    		if(t.hour <= 23 && (t.hour + 5) > 24){
    			
    			t.hour = 18;
    		    t.minute = 0;
    		    t.second = 1;
    		    
    			startTimeMillis = t.normalize(true);
    			
    			t.hour = 23;
				t.minute = 59;
				t.second = 59;
				
				endTimeMillis = t.normalize(true);
				
    		}else{
    			
    			Time time = new Time();
    			time.set(System.currentTimeMillis());
    			
				// Worked cases: at 14:30, hour becomes 13, giving 13:00:01 to 18:59:59. At 00:30,
				// hour -1 normalizes to 23:00:01 the day before, and 23 + 5 = 28 then normalizes
				// to 04:59:59 today. normalize updates the fields, so the second step adds to the
				// corrected hour.
				time.hour--;
			    time.minute = 0;
			    time.second = 1;
			    
				startTimeMillis = time.normalize(true);
				
				time.hour = time.hour + 5;
				time.minute = 59;
				time.second = 59;
				
				endTimeMillis = time.normalize(true);
			        	    			
    		}
            
            Uri instanceUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI,
                    String.format("%d/%d", startTimeMillis, endTimeMillis));
            
    		String selection = null;
    		
            String sortOrder = "begin ASC";
    		
    		// No selection, so every instance overlapping the window is returned, sorted by start.
    		cursor = getContentResolver().query(instanceUri, EVENT_PROJECTION, selection, null, sortOrder);
    		
    	} catch (Exception e) {
			
			Log.e(TAG, "event query error!!!");
			
		}
    	
    	ArrayList<Event> events = new ArrayList<Event>();
    	
    	if (cursor != null) {

    		if(cursor.getCount() > 0){
        			
   			  while (cursor.moveToNext()) {
   				  
   				  Event event;
    				
   				  event = new Event();
    				
	        			// Each row becomes an Event, with its days, minutes and millis copied from
	        			// the instance columns.
	        			event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));

	        			event.setColor(cursor.getInt(PROJECTION_COLOR_INDEX));
	        			
	        			event.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
	        			
	        			// Blank or missing titles get a placeholder string, so later title reads
	        			// and layouts get text instead of null.
	        			if(event.getTitle() == null || event.getTitle().trim().equals("")) {
		    				
	        				event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
		    			}

	        			event.setLocation(cursor.getString(PROJECTION_LOCATION_INDEX));
	        			
	        			int allDayInteger = cursor.getInt(PROJECTION_ALL_DAY_INDEX);
	        			
	        			event.setAllDay(allDayInteger != 0);
	        			
	        			event.setStartDay(cursor.getInt(PROJECTION_START_DAY_INDEX));
	        			
	        			event.setEndDay(cursor.getInt(PROJECTION_END_DAY_INDEX));
	        			
	        			event.setStartTime(cursor.getInt(PROJECTION_START_MINUTE_INDEX));
	        			
	        			event.setEndTime(cursor.getInt(PROJECTION_END_MINUTE_INDEX));
	        			
	        			event.setStartMillis(cursor.getLong(PROJECTION_BEGIN_INDEX));
	        			
	        			event.setEndMillis(cursor.getLong(PROJECTION_END_INDEX));
	        			
	        			String description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
	                    
	        			if (description != null) {
	        				
	        				DescriptionInfo info = new DescriptionInfo();
	        				
	        				// A non-null description is parsed for a sticker name, which
	        				// drawSticker draws later; other events keep the Event default.
	        				StickerInfo.getInstance().getDescriptionInfo(description, info);
	        				
	        				event.sticker = info.getSticker();
	        			}
	        			
	        			events.add(event);
        			}

   			  }
    			
   			  cursor.close();
      	}
    	
    	cursor = null;
    	
    	try{
    		
     		// Whole local day, 00:00:01 to 23:59:59. Only rows drawn as all-day that also cover
     		// today are kept from this query.
     		Time tAll = new Time();
    		tAll.set(System.currentTimeMillis());
    		long startAll = 0;
    		long endAll = 0;
    		
    		tAll.set(System.currentTimeMillis());
			tAll.hour = 0;
		    tAll.minute = 0;
		    tAll.second = 1;
		    
			startAll = tAll.normalize(true);
			
			tAll.hour = 23;
			tAll.minute = 59;
			tAll.second = 59;
			
			endAll = tAll.normalize(true);
    		
            Uri instanceUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI,
                    String.format("%d/%d", startAll, endAll));
            
			String selection = null;

            String sortOrder = "begin ASC";
    		
    		cursor = getContentResolver().query(instanceUri, EVENT_PROJECTION, selection, null, sortOrder);
    		
    	} catch (Exception e) {
			
			Log.e(TAG, "event query error!!!");
			
		}
    	
    	ArrayList<Event> allDayEvents = new ArrayList<Event>();
    	
    	if (cursor != null) {
    		
    		if(cursor.getCount() > 0){
        			
   			  while (cursor.moveToNext()) {
   				  
   				  Event event;
    				
   				  event = new Event();
    				
	        			event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));

	        			// Unlike the other queries, this one passes the color through
	        			// Utils.getDisplayColorFromColor.
	        			event.setColor(Utils.getDisplayColorFromColor(cursor.getInt(PROJECTION_COLOR_INDEX)));
	        			
	        			event.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
	        			
	        			if(event.getTitle() == null || event.getTitle().trim().equals("")) {
		    				
	        				event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
		    			}

	        			event.setLocation(cursor.getString(PROJECTION_LOCATION_INDEX));
	        			
	        			int allDayInteger = cursor.getInt(PROJECTION_ALL_DAY_INDEX);
	        			
	        			event.setAllDay(allDayInteger != 0);
	        			
	        			event.setStartDay(cursor.getInt(PROJECTION_START_DAY_INDEX));
	        			
	        			event.setEndDay(cursor.getInt(PROJECTION_END_DAY_INDEX));
	        			
	        			event.setStartTime(cursor.getInt(PROJECTION_START_MINUTE_INDEX));
	        			
	        			event.setEndTime(cursor.getInt(PROJECTION_END_MINUTE_INDEX));
	        			
	        			event.setStartMillis(cursor.getLong(PROJECTION_BEGIN_INDEX));
	        			
	        			event.setEndMillis(cursor.getLong(PROJECTION_END_INDEX));
	        			
	        			String description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
	                    
	        			if (description != null) {
	        				
	        				DescriptionInfo info = new DescriptionInfo();
	        				
	        				StickerInfo.getInstance().getDescriptionInfo(description, info);
	        				
	        				event.sticker = info.getSticker();
	        			}
	        			
	        			allDayEvents.add(event);
        			}

   			  }
    			
   			  cursor.close();
      	}

    	// Timed events for the hour grid: the rows from the window query that are not drawn as
    	// all-day.
    	mEvents = new ArrayList<Event>();
    	
    	if (events != null) {
    		
    		for (Event event : events) {
    			
    			if(!event.drawAsAllday()){
    				
    				mEvents.add(event);
    			}
          }
    		
    		// Minimum event duration equal to MIN_EVENT_HEIGHT pixels, with mCellHeight / 60
    		// pixels per minute. With a 90-pixel cell that is 1.5 pixels per minute, so 24 pixels
    		// make 16 minutes, or 960000 ms.
    		long minimumDurationMillis = (long)(MIN_EVENT_HEIGHT * DateUtils.MINUTE_IN_MILLIS / (mCellHeight / 60.0f));
    		Event.computePositions(mEvents, minimumDurationMillis);
        }
    	
    	if (allDayEvents != null) {
    		
    		Time time = new Time();
    		time.set(System.currentTimeMillis());
			time.hour = 0;
		    time.minute = 0;
		    time.second = 0;
    		
		    // Today's local Julian day. An all-day row is kept when it starts on or before today
		    // and ends on or after it.
		    int todayJuliandDay = Time.getJulianDay(time.normalize(true), time.gmtoff);
    			
    		for (Event event : allDayEvents) {   				
    				
    			if (event.drawAsAllday()) {
        				
        			int startDayDiff = event.startDay - todayJuliandDay;
        			int endDayDiff = event.endDay - todayJuliandDay;
        				
        			if (startDayDiff <= 0 && endDayDiff >= 0 ) {
        					
        				mAllDayEvents.add(event);
        			}
        				
    			}
    		}
        }
    	
    	Cursor cursorB = null;
    	ArrayList<Event> todayEvents = new ArrayList<Event>();
		Time timeToday2 = new Time();
		timeToday2.set(System.currentTimeMillis());
		
		// Before 19:00, also fetches today's events after the six-hour window, from five hours
		// ahead until midnight; at 14:30 that is 19:00:01 to 23:59:59. From 19:00 on, the window
		// already reaches the end of the day and this list stays empty.
		if(timeToday2.hour < 19){
    	
			try{
	
				timeToday2.hour += 5;
				timeToday2.minute = 0;
				timeToday2.second = 1;
				
				long startTimeMillis = timeToday2.normalize(true);
				
				timeToday2.hour = 23;
				timeToday2.minute = 59;
				timeToday2.second = 59;
				
				long endTimeMillis = timeToday2.normalize(true);
				
	            Uri instanceUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI,
	                    String.format("%d/%d", startTimeMillis, endTimeMillis));
	            
				String selection = null;
	
	            String sortOrder = "begin ASC";
	    		
	            cursorB = getContentResolver().query(instanceUri, EVENT_PROJECTION, selection, null, sortOrder);
	    		
	    		
		    	if (cursorB != null && cursorB.getCount() > 0) {
		    		
		   			  while (cursorB.moveToNext()) {
		   				  
		   				  Event event;
		   				  
		   				  event = new Event();
		    				
		   				  event.setId(cursorB.getLong(PROJECTION_EVENT_ID_INDEX));

		   				  event.setColor(cursorB.getInt(PROJECTION_COLOR_INDEX));
		    			
		   				  event.setTitle(cursorB.getString(PROJECTION_TITLE_INDEX));
		    			
		   				  if(event.getTitle() == null || event.getTitle().trim().equals("")) {
		    				
		   					  event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
		   				  }
		    			
		   				  event.setLocation(cursorB.getString(PROJECTION_LOCATION_INDEX));
		    			
		   				  int allDayInteger = cursorB.getInt(PROJECTION_ALL_DAY_INDEX);
		   				  event.setAllDay(allDayInteger != 0);
		    			
		   				  event.setStartDay(cursorB.getInt(PROJECTION_START_DAY_INDEX));
		    			
		   				  event.setEndDay(cursorB.getInt(PROJECTION_END_DAY_INDEX));
		    			
		   				  event.setStartTime(cursorB.getInt(PROJECTION_START_MINUTE_INDEX));
		    			
		   				  event.setEndTime(cursorB.getInt(PROJECTION_END_MINUTE_INDEX));
		    			
		   				  event.setStartMillis(cursorB.getLong(PROJECTION_BEGIN_INDEX));
		    			
		   				  event.setEndMillis(cursorB.getLong(PROJECTION_END_INDEX));
		   				  
		   				  todayEvents.add(event);
		   			  }
						
		    	}
	    		
			} catch (Exception e) {
				
				Log.e(TAG, "today event query error!!!");
				
			}finally {	    		
			    		
				if (cursorB != null) {
						    			
					cursorB.close();
				}
			}
    	
		}
    	
    	
		// mTodayEvents holds every later-today row; the all-day and timed lists split the same
		// rows.
		mTodayEvents = new ArrayList<Event>();
		mTodayAllDayEvents = new ArrayList<Event>();
		mTodayNotAllDayEvents = new ArrayList<Event>();
		
        for (Event event : todayEvents) {
        	
        	mTodayEvents.add(event);
        	
			if(event.drawAsAllday()){
				
				mTodayAllDayEvents.add(event);
				
			}else{
				
				mTodayNotAllDayEvents.add(event);
				
			}

        }
        
        Cursor cursorC = null;
    	ArrayList<Event> tomorrowEvents = new ArrayList<Event>();
    	
    	// Declared outside the try so the tomorrow loop can read it after the query. By then it
    	// holds tomorrow at 23:59:59.
    	Time t3 = new Time();
    	
		try{
    		
    		t3.set(System.currentTimeMillis());
    		long startTimeMillis = 0;
    		long endTimeMillis = 0;
    		
			t3.set(System.currentTimeMillis());
			// Tomorrow as a whole day; normalize rolls over month and year ends.
			t3.monthDay = t3.monthDay + 1;
			t3.hour = 0;
		    t3.minute = 0;
		    t3.second = 1;
		    
			startTimeMillis = t3.normalize(true);
			
			t3.hour = 23;
			t3.minute = 59;
			t3.second = 59;
			
			endTimeMillis = t3.normalize(true);
    		
            Uri instanceUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI,
                    String.format("%d/%d", startTimeMillis, endTimeMillis));
            
			String selection = null;

            String sortOrder = "begin ASC";
    		
            cursorC = getContentResolver().query(instanceUri, EVENT_PROJECTION, selection, null, sortOrder);
    		
    		if (cursorC != null) {
    			
   			  while (cursorC.moveToNext()) {
   				  
   				  Event event;
   				  
   				  event = new Event();
    				
   				  event.setId(cursorC.getLong(PROJECTION_EVENT_ID_INDEX));

   				  event.setColor(cursorC.getInt(PROJECTION_COLOR_INDEX));
    			
   				  event.setTitle(cursorC.getString(PROJECTION_TITLE_INDEX));
    			
   				  if(event.getTitle() == null || event.getTitle().trim().equals("")) {
    				
   					  event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
   				  }
    			
   				  event.setLocation(cursorC.getString(PROJECTION_LOCATION_INDEX));
    			
   				  int allDayInteger = cursorC.getInt(PROJECTION_ALL_DAY_INDEX);
   				  event.setAllDay(allDayInteger != 0);
    			
   				  event.setStartDay(cursorC.getInt(PROJECTION_START_DAY_INDEX));
    			
   				  event.setEndDay(cursorC.getInt(PROJECTION_END_DAY_INDEX));
    			
   				  event.setStartTime(cursorC.getInt(PROJECTION_START_MINUTE_INDEX));
    			
   				  event.setEndTime(cursorC.getInt(PROJECTION_END_MINUTE_INDEX));
    			
   				  event.setStartMillis(cursorC.getLong(PROJECTION_BEGIN_INDEX));
    			
   				  event.setEndMillis(cursorC.getLong(PROJECTION_END_INDEX));
   				  
   				  tomorrowEvents.add(event);

   			  }
    			
    		}
    		
    	} catch (Exception e) {
			
			Log.e(TAG, "tomorrow event query error!!!");
			
		}finally {	    		
    		
    		if (cursorC != null) {
    			
    			cursorC.close();
    		}
		}
		
		mTomorrowEvents = new ArrayList<Event>();
		mTomorrowAllDayEvents = new ArrayList<Event>();
		mTomorrowNotAllDayEvents = new ArrayList<Event>();
		
        for (Event event : tomorrowEvents) {
        	
			if(event.drawAsAllday()){
				
				int tomDay = Time.getJulianDay(t3.toMillis(false), mTime.gmtoff);
					
				// The four cases reduce to tomDay <= event.startDay && tomDay <= event.endDay.
				// Here t3 holds tomorrow 23:59:59, so tomDay is tomorrow's Julian day.
				if((tomDay < event.startDay && tomDay == event.endDay)||
					(tomDay < event.startDay && tomDay < event.endDay)||
					(tomDay == event.startDay && tomDay == event.endDay)||
					(tomDay == event.startDay && tomDay < event.endDay)){
					
					mTomorrowEvents.add(event);
				}
				
				// Every all-day row of tomorrow's query goes into this list, whether or not it was
				// added to mTomorrowEvents above. The guide text falls back to this list when
				// tomorrow has no timed event.
				mTomorrowAllDayEvents.add(event);
				
			}else{
				
				// Timed rows always count toward tomorrow.
				mTomorrowEvents.add(event);
				
				mTomorrowNotAllDayEvents.add(event);
				
			}
				
        }
        
        Cursor cursorD = null;
    	ArrayList<Event> afterTomorrowEvents = new ArrayList<Event>();
    	
		try{
    		
     		Time t4 = new Time();
    		t4.set(System.currentTimeMillis());
    		long startTimeMillis = 0;
    		long endTimeMillis = 0;
    		
			t4.set(System.currentTimeMillis());
			// Covers three months from the day after tomorrow. Starting on day 10 of a month, the
			// window runs from day 12 at 00:00:01 to day 12 three months later at 23:59:59.
			t4.monthDay = t4.monthDay + 2;
			t4.hour = 0;
		    t4.minute = 0;
		    t4.second = 1;
		    
			startTimeMillis = t4.normalize(true);
			
			t4.month = t4.month + 3;
			t4.hour = 23;
			t4.minute = 59;
			t4.second = 59;
			
			endTimeMillis = t4.normalize(true);
    		
            Uri instanceUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI,
                    String.format("%d/%d", startTimeMillis, endTimeMillis));
            
			String selection = null;

            String sortOrder = "begin ASC";
    		
            cursorD = getContentResolver().query(instanceUri, EVENT_PROJECTION, selection, null, sortOrder);
    		
    		if (cursorD != null) {
    			
   			  while (cursorD.moveToNext()) {
   				  
   				  Event event;
   				  
   				  event = new Event();
    				
   				  event.setId(cursorD.getLong(PROJECTION_EVENT_ID_INDEX));

   				  event.setColor(cursorD.getInt(PROJECTION_COLOR_INDEX));
    			
   				  event.setTitle(cursorD.getString(PROJECTION_TITLE_INDEX));
    			
   				  if(event.getTitle() == null || event.getTitle().trim().equals("")) {
    				
   					  event.setTitle(getResources().getString(R.string.daily_view_no_event_title));
   				  }
    			
   				  event.setLocation(cursorD.getString(PROJECTION_LOCATION_INDEX));
    			
   				  int allDayInteger = cursorD.getInt(PROJECTION_ALL_DAY_INDEX);
   				  event.setAllDay(allDayInteger != 0);
    			
   				  event.setStartDay(cursorD.getInt(PROJECTION_START_DAY_INDEX));
    			
   				  event.setEndDay(cursorD.getInt(PROJECTION_END_DAY_INDEX));
    			
   				  event.setStartTime(cursorD.getInt(PROJECTION_START_MINUTE_INDEX));
    			
   				  event.setEndTime(cursorD.getInt(PROJECTION_END_MINUTE_INDEX));
    			
   				  event.setStartMillis(cursorD.getLong(PROJECTION_BEGIN_INDEX));
    			
   				  event.setEndMillis(cursorD.getLong(PROJECTION_END_INDEX));
   				  
   				  afterTomorrowEvents.add(event);

   			  }
    			
    		}
    		
    	} catch (Exception e) {
			
			Log.e(TAG, "after tomorrow event query error!!!");
			
		}finally {	    		
    		
    		if (cursorD != null) {
    			
    			cursorD.close();
    		}
		}
		
		mAfterTomorrowEvents = new ArrayList<Event>();
		mAfterTomorrowAllDayEvents = new ArrayList<Event>();
		mAfterTomorrowNotAllDayEvents = new ArrayList<Event>();
		
        for (Event event : afterTomorrowEvents) {
        	
        	mAfterTomorrowEvents.add(event);
        	
			if(event.drawAsAllday()){
				
				mAfterTomorrowAllDayEvents.add(event);
				
			}else{
				
				mAfterTomorrowNotAllDayEvents.add(event);
				
			}

        }
	    
	    // Used by drawEvents to turn event times into rectangles, with the same minimum height and
	    // hour height as the grid.
	    mEventGeometry = new EventGeometry();
        mEventGeometry.setMinEventHeight(MIN_EVENT_HEIGHT);
        mEventGeometry.setHourHeight(mCellHeight);
        
        Paint p = new Paint();
        
        Rect r = new Rect();
        	    
	    // Room for one all-day row, plus a second row for the "+N" text when there are more; three
	    // events still take 100 pixels.
	    if(mAllDayEvents.size() <= 1 ){
		    
			mAllDayAreaHeight = ALL_DAY_EVENT_RECT_HEIGHT * mAllDayEvents.size();
		    
	    }else{
	    	
	    	mAllDayAreaHeight = ALL_DAY_EVENT_RECT_HEIGHT + ALL_DAY_EVENT_RECT_HEIGHT;
	    }
		
	    // Drawn only when there is at least one all-day event, since the area has no height
	    // otherwise.
	    if (mAllDayEvents.size() > 0){
	    	
	    	drawAllDayArea(r, mDailyViewCanvas, p);	
	    }

    	// The grid is drawn in every case. It also writes the next-event guide text when today has
    	// no all-day event and no event in the window.
    	drawGridBackground(r, mDailyViewCanvas, p);
    	
    	// With no events in any list, nothing more is drawn here, and the no-event layout is shown
    	// below instead.
    	if(mAllDayEvents.size() != 0 || mEvents.size() != 0 || mTodayEvents.size() != 0 || mTomorrowEvents.size() != 0 || mAfterTomorrowEvents.size() != 0){
    		
    		// Only future days have events. Instead of hour labels and rectangles, a centered "no
    		// event today" line sits at half the grid height, plus a tomorrow count line at two
    		// thirds when tomorrow has events. With a 90-pixel cell those y values are 270 and
    		// 360.
    		if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 && (mTomorrowEvents.size() > 0 || mAfterTomorrowEvents.size() > 0))
    			
    		{
				Paint pp = new Paint();
				
				pp.setTextSize(getResources().getDimensionPixelSize(R.dimen.daily_view_next_event_guide_text_size));
				pp.setColor(mNextEventGuideTextColor);
				pp.setTextAlign(Paint.Align.CENTER);
				pp.setAntiAlias(true);
				
				mDailyViewCanvas.drawText(getString(R.string.daily_view_today_no_event_message), 535, mCellHeight * DAILY_VIEW_HOUR_RANGE / 2, pp);
				
				if(mTomorrowEvents.size() > 0){
					
					mDailyViewCanvas.drawText(getString(R.string.daily_view_tomorrow_event_guide_message, mTomorrowEvents.size()), 535, mCellHeight * DAILY_VIEW_HOUR_RANGE / 3 * 2, pp);
					
				}
				
    		}else{
    		
    		
    			// Normal case: hour labels, timed events and the time line drawn over the grid.
    			drawHours(r, mDailyViewCanvas, p);
    			
    			// Today's local Julian day, passed to computeEventRect to place events of that
    			// date.
    			drawEvents(Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff), 0, mDailyViewCanvas, p);
        		
    			// Drawn last, so the time line lies over the event rectangles.
    			drawCurrentTimeLine(r, mDailyViewCanvas, p);
    		}
    	}
    	
	    // Secret mode is read again here, so the final visibility reflects the property at draw
	    // time.
	    String moelName = Build.MODEL.toString();
        
        boolean is890Variant = moelName.contains("890");
        
        if(is890Variant){

        	mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);

        }else{
        	
        	mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);

        }
        
        // Same condition as in onStartCommand: the calendar secret placeholder replaces the daily
        // view and its add button.
        if(mSecretModeFlag == 0 && Utils.isSecretApp(getApplicationContext(), "com.android.calendar")){
        	
			mViews.setViewVisibility(R.id.daily_view_event_add_button, View.GONE);
			mViews.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
   			mViews.setViewVisibility(R.id.daily_view_no_event_layout, View.GONE);
			mViews.setViewVisibility(R.id.daily_view, View.GONE);
			mViews.setViewVisibility(R.id.daily_view_secret, View.VISIBLE);
	        
	     }else{
	     
	    	 mViews.setViewVisibility(R.id.daily_view_event_add_button, View.VISIBLE);
    		 mViews.setViewVisibility(R.id.daily_view_loading_message_layout, View.GONE);
    		 
		     // With all five lists empty, the no-event layout replaces the bitmap, and the bitmap
		     // is not sent.
		     if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 && mTomorrowEvents.size() == 0 && mAfterTomorrowEvents.size() == 0){
	    		 
	    		 //show layout message
	    		 mViews.setViewVisibility(R.id.daily_view_no_event_layout, View.VISIBLE);
	    		 mViews.setViewVisibility(R.id.daily_view, View.GONE);
	    		 
	    	 }else{
	    		 
	    		 mViews.setViewVisibility(R.id.daily_view_no_event_layout, View.GONE);
	    		 mViews.setViewVisibility(R.id.daily_view, View.VISIBLE);
	    		 // Sends the drawn bitmap to the widget as part of this RemoteViews.
	    		 mViews.setImageViewBitmap(R.id.daily_view, mDailyViewBitmap);
	    	 }
		     
	     }

	}
    
    /**
     * Draws a separator line at the top margin and the first all-day event as a full-width row.
     * Any others are only counted in a "+N" line beneath it.
     */
    private void drawAllDayArea(Rect r, Canvas canvas, Paint p) {
		
		p.setColor(mGridLineColor);
		p.setAntiAlias(true);

		// Separator at the top margin, across the full bitmap width.
		canvas.drawLine(0, mDailyViewTopMargin, 1070, mDailyViewTopMargin, p);
		
		
		Time t = new Time();
		t.timezone = Time.getCurrentTimezone();
		t.setToNow();
		// Today's local Julian day. firstDay and lastDay are equal, so the clamping below limits
		// each event to today.
		int firstDay = Time.getJulianDay(t.toMillis(false), t.gmtoff);
		
		int lastDay = firstDay + 1 - 1;
		
		
		mLayouts = new StaticLayout[mAllDayEvents.size()];
		
        for (int ii = 0; ii < mAllDayEvents.size(); ++ii){
        	
        	// Only index 0 gets a rectangle: left mHoursWidth + 1, top mDailyViewTopMargin + 1,
        	// right 1069, bottom top + 49.
        	if(ii < 1){
        	
        		Event event = mAllDayEvents.get(ii);
        	
        		int startDay = event.startDay;
        	
        		int endDay = event.endDay;
        	        	
        		if (startDay < firstDay) {
        			
        			startDay = firstDay;
        		}
        	
        		if (endDay > lastDay) {
        			
        			endDay = lastDay;
        		}
        	
        		int startIndex = startDay - firstDay;
        		int endIndex = endDay - firstDay;
        	
        		event.left = mHoursWidth + ALL_DAY_EVENT_MARGIN;
        		event.top = mDailyViewTopMargin + ALL_DAY_EVENT_RECT_HEIGHT * ii + ALL_DAY_EVENT_MARGIN;
        		event.right = 1070 - ALL_DAY_EVENT_MARGIN;
        		event.bottom = (event.top + ALL_DAY_EVENT_RECT_HEIGHT - ALL_DAY_EVENT_MARGIN);
        		
        		Paint pp = new Paint();
        		// The same Paint serves as the fill paint in drawEventRect and is then recolored
        		// by getEventLayout for the text, so the order of these calls matters.
        		pp.setTextSize(27);
        		pp.setTextAlign(Paint.Align.LEFT);
        		pp.setAntiAlias(true);
				
        		// The returned rect is the margin-adjusted area without the visibility clip.
        		// drawSticker may shift its left edge, and the layout width is taken after that.
        		Rect r1 = drawEventRect(event, canvas, pp, pp, (int) event.top, (int) event.bottom);
        		
        		// drawEventRect initializes r1.left and r1.right
        		
        		drawSticker(canvas, event.sticker, r1);
        	
        		StaticLayout layout = getEventLayout(mLayouts, ii, event, pp, r1);
        		
        		drawEventText(layout, r1, canvas, r1.top, r1.bottom, false);
        		
        	}
        	
        }
        
        // Overflow count, such as "+2" with three all-day events, with a unit string appended when
        // the locale's country is KR.
        if(mAllDayEvents.size() > 1 ){
        	
        	Paint pp = new Paint();
    		pp.setColor(mHourTextColor);
    		pp.setTextSize(mHoursTextSize);
    		pp.setTextAlign(Paint.Align.CENTER);
        	pp.setAntiAlias(true);
        	
    		String string;
    		
        	string ="+" + (mAllDayEvents.size() - 1);

			Locale locale = getResources().getConfiguration().locale;
			String country = locale.getCountry();
			
			if (country.equals("KR")) {
				
				string = string + getApplicationContext().getResources().getString(R.string.daily_view_event_unit);
				
			}
        	
    		// Centered on x = mHoursWidth in the second row. 50 / 3 * 2 is 32 in integer math, so
    		// y is mDailyViewTopMargin + 82.
    		canvas.drawText(string, mHoursWidth, mDailyViewTopMargin + ALL_DAY_EVENT_RECT_HEIGHT + (ALL_DAY_EVENT_RECT_HEIGHT / 3 * 2), pp);
    		
        }
        
        
	}
    
    /**
     * Draws a 32 by 32 sticker icon near the top-left of r1 and moves r1.left right by 32 so the
     * text starts after it. It skips null stickers, the name at StickerInfo index 0, missing
     * drawables, and rects too small to hold the icon.
     */
    private void drawSticker(Canvas canvas, String sticker, Rect r1) {
		if (sticker != null && !TextUtils.equals(sticker, StickerInfo.getInstance().getName(0))) {
		
			Drawable black_background_day = 
			StickerInfo.getInstance().getDrawable(getApplicationContext(), sticker, true);
		
			if (black_background_day != null) {
				int width = 32;
				int height = 32;

				if (r1.left != r1.right && r1.top != r1.bottom) {
					if (r1.left + width < r1.right && r1.top + height < r1.bottom) {
						int left = r1.left + 12;
						int top = r1.top + 3;
						black_background_day.setBounds(left, top, left + width, top + height);
						black_background_day.draw(canvas);
						r1.left += width;
					}
				}
			}
		}
	}
    
    /**
     * Fills or outlines one event rectangle and returns the area its text should use. The drawn
     * rect is inset by the margins and by half the 2-pixel stroke, and clipped to
     * visibleTop..visibleBot; the returned rect drops both the stroke inset and the clip. With top
     * 100, bottom 200 and visible 100 to 200, the drawn rect runs 102 to 198 and the returned one
     * 101 to 199. p ends with FILL style.
     */
    private Rect drawEventRect(Event event, Canvas canvas, Paint p, Paint eventTextPaint, int visibleTop, int visibleBot) {
		
        Rect r = new Rect();
        
        r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN, visibleTop);
        r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN, visibleBot);
        r.left = (int) event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int) event.right;
        
        int color = event.color;

        // Invited events are outlined only. Declined events use Utils.getDeclinedColorFromColor
        // and fall through to the filled style that every other status uses.
        switch (event.selfAttendeeStatus) {
            case CalendarContract.Attendees.ATTENDEE_STATUS_INVITED:
                p.setStyle(Paint.Style.STROKE);
                break;
            case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                color = Utils.getDeclinedColorFromColor(color);
                // fall through to configure paint.
            default:
                p.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        
        p.setAntiAlias(false);
        
        // With a stroke width of 2 both halves are 1; an odd width would split unevenly between
        // the top-left and bottom-right edges.
        int floorHalfStroke = (int) Math.floor(EVENT_RECT_STROKE_WIDTH / 2.0f);
        int ceilHalfStroke = (int) Math.ceil(EVENT_RECT_STROKE_WIDTH / 2.0f);
        
        r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, visibleTop);
        r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke, visibleBot);
        
    	if (!event.allDay) {
    		
            r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, visibleTop);
            r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke, visibleBot);
            
        }
    	
        r.left += floorHalfStroke;
        r.right -= ceilHalfStroke;
        
        p.setStrokeWidth(EVENT_RECT_STROKE_WIDTH);
        
        //color
        int transparency = Utils.getTransparency(mGridLineColor);
        // The event color takes the transparency of the grid line color, so events fade along with
        // the widget's text color.
        int colorRGB = Utils.getColorTransparencyIsApplied(color, transparency);
        p.setColor(colorRGB);

        
        int 	alpha = Color.alpha(mGridLineColor);
        p.setAlpha(p.getAlpha());
        
        canvas.drawRect(r, p);
        
        p.setAlpha(alpha);

        p.setStyle(Paint.Style.FILL);

        // Returned bounds carry the margins only, with no stroke inset or visibility clip. The
        // right edge subtracts EVENT_RECT_RIGHT_MARGIN, which the drawn rect does not.
        r.top = (int) event.top + EVENT_RECT_TOP_MARGIN;
        r.bottom = (int) event.bottom - EVENT_RECT_BOTTOM_MARGIN;
        r.left = (int) event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int) event.right - EVENT_RECT_RIGHT_MARGIN;
        
        return r;
    }
    
    /**
     * Returns the cached StaticLayout for slot i, building it when the slot is empty or r's width
     * has changed; an index outside the array gives null. drawAllDayArea and drawEvents each
     * allocate a new array before drawing, so each slot is built on first use in each draw. The
     * text color depends on attendee status, and the grid line alpha is applied on every call.
     */
    private StaticLayout getEventLayout(StaticLayout[] layouts, int i, Event event, Paint p, Rect r) {
    	
        if (i >= 0 && i < layouts.length) {
        	
            StaticLayout layout = layouts[i];
            
            if (layout == null || r.width() != layout.getWidth()) {
            	
                SpannableStringBuilder bob = new SpannableStringBuilder();
                if (event.title != null) {
                	
                	// To-do titles drop everything up to the first '.'. Without a '.', and for
                	// contacts, index is -1 and the whole title stays. Other titles are set in bold and
                	// followed by a space.
                	if(event.id == CUSTOM_EVENT_ID_CONTACT || event.id == CUSTOM_EVENT_ID_TO_DO){
        	    		
                		String full_title = event.title.toString();
        	    		int index = event.id == CUSTOM_EVENT_ID_TO_DO ? full_title.indexOf(".") : -1;
        	    		
        	    		bob.append(drawTextSanitizer(full_title.substring(index + 1 , full_title.length()), MAX_EVENT_TEXT_LEN-1));
        	    		
        	    	}else{
        	    		
        	    		bob.append(drawTextSanitizer(event.title.toString(), MAX_EVENT_TEXT_LEN-1));

        	    		bob.setSpan(new StyleSpan(Typeface.BOLD), 0, bob.length(), 0);
                        bob.append(' ');
        	    		
        	    	}
                	
                    
                }
                
                if (event.location != null) {

                    // The location gets only the room left under MAX_EVENT_TEXT_LEN. A
                    // 499-character bold title plus its space leaves 0, and drawTextSanitizer then
                    // returns an empty string.
                    bob.append(drawTextSanitizer(event.location.toString(), MAX_EVENT_TEXT_LEN - bob.length()));	
                    
                    
                }
                
                // Text color: declined events use the event text color at alpha 192, invited ones
                // the event's own color, and all others the plain event text color.
                switch (event.selfAttendeeStatus) {
                    case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                        p.setColor(mEventTextColor);
                        p.setAlpha(192);
                        break;
                    case CalendarContract.Attendees.ATTENDEE_STATUS_INVITED:
                        p.setColor(event.color);
                        break;
                    default:
                        p.setColor(mEventTextColor);
                }
                
                // Wraps at r.width() with no ellipsizing. includepad true adds font padding to the
                // line heights, which drawEventText later compares with the rect height.
                layout = new StaticLayout(bob, 0, bob.length(),
                        new TextPaint(p), r.width(),
                        Layout.Alignment.ALIGN_NORMAL,(float) 1.0,
                        (float) 0.0, true,
                        null /* TextUtils.TruncateAt */, r.width());
                
                layouts[i] = layout;
            }

            // Applied after building and on cache hits alike, so the alpha follows the current
            // grid line color.
            layout.getPaint().setAlpha(Color.alpha(mGridLineColor));
            
            return layout;
            
        } else {
        	
            return null;
        }
    }

    /**
     * Prepares one piece of event text: it removes a tab or newline that sits directly before a
     * comma, truncates to maxEventTextLen characters, and turns any remaining newline into a
     * space. "Room 4\n, floor 2" with a limit of 499 becomes "Room 4, floor 2"; with a limit of 0
     * or less the result is empty.
     */
    private String drawTextSanitizer(String string, int maxEventTextLen) {
        
		Pattern drawTextSanitizerFilter = Pattern.compile("[\t\n],");
        // Drop a tab or newline that comes right before a comma.
        string = drawTextSanitizerFilter.matcher(string).replaceAll(",");
        int len = string.length();

        if(maxEventTextLen <= 0)
            string = "";
        else if (len > maxEventTextLen)
            string = string.substring(0, maxEventTextLen );

        return string.replace('\n', ' ');
    }
    
    
    /**
     * Draws as many whole layout lines as fit in rect's height, translated to rect.left plus 5 dp
     * and rect.top, and optionally centered vertically. The rect is reused as the clip in local
     * coordinates, so the caller's Rect is changed by this call.
     */
    private void drawEventText(StaticLayout eventLayout, Rect rect, Canvas canvas, int top, int bottom, boolean center) {

        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        // No text is drawn into a rect narrower than 20 pixels.
        if (eventLayout == null || width < 20) {
            return;
        }

        int totalLineHeight = 0;
        int lineCount = eventLayout.getLineCount();

        // totalLineHeight ends as the bottom of the last line that fits. If even the first line is
        // taller than the rect, it stays 0 and nothing is drawn.
        for (int i = 0; i < lineCount; i++) {
            int lineBottom = eventLayout.getLineBottom(i);
            if (lineBottom > height) {
                break;
            }

            totalLineHeight = lineBottom;
        }


        // Also skips a rect that starts below bottom, or whose text plus 2 pixels of slack ends
        // above top.
        if (totalLineHeight == 0 || rect.top > bottom || (rect.top + totalLineHeight + 2) < top) {
            return;
        }
        
       	canvas.save();
       	
       	int yPadding = 0;

        if (center) {
            // Centering splits the leftover height evenly: a 60-pixel rect holding 40 pixels of
            // text gets a yPadding of 10.
            yPadding = (rect.bottom - rect.top - totalLineHeight) / 2;
        }
        
        // save and restore bracket the translate and the clip, so later drawing on the shared
        // canvas is unaffected.
        canvas.translate(rect.left +Utils.convertDpToPixelInt(getApplicationContext(), 5.0f), rect.top + yPadding);

        rect.left = 0;
        rect.right = width;
        rect.top = 0;
        rect.bottom = totalLineHeight;
        canvas.clipRect(rect);
        eventLayout.draw(canvas);
       	
        
       	canvas.restore();
       	
    }
    
    /**
     * Draws the hour grid lines below the all-day area. When today has no all-day event and no
     * event in the window, it also draws a one-line hint about the next event. The lines start at
     * y0 = mDailyViewTopMargin + mAllDayAreaHeight and are mCellHeight apart.
     */
    private void drawGridBackground(Rect r, Canvas canvas, Paint p) {
		
		p.setColor(mGridLineColor);
		p.setAntiAlias(true);

		float x = 0.f;
		float y = mDailyViewTopMargin + mAllDayAreaHeight;
		int count = 0;
		
		mCellHeight = getResources().getDimensionPixelSize(R.dimen.today_widget_daily_view_cell_height);
		
		mLines = new float[4 * (DAILY_VIEW_HOUR_RANGE + 1)];
		
		// With no all-day, windowed or later-today events, only two lines are drawn: this one at
		// y0, and one after the loop at y0 + 6 * mCellHeight.
		if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0){
		
			canvas.drawLine(0, y, 1070, y , p);
			
		}
		
        // Seven lines for six rows. Afterwards y is y0 + 7 * mCellHeight, one row below the last
        // line, and the hint text below is drawn at that y.
        for (int hour = 0; hour <= DAILY_VIEW_HOUR_RANGE; hour++) {

            mLines[count++] = x;
            mLines[count++] = y;
            mLines[count++] = 1070;
            mLines[count++] = y;
           
            y += mCellHeight;
            
        }
        
        if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0){
        	
        	canvas.drawLine(0, y - mCellHeight, 1070, y - mCellHeight , p);
        	
        }else{
        	
        	canvas.drawLines(mLines, 0, count, p);
        	
        }
        
        Paint p1 = new Paint();
        
        p1.setColor(mNextEventGuideTextColor);
		p1.setTextSize(getResources().getDimensionPixelSize(R.dimen.daily_view_next_event_guide_text_size));
		p1.setTextAlign(Paint.Align.CENTER);
		p1.setAntiAlias(true);
		
		String eventString = "";
        
        // The hint is taken in priority order: the first later-today event, then tomorrow (timed
        // before all-day), then the first event after tomorrow.
        if(mAllDayEvents.size() == 0 && mEvents.size() == 0){
        	
        	if(mTodayEvents.size() > 0){
        		
        		
        		Event event = mTodayEvents.get(0);
    			
        		String title = event.getTitle();
                
        		if(title == null || title.length() == 0){
                	
                	title = getString(R.string.daily_view_no_event_title);
                	
                }
        		
        		// Titles over 10 characters are cut to 8 plus "...": "Quarterly review" becomes
        		// "Quarterl...".
        		if (title.length() > 10) {
                    
                    title = title.substring(0, 8) + "...";
                    
                }
        		
        		long startMillis = event.getStartMillis();
        		
        		eventString = "'" + title + "' " + Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
        		
        		Locale locale = getResources().getConfiguration().locale;
    			String country = locale.getCountry();

        		// KR puts the time before the quoted title; elsewhere the quoted title comes
        		// first. Both are drawn centered at x = 535 on the hint line.
        		if (country.equals("KR")) {
        			
        			String strEventTime = Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
        			eventString = strEventTime + " '" + title + "'";
        			
        			canvas.drawText(getString(R.string.daily_view_next_event_guide_message, eventString), 535, y, p1);
        			
        		} else {

        			canvas.drawText(getString(R.string.daily_view_next_event_guide_message, eventString), 535, y, p1);
        			
        		}
        		
        	}else if(mTomorrowEvents.size() > 0){
        		
        		
        		Event event = null;
        		
        		// Tomorrow's timed events take priority, then the first all-day one. A non-empty
        		// mTomorrowEvents means at least one of these two lists has an entry.
        		if(mTomorrowNotAllDayEvents.size() > 0){
        			
            		event = mTomorrowNotAllDayEvents.get(0);
            		
        		}else{
        			
            		event = mTomorrowAllDayEvents.get(0);

        		}
    			
        		String title = event.getTitle();
                
        		if(title == null || title.length() == 0){
                	
                	title = getString(R.string.daily_view_no_event_title);
                	
                }
        		
        		if (title.length() > 10) {
                    
                    title = title.substring(0, 8) + "...";
                    
                }
        		
        		long startMillis = event.getStartMillis();
    			
    			Locale locale = getResources().getConfiguration().locale;
    			String country = locale.getCountry();

    			
        		if (country.equals("KR")) {
        			
        			// In KR the all-day label goes between the time and the title; elsewhere it
        			// follows the quoted title.
        			if(event.allDay){
        				
        				String strEventTime = Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
            			eventString = strEventTime + " " + getApplicationContext().getString(R.string.daily_view_all_day_event) + " '" + title + "'";

                		
        			}else{
        				
        				String strEventTime = Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
            			eventString = strEventTime + " '" + title + "'";        				
        			}
        			
        		} else {
        			
        			if(event.allDay){
        				eventString = "'" + title + "' " + getApplicationContext().getString(R.string.daily_view_all_day_event) + " " + Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
        				
        			}else{
        				
        				eventString = "'" + title + "' " + Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
        			}
        			
        		}
        		
        		String text = getString(R.string.daily_view_next_event_guide_message, eventString);
        		
        		// In US portrait the text is split just before the localized "tomorrow" word into
        		// two lines, drawn mCellHeight / 3 above y and mCellHeight / 5 below it.
        		if (country.equals("US")) {
        			
        			Configuration orientationConfig = getResources().getConfiguration();
    	    		
    	    		if(orientationConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

		    			int search = text.indexOf(getString(R.string.daily_view_tomorrow));
    	    			String text1 = text.substring(0, search);
    	    			String text2 = text.substring(search, text.length());
		    			
		    			canvas.drawText(text1, 535, y - mCellHeight / 3, p1);
		    			canvas.drawText(text2, 535, y + mCellHeight / 5, p1);
		    			
    	    		}else{
	    				
	    				canvas.drawText(getString(R.string.daily_view_next_event_guide_message, eventString), 535, y, p1);
	    			}
        			
        		} else {
    	    		canvas.drawText(getString(R.string.daily_view_next_event_guide_message, eventString), 535, y, p1);

        			
        		}
        		
        	}else if(mAfterTomorrowEvents.size() > 0){
        		
        		Event event = mAfterTomorrowEvents.get(0);
    			
        		String title = event.getTitle();
                
        		if(title == null || title.length() == 0){
                	
                	title = getString(R.string.daily_view_no_event_title);
                	
                }
        		
        		if (title.length() > 10) {
                    
                    title = title.substring(0, 8) + "...";
                    
                }
        		
        		long startMillis = event.getStartMillis();
        		
        		eventString = "'" + title + "' " + Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
        		
        		Locale locale = getResources().getConfiguration().locale;
    			String country = locale.getCountry();

        		if (country.equals("KR")) {
        			
        			String strEventTime = Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext());
        			eventString = strEventTime + " '" + title + "'";
        			
        		}
        			
    			// In US portrait a dedicated two-part message is used. In portrait for other
    			// countries, the text is split just before " 'title'" into two lines.
    			if (country.equals("US")) {
    				
    				Configuration orientationConfig = getResources().getConfiguration();
    	    		
    	    		if(orientationConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
    	    			
    	    			String text1 = getString(R.string.daily_view_next_event_guide_message_portrait, "'" + title + "' ");
    	    			
    	    			String text2 = Utils.getDisplayedDatetime(startMillis, startMillis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, getApplicationContext()) + ".";

    	    			canvas.drawText(text1, 535, y - mCellHeight / 3, p1);
    	    			canvas.drawText(text2, 535, y + mCellHeight / 5, p1);
    				
    	    		}else{
    	    			
    	    			canvas.drawText(getString(R.string.daily_view_next_event_guide_message, eventString), 535, y, p1);
    	    			
    	    		}
    				
    			} else {
    				
    				Configuration orientationConfig = getResources().getConfiguration();
    	    		
        			if(orientationConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        				

        				String	text = getString(R.string.daily_view_next_event_guide_message, eventString);
        				
        				int search = text.indexOf(" '" + title + "'");
        				
        				String text1 = text.substring(0, search);
        				String text2 = text.substring(search, text.length());
        				
        				canvas.drawText(text1, 535, y - mCellHeight / 3, p1);
        				canvas.drawText(text2, 535, y + mCellHeight / 5, p1);
        				
        				
        			}else{
        				
        				canvas.drawText(getString(R.string.daily_view_next_event_guide_message, eventString), 535, y, p1);
        			}
    				
    			}
        		
        	}
        	
        }
        
	}
	
    /**
     * Writes six hour labels in the left column, one per grid row, matching the window
     * drawDailyView queried. The first label always gets AM or PM; later labels get one only at
     * 12. At 11:xx the labels are "10 AM", "11", "12 PM", "1", "2", "3". At 00:xx they are "11
     * PM", "12 AM", "1" to "4". From 20:00 on they are "6 PM" to "11".
     */
    private void drawHours(Rect r, Canvas canvas, Paint p) {
    
    	p.setColor(mHourTextColor);
		p.setTextSize(mHoursTextSize);
		p.setTextAlign(Paint.Align.CENTER);
		p.setAntiAlias(true);
		
		mHourStrs = new String[DAILY_VIEW_HOUR_RANGE];
		
		String string;
		
		int currentHour;
		
		// Gives the 12-hour number of the first shown hour: 6 (18:00) from hour 20 on, 11 (23:00)
		// at hour 0, hour - 13 for hours 14 to 19, and hour - 1 for hours 1 to 13, with 0 shown as
		// 12.
		if(mTime.hour <= 23 && (mTime.hour + 5) > 24){
			
			currentHour = 6;

		}else if(mTime.hour == 0){
			
			currentHour = 11;
			
		}else if(mTime.hour > 13){
		
			currentHour = mTime.hour - 12 - 1;
			
		}else{			
							
			currentHour = mTime.hour - 1;	
			
			if(currentHour == 0){
				
				currentHour = 12;
				
			}
			
		}
		
		// Adds the row offset and wraps past 12: starting at 10, the rows read 10, 11, 12, 1, 2,
		// 3.
		for (int ii=0; ii<DAILY_VIEW_HOUR_RANGE; ii++) {
			
			if ((currentHour + ii) <= 12) {
				
			    string = Integer.toString((currentHour + ii));
			    
			} else {
				
			    string = Integer.toString((currentHour + ii-12));
			    
			}

		    mHourStrs[ii] = string;
		    
		}

		// The baseline of the first label sits one text size below the grid's first line.
		int y = mDailyViewTopMargin + mAllDayAreaHeight + (int) mHoursTextSize;
		
		int firstHour;
		
		int 	startHour;
        
		// firstHour is the 24-hour value of the first row and decides its AM or PM. startHour
		// advances with each row, so a 12 label can tell noon (startHour 12) from midnight.
		if(mTime.hour <= 23 && (mTime.hour + 5) > 24){
			
			firstHour = 18;
			
			startHour = firstHour;

		}else if(mTime.hour == 0){
			
			firstHour = 23;
			
			startHour = firstHour;
			
		}else{			
								
			firstHour = mTime.hour - 1;
		
			startHour = firstHour;
			
		}
		
		for (int ii = 0; ii < mHourStrs.length; ii++) {
			
			if(ii == 0){
				
				if(firstHour < 12){
					
					string =  mHourStrs[ii] + " " + mAmString;
				    
				}else{
					
					string =  mHourStrs[ii] + " " + mPmString;
					
				}

				canvas.drawText(string, mHoursWidth / 2, y, p);
				
			}else{
				
				if(Integer.parseInt(mHourStrs[ii]) == 12){
					
					if(startHour == 12){
						
						string =  mHourStrs[ii] + " " + mPmString;
						
					}else{

						string =  mHourStrs[ii] + " " + mAmString;
						
					}
					
				} else {
					
					string = mHourStrs[ii];
										
				}
				
				canvas.drawText(string, mHoursWidth / 2, y, p);
				
				
			}
			
			startHour++;
			
		    y += mCellHeight;
		    
		}
		
    }
    
    /**
     * Draws the timed events of mEvents onto the grid. EventGeometry gives each event a rectangle
     * for the whole day, which is then shifted up by an offset that depends on the current hour
     * and clamped to the six-row band. Rectangle, sticker and text are drawn per event with a
     * shared 27-pixel text paint.
     */
    private void drawEvents(int date, int xOffset, Canvas canvas, Paint p) {
		
    	Paint eventTextPaint = new Paint();
        eventTextPaint.setTextSize(27);
        eventTextPaint.setTextAlign(Paint.Align.LEFT);
        eventTextPaint.setAntiAlias(true);

        ArrayList<Event> events = mEvents;
        int numEvents = events.size();
        
        EventGeometry geometry = mEventGeometry;
        
        int viewEndY = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * DAILY_VIEW_HOUR_RANGE;
		
		mLayouts = new StaticLayout[mEvents.size()];
        
        for (int ii = 0; ii < numEvents; ii++) {
        	
            Event event = mEvents.get(ii);
            
            Log.d(TAG, "before event.top = " + event.top);
            Log.d(TAG, "before event.bottom = " + event.bottom);
            
            // computeEventRect places the event for date, with the origin right of the hour column
            // at the grid top and a width reaching the bitmap edge minus the margins. Events it
            // rejects are skipped.
            if (!geometry.computeEventRect(date, EVENT_RECT_LEFT_MARGIN + mHoursWidth, mDailyViewTopMargin + mAllDayAreaHeight, 1070  - mHoursWidth - EVENT_RECT_LEFT_MARGIN - EVENT_RECT_RIGHT_MARGIN, event)) {
                continue;
            }
            
            Log.d(TAG, "mDailyViewStartY + mAllDayAreaHeight = " + (mDailyViewTopMargin + mAllDayAreaHeight));
            Log.d(TAG, "viewEndY = " + viewEndY);
            Log.d(TAG, "event.top = " + event.top);
            Log.d(TAG, "event.bottom = " + event.bottom);
            
        	int currentHour;
    		
    		// currentHour ends as the hour of the window's second row: the current hour itself, or
    		// 19 from 20:00 on.
    		if(mTime.hour <= 23 && (mTime.hour + 5) > 24){
    			
    			currentHour = 18;
    		}else{
    			currentHour = mTime.hour - 1;
    		}
            
    		currentHour++;
    		
    		if(currentHour == 24){
    			
    			currentHour = 0;
    		}
    		
    		int offset = 0;
    		
    		// Every case equals 1944 - mCellHeight * (25 - currentHour); at 14:xx that is 1944 -
    		// 11 * mCellHeight.
    		switch (currentHour){
    		
    			case 0:
    				offset = 1944 - mCellHeight * 25;
    				break;
    				
    			case 1:
    				offset = 1944 - mCellHeight * 24;
    				break;
    				
    			case 2:
    				offset = 1944 - mCellHeight * 23;
    				break;
    				
    			case 3:
    				offset = 1944 - mCellHeight * 22;
    				break;
    				
    			case 4:
    				offset = 1944 - mCellHeight * 21;
    				break;
    				
    			case 5:
    				offset = 1944 - mCellHeight * 20;
    				break;
    			case 6:
    				offset = 1944 - mCellHeight * 19;
    				break;
    			case 7:
    				offset = 1944 - mCellHeight * 18;
    				break;
    			case 8:
    				offset = 1944 - mCellHeight * 17;
    				break;
    			case 9:
    				offset = 1944 - mCellHeight * 16;
    				break;
    			case 10:
    				offset = 1944 - mCellHeight * 15;
    				break;
    			case 11:
    				offset = 1944 - mCellHeight * 14;
    				break;
    			case 12:
    				offset = 1944 - mCellHeight * 13;
    				break;
    			case 13:
    				offset = 1944 - mCellHeight * 12;
    				break;
    			case 14:
    				offset = 1944 - mCellHeight * 11;
    				break;
    			case 15:
    				offset = 1944 - mCellHeight * 10;
    				break;
    			case 16:
    				offset = 1944 - mCellHeight * 9;
    				break;
    			case 17:
    				offset = 1944 - mCellHeight * 8;
    				break;
    			case 18:
    				offset = 1944 - mCellHeight * 7;
    				break;
    			case 19:
    				offset = 1944 - mCellHeight * 6;
    				break;
    			case 20:
    				offset = 1944 - mCellHeight * 5;
    				break;
    			case 21:
    				offset = 1944 - mCellHeight * 4;
    				break;
    			case 22:
    				offset = 1944 - mCellHeight * 3;
    				break;
    			case 23:
    				offset = 1944 - mCellHeight * 2;
    				break;
    				
    			default:
    				offset = 1919 - mCellHeight * 25;
    				break;
    		}
    		
			// The same offset moves top and bottom. Each edge is then clamped into the band from
			// y0 to y0 + 6 * mCellHeight, so the parts outside the window are cut off.
			event.top -= offset;
			
			if(event.top < mDailyViewTopMargin + mAllDayAreaHeight){
				
				event.top = (mDailyViewTopMargin + mAllDayAreaHeight);
			}
		
			event.bottom -= offset;
			
			if(event.bottom > mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * DAILY_VIEW_HOUR_RANGE){
				
				event.bottom = (mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * DAILY_VIEW_HOUR_RANGE);
				
			}
			
			
            // The visible limits passed are the clamped edges, so drawEventRect stays inside the
            // band.
            Rect r = drawEventRect(event, canvas, p, eventTextPaint, (int) event.top, (int) event.bottom);

            drawSticker(canvas, event.sticker, r);
            	
			StaticLayout layout = getEventLayout(mLayouts, ii, event, eventTextPaint, r);
			
			drawEventText(layout, r, canvas, r.top, r.bottom, false);
			
	            
        }
	}
    
    /**
     * Draws a horizontal line across the event area at the current minute within the six-hour
     * window. Before 20:00 the window starts an hour earlier, so the line lies in the second row:
     * at 14:30 with a 90-pixel cell, y = y0 + 90 + 45 + 1.
     */
    private void drawCurrentTimeLine(Rect r, Canvas canvas, Paint p) {
		
    	
    	int y = 0;
    	
		// From 20:00 the window runs 18:00 to midnight, so the row index is hour - 18. At 22:15
		// with a 90-pixel cell, y is y0 + 360 + 22 + 1.
		if(mTime.hour <= 23 && (mTime.hour + 5) > 24){
			
			switch (mTime.hour) {
			
				case 20:
				y = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * 2 + (mTime.minute * mCellHeight / 60) + 1;
					break;
				case 21:
					y = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * 3 + (mTime.minute * mCellHeight / 60) + 1;
					break;
				case 22:
					y = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * 4 + (mTime.minute * mCellHeight / 60) + 1;
					break;
				case 23:
					y = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight * 5 + (mTime.minute * mCellHeight / 60) + 1;
					break;
	
				default:
					break;
			}

		}else{
			
			y = mDailyViewTopMargin + mAllDayAreaHeight + mCellHeight + (mTime.minute * mCellHeight / 60) + 1;
		}
		
		p.setColor(Color.parseColor("#d61414"));
		
		// Takes the grid line color's alpha, so the line fades with the widget's text color.
		p.setAlpha(Color.alpha(mGridLineColor));
		
		canvas.drawLine(mHoursWidth, y, 1070, y , p);
        
	}
	
	/**
	 * Column positions in CALENDAR_ANNIVERSARY_PROJECTION, read by the anniversary count in
	 * onStartCommand.
	 */
	private static final int INDEX_EVENT_ID 		= 0;
	private static final int INDEX_START_DAY = 5;
	private static final int INDEX_END_DAY = 6;
	
	/**
	 * Static entry point for a weather refresh. It resets the weather section of mViews to its
	 * loading state and starts the weather query directly, skipping the location check. mViews and
	 * mQueryHandler must already have been set by onStartCommand in this process; both refer to
	 * the last widget handled there, and the result goes to that handler's widget id.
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
	 * Applies the widget's color set to every colored view in mViews: backgrounds, text colors,
	 * and icons tinted through getColoredBitmap. Header backgrounds use the text color at 7% of
	 * its transparency and dividers at 40%. Without a color set, fixed default colors and untinted
	 * image resources are used instead.
	 */
	private void setWidgetColor(MyWidgetManager.WidgetColor wc) {
		
		if (wc != null) {
			
			
			mViews.setInt(R.id.background_layout, "setBackgroundColor", wc.getBg1());
			mViews.setTextColor(R.id.current_date, wc.getText1());
			
			
			int transparency = Utils.getTransparency(wc.getText1());
			
			// Integer math: a transparency of 255 gives 17 for the headers and 102 for the
			// dividers.
			int transparency7 = transparency * 7 / 100;
			
			int bg1Color = Utils.getColorTransparencyIsApplied(wc.getText1(),  transparency7);
			mViews.setInt(R.id.weather_title_layout, "setBackgroundColor", bg1Color);
			
			mViews.setTextColor(R.id.weather_label, wc.getText1());
			mViews.setImageViewBitmap(R.id.weather_update_button, getColoredBitmap(R.drawable.ic_refresh_nor_w, wc.getText1()));
			mViews.setTextColor(R.id.weather_loading_message, wc.getText1());
			mViews.setTextColor(R.id.no_weather_info_message, wc.getText1());
			mViews.setTextColor(R.id.temperature, wc.getText1());
			mViews.setImageViewBitmap(R.id.temperature_icon, getColoredBitmap(R.drawable.today_widget_ic_weather_temperature, wc.getText1()));
			mViews.setImageViewBitmap(R.id.current_location_icon, getColoredBitmap(R.drawable.today_widget_ic_place, wc.getText1()));
			mViews.setImageViewBitmap(R.id.current_location_setting_button, getColoredBitmap(R.drawable.today_widget_ic_place_add_nor, wc.getText1()));
			mViews.setTextColor(R.id.current_location_setting_text, wc.getText1());
			mViews.setTextColor(R.id.min_temperature, wc.getText1());
			mViews.setImageViewBitmap(R.id.min_max_temperature_divider, getColoredBitmap(R.drawable.today_widget_ic_divider, wc.getText1()));
			mViews.setTextColor(R.id.max_temperature, wc.getText1());
			
			mViews.setTextColor(R.id.location, wc.getText1());
			// The divider beside the weather description is an image view, so its color is set as
			// a solid bitmap.
			setCurrentLocationWeatherDescriptionDividerColor(mViews, R.id.current_location_weather_description_divider, wc.getText1());
			mViews.setTextColor(R.id.weather_description, wc.getText1());	
			
			mViews.setInt(R.id.daily_view_title_layout, "setBackgroundColor", bg1Color);
			mViews.setTextColor(R.id.daily_view_label, wc.getText1());
			mViews.setImageViewBitmap(R.id.daily_view_event_add_button, getColoredBitmap(R.drawable.ic_add_nor_2_w, wc.getText1()));
			mViews.setTextColor(R.id.no_event_text, wc.getText1());
			
			
			mViews.setInt(R.id.to_do_header_layout, "setBackgroundColor", bg1Color);
			
			mViews.setTextColor(R.id.to_do_label, wc.getText1());
			mViews.setImageViewBitmap(R.id.to_do_task_add_button, getColoredBitmap(R.drawable.ic_add_nor_2_w, wc.getText1()));
			mViews.setTextColor(R.id.no_task_text, wc.getText1());
			
			mViews.setInt(R.id.anniversary_title_layout, "setBackgroundColor", bg1Color);
			
			mViews.setTextColor(R.id.annivesary_label, wc.getText1());
			mViews.setImageViewBitmap(R.id.anniversary_add_button, getColoredBitmap(R.drawable.ic_add_nor_2_w, wc.getText1()));
			mViews.setTextColor(R.id.no_anniversary_text, wc.getText1());
			
			mViews.setInt(R.id.outline_top, "setBackgroundColor", wc.getOutline1());
			mViews.setInt(R.id.outline_bottom, "setBackgroundColor", wc.getOutline1());
			mViews.setInt(R.id.outline_left, "setBackgroundColor", wc.getOutline1());
			mViews.setInt(R.id.outline_right, "setBackgroundColor", wc.getOutline1());
			
			int lineColor = Utils.getColorTransparencyIsApplied(wc.getText1(), transparency * 40 / 100);
			mViews.setInt(R.id.weather_divider, "setBackgroundColor", lineColor);
			mViews.setInt(R.id.daily_view_divider, "setBackgroundColor", lineColor);
			mViews.setInt(R.id.to_do_divider, "setBackgroundColor", lineColor);
			mViews.setInt(R.id.anniversary_divider, "setBackgroundColor", lineColor);
			
			mViews.setTextColor(R.id.daily_view_secret_text, wc.getText1());
			mViews.setImageViewBitmap(R.id.daily_view_secret_image, getColoredBitmap(R.drawable.today_widget_ic_secret_w, wc.getText1()));
			
			mViews.setTextColor(R.id.to_do_secret_text, wc.getText1());
			mViews.setImageViewBitmap(R.id.to_do_secret_image, getColoredBitmap(R.drawable.today_widget_ic_secret_w, wc.getText1()));
			mViews.setTextColor(R.id.anniversary_secret_text, wc.getText1());
			mViews.setImageViewBitmap(R.id.anniversary_secret_image, getColoredBitmap(R.drawable.today_widget_ic_secret_w, wc.getText1()));
			
		} else {
			
			mViews.setInt(R.id.background_layout, "setBackgroundColor", MyWidgetManager.DEFAULT_BG1_COLOR);
			mViews.setTextColor(R.id.current_date, MyWidgetManager.DEFAULT_TEXT1_COLOR);
			
			mViews.setInt(R.id.weather_title_layout, "setBackgroundColor", Color.parseColor("#0dffffff"));
			mViews.setTextColor(R.id.weather_label, MyWidgetManager.DEFAULT_TEXT1_COLOR);
			mViews.setInt(R.id.weather_update_button, "setImageResource", R.drawable.ic_refresh_nor_w);
			mViews.setTextColor(R.id.weather_loading_message, MyWidgetManager.DEFAULT_TEXT1_COLOR);

			mViews.setInt(R.id.current_location_setting_button, "setImageResource", R.drawable.today_widget_ic_place_add_nor);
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
	 * Returns a tinted ARGB copy of a bitmap resource. It returns null when the drawable has no
	 * usable bitmap or when anything throws, for example a resource that is not a BitmapDrawable.
	 */
	private Bitmap getColoredBitmap(int resId, int color) {
		
		Canvas c = new Canvas();
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		try {
			
			BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(resId);
			Bitmap bmp = drawable.getBitmap();
			
			if ((bmp == null) || (bmp.getWidth() <= 0) || (bmp.getHeight() <= 0))
				return null;
			
			Bitmap copy = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888); 
			
			// MULTIPLY scales each channel of the icon by the color, alpha included: white pixels
			// take the color exactly, and transparent pixels stay transparent.
			ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY); 
			
			p.setColorFilter(filter);
			c.setBitmap(copy);
			
			c.drawBitmap(bmp, 0, 0, p);
			
			return copy;

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return null; 
	}
	
	/**
	 * Makes a 2-pixel-wide, 13 dp tall bitmap filled with the color and sets it as the image of
	 * viewId.
	 */
	private void setCurrentLocationWeatherDescriptionDividerColor(RemoteViews views, int viewId, int color) {
		Bitmap bitmap = Bitmap.createBitmap(2, Utils.convertDpToPixelInt(getApplicationContext(), (float)13), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		
		views.setImageViewBitmap(viewId, bitmap);
	}


	/**
	 * Runs the two-step weather lookup for one widget: the location query confirms that a
	 * current-location row exists, then the weather query fills in temperature, icon and
	 * description. As a non-static inner class it uses the service's resources and context.
	 * Results go to the views captured at construction and are pushed with
	 * partiallyUpdateAppWidget for mWidgetId.
	 */
	private class WeatherQueryHandler extends AsyncQueryHandler {


		private ContentResolver mContentResolver;
		private int mWidgetId;
		/**
		 * Shadows the outer static mViews. It keeps the RemoteViews that was current when the
		 * handler was built, so a later widget's views do not receive this widget's weather.
		 */
		private RemoteViews mViews;


		public WeatherQueryHandler(ContentResolver cr, int widgetId) {
        	super(cr);
        	
        	mContentResolver = cr;
        	mWidgetId = widgetId;
        	mViews = TodayWidgetUpdateService.mViews;
        	
        }

		/**
		 * Runs on the main thread after onStartCommand has returned. The cursor is closed at the
		 * end, whatever the token.
		 */
		@Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            switch (token) {            
		        case TOKEN_LOCATION:
		        	
		        	if (cursor != null) {
		        		
		        		if (cursor.getCount() != 0) {
		        			
		        			// A current-location row exists, so fetch the weather columns with the
		        			// same selection through this handler.
		        			startQuery(TOKEN_WEATHER_INFO, null, WEATHER_INFO_URI, WEATHER_INFO_PROJECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS, null);
		        			
		        		} else {
		        			
		        			// With no current-location row, only the no-location layout stays
		        			// visible, and the refresh button is hidden too.
		        			mViews.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
		 		    		mViews.setViewVisibility(R.id.weather_info_layout, View.GONE);
		        			mViews.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
		        			mViews.setViewVisibility(R.id.weather_update_button, View.GONE);
		        			mViews.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
		        			
		        			mViews.setViewVisibility(R.id.weather_no_location_layout, View.VISIBLE);
		        			
		        			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		 	        		
		        			appWidgetManager.partiallyUpdateAppWidget(mWidgetId, mViews);
		        			
		        		}
		        		
		        	} else {
		        		
		        		// Null cursor: only the loading message is hidden, and the change is pushed
		        		// to this widget.
		        		mViews.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
		        		AppWidgetManager.getInstance(getApplicationContext()).partiallyUpdateAppWidget(mWidgetId, mViews);
		        		
		        	}
		        	
		        	break;
		        	
		        case TOKEN_WEATHER_INFO:
		        	
		        	if (cursor != null) {
		        		
		        		if (cursor.getCount() != 0) {
		        			
		        			cursor.moveToFirst();
		        			
		        			String temperature = cursor.getString(INDEX_WEATHER_INFO_TEMPERATURE);
		        			
		        			// Shows the lower of the day and night lows and the higher of the day
		        			// and night highs: a day low of 3 and a night low of -1 give "-1".
		        			int min_temperatureDay = Integer.parseInt(cursor.getString(INDEX_WEATHER_INFO_DAY_LOW_TEMPERATURE));
		        			int min_temperatureNight = Integer.parseInt(cursor.getString(INDEX_WEATHER_INFO_NIGHT_LOW_TEMPERATURE));
		        			String min_temperature = null;
		        			
		        			if(min_temperatureDay <= min_temperatureNight){
		        				
		        				min_temperature = Integer.toString(min_temperatureDay);
		        				
		        			}else{
		        				
		        				min_temperature = Integer.toString(min_temperatureNight);
		        				
		        			}
		        			
		        			int max_temperatureDay = Integer.parseInt(cursor.getString(INDEX_WEATHER_INFO_DAY_HIGH_TEMPERATURE));
		        			int max_temperatureNight = Integer.parseInt(cursor.getString(INDEX_WEATHER_INFO_NIGHT_HIGH_TEMPERATURE));
		        			String max_temperature = null;
		        			
		        			if(max_temperatureDay >= max_temperatureNight){
		        				
		        				max_temperature = Integer.toString(max_temperatureDay);
		        				
		        			}else{
		        				
		        				max_temperature = Integer.toString(max_temperatureNight);
		        				
		        			}
		        			
		        			String weatherIndex = cursor.getString(INDEX_WEATHER_INFO_WEATHER_ICON);
		        			int weatherResource = R.drawable.widget_weather_icon_01;
		        			
		        			try {
		        				
		        				// Looks up, by reflection, the drawable field named
		        				// "widget_weather_icon_" plus the two-digit group. If the field is
		        				// missing, the first icon stays.
		        				weatherResource = R.drawable.class.getField("widget_weather_icon_" + calibrateWeatherIconIndex(weatherIndex)).getInt(null);
		        				
		        			} catch (IllegalAccessException e) {
		        				
		        			} catch (IllegalArgumentException e) {
		        				
		        			} catch (NoSuchFieldException e) {
		        				
		        			}
		        			
		        			SharedPreferences SP = Utils.getSharedPreferences(getApplicationContext());
		        			// Stores the chosen icon resource name under a key ending in the
		        			// widget id; apply writes it asynchronously.
		        			SP.edit().putString("preference_weather_icon_resource_file_name_" + mWidgetId, "widget_weather_icon_" + calibrateWeatherIconIndex(weatherIndex)).apply();
		        			
		        			
		        			mViews.setTextViewText(R.id.temperature, temperature);
		        			mViews.setTextViewText(R.id.min_temperature, min_temperature + getString(R.string.weather_small_temperature_symbol));
		        			mViews.setTextViewText(R.id.max_temperature, max_temperature + getString(R.string.weather_small_temperature_symbol));
		        			
		        			mViews.setTextViewText(R.id.location, getString(R.string.weather_current_location));
		        			
		          			String[] weather = getResources().getStringArray(R.array.weather_text);
	        				// The description is indexed by the raw icon code, not the grouped
	        				// one: code "7" reads weather[6].
	        				String weatherText = weather[(Integer.parseInt(weatherIndex) - 1)];
		        			
	        				mViews.setTextViewText(R.id.weather_description, weatherText);
	        				
	        				MyWidgetManager.WidgetColor wc = MyWidgetManager.getWidgetValues(getApplicationContext(), mWidgetId, null);
	        				
	        				// With a widget color set, the icon is tinted to the text color;
	        				// otherwise the plain resource is shown.
	        				if (wc != null) {
	        					
	        					mViews.setImageViewBitmap(R.id.weather_icon, getColoredBitmap(weatherResource, wc.getText1()));
	        					
	        				} else {
	        					
	        					mViews.setImageViewResource(R.id.weather_icon, weatherResource);
	        					
	        				}
	        				
	        				mViews.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
	        				
	        				mViews.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
	        				mViews.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
	        				mViews.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
	        				mViews.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
		        			
		        			mViews.setViewVisibility(R.id.weather_info_layout, View.VISIBLE);
		        			
		        		}
		        		
		        	}
		        	
		        	/*************** UPDATE ***************/
		        	AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
						
					// Pushed to mWidgetId only. This also runs
					// when the weather cursor was null or empty.
					manager.partiallyUpdateAppWidget(mWidgetId, mViews);
					/*************** UPDATE ***************/
		    		
		        	break;
            }
            
            if (cursor != null) {
            	
                cursor.close();
                
            }

		}

		/**
		 * Groups raw weather codes into twelve icon groups and returns the group as two digits:
		 * "33" gives "11", "25" gives "09", and any code not listed gives "01".
		 */
		private String calibrateWeatherIconIndex(String weatherIndex) {
			
			int weatherIndexInt = Integer.parseInt(weatherIndex);
			String result = null;
			
			switch (weatherIndexInt) {
			
			/** 1 **/
			case 1:
			case 2:
			case 27:
			case 30:
				weatherIndexInt = 1;
				break;
				
			/** 2 **/
			case 3:
			case 4:
			case 5:
				weatherIndexInt = 2;
				break;
				
			/** 3 **/
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				weatherIndexInt = 3;
				break;
				
			/** 4 **/
			case 12:
			case 13:
			case 14:
			case 18:
			case 39:
			case 40:
				weatherIndexInt = 4;
				break;
				
			/** 5 **/
			case 15:
			case 17:
				weatherIndexInt = 5;
				break;
				
			/** 6 **/
			case 16:
			case 41:
			case 42:
				weatherIndexInt = 6;
				break;
				
			/** 7 **/
			case 22:
			case 23:
			case 44:
				weatherIndexInt = 7;
				break;
				
			/** 8 **/
			case 24:
			case 28:
			case 31:
				weatherIndexInt = 8;
				break;
				
			/** 9 **/
			case 25:
			case 26:
			case 29:
				weatherIndexInt = 9;
				break;

			/** 10 **/
			case 19:
			case 20:
			case 21:
			case 32:
			case 43:
				weatherIndexInt = 10;
				break;
				
			/** 11 **/
			case 33:
			case 34:
				weatherIndexInt = 11;
				break;
				
			/** 12 **/
			case 35:
			case 36:
			case 37:
			case 38:
				weatherIndexInt = 12;
				break;
				
			default:
				weatherIndexInt = 1;
				break;
			
			}
			
			// Pads groups 1 to 9 with a leading 0 so the result matches the two-digit resource
			// names.
			if (String.valueOf(weatherIndexInt).length() < 2) {
				
				result = "0" + String.valueOf(weatherIndexInt);
				
			} else {
				
				result = String.valueOf(weatherIndexInt);
				
			}
			
			return result;
		}
	}
}
