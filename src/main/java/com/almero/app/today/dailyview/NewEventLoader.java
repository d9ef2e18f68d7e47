/*
 * Gathers the entries for a daily view and appends them to five lists owned by the caller, doing
 * all of the work in an AsyncTask so that the content-provider queries run off the main thread.
 * loadEventsInBackground stores the lists and starts NewEventLoadTask. Its doInBackground adds
 * entries in a fixed order: today's solar and lunar holidays, then contact birthdays and
 * anniversaries falling on today, then calendar instances from five time windows. The callback's
 * onPreExecuted fires before the background work and onPostExecuted after every list is filled, so
 * callers should read the lists only after the second call. Lists are only appended to here, never
 * cleared, and are written from the worker thread while the task runs.
 */
package com.almero.app.today.dailyview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.almero.app.today.DescriptionInfo;
import com.almero.app.today.R;
import com.almero.app.today.StickerInfo;
import com.almero.app.today.Utils;
import com.almero.app.today.anniversary.HolidayData;
import com.almero.app.today.anniversary.SkyLunarDate;
import com.almero.app.today.anniversary.SkyLunarDateConvert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the callback and the five destination lists between loadEventsInBackground and the task
 * that fills them; the task reads the list fields on each add, so starting a second load while one
 * is running redirects the running task's later adds into the new lists.
 */
public class NewEventLoader {
	private static final String TAG = "EventLoader";
    private static final boolean DEBUG = false;

    /**
     * Alias of the computed column at the end of EVENT_PROJECTION, so the cursor exposes it under
     * a fixed name.
     */
    private static final String DISPLAY_AS_ALLDAY = "dispAllday";

    /**
     * Column order here is fixed by the PROJECTION_*_INDEX constants below; the twentieth entry is
     * a SQL expression that is 1 when the instance is marked all-day or lasts at least
     * DAY_IN_MILLIS (86400000 ms), e.g. a 25-hour timed event yields 1.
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
    	CalendarContract.Instances.ALL_DAY + "=1 OR ("
                + CalendarContract.Instances.END + "-" + CalendarContract.Instances.BEGIN + ")>="
                + DateUtils.DAY_IN_MILLIS + " AS " + DISPLAY_AS_ALLDAY,
        CalendarContract.Instances.DESCRIPTION,
    };
    
    /**
     * Positions into EVENT_PROJECTION; inserting or reordering a projection column means
     * renumbering these. Position 8 (_ID) has no constant and is not read.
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
     * Matches either a standard contact Event row whose date contains the solar month-day pattern,
     * or an app-specific lunar event row whose date contains the lunar month-day pattern; GLOB
     * uses * as a wildcard and is case-sensitive.
     */
    private static final String CONTACTS_ANNIVERSARY_SELECTION =
        "(mimetype=? and data1 GLOB ?) or (mimetype=? and data1 GLOB ?)";
    /**
     * Rows come back ordered by the stored date string, then by contact name, which fixes the
     * order in which contact entries are appended.
     */
    private static final String CONTACTS_ANNIVERSARY_SORT_ORDER =
        "data1 asc, display_name asc";
    private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI;
    
    /**
     * data2 is read as the event type, data1 as the date string, data14 as the lunar flag and
     * data3 as the custom label; positions must stay in step with the INDEX_* constants.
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
     * Negative ids tag entries built in this class instead of read from calendar instances, one
     * value per kind, so consumers can tell holidays and each contact date type apart.
     */
    private static final long CUSTOM_EVENT_ID_CONTACT_BIRTHDAY = -3;
    private static final long CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY = -4;
    private static final long CUSTOM_EVENT_ID_CONTACT_OTHER = -7;    
    private static final long CUSTOM_EVENT_ID_HOLIDAY = -2;
    private static final long CUSTOM_EVENT_ID_CONTACT_CUSTOM = -8;
    
    /**
     * Positions into CONTACTS_ANNIVERSARY_PROJECTION.
     */
    private static final int INDEX_TYPE = 0;
    private static final int INDEX_START_DATE = 1;
    private static final int INDEX_CONTACT_ID = 2;
    private static final int INDEX_DISPLAY_NAME = 3;
    private static final int INDEX_ACCOUNT_TYPE = 4;
    private static final int INDEX_SOURCE_ID = 5;
    private static final int INDEX_LUNAR_FLAG = 6;
    @SuppressWarnings("unused")
	private static final int INDEX_HAS_PHONE_NUMBER = 7;
    private static final int INDEX_LABEL = 8;
    
    /**
     * Both methods are called from AsyncTask's main-thread hooks, onPreExecuted before any list is
     * touched and onPostExecuted after the last list is filled.
     */
    public static interface NewEventLoadCallback {
 	   public abstract void onPreExecuted();
 	   public abstract void onPostExecuted();
    }
    
    private NewEventLoadCallback mNewEventLoadCallback;
    /**
     * Destination lists set by loadEventsInBackground: mEvents gets instances near the current
     * hour, mAllDayEvents gets holidays, contact dates and every instance of today, mTodayEvents
     * the rest of today, mTomorrowEvents tomorrow, and mAfterTomorrowEvents the span from the day
     * after tomorrow to three months later.
     */
    private ArrayList<Event> mEvents;
    private ArrayList<Event> mAllDayEvents;
 	private ArrayList<Event> mTodayEvents;
 	private ArrayList<Event> mTomorrowEvents;
 	private ArrayList<Event> mAfterTomorrowEvents;
 	
 	private Context mContext;
    
    /**
     * The callback may be null; both task hooks check for that before calling it.
     */
    public NewEventLoader(Context context, NewEventLoadCallback newEventLoadCallback) {
 	   mContext = context;
 	   mNewEventLoadCallback = newEventLoadCallback;
    }
    
    /**
     * The lists must be non-null because the task adds to them without checks. Call from the main
     * thread, as AsyncTask requires for execute.
     */
    public void loadEventsInBackground(ArrayList<Event> events, 
    		ArrayList<Event> allDayEvents, ArrayList<Event> todayEvents,
    		ArrayList<Event> tomorrowEvents, ArrayList<Event> afterTomorrowEvents) {
 	   
 	   mEvents = events;
 	   mAllDayEvents = allDayEvents;
 	   mTodayEvents = todayEvents;
 	   mTomorrowEvents = tomorrowEvents;
 	   mAfterTomorrowEvents = afterTomorrowEvents;
 	   
 	   // A new task is created on each call because an AsyncTask instance can execute only once.
 	   new NewEventLoadTask().execute();
    }
    
    /**
     * Runs the whole load on a worker thread; results travel only through the shared lists, so the
     * task type has no params, progress or result.
     */
    private class NewEventLoadTask extends AsyncTask<Void, Void, Void> {

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           
           // Runs on the main thread before doInBackground starts.
           if (mNewEventLoadCallback != null) {
      	     mNewEventLoadCallback.onPreExecuted();
           }
       }

       @Override
       protected void onPostExecute(Void result) {
           super.onPostExecute(result);
           
           // Runs on the main thread after doInBackground returns, so every list is complete by
           // this point.
           if (mNewEventLoadCallback != null) {
         	     mNewEventLoadCallback.onPostExecuted();
              }
       }

       /**
        * Each query section catches its own exception and logs it, leaving its cursor null, so one
        * failing query skips only its own list and the remaining sections still run.
        */
       @Override
       protected Void doInBackground(Void... params) {
    	   // Today at local midnight; normalize(true) ignores the DST flag and returns the millis
    	   // used for both the holiday lookup and the holiday start.
    	   Time c_time = new Time();
			c_time.setToNow();
			c_time.hour = 0;
			c_time.minute = 0;
			c_time.second = 0;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(c_time.normalize(true));
			// Year, 1-based month and day of month, the form the holiday lookups take;
			// Calendar.MONTH is 0-based, hence the +1.
			int[] date = new int[3];
			date[0] = c.get(Calendar.YEAR);
			date[1] = c.get(Calendar.MONTH) + 1;
			date[2] = c.get(Calendar.DAY_OF_MONTH);
			String holidaySolar = HolidayData.getHolidaySolar_ko(mContext, date);
			String holidayLunar = HolidayData.getHolidayLunar_ko(mContext, date);
			
			// A non-empty name means today is a solar holiday; it becomes a one-day all-day entry.
			if (holidaySolar.length() > 0) {
				Event event = new Event();

				event.id = CUSTOM_EVENT_ID_HOLIDAY;
				event.title = holidaySolar;
				event.allDay = true;
				event.color = mContext.getResources().getColor(R.color.holiday_event_color);
				event.startMillis = c_time.normalize(true);
				// Julian day computed with the local GMT offset, so startDay is today's local day
				// number.
				event.startDay = Time.getJulianDay(c_time.normalize(true), c_time.gmtoff);
				event.startTime = 0;
				
				// Next local midnight; monthDay+1 is rolled over by normalize, e.g. January 31
				// becomes February 1.
				Time e_time = new Time();
				e_time.setToNow();
				e_time.monthDay += 1;
				e_time.hour = 0;
			    e_time.minute = 0;
			    e_time.second = 0;
				event.endMillis = e_time.normalize(true);
				// One is subtracted so endDay equals startDay for this one-day span, while endTime
				// 1440 marks the end of that day in minutes.
				event.endDay = Time.getJulianDay(e_time.normalize(true), e_time.gmtoff) - 1;
				event.endTime = 1440;
	    		
	    		// The entry is kept when its end day is not before its start day, which holds for
	    		// the span built above.
	    		if(event.startDay <= event.endDay || event.endDay >= event.startDay) {
	    			mAllDayEvents.add(event);
	    		}
	    		
			}
			// The lunar holiday is added as its own entry, so a day that is both a solar and a
			// lunar holiday shows two entries.
			if (holidayLunar.length() > 0) {
				Event event = new Event();

				event.id = CUSTOM_EVENT_ID_HOLIDAY;
				event.title = holidayLunar;
				event.allDay = true;
				event.color = mContext.getResources().getColor(R.color.holiday_event_color);
				event.startMillis = c_time.normalize(true);
				event.startDay = Time.getJulianDay(c_time.normalize(true), c_time.gmtoff);
				event.startTime = 0;
				
				Time e_time = new Time();
				e_time.setToNow();
				e_time.monthDay += 1;
				e_time.hour = 0;
			    e_time.minute = 0;
			    e_time.second = 0;
				event.endMillis = e_time.normalize(true);
				event.endDay = Time.getJulianDay(e_time.normalize(true), e_time.gmtoff) - 1;
				event.endTime = 1440;
	    		
	    		if(event.startDay <= event.endDay || event.endDay >= event.startDay) {
	    			mAllDayEvents.add(event);
	    		}
			}
			
			// Local midnight again, giving today's Julian day as both bounds of the contact
			// filter.
			Time current = new Time();
			current.setToNow();
			current.hour = 0;
			current.minute = 0;
			current.second = 0;
			int startJulian = Time.getJulianDay(current.toMillis(true), current.gmtoff);
			// With both bounds equal, only contact dates whose day range covers today survive the
			// filter near the end of the loop; e.g. if today is Julian day J, an entry for J+1 is
			// dropped.
			int endJulian = startJulian;
			
			c = Calendar.getInstance();
			c.setTimeInMillis(current.normalize(true));
			date = new int[3];
			// Visits today, tomorrow and the day after; c advances one day per pass and date holds
			// the visited day.
			for (int i = 0; i < 3; i++) {
				date[0] = c.get(Calendar.YEAR);
				date[1] = c.get(Calendar.MONTH) + 1;
				date[2] = c.get(Calendar.DAY_OF_MONTH);

				// Solar fields are set and the lunar fields read afterwards; lunarYear,
				// lunarMonth, lunarDay and isLeapMonth of this day drive the pattern and the
				// lunar-year choice below.
				SkyLunarDate skyLunarDate = new SkyLunarDate();
		          skyLunarDate.solarYear = (short) date[0] ;
		          skyLunarDate.solarMonth = (byte) date[1];
		          skyLunarDate.solarDay = (byte) date[2] ;
		          SkyLunarDateConvert.convertDate(skyLunarDate, true);
		          
		          // Builds a zero-padded "-MM-DD" pattern with wildcards on both sides; e.g. March
		          // 5 gives "*-03-05*" and December 25 gives "*-12-25*", matching both
		          // "1985-03-05" and "--03-05".
		          String selectionSolar;
		          if (date[1] > 9) {
		        	  if (date[2] > 9) {
		        		  selectionSolar = "*-" + date[1] + "-" + date[2] + "*";
		        	  } else {
		        		  selectionSolar = "*-" + date[1] + "-0" + date[2] + "*";
		        	  }
		          } else {
		        	  if (date[2] > 9) {
		        		  selectionSolar = "*-0" + date[1] + "-" + date[2] + "*";
		        	  } else {
		        		  selectionSolar = "*-0" + date[1] + "-0" + date[2] + "*";
		        	  }
		          }
		          // Same padding for the visited day's lunar month and day, matched against dates
		          // stored in lunar rows.
		          String selectionLunar;
		          if (skyLunarDate.lunarMonth > 9) {
		        	  if (skyLunarDate.lunarDay > 9) {
		        		  selectionLunar = "*-" + skyLunarDate.lunarMonth + "-" + skyLunarDate.lunarDay + "*";
		        	  } else {
		        		  selectionLunar = "*-" + skyLunarDate.lunarMonth + "-0" + skyLunarDate.lunarDay + "*";
		        	  }
		          } else {
		        	  if (skyLunarDate.lunarDay > 9) {
		        		  selectionLunar = "*-0" + skyLunarDate.lunarMonth + "-" + skyLunarDate.lunarDay + "*";
		        	  } else {
		        		  selectionLunar = "*-0" + skyLunarDate.lunarMonth + "-0" + skyLunarDate.lunarDay + "*";
		        	  }
		          }
				
		          // A failed query only logs; the cursor stays null and this day is skipped.
		          Cursor contacts_anniversary = null;
		          try {
		        	  contacts_anniversary = mContext.getContentResolver().query(
		        			  CONTACTS_ANNIVERSARY_CONTENT_URI,
		        			  CONTACTS_ANNIVERSARY_PROJECTION,
		        			  CONTACTS_ANNIVERSARY_SELECTION,
		        			  new String[] {
		        					  ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
		        						selectionSolar,
		        						"vnd.almero.cursor.item/lunar_event",
		        						selectionLunar
		        				},
		        				CONTACTS_ANNIVERSARY_SORT_ORDER);
		          } catch (Exception e) {
		        	  Log.e(TAG, "contacts anniversary query error!!!");
		          }

		          if (contacts_anniversary != null) {
		      		try {
		      			// Each row is one contact date; continue statements skip a row without
		      			// adding it.
		      			while (contacts_anniversary.moveToNext()) {
		      				Event event = new Event();
		      				
		      				String name = contacts_anniversary.getString(INDEX_DISPLAY_NAME);
		      				String date_info = contacts_anniversary.getString(INDEX_START_DATE);
		      				int dateType = contacts_anniversary.getInt(INDEX_TYPE);
		      				int isLunar = contacts_anniversary.getInt(INDEX_LUNAR_FLAG);
		      				String dateLabel = contacts_anniversary.getString(INDEX_LABEL);
		      				// Rows with a null or empty date are ignored.
		      				if(!TextUtils.isEmpty(date_info)) {
		      	                
		      		            // Type picks id and title suffix: birthday, anniversary and other
		      		            // use string resources, while any other type uses the row's own
		      		            // label.
		      		            if(dateType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
		      					   event.id = CUSTOM_EVENT_ID_CONTACT_BIRTHDAY;
		      					   event.title = name+" "+mContext.getResources().getString(R.string.contacts_anniversary_birthday);
		      				    } else if (dateType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
		      					   event.id = CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY;
		      					   event.title = name+" "+mContext.getResources().getString(R.string.contacts_anniversary_anniversary);
		      				    } else if(dateType == ContactsContract.CommonDataKinds.Event.TYPE_OTHER) {
		      				       event.id = CUSTOM_EVENT_ID_CONTACT_OTHER;
		      				       event.title = name+" "+mContext.getResources().getString(R.string.contacts_anniversary_other);
		      				    } else {
		      					   event.id = CUSTOM_EVENT_ID_CONTACT_CUSTOM;
		      					   event.contactsAnniveraryCustomLabel = dateLabel;
		      					   event.title = name+" "+event.contactsAnniveraryCustomLabel;
		      				    }
		      		            event.allDay = true;
		      					event.color = mContext.getResources().getColor(R.color.contact_anniversary_color);
		      					
		      					// A year-less date such as "--03-05" becomes "1970-03-05" so the
		      					// yyyy-MM-dd parser accepts it.
		      					if(date_info.charAt(0) == '-') {
		      						date_info = Integer.toString(1970)+date_info.substring(1);
		      					}
		      		            // A date that does not parse is skipped by the ParseException
		      		            // handler below.
		      		            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		      				    Date d = new Date();
		      				    Calendar calendar = Calendar.getInstance();
		      				    calendar.clear();
		      				    
		      				    try {
		      					   d = sf.parse(date_info);
		      					   calendar.setTimeInMillis(d.getTime());

		      					   // A stored year later than the visited day's year means the
		      					   // date has not occurred yet, so the row is skipped.
		      					   if (date[0] < calendar.get(Calendar.YEAR)) {
		      						   continue;
		      					   }

		      					   // lunar flag: 1 = lunar date, 2 = lunar date in a leap month, otherwise solar
		      					   boolean isLunarType = (isLunar == 1 || isLunar == 2);
		      					   // For lunar rows in the visited day's own year, a stored month
		      					   // later than the visited day's month is also skipped.
		      					   if (isLunarType && date[0] == calendar.get(Calendar.YEAR)
		      							   && date[1] < (calendar.get(Calendar.MONTH) + 1)) {
		      						   continue;
		      					   }

		      					   // Solar dates move to the visited day's year. Lunar dates use
		      					   // the lunar year that the visited day falls in: when the solar
		      					   // year is ahead of it, as early in a solar year before the
		      					   // lunar new year, year-1 is used.
		      					   if (!isLunarType) {
		      						   calendar.set(Calendar.YEAR, date[0]);
		      					   } else {
		      						   if (date[0] > skyLunarDate.lunarYear) {
		      							   calendar.set(Calendar.YEAR, date[0]-1);
		      						   } else if (date[0] == skyLunarDate.lunarYear){
		      							   calendar.set(Calendar.YEAR, date[0]);
		      						   } else {
		      							   calendar.set(Calendar.YEAR, date[0]);
		      						   }
		      					   }
		      					   
		      					   // Built in UTC so start and end millis are UTC midnights and
		      					   // the Julian days below use a zero offset.
		      					   Time nTime = new Time();
		      					   nTime.timezone = Time.TIMEZONE_UTC;
		      					   
		      					   // Flag 1 is a plain lunar date; only birthdays are handled and
		      					   // they are skipped when the visited day's lunar date is in a
		      					   // leap month. The stored month and day in the chosen lunar year
		      					   // are converted to a solar date for the start.
		      					   if (isLunar == 1) {
		      						   if (dateType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
		      							    if (skyLunarDate.isLeapMonth) {
		      							    	continue;
		      							    }
		      						        SkyLunarDate lunarDate = new SkyLunarDate();
		      								lunarDate.lunarYear = (short) calendar.get(Calendar.YEAR);
		      								lunarDate.lunarMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
		      								lunarDate.lunarDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		      								lunarDate.isLeapMonth = false;
		      								SkyLunarDateConvert.convertDate(lunarDate, false);
		      								nTime.year = lunarDate.solarYear;
		      								nTime.month = lunarDate.solarMonth-1;
		      								nTime.monthDay = lunarDate.solarDay;
		      								nTime.hour = 0;
		      							    nTime.minute = 0;
		      							    nTime.second = 0;
		      							    event.startMillis = nTime.normalize(true);
		      							    // The calendar is moved to the converted solar date so
		      							    // the end below is the day after it.
		      							    calendar.set(lunarDate.solarYear, lunarDate.solarMonth - 1, lunarDate.solarDay);
		      						   } else {
		      							   continue;
		      						   }
		      					   } else if (isLunar == 2) {
		      						   if (dateType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
		      							    if (!skyLunarDate.isLeapMonth) {
		      							    	continue;
		      							    }
		      						        SkyLunarDate lunarDate = new SkyLunarDate();
		      								lunarDate.lunarYear = (short) calendar.get(Calendar.YEAR);
		      								lunarDate.lunarMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
		      								lunarDate.lunarDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		      								lunarDate.isLeapMonth = true;
		      								SkyLunarDateConvert.convertDate(lunarDate, false);
		      								nTime.year = lunarDate.solarYear;
		      								nTime.month = lunarDate.solarMonth-1;
		      								nTime.monthDay = lunarDate.solarDay;
		      								nTime.hour = 0;
		      							    nTime.minute = 0;
		      							    nTime.second = 0;
		      							    event.startMillis = nTime.normalize(true);
		      							    calendar.set(lunarDate.solarYear, lunarDate.solarMonth - 1, lunarDate.solarDay);
		      						   } else {
		      							   continue;
		      						   }
		      					   } else {
		      						   // Solar case: start is the stored month and day in the year
		      						   // set above.
		      						   nTime.year = calendar.get(Calendar.YEAR);
		      						   nTime.month = calendar.get(Calendar.MONTH);
		      						   nTime.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
		      						   nTime.hour = 0;
		      					       nTime.minute = 0;
		      					       nTime.second = 0;
		      						   event.startMillis = nTime.normalize(true);
		      					   }
		      					   
		      					   // End is the following UTC midnight, which rolls over month and
		      					   // year ends; hour, minute and second are still zero from the
		      					   // branch above.
		      					   calendar.add(Calendar.DAY_OF_MONTH, 1);
		      					   nTime.year = calendar.get(Calendar.YEAR);
		      					   nTime.month = calendar.get(Calendar.MONTH);
		      					   nTime.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
		      					   event.endMillis = nTime.normalize(true);
		      					   
		      					   event.startTime = 0;
		      					   event.endTime = 1440;
		      					   
		      					   // Day numbers use the UTC offset of zero, matching how the
		      					   // millis were built.
		      					   Time localTime = new Time();
		      					   localTime.timezone = Time.TIMEZONE_UTC;
		      					   localTime.set(event.startMillis);
		      					   event.startDay = Time.getJulianDay(event.startMillis, localTime.gmtoff);
		      					   localTime.set(event.endMillis);
		      					   event.endDay =Time.getJulianDay(event.endMillis, localTime.gmtoff);
		      					   // An end exactly at 00:00 is exclusive; e.g. start day J and
		      					   // end day J+1 at 00:00 becomes endDay J, so a one-day date
		      					   // spans one Julian day.
		      					   final int endDayMinute = localTime.hour * 60 + localTime.minute;
		      					   if (endDayMinute == 0 && event.endDay > event.startDay) {
		      						   event.endDay--;
		      					   }
		      					   
		      				    } catch(ParseException e) {
		      					   continue;
		      				    }
		      		            
		      				    // Keeps only entries that overlap the range from startJulian to
		      				    // endJulian, which is today alone.
		      				    if(event.startDay > endJulian || event.endDay < startJulian) {
		      				        continue;
		      				    }
		      		            mAllDayEvents.add(event);
		      				}
		      			}
		      		} finally {
		      			if (contacts_anniversary != null) {
		      				contacts_anniversary.close();
		      				contacts_anniversary = null;
		      			}
		      		}
		          }
		          
				// Moves to the next of the three visited days.
				c.add(Calendar.DATE, 1);
			}
			
			
			// First instance query fills mEvents with instances around the current hour.
			Cursor cursor = null;
    		try {
				Time t = new Time();
				t.set(System.currentTimeMillis());    		
				long start;
				long end;
				// From 20:00 to 23:59 the window is fixed at 18:00:01 to 23:59:59. Otherwise it
				// runs from the start of the previous hour to the end of four hours ahead; e.g. at
				// 14:30 it is 13:00:01 to 18:59:59, and at 00:20 normalize rolls hour -1 back to
				// the previous day, giving 23:00:01 to 04:59:59.
				if(t.hour <= (24-1) && (t.hour+5) > 24) {				
					t.hour = 18;
					t.minute = 0;
					t.second = 1;
					start = t.normalize(true);
					t.hour = 23;
					t.minute = 59;
					t.second = 59;
					end = t.normalize(true);				
				} else {
					Time tt = new Time();
					tt.set(System.currentTimeMillis());
					tt.hour -= 1;
					tt.minute = 0;
					tt.second = 1;
					start = tt.normalize(true);
					tt.hour += 5;
					tt.minute = 59;
					tt.second = 59;
					end = tt.normalize(true);
				}
				// The Instances URI takes begin and end millis as path segments and returns
				// instances that overlap that range, sorted here by start.
				Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", start, end));
				final String ORDER_BY = CalendarContract.Instances.BEGIN + " ASC";
				cursor = mContext.getContentResolver().query(uri, EVENT_PROJECTION, null, null, ORDER_BY);
    		} catch (Exception e) {
        		Log.e(TAG, "event query error!!!");
        	}
    		
    		if (cursor != null) {
    			if (cursor.getCount() > 0) {
    				while (cursor.moveToNext()) {
    					Event event = new Event();
    					
    					// Copies each cursor row into an Event; the same mapping is repeated for
    					// every instance list below.
    					event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
    					// The stored color is passed through Utils before display.
    					event.setColor(Utils.getDisplayColorFromColor(cursor.getInt(PROJECTION_COLOR_INDEX)));
    					event.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
    					// A null or blank title is replaced by a resource string so every entry
    					// shows some text.
    					if(event.getTitle() == null || event.getTitle().trim().equals("")) {
    						event.setTitle(mContext.getResources().getString(R.string.daily_view_no_event_title));
    					}
    					event.setLocation(cursor.getString(PROJECTION_LOCATION_INDEX));
    					event.setAllDay(cursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
    					event.setStartDay(cursor.getInt(PROJECTION_START_DAY_INDEX));
    					event.setEndDay(cursor.getInt(PROJECTION_END_DAY_INDEX));
    					event.setStartTime(cursor.getInt(PROJECTION_START_MINUTE_INDEX));
    					event.setEndTime(cursor.getInt(PROJECTION_END_MINUTE_INDEX));
    					event.setStartMillis(cursor.getLong(PROJECTION_BEGIN_INDEX));
    					event.setEndMillis(cursor.getLong(PROJECTION_END_INDEX));
    					
    					// When a description exists, the StickerInfo singleton parses it into a
    					// DescriptionInfo and the entry takes its sticker; otherwise the sticker
    					// keeps its default.
    					String Description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
    					if (Description != null) {
    						DescriptionInfo descInfo = new DescriptionInfo();
    						StickerInfo stickerInfo = StickerInfo.getInstance();
    						stickerInfo.getDescriptionInfo(Description, descInfo);
    						event.sticker = descInfo.getSticker();
    					}
    					
    					mEvents.add(event);
    				}
    			}
    			
    			cursor.close();
    		}
    		
    		// Second query covers the whole of today, 00:00:01 to 23:59:59.
    		cursor = null;
    		try {
				Time t = new Time();
				t.set(System.currentTimeMillis());    		
				long start;
				long end;
				t.set(System.currentTimeMillis());
				t.hour = 0;
				t.minute = 0;
				t.second = 1;
				start = t.normalize(true);
				t.hour = 23;
				t.minute = 59;
				t.second = 59;
				end = t.normalize(true);				
				
				Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", start, end));
				final String ORDER_BY = CalendarContract.Instances.BEGIN + " ASC";
				cursor = mContext.getContentResolver().query(uri, EVENT_PROJECTION, null, null, ORDER_BY);
    		} catch (Exception e) {
        		Log.e(TAG, "event query error!!!");
        	}
    		
    		if (cursor != null) {
    			if (cursor.getCount() > 0) {
    				while (cursor.moveToNext()) {
    					Event event = new Event();
    					
    					event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
    					event.setColor(Utils.getDisplayColorFromColor(cursor.getInt(PROJECTION_COLOR_INDEX)));
    					event.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
    					if(event.getTitle() == null || event.getTitle().trim().equals("")) {
    						event.setTitle(mContext.getResources().getString(R.string.daily_view_no_event_title));
    					}
    					event.setLocation(cursor.getString(PROJECTION_LOCATION_INDEX));
    					event.setAllDay(cursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
    					event.setStartDay(cursor.getInt(PROJECTION_START_DAY_INDEX));
    					event.setEndDay(cursor.getInt(PROJECTION_END_DAY_INDEX));
    					event.setStartTime(cursor.getInt(PROJECTION_START_MINUTE_INDEX));
    					event.setEndTime(cursor.getInt(PROJECTION_END_MINUTE_INDEX));
    					event.setStartMillis(cursor.getLong(PROJECTION_BEGIN_INDEX));
    					event.setEndMillis(cursor.getLong(PROJECTION_END_INDEX));
    					
    					String Description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
    					if (Description != null) {
    						DescriptionInfo descInfo = new DescriptionInfo();
    						StickerInfo stickerInfo = StickerInfo.getInstance();
    						stickerInfo.getDescriptionInfo(Description, descInfo);
    						event.sticker = descInfo.getSticker();
    					}
    					
    					// Every instance overlapping today goes into mAllDayEvents whatever its
    					// all-day flag, so an instance can also appear in mEvents or mTodayEvents.
    					mAllDayEvents.add(event);
    				}
    			}
    			
    			cursor.close();
    		}

    		Time now = new Time();
    		now.setToNow();
    		// Third query runs only before 19:00; from then on the first window already reaches
    		// the end of the day.
    		if(now.hour < 19) {
                cursor = null;
        		try {
    				Time t = new Time();
    				t.set(System.currentTimeMillis());    		
    				long start;
    				long end;
    				t.set(System.currentTimeMillis());
    				// Starts at the hour after the first window ends; e.g. at 14:xx it is 19:00:01
    				// to 23:59:59, and at 18:xx it is 23:00:01 to 23:59:59.
    				t.hour = t.hour + 5;
    				t.minute = 0;
    				t.second = 1;
    				start = t.normalize(true);
    				t.hour = 23;
    				t.minute = 59;
    				t.second = 59;
    				end = t.normalize(true);
    				
    				Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", start, end));
    				final String ORDER_BY = CalendarContract.Instances.BEGIN + " ASC";
    				cursor = mContext.getContentResolver().query(uri, EVENT_PROJECTION, null, null, ORDER_BY);
        		} catch (Exception e) {
            		Log.e(TAG, "today event query error!!!");
            	}
        		
        		if (cursor != null) {
        			if (cursor.getCount() > 0) {
        				while (cursor.moveToNext()) {
        					Event event = new Event();
        					
        					event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
        					event.setColor(Utils.getDisplayColorFromColor(cursor.getInt(PROJECTION_COLOR_INDEX)));
        					event.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
        					if(event.getTitle() == null || event.getTitle().trim().equals("")) {
        						event.setTitle(mContext.getResources().getString(R.string.daily_view_no_event_title));
        					}
        					event.setLocation(cursor.getString(PROJECTION_LOCATION_INDEX));
        					event.setAllDay(cursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
        					event.setStartDay(cursor.getInt(PROJECTION_START_DAY_INDEX));
        					event.setEndDay(cursor.getInt(PROJECTION_END_DAY_INDEX));
        					event.setStartTime(cursor.getInt(PROJECTION_START_MINUTE_INDEX));
        					event.setEndTime(cursor.getInt(PROJECTION_END_MINUTE_INDEX));
        					event.setStartMillis(cursor.getLong(PROJECTION_BEGIN_INDEX));
        					event.setEndMillis(cursor.getLong(PROJECTION_END_INDEX));
        					
        					String Description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
        					if (Description != null) {
        						DescriptionInfo descInfo = new DescriptionInfo();
        						StickerInfo stickerInfo = StickerInfo.getInstance();
        						stickerInfo.getDescriptionInfo(Description, descInfo);
        						event.sticker = descInfo.getSticker();
        					}
        					
        					mTodayEvents.add(event);
        				}
        			}
        			
        			cursor.close();
        		}
    		}    		
    		
    		// Fourth query covers tomorrow, 00:00:01 to 23:59:59.
    		cursor = null;
    		try {
				Time t = new Time();
				t.set(System.currentTimeMillis());    		
				long start;
				long end;
				t.set(System.currentTimeMillis());
				// monthDay+1 is rolled into the next month or year by normalize.
				t.monthDay = t.monthDay+1;
				t.hour = 0;
				t.minute = 0;
				t.second = 1;
				start = t.normalize(true);
				t.hour = 23;
				t.minute = 59;
				t.second = 59;
				end = t.normalize(true);
				
				Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", start, end));
				final String ORDER_BY = CalendarContract.Instances.BEGIN + " ASC";
				cursor = mContext.getContentResolver().query(uri, EVENT_PROJECTION, null, null, ORDER_BY);
    		} catch (Exception e) {
        		Log.e(TAG, "tomorrow event query error!!!");
        	}
    		
    		if (cursor != null) {
    			if (cursor.getCount() > 0) {
    				while (cursor.moveToNext()) {
    					Event event = new Event();
    					
    					event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
    					event.setColor(Utils.getDisplayColorFromColor(cursor.getInt(PROJECTION_COLOR_INDEX)));
    					event.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
    					if(event.getTitle() == null || event.getTitle().trim().equals("")) {
    						event.setTitle(mContext.getResources().getString(R.string.daily_view_no_event_title));
    					}
    					event.setLocation(cursor.getString(PROJECTION_LOCATION_INDEX));
    					event.setAllDay(cursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
    					event.setStartDay(cursor.getInt(PROJECTION_START_DAY_INDEX));
    					event.setEndDay(cursor.getInt(PROJECTION_END_DAY_INDEX));
    					event.setStartTime(cursor.getInt(PROJECTION_START_MINUTE_INDEX));
    					event.setEndTime(cursor.getInt(PROJECTION_END_MINUTE_INDEX));
    					event.setStartMillis(cursor.getLong(PROJECTION_BEGIN_INDEX));
    					event.setEndMillis(cursor.getLong(PROJECTION_END_INDEX));
    					
    					String Description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
    					if (Description != null) {
    						DescriptionInfo descInfo = new DescriptionInfo();
    						StickerInfo stickerInfo = StickerInfo.getInstance();
    						stickerInfo.getDescriptionInfo(Description, descInfo);
    						event.sticker = descInfo.getSticker();
    					}
    					
    					mTomorrowEvents.add(event);
    				}
    			}
    			
    			cursor.close();
    		}
    		
    		// Fifth query starts at the day after tomorrow and runs three months forward.
    		cursor = null;
    		try {
				Time t = new Time();
				t.set(System.currentTimeMillis());    		
				long start;
				long end;
				t.set(System.currentTimeMillis());
				t.monthDay = t.monthDay+2;
				t.hour = 0;
				t.minute = 0;
				t.second = 1;
				start = t.normalize(true);
				// The month is advanced after the start is normalized; e.g. a start on January 12
				// gives an end of April 12 at 23:59:59.
				t.month = t.month+3;
				t.hour = 23;
				t.minute = 59;
				t.second = 59;
				end = t.normalize(true);
				
				Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", start, end));
				final String ORDER_BY = CalendarContract.Instances.BEGIN + " ASC";
				cursor = mContext.getContentResolver().query(uri, EVENT_PROJECTION, null, null, ORDER_BY);
    		} catch (Exception e) {
        		Log.e(TAG, "after tomorrow event query error!!!");
        	}
    		
    		if (cursor != null) {
    			if (cursor.getCount() > 0) {
    				while (cursor.moveToNext()) {
    					Event event = new Event();
    					
    					event.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
    					event.setColor(Utils.getDisplayColorFromColor(cursor.getInt(PROJECTION_COLOR_INDEX)));
    					event.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
    					if(event.getTitle() == null || event.getTitle().trim().equals("")) {
    						event.setTitle(mContext.getResources().getString(R.string.daily_view_no_event_title));
    					}
    					event.setLocation(cursor.getString(PROJECTION_LOCATION_INDEX));
    					event.setAllDay(cursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0);
    					event.setStartDay(cursor.getInt(PROJECTION_START_DAY_INDEX));
    					event.setEndDay(cursor.getInt(PROJECTION_END_DAY_INDEX));
    					event.setStartTime(cursor.getInt(PROJECTION_START_MINUTE_INDEX));
    					event.setEndTime(cursor.getInt(PROJECTION_END_MINUTE_INDEX));
    					event.setStartMillis(cursor.getLong(PROJECTION_BEGIN_INDEX));
    					event.setEndMillis(cursor.getLong(PROJECTION_END_INDEX));
    					
    					String Description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
    					if (Description != null) {
    						DescriptionInfo descInfo = new DescriptionInfo();
    						StickerInfo stickerInfo = StickerInfo.getInstance();
    						stickerInfo.getDescriptionInfo(Description, descInfo);
    						event.sticker = descInfo.getSticker();
    					}
    					
    					mAfterTomorrowEvents.add(event);
    				}
    			}
    			
    			cursor.close();
    		}
			
			// The result is always null; onPostExecute only signals completion.
			return null;
       }
       
    }
}
