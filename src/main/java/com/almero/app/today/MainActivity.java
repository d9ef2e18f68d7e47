/*
 * Builds a one-screen daily dashboard with four areas: weather, the day's schedule, to-do items,
 * and anniversaries with holidays. onCreate wires click handlers and registers one broadcast
 * receiver and a content observer. onResume reads the preference flags, shows or hides each area
 * and starts its refresh. Weather and to-do data come through the shared TodayQueryHandler, whose
 * onQueryComplete switches on a token. Anniversaries come from a chain of three AsyncTasks
 * (contacts, then calendar events, then holidays) that append to mAnniversaryList in turn; the
 * last one hands the list to the adapter.
 */
package com.almero.app.today;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.api.services.tasks.model.Task;
import com.almero.app.today.anniversary.Anniversary;
import com.almero.app.today.anniversary.AnniversaryListAdapter;
import com.almero.app.today.anniversary.HolidayData;
import com.almero.app.today.anniversary.SkyLunarDate;
import com.almero.app.today.anniversary.SkyLunarDateConvert;
import com.almero.app.today.dailyview.DailyView;
import com.almero.app.today.todo.TaskModel;
import com.almero.app.today.todo.ToDoListAdapter;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The activity owns all the view fields below. The AsyncTask doInBackground methods are the only
 * code that runs off the main thread, and the only field they write is mAnniversaryList;
 * everything else runs in main-thread callbacks.
 */
public class MainActivity extends Activity {
	
	private static final String TAG = "MainActivity";
	private static final boolean DEBUG = false;
	
	/**
	 * 변수
	 */
	private View mWeatherLoadingView;
	/**
	 * Weather area state views. updateWeatherArea looks them up again each time it runs, and the
	 * query callbacks and the receiver toggle their visibility, so they stay null until the
	 * weather area has been refreshed once.
	 */
	private View mWeatherCurrentLocationSettingView;
	private View mWeatherInfoView;
	private View mWeatherNoNetworkView;
	private View mWeatherUpdateButtonLayout;
	private View mWeatherUpdateProgressLayout;
	/**
	 * To-do area state views, found once in onCreate. Every to-do branch below sets all of them
	 * together so that only one state (loading, hidden by isSecretApp, not installed, empty or
	 * list) is visible.
	 */
	private View mToDoLoadingView;
	private View mToDoSecretAppView;
	private View mToDoNoInstalledView;
	private View mToDoNoItemView;
	/**
	 * Anniversary area state views, found once in onCreate and toggled the same way as the to-do
	 * views: one of loading, isSecretApp-hidden, empty or list at a time.
	 */
	private View mAnniversaryLoadingView;
	private View mAnniversarySecretAppView;
	private View mAnniversaryNoItemView;
	
	/**
	 * Shared result list of the anniversary chain. updateAnniversaryArea points it at a fresh
	 * list. The contacts, calendar and holiday tasks then append to it one after another, and
	 * HolidayGettingTask.onPostExecute passes it to the adapter.
	 */
	private ArrayList<Anniversary> mAnniversaryList;
	private DailyView mDailyView;
	private AnniversaryListAdapter mAnniversaryListAdapter;
	/**
	 * These two flags let only one task chain run at a time. A refresh requested while a chain is
	 * running sets mAnniversaryUpdatePending, and the end of the chain then calls
	 * updateAnniversaryArea once more instead of showing its now-stale result.
	 */
	private boolean mAnniversaryUpdating;
	private boolean mAnniversaryUpdatePending;
	
	/**
	 * 상수
	 */
	private static final int INDEX_TYPE					= 0;
	private static final int INDEX_TITLE				= 1;
	private static final int INDEX_CONTACT_ID			= 2;
	private static final int INDEX_DISPLAY_NAME			= 3;
	private static final int INDEX_ACCOUNT_TYPE			= 4;
	private static final int INDEX_SOURCE_ID			= 5;
	private static final int INDEX_LUNAR_FLAG			= 6;
	private static final int INDEX_HAS_PHONE_NUMBER		= 7;
	/**
	 * INDEX_START_DATE reads "data1" of the contacts projection. The rest are positions in
	 * CALENDAR_ANNIVERSARY_PROJECTION, where INDEX_TITLE (1) also lands on "title", so both tasks
	 * share it.
	 */
	private static final int INDEX_START_DATE			= 1;
	private static final int INDEX_EVENT_ID				= 0;
	private static final int INDEX_BEGIN				= 3;
	private static final int INDEX_END					= 4;
	private static final int INDEX_ALL_DAY				= 2;
	private static final int INDEX_END_DAY				= 6;
	private static final int INDEX_START_DAY			= 5;
	private static final int INDEX_DESCRPTION			= 7;
	
	/**
	 * Id given to holiday entries, which have type 5. The anniversary list click handler does
	 * nothing for type 5, so this id never goes into a calendar or contacts URI.
	 */
	private static final long CUSTOM_EVENT_ID_HOLIDAY 	= -2;
	
	/**
	 * Tokens tell onQueryComplete which query finished. LOCATION checks whether a current-location
	 * weather row exists, INFO reads that row's fields, and TO_DO reads the task list.
	 */
	private static final int TOKEN_WEATHER_LOCATION 		= 1;
	private static final int TOKEN_WEATHER_INFO 			= 2;
	private static final int TOKEN_TO_DO 		= 4;
	
	/**
	 * Boolean extra for the weather service request: the location setting button sends true and
	 * the refresh button sends false.
	 */
	private static final String EXTRA_WEATHER_CURRENT_POSITION_ADD = "WEATHER_CURRENT_POSITION_ADD";
	/**
	 * The first string is the action of the service request. The other three are result broadcasts
	 * that initBroadcastReceiver subscribes to. Success triggers a requery, while failure and
	 * abort reach the receiver's final else branch, which only restores the refresh button.
	 */
	private static final String WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION";
	private static final String WEATHER_UPDATE_SUCCESS = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_COMPLETED";
	private static final String WEATHER_UPDATE_FAILURE = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_NOT_COMPLETED";
	private static final String WEATHER_UPDATE_ABORT = "com.almero.weather.app.action.WEATHERVIEW_UPDATE_ITEM_STOP";

	/**
	 * Column names of the weather provider's rows. The selection uses the location code, and the
	 * rest make up WEATHER_INFO_PROJECTION.
	 */
	private static final String WEATHER_INFO_LOCATION_CODE = "LocationCode";
	private static final String WEATHER_INFO_TEMPERATURE = "C_Temperature";
	private static final String WEATHER_INFO_WEATHER_TEXT = "WeatherText";
	private static final String WEATHER_INFO_CITY_NAME = "CityName";
	private static final String WEATHER_INFO_WEATHER_ICON = "WeatherIcon";
	private static final String WEATHER_INFO_DAY_HIGH_TEMPERATURE = "C_DayHighTemperature1";
	private static final String WEATHER_INFO_DAY_LOW_TEMPERATURE = "C_DayLowTemperature1";
	private static final String WEATHER_INFO_NIGHT_HIGH_TEMPERATURE = "C_NightHighTemperature1";
	private static final String WEATHER_INFO_NIGHT_LOW_TEMPERATURE = "C_NightLowTemperature1";
	
	/**
	 * Column names of the task provider. setTaskModelFromCursor looks each one up by name, and the
	 * to-do query's sort order is built from four of them.
	 */
	private static final String TASKS_ACCOUNT_NAME = "accountname";
	private static final String TASKS_ACCOUNT_TYPE = "accounttype";
	private static final String TASKS_ALARM_MITNUTES = "alarmminutes";
	private static final String TASKS_ALARM_STATE = "alarmstate";
	private static final String TASKS_COMPLETED = "completed";
	private static final String TASKS_DB_ID = "_id";
	private static final String TASKS_DELETED = "deleted";
	private static final String TASKS_DUE = "due";
	private static final String TASKS_ETAG = "etag";
	private static final String TASKS_HIDDEN = "hidden";
	private static final String TASKS_ID = "id";
	private static final String TASKS_KIND = "kind";
	private static final String TASKS_LIST_ID = "listid";
	private static final String TASKS_NOTES = "notes";
	private static final String TASKS_PARENT = "parent";
	private static final String TASKS_POSITION = "position";
	private static final String TASKS_PRIORITY = "priority";
	private static final String TASKS_SELF_LINK = "selflink";
	private static final String TASKS_STATUS = "status";
	private static final String TASKS_TITLE = "title";
	private static final String TASKS_UPDATED = "updated";
	
	/**
	 * Restricts weather queries to the single row whose location code is the current-location id.
	 */
	private static final String WEATHER_INFO_CURRENT_LOCATION_SELECTION = WEATHER_INFO_LOCATION_CODE + "=?";
	private static final String[] WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS = new String [] {"cityId:current_location"};
	/**
	 * onQueryComplete reads this projection by position: 0 icon, 1 temperature, 2 text, 3 location
	 * code, 4 city name, 5 day high, 6 day low, 7 night high, 8 night low. Reordering the array
	 * changes what each getString index returns.
	 */
	private static final String[] WEATHER_INFO_PROJECTION = new String[] {	WEATHER_INFO_WEATHER_ICON, WEATHER_INFO_TEMPERATURE, WEATHER_INFO_WEATHER_TEXT, WEATHER_INFO_LOCATION_CODE, WEATHER_INFO_CITY_NAME,
																			WEATHER_INFO_DAY_HIGH_TEMPERATURE, WEATHER_INFO_DAY_LOW_TEMPERATURE, WEATHER_INFO_NIGHT_HIGH_TEMPERATURE, WEATHER_INFO_NIGHT_LOW_TEMPERATURE};
	
	private static final Uri WEATHER_INFO_URI = Uri.parse("content://com.almero.weather.provider/weatherInfo");
	private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI;
	/**
	 * Matches either the regular contact event mimetype or the lunar event mimetype, each paired
	 * with a GLOB pattern on data1. The contacts task fills the four arguments with the solar and
	 * lunar month-day patterns of the day being checked.
	 */
	private static final String CONTACTS_ANNIVERSARY_SELECTION = "(mimetype=? and data1 GLOB ?) or (mimetype=? and data1 GLOB ?)";
	private static final String CONTACTS_ANNIVERSARY_SORT_ORDER = "data1 asc, display_name asc";
	/**
	 * Column order here must match the INDEX_ constants declared above. data2 holds the event
	 * type, data1 the date text, and data14 the lunar flag that the contacts task checks.
	 */
	private static final String[] CONTACTS_ANNIVERSARY_PROJECTION = new String[] {	"data2", "data1", "contact_id", "display_name", "account_type", "sourceid", "data14", "has_phone_number" };
	/**
	 * Calendar instance columns, read by position through INDEX_EVENT_ID, INDEX_TITLE,
	 * INDEX_ALL_DAY, INDEX_BEGIN, INDEX_END, INDEX_START_DAY, INDEX_END_DAY and INDEX_DESCRPTION.
	 */
	private static final String[] CALENDAR_ANNIVERSARY_PROJECTION = new String[] { "event_id", "title", "allDay", "begin", "end", "startDay", "endDay", "description" };
	
	/**
	 * Marker text searched for with LIKE in event descriptions. Only calendar events whose
	 * description contains it are listed as anniversaries.
	 */
	private static final String ANNIVERSARY_TAG = "(anniv)";
	
	/**
	 * Task provider URI. updateToDoArea queries it, and initBroadcastReceiver observes it together
	 * with its descendants.
	 */
	private static final String SKYTODO_CONTENT_URI = "content://com.almero.app.skytodo/tasks";
	
	ImageButton mAnniversaryAddButton;
	private ImageButton mToDoAddButton;
	private ImageButton mScheduleAddButton;
	private ArrayList<TaskModel> mToDoList;
	private ToDoListAdapter mToDoListAdapter;
	
	private ListView mToDoListView;
	private ListView mAnniversaryListView;
	
	/**
	 * Static handler that onCreate replaces with one bound to the current content resolver. The
	 * receiver and the query callbacks start follow-up queries through this field.
	 */
	private static TodayQueryHandler mTodayQueryHandler;
	
	/**
	 * Value of a system property, read in onCreate and onResume. When it is 0, the to-do and
	 * anniversary areas ask isSecretApp whether their package is listed and, if it is, show the
	 * secret-app view instead of content.
	 */
	int mSecretModeFlag = 0;
	
	/**
	 * Runs on the main thread through the Handler it was built with. Any change under the task URI
	 * makes it check again whether the to-do package is installed and whether the preference is
	 * on, then either requery or show the not-installed state.
	 */
	private ContentObserver mToDoObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Linear scan of all installed applications for the to-do package name. onCreate and
			// onResume repeat the same check.
			boolean bInstalledToDo = false;
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo appInfo : appInfoList) {
				if (appInfo.packageName.equals("com.almero.app.skytodo")) {
					bInstalledToDo = true;
					break;
				}
			}
			
			final View toDoAreaView = findViewById(R.id.to_do_area);
			SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
			boolean showToDo = sharedPreferences.getBoolean("preference_to_do", false);
			if (showToDo) {
				if (bInstalledToDo) {
					updateToDoArea();
				} else {
					toDoAreaView.setVisibility(View.VISIBLE);
					mToDoLoadingView.setVisibility(View.GONE);
					mToDoSecretAppView.setVisibility(View.GONE);
					mToDoNoInstalledView.setVisibility(View.VISIBLE);
					
					mToDoAddButton.setVisibility(View.GONE);
					mToDoNoItemView.setVisibility(View.GONE);
					mToDoListView.setVisibility(View.GONE);
				}
			} else {
				toDoAreaView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * One receiver handles all four filters registered in initBroadcastReceiver and dispatches on
	 * the intent action.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
            LinearLayout scheduleContentsArea;
			if (action.equals(Intent.ACTION_TIME_TICK)) {
				updateCurrentTime();
				Time time = new Time();
				time.setToNow();
				// The clock text updates on every minute tick, but the DailyView is only rebuilt
				// when the minute is a multiple of 5. For example, a tick at minute 35 rebuilds it
				// and one at minute 36 does not.
				if (time.minute % 5 == 0) {
					scheduleContentsArea = (LinearLayout) findViewById(R.id.schedule_contents_layout);
					scheduleContentsArea.removeAllViews();
					mDailyView = new DailyView(MainActivity.this);
					scheduleContentsArea.addView(mDailyView);
				}
			} else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
	            updateCurrentDate();
			} else if (action.equals(WEATHER_UPDATE_SUCCESS)) {
				// The weather views are only assigned once updateWeatherArea has run, so a success
				// broadcast that arrives before that is ignored.
				if (mWeatherUpdateButtonLayout != null) {
					mWeatherUpdateButtonLayout.setVisibility(View.VISIBLE);
					mWeatherUpdateProgressLayout.setVisibility(View.GONE);
					
					mTodayQueryHandler.startQuery(TOKEN_WEATHER_INFO, null, WEATHER_INFO_URI, WEATHER_INFO_PROJECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS, null);
				}
			} else if (action.equals(Intent.ACTION_PROVIDER_CHANGED)) {
				scheduleContentsArea = (LinearLayout) findViewById(R.id.schedule_contents_layout);
                scheduleContentsArea.removeAllViews();
                mDailyView = new DailyView(MainActivity.this);
                scheduleContentsArea.addView(mDailyView);
				updateAnniversaryArea();
			} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				// For package broadcasts the data string has the form "package:<name>", which is
				// why contains is used rather than equals.
				String packageName = intent.getDataString();
				SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
				boolean showToDo = sharedPreferences.getBoolean("preference_to_do", false);
				// The to-do handlers are wired up only when the new package is the to-do app, the
				// area is enabled and the device is not in safe mode. They are the same handlers
				// that updateToDoArea and onCreate install.
				if (packageName != null && packageName.contains("com.almero.app.skytodo") && showToDo && !getPackageManager().isSafeMode()) {
					final View toDoAreaView = findViewById(R.id.to_do_area);
					toDoAreaView.setOnClickListener(null);
					toDoAreaView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.main.MainActivity");
							intent.setFlags(536903680);
							startActivity(intent);
						}
					});
					
					mToDoAddButton.setOnClickListener(null);
					mToDoAddButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.QuickTaskAddActivity");
							intent.setFlags(545816576);
							startActivity(intent);
						}
					});
					
					updateToDoArea();
				}
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				 String packageName = intent.getDataString();
				 SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
				 boolean showToDo = sharedPreferences.getBoolean("preference_to_do", false);
				 // Removing the to-do app clears both click handlers so that taps no longer try to
				 // launch it, and switches the area to the not-installed state.
				 if (packageName != null && packageName.contains("com.almero.app.skytodo") && showToDo) {
						final View toDoAreaView = findViewById(R.id.to_do_area);
					 	toDoAreaView.setOnClickListener(null);
					 	mToDoAddButton.setOnClickListener(null);
					 	mToDoLoadingView.setVisibility(View.GONE);
						mToDoSecretAppView.setVisibility(View.GONE);
						mToDoNoInstalledView.setVisibility(View.VISIBLE);
						mToDoAddButton.setVisibility(View.GONE);
						mToDoNoItemView.setVisibility(View.GONE);
						mToDoListView.setVisibility(View.GONE);
				 }
			} else {
				// Reached for the weather failure and abort actions, the only remaining registered
				// actions. It puts the refresh button back in place of the progress indicator.
				mWeatherUpdateButtonLayout.setVisibility(View.VISIBLE);
				mWeatherUpdateProgressLayout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any preference is read: on a first run it turns on all four area flags,
		// which onResume later relies on.
		initSharedPreferences();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to be called before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.main_animation, android.R.anim.fade_out);
		
		setContentView(R.layout.main);
		
		// Fills the header date and time at once. The receiver keeps them current through
		// TIME_TICK and DATE_CHANGED.
		updateCurrentDate();
        updateCurrentTime();
        
        // The property key read depends on whether Build.MODEL contains "890". Either way the
        // value defaults to 0 when the property is unset.
        if (Build.MODEL.toString().contains("890")) {
			mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
		} else {
			mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
		}
        
        SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
        boolean showWeather = sharedPreferences.getBoolean("preference_weather", false);
        boolean showDailyView = sharedPreferences.getBoolean("preference_daily_view", false);
        boolean showToDo = sharedPreferences.getBoolean("preference_to_do", false);
        boolean showAnniversary = sharedPreferences.getBoolean("preference_anniversary", false);
        
        // Created here, before any update method can run, because updateWeatherArea,
        // updateToDoArea and the receiver all start queries through this handler.
        mTodayQueryHandler = new TodayQueryHandler(this.getContentResolver());
        
        final View weatherArea = findViewById(R.id.weather_area);
        weatherArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ComponentName comp = new ComponentName("com.almero.weather", "com.almero.weather.app.WeatherDetail");
				Intent intent = new Intent();
				intent.setComponent(comp);
				startActivity(intent);
			}
		});
        
        final View scheduleArea = findViewById(R.id.schedule_area);
        mScheduleAddButton = (ImageButton) findViewById(R.id.schdule_add_button);
		// getApplicationEnabledSetting returns 0 for the default state and 1 for enabled, so any
		// higher value counts as disabled. The result is stored so that onResume and later click
		// handlers can read it.
		if (getPackageManager().getApplicationEnabledSetting("com.android.calendar") <= 1) {
			sharedPreferences.edit().putBoolean("preference_is_disabled_calendar", false).apply();
		} else {
			sharedPreferences.edit().putBoolean("preference_is_disabled_calendar", true).apply();
		}
		// apply() updates the in-memory preferences right away, so this read already sees the
		// value written just above.
		final boolean isDisabledCalendarApp = sharedPreferences.getBoolean("preference_is_disabled_calendar", false);
        
        if (!isDisabledCalendarApp) {
	        // Opens the calendar's popup editor with isAnniversary false. The anniversary add
	        // button further down opens the same activity with true.
	        mScheduleAddButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		if (isDisabledCalendarApp) {
	        			AlertDialog disabledCalendarDialog = new AlertDialog.Builder(MainActivity.this)
	        			.setTitle(R.string.disabled_calendar_dialog_title)
	        			.setMessage(R.string.disabled_calendar_dialog_message)
	                    .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
	        			disabledCalendarDialog.show();
	        		} else {
		            	ComponentName comp = new ComponentName("com.android.calendar", "com.android.calendar.event.EditAnniPopupActivity");
						Intent intent = new Intent();
						intent.setComponent(comp);
						intent.putExtra("isAnniversary", false);
						intent.putExtra("isByToday", true);
						intent.setFlags(545816576);
						startActivity(intent);
	        		}
				}
			});
        }
		
        View toDoAreaView = findViewById(R.id.to_do_area);
		mToDoAddButton = (ImageButton) findViewById(R.id.to_do_add_button);
		mToDoLoadingView = findViewById(R.id.to_do_loading_layout);
		mToDoSecretAppView = findViewById(R.id.to_do_secret_app_layout);
		mToDoNoInstalledView = findViewById(R.id.to_do_no_installed_layout);
		mToDoNoItemView = findViewById(R.id.to_do_no_item_layout);
		mToDoListView = (ListView) findViewById(R.id.to_do_list);
		mToDoListAdapter = new ToDoListAdapter(this);
		mToDoListView.setAdapter(mToDoListAdapter);
		// The 1-pixel divider matches listDivider = 1 in the height calculation in
		// onQueryComplete, which adds one pixel per row.
		mToDoListView.setDivider(new ColorDrawable(Color.parseColor("#a4a4a4")));
		mToDoListView.setDividerHeight(1);
		// Sends D-pad focus from the to-do list down to the anniversary add button.
		mToDoListView.setNextFocusDownId(R.id.anniversary_add_button);
		mToDoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.detailview.DetailViewActivity");
				// The position indexes mToDoList, which onQueryComplete gives to the adapter, so
				// rows and list entries stay aligned as long as both are replaced together.
				intent.putExtra("detailview_taskid", mToDoList.get(position).getId());
			    startActivity(intent);
			}
		});
		
		boolean bInstalledToDo = false;
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo appInfo : appInfoList) {
			if (appInfo.packageName.equals("com.almero.app.skytodo")) {
				bInstalledToDo = true;
				break;
			}
		}
		
		// The quick-add handler is attached only when the to-do app is installed and the device is
		// not in safe mode. Otherwise the button gets no click handler here.
		if (bInstalledToDo && !getPackageManager().isSafeMode()) {
 			mToDoAddButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.QuickTaskAddActivity");
					intent.setFlags(545816576);
					startActivity(intent);
				}
			});
		}
 		
 		View anniversaryAreaView = findViewById(R.id.anniversary_area);
 		mAnniversaryAddButton = (ImageButton) findViewById(R.id.anniversary_add_button);
 		mAnniversaryLoadingView = findViewById(R.id.anniversary_loading_layout);
		mAnniversarySecretAppView = findViewById(R.id.anniversary_secret_app_layout);
		mAnniversaryNoItemView = findViewById(R.id.anniversary_no_item_layout);
		mAnniversaryListView = (ListView) findViewById(R.id.anniversary_list);
		mAnniversaryListAdapter = new AnniversaryListAdapter(this);
		mAnniversaryListView.setAdapter(mAnniversaryListAdapter);
		mAnniversaryListView.setDivider(new ColorDrawable(Color.parseColor("#9fdeb6")));
		mAnniversaryListView.setDividerHeight(1);
		mAnniversaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dispatches on the entry type. Type 0 (calendar) opens the calendar at the event
				// with its begin and end times. Types 1 and 2 (contacts) open the contact through
				// its lookup URI, and nothing opens if the contact no longer exists and the URI is
				// null. Type 5 (holiday) does nothing.
				Anniversary anniversary = mAnniversaryList.get(position);
				long anniversaryId = anniversary.getId();
				if (anniversary.getType() == 0) {
		            ComponentName comp = new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity");
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, anniversaryId);
		            intent.setData(eventUri);
		            intent.setComponent(comp);
		            intent.putExtra("beginTime", anniversary.getStartMillis());
		            intent.putExtra("endTime", anniversary.getEndMillis());
		            intent.putExtra("allDay", anniversary.isAllDay());
		            startActivity(intent);
				} else if (anniversary.getType() != 5) {
	                Uri CONTACT_URI = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anniversaryId);
	                Uri CONTACT_VIEW_URI = ContactsContract.Contacts.getLookupUri(getContentResolver(), CONTACT_URI);
	                if (CONTACT_VIEW_URI != null) {
	                    Intent intent = new Intent(Intent.ACTION_VIEW, CONTACT_VIEW_URI);
	                    intent.putExtra("requestEditResult", true);
	                    startActivity(intent);
	                }
				}
			}
		});
		
		if (!isDisabledCalendarApp) {
			// The area click reads the preference again on each tap, so a calendar disabled after
			// the activity was created no longer gets launched.
			anniversaryAreaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
					boolean isDisabledCalendarApp = sharedPreferences.getBoolean("preference_is_disabled_calendar", false);
					if (!isDisabledCalendarApp) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");
						intent.putExtra("VIEW", "DAY");
						// A calendar time URI that carries the current millis, together with
						// VIEW=DAY, asks the calendar to open today's day view.
						intent.setData(Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
						startActivity(intent);
					}
				}
			});
        
			// Same launch as the schedule add button, but with isAnniversary true so the editor
			// creates an anniversary.
			mAnniversaryAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDisabledCalendarApp) {
	        			AlertDialog disabledCalendarDialog = new AlertDialog.Builder(MainActivity.this)
	        			.setTitle(R.string.disabled_calendar_dialog_title)
	        			.setMessage(R.string.disabled_calendar_dialog_message)
	                    .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
	        			disabledCalendarDialog.show();
	        		} else {
		            	ComponentName comp = new ComponentName("com.android.calendar", "com.android.calendar.event.EditAnniPopupActivity");
						Intent intent = new Intent();
						intent.setComponent(comp);
						intent.putExtra("isAnniversary", true);
						intent.putExtra("isByToday", true);
						intent.setFlags(545816576);
						startActivity(intent);
	        		}
				}
			});
		}
		
		// Registered last, after every view field has been found, because the receiver and the
		// observer touch those fields as soon as they fire.
		initBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (Build.MODEL.toString().contains("890")) {
			mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
		} else {
			mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
		}
		
		SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
		boolean showWeather = sharedPreferences.getBoolean("preference_weather", false);
		boolean showDailyView = sharedPreferences.getBoolean("preference_daily_view", false);
		boolean showToDo = sharedPreferences.getBoolean("preference_to_do", false);
		boolean showAnniversary = sharedPreferences.getBoolean("preference_anniversary", false);
		
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> appInfoList;

		boolean bInstalledToDo = false;
		// The disabled-calendar flag is recomputed before the schedule area's visibility is
		// decided below, using the same rule as onCreate.
		if (pm.getApplicationEnabledSetting("com.android.calendar") <= 1) {
			sharedPreferences.edit().putBoolean("preference_is_disabled_calendar", false).apply();
		} else {
			sharedPreferences.edit().putBoolean("preference_is_disabled_calendar", true).apply();
		}
		
		View weatherAreaView = findViewById(R.id.weather_area);
		// Showing the weather area also starts its refresh: first the loading state, then the
		// location query.
		if (showWeather) {
			weatherAreaView.setVisibility(View.VISIBLE);
			updateWeatherArea();
		} else {
			weatherAreaView.setVisibility(View.GONE);
		}
		
		LinearLayout scheduleContentsArea = (LinearLayout) findViewById(R.id.schedule_contents_layout);
		// Both branches leave exactly one new DailyView in the container; when a view is already
		// there it is removed first, so returning to the screen never stacks a second copy.
		if (scheduleContentsArea.getChildCount() <= 0) {
			mDailyView = new DailyView(this);
			scheduleContentsArea.addView(mDailyView);
		} else {
			scheduleContentsArea.removeAllViews();
			mDailyView = new DailyView(this);
			scheduleContentsArea.addView(mDailyView);
		}
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Scrolls the ScrollView so that the weather area is in view whenever the screen resumes.
		scrollView.requestChildFocus(null, weatherAreaView);
		
		View scheduleAreaView = findViewById(R.id.schedule_area);
        boolean isDisabledCalendarApp = sharedPreferences.getBoolean("preference_is_disabled_calendar", false);
		// The schedule area shows only when its preference is on and the calendar app is enabled,
		// because DailyView and its add button rely on the calendar.
		if (showDailyView && !isDisabledCalendarApp) {
			scheduleAreaView.setVisibility(View.VISIBLE);
	    } else {
	    	scheduleAreaView.setVisibility(View.GONE);
	    }
		
		final View toDoAreaView = findViewById(R.id.to_do_area);
		
		bInstalledToDo = false;
		appInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo appInfo : appInfoList) {
			if (appInfo.packageName.equals("com.almero.app.skytodo")) {
				bInstalledToDo = true;
				break;
			}
		}
		
		if (showToDo) {
			toDoAreaView.setVisibility(View.VISIBLE);
			if (bInstalledToDo) {
				updateToDoArea();
			} else {
				Button toDoDownloadButton = (Button) findViewById(R.id.to_do_no_installed_download_link_button);
				toDoDownloadButton.setOnClickListener(null);
				// Without the to-do app, the area offers a download button that opens a store page
				// through ACTION_VIEW.
				toDoDownloadButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
			            Uri u = Uri.parse("http://apps.example/apps/apps_forwarding.sky?cmd=detail&cid=C111717523");
			            intent.setData(u);
			            startActivity(intent);
					}
				});
				
				final View toDoAreaNoShowView = findViewById(R.id.to_do_area_no_show_button);
				toDoAreaNoShowView.setOnClickListener(null);
				// Turns the to-do preference off, so the area stays hidden on later resumes until
				// it is enabled again in settings.
				toDoAreaNoShowView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toDoAreaView.setVisibility(View.GONE);
						SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
		        		sharedPreferences.edit().putBoolean("preference_to_do", false).apply();
					}
				});
				
				mToDoLoadingView.setVisibility(View.GONE);
				mToDoSecretAppView.setVisibility(View.GONE);
				mToDoNoInstalledView.setVisibility(View.VISIBLE);
				mToDoAddButton.setVisibility(View.GONE);
				mToDoNoItemView.setVisibility(View.GONE);
				mToDoListView.setVisibility(View.GONE);
			}
		} else {
			toDoAreaView.setVisibility(View.GONE);
		}
		
		View anniversaryAreaView = findViewById(R.id.anniversary_area);
		if (showAnniversary) {
			anniversaryAreaView.setVisibility(View.VISIBLE);
			// Starts the anniversary task chain. If a chain is already running,
			// updateAnniversaryArea only marks a refresh as pending.
			updateAnniversaryArea();
	    } else {
	    	anniversaryAreaView.setVisibility(View.GONE);
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.main_menu_setting:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(MainActivity.this, TodayItemSettingActivity.class);
			intent.setFlags(537001984);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item); 
		}
		
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mReceiver != null) {
			// A single unregisterReceiver call removes every filter registered for this receiver,
			// all four of them.
			unregisterReceiver(mReceiver);
		}
		
		getContentResolver().unregisterContentObserver(mToDoObserver);
	}
	
	/**
	 * The first-execution flag defaults to true when it is absent. On that first run all four area
	 * flags are set to true and the flag is cleared, so later runs keep the user's own choices.
	 */
	private void initSharedPreferences() {
		SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
		boolean firstExecution = sharedPreferences.getBoolean("preference_first_execution", true);
		
		if (firstExecution) {
			sharedPreferences.edit().putBoolean("preference_weather", true).apply();
			sharedPreferences.edit().putBoolean("preference_to_do", true).apply();
			sharedPreferences.edit().putBoolean("preference_daily_view", true).apply();
			sharedPreferences.edit().putBoolean("preference_anniversary", true).apply();
			
			sharedPreferences.edit().putBoolean("preference_first_execution", false).apply();
		}
	}
	
	/**
	 * With the same start and end millis, formatDateRange gives a single date in the current
	 * timezone. The flags ask for the date with the weekday.
	 */
	private void updateCurrentDate() {
        final TextView currentDateTextView = (TextView) findViewById(R.id.current_date);
        String tz = Time.getCurrentTimezone();
        Time time = new Time(tz);
        time.setToNow();
        StringBuilder sb = new StringBuilder(50);
		sb.setLength(0);
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
		String strDate = DateUtils.formatDateRange(this, formatter, time.toMillis(true), time.toMillis(true), flag, tz).toString();
        currentDateTextView.setText(strDate);
	}
	
	/**
	 * Same approach as updateCurrentDate, but with FORMAT_SHOW_TIME, so the text follows the
	 * device's 12- or 24-hour setting.
	 */
	private void updateCurrentTime() {
        final TextView currentTimeTextView = (TextView) findViewById(R.id.current_time);
        String tz = Time.getCurrentTimezone();
        Time time = new Time(tz);
        time.setToNow();
        StringBuilder sb = new StringBuilder(50);
		sb.setLength(0);
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        int flag = DateUtils.FORMAT_SHOW_TIME;
		String strTime = DateUtils.formatDateRange(this, formatter, time.toMillis(true), time.toMillis(true), flag, tz).toString();
        currentTimeTextView.setText(strTime);
	}
	
	/**
	 * Package actions need their own filter because they are only delivered to a filter that
	 * declares the "package" data scheme. Provider-changed broadcasts are filtered by the content
	 * scheme plus the calendar or contacts authority. TIME_TICK can only be received by a receiver
	 * registered at runtime like this one.
	 */
	private void initBroadcastReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_DATE_CHANGED);
		iFilter.addAction(Intent.ACTION_TIME_TICK);
        iFilter.addAction(WEATHER_UPDATE_SUCCESS);
        iFilter.addAction(WEATHER_UPDATE_FAILURE);
        iFilter.addAction(WEATHER_UPDATE_ABORT);
		
        IntentFilter iFilter2 = new IntentFilter();
        iFilter2.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
        iFilter2.addDataScheme("package");
        
        registerReceiver(mReceiver, iFilter);
        registerReceiver(mReceiver, iFilter2);
        
        IntentFilter calendarIntentFilter = new IntentFilter();
        calendarIntentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);
        calendarIntentFilter.addDataScheme("content");
        calendarIntentFilter.addDataAuthority("com.android.calendar", null);
        registerReceiver(mReceiver, calendarIntentFilter); 
        
        IntentFilter contactsIntentFilter = new IntentFilter();
        contactsIntentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);
        contactsIntentFilter.addDataScheme("content");
        contactsIntentFilter.addDataAuthority("com.android.contacts", null);
        registerReceiver(mReceiver, contactsIntentFilter);
        
        // notifyForDescendants true makes changes to any URI under the tasks path reach
        // mToDoObserver.
        getContentResolver().registerContentObserver(Uri.parse(SKYTODO_CONTENT_URI), true, mToDoObserver);
	}
	
	/**
	 * Looks up the weather views, wires the two buttons, shows the loading state, and then either
	 * starts the location query or, with no connectivity, shows the no-network state with a
	 * refresh button.
	 */
	private void updateWeatherArea() {
		mWeatherLoadingView = findViewById(R.id.weather_loading_layout);
		mWeatherNoNetworkView = findViewById(R.id.weather_no_network_layout);
		mWeatherCurrentLocationSettingView = findViewById(R.id.weather_current_location_setting_layout);
		mWeatherInfoView = findViewById(R.id.weather_info_layout);
		mWeatherUpdateButtonLayout = findViewById(R.id.weather_update_button_layout);
		mWeatherUpdateProgressLayout = findViewById(R.id.weather_update_progress_layout);
		
		ImageButton weatherUpdateButton = (ImageButton) findViewById(R.id.weather_update_button);
		// Hides the refresh button behind a progress indicator and asks the weather service to
		// update. The result broadcast handled in mReceiver restores the button.
		weatherUpdateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWeatherUpdateButtonLayout.setVisibility(View.GONE);
				mWeatherUpdateProgressLayout.setVisibility(View.VISIBLE);
				
				Intent i = new Intent(WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION);
				i.setPackage("com.almero.weather");
				i.putExtra(EXTRA_WEATHER_CURRENT_POSITION_ADD, false);
				startService(i);
			}
		});
		
		Button currentLocationSettingButton = (Button) findViewById(R.id.current_location_setting_button);
		currentLocationSettingButton.setOnClickListener(new View.OnClickListener() {
			// Asks the service to add the current position and shows the loading state. A later
			// success broadcast starts the info query that fills the area.
			public void onClick(View v) {
				Intent i = new Intent(WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION);
				i.setPackage("com.almero.weather");
				i.putExtra(EXTRA_WEATHER_CURRENT_POSITION_ADD, true);
				startService(i);
				
				mWeatherInfoView.setVisibility(View.GONE);
				mWeatherNoNetworkView.setVisibility(View.GONE);
				mWeatherCurrentLocationSettingView.setVisibility(View.GONE);
				mWeatherLoadingView.setVisibility(View.VISIBLE);
				mWeatherUpdateProgressLayout.setVisibility(View.GONE);
				mWeatherUpdateButtonLayout.setVisibility(View.GONE);
			}
		});
		
		mWeatherCurrentLocationSettingView.setVisibility(View.GONE);
		mWeatherInfoView.setVisibility(View.GONE);
		mWeatherLoadingView.setVisibility(View.VISIBLE);
		mWeatherNoNetworkView.setVisibility(View.GONE);
		mWeatherUpdateProgressLayout.setVisibility(View.GONE);
		mWeatherUpdateButtonLayout.setVisibility(View.GONE);
	    
		// The provider is only queried when there is network connectivity. The result arrives in
		// onQueryComplete under TOKEN_WEATHER_LOCATION.
		if (Utils.hasNetworkConnectivity(getApplicationContext())) {// 인터넷 연결 OK
			mTodayQueryHandler.startQuery(TOKEN_WEATHER_LOCATION, null, WEATHER_INFO_URI, null, WEATHER_INFO_CURRENT_LOCATION_SELECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS, null);
		} else {// 인터넷 연결 FAIL.
			mWeatherCurrentLocationSettingView.setVisibility(View.GONE);
			mWeatherInfoView.setVisibility(View.GONE);
			mWeatherLoadingView.setVisibility(View.GONE);
			mWeatherNoNetworkView.setVisibility(View.VISIBLE);
			mWeatherUpdateProgressLayout.setVisibility(View.GONE);
			mWeatherUpdateButtonLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called from onResume, mReceiver and mToDoObserver. If mSecretModeFlag is 0 and isSecretApp
	 * lists the to-do package, the area shows the secret-app view and runs no query. Otherwise it
	 * shows loading, installs the launch handler and starts the task query.
	 */
	public void updateToDoArea() {
		final View toDoAreaView = findViewById(R.id.to_do_area);
		if (mSecretModeFlag == 0 && isSecretApp("com.almero.app.skytodo")) {
			toDoAreaView.setOnClickListener(null);
			mToDoLoadingView.setVisibility(View.GONE);
			mToDoSecretAppView.setVisibility(View.VISIBLE);
			mToDoAddButton.setVisibility(View.GONE);
			mToDoNoInstalledView.setVisibility(View.GONE);
			mToDoNoItemView.setVisibility(View.GONE);
			mToDoListView.setVisibility(View.GONE);
		} else {
			toDoAreaView.setOnClickListener(null);
			toDoAreaView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.main.MainActivity");
					intent.setFlags(536903680);
					startActivity(intent);
				}
			});
			mToDoLoadingView.setVisibility(View.VISIBLE);
			mToDoSecretAppView.setVisibility(View.GONE);
			mToDoNoInstalledView.setVisibility(View.GONE);
			mToDoAddButton.setVisibility(View.VISIBLE);
			mToDoNoItemView.setVisibility(View.GONE);
			mToDoListView.setVisibility(View.GONE);
			
			Uri uri = Uri.parse(SKYTODO_CONTENT_URI);
	        // The fields are set to today's local date at 00:00:00, and only then is the timezone
	        // relabelled as UTC. toMillis therefore gives UTC midnight of the local calendar date,
	        // which is the form the due column is compared against here.
	        Time date = new Time();
	        date.set(System.currentTimeMillis());
	        date.hour = 0;
	        date.minute = 0;
	        date.second = 0;
	        date.timezone = "UTC";
	        // Keeps tasks that are not deleted and whose due is -1, is exactly today, or is before
	        // today while completed is 0. Rows with completed 0 sort first, then higher priority,
	        // later due, larger alarm minutes and latest update.
	        String selection = "deleted=0 and (due=" + -1 + " or due=" + date.toMillis(true) + " or (completed=0 and due<" + date.toMillis(true) + "))";
	        mTodayQueryHandler.startQuery(TOKEN_TO_DO, null, uri, null, selection, null, TASKS_COMPLETED + " ASC, " + TASKS_PRIORITY + " DESC, " + TASKS_DUE + " DESC, " + TASKS_ALARM_MITNUTES + " DESC, " + TASKS_UPDATED + " DESC");
		}
	}
	
	/**
	 * Same secret-app gate as updateToDoArea, but for the calendar package. When the gate passes,
	 * it installs the click handler, shows loading and, unless a chain is already running, starts
	 * ContactsAnniversaryGettingTask.
	 */
	private void updateAnniversaryArea() {
		final View anniversaryAreaView = findViewById(R.id.anniversary_area);
		if (mSecretModeFlag == 0 && isSecretApp("com.android.calendar")) {
			anniversaryAreaView.setOnClickListener(null);
			mAnniversaryLoadingView.setVisibility(View.GONE);
			mAnniversarySecretAppView.setVisibility(View.VISIBLE);
			mAnniversaryAddButton.setVisibility(View.GONE);
			mAnniversaryNoItemView.setVisibility(View.GONE);
			mAnniversaryListView.setVisibility(View.GONE);
		} else {
			anniversaryAreaView.setOnClickListener(null);
			anniversaryAreaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences sharedPreferences = Utils.getSharedPreferences(getApplicationContext());
					boolean isDisabledCalendarApp = sharedPreferences.getBoolean("preference_is_disabled_calendar", false);
					if (!isDisabledCalendarApp) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");
						intent.putExtra("VIEW", "DAY");
						intent.setData(Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
						intent.setFlags(268468224);
						startActivity(intent);
					}
				}
			});
			mAnniversaryLoadingView.setVisibility(View.VISIBLE);
			mAnniversarySecretAppView.setVisibility(View.GONE);
			mAnniversaryAddButton.setVisibility(View.VISIBLE);
			mAnniversaryNoItemView.setVisibility(View.GONE);
			mAnniversaryListView.setVisibility(View.GONE);
			
			// A chain is running, so only a rerun is recorded; HolidayGettingTask.onPostExecute
			// checks the flag and calls back into this method.
			if (mAnniversaryUpdating) {
				mAnniversaryUpdatePending = true;
				return;
			}
			mAnniversaryUpdating = true;
			// A fresh list replaces the field before the chain starts, and the three tasks append
			// to whatever list mAnniversaryList refers to.
			mAnniversaryList = new ArrayList<Anniversary>();
			mAnniversaryList.clear();
			new ContactsAnniversaryGettingTask().execute();
		}
	}
	
	/**
	 * Maps the weather icon code to a background color pair: a darker shade for the title bar and
	 * a lighter one for the info, loading and no-network layouts. A null code changes nothing, a
	 * code outside the listed cases leaves the colors as they were, and a non-numeric code makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private void setWeatherAreaBackgroundColor(String weatherIconIndexString) {
		if (weatherIconIndexString != null) {
			int weatherIconValue = Integer.parseInt(weatherIconIndexString);
			
			FrameLayout weatherTitleLayout = (FrameLayout) findViewById(R.id.weather_title_layout);
			LinearLayout weatherInfoLayout = (LinearLayout) findViewById(R.id.weather_info_layout);
			RelativeLayout weatherLoadingLayout = (RelativeLayout) findViewById(R.id.weather_loading_layout);
			RelativeLayout weatherNoNetworkLayout = (RelativeLayout) findViewById(R.id.weather_no_network_layout);
			
			// Codes 1 to 5 share one color pair. Each later group of cases sets its own pair in
			// the same four layouts.
			switch (weatherIconValue) {
			case 1:
			case 2:
				weatherTitleLayout.setBackgroundColor(Color.parseColor("#2c9ce1"));
				weatherInfoLayout.setBackgroundColor(Color.parseColor("#3eaae9"));
				weatherLoadingLayout.setBackgroundColor(Color.parseColor("#3eaae9"));
				weatherNoNetworkLayout.setBackgroundColor(Color.parseColor("#3eaae9"));
				break;
			case 3:
			case 4:
			case 5:
				weatherTitleLayout.setBackgroundColor(Color.parseColor("#2c9ce1"));
				weatherInfoLayout.setBackgroundColor(Color.parseColor("#3eaae9"));
				weatherLoadingLayout.setBackgroundColor(Color.parseColor("#3eaae9"));
				weatherNoNetworkLayout.setBackgroundColor(Color.parseColor("#3eaae9"));
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				weatherTitleLayout.setBackgroundColor(Color.parseColor("#697387"));
				weatherInfoLayout.setBackgroundColor(Color.parseColor("#778294"));
				weatherLoadingLayout.setBackgroundColor(Color.parseColor("#778294"));
				weatherNoNetworkLayout.setBackgroundColor(Color.parseColor("#778294"));
				break;
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 39:
			case 40:
			case 41:
			case 42:
				weatherTitleLayout.setBackgroundColor(Color.parseColor("#1aa0b2"));
				weatherInfoLayout.setBackgroundColor(Color.parseColor("#26aec0"));
				weatherLoadingLayout.setBackgroundColor(Color.parseColor("#26aec0"));
				weatherNoNetworkLayout.setBackgroundColor(Color.parseColor("#26aec0"));
				break;
			case 19:
			case 20:
			case 21:
			case 32:
			case 43:
				weatherTitleLayout.setBackgroundColor(Color.parseColor("#0ca680"));
				weatherInfoLayout.setBackgroundColor(Color.parseColor("#18b68b"));
				weatherLoadingLayout.setBackgroundColor(Color.parseColor("#18b68b"));
				weatherNoNetworkLayout.setBackgroundColor(Color.parseColor("#18b68b"));
				break;
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 28:
			case 29:
			case 31:
			case 44:
				weatherTitleLayout.setBackgroundColor(Color.parseColor("#5153bd"));
				weatherInfoLayout.setBackgroundColor(Color.parseColor("#595bcf"));
				weatherLoadingLayout.setBackgroundColor(Color.parseColor("#595bcf"));
				weatherNoNetworkLayout.setBackgroundColor(Color.parseColor("#595bcf"));
				break;
			case 27:
			case 30:
				weatherTitleLayout.setBackgroundColor(Color.parseColor("#f4a604"));
				weatherInfoLayout.setBackgroundColor(Color.parseColor("#f9b709"));
				weatherLoadingLayout.setBackgroundColor(Color.parseColor("#f9b709"));
				weatherNoNetworkLayout.setBackgroundColor(Color.parseColor("#f9b709"));
				break;
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
				weatherTitleLayout.setBackgroundColor(Color.parseColor("#2f4393"));
				weatherInfoLayout.setBackgroundColor(Color.parseColor("#344a9d"));
				weatherLoadingLayout.setBackgroundColor(Color.parseColor("#344a9d"));
				weatherNoNetworkLayout.setBackgroundColor(Color.parseColor("#344a9d"));
				break;
			}
		}
	}
	
	/**
	 * Queries a settings provider and returns true when any row's first column equals the given
	 * package name. If the query throws, or returns no cursor so that moveToNext fails, the
	 * exception is caught and false is returned. The query runs synchronously on the calling
	 * thread.
	 */
	private boolean isSecretApp(String packageString) {
        boolean returnValue = false;
        Uri uri = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            while (cursor.moveToNext()) {
                if (cursor.getString(0).equals(packageString)) {
                    returnValue = true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }
	
	/**
	 * AsyncQueryHandler runs startQuery on a worker thread and calls onQueryComplete on the thread
	 * that created the handler, which is the main thread here, so the view updates in the callback
	 * are allowed. The stored resolver is used for the synchronous link lookups in
	 * setTaskModelFromCursor.
	 */
	private class TodayQueryHandler extends AsyncQueryHandler {
    	private ContentResolver mContentResolver;
        public TodayQueryHandler(ContentResolver cr) {
            super(cr);
            mContentResolver = cr;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	switch (token) {
        	case TOKEN_WEATHER_LOCATION:
        		// A null cursor shows the no-network state, and an empty cursor means no
        		// current-location row yet, so the location setting prompt appears. Otherwise a
        		// second query with WEATHER_INFO_PROJECTION fetches the fields by position.
        		if (cursor == null) {
        			mWeatherCurrentLocationSettingView.setVisibility(View.GONE);
        			mWeatherInfoView.setVisibility(View.GONE);
        			mWeatherLoadingView.setVisibility(View.GONE);
        			mWeatherNoNetworkView.setVisibility(View.VISIBLE);
        			mWeatherUpdateProgressLayout.setVisibility(View.GONE);
        			mWeatherUpdateButtonLayout.setVisibility(View.VISIBLE);
        		} else if (cursor.getCount() == 0) {
        			mWeatherInfoView.setVisibility(View.GONE);
        			mWeatherNoNetworkView.setVisibility(View.GONE);
        			mWeatherLoadingView.setVisibility(View.GONE);
        			mWeatherCurrentLocationSettingView.setVisibility(View.VISIBLE);
        			mWeatherUpdateProgressLayout.setVisibility(View.GONE);
					mWeatherUpdateButtonLayout.setVisibility(View.GONE);
        		} else {
        			mTodayQueryHandler.startQuery(TOKEN_WEATHER_INFO, null, WEATHER_INFO_URI, WEATHER_INFO_PROJECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION, WEATHER_INFO_CURRENT_LOCATION_SELECTION_ARGS, null);
        		}
        		break;
        	case TOKEN_WEATHER_INFO:
        		if (cursor != null && cursor.getCount() != 0) {
            		cursor.moveToFirst();
            		String temperature = cursor.getString(1) ;
            		String minTemperature;
            		// The low shown is the smaller of the day and night lows, and the high is the
            		// larger of the two highs. For example, a day low of 3 and a night low of -1
            		// give "-1", and a day high of 12 and a night high of 9 give "12".
            		int dayMinTemperature = Integer.parseInt(cursor.getString(6));
            		int nightMinTemperature = Integer.parseInt(cursor.getString(8));
            		if (dayMinTemperature <= nightMinTemperature) {
            			minTemperature = Integer.toString(dayMinTemperature);
            		} else {
            			minTemperature = Integer.toString(nightMinTemperature);
            		}
            		String maxTemperature;
            		int dayMaxTemperature = Integer.parseInt(cursor.getString(5));
            		int nightMaxTemperature = Integer.parseInt(cursor.getString(7));
            		if (dayMaxTemperature >= nightMaxTemperature) {
            			maxTemperature = Integer.toString(dayMaxTemperature);
            		} else {
            			maxTemperature = Integer.toString(nightMaxTemperature);
            		}
            		String cityName = cursor.getString(3);
            		String weatherText = cursor.getString(2);
            		String weatherIconIndex = cursor.getString(0);
            		
            		setWeatherAreaBackgroundColor(weatherIconIndex);
            		
            		// The drawable is picked by reflection from the fixed name prefix plus the
            		// two-digit code from calibrateWeatherIconIndex. If there is no such field,
            		// the default icon stays.
            		int weatherIcon = R.drawable.widget_calendar_weather_icon_01; // DEFAULT
            		try {
            			Field field = R.drawable.class.getField("widget_calendar_weather_icon_" + calibrateWeatherIconIndex(weatherIconIndex));
    			        weatherIcon = field.getInt(null);
            		} catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
            			// keeps the default icon
    			    }
            		
            		TextView temperatureTextView = (TextView) findViewById(R.id.temperature);
            		TextView minTemperatureTextView = (TextView) findViewById(R.id.min_temperature);
            		TextView maxTemperatureTextView = (TextView) findViewById(R.id.max_temperature);
            		TextView weatherDescriptionTextView = (TextView) findViewById(R.id.weather_description);
            		ImageView weatherIconImageView = (ImageView) findViewById(R.id.weather_icon);

            		temperatureTextView.setText(temperature);
            		minTemperatureTextView.setText(minTemperature + getString(R.string.weather_small_temperature_symbol));
            		maxTemperatureTextView.setText(maxTemperature + getString(R.string.weather_small_temperature_symbol));
            		String[] weatherTextArray = getResources().getStringArray(R.array.weather_text);
            		// The text array is indexed by the provider's icon code minus one, so code 1
            		// reads element 0. The array must therefore hold at least as many entries as
            		// the highest code received.
            		weatherDescriptionTextView.setText(weatherTextArray[Integer.parseInt(weatherIconIndex) - 1]);
        			weatherIconImageView.setBackgroundResource(weatherIcon);
        			
        			mWeatherCurrentLocationSettingView.setVisibility(View.GONE);
        			mWeatherNoNetworkView.setVisibility(View.GONE);
        			mWeatherLoadingView.setVisibility(View.GONE);
        			mWeatherInfoView.setVisibility(View.VISIBLE);
        			mWeatherUpdateProgressLayout.setVisibility(View.GONE);
        			mWeatherUpdateButtonLayout.setVisibility(View.VISIBLE);
            	} else {
            		mWeatherCurrentLocationSettingView.setVisibility(View.GONE);
            		mWeatherInfoView.setVisibility(View.GONE);
        			mWeatherLoadingView.setVisibility(View.GONE);
            		mWeatherNoNetworkView.setVisibility(View.VISIBLE);
            		mWeatherUpdateProgressLayout.setVisibility(View.GONE);
            		mWeatherUpdateButtonLayout.setVisibility(View.VISIBLE);
            	}
        		break;
        	case TOKEN_TO_DO:
        		// Builds models from the cursor only when it has rows, because
        		// setTaskModelFromCursor reads the first row without checking. An empty or null
        		// result shows the no-item view instead.
        		if (cursor != null && cursor.getCount() != 0) {
        			mToDoList = new ArrayList<TaskModel>();
                    mToDoList.clear();
                    mToDoList.addAll(setTaskModelFromCursor(cursor));
                    
                    if (mToDoList.size() > 0) {
                    	mToDoListAdapter.setTaskModels(mToDoList);
        				// The list sits inside a ScrollView, so its height is set explicitly: the
        				// first row is measured unconstrained and multiplied by the row count,
        				// plus one pixel per divider. For example, 60-pixel rows and 4 items give
        				// 4*60 + 4 = 244 pixels.
        				View itemView = mToDoListAdapter.getView(0, null, mToDoListView);	        				
        				itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));	        				
        				ViewGroup.LayoutParams params = mToDoListView.getLayoutParams();
        				int listDivider = 1;
        				params.height = itemView.getMeasuredHeight() * mToDoListView.getCount() + (mToDoListView.getCount() * listDivider);
        				mToDoListView.setLayoutParams(params);
        				mToDoListView.invalidateViews();
        				// The secret-app check is made again once results arrive, and the view
        				// state is chosen after the adapter and height have already been updated.
        				if (mSecretModeFlag == 0 && isSecretApp("com.almero.app.skytodo")) {
            				mToDoLoadingView.setVisibility(View.GONE);
                			mToDoSecretAppView.setVisibility(View.VISIBLE);
                			mToDoAddButton.setVisibility(View.GONE);
                			mToDoNoInstalledView.setVisibility(View.GONE);
                			mToDoNoItemView.setVisibility(View.GONE);
                			mToDoListView.setVisibility(View.GONE);
            			} else {
            				mToDoLoadingView.setVisibility(View.GONE);
                			mToDoSecretAppView.setVisibility(View.GONE);
                			mToDoNoInstalledView.setVisibility(View.GONE);
                			mToDoAddButton.setVisibility(View.VISIBLE);
                			mToDoNoItemView.setVisibility(View.GONE);
                			mToDoListView.setVisibility(View.VISIBLE);
            			}
    				}
        		} else {
        			if (mSecretModeFlag == 0 && isSecretApp("com.almero.app.skytodo")) {
        				mToDoLoadingView.setVisibility(View.GONE);
            			mToDoSecretAppView.setVisibility(View.VISIBLE);
            			mToDoAddButton.setVisibility(View.GONE);
            			mToDoNoInstalledView.setVisibility(View.GONE);
            			mToDoNoItemView.setVisibility(View.GONE);
            			mToDoListView.setVisibility(View.GONE);
        			} else {
        				mToDoLoadingView.setVisibility(View.GONE);
            			mToDoSecretAppView.setVisibility(View.GONE);
            			mToDoNoInstalledView.setVisibility(View.GONE);
            			mToDoAddButton.setVisibility(View.VISIBLE);
            			mToDoNoItemView.setVisibility(View.VISIBLE);
            			mToDoListView.setVisibility(View.GONE);
        			}
        		}
        		break;
            default:
            	break;
            }
        	
            // The cursor is closed only after every branch is done with it, including
            // setTaskModelFromCursor, which reads all its rows.
            if (cursor != null) {
            	cursor.close();
            } 
        }

        /**
         * Maps the provider's icon code string onto twelve drawable numbers, and any unlisted code
         * maps to 1. The result is zero-padded to two digits; for example, code 3 gives 2, which
         * becomes "02", and code 33 gives 11, which stays "11".
         */
        private String calibrateWeatherIconIndex(String packageString) {
        	int returnValue;
        	switch (Integer.parseInt(packageString)) {
        	case 1:
        	case 2:
        	case 27:
        	case 30:
        		returnValue = 1;
        		break;
        	case 3:
        	case 4:
        	case 5:
        		returnValue = 2;
        		break;
        	case 6:
        	case 7:
        	case 8:
        	case 9:
        	case 10:
        	case 11:
        		returnValue = 3;
        		break;
        	case 12:
        	case 13:
        	case 14:
        	case 18:
        	case 39:
        	case 40:
        		returnValue = 4;
        		break;
        	case 15:
        	case 17:
        		returnValue = 5;
        		break;
        	case 16:
        	case 41:
        	case 42:
        		returnValue = 6;
        		break;
        	case 19:
        	case 20:
        	case 21:
        	case 32:
        	case 43:
        		returnValue = 10;
        		break;
        	case 22:
        	case 23:
        	case 44:
        		returnValue = 7;
        		break;
        	case 24:
        	case 28:
        	case 31:
        		returnValue = 8;
        		break;
        	case 25:
        	case 26:
        	case 29:
        		returnValue = 9;
        		break;
        	case 33:
        	case 34:
        		returnValue = 11;
        		break;
        	case 35:
        	case 36:
        	case 37:
        	case 38:
        		returnValue = 12;
        		break;
        	default:
        		returnValue = 1;
        	}
        	return String.valueOf(returnValue).length() < 2 ? "0" + String.valueOf(returnValue) : String.valueOf(returnValue);
        }
        
        /**
         * Column positions are looked up by name once, and then each row becomes a TaskModel. The
         * do-while reads the first row without checking it, so the caller must pass a cursor with
         * at least one row. For each task, a synchronous links query keyed by the task id fills
         * the model's links.
         */
        private ArrayList<TaskModel> setTaskModelFromCursor(Cursor cursor) {
            ArrayList<TaskModel> tempTaskModels = new ArrayList<TaskModel>();
            final int INDEX_TITLE = cursor.getColumnIndex(TASKS_TITLE);
            final int INDEX_DB_ID = cursor.getColumnIndex(TASKS_DB_ID);
            final int INDEX_KIND = cursor.getColumnIndex(TASKS_KIND);
            final int INDEX_ID = cursor.getColumnIndex(TASKS_ID);
            final int INDEX_ETAG = cursor.getColumnIndex(TASKS_ETAG);
            final int INDEX_UPDATED = cursor.getColumnIndex(TASKS_UPDATED);
            final int INDEX_SELF_LINK = cursor.getColumnIndex(TASKS_SELF_LINK);
            final int INDEX_PARENT = cursor.getColumnIndex(TASKS_PARENT);
            final int INDEX_POSITION = cursor.getColumnIndex(TASKS_POSITION);
            final int INDEX_NOTES = cursor.getColumnIndex(TASKS_NOTES);
            final int INDEX_STATUS = cursor.getColumnIndex(TASKS_STATUS);
            final int INDEX_DUE = cursor.getColumnIndex(TASKS_DUE);
            final int INDEX_COMPLETED = cursor.getColumnIndex(TASKS_COMPLETED);
            final int INDEX_DELETED = cursor.getColumnIndex(TASKS_DELETED);
            final int INDEX_HIDDEN = cursor.getColumnIndex(TASKS_HIDDEN);
            final int INDEX_LIST_ID = cursor.getColumnIndex(TASKS_LIST_ID);
            final int INDEX_PRIORITY = cursor.getColumnIndex(TASKS_PRIORITY);
            final int INDEX_ALARM_STATE = cursor.getColumnIndex(TASKS_ALARM_STATE);
            final int INDEX_ALARM_MINUTES = cursor.getColumnIndex(TASKS_ALARM_MITNUTES);
            final int INDEX_ACCOUNT_TYPE = cursor.getColumnIndex(TASKS_ACCOUNT_TYPE);
            final int INDEX_ACCOUNT_NAME = cursor.getColumnIndex(TASKS_ACCOUNT_NAME);

            cursor.moveToFirst();
            do {
                TaskModel model = new TaskModel();
                model.setTitle(cursor.getString(INDEX_TITLE));
                model.setDbId(cursor.getString(INDEX_DB_ID));
                model.setKind(cursor.getString(INDEX_KIND));
                model.setId(cursor.getString(INDEX_ID));
                model.setEtag(cursor.getString(INDEX_ETAG));
                // The updated timestamp is read with getInt, and it is set on the model only when
                // it is nonzero.
                if (cursor.getInt(INDEX_UPDATED) != 0) {
                    model.setUpdated(cursor.getInt(INDEX_UPDATED));
                }
                model.setSelfLink(cursor.getString(INDEX_SELF_LINK));
                model.setParent(cursor.getString(INDEX_PARENT));
                model.setPosition(cursor.getString(INDEX_POSITION));
                model.setNotes(cursor.getString(INDEX_NOTES));
                model.setStatus(cursor.getString(INDEX_STATUS));
                model.setDue(cursor.getLong(INDEX_DUE));
                model.setCompleted(cursor.getLong(INDEX_COMPLETED));
                model.setDeleted(cursor.getInt(INDEX_DELETED) != 0);
                model.setHidden(cursor.getInt(INDEX_HIDDEN) != 0);
                model.setListId(cursor.getString(INDEX_LIST_ID));
                model.setPriority(cursor.getInt(INDEX_PRIORITY));
                model.setAlarmState(cursor.getInt(INDEX_ALARM_STATE));
                model.setAlarmMinutes(cursor.getLong(INDEX_ALARM_MINUTES));
                model.setAccountType(cursor.getString(INDEX_ACCOUNT_TYPE));
                model.setAccountName(cursor.getString(INDEX_ACCOUNT_NAME));

                Uri uri = Uri.parse("content://com.almero.app.skytodo/links");
                String selection = "taskid=?";
                String[] selectionArgs = { String.valueOf(cursor.getString(INDEX_ID)) };
            	
                // Runs once per task on the handler's callback thread. A failure while reading
                // links is logged and the model is added without links, and the links cursor is
                // always closed.
                Cursor newCursor = mContentResolver.query(uri, null, selection, selectionArgs, null);
            	if (newCursor != null) {
            		try {
						if (newCursor.getCount() > 0) {
							int LINK_INDEX_TYPE = newCursor
									.getColumnIndex("type");
							int LINK_INDEX_DESCRIPTION = newCursor
									.getColumnIndex("description");
							int LINK_INDEX_LINK = newCursor.getColumnIndex("link");

							ArrayList<Task.Links> links = new ArrayList<Task.Links>();

							while (newCursor.moveToNext()) {
								Task.Links link = new Task.Links();
								link.setType(newCursor
										.getString(LINK_INDEX_TYPE));
								link.setDescription(newCursor
										.getString(LINK_INDEX_DESCRIPTION));
								link.setLink(newCursor.getString(LINK_INDEX_LINK));
								links.add(link);
							}
							model.setLinks(links);
						}
					} catch (Exception e) {
						Log.e(TAG, "link query error!!!");
					} finally {
						if (newCursor != null) {
	            			newCursor.close();
	            		}
					}
            	}
                tempTaskModels.add(model);
            } while (cursor.moveToNext());
            return tempTaskModels;
        }
    }
	
	/**
	 * For today and each of the next two days, builds solar and lunar month-day GLOB patterns,
	 * queries contact event rows that match either one, works out each event's occurrence in the
	 * current year, and appends entries whose day span covers today. All the work runs only when
	 * the current year is between 1970 and 2036.
	 */
	private class ContactsAnniversaryGettingTask extends AsyncTask<Void, Void, Void> {

    	@Override
        protected Void doInBackground(Void... arg0) {

    		String selection = CONTACTS_ANNIVERSARY_SELECTION;

            final String tz = Time.getCurrentTimezone();
            Time date = new Time(tz);
            date.setToNow();

            date.hour = 0;
            date.minute = 0;
            date.second = 0;

            // Julian day of local midnight today, computed with the local gmtoff. Since start and
            // end are both this day, the final range check keeps only entries whose span includes
            // today.
            int startJulianDate = Time.getJulianDay(date.toMillis(true), date.gmtoff);
            int endJulianDate = startJulianDate;
            if ((date.year >= 1970) && (date.year <= 2036)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date.normalize(true));
                for (int i = 0; i < 3; i++ ) {
                    int[] currentDate = new int[3];
                    currentDate[0] = c.get(Calendar.YEAR);
                    currentDate[1] = c.get(Calendar.MONTH) + 1;
                    currentDate[2] = c.get(Calendar.DATE);

                    SkyLunarDate skyDate = new SkyLunarDate();

                    skyDate.solarYear = (short) currentDate[0];
                    skyDate.solarMonth = (byte) currentDate[1];
                    skyDate.solarDay = (byte) currentDate[2];

                    // Used here with true to fill skyDate's lunar year, month, day and leap-month
                    // fields from the solar date set just above.
                    SkyLunarDateConvert.convertDate(skyDate, true);
                    
                    String anniDate1 = "";
                    String anniDate2 = "";
                    // Zero-pads month and day to two digits inside a GLOB pattern. For example,
                    // month 3 and day 7 give "*-03-07*", which matches a data1 value such as
                    // "1990-03-07" or one with the year left out.
                    if (currentDate[1] > 9) {
                        if (currentDate[2] > 9) {
                        	anniDate1 = "*-" + currentDate[1] + "-" + currentDate[2] + "*";
                        } else {
                        	anniDate1 = "*-" + currentDate[1] + "-"+ "0" + currentDate[2] + "*";
                        }
                    } else {
                        if (currentDate[2] > 9) {
                        	anniDate1 = "*-"+ "0" + currentDate[1] + "-" + currentDate[2] + "*";
                        } else {
                        	anniDate1 = "*-"+ "0" + currentDate[1] + "-" + "0" + currentDate[2] + "*";
                        }
                    }
                    
                    if (skyDate.lunarMonth > 9) {
                        if (skyDate.lunarDay > 9) {
                        	anniDate2 = "*-" + (int) skyDate.lunarMonth + "-" + (int) skyDate.lunarDay + "*";
                        } else {
                        	anniDate2 = "*-" + (int) skyDate.lunarMonth + "-"+ "0" + (int) skyDate.lunarDay + "*";
                        }
                    } else {
                        if (skyDate.lunarDay > 9) {
                        	anniDate2 = "*-"+ "0" + (int) skyDate.lunarMonth + "-" + (int) skyDate.lunarDay + "*";
                        } else {
                        	anniDate2 = "*-"+ "0" + (int) skyDate.lunarMonth + "-" + "0" + (int) skyDate.lunarDay + "*";
                        }
                    }

                    // The argument order must follow the selection's two (mimetype, GLOB) pairs:
                    // the solar pattern goes with the regular event type and the lunar pattern
                    // with the lunar event type.
                    String[] selectionArgs = {
                    	"vnd.android.cursor.item/contact_event"
                    	, anniDate1
                    	, "vnd.almero.cursor.item/lunar_event"
                    	, anniDate2
                    };
                    Uri uri = CONTACTS_ANNIVERSARY_CONTENT_URI;
                    Cursor cursor = null;
                    try {
                    	cursor = getContentResolver().query(uri, CONTACTS_ANNIVERSARY_PROJECTION, selection, selectionArgs, CONTACTS_ANNIVERSARY_SORT_ORDER);
                    } catch (Exception e) {
                    	Log.e(TAG, "contacts anniversary query error!!!");
                    }
                    if (cursor != null) {
                    	try {
                    		Anniversary anniversary;
    						while (cursor.moveToNext()) {
    							long contactId = cursor.getLong(INDEX_CONTACT_ID);
    							String displayName = cursor.getString(INDEX_DISPLAY_NAME);
    							String startDate = cursor.getString(INDEX_START_DATE);
    							int eventType = cursor.getInt(INDEX_TYPE);
    							int lunarFlag = cursor.getInt(INDEX_LUNAR_FLAG);
    							int hasPhoneNumber = cursor.getInt(INDEX_HAS_PHONE_NUMBER);

    							anniversary = new Anniversary();
    							anniversary.id = contactId;

    							// Birthdays get type 1 and every other event type gets 2. The list
    							// click handler opens the contact for both.
    							if(!TextUtils.isEmpty(startDate)) {
    	                            if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
    	                            	anniversary.type = 1;
    	                            } else {
    	                            	anniversary.type = 2;
    	                            }
    	                        }
    							anniversary.allDay = true;
    							anniversary.title = displayName;

    							// A date stored without a year begins with '-', and year 1970 is
    							// put in place of that first character. For example, "--03-07"
    							// becomes "1970" + "-03-07" = "1970-03-07", which the yyyy-MM-dd
    							// parser accepts.
    							if (startDate.charAt(0) == '-') {
    	                            startDate = Integer.toString(1970) + startDate.substring(1);
    	                        }

    							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	                        Date newDate = new Date();
    	                        Calendar cal = Calendar.getInstance();

    	                        cal.clear();

    	                        try {
    	                            newDate = sdf.parse(startDate);
    	                            cal.setTimeInMillis(newDate.getTime());
    	                            
    	                            // Events whose stored year is after the current year are
    	                            // skipped through the outer else. Lunar events stored in the
    	                            // current year are also skipped when their month is after the
    	                            // month of the day being checked.
    	                            if (currentDate[0] >= cal.get(Calendar.YEAR)) {
                                        if (lunarFlag == 1 || lunarFlag == 2) {
                                            if (currentDate[0] == cal.get(Calendar.YEAR)) {
                                                if (currentDate[1] < (cal.get(Calendar.MONTH) + 1)) {
                                                    continue;
                                                }
    	                    				}
    	                    			}
    							
    	                    			if (lunarFlag == 1 || lunarFlag == 2) {
    	                    				int diff;
    	                    				// The lunar occurrence uses the previous year when the
    	                    				// current solar year is ahead of today's lunar year,
    	                    				// so that the lunar date is converted in the lunar
    	                    				// year it belongs to.
    	                    				if (currentDate[0] > skyDate.lunarYear) {
    	                    					diff = 1;
    	                    				} else {
    	                    					diff = 0;
    	                    				}
    	                    				cal.set(Calendar.YEAR, currentDate[0] - diff);
    	                    			} else {
    	                    				cal.set(Calendar.YEAR, currentDate[0]);
    	                    			}
    	                    			Time t = new Time();
    	                    			t.timezone = Time.TIMEZONE_UTC;
    	                    			// Flag 1 is a regular-month lunar birthday. It is skipped
    	                    			// when today falls in a leap month; otherwise this year's
    	                    			// lunar month and day are converted back to a solar date
    	                    			// and used as the start.
    	                    			if (lunarFlag == 1) {// 음력
    	                    				SkyLunarDate ld = new SkyLunarDate();
    	                    				if (eventType != ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
    	                    	                    continue;
    	                    	                }
    	                    				if (skyDate.isLeapMonth) {		// 오늘이 윤달이면 평달 음력 기념일은 표시하지 않음
    	                                        continue;
    	                                    } else {	// 윤달 아니므로 그냥
    	                                        ld.lunarYear = (short) cal.get(Calendar.YEAR);
    	                                        ld.lunarMonth = (byte) (cal.get(Calendar.MONTH) + 1);
    	                                        ld.lunarDay = (byte) cal.get(Calendar.DATE);
    	                                        ld.isLeapMonth = false;
    	                                        SkyLunarDateConvert.convertDate(ld,false);
    	                                    }
    	                    				
    	                    				t.year = ld.solarYear;
    	                    				t.month = ld.solarMonth - 1;
    	                    				t.monthDay = ld.solarDay;
    	                    				t.hour = 0;
    	                    				t.minute = 0;
    	                    				t.second = 0;
    	                    				anniversary.startMillis = t.normalize(true);
    	                    				cal.set(ld.solarYear, ld.solarMonth - 1, ld.solarDay);
    	                    			} else if (lunarFlag == 2) {	// 윤달
    	                    				SkyLunarDate ld = new SkyLunarDate();
    	                    				if (eventType != ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
    	                    					continue;
    	                    				}
    	                    				if (skyDate.isLeapMonth) {
    	                    					ld.lunarYear = (short) cal.get(Calendar.YEAR);
    	                    					ld.lunarMonth = (byte) (cal.get(Calendar.MONTH) + 1);
    	                    					ld.lunarDay = (byte) cal.get(Calendar.DATE);
    	                    					ld.isLeapMonth = true;
    	                    					SkyLunarDateConvert.convertDate(ld,false);
    	                    				} else {
    	                    	                    continue;
    	                    	                }

    	                    				t.year = ld.solarYear;
    	                    				t.month = ld.solarMonth - 1;
    	                    				t.monthDay = ld.solarDay;
    	                    				t.hour = 0;
    	                    				t.minute = 0;
    	                    				t.second = 0;
    	                    				anniversary.startMillis = t.normalize(true);
    	                    				cal.set(ld.solarYear, ld.solarMonth - 1, ld.solarDay);
    	                    			} else {	// 양력
    	                    				// A solar event keeps its stored month and day, moved
    	                    				// into the current year.
    	                    				cal.set(Calendar.YEAR, currentDate[0]);

    	                    				t.year = cal.get(Calendar.YEAR);
    	                    				t.month = cal.get(Calendar.MONTH);
    	                    				t.monthDay = cal.get(Calendar.DATE);
    	                    				t.hour = 0;
    	                    				t.minute = 0;
    	                    				t.second = 0;
    	                    				anniversary.startMillis = t.normalize(true);
    	                    			}

    	                    			// The end is the start plus one day at midnight UTC.
    	                    			// Because that end falls exactly at 00:00, endDay is moved
    	                    			// back by one, so a one-day event covers a single Julian
    	                    			// day; for example, start day J and end J+1 become J to J.
    	                    			cal.add(Calendar.DATE, 1);
    	                    			t.year = cal.get(Calendar.YEAR);
    	                    			t.month = cal.get(Calendar.MONTH);
    	                    			t.monthDay = cal.get(Calendar.DATE);

    	                    			anniversary.endMillis = t.normalize(true); // start Date	+	1
    	                    			anniversary.startTime = 0;
    	                    			anniversary.endTime = 24 * 60;

    	                    			t = new Time();
    	                    			t.timezone = Time.TIMEZONE_UTC;
    	                    			t.set(anniversary.startMillis);
    	                    			anniversary.startDay = Time.getJulianDay(anniversary.startMillis, t.gmtoff);

    	                    			t.set(anniversary.endMillis);
    	                    			anniversary.endDay = Time.getJulianDay(anniversary.endMillis, t.gmtoff);

    	                    			if (((t.hour * 60 + t.minute) == 0) && (anniversary.endDay > anniversary.startDay)) {
    	                    				anniversary.endDay--;
    	                    			}

    	                            } else {
    	                                continue;
    	                            }

    	                        } catch (ParseException e) {
    	                            continue;
    	                        }
    	                        
    	                        if (anniversary.startDay > endJulianDate || anniversary.endDay < startJulianDate) {
    	                            continue;
    	                        }

    	                    	if (hasPhoneNumber != 0) {
    	                    		// The phone number is looked up only for contacts flagged as
    	                    		// having one, which saves a query per entry.
    	                    		anniversary.phoneNumber = getPrimaryPhoneNumber(contactId);
    	                    	}
    	                    	mAnniversaryList.add(anniversary);
    						}
    					} finally {
    						if (cursor != null) {
            	    			cursor.close();
            	    		}
    					}
                    }
                    c.add(Calendar.DATE, 1);
                }
            }

        	return null;
        }

    	@Override
        protected void onPostExecute(Void result) {
    		// Each task starts the next one from onPostExecute on the main thread, so only one
    		// task appends to mAnniversaryList at a time.
    		new CalendarAnniversaryGettingTask().execute();
        }
    	
    	/**
    	 * Returns the number of the row marked super-primary; if several are marked, the last one
    	 * read wins. With no marked row it falls back to the first row, and it returns null when
    	 * there are no rows or the query fails.
    	 */
    	private String getPrimaryPhoneNumber(long contactId) {
        	Cursor cursor = null;
        	Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        	String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.IS_SUPER_PRIMARY };
        	String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=" + contactId;
            String primaryPhoneNumber = null;
            
        	try {
        		cursor = getContentResolver().query(uri, projection, selection, null, null);
        		if(cursor != null && cursor.getCount() != 0) {
        			while(cursor.moveToNext()) {
        				if(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY)) != 0) {
        					primaryPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        				}
        			}

        			if(primaryPhoneNumber == null) {
        				cursor.moveToFirst();
        				primaryPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        			}
        		}
        	} catch(Exception e) {
        		Log.d(TAG, "Primary phone number query is failed!!!");
        	} finally {
        		if(cursor != null) {
        			cursor.close();
        		}
        	}

        	return primaryPhoneNumber; 
        }
    }

	private class CalendarAnniversaryGettingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			// Local date at 00:00:00, relabelled as UTC before normalize, the same way as in
			// updateToDoArea. The instance window is then that UTC midnight plus one day.
			Time time = new Time();
        	time.setToNow();
        	time.hour = 0;
			time.minute = 0;
			time.second = 0;
			time.timezone = Time.TIMEZONE_UTC;
			long startMillis = time.normalize(true);

			int startJulianDay = Time.getJulianDay(startMillis, time.gmtoff);
            long endMillis = startMillis + DateUtils.DAY_IN_MILLIS;
            int endJulianDay = startJulianDay;
            
            // The Instances URI takes the start and end millis as path segments, so the provider
            // returns occurrences of recurring events inside that window.
            Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", startMillis, endMillis));
			
            // The LIKE pattern is built by string concatenation around the constant
            // ANNIVERSARY_TAG, and only events whose description contains the tag are returned.
            String selection = "description like '%" + ANNIVERSARY_TAG + "%'";
            String order = "title ASC";
            Cursor cursor = null;
            try {
            	cursor = MainActivity.this.getContentResolver().query(uri,
                        CALENDAR_ANNIVERSARY_PROJECTION, selection, null, order);
            } catch (Exception e) {
            	Log.e(TAG, "calendar anniversary query error!!!");
            }
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                    	long eventId = cursor.getLong(INDEX_EVENT_ID);
                    	String title = cursor.getString(INDEX_TITLE);
                        int allDay = cursor.getInt(INDEX_ALL_DAY);
                        long beginTime = cursor.getLong(INDEX_BEGIN);
                        long endTime = cursor.getLong(INDEX_END);
                        int startDay = cursor.getInt(INDEX_START_DAY);
                        int endDay = cursor.getInt(INDEX_END_DAY);
                        String description = cursor.getString(INDEX_DESCRPTION);

                        // Keeps an instance only if its start and end days overlap today's Julian
                        // day, which both bounds are set to.
                        if (startDay <= endJulianDay && endDay >= startJulianDay) {
                        	Anniversary anniversary = new Anniversary();
                        	anniversary.id = eventId;
                        	anniversary.title = title;
                        	if (allDay == 1) {
                        		anniversary.allDay = true;
                        	} else {
                        		anniversary.allDay = false;
                        	}
                        	anniversary.startMillis = beginTime;
                        	anniversary.endMillis = endTime;
                        	anniversary.startDay = startDay;
                        	anniversary.endDay = endDay;
                        	anniversary.type = 0;
                        	anniversary.description = description;
                        	mAnniversaryList.add(anniversary);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			new HolidayGettingTask().execute();
		}
	}
	
	/**
	 * Asks HolidayData for today's solar and lunar holiday names. Each non-empty name adds a type
	 * 5 entry spanning from local midnight today to local midnight tomorrow, and onPostExecute
	 * then publishes the whole list.
	 */
	private class HolidayGettingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

        	Time time = new Time();
        	time.setToNow();
        	time.hour = 0;
			time.minute = 0;
			time.second = 0;

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time.normalize(true));
        	int currentDate[] = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE) };

            String solarHoliday = HolidayData.getHolidaySolar_ko(getApplicationContext(), currentDate);
            String lunarHoliday = HolidayData.getHolidayLunar_ko(getApplicationContext(), currentDate);
            if(solarHoliday.length() > 0) {

            	Anniversary anniversary = new Anniversary();
            	anniversary.id = CUSTOM_EVENT_ID_HOLIDAY;
            	anniversary.type = 5;
            	anniversary.allDay = true;
            	anniversary.title = solarHoliday;
            	anniversary.startMillis = time.normalize(true);
            	anniversary.startDay = Time.getJulianDay(time.normalize(true), time.gmtoff);

            	Time time2 = new Time();
            	time2.setToNow();
            	// Adding one to monthDay may go past the month's length; normalize rolls it over,
            	// so day 31 becomes day 1 of the next month.
            	time2.monthDay++;
            	time2.hour = 0;
    			time2.minute = 0;
    			time2.second = 0;

            	anniversary.endMillis = time2.normalize(true); // start Date	+	1
            	anniversary.endDay = Time.getJulianDay(time2.normalize(true), time2.gmtoff);

            	mAnniversaryList.add(anniversary);
            }
            if(lunarHoliday.length() > 0) {

            	Anniversary anniversary = new Anniversary();
            	anniversary.id = CUSTOM_EVENT_ID_HOLIDAY;
            	anniversary.type = 5;
            	anniversary.allDay = true;
            	anniversary.title = lunarHoliday;
            	anniversary.startMillis = time.normalize(true);
            	anniversary.startDay = Time.getJulianDay(time.normalize(true), time.gmtoff);

            	Time time2 = new Time();
            	time2.setToNow();
            	time2.monthDay++;
            	time2.hour = 0;
    			time2.minute = 0;
    			time2.second = 0;

            	anniversary.endMillis = time2.normalize(true); // start Date	+	1
            	anniversary.endDay = Time.getJulianDay(time2.normalize(true), time2.gmtoff);

            	mAnniversaryList.add(anniversary);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The chain is finished here. If a refresh was requested while it ran, the chain
            // restarts at once instead of showing this list.
            mAnniversaryUpdating = false;
            if (mAnniversaryUpdatePending) {
                mAnniversaryUpdatePending = false;
                updateAnniversaryArea();
                return;
            }
            if (mAnniversaryList.size() > 0) {
            	mAnniversaryListAdapter.setItemList(mAnniversaryList);
				// Sizes the list the same way as the to-do list: the height of the first measured
				// row times the item count, plus one pixel per divider, so every entry shows
				// inside the ScrollView.
				View itemView = mAnniversaryListAdapter.getView(0, null, mAnniversaryListView);	        				
				itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));	        				
				ViewGroup.LayoutParams params = mAnniversaryListView.getLayoutParams();
				int listDivider = 1;
				params.height = itemView.getMeasuredHeight() * mAnniversaryListView.getCount() + (mAnniversaryListView.getCount() * listDivider);
				mAnniversaryListView.setLayoutParams(params);
				mAnniversaryListView.invalidateViews();
				if (mSecretModeFlag == 0 && isSecretApp("com.android.calendar")) {
    				mAnniversaryLoadingView.setVisibility(View.GONE);
        			mAnniversarySecretAppView.setVisibility(View.VISIBLE);
        			mAnniversaryAddButton.setVisibility(View.GONE);
        			mAnniversaryNoItemView.setVisibility(View.GONE);
        			mAnniversaryListView.setVisibility(View.GONE);
    			} else {
    				mAnniversaryLoadingView.setVisibility(View.GONE);
        			mAnniversarySecretAppView.setVisibility(View.GONE);
        			mAnniversaryAddButton.setVisibility(View.VISIBLE);
        			mAnniversaryNoItemView.setVisibility(View.GONE);
        			mAnniversaryListView.setVisibility(View.VISIBLE);
    			}
            } else {
            	// No entries for today. The area shows the no-item view unless the secret-app
            	// check hides the calendar content.
            	if (mSecretModeFlag == 0 && isSecretApp("com.android.calendar")) {
            		mAnniversaryLoadingView.setVisibility(View.GONE);
        			mAnniversarySecretAppView.setVisibility(View.VISIBLE);
        			mAnniversaryAddButton.setVisibility(View.GONE);
        			mAnniversaryNoItemView.setVisibility(View.GONE);
        			mAnniversaryListView.setVisibility(View.GONE);
    			} else {
    				mAnniversaryLoadingView.setVisibility(View.GONE);
        			mAnniversarySecretAppView.setVisibility(View.GONE);
        			mAnniversaryAddButton.setVisibility(View.VISIBLE);
        			mAnniversaryNoItemView.setVisibility(View.VISIBLE);
        			mAnniversaryListView.setVisibility(View.GONE);
    			}
            }
        }

    }
	
}
