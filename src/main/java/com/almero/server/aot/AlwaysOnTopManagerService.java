/*
 * Tracks the always-on-top apps (services that require the bind permission) and starts, stops,
 * hides, saves and restores them when binder callers or broadcasts ask. Public entry points check
 * mSystemReady under a lock and only post a message to mHandler. handleMessage then does the work
 * on the handler thread, calling into the AlwaysOnTopState objects kept in mAlwaysOnTopStateMap by
 * app id. mAlwaysOnTopList and mAlwaysOnTopMap hold the discovered AlwaysOnTopInfo entries and are
 * rebuilt at construction and on package changes. The device model picks single or multi mode and
 * the picker class built by reflection. Receivers pause running apps when a call starts and
 * restart them at the call-end broadcast.
 */
package com.almero.server.aot;

import android.alwaysontopservice.IAlwaysOnTopInterface;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Slog;
import android.view.Gravity;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.view.alwaysontop.AlwaysOnTopInfo;
import android.view.alwaysontop.AlwaysOnTopManager;
import android.view.alwaysontop.IAlwaysOnTop;
import android.widget.Toast;

import com.android.internal.R;
import com.android.internal.content.PackageMonitor;
import com.android.internal.os.HandlerCaller;
import com.android.internal.os.SomeArgs;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class AlwaysOnTopManagerService extends IAlwaysOnTop.Stub
                                                implements Handler.Callback {
    private static final String TAG = "AlwaysOnTopManagerService";
    /**
     * When true, the unsupported saveState(), restoreState() and getMediaApp() throw
     * UnsupportedOperationException after logging, instead of only logging.
     */
    static final boolean DEBUG = true;

    /**
     * Static mode flag written by checkModelInfo. True means one app at a time:
     * setAlwaysOnTopLocked stops any other running app, the single dock title map is used, and
     * incoming calls are filtered by the single-mode rules.
     */
    static boolean SINGLE_AOT = false;
    /**
     * Fully qualified picker class chosen by checkModelInfo and instantiated by reflection in
     * showAlwaysOnTopMenu; it stays null until the constructor has run checkModelInfo.
     */
    static String mMenuClassName = null;


    /**
     * Wireless display broadcast actions; WFDConnectReceiver turns each one into a media state
     * event of type 2 sent to every running app.
     */
    static final String ACTION_WFD_START_SINK = "WFD_START_SINK";
    static final String ACTION_WFD_STOP_SINK = "WFD_STOP_SINK";
    static final String ACTION_WFD_SHUTDOWN = "WFD_SHUTDOWN";

    /**
     * Message codes dispatched by handleMessage; the values only need to be distinct from each
     * other.
     */
    static final int MSG_SHOW_AOT_ENTRY_WINDOW = 1;
    static final int MSG_SHOW_AOT_PICKER = 10;
    static final int MSG_HIDE_ALWAYSONTOP = 1030;

    static final int MSG_SHOW_ALWAYSONTOP              = 1020;
    static final int MSG_START_ALWAYSONTOP             = 1040;
    static final int MSG_STOP_ALWAYSONTOP              = 1050;
    static final int MSG_ATTACH_TOKEN                  = 1060;
    static final int MSG_MEDIA_STATE_EVENT             = 1100;
    static final int MSG_SAVE_STATE                    = 1200;
    static final int MSG_RESTORE_STATE                 = 1210;
    static final int MSG_SKIP_WINDOW                   = 1220;
    static final int MSG_MOVE_AOT_FRAME                = 1300;
    static final int MSG_VISIBLE_AOT_FRAME             = 1400;

    /**
     * Retry policy of setAlwaysOnTopLocked: while an existing state reports AOT state 1, the start
     * is re-posted every 100 ms until the counter passes 10, which allows 11 retries before it
     * gives up.
     */
    static final int STATE_MSG_LOOP_TIME = 100;
    static final int STATE_MSG_LOOP_COUNT_MAX = 10;

    /**
     * The service's context, used to register receivers, look up system services and build the
     * picker and entry window.
     */
    final Context mContext;
    /**
     * Handler bound to the looper of the thread that constructs the service, with this object as
     * its callback, so every message sent to it ends in handleMessage.
     */
    final Handler mHandler;
    /**
     * Second route into handleMessage; its obtainMessageOO packs two objects into a SomeArgs,
     * which the start path uses for the id and bundle.
     */
    final HandlerCaller mCaller;
    final IWindowManager mIWindowManager;
    AlertDialog.Builder mDialogBuilder;
    AlwaysOnTopInfo[] mAots;

    /**
     * Counts the delayed retries in setAlwaysOnTopLocked; it is reset to 0 whenever a new state is
     * created or the show message is sent.
     */
    int mStateLoopCount;

    Intent mCurIntent;
    IBinder mCurToken;
    long mLastBindTime;
    boolean mHaveConnection;

    /**
     * Set once by systemReady under mAlwaysOnTopMap; every public request returns early or returns
     * false while it is false.
     */
    boolean mSystemReady = false;
    
    /**
     * Pending restart for single mode: set when the running app is asked for again with a
     * different widget db id, and consumed by the next MSG_HIDE_ALWAYSONTOP that handleMessage
     * processes.
     */
    String mNextAotId = null;
    Bundle mNextAppBundle = null;

    /**
     * Discovered apps in the order the package manager returned them; the picker receives this
     * list and start requests search it by id. The map holds the same entries by id, and
     * mAlwaysOnTopMap also serves as the main lock.
     */
    final ArrayList<AlwaysOnTopInfo> mAlwaysOnTopList = new ArrayList<AlwaysOnTopInfo>();
    final HashMap<String, AlwaysOnTopInfo> mAlwaysOnTopMap = new HashMap<String, AlwaysOnTopInfo>();
    /**
     * Device model name to mode code for checkModelInfo; codes 1 and 2 pick the two multi-mode
     * pickers, and a model that is not listed falls back to 0, single mode.
     */
    final HashMap<String, Integer> mModelInfoMap = new HashMap<String, Integer>();

    /**
     * Mirrors the last screen on or off broadcast.
     */
    boolean mScreenOn = true;
    /**
     * True from a qualifying ringing or an offhook state until idle or the call-end broadcast.
     * While it is true, the picker shows a toast instead, and starts of any app other than
     * call_aot_id are refused.
     */
    boolean mIsCalling = false;
    
    private boolean mIsMediaApp;

    /**
     * Entry window created on MSG_SHOW_AOT_ENTRY_WINDOW; it is null until then, which is why the
     * show and hide entry methods check for null.
     */
    AlwaysOnTopManagerWindow mAotEntryWindow = null;
    PowerManager powerManager;

    /**
     * Live app states by id, filled when a start succeeds; several public methods synchronize on
     * this map rather than on mAlwaysOnTopMap.
     */
    final HashMap<String, AlwaysOnTopState> mAlwaysOnTopStateMap =
            new HashMap<String, AlwaysOnTopState>();
    /**
     * Apps that were saved and stopped when a call began; the call-end broadcast restarts them
     * from here with their stored bundles.
     */
    final HashMap<String, AlwaysOnTopState> mAlwaysOnTopSaveStateMap =
            new HashMap<String, AlwaysOnTopState>();

    /**
     * Id of the in-call app, chosen from Build.DEVICE. It may start while a call is active and is
     * never saved or stopped when a call begins.
     */
    final static String call_aot_id = (Build.DEVICE.equals("ef63s") ||
                Build.DEVICE.equals("ef63k")  ||
                Build.DEVICE.equals("ef63l") == true) ? "com.android.phone/.PCUPhoneMiniWindowService" : 
                                    "com.almero.app.alwaysoncall/.PCUAlwaysonCallActivity";

    /**
     * Static call history for repeated-call detection. The first list keeps recent calls per
     * number; the second keeps numbers that already reached three calls within five minutes.
     * isRepeatCall trims them to about 51 and 21 entries.
     */
    public static ArrayList<RepeatNumberClass> mRepeatNumberList = new ArrayList<RepeatNumberClass>();
    public static ArrayList<RepeatNumberClass> mRepeatNumberList_four = new ArrayList<RepeatNumberClass>();

    /**
     * App id to title string resource, used in the "app disabled" toast; SINGLE_AOT chooses which
     * map applies.
     */
    final HashMap<String, Integer> mMultiDockTitleMap;
    final HashMap<String, Integer> mSingleDockTitleMap;

    /**
     * The picker dialog currently built, or null once hideAlwaysOnTopMenuLocked has dismissed a
     * showing one.
     */
    AlwaysOnTopMenu mSwitchingDialog;

    /**
     * Extra key of the close-system-dialogs broadcast; ScreenOnOffReceiver keeps the picker open
     * only when the reason is "aotmenu".
     */
    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public static final String ACTION_TOGGLE_SECRET_MODE       = "com.almero.settings.secret.switch.action.EASY.SWITCH_SECRETMODE";

    static final String CALL_END_SETMODE_CHANGE         = "com.android.phone.action.ENDCALL_SETMODE_CHANGE";

    /**
     * Fills the fixed tables, creates the handlers, registers every receiver and the package
     * monitor, builds the app list, and sets the static mode last through checkModelInfo.
     * Broadcasts can arrive before systemReady, but the public methods they call return early
     * until mSystemReady is set.
     */
    public AlwaysOnTopManagerService(Context context) {
        // Lookup is an exact string match on Build.DEVICE, so each model is listed in both cases;
        // code 1 selects the multi-RC picker.
        mModelInfoMap.put("EF51S", 1);
        mModelInfoMap.put("EF51K", 1);
        mModelInfoMap.put("EF51L", 1);

        mModelInfoMap.put("ef51s", 1);
        mModelInfoMap.put("ef51k", 1);
        mModelInfoMap.put("ef51l", 1);

        mModelInfoMap.put("EF52S", 1);
        mModelInfoMap.put("EF52K", 1);
        mModelInfoMap.put("EF52L", 1);
        mModelInfoMap.put("EF52W", 1);

        mModelInfoMap.put("ef52s", 1);
        mModelInfoMap.put("ef52k", 1);
        mModelInfoMap.put("ef52l", 1);
        mModelInfoMap.put("ef52w", 1);

        mModelInfoMap.put("EF56S", 1);
        mModelInfoMap.put("EF57K", 1);
        mModelInfoMap.put("EF58L", 1);

        mModelInfoMap.put("ef56s", 1);
        mModelInfoMap.put("ef57k", 1);
        mModelInfoMap.put("ef58l", 1);

        mModelInfoMap.put("IM-A880S", 1);
        mModelInfoMap.put("IM-A880K", 1);
        mModelInfoMap.put("IM-A880L", 1);

        mModelInfoMap.put("EF59S", 1);
        mModelInfoMap.put("EF59K", 1);
        mModelInfoMap.put("EF59L", 1);

        mModelInfoMap.put("ef59s", 1);
        mModelInfoMap.put("ef59k", 1);
        mModelInfoMap.put("ef59l", 1);

        mModelInfoMap.put("IM-A890S", 1);
        mModelInfoMap.put("IM-A890K", 1);
        mModelInfoMap.put("IM-A890L", 1);

        mModelInfoMap.put("ef60s", 1);
        mModelInfoMap.put("ef61k", 1);
        mModelInfoMap.put("ef62l", 1);

        mModelInfoMap.put("EF60S", 1);
        mModelInfoMap.put("EF61K", 1);
        mModelInfoMap.put("EF62L", 1);

        mModelInfoMap.put("IM-A900S", 1);
        mModelInfoMap.put("IM-A900K", 1);
        mModelInfoMap.put("IM-A900L", 1);

        // Code 2 selects the plain multi picker class.
        mModelInfoMap.put("ef63s", 2);
        mModelInfoMap.put("ef63k", 2);
        mModelInfoMap.put("ef63l", 2);

        mModelInfoMap.put("EF63S", 2);     
        mModelInfoMap.put("EF63K", 2);     
        mModelInfoMap.put("EF63L", 2);     

        mModelInfoMap.put("IM-A910S", 2);     
        mModelInfoMap.put("IM-A910K", 2);     
        mModelInfoMap.put("IM-A910L", 2);   
        
        // Multi-mode titles; an id missing here falls back to the generic always-on-top title in
        // the disabled toast.
        mMultiDockTitleMap = new HashMap<String, Integer>();
        mMultiDockTitleMap.put("com.almero.app.minisketch/.main.miniSketch", R.string.aot_pen);     
        mMultiDockTitleMap.put("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic", R.string.aot_music);     
        mMultiDockTitleMap.put("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService", R.string.aot_video);    
        mMultiDockTitleMap.put("com.almero.app.vegacamera/.aot.AOTCameraService", R.string.aot_camera);  
        mMultiDockTitleMap.put("com.almero.app.aotdialer/.PCUAOTDialer", R.string.aot_dialer);  
        mMultiDockTitleMap.put("com.almero.app.aotcalculator/.AOTCalculator", R.string.aot_calculator);  
        mMultiDockTitleMap.put("com.almero.app.aotdictionary/.AOTDictionary", R.string.aot_dic);  
        mMultiDockTitleMap.put("com.almero.app.aotnotepad/.AOTSkyNotepad", R.string.aot_note);             
        mMultiDockTitleMap.put("com.almero.app.tdmb/.DmbAotPlayer", R.string.aot_tdmb);    
        mMultiDockTitleMap.put("com.almero.app.aotfolder/.AOTFolder", R.string.aot_folder);
        
        // Single-mode titles, used when SINGLE_AOT is true.
        mSingleDockTitleMap = new HashMap<String, Integer>();
        mSingleDockTitleMap.put("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic", R.string.aot_music);     
        mSingleDockTitleMap.put("com.almero.app.tdmb/.DmbAotPlayer", R.string.aot_old_tdmb);     
        mSingleDockTitleMap.put("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService", R.string.aot_video);      
        mSingleDockTitleMap.put("com.almero.app.aotnotepad/.AOTSkyNotepad", R.string.aot_note);                
        mSingleDockTitleMap.put("com.almero.app.aotdictionary/.AOTDictionary", R.string.aot_dic);                
        mSingleDockTitleMap.put("com.almero.app.minipen/.miniPen", R.string.aot_pen);
            
        mContext = context;
        mHandler = new Handler(this);
        mIWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        // The callback forwards to the same handleMessage as mHandler, so both message routes
        // share one dispatcher.
        mCaller = new HandlerCaller(context, null, new HandlerCaller.Callback() {
            @Override public void executeMessage(Message msg) {
                handleMessage(msg);
            }
        }, true /*asyncHandler*/);
        // Rebuilds the app list when packages change and hides running apps whose service
        // disappeared.
        new MyPackageMonitor().register(mContext, null, true);

        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        // One receiver handles screen on/off, close-system-dialogs and configuration changes;
        // ACTION_APP_ERROR is also registered but lands in its "Unexpected intent" branch.
        IntentFilter screenOnOffFilt = new IntentFilter();
        screenOnOffFilt.addAction(Intent.ACTION_SCREEN_ON);
        screenOnOffFilt.addAction(Intent.ACTION_SCREEN_OFF);
        screenOnOffFilt.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenOnOffFilt.addAction(Intent.ACTION_APP_ERROR);
        screenOnOffFilt.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        mContext.registerReceiver(new ScreenOnOffReceiver(), screenOnOffFilt);

        IntentFilter telephonyFilt = new IntentFilter();
        telephonyFilt.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        telephonyFilt.addAction(CALL_END_SETMODE_CHANGE);

        // A call end restarts the paused apps, so only senders that may change the phone state reach it.
        mContext.registerReceiver(new TelephonyReceiver(), telephonyFilt, "android.permission.MODIFY_PHONE_STATE", null);
        
        // Lid state changes reposition the app frames and skip windows through LidStateReceiver.
        IntentFilter lidStateFilter = new IntentFilter();
        lidStateFilter.addAction("android.intent.action.LID_STATE");
        mContext.registerReceiver(new LidStateReceiver(),   lidStateFilter);
                
        // The double press sends the device to sleep; senders need DEVICE_POWER.
        IntentFilter doublePressFilter = new IntentFilter();
        doublePressFilter.addAction("com.almero.intent.action.FINGER_KEY_DOUBLE_PRESS_LCD_OFF");
        mContext.registerReceiver(new doublePressReceiver(), doublePressFilter, "android.permission.DEVICE_POWER", null);

        // Display-sink events reach WFDConnectReceiver only from senders holding
        // CONFIGURE_WIFI_DISPLAY.
        IntentFilter WFDConnectFilt = new IntentFilter();
        WFDConnectFilt.addAction(ACTION_WFD_START_SINK);
        WFDConnectFilt.addAction(ACTION_WFD_STOP_SINK);
        WFDConnectFilt.addAction(ACTION_WFD_SHUTDOWN);
        mContext.registerReceiver(new WFDConnectReceiver(), WFDConnectFilt, "android.permission.CONFIGURE_WIFI_DISPLAY", null);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TOGGLE_SECRET_MODE);
        // Secret-mode toggles close the picker through mSecretReceiver.
        context.registerReceiver(mSecretReceiver, filter);

        // The list does not depend on the mode, so it can be built before checkModelInfo sets
        // SINGLE_AOT.
        buildAlwaysOnTopListLocked(mAlwaysOnTopList, mAlwaysOnTopMap);
        String model = Build.DEVICE;
        Slog.d(TAG,  "find model:" + model);
        // Sets the static SINGLE_AOT and mMenuClassName for the whole process.
        if(checkModelInfo(model) == false) {
            Slog.e(TAG,  "not found model!!!" + model);
        }
    }

    /**
     * Maps the model to a mode through mModelInfoMap; a missing entry counts as 0. For example,
     * "IM-A910S" gives 2, which is multi mode with the AlwaysOnTopMenuMulti class, while an
     * unlisted model gives 0, which is single mode. It returns false only for a value outside 0 to
     * 2, and leaves the statics untouched in that case.
     */
    boolean checkModelInfo(String model) {
        boolean result = false;
        Integer resId = mModelInfoMap.get(model);
        int value = 0;
        if(resId != null) {
            value = resId;
        }
        switch(value) {
            case 0:
                SINGLE_AOT = true;
                mMenuClassName = "com.almero.server.aot.AlwaysOnTopMenuSingle";
                result = true;
                break;
            case 1:
                SINGLE_AOT = false;
                mMenuClassName = "com.almero.server.aot.AlwaysOnTopMenuMultiRC";
                result = true;
                break;               
            case 2:
                SINGLE_AOT = false;
                mMenuClassName = "com.almero.server.aot.AlwaysOnTopMenuMulti";
                result = true;
                break;
            default:
                break;
         }
         return result;
    }

    /**
     * Logs a line only; it has no effect on state.
     */
    public void serviceTest() throws RemoteException {
        Slog.i(TAG,  "AlwaysOnTop Service Test..");
    }

    /**
     * Idempotent because of the flag under mAlwaysOnTopMap; only the first call posts the entry
     * window creation to the handler thread.
     */
    public void systemReady() {
        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
                mSystemReady = true;
            
                mHandler.sendEmptyMessage(MSG_SHOW_AOT_ENTRY_WINDOW);

                // In multi mode the folder app's visibility follows the persistent property: 0
                // hides it, and any other value shows it. This has to run after mSystemReady is
                // set, because setShowOnList returns false before that.
                if(SINGLE_AOT == false) {
                    String aotId = "com.almero.app.aotfolder/.AOTFolder";
                    boolean en = (SystemProperties.getInt("persist.launcher2.aotfolder", 0) == 0) ? false : true ;
                    setShowOnList(aotId, en);
                }
             }
        }
    }

    /**
     * Returns a snapshot copy, so callers can iterate without the lock while a package change
     * rebuilds the list.
     */
    public List<AlwaysOnTopInfo> getAlwaysOnTopList() {
        synchronized (mAlwaysOnTopMap) {
            return new ArrayList<AlwaysOnTopInfo>(mAlwaysOnTopList);
        }
    }

    public List<AlwaysOnTopInfo> getEnabledAlwaysOnTopList() {
        synchronized (mAlwaysOnTopMap) {
            return getEnabledAlwaysOnTopListLocked();
        }
    }

    /**
     * The caller must hold mAlwaysOnTopMap. Only entries whose disable-list resource id is 0 are
     * kept; null entries are skipped.
     */
    List<AlwaysOnTopInfo> getEnabledAlwaysOnTopListLocked() {
        ArrayList<AlwaysOnTopInfo> res = new ArrayList<AlwaysOnTopInfo>();

        List<AlwaysOnTopInfo> aots = mAlwaysOnTopList;
        final int N = aots.size();
        for (int i=0; i<N; i++) {
            AlwaysOnTopInfo info = aots.get(i);            
            if(info != null && info.getIsDisableListResourceId() == 0) {
                res.add(info);
            }
        }
        return res;
    }

    /**
     * Works as a toggle: if the picker is showing it is dismissed directly, without re-showing the
     * entry window as hideAlwaysOnTopMenu would; otherwise building the dialog is posted to the
     * handler thread. The inner synchronized re-enters a monitor the thread already holds, which
     * Java allows.
     */
    public void showAlwaysOnTopPicker() {
        synchronized (mAlwaysOnTopMap) {
            Slog.i(TAG, "showAlwaysOnTopPicker");
            if(mSwitchingDialog != null && mSwitchingDialog.isShowing()) {
                synchronized (mAlwaysOnTopMap) {
                    hideAlwaysOnTopMenuLocked();
                }
            }
            else {
                mHandler.sendEmptyMessage(MSG_SHOW_AOT_PICKER);
            }
        }
    }

    /**
     * Same as startAlwaysOnTopEx with no bundle.
     */
    public boolean startAlwaysOnTop(String id) {
        return startAlwaysOnTopEx(id, null);
    }
     /**
      * Searches the list linearly for the id and posts MSG_START_ALWAYSONTOP with arg1 as the id
      * and arg2 as the bundle. True only means the id is known: the call check and the disabled
      * check happen later in handleMessage. The message comes from mCaller's pool but is sent
      * through mHandler.
      */
     public boolean startAlwaysOnTopEx(String id, Bundle bundle) {
        boolean result = false;
        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
                return false;
            }
            AlwaysOnTopInfo info = null;
            Slog.i(TAG, "startAlwaysOnTop:" + id);
            List<AlwaysOnTopInfo> aots = mAlwaysOnTopList;
            final int N = aots.size();
            for (int i=0; i<N; i++) {
                AlwaysOnTopInfo _info = aots.get(i);
                if(_info.getId().equals(id)) {
                    info = _info;
                    break;
                }
            }
                        
            if(info != null) {
                mHandler.sendMessage(mCaller.obtainMessageOO(MSG_START_ALWAYSONTOP, info.getId(), bundle));
                result = true;
            }
            else {
                Slog.w(TAG,  "startAlwaysOnTop() info is null:" + id);
            }
        }
        return result;
    }
    /**
     * Only apps that already have a state can be stopped; the stop itself runs later in
     * handleMessage. setAlwaysOnTopLocked and the telephony receiver also call this internally.
     */
    public boolean stopAlwaysOnTop(String id) {
        boolean result = false;
        synchronized (mAlwaysOnTopStateMap) {
            if(mSystemReady == false) {
                return false;
            }
            Slog.i(TAG, "stopAlwaysOnTop:" + id);
            AlwaysOnTopState aotState = mAlwaysOnTopStateMap.get(id);            
            if(aotState != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_ALWAYSONTOP, 0, 0, aotState));
                result = true;
            }
            else {
                Slog.w(TAG,  "stopAlwaysOnTop() info is null:" + id);                
            }
        }
        return result;
    }

    /**
     * Posts an unbind for every state; after systemReady it returns true even when no app is
     * running.
     */
    public boolean stopAllAlwaysOnTop() {
        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
                return false;
            }
            for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                Slog.i(TAG, "stopAllAlwaysOnTop:" + (String)e.getKey());
                AlwaysOnTopState state = (AlwaysOnTopState)e.getValue();

                if(state != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_HIDE_ALWAYSONTOP, state));
                }
            }
        }
        return true;
    }
    
     /**
      * Posts an unbind for the id's state. It returns false when the id has no state or the
      * service is not ready.
      */
     public boolean hideAlwaysOnTop(String id) {
        boolean result = false;
        synchronized (mAlwaysOnTopStateMap) {
            if(mSystemReady == false) {
                return false;
            }

            AlwaysOnTopState aotState = mAlwaysOnTopStateMap.get(id);

            if(aotState != null) {
                Slog.i(TAG, "hideAlwaysOnTop");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_HIDE_ALWAYSONTOP, aotState));
                result = true;
            }
        }
        return result;
   }

    /**
     * Reports the state's own running flag; an id without a state counts as not running.
     */
    public boolean isAlwaysOnTopRunningID(String id) {
        boolean result = false;
        synchronized (mAlwaysOnTopStateMap) {
            if(mSystemReady == false) {
                return false;
            }
            Slog.i(TAG, "isAlwaysOnTopRunning:" + id);
            AlwaysOnTopState aotState = mAlwaysOnTopStateMap.get(id);            
            if(aotState != null) {
                result = aotState.isRunning();
            }
            else {
                Slog.i(TAG,  "isAlwaysOnTopRunning() not running");                
            }
        }
        return result;
    }

     /**
      * True as soon as any state reports running; entries are checked in map order.
      */
     public boolean isAlwaysOnTopRunning() {
        synchronized (mAlwaysOnTopStateMap) {

            AlwaysOnTopState aotState;
            if(mSystemReady == false) {
                return false;
            }
            Slog.i(TAG, "isAlwaysOnTopRunning()");
            for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                aotState = (AlwaysOnTopState)e.getValue();
                if(aotState != null) {
                    if(aotState.isRunning()) {
                        return true;
                    }
                 }
            }
            Slog.i(TAG,  "isAlwaysOnTopRunning() not running");                
        }
        return false;
   }

    /**
     * Unsupported without an id: it logs, and throws when DEBUG is set.
     */
    public void saveState() {
        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
                return;
            }
            Slog.e(TAG, "not support api !!! ^^ saveState");
            if(DEBUG) {
                throw new UnsupportedOperationException();
            }
        }
	}
	
    /**
     * Unsupported without an id, just like saveState().
     */
    public void restoreState() {
        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
                return;
            }
            Slog.e(TAG, "not support api !!! ^^ restoreState");
            if(DEBUG) {
                throw new UnsupportedOperationException();
            }
        }
	}

     /**
      * Posts MSG_SAVE_STATE for the id. The telephony receiver calls this before stopAlwaysOnTop,
      * and both post to the same handler, so the save runs before the stop.
      */
     public void saveState(String id) {
        synchronized (mAlwaysOnTopStateMap) {
            if(mSystemReady == false) {
                return;
            }
            Slog.i(TAG, "saveState:" + id);
            AlwaysOnTopState aotState = mAlwaysOnTopStateMap.get(id);            
            if(aotState != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SAVE_STATE, 0, 0, aotState));
            }
            else {
                Slog.w(TAG,  "saveState() info is null:" + id);                
            }
        }
	}
	
     /**
      * Posts MSG_RESTORE_STATE for the id; an unknown id is only logged.
      */
     public void restoreState(String id) {
        synchronized (mAlwaysOnTopStateMap) {
            if(mSystemReady == false) {
                return;
            }
            Slog.i(TAG, "restoreState:" + id);
            AlwaysOnTopState aotState = mAlwaysOnTopStateMap.get(id);            
            if(aotState != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESTORE_STATE, 0, 0, aotState));
            }
            else {
                Slog.w(TAG,  "restoreState() info is null:" + id);                
            }
        }
	}

    /**
     * Posts MSG_SKIP_WINDOW for every state whose AOT state is not 1; LidStateReceiver calls it
     * right after moveAOTFrame.
     */
    public void skipAOTWindow() {

        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
                return;
            }
            Slog.i(TAG, "skipAOTWindow()");
            for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                AlwaysOnTopState aotState = (AlwaysOnTopState)e.getValue();
                if (aotState.getAOTState() != 1 && aotState != null) {
                    Slog.d(TAG, "skipAOTWindow():" + (String)e.getKey());
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SKIP_WINDOW, 0, 0, aotState));
                }
            }
        }
	}
	
    /**
     * A local Binder target gets the message queued on mCaller. Any other target is handled on the
     * calling thread, and the message is recycled right away, since no looper will recycle it.
     */
    void executeOrSendMessage(IInterface target, Message msg) {
        if (target.asBinder() instanceof Binder) {
            // Local binder: queue the message on the caller's handler.
            mCaller.sendMessage(msg);
        } else {
            // Remote binder: handle the message right away.
            handleMessage(msg);
            msg.recycle();
        }
    }

    /**
     * Single dispatcher for both handlers. Most cases cast msg.obj to AlwaysOnTopState, call one
     * method on it, and log RemoteException instead of rethrowing. It returns false for an unknown
     * code and for a start with an unknown id.
     */
    @Override public boolean handleMessage(Message msg) {
        Slog.v(TAG, "handleMessage msg.what: " + msg.what);
        boolean result = true;
        switch (msg.what) {
            case MSG_SHOW_AOT_PICKER:
                showAlwaysOnTopMenu();
                break;
            case MSG_SHOW_AOT_ENTRY_WINDOW:
                createAlwaysOnTopEntryWindow();
                break;
            case MSG_SHOW_ALWAYSONTOP:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.showAlwaysOnTop();
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail showAlwaysOnTop: " + e);
                        }
                    }
                    else {
                        Slog.w(TAG,  "showAlwaysOnTop:" + msg.obj);                
                    }
                }
                break;
            // Unbinds the app. If setAlwaysOnTopLocked left a pending restart, it then starts that
            // id again with the new bundle and clears the pending fields.
            case MSG_HIDE_ALWAYSONTOP:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {                      
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.unbindAlwaysOnTopLocked();
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail unbindAlwaysOnTopLocked: " + e);
                        }
                        if(mNextAotId != null) {
                            setAlwaysOnTopLocked(mNextAotId, mNextAppBundle, true);
                            mNextAotId = null;
                            mNextAppBundle = null;
                        }
                    }
                    else {
                        Slog.w(TAG,  "unbindAlwaysOnTopLocked:" + msg.obj);                
                    }
                }
                break;
            // Runs under mAlwaysOnTopMap. A break inside the synchronized block leaves the switch
            // and releases the lock.
            case MSG_START_ALWAYSONTOP:
                {
                    synchronized (mAlwaysOnTopMap) {
                        SomeArgs args = (SomeArgs) msg.obj;
                        // During a call only call_aot_id may start; any other id gets the
                        // on-the-phone toast and nothing else happens.
                        if(mIsCalling && !call_aot_id.equals((String)args.arg1)) {
                             Toast.makeText(mContext, R.string.aot_on_the_phone,  Toast.LENGTH_LONG).show();
                           break;
                        }

                        AlwaysOnTopInfo info = mAlwaysOnTopMap.get((String)args.arg1);
                        if(info == null) {
                        	Slog.e(TAG, "info is null!!:" + (String)args.arg1);
                        	result = false;
                                break;
                        }
                            
                        // A disabled app only gets a toast built from its mode's title. For
                        // example, a disabled folder app in multi mode shows the disabled text
                        // with the aot_folder title.
                        if(info.getEnabled() == false) {
                            Integer ids = (SINGLE_AOT == true) ? mSingleDockTitleMap.get((String)args.arg1) : mMultiDockTitleMap.get((String)args.arg1);
                            if (ids == null) ids = R.string.alwaysontop;
                            Toast.makeText(mContext, String.format(mContext.getResources().getString(R.string.aot_app_disable), 
                                                    mContext.getResources().getString(ids)),  Toast.LENGTH_LONG).show();
                            
                        }
                        else {
                             // Closes the picker and re-shows the entry window before starting;
                             // hideAlwaysOnTopMenu re-enters the mAlwaysOnTopMap monitor that is
                             // already held.
                             if(args.arg1 instanceof String) {
                    		    hideAlwaysOnTopMenu();
                    		    setAlwaysOnTopLocked((String)args.arg1, (Bundle)args.arg2, false);
                            }
                        }
                    }
                }
                break;
            case MSG_STOP_ALWAYSONTOP:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {                      
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.stopAlwaysOnTop();
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail stopAlwaysOnTop: " + e);
                        }
                    }
                    else {
                        Slog.w(TAG,  "stopAlwaysOnTop:" + msg.obj);                
                    }
                }
                break;
            // arg1 carries the interface and arg2 the token to attach; a failure is logged with
            // the token.
            case MSG_ATTACH_TOKEN:
                {
                    SomeArgs args = (SomeArgs)msg.obj;
                    try {
                        Slog.v(TAG, "Sending attach of token: " + args.arg2);
                        ((IAlwaysOnTopInterface)args.arg1).attachToken((IBinder)args.arg2);
                    } catch (RemoteException e) {
                        Slog.w(TAG, "Fail attachToken: " + args.arg2);
                    }
                }
                break;
            // arg1 carries the event type and arg2 the state, as posted by sendMediaStateEvent.
            case MSG_MEDIA_STATE_EVENT:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {                      
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.sendMediaStateEvent(msg.arg1, msg.arg2);
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail sendMediaStateEvent: " + e);
                        }
                    }
                    else {
                        Slog.w(TAG,  "sendMediaStateEvent:" + msg.obj);                
                    }
                }
                break;
            case MSG_SAVE_STATE:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {                      
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.saveState();
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail saveState: " + e);
                        }
                    }
                    else {
                        Slog.w(TAG,  "saveState:" + msg.obj);                
                    }
                }
                break;
            case MSG_RESTORE_STATE:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {                      
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.restoreState();
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail restoreState: " + e);
                        }
                    }
                    else {
                        Slog.w(TAG,  "restoreState:" + msg.obj);                
                    }
                }
                break;
            case MSG_SKIP_WINDOW:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.skipAOTWindow();
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail skipAOTWindow: " + e);
                        }
                    }
                    else {
                        Slog.w(TAG,  "skipAOTWindow:" + msg.obj);
                    }
                }
                break;
            case MSG_MOVE_AOT_FRAME:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.moveAOTFrame();
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail moveAOTFrame :" + e);
                        }
                    }
                    else {
                        Slog.w(TAG,  "moveAOTFrame: " + msg.obj + ", msg.arg1 : " + msg.arg1);
                    }
                }
                break;
            case MSG_VISIBLE_AOT_FRAME:
                {
                    AlwaysOnTopState aotState = null;
                    if(msg.obj instanceof AlwaysOnTopState) {
                        aotState = (AlwaysOnTopState) msg.obj;
                        try {
                            aotState.visibleAOTFrame();
                        } catch (RemoteException e) {
                            Slog.w(TAG, "Fail visibleAOTFrame :" + e);
                        }
                    }
                    else {
                        Slog.w(TAG,  "visibleAOTFrame: " + msg.obj + ", msg.arg1 : " + msg.arg1);
                    }
                }
                break;

            default:
                result = false;
        }
        return result;
    }

    /**
     * Starts or re-shows an app on the handler thread; an unknown id throws
     * IllegalArgumentException. It first picks an existing state to reuse, drops it if invalid,
     * and then either creates a new state, retries later while the old state reports AOT state 1,
     * or posts the show message.
     */
    void setAlwaysOnTopLocked(String id, Bundle bundle, boolean restart) {
        AlwaysOnTopInfo info = mAlwaysOnTopMap.get(id);
        Slog.i(TAG, "setAlwaysOnTopLocked() : " + id);
        if (info == null) {
            throw new IllegalArgumentException("Unknown id: " + id);
        }
        AlwaysOnTopState aotState = null;

        // Single mode looks at the first non-null state only. A different id gets a stop posted
        // and a new state created for the request. The same id is reused, unless the request
        // carries a different widget db id.
        if(SINGLE_AOT == true) {
            String curId = null;
            for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                aotState = (AlwaysOnTopState)e.getValue();
                if(aotState != null) {
                    curId = (String)e.getKey();
                    if(curId.equals(id) == false) {
                        stopAlwaysOnTop(curId);                        
                        aotState = null;
                        break;
                    }
                    else {
                        if(bundle != null) {
                            Bundle app_bundle = aotState.getAotAppBundle();
                            if(app_bundle != null) {
                                // Bundle.getLong returns 0 for a missing key. For example, current
                                // id 5 and requested id 7 differ, so the id and bundle are parked
                                // in mNextAotId and a stop is posted instead of reusing the state.
                                long db_id = app_bundle.getLong("android.alwaysontopservice.aot.widget_db_id");
                                long bundle_id = bundle.getLong("android.alwaysontopservice.aot.widget_db_id");
                                if(db_id != bundle_id) {
                                    // Restart with the new bundle once the current one is unbound.
                                    mNextAotId = curId;
                                    mNextAppBundle = bundle;
                                    stopAlwaysOnTop(curId);                        
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        else {
            // Multi mode allows several apps, so only the id's own state is considered.
            aotState = mAlwaysOnTopStateMap.get(id);
        }
        

        // An invalid state is removed so that a fresh one is created below; both locks are taken
        // in the same order as in the insert below.
        if(aotState != null && !aotState.isValid()) {
            Slog.i(TAG, "remove aot state:" + id);
            synchronized (mAlwaysOnTopMap) {
                synchronized (mAlwaysOnTopStateMap) {
                    mAlwaysOnTopStateMap.remove(id);
                }
            }
            aotState = null;
        }

        // The new state enters the map only if its inner start returns true. A RuntimeException is
        // logged and the state is dropped, so a later request tries again.
        if(aotState == null) {
            mStateLoopCount = 0;
            aotState = new AlwaysOnTopState(mContext, this, id, bundle, info);
            try {
                if(aotState.startAlwaysOnTopInnerLocked()) {
                    synchronized (mAlwaysOnTopMap) {
                        synchronized (mAlwaysOnTopStateMap) {
                            mAlwaysOnTopStateMap.put(id, aotState);
                        }
                    }
                }
            } catch (RuntimeException e) {
                Slog.w(TAG, "Unexpected exception", e);
            } 
        }
        else {
            // Example: count 0 posts a retry and becomes 1, and so on up to 10, which becomes 11.
            // At 11 the error is logged and no further retry runs. The retry keeps the original
            // id, bundle and restart flag.
            if(aotState.getAOTState() == 1) {
                if(mStateLoopCount > STATE_MSG_LOOP_COUNT_MAX) {
                    Slog.e(TAG,  "loop count is max. fail start aot:" + id);
                }
                else {
                    final String aotId = id;
                    final Bundle aotBundle = bundle;
                    final boolean aotRestart = restart;
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            Slog.d(TAG, "Run setAlwaysOnTopLocked()");
                            setAlwaysOnTopLocked(aotId, aotBundle, aotRestart);
                        }
                    }, STATE_MSG_LOOP_TIME);
                    mStateLoopCount++;
                }
            }
            else {
                // A reusable state resets the counter and is shown through a message.
                mStateLoopCount = 0;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_ALWAYSONTOP, 0, 0, aotState));
            }
        }
    } 

    /**
     * True when the package manager knows the package; NameNotFoundException gives false after its
     * stack trace is printed.
     */
    boolean isApplicationInstall(String packageName) { 
        PackageManager packageManager = mContext.getPackageManager(); 
        boolean isAppExist; 
        try { 
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA); 
            isAppExist = true; 
        } catch (PackageManager.NameNotFoundException e) { 
            isAppExist = false; 
            e.printStackTrace(); 
        } 
        return isAppExist; 
    }

    /**
     * Clears and refills both collections from services answering the always-on-top action,
     * including disabled and uninstalled components. If two entries share an id, the list keeps
     * both while the map keeps the later one.
     */
    void buildAlwaysOnTopListLocked(ArrayList<AlwaysOnTopInfo> list, HashMap<String, AlwaysOnTopInfo> map) {
        list.clear();
        map.clear();
        
        final PackageManager pm = mContext.getPackageManager();
        final Intent intent = new Intent("android.alwaysontopservice.AlwaysOnTopService");
        List<ResolveInfo> services = pm.queryIntentServices(
                intent, PackageManager.GET_META_DATA|PackageManager.GET_DISABLED_COMPONENTS
                        |PackageManager.GET_UNINSTALLED_PACKAGES);
    
        Slog.d(TAG, "AlwaysOnTop Serivce size is " + services.size());
        // AOT apps that are skipped when their base app is not installed
        final String SKYNOTE_APP = "com.almero.app.notepad";
        final String SKYCALCULATOR = "com.almero.app.calculator";
        final String SKYDICTIONARY = "com.diotek.diodict3.phone.almero.skydict";

        final String NOTE_AOTAPP = "com.almero.app.aotnotepad";
        final String CALCULATOR_AOTAPP = "com.almero.app.aotcalculator";
        final String DICTIONARY_AOTAPP = "com.almero.app.aotdictionary";

        boolean mIsNoteAppExist;
        boolean mIsSkyCalculatorExist;
        boolean mIsSkyDictionaryExist;

        // The base-app checks run once per rebuild, before the loop.
        mIsNoteAppExist = isApplicationInstall(SKYNOTE_APP);
        mIsSkyCalculatorExist = isApplicationInstall(SKYCALCULATOR);
        mIsSkyDictionaryExist = isApplicationInstall(SKYDICTIONARY);

        for (int i=0; i<services.size(); i++) {
            ResolveInfo ri = services.get(i);
            ServiceInfo si = ri.serviceInfo;
            ComponentName compName = new ComponentName(si.packageName, si.name);
    
            // Putting the literal first keeps the comparison from throwing when a service declares
            // no permission; such services are skipped.
            if (!"android.permission.BIND_ALWAYS_ON_TOP".equals(si.permission)) {
                Slog.w(TAG, "Skipping always on top method " + compName
                        + ": it does not require the permission "
                        + "android.permission.BIND_ALWAYS_ON_TOP");
                continue;
            }
            Slog.d(TAG, "Checking packageName = " + si.packageName);
            // Each companion app is left out while its base app is missing; any other package
            // passes these checks.
            if (si.packageName.equals(NOTE_AOTAPP) && (!mIsNoteAppExist)) {
                Slog.d(TAG, "Checking skip :: " + si.packageName);
                continue;
            }
            else if (si.packageName.equals(CALCULATOR_AOTAPP) && (!mIsSkyCalculatorExist)) {
                Slog.d(TAG, "Checking skip :: " + si.packageName);
                continue;
            }
            else if (si.packageName.equals(DICTIONARY_AOTAPP) && (!mIsSkyDictionaryExist)) {
                Slog.d(TAG, "Checking skip :: " + si.packageName);
                continue;
            }

            Slog.d(TAG, "Checking " + compName);
    
            // An entry whose metadata fails to parse is logged and left out of both collections.
            try {
                AlwaysOnTopInfo p = new AlwaysOnTopInfo(mContext, ri);
                list.add(p);
                String id = p.getId();
                map.put(id, p);
            } catch (XmlPullParserException e) {
                Slog.w(TAG, "Unable to load AlwaysOnTop Service " + compName, e);
            } catch (IOException e) {
                Slog.w(TAG, "Unable to load AlwaysOnTop Serivce " + compName, e);
            }
        }
    }

    /**
     * Runs on the handler thread. During a call it only shows a toast. Otherwise it dismisses any
     * old picker and builds a new one by reflection from the constructor (Context, int, List,
     * boolean), passing the live mAlwaysOnTopList and mIsCalling. Any construction failure is
     * logged and no picker is shown.
     */
    void showAlwaysOnTopMenu() {
        Slog.v(TAG, "Show always on top menu");
    
        if(mIsCalling) {
            Toast.makeText(mContext, R.string.aot_on_the_phone,  Toast.LENGTH_LONG).show();
        } 
        else {
            hideAlwaysOnTopMenuLocked();
    		int mTheme = android.R.style.Widget_FastScroll;
            try {                  
                Class cls = Class.forName(mMenuClassName); 

                if(cls == null) {
                    Slog.e(TAG, "Class Not Found!!!");
                    return;
                }

                Class[] arg = new Class[] {Context.class, int.class, List.class, boolean.class};
                Constructor cnst = cls.getConstructor(arg);

                Object obj = cnst.newInstance(mContext, mTheme, mAlwaysOnTopList, mIsCalling);
        		mSwitchingDialog = (AlwaysOnTopMenu)obj;
            } catch (InvocationTargetException ex) {
                Slog.e(TAG, "Class Not Found:" + mMenuClassName + ":" + ex + "," + ex.getCause().getMessage());
                return;
            } catch (Exception e) { 
                Slog.e(TAG, "Class Not Found:" + mMenuClassName + ":" + e);
                return;
            } 

	    	// Cancelling goes through hideAlwaysOnTopMenu, so the entry window comes back.
	    	mSwitchingDialog.setWindowService(this);
            mSwitchingDialog.setCancelable(true);
            mSwitchingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    hideAlwaysOnTopMenu();
                }
            });

            // The window is anchored to the bottom at full width, with its type set to the raw
            // value 2017.
            WindowManager.LayoutParams lp = mSwitchingDialog.getWindow().getAttributes();
            lp.type = 2017;
            lp.setTitle("AlwaysOnTopMenu");
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            mSwitchingDialog.getWindow().setAttributes(lp);
            mSwitchingDialog.setCanceledOnTouchOutside(true);
            // If the picker cannot show its window, it is dismissed at once so no hidden dialog
            // stays referenced.
            if(mSwitchingDialog.showAotMenuWindow() == false) {
                hideAlwaysOnTopMenuLocked();
            }
        }
    }

    /**
     * Dismisses the picker and then brings the entry window back, both under mAlwaysOnTopMap.
     */
    void hideAlwaysOnTopMenu() {
        Slog.v(TAG, "Hide always on top menu");
    
        synchronized (mAlwaysOnTopMap) {
            hideAlwaysOnTopMenuLocked();
            showAlwaysOnTopEntryWindow();
        }
    }

    /**
     * Dismisses and forgets the dialog only if it is showing; mDialogBuilder and mAots are cleared
     * either way.
     */
    void hideAlwaysOnTopMenuLocked() {
        Slog.v(TAG, "Hide always on top menu Locked");
    
        if (mSwitchingDialog != null && mSwitchingDialog.isShowing()) {
            Slog.v(TAG, "alwyas on top menu isShowing:" + mSwitchingDialog.isShowing());
            mSwitchingDialog.dismiss();
            mSwitchingDialog = null;
        }
        mDialogBuilder = null;
        mAots = null;
    }

    /**
     * Builds a new non-cancelable entry window on each MSG_SHOW_AOT_ENTRY_WINDOW and replaces the
     * reference; systemReady posts it only once.
     */
    void createAlwaysOnTopEntryWindow() {

        Slog.v(TAG, "createAlwaysOnTopEntryWindow()");    
        synchronized (mAlwaysOnTopMap) {

    		int mTheme = android.R.style.Theme_Panel;
            mAotEntryWindow = new AlwaysOnTopManagerWindow(mContext , mTheme);
            mAotEntryWindow.setWindowService(this);
            mAotEntryWindow.setCancelable(false);
            mAotEntryWindow.setCanceledOnTouchOutside(false);

            mAotEntryWindow.showAotmWindow();
        }
	}

    /**
     * Does nothing until the entry window exists.
     */
    void showAlwaysOnTopEntryWindow() {

        Slog.v(TAG, "showAlwaysOnTopEntryWindow()");
        synchronized (mAlwaysOnTopMap) {

            if (mAotEntryWindow != null) {
                mAotEntryWindow.showAotmWindow();
            }
        }
	}

    /**
     * Hides the entry window, if one exists, under mAlwaysOnTopMap.
     */
    void hideAlwaysOnTopEntryWindow() {

        Slog.v(TAG, "hideAlwaysOnTopEntryWindow()");    
        synchronized (mAlwaysOnTopMap) {

            if (mAotEntryWindow != null) {
                mAotEntryWindow.hideAotmWindow();
            }
        }
	}

     /**
      * Posts one MSG_MEDIA_STATE_EVENT per state, with type in arg1 and state in arg2;
      * WFDConnectReceiver sends type 2 with state 0 or 2.
      */
     public void sendMediaStateEvent(int type, int state) {
        synchronized (mAlwaysOnTopStateMap) {
            if(mSystemReady == false) {
                return;
            }
            Slog.d(TAG, "sendMediaStateEvent: type="+type+", state="+state);
            for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                AlwaysOnTopState aotState = (AlwaysOnTopState)e.getValue();
                if(aotState != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_MEDIA_STATE_EVENT, type, state, aotState));
                }
            }
        }
    }

     /**
      * Only stores the flag, and only after systemReady.
      */
     public void setMediaApp(boolean flag) {
        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
                return;
            }
            Slog.d(TAG, "setMediaApp:" + flag);
            mIsMediaApp = flag;
        }
    }

    /**
     * Unsupported: it throws when DEBUG is set and returns false otherwise.
     */
    public boolean getMediaApp() {
        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
        	return false;
            }
            
            Slog.e(TAG, "not support api !!! ^^ getMediaApp");
            if(DEBUG) {
                throw new UnsupportedOperationException();
            }
        }
        return false;
    }

    /**
     * Type 0 asks the media player about playback other than AOT. Type 1 is true when the low four
     * bits of the camera state are 1 or 2. Type 3 checks whether the top task's package is on the
     * manager's exception list. Any other type, including 2, gives false.
     */
    public boolean isMediaRunning(int type) {
        
        synchronized (mAlwaysOnTopMap) {
            ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList;
            if(mSystemReady == false) {
                return false;
            }
            boolean result = false;
            switch(type) {
                case 0:
                    result = MediaPlayer.isRunningExceptAOT();
                    break;
                case 1:
                    int mCameraRunning = Camera.isRunning() & 0x0f;
                    Slog.d(TAG, "isMediaRunning: mCameraRunning:" + mCameraRunning);
                    if (mCameraRunning == 1 || mCameraRunning == 2)
                        result = true;
                    break;

                case 3: // MHL/Third party apps
                    try {
                        // Only the single top task is read; a SecurityException is logged and
                        // leaves the result false.
                        taskInfoList = am.getRunningTasks(1);
                        if(taskInfoList != null && taskInfoList.size() > 0) {
                            ComponentName topActivity = taskInfoList.get(0).topActivity;   
                            if (AlwaysOnTopManager.isExceptionPackage(topActivity.getPackageName())) {
                                result = true;
                            }
                        }
                    } catch (SecurityException sex) {
                        Slog.e(TAG, "Exception:" + sex);
                    }
                    break;
                default:
                    Slog.w(TAG, "isMediaRunning: default:" + type);
                    Slog.d(TAG, "isMediaRunning: false:");
                    break;
            }
            return result;
        }
    }

    /**
     * Returns the camera state's low four bits when they are 1 or 2, otherwise 0. For example, a
     * raw 0x12 masks to 2 and returns 2, while 0x13 masks to 3 and returns 0.
     */
    public int isCameraRunning() {
        synchronized (mAlwaysOnTopMap) {
            if(mSystemReady == false) {
                return 0;
            }
            int mCameraRunning = Camera.isRunning() & 0x0f; 
            if(mCameraRunning == 1) {
                return 1;            
            }      
            else if(mCameraRunning == 2) {
                return 2;            
            }      
            return 0;
        }
    }  

	/**
	 * Delegates to the menu's static setShowOnList; it returns false before systemReady, which is
	 * why systemReady sets its flag first.
	 */
	public boolean setShowOnList(String id, boolean flag) {
		synchronized(mAlwaysOnTopMap) {
			Slog.d(TAG, "setShowOnList()");
			if(mSystemReady == false) {
				Slog.e(TAG, "service not running!!");
				return false;
			}
			return AlwaysOnTopMenu.setShowOnList(mContext, id, flag);
		}
	}

    /**
     * Posts MSG_MOVE_AOT_FRAME for every state.
     */
    public void moveAOTFrame() {
        synchronized (mAlwaysOnTopStateMap) {
            if(mSystemReady == false) {
                return;
            }
            for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                AlwaysOnTopState aotState = (AlwaysOnTopState)e.getValue();
                if(aotState != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_MOVE_AOT_FRAME, aotState));
                }
            }
        }
    }

    /**
     * Stores the flip flag on each state on the calling thread, then posts MSG_VISIBLE_AOT_FRAME
     * so the state acts on it on the handler thread.
     */
    public void visibleAOTFrame(boolean flipFlag) {
        synchronized (mAlwaysOnTopStateMap) {
            if(mSystemReady == false) {
                return;
            }
            for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                AlwaysOnTopState aotState = (AlwaysOnTopState)e.getValue();
                aotState.setFlipValue(flipFlag);

                if(aotState != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_VISIBLE_AOT_FRAME, aotState));
                }
            }
        }
    }

    /**
     * Screen on re-shows the entry window. Close-system-dialogs hides a showing picker unless the
     * reason is "aotmenu", and a missing reason also hides it. A configuration change re-lays out
     * a showing picker.
     */
    class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override 
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                mScreenOn = true;
                showAlwaysOnTopEntryWindow();
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mScreenOn = false;
            }
            else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if(reason == null || reason.equals("aotmenu") == false) {
                    if (mSwitchingDialog != null && mSwitchingDialog.isShowing()) {
                        hideAlwaysOnTopMenu();
                    }
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                if(mSwitchingDialog != null && mSwitchingDialog.isShowing()) {
                    mSwitchingDialog.initWindow();
                }
            }
            else {
                Slog.w(TAG, "Unexpected intent " + intent);
            }
        }
    }

	/**
	 * Keeps the app list in step with installed packages. A force stop is only logged and returns
	 * false.
	 */
	class MyPackageMonitor extends PackageMonitor {
                public boolean onHandleForceStop(Intent intent, String[] packages, int uid, boolean doit) {
			synchronized (mAlwaysOnTopMap) {
          		      Slog.w(TAG, "onHandleForceStop():" + packages);	     
         		      return false;
          		}
          	}
             
	      /**
	       * After a rebuild, every running state whose id is no longer in the map gets an unbind
	       * posted.
	       */
	      public void onSomePackagesChanged() {
	            synchronized (mAlwaysOnTopMap) {
            		Slog.w(TAG, "onSomePackagesChanged()");
	            	buildAlwaysOnTopListLocked(mAlwaysOnTopList, mAlwaysOnTopMap);
            		for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                		AlwaysOnTopInfo info = mAlwaysOnTopMap.get((String)e.getKey());
                    		if(info == null) {
                        		AlwaysOnTopState state = (AlwaysOnTopState)e.getValue();
                        		if(state != null) {
                            			mHandler.sendMessage(mHandler.obtainMessage(MSG_HIDE_ALWAYSONTOP, state));
                        		}
							 
                    		}
				}
			}

	     }
	     
	      /**
	       * Same rebuild as above, but it returns true right after posting the first unbind. One
	       * call therefore hides at most one vanished app; it returns false when none vanished.
	       */
	      public boolean onPackageChanged(String packageName, int uid, String[] components) {
	          synchronized (mAlwaysOnTopMap) {
          		Slog.w(TAG, "onPackageChanged()");
			buildAlwaysOnTopListLocked(mAlwaysOnTopList, mAlwaysOnTopMap);
                    	for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
				AlwaysOnTopInfo info = mAlwaysOnTopMap.get((String)e.getKey());
                    		if(info == null) {
                        		AlwaysOnTopState state = (AlwaysOnTopState)e.getValue();
                        		if(state != null) {
                            			mHandler.sendMessage(mHandler.obtainMessage(MSG_HIDE_ALWAYSONTOP, state));
                            			return true;
                        		}
                    		}
                	}
                	return false;
              	}
	      }
      }
      
    /**
     * Decides whether an incoming call pauses the running apps, from call-filter settings read
     * through classes loaded by reflection and a call-reject content provider.
     */
    class TelephonyReceiver extends BroadcastReceiver {
        final String SKYSYSTEM_CLASS_NAME         = "com.almero.providers.skysettings.SKYSystem";
        final String SKYCALLMODE_CLASS_NAME       = "com.almero.providers.skysettings.SKYCallmode";
        final String SKYCALLREJECTNUMBER_CLASS_NAME = "com.almero.providers.skysettings.CallRejectNumber";

        final String KEY_CM_CALL_ACCEPT_REJECT_MODE = "accept_and_reject_mode";
        final String KEY_CM_CALL_ACCEPT_REJECT      = "accept_and_reject";

        final String KEY_CM_CALL_ACCEPT_NUMBER_COUNT = "accept_NUMBER_count";

        final String KEY_CM_CALL_REJECT_NUMBER_COUNT = "reject_NUMBER_count";

        /**
         * Provider URIs for the reject and accept number lists that isAvaiableCallMulti reads.
         */
        final String AUTHORITY = "callreject";
        final Uri REJECT_CONTENT_URI 
            = Uri.parse("content://" + AUTHORITY + "/reject");
        final Uri ACCEPT_CONTENT_URI 
            = Uri.parse("content://" + AUTHORITY + "/accept");

        /**
         * Setting keys read in multi mode: the block mode and whether repeated calls are blocked.
         */
        final String KEY_CM_CALL_BLOCK_MODE = "block_mode";
        final String KEY_CM_CALL_BLOCK_REPEATED_CALL = "block_repeated_call";
        
        /**
         * True means the call pauses apps. Any reflection failure, the filter being off, or an
         * unknown mode all give true. Mode 0 gives true only for numbers on the accept list, mode
         * 1 always gives false, and mode 2 gives false only for numbers on the reject list.
         */
        private boolean isAvaiableCallSingle(String callnumber) {
            ContentResolver cr = mContext.getContentResolver();
            Method mGetInt;
            Method mGetString;
            try {
                Class cls = Class.forName(SKYCALLMODE_CLASS_NAME);
                    if(cls == null) {
                        Slog.e(TAG, "cls is Null!!!(SKYCallmode)");
                        return true;
                    }
                Class[] parameterTypes = new Class[2];
        		parameterTypes[0] = ContentResolver.class;
       			parameterTypes[1] = String.class;
                mGetInt = cls.getMethod("getInt", parameterTypes);
                mGetString = cls.getMethod("getString", parameterTypes);
            } catch(ClassNotFoundException cnfe) {
                Slog.e(TAG, "Class Not Found:" + cnfe);
                return true;
            } catch(Exception e) {
                Slog.e(TAG, "Class Not Found(Exception):" + e);
                return true;
            }
            // The same array is reused for each invocation: slot 0 is the resolver and slot 1 the
            // key. The getters are static, so they are invoked on null.
            Object[] param = new Object[2];

            int seton;
            int setmode;
            try {
                param[0] = cr;
                param[1] = KEY_CM_CALL_ACCEPT_REJECT;
                seton = (Integer)mGetInt.invoke(null, param);

                param[1] = KEY_CM_CALL_ACCEPT_REJECT_MODE;
                setmode = (Integer)mGetInt.invoke(null, param);
            } catch (Exception e) {
                seton = 0;
                setmode = 0;
            }
            Slog.v(TAG, "TelephonyReceiver isAvaiableCall "
                 + "seton : " + seton 
                 + ", setmode : " + setmode);

            if(seton == 1) {
                int count;

            	switch(setmode) {
                	case 0: // Accept        
                		if(callnumber != null) {
                    			try {
                        			param[1] = KEY_CM_CALL_ACCEPT_NUMBER_COUNT;
                        			count = (Integer)mGetInt.invoke(null, param);

                        			// List keys are numbered from 1, e.g. count 2 reads
                        			// "accept_NUMBER_list1" and "accept_NUMBER_list2"; separators
                        			// are stripped from each stored number before the exact
                        			// comparison.
                        			for(int i = 0; i < count; i++) {
                            				param[1] = "accept_NUMBER_list" + (i+1);
                            				String number = (String)mGetString.invoke(null, param);
                            				if(callnumber.equals(PhoneNumberUtils.stripSeparators(number))) {
                                				return true;
                            				}
                        			}
                    			} catch(Exception e) {
                        			Slog.e(TAG, "Exception:" + e);
                    			}
                		}
                    		return false;
            
                	case 1: // All calls        
                    		return false;
            
                	case 2: // Refuse
                    		if(callnumber != null) {
                        		try {
                            			param[1] = KEY_CM_CALL_REJECT_NUMBER_COUNT;
                            			count = (Integer)mGetInt.invoke(null, param);
                            
                            			// Example: incoming "1234" against a stored "12-34"
                            			// matches after stripping, so the call does not pause
                            			// apps.
                            			for(int i = 0; i < count; i++) {
                                			param[1] = "reject_NUMBER_list" + (i+1);
                                			String number = (String)mGetString.invoke(null, param);
                                			if(callnumber.equals(PhoneNumberUtils.stripSeparators(number))) {
                                			        return false;
                                			}
                            			}
                        		} catch(Exception e) {
                            			Slog.e(TAG, "Exception:" + e);
                        		}
                    		}
                    		return true;
            
                	default:
                    		break;
		        }
            }
            return true;
        }

        /**
         * A number on the reject list gives false. Without an active block alert it gives true.
         * With block mode above 0, an accept-list number gives true and a repeated call gives
         * false when repeat blocking is on. Reflection or provider failures give true.
         */
        private boolean isAvaiableCallMulti(String callnumber) {
            ContentResolver cr = mContext.getContentResolver();
            Cursor c = null;
            boolean ret = true;
            int count;

            Method mGetInt;
            Method mGetCount;
            Method mReadNumbers;
 
            Object[] param = new Object[2];
            try {
                Class cls = Class.forName(SKYCALLMODE_CLASS_NAME);
                if(cls == null) {
                    Slog.e(TAG, "cls is Null!!!(SKYCallmode)");
                    return true;
                }
                Class[] parameterTypes = new Class[] {ContentResolver.class, String.class};
                mGetInt = cls.getMethod("getInt", parameterTypes);

                cls = Class.forName(SKYCALLREJECTNUMBER_CLASS_NAME);
                if(cls == null) {
                    Slog.e(TAG, "cls is Null!!!(CallRejectNumber)");
                    return true;
                }
                parameterTypes = new Class[] {ContentResolver.class, Uri.class};
                mGetCount = cls.getMethod("getCount", parameterTypes);
                mReadNumbers = cls.getMethod("readNumbers", parameterTypes);
            } catch(ClassNotFoundException cnfe) {
                Slog.e(TAG, "Class Not Found:" + cnfe);
                return true;
            } catch(Exception e) {
                Slog.e(TAG, "Class Not Found(Exception):" + e);
                return true;
            }


            int setmode;
            int repeatmode = 0;
            try {
                param[0] = cr;
                param[1] = KEY_CM_CALL_BLOCK_MODE;
                setmode = (Integer)mGetInt.invoke(null, param);
                
                param[0] = cr;
                param[1] = KEY_CM_CALL_BLOCK_REPEATED_CALL;
                repeatmode = (Integer)mGetInt.invoke(null, param);
            } catch (Exception e) {
                setmode = 0;
            }
            Slog.v(TAG, "TelephonyReceiver isAvaiableCall "
                 + " setmode : " + setmode
                 + " , repeatmode : " + repeatmode);

            // Column 1 of the reject cursor holds the number; the cursor is closed on every exit
            // path from this block.
            if(callnumber != null) {
                try {
                    param[1] = REJECT_CONTENT_URI;
                    count = (Integer)mGetCount.invoke(null, param);

                    if(count > 0) {
                        param[1] = REJECT_CONTENT_URI;
                        c = (Cursor)mReadNumbers.invoke(null, param);            
                    }
                } catch (Exception e) {
                    if(c != null) {
                        c.close();
                    }
                    return true;
                }
                    
                if(c != null && c.moveToFirst()) {
                    do{
                        String number = "";
                        try {
                            number = c.getString(1);
                        } catch(Exception e) {
                        }
                        if(callnumber.equals(PhoneNumberUtils.stripSeparators(number))) {
                            if(c != null) {
                                c.close();
                            }
                            return false;
                        }
                    } while (c.moveToNext());
                }

                if(c != null) {
                    c.close();
                    c = null;
                }
            }

            // The block-alert time window gates everything below; outside it the call always
            // pauses apps.
            boolean addBlockAlert = isAvailableBlockAlert(cr);
            if(addBlockAlert == false) {
                return true;
            }
            if(setmode > 0) {
                Calendar myCal = Calendar.getInstance();

                long myCurrentTime = myCal.getTimeInMillis();
                // With repeat blocking off, the call history is discarded so it cannot count
                // toward a later repeat check.
                if(repeatmode == 0) {
                    mRepeatNumberList.clear();
                    mRepeatNumberList_four.clear();
                }

                if(callnumber != null) {
                    try {
                        param[1] = ACCEPT_CONTENT_URI;
                        count = (Integer)mGetCount.invoke(null, param);

                        if(count > 0) {
                            param[1] = ACCEPT_CONTENT_URI;
                            c = (Cursor)mReadNumbers.invoke(null, param);            
                        }
                    } catch (Exception e) {
                        if(c != null) {
                            c.close();
                        }
                        return true;
                    }

                    // A number on the accept list pauses apps even if it would count as a repeated
                    // call.
                    if(c != null && c.moveToFirst()) {
                        do{
                            String number = "";
                            try {
                                number = c.getString(1);
                            } catch(Exception e) {
                            }
                            if(callnumber.equals(PhoneNumberUtils.stripSeparators(number))) {
                                if(c != null) {
                                    c.close();
                                }
                                return true;
                            }

                        } while (c.moveToNext());
                    }

                    if(c != null) {
                        c.close();
                    }
                }

                if(repeatmode > 0 && isRepeatCall(callnumber, myCurrentTime) == true) {
                    ret = false;
                }
                else {
                    ret = true;                
                }
            }
            return ret;
        }

        /**
         * Trace for one number within five minutes: calls 1 and 2 are recorded and return false.
         * Call 3 reaches a count of 2, moves the number to the second list and returns true. Call
         * 4 finds it there, removes it and returns true. Call 5 starts over. A null number returns
         * false.
         */
        private boolean isRepeatCall(String number, long currentTime) {
            if(number != null) {
                final int nTowTime = 300000; // 5minute
                int nCount = 0;
                boolean isFindFourtime = false;
                
                int size_four = mRepeatNumberList_four.size();
                // Caps are applied by dropping the oldest entry once a list holds more than 20 or
                // more than 50 entries.
                if(size_four > 20){
                    mRepeatNumberList_four.remove(0);
                }

                for(int i = mRepeatNumberList_four.size()-1; i >= 0; i--) {
                    if(number.equals(mRepeatNumberList_four.get(i).mRepeatNumber) && (currentTime - mRepeatNumberList_four.get(i).mRepeatTime < nTowTime)) {
                        isFindFourtime = true;
                        RemoveRepeatCall(mRepeatNumberList_four, number);
                        break;
                    }
                }

            	if(isFindFourtime)
                    return true;

                int size = mRepeatNumberList.size();

                if(size > 50){
                    mRepeatNumberList.remove(0);
                }                 
                
                // The count includes only entries newer than 300000 ms, and it is checked after
                // each entry, so the loop returns as soon as two earlier calls are found.
                for(int i = mRepeatNumberList.size()-1; i >= 0; i--) {
                    if(number.equals(mRepeatNumberList.get(i).mRepeatNumber) && (currentTime - mRepeatNumberList.get(i).mRepeatTime < nTowTime))
                        nCount++;

                    if(nCount == 2) {
                        RemoveRepeatCall(mRepeatNumberList, number);                 
                        SaveRepeatCall(mRepeatNumberList_four, number, currentTime);
                        return true;
                    }
                }                 
                SaveRepeatCall(mRepeatNumberList, number, currentTime);
            }
            return false;
        }

        /**
         * Prunes entries older than five minutes before appending, so lists hold mostly recent
         * calls.
         */
        private void SaveRepeatCall(ArrayList<RepeatNumberClass> NumberList, String number, long currentTime) {
            removeFiveMinute(NumberList, currentTime);                 
           
            RepeatNumberClass saveNumber = new RepeatNumberClass();
            saveNumber.mRepeatNumber = number;
            saveNumber.mRepeatTime = currentTime;
            NumberList.add(saveNumber);
        }
        
        /**
         * Iterates backward so that removing an entry does not shift the indices still to be
         * visited.
         */
        private void RemoveRepeatCall(ArrayList<RepeatNumberClass> NumberList, String number) {
            for(int i = NumberList.size()-1; i >= 0; i--) {
                if(number.equals(NumberList.get(i).mRepeatNumber)) {
                   NumberList.remove(i);
                }
            }
        }

        /**
         * Entries exactly 300000 ms old are kept; only older ones go.
         */
        private void removeFiveMinute(ArrayList<RepeatNumberClass> NumberList, long currentTime) {
                for(int i = NumberList.size()-1; i >= 0; i--) {
                    if(currentTime - NumberList.get(i).mRepeatTime > 300000) {
                       NumberList.remove(i);
                    }
                }
            }   


        
        /**
         * Requires "blk_al" to be "1". Then "blk_resv_always" set to "1" means always on;
         * otherwise the current HHmm time is compared with the start and stop settings, which
         * default to 1:00 and 5:00.
         */
        private boolean isAvailableBlockAlert(ContentResolver cr) {
            if(getValue(cr, "blk_al", "0").equals("1")) {
                if(getValue(cr, "blk_resv_always", "0").equals("1")) {
                    Slog.v(TAG, "isAvailableBlockAlert true");        
                    return true;
                }
                else {
                    String startTimeH = getValue(cr, "blk_strt_h", "1");
                    String startTimeM = getValue(cr, "blk_strt_m", "0");
                    String stopTimeH = getValue(cr, "blk_stop_h", "5");
                    String stopTimeM = getValue(cr, "blk_stop_m", "0");

                    // Single digits are zero-padded before joining: hour "1" and minute "0" give
                    // "0100", which parses to 100.
                    String startTime = ((startTimeH.length() == 1) ? ("0"+startTimeH) :(startTimeH)) + ((startTimeM.length() == 1) ? ("0"+startTimeM) :(startTimeM));
                    String endTime = ((stopTimeH.length() == 1) ? ("0"+stopTimeH) :(stopTimeH)) + ((stopTimeM.length() == 1) ? ("0"+stopTimeM) :(stopTimeM));
                    String currTime;
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
                    currTime = sdf.format(date);

                    Slog.v(TAG, "currTime : " + currTime 
                        + ", startTime : " + startTime 
                        + ", endTime : " + endTime); 

                    int nCurrTime = Integer.parseInt(currTime);
                    int nStartTime = Integer.parseInt(startTime);
                    int nEndTime = Integer.parseInt(endTime);
                    // A window that crosses midnight, such as 2300 to 0600, matches at 0130
                    // because 130 is below 600. An equal start and end never match, since neither
                    // branch can hold.
                    if(((nStartTime > nEndTime) && (nStartTime <= nCurrTime || nEndTime > nCurrTime))
                         || (( nStartTime <= nCurrTime) && (nEndTime > nCurrTime))) {
                        Slog.v(TAG, "isAvailableBlockAlert time true");        
                        return true;
                    }
                }
            }
            Slog.v(TAG, "isAvailableBlockAlert false");        
            return false;
        }

        /**
         * Reads one value by name from the settings provider. A missing row, null cursor or
         * missing column inserts a row with the default value and returns that default, so the
         * first read of a key creates it.
         */
        private String getValue(ContentResolver cr, String keyName, String defValue) {
            String retval;
            String[] proj = new String[] {"_name", "_value"};
            String where = "_name= '"+ keyName +"'";
            Cursor c = null;

            try {
                c = cr.query(Uri.parse("content://com.almero.apps.SkySetting.SkySettingsOracle"), proj, where, null, null);
                c.moveToFirst();
               // if  has same _name,   return _value 
                retval = c.getString(c.getColumnIndexOrThrow("_value"));
            } catch(Exception e) {
                e.printStackTrace();
                // if doesn't have _name , create value new value, and return defalut
                ContentValues cv = new ContentValues();
                cv.put("_name", keyName);
                cv.put("_value", defValue);
                cv.put("_isPro", Boolean.toString(true));

                cr.insert(Uri.parse("content://com.almero.apps.SkySetting.SkySettingsOracle"), cv);
                retval = defValue;
            } finally {
                if(c != null && !c.isClosed()) {
                    c.close();
                }
            }
            return retval;
       	}
        /**
         * Single mode uses the settings-class rules; multi mode uses the provider lists with
         * block-alert and repeat handling.
         */
        private boolean isAvaiableCall(String number) {

            if(SINGLE_AOT == true) {
                return isAvaiableCallSingle(number);
            }
            else {
                return isAvaiableCallMulti(number);
            }
        }

        /**
         * Ringing and offhook both close the picker and, on the first transition into a call, save
         * and stop every running app except the call app, remembering them in the save map. Idle
         * only clears mIsCalling; apps restart only on the call-end broadcast.
         */
        @Override 
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String mPhoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                synchronized (mAlwaysOnTopMap) {
                    if(TelephonyManager.EXTRA_STATE_RINGING.equals(mPhoneState)==true) {

                        if(mSwitchingDialog != null && mSwitchingDialog.isShowing()) {
                            hideAlwaysOnTopMenu();
                        }
                        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                        // With no apps running, a ringing call always sets mIsCalling. When apps
                        // run and the filter rejects the call, mIsCalling stays false, so a later
                        // offhook still pauses them.
                        if((mAlwaysOnTopStateMap.size() <= 0) || (isAvaiableCall(phoneNumber) == true)) {

                            // Checking mIsCalling means an offhook after a qualifying ringing does
                            // not clear the save map that the ringing filled.
                            if(mIsCalling == false && mAlwaysOnTopStateMap.size() > 0) {
                                mAlwaysOnTopSaveStateMap.clear();
                                for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                                    AlwaysOnTopState state = (AlwaysOnTopState)e.getValue();
                                    String id = (String)e.getKey();
                                    if(state != null && !(call_aot_id.equals(id))) {
                                        // Save is posted before stop, so each app saves its state
                                        // before it is stopped.
                                        saveState(id);
                                        mAlwaysOnTopSaveStateMap.put(id, state);
                                        stopAlwaysOnTop(id);
                                     }
                                }
                            }
		                    mIsCalling = true;
                        }
                    } else if(TelephonyManager.EXTRA_STATE_IDLE.equals(mPhoneState)) {
                        mIsCalling = false;
                    } else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(mPhoneState)) {

                        if(mSwitchingDialog != null && mSwitchingDialog.isShowing()) {
                            hideAlwaysOnTopMenu();
                        }
                        if(mIsCalling == false && mAlwaysOnTopStateMap.size() > 0) {
                            mAlwaysOnTopSaveStateMap.clear();
                            for(Map.Entry e : mAlwaysOnTopStateMap.entrySet()) {
                                AlwaysOnTopState state = (AlwaysOnTopState)e.getValue();
                                String id = (String)e.getKey();
                                if(state != null && !(call_aot_id.equals(id))) {
                                    saveState(id);
                                    mAlwaysOnTopSaveStateMap.put(id, state);
                                    stopAlwaysOnTop(id);
                                 }
                            }
                        }
		                mIsCalling = true;
                    }
                }
            } else if(intent.getAction().equals(CALL_END_SETMODE_CHANGE)) {      
                // mIsCalling is cleared first, because the start message handler refuses non-call
                // apps while it is true.
                mIsCalling = false;
                if(mAlwaysOnTopSaveStateMap.size() > 0) {
                    for(Map.Entry e : mAlwaysOnTopSaveStateMap.entrySet()) {
                        String id = (String)e.getKey();
                        if(id == null) {
                            continue;
                        }
                        // If the folder app is among the saved apps and its persistent property is
                        // 0, the save map is cleared and restarting stops at that point.
                        if(id.equals("com.almero.app.aotfolder/.AOTFolder")) {
                            int value =SystemProperties.getInt("persist.launcher2.aotfolder", 0);
                            boolean en = (value == 0) ? false : true ;
                            if(en == false) {
                                mAlwaysOnTopSaveStateMap.clear();
                                break;
                            }
                        }
                        AlwaysOnTopState state = (AlwaysOnTopState)e.getValue();
                        // Restarts with the bundle the stopped state carried, so a widget-backed
                        // app returns to the same entry.
                        startAlwaysOnTopEx(id, state.getAotAppBundle());
                    }
                }
            }
        }
    }
 
     /**
      * Start sink sends state 0; stop sink and shutdown both send state 2, all with type 2.
      */
     class WFDConnectReceiver extends BroadcastReceiver {
          @Override 
          public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(ACTION_WFD_START_SINK)) {
                    sendMediaStateEvent(2, 0);
                } else if(intent.getAction().equals(ACTION_WFD_STOP_SINK)) {
                    sendMediaStateEvent(2, 2);                
                } else if(intent.getAction().equals(ACTION_WFD_SHUTDOWN)) {
                    sendMediaStateEvent(2, 2);                
                }
          }
     }             
	
    /**
     * Puts the device to sleep, using the current uptime as the event time.
     */
    class doublePressReceiver extends BroadcastReceiver {
        @Override 
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.almero.intent.action.FINGER_KEY_DOUBLE_PRESS_LCD_OFF")) {
            	Slog.d(TAG,  "Received > ACTION_FINGER_KEY_DOUBLE_PRESS_LCD_OFF intent. > goToSleep()");
    			powerManager.goToSleep(SystemClock.uptimeMillis());
			}
        }
    }

	/**
	 * The lid value is only logged; any lid change posts a frame move and then a window skip for
	 * the running apps.
	 */
	class LidStateReceiver extends BroadcastReceiver {
        @Override 
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.intent.action.LID_STATE")) {
                Boolean value = intent.getBooleanExtra("value", true);

            	Slog.d(TAG,  "lidStateReceiver - value : " + value);
                moveAOTFrame();
                skipAOTWindow();
            }
        }
    }

    /**
     * Closes the picker and re-shows the entry window whenever secret mode is toggled.
     */
    BroadcastReceiver mSecretReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_TOGGLE_SECRET_MODE.equals(action)) {
                hideAlwaysOnTopMenu();
            }
        }
    };

    /**
     * One call record: the number as broadcast and the wall-clock time in milliseconds when it was
     * seen.
     */
    private static class RepeatNumberClass {
        String mRepeatNumber;
        long mRepeatTime;
    }
}
