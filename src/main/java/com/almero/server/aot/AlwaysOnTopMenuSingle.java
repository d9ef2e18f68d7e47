/*
 * Builds a bar window that offers two fixed shortcuts (text action and smart voice) and up to six
 * always-on-top app icons. The constructor inflates an empty bar through initWindow. The icons are
 * built by showAotListArea only after setWindowService supplies the manager service, whose
 * mAlwaysOnTopMap decides which entries appear, in the order of AlwaysOnTopIdList. A tap either
 * asks the service to start the entry, or shows a toast and asks the service to hide the menu.
 * Show and hide requests are posted to a Handler and carried out in handleMessage.
 */
package com.almero.server.aot;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Slog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.alwaysontop.AlwaysOnTopInfo;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Handler.Callback lets the Handler built in the constructor send the show and hide
 * messages back to handleMessage.
 */
public class AlwaysOnTopMenuSingle extends AlwaysOnTopMenu
implements Handler.Callback
{
    static final String TAG = "AlwaysOnTopMenuSingle";
    static final boolean DEBUG = false;
    /**
     * View ids 0 and 1 belong to the text action and smart voice views, so the icon at mAots index
     * i gets id i + 2. The click handler subtracts this value to find the entry again, and focus
     * links use the same numbering.
     */
    static final int ITEM_START_ID = 2;
    /**
     * These sizes are in dp and are multiplied by the display density before use. For example, at
     * density 2.0 ICON_WIDTH becomes 118 px and MARGIN_SIZE becomes 92 px.
     */
    static final int ICON_WIDTH = 59;
    static final int MARGIN_SIZE = 46;
    static final int BAR_HEIGHT = 258;
    static final int LAND_MARGIN_SIZE = 37;
    static final int LAND_BAR_HEIGHT = 186;
    static final int TABLE_ROW_PADDING = 2;

    private Window mWindow;
    /**
     * Only the landscape value is scaled by density. In portrait, START_MARGIN_SIZE is used
     * unchanged as a pixel left margin.
     */
    static final int START_MARGIN_SIZE = 91;
    static final int LAND_START_MARGIN_SIZE = 29;
    AlwaysOnTopManagerService mAotmService = null;
    /**
     * Null means the icons for the current bar are not built yet. Once built, index i holds the
     * entry shown by the icon with id i + ITEM_START_ID.
     */
    AlwaysOnTopInfo[] mAots = null;
    Window.Callback mWindowCallback;
    /**
     * Taken from the constructor and read when an icon is tapped. While it is true, taps only show
     * the on-the-phone toast.
     */
    boolean mIsCalling = false;
    Context mContext;

    static final int MSG_SHOW_AOT_MENU_WINDOW = 1010;
    static final int MSG_HIDE_AOT_MENU_WINDOW = 1020;

    final Handler mHandler;
    /**
     * Besides the null check, only its size is read, to centre the landscape icons. Which icons
     * appear comes from the service map.
     */
    final List<AlwaysOnTopInfo> mAotList;
    final PackageManager mPm;
    final AlwaysOnTopMenuSingle mAotMenuWindow;

    /**
     * The order of this array is the order of the icons, and index k picks the label and drawables
     * in the matching chain. Its length plus one is compared with the list size to choose the
     * landscape start margin.
     */
    static final String[] AlwaysOnTopIdList = {
        "com.almero.app.alwaysonMusic/.AlwaysOnTopMusic",
        "com.almero.app.tdmb/.DmbAotPlayer",
        "com.almero.app.movie/com.almero.app.video.aot.AOTVideoService",
        "com.almero.app.aotnotepad/.AOTSkyNotepad",
        "com.almero.app.aotdictionary/.AOTDictionary",
        "com.almero.app.minipen/.miniPen",
    };

    public AlwaysOnTopMenuSingle(Context context, int theme, List<AlwaysOnTopInfo> aotList, boolean aotCallStatus) {
        super(context, theme);
        mAotList = aotList;

        // With a null list, initWindow never runs, so mWindow stays null and setWindowService will
        // not build icons. mHandler is also left null.
        if( mAotList == null ){
            Slog.w(TAG, "AlwaysOnTopMenuSingle(): Always on top list is null");
            mAotMenuWindow = null;
            mHandler = null;
            mPm = null;
        }
        else {
            mAotMenuWindow = this;
            mContext = context;
            mPm = context.getPackageManager();
            mIsCalling = aotCallStatus;
            // The field initializer has already left mAotmService null here, so initWindow only
            // sets up the empty bar.
            initWindow();

            // Built without a Looper, the Handler is bound to the looper of the constructing
            // thread, so queued show and hide requests run there in the order they were posted.
            mHandler = new Handler(this);
        }
    }

    /**
     * Inflates the bar layout and sizes it to the full screen width. Because the content view is
     * replaced, it clears mAots so the icons are drawn again, but only if a service is already
     * set.
     */
    public void initWindow() {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View barView = l.inflate(com.android.internal.R.layout.aot_menu_bar, null, true);

        mWindow = getWindow();
        float density = mWindow.getDecorView().getResources().getDisplayMetrics().density;
        int wStart = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
        int hStart = (int)(BAR_HEIGHT * density); // default: portrait
        int dsp_width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
        int dsp_height = mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;

        // A wider-than-tall screen counts as landscape and uses the shorter bar. At density 2.0
        // the bar is 516 px high in portrait and 372 px in landscape.
        if(dsp_width > dsp_height){
            hStart = (int)(LAND_BAR_HEIGHT * density);
        }
        mWindow.setContentView(barView, new LinearLayout.LayoutParams(wStart, hStart));
        // The new bar is empty, so its icons are built again.
        mAots = null;
        if (mAotmService!= null) {
            showAotListArea();
        }
    }

    /**
     * Fills the menu once per bar and needs both mWindow and mAotmService. Landscape places the
     * icons in one LinearLayout row. Portrait splits them into table rows of three.
     */
    void showAotListArea() {
        // The list is built once per bar. Later calls, including the one from setWindowService, leave
        // the icons and their running/idle backgrounds as they were first drawn.
        if(mAots != null){
            Slog.i(TAG, "showAotListArea(): AOT List is Alerady loaded !!! ");
            return;
        }
        if(mAotmService == null){
            Slog.w(TAG, "showAotListArea(): mAotmService is Not initialized !!! ");
            return;
        }

        float density = mWindow.getDecorView().getResources().getDisplayMetrics().density;
        int wStart = (int)(ICON_WIDTH * density);
        int hStart = START_MARGIN_SIZE;
        int margin = (int)(MARGIN_SIZE * density);
        int dsp_width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
        int dsp_height = mWindow.getDecorView().getResources().getDisplayMetrics().heightPixels;
        boolean isLand = false;

        // In landscape, n is the size of mAotList. The n - 1 icons and n - 2 gaps are centred on
        // the screen. For example, at density 2.0 with width 1600 and n = 5: icons take 118 * 4 =
        // 472 and gaps take 74 * 3 = 222, so the start margin is (1600 - 694) / 2 = 453.
        if(dsp_width > dsp_height) {
            isLand = true;
            margin = (int)( LAND_MARGIN_SIZE * density );
            // check list count
            int list_count = mAotList.size();

            if(list_count != AlwaysOnTopIdList.length +1){
                int item_length = (int)( ICON_WIDTH * density) * (list_count -1);
                hStart =( dsp_width - (item_length +(margin * (list_count -2))))/ 2;
            }else{
                hStart = (int)(LAND_START_MARGIN_SIZE * density);
            }
        }

        final int idCount = AlwaysOnTopIdList.length;
        ArrayList<AlwaysOnTopInfo> imList = new ArrayList<AlwaysOnTopInfo>();

        // Text Action setting
        TextView textAction = (TextView) mWindow.getDecorView().findViewById(R.id.aot_text_action);
        // Each click handler locks the service map, so it does not run at the same time as other
        // code that locks that map. The handler then opens the target and hides the menu even if
        // the launch failed.
        textAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (mAotmService.mAlwaysOnTopMap) {
                    final Intent textActionManager = new Intent("com.almero.action.TEXT_ACTION");
                    // FLAG_ACTIVITY_NEW_TASK allows the launch from a context that is not an
                    // activity. A missing handler activity is only logged.
                    textActionManager.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    try {
                        mContext.startActivity(textActionManager);
                    } catch (ActivityNotFoundException ae) {
                        Slog.e(TAG, "Text Action fail:" + ae);
                    }

                    if (mAotmService != null) {
                        mAotmService.hideAlwaysOnTopMenu();
                    }
                }      //'synchronized' ends
            }
        });
        // The text action takes id 0 and the initial focus. Pressing down moves focus to the first
        // icon, id ITEM_START_ID.
        textAction.setId(0);
        textAction.setNextFocusUpId(0);
        textAction.setNextFocusLeftId(0);
        textAction.setNextFocusDownId(ITEM_START_ID);
        textAction.setFocusable(true);
        textAction.requestFocus();

        // Smart Voice setting
        TextView smartVoice = (TextView) mWindow.getDecorView().findViewById(R.id.aot_smart_voice);
        smartVoice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (mAotmService.mAlwaysOnTopMap) {
                    final Intent smartVoiceManager = new Intent();
                    smartVoiceManager.setPackage("com.vlingo.odyssey");
                    smartVoiceManager.setAction(Intent.ACTION_MAIN);
                    smartVoiceManager.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    try {
                        mContext.startActivity(smartVoiceManager);
                    } catch (ActivityNotFoundException ae) {
                        Slog.e(TAG, "Smart Voice fail:" + ae);
                    }

                    if (mAotmService != null) {
                        mAotmService.hideAlwaysOnTopMenu();
                    }
                }      // 'synchronized' ends
            }
        });
        smartVoice.setId(1);
        smartVoice.setNextFocusUpId(0);
        // Moving focus right from smart voice points to its own id 1, so focus stays on it.
        smartVoice.setNextFocusRightId(1);
        smartVoice.setNextFocusDownId(ITEM_START_ID);
        smartVoice.setFocusable(true);

        // get item values according from map
        for(int idx=0; idx < idCount; idx++){
            AlwaysOnTopInfo property = mAotmService.mAlwaysOnTopMap.get(AlwaysOnTopIdList[ idx ]);
            if (property != null && property.getIsDisableListResourceId() == 0) {
                imList.add(property);
            }
        }
        mAots = imList.toArray( new AlwaysOnTopInfo[imList.size()]);

        // get the aot_menu_list layout
        final int listCount = imList.size();
        final int switchLine = 3;
        LinearLayout menuView = null;
        TableLayout table_menuView = null;
        // Both rows are created in every orientation, but only the portrait table uses them. The
        // first row holds icons 0 to 2 and the second holds 3 to 5.
        TableRow tRow1 = new TableRow(mContext), tRow2 = new TableRow(mContext);

        if (isLand == true) {
            menuView = (LinearLayout)mWindow.getDecorView().findViewById(R.id.MenuLayout);
            menuView.removeAllViews();
            // Turning off motion event splitting keeps a multi-finger touch from reaching more
            // than one icon at once.
            menuView.setMotionEventSplittingEnabled(false);
        } else {
            table_menuView = (TableLayout)mWindow.getDecorView().findViewById(R.id.MenuLayout);
            table_menuView.removeAllViews();
            table_menuView.setMotionEventSplittingEnabled(false);
            tRow1.setMotionEventSplittingEnabled(false);
            tRow2.setMotionEventSplittingEnabled(false);
        }

        // setting for application icons
        for (int i=0; i < listCount; i++) {
            TextView item = new TextView(mContext);
            TableRow.LayoutParams table_lp = new TableRow.LayoutParams(wStart, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(wStart, ViewGroup.LayoutParams. WRAP_CONTENT);

            // landscape case
            if (isLand == true && (i == 0 || i < listCount - 1)) {
                if (i == 0) {
                    lp.setMargins( hStart, 0, margin, 0);
                } else {
                    lp.setMargins( 0, 0, margin, 0);
                }
            }

            // portrait case
            if (isLand == false && (i + 1) % switchLine != 0) {
                if ((i + 1) % switchLine == 1) {
                    table_lp.setMargins( hStart, 0, margin, 0);
                } else {
                    table_lp.setMargins( 0, 0, margin, 0);
                }
            }

            item.setId(i + ITEM_START_ID);
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            item.setClickable(true);
            item.setGravity(Gravity.TOP|Gravity.LEFT);
            item.setSingleLine();
            item.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            item.setPadding((int)(5 * density),(int)(13 * density),0,0);
            // Focus ids follow the id numbering: listCount + 1 is the last icon's id. In portrait,
            // i + 2 ± 3 is the icon directly below or above. For example, icon 1 (id 3) points
            // down to id 6, which is icon 4.
            if (isLand == true) {
                item.setNextFocusUpId(0);
                item.setNextFocusDownId(listCount + 1);
            } else {
                if (i + 1 <= switchLine) {
                    item.setNextFocusUpId(0);
                    item.setNextFocusDownId(i + 2 + switchLine);
                } else {
                    item.setNextFocusUpId(i + 2 - switchLine);
                    item.setNextFocusDownId(listCount + 1);
                }
            }
            item.setFocusable(true);

            // The label and background are chosen by matching the entry id against the fixed
            // array. The running or idle drawable reflects the service state at build time only.
            if(AlwaysOnTopIdList[0].equals(mAots[i].getId())){
                item.setText(R.string.aot_music);
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[0])){
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_music_running_old));
                }else{
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_music_old));
                }
            }
            else if(AlwaysOnTopIdList[1].equals(mAots[i].getId())){
                item.setText(R.string.aot_old_tdmb);
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[1])){
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_tdmb_running_old));
                }else{
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_tdmb_old));
                }
            }
            else if(AlwaysOnTopIdList[2].equals(mAots[i].getId())){
                item.setText(R.string.aot_video);
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[2])){
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_video_running_old));
                }else{
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_video_old));
                }
            }
            else if(AlwaysOnTopIdList[3].equals(mAots[i].getId())){
                item.setText(R.string.aot_old_note);
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[3])){
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_notepad_running_old));
                }else{
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_notepad_old));
                }
            }
            else if(AlwaysOnTopIdList[4].equals(mAots[i].getId())){
                item.setText(R.string.aot_dic);
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[4])){
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_dic_running_old));
                }else{
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_dic_old));
                }
            }
            else if(AlwaysOnTopIdList[5].equals(mAots[i].getId())){
                item.setText(R.string.aot_old_pen);
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[5])){
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_pen_running_old));
                }else{
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.aot_icon_pen_old));
                }
            }

            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    synchronized (mAotmService.mAlwaysOnTopMap) {
                        // Turning the view id back into an mAots index and checking its range
                        // keeps the shortcut views (ids 0 and 1) from reaching the array.
                        final int viewID = v.getId()-ITEM_START_ID;
                        if(viewID >= 0 && (mAots != null && mAots.length > viewID )){

                            if( mIsCalling == true){
                                Toast.makeText(mContext, R.string.aot_on_the_phone, Toast.LENGTH_LONG).show();
                                if (mAotmService != null) {
                                    mAotmService.hideAlwaysOnTopMenu();
                                }
                            }else{
                                AlwaysOnTopInfo aotInfo = mAots[viewID];
                                TextView item = (TextView) v;
                                // The toast fills the disabled-app message with the icon's label.
                                // The menu is then hidden, whereas a successful start below leaves
                                // hiding to the service.
                                if (aotInfo.getEnabled() == false) {
                                    String m = String.format(mContext.getResources().getString(R.string.aot_app_disable),item.getText());
                                    Toast.makeText(mContext, m, Toast.LENGTH_LONG).show();
                                    if (mAotmService != null) {
                                        mAotmService.hideAlwaysOnTopMenu();
                                    }
                                }else if(aotInfo!= null && mAotmService != null){
                                    mAotmService.startAlwaysOnTopEx(aotInfo.getId(), null);
                                }
                            }
                        }
                    }      // 'synchronized' ends
                }
            });

            if (isLand == true) { //set landsacpe UI
                menuView.addView(item, i, lp);
            } else {
                if (i + 1 <= switchLine) {
                    tRow1.addView(item, table_lp);
                } else {
                    tRow2.addView(item, table_lp);
                }

                // This adds each row to the table once it is complete. Row one is added at the
                // third icon, or at the last icon when there are three or fewer. Row two is added
                // at the sixth icon, or at the last icon otherwise. For example, with five icons:
                // i = 2 adds row one and the spacer, and i = 4 adds row two.
                if( !(i + 1 == switchLine || (listCount <= switchLine && i == listCount -1))
                        && (i + 1 == 6 || i == listCount -1)) {
                    TableLayout.LayoutParams tl_lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    table_menuView.addView(tRow2, tl_lp);
                }else if(i + 1 == switchLine || (listCount <= switchLine && i == listCount -1)){
                    TableLayout.LayoutParams tl_lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    table_menuView.addView(tRow1, tl_lp);

                    // should add padding space under the icons.
                    View paddingLayout = new View(mContext);
                    // The spacer under the first row is TABLE_ROW_PADDING dp high, for example 4
                    // px at density 2.0.
                    paddingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(TABLE_ROW_PADDING * density)));
                    table_menuView.addView(paddingLayout);
                }
            }
        }// for ends
    }

    /**
     * Builds the icons right away when the bar exists but has no icons yet. If mAots is already
     * set, the new service is stored but the icons stay as drawn.
     */
    public void setWindowService(AlwaysOnTopManagerService sv) {
        mAotmService = sv;
        if (mAots == null && mWindow != null) {
            showAotListArea();
        }
    }

    public void setWindowCallback(Window.Callback cb) {
        mWindowCallback = cb;
    }

    public void dismiss() {
        super.dismiss();
    }

    public void show() {
        super.show();
    }

    public void hide() {
        super.hide();
    }

    /**
     * Only queues the request, so the window appears later on the handler's thread. The method
     * returns true as soon as the message is queued.
     */
    public boolean showAotMenuWindow() {
        mHandler.sendEmptyMessage(MSG_SHOW_AOT_MENU_WINDOW);
        return true;
    }

    public void hideAotMenuWindow() {
        mHandler.sendEmptyMessage(MSG_HIDE_AOT_MENU_WINDOW);
    }

    /**
     * Returning false for other codes lets the Handler pass them on to its own handleMessage.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SHOW_AOT_MENU_WINDOW:
            show();
            return true;
        case MSG_HIDE_AOT_MENU_WINDOW:
            hide();
            return true;
        }
        return false;
    }
}
