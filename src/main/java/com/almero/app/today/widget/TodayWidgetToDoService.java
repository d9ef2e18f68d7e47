/*
 * Builds the rows of a home-screen widget's to-do list from tasks held in another app's content
 * providers. When the host asks for new data, onDataSetChanged queries the tasks provider and
 * reads each task's links from a second provider into mTaskModelList. The same call shows or hides
 * the list, empty and secret views on every instance of TodayWidgetProvider. getCount and
 * getViewAt then read that list by position, colouring each row with per-widget colours, stored
 * widget values or defaults. Each row also gets a D-day badge and click fill-in intents that carry
 * the task id.
 */
package com.almero.app.today.widget;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the widget host one TodayWidgetToDoFactory per request; all row building and data loading
 * happen in that inner class.
 */
public class TodayWidgetToDoService extends RemoteViewsService {
	private static final boolean DEBUG = false;
	private static final String TAG = "TodayWidgetToDoService";

	/**
	 * Extra key that holds the task id in both row click fill-in intents, so whatever receives the
	 * click can tell which task was tapped.
	 */
	public static final String EXTRA_TASK_ID = "task_id";

	/**
	 * Two actions set on the fill-in intents so a click on the checkbox can be told apart from a
	 * click on the title.
	 */
	private static final String TASK_CHECKBOX_CLICKED_ACTION = "TASK_CHECKBOX_CLICKED_ACTION";
	private static final String TASK_LIST_ITEM_CLICKED_ACTION = "TASK_LIST_ITEM_CLICKED_ACTION";

	/**
	 * Column names of the tasks provider, used both in the selection and sort strings of the query
	 * and to look up cursor columns in setTaskModelFromCursor.
	 */
	private static final String TASKS_DB_ID = "_id";
	private static final String TASKS_KIND = "kind";
	private static final String TASKS_ID = "id";
	private static final String TASKS_ETAG = "etag";
	private static final String TASKS_TITLE = "title";
	private static final String TASKS_UPDATED = "updated";
	private static final String TASKS_SELF_LINK = "selflink";
	private static final String TASKS_PARENT = "parent";
	private static final String TASKS_POSITION = "position";
	private static final String TASKS_NOTES = "notes";
	private static final String TASKS_STATUS = "status";
	private static final String TASKS_DUE = "due";
	private static final String TASKS_COMPLETED = "completed";
	private static final String TASKS_DELETED = "deleted";
	private static final String TASKS_HIDDEN = "hidden";
	private static final String TASKS_LIST_ID = "listid";
	private static final String TASKS_PRIORITY = "priority";
	private static final String TASKS_ALARM_STATE = "alarmstate";
	private static final String TASKS_ALARM_MITNUTES = "alarmminutes";
	private static final String TASKS_ACCOUNT_TYPE = "accounttype";
	private static final String TASKS_ACCOUNT_NAME = "accountname";

	/**
	 * Status text that marks a task as done; getViewAt compares it with TextUtils.equals, so a
	 * null status counts as not completed.
	 */
	public static final String STATUS_COMPLETED = "completed";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/* RemoteViewsFactory Class */
	public class TodayWidgetToDoFactory implements RemoteViewsFactory {
		private Context mContext;
		private ContentResolver mContentResolver;
		/**
		 * Filled only by onDataSetChanged, by clearing and refilling in place, and read by index
		 * in getViewAt; it is never reassigned, so it is never null.
		 */
		private List<TaskModel> mTaskModelList = new ArrayList<TaskModel>();
		/**
		 * Id of the widget this factory serves, or -1 when the intent carries none; it is the key
		 * for colour lookups in getViewAt.
		 */
		private int mAppWidgetId;

		/**
		 * Refreshed from MyWidgetManager on every getViewAt call, so colour changes reach rows
		 * without rebuilding the factory.
		 */
		private MyWidgetManager.WidgetColor mColors;

		private static final String EXTRA_TASK_LIST_POSITION = "taskListPosition";

		public TodayWidgetToDoFactory(Context ctx, Intent intent) {
			mAppWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			mContext = ctx;

			Intent updateIntent = new Intent();
			updateIntent.setAction("com.almero.app.skytodo.TASKS_CHANGED_ACTION");
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			// Sends the changed-tasks action with this widget's id through the application context
			// as soon as the factory is created.
			getApplicationContext().sendBroadcast(updateIntent);

			mContentResolver = ctx.getContentResolver();
		}

		@Override
		public void onCreate() {
			// Heavy lifting is deferred to onDataSetChanged() or getViewAt().
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public int getCount() {
			if (mTaskModelList != null && mTaskModelList.size() >= 0) {
				return mTaskModelList.size();
			} else {
				return 0;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews tVi = new RemoteViews(mContext.getPackageName(),
					R.layout.today_widget_to_do_list_item);

			mColors = MyWidgetManager.getWidgetValues(mContext, mAppWidgetId,
					null);

			// A position past the end of the list, for example after the list shrank, returns the
			// bare row layout with nothing filled in.
			if ((mTaskModelList.size() - 1) >= position) {
				TaskModel taskModel = mTaskModelList.get(position);

				// Today's local calendar date at 00:00 read as UTC, in milliseconds; this is the
				// same boundary onDataSetChanged uses for its due-date filter.
				Time now = new Time();
				now.set(System.currentTimeMillis());
				now.hour = 0;
				now.minute = 0;
				now.second = 0;
				now.timezone = "UTC";
				long mDateStartLocal = now.normalize(true);

				long completedTime = taskModel.getCompleted();
				long dueTime = taskModel.getDue();
				// Whole days from today's boundary to the due time, truncated toward zero: due two
				// days later gives 172800000 / 86400000 = 2, and due one day earlier gives -1. Any
				// due time less than a day away on either side gives 0.
				int d_day = (int) ((dueTime - mDateStartLocal) / (1000 * 60 * 60 * 24));

				if (dueTime == -1) {
					d_day = (int) ((completedTime - mDateStartLocal) / (1000 * 60
							* 60 * 24));
				}

				boolean isCompleted = false;
				if (TextUtils.equals(taskModel.getStatus(), STATUS_COMPLETED)) {
					isCompleted = true;
				}

				// Colours are chosen in three tiers: the provider's static per-widget map entry
				// for mAppWidgetId, then mColors from MyWidgetManager, then the DEFAULT_TEXT
				// colours. When the map exists but has no entry for this widget, the second and
				// third tiers are used.
				if (TodayWidgetProvider.mWidgetColors != null) {
					MyWidgetManager.WidgetColor curWidgetColor = TodayWidgetProvider.mWidgetColors
							.get(mAppWidgetId);

					if (curWidgetColor != null) {
						tVi.setTextColor(R.id.today_widget_to_do_item_dday,
								curWidgetColor.getText1());

						// The badge background follows the sign of d_day (today, before due, past
						// due) and takes only the alpha of the text colour. It is set only when a
						// due date exists (due is not -1).
						if (dueTime != -1) {
							if (d_day == 0) {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_day,
												curWidgetColor.getText1()));
							} else if (d_day > 0) {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_minus,
												curWidgetColor.getText1()));
							} else {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_plus,
												curWidgetColor.getText1()));
							}
						}

						// An open task gets the default checkbox tinted with text1; its title uses
						// text1, or the important colour when priority is 1.
						if (!isCompleted) {
							// The alpha of the widget's text colour is reapplied to the important
							// colour, so priority titles fade by the same amount as other text.
							int alpha = Utils.getTransparency(curWidgetColor
									.getText1());
							tVi.setImageViewBitmap(
									R.id.widget_checkbox,
									getColoredBitmap(
											R.drawable.ic_check_box_default,
											curWidgetColor.getText1()));

							if (taskModel.getPriority() == 1) {
								tVi.setTextColor(
										R.id.today_widget_to_do_item_title,
										Utils.getColorTransparencyIsApplied(
												getResources()
														.getColor(
																R.color.to_do_important_text),
												alpha));
							} else {
								tVi.setTextColor(
										R.id.today_widget_to_do_item_title,
										curWidgetColor.getText1());
							}
						} else {
							// A completed task gets the completed checkbox and the secondary text
							// colour, in every tier.
							tVi.setImageViewBitmap(
									R.id.widget_checkbox,
									getColoredBitmap(
											R.drawable.ic_check_box_complete,
											curWidgetColor.getText1()));

							tVi.setTextColor(R.id.today_widget_to_do_item_title,
									curWidgetColor.getText2());
						}
					} else {
						// Second tier: the same styling, driven by the values MyWidgetManager
						// returned for this widget.
						if (mColors != null) {
							tVi.setTextColor(R.id.today_widget_to_do_item_dday,
									mColors.getText1());
							
							if (dueTime != -1) {
								if (d_day == 0) {
									tVi.setImageViewBitmap(
											R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_day,
													mColors.getText1()));
								} else if (d_day > 0) {
									tVi.setImageViewBitmap(
											R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_minus,
													mColors.getText1()));
								} else {
									tVi.setImageViewBitmap(
											R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_plus,
													mColors.getText1()));
								}
							}

							if (!isCompleted) {
								int alpha = Utils.getTransparency(mColors
										.getText1());
								tVi.setImageViewBitmap(
										R.id.widget_checkbox,
										getColoredBitmap(
												R.drawable.ic_check_box_default,
												mColors.getText1()));

								if (taskModel.getPriority() == 1) {
									tVi.setTextColor(
											R.id.today_widget_to_do_item_title,
											Utils.getColorTransparencyIsApplied(
													getResources()
															.getColor(
																	R.color.to_do_important_text),
													alpha));
								} else {
									tVi.setTextColor(
											R.id.today_widget_to_do_item_title,
											mColors.getText1());
								}
							} else {
								tVi.setImageViewBitmap(
										R.id.widget_checkbox,
										getColoredBitmap(
												R.drawable.ic_check_box_complete,
												mColors.getText1()));

								tVi.setTextColor(
										R.id.today_widget_to_do_item_title,
										mColors.getText2());
							}
						} else {
							// Last tier: fixed default colours. The checkbox below is the untinted
							// resource, and the important colour is used without any alpha change.
							tVi.setTextColor(R.id.today_widget_to_do_item_dday,
									MyWidgetManager.DEFAULT_TEXT1_COLOR);
							
							if (dueTime != -1) {
								if (d_day == 0) {
									tVi.setImageViewBitmap(
											R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_day,
													MyWidgetManager.DEFAULT_TEXT1_COLOR));
								} else if (d_day > 0) {
									tVi.setImageViewBitmap(
											R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_minus,
													MyWidgetManager.DEFAULT_TEXT1_COLOR));
								} else {
									tVi.setImageViewBitmap(
											R.id.today_widget_to_do_item_dday_background,
											getAlphaBitmap(R.drawable.tag_d_plus,
													MyWidgetManager.DEFAULT_TEXT1_COLOR));
								}
							}

							if (!isCompleted) {
								tVi.setImageViewResource(
										R.id.widget_checkbox,
										R.drawable.ic_check_box_default);

								if (taskModel.getPriority() == 1) {
									tVi.setTextColor(
											R.id.today_widget_to_do_item_title,
											getResources()
													.getColor(
															R.color.to_do_important_text));
								} else {
									tVi.setTextColor(
											R.id.today_widget_to_do_item_title,
											MyWidgetManager.DEFAULT_TEXT1_COLOR);
								}
							} else {
								tVi.setImageViewResource(
										R.id.widget_checkbox,
										R.drawable.ic_check_box_complete);

								tVi.setTextColor(
										R.id.today_widget_to_do_item_title,
										MyWidgetManager.DEFAULT_TEXT2_COLOR);
							}
						}
					}
				} else {
					// When the provider's colour map is null, selection starts at the second tier.
					if (mColors != null) {
						tVi.setTextColor(R.id.today_widget_to_do_item_dday,
								mColors.getText1());
						
						if (dueTime != -1) {
							if (d_day == 0) {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_day,
												mColors.getText1()));
							} else if (d_day > 0) {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_minus,
												mColors.getText1()));
							} else {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_plus,
												mColors.getText1()));
							}
						}

						if (!isCompleted) {
							int alpha = Utils.getTransparency(mColors.getText1());
							tVi.setImageViewBitmap(
									R.id.widget_checkbox,
									getColoredBitmap(
											R.drawable.ic_check_box_default,
											mColors.getText1()));

							if (taskModel.getPriority() == 1) {
								tVi.setTextColor(
										R.id.today_widget_to_do_item_title,
										Utils.getColorTransparencyIsApplied(
												getResources()
														.getColor(
																R.color.to_do_important_text),
												alpha));
							} else {
								tVi.setTextColor(
										R.id.today_widget_to_do_item_title,
										mColors.getText1());
							}
						} else {
							tVi.setImageViewBitmap(
									R.id.widget_checkbox,
									getColoredBitmap(
											R.drawable.ic_check_box_complete,
											mColors.getText1()));

							tVi.setTextColor(R.id.today_widget_to_do_item_title,
									mColors.getText2());
						}
					} else {
						tVi.setTextColor(R.id.today_widget_to_do_item_dday,
								MyWidgetManager.DEFAULT_TEXT1_COLOR);
						
						if (dueTime != -1) {
							if (d_day == 0) {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_day,
												MyWidgetManager.DEFAULT_TEXT1_COLOR));
							} else if (d_day > 0) {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_minus,
												MyWidgetManager.DEFAULT_TEXT1_COLOR));
							} else {
								tVi.setImageViewBitmap(
										R.id.today_widget_to_do_item_dday_background,
										getAlphaBitmap(R.drawable.tag_d_plus,
												MyWidgetManager.DEFAULT_TEXT1_COLOR));
							}
						}

						if (!isCompleted) {
							tVi.setImageViewResource(R.id.widget_checkbox,
									R.drawable.ic_check_box_default);

							if (taskModel.getPriority() == 1) {
								tVi.setTextColor(
										R.id.today_widget_to_do_item_title,
										getResources().getColor(
												R.color.to_do_important_text));
							} else {
								tVi.setTextColor(
										R.id.today_widget_to_do_item_title,
										MyWidgetManager.DEFAULT_TEXT1_COLOR);
							}
						} else {
							tVi.setImageViewResource(R.id.widget_checkbox,
									R.drawable.ic_check_box_complete);

							tVi.setTextColor(R.id.today_widget_to_do_item_title,
									MyWidgetManager.DEFAULT_TEXT2_COLOR);
						}
					}
				}

				// Badge text matches its background: 0 shows "D-day", 2 shows "D-2" and -3 shows
				// "D+3". Tasks without a due date hide both the badge text and its background.
				if (dueTime != -1) {
					tVi.setViewVisibility(R.id.today_widget_to_do_item_dday,
							View.VISIBLE);
					tVi.setViewVisibility(R.id.today_widget_to_do_item_dday_background,
							View.VISIBLE);
					
					if (d_day == 0) {
						tVi.setTextViewText(R.id.today_widget_to_do_item_dday,
								"D-day");
					} else if (d_day > 0) {
						tVi.setTextViewText(R.id.today_widget_to_do_item_dday,
								"D-" + d_day);
					} else {
						tVi.setTextViewText(R.id.today_widget_to_do_item_dday,
								"D+" + Math.abs(d_day));
					}
				} else {
					tVi.setViewVisibility(R.id.today_widget_to_do_item_dday,
							View.GONE);
					tVi.setViewVisibility(R.id.today_widget_to_do_item_dday_background,
							View.GONE);
				}

				String taskId = taskModel.getId();

				// Fill-in intents are merged by the host into the collection's click template, so
				// each tap delivers its action plus this task's id.
				Intent checkboxClickFillInIntent = new Intent();
				checkboxClickFillInIntent
						.setAction(TASK_CHECKBOX_CLICKED_ACTION);
				checkboxClickFillInIntent.putExtra(EXTRA_TASK_ID, taskId);
				tVi.setOnClickFillInIntent(R.id.widget_checkbox,
						checkboxClickFillInIntent);

				Intent taskListItemFillInIntent = new Intent();
				taskListItemFillInIntent.setAction(TASK_LIST_ITEM_CLICKED_ACTION);
				taskListItemFillInIntent.putExtra(EXTRA_TASK_ID, taskId);
				tVi.setOnClickFillInIntent(R.id.today_widget_to_do_item_title,
						taskListItemFillInIntent);

				// A null or empty title is replaced by the localized no-title string so the row is
				// never blank.
				String taskName = taskModel.getTitle();
				if (taskName == null || taskName.length() == 0) {
					taskName = mContext.getString(R.string.to_do_no_title);
				}
				tVi.setTextViewText(R.id.today_widget_to_do_item_title,
						taskName);
			}

			return tVi;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onDataSetChanged() {
			Uri uri = Uri.parse("content://com.almero.app.skytodo/tasks");
			Time now = new Time();
			now.set(System.currentTimeMillis());
			now.hour = 0;
			now.minute = 0;
			now.second = 0;
			now.timezone = "UTC";
			// Keeps non-deleted tasks that have no due date (-1), are due exactly today, or are
			// overdue and still have completed equal to 0. A task due tomorrow is left out, and so
			// is a completed task that was due yesterday.
			String taskWhere = TASKS_DELETED
					+ "=0 and "
					+ "("
					+ TASKS_DUE
					+ "=-1 or "
					+ TASKS_DUE
					+ "="
					+ now.toMillis(true)
					+ " or ("
					+ TASKS_COMPLETED
					+ "=0 and "
					+ TASKS_DUE + "<" + now.toMillis(true) + "))";

			int taskCount = 0;
			Cursor cur = null;
			
			try {
				// Sort order: tasks with completed 0 first, then higher priority, later due,
				// larger alarm minutes, and most recently updated.
				cur = getContentResolver().query(
						uri,
						null,
						taskWhere,
						null,
						TASKS_COMPLETED
								+ " ASC, "
								+ TASKS_PRIORITY
								+ " DESC, "
								+ TASKS_DUE
								+ " DESC, "
								+ TASKS_ALARM_MITNUTES
								+ " DESC, "
								+ TASKS_UPDATED + " DESC");
				// Clearing and refilling the list in place keeps the same list object that
				// getViewAt reads. If the query throws, this step is skipped, the old rows stay,
				// and taskCount remains 0.
				mTaskModelList.clear();
				mTaskModelList.addAll(setTaskModelFromCursor(cur));
				taskCount = mTaskModelList.size();
				
			} catch (Exception e) {

			} finally {
				if(cur != null) {
					cur.close();
				}
			}
			// Which system property holds the secret-mode flag depends on whether Build.MODEL
			// contains "890"; a missing property reads as 0.
			int mSecretModeFlag = 0;
			if(Build.MODEL.toString().contains("890")){
				mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
			}else{
				mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
			}
			ComponentName thisWidget = new ComponentName(mContext,
					TodayWidgetProvider.class);
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(getApplicationContext());
			// Covers every instance of TodayWidgetProvider, not only mAppWidgetId, so the
			// visibility changes below reach all of them.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.today_widget_main);

			// With the flag at 0 and Utils.isSecretApp true for the to-do package, only the header
			// and secret views show. Otherwise the list shows when tasks were loaded, and the
			// empty view when none were.
			if (mSecretModeFlag == 0) {
				if (Utils.isSecretApp(mContext, "com.almero.app.skytodo")) {
					remoteViews.setViewVisibility(R.id.to_do_header_layout,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.to_do_secret,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.no_task_view, View.GONE);
					remoteViews.setViewVisibility(R.id.to_do_list, View.GONE);
				} else {
					if (taskCount > 0) {
						remoteViews.setViewVisibility(R.id.to_do_header_layout,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.to_do_list,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.to_do_secret,
								View.GONE);
						remoteViews.setViewVisibility(R.id.no_task_view,
								View.GONE);
					} else {
						remoteViews.setViewVisibility(R.id.to_do_header_layout,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.no_task_view,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.to_do_list,
								View.GONE);
						remoteViews.setViewVisibility(R.id.to_do_secret,
								View.GONE);
					}
				}
			} else {
				if (taskCount > 0) {
					remoteViews.setViewVisibility(R.id.to_do_header_layout,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.to_do_list,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.to_do_secret,
							View.GONE);
					remoteViews.setViewVisibility(R.id.no_task_view,
							View.GONE);
				} else {
					remoteViews.setViewVisibility(R.id.to_do_header_layout,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.no_task_view,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.to_do_list,
							View.GONE);
					remoteViews.setViewVisibility(R.id.to_do_secret,
							View.GONE);
				}
			}
			// A partial update changes only these visibility settings and leaves the rest of each
			// widget's current views as they are.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetIds,
					remoteViews);
		}

		/**
		 * Turns each tasks row into a TaskModel and runs one links query per task. It returns an
		 * empty list for a null cursor and closes the cursor after reading it.
		 */
		private ArrayList<TaskModel> setTaskModelFromCursor(Cursor cur) {
			ArrayList<TaskModel> taskModels = new ArrayList<TaskModel>();
			
			if (cur != null) {
				// Column indexes are resolved once before the loop rather than once per row.
				int idIdx = cur.getColumnIndex(TASKS_DB_ID);
				int titleIdx = cur.getColumnIndex(TASKS_TITLE);
				int kindIdx = cur.getColumnIndex(TASKS_KIND);
				int taskIdIdx = cur.getColumnIndex(TASKS_ID);
				int etagIdx = cur.getColumnIndex(TASKS_ETAG);
				int updatedIdx = cur.getColumnIndex(TASKS_UPDATED);
				int selfLinkIdx = cur.getColumnIndex(TASKS_SELF_LINK);
				int parentIdx = cur.getColumnIndex(TASKS_PARENT);
				int positionIdx = cur.getColumnIndex(TASKS_POSITION);
				int notesIdx = cur.getColumnIndex(TASKS_NOTES);
				int statusIdx = cur.getColumnIndex(TASKS_STATUS);
				int dueIdx = cur.getColumnIndex(TASKS_DUE);
				int completedIdx = cur.getColumnIndex(TASKS_COMPLETED);
				int deletedIdx = cur.getColumnIndex(TASKS_DELETED);
				int hiddenIdx = cur.getColumnIndex(TASKS_HIDDEN);
				int listIdIdx = cur.getColumnIndex(TASKS_LIST_ID);
				int priorityIdx = cur.getColumnIndex(TASKS_PRIORITY);
				int alarmStateIdx = cur.getColumnIndex(TASKS_ALARM_STATE);
				int alarmMinutesIdx = cur.getColumnIndex(TASKS_ALARM_MITNUTES);
				int accountTypIdx = cur.getColumnIndex(TASKS_ACCOUNT_TYPE);
				int accountNameIdx = cur.getColumnIndex(TASKS_ACCOUNT_NAME);

				if (cur.moveToFirst()) {
					do {
						TaskModel taskModel = new TaskModel();
						taskModel.setTitle(cur.getString(titleIdx));
						taskModel.setDbId(cur.getString(idIdx));
						taskModel.setKind(cur.getString(kindIdx));
						taskModel.setId(cur.getString(taskIdIdx));
						taskModel.setEtag(cur.getString(etagIdx));
						
						// The updated time is copied only when it is non-zero, so a 0 leaves
						// whatever default TaskModel holds.
						if (cur.getInt(updatedIdx) != 0) {
							taskModel.setUpdated(cur.getInt(updatedIdx));
						}
						
						taskModel.setSelfLink(cur.getString(selfLinkIdx));
						taskModel.setParent(cur.getString(parentIdx));
						taskModel.setPosition(cur.getString(positionIdx));
						taskModel.setNotes(cur.getString(notesIdx));
						taskModel.setStatus(cur.getString(statusIdx));
						taskModel.setDue(cur.getLong(dueIdx));
						taskModel.setCompleted(cur.getLong(completedIdx));
						taskModel.setDeleted(cur.getInt(deletedIdx) != 0);
						taskModel.setHidden(cur.getInt(hiddenIdx) != 0);
						taskModel.setListId(cur.getString(listIdIdx));
						taskModel.setPriority(cur.getInt(priorityIdx));
						taskModel.setAlarmState(cur.getInt(alarmStateIdx));
						taskModel.setAlarmMinutes(cur.getLong(alarmMinutesIdx));
						taskModel.setAccountType(cur.getString(accountTypIdx));
						taskModel.setAccountName(cur.getString(accountNameIdx));

						// Links are matched through the task's id column, not the database _id,
						// and passed as a bound argument.
						Uri uri = Uri
								.parse("content://com.almero.app.skytodo/links");
						String selection = "taskid=?";
						String[] selectionArgs = { String.valueOf(cur.getString(taskIdIdx)) };

						Cursor linksCur = mContentResolver.query(uri, null,
								selection, selectionArgs, null);
						try {
							// Links are set only when at least one row matches; tasks with no
							// links keep TaskModel's own default.
							if (linksCur != null && linksCur.getCount() > 0) {
								int linksTypeIdx = linksCur
										.getColumnIndex("type");
								int linksDescIdx = linksCur
										.getColumnIndex("description");
								int linksLinkIdx = linksCur
										.getColumnIndex("link");

								ArrayList<Task.Links> links = new ArrayList<Task.Links>();
								if (linksCur.moveToFirst()) {
									do {
										Task.Links link = new Task.Links();
										link.setType(linksCur.getString(linksTypeIdx));
										link.setDescription(linksCur
												.getString(linksDescIdx));
										link.setLink(linksCur.getString(linksLinkIdx));
										links.add(link);
									} while (linksCur.moveToNext());
								}
								// A failed links query is logged, and the task is still added
								// below without links.
								taskModel.setLinks(links);
							}
						} catch (Exception e) {
							Log.e(TAG, "link query error!!!");
						} finally {
							if (linksCur != null) {
								linksCur.close();
							}
						}

						taskModels.add(taskModel);

					} while (cur.moveToNext());
				}

				cur.close();
			}
			return taskModels;
		}

		/**
		 * Tints a bitmap resource by drawing it through a MULTIPLY colour filter onto a new
		 * ARGB_8888 bitmap of the same size. It returns null when the drawable is not a
		 * BitmapDrawable, when its size is 0, or when loading fails.
		 */
		private Bitmap getColoredBitmap(int resource, int curColor) {
			Canvas c = new Canvas();
			Paint mBitmapTempPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

			try {
				BitmapDrawable bd = (BitmapDrawable) mContext.getResources()
						.getDrawable(resource);
				Bitmap b = bd.getBitmap();

				if ((b != null) && (b.getWidth() > 0) && (b.getHeight() > 0)) {
					Bitmap tempDestBitmap = Bitmap.createBitmap(b.getWidth(),
							b.getHeight(), Bitmap.Config.ARGB_8888);

					// MULTIPLY scales each source channel by the colour's channel, so white pixels
					// take the colour's value and transparent pixels stay transparent.
					mBitmapTempPaint.setColorFilter(new PorterDuffColorFilter(
							curColor, PorterDuff.Mode.MULTIPLY));

					c.setBitmap(tempDestBitmap);
					c.drawBitmap(b, 0.0f, 0.0f, mBitmapTempPaint);

					return tempDestBitmap;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			return null;
		}
		
		/**
		 * Copies a bitmap resource at the opacity of curColor and ignores the colour's RGB. It
		 * returns null under the same conditions as getColoredBitmap.
		 */
		private Bitmap getAlphaBitmap(int resource, int curColor) {
			Canvas c = new Canvas();
			Paint mBitmapTempPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			// Only the alpha channel of curColor is used: 0x80FFFFFF gives alpha 128, so the badge
			// is drawn at about half opacity.
			mBitmapTempPaint.setAlpha(Color.alpha(curColor));

			try {
				BitmapDrawable bd = (BitmapDrawable) mContext.getResources()
						.getDrawable(resource);
				Bitmap b = bd.getBitmap();

				if ((b != null) && (b.getWidth() > 0) && (b.getHeight() > 0)) {
					Bitmap tempDestBitmap = Bitmap.createBitmap(b.getWidth(),
							b.getHeight(), Bitmap.Config.ARGB_8888);

					c.setBitmap(tempDestBitmap);
					c.drawBitmap(b, 0.0f, 0.0f, mBitmapTempPaint);

					return tempDestBitmap;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			return null;
		}
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TodayWidgetToDoFactory(getApplicationContext(), intent);
	}
}
