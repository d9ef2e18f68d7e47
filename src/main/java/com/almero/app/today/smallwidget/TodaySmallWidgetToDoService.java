/*
 * Supplies the list rows of a home-screen widget with tasks read from a to-do content provider.
 * When the host asks for fresh data, onDataSetChanged queries the tasks, builds TaskModel objects
 * with their link rows, and switches the widget's header, list, secret and empty views through a
 * partial update. getViewAt then draws one row per task: a D-day label measured from today's
 * midnight, a checkbox and title colored from a choice of three color sources, and fill-in intents
 * carrying the task id. The task list is the shared state: onDataSetChanged refills it, and
 * getCount and getViewAt read it by position.
 */
package com.almero.app.today.smallwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.api.services.tasks.model.Task;
import com.almero.app.today.R;
import com.almero.app.today.Utils;
import com.almero.app.today.todo.TaskModel;
import com.almero.app.today.widget.MyWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each list adapter binding its own factory, which does all the loading and drawing.
 */
public class TodaySmallWidgetToDoService extends RemoteViewsService {

	private static final boolean DEBUG = false;
	private static final String TAG = TodaySmallWidgetToDoService.class.getSimpleName();
	/**
	 * Actions put on the per-row fill-in intents, so that a click on the checkbox can be told
	 * apart from a click on the title.
	 */
	private static final String TASK_CHECKBOX_CLICKED_ACTION = "TASK_CHECKBOX_CLICKED_ACTION";
	private static final String TASK_LIST_ITEM_CLICKED_ACTION = "TASK_LIST_ITEM_CLICKED_ACTION";
	/**
	 * Status text that getViewAt compares with TaskModel.getStatus to draw a row as done.
	 */
	public static final String STATUS_COMPLETED = "completed";
	/**
	 * Extra key under which both fill-in intents carry the task's id.
	 */
	public static final String EXTRA_TASK_ID = "task_id";

	/**
	 * Column names looked up in the tasks cursor by setTaskModelFromCursor; they must match the
	 * provider's column names, since getColumnIndex gives -1 for an unknown name.
	 */
	private static final String TASKS_DB_ID 		= "_id";
	private static final String TASKS_TITLE 		= "title";
	private static final String TASKS_KIND 			= "kind";
	private static final String TASKS_ID 			= "id";
	private static final String TASKS_ETAG 			= "etag";
	private static final String TASKS_UPDATED 		= "updated";
	private static final String TASKS_SELF_LINK 	= "selflink";
	private static final String TASKS_PARENT 		= "parent";
	private static final String TASKS_POSITION 		= "position";
	private static final String TASKS_NOTES 		= "notes";
	private static final String TASKS_STATUS 		= "status";
	private static final String TASKS_DUE 			= "due";
	private static final String TASKS_COMPLETED 	= "completed";
	private static final String TASKS_DELETED 		= "deleted";
	private static final String TASKS_HIDDEN 		= "hidden";
	private static final String TASKS_LIST_ID 		= "listid";
	private static final String TASKS_PRIORITY 		= "priority";
	private static final String TASKS_ALARM_STATE 	= "alarmstate";
	private static final String TASKS_ALARM_MITNUTES = "alarmminutes";
	private static final String TASKS_ACCOUNT_TYPE 	= "accounttype";
	private static final String TASKS_ACCOUNT_NAME 	= "accountname";

	/**
	 * START_STICKY asks the system to recreate the service if its process is killed; the start
	 * intent itself is not used.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent)
	{
		// A factory is built from the application context and the binding intent, which is
		// expected to carry EXTRA_APPWIDGET_ID.
		return new TodaySmallWidgetToDoFactory(getApplicationContext(), intent);
	}


	/**
	 * Adapter behind the widget's list view: onDataSetChanged loads the data, and getCount and
	 * getViewAt then serve it row by row.
	 */
	public class TodaySmallWidgetToDoFactory implements RemoteViewsFactory {

		private static final String EXTRA_TASK_LIST_POSITION = "taskListPosition";
		private Context mContext;
		/**
		 * Widget id taken from the binding intent, or -1 when the intent has no such extra; it
		 * keys both color lookups in getViewAt.
		 */
		private int mAppWidgetId;
		private ContentResolver mContentResolver;
		/**
		 * Created once and never replaced: onDataSetChanged clears and refills this same list,
		 * while getCount and getViewAt index into it.
		 */
		private List<TaskModel> mTaskModelList = new ArrayList<TaskModel>();

		/**
		 * Fallback colors, read again for every row in getViewAt and used only when the provider's
		 * per-widget color map has no entry for this widget.
		 */
		private MyWidgetManager.WidgetColor mColors;

		public TodaySmallWidgetToDoFactory(Context context, Intent intent)
		{
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

			mContext = context;

			Intent tasksInsertIntent = new Intent();
			// Each new factory broadcasts the to-do app's tasks-changed action once, with its widget id,
			// before any data is loaded.
			tasksInsertIntent.setAction("com.almero.app.skytodo.TASKS_CHANGED_ACTION");
			tasksInsertIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			getApplicationContext().sendBroadcast(tasksInsertIntent);

			mContentResolver = context.getContentResolver();
		}

		@Override
		public void onDestroy()
		{
		}

		@Override
		public int getCount()
		{
			// Returns the list size, or 0 when the list is null.
			return mTaskModelList != null && mTaskModelList.size() >= 0 ? mTaskModelList.size() : 0;
		}

		@Override
		public long getItemId(int position)
		{
			// The row position serves as the item id.
			return position;
		}

		@Override
		public RemoteViews getLoadingView()
		{
			// null이면 기본 로딩 뷰를 사용
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position)
		{
			// Create a new remote views for our list view.
			final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.today_widget_to_do_list_item);

			// Colors are fetched on each call rather than kept from an earlier row.
			mColors = MyWidgetManager.getWidgetValues(mContext, mAppWidgetId, null);

			// A position past the end of the list returns the bare item layout with no text,
			// colors or click intents set.
			if ((mTaskModelList.size() - 1) >= position)
			{
				TaskModel tm = mTaskModelList.get(position);

				// Calculate D-day
				Time time = new Time();
				// Sets today's date at 00:00:00 and then switches the timezone to UTC, so
				// current_date is that wall-clock midnight read as UTC millis, which is the same
				// value onDataSetChanged compares due against.
				time.set(System.currentTimeMillis());
				time.hour = 0;
				time.minute = 0;
				time.second = 0;
				time.timezone = "UTC";
				long current_date = time.normalize(true);

				long tmp_completed = tm.getCompleted();
				long tmp_dday = tm.getDue();

				int ddaySetValue = 0;

				// A due of -1 falls back to counting days to the completion time; that value is
				// never displayed, because every use of ddaySetValue sits behind a tmp_dday != -1
				// check.
				if (tmp_dday == -1)
				{
					ddaySetValue = (int) ((tmp_completed - current_date) / (1000 * 60 * 60 * 24));
				} else
				{
					// Whole days between due and today's midnight, cut toward zero. For example, a
					// due two days ahead gives 172800000 / 86400000 = 2, shown as "D-2". A due one
					// day back gives -1, shown as "D+1". A due 12 hours back gives 0, shown as
					// "D-day".
					ddaySetValue = (int) ((tmp_dday - current_date) / (1000 * 60 * 60 * 24));
				}

				boolean completed = false;

				// TextUtils.equals copes with a null status, which leaves the row not completed.
				if (TextUtils.equals(tm.getStatus(), STATUS_COMPLETED))
				{ // 완료상태

					completed = true;
				}

				// Colors are picked in order: first the provider's static per-widget map, then the
				// widget's saved colors in mColors, then the MyWidgetManager defaults.
				if (TodaySmallWidgetProvider.mWidgetColors != null)
				{

					// Looks up the entry for this widget; other widgets' entries are ignored.
					MyWidgetManager.WidgetColor wg = TodaySmallWidgetProvider.mWidgetColors.get(mAppWidgetId);

					if (wg != null)
					{ // 프로바이더에 이 위젯의 색상정보가 있다면
						// 글자색 변경
						rv.setTextColor(R.id.today_widget_to_do_item_dday, wg.getText1());
						// dday 배경색 변경
						if (tmp_dday != -1)
						{
							// A due of today uses tag_d_day, a future due uses tag_d_minus, and a
							// past due uses tag_d_plus. Each tag takes only the alpha of the text1
							// color, not its hue.
							if (ddaySetValue == 0)
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_day, wg.getText1()));
							} else if (ddaySetValue > 0)
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_minus, wg.getText1()));
							} else
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_plus, wg.getText1()));
							}
						}

						// 완료되지 않았다면
						if (!completed)
						{
							// 체크박스 이미지 변경
							int alpha = Utils.getTransparency(wg.getText1());
							// The open checkbox is tinted with text1. A priority 1 title below
							// takes the important-text color with text1's transparency applied,
							// and other titles take text1.
							rv.setImageViewBitmap(R.id.widget_checkbox,
									getColoredBitmap(R.drawable.ic_check_box_default, wg.getText1()));
							// 글자색 변경
							if (tm.getPriority() == 1)
								rv.setTextColor(R.id.today_widget_to_do_item_title,
										Utils.getColorTransparencyIsApplied(
												TodaySmallWidgetToDoService.this.getResources().getColor(R.color.to_do_important_text), alpha));
							else
								rv.setTextColor(R.id.today_widget_to_do_item_title, wg.getText1());

						} else
						{
							// 체크박스 이미지 변경
							rv.setImageViewBitmap(R.id.widget_checkbox,
									getColoredBitmap(R.drawable.ic_check_box_complete, wg.getText1()));
							// 글자색 변경
							rv.setTextColor(R.id.today_widget_to_do_item_title, wg.getText2());
						}
					} else
					{ // 프로바이더에 색상정보가 없으면 위젯에 저장된 색상 정보를 적용
						// Same drawing as the provider branch, but with the colors saved for this
						// widget.
						if (mColors != null)
						{
							// 글자색 변경
							rv.setTextColor(R.id.today_widget_to_do_item_dday, mColors.getText1());

							// dday 배경색 변경
							if (tmp_dday != -1)
							{
								if (ddaySetValue == 0)
								{
									rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_day, mColors.getText1()));
								} else if (ddaySetValue > 0)
								{
									rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_minus, mColors.getText1()));
								} else
								{
									rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_plus, mColors.getText1()));
								}
							}

							// 완료되지 않았다면
							if (!completed)
							{
								// 체크박스 이미지 변경
								int alpha = Utils.getTransparency(mColors.getText1());
								rv.setImageViewBitmap(R.id.widget_checkbox,
										getColoredBitmap(R.drawable.ic_check_box_default, mColors.getText1()));
								// 글자색 변경
								if (tm.getPriority() == 1)
									rv.setTextColor(R.id.today_widget_to_do_item_title,
											Utils.getColorTransparencyIsApplied(
													TodaySmallWidgetToDoService.this.getResources().getColor(R.color.to_do_important_text),
													alpha));
								else
									rv.setTextColor(R.id.today_widget_to_do_item_title, mColors.getText1());

							} else
							{
								// 체크박스 이미지 변경
								rv.setImageViewBitmap(R.id.widget_checkbox,
										getColoredBitmap(R.drawable.ic_check_box_complete, mColors.getText1()));
								// 글자색 변경
								rv.setTextColor(R.id.today_widget_to_do_item_title, mColors.getText2());
							}
						} else
						{ // 디폴트 상태
							// 글자색 변경
							rv.setTextColor(R.id.today_widget_to_do_item_dday, MyWidgetManager.DEFAULT_TEXT1_COLOR);
							// dday 배경색 변경
							if (tmp_dday != -1)
							{
								// With default colors, the tag still takes the alpha of
								// DEFAULT_TEXT1_COLOR. The checkbox below uses the untinted
								// drawable, and a priority 1 title gets the important color with
								// no transparency applied.
								if (ddaySetValue == 0)
								{
									rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_day, MyWidgetManager.DEFAULT_TEXT1_COLOR));
								} else if (ddaySetValue > 0)
								{
									rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_minus, MyWidgetManager.DEFAULT_TEXT1_COLOR));
								} else
								{
									rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_plus, MyWidgetManager.DEFAULT_TEXT1_COLOR));
								}
							}

							// 완료되지 않았다면
							if (!completed)
							{
								// 체크박스 이미지 변경
								rv.setImageViewResource(R.id.widget_checkbox, R.drawable.ic_check_box_default);
								// 글자색 변경
								if (tm.getPriority() == 1)
									rv.setTextColor(R.id.today_widget_to_do_item_title,
											TodaySmallWidgetToDoService.this.getResources().getColor(R.color.to_do_important_text));
								else
									rv.setTextColor(R.id.today_widget_to_do_item_title, MyWidgetManager.DEFAULT_TEXT1_COLOR);

							} else
							{
								// 체크박스 이미지 변경
								rv.setImageViewResource(R.id.widget_checkbox, R.drawable.ic_check_box_complete);
								// 글자색 변경
								rv.setTextColor(R.id.today_widget_to_do_item_title, MyWidgetManager.DEFAULT_TEXT2_COLOR);
							}
						}
					}
				} else
				{
					// With no provider color map at all, only the saved colors and then the
					// defaults are tried, with the same drawing rules as above.
					if (mColors != null)
					{
						// 글자색 변경
						rv.setTextColor(R.id.today_widget_to_do_item_dday, mColors.getText1());

						// dday 배경색 변경
						if (tmp_dday != -1)
						{
							if (ddaySetValue == 0)
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_day, mColors.getText1()));
							} else if (ddaySetValue > 0)
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_minus, mColors.getText1()));
							} else
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_plus, mColors.getText1()));
							}
						}

						// 완료되지 않았다면
						if (!completed)
						{
							// 체크박스 이미지 변경
							int alpha = Utils.getTransparency(mColors.getText1());
							rv.setImageViewBitmap(R.id.widget_checkbox,
									getColoredBitmap(R.drawable.ic_check_box_default, mColors.getText1()));
							// 글자색 변경
							if (tm.getPriority() == 1)
								rv.setTextColor(R.id.today_widget_to_do_item_title,
										Utils.getColorTransparencyIsApplied(
												TodaySmallWidgetToDoService.this.getResources().getColor(R.color.to_do_important_text), alpha));
							else
								rv.setTextColor(R.id.today_widget_to_do_item_title, mColors.getText1());

						} else
						{
							// 체크박스 이미지 변경
							rv.setImageViewBitmap(R.id.widget_checkbox,
									getColoredBitmap(R.drawable.ic_check_box_complete, mColors.getText1()));
							// 글자색 변경
							rv.setTextColor(R.id.today_widget_to_do_item_title, mColors.getText2());
						}
					} else
					{ // 디폴트 상태
						// 글자색 변경
						rv.setTextColor(R.id.today_widget_to_do_item_dday, MyWidgetManager.DEFAULT_TEXT1_COLOR);
						// dday 배경색 변경
						if (tmp_dday != -1)
						{
							if (ddaySetValue == 0)
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_day, MyWidgetManager.DEFAULT_TEXT1_COLOR));
							} else if (ddaySetValue > 0)
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_minus, MyWidgetManager.DEFAULT_TEXT1_COLOR));
							} else
							{
								rv.setImageViewBitmap(R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_plus, MyWidgetManager.DEFAULT_TEXT1_COLOR));
							}
						}
						// 완료되지 않았다면
						if (!completed)
						{
							// 체크박스 이미지 변경
							rv.setImageViewResource(R.id.widget_checkbox, R.drawable.ic_check_box_default);

							// 글자색 변경
							if (tm.getPriority() == 1)
								rv.setTextColor(R.id.today_widget_to_do_item_title,
										TodaySmallWidgetToDoService.this.getResources().getColor(R.color.to_do_important_text));
							else
								rv.setTextColor(R.id.today_widget_to_do_item_title, MyWidgetManager.DEFAULT_TEXT1_COLOR);
						} else
						{
							// 체크박스 이미지 변경
							rv.setImageViewResource(R.id.widget_checkbox, R.drawable.ic_check_box_complete);
							// 글자색 변경
							rv.setTextColor(R.id.today_widget_to_do_item_title, MyWidgetManager.DEFAULT_TEXT2_COLOR);
						}
					}
				}

				// The label and its background are hidden together when there is no due date, and
				// both are shown otherwise.
				if (tmp_dday != -1)
				{
					rv.setViewVisibility(R.id.today_widget_to_do_item_dday, View.VISIBLE);
					rv.setViewVisibility(R.id.today_widget_to_do_item_dday_background, View.VISIBLE);
					// Negative values are printed as a positive count after "D+", so -3 reads
					// "D+3".
					if (ddaySetValue == 0)
						rv.setTextViewText(R.id.today_widget_to_do_item_dday, "D-day");
					else if (ddaySetValue > 0)
					{
						rv.setTextViewText(R.id.today_widget_to_do_item_dday, "D-" + ddaySetValue);
					} else
						rv.setTextViewText(R.id.today_widget_to_do_item_dday, "D+" + Math.abs(ddaySetValue));
				} else
				{
					rv.setViewVisibility(R.id.today_widget_to_do_item_dday, View.GONE);
					rv.setViewVisibility(R.id.today_widget_to_do_item_dday_background, View.GONE);
				}

				// Each fill-in intent is merged into the list's pending-intent template when its
				// view is clicked. The checkbox and the title carry different actions with the
				// same task id, so whatever receives the click can tell the two apart.
				final String taskId = tm.getId();
				Intent checkboxClickFillInIntent = new Intent();
				checkboxClickFillInIntent.setAction(TASK_CHECKBOX_CLICKED_ACTION);
				checkboxClickFillInIntent.putExtra(TodaySmallWidgetToDoService.EXTRA_TASK_ID, taskId);
				rv.setOnClickFillInIntent(R.id.widget_checkbox, checkboxClickFillInIntent);

				Intent taskListItemFillInIntent = new Intent();
				taskListItemFillInIntent.setAction(TASK_LIST_ITEM_CLICKED_ACTION);
				taskListItemFillInIntent.putExtra(TodaySmallWidgetToDoService.EXTRA_TASK_ID, taskId);
				rv.setOnClickFillInIntent(R.id.today_widget_to_do_item_title, taskListItemFillInIntent);

				String tmpStr = tm.getTitle();
				// A null or empty title is replaced by the placeholder string resource.
				if (tmpStr == null || tmpStr.length() == 0)
					tmpStr = mContext.getString(R.string.to_do_no_title);

				rv.setTextViewText(R.id.today_widget_to_do_item_title, tmpStr);
			}
			return rv;
		}

		@Override
		public int getViewTypeCount()
		{
			// All rows share the one item layout.
			return 1;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public void onCreate()
		{
		}

		@Override
		public void onDataSetChanged()
		{
			// The host calls this before reading rows, so the query runs synchronously here.
			Uri TaskUri = Uri.parse("content://com.almero.app.skytodo/tasks");

			Time time = new Time();
			time.set(System.currentTimeMillis());
			time.hour = 0;
			time.minute = 0;
			time.second = 0;
			time.timezone = "UTC";

			// Keeps non-deleted tasks that have a due of -1, are due today, or are still
			// uncompleted with a due before today. Sorting puts rows with completed 0 first, then
			// higher priority, then later due, larger alarm minutes and more recent updates.
			String where_str = "deleted=0 and (due=-1 or due=" + time.toMillis(true) + " or (completed=0 and due<"
					+ time.toMillis(true) + "))";

			Cursor tcs = getContentResolver().query(TaskUri, null, where_str, null,
					"completed ASC, priority DESC, due DESC, alarmminutes DESC, updated DESC");

			// The list is refilled in place, so getCount and getViewAt keep reading the same
			// object.
			mTaskModelList.clear();
			mTaskModelList.addAll(setTaskModelFromCursor(tcs));

			if (tcs != null)
				tcs.close();

			int ListSize = mTaskModelList.size();

			// Reads the secret-mode flag from one of two system properties, depending on whether
			// Build.MODEL contains "890"; an unset property gives 0.
			int secretmode = 0;
			if (Build.MODEL.toString().contains("890"))
				secretmode = SystemProperties.getInt("persist.vega.secretmode", 0);
			else
				secretmode = SystemProperties.getInt("persist.sky.kg.secretmode", 0);

			ComponentName todayWidget = new ComponentName(getApplicationContext(), TodaySmallWidgetProvider.class);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			// Collects the ids of every widget instance of this provider, not just mAppWidgetId,
			// so all of them receive the same visibility change.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(todayWidget);
			RemoteViews rv;
			// Only a carrier for visibility changes; partiallyUpdateAppWidget below merges it into
			// the views already shown.
			rv = new RemoteViews(
					TodaySmallWidgetToDoService.this.getPackageName(),
					R.layout.today_widget_4x5_main);

			// With secret mode 0 and the to-do app reported secret by Utils.isSecretApp, the
			// secret view replaces the list. In every other case the list is shown when there are
			// tasks and the no-task view when there are none, and the header stays visible
			// throughout.
			if (secretmode == 0)
			{
				if (Utils.isSecretApp(mContext, "com.almero.app.skytodo"))
				{
					rv.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
					rv.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.GONE);
					rv.setViewVisibility(R.id.to_do_secret, View.VISIBLE);
					rv.setViewVisibility(R.id.no_task_view, View.GONE);
				} else
				{
					if (ListSize > 0)
					{
						rv.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
						rv.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.VISIBLE);
						rv.setViewVisibility(R.id.to_do_secret, View.GONE);
						rv.setViewVisibility(R.id.no_task_view, View.GONE);
					} else
					{
						rv.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
						rv.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.GONE);
						rv.setViewVisibility(R.id.to_do_secret, View.GONE);
						rv.setViewVisibility(R.id.no_task_view, View.VISIBLE);
					}
				}
			} else
			{
				if (ListSize > 0)
				{
					rv.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
					rv.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.VISIBLE);
					rv.setViewVisibility(R.id.to_do_secret, View.GONE);
					rv.setViewVisibility(R.id.no_task_view, View.GONE);
				} else
				{
					rv.setViewVisibility(R.id.to_do_header_layout, View.VISIBLE);
					rv.setViewVisibility(R.id.no_task_view, View.VISIBLE);
					rv.setViewVisibility(R.id.today_4x5_widget_to_do_list, View.GONE);
					rv.setViewVisibility(R.id.to_do_secret, View.GONE);
				}
			}
			// A partial update changes only the visibilities set above and keeps the rest of the
			// widget as it is.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, rv);
		}

		/**
		 * Turns each task row into a TaskModel in cursor order and runs one links query per task.
		 * Returns an empty list for a null cursor, and closes the cursor it is given.
		 */
		private ArrayList<TaskModel> setTaskModelFromCursor(Cursor tcs)
		{
			ArrayList<TaskModel> ret = new ArrayList<TaskModel>();

			if (tcs != null)
			{

				// get index from cursor
				int dbid_index 			= tcs.getColumnIndex(TASKS_DB_ID);
				int title_index 		= tcs.getColumnIndex(TASKS_TITLE);
				int kind_index 			= tcs.getColumnIndex(TASKS_KIND);
				int id_index 			= tcs.getColumnIndex(TASKS_ID);
				int etag_index 			= tcs.getColumnIndex(TASKS_ETAG);
				int updated_index 		= tcs.getColumnIndex(TASKS_UPDATED);
				int selfLink_index 		= tcs.getColumnIndex(TASKS_SELF_LINK);
				int parent_index 		= tcs.getColumnIndex(TASKS_PARENT);
				int position_index 		= tcs.getColumnIndex(TASKS_POSITION);
				int notes_index 		= tcs.getColumnIndex(TASKS_NOTES);
				int status_index 		= tcs.getColumnIndex(TASKS_STATUS);
				int due_index 			= tcs.getColumnIndex(TASKS_DUE);
				int completed_index 	= tcs.getColumnIndex(TASKS_COMPLETED);
				int deleted_index 		= tcs.getColumnIndex(TASKS_DELETED);
				int hidden_index 		= tcs.getColumnIndex(TASKS_HIDDEN);
				int listId_index 		= tcs.getColumnIndex(TASKS_LIST_ID);
				int priority_index 		= tcs.getColumnIndex(TASKS_PRIORITY);
				int alarmState_index 	= tcs.getColumnIndex(TASKS_ALARM_STATE);
				int alarmMinutes_index 	= tcs.getColumnIndex(TASKS_ALARM_MITNUTES);
				int accountType_index 	= tcs.getColumnIndex(TASKS_ACCOUNT_TYPE);
				int accountName_index 	= tcs.getColumnIndex(TASKS_ACCOUNT_NAME);

				// for Links
				Cursor links_cs;
				Uri allLinksProvider = Uri.parse("content://com.almero.app.skytodo/links");

				if (tcs.moveToFirst())
				{
					do
					{
						TaskModel tm = new TaskModel();

						tm.setTitle(tcs.getString(title_index));
						tm.setDbId(tcs.getString(dbid_index));
						tm.setKind(tcs.getString(kind_index));
						tm.setId(tcs.getString(id_index));
						tm.setEtag(tcs.getString(etag_index));

						// A zero updated value leaves the model's own default in place.
						if (tcs.getInt(updated_index) != 0)
						{
							tm.setUpdated(tcs.getInt(updated_index));
						}
						tm.setSelfLink(tcs.getString(selfLink_index));
						tm.setParent(tcs.getString(parent_index));
						tm.setPosition(tcs.getString(position_index));
						tm.setNotes(tcs.getString(notes_index));
						tm.setStatus(tcs.getString(status_index));
						tm.setDue(tcs.getLong(due_index));
						tm.setCompleted(tcs.getLong(completed_index));
						// Integer flags become booleans, so any nonzero value counts as true.
						tm.setDeleted(tcs.getInt(deleted_index) != 0);
						tm.setHidden(tcs.getInt(hidden_index) != 0);
						tm.setListId(tcs.getString(listId_index));
						tm.setPriority(tcs.getInt(priority_index));
						tm.setAlarmState(tcs.getInt(alarmState_index));
						tm.setAlarmMinutes(tcs.getLong(alarmMinutes_index));
						tm.setAccountType(tcs.getString(accountType_index));
						tm.setAccountName(tcs.getString(accountName_index));

						// input link data
						String where_str = "taskid=?";
						// Links are matched on the task's id column, not on its _id row key.
						String[] where_args = new String[] { String.valueOf(tcs.getString(id_index)) };
						links_cs = mContentResolver.query(allLinksProvider, null, where_str, where_args, null);

						// A failing links query is logged and the task is still added without
						// links. The finally block closes each links cursor before the next task
						// is read.
						try
						{

							if (links_cs != null && links_cs.getCount() > 0)
							{
								int type_index = links_cs.getColumnIndex("type");
								int description_index = links_cs.getColumnIndex("description");
								int link_index = links_cs.getColumnIndex("link");

								ArrayList<Task.Links> linksList = new ArrayList<Task.Links>();

								// getCount() > 0 ensures that moveToFirst succeeds, so the
								// do-while reads at least one link row.
								links_cs.moveToFirst();
								do
								{

									Task.Links link = new Task.Links();
									link.setType(links_cs.getString(type_index));
									link.setDescription(links_cs.getString(description_index));
									link.setLink(links_cs.getString(link_index));

									linksList.add(link);
								} while (links_cs.moveToNext());

								tm.setLinks(linksList);
							}

						} catch (Exception e)
						{
							Log.e(TAG, "link query error!!!");
						} finally
						{
							if (links_cs != null)
							{
								links_cs.close();
							}
						}

						ret.add(tm);
					} while (tcs.moveToNext());

				}
				// The caller's cursor is closed here, so the caller must not read it after this
				// method returns.
				tcs.close();
			}
			return ret;
		}

		/**
		 * 체크박스 아이콘을 적용된 글자색에 따라 변경해주는 함수
		 * 
		 * @param target_icon :
		 *            리소스 아이디
		 * @param default_color :
		 *            적용할 글자색
		 * @return 변경된 체크박스 아이콘 비트맵
		 */
		private Bitmap getColoredBitmap(int target_icon, int default_color)
		{
			// Copies the icon into a new ARGB_8888 bitmap of the same size, drawn through a
			// MULTIPLY filter. Each pixel is multiplied by the color, including its alpha: an
			// opaque white pixel becomes the color itself, and transparent pixels stay
			// transparent. Returns null when the drawable is not a BitmapDrawable, because the
			// cast exception is caught, or when the bitmap is missing or has no size.
			Canvas canvas = new Canvas();
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			Bitmap b = null;

			try
			{
				BitmapDrawable createdBitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(target_icon);
				Bitmap createdBitmap = createdBitmapDrawable.getBitmap();
				if (createdBitmap == null || createdBitmap.getWidth() <= 0 || createdBitmap.getHeight() <= 0)
				{
					return b;
				}
				b = Bitmap.createBitmap(createdBitmap.getWidth(), createdBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				paint.setColorFilter(new PorterDuffColorFilter(default_color, PorterDuff.Mode.MULTIPLY));
				canvas.setBitmap(b);
				canvas.drawBitmap(createdBitmap, 0, 0, paint);
			} catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
				b = null;
			}
			return b;
		}

		/**
		 * 색상값의 알파값을 적용시키는 함수
		 * 
		 * @param target_icon :
		 *            리소스 아이디
		 * @param default_color :
		 *            알파값을 가져올 색상
		 * @return 알파값이 적용된 비트맵
		 */
		private Bitmap getAlphaBitmap(int target_icon, int default_color)
		{
			// Unlike getColoredBitmap, this keeps the icon's own colors and only scales its
			// opacity by the color's alpha. For example, an alpha of 0x80 (128) draws the tag at
			// about half opacity, while 0xFF leaves it unchanged.
			Canvas canvas = new Canvas();
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setAlpha(Color.alpha(default_color));
			Bitmap b = null;

			try
			{
				BitmapDrawable createdBitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(target_icon);
				Bitmap createdBitmap = createdBitmapDrawable.getBitmap();
				if (createdBitmap == null || createdBitmap.getWidth() <= 0 || createdBitmap.getHeight() <= 0)
				{
					return b;
				}
				// The null and size checks above, and the catch below, give the same null results
				// as in getColoredBitmap.
				b = Bitmap.createBitmap(createdBitmap.getWidth(), createdBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas.setBitmap(b);
				canvas.drawBitmap(createdBitmap, 0, 0, paint);
			} catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
				b = null;
			}
			return b;
		}
	}
}
