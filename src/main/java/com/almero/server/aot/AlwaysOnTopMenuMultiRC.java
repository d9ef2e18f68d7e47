/*
 * Builds, shows and hides a paged dialog of always-on-top launcher icons, one AotItem per entry
 * the service knows about. setWindowService stores the service and then calls initView, which
 * inflates the layout, picks items per page from the screen orientation and runs initDB; initDB
 * merges the saved order file, the service's entry map and a package list read from a content
 * provider into mAots, and then one of the rearrange methods places the item views on up to three
 * page rows. Show and hide requests are posted to mHandler and run in handleMessage, while a
 * configuration receiver is registered in the constructor, unregistered by dismiss and registered
 * again by show. A click turns the view id back into an index into mAots and asks the service to
 * start that entry. The service must be set before initView runs, because initDB reads the
 * service's map.
 */
package com.almero.server.aot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Slog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.alwaysontop.AlwaysOnTopInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.internal.R;
import com.almero.server.aot.menu.AotContainer;
import com.almero.server.aot.menu.AotItem;
import com.almero.server.aot.menu.AotListFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements Handler.Callback so that mHandler, created with this object as its callback, sends
 * its messages to handleMessage.
 */
public class AlwaysOnTopMenuMultiRC  extends AlwaysOnTopMenu implements Handler.Callback  {

    public static final String    TAG = "AlwaysOnTopMenuMultiRC";
    static final boolean          DEBUG = true;

    /**
     * Message codes read by handleMessage; the show and hide codes are sent by showAotMenuWindow
     * and hideAotMenuWindow.
     */
    static final int    MSG_SHOW_AOT_MENU_WINDOW                    = 1010;
    static final int    MSG_HIDE_AOT_MENU_WINDOW                    = 1020;
    static final int    MSG_RELAYOUT_AOT_MENU_WINDOW        = 1040;

    AlwaysOnTopManagerService mAotmService = null;
    /**
     * Holds this object when the constructor received a non-null list, and null otherwise.
     */
    final AlwaysOnTopMenuMultiRC 				 mAotMenuWindow;

    /**
     * Only tested for null: it decides in the constructor whether the menu is set up, and in show
     * whether the receiver is registered again.
     */
    final List<AlwaysOnTopInfo>       mAotList;

    private LinearLayout  mFirstPage;
    private LinearLayout  mSecondPage;
    private LinearLayout  mThirdPage;
    private ImageView     mLeftMoreImage;
    private ImageView     mRightMoreImage;

    /**
     * mAotHash maps an entry id to its item view and mAotOrder maps an id to its position;
     * initView creates both maps anew, so each rebuild starts with empty maps and builds new
     * views.
     */
    private HashMap<String,AotItem> mAotHash;
    private HashMap<String, Integer> mAotOrder;

    /**
     * Persisted order store opened under the name "AotMenu"; initDB, checkDBSync and the old
     * rearrange path read it.
     */
    private AotListFile mAotListFile;
    private AotContainer        mAotContainer;
    Window.Callback             mWindowCallback;
    private Window              mWindow;
    final Handler                       mHandler;
    Context                   mContext;
    final PackageManager        mPm;

    /**
     * Sizes in density-independent units that the rearrange methods multiply by the display
     * density, except LAND_MARGIN_SIZE, which is assigned to the margin in landscape without that
     * scaling.
     */
    static final int                    MARGIN_SIZE = 21;
    static final int                    LAND_MARGIN_SIZE = 112;
    static final int                    ICON_WIDTH = 63;

    /**
     * Starting values only: initView sets the per-page count and the page count from the
     * orientation, and initDB then sets AOT_ITEM_PAGES again from the item count; ITEM_START_ID is
     * subtracted from a clicked view's id to get the array index.
     */
    int AOT_ITEMS_PER_PAGE = 4;
    int AOT_ITEM_PAGES = 3;
    int ITEM_START_ID = 0;

    /**
     * Provider queried by loadSecretAppsFromDb, whose "package_name" column supplies the package
     * names that are left out of the menu.
     */
    static final Uri SECRET_CONTENT_URI = Uri
            .parse("content://com.almero.app.secret.settings/table_secret_apps_settings");

      // 해당 어플리케이션의 타이틀
    final HashMap<String, Integer> mDockTitleMap = new HashMap<String, Integer>();
    {
        // Title string per entry id, where an id is a package name and a class name separated by
        // '/'; setTextAndResource and the disabled-entry toast use R.string.alwaysontop for an id
        // that is not in this map.
        mDockTitleMap.put("com.almero.app.minisketch/.main.miniSketch"          , R.string.aot_pen );
        mDockTitleMap.put("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic"        , R.string.aot_music );
        mDockTitleMap.put("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService"                , R.string.aot_video );
        mDockTitleMap.put("com.almero.app.vegacamera/.aot.AOTCameraService"              , R.string.aot_camera);
        mDockTitleMap.put("com.almero.app.aotdialer/.PCUAOTDialer"           , R.string.aot_dialer );
        mDockTitleMap.put("com.almero.app.aotcalculator/.AOTCalculator"        , R.string.aot_calculator );
        mDockTitleMap.put("com.almero.app.aotdictionary/.AOTDictionary"         , R.string.aot_dic );
        mDockTitleMap.put("com.almero.app.aotnotepad/.AOTSkyNotepad"            , R.string.aot_note );
        mDockTitleMap.put("com.almero.app.tdmb/.DmbAotPlayer"            , R.string.aot_tdmb );
        mDockTitleMap.put("com.almero.app.aotfolder/.AOTFolder"            , R.string.aot_folder );
        mDockTitleMap.put("com.almero.app.aotcalendar/.AOTCalendar"      , R.string.aot_calendar );
        mDockTitleMap.put("com.android.browser/.aot.AOTBrowser"               , R.string.aot_browser );
    }

    // 해당 어플리케이션의 아이템 이미지 (일반)
    final HashMap<String, Integer> mDockItemMap;
    {
        mDockItemMap = new HashMap<String, Integer>();

        // Normal icon per entry id; setTextAndResource uses this map when the service reports the
        // entry as not running, and falls back to the music icon for an unknown id.
        mDockItemMap.put("com.almero.app.minisketch/.main.miniSketch"          , R.drawable.aot_icon_pen );
        mDockItemMap.put("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic"        , R.drawable.aot_icon_music );
        mDockItemMap.put("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService"                , R.drawable.aot_icon_video );
        mDockItemMap.put("com.almero.app.vegacamera/.aot.AOTCameraService"              , R.drawable.aot_icon_camera);
        mDockItemMap.put("com.almero.app.aotdialer/.PCUAOTDialer"           , R.drawable.aot_icon_dialer );
        mDockItemMap.put("com.almero.app.aotcalculator/.AOTCalculator"        , R.drawable.aot_icon_calculator );
        mDockItemMap.put("com.almero.app.aotdictionary/.AOTDictionary"         , R.drawable.aot_icon_dic );
        mDockItemMap.put("com.almero.app.aotnotepad/.AOTSkyNotepad"            , R.drawable.aot_icon_notepad );
        mDockItemMap.put("com.almero.app.tdmb/.DmbAotPlayer"            , R.drawable.aot_icon_tdmb );
        mDockItemMap.put("com.almero.app.aotfolder/.AOTFolder"            , R.drawable.aot_icon_folder );
        mDockItemMap.put("com.almero.app.aotcalendar/.AOTCalendar"      , R.drawable.aot_icon_calendar );
        mDockItemMap.put("com.android.browser/.aot.AOTBrowser"            , R.drawable.aot_icon_browser );
    }

    // 해당 어플리케이션의 아이템 이미지 (실행 중)
    final HashMap<String, Integer> mDockItemRunningMap;
    {
        mDockItemRunningMap = new HashMap<String, Integer>();

        // Icons for entries the service reports as running, looked up with the same keys as the
        // normal icon map and with the running music icon as the fallback.
        mDockItemRunningMap.put("com.almero.app.minisketch/.main.miniSketch"          , R.drawable.aot_icon_pen_running );
        mDockItemRunningMap.put("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic"        , R.drawable.aot_icon_music_running );
        mDockItemRunningMap.put("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService"                , R.drawable.aot_icon_video_running );
        mDockItemRunningMap.put("com.almero.app.vegacamera/.aot.AOTCameraService"              , R.drawable.aot_icon_camera_running);
        mDockItemRunningMap.put("com.almero.app.aotdialer/.PCUAOTDialer"           , R.drawable.aot_icon_dialer_running );
        mDockItemRunningMap.put("com.almero.app.aotcalculator/.AOTCalculator"        , R.drawable.aot_icon_calculator_running );
        mDockItemRunningMap.put("com.almero.app.aotdictionary/.AOTDictionary"         , R.drawable.aot_icon_dic_running );
        mDockItemRunningMap.put("com.almero.app.aotnotepad/.AOTSkyNotepad"            , R.drawable.aot_icon_notepad_running );
        mDockItemRunningMap.put("com.almero.app.tdmb/.DmbAotPlayer"            , R.drawable.aot_icon_tdmb_running );
        mDockItemRunningMap.put("com.almero.app.aotfolder/.AOTFolder"            , R.drawable.aot_icon_folder_running );
        mDockItemRunningMap.put("com.almero.app.aotcalendar/.AOTCalendar"      , R.drawable.aot_icon_calendar_running );
        mDockItemRunningMap.put("com.android.browser/.aot.AOTBrowser"               , R.drawable.aot_icon_browser_running );
    }

    /**
     * Entries in display order; for views built by rearrangeAotItems the array index equals the
     * view id minus ITEM_START_ID, which is how the click listener finds an entry.
     */
    AlwaysOnTopInfo[] mAots = null;
    /**
     * When true, a click shows a toast and closes the menu instead of starting the entry.
     */
    boolean mIsCalling = false;
    /**
     * Set by rearrangeAotItems when mAots is empty, which makes showAotMenuWindow refuse to show
     * the dialog.
     */
    boolean mIsEmptyItem = false;
    /**
     * Default entry order, read once when the class loads; initDB uses it when there is no saved
     * order, and the old rearrange path uses it for ids and tags.
     */
    public static final String[] AlwaysOnTopIdList = AlwaysOnTopMenu.getAlwaysOnTopList();
    /**
     * Filled by loadSecretAppsFromDb and cleared by hide, so the next build reads the provider
     * again.
     */
    private ArrayList<String> mSecretPackageNameList = new ArrayList<String>();
    /**
     * Tracks whether the receiver is registered, so show does not register it twice and dismiss
     * does not unregister a receiver that is not registered, which Android rejects with an
     * exception.
     */
    private boolean mConfReceiverRegistered = false;
    // Relayouts the menu window when the configuration changes
    private BroadcastReceiver mConfChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the configuration-changed action is handled; it passes on to
            // onConfigurationChanged, which only requests a new layout.
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                onConfigurationChanged();
            }
        }
    };

    /**
     * With a null list the final fields are set to null, mContext stays unset and no receiver is
     * registered, so such an instance cannot post messages; otherwise the Handler uses the looper
     * of the constructing thread, and show and hide run on that thread.
     */
    public AlwaysOnTopMenuMultiRC(Context context, int theme, List<AlwaysOnTopInfo> aotList, boolean isCalling)
    {
        super(context, theme);

        mAotList = aotList;
        if(mAotList == null){
            Slog.w(TAG, "AlwaysOnTopMenuMultiRC(): Always on top list is null");
            mAotMenuWindow = null;
            mHandler = null;
            mPm = null;
        }else{
            mAotMenuWindow = this;
            mContext = context;
            mPm = context.getPackageManager();
            mIsCalling = isCalling;
            mHandler = new Handler(this);

            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            context.registerReceiver(mConfChangeListener, filter);
            mConfReceiverRegistered = true;
        }
    }

    /**
     * Rebuilds the whole menu from scratch; initDB inside initView always assigns mAots when it
     * returns normally, so rearrangeAotItems is the method that runs afterwards.
     */
    public void initWindow()
    {
        initView();
        if(mAots != null) {
            rearrangeAotItems();
        }else {
            rearrangeAotItems_Old();
        }
    }

    /**
     * Builds a new content view each time it runs, so earlier item views are dropped along with
     * their old container.
     */
    private void initView()
    {
        //1. Window Container to customising layout
        final LinearLayout containerWindow = (LinearLayout) ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aot_menu_rc, null, true);

        mWindow = getWindow();
        int width=mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
        int height=mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;
        // Landscape is width greater than height, e.g. 1280 by 720 gives 6 items per page on 2
        // pages, and portrait gives 4 items on 3 pages.
        if(width>height){
            AOT_ITEMS_PER_PAGE = 6;
            AOT_ITEM_PAGES = 2;
        }else{
            AOT_ITEMS_PER_PAGE = 4;
            AOT_ITEM_PAGES 	= 3;
        }

        // The maps are created before initDB, and the per-page count is set before it, because
        // initDB divides by AOT_ITEMS_PER_PAGE to compute the page count.
        mAotHash = new HashMap<String,AotItem>();
        mAotOrder = new HashMap<String, Integer>();
        mAotListFile= new AotListFile(mContext, "AotMenu");
        initDB();

        mWindow.setContentView(containerWindow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The page rows are looked up only after setContentView has installed the inflated
        // container; the rearrange methods add item views to these three rows.
        mAotContainer   = null;
        mFirstPage      = (LinearLayout) containerWindow.findViewById(R.id.aot_menu_page1);
        mSecondPage     = (LinearLayout) containerWindow.findViewById(R.id.aot_menu_page2);
        mThirdPage      = (LinearLayout) containerWindow.findViewById(R.id.aot_menu_page3);
        Slog.v(TAG, "initView(): Menu Window Init. ");
    }

    /**
     * Main entry point: the service has to be stored before initView, because initDB reads
     * mAotmService.mAlwaysOnTopMap.
     */
    public void setWindowService(AlwaysOnTopManagerService aotmService){
        mAotmService = aotmService;

        initView();

        if(mAots != null) {
            rearrangeAotItems();
        }else {
            rearrangeAotItems_Old();
        }
    }

    public void setWindowCallback(Window.Callback callback)
    {
        mWindowCallback = callback;
    }

    /**
     * Unregisters before dismissing so that configuration changes stop arriving at a dialog that
     * has been dismissed.
     */
    public void dismiss()
    {
        Slog.d(TAG, "AotM Window will be dismiss : " + isShowing());
        if (mConfReceiverRegistered) {
            mContext.unregisterReceiver(mConfChangeListener);
            mConfReceiverRegistered = false;
        }
        super.dismiss();
    }

    /**
     * Registers the receiver again after an earlier dismiss; the null check on the list skips
     * instances whose constructor never set the context.
     */
    public void show()
    {
        Slog.d(TAG, "AotM Window will be shown : " + isShowing());
        if (mAotList != null && !mConfReceiverRegistered) {
            mContext.registerReceiver(mConfChangeListener, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
            mConfReceiverRegistered = true;
        }
        super.show();
    }

    /**
     * Clearing the package list makes the next getAlwaysOnTopSecureMap load it again from the
     * provider.
     */
    public void hide()
    {
        Slog.d(TAG, "AotM Window will be hidden : " + isShowing());
        mSecretPackageNameList.clear();
        super.hide();
    }

    /**
     * Returns false without posting when the last rearrange found no entries; otherwise the show
     * runs later, on the handler's thread.
     */
    public boolean showAotMenuWindow(){
        if(mIsEmptyItem){
            return false;
        } else {
            mHandler.sendEmptyMessage(MSG_SHOW_AOT_MENU_WINDOW);
            return true;
        }
    }

    public void hideAotMenuWindow(){
        mHandler.sendEmptyMessage(MSG_HIDE_AOT_MENU_WINDOW);
    }

    /**
     * Returns false for unknown codes so that the Handler's own handling can take the message.
     */
    public boolean handleMessage(Message msg)
    {
        Slog.v(TAG, "handleMessage msg.what: " + msg.what);

        switch(msg.what){
            case MSG_SHOW_AOT_MENU_WINDOW:{
                this.show();
                break;
            }

            case MSG_HIDE_AOT_MENU_WINDOW:{
                this.hide();
                break;
            }
            case MSG_RELAYOUT_AOT_MENU_WINDOW: {
                Log.e(TAG, "MSG_RELAYOUT_AOT_MENU_WINDOW!!!");
                if (mWindow != null)
                    mWindow.getDecorView().requestLayout();
                break;
            }
            default:return false;
        }

        return true;
    }

    /**
     * Logs every touch and returns true, so any view it is attached to consumes all touch events.
     */
    private View.OnTouchListener pageTouchListener = new View.OnTouchListener () {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "OnTouchListener() event : " + event.toString() + ", view : " + v.toString());
            return true;
        }

    };

    /**
     * Runs under the monitor of the service's map for the whole click, including the launch call.
     */
    private View.OnClickListener aotItemClickListener = new View.OnClickListener () {

        @Override
        public void onClick(View view) {
            synchronized (mAotmService.mAlwaysOnTopMap) {
                // For views from rearrangeAotItems, whose ids run 0 to N-1, view id 3 selects
                // mAots[3]; a negative index or one past the end of the array ends the click with
                // no effect.
                int which = view.getId() - ITEM_START_ID;
                int viewID = which;
                if (which < 0 ) {
                    return;
                }
				 if( mAots == null || mAots.length <= which ) {
					   return;
				 }
                // While a call is active nothing is started: the user gets a toast and the menu is
                // closed through the service.
                if(mIsCalling) {
                    Toast.makeText(mContext, R.string.aot_on_the_phone, Toast.LENGTH_LONG).show();

                    if (mAotmService != null)
                        mAotmService.hideAlwaysOnTopMenu();
                    return;
                }

                // 해당 어플리케이션 블럭킹 처리
                AlwaysOnTopInfo aotInfo = mAots[which];
                // A disabled entry shows its title, or the generic title when it has none,
                // formatted into the aot_app_disable string, and then the menu closes.
                if (!aotInfo.getEnabled()) {
                    Toast.makeText(mContext,
                            String.format(mContext.getResources().getString(R.string.aot_app_disable),
                                    mContext.getResources().getString(mDockTitleMap.containsKey(aotInfo.getId())
                                            ? mDockTitleMap.get(aotInfo.getId()) : R.string.alwaysontop)), Toast.LENGTH_LONG).show();

                    if (mAotmService != null)
                        mAotmService.hideAlwaysOnTopMenu();
                    return;
                }

                Slog.v(TAG, "onClick(): which = " + which + ",viewID:" + viewID );

                if (aotInfo != null) {
                    // The folder entry, when the persist.launcher2.aotfolder property is 0,
                    // rebuilds the menu instead of starting; every other entry is passed to the
                    // service with a null second argument.
                    boolean aotFolderExist = SystemProperties.getInt("persist.launcher2.aotfolder", 0) != 0;
                    String id = aotInfo.getId();
                    if ("com.almero.app.aotfolder/.AOTFolder".equals(id)
                                    && !aotFolderExist) {
                        initWindow();
                    } else {
                        if (mAotmService != null)
                            mAotmService.startAlwaysOnTopEx(aotInfo.getId(), null);
                    }

                }
            }
        }
    };

    /**
     * Numbers AotItem views in a depth-first walk in which children are numbered before the view
     * itself, storing each view's tag and number in mAotOrder, and returns the next free number; a
     * group holding two items, started at 0, records 0 and 1 and returns 2.
     */
    public int makeAotItemOrder(View view, int nOrder) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            int numChild = vg.getChildCount();
            for (int i = 0 ; i < numChild ; i++) {
                nOrder = makeAotItemOrder(vg.getChildAt(i), nOrder);
            }
        }

        if (view instanceof AotItem) {
            mAotOrder.put((String) view.getTag(), nOrder);
            Log.d(TAG, "makeAotItemOrder : " + view.getTag() + " - " + nOrder);
            nOrder++;
        }

        return nOrder;
    }

    /**
     * Older layout path: item ids start at 2, tags come from the default id list by position, and
     * a saved order, if one exists, decides which view goes to each slot.
     */
    public void rearrangeAotItems_Old() {
        int N = AlwaysOnTopIdList.length;
        String[] viewTag = new String[N];

        if(mAotmService == null){
            Slog.w(TAG, "rearrangeAotItems(): mAotmService is Not initialized !!! ");
        } else {
            // Builds mAots from the default id list, keeping only entries the service has whose
            // disable-list resource id is 0.
            if (mAots == null) {
                AlwaysOnTopInfo property;
                ArrayList<AlwaysOnTopInfo> imList = new ArrayList<AlwaysOnTopInfo>();

                for (int i = 0; i < N; ++i ) {
                    property = mAotmService.mAlwaysOnTopMap.get(AlwaysOnTopIdList[i]) ;
                    if (property != null && property.getIsDisableListResourceId() == 0)
                        imList.add(property);
                }

                mAots = imList.toArray(new AlwaysOnTopInfo[imList.size()]);
                N = imList.size();
            } else {
                N = mAots.length;
            }

            boolean aotFolderExist = SystemProperties.getInt("persist.launcher2.aotfolder", 0) != 0;

            // When the folder property is 0 but the service has the folder entry, N is reduced by
            // one, which drops the view at the last position, whatever that position holds.
            if (mAotOrder.size() == 0) {
                if(!aotFolderExist // 정의 되어 있지 않은 apk 등록 방지
                        && (mAotmService.mAlwaysOnTopMap.get("com.almero.app.aotfolder/.AOTFolder") != null)
                        )
                    N--;
                for(int i=0; i<N; i++){
                    AotItem itemView = new AotItem(mContext);
                    // Ids run from 2 to N+1, and every item's down focus points to N+1, the id of
                    // the last item.
                    itemView.setId(2+i);
                    itemView.setNextFocusUpId(0);
                    itemView.setNextFocusDownId(N+1);
                    itemView.setFocusable(true);
                    setTextAndResource(itemView, i);
                    itemView.setOnClickListener(aotItemClickListener);
                    itemView.setTag(AlwaysOnTopIdList[i]);
                    mAotHash.put(AlwaysOnTopIdList[i], itemView);
                    mAotOrder.put(AlwaysOnTopIdList[i], i);
                    Log.d(TAG, "rearrange : put Hash - " + AlwaysOnTopIdList[i]);
                }
            }

            boolean bInit = false;
            // Fills viewTag with the saved order; a false result means nothing is saved yet, and
            // placement then follows the default id list.
            if(!mAotListFile.loadListIndex(viewTag, viewTag.length, mAotOrder)){
                Log.w(TAG, "rearrangeAotItems : Maybe, it is first time !!!" );
                bInit = true;
            }

            Log.d(TAG, "rearrange :: maxCursor = " + N);

            // With density 2.0 an icon is 126 px wide, the margin 42 px, the row height 140 px and
            // the usual bottom padding 8 px; landscape replaces the margin with 112 px and lowers
            // the bottom paddings.
            float density = mWindow.getDecorView().getResources().getDisplayMetrics().density;
            int width = (int)(ICON_WIDTH * density);
            int margin = (int)(MARGIN_SIZE * density);
            int lastpagebottom = (int)(20 * density);
            int compagebottom = (int)(4 * density);
            int icon_height = (int)(70 * density);
            int paddingTop = mFirstPage.getPaddingTop();
            int paddingLeft = mFirstPage.getPaddingLeft();
            int paddingRight = mFirstPage.getPaddingRight();
            int dsp_width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
            int dsp_height = mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;

            if(dsp_width > dsp_height){
                margin = LAND_MARGIN_SIZE;
                lastpagebottom = (int)(12 * density);
                compagebottom = (int)(3 * density);
            }
            int pagebottom;
            int pagetop;
            int curIndex = 0;
            for(int nCursor=0; nCursor<N; nCursor++) {
                AotItem sourceView = null;
                LinearLayout vg = null;

                if (bInit) {
                    sourceView = mAotHash.get(AlwaysOnTopIdList[nCursor]);
                } else {
                    sourceView = mAotHash.get(viewTag[curIndex]);
                }

                if (sourceView == null) {
                    Log.w(TAG, "sourceView is null!!:" + curIndex);
                    continue;
                }

                // Slot within the row: with 4 per page, item 5 goes to the second row at slot 1.
                int nIndex = curIndex % AOT_ITEMS_PER_PAGE;

                // Each item sets its row's padding again, so the row holding the last item ends up
                // with the larger bottom padding.
                pagebottom = ((curIndex) < N-1) ? compagebottom : lastpagebottom;


                // Items 0 to 3 go to the first row, 4 to 7 to the second and every later one to
                // the third, with each row pushed down by whole rows, e.g. 148 px and 296 px at
                // density 2.0 in portrait.
                if ((curIndex) < AOT_ITEMS_PER_PAGE)
                {
                    vg = mFirstPage;
                    pagetop = 0;
                }
                else if ((curIndex) < AOT_ITEMS_PER_PAGE*2)
                {
                    vg = mSecondPage;
                    pagetop = icon_height+compagebottom;
                }
                else
                {
                    vg = mThirdPage;
                    pagetop = (icon_height+compagebottom)*2;
                }

                vg.setPadding(paddingLeft, paddingTop + pagetop, paddingRight, pagebottom);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        width, ViewGroup.LayoutParams.WRAP_CONTENT);
                // nIndex is a remainder of division by AOT_ITEMS_PER_PAGE, so this test always
                // passes and every item gets the right margin.
                if (nIndex < AOT_ITEMS_PER_PAGE) {
                    lp.setMargins(0, 0, margin, 0);
                }

                sourceView.setPadding(0, 0, 0, 0);
                if (vg != null)
                    vg.addView(sourceView, nIndex, lp);
                else
                    Log.e(TAG, "vg is null!!!");

                curIndex++;
                Log.i(TAG, "addView: " + sourceView.getTag());
            }
        }
    }

    /**
     * Requires mAots to hold an entry at index; the running state reported by the service decides
     * between the two icon maps, and unknown ids fall back to the music icon and the generic
     * title.
     */
    private void setTextAndResource(AotItem aotView, int index) {
        if (aotView != null) {
            String id = mAots[index].getId();

            if (id == null) {
                Log.e(TAG, "app id is null!!!");
                return;
            }

            Integer resId = mDockTitleMap.get(id);

            Integer imgId;
            if (mAotmService.isAlwaysOnTopRunningID(id)) {
                imgId = mDockItemRunningMap.get(id);
                if (imgId == null)
                    imgId = R.drawable.aot_icon_music_running;
            } else {
                imgId = mDockItemMap.get(id);
                if (imgId == null)
                    imgId = R.drawable.aot_icon_music;
            }

            if (resId == null)
                resId = R.string.alwaysontop;

            aotView.setText(resId);
            aotView.setDrawableResource(mContext.getResources().getDrawable(imgId));
        }
    }

    /**
     * When the persist.sky.kg.secretmode property is 1 the list stays empty and nothing is left
     * out; otherwise each non-null package_name value from the provider is added.
     */
    private void loadSecretAppsFromDb(){
        mSecretPackageNameList.clear();

        // Check if it is secret mode
        if(SystemProperties.getInt("persist.sky.kg.secretmode", 0) == 1){
            Log.d(TAG, "It is now secret mode... All AOT App is shown");
        } else { //It is not secret mode.
            Cursor mSecretAppDBCursor = null;
            //Read secret app db include into mSecretPackageNameList
            try {
                mSecretAppDBCursor = mContext.getContentResolver().query(
                        SECRET_CONTENT_URI, null, null, null, null);
            } catch (Exception e) {
                //DB를 로딩하는데 문제가 생겼을 경우..
                Log.w(TAG, "SECRET_CONTENT_URI loading cursor interrupted: "
                        + e);
            }

            // If the query threw or returned null, the first cursor call throws and the outer
            // catch logs it, which leaves the list empty.
            try {
                //Get secret db column index
                int secret_pkg_name_column = mSecretAppDBCursor
                        .getColumnIndexOrThrow("package_name");
                Log.d(TAG,
                        "mSecretAppDBCursor.getColumnIndexOrThrow Success package_name Column: "
                                + secret_pkg_name_column);

                //Loop for reading DB
                for (mSecretAppDBCursor.moveToFirst(); !mSecretAppDBCursor
                        .isAfterLast(); mSecretAppDBCursor.moveToNext()) {
                    // A row that fails to read is logged and skipped, so the remaining rows are
                    // still read.
                    try {
                        //Get secret db string
                        String secretPkgName = mSecretAppDBCursor
                                .getString(secret_pkg_name_column);

                        //Add a secret package name list
                        if (secretPkgName != null) {
                            Log.d(TAG, secretPkgName + " add SecretDBList");
                            mSecretPackageNameList.add(secretPkgName);
                        }
                        Log.d(TAG,
                                "mSecretAppDBCursor read Success secret_pkg_name_column's String");

                    } catch (Exception e) {
                        Log.e(TAG,
                                "SECRET_CONTENT_URI loading interrupted: " + e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Read SECRET_CONTENT_URI error");
            } finally {
                // The cursor is closed on both success and failure, and an exception while closing
                // is only logged.
                if (mSecretAppDBCursor != null) {
                    try {
                        mSecretAppDBCursor.close();
                        mSecretAppDBCursor = null;
                    } catch (Exception e) {
                        Log.d(TAG,
                                "SECRET_CONTENT_URI loading cursor interrupted: "
                                        + e);
                    }
                }
            }
        }

    }

    /**
     * Exact match against the package names read from the provider.
     */
    private boolean isSecureApp(String packageName){
        if(mSecretPackageNameList.contains(packageName)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Maps each default id to 0 when its package is in the loaded list and to 1 otherwise; initDB
     * and checkDBSync treat 0 as excluded.
     */
    private HashMap<String, Integer> getAlwaysOnTopSecureMap()
    {
        new AotListFile(mContext, "AotMenuSecure");
        HashMap<String, Integer> AlwaysOnTopSecureMap = new HashMap<String, Integer>();

        Log.d(TAG,"getAlwaysOnTopSecureMap()");

		  //save secret app db into mSecretPackageNameList
        if (mSecretPackageNameList.size() == 0) {
	   	  loadSecretAppsFromDb();
        }

        for(String item : AlwaysOnTopMenu.getAlwaysOnTopList()) {
            // The package is the part before the last '/', e.g. "a.b/.C" gives "a.b"; an id
            // without '/' would make substring throw.
            String packageName = item.substring(0,item.lastIndexOf("/"));
            Log.d(TAG,"Package Name:" +packageName);
            //Secret package name is in secret app list
			      if(mSecretPackageNameList.contains(packageName)){
                AlwaysOnTopSecureMap.put(item, Integer.valueOf(0));
            }
            else{   AlwaysOnTopSecureMap.put(item, Integer.valueOf(1));
            }
        }

        // The folder entry is removed from the map when the folder property is 0, so initDB skips
        // it and checkDBSync does not add it.
        boolean aotFolderExist = SystemProperties.getInt("persist.launcher2.aotfolder", 0) != 0;

        if (!aotFolderExist) { // 정의 되어 있지 않은 apk 등록 방지
            Log.i(TAG, "remove aotfolder item!!");
            AlwaysOnTopSecureMap.remove("com.almero.app.aotfolder/.AOTFolder");
        }
        return  AlwaysOnTopSecureMap;
    }

     /**
      * Appends to the saved order every id valued 1 in the given map that the saved order lacks,
      * giving each the next index, e.g. 5 when five ids are already saved, and writes the file
      * only when something was added; it returns false without writing when nothing could be
      * loaded.
      */
     private boolean checkDBSync(HashMap<String, Integer> AOTSecureMap) {
        HashMap<String, Integer> AOTDBList = new HashMap<String, Integer>();
        int iHashSize = AOTSecureMap.size();
        Set<String> keys = AOTSecureMap.keySet();
        Iterator<String> itor = keys.iterator();
        boolean isAdd = false;
        Log.i(TAG,"checkDBSync()");
        if (!mAotListFile.loadListIndex(AOTDBList, true)) {
            return false;
        }

        // The map's keys come from a HashMap key set, so the order in which several new ids are
        // appended is not defined.
        for(int i=0;i<iHashSize;i++) {
            String str = itor.next();
            int order = AOTSecureMap.get(str);
            Log.i(TAG, "str:"+str+",order:"+order);
            if (order == 0)
                continue;
            if(AOTDBList.get(str) == null) {
                Log.i(TAG, "readd item:" + str+",Index:"+AOTDBList.size());
                AOTDBList.put(str, AOTDBList.size());
                isAdd = true;
           }
        }
        if (isAdd) {
            mAotListFile.saveListIndex(AOTDBList);
        }
        return true;
     }

    /**
     * Fills mAots from the saved order when one exists, keeping ids valued non-zero in the
     * exclusion map that the service knows, that have a disable-list resource id of 0 and whose
     * owning package is not in the loaded list; with no saved order it uses the default id list
     * and applies only the service and disable checks.
     */
    private void initDB()
    {
        HashMap<Integer, String> mAOTDBList = new HashMap<Integer, String>();
        AlwaysOnTopInfo property;
        ArrayList<AlwaysOnTopInfo> aotList = new ArrayList<AlwaysOnTopInfo>();
        HashMap<String, Integer> AOTSecureMap = getAlwaysOnTopSecureMap();

        checkDBSync(AOTSecureMap);

        if(mAotListFile.loadListIndex(mAOTDBList)){

            int length = mAOTDBList.size();
            // Looks up indices 0 to size-1, so the saved indices must be contiguous from 0; a gap
            // gives a null id, which the exclusion map check skips.
            for(int i=0; i<length; i++)
            {
                String id = mAOTDBList.get(i);
                Log.d(TAG, "initDB id:" + id);
                if (AOTSecureMap != null && AOTSecureMap.get(id) != null && AOTSecureMap.get(id).intValue() != 0) {
                    property = mAotmService.mAlwaysOnTopMap.get(id);
                    if (property != null && property.getIsDisableListResourceId() == 0 && !isSecureApp(property.getAotMotherAppPkg())) {
                        aotList.add(property);
                    }
                }
            }
        } else {
            int N = AlwaysOnTopIdList.length;
            for (int i = 0; i < N; ++i ) {
                property = mAotmService.mAlwaysOnTopMap.get(AlwaysOnTopIdList[i]);
                if (property != null && property.getIsDisableListResourceId() == 0)
                    aotList.add(property);
            }

        }
        mAots = aotList.toArray(new AlwaysOnTopInfo[aotList.size()]);
        // Ceiling division: 7 items at 4 per page gives 1 + 1 = 2 pages, and 8 items give exactly
        // 2.
        AOT_ITEM_PAGES	= mAots.length/AOT_ITEMS_PER_PAGE + ((mAots.length % AOT_ITEMS_PER_PAGE==0)?0:1);
        Slog.v(TAG, "AOT_ITEM_PAGES:" + AOT_ITEM_PAGES);
    }

    /**
     * Reads mAots.length before checking the service, so mAots must already be set, as initDB
     * does; an empty array sets mIsEmptyItem and shows a warning toast instead of a layout.
     */
    public void rearrangeAotItems() {
        int N = mAots.length;
        int focus_index = 0;

        if(mAotmService == null){
            Slog.w(TAG, "rearrangeAotItems(): mAotmService is Not initialized !!! ");
        } else {
            if (N == 0) {
                mIsEmptyItem = true;
                Toast.makeText(mContext, R.string.aot_empty_app_warring, Toast.LENGTH_SHORT).show();
            } else {
                mIsEmptyItem = false;
                boolean aotFolderExist = SystemProperties.getInt("persist.launcher2.aotfolder", 0) != 0;
                if (!aotFolderExist) {
                }
                // Views are built only when mAotOrder is empty, which after initView is always the
                // case, so each rebuild makes new item views with ids 0 to N-1.
                boolean dontLoadList = (mAotOrder.size() == 0);

                if(dontLoadList) {
                    for (int i = 0; i < N; i++) {
                        AotItem itemView = new AotItem(mContext);
                        // Focus links form a grid: with N = 6 and 4 per page, item 0 gets left 0,
                        // right 1, up 0, down 4, and item 5 gets left 4, right 5, up 1, down 5,
                        // because the last item points right at itself and the bottom row points
                        // down at the last id.
                        itemView.setId(focus_index++);
                        if (i == 0) {
                            itemView.setNextFocusLeftId(0);
                        } else {
                            itemView.setNextFocusLeftId(focus_index - 2);
                        }

                        if (i + 1 >= N) {
                            itemView.setNextFocusRightId(focus_index - 1);
                        } else {
                            itemView.setNextFocusRightId(focus_index);
                        }

                        if (i < AOT_ITEMS_PER_PAGE) {
                            itemView.setNextFocusUpId(0);
                        } else {
                            itemView.setNextFocusUpId(focus_index - 1 - AOT_ITEMS_PER_PAGE);
                        }

                        if (i + AOT_ITEMS_PER_PAGE >= N) {
                            itemView.setNextFocusDownId(N + ITEM_START_ID - 1);
                        } else {
                            itemView.setNextFocusDownId(focus_index - 1 + AOT_ITEMS_PER_PAGE);
                        }
                        itemView.setFocusable(true);
                        setTextAndResource(itemView, i);
                        itemView.setOnClickListener(aotItemClickListener);
                        itemView.setTag(mAots[i].getId());
                        mAotHash.put(mAots[i].getId(), itemView);
                        mAotOrder.put(mAots[i].getId(), i);
                        Log.d(TAG, "rearrange : put Hash - " + mAots[i].getId());
                    }
                }

                Log.d(TAG, "rearrange :: maxCursor = " + N);

                float density = mWindow.getDecorView().getResources().getDisplayMetrics().density;
                int width = (int)(ICON_WIDTH * density);
                int margin = (int)(MARGIN_SIZE * density);
                int lastpagebottom = (int)(20 * density);
                int compagebottom = (int)(4 * density);
                int icon_height = (int)(70 * density);
                int paddingTop = mFirstPage.getPaddingTop();
                int paddingLeft = mFirstPage.getPaddingLeft();
                int paddingRight = mFirstPage.getPaddingRight();
                int dsp_width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
                int dsp_height = mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;

                if(dsp_width > dsp_height){
                    margin = LAND_MARGIN_SIZE;
                    lastpagebottom = (int)(12 * density);
                    compagebottom = (int)(3 * density);
                }
                int pagebottom;
                int pagetop;
                int curIndex = 0;
                for(int nCursor=0; nCursor<N; nCursor++) {
                    AotItem sourceView = null;
                    LinearLayout vg = null;

                    // Views are placed in mAots order, so the display follows the order that
                    // initDB took from the saved file.
                    sourceView = mAotHash.get(mAots[nCursor].getId());

                    if (sourceView == null) {
                        Log.w(TAG, "sourceView is null!!:" + curIndex);
                        continue;
                    }

                    int nIndex = curIndex % AOT_ITEMS_PER_PAGE;

                    pagebottom = ((curIndex) < N-1) ? compagebottom : lastpagebottom;

                    if ((curIndex) < AOT_ITEMS_PER_PAGE)
                    {
                        vg = mFirstPage;
                        pagetop = 0;
                    }
                    else if ((curIndex) < AOT_ITEMS_PER_PAGE*2)
                    {
                        vg = mSecondPage;
                        pagetop = icon_height+compagebottom;
                    }
                    else
                    {
                        vg = mThirdPage;
                        pagetop = (icon_height+compagebottom)*2;
                    }

                    vg.setPadding(paddingLeft, paddingTop + pagetop, paddingRight, pagebottom);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (nIndex < AOT_ITEMS_PER_PAGE) {
                        lp.setMargins(0, 0, margin, 0);
                    }

                    sourceView.setPadding(0, 0, 0, 0);
                    if (vg != null)
                        vg.addView(sourceView, nIndex, lp);
                    else
                        Log.e(TAG, "vg is null!!!");

                    curIndex++;
                    Log.i(TAG, "addView: " + sourceView.getTag());
                }
            }
        }
    }

    /**
     * Only asks the existing layout to be redone; items per page and page assignment stay as they
     * are until the next initView.
     */
    public void onConfigurationChanged() {
		//Auto Rotate 회전방향에 따라서 레이아웃 조정한다.
        if (mWindow != null)
            mWindow.getDecorView().requestLayout();

    }
}
