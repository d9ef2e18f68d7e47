/*
 * Runs as a started, sticky service that registers broadcast receivers at runtime and turns their
 * broadcasts into partial updates of the small today widget or into activity launches.
 * onStartCommand registers the receivers once per service instance and onDestroy unregisters them.
 * Every broadcast ends up in mReceiver, either directly or through mCallReceiver, whose
 * registration requires senders to hold the privileged call permission. Weather actions change
 * which weather views are visible and start a weather service by action; task actions toggle a row
 * in a tasks content provider on an AsyncTask or refresh the widget's task list; anniversary
 * actions open calendar events, contacts, calls or messages.
 */
package com.almero.app.today.smallwidget;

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
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.app.today.R;
import com.almero.app.today.Utils;

public class TodaySmallWidgetBroadcastReceiverService extends Service {

    private static final String TAG = "TodaySmallWidgetBroadcastReceiverService";

    private static final boolean DEBUG = false;

    protected Context mContext;

    // widget - skyweather
    private static final String EXTRA_WEATHER_CURRENT_POSITION_ADD = "WEATHER_CURRENT_POSITION_ADD";
    /**
     * Implicit service action; the weather service is started with it and told through
     * EXTRA_WEATHER_CURRENT_POSITION_ADD whether to add the current position (true) or only
     * refresh it (false).
     */
    private static final String WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION";
    private static final String WEATHER_UPDATE_SUCCESS = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_COMPLETED";
    private static final String WEATHER_UPDATE_FAILURE = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_NOT_COMPLETED";
    private static final String WEATHER_UPDATE_ABORT = "com.almero.weather.app.action.WEATHERVIEW_UPDATE_ITEM_STOP";
    private static final String WEATHER_UPDATE_BUTTON_CLICKED = "com.almero.app.today.WIDGET_UPDATE_BUTTON_CLICKED";
    private static final String WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED = "com.almero.app.today.WIDGET_CURRENT_POSITION_SETTING_BUTTON_CLICKED";

    // widget - skytodo
    private static final String SKYTODO_CONTENT_URI = "content://com.almero.app.skytodo/tasks";
    private static final String TASK_CHANGED_ACTION = "com.almero.app.skytodo.TASKS_CHANGED_ACTION";
    private static final String TASK_CHECKBOX_CLICKED_ACTION = "TASK_CHECKBOX_CLICKED_ACTION";
    private static final String TASK_LIST_ITEM_CLICKED_ACTION = "TASK_LIST_ITEM_CLICKED_ACTION";

    // widget - anniversary
    private static final String WIDGET_ANNIVERSARY_ITEM_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_ITEM_CLICKED";
    private static final String WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED";
    private static final String WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED";
    private static final String WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED";

    // senders of call requests must be allowed to place privileged calls themselves
    private static final String CALL_PRIVILEGED_PERMISSION = "android.permission.CALL_PRIVILEGED";

    public static boolean isObserveLive = false;

    /**
     * Serves both as the thread that runs the receivers' onReceive and as the marker that
     * registration has already happened in onStartCommand.
     */
    private Handler mHandler;

    /**
     * Dispatches on the intent action with equals, so an action not matched by any earlier branch,
     * here the weather failure and abort broadcasts, reaches the final else.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            mContext = context;

            String action = intent.getAction();

            // The system sends ACTION_TIME_TICK once a minute and only to receivers registered at
            // runtime, which is why this service registers in code; each tick starts the update
            // service again.
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                Intent serviceIntent = new Intent(context, TodaySmallWidgetUpdateService.class);
                context.startService(serviceIntent);

            } else if (action.equals(WEATHER_UPDATE_SUCCESS)) {

                TodaySmallWidgetUpdateService.updateWeatherInfo();

            } else if (action.equals(WEATHER_UPDATE_BUTTON_CLICKED)) {

                // Partial updates apply only the visibility changes set here, leaving the widget's
                // other content untouched, so the progress and loading views appear without
                // redrawing the rest.
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
                views.setViewVisibility(R.id.weather_update_button, View.GONE);
                views.setViewVisibility(R.id.weather_update_progress_layout, View.VISIBLE);
                views.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
                views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                views.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
                views.setViewVisibility(R.id.weather_info_layout, View.GONE);

                ComponentName todayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);

                // The same RemoteViews object is reused in the offline branch, and the later
                // setViewVisibility calls override the earlier ones, so the second partial update
                // shows the update button and the no-weather-info layout.
                if (Utils.hasNetworkConnectivity(mContext)) {
                    Intent weatherUpdateButtonClickIntent = new Intent(WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION);
                    // false asks for a refresh of the existing current position rather than adding
                    // one, unlike the settings button branch below.
                    weatherUpdateButtonClickIntent.putExtra(EXTRA_WEATHER_CURRENT_POSITION_ADD, false);
                    context.startService(weatherUpdateButtonClickIntent);
                } else {
                    views.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
                    views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
                    views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
                    views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                    views.setViewVisibility(R.id.weather_info_layout, View.GONE);
                    views.setViewVisibility(R.id.weather_no_weather_info_layout, View.VISIBLE);
                    appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
                }

            } else if (action.equals(WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED)) {

                // Unlike the update button branch, the progress layout stays hidden here and only
                // the loading message is shown.
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
                views.setViewVisibility(R.id.weather_update_button, View.GONE);
                views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
                views.setViewVisibility(R.id.weather_loading_message_layout, View.VISIBLE);
                views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                views.setViewVisibility(R.id.weather_no_weather_info_layout, View.GONE);
                views.setViewVisibility(R.id.weather_info_layout, View.GONE);

                ComponentName todayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);

                if (Utils.hasNetworkConnectivity(mContext)) {
                    Intent weatherCurrentLocationSettingIntent = new Intent(WEATHER_UPDATE_REQUEST_UPDATE_CURRENT_POSITION);
                    weatherCurrentLocationSettingIntent.putExtra(EXTRA_WEATHER_CURRENT_POSITION_ADD, true);
                    context.startService(weatherCurrentLocationSettingIntent);
                } else {
                    views.setViewVisibility(R.id.weather_loading_message_layout, View.GONE);
                    views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
                    views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);
                    views.setViewVisibility(R.id.weather_no_location_layout, View.GONE);
                    views.setViewVisibility(R.id.weather_info_layout, View.GONE);
                    views.setViewVisibility(R.id.weather_no_weather_info_layout, View.VISIBLE);
                    appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
                }

            } else if (action.equals(TASK_CHECKBOX_CLICKED_ACTION)) {
                String id = intent.getStringExtra("task_id");
                new TodoUpdateTask().execute(new String[]{id});

            } else if (action.equals(TASK_LIST_ITEM_CLICKED_ACTION)) {
                String id = intent.getStringExtra("task_id");
                Intent todoViewIntent = new Intent(Intent.ACTION_VIEW);
                // Explicit class name in the tasks app; FLAG_ACTIVITY_NEW_TASK is needed because
                // the activity is started from a non-Activity context.
                todoViewIntent.setClassName("com.almero.app.skytodo", "com.almero.app.skytodo.detailview.DetailViewActivity");
                todoViewIntent.putExtra("detailview_taskid", id);
                todoViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(todoViewIntent);

            } else if (action.equals(TASK_CHANGED_ACTION)) {
                ComponentName todayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);
                // Tells the widget's collection adapter that the task list's data changed, so the
                // list re-reads its rows instead of the whole layout being rebuilt.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.today_4x5_widget_to_do_list);

            } else if (action.equals(WIDGET_ANNIVERSARY_ITEM_CLICKED)) {
                // Missing extras give id -1 and type 0, so an intent without a type is treated as
                // a calendar event.
                long id = intent.getLongExtra("id", -1);
                int type = intent.getIntExtra("type", 0);
                // Type 0 is a calendar event: for id 42 the URI becomes the Events content URI
                // with /42 appended, and the begin, end and all-day extras are passed to the
                // calendar activity.
                if (type == 0) {
                    long beginTime = intent.getLongExtra("beginTime", 0);
                    long endTime = intent.getLongExtra("endTime", 0);
                    boolean isAllDay = intent.getBooleanExtra("allDay", false);
                    ComponentName calendarComponentName = new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity");
                    Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
                    Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                    calendarIntent.setData(eventUri);
                    calendarIntent.setComponent(calendarComponentName);
                    calendarIntent.putExtra("beginTime", beginTime);
                    calendarIntent.putExtra("endTime", endTime);
                    calendarIntent.putExtra("allDay", isAllDay);
                    calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(calendarIntent);
                } else if (type != 5) {
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                    // getLookupUri returns null when no contact matches, in which case nothing is
                    // launched.
                    Uri lookupUri = ContactsContract.Contacts.getLookupUri(getContentResolver(), contactUri);
                    if (lookupUri != null) {
                        Intent contactsIntent = new Intent(Intent.ACTION_VIEW, lookupUri);
                        contactsIntent.putExtra("requestEditResult", true);
                        contactsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(contactsIntent);
                    }
                }
            } else if (action.equals(WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED)) {
                String phoneNo = intent.getStringExtra("phoneNo");
                Intent voiceCallIntent = new Intent();
                // The privileged call action with a tel: URI built from the raw number; this
                // branch is reachable only through mCallReceiver's permission-checked
                // registration.
                voiceCallIntent.setAction("android.intent.action.CALL_PRIVILEGED");
                voiceCallIntent.setData(Uri.fromParts("tel", phoneNo, null));
                voiceCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(voiceCallIntent);
            } else if (action.equals(WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED)) {
                String phoneNo = intent.getStringExtra("phoneNo");
                // Video calls share the permission-checked call filter; the number is wrapped in a
                // tel: URI the same way.
                Intent videoCallIntent = new Intent("com.almero.action.VT_CALL", Uri.fromParts("tel", phoneNo, null));
                videoCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(videoCallIntent);
            } else if (action.equals(WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED)) {
                String phoneNo = intent.getStringExtra("phoneNo");
                // The message action is on the unrestricted main filter and only opens an SMS
                // composer addressed through an smsto: URI.
                Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNo, null));
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(messageIntent);

            } else {
                // Restores the update button and hides the spinner after a failed or aborted
                // weather update; the loading message and other weather layouts keep whatever
                // visibility was set last.
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.today_widget_4x5_main);
                views.setViewVisibility(R.id.weather_update_button, View.VISIBLE);
                views.setViewVisibility(R.id.weather_update_progress_layout, View.GONE);

                ComponentName todayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
            }

        }
    };

    /**
     * Delegates to mReceiver so call actions share its dispatch logic, while their registration
     * alone carries the sender permission check; the null check covers broadcasts arriving after
     * onDestroy cleared mReceiver.
     */
    private BroadcastReceiver mCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mReceiver != null) {
                mReceiver.onReceive(context, intent);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service lives only through startService and
        // START_STICKY.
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

        // unregisterReceiver throws when the receiver was never registered, for example if
        // onStartCommand never ran, so the exception is caught and the field is left as it was.
        if (mReceiver != null) {
            try {
                // Unregistering removes every filter registered for this receiver, covering both
                // the main filter and the task filter.
                unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        if (mCallReceiver != null) {
            try {
                unregisterReceiver(mCallReceiver);
                mCallReceiver = null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The null check makes repeated startService calls register only once; the Handler binds
        // to the calling thread's looper, so all onReceive calls run on the main thread.
        if (mHandler == null) {
            mHandler = new Handler();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(WEATHER_UPDATE_SUCCESS);
            intentFilter.addAction(WEATHER_UPDATE_FAILURE);
            intentFilter.addAction(WEATHER_UPDATE_ABORT);
            intentFilter.addAction(WEATHER_UPDATE_BUTTON_CLICKED);
            intentFilter.addAction(WEATHER_CURRENT_POSTION_SETTING_BUTTON_CLICKED);
            intentFilter.addAction(TASK_LIST_ITEM_CLICKED_ACTION);
            intentFilter.addAction(TASK_CHANGED_ACTION);
            intentFilter.addAction(WIDGET_ANNIVERSARY_ITEM_CLICKED);
            intentFilter.addAction(WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED);

            registerReceiver(mReceiver, intentFilter, null, mHandler);

            // The checkbox writes to the tasks provider, so only this app's own widget reaches it.
            IntentFilter taskIntentFilter = new IntentFilter();
            taskIntentFilter.addAction(TASK_CHECKBOX_CLICKED_ACTION);

            // The same mReceiver is registered a second time with RECEIVER_NOT_EXPORTED, which
            // blocks broadcasts from other apps for this one action.
            registerReceiver(mReceiver, taskIntentFilter, null, mHandler, Context.RECEIVER_NOT_EXPORTED);

            IntentFilter callIntentFilter = new IntentFilter();
            callIntentFilter.addAction(WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED);
            callIntentFilter.addAction(WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED);

            // The permission argument means only senders holding CALL_PRIVILEGED can deliver these
            // two actions.
            registerReceiver(mCallReceiver, callIntentFilter, CALL_PRIVILEGED_PERMISSION, mHandler);
        }

        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which is harmless because the intent
        // is not read.
        return START_STICKY;
    }

    /**
     * Toggles one task's status in the tasks provider: reads the current status, then writes the
     * opposite state.
     */
    private class TodoUpdateTask extends AsyncTask<String, Void, Void> {

        private final String TASKS_STATUS = "status";
        private final String TASKS_STATUS_COMPLETED = "completed";
        private final String TASKS_STATUS_NEEDS_ACTION = "needsAction";
        /**
         * Shares its text with TASKS_STATUS_COMPLETED, but this one is a column name holding a
         * completion timestamp, while the other is a value of the status column.
         */
        private final String TASKS_COMPLETED = "completed";

        @Override
        protected Void doInBackground(String... params) {

            boolean isCompleted = false;

            ContentResolver cr = mContext.getContentResolver();
            Uri uri = Uri.parse(SKYTODO_CONTENT_URI);
            String selection = "id=?";
            String[] selectionArgs = params;

            // selectionArgs is the params array itself, so the id passed to execute binds to the
            // single placeholder in "id=?".
            Cursor todoCursor = cr.query(uri, null, selection, selectionArgs, null);
            if (todoCursor == null) {
                return null;
            }
            int columnIndex = todoCursor.getColumnIndex(TASKS_STATUS);

            // With no matching row, or a status other than the two known values, isCompleted stays
            // false and the task is then marked completed.
            if (todoCursor.moveToFirst()) {
                String todoStatus = todoCursor.getString(columnIndex);
                if (todoStatus.equals(TASKS_STATUS_COMPLETED)) {
                    isCompleted = true;
                } else if (todoStatus.equals(TASKS_STATUS_NEEDS_ACTION)) {
                    isCompleted = false;
                }
            }
            todoCursor.close();

            // Toggle the task between completed and needs-action
            ContentValues cv = new ContentValues();

            // Example: a status of "completed" writes "needsAction" with 0 in the completed
            // column; "needsAction" or anything else writes "completed" with the current time in
            // milliseconds.
            if (!isCompleted) {
                cv.put(TASKS_STATUS, TASKS_STATUS_COMPLETED);
                cv.put(TASKS_COMPLETED, System.currentTimeMillis());
            } else {
                cv.put(TASKS_STATUS, TASKS_STATUS_NEEDS_ACTION);
                cv.put(TASKS_COMPLETED, 0);
            }

            // The update uses the same selection as the query, so it changes only the rows with
            // the given id.
            cr.update(uri, cv, selection, selectionArgs);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
