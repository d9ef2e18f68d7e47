/*
 * Backs a list of to-do rows. setTaskModels turns each TaskModel into an ItemInfo row, working out
 * a whole-day offset from today's midnight. getView builds each row from that snapshot, setting
 * the checkbox, the title colour and strike, and a D-day tag. Toggling a row's checkbox writes the
 * new status and completion time to the tasks content provider through one shared
 * AsyncQueryHandler. Its result is ignored, so rows change only when setTaskModels is called
 * again.
 */
package com.almero.app.today.todo;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.almero.app.today.R;

import java.util.ArrayList;

public class ToDoListAdapter extends BaseAdapter{
    private final static String TAG = "ToDoListAdapter";
    private static final boolean DEBUG = false;
    private Context mContext;
    private ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    /**
     * One handler serves every row's checkbox listener, so provider updates run off the UI thread.
     */
    private ToDoCompletedUpdateQueryHandler mHandler;
    
    /**
     * Column names and status values of the provider's tasks table. The status value "completed"
     * and the completion-time column share the same string.
     */
    private static final String TASKS_DB_ID = "_id";
    private static final String TASKS_LIST_ID = "listid";
    private static final String TASKS_ID = "id";
    private static final String TASKS_STATUS = "status";
    private static final String TASKS_STATUS_NEEDS_ACTION = "needsAction";
    private static final String TASKS_STATUS_COMPLETED = "completed";
    private static final String TASKS_COMPLETED = "completed";
    
    public ToDoListAdapter(Context context) {
        mContext = context;
        mHandler = new ToDoCompletedUpdateQueryHandler(mContext.getContentResolver());
    }

    @Override
    public int getCount() {
        return mItems == null? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws inside get, and that exception is swallowed, so such a
        // position yields null instead of an error.
        Object item = null;
        try {
           item = mItems.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a task when setTaskModels reorders
        // the rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        String title = mItems.get(position).getTitle();
        // A null or empty title falls back to the localized placeholder string.
        if (title == null || title.length()==0) {
            title = mContext.getString(R.string.to_do_no_title);
        }
        long due = mItems.get(position).getDueDate();
        String notes = mItems.get(position).getNotes();
        int dDay = mItems.get(position).getDday();
        boolean completed = mItems.get(position).isCompleted();
        int priority = mItems.get(position).getPriority();
        final String id = mItems.get(position).getTaskId();
        
        
        // A fresh row is inflated on every call and convertView is ignored. Because setStrike is
        // only ever set to true here, a recycled row could otherwise keep a stale strike.
        ViewGroup listItemView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.to_do_item, parent, false);
        CheckBox completeCheckBox = (CheckBox) listItemView.findViewById(R.id.to_do_item_checkbox);
        RedStrikeTextView titleTextView = (RedStrikeTextView) listItemView.findViewById(R.id.to_do_item_title);
        TextView dDayTextView = (TextView) listItemView.findViewById(R.id.to_do_item_d_day);
        // The checked state is set before the listener is attached, so filling in the row does not
        // fire a provider update.
        if(completed){
            completeCheckBox.setChecked(true);
            titleTextView.setTextColor(mContext.getResources().getColor(R.color.to_do_dim_text));
        }else{
            completeCheckBox.setChecked(false);
            titleTextView.setTextColor(mContext.getResources().getColor(R.color.to_do_general_text));
        }
            
        
        completeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            // Checking the box stores status "completed" with the current time in milliseconds.
            // Unchecking stores "needsAction" with time 0. Rows are matched on the task's id
            // string, not the database _id.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                
                Uri taskUri = Uri.parse("content://com.almero.app.skytodo/tasks");
                String[] selectionArgs = {id};
                ContentValues cv = new ContentValues();
                
                if(isChecked){
                    cv.put(TASKS_STATUS, TASKS_STATUS_COMPLETED);
                    cv.put(TASKS_COMPLETED, System.currentTimeMillis());
                }else{
                    cv.put(TASKS_STATUS, TASKS_STATUS_NEEDS_ACTION);
                    cv.put(TASKS_COMPLETED, 0);
                }
                // Token 0 and a null cookie are passed. onUpdateComplete does nothing, so this row
                // keeps its colour and strike until the list is rebuilt.
                mHandler.startUpdate(0, null, taskUri, cv, "id=?", selectionArgs);
            }
        });
        titleTextView.setText(title);
        // Completed tasks are always dimmed and struck through. Only open tasks differ by
        // priority, and any non-zero value counts as important.
        if (priority != 0) {
            if (completed) {
                titleTextView.setTextColor(mContext.getResources().getColor(R.color.to_do_dim_text));
                titleTextView.setStrike(true);
            } else {
                titleTextView.setTextColor(mContext.getResources().getColor(R.color.to_do_important_text));
            }
        } else {
            if (completed) {
                titleTextView.setTextColor(mContext.getResources().getColor(R.color.to_do_dim_text));
                titleTextView.setStrike(true);
            } else {
                titleTextView.setTextColor(mContext.getResources().getColor(R.color.to_do_general_text));
            }
        }
        
        
        // A due value of -1 means no due date, and the tag is hidden. Otherwise a dDay of 0 shows
        // "D-day", 3 shows "D-3" (days left), and -2 shows "D+2" (overdue).
        if(due != -1){
            if(dDay == 0){
                dDayTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tag_d_day));
                dDayTextView.setText("D-day");
            }else if (dDay > 0){
                dDayTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tag_d_minus));
                dDayTextView.setText("D-"+dDay);
            }else{
                dDayTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tag_d_plus));
                dDayTextView.setText("D+"+Math.abs(dDay));
            }
        }else{
            dDayTextView.setVisibility(View.GONE);
        }
            
            
        return listItemView;
    }
    
    /**
     * Replaces every row with models. Null or empty input clears the rows.
     */
    public void setTaskModels(ArrayList<TaskModel> models) {
        mItems.clear();
        if (models != null && models.size() != 0){
            // The wall-clock date of now is re-read as 00:00 UTC. normalize(true) ignores daylight
            // saving, and the result is the base for every row's day offset.
            long currentTime = System.currentTimeMillis();
            Time time = new Time();
            time.set(currentTime);
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            time.timezone = "UTC";
            currentTime = time.normalize(true);
    
            long tomorrowTime = currentTime + 24*60*60*1000;
            
            for (TaskModel t : models) {
                long due = t.getDue();
                boolean completed = false;
                String status = t.getStatus();
                if(TextUtils.equals(status, TASKS_STATUS_COMPLETED)){
                    completed = true;
                }
                 long completedCalendar = t.getCompleted();
                 String id = t.getId();
                 String title = t.getTitle();
                 String listId = t.getListId();
                 String notes = t.getNotes();
                 int priority = t.getPriority();
                 // The database id must be a numeric string. A null or non-numeric value throws
                 // NumberFormatException and aborts the whole rebuild after the rows were already
                 // cleared.
                 int dbId = Integer.valueOf(t.getDbId());
                 int dDay;
                // Integer division truncates toward zero. A due time 36 h after the base gives 1,
                // and one 12 h before it gives 0. When there is no due date, the offset comes from
                // the completion time, but getView hides the tag in that case.
                if (due == -1){
                    dDay  = (int) ((completedCalendar - currentTime)/(long) (24*60*60*1000));
                } else {
                    dDay = (int) ((due - currentTime)/(long) (24*60*60*1000));
                }
                // Every row is created enabled.
                ItemInfo item = new ItemInfo(title, true, due, completed, notes, dDay, id, dbId, priority);
                mItems.add(item);
            }
        }
        // Tells the attached list to re-query getCount and getView, including after the list was
        // emptied.
        notifyDataSetChanged();
    }
    
    /**
     * A per-row snapshot taken by setTaskModels. Fields are set only by the constructor, and dDay
     * is precomputed against that call's midnight.
     */
    public class ItemInfo{
        private String mTitle;
        private boolean mIsEnable;
        private long mDueDate;
        private boolean mCompleted;
        private String mNotes;
        private int mDday;
        private String mTaskId;
        private int mDbId;
        private int mPriority = 0;
        public ItemInfo(String title, boolean isEnable, long dueDate, boolean completed, String notes, int dday, String taskId, int dbId, int priority) {
            mTitle = title;
            mIsEnable = isEnable;
            mDueDate = dueDate;
            mCompleted = completed;
            mNotes = notes;
            mDday = dday;
            mTaskId = taskId;
            mDbId = dbId;
            mPriority = priority;
        }
        
        public String getTitle(){
            return mTitle;
        }
        
        public boolean isEnable(){
            return mIsEnable;
        }
        
        public long getDueDate(){
            return mDueDate;
        }
        
        public boolean isCompleted(){
            return mCompleted;
        }
        
        public String getNotes(){
            return mNotes;
        }
        
        public int getDday(){
            return mDday;
        }
        
        public String getTaskId(){
            return mTaskId;
        }
        
        public int getDbId(){
            return mDbId;
        }
        
        public int getPriority() {
            return mPriority;
        }
    }
    
    /**
     * The update callback is left empty, so the row count and any failure of the update are not
     * acted on.
     */
    private class ToDoCompletedUpdateQueryHandler extends AsyncQueryHandler{

        public ToDoCompletedUpdateQueryHandler(ContentResolver cr) {
            super(cr);
        }
        
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }
        
    }
}
