/*
 * Builds a list of events for a daily view off the UI thread. The list holds contact birthdays,
 * anniversaries and other contact dates that fall on today's date, followed by calendar
 * occurrences from a time window chosen by a mode number. loadEventsInBackground stores the
 * caller's list and mode, then starts EventLoadTask, whose doInBackground appends to that list.
 * The callback's onPreExecuted and onPostExecuted bracket the run on the UI thread. Contact rows
 * are matched per day by solar or lunar month-day GLOB patterns and turned into one-day all-day
 * events in UTC; then the calendar Instances provider is queried and each row is appended in begin
 * order.
 */
package com.almero.app.today.dailyview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.almero.app.today.DescriptionInfo;
import com.almero.app.today.R;
import com.almero.app.today.StickerInfo;
import com.almero.app.today.Utils;
import com.almero.app.today.anniversary.SkyLunarDate;
import com.almero.app.today.anniversary.SkyLunarDateConvert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the context, callback, target list and mode between loadEventsInBackground and the task
 * run; the task reads mEvents and mMode from the fields while it runs rather than from copies.
 */
public class EventLoader {
    private static final String TAG = "EventLoader";

    private static final boolean DEBUG = false;

    /**
     * Columns requested from the calendar Instances provider; positions must stay in step with the
     * PROJECTION_* constants and the EVENT_INDEX_* locals in doInBackground. Entry 19 is an SQL
     * expression aliased to dispAllday that is 1 for all-day rows or for rows lasting at least
     * 86400000 ms, that is 24 hours.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
        "title",                 // 0
        "eventLocation",         // 1
        "allDay",                // 2
        "displayColor",          // 3
        "eventTimezone",         // 4
        "event_id",              // 5
        "begin",                 // 6
        "end",                   // 7
        "_id",                   // 8
        "startDay",              // 9
        "endDay",                // 10
        "startMinute",           // 11
        "endMinute",             // 12
        "hasAlarm",              // 13
        "rrule",                 // 14
        "rdate",                 // 15
        "selfAttendeeStatus",    // 16
        "organizer",             // 17
        "guestsCanModify",       // 18
        "allDay=1 OR (end-begin)>=86400000 AS dispAllday", // 19
        "description",           // 20
    };    
    
    /**
     * Orders matched contact dates by the stored start date text, then by contact name.
     */
    private static final String CONTACTS_ANNIVERSARY_SORT_ORDER = "data1 asc, display_name asc";
    
    private static final String DISPLAY_AS_ALLDAY = "dispAllday";
    
    /**
     * Positions into EVENT_PROJECTION; position 8 (_id) has no constant.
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
    
    private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI; 
    
    /**
     * Columns read from contact data rows; the INDEX_* constants below give their positions, and
     * DATA14 at position 6 carries the lunar flag.
     */
    private static final String[] CONTACTS_ANNIVERSARY_PROJECTION =
        new String[] {                                                          
            ContactsContract.CommonDataKinds.Event.TYPE,
            ContactsContract.CommonDataKinds.Event.START_DATE,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.RawContacts.ACCOUNT_TYPE,
            ContactsContract.RawContacts.SOURCE_ID,
            ContactsContract.CommonDataKinds.Event.DATA14,
            ContactsContract.Data.HAS_PHONE_NUMBER,
            ContactsContract.CommonDataKinds.Event.LABEL
        };
    
    /**
     * Negative ids set on events built from contact dates, one per contact event type, used where
     * calendar rows carry their event_id.
     */
    public static final long CUSTOM_EVENT_ID_CONTACT_BIRTHDAY = -3;    
    public static final long CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY = -4;    
    public static final long CUSTOM_EVENT_ID_CONTACT_OTHER = -7;    
    public static final long CUSTOM_EVENT_ID_CONTACT_CUSTOM = -8;  
    /**
     * Two alternatives, each pairing a mimetype with a GLOB on data1, the stored start date; the
     * four placeholders are filled in order by args in doInBackground.
     */
    private static final String CONTACTS_ANNIVERSARY_SELECTION = "(mimetype=? and data1 GLOB ?) or (mimetype=? and data1 GLOB ?)";
    private static final int INDEX_TYPE = 0;
    private static final int INDEX_START_DATE = 1;
    private static final int INDEX_CONTACT_ID = 2;
    private static final int INDEX_DISPLAY_NAME = 3;    
    private static final int INDEX_ACCOUNT_TYPE = 4;
    private static final int INDEX_SOURCE_ID = 5;
    private static final int INDEX_LUNAR_FLAG = 6;
    private static final int INDEX_HAS_PHONE_NUMBER = 7;
    private static final int INDEX_LABEL = 8;

    private Context mContext;
    private EventLoadCallback mEventLoadCallback;
    
    /**
     * Caller-owned list that the task appends to; it is not cleared first, so results are added
     * after whatever it already holds.
     */
    private ArrayList<Event> mEvents;
	/**
	 * Picks the calendar window: 0 around the current hour, 1 from five hours ahead to the end of
	 * that day, 2 tomorrow, 3 from two days ahead for three months; any other value leaves the
	 * window at 0..0.
	 */
	private int mMode;
	
	/**
	 * Both methods run on the UI thread; onPostExecuted marks the point at which the list given to
	 * loadEventsInBackground is complete.
	 */
	public interface EventLoadCallback {
		public void onPreExecuted();
		public void onPostExecuted();
		
	}
	
	/**
	 * The callback may be null; the task checks it before each call.
	 */
	public EventLoader(Context context, EventLoadCallback eventCallback) {
		mContext = context;
		mEventLoadCallback = eventCallback;
	}
	
	/**
	 * Call on the UI thread, as AsyncTask.execute requires; the list is filled later on a worker
	 * thread, so read it only after onPostExecuted.
	 */
	public void loadEventsInBackground(ArrayList<Event> events, int mode) {
		mEvents = events;
		mMode = mode;
		new EventLoadTask().execute();
	}
	
	/**
	 * An inner class, so it works on the outer fields directly instead of taking parameters or
	 * returning a result.
	 */
	private class EventLoadTask extends AsyncTask<Void, Void, Void> {
		
        /**
         * Runs on the UI thread before doInBackground starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            if (mEventLoadCallback != null) {
            	mEventLoadCallback.onPreExecuted();
            }
        }

        /**
         * Runs on the UI thread after doInBackground returns, so every event has been appended by
         * the time the callback fires.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (mEventLoadCallback != null) {
            	mEventLoadCallback.onPostExecuted();
            }
        }
		
		/**
		 * Runs on the worker thread: three passes over contact data for today and the next two
		 * days, then one calendar query; each stage only logs and skips its rows if its query
		 * throws.
		 */
		@Override
		protected Void doInBackground(Void... params) {
	        // firstDay is the Julian day of local midnight today; lastDay equals it, so the filter
	        // at the end of the contact loop keeps only events on today's day.
	        String timeZoneId = Time.getCurrentTimezone();
	        Time firstDate = new Time(timeZoneId);
	        firstDate.setToNow();
	        firstDate.hour = 0;
	        firstDate.minute = 0;
	        firstDate.second = 0;	
	        int firstDay = Time.getJulianDay(firstDate.toMillis(true), firstDate.gmtoff);
	        int lastDay = firstDay;
			
		    // cal starts at today's local midnight and moves forward one day per pass.
		    Calendar cal = Calendar.getInstance();
		    cal.setTimeInMillis(firstDate.normalize(true));
		    
		    // Three passes: i=0 is today, 1 tomorrow and 2 the day after; the cal.add at the end
		    // of each pass advances the date.
		    for (int i = 0; i < 3; i++) {
		        // Holds the year, the month as 1-12 and the day of month for this pass.
		        int[] date = new int[3];
		        date[0] = cal.get(Calendar.YEAR);
		        date[1] = cal.get(Calendar.MONTH) + 1;
		        date[2] = cal.get(Calendar.DAY_OF_MONTH);
	            
        	    // Fills the lunar fields from the solar date; they feed the lunar GLOB, the lunar
        	    // year choice and the leap-month checks below.
        	    SkyLunarDate lunar = new SkyLunarDate();
    	        lunar.solarYear = (short)date[0];
    	        lunar.solarMonth= (byte)date[1];
    	        lunar.solarDay= (byte)date[2];  	        
    	        SkyLunarDateConvert.convertDate(lunar, true);    

   	            // GLOB patterns matching "-MM-dd" in the stored start date
   	            String selectStartDate = null;
   	            // Zero-pads month and day to two digits, e.g. month 3, day 5 gives *-03-05*, so
   	            // the pattern matches the month-day part of a stored start date whatever the year
   	            // or prefix.
   	            if (date[1] > 9) {
   	                if (date[2] > 9) {
   	                	selectStartDate = "*-" + date[1] + "-" + date[2] + "*";
   	                } else {
   	                	selectStartDate = "*-" + date[1] + "-0" + date[2] + "*";
   	                }                
   	            } else {
   	                if (date[2] > 9) {
   	                	selectStartDate = "*-0" + date[1] + "-" + date[2] + "*";
   	                } else {
   	                	selectStartDate = "*-0" + date[1] + "-0" + date[2] + "*";
   	                }                
   	            } 
   	            
   	            // The same padding for the lunar month and day, giving a pattern that is tested
   	            // only against lunar-event rows.
   	            String selectLunarStartDate = null;
   	            if (lunar.lunarMonth > 9) {
   	                if (lunar.lunarDay> 9) {
   	                	selectLunarStartDate = "*-" + (int)lunar.lunarMonth + "-" + (int)lunar.lunarDay + "*";
   	                } else {
   	                	selectLunarStartDate = "*-" + (int)lunar.lunarMonth + "-0" + (int)lunar.lunarDay + "*";
   	                }                
   	            } else {
   	                if (lunar.lunarDay> 9) {
   	                	selectLunarStartDate = "*-0" + (int)lunar.lunarMonth + "-" + (int)lunar.lunarDay + "*";
   	                } else {
   	                	selectLunarStartDate = "*-0" + (int)lunar.lunarMonth + "-0" + (int)lunar.lunarDay + "*";
   	                }                
   	            }   
   	            
	            // Argument order follows CONTACTS_ANNIVERSARY_SELECTION: the standard
	            // contact-event mimetype with the solar pattern, then the lunar-event mimetype
	            // with the lunar pattern.
	            final String[] args = { "vnd.android.cursor.item/contact_event", selectStartDate, "vnd.almero.cursor.item/lunar_event", selectLunarStartDate }; 
	            Cursor contactsAnniversaryCursor = null;
	            // A failed query only logs; the cursor stays null and this day's contact dates are
	            // skipped.
	            try {
		            contactsAnniversaryCursor = mContext.getContentResolver().query(CONTACTS_ANNIVERSARY_CONTENT_URI,                                                                        
		                                                                            CONTACTS_ANNIVERSARY_PROJECTION, 
		                                                                            CONTACTS_ANNIVERSARY_SELECTION,   
		                                                                            args, 
		                                                                            CONTACTS_ANNIVERSARY_SORT_ORDER);   	            
	            } catch (Exception e) {
	            	Log.e(TAG, "contacts anniversary query error!!!");	                	
	            }	                 

	            if (contactsAnniversaryCursor != null) {
	            	Log.d(TAG, "contactsAnniversaryCursor.getCount() = " + contactsAnniversaryCursor.getCount());
	            	
	                try {
	                    // Each row yields at most one event; every continue below drops the row
	                    // without adding it.
	                    while (contactsAnniversaryCursor.moveToNext()) {
	                    	Event tempEvent = new Event();
		                    
	                        String contactName = contactsAnniversaryCursor.getString(INDEX_DISPLAY_NAME);
	                        String temp = contactsAnniversaryCursor.getString(INDEX_START_DATE);
 
	                        int annivType = contactsAnniversaryCursor.getInt(INDEX_TYPE);
	                        // 1: lunar date, 2: lunar date in a leap month
	                        int lunarFlag = contactsAnniversaryCursor.getInt(INDEX_LUNAR_FLAG);
	                        
	                        String contactsAnniveraryCustomLabel = contactsAnniversaryCursor.getString(INDEX_LABEL);
	                        
	                        if (!TextUtils.isEmpty(temp)) {
	                            // Id and title prefix follow the contact event type; any type
	                            // other than birthday, anniversary or other takes the custom
	                            // branch, whose title puts the label after the name.
	                            if (annivType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
	                            	tempEvent.setId(CUSTOM_EVENT_ID_CONTACT_BIRTHDAY);
	                                tempEvent.setTitle(mContext.getResources().getString(R.string.contacts_anniversary_birthday) + " " + contactName);
	                            } else if (annivType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
	                            	tempEvent.setId(CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY);
	                                tempEvent.setTitle(mContext.getResources().getString(R.string.contacts_anniversary_anniversary) + " " + contactName);
	                            } else if (annivType == ContactsContract.CommonDataKinds.Event.TYPE_OTHER) {
	                            	tempEvent.setId(CUSTOM_EVENT_ID_CONTACT_OTHER);
	                                tempEvent.setTitle(mContext.getResources().getString(R.string.contacts_anniversary_other) + " " + contactName);
	                            } else {//Custom Type.
	                            	tempEvent.setId(CUSTOM_EVENT_ID_CONTACT_CUSTOM);
	                            	tempEvent.contactsAnniveraryCustomLabel = contactsAnniveraryCustomLabel;
	                                tempEvent.setTitle(contactName + " " + tempEvent.contactsAnniveraryCustomLabel);
	                            }
	                            // Contact dates are always shown as all-day events in one resource
	                            // colour.
	                            tempEvent.setAllDay(true);
	                            tempEvent.setColor(mContext.getResources().getColor(R.color.contact_anniversary_color));

		                            // Dates stored without a year start with '-'
		                            temp = temp.charAt(0) == '-' ? Integer.toString(1970) + temp.substring(1) : temp;
	                            	// A year-less value such as --03-05 has become 1970-03-05 and
	                            	// parses here; text that fails to parse drops the row.
	                            	SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		                            Date startDate = new Date(); 
		                            Calendar sCal = Calendar.getInstance();
		                            sCal.clear();
		                            try {
		                                sCal.setTimeInMillis(sdfDateFormatter.parse(temp).getTime());
		                                
		                                // A stored year later than the current one drops the row;
		                                // for lunar rows in the current year, a stored month later
		                                // than the current solar month also drops it.
		                                if (date[0] < sCal.get(Calendar.YEAR)) continue;
		                                if ((lunarFlag == 1 || lunarFlag == 2) && (date[0] == sCal.get(Calendar.YEAR)) && (date[1] < sCal.get(Calendar.MONTH) + 1)) {
		                                    continue;
		                                }
		                            } catch (ParseException e) {
		                                continue;
		                            }
		                            // Lunar rows are placed in a lunar year: when the current
		                            // solar year is ahead of today's lunar year, the previous year
		                            // is used, otherwise the current one. Solar rows always take
		                            // the current year.
		                            if (lunarFlag == 1 || lunarFlag == 2) {
			                            if (date[0] > lunar.lunarYear) {	
			                            	sCal.set(Calendar.YEAR, date[0]-1);
			                            } else {
			                            	sCal.set(Calendar.YEAR, date[0]);
			                            }
		                            } else {
		                            	sCal.set(Calendar.YEAR, date[0]);
		                            }
		                            
		                            // Built in UTC, so each event runs from UTC midnight to UTC
		                            // midnight, matching the UTC Julian days computed below.
		                            Time time = new Time();
		                            time.timezone = Time.TIMEZONE_UTC;
		                            // Only lunar birthdays are handled; lunar rows of any other
		                            // type are dropped.
		                            if (lunarFlag == 1 || lunarFlag == 2) {
			                            if (annivType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
											SkyLunarDate sld = new SkyLunarDate();
											// Flag 1 (ordinary lunar month) is skipped while today
											// is in a leap month; the stored month-day is then
											// converted to a solar date for the chosen lunar year,
											// reading solar fields where the earlier call read
											// lunar ones.
											if (lunarFlag == 1) {
												if (lunar.isLeapMonth) continue;
												sld.lunarYear = (short)sCal.get(Calendar.YEAR);
												sld.lunarMonth = (byte)(sCal.get(Calendar.MONTH)+1);
												sld.lunarDay = (byte)sCal.get(Calendar.DAY_OF_MONTH);
												sld.isLeapMonth = false;
												SkyLunarDateConvert.convertDate(sld, false);
											} else {
												// Flag 2 (leap month) is kept only while today is in
												// a leap month.
												if (!lunar.isLeapMonth) continue;
												sld.lunarYear = (short)sCal.get(Calendar.YEAR);
												sld.lunarMonth = (byte)(sCal.get(Calendar.MONTH)+1);
												sld.lunarDay = (byte)sCal.get(Calendar.DAY_OF_MONTH);
												sld.isLeapMonth = true;
												SkyLunarDateConvert.convertDate(sld, false);
											}
											// The converted solar date gives the start, and sCal
											// moves to it so that the end below is the following
											// day.
											time.year = sld.solarYear;
											time.month = sld.solarMonth-1;
											time.monthDay = sld.solarDay;
											time.hour = 0;
											time.minute = 0;
											time.second = 0;	
			                            	tempEvent.setStartMillis(time.normalize(true));
		                                	sCal.set((int)sld.solarYear, (int)sld.solarMonth-1, (int)sld.solarDay);
			                            } else {
			                            	continue;
			                            }
		                            } else {
										// Solar rows start at UTC midnight of the stored month-day
										// in the current year.
										time.year = sCal.get(Calendar.YEAR);
										time.month = sCal.get(Calendar.MONTH);
										time.monthDay = sCal.get(Calendar.DAY_OF_MONTH);
										time.hour = 0;
										time.minute = 0;
										time.second = 0;	
		                            	tempEvent.setStartMillis(time.normalize(true));
		                            }
		                            
		                            // The end is UTC midnight of the next day, e.g. a start at day
		                            // N 00:00 gives an end at day N+1 00:00.
		                            sCal.add(Calendar.DAY_OF_MONTH, 1);
		                            time.year = sCal.get(Calendar.YEAR);
									time.month = sCal.get(Calendar.MONTH);
									time.monthDay = sCal.get(Calendar.DAY_OF_MONTH);
	                            	tempEvent.setEndMillis(time.normalize(true));
	                            	
		                            // Minutes from midnight, 0 to 1440, covering the whole day.
		                            tempEvent.setStartTime(0);
		                            tempEvent.setEndTime(60 * 24);

	                            	// Julian days are taken from UTC fields, so gmtoff is 0 here.
	                            	Time eventUtcTime = new Time();
	                            	eventUtcTime.timezone = Time.TIMEZONE_UTC;
	                            	
		                            eventUtcTime.set(tempEvent.startMillis);
		                            tempEvent.setStartDay(Time.getJulianDay(tempEvent.startMillis, eventUtcTime.gmtoff));

		                            eventUtcTime.set(tempEvent.endMillis);
		                            tempEvent.setEndDay(Time.getJulianDay(tempEvent.endMillis, eventUtcTime.gmtoff));

	                            	// An end exactly at midnight belongs to the previous day, so
	                            	// start day J with end day J+1 becomes J to J; the end is
	                            	// always at midnight here, so each contact event spans one
	                            	// day.
	                            	if (eventUtcTime.hour * 60 + eventUtcTime.minute == 0 && tempEvent.endDay > tempEvent.startDay) {
	                            		tempEvent.setEndDay(tempEvent.endDay - 1);
	                            	}
		                            // Keeps events whose day range overlaps firstDay..lastDay;
		                            // with lastDay equal to firstDay, only events on today's
		                            // Julian day are added.
		                            if (tempEvent.startDay <= lastDay && tempEvent.endDay >= firstDay) {
			                            mEvents.add(tempEvent);
		                            }
	                        }
	                    }
	                } finally {
	                	contactsAnniversaryCursor.close();
	                }
	            }
	            // Moves to the next day's pass.
	            cal.add(Calendar.DATE, 1);
		    }
			
			Cursor cursor = null;
	        try {
	        	// Stay 0 when mMode is not 0 to 3.
	        	long start = 0;
	        	long end = 0;
	        	Time time = new Time();
	        	time.set(System.currentTimeMillis());
	        	if (mMode == 0) {
	        		// For hour 19 or earlier, the window runs from the start of the previous hour
	        		// to the end of the fifth hour after it, e.g. 14:20 gives 13:00:01 to
	        		// 18:59:59; at hour 0 the previous hour rolls back into yesterday on
	        		// normalize.
	        		if (time.hour > 23 || time.hour + 5 <= 24) {
		        		Time time2 = new Time();
		        		time2.set(System.currentTimeMillis());
		        		time2.hour--;
		        		time2.minute = 0;
		        		time2.second = 1;
		        		start = time2.normalize(true);
		        		Log.d(TAG, "begin = " + time2.toString());	

		        		time2.hour += 5;
		        		time2.minute = 59;
		        		time2.second = 59;
		        		end = time2.normalize(true);
		        		Log.d(TAG, "end = " + time2.toString());
	        		} else {
                		// From hour 20 on, the window is fixed at 18:00:01 to 23:59:59 today.
                		time.hour = 18;
                		time.minute = 0;
                		time.second = 1;
	        			start = time.normalize(true);
                		time.hour = 23;
                		time.minute = 59;
                		time.second = 59;
                		end = time.normalize(true);
	        		}
	        	} else if (mMode == 1) {
            		// normalize rewrites the fields, so if five hours cross midnight, start and
            		// end both fall on the next day; e.g. 14:20 gives 19:00:01 to 23:59:59, and
            		// 21:10 gives 02:00:01 to 23:59:59 the next day.
            		time.hour += 5;
            		time.minute = 0;
            		time.second = 1;
        			start = time.normalize(true);
            		time.hour = 23;
            		time.minute = 59;
            		time.second = 59;
            		end = time.normalize(true);
	        	} else if (mMode == 2) {
            		// Tomorrow from 00:00:01 to 23:59:59; normalize carries month and year ends.
            		time.monthDay++;
            		time.hour = 0;
            		time.minute = 0;
            		time.second = 1;
        			start = time.normalize(true);
            		time.hour = 23;
            		time.minute = 59;
            		time.second = 59;
            		end = time.normalize(true);
	        	} else if (mMode == 3) {
            		// Starts two days ahead at 00:00:01; the normalized fields then have three
            		// months added, so the end is 23:59:59 on the same day of month three months
            		// later, rolled forward by normalize if that day does not exist.
            		time.monthDay += 2;
            		time.hour = 0;
            		time.minute = 0;
            		time.second = 1;
        			start = time.normalize(true);
            		time.month += 3;
            		time.hour = 23;
            		time.minute = 59;
            		time.second = 59;
            		end = time.normalize(true);
	        	}
	        	
	        	// The Instances provider takes the window as begin/end millisecond path segments
	        	// and returns one row per occurrence overlapping it, so recurring events appear
	        	// once per occurrence.
	        	Uri eventsUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", start, end));
	        	String orderBy = "begin ASC";
	        	cursor = mContext.getContentResolver().query(eventsUri, EVENT_PROJECTION, 
	        												null, null, orderBy);
	        } catch (Exception e) {
	        	Log.e(TAG, "event query error!!!");
	        }

			if (cursor != null) {
				// These local indices repeat positions from EVENT_PROJECTION and must change with
				// it.
				int EVENT_INDEX_TITLE = 0;
				int EVENT_INDEX_EVENT_LOCATION = 1;
				int EVENT_INDEX_ALL_DAY = 2;
				int EVENT_INDEX_START_DAY = 9;
				int EVENT_INDEX_END_DAY = 10;
				int EVENT_INDEX_START_TIME = 11;
				int EVENT_INDEX_END_TIME = 12;
				int EVENT_INDEX_START_MILLIS = 6;
				int EVENT_INDEX_END_MILLIS = 7;
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						Event tempEvent = new Event();
				        // The event id, not the instance _id, so occurrences of one recurring
				        // event share it.
				        tempEvent.setId(cursor.getLong(PROJECTION_EVENT_ID_INDEX));
				        tempEvent.setColor(Utils.getDisplayColorFromColor(cursor.getInt(PROJECTION_COLOR_INDEX)));
				        tempEvent.setTitle(cursor.getString(EVENT_INDEX_TITLE));
				        // A null or blank title is replaced by a resource string.
				        if (tempEvent.getTitle() == null || tempEvent.getTitle().trim().equals("")) {
				        	tempEvent.setTitle(mContext.getResources().getString(R.string.daily_view_no_event_title));
				        }
				        tempEvent.setLocation(cursor.getString(EVENT_INDEX_EVENT_LOCATION));
				        // Reads the raw allDay column, not the dispAllday expression.
				        tempEvent.setAllDay(cursor.getInt(EVENT_INDEX_ALL_DAY) != 0);
				        tempEvent.setStartDay(cursor.getInt(EVENT_INDEX_START_DAY));
				        tempEvent.setEndDay(cursor.getInt(EVENT_INDEX_END_DAY));
				        tempEvent.setStartTime(cursor.getInt(EVENT_INDEX_START_TIME));
				        tempEvent.setEndTime(cursor.getInt(EVENT_INDEX_END_TIME));
				        tempEvent.setStartMillis(cursor.getLong(EVENT_INDEX_START_MILLIS));
				        tempEvent.setEndMillis(cursor.getLong(EVENT_INDEX_END_MILLIS));
				        // A description, when present, is parsed by the StickerInfo singleton into
				        // descriptionInfo, and only its sticker is kept on the event.
				        String description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
				        if (description != null) {
				        	DescriptionInfo descriptionInfo = new DescriptionInfo();
				        	StickerInfo.getInstance().getDescriptionInfo(description, descriptionInfo);
				        	tempEvent.sticker = descriptionInfo.getSticker();
				        }
				        
	                    Log.d(TAG, "event title = " + tempEvent.title);
	                    Log.d(TAG, "event description = " + description);
	                    Log.d(TAG, "start day = " + tempEvent.startDay);
	                    Log.d(TAG, "end day = " + tempEvent.endDay);
	                    Log.d(TAG, "startmillis = " + tempEvent.startMillis);
	                    Log.d(TAG, "endmillis = " + tempEvent.endMillis);
						
				        // Calendar rows are appended after the contact events, in begin order.
				        mEvents.add(tempEvent);
				    }
	            }
	            cursor.close();
            }
			
	        // Counts contact and calendar events plus anything the list already held.
	        Log.d(TAG, "============================ mEvents.size() = " + mEvents.size());

			// Results travel through mEvents; the task returns nothing.
			return null;
		}

	}
}
