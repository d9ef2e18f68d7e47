/*
 * Builds and runs the paged menu of always-on-top entries: a dialog window with up to three pages
 * of five icons each, plus two shortcut buttons. initView reads the hidden-app list from a content
 * provider, reconciles the saved icon order in an AotListFile with the ids of the base class,
 * fills mAots with the entries to show and sizes the page count. rearrangeAotItems then creates
 * one AotItem per entry and places it on the pages. A tap maps a view id back to an mAots index
 * and asks AlwaysOnTopManagerService to start that entry; a long press starts a drag, and when a
 * drag or scroll animation ends the on-screen order is walked and saved back to the file. Show and
 * hide requests go through a Handler, and mAotmService must be set before initView because initDB
 * reads its map.
 */
package com.almero.server.aot;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.R;
import com.almero.server.aot.drag.DragController;
import com.almero.server.aot.drag.DragLayer;
import com.almero.server.aot.drag.DragSource;
import com.almero.server.aot.menu.AotContainer;
import com.almero.server.aot.menu.AotItem;
import com.almero.server.aot.menu.AotListFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Serves as its own Handler callback for the show and hide messages, and registers itself with the
 * drag layer and the page container so drag and animation ends come back to endDrag, dragHandler
 * and endAnimation.
 */
public class AlwaysOnTopMenuMulti extends AlwaysOnTopMenu implements Handler.Callback , DragLayer.Callback
{
    public static final String TAG = "AlwaysOnTopMenuMulti";
    static final boolean DEBUG = false;

    /**
     * Message codes posted by showAotMenuWindow and hideAotMenuWindow and dispatched in
     * handleMessage.
     */
    static final int MSG_SHOW_AOT_MENU_WINDOW = 1010;
    static final int MSG_HIDE_AOT_MENU_WINDOW = 1020;

    /**
     * Ids of all known always-on-top entries in their default order, filled once at class load by
     * the static block. Each is a package/component string, and getAlwaysOnTopSecureMap relies on
     * every id containing a '/'.
     */
    public static final String[] AlwaysOnTopIdList;
    /**
     * Slots per page. A position's page is position / 5 and its slot is position % 5, so position
     * 7 lands on the second page in slot 2.
     */
    static final  int AOT_ITEMS_PER_PAGE = 5;
    /**
     * Page count. initView resets it to 3 and initDB then sets it to the entry count divided by 5,
     * rounded up: 7 entries give one full page plus a remainder, so 2.
     */
    int AOT_ITEM_PAGES = 3;
    /**
     * View id of the first AotItem; the tap handler subtracts it to get the mAots index.
     * rearrangeAotItems lowers it by one for each hidden shortcut button, so it matches the first
     * id handed to an item.
     */
    int ITEM_START_ID = 2;
    /**
     * Title string, normal icon and running icon resource per entry id. Ids missing from these
     * maps fall back to defaults in setTextAndResource and in the disabled-app toast.
     */
    final HashMap<String,Integer> mDockTitleMap;
    final HashMap<String,Integer> mDockItemMap;
    final HashMap<String,Integer> mDockItemRunningMap;

    Context mContext;
    /**
     * Entries to show, in display order. Index i belongs to the item whose view id is
     * ITEM_START_ID + i.
     */
    AlwaysOnTopInfo mAots[] = null;
    /**
     * Set once from the constructor. While true, tapping an item shows a warning and closes the
     * menu instead of starting the entry.
     */
    boolean mIsCalling = false;
    /**
     * True only when there are no entries and both shortcut buttons are hidden; showAotMenuWindow
     * then refuses to show the menu.
     */
    boolean mIsEmptyItem = false;
    private Window mWindow;
    /**
     * Entry id to its AotItem view, and entry id to its position. initView replaces both, and
     * makeAotItemOrder refreshes the order from the live layout after a drag.
     */
    private HashMap <String, AotItem> mAotHash;
    private HashMap <String, Integer> mAotOrder;
    private AotListFile mAotListFile;
    private AotContainer mAotContainer;
    private DragController mDragController;
    private DragLayer mDragLayer;
    /**
     * Package names hidden by the secret-app settings. The list is loaded lazily when empty and
     * cleared on hide, so the next initView reads it again.
     */
    private ArrayList<String> mSecretPackageNameList = new ArrayList<String>();
    private ImageView mLeftMoreImage;
    private ImageView mRightMoreImage;
    Window.Callback mWindowCallback;

    AlwaysOnTopManagerService mAotmService = null;
    final List<AlwaysOnTopInfo> mAotList;
    final PackageManager mPm;
    final AlwaysOnTopMenuMulti mAotMenuWindow;
    final Handler mHandler;

    private LinearLayout mFirstPage;
    private LinearLayout mSecondPage;
    private LinearLayout mThirdPage;

    /**
     * Sizes in density-independent units, multiplied by the display density where used. At density
     * 2.0, ICON_WIDTH 63 becomes 126 px, MARGIN_SIZE 2 becomes 4 px and LAND_MARGIN_SIZE 57
     * becomes 114 px.
     */
    static final int BAR_HEIGHT = 183;
    static final int LAND_BAR_HEIGHT = 168;
    static final int MARGIN_SIZE = 2;
    static final int LAND_MARGIN_SIZE = 57;
    static final int ICON_WIDTH = 63;

    static final int TABLE_ROW_PADDING = 13;

    /**
     * Provider table read by loadSecretAppsFromDb; only its package_name column is used.
     */
    static final Uri SECRET_CONTENT_URI = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
    /**
     * Consumes every touch that reaches a page's own background, so those events are reported as
     * handled and go no further.
     */
    private View.OnTouchListener pageTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Handles a tap on an item. The view id minus ITEM_START_ID gives the mAots index: with
     * ITEM_START_ID 2, view id 5 selects mAots[3]. Ids below the start id and indexes past the end
     * of the array are ignored.
     */
    private View.OnClickListener aotItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Holds the service map's lock for the whole decision, so the start request is made
            // while other code that locks the same map is kept out.
            synchronized (mAotmService.mAlwaysOnTopMap) {
                int id = view.getId() - ITEM_START_ID;
                if (id >=0 ) {
                    if (mAots == null || mAots.length <= id) return;
                    // During a call no entry is started, and the menu is closed after the toast.
                    if (mIsCalling) {
                        Toast.makeText(mContext, R.string.aot_on_the_phone, Toast.LENGTH_LONG).show();
                        if (mAotmService != null) mAotmService.hideAlwaysOnTopMenu();
                    } else {
                        AlwaysOnTopInfo aot = mAots[id];
                        // A disabled entry shows a toast with its title, using the generic title
                        // when the id has no entry in mDockTitleMap, and then the menu closes.
                        if (aot.getEnabled() == true) {
                            if (aot != null && null != mAotmService) {
                                mAotmService.startAlwaysOnTopEx(aot.getId(), null);
                            }
                        } else {
                            Integer idEnalbe = mDockTitleMap.get(aot.getId());
                            if (idEnalbe == null) idEnalbe = R.string.alwaysontop;
                            Toast.makeText(mContext, String.format(mContext.getResources().getString(R.string.aot_app_disable), mContext.getResources().getString(idEnalbe)), Toast.LENGTH_LONG).show();
                            if (mAotmService != null) mAotmService.hideAlwaysOnTopMenu();
                        }
                    }
                }
            }
        }
    };

    /**
     * A long press begins dragging the item to reorder it. Returning startDrag's result reports
     * whether the press was consumed.
     */
    private View.OnLongClickListener aotItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return startDrag(v);
        }
    };

    static
    {
        AlwaysOnTopIdList = AlwaysOnTopMenu.getAlwaysOnTopList();
    }

    /**
     * Builds the id-to-resource tables, then keeps the caller's list. With a null list the
     * handler, package manager and self reference stay null and mContext is not set, so later
     * calls that use them need a non-null list.
     */
    public AlwaysOnTopMenuMulti(Context context, int theme, List<AlwaysOnTopInfo> aotList, boolean isCalling) {
        super(context, theme);

        mDockTitleMap = new HashMap<String,Integer>();
        mDockTitleMap.put("com.almero.app.minisketch/.main.miniSketch", R.string.aot_pen);
        mDockTitleMap.put("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic", R.string.aot_music);
        mDockTitleMap.put("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService", R.string.aot_video);
        mDockTitleMap.put("com.almero.app.vegacamera/.aot.AOTCameraService", R.string.aot_camera);
        mDockTitleMap.put("com.almero.app.aotdialer/.PCUAOTDialer", R.string.aot_dialer);
        mDockTitleMap.put("com.almero.app.aotcalculator/.AOTCalculator", R.string.aot_calculator);
        mDockTitleMap.put("com.almero.app.aotdictionary/.AOTDictionary", R.string.aot_dic);
        mDockTitleMap.put("com.almero.app.aotnotepad/.AOTSkyNotepad", R.string.aot_note);
        mDockTitleMap.put("com.almero.app.tdmb/.DmbAotPlayer", R.string.aot_tdmb);
        mDockTitleMap.put("com.almero.app.aotfolder/.AOTFolder", R.string.aot_folder);
        mDockTitleMap.put("com.almero.app.aotcalendar/.AOTCalendar", R.string.aot_calendar);
        mDockTitleMap.put("com.android.browser/.aot.AOTBrowser", R.string.aot_browser);

        mDockItemMap = new HashMap<String,Integer>();
        mDockItemMap.put("com.almero.app.minisketch/.main.miniSketch", R.drawable.aot_icon_pen);
        mDockItemMap.put("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic", R.drawable.aot_icon_music);
        mDockItemMap.put("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService", R.drawable.aot_icon_video);
        mDockItemMap.put("com.almero.app.vegacamera/.aot.AOTCameraService", R.drawable.aot_icon_camera);
        mDockItemMap.put("com.almero.app.aotdialer/.PCUAOTDialer", R.drawable.aot_icon_dialer);
        mDockItemMap.put("com.almero.app.aotcalculator/.AOTCalculator", R.drawable.aot_icon_calculator);
        mDockItemMap.put("com.almero.app.aotdictionary/.AOTDictionary", R.drawable.aot_icon_dic);
        mDockItemMap.put("com.almero.app.aotnotepad/.AOTSkyNotepad", R.drawable.aot_icon_notepad);
        mDockItemMap.put("com.almero.app.tdmb/.DmbAotPlayer", R.drawable.aot_icon_tdmb);
        mDockItemMap.put("com.almero.app.aotfolder/.AOTFolder", R.drawable.aot_icon_folder);
        mDockItemMap.put("com.almero.app.aotcalendar/.AOTCalendar", R.drawable.aot_icon_calendar);
        mDockItemMap.put("com.android.browser/.aot.AOTBrowser", R.drawable.aot_icon_browser);

        mDockItemRunningMap = new HashMap<String,Integer>();
        mDockItemRunningMap.put("com.almero.app.minisketch/.main.miniSketch", R.drawable.aot_icon_pen_running);
        mDockItemRunningMap.put("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic", R.drawable.aot_icon_music_running);
        mDockItemRunningMap.put("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService", R.drawable.aot_icon_video_running);
        mDockItemRunningMap.put("com.almero.app.vegacamera/.aot.AOTCameraService", R.drawable.aot_icon_camera_running);
        mDockItemRunningMap.put("com.almero.app.aotdialer/.PCUAOTDialer", R.drawable.aot_icon_dialer_running);
        mDockItemRunningMap.put("com.almero.app.aotcalculator/.AOTCalculator", R.drawable.aot_icon_calculator_running);
        mDockItemRunningMap.put("com.almero.app.aotdictionary/.AOTDictionary", R.drawable.aot_icon_dic_running);
        mDockItemRunningMap.put("com.almero.app.aotnotepad/.AOTSkyNotepad", R.drawable.aot_icon_notepad_running);
        mDockItemRunningMap.put("com.almero.app.tdmb/.DmbAotPlayer", R.drawable.aot_icon_tdmb_running);
        mDockItemRunningMap.put("com.almero.app.aotfolder/.AOTFolder", R.drawable.aot_icon_folder_running);
        mDockItemRunningMap.put("com.almero.app.aotcalendar/.AOTCalendar", R.drawable.aot_icon_calendar_running);
        mDockItemRunningMap.put("com.android.browser/.aot.AOTBrowser", R.drawable.aot_icon_browser_running);

        mAotList = aotList;
        if (mAotList == null) {
            Slog.w(TAG, "AlwaysOnTopMenuMulti(): Always on top list is null");
            mAotMenuWindow = null;
            mHandler = null;
            mPm = null;
        } else {
            mAotMenuWindow = this;
            mContext = context;
            mPm = context.getPackageManager();
            mIsCalling = isCalling;
            // The handler uses this object as its callback, so the show and hide messages run on
            // the looper of the thread that constructed the menu.
            mHandler = new Handler(this);
        }
    }

    /**
     * Builds the views, then fills them. initView runs first because it creates the maps, the list
     * file and mAots that the rearrange methods read.
     */
    @Override
    public void initWindow(){
        initView();
          if(mAots != null){
            rearrangeAotItems();
		  }else{
		    rearrangeAotItems_Old();
		  }
    }

    /**
     * Builds the window content. Order matters here: the secret list is loaded and mAotListFile is
     * created before initDB, and initDB sets AOT_ITEM_PAGES before the container receives it as
     * its max page and before the unused pages are removed.
     */
    private void initView(){
        // also loads the secret app list
        getAlwaysOnTopSecureMap();
        // Reset before initDB recomputes it from the number of entries.
        AOT_ITEM_PAGES = 3;

        LinearLayout root_layout = (LinearLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aot_menu,null, true);

        mWindow = getWindow();
        float scaleFactor = mWindow.getDecorView().getResources().getDisplayMetrics().density;
        int dsp_width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
        int aotBarHeight = (int) (BAR_HEIGHT * scaleFactor);
        int dsp_w = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
        int dsp_h = mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;

        if (dsp_w > dsp_h){
            aotBarHeight = (int) (LAND_BAR_HEIGHT * scaleFactor);
        }

        // Fresh maps on every build, so rearrangeAotItems finds mAotOrder empty and creates new
        // items.
        mAotHash = new HashMap<String, AotItem>();
        mAotOrder = new HashMap<String, Integer>();
        mAotListFile = new AotListFile(mContext, "AotMenu");

        // Needs mAotmService to be set. It fills mAots and AOT_ITEM_PAGES.
        initDB();

        // The height wraps the content here, while initWindow_Old fixes it to the bar height.
        mWindow.setContentView(root_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mAotContainer = (AotContainer) root_layout.findViewById(R.id.aot_container);
        mAotContainer.setMaxPage(AOT_ITEM_PAGES);
        mAotContainer.setAnimationEndListener(this);

        // Shows the left arrow when a page lies to the left and the right arrow when one lies to
        // the right. For 3 pages the middle page (index 1) shows both. For 0 or 1 page nothing
        // changes here. The arrow fields are read when the listener runs and are assigned just
        // below.
        mAotContainer.setChangedChildViewListener(new AotContainer.ChangedChildViewListener() {
            @Override
            public void onChangedChildView(int childIndex) {
                switch (AOT_ITEM_PAGES) {
                    case 2 :
                        if (childIndex == 0) {
                            mLeftMoreImage.setVisibility(View.GONE);
                            mRightMoreImage.setVisibility(View.VISIBLE);
                        } else if (childIndex == 1) {
                            mLeftMoreImage.setVisibility(View.VISIBLE);
                            mRightMoreImage.setVisibility(View.GONE);
                        }
                        break;
                    case 3 :
                        if (childIndex == 0) {
                            mLeftMoreImage.setVisibility(View.GONE);
                            mRightMoreImage.setVisibility(View.VISIBLE);
                        } else if (childIndex == 1) {
                            mLeftMoreImage.setVisibility(View.VISIBLE);
                            mRightMoreImage.setVisibility(View.VISIBLE);
                        } else {
                            mLeftMoreImage.setVisibility(View.VISIBLE);
                            mRightMoreImage.setVisibility(View.GONE);
                        }
                        break;

                    default :
                        break;
                }
            }
        });

        mLeftMoreImage = (ImageView) root_layout.findViewById(R.id.aot_page_more_left);
        mRightMoreImage = (ImageView) root_layout.findViewById(R.id.aot_page_more_right);

        // A single page needs no arrows.
        if (AOT_ITEM_PAGES == 1) {
            mLeftMoreImage.setVisibility(View.GONE);
            mRightMoreImage.setVisibility(View.GONE);
        }

        mFirstPage = (LinearLayout) root_layout.findViewById(R.id.aot_menu_page1);
        mSecondPage = (LinearLayout) root_layout.findViewById(R.id.aot_menu_page2);
        mThirdPage = (LinearLayout) root_layout.findViewById(R.id.aot_menu_page3);

        mFirstPage.setOnTouchListener(pageTouchListener);
        mSecondPage.setOnTouchListener(pageTouchListener);
        mThirdPage.setOnTouchListener(pageTouchListener);

        // The layout inflates three pages, and the extra ones are removed so the container only
        // scrolls over pages that hold items. For 0 or 3 pages all three stay.
        switch (AOT_ITEM_PAGES) {
            case 1 :
                mAotContainer.removeView(mSecondPage);
                mAotContainer.removeView(mThirdPage);
                break;
            case 2 :
                mAotContainer.removeView(mThirdPage);
                break;
            default :
                break;
        }

        // Wires up dragging: the layer holds the controller and wraps the container, the container
        // scrolls during drags, and this object receives the layer's callbacks.
        mDragController = new DragController(mContext);
        mDragLayer = (DragLayer)root_layout.findViewById(R.id.aot_drag_layer);
        mDragLayer.setDragController(mDragController);
        mDragLayer.setChildLayout(mAotContainer);
        mDragLayer.setDragLayerCallback(this);

        mDragController.setScrollView(mDragLayer);
        mDragController.setDragScoller(mAotContainer);
        mDragController.setDragListener(mDragLayer);
        mDragController.setDragLayer(mDragLayer);

        // Only rear-panel touches are used; every other callback returns false or does nothing.
        mWindow.setRearCallback(new Window.RearCallback() {
            @Override
            public boolean onTouchUp(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchDown(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onScratchEvent(MotionEvent event1, MotionEvent event2) {
                return false;
            }

            // Replays a rear-panel touch on the container with each pointer's x doubled, so x 150
            // becomes 300, and keeps every other event field. Moves also go through
            // onInterceptTouchEvent, so the container's intercept logic sees them, and then every
            // event goes to onTouchEvent. Returns false, so the event is not reported as consumed.
            @Override
            public boolean onRearTouchEvent(MotionEvent arg0) {
                if (mAotContainer != null) {
                    int count = arg0.getPointerCount();
                    MotionEvent.PointerProperties pps[] = MotionEvent.PointerProperties.createArray(count);
                    MotionEvent.PointerCoords pcs[] = MotionEvent.PointerCoords.createArray(count);

                    for (int i=0;i<count;i++) {
                        arg0.getPointerProperties(i,pps[i]);
                        arg0.getPointerCoords(i,pcs[i]);
                        pcs[i].x *= 2;
                    }

                    MotionEvent newEventSet = MotionEvent.obtain(arg0.getDownTime(), arg0.getEventTime(), arg0.getAction(),
                                arg0.getPointerCount(), pps, pcs, arg0.getMetaState(), arg0.getButtonState(),
                                arg0.getXPrecision(), arg0.getYPrecision(), arg0.getDeviceId(), arg0.getEdgeFlags(),
                                arg0.getSource(), arg0.getFlags());

                    if (arg0.getAction() == MotionEvent.ACTION_MOVE) {
                        mAotContainer.onInterceptTouchEvent(newEventSet);
                    }
                    mAotContainer.onTouchEvent(newEventSet);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent arg0) {
            }

            @Override
            public boolean onFlingUp(MotionEvent arg0, MotionEvent arg1, float arg2) {
                return false;
            }

            @Override
            public boolean onFlingRight(MotionEvent arg0, MotionEvent arg1, float arg2) {
                return false;
            }

            @Override
            public boolean onFlingLeft(MotionEvent arg0, MotionEvent arg1, float arg2) {
                return false;
            }

            @Override
            public boolean onFlingDown(MotionEvent arg0, MotionEvent arg1, float arg2) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent arg0) {
                return false;
            }

            @Override
            public void onLongPressWithGyroscope(MotionEvent arg0) {
            }
        });
    }

    /**
     * Alternative window setup with a bar of fixed height: 183 dp in portrait and 168 dp in
     * landscape. It uses the current AOT_ITEM_PAGES without recomputing it, keeps all three pages
     * and fills them through rearrangeAotItems only when mAotmService is already set.
     */
    private void initWindow_Old(){
        LinearLayout root_layout = (LinearLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aot_menu,null, true);

        mWindow = getWindow();
        float scaleFactor = mWindow.getDecorView().getResources().getDisplayMetrics().density;
        int dsp_width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;

        int aotBarHeight = (int) (BAR_HEIGHT * scaleFactor);
        int dsp_w = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
        int dsp_h = mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;
        if (dsp_w > dsp_h) aotBarHeight = (int) (LAND_BAR_HEIGHT * scaleFactor);
        mWindow.setContentView(root_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, aotBarHeight));

        mAotContainer = (AotContainer) root_layout.findViewById(R.id.aot_container);
        mAotContainer.setMaxPage(AOT_ITEM_PAGES);
        mAotContainer.setAnimationEndListener(this);
        // Always uses the three-page arrow rules, whatever the page count.
        mAotContainer.setChangedChildViewListener(new AotContainer.ChangedChildViewListener() {
            @Override
            public void onChangedChildView(int childIndex) {
                if (childIndex == 0) {
                    mLeftMoreImage.setVisibility(View.GONE);
                    mRightMoreImage.setVisibility(View.VISIBLE);
                } else if (childIndex == 1) {
                    mLeftMoreImage.setVisibility(View.VISIBLE);
                    mRightMoreImage.setVisibility(View.VISIBLE);
                } else {
                    mLeftMoreImage.setVisibility(View.VISIBLE);
                    mRightMoreImage.setVisibility(View.GONE);
                }
            }
        });

        mLeftMoreImage = (ImageView) root_layout.findViewById(R.id.aot_page_more_left);
        mRightMoreImage = (ImageView) root_layout.findViewById(R.id.aot_page_more_right);

        mFirstPage = (LinearLayout) root_layout.findViewById(R.id.aot_menu_page1);
        mSecondPage = (LinearLayout) root_layout.findViewById(R.id.aot_menu_page2);
        mThirdPage = (LinearLayout) root_layout.findViewById(R.id.aot_menu_page3);

        mFirstPage.setOnTouchListener(pageTouchListener);
        mSecondPage.setOnTouchListener(pageTouchListener);
        mThirdPage.setOnTouchListener(pageTouchListener);

        mDragController = new DragController(mContext);
        mDragLayer = (DragLayer)root_layout.findViewById(R.id.aot_drag_layer);
        mDragLayer.setDragController(mDragController);
        mDragLayer.setChildLayout(mAotContainer);
        mDragLayer.setDragLayerCallback(this);

        mDragController.setScrollView(mDragLayer);
        mDragController.setDragScoller(mAotContainer);
        mDragController.setDragListener(mDragLayer);
        mDragController.setDragLayer(mDragLayer);

        {
            // Fresh maps and list file, created before the rearrange call below that reads them.
            mAotHash = new HashMap<String, AotItem>();
            mAotOrder = new HashMap<String, Integer>();
            mAotListFile = new AotListFile(mContext, "AotMenu");

            if(mAotmService != null) rearrangeAotItems();
        }

        // The same rear-touch replay as in initView, with x doubled.
        mWindow.setRearCallback(new Window.RearCallback() {
            @Override
            public boolean onTouchUp(MotionEvent event) {
                return false;
            }
            @Override
            public boolean onTouchDown(MotionEvent event) {
                return false;
            }
            @Override
            public boolean onScratchEvent(MotionEvent event1, MotionEvent event2) {
                return false;
            }

            @Override
            public boolean onRearTouchEvent(MotionEvent arg0) {
                if (mAotContainer != null) {
                    int count = arg0.getPointerCount();
                    MotionEvent.PointerProperties pps[] = MotionEvent.PointerProperties.createArray(count);
                    MotionEvent.PointerCoords pcs[] = MotionEvent.PointerCoords.createArray(count);

                    for (int i=0;i<count;i++) {
                        arg0.getPointerProperties(i,pps[i]);
                        arg0.getPointerCoords(i,pcs[i]);
                        pcs[i].x *= 2;
                    }
                    MotionEvent newEventSet = MotionEvent.obtain(arg0.getDownTime(), arg0.getEventTime(), arg0.getAction(),
                                arg0.getPointerCount(), pps, pcs, arg0.getMetaState(), arg0.getButtonState(),
                                arg0.getXPrecision(), arg0.getYPrecision(), arg0.getDeviceId(), arg0.getEdgeFlags(),
                                arg0.getSource(), arg0.getFlags());
                    if (arg0.getAction() == MotionEvent.ACTION_MOVE)
                        mAotContainer.onInterceptTouchEvent(newEventSet);
                    mAotContainer.onTouchEvent(newEventSet);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent arg0) { }
            @Override
            public boolean onFlingUp(MotionEvent arg0, MotionEvent arg1, float arg2) { return false; }
            @Override
            public boolean onFlingRight(MotionEvent arg0, MotionEvent arg1, float arg2) { return false; }
            @Override
            public boolean onFlingLeft(MotionEvent arg0, MotionEvent arg1, float arg2) { return false; }
            @Override
            public boolean onFlingDown(MotionEvent arg0, MotionEvent arg1, float arg2) { return false; }
            @Override
            public boolean onDoubleTap(MotionEvent arg0) { return false; }

            @Override
            public void onLongPressWithGyroscope(MotionEvent arg0) {
            }
        });
    }

    /**
     * Stores the service and then rebuilds the whole menu, because initDB and the tap handlers
     * read the service. Calling initView again replaces the content view, the maps and the item
     * views.
     */
    public void setWindowService(AlwaysOnTopManagerService aotmService){
        mAotmService = aotmService;

        initView();
        if(mAots != null){
            rearrangeAotItems();
        }else{
          rearrangeAotItems_Old();
        }
    }

    public void setWindowCallback(Window.Callback callback){
        mWindowCallback = callback;
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void hide(){
        // Clearing the secret list makes the next initView reload it, so changes to the secret
        // settings take effect on the next build.
        mSecretPackageNameList.clear();
        super.hide();
    }

    @Override
    public boolean showAotMenuWindow(){
        // Queues the show on the handler and returns true. When the menu has nothing to show it
        // returns false and queues nothing.
        if(!mIsEmptyItem) mHandler.sendEmptyMessage(MSG_SHOW_AOT_MENU_WINDOW);
        else return false;
        return true;
    }

    @Override
    public void hideAotMenuWindow(){
        mHandler.sendEmptyMessage(MSG_HIDE_AOT_MENU_WINDOW);
    }

    /**
     * Runs show and hide on the handler's thread. Other message codes are left unhandled and
     * return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handle = true;
        switch ( msg.what ) {
            case MSG_SHOW_AOT_MENU_WINDOW:
                show();
                break;
            case MSG_HIDE_AOT_MENU_WINDOW: hide(); break;
            default : handle = false; break;
        }
        return handle;
    }

    /**
     * Numbers every AotItem under v in layout order, children before the view itself, and stores
     * each number in mAotOrder under the item's tag. It returns the next unused number, so the
     * recursion chains across siblings: pages holding A, B and then C give A=0, B=1, C=2 and
     * return 3.
     */
    public int makeAotItemOrder (View v, int order) {
        if ( v instanceof ViewGroup ) {
            ViewGroup vp = ( ViewGroup ) v;
            int childCount = vp.getChildCount();
            for (int i=0; i<childCount; i++) {
                order = makeAotItemOrder( vp.getChildAt( i ), order );
            }
        }
        if ( v instanceof AotItem ) {
            mAotOrder.put( ( String ) v.getTag(),order );
            order++;
        }
        return order;
    }

    /**
     * Older layout path built on the full id list. It fills mAots if null, creates one AotItem per
     * entry when no order exists yet, and then places items in the saved order from mAotListFile,
     * or in id-list order when nothing is saved.
     */
    public void rearrangeAotItems_Old() {
        int nCursor;
        int N = AlwaysOnTopIdList.length;
        boolean bInit = false;

        String viewTag[] = new String[N];

        if(mAotmService == null){
        Slog.w(TAG, "rearrangeAotItems(): mAotmService is Not initialized !!! ");
    }else{

            // Keeps ids that the service knows and that are not marked disabled, in id-list order,
            // and takes the count from the result.
            if(mAots == null) {
                List<AlwaysOnTopInfo> imList = new ArrayList<AlwaysOnTopInfo>();

                for (int i = 0; i < N; i++) {
                    AlwaysOnTopInfo property = mAotmService.mAlwaysOnTopMap.get(AlwaysOnTopIdList[i]);
                    if (property != null && (property.getIsDisableListResourceId() == 0)) {
                        imList.add(property);
                    }

                }
                mAots = imList.toArray(new AlwaysOnTopInfo[imList.size()]);
                N = imList.size();
            }else{
                N = mAots.length;
            }

            // A nonzero system property enables the folder entry.
            boolean aotFolderExist = (SystemProperties.getInt("persist.launcher2.aotfolder", 0) != 0) ? true : false;

            // When the folder is disabled but present in the service map, one fewer item is built;
            // the count drops by one wherever the folder sits in the list.
            if (mAotOrder.size() == 0) {
                if (!aotFolderExist) {
                    AlwaysOnTopInfo aotFMProperty = mAotmService.mAlwaysOnTopMap.get("com.almero.app.aotfolder/.AOTFolder");
                    if (aotFMProperty != null) {
                        N--;
                    }
                }

                for (nCursor = 0; nCursor < N; nCursor++) {
                    AotItem itemView = new AotItem(mContext);
                    // View ids start at 2 to match the tap offset. With N items the ids run from 2
                    // to N+1, so nextFocusDown N + 1 points at the last item.
                    itemView.setId(nCursor + 2);
                    itemView.setNextFocusUpId(0);
                    itemView.setNextFocusDownId(N + 1);
                    itemView.setFocusable(true);

                    // Focus on positions 0 or 4 scrolls the container left, and focus on position
                    // 5 or the last position scrolls it right.
                    if (nCursor == 4 || nCursor == 0) {
                        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    mAotContainer.scrollLeft();
                                }
                            }
                        });
                    } else if (nCursor == 5 || nCursor == N - 1) {

                        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    mAotContainer.scrollRight();
                                }
                            }
                        });
                    }

                    setTextAndResource(itemView, nCursor);
                    itemView.setOnClickListener(aotItemClickListener);
                    itemView.setOnLongClickListener(aotItemLongClickListener);
                    itemView.setTag(AlwaysOnTopIdList[nCursor]);
                    mAotHash.put(AlwaysOnTopIdList[nCursor], itemView);
                    mAotOrder.put(AlwaysOnTopIdList[nCursor], nCursor);
                }
            }

            // Fills viewTag with the saved id order. A false result means there is no saved order,
            // so the id-list order is used instead.
            if ( !mAotListFile.loadListIndex( viewTag, viewTag.length, mAotOrder ) ) {
                Log.w(TAG, "rearrangeAotItems : Maybe, it is first time !!!");
                bInit = true;
            }

            // Converts the icon width and margin from dp to px; a landscape display, wider than
            // tall, uses the larger margin.
            float sf = mWindow.getDecorView().getResources().getDisplayMetrics().density;
            int childWidth = (int) (ICON_WIDTH * sf);
            int childMargin = (int) (MARGIN_SIZE * sf);
            int dsp_width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
            int dsp_h = mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;

            if (dsp_width > dsp_h) {
                childMargin = (int) (LAND_MARGIN_SIZE * sf);
            }

            int nIndex;
            int curIndex = 0;
            AotItem sourceView;
            ViewGroup vg;

            // Looks up each item by its saved tag. curIndex only advances when a view is found, so
            // a missing view leaves no gap. Position 7 goes to the second page at slot 2.
            for (nCursor = 0; nCursor < N; nCursor++) {
                if (bInit) {
                    sourceView = mAotHash.get(AlwaysOnTopIdList[nCursor]);
                } else {
                    sourceView = mAotHash.get(viewTag[curIndex]);
                }

                if(sourceView == null) {
                    Log.w(TAG, "sourceView is null!!:"+curIndex);
                } else {
                    nIndex = curIndex % AOT_ITEMS_PER_PAGE;
                    if (curIndex < AOT_ITEMS_PER_PAGE)
                        vg = mFirstPage;
                    else if (curIndex < 2 * AOT_ITEMS_PER_PAGE)
                        vg = mSecondPage;
                    else
                        vg = mThirdPage;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // nIndex is a remainder of 5 and is always below 5, so every item gets the
                    // right margin.
                    if (nIndex < AOT_ITEMS_PER_PAGE)
                        lp.setMargins(0,0,childMargin,0);
                    sourceView.setPadding(0,0,0,0);
                    if (vg != null) vg.addView(sourceView, nIndex, lp);
                    else Log.e(TAG, "vg is null!!!");
                    curIndex++;
                }
            }
        }
    }

    /**
     * Sets the title and icon for the entry at mAots[orderNum], choosing the running icon when the
     * service reports the id as running. Unknown ids fall back to the generic title and the music
     * icons.
     */
    private void setTextAndResource(AotItem aotView, int orderNum) {
        if ( null != aotView ) {
            String nPkg = mAots[orderNum].getId();
            if (null == nPkg) {
                Log.e(TAG, "app id is null!!!");
            } else {
                Integer nResId = mDockTitleMap.get(nPkg);
                Integer nItemId;
                if (mAotmService.isAlwaysOnTopRunningID(nPkg)) {
                    nItemId = mDockItemRunningMap.get(nPkg);
                    if (nItemId == null) nItemId = R.drawable.aot_icon_music_running;
                } else {
                    nItemId = mDockItemMap.get(nPkg);
                    if (nItemId == null) nItemId = R.drawable.aot_icon_music;
                }
                if (nResId == null) nResId = R.string.alwaysontop;
                aotView.setText(nResId.intValue());
                aotView.setDrawableResource(mContext.getResources().getDrawable(nItemId.intValue()));
            }
        }
    }

    /**
     * Starts moving v, passing it as both the drag source and the drag info, switches the layer to
     * edit mode and hides v in place. Any exception, including v not being a DragSource, leaves
     * the result false.
     */
    public boolean startDrag(View v) {
        boolean result = false;

        try {
            DragSource source = (DragSource)v;
            mDragController.startDrag(v, source, source, DragController.DRAG_ACTION_MOVE);
            mDragLayer.changeModeToEdit(mAotContainer);

            // make drag source view invisible
            v.setVisibility(View.INVISIBLE);
            result = true;
        } catch (Exception e) { }
        return result;
    }

    public boolean endDrag() {
        // Saves only when the controller has marked the layout as changed: it numbers the items
        // again from the container, writes mAotOrder to the list file and clears the flag. It
        // always returns true.
        if ( mDragController.isDirty()) {
            makeAotItemOrder(mAotContainer, 0);
            mAotListFile.saveListIndex(mAotOrder);
            mDragController.setDirty(false);
        }

        return true;
    }

    public void endAnimation() {
        // The same save as endDrag, but without checking the dirty flag, so every finished
        // animation rewrites the file.
        makeAotItemOrder(mAotContainer, 0);
        mAotListFile.saveListIndex(mAotOrder);
        mDragController.setDirty(false);
    }

    /**
     * Codes 2 and 3 both end the drag and save any change; any other code returns false.
     */
    public boolean dragHandler(int nMsg) {
        boolean result;

        switch (nMsg) {
            case 2:
                result = endDrag();
                break;
            case 3:
                result = endDrag();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Updates the saved order so that id is shown or left out, without building the menu. With no
     * saved file, it saves the default id-list order, minus id when hiding. With a saved file, it
     * keeps the saved order, skips null and empty slots, drops id when hiding and appends id when
     * showing and it is absent. For a saved [A,B,C], hiding B gives A=0, C=1, and showing D gives
     * A=0, B=1, C=2, D=3. It returns false only for a null context.
     */
    public static boolean setShowOnList(Context context, String id, boolean show) {
        HashMap<String, Integer> changedAotOrder = new HashMap<String, Integer>();
        int nCursor;
        int N = 0;
        String[] alwaysOnTopIdList = AlwaysOnTopMenu.getAlwaysOnTopList();
        N = alwaysOnTopIdList.length;
        String[] viewTag = new String[N];

        if(context == null) {
            Log.e(TAG, "setShowOnList fail. context is null");
            return false;
        }

        int count = 0;
        // Default order: every id in list order, numbered from 0, with id skipped when hiding.
        for (nCursor = 0; nCursor < N; nCursor++) {
            boolean equal = id.equals(alwaysOnTopIdList[nCursor]);
            if (!equal || (equal && show)) {
                changedAotOrder.put(alwaysOnTopIdList[nCursor], count);
                count++;
            }
        }

        AotListFile aotListFile = new AotListFile(context, "AotMenu");

        // A false load result is treated as having no saved order, and the default order is
        // written instead.
        if(!aotListFile.loadListIndex(viewTag, viewTag.length, changedAotOrder)){
            aotListFile.saveListIndex(changedAotOrder);
        } else {
            changedAotOrder.clear();

            count = 0;
            for (nCursor = 0; nCursor < N; nCursor++) {
                // Saved slots can be null or empty; both are skipped and the count is not
                // advanced, so the new positions stay consecutive.
                if(viewTag[nCursor] == null) continue;
                boolean equal = id.equals(viewTag[nCursor]);
                if ((!equal || (equal && show)) && !viewTag[nCursor].equals("")) {
                    changedAotOrder.put(viewTag[nCursor], count);
                    count++;
                }
            }

            if (show) {
                if (changedAotOrder.get(id) == null) {
                    changedAotOrder.put(id, count);
                }
            }

            aotListFile.saveListIndex(changedAotOrder);
        }
        return true;
    }

    // Reads the package names of the apps hidden by the secret settings
    private void loadSecretAppsFromDb(){
        // Refills mSecretPackageNameList from the provider's package_name column, one row at a
        // time. If the query throws or returns null, the cursor stays null, the calls below throw
        // into the catch blocks, and the list is left empty.
        Cursor secretAppDBCursor = null;
        try{
            secretAppDBCursor = mContext.getContentResolver().query(SECRET_CONTENT_URI, null, null, null, null);
        } catch (Exception e){
            Log.w(TAG, "SECRET_CONTENT_URI loading cursor interrupted: " + e);
        }

        mSecretPackageNameList.clear();
        try {
            int secret_pkg_name_column = secretAppDBCursor.getColumnIndexOrThrow("package_name");
            secretAppDBCursor.moveToFirst();
            String secretPkgName;
            while (!secretAppDBCursor.isAfterLast()) {
                // A row that fails to read is logged and skipped. moveToNext in finally advances
                // the cursor even then, so one bad row cannot stall the loop.
                try {
                    secretPkgName = secretAppDBCursor.getString(secret_pkg_name_column);
                    if ( null != secretPkgName ) mSecretPackageNameList.add(secretPkgName);
                } catch (Exception e) {
                    Log.e(TAG, "SECRET_CONTENT_URI loading interrupted: " + e);
                } finally {
                    secretAppDBCursor.moveToNext();
                }
            }
        } catch (Exception e){
            Log.e(TAG, "Read SECRET_CONTENT_URI error");
        } finally {
            try {
                secretAppDBCursor.close();
            } catch (Exception e) {
                Log.d(TAG, "SECRET_CONTENT_URI loading cursor interrupted: " + e);
            }
        }
    }

    private boolean isSecureApp(String packageName) {
        // Exact match against the loaded list; an empty list means nothing counts as secret.
        return mSecretPackageNameList.contains(packageName);
    }

    // 0 for AOT ids whose package is a secret app, 1 otherwise
    private HashMap<String, Integer> getAlwaysOnTopSecureMap() {

        AotListFile aotListFile = new AotListFile(mContext, "AotMenuSecure");
        HashMap<String, Integer> secret_hashmap = new HashMap<String, Integer>();
        // Loads the secret list only when it is empty, so it is read once per build cycle until
        // hide clears it.
        if ( mSecretPackageNameList.size() == 0 ) loadSecretAppsFromDb();

        String[] alwaysOnTopIdList = AlwaysOnTopMenu.getAlwaysOnTopList();
        int N = alwaysOnTopIdList.length;
        int cursor_idx;
        String packageName;
        for (cursor_idx = 0; cursor_idx < N; cursor_idx++) {
            // The package is the part before the last '/', so "pkg/.Cls" gives "pkg". An id
            // without a '/' would make substring throw.
            packageName = alwaysOnTopIdList[cursor_idx].substring(0, alwaysOnTopIdList[cursor_idx].lastIndexOf("/"));
            if ( mSecretPackageNameList.contains(packageName) ){
                secret_hashmap.put(alwaysOnTopIdList[cursor_idx], 0);
            } else {
                secret_hashmap.put(alwaysOnTopIdList[cursor_idx], 1);
            }
        }
        // With the folder disabled, its id is absent from the returned map, so initDB's lookup
        // gives null for it and skips it.
        if (SystemProperties.getInt("persist.launcher2.aotfolder", 0) == 0) {
            secret_hashmap.remove("com.almero.app.aotfolder/.AOTFolder");
        }
        return secret_hashmap;
    }

    // Appends the non-secret AOT ids missing from the saved list file
    private boolean checkDBSync(HashMap<String, Integer> secure_hashmap) {
        // Loads the saved id-to-position map; if nothing loads, it returns false and changes
        // nothing. Each visible id (value 1) that the file lacks is appended at the next position,
        // so a file with A=0, B=1 gains C=2. The key order of the HashMap decides the order in
        // which several new ids are appended. The file is rewritten only when something was added.
        HashMap<String, Integer> file_hashmap = new HashMap<String, Integer>();
        int hashmap_size = secure_hashmap.size();
        int cursor_idx = 0;
        boolean isFileUpdate = false;
        String tmp ;
        int count;
        Set<String> set = secure_hashmap.keySet();
        Iterator<String> secure_hashmap_keys = set.iterator();

        if (!mAotListFile.loadListIndex(file_hashmap, true)){
            return false;
        } else {
            for (cursor_idx = 0; cursor_idx < hashmap_size; cursor_idx++) {
                tmp = secure_hashmap_keys.next();
                count = secure_hashmap.get(tmp);
                if ( count != 0 ) {
                    if ( null == file_hashmap.get(tmp) ) {
                        file_hashmap.put(tmp, file_hashmap.size());
                        isFileUpdate = true;
                    }
                }
            }
            if (isFileUpdate) mAotListFile.saveListIndex(file_hashmap);
        }

        return true;
    }

    /**
     * Chooses the entries to show and the page count. After syncing the file, it walks the saved
     * positions 0, 1, 2 and so on, and keeps an id only if it is not secret, the service knows it,
     * it is not marked disabled and its mother app's package is not secret. Without a saved list
     * it falls back to every known, enabled id in id-list order, with no secret filtering. It
     * requires mAotmService.
     */
    private void initDB() {
        HashMap<Integer, String> mAOTDBList = new HashMap<Integer, String>();
        List<AlwaysOnTopInfo> imList = new ArrayList<AlwaysOnTopInfo>();
        HashMap<String, Integer> secure_hashmap = getAlwaysOnTopSecureMap();
        checkDBSync(secure_hashmap);

        if (mAotListFile.loadListIndex(mAOTDBList)) {
            int list_len = mAOTDBList.size();
            // Positions are read as consecutive keys from 0. A missing key gives null, and that
            // slot is skipped.
            for (int db_idx = 0; db_idx < list_len; db_idx++) {
                String tmp = mAOTDBList.get(db_idx);
                Integer k = secure_hashmap.get(tmp);

                // skip secret apps, disabled entries and entries whose mother app is secret
                if ((k != null && 0 != k) && (mAotmService.mAlwaysOnTopMap.get(tmp) != null) &&
                    ((mAotmService.mAlwaysOnTopMap.get(tmp).getIsDisableListResourceId() == 0) &&
                    !isSecureApp(mAotmService.mAlwaysOnTopMap.get(tmp).getAotMotherAppPkg()))) {
                    imList.add(mAotmService.mAlwaysOnTopMap.get(tmp));
                }
            }
        } else {
            int N = AlwaysOnTopIdList.length;

            for (int i = 0; i < N; i++) {
                AlwaysOnTopInfo property = mAotmService.mAlwaysOnTopMap.get(AlwaysOnTopIdList[i]);
                if (property != null && (property.getIsDisableListResourceId() == 0)) {
                    imList.add(property);
                }
            }

        }
        mAots = imList.toArray(new AlwaysOnTopInfo[imList.size()]);

        // Pages are the full pages plus one for any remainder: 12 entries give 2 + 1 = 3, 10 give
        // 2 and 0 give 0.
        int each_page_items = AOT_ITEMS_PER_PAGE;
        int page_num = mAots.length/each_page_items;
        int remain_num = mAots.length % each_page_items;

        AOT_ITEM_PAGES = page_num + ((remain_num == 0) ? 0 : 1);
    }

    /**
     * Sets up the two shortcut buttons, then creates and places the entry items. Focus ids are
     * handed out in order from 0: each visible shortcut takes the next one and each hidden
     * shortcut lowers ITEM_START_ID, so the first item's id equals ITEM_START_ID. With both
     * shortcuts visible they get 0 and 1 and the items start at 2; with only the second one
     * visible it gets 0 and the items start at 1.
     */
    public void rearrangeAotItems() {
        int nCursor;
        int N = mAots.length;
        int focus_index = 0;
        boolean allSpecialAppIsSecure = false;
        ITEM_START_ID = 2;

        if(mAotmService == null){
            Slog.w(TAG, "rearrangeAotItems(): mAotmService is Not initialized !!! ");
        } else {
            LinearLayout aot_special_app = (LinearLayout) mWindow.getDecorView().findViewById(R.id.special_app);
            TextView textAction = (TextView) mWindow.getDecorView().findViewById(R.id.aot_text_action);

            // The text action button is kept unless its package is secret, and it requests focus
            // first.
            if (!isSecureApp("com.almero.app.textaction")) {
                textAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synchronized (mAotmService.mAlwaysOnTopMap) {
                            Intent intent = new Intent("com.almero.action.TEXT_ACTION.QUICK_LAUNCHER");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, "Text Action fail:"+e);
                            }
                            if(mAotmService != null) mAotmService.hideAlwaysOnTopMenu();
                        }
                    }
                });
                textAction.setId(focus_index++);
                textAction.setNextFocusUpId(0);
                textAction.setNextFocusLeftId(0);
                textAction.setFocusable(true);
                textAction.requestFocus();
            } else {
                // A hidden button keeps its place in the layout but shows nothing.
                // allSpecialAppIsSecure is set here and cleared below if the second button stays
                // visible, so it ends true only when both buttons are hidden.
                ITEM_START_ID--;
                textAction.setText("");
                textAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                textAction.setVisibility(View.INVISIBLE);
                allSpecialAppIsSecure = true;
            }

            TextView smartVoice = (TextView) mWindow.getDecorView().findViewById(R.id.aot_smart_voice);

            // The second shortcut launches its package's main activity and is kept unless that
            // package is secret.
            if (!isSecureApp("com.vlingo.odyssey")) {
                allSpecialAppIsSecure = false;
                smartVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synchronized (mAotmService.mAlwaysOnTopMap) {
                            Intent intent = new Intent();
                            intent.setPackage("com.vlingo.odyssey");
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, "Smart Voice fail:"+e);
                            }
                            if(mAotmService != null) mAotmService.hideAlwaysOnTopMenu();
                        }
                    }
                });
                smartVoice.setId(focus_index++);
                smartVoice.setNextFocusUpId(0);
                smartVoice.setNextFocusRightId(focus_index - 1);
                smartVoice.setFocusable(true);
            } else {
                ITEM_START_ID--;
                textAction.setNextFocusLeftId(0);
                smartVoice.setText("");
                smartVoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                smartVoice.setVisibility(View.INVISIBLE);
            }

            // Moving focus down from either button goes to the first item.
            textAction.setNextFocusDownId(ITEM_START_ID);
            smartVoice.setNextFocusDownId(ITEM_START_ID);

            // When both shortcuts are hidden, their whole row is removed from the layout.
            if (allSpecialAppIsSecure && aot_special_app != null) {
                aot_special_app.setVisibility(View.GONE);
            }

            // With no entries, down focus goes nowhere (-1). If both shortcuts are also hidden,
            // the menu is flagged empty and will not show; otherwise the mini-app area is hidden
            // and only the shortcuts remain.
            if (N == 0) {
                textAction.setNextFocusDownId(-1);
                smartVoice.setNextFocusDownId(-1);
                if (allSpecialAppIsSecure) {
                    mIsEmptyItem = true;
                    Toast.makeText(mContext, R.string.aot_empty_app_warring, Toast.LENGTH_SHORT).show();
                } else {
                    mIsEmptyItem = false;
                    FrameLayout miniLayout = (FrameLayout) mWindow.getDecorView().findViewById(R.id.mini_app);
                    miniLayout.setVisibility(View.GONE);
                }
            } else {
                mIsEmptyItem = false;

                // Items are created only when no order exists yet, which is the case after
                // initView has made fresh maps.
                if (mAotOrder.size() == 0) {
                    for (nCursor = 0; nCursor < N; nCursor++) {
                        AotItem itemView = new AotItem(mContext);
                        itemView.setId(focus_index++);
                        itemView.setNextFocusUpId(0);
                        // Down focus targets the last item's id. With ITEM_START_ID 2 and 7 items,
                        // the ids run from 2 to 8, and 2 - 1 + 7 = 8.
                        itemView.setNextFocusDownId(ITEM_START_ID - 1 + N);
                        itemView.setFocusable(true);

                        final int index = nCursor;
                        // Focus on slot 0, 1 or 4 of a page scrolls to that page, index / 5. Index
                        // 6 is slot 1 and scrolls to page 1, while index 7 is slot 2 and gets no
                        // listener.
                        int moveIndex = index % 5;
                        if (moveIndex == 0 || moveIndex == 1 || moveIndex == 4) {
                            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        mAotContainer.scrollToPage(index / 5);
                                    }
                                }
                            });
                        }

                        setTextAndResource(itemView, nCursor);
                        itemView.setOnClickListener(aotItemClickListener);
                        itemView.setOnLongClickListener(aotItemLongClickListener);
                        // The tag is the entry id, which makeAotItemOrder uses as the key when the
                        // order is saved.
                        itemView.setTag(mAots[nCursor].getId());
                        mAotHash.put(mAots[nCursor].getId(), itemView);
                        mAotOrder.put(mAots[nCursor].getId(), nCursor);
                    }
                }

                // Converts the icon width and margin from dp to px; a landscape display uses the
                // larger margin.
                float scaleFactor = mWindow.getDecorView().getResources().getDisplayMetrics().density;
                int childWidth = (int) (ICON_WIDTH * scaleFactor);
                int childMargin = (int) (MARGIN_SIZE * scaleFactor);
                int dsp_width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
                int dsp_h = mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;

                if (dsp_width > dsp_h) {
                    childMargin = (int) (LAND_MARGIN_SIZE * scaleFactor);
                }

                int nIndex;
                int curIndex = 0;
                AotItem sourceView;
                ViewGroup vg;

                // Items are placed in mAots order, which initDB took from the saved list: the
                // first 5 go to page one, the next 5 to page two and the rest to page three.
                for (nCursor = 0; nCursor < N; nCursor++){
                    sourceView = mAotHash.get(mAots[nCursor].getId());
                    if (sourceView == null) {
                        Log.w(TAG, "sourceView is null!!:" + curIndex);
                    } else {
                        nIndex = curIndex % AOT_ITEMS_PER_PAGE;
                        if (curIndex < AOT_ITEMS_PER_PAGE) {
                            vg = mFirstPage;
                        }else {
                            if (curIndex < 2 * AOT_ITEMS_PER_PAGE) {
                                vg = mSecondPage;
                            }else {
                                vg = mThirdPage;
                            }
                        }

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // nIndex is a remainder of 5, so every item gets the right margin.
                        if (nIndex < AOT_ITEMS_PER_PAGE)
                        {
                            lp.setMargins(0, 0, childMargin, 0);
                        }
                        sourceView.setPadding(0, 0, 0, 0);
                        if (vg != null) {
                            vg.addView(sourceView, nIndex, lp);
                        } else {
                            Log.e(TAG, "vg is null!!!");
                        }
                        curIndex++;
                     }
                }
            }
        }
    }
}
