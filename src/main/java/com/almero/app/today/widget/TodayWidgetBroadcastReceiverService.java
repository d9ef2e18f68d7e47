/*
 * Runs as a long-lived started service that registers one broadcast receiver and three content
 * observers, then turns their events into widget updates and app launches for both today widget
 * providers. onStartCommand registers everything once, guarded by mHandler, and onDestroy releases
 * it. Weather events switch progress, message and info views on and off through partial
 * RemoteViews updates, while clock ticks, unlocks, secret-setting changes and skytodo package
 * installs restart the two widget update services. Changes in the task provider become a
 * TASK_CHANGED_ACTION broadcast that this same receiver handles by reloading the list views, and
 * checkbox taps toggle a task's status on a background task. Item and button clicks launch the
 * skytodo, calendar, contacts, dialer or messaging screens.
 */
package com.almero.app.today.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemProperties;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.app.today.R;
import com.almero.app.today.Utils;
import com.almero.app.today.smallwidget.TodaySmallWidgetProvider;
import com.almero.app.today.smallwidget.TodaySmallWidgetUpdateService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Offers no binding and returns START_STICKY, so it lives only as a started service. The receiver
 * and observer callbacks all run on Handlers created on the service's main thread, so mContext and
 * mSecretMode are only touched from that one thread.
 */
public class TodayWidgetBroadcastReceiverService extends Service {
	private static final String TAG = "TodayWidgetBroadcastReceiverService";
	private static final boolean DEBUG = false;

    public static final String WIDGET_SIZE = "widget_size";
	public static final int BIG_WIDGET = 1;
	public static final int SMALL_WIDGET = 2;
	
	private static final String WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED = "com.almero.app.today.WIDGET_CURRENT_POSITION_SETTING_BUTTON_CLICKED";
	private static final String WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION";
	private static final String WEATHER_UPDATE_SUCCESS = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_COMPLETED";
	private static final String WEATHER_UPDATE_FAILURE = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_NOT_COMPLETED";
	private static final String WEATHER_UPDATE_ABORT = "com.almero.weather.app.action.WEATHERVIEW_UPDATE_ITEM_STOP";
	private static final String WEATHER_UPDATE_BUTTON_CLICKED = "com.almero.app.today.WIDGET_UPDATE_BUTTON_CLICKED";
	public static final String CURRENT_LOCATION_CODE = "cityId:current_location";
	private static final String TASK_CHECKBOX_CLICKED_ACTION = "TASK_CHECKBOX_CLICKED_ACTION";
	private static final String TASK_LIST_ITEM_CLICKED_ACTION = "TASK_LIST_ITEM_CLICKED_ACTION";
	private static final String TASK_CHANGED_ACTION = "com.almero.app.skytodo.TASKS_CHANGED_ACTION";
    private static final String WIDGET_ANNIVERSARY_ITEM_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_ITEM_CLICKED";
    private static final String WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED";
    private static final String WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED";
    private static final String WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED";

	private static final String EXTRA_WEATHER_CURRENT_POSITION_ADD = "WEATHER_CURRENT_POSITION_ADD";
	public static final String EXTRA_WEATHER_DELETED_LOCATION = "WEATHER_DELETED_LOCATION";
	public static final String WEATHER_LOCATION_DELETED = "com.almero.weather.widget.action.WEATHER_DELETE_LOCATION";

	private static final String SKYTODO_CONTENT_URI = "content://com.almero.app.skytodo/tasks";
	
	public static boolean isObserveLive = false;

	protected Context mContext;
	private Handler mHandler;

	private int mWidgetLayout = BIG_WIDGET;
	
	/**
	 * Any change under the tasks URI, including descendants as registered, is turned into a
	 * TASK_CHANGED_ACTION broadcast, which mReceiver receives because that action is in its
	 * filter, and which ends in a reload of the to-do lists.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			Intent intent = new Intent();
			intent.setAction(TASK_CHANGED_ACTION);
	        getApplicationContext().sendBroadcast(intent);
		}
	};

	private ContentObserver mSecretAppObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Pauses for one second on the callback thread, so both update services are started
			// after the pause rather than at the moment of the change notification.
			try{Thread.sleep(1000);}catch(InterruptedException e){e.printStackTrace();}
			Intent weatherViewIntent = new Intent(getApplicationContext(), TodayWidgetUpdateService.class);
			startService(weatherViewIntent);

        	Intent small_weatherViewIntent = new Intent(getApplicationContext(), TodaySmallWidgetUpdateService.class);
        	startService(small_weatherViewIntent);
		}
	};

    /**
     * Reads the model-specific property, which defaults to 0 when unset, stores it, and then
     * restarts both update services every time, unlike the unlock path, which restarts them only
     * when the value differs.
     */
    private ContentObserver mSecretModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try{Thread.sleep(100);}catch(InterruptedException e){e.printStackTrace();}

            int secret_mode = 0;
            // The secret mode property name depends on the device model.
            if(Build.MODEL.toString().contains("890")) { 
                secret_mode = SystemProperties.getInt("persist.vega.secretmode", 0);
            } else {
                secret_mode = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
            } 

            // Storing the value here means a later unlock that reads the same value will not
            // trigger a second refresh.
            mSecretMode = secret_mode;
            Intent appWidgetIntent = new Intent(getApplicationContext(), TodayWidgetUpdateService.class);
            startService(appWidgetIntent);

            appWidgetIntent = new Intent(getApplicationContext(), TodaySmallWidgetUpdateService.class);
            startService(appWidgetIntent);
        }
    };
    
    /**
     * Holds the last secret-mode value seen and starts at 0, so the first unlock that reads a
     * nonzero property always refreshes both widgets.
     */
    private int mSecretMode = 0;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The user-present check is a standalone if, so that action also runs through the
			// else-if chain below, where it matches nothing.
			mContext = context;
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_USER_PRESENT)) {
                try{Thread.sleep(100);}catch(InterruptedException e){e.printStackTrace();}

                int secret_mode = 0;
                // The secret mode property name depends on the device model.
                if(Build.MODEL.toString().contains("890")) { 
                    secret_mode = SystemProperties.getInt("persist.vega.secretmode", 0);
                } else {
                    secret_mode = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
                } 

                // Example: stored 0 and the property now reads 1, so both services restart and 1
                // is stored; if it still reads 0, nothing happens.
                if(mSecretMode != secret_mode) {
                    mSecretMode = secret_mode;
                    Intent weatherViewIntent = new Intent(getApplicationContext(), TodayWidgetUpdateService.class);
                    startService(weatherViewIntent);

                    Intent small_weatherViewIntent = new Intent(getApplicationContext(), TodaySmallWidgetUpdateService.class);
                    startService(small_weatherViewIntent);
                }
            }
			
			// TIME_TICK arrives once a minute, and only minutes divisible by five pass. For
			// example, at 10:35 the check gives 35 % 5 = 0 and both services start, while at 10:37
			// it gives 2 and nothing happens.
			if(action.equals(Intent.ACTION_TIME_TICK)) {
				Time currentTime = new Time();
				currentTime.setToNow();
				// Refresh the widgets every five minutes
				if ((currentTime.minute % 5) == 0) {
					Intent widgetLiveIntent = new Intent(context, TodayWidgetUpdateService.class);
					context.startService(widgetLiveIntent);
					widgetLiveIntent = new Intent(context, TodaySmallWidgetUpdateService.class);
					context.startService(widgetLiveIntent);
				}
			}

			else if(action.equals(WEATHER_UPDATE_SUCCESS)) {
				// Calls each service's static updateWeatherInfo only when its provider has at
				// least one placed widget, so a provider with no instances is skipped.
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				ComponentName mTodayWidget = new ComponentName(context, TodayWidgetProvider.class);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(mTodayWidget);
				if (appWidgetIds.length > 0) {
                    TodayWidgetUpdateService.updateWeatherInfo();
				}

				mTodayWidget = new ComponentName(context, TodaySmallWidgetProvider.class);
				appWidgetIds = appWidgetManager.getAppWidgetIds(mTodayWidget);
				if (appWidgetIds.length > 0) {
                    TodaySmallWidgetUpdateService.updateWeatherInfo();
				}
			}

			else if (action.equals(WEATHER_UPDATE_BUTTON_CLICKED)) {
				// Puts both layouts into the in-progress state (spinner and loading message shown,
				// button and all content layouts hidden). A partial update merges only these
				// visibility changes into each widget and leaves the rest of its views as they
				// were.
				RemoteViews views;
				views = new RemoteViews(getPackageName(), R.layout.today_widget_main);
				views.setViewVisibility(R.id.weather_update_button, View.GONE);
				views.setViewVisibility(R.id.weather_update_progress_layout, View.VISIBLE);
				views.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
				views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                views.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
				views.setViewVisibility(R.id.weather_info_layout, View.GONE);

				ComponentName mTodayWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
								getApplicationContext());
				int []appWidgetIds = appWidgetManager.getAppWidgetIds(mTodayWidget);

	    		// One RemoteViews is reused for every widget id. Each pass sets both refresh
	    		// icons, so the choice made for one widget does not carry over to the next. A
	    		// getText1() of -1 from that widget's values selects the white icon, and any other
	    		// value selects the black one.
	    		for(int i = 0, count = appWidgetIds.length; i < count; i++) {
		    		MyWidgetManager.WidgetColor value = MyWidgetManager.getWidgetValues(context,
                            appWidgetIds[i], intent);
		    		if(value.getText1() == -1) {
		    			views.setViewVisibility(R.id.weather_refresh_icon_white, View.VISIBLE);
		    			views.setViewVisibility(R.id.weather_refresh_icon_black, View.GONE);
		    		} else {
		    			views.setViewVisibility(R.id.weather_refresh_icon_black, View.VISIBLE);
		    			views.setViewVisibility(R.id.weather_refresh_icon_white, View.GONE);
		    		}
					appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], views);
				}

				// Repeats the same in-progress state on the 4x5 layout for the small provider's
				// widgets.
				views = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
				views.setViewVisibility(R.id.weather_update_button, View.GONE);
				views.setViewVisibility(R.id.weather_update_progress_layout, View.VISIBLE);
				views.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
				views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                views.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
				views.setViewVisibility(R.id.weather_info_layout, View.GONE);

				mTodayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
				appWidgetIds = appWidgetManager.getAppWidgetIds(mTodayWidget);

	    		for(int i = 0, count = appWidgetIds.length; i < count; i++) {
		    		MyWidgetManager.WidgetColor value = MyWidgetManager.getWidgetValues(context, 
                            appWidgetIds[i], intent);
		    		if(value.getText1() == -1) {
		    			views.setViewVisibility(R.id.weather_refresh_icon_white, View.VISIBLE);
		    			views.setViewVisibility(R.id.weather_refresh_icon_black, View.GONE);
		    		} else {
		    			views.setViewVisibility(R.id.weather_refresh_icon_black, View.VISIBLE);
		    			views.setViewVisibility(R.id.weather_refresh_icon_white, View.GONE);
		    		}
					appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], views);
				}

				// With connectivity, asks the weather package to refresh the current position with
				// the add flag false. The widgets stay in the loading state until the success,
				// failure or abort broadcast handled elsewhere in onReceive changes them.
				if ((Utils.hasNetworkConnectivity(mContext)) == true) {
					Intent intentWeatherApp = new Intent(WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION).setPackage("com.almero.weather");
					intentWeatherApp.putExtra(EXTRA_WEATHER_CURRENT_POSITION_ADD, false);
					context.startService(intentWeatherApp);
				} else {
                    // Without connectivity, views still holds the 4x5 layout built for the loop
                    // above, including its refresh icon choice, so it is sent to the small
                    // provider first. The big provider then gets a freshly built
                    // today_widget_main. Both end up showing the no-weather-info view with the
                    // update button back.
                    views.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
					views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
					views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
					views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
					views.setViewVisibility(R.id.weather_info_layout, View.GONE);
					views.setViewVisibility(R.id.weather_no_weather_info_layout, View.VISIBLE);

					mTodayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
					appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(mTodayWidget), views);

					views = new RemoteViews(getPackageName(), R.layout.today_widget_main);
                    views.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
					views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
					views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
					views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
					views.setViewVisibility(R.id.weather_info_layout, View.GONE);
					views.setViewVisibility(R.id.weather_no_weather_info_layout, View.VISIBLE);

					mTodayWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
					appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(mTodayWidget), views);
				}
			} else if (action.equals(WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED)) {
				// Unlike the update button, this shows the loading message but keeps the spinner
				// hidden. It pushes one update to all ids of each provider instead of choosing an
				// icon per widget.
				RemoteViews views;
				views = new RemoteViews(getPackageName(), R.layout.today_widget_main);
				views.setViewVisibility(R.id.weather_update_button, View.GONE);
				views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
				views.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
				views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                views.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
				views.setViewVisibility(R.id.weather_info_layout, View.GONE);

				ComponentName mTodayWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
								getApplicationContext());
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.
						getAppWidgetIds(mTodayWidget), views);

				views = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
				views.setViewVisibility(R.id.weather_update_button, View.GONE);
				views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
				views.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
				views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                views.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
				views.setViewVisibility(R.id.weather_info_layout, View.GONE);

				mTodayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.
						getAppWidgetIds(mTodayWidget), views);

				if ((Utils.hasNetworkConnectivity(mContext)) == true) {
					Intent intentWeatherApp = new Intent(WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION).setPackage("com.almero.weather");
					// The add flag is true here and false for the update button; that is the only
					// difference between the two requests.
					intentWeatherApp.putExtra(EXTRA_WEATHER_CURRENT_POSITION_ADD, true);
					context.startService(intentWeatherApp);
				} else {
					views.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
					views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
					views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
					views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
					views.setViewVisibility(R.id.weather_info_layout, View.GONE);
					views.setViewVisibility(R.id.weather_no_weather_info_layout, View.VISIBLE);

					mTodayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
					appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
					appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(mTodayWidget), views);

					views = new RemoteViews(getPackageName(), R.layout.today_widget_main);
					views.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
					views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
					views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
					views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
					views.setViewVisibility(R.id.weather_info_layout, View.GONE);
					views.setViewVisibility(R.id.weather_no_weather_info_layout, View.VISIBLE);

					mTodayWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
					appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
					appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(mTodayWidget), views);
				}
			} else if(action.equals(WEATHER_LOCATION_DELETED)){
			    // Scans the deleted ids. At the first entry equal to CURRENT_LOCATION_CODE, both
			    // layouts switch to the no-location view. An empty list, or one without that code,
			    // leaves the widgets unchanged.
			    ArrayList<String> deleted_cities = intent.getStringArrayListExtra(EXTRA_WEATHER_DELETED_LOCATION);
			    Iterator<String> iter = deleted_cities.iterator();
			    while(iter.hasNext()){
			    	if(iter.next().equals(CURRENT_LOCATION_CODE) == true) {

    					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
    									getApplicationContext());

		    			RemoteViews views = new RemoteViews(getPackageName(), R.layout.today_widget_main);
    					views.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
    					views.setViewVisibility(R.id.weather_info_layout, View.GONE);
    					views.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
						views.setViewVisibility(R.id.weather_update_button, View.GONE);
						views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
						views.setViewVisibility(R.id.weather_no_location_layout, View.VISIBLE);

	    				ComponentName mTodayWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
	    				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(mTodayWidget), views);

		    			views = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
    					views.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
    					views.setViewVisibility(R.id.weather_info_layout, View.GONE);
    					views.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
						views.setViewVisibility(R.id.weather_update_button, View.GONE);
						views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
						views.setViewVisibility(R.id.weather_no_location_layout, View.VISIBLE);

	    				ComponentName mTodayWidget_small = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
	    				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(mTodayWidget_small), views);
    					// Ends onReceive at once, so later entries are not scanned and both
    					// providers are updated only once.
    					return;
			    	}
			    }
            }
			else if (action.equals(TASK_CHECKBOX_CLICKED_ACTION)) {
				String id = intent.getStringExtra("task_id");
				new TodoUpdateTask().execute(id);
			} else if (action.equals(TASK_LIST_ITEM_CLICKED_ACTION)) {
				String id = intent.getStringExtra("task_id");

				// Starts the skytodo detail screen by explicit class name. FLAG_ACTIVITY_NEW_TASK
				// is needed because the receiver's context is not an activity.
				Intent todoIntent = new Intent(Intent.ACTION_VIEW);
				todoIntent.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.detailview.DetailViewActivity");
				todoIntent.putExtra("detailview_taskid", id);
				todoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(todoIntent);
			} else if (action.equals(TASK_CHANGED_ACTION)) {
				// After a half-second pause, notifyAppWidgetViewDataChanged makes each provider's
				// list collection reload its data. The big layout uses to_do_list and the 4x5
				// layout uses today_4x5_widget_to_do_list.
				try{Thread.sleep(500);}catch(InterruptedException e){e.printStackTrace();}
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				ComponentName todoListWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(todoListWidget);
				if (appWidgetIds != null) {
					appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.to_do_list);
				}

				todoListWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
				appWidgetIds = appWidgetManager.getAppWidgetIds(todoListWidget);
				if (appWidgetIds != null) {
					appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.today_4x5_widget_to_do_list);
				}
			} else if (action.equals(WIDGET_ANNIVERSARY_ITEM_CLICKED)) {
	            // The id defaults to -1 when absent. The type defaults to 0, so an intent without
	            // a type takes the calendar branch.
	            long id = intent.getIntExtra("id", -1);
	            int type = intent.getIntExtra("type", 0);

	            // Type 0 is a calendar event, type 5 has no target, the rest are contacts
	            if(type == 0) {
					// Missing begin and end times default to 0, and a missing allDay defaults to
					// false, before they are handed to the calendar screen.
					long begin = intent.getLongExtra("beginTime", 0);
					long end = intent.getLongExtra("endTime", 0);
					boolean allDay = intent.getBooleanExtra("allDay", false);

					ComponentName componentName = new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity");

					Intent anniversaryIntent = new Intent(Intent.ACTION_VIEW);
					Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
					anniversaryIntent.setData(uri);
					anniversaryIntent.setComponent(componentName);
					anniversaryIntent.putExtra("beginTime", begin);
					anniversaryIntent.putExtra("endTime", end);
					anniversaryIntent.putExtra("allDay", allDay);
					anniversaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(anniversaryIntent);	// call CalendarActivity by anniversaryIntent
	            } else if(type != 5) {
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                    // getLookupUri returns null when no contact matches the id, and in that case
                    // nothing is launched.
                    Uri lookupUri = ContactsContract.Contacts.getLookupUri(getContentResolver(), contactUri);
                    if(lookupUri != null) {
		                Intent anniversaryIntent = new Intent(Intent.ACTION_VIEW, lookupUri);
		                anniversaryIntent.putExtra("requestEditResult", true);
		                anniversaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                startActivity(anniversaryIntent);
		            }
	            }
            }
            else if(action.equals(WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED)) {
                String phoneNo = intent.getStringExtra("phoneNo");
            
                Intent callIntent = new Intent();
                callIntent.setAction("android.intent.action.CALL_PRIVILEGED");
                // Uri.fromParts puts the number into the opaque part of a tel URI, encoding
                // characters as needed, so the number is never parsed as a full URI.
                callIntent.setData(Uri.fromParts("tel", phoneNo, null));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                startActivity(callIntent);
            }
            else if(action.equals(WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED)) {
                String phoneNo = intent.getStringExtra("phoneNo");

                // Uses a custom video-call action with the same kind of tel URI as the call
                // button.
                Intent videoCallIntent = new Intent("com.almero.action.VT_CALL", Uri.fromParts("tel", phoneNo, null));
                videoCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(videoCallIntent);
            }
            else if(action.equals(WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED)) {
                String phoneNo = intent.getStringExtra("phoneNo");
            
                // An smsto URI with ACTION_SENDTO opens a message composer addressed to the
                // number.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNo, null));
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(smsIntent);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			    // For package broadcasts the data string has the form package:<name>, so the
			    // contains check finds the skytodo name inside it; longer names that include it
			    // also match.
			    String packageName = intent.getDataString();
			    if(packageName != null && packageName.contains("com.almero.app.skytodo")) {
			        Intent aIntent = new Intent(getApplicationContext(), TodayWidgetUpdateService.class);
					startService(aIntent);

					Intent bIntent = new Intent(getApplicationContext(), TodaySmallWidgetUpdateService.class);
					startService(bIntent);
			    }
			} else if (action.equals(WEATHER_UPDATE_FAILURE) || action.equals(WEATHER_UPDATE_ABORT)) {
				// Failure and abort only bring back the update button and hide the spinner. The
				// loading message and the content layouts keep whatever state earlier updates
				// left.
				RemoteViews views; 
				views = new RemoteViews(getPackageName(), R.layout.today_widget_main);
				views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
				views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);

				ComponentName mTodayWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(mTodayWidget), views);

				views = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
				views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
				views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);

				mTodayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(mTodayWidget), views);
			}
		}
	};

	/**
	 * Reads one task's status and writes the opposite, running the provider query and update in
	 * doInBackground off the main thread.
	 */
	private class TodoUpdateTask extends AsyncTask<String, Void, Void> {
		final String TASKS_STATUS = "status";
		final String TASKS_STATUS_COMPLETED = "completed";
		final String TASKS_STATUS_NEEDS_ACTION = "needsAction";
		/**
		 * This is the column name; it has the same text as the status value
		 * TASKS_STATUS_COMPLETED.
		 */
		final String TASKS_COMPLETED = "completed";

	    @Override
	    protected Void doInBackground(String... params) {
			ContentResolver cr = mContext.getContentResolver();
			String where = "id=?";
			Uri uri = Uri.parse(SKYTODO_CONTENT_URI);
			// A null cursor ends the task before any write is made.
			Cursor cursor = cr.query(uri, null, where, params, null);
			if (cursor == null) {
				return null;
			}
			int status_index = cursor.getColumnIndex(TASKS_STATUS);
			// The flag is true only when the first row's status is completed. An empty cursor or
			// any other status leaves it false, so the write marks the task completed. When no row
			// exists, the update's where clause matches nothing.
			boolean status_check = false;
			if (cursor.moveToFirst()) {
				String status = cursor.getString(status_index);
				if (status.equals(TASKS_STATUS_COMPLETED)) {
					status_check = true;
				} else if (status.equals(TASKS_STATUS_NEEDS_ACTION)) {
					status_check = false;
				}
			}

			// Toggle the task between completed and needs action
			ContentValues values = new ContentValues();
			// Example: a status of needsAction becomes completed with the completed column set to
			// the current milliseconds; a status of completed becomes needsAction with the column
			// reset to 0.
			if (status_check == false) {
				values.put(TASKS_STATUS, TASKS_STATUS_COMPLETED);
				values.put(TASKS_COMPLETED, System.currentTimeMillis());
			} else {
				values.put(TASKS_STATUS, TASKS_STATUS_NEEDS_ACTION);
				values.put(TASKS_COMPLETED, 0);
			}
			cursor.close();
			cr.update(uri, values, where, params);
			return null;
	   }

	   @Override 
	   protected void onPostExecute(Void result) {
	      super.onPostExecute(result);
	   }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mHandler != null) {
			mHandler = null;
		}

		// One unregisterReceiver call removes all four registrations of mReceiver. Nulling the
		// field makes a repeated onDestroy skip the call. If the receiver was never registered,
		// the IllegalArgumentException is caught and logged.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// All three observers are released unconditionally, matching the single registration block
		// in onStartCommand.
		getContentResolver().unregisterContentObserver(mObserver);
        getContentResolver().unregisterContentObserver(mSecretAppObserver);
        getContentResolver().unregisterContentObserver(mSecretModeObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on every startService call, but a null mHandler means this instance
		// has not registered yet, so the receiver and observers are registered only once.
		if (mHandler == null) {
			mHandler = new Handler();

			// The actions in this filter are registered without a permission or export flag.
			IntentFilter mFilter = new IntentFilter();

			mFilter.addAction(Intent.ACTION_TIME_TICK);
			mFilter.addAction(WEATHER_UPDATE_SUCCESS);
			mFilter.addAction(WEATHER_UPDATE_FAILURE);
			mFilter.addAction(WEATHER_UPDATE_ABORT);
			mFilter.addAction(WEATHER_UPDATE_BUTTON_CLICKED);
			mFilter.addAction(WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED);
			mFilter.addAction(WEATHER_LOCATION_DELETED);
			mFilter.addAction(TASK_LIST_ITEM_CLICKED_ACTION);
			mFilter.addAction(TASK_CHANGED_ACTION);
			mFilter.addAction(WIDGET_ANNIVERSARY_ITEM_CLICKED);
            mFilter.addAction(WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED);
			mFilter.addAction(Intent.ACTION_USER_PRESENT);

			//register app install/uninstall receiver
			IntentFilter tFilter = new IntentFilter();
		    tFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		    tFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a package: data URI, and a filter without this scheme would
			// not match them.
			tFilter.addDataScheme("package");
			// The same receiver is registered under four filters, each with its own permission or
			// export rule. All of them deliver on mHandler, so onReceive runs on the thread that
			// created it.
			registerReceiver(mReceiver, mFilter, null, mHandler);
			registerReceiver(mReceiver, tFilter, null, mHandler);
			// The call buttons place calls, so only senders holding CALL_PRIVILEGED reach them.
			IntentFilter callFilter = new IntentFilter();
            callFilter.addAction(WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED);
            callFilter.addAction(WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED);
			registerReceiver(mReceiver, callFilter, "android.permission.CALL_PRIVILEGED", mHandler);
			// The checkbox writes to the tasks provider, so only this app's own widget reaches it.
			IntentFilter taskFilter = new IntentFilter();
			taskFilter.addAction(TASK_CHECKBOX_CLICKED_ACTION);
			registerReceiver(mReceiver, taskFilter, null, mHandler, Context.RECEIVER_NOT_EXPORTED);
			//SkyToDo
			getContentResolver().registerContentObserver(Uri.parse(SKYTODO_CONTENT_URI), true, mObserver);
			getContentResolver().registerContentObserver(Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings"), true, mSecretAppObserver);
			getContentResolver().registerContentObserver(Uri.parse("content://com.almero.app.secret.settings/table_secret_mode_settings"), true, mSecretModeObserver);
		}

		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again, possibly with a null intent. That is fine because the intent is
		// unused, and the new instance has a null mHandler, so it registers again.
		return START_STICKY;
	}
}
