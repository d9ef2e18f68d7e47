/*
 * Draws a six-hour slice of the current day as a custom View: an all-day strip on top, hour labels
 * and grid lines, timed events placed in the grid, a line at the current time, and a guide
 * sentence naming the next event. init reads resources, snapshots the time and builds the hour
 * labels. It then either sets secret mode, from a system property and a content-provider query, or
 * starts a background load whose callback sorts the results into today, tomorrow and day-after
 * lists and invalidates. onDraw shows loading text until that callback has run; after that it
 * resizes this view and its parent and draws the strip, grid and guide, hours, events and time
 * line in that order. mAllDayAreaHeight, set while drawing the strip, offsets every later y
 * position, and refresh repeats init.
 */
package com.almero.app.today.dailyview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.CalendarContract.Attendees;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.almero.app.today.R;
import com.almero.app.today.StickerInfo;
import com.almero.app.today.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class DailyView extends View {
    private static String TAG = "DailyView";
    private static boolean DEBUG = false;
    
	/**
	 * Timed (not drawn-as-all-day) events from the main load; Event.computePositions runs over
	 * this list and drawEvents draws each one into the hour grid.
	 */
	private ArrayList<Event> mEvents = new ArrayList<Event>();
	/**
	 * All-day events whose startDay..endDay range includes today's Julian day; its size sets how
	 * many all-day rows are drawn and how tall the view and its parent become.
	 */
	private ArrayList<Event> mAllDayEvents = new ArrayList<Event>();
	/**
	 * Every event of the today load, split below into all-day and timed sublists; the guide text
	 * prefers the first timed one.
	 */
	private ArrayList<Event> mTodayEvents = new ArrayList<Event>();
	private ArrayList<Event> mTodayAllDayEvents = new ArrayList<Event>();
	private ArrayList<Event> mTodayNotAllDayEvents = new ArrayList<Event>();
	/**
	 * Timed tomorrow events plus the all-day ones that begin tomorrow or later; an all-day event
	 * already running today stays out of this list though it still lands in mTomorrowAllDayEvents.
	 */
	private ArrayList<Event> mTomorrowEvents = new ArrayList<Event>();
	private ArrayList<Event> mTomorrowAllDayEvents = new ArrayList<Event>();
	private ArrayList<Event> mTomorrowNotAllDayEvents = new ArrayList<Event>();
	/**
	 * Day-after-tomorrow events, kept whole and split like the today lists; read for the guide
	 * text and for deciding whether the hour grid is drawn.
	 */
	private ArrayList<Event> mAfterTomorrowEvents = new ArrayList<Event>();
	private ArrayList<Event> mAfterTomorrowAllDayEvents = new ArrayList<Event>();
	private ArrayList<Event> mAfterTomorrowNotAllDayEvents = new ArrayList<Event>();
	
	/**
	 * False until the loader's onPostExecuted runs; while false, onDraw paints only the loading
	 * text.
	 */
	private boolean mIsQueryCompleted = false;
	/**
	 * Set by init when the secret-mode check passes; once set, onDraw paints only the icon and
	 * message and never the grid.
	 */
	private boolean mIsSecretApp = false;

    /**
     * Pixel height of the all-day strip, added to mDailyViewStartY to get the top of the hour grid
     * for grid, hour, event and time-line drawing. Only drawAllDayArea assigns it, and that runs
     * only when all-day events exist.
     */
    private int mAllDayAreaHeight;
    /**
     * Pixel height of one hour row; the grid, hour labels, event shift, time-line y and minimum
     * event duration all scale from it.
     */
    private int mCellHeight;

	/**
	 * These static fields are shared by every DailyView instance and are overwritten by each init
	 * call, so the resources read by the most recent init apply to all instances.
	 */
	private static int mDailyViewStartY;
	private static int mCalendarViewLeftRightMargin;
	private static int mGridLineColor;
	private static int mHourTextColor;
	private static int mEventTextColor;
	private static int mSecretAppLayoutTextColor;
	private static int mNextEventGuideTextColor;
	private static int mNoEventTextColor;
	private String mAmString;
	private String mPmString;
    private int mHoursWidth;
    private static float mHoursTextSize;
    private static float mEventTextSize;
    static final int MINUTES_PER_DAY = 360;
    /**
     * Used by drawCurrentTimeLine to turn the current minute into a fraction of one row.
     */
    static final int MINUTES_PER_HOUR = 60;
	private Time mTime;
	/**
	 * Set in onSizeChanged to the view width minus one margin, so it serves as the right-edge x of
	 * lines rather than as a width. (mViewWidth + mCalendarViewLeftRightMargin) / 2 therefore
	 * equals half the real width: for w = 1080 and a 24 px margin, mViewWidth is 1056 and the
	 * centre x is 540.
	 */
	private int mViewWidth;
	
	private Bitmap mNoEventLayoutBackgroundBitmap;
	private Bitmap mSecretAppLayoutIconBitmap;
	
    /**
     * Negative ids mark items that are not ordinary calendar rows; getEventLayout draws their
     * titles without bold and, for to-dos, strips the text up to the first '.'.
     */
    public static final long CUSTOM_EVENT_ID_CONTACT = -3;
    public static final long CUSTOM_EVENT_ID_TO_DO = -6;
	
	/**
	 * Per-event text layouts indexed like the list being drawn; drawAllDayArea and drawEvents each
	 * allocate a fresh array, so a layout is reused only within one of those calls.
	 */
	private StaticLayout[] mLayouts = null;
	
    /**
     * Row height of one all-day event in raw pixels, not scaled by density; the all-day strip uses
     * it for up to four rows.
     */
    private int mAlldayEventRectHeight;
    
    private static final int TOKEN_DISPLAY_RANGE = 1 << 0;
    private static final int TOKEN_AFTER_TOMORROW = 1 << 3;
    private static final int TOKEN_TODAY = 1 << 1;
    private static final int TOKEN_TOMORROW = 1 << 2;
	
	/**
	 * Six hour labels in 12-hour form without AM/PM, built in init from the current hour;
	 * drawHours adds the suffix where needed.
	 */
	private static String[] mHourStrs;
	/**
	 * Number of hour rows shown; the grid draws one more line than this to close the last row.
	 */
	private static int DAILY_VIEW_HOUR_RANGE = 6;
	private static int HOURS_LEFT_MARGIN = 2;
	private static int HOURS_RIGHT_MARGIN = 4;
	private static int HOURS_MARGIN = HOURS_LEFT_MARGIN + HOURS_RIGHT_MARGIN;
	private static int MIN_HOURS_WIDTH = 96;
	private static int EVENT_RECT_STROKE_WIDTH = 2;
	private static int EVENT_RECT_TOP_MARGIN = 1;
	private static int EVENT_RECT_LEFT_MARGIN = 1;
	private static int EVENT_RECT_RIGHT_MARGIN = 1;
	private static int EVENT_RECT_BOTTOM_MARGIN = 1;
	
	/**
	 * Minimum drawn height of a timed event in pixels; init converts it to a minimum duration for
	 * Event.computePositions and hands it to EventGeometry.
	 */
	private static float MIN_EVENT_HEIGHT = 24.0f;
    /**
     * Character budget shared by title and location: the title may take up to 499 characters and
     * the location gets whatever is left after the title and its separator space.
     */
    private static final int MAX_EVENT_TEXT_LEN = 500;
    private EventGeometry mEventGeometry;
    /**
     * Endpoint buffer for Canvas.drawLines: four floats (x0, y0, x1, y1) per line, sized in init
     * for seven lines.
     */
    private float[] mLines;
	private static int ALL_DAY_EVENT_MARGIN = 1;
	
	/**
	 * Context used for resources, dp conversion, the loader, content queries and starting the
	 * calendar activity.
	 */
	Context mContext;

    /**
     * Only a Context constructor is provided, so the view is created in code; layout inflation
     * requires a (Context, AttributeSet) constructor.
     */
    public DailyView(Context context) {
        super(context);
        
        if(DEBUG) Log.d(TAG, "DailyView() is called!!!");
        
        // Stored before init because init reads mContext for dp conversion, the secret-app query
        // and the loader.
        mContext = context;
        
        init();
    }
    
    /**
     * Reads resources, fixes the time snapshot and hour labels, then either flags secret mode or
     * starts the asynchronous load; refresh calls it again to rebuild everything. The
     * EventGeometry at the end is created after the load has been started.
     */
    private void init() {
        if(DEBUG) Log.d(TAG, "init() is called!!!");
        
        mAlldayEventRectHeight = 50;
        mCellHeight = getResources().getDimensionPixelSize(R.dimen.daily_view_cell_height);
        
        mDailyViewStartY = getResources().getDimensionPixelSize(R.dimen.daily_view_top_margin);
        mCalendarViewLeftRightMargin = getResources().getDimensionPixelSize(R.dimen.daily_view_left_right_margin);
        mGridLineColor = getResources().getColor(R.color.daily_view_grid_line_color);
        mHourTextColor = getResources().getColor(R.color.daily_view_hour_text_color);
        mEventTextColor = getResources().getColor(R.color.daily_view_event_text_color);
        mNextEventGuideTextColor = getResources().getColor(R.color.daily_view_next_event_guide_text_color);
        mSecretAppLayoutTextColor = getResources().getColor(R.color.daily_view_secret_app_layout_text_color);
        mNoEventTextColor = getResources().getColor(R.color.daily_view_no_event_text_color);
        mAmString = "AM";
        mPmString = "PM";
        // The hour label column is 30 dp wide; event boxes and the time line start to its right.
        mHoursWidth = Utils.convertDpToPixelInt(mContext, 30);
        mHoursTextSize = getResources().getDimensionPixelSize(R.dimen.daily_view_hours_text_size);
        mEventTextSize = getResources().getDimensionPixelSize(R.dimen.daily_view_event_text_size);
        // A new array on each call; because mHourStrs is static, all instances see the labels from
        // the most recent init.
        mHourStrs = new String[DAILY_VIEW_HOUR_RANGE];
        
        // Snapshot of the current time; hour labels, event shift and time-line position all use it
        // until init runs again, so the display does not advance by itself.
        mTime = new Time();
        mTime.timezone = Time.getCurrentTimezone();
        mTime.setToNow();
        
        // First label of the six rows in 12-hour numbers, usually one hour before now: at 10:xx it
        // is 9 and the labels read 9, 10, 11, 12, 1, 2.
        int startHourTime;
        
        // From 20:00 on, the shown range stays fixed at 6 PM to 11 PM
        if(mTime.hour <= 23 && mTime.hour + 5 > 24) {
            startHourTime = 6;
        } else {
            // At midnight the range starts at 11, the previous evening, giving 11, 12, 1, 2, 3, 4.
            if(mTime.hour == 0) {
                startHourTime = 11;
            } else {
                // From 14:00 subtract 12 and one more hour, e.g. 15:xx gives 2 and labels 2
                // through 7.
                if (mTime.hour > 13) {
                    startHourTime = mTime.hour - 12 - 1;
                } else {
                    // For 1:00 to 13:59 the previous hour is used directly; at 1:xx that is 0,
                    // shown as 12, and at 13:xx it is 12.
                    startHourTime = mTime.hour - 1;
                    if(startHourTime == 0) {
                        startHourTime = 12;
                    }
                }
            }
        }
        
        // Values above 12 wrap back by 12, e.g. start 11 gives 11, 12, 1, 2, 3, 4.
        for(int i = 0; i < DAILY_VIEW_HOUR_RANGE; i++) {
            String hourText;
            
            if(startHourTime + i <= 12) {
                hourText = Integer.toString(startHourTime + i);
            } else {
                hourText = Integer.toString(startHourTime + i - 12);
            }
            
            mHourStrs[i] = hourText;
        }
        
        // 7 lines × 4 coordinates = 28 floats, matching the inclusive loop in drawGridBackground.
        mLines = new float[4 * DAILY_VIEW_HOUR_RANGE + 4];
        
        // True when the secret-mode system property is non-zero; which property is read depends on
        // whether Build.MODEL contains the digits 890.
        boolean isRegister = false;
        
        if(Build.MODEL.toString().contains("890")) {
            isRegister = SystemProperties.getInt("persist.vega.secretmode", 0) == 0 ? false : true;
        } else {
            isRegister = SystemProperties.getInt("persist.sky.kg.secretmode", 0) == 0 ? false : true;
        }
        
        // The loader is not started in secret mode, so mIsQueryCompleted keeps its value; onDraw
        // checks mIsSecretApp first, so that flag is not consulted in this mode.
        if(!isRegister && isSecretApp()) {
            mIsSecretApp = true;
        } else {
            // Fresh lists handed to loadEventsInBackground; the callback below reads these same
            // objects, so whatever the loader has put into them by the time onPostExecuted runs is
            // what gets sorted.
            ArrayList<Event> events = new ArrayList<Event>();
            ArrayList<Event> allDayEvents = new ArrayList<Event>();
            ArrayList<Event> todayEvents = new ArrayList<Event>();
            ArrayList<Event> tomorrowEvents = new ArrayList<Event>();
            ArrayList<Event> afterTomorrowEvents = new ArrayList<Event>();
            NewEventLoader loader = new NewEventLoader(mContext, new NewEventLoader.NewEventLoadCallback() {
                
                @Override
                public void onPreExecuted() {
                    // Marks a load in progress so a redraw meanwhile shows the loading text.
                    mIsQueryCompleted = false;
                }
                
                @Override
                public void onPostExecuted() {
                    mIsQueryCompleted = true;
                    
                    // Every member list is cleared before refilling so a repeated load after
                    // refresh does not keep stale or duplicated events.
                    mEvents.clear();
                    mAllDayEvents.clear();
                    mTodayEvents.clear();
                    mTodayAllDayEvents.clear();
                    mTodayNotAllDayEvents.clear();
                    mTomorrowEvents.clear();
                    mTomorrowAllDayEvents.clear();
                    mTomorrowNotAllDayEvents.clear();
                    mAfterTomorrowEvents.clear();
                    mAfterTomorrowAllDayEvents.clear();
                    mAfterTomorrowNotAllDayEvents.clear();
                    
                    // Only timed events of the main load are kept; all-day ones there are ignored
                    // and come from the separate all-day list instead.
                    for(Event event : events) {
                        if(!event.drawAsAllday()) {
                            mEvents.add(event);
                        }
                    }
                    
                    // Julian day of today's midnight; normalize(true) ignores daylight saving
                    // during the conversion, and gmtoff keeps the day in local time.
                    Time time = new Time();
                    time.set(System.currentTimeMillis());
                    time.hour = 0;
                    time.minute = 0;
                    time.second = 0;
                    int todayJulianDay = Time.getJulianDay(time.normalize(true), time.gmtoff);
                    
                    for (Event e : allDayEvents) {
                        if (e.drawAsAllday()) {
                            // Keeps all-day events whose span includes today: with today = 100, an
                            // event from 99 to 101 passes (-1 <= 0 and 1 >= 0), one from 101 to
                            // 102 does not.
                            if (e.startDay - todayJulianDay <= 0 && e.endDay - todayJulianDay >= 0) {
                                mAllDayEvents.add(e);
                            }
                        }
                    }
                    
                    // Today's events are taken whole and also split by drawAsAllday.
                    for(Event event : todayEvents) {
                        mTodayEvents.add(event);
                        if(event.drawAsAllday()) {
                            mTodayAllDayEvents.add(event);
                        } else {
                            mTodayNotAllDayEvents.add(event);
                        }
                    }
                    
                    // Resets time from midnight back to now before computing tomorrow's Julian
                    // day.
                    time.set(System.currentTimeMillis());
                    for(Event event : tomorrowEvents) {
                        if(event.drawAsAllday()) {
                            // Tomorrow's Julian day from the current millis, using the snapshot's
                            // gmtoff.
                            int tomorrowJulianDay = Time.getJulianDay(time.toMillis(false), mTime.gmtoff) + 1;
                            // With startDay <= endDay these four cases together mean the event
                            // starts tomorrow or later. With tomorrow = 101, an all-day event from
                            // 100 to 101 fails every case and is skipped here, while one from 101
                            // to 103 matches the last case.
                            if((tomorrowJulianDay < event.startDay && tomorrowJulianDay == event.endDay) ||
                                    (tomorrowJulianDay < event.startDay && tomorrowJulianDay < event.endDay) ||
                                    (tomorrowJulianDay == event.startDay && tomorrowJulianDay == event.endDay) ||
                                    (tomorrowJulianDay == event.startDay && tomorrowJulianDay < event.endDay)) {
                                mTomorrowEvents.add(event);
                            }
                            // Added regardless of the start check, so this list can hold all-day
                            // events absent from mTomorrowEvents; drawGridBackground reads it only
                            // after finding mTomorrowEvents non-empty.
                            mTomorrowAllDayEvents.add(event);
                        } else {
                            mTomorrowEvents.add(event);
                            mTomorrowNotAllDayEvents.add(event);
                        }
                    }
                    
                    for(Event event : afterTomorrowEvents) {
                        mAfterTomorrowEvents.add(event);
                        if(event.drawAsAllday()) {
                            mAfterTomorrowAllDayEvents.add(event);
                        } else {
                            mAfterTomorrowNotAllDayEvents.add(event);
                        }
                    }
                    
                    // Converts MIN_EVENT_HEIGHT pixels to milliseconds at mCellHeight / 60 pixels
                    // per minute. With a 120 px cell that is 2 px per minute, so 24 px becomes 12
                    // minutes, 720000 ms.
                    final long MILLIS_PER_MIN = 1000 * 60;
                    final long minDuration = (long)(MIN_EVENT_HEIGHT * MILLIS_PER_MIN /
                            (mCellHeight / 60f));
                
                    // Position computation runs on mEvents only; the all-day and later-day lists
                    // are never passed to it.
                    Event.computePositions(mEvents, minDuration);
                
                    // Requests onDraw now that mIsQueryCompleted is true and the lists are filled.
                    invalidate();
                }
            });
            loader.loadEventsInBackground(events, allDayEvents, todayEvents, tomorrowEvents, afterTomorrowEvents);
        }
        
        // Geometry that drawEvents uses to place each timed event, given the same minimum height
        // and the hour row height.
        mEventGeometry = new EventGeometry();
        mEventGeometry.setMinEventHeight(MIN_EVENT_HEIGHT);
        mEventGeometry.setHourHeight(mCellHeight);
    }
    
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the right-edge x used by every draw call: the full width less one margin.
        mViewWidth = w - mCalendarViewLeftRightMargin;
    }
    
    /**
     * Chooses one of three screens: secret mode, loading, or the loaded day. Besides painting, it
     * changes the layout height of the view and its parent; setLayoutParams requests a new layout,
     * which leads to another draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(DEBUG) Log.d(TAG, "onDraw() is called!!!");
        
        // The add button is looked up in the grandparent, which must be a LinearLayout, as must
        // the direct parent; any other container makes these casts fail.
        ImageButton scheduleAddButton = (ImageButton)((LinearLayout)(getParent().getParent())).findViewById(R.id.schdule_add_button);
        
        if(mIsSecretApp) {
            // In secret mode the add button is hidden and the schedule area stops responding to
            // clicks.
            scheduleAddButton.setVisibility(View.GONE);
            setScheduleAreaClickListener(false);
            ViewGroup.LayoutParams params = getLayoutParams();
            LinearLayout parent = (LinearLayout)this.getParent();
            ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
            // The parent is set to 192 dp tall; the icon and text are then centred using the
            // parent's current height.
            parentParams.height = Utils.convertDpToPixelInt(mContext, 192);
            parent.setLayoutParams(parentParams);
            this.setLayoutParams(params);
            Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.today_ic_secret_01);
            // The icon is decoded and scaled to 50 × 25 dp on each draw.
            mSecretAppLayoutIconBitmap = Bitmap.createScaledBitmap(tempBitmap, Utils.convertDpToPixelInt(mContext, 50), Utils.convertDpToPixelInt(mContext, 25), true);
            // x is the centre less half the icon width; y puts the icon's centre 25 dp above the
            // parent's vertical middle.
            canvas.drawBitmap(mSecretAppLayoutIconBitmap, (mViewWidth + mCalendarViewLeftRightMargin) / 2 - Utils.convertDpToPixelInt(mContext, 50) / 2, parent.getHeight() / 2 - Utils.convertDpToPixelInt(mContext, 25) / 2 - Utils.convertDpToPixelInt(mContext, 25), null);
            Paint secretAppTextPaint = new Paint();
            secretAppTextPaint.setColor(mSecretAppLayoutTextColor);
            secretAppTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.daily_view_secret_app_layout_text_size));
            secretAppTextPaint.setTextAlign(Align.CENTER);
            secretAppTextPaint.setAntiAlias(true);
            // The text baseline sits half the icon height below the middle, under the icon.
            canvas.drawText(mContext.getString(R.string.daily_view_secret_app_message), (mViewWidth + mCalendarViewLeftRightMargin) / 2, parent.getHeight() / 2 + Utils.convertDpToPixelInt(mContext, 25) / 2, secretAppTextPaint);
        } else {
            scheduleAddButton.setVisibility(View.VISIBLE);
            
            Paint p = new Paint();
            Rect r = new Rect();
            
            if(mIsQueryCompleted) {
                if(mAllDayEvents.size() > 0) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    LinearLayout parent = (LinearLayout)this.getParent();
                    ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
                    // Parent and view become 183 dp plus one all-day row per event, capped at four
                    // rows (three events and the +N line). Five all-day events give 183 dp + 200
                    // px.
                    if(mAllDayEvents.size() <= 3) {
                        parentParams.height = Utils.convertDpToPixelInt(mContext, 183) + mAlldayEventRectHeight * mAllDayEvents.size();
                        params.height = Utils.convertDpToPixelInt(mContext, 183) + mAlldayEventRectHeight * mAllDayEvents.size();
                    } else {
                        parentParams.height = Utils.convertDpToPixelInt(mContext, 183) + mAlldayEventRectHeight * 4;
                        params.height = Utils.convertDpToPixelInt(mContext, 183) + mAlldayEventRectHeight * 4;
                    }
                    parent.setLayoutParams(parentParams);
                    this.setLayoutParams(params);
                    // Runs before drawGridBackground because it sets mAllDayAreaHeight, which
                    // pushes the grid below the strip.
                    drawAllDayArea(r, canvas, p);
                }
    
                // Drawn whenever loading is done; it also shows the no-event layout and the
                // next-event guide and resizes the view.
                drawGridBackground(r, canvas, p);
                
                Paint nextEventGuideTextPaint = new Paint();
                nextEventGuideTextPaint.setColor(mNextEventGuideTextColor);
                nextEventGuideTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.daily_view_next_event_guide_text_size));
                nextEventGuideTextPaint.setTextAlign(Align.CENTER);
                nextEventGuideTextPaint.setAntiAlias(true);
                
                // Nothing more is drawn when all five lists are empty; drawGridBackground has
                // already painted the no-event layout for that case.
                if(!(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 && mTomorrowEvents.size() == 0 && mAfterTomorrowEvents.size() == 0)) {
                    // Hours, events and the time line are drawn unless today has nothing and only
                    // tomorrow or the day after have events.
                    if(!(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 && (mTomorrowEvents.size() > 0 || mAfterTomorrowEvents.size() > 0))) {
                        drawHours(r, canvas, p);
                        // Today's Julian day from the snapshot is the date handed to the geometry.
                        drawEvents(Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff), 0, canvas, p);
                        drawCurrentTimeLine(r, canvas, p);
                    }
                    else {
                        // Message baselines sit at cell*6/2, three rows down, and cell*6/3*2, four
                        // rows down; with a 120 px cell that is y = 360 and 480. The integer
                        // arithmetic runs left to right.
                        canvas.drawText(mContext.getString(R.string.daily_view_today_no_event_message), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mCellHeight * DAILY_VIEW_HOUR_RANGE / 2, nextEventGuideTextPaint);
                        if(mTomorrowEvents.size() > 0) {
                            canvas.drawText(mContext.getString(R.string.daily_view_tomorrow_event_guide_message, mTomorrowEvents.size()), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mCellHeight * DAILY_VIEW_HOUR_RANGE / 3 * 2, nextEventGuideTextPaint);
                        }
                    }
                }
            } else {
                // Shown until onPostExecuted sets mIsQueryCompleted.
                drawLoadingView(r, canvas, p);
            }
        }   
    }
    
    /**
     * Returns the widest measured string rounded half up, but never less than currentMax; an empty
     * array gives max(0, currentMax).
     */
    private int computeMaxStringWidth(int currentMax, String[] strings, Paint p) {
        float maxWidthF = 0.0f;
        
        int len = strings.length;
        for(int i = 0; i < len; i++) {
            float width = p.measureText(strings[i]);
            maxWidthF = Math.max(width, maxWidthF);
        }
        // Adding 0.5 before the int cast rounds positive widths to nearest: 40.5 becomes 41, 40.4
        // becomes 40.
        int maxWidth = (int)(maxWidthF + 0.5);
        if(maxWidth < currentMax) {
          maxWidth = currentMax;
        }
        return maxWidth;
    }
    
    /**
     * Draws a divider at the top, up to three all-day event boxes with sticker and text, and a +N
     * count when there are more. It also sets mAllDayAreaHeight, the offset the rest of the
     * drawing uses.
     */
    private void drawAllDayArea(Rect r, Canvas canvas, Paint p) {
        p.setColor(mGridLineColor);
        p.setAntiAlias(true);
        float y = mDailyViewStartY;
        canvas.drawLine(mCalendarViewLeftRightMargin, y, mViewWidth, y, p);
        
        // Three events or fewer take one row each; more take four rows, the last holding the count
        // text.
        if(mAllDayEvents.size() <= 3) {
            mAllDayAreaHeight = mAlldayEventRectHeight * mAllDayEvents.size();
        } else {
            mAllDayAreaHeight = mAlldayEventRectHeight * 3 + mAlldayEventRectHeight;
        }
        
        Time time = new Time();
        time.timezone = Time.getCurrentTimezone();
        time.setToNow();
        // First and last day are both today, so the clamping below limits each event to today.
        int firstJulianDay = Time.getJulianDay(time.toMillis(false), time.gmtoff);
        int lastJulianDay = firstJulianDay + 1 - 1;
        
        y = mDailyViewStartY;
        mLayouts = new StaticLayout[mAllDayEvents.size()];
        
        for(int i = 0; i < mAllDayEvents.size(); i++) {
            if(i < 3) {
                Event event = mAllDayEvents.get(i);
                
                int startDay = event.startDay;
                int endDay = event.endDay;
                
                if (startDay < firstJulianDay) {
                    startDay = firstJulianDay;
                }
                if (endDay > lastJulianDay) {
                    endDay = lastJulianDay;
                }
                
                int startIndex = startDay - firstJulianDay;
                final int endIndex = endDay - firstJulianDay;
                
                // Each box spans the event column with a 1 px gap: with mDailyViewStartY = 20 and
                // the 50 px row, the second event (i = 1) gets top 71 and bottom 120.
                event.left = mCalendarViewLeftRightMargin + mHoursWidth + ALL_DAY_EVENT_MARGIN;
                
                event.top = mAlldayEventRectHeight * i + y + ALL_DAY_EVENT_MARGIN;
                event.right = mViewWidth - ALL_DAY_EVENT_MARGIN;
                event.bottom = event.top + mAlldayEventRectHeight - ALL_DAY_EVENT_MARGIN;
                Paint eventTextPaint = new Paint();
                // Raw 27 px text, not scaled by density.
                eventTextPaint.setTextSize(27.0f);
                eventTextPaint.setTextAlign(Align.LEFT);
                eventTextPaint.setAntiAlias(true);
                // The same paint is passed as both rect and text paint, so the colour set by
                // drawEventRect is replaced when getEventLayout builds a new layout; drawEventRect
                // ends by resetting the style to FILL.
                Rect rf = drawEventRect(event, canvas, eventTextPaint, eventTextPaint, (int)event.top, (int)event.bottom);
                
                // drawSticker moves rf.left past the icon, so the text layout below is sized to
                // the narrower rect.
                drawSticker(canvas, event.sticker, rf);
                
                StaticLayout layout = getEventLayout(mLayouts, i, event, eventTextPaint, rf);
                drawEventText(layout, rf, canvas, rf.top, rf.bottom, false);
            }
        }
        
        // The overflow line tells how many all-day events are not drawn: five events give "+2",
        // with a unit string appended when the locale's country is KR.
        if(mAllDayEvents.size() > 3) {
            Paint allDayExtraCountTextPaint = new Paint();
            allDayExtraCountTextPaint.setColor(Color.parseColor("#000000"));
            allDayExtraCountTextPaint.setTextSize(30.0f);
            p.setTextAlign(Align.CENTER);
            p.setAntiAlias(true);
            String str = "+" + (mAllDayEvents.size() - 3);
            String country = mContext.getResources().getConfiguration().locale.getCountry();
            if(country.equals("KR")) {
                str += mContext.getResources().getString(R.string.daily_view_event_unit);
            }
            // Drawn from the start of the event column in the fourth row: 3 rows of 50 px plus 50
            // / 3 * 2 = 32 px, which is 182 px below mDailyViewStartY.
            canvas.drawText(str, mCalendarViewLeftRightMargin + mHoursWidth, mDailyViewStartY + mAlldayEventRectHeight * 3 + mAlldayEventRectHeight / 3 * 2, allDayExtraCountTextPaint);
        }
    }
    
    /**
     * Draws the event's sticker icon at the rect's top left and narrows the rect so text starts
     * after it. Nothing is drawn for a null sticker or for the one whose name matches StickerInfo
     * entry 0.
     */
    private void drawSticker(Canvas canvas, String sticker, Rect r) {
        if(sticker != null) {
            if(!TextUtils.equals(sticker, StickerInfo.getInstance().getName(0))) {
                Drawable stickerDraw = StickerInfo.getInstance().getDrawable(mContext, sticker, true);
                
                int w = 32;
                int h = 32;
                
                // The 32 px icon is drawn only when the rect is strictly wider and taller than 32
                // px; otherwise the rect is left untouched.
                if (r.left != r.right && r.top != r.bottom && (r.left + w < r.right) && (r.top + h < r.bottom)) {
                    int x = r.left + 12;
                    int y = r.top + 3;

                    stickerDraw.setBounds(x, y, x + w, y + h);
                    stickerDraw.draw(canvas);
                    
                    // The rect is changed in place; callers pass the same rect on to the text
                    // layout.
                    r.left = r.left + w;
                }
            }
        }
    }
    
    /**
     * Paints the event's box and returns its full rect, inset by the margins, for sticker and text
     * placement. The painted rect is limited to visibleTop..visibleBot; the returned one is not.
     */
    private Rect drawEventRect(Event event, Canvas canvas, Paint p, Paint eventTextPaint, int visibleTop, int visibleBot) {
        Rect r = new Rect();
        
        r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN, visibleTop);
        r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN, visibleBot);
        r.left = (int) event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int) event.right;
        
        int color = event.color;
        // Declined falls through into default, so it gets a dimmed colour and a filled box;
        // invited is drawn as an outline in the event colour; any other status is filled.
        switch (event.selfAttendeeStatus) {
            case Attendees.ATTENDEE_STATUS_DECLINED:
                color = Utils.getDeclinedColorFromColor(color);
            default:
                p.setStyle(Style.FILL_AND_STROKE);
                break;
            case Attendees.ATTENDEE_STATUS_INVITED:
                p.setStyle(Style.STROKE);
                break;
        }
        
        p.setAntiAlias(false);
        // With a 2 px stroke both halves are 1, so the painted box sits 1 px further inside on
        // each side than the margins alone: event.top 71 gives r.top 73 and event.bottom 120 gives
        // r.bottom 118.
        int floorHalfStroke = (int) Math.floor(EVENT_RECT_STROKE_WIDTH / 2.0f);
        int ceilHalfStroke = (int) Math.ceil(EVENT_RECT_STROKE_WIDTH / 2.0f);
        if (event.allDay) {
            r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, visibleTop);
            r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke, visibleBot);
        } else {
            r.top = Math.max((int) event.top + EVENT_RECT_TOP_MARGIN + floorHalfStroke, visibleTop);
            r.bottom = Math.min((int) event.bottom - EVENT_RECT_BOTTOM_MARGIN - ceilHalfStroke, visibleBot);
        }
        r.left += floorHalfStroke;
        r.right -= ceilHalfStroke;
        
        // Colour and stroke width are set on the caller's paint and stay changed after return;
        // only the style is reset, to FILL, below.
        p.setStrokeWidth(EVENT_RECT_STROKE_WIDTH);
        p.setColor(color);
        int oldAlpha = p.getAlpha();
        p.setAlpha(p.getAlpha());
        canvas.drawRect(r, p);
        p.setAlpha(oldAlpha);
        p.setStyle(Style.FILL);
        // Rebuilds the rect from the event bounds and margins only, without stroke insets or
        // visibility limits, for the caller's text and sticker.
        r.top = (int) event.top + EVENT_RECT_TOP_MARGIN;
        r.bottom = (int) event.bottom - EVENT_RECT_BOTTOM_MARGIN;
        r.left = (int) event.left + EVENT_RECT_LEFT_MARGIN;
        r.right = (int) event.right - EVENT_RECT_RIGHT_MARGIN;
        
        return r;
    }
    
    /**
     * Out-of-range indexes return null, which drawEventText treats as nothing to draw; a newly
     * built layout is stored back into its slot.
     */
    private StaticLayout getEventLayout(StaticLayout[] layouts, int i, Event event, Paint p, Rect r) {
        if (i < 0 || i >= layouts.length) {
            return null;
        }
        StaticLayout layout = layouts[i];

        // Reuse the cached layout unless it is missing or its width has changed
        if (layout == null || r.width() != layout.getWidth()) {
            // Text is title then location, both passed through drawTextSanitizer within
            // MAX_EVENT_TEXT_LEN.
            SpannableStringBuilder bob = new SpannableStringBuilder();
            
            if (event.title != null) {
                // These custom ids are shown without bold. For to-dos the text after the first '.'
                // is shown; with no '.', and for contacts, index is -1 and the whole title is
                // kept. Example: a to-do "7.Meeting" becomes "Meeting".
                if(event.id == CUSTOM_EVENT_ID_CONTACT || event.id == CUSTOM_EVENT_ID_TO_DO) {
                    String title = event.title.toString();
                    int index = event.id == CUSTOM_EVENT_ID_TO_DO ? title.indexOf(".") : -1;
                    String fullTitle = title.substring(index + 1, title.length());
                    bob.append(drawTextSanitizer(fullTitle, MAX_EVENT_TEXT_LEN - 1));
                } else {
                    // Regular events get a bold title followed by a space before the location.
                    bob.append(drawTextSanitizer(event.title.toString(), MAX_EVENT_TEXT_LEN - 1));
                    bob.setSpan(new StyleSpan(Typeface.BOLD), 0, bob.length(), 0);
                    bob.append(' ');
                }
            }
            if (event.location != null) {
                // The location gets the remaining budget: after a 10-character title and its
                // space, bob holds 11 characters, so up to 489 location characters remain; after a
                // 499-character title the limit is 0 and the location becomes empty.
                bob.append(drawTextSanitizer(event.location.toString(), MAX_EVENT_TEXT_LEN - bob.length()));
            }
            
            // Text colour follows attendance: invited uses the event colour, declined the normal
            // text colour at alpha 192, others the normal text colour.
            switch (event.selfAttendeeStatus) {
                case Attendees.ATTENDEE_STATUS_INVITED:
                    p.setColor(event.color);
                    break;
                case Attendees.ATTENDEE_STATUS_DECLINED:
                    p.setColor(mEventTextColor);
                    p.setAlpha(192);
                    break;
                default:
                    p.setColor(mEventTextColor);
            }
            // Wraps to the rect width with normal line spacing and no ellipsis; the TextPaint is
            // built from the paint's current settings.
            layout = new StaticLayout(bob, 0, bob.length(), new TextPaint(p), r.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true, null, r.width());
            layouts[i] = layout;
        }
        // Alpha is reapplied on every call because a cached layout keeps the paint it was built
        // with.
        layout.getPaint().setAlpha(event.selfAttendeeStatus == Attendees.ATTENDEE_STATUS_DECLINED ? 192 : 255);
        return layout;
    }
    
    /**
     * Replaces a tab or newline followed by a comma with a comma, cuts the text
     * to cntText characters and turns the remaining newlines into spaces.
     * @param text text to clean up
     * @param cntText maximum length of the result
     * @return the cleaned-up text
     */
    private String drawTextSanitizer(String text, int cntText) {
        // Compiled on every call. The pattern matches a tab or newline directly before a comma, so
        // "a\n,b" becomes "a,b".
        Pattern DRAW_TEXT_SANITIZER_FILTER = Pattern.compile("[\t\n]" + ",");
        String replace = ",";
        String tmpString = DRAW_TEXT_SANITIZER_FILTER.matcher(text).replaceAll(replace);
        int tmpLen = tmpString.length();
        // A zero or negative budget yields an empty string; longer text is cut to exactly cntText
        // characters.
        if (cntText <= 0) {
            tmpString = "";
        } else if (tmpLen > cntText) {
            tmpString = tmpString.substring(0, cntText);
        }
       
        String retValue = tmpString;
        // Newlines become spaces after the cut, so the length limit still holds.
        retValue = retValue.replace('\n', ' ');
        return retValue;
    }

    /**
     * Draws as many whole lines of the layout as fit in rect's height, 5 dp in from its left edge.
     * top and bottom give the visible range; center moves the text to the vertical middle. rect is
     * overwritten with local clip coordinates.
     */
    private void drawEventText(StaticLayout eventLayout, Rect rect, Canvas canvas, int top, int bottom, boolean center) {
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        // If the rectangle is too small for text, then return
        if (eventLayout == null || width < 20) {
            return;
        }

        // Only whole lines that fit into the rectangle are drawn
        int lineHeight = 0;
        final int numLines = eventLayout.getLineCount();
        for (int i = 0; i < numLines; i++) {
            // Example: line bottoms 32, 64, 96 in a 70 px rect give lineHeight 64, so two lines
            // are drawn and the third is left out.
            int lineBottom = eventLayout.getLineBottom(i);
            if (lineBottom <= height) {
                lineHeight = lineBottom;
            } else {
                break;
            }
        }
        // Skip if no line fits or the text lies outside the visible range
        if (lineHeight == 0 || rect.top > bottom || rect.top + lineHeight + 2 < top) {
            return;
        }
        canvas.save();
        float dy = 0;
        if (center) {
            // With a 50 px rect and 32 px of text, dy is 9 px.
            dy = (rect.bottom - rect.top - lineHeight) / 2;
        }
        // The 5 dp inset is applied at draw time and is not part of the width used to build the
        // layout.
        canvas.translate(rect.left + Utils.convertDpToPixelInt(mContext, 5), rect.top + dy);
        // After translation the clip is the rect in local coordinates, 0..width by 0..lineHeight,
        // cutting off any partial line; canvas.restore undoes both the translate and the clip.
        rect.left = 0;
        rect.right = width;
        rect.top = 0;
        rect.bottom = lineHeight;
        canvas.clipRect(rect);
        eventLayout.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Draws the hour grid or its replacement, attaches the click listener, paints the next-event
     * guide line and sets the view's height. It runs after drawAllDayArea and reads
     * mAllDayAreaHeight for every y position.
     */
    private void drawGridBackground(Rect r, Canvas canvas, Paint p) {
        if(DEBUG) Log.d(TAG, "drawGridBackground() is called!!!");
        
        p.setColor(mGridLineColor);
        p.setAntiAlias(true);

        float step = mCellHeight;
        // The grid top is just below the all-day strip.
        float y = mDailyViewStartY + mAllDayAreaHeight;
        
        int linesIndex = 0;
        
        // With nothing for today a single line marks the grid top; when nothing is found at all,
        // it is drawn before the no-event background.
        if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0) {
            canvas.drawLine(mCalendarViewLeftRightMargin, y, mViewWidth, y, p);
        }
        
        // The inclusive bound fills seven lines for six rows. With grid top 20 and a 120 px cell
        // they sit at 20, 140, ... 740, and y ends at 860.
        for (int i = 0; i <= DAILY_VIEW_HOUR_RANGE; i++) {
            mLines[linesIndex++] = mCalendarViewLeftRightMargin;
            mLines[linesIndex++] = y;
            mLines[linesIndex++] = mViewWidth;
            mLines[linesIndex++] = y;
            y += step;
        }
        
        if(DEBUG) Log.d(TAG, "mAllDayEvents.size() = " + mAllDayEvents.size() + " mEvents.size() = " + mEvents.size() + " mTodayEvents.size() = " + mTodayEvents.size() + " mTomorrowEvents.size() = " + mTomorrowEvents.size() + " mAfterTomorrowEvents.size() = " + mAfterTomorrowEvents.size());
        
        if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 && mTomorrowEvents.size() == 0 && mAfterTomorrowEvents.size() == 0) {
            // All lists empty: only the no-event background and its messages are shown.
            setScheduleAreaClickListener(true);
            drawNoEventLayoutContents(canvas);
        } else if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0) {
            setScheduleAreaClickListener(true);
            // Today empty but later days not: one line at y minus a cell, the bottom of the
            // six-row grid (740 in the example above).
            canvas.drawLine(mCalendarViewLeftRightMargin, y - mCellHeight, mViewWidth, y - mCellHeight, p);
        } else {
            setScheduleAreaClickListener(true);
            // Otherwise all seven grid lines are drawn; linesIndex is 28 here.
            canvas.drawLines(mLines, 0, linesIndex, p);
        }
        
        Paint nextEventGuideTextPaint = new Paint();
        nextEventGuideTextPaint.setColor(mNextEventGuideTextColor);
        nextEventGuideTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.daily_view_next_event_guide_text_size));
        nextEventGuideTextPaint.setTextAlign(Align.CENTER);
        nextEventGuideTextPaint.setAntiAlias(true);
        
        LinearLayout parent = (LinearLayout)this.getParent();
        ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
        
        // Picks the event named in the guide line: the first timed event today; if today has only
        // all-day events, the first of tomorrow (timed before all-day), then of the day after.
        // With none of these there is no guide line.
        if(mTodayEvents.size() > 0) {
            Event event = null;
            if(mTodayNotAllDayEvents.size() > 0) {
                event = mTodayNotAllDayEvents.get(0);
            } else if(mTomorrowEvents.size() > 0) {
                if(mTomorrowNotAllDayEvents.size() > 0) {
                    event = mTomorrowNotAllDayEvents.get(0);
                } else {
                    event = mTomorrowAllDayEvents.get(0);
                }
            } else if(mAfterTomorrowEvents.size() > 0) {
                if(mAfterTomorrowNotAllDayEvents.size() > 0) {
                    event = mAfterTomorrowNotAllDayEvents.get(0);
                } else {
                    event = mAfterTomorrowAllDayEvents.get(0);
                }
            }
            
            ViewGroup.LayoutParams params = this.getLayoutParams();
            
            // Without a guide line the view is 183 dp plus the all-day strip; with one it gets 216
            // dp, a 33 dp band under the grid in which the text is centred.
            if(event == null) {
                parentParams.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183);
                params.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183);
                this.setLayoutParams(parentParams);
                this.setLayoutParams(params);
            } else {
                parentParams.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 216);
                params.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 216);
                this.setLayoutParams(parentParams);
                this.setLayoutParams(params);
                String title = event.getTitle();
                
                // A missing or empty title falls back to a placeholder string.
                if(title == null || title.length() == 0) {
                    title = mContext.getString(R.string.daily_view_no_event_title);
                }
                
                // Titles longer than 8 characters are cut: "Team meeting" becomes "Team mee...".
                if(title.length() > 8) {
                    title = title.substring(0, 8) +"...";
                }
                
                long millis = event.getStartMillis();
                String tempString = mContext.getResources().getConfiguration().locale.getCountry();
                String displayedEventWhenTitle;
                
                // For country KR the date/time text comes before the quoted title, elsewhere after
                // it.
                if(tempString.equals("KR")) {
                    displayedEventWhenTitle = Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext) + " " + "\'" + title + "\'";
                } else {
                    displayedEventWhenTitle = "\'" + title + "\'" + " " + Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext);
                }
                // Baseline at 183 dp plus half the 33 dp band, below the all-day strip.
                canvas.drawText(mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 2, nextEventGuideTextPaint);
            }
        } else if(mTomorrowEvents.size() > 0) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            parentParams.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 216);
            params.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 216);
            this.setLayoutParams(parentParams);
            this.setLayoutParams(params);
            
            Event event;
            
            if(mTomorrowNotAllDayEvents.size() > 0) {
                event = mTomorrowNotAllDayEvents.get(0);
            } else {
                event = mTomorrowAllDayEvents.get(0);
            }
            
            String title = event.getTitle();
            
            if(title == null || title.length() == 0) {
                title = mContext.getString(R.string.daily_view_no_event_title);
            }
            
            if(title.length() > 8) {
                title = title.substring(0, 8) +"...";
            }
            
            long millis = event.getStartMillis();
            String country = mContext.getResources().getConfiguration().locale.getCountry();
            String displayedEventWhenTitle;
            
            if(country.equals("KR")) {
                // All-day events add a localized all-day word between date and title.
                if(event.allDay) {
                    displayedEventWhenTitle = Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext) + " " + mContext.getString(R.string.daily_view_all_day_event)+ " " + "\'" + title + "\'";
                } else {
                    displayedEventWhenTitle = Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext) + " " + "\'" + title + "\'";
                }
            } else {
                if(event.allDay) {
                    displayedEventWhenTitle = "\'" + title + "\'" + " " + mContext.getString(R.string.daily_view_all_day_event) + " " + Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext);
                } else {
                    displayedEventWhenTitle = "\'" + title + "\'" + " " + Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext);
                }
            }
            
            String displayedGuideMessage = mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle);
            
            // US portrait splits the message into two lines just before the localized "tomorrow"
            // text; if that text is absent the message stays on one line.
            if(country.equals("US")) {
                Configuration config = getResources().getConfiguration();
                
                if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int index = displayedGuideMessage.indexOf(mContext.getString(R.string.daily_view_tomorrow));
                    if(index != -1) {
                        String firstMessage = displayedGuideMessage.substring(0, index);
                        String secondMessage = displayedGuideMessage.substring(index);
                        
                        // The two lines sit at a quarter and three quarters of the 33 dp band: if
                        // 33 dp converts to 100 px, at 25 and 75 px below the 183 dp mark.
                        canvas.drawText(firstMessage, (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 4, nextEventGuideTextPaint);
                        canvas.drawText(secondMessage, (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 4 * 3, nextEventGuideTextPaint);
                    } else {
                        canvas.drawText(mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 2, nextEventGuideTextPaint);
                    }
                } else {
                    canvas.drawText(mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 2, nextEventGuideTextPaint);
                }
            } else {
                canvas.drawText(mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 2, nextEventGuideTextPaint);
            }
        } else if(mAfterTomorrowEvents.size() > 0) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            parentParams.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 216);
            params.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 216);
            this.setLayoutParams(parentParams);
            this.setLayoutParams(params);
            
            Event event;
            
            if(mAfterTomorrowNotAllDayEvents.size() > 0) {
                event = mAfterTomorrowNotAllDayEvents.get(0);
            } else {
                event = mAfterTomorrowAllDayEvents.get(0);
            }
            
            String title = event.getTitle();
            
            if(title == null || title.length() == 0) {
                title = mContext.getString(R.string.daily_view_no_event_title);
            }
            
            if(title.length() > 8) {
                title = title.substring(0, 8) +"...";
            }
            long millis = event.getStartMillis();
            String country = mContext.getResources().getConfiguration().locale.getCountry();
            String displayedEventWhenTitle;
            
            if(country.equals("KR")) {
                displayedEventWhenTitle = Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext) + " " + "\'" + title + "\'";
            } else {
                displayedEventWhenTitle = "\'" + title + "\'" + " " + Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext);
            }
            
            if(country.equals("US")) {
                Configuration config = getResources().getConfiguration();
                
                if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // US portrait uses a separate string for the first line and puts the date/time
                    // plus a period on the second.
                    String firstMessage = mContext.getString(R.string.daily_view_next_event_guide_message_portrait, "\'" + title + "\'" + " ");
                    String secondMessage = Utils.getDisplayedDatetime(millis, millis, System.currentTimeMillis(), Time.getCurrentTimezone(), event.allDay, mContext) + ".";
                    
                    canvas.drawText(firstMessage, (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 4, nextEventGuideTextPaint);
                    canvas.drawText(secondMessage, (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 4 * 3, nextEventGuideTextPaint);
                } else {
                    canvas.drawText(mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 2, nextEventGuideTextPaint);
                }
            } else {
                Configuration config = getResources().getConfiguration();
                
                if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    String displayedGuideMessage = mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle);
                    // Other locales split just before the space and quoted title; for KR that
                    // leaves the date on the first line and the title on the second. If the text
                    // is not found, one line is drawn.
                    int index = displayedGuideMessage.indexOf(" " + "\'" + title + "\'");
                    if(index != -1) {
                        String firstMessage = displayedGuideMessage.substring(0, index);
                        String secondMessage = displayedGuideMessage.substring(index);
                        
                        canvas.drawText(firstMessage, (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 4, nextEventGuideTextPaint);
                        canvas.drawText(secondMessage, (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 4 * 3, nextEventGuideTextPaint);
                    } else {
                        canvas.drawText(mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 2, nextEventGuideTextPaint);
                    }
                } else {
                    canvas.drawText(mContext.getString(R.string.daily_view_next_event_guide_message, displayedEventWhenTitle), (mViewWidth + mCalendarViewLeftRightMargin) / 2, mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183) + Utils.convertDpToPixelInt(mContext, 33) / 2, nextEventGuideTextPaint);
                }
            }
        } else if(mAllDayEvents.size() == 0 && mEvents.size() == 0 && mTodayEvents.size() == 0 && mTomorrowEvents.size() == 0 && mAfterTomorrowEvents.size() == 0) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            parentParams.height = getResources().getDimensionPixelSize(R.dimen.daily_view_no_event_height);
            params.height = getResources().getDimensionPixelSize(R.dimen.daily_view_no_event_height);
            this.setLayoutParams(parentParams);
            this.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            parentParams.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183);
            params.height = mAllDayAreaHeight + Utils.convertDpToPixelInt(mContext, 183);
            this.setLayoutParams(parentParams);
            this.setLayoutParams(params);
        }
    }
    
    /**
     * Draws the six hour labels centred in the hour column, one per row, the first baseline one
     * text height below the grid top.
     */
    private void drawHours(Rect r, Canvas canvas, Paint p) {
        p.setColor(mHourTextColor);
        p.setTextSize(mHoursTextSize);
        p.setTextAlign(Align.CENTER);
        p.setAntiAlias(true);

        int y = mDailyViewStartY + mAllDayAreaHeight;
        y += (int) mHoursTextSize;

        int hour;
        // 24-hour value of the first row, matching the labels built in init: 18 in the evening, 23
        // at midnight, else the previous hour.
        if(mTime.hour <= 23 && mTime.hour + 5 > 24) {
            hour = 18;
        } else {
            if(mTime.hour == 0) {
                hour = 23;
            } else {
                hour = mTime.hour - 1;
            }
        }
        int temp = hour;
        
        String timeString;
        
        for(int i = 0; i < mHourStrs.length; i++) {
            if(i == 0) {
                // The first label always carries AM or PM: at 10:xx, hour 9 gives "9 AM".
                if(hour < 12) {
                    timeString = mHourStrs[i] + " " + mAmString;
                } else {
                    timeString = mHourStrs[i] + " " + mPmString;
                }
                canvas.drawText(timeString, mCalendarViewLeftRightMargin + mHoursWidth / 2, y, p);
            } else {
                // Later labels carry a suffix only at 12, where temp (hour + i) tells noon from
                // midnight: from 9, i = 3 gives temp 12 and "12 PM"; from 23, i = 1 gives temp 24
                // and "12 AM".
                if(Integer.parseInt(mHourStrs[i]) == 12) {
                    if(temp == 12) {
                        timeString = mHourStrs[i] + " " + mPmString;
                    } else {
                        timeString = mHourStrs[i] + " " + mAmString;
                    }
                } else {
                    timeString = mHourStrs[i];
                }
                canvas.drawText(timeString, mCalendarViewLeftRightMargin + mHoursWidth / 2, y, p);
            }
            temp++;
            
            y += mCellHeight;
        }
    }
    
    /**
     * Places and paints each timed event inside the six-row grid. The geometry positions the
     * event, then the code shifts it by a per-hour offset so the shown range starts at the grid
     * top, and clamps it to the grid.
     */
    private void drawEvents(int date, int left, Canvas canvas, Paint p) {
        Paint eventTextPaint = new Paint();
        eventTextPaint.setTextSize(27.0f);
        eventTextPaint.setTextAlign(Align.LEFT);
        eventTextPaint.setAntiAlias(true);
        
        ArrayList<Event> events = mEvents;
        int numEvents = events.size();
        EventGeometry geometry = mEventGeometry;
        
        int bottom = mDailyViewStartY + mAllDayAreaHeight + mCellHeight * 6;
        
        // Fresh layout cache sized to mEvents, replacing any array drawAllDayArea made in the same
        // pass.
        mLayouts = new StaticLayout[mEvents.size()];
        
        for (int i = 0; i < numEvents; i++) {
            Event event = mEvents.get(i);
        
            int left_margin = mCalendarViewLeftRightMargin + mHoursWidth + EVENT_RECT_LEFT_MARGIN;
            
            int eventLeft = left_margin;
            // The geometry gets the grid top and the width from the event column to one margin
            // before the right edge; events for which it returns false are skipped.
            boolean doRtl = geometry.computeEventRect(date, eventLeft, mDailyViewStartY + mAllDayAreaHeight, mViewWidth - mHoursWidth - mCalendarViewLeftRightMargin - EVENT_RECT_LEFT_MARGIN - EVENT_RECT_RIGHT_MARGIN, event);

            if (!doRtl) {
               continue;
            } else {
                int startHour = 0;
                // Same start hour as drawHours except at midnight, where this gives -1 and the
                // index below becomes 0.
                if(mTime.hour <= 23 && mTime.hour + 5 > 24) {
                    startHour = 18;
                } else {
                    startHour = mTime.hour - 1;
                }
                // index is the hour after startHour, wrapped to 0 at 24: the current hour, or 19
                // in the evening.
                int index = startHour + 1 == 24 ? 0 : startHour + 1; 
                int diff = 0;
                
                // Shift the computed event position so it lines up with the displayed hour range
                switch (index) {
                case 23:
                    diff = 1944 - mCellHeight * 2;
                    break;
                case 22:
                    diff = 1944 - mCellHeight * 3;
                    break;
                case 21:
                    diff = 1944 - mCellHeight * 4;
                    break;
                case 20:
                    diff = 1944 - mCellHeight * 5;
                    break;
                case 19:
                    diff = 1944 - mCellHeight * 6;
                    break;
                case 18:
                    diff = 1944 - mCellHeight * 7;
                    break;
                case 17:
                    diff = 1944 - mCellHeight * 8;
                    break;
                case 16:
                    diff = 1944 - mCellHeight * 9;
                    break;
                case 15:
                    diff = 1944 - mCellHeight * 10;
                    break;
                case 14:
                    diff = 1944 - mCellHeight * 11;
                    break;
                case 13:
                    diff = 1944 - mCellHeight * 12;
                    break;
                case 12:
                    diff = 1944 - mCellHeight * 13;
                    break;
                case 11:
                    diff = 1944 - mCellHeight * 14;
                    break;
                case 10:
                    diff = 1944 - mCellHeight * 15;
                    break;
                case 9:
                    diff = 1944 - mCellHeight * 16;
                    break;
                case 8:
                    diff = 1944 - mCellHeight * 17;
                    break;
                case 7:
                    diff = 1944 - mCellHeight * 18;
                    break;
                case 6:
                    diff = 1944 - mCellHeight * 19;
                    break;
                case 5:
                    diff = 1944 - mCellHeight * 20;
                    break;
                case 4:
                    diff = 1944 - mCellHeight * 21;
                    break;
                case 3:
                    diff = 1944 - mCellHeight * 22;
                    break;
                case 2:
                    diff = 1944 - mCellHeight * 23;
                    break;
                case 1:
                    diff = 1944 - mCellHeight * 24;
                    break;
                case 0:
                    diff = 1944 - mCellHeight * 25;
                    break;
                default:
                    diff = 1919 - mCellHeight * 25;
                    break;
                }
                
                // Each case equals 1944 - mCellHeight * (25 - index). At 10:xx with a 120 px cell:
                // 1944 - 15 * 120 = 144, so both edges move up 144 px.
                event.top -= diff;
                // Events starting before the shown range are pinned to the grid top, and those
                // ending after it to the grid bottom, six rows down.
                if(event.top < mDailyViewStartY + mAllDayAreaHeight) {
                    event.top = mDailyViewStartY + mAllDayAreaHeight;
                }
                event.bottom -= diff;
                if(event.bottom > mDailyViewStartY + mAllDayAreaHeight + mCellHeight * 6) {
                    event.bottom = mDailyViewStartY + mAllDayAreaHeight + mCellHeight * 6;
                }
                
                // The event's own clamped bounds serve as the visible range.
                Rect rects = drawEventRect(event, canvas, p, eventTextPaint, (int)event.top, (int)event.bottom);
             
                drawSticker(canvas, event.sticker, rects);
                
                StaticLayout layout = getEventLayout(mLayouts, i, event, eventTextPaint, rects);
                drawEventText(layout, rects, canvas, rects.top, rects.bottom, false);
            }
        }
    }
    
    /**
     * Draws the current-time line across the event column. The row is the snapshot hour's offset
     * from the first shown hour, and the minute adds a proportional part of one row.
     */
    private void drawCurrentTimeLine(Rect rect, Canvas canvas, Paint p) {
        int y = 0;
        if(mTime.hour <= 23 && mTime.hour + 5 > 24) {
            // The evening range starts at 18, so 20:xx to 23:xx are rows 2 to 5: at 21:15 with a
            // 120 px cell the line is 3 * 120 + 15 * 120 / 60 + 1 = 391 px below the grid top.
            switch (mTime.hour) {
            case 23:
                y = mDailyViewStartY + mAllDayAreaHeight + mCellHeight * 5 + ((mTime.minute * mCellHeight) / MINUTES_PER_HOUR) + 1;
                break;
            case 22:
                y = mDailyViewStartY + mAllDayAreaHeight + mCellHeight * 4 + ((mTime.minute * mCellHeight) / MINUTES_PER_HOUR) + 1;
                break;
            case 21:
                y = mDailyViewStartY + mAllDayAreaHeight + mCellHeight * 3 + ((mTime.minute * mCellHeight) / MINUTES_PER_HOUR) + 1;
                break;
            case 20:
                y = mDailyViewStartY + mAllDayAreaHeight + mCellHeight * 2 + ((mTime.minute * mCellHeight) / MINUTES_PER_HOUR) + 1;
                break;
            }
        } else {
            // Otherwise the grid starts one hour earlier, so now falls in row 1: at 10:30, 120 +
            // 60 + 1 = 181 px below the grid top.
            y = mDailyViewStartY + mAllDayAreaHeight + mCellHeight + ((mTime.minute * mCellHeight) / MINUTES_PER_HOUR) + 1;
        }
        
        // The colour is parsed from a hex string on every draw, and the shared paint keeps it
        // afterwards.
        p.setColor(Color.parseColor("#d61414"));
        canvas.drawLine(mCalendarViewLeftRightMargin + mHoursWidth, y, mViewWidth, y, p);
    }
    
    /**
     * Left x of a day column: day * (mViewWidth - mHoursWidth) + mHoursWidth. With mViewWidth 1056
     * and a 90 px hour column, day 0 is 90 and day 1 is 1056.
     */
    private int computeDayLeftPosition(int day) {
        int effectiveWidth = mViewWidth - mHoursWidth;
        return day * effectiveWidth + mHoursWidth;
    }
    
    /**
     * Rebuilds the snapshot, labels and resources, restarts loading and requests a redraw;
     * postInvalidate may be called from a non-UI thread.
     */
    public void refresh() {
        init();
        
        postInvalidate();
    }
    
    private void drawLoadingView(Rect r, Canvas canvas, Paint p) {
        LinearLayout parent = (LinearLayout)this.getParent();
        
        Paint nextEventGuideTextPaint = new Paint();
        nextEventGuideTextPaint.setColor(mNextEventGuideTextColor);
        nextEventGuideTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.daily_view_next_event_guide_text_size));
        nextEventGuideTextPaint.setTextAlign(Align.CENTER);
        nextEventGuideTextPaint.setAntiAlias(true);
        
        // Loading text centred horizontally at half the parent's height.
        canvas.drawText(mContext.getString(R.string.loading), (mViewWidth + mCalendarViewLeftRightMargin) / 2, parent.getHeight() / 2, nextEventGuideTextPaint);
    }
    
    /**
     * Paints the no-event nine-patch across the view and two message lines at 1/2 and 3/5 of the
     * no-event height.
     */
    private void drawNoEventLayoutContents(Canvas canvas) {
        NinePatchDrawable noContentsBackgroundDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.today_bg_schedule_no_contents);
        if(noContentsBackgroundDrawable != null) {
            // Bounds cover the full width and the fixed no-event height, the same height
            // drawGridBackground gives the view in this case.
            noContentsBackgroundDrawable.setBounds(0, 0, mViewWidth + mCalendarViewLeftRightMargin, getResources().getDimensionPixelSize(R.dimen.daily_view_no_event_height));
            noContentsBackgroundDrawable.draw(canvas);
        }
        
        Paint noEventTextPaint = new Paint();
        noEventTextPaint.setColor(mNoEventTextColor);
        noEventTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.daily_view_no_event_text_size));
        noEventTextPaint.setTextAlign(Align.CENTER);
        noEventTextPaint.setAntiAlias(true);
        canvas.drawText(mContext.getString(R.string.daily_view_no_event_message1), (mViewWidth + mCalendarViewLeftRightMargin) / 2, getResources().getDimensionPixelSize(R.dimen.daily_view_no_event_height) / 2, noEventTextPaint);
        canvas.drawText(mContext.getString(R.string.daily_view_no_event_message2, mTomorrowEvents.size()), (mViewWidth + mCalendarViewLeftRightMargin) / 2, getResources().getDimensionPixelSize(R.dimen.daily_view_no_event_height) * 3/5, noEventTextPaint);
    }
    
    /**
     * Recycles the no-event background bitmap if one is held and clears the field, so a repeated
     * call does nothing.
     */
    public void recycleBitmap() {
        if(mNoEventLayoutBackgroundBitmap != null) {
            mNoEventLayoutBackgroundBitmap.recycle();
            mNoEventLayoutBackgroundBitmap = null;
        }
    }
    
    /**
     * Clears the grandparent's click listener and, when isSet, installs one that opens the
     * calendar day view at the current time unless a preference disables it.
     */
    private void setScheduleAreaClickListener(boolean isSet) {
        LinearLayout scheduleArea = (LinearLayout)this.getParent().getParent();
        // Cleared first so a call with false leaves no listener behind.
        scheduleArea.setOnClickListener(null);
        if(isSet) {
            scheduleArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = Utils.getSharedPreferences(mContext);
                    // The preference defaults to false, so the launch happens unless the flag was
                    // stored as true.
                    boolean isDisabledCalendarApp = prefs.getBoolean("preference_is_disabled_calendar", false);
                    
                    if(!isDisabledCalendarApp) {
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                        launchIntent.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");
                        launchIntent.putExtra("VIEW", "DAY");
                        // The data URI ends with the current time in millis, read at click time.
                        launchIntent.setData(Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
                        // NEW_TASK lets startActivity work from a non-activity context; CLEAR_TASK
                        // clears the target's task before the activity starts.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(launchIntent);
                    }
                }
            });
        }
    }
    
    /**
     * Returns true when any row of the secret-apps provider has the calendar package in column 0.
     * Any exception, including one from a null cursor, ends the scan with the result found so far,
     * and the cursor is closed either way.
     */
    private boolean isSecretApp() {
        boolean retValue = false;
        Uri uri = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
        Cursor c = null;
        try { 
            c = mContext.getContentResolver().query(uri, null, null, null, null);
            while (c.moveToNext()) {
             if (c.getString(0).equals("com.android.calendar")) {
                    retValue = true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return retValue;
    }
}
