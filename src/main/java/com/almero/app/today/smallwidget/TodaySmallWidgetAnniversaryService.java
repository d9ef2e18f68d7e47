/*
 * Supplies the rows of a home-screen widget's anniversary list through a RemoteViewsService.
 * onGetViewFactory hands the host a factory. When the host calls onDataSetChanged, the factory
 * rebuilds one list for today from three sources in turn: generated solar and lunar holidays,
 * contact birthdays and anniversaries stored as solar or lunar dates, and calendar instances whose
 * description carries a marker. It then partially updates every widget of the provider to show the
 * list, an empty notice or a secret notice. getCount and getViewAt read that list, so getViewAt
 * depends on a refresh having run first.
 */
package com.almero.app.today.smallwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.CalendarContract.Instances;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.almero.app.today.DescriptionInfo;
import com.almero.app.today.R;
import com.almero.app.today.StickerInfo;
import com.almero.app.today.Utils;
import com.almero.app.today.anniversary.Anniversary;
import com.almero.app.today.anniversary.HolidayData;
import com.almero.app.today.anniversary.ServiceStateListener;
import com.almero.app.today.anniversary.SkyLunarDate;
import com.almero.app.today.anniversary.SkyLunarDateConvert;
import com.almero.app.today.widget.MyWidgetManager;
import com.almero.providers.skysettings.SKYCallmode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TodaySmallWidgetAnniversaryService extends RemoteViewsService{
       
	private static String TAG = "TodaySmallWidgetAnniversaryService";
	/**
	 * Gates the call-tracing log lines; error logs are written whether or not it is set.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * Actions put on each row's fill-in intents. The three button actions carry the number under
	 * the "phoneNo" extra. The item action carries the entry's id, type, begin and end millis and
	 * all-day flag.
	 */
	private static final String WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED";
	private static final String WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED";
	private static final String WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED";
	private static final String WIDGET_ANNIVERSARY_ITEM_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_ITEM_CLICKED";
	
    private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI;

    /**
     * Columns read from contact data rows. Their positions must stay aligned with the INDEX_
     * constants below, and the "data14" column is what the loop reads as the lunar flag.
     */
    private static final String[] CONTACTS_ANNIVERSARY_PROJECTION = new String[] {
    	Event.TYPE,
    	Event.START_DATE,
        ContactsContract.Data.CONTACT_ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        "account_type",
        "sourceid",
        "data14",
        ContactsContract.Data.HAS_PHONE_NUMBER,
    };
    
    /**
     * Column positions in CONTACTS_ANNIVERSARY_PROJECTION. Reordering either list without the
     * other makes the cursor reads return the wrong columns.
     */
    private static final int INDEX_TYPE = 0;
    private static final int INDEX_START_DATE = 1;
    private static final int INDEX_CONTACT_ID = 2;
    private static final int INDEX_DISPLAY_NAME = 3;
    private static final int INDEX_ACCOUNT_TYPE = 4;
    private static final int INDEX_SOURCE_ID = 5;
    private static final int INDEX_LUNAR_FLAG = 6;
    private static final int INDEX_HAS_PHONE_NUMBER = 7;
    
    
    /**
     * Columns read from calendar instances, matched by position with the INDEX_ constants that
     * follow.
     */
    private static final String[] CALENDAR_ANNIVERSARY_PROJECTION = new String[] {
		Instances.EVENT_ID,
		Instances.TITLE,
		Instances.ALL_DAY,
		Instances.BEGIN,
		Instances.END,
		Instances.START_DAY,
		Instances.END_DAY,
		Instances.DESCRIPTION,
	};
	private static final int INDEX_EVENT_ID = 0;
	private static final int INDEX_TITLE = 1;
	private static final int INDEX_ALL_DAY = 2;
	private static final int INDEX_BEGIN = 3;
	private static final int INDEX_END = 4;
	private static final int INDEX_START_DAY = 5;
	private static final int INDEX_END_DAY = 6;
	private static final int INDEX_DESCRIPTION = 7;
	
	/**
	 * Negative id given to the generated holiday entries. These come from no provider row, yet the
	 * id is passed back in the item-click intent like any other id.
	 */
	private static final long CUSTOM_EVENT_ID_HOLIDAY = -2L;
	/**
	 * Marker that must appear somewhere in a calendar event's description for the event to be
	 * listed. It is wrapped in % wildcards and escaped before it goes into the LIKE clause.
	 */
	private static final String ANNIVERSARY_TAG = "(anniv)";
	
	/**
	 * Two alternatives joined by OR, each pairing a MIME type with a GLOB on the start date.
	 * selectionArgs must supply them in this order: solar type, solar pattern, lunar type, lunar
	 * pattern.
	 */
	private static final String CONTACTS_ANNIVERSARY_SELECTION = "(" + ContactsContract.Data.MIMETYPE + "=? and " + Event.START_DATE + " GLOB ?"
        + ") or (" + ContactsContract.Data.MIMETYPE + "=? and " + Event.START_DATE + " GLOB ?)";
	
	/**
	 * Rows come back ordered by the start date string and then the display name, so entries on the
	 * same date appear alphabetically within each day's query.
	 */
	private static final String CONTACTS_ANNIVERSARY_SORT_ORDER = Event.START_DATE + " asc, " + ContactsContract.Contacts.DISPLAY_NAME + " asc";
    
	/**
	 * Factory the widget host uses to build list rows. It owns the anniversary list, which
	 * onDataSetChanged replaces and getCount and getViewAt read.
	 */
	private class AnniversaryRemoteViewsFactory implements RemoteViewsFactory{
		/**
		 * Null until the first onDataSetChanged, which replaces it with a new list on each refresh
		 * rather than clearing it.
		 */
		private ArrayList<Anniversary> mAnniversaryList;
		private Context mContext;
		private int mAppWidgetId;
		public AnniversaryRemoteViewsFactory(Context context, Intent intent){
			if(DEBUG) Log.d(TAG, "AnniversaryRemoteViewsFactory() is called!!!");
			mContext = context;
			// Set to -1 when the launching intent carries no widget id. The id is only used to
			// look up this widget's colors.
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		}
        
		public int getCount() {
			if(DEBUG){
				Log.d(TAG, "getCount() is called!!!");
				if( mAnniversaryList == null ) Log.d(TAG, "getCount() = " + 0);
				else Log.d(TAG, "getCount() = " + mAnniversaryList.size());
			}
			// Reports zero before the first refresh, so the host draws no rows until the list
			// exists.
			return ((mAnniversaryList == null) ? 0 : mAnniversaryList.size());
		}

		public long getItemId(int position) {
			if(DEBUG) Log.d(TAG, "getItemId() is called!!!");
			// Ids are row positions, which hasStableIds declares stable. A row's id therefore
			// shifts whenever a refresh adds or removes entries before it.
			return position;
		}

		public RemoteViews getLoadingView() {
			if(DEBUG) Log.d(TAG, "getLoadingView() is called!!!");
			// Returning null lets the host use its default loading view.
			return null;
		}

		public RemoteViews getViewAt(int pos) {
			if(DEBUG) Log.d(TAG, "getViewAt() is called!!!");
			// Each call builds a fresh row from the one item layout, matching getViewTypeCount of
			// 1.
			RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.today_widget_4x5_anniversary_list_item);
			MyWidgetManager.WidgetColor colors = null;
			MyWidgetManager.WidgetColor color = null;
			
			// Stored colors for this widget id. They are the second choice when the provider's
			// in-memory color map has no entry for the id.
			colors = MyWidgetManager.getWidgetValues(getApplicationContext(), mAppWidgetId, null);
			
			// Assumes onDataSetChanged has already filled the list and that pos is below getCount.
			Anniversary anniv = mAnniversaryList.get(pos);
			
			String title = anniv.getTitle();
			
			// A null or empty title, such as a contact with no display name, shows a fixed
			// no-title string instead.
			if( title == null || title.length() == 0 ) 
				title = mContext.getString(R.string.anniversary_no_title);
			
			view.setTextViewText(R.id.title, title);
			// Colors for the title and both dividers come first from the provider's shared map
			// entry for this widget, then from the stored values, then from the default text
			// color. The sticker and the phone section repeat the same order.
			if( TodaySmallWidgetProvider.mWidgetColors != null && (color = TodaySmallWidgetProvider.mWidgetColors.get(mAppWidgetId)) != null ){
				view.setTextColor(R.id.title, color.getText1());
				view.setInt(R.id.left_divider, "setBackgroundColor", color.getText1());
				view.setInt(R.id.right_divider, "setBackgroundColor", color.getText1());
			}
			else{
				if( colors != null ){
					view.setTextColor(R.id.title, colors.getText1());
					view.setInt(R.id.left_divider, "setBackgroundColor", colors.getText1());
					view.setInt(R.id.right_divider, "setBackgroundColor", colors.getText1());
				}
				else{
					view.setTextColor(R.id.title, MyWidgetManager.DEFAULT_TEXT1_COLOR);
					view.setInt(R.id.left_divider, "setBackgroundColor", MyWidgetManager.DEFAULT_TEXT1_COLOR);
					view.setInt(R.id.right_divider, "setBackgroundColor", MyWidgetManager.DEFAULT_TEXT1_COLOR);
				}
			}
			
			// Only calendar entries get a description in onDataSetChanged. getDescriptionInfo
			// parses it into descrInfo, and a sticker name, when present, selects the image
			// resource.
			String description = anniv.description;
            DescriptionInfo descrInfo = new DescriptionInfo();
            
            StickerInfo.getInstance().getDescriptionInfo(description, descrInfo);
            
            String sticker = descrInfo.getSticker();
            if( sticker != null ){
            	view.setImageViewResource(R.id.anniversary_sticker, StickerInfo.getInstance().getResID(sticker , false));
            	if( TodaySmallWidgetProvider.mWidgetColors != null && (color = TodaySmallWidgetProvider.mWidgetColors.get(mAppWidgetId)) != null ){
                    // The sticker takes only the alpha of the text color, so a translucent text
                    // color fades it equally. On the default-color path no alpha is set.
                    view.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(color.getText1()));
            	}
            	else if( colors != null ){
	                view.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(colors.getText1()));
            	} 
	            view.setViewVisibility(R.id.anniversary_sticker, View.VISIBLE);
	        } 
            else {
	           view.setViewVisibility(R.id.anniversary_sticker, View.GONE);
	        }
            
			// Only contact rows that reported a phone number get one, through
			// getPrimaryPhoneNumber. A null number hides both the number and the whole button bar.
			String phoneNo = anniv.getPhoneNumber();			
			
			if( phoneNo != null ){
				view.setTextViewText(R.id.phone_number, phoneNo);
				view.setViewVisibility(R.id.phone_number, View.VISIBLE);
				
				// The listener is registered only long enough to be read while the call icon is
				// chosen. It is unregistered once the buttons are styled.
				TelephonyManager mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				ServiceStateListener serviceState = new ServiceStateListener();
				mTelephonyManager.listen(serviceState, PhoneStateListener.LISTEN_SERVICE_STATE);
	            	
			     // bKt records whether this call-mode setting is non-zero. If the setting does not
			     // exist, the exception is logged and bKt stays false.
			     final String KT_HD_VOICE_ONOFF = "kt_hd_voice_onoff";
			     
			     String mOperator = "SKT";
			     boolean bKt = false;
			    
			     try {
				        if (SKYCallmode.getInt(mContext.getContentResolver(), KT_HD_VOICE_ONOFF) != 0) {
				        	bKt = true;
				        }
				        else{
				        	bKt = false;
				        }
				      } catch (android.provider.Settings.SettingNotFoundException e) {
				      		Log.e(TAG, e.getMessage());
				      	}
			        
			     // The three color branches make the same icon choice. Airplane mode forces the
			     // plain call icon; otherwise the operator string, the call-mode flag and roaming
			     // pick the variant. In the colored branches the voice icon only takes the text
			     // alpha, while the video and message icons are redrawn tinted.
			     if( TodaySmallWidgetProvider.mWidgetColors != null && (color = TodaySmallWidgetProvider.mWidgetColors.get(mAppWidgetId)) != null ){
			        	view.setTextColor(R.id.phone_number, color.getText1());
			         
			        	if( isAirPlaneMode(mContext) == true ) {
							view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
						}
			        	else if(mOperator.equals("SKT")) { //SKT
			        		if( bKt == true) {
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_skt_ic_w);
							}
				            else{
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
							}
						}
			        	else if(mOperator.equals("KT")) // KT
			        	{
			        		if( bKt == true && serviceState.isInService() == true && mTelephonyManager.isNetworkRoaming() == false) {
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_kt_ic_w);
							}
			        		else{
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
							}
						}
			        	else // LGU+
			        	{
			        		if(mTelephonyManager.isNetworkRoaming() == true) {
			        			view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
							}
			        		else{
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_lgu_ic_w);
							}
						}
			        	 // setAlpha on the image uses only the alpha byte of the text color; for
			        	 // example, 0x80FFFFFF gives 128.
			        	 view.setInt(R.id.voice_call_button,"setAlpha",Color.alpha(color.getText1()));
			        	 if(mOperator.equals("SKT")) {
			        		 // Tinted copies replace the video and message icons so they follow
			        		 // the widget's text color. getColoredBitmap explains how the tint is
			        		 // applied.
			        		 view.setImageViewBitmap(R.id.video_call_button,getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, color.getText1()));
			        	 }
			        	 else if(mOperator.equals("KT")) {
			        		 view.setImageViewBitmap(R.id.video_call_button,getColoredBitmap(mContext, R.drawable.icon_video_nor_kt_w, color.getText1()));
			        	 }
			        	 else if(mOperator.equals("LGU+")) {
			        		 view.setImageViewBitmap(R.id.video_call_button,getColoredBitmap(mContext, R.drawable.icon_video_nor_lgu_w, color.getText1()));
			        	 }
			        	 else{
			        		 view.setImageViewBitmap(R.id.video_call_button,getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, color.getText1()));
			        	 }
			        	view.setImageViewBitmap(R.id.message_button,getColoredBitmap(mContext, R.drawable.icon_message_nor_w, color.getText1()));
			     }
			     else if( colors!=null ){
			        	view.setTextColor(R.id.phone_number, colors.getText1());
			         
			        	if( isAirPlaneMode(mContext) == true ) {
							view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
						}
			        	else if(mOperator.equals("SKT")) { //SKT
			        		if( bKt == true) {
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_skt_ic_w);
							}
				            else{
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
							}
						}
			        	else if(mOperator.equals("KT")) // KT
			        	{
			        		if( bKt == true && serviceState.isInService() == true && mTelephonyManager.isNetworkRoaming() == false) {
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_kt_ic_w);
							}
			        		else{
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
							}
						}
			        	else // LGU+
			        	{
			        		if(mTelephonyManager.isNetworkRoaming() == true) {
			        			view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
							}
			        		else{
								view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_lgu_ic_w);
							}
						}
			        	 view.setInt(R.id.voice_call_button,"setAlpha",Color.alpha(colors.getText1()));
			        	 if(mOperator.equals("SKT")) {
			        		 view.setImageViewBitmap(R.id.video_call_button,getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, colors.getText1()));
			        	 }
			        	 else if(mOperator.equals("KT")) {
			        		 view.setImageViewBitmap(R.id.video_call_button,getColoredBitmap(mContext, R.drawable.icon_video_nor_kt_w, colors.getText1()));
			        	 }
			        	 else if(mOperator.equals("LGU+")) {
			        		 view.setImageViewBitmap(R.id.video_call_button,getColoredBitmap(mContext, R.drawable.icon_video_nor_lgu_w, colors.getText1()));
			        	 }
			        	 else{
			        		 view.setImageViewBitmap(R.id.video_call_button,getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, colors.getText1()));
			        	 }
			        	view.setImageViewBitmap(R.id.message_button,getColoredBitmap(mContext, R.drawable.icon_message_nor_w, colors.getText1()));
			     }
			     else{
				   // With no stored colors at all, the icons are set straight from resources, with
				   // no tint and no alpha change.
				   view.setTextColor(R.id.phone_number, MyWidgetManager.DEFAULT_TEXT1_COLOR);
					if( isAirPlaneMode(mContext) == true ) {
						view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
					}
					else if(mOperator.equals("SKT")) // SKT
					{
						if( bKt == true) {
							view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_skt_ic_w);
						}
				        else{
							view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
						}
					}
					else if(mOperator.equals("KT")) // KT
					{
						if( bKt == true && serviceState.isInService() == true && mTelephonyManager.isNetworkRoaming() == false) {
							view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_kt_ic_w);
						}
						else{
							view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
						}
					}
					else // LGU+
					{
						if(mTelephonyManager.isNetworkRoaming() == true) {
							view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_ic_w);
						}
						else{
							view.setInt(R.id.voice_call_button, "setImageResource",R.drawable.list_btn_call_lgu_ic_w);
						}
					}
					if(mOperator.equals("SKT")) {
		        		 view.setInt(R.id.video_call_button,"setImageResource",R.drawable.icon_video_nor_skt_w);
		        	 }
		        	 else if(mOperator.equals("KT")) {
		        		 view.setInt(R.id.video_call_button,"setImageResource",R.drawable.icon_video_nor_kt_w);
		        	 }
		        	 else if(mOperator.equals("LGU+")) {
		        		 view.setInt(R.id.video_call_button,"setImageResource",R.drawable.icon_video_nor_lgu_w);
		        	 }
		        	 else{
		        		 view.setInt(R.id.video_call_button,"setImageResource",R.drawable.icon_video_nor_skt_w);
		        	 }
		         view.setInt(R.id.message_button,"setImageResource",R.drawable.icon_message_nor_w);
			     }
			
				// Unregisters the listener registered above, so each row leaves no listener
				// behind.
				mTelephonyManager.listen(serviceState, PhoneStateListener.LISTEN_NONE);
				
				// The first intent, for the voice call button, is built in this variable, which is
				// then reused for the video call. The framework merges fill-in intents with the
				// collection's pending intent template.
				Intent videoCallIntent = new Intent();
				videoCallIntent.setAction(WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED);
				videoCallIntent.putExtra("phoneNo", phoneNo);
				view.setOnClickFillInIntent(R.id.voice_call_button, videoCallIntent);
				view.setViewVisibility(R.id.voice_call_button, View.VISIBLE);
				view.setViewVisibility(R.id.left_divider, View.VISIBLE);

				videoCallIntent = new Intent();
				videoCallIntent.setAction(WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED);
				videoCallIntent.putExtra("phoneNo", phoneNo);
				view.setOnClickFillInIntent(R.id.video_call_button, videoCallIntent);
				view.setViewVisibility(R.id.video_call_button, View.VISIBLE);
				view.setViewVisibility(R.id.right_divider, View.VISIBLE);

				Intent messageIntent = new Intent();
				messageIntent.setAction(WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED);
				messageIntent.putExtra("phoneNo", phoneNo);
				view.setOnClickFillInIntent(R.id.message_button, messageIntent);
				view.setViewVisibility(R.id.message_button, View.VISIBLE);
				// The button bar is shown only together with the number, and each divider is made
				// visible along with the button beside it.
				view.setViewVisibility(R.id.button_layout, View.VISIBLE);
			}
			else{
				// Rows without a number collapse both the number and the button bar.
				view.setViewVisibility(R.id.phone_number, View.GONE);
				view.setViewVisibility(R.id.button_layout, View.GONE);
			}

			// A click on the row body sends the entry's identity and time range. This is enough to
			// tell apart a holiday (id -2, type 5), a contact entry (contact id, type 1 or 2) and
			// a calendar event (event id, type 0).
			Intent intent = new Intent();
			intent.setAction(WIDGET_ANNIVERSARY_ITEM_CLICKED);
			intent.putExtra("id", anniv.getId());
			intent.putExtra("type", anniv.getType());
			intent.putExtra("beginTime", anniv.getStartMillis());
			intent.putExtra("endTime", anniv.getEndMillis());
			intent.putExtra("allDay", anniv.isAllDay());
			view.setOnClickFillInIntent(R.id.today_widget_anniversary_contents_area, intent);
			
			return view;
		}

		public int getViewTypeCount() {
			if(DEBUG) Log.d(TAG, "getViewTypeCount() is called!!!");
			return 1;
		}

		public boolean hasStableIds() {
			if(DEBUG) Log.d(TAG, "hasStableIds() is called!!!");
			return true;
		}

		public void onCreate() {
			if(DEBUG) Log.d(TAG, "onCreate() is called!!!");
		}

		public void onDataSetChanged() {
			if(DEBUG) Log.d(TAG, "onDataSetChanged() is called!!!");
			
			// Runs on each refresh and rebuilds the list in the order holidays, contact entries,
			// calendar events. Nothing is sorted across the three sources.
			mAnniversaryList = new ArrayList<Anniversary>(); 
			Time current = new Time();
			
			//special day
			current.setToNow();
			// Local midnight today. It serves as the holiday start and supplies today's year,
			// month and day for the holiday lookups.
			current.hour = 0;
			current.minute = 0;
			current.second = 0;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(current.normalize(true));
			//add holiday
			
			int[] dateArray = new int[3];
			dateArray[0] = cal.get(Calendar.YEAR);
			dateArray[1] = cal.get(Calendar.MONTH) + 1;
			dateArray[2] = cal.get(Calendar.DAY_OF_MONTH);
			
			// Both lookups take the year, one-based month and day. A non-empty result becomes an
			// entry of its own, and an empty one adds nothing.
			String solar_holiday = HolidayData.getHolidaySolar_ko(getApplicationContext(), dateArray);
			String lunar_holiday = HolidayData.getHolidayLunar_ko(getApplicationContext(), dateArray);
			
			if( solar_holiday.length() > 0 ){
				Anniversary anni = new Anniversary();
				anni.id = CUSTOM_EVENT_ID_HOLIDAY;
				anni.type = 5;
				anni.allDay = true;
				anni.title = solar_holiday;
				anni.startMillis = current.normalize(true);
				// The Julian day uses the local offset, so the holiday spans today only.
				anni.startDay = Time.getJulianDay(anni.startMillis, current.gmtoff);
				// The end is the next local midnight. normalize rolls an overflowing day forward,
				// so day 31 of a 31-day month becomes day 1 of the following month.
				Time end = new Time();
				end.setToNow();
				end.monthDay++;
				end.hour = 0;
				end.minute = 0;
				end.second = 0;
				anni.endMillis = end.normalize(true);
				anni.endDay = Time.getJulianDay(anni.endMillis, end.gmtoff);
				mAnniversaryList.add(anni);
			}
			
			// Built the same way as the solar holiday, so a day with both kinds yields two entries
			// sharing the same id.
			if( lunar_holiday.length() > 0 ){
				Anniversary anni = new Anniversary();
				anni.id = CUSTOM_EVENT_ID_HOLIDAY;
				anni.type = 5;
				anni.allDay = true;
				anni.title = lunar_holiday;
				anni.startMillis = current.normalize(true);
				anni.startDay = Time.getJulianDay(anni.startMillis, current.gmtoff);
				Time end = new Time();
				end.setToNow();
				end.monthDay++;
				end.hour = 0;
				end.minute = 0;
				end.second = 0;
				anni.endMillis = end.normalize(true);
				anni.endDay = Time.getJulianDay(anni.endMillis, end.gmtoff);
				mAnniversaryList.add(anni);
			}
			
			//contacts	
			String timezone = Time.getCurrentTimezone();
			Time rangeStart = new Time(timezone);
			rangeStart.setToNow();
			rangeStart.hour = 0;
			rangeStart.minute = 0;
			rangeStart.second = 0;
			
			// Today's Julian day. Contact entries are kept only if their range covers it, since
			// the end day equals the start day.
			int todayStartDay = Time.getJulianDay(rangeStart.toMillis(true), rangeStart.gmtoff);
			int todayEndDay = todayStartDay;
			
			cal = Calendar.getInstance();
			cal.setTimeInMillis(rangeStart.normalize(true));
			int[] date = new int[3];
			Cursor cursor = null;
			// Queries contacts for today and each of the next two days, advancing cal by one day
			// at the end of each pass. Every row must still pass the today-only range check before
			// it is added.
			for( int i = 0 ; i < 3 ; i++ ){
				date[0] = cal.get(Calendar.YEAR);
				date[1] = cal.get(Calendar.MONTH) + 1;
				date[2] = cal.get(Calendar.DAY_OF_MONTH);
				
				SkyLunarDate ld = new SkyLunarDate();
				ld.solarYear = (short)date[0];
				ld.solarMonth = (byte)date[1];
				ld.solarDay = (byte)date[2];
				// Converts the queried solar day to its lunar date in ld. Its year, month, day and
				// leap-month flag drive the lunar pattern and the checks below.
				SkyLunarDateConvert.convertDate(ld, true);
				
				String solarFilter = "";
				// Builds a GLOB pattern matching -MM-DD anywhere in the start date, zero-padding
				// one-digit parts. For month 3, day 7 it is *-03-07*, which matches both a full
				// date and a yearless one.
				if( date[1] > 9) {
		    		if( date[2] > 9) solarFilter = "*-" + date[1] + "-" + date[2] + "*";
		    		else solarFilter = "*-" + date[1] + "-0" + date[2] + "*";
				} else {
		    		if( date[2] > 9) solarFilter = "*-0" + date[1] + "-" + date[2] + "*";
		    		else solarFilter = "*-0" + date[1] + "-0" + date[2] + "*";
				}

		    	String lunarFilter = "";
				// The same pattern built from the lunar month and day, matched against rows of the
				// lunar event MIME type.
				if( ld.lunarMonth > 9) {
		    		if( ld.lunarDay > 9) lunarFilter = "*-" + ld.lunarMonth + "-" + ld.lunarDay + "*";
		    		else lunarFilter = "*-" + ld.lunarMonth + "-0" + ld.lunarDay + "*";
				} else {
		    		if( ld.lunarDay > 9) lunarFilter = "*-0" + ld.lunarMonth + "-" + ld.lunarDay + "*";
		    		else lunarFilter = "*-0" + ld.lunarMonth + "-0" + ld.lunarDay + "*";
		    	}

		    	final String[] selectionArgs = new String[] {
                        Event.CONTENT_ITEM_TYPE, solarFilter,
                        "vnd.almero.cursor.item/lunar_event", lunarFilter
		    	};
		    	
				cursor = null;
				try {
					ContentResolver resolver = getContentResolver();
		    		// A failed query is logged and leaves cursor null. This skips only this day,
		    		// not the other days or the calendar section.
		    		cursor = resolver.query(CONTACTS_ANNIVERSARY_CONTENT_URI, CONTACTS_ANNIVERSARY_PROJECTION, CONTACTS_ANNIVERSARY_SELECTION, selectionArgs, CONTACTS_ANNIVERSARY_SORT_ORDER);
				} catch (Exception e) {
					Log.e(TAG, "contacts anniversary query error!!!");
				}
				if( cursor != null ){
					try{
			    	
			    	while(cursor.moveToNext()) {
						long id = cursor.getLong(INDEX_CONTACT_ID);
						String contact_name = cursor.getString(INDEX_DISPLAY_NAME);
						String startDate = cursor.getString(INDEX_START_DATE);
						int type = cursor.getInt(INDEX_TYPE);
						int lunarFlag = cursor.getInt(INDEX_LUNAR_FLAG);
						int hasPhoneNumber = cursor.getInt(INDEX_HAS_PHONE_NUMBER);
						
						Anniversary anniv = new Anniversary();
						
						anniv.id = id;
						
						if( !TextUtils.isEmpty(startDate)){
							// Birthdays become type 1 and every other event type becomes type 2.
							// The type stays unset when the start date is empty.
							if( type == Event.TYPE_BIRTHDAY){
								anniv.type = 1;
							}
							else{
								anniv.type = 2;
							}
						}
						
						anniv.allDay = true;
						anniv.title = contact_name;
						
						// a date stored without a year starts with '-', so it gets the year 1970
						if( startDate.charAt(0) == '-' ){
							// For example, --03-07 becomes 1970-03-07: the leading dash is dropped
							// and the year is prefixed.
							startDate = Integer.toString(1970) + startDate.substring(1);
						}
						
						// A start date that does not parse as yyyy-MM-dd drops just this row.
						SimpleDateFormat _formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date _date = new Date();
						Calendar annivCal = Calendar.getInstance();
						annivCal.clear();
						try {
							_date = _formatter.parse(startDate);
							annivCal.setTimeInMillis(_date.getTime());
						} catch (ParseException e) {
							continue;
						}
						if( date[0] < annivCal.get(Calendar.YEAR) ){
							//if the year lies ahead, it skips. 
							continue;
						}
						
						if( (lunarFlag == 1 
								|| lunarFlag == 2)
							&& date[0] == annivCal.get(Calendar.YEAR)
							&& date[1] < annivCal.get(Calendar.MONTH)+1){
							//Same year, if the month lies ahead, it skips.
							continue;
						}
						
						// For lunar rows, a solar year greater than the current lunar year means
						// the lunar new year has not yet come. The previous year is then used when
						// converting back to solar.
						if( (lunarFlag == 1 
								|| lunarFlag == 2) ){
							if(date[0] > ld.lunarYear ) annivCal.set(Calendar.YEAR, date[0]-1);
							else annivCal.set(Calendar.YEAR, date[0]);
						}
						else{
							// Solar rows move to the queried year and keep their month and day.
							annivCal.set(Calendar.YEAR, date[0]);
						}
							
						Time t = new Time();
						t.timezone = Time.TIMEZONE_UTC;

						// lunarFlag 1: lunar date, 2: lunar date in a leap month
						if(lunarFlag == 1 || lunarFlag == 2)
						{
							// Lunar rows are used only for birthdays; other lunar event types are
							// dropped.
							if( type !=  Event.TYPE_BIRTHDAY ) continue;
							SkyLunarDate d = new SkyLunarDate();
							// A plain lunar date (flag 1) is skipped when the queried day is in a
							// leap month, and a leap-month date (flag 2) is skipped otherwise.
							// Each date is therefore converted only in the month kind it was
							// stored for.
							if(lunarFlag == 1){
								if( ld.isLeapMonth ) continue;
								d.lunarYear = (short)annivCal.get(Calendar.YEAR); 
								d.lunarMonth = (byte)(annivCal.get(Calendar.MONTH) + 1);
								d.lunarDay = (byte)annivCal.get(Calendar.DAY_OF_MONTH);
								d.isLeapMonth = false;
								// Converts the lunar date in d back to a solar date in the chosen
								// year.
								SkyLunarDateConvert.convertDate(d, false);
							}
							else{
								if( !ld.isLeapMonth) continue;
								d.lunarYear = (short)annivCal.get(Calendar.YEAR); 
								d.lunarMonth = (byte)(annivCal.get(Calendar.MONTH) + 1);
								d.lunarDay = (byte)annivCal.get(Calendar.DAY_OF_MONTH);
								d.isLeapMonth = true;
								SkyLunarDateConvert.convertDate(d, false);
							}

							t.year = (int)d.solarYear; 
							t.month = (int)d.solarMonth-1;
							t.monthDay = (int)d.solarDay;
			                t.hour = 0;
			                t.minute = 0;
			                t.second = 0;
							// The start is UTC midnight of the converted solar day.
							anniv.startMillis = t.normalize(true);
							
							// move to the solar date so that the following day can be computed
							annivCal.set((int)d.solarYear, (int)d.solarMonth-1, (int)d.solarDay);
							
						} else {
		                    t.year = annivCal.get(Calendar.YEAR); 
		                    t.month = annivCal.get(Calendar.MONTH);
		                    t.monthDay = annivCal.get(Calendar.DAY_OF_MONTH);
			                t.hour = 0;
			                t.minute = 0;
			                t.second = 0;
			                anniv.startMillis = t.normalize(true);
						}

						// The end is the next day at UTC midnight, computed from annivCal, which
						// now holds the solar date for both kinds of row.
						annivCal.add(Calendar.DAY_OF_MONTH, 1);
		                t.year = annivCal.get(Calendar.YEAR); 
		                t.month = annivCal.get(Calendar.MONTH);
		                t.monthDay = annivCal.get(Calendar.DAY_OF_MONTH);
		                anniv.endMillis = t.normalize(true);
		                anniv.startTime = 0;
		                // A whole-day span in minutes, from 0 to 1440.
		                anniv.endTime = 1440;
			                
		                Time time = new Time();
		                time.timezone = Time.TIMEZONE_UTC;
		                time.set(anniv.startMillis);
		                // Julian days are taken in UTC, to match the UTC midnights stored above.
		                anniv.startDay = Time.getJulianDay(anniv.startMillis, time.gmtoff);
		                time.set(anniv.endMillis);
		                anniv.endDay = Time.getJulianDay(anniv.endMillis, time.gmtoff);
		                int time_ = time.hour * 60 + time.minute;
		                // An end at exactly midnight belongs to the previous day. A start on day J
		                // with an end at 00:00 of J+1 gives endDay J, so the entry covers one day.
		                if (time_ == 0 && anniv.endDay > anniv.startDay) {
		                    anniv.endDay--;
		                }
		                
		                // Keeps only entries that cover today's Julian day. A row found through
		                // tomorrow's or the next day's pattern passes only if its converted date
		                // lands on today.
		                if( anniv.startDay > todayEndDay || anniv.endDay < todayStartDay )
		                    continue;
		                // The phone lookup runs only for kept rows whose contact reports having a
		                // number.
		                if( hasPhoneNumber != 0 ) anniv.phoneNumber = getPrimaryPhoneNumber(id);
		                mAnniversaryList.add(anniv);
			    		}
					}
					finally{
						// Closing in finally releases the cursor even when the loop exits through
						// an exception.
						cursor.close();
					}
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			//calendar	
			cursor = null;
			
			// The calendar window starts at 00:00 UTC and lasts exactly 24 hours. Because the
			// timezone is set before normalize, the fields are read as UTC.
			rangeStart = new Time();
			rangeStart.setToNow();
			rangeStart.hour = 0;
			rangeStart.minute = 0;
			rangeStart.second = 0;
			rangeStart.timezone = Time.TIMEZONE_UTC;
			long rangeStartMillis = rangeStart.normalize(true);
			// Julian days of the window. The end uses the last millisecond inside it, so an
			// instance ending exactly at the next midnight does not count the following day.
			int animStartDate = Time.getJulianDay(rangeStartMillis, rangeStart.gmtoff);
			long rangeEndMillis = rangeStartMillis + (24 * 60 * 60 * 1000); //Today
			int animEndDate = Time.getJulianDay(rangeEndMillis - 1, rangeStart.gmtoff);

			Uri.Builder eventsUriBuilder = Instances.CONTENT_URI.buildUpon();
	        // Instances URIs take the begin and end millis as two path segments.
	        eventsUriBuilder.appendEncodedPath(String.format("%d/%d", rangeStartMillis, rangeEndMillis));
	        Uri uri = eventsUriBuilder.build();
	        
	        String selection = "description like " + DatabaseUtils.sqlEscapeString("%" + ANNIVERSARY_TAG + "%");
	        
	        String sort = "title ASC";

	        try {
				// Only instances in the window whose description contains the marker are returned,
				// sorted by title. A failed query is logged and the section is skipped.
				cursor = mContext.getContentResolver().query(uri, CALENDAR_ANNIVERSARY_PROJECTION, selection, null, sort);
			} catch (Exception e) {
				Log.e(TAG, "calendar anniversary query error!!!");
			}

			if( cursor != null){
		    	if( DEBUG ) Log.d(TAG, "calendar anniversary query result count = " + cursor.getCount());
		        
				try{
					while(cursor.moveToNext()) {
						long event_id = cursor.getLong(INDEX_EVENT_ID);
						String title = cursor.getString(INDEX_TITLE);
						int allDay = cursor.getInt(INDEX_ALL_DAY);
						long startTime = cursor.getLong(INDEX_BEGIN);
						long endTime = cursor.getLong(INDEX_END);
						int startDay = cursor.getInt(INDEX_START_DAY);
						int endDay = cursor.getInt(INDEX_END_DAY);
						String description = cursor.getString(INDEX_DESCRIPTION);
						
						// Drops instances whose day range lies wholly outside the window's Julian
						// days.
						if( startDay > animEndDate || endDay < animStartDate )
			            	continue;

						Anniversary anni = new Anniversary();
						anni.id = event_id;
						anni.title = title;
						if( allDay == 1) anni.allDay = true;
						else anni.allDay = false;

						anni.startMillis = startTime;
						anni.endMillis = endTime;
						// Calendar entries take the contact section's today day numbers rather
						// than their own start and end days.
						anni.startDay = todayStartDay;
						anni.endDay = todayEndDay;
						// Type 0 marks calendar entries, the only ones that carry a description
						// into getViewAt.
						anni.type = 0;
						
						anni.description = description;
						
						mAnniversaryList.add(anni);
					}
				}
				finally{
					cursor.close();
				}
			}

			// The count covers all three sources and decides between showing the list and the
			// no-item notice.
			int count = mAnniversaryList.size();
			
			int mSecretModeFlag;
		    // The device model string decides which system property holds the secret-mode flag. It
		    // defaults to 0 when the property is unset.
		    if( Build.MODEL.toString().contains("890") ){
		    	mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
		    }
		    else{
		    	mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
		    }

		    ComponentName todayWidget = new ComponentName(mContext, TodaySmallWidgetProvider.class);
		    AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
	        // Every widget id of this provider is updated, not only the one this factory serves.
	        int[] widgetIds = widgetManager.getAppWidgetIds(todayWidget);

			RemoteViews view = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
			
			// With the flag at 0, a calendar app marked secret shows the secret notice instead of
			// the list, whatever the count. With any other flag value, only the count decides
			// between the list and the no-item notice.
			if( mSecretModeFlag == 0 ){
				if( Utils.isSecretApp(mContext, "com.android.calendar") ) {
			    	view.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
			    	view.setViewVisibility(R.id.today_4x5_widget_anniversary_list, View.GONE);
			    	view.setViewVisibility(R.id.anniversary_secret, View.VISIBLE);
					view.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
			    }
				else if( count > 0 ){
					view.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
					view.setViewVisibility(R.id.today_4x5_widget_anniversary_list, View.VISIBLE);
					view.setViewVisibility(R.id.anniversary_secret, View.GONE);
					view.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
				}
				else{
					view.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
					view.setViewVisibility(R.id.today_4x5_widget_anniversary_list, View.GONE);
					view.setViewVisibility(R.id.anniversary_secret, View.GONE);
					view.setViewVisibility(R.id.anniversary_no_item_layout, View.VISIBLE);
				}
			}
			else{
				if( count > 0 ){
					view.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
					view.setViewVisibility(R.id.today_4x5_widget_anniversary_list, View.VISIBLE);
					view.setViewVisibility(R.id.anniversary_secret, View.GONE);
					view.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
				}
				else{
					view.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
					view.setViewVisibility(R.id.today_4x5_widget_anniversary_list, View.GONE);
					view.setViewVisibility(R.id.anniversary_secret, View.GONE);
					view.setViewVisibility(R.id.anniversary_no_item_layout, View.VISIBLE);
				}
			}
			// partiallyUpdateAppWidget changes only the visibilities set here and leaves each
			// widget's other views as they were.
			widgetManager.partiallyUpdateAppWidget(widgetIds, view);
		}

		public void onDestroy() {
			if(DEBUG) Log.d(TAG, "onDestroy() is called!!!");
		}
		
		/**
		 * Returns the last super-primary number among the contact's phone rows, or the first row's
		 * number when none is super-primary. Returns null when the query fails or finds no rows.
		 */
		private String getPrimaryPhoneNumber(long contactId){
			String phoneNumber = null;
    	
    		ContentResolver cr = mContext.getContentResolver();
    		Cursor pCur = null; 

    		Uri uri =  Phone.CONTENT_URI;
    		String[] projection =  new String[]{Phone.NUMBER, Phone.IS_SUPER_PRIMARY};
	    	// The id is a long, so the selection contains only digits after the equals sign.
	    	String selection = Phone.CONTACT_ID + "=" + contactId;

    		try { 
	    		pCur = cr.query(uri, projection, selection, null, null); 
	    	} catch ( Exception e ) { 
	    		Log.d(TAG, "Primary phone number query is failed!!!");
	    	}

	    	if ( pCur != null && pCur.getCount() != 0){ 
	    		while ( pCur.moveToNext() ){ 
	    			int isSuperPrimary = pCur.getInt(pCur.getColumnIndex(Phone.IS_SUPER_PRIMARY));
	    			if( isSuperPrimary != 0 ){
	    				phoneNumber = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
	    			}
	    		} 
	    		if ( phoneNumber == null ){
	    			// Falls back to the first row when the scan found no super-primary entry.
	    			pCur.moveToFirst();
	    			phoneNumber = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
	    		}
	    	}
	    	// Closes the cursor whenever one was returned, including when it had no rows.
	    	if ( pCur == null ) phoneNumber = null;
	    	else pCur.close();
	    	return phoneNumber;
		}
		
		/**
		 * Returns true only when the global airplane-mode setting exists and is non-zero. A
		 * missing setting is logged and treated as off.
		 */
		private boolean isAirPlaneMode(Context _context) {
			boolean bAirPlaneMode = false;

			try {
				if (android.provider.Settings.Global.getInt(
						_context.getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON) != 0) {
					bAirPlaneMode = true;
				} else {
					bAirPlaneMode = false;
				}
			} catch (android.provider.Settings.SettingNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
			return bAirPlaneMode;
		}
		
		/**
		 * Returns a copy of the given bitmap drawable, drawn through a MULTIPLY color filter. Each
		 * pixel's channels, alpha included, are scaled by the tint, so an opaque white pixel comes
		 * out exactly the tint color. Returns null when there is no bitmap or a dimension is zero.
		 */
		private Bitmap getColoredBitmap(Context _context, int id, int color) {
			Canvas canvas = new Canvas();
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

			Bitmap originBitmap = null;
			Bitmap bitmap = null;
			try {
				BitmapDrawable orgBtn1 = (BitmapDrawable) _context.getResources()
						.getDrawable(id);
				originBitmap = orgBtn1.getBitmap();
				if (originBitmap != null) {
					int botmapWidh = originBitmap.getWidth();
					int bitmapHeight = originBitmap.getHeight();
					if (botmapWidh > 0 && bitmapHeight > 0) {

						bitmap = Bitmap
								.createBitmap(botmapWidh, bitmapHeight,
										Bitmap.Config.ARGB_8888);
						paint.setColorFilter(new PorterDuffColorFilter(color,
								PorterDuff.Mode.MULTIPLY));
						canvas.setBitmap(bitmap);
						canvas.drawBitmap(originBitmap, 0, 0, paint);

						return bitmap;
					}
				}
			} catch (Exception e) {
				// Any failure, including a drawable that is not a BitmapDrawable, is logged and
				// yields null.
				Log.e(TAG, e.getMessage());
				return null;
			}
			return null;
		}
	}

	/**
	 * Creates a new factory for each request, holding the application context and the request
	 * intent's widget id.
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		if(DEBUG) Log.d(TAG, "onGetViewFactory() is called!!!");
		return new AnniversaryRemoteViewsFactory(getApplicationContext(), intent);
	}
	
}
