/*
 * Supplies the rows of a home-screen widget list showing today's anniversaries. On each data
 * refresh it gathers holiday names for today, contact birthdays and other contact events (solar or
 * lunar dates), and calendar events whose description contains the "(anniv)" marker, all into one
 * list. Each row is then drawn with a title, an optional sticker, and call, video-call and message
 * buttons when the contact has a phone number. Row colours come from per-widget settings shared
 * with TodayWidgetProvider and MyWidgetManager. After a refresh the widget's header, list, secret
 * and no-item areas are switched depending on the row count and a secret-mode system property.
 */
package com.almero.app.today.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.almero.app.today.DescriptionInfo;
import com.almero.app.today.R;
import com.almero.app.today.StickerInfo;
import com.almero.app.today.Utils;
import com.almero.app.today.anniversary.Anniversary;
import com.almero.app.today.anniversary.HolidayData;
import com.almero.app.today.anniversary.ServiceStateListener;
import com.almero.app.today.anniversary.SkyLunarDate;
import com.almero.app.today.anniversary.SkyLunarDateConvert;
import com.almero.app.today.widget.MyWidgetManager.WidgetColor;
import com.almero.providers.skysettings.SKYCallmode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The host binds to this service to get a factory that fills a RemoteViews-backed collection; all
 * list state lives in the factory, not in the service.
 */
public class TodayWidgetAnniversaryService extends RemoteViewsService {
	private static String TAG = "TodayWidgetAnniversaryService";
	private static boolean DEBUG = false;

	/**
	 * These action strings go into the per-row fill-in intents, so the click handler can tell
	 * whether a row, its voice-call button, its video-call button or its message button was
	 * pressed.
	 */
	private static final String WIDGET_ANNIVERSARY_ITEM_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_ITEM_CLICKED";
	private static final String WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED";
	private static final String WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED";
	private static final String WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED = "com.almero.app.today.WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED";

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		if( DEBUG ) {
			Log.d(TAG, "onGetViewFactory() is called!!!");
		}
		// A new factory is made for each bind request, and it keeps the widget id carried by that
		// request's intent.
		return new AnniversaryRemoteViewsFactory(getApplicationContext(), intent);
	}
	
	/**
	 * The host calls onDataSetChanged before it asks for getCount and getViewAt, so the list must
	 * be rebuilt there before any row is drawn.
	 */
	private class AnniversaryRemoteViewsFactory implements RemoteViewsFactory {
		
		/**
		 * This is -1 when the binding intent carries no EXTRA_APPWIDGET_ID, and that value is then
		 * used for every colour lookup.
		 */
		private int mAppWidgetId;
		private Context mContext;
		/**
		 * Stays null until the first onDataSetChanged and is replaced by a fresh list on every
		 * later refresh; getViewAt indexes into it without a null or range check.
		 */
		private ArrayList<Anniversary> mAnniversaryList;
		/**
		 * Reloaded from MyWidgetManager on every getViewAt call, so a colour change shows up on
		 * the next redraw without a data refresh.
		 */
		private WidgetColor mColors;
		
		public AnniversaryRemoteViewsFactory(Context context, Intent intent) {
			if( DEBUG ) {
				Log.d(TAG, "AnniversaryRemoteViewsFactory() is called!!!");
			}
			
			mContext = context;
			// The application context is kept rather than the service, so the factory holds no
			// reference to a service instance.
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		}
		
		public int getCount() {
			if( DEBUG ) {
				Log.d(TAG, "getCount() is called!!!");
				if( mAnniversaryList == null ) {
					Log.d(TAG, "getCount() = " + 0);
				}
				else {
					Log.d(TAG, "getCount() = " + mAnniversaryList.size());
				}
			}
			// Returning 0 before the first refresh keeps the host from calling getViewAt on a null
			// list.
			return (mAnniversaryList == null) ? 0 : mAnniversaryList.size();
		}

		public long getItemId(int position) {
			if( DEBUG ) {
				Log.d(TAG, "getItemId() is called!!!");
			}
			// The id is just the position; with hasStableIds returning true, the host treats the
			// row at a given position as the same item across refreshes.
			return position;
		}

		public RemoteViews getLoadingView() {
			if( DEBUG ) {
				Log.d(TAG, "getLoadingView() is called!!!");
			}
			// A null loading view makes the host fall back to its default loading view while rows
			// are built.
			return null;
		}

		public RemoteViews getViewAt(int position) {
			if( DEBUG ) {
				Log.d(TAG, "getViewAt() is called!!!");
			}
			
			// Every row comes from one layout, which matches getViewTypeCount returning 1.
			RemoteViews itemView = new RemoteViews(mContext.getPackageName(), R.layout.today_widget_anniversary_list_item);
			// The stored colours are passed a null third argument; the result may be null, and the
			// branches below fall back to defaults in that case.
			mColors = MyWidgetManager.getWidgetValues(TodayWidgetAnniversaryService.this.getApplicationContext(), mAppWidgetId, null);
			
			Anniversary anniversaryItem = mAnniversaryList.get(position);

			// set anniversary title.
			String title = anniversaryItem.getTitle();
			// A null or empty title is replaced by a localized placeholder so the row never shows
			// blank text.
			if (title == null || title.length() == 0) {
				title = mContext.getString(R.string.anniversary_no_title);
			}
			itemView.setTextViewText(R.id.title, title);
			// Colour precedence is the same throughout this method: first the in-memory per-widget
			// colour in TodayWidgetProvider.mWidgetColors, then the stored MyWidgetManager values,
			// then MyWidgetManager.DEFAULT_TEXT1_COLOR. The title and both dividers all take the
			// text1 colour.
			if (TodayWidgetProvider.mWidgetColors != null) {
				WidgetColor color = TodayWidgetProvider.mWidgetColors.get(mAppWidgetId);
				if (color != null) {
					itemView.setTextColor(R.id.title, color.getText1());
					itemView.setInt(R.id.left_divider, "setBackgroundColor", color.getText1());
					itemView.setInt(R.id.right_divider, "setBackgroundColor", color.getText1());
				} else {
					if (mColors != null) {
						itemView.setTextColor(R.id.title, mColors.getText1());
						itemView.setInt(R.id.left_divider, "setBackgroundColor", mColors.getText1());
						itemView.setInt(R.id.right_divider, "setBackgroundColor", mColors.getText1());
					}
					else {
						itemView.setTextColor(R.id.title, MyWidgetManager.DEFAULT_TEXT1_COLOR);
						itemView.setInt(R.id.left_divider, "setBackgroundColor", MyWidgetManager.DEFAULT_TEXT1_COLOR);
						itemView.setInt(R.id.right_divider, "setBackgroundColor", MyWidgetManager.DEFAULT_TEXT1_COLOR);
					}
				}
			} else {
				if (mColors != null) {
					itemView.setTextColor(R.id.title, mColors.getText1());
					itemView.setInt(R.id.left_divider, "setBackgroundColor", mColors.getText1());
					itemView.setInt(R.id.right_divider, "setBackgroundColor", mColors.getText1());
				}
				else {
					itemView.setTextColor(R.id.title, MyWidgetManager.DEFAULT_TEXT1_COLOR);
					itemView.setInt(R.id.left_divider, "setBackgroundColor", MyWidgetManager.DEFAULT_TEXT1_COLOR);
					itemView.setInt(R.id.right_divider, "setBackgroundColor", MyWidgetManager.DEFAULT_TEXT1_COLOR);
				}
			}


			// set anniversary sticker.
			String description = anniversaryItem.description;
			// The description is parsed into a DescriptionInfo; a non-null sticker key there means
			// the row shows a sticker image.
			DescriptionInfo descriptionInfo = new DescriptionInfo();
			StickerInfo.getInstance().getDescriptionInfo(description, descriptionInfo);
			String stickerResourceId = descriptionInfo.getSticker();
			if (stickerResourceId != null) {
				// getResID turns the sticker key into a drawable resource; the false argument is
				// passed as it stands.
				itemView.setImageViewResource(R.id.anniversary_sticker, StickerInfo.getInstance().getResID(stickerResourceId, false));
				if (TodayWidgetProvider.mWidgetColors != null) {
					WidgetColor color = TodayWidgetProvider.mWidgetColors.get(mAppWidgetId);
					if (color != null) {
						// Only the alpha channel of the text colour reaches the sticker. For
						// example, a text colour of 0x80FFFFFF gives setAlpha(128), so the sticker
						// fades by the same amount as the text.
						itemView.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(color.getText1()));
					} else {
						if (mColors != null) {
							itemView.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(mColors.getText1()));
						}
					}
				} else {
					if (mColors != null) {
						itemView.setInt(R.id.anniversary_sticker, "setAlpha", Color.alpha(mColors.getText1()));
					}
				}

				itemView.setViewVisibility(R.id.anniversary_sticker, View.VISIBLE);
			} else {
				// Rows without a sticker, including holiday and contact rows whose description is
				// null, hide the image so it takes no space.
				itemView.setViewVisibility(R.id.anniversary_sticker, View.GONE);
			}

			// set anniversary phone number.
			String phoneNo = anniversaryItem.getPhoneNumber();
			// The whole button area depends on a phone number; contact rows get one only when the
			// contact has numbers, and holiday rows never set one.
			if (phoneNo != null) {
				itemView.setTextViewText(R.id.phone_number, phoneNo);
				itemView.setViewVisibility(R.id.phone_number, View.VISIBLE);
				
				// set button layout for immediately call.
		        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		        // A service-state listener is registered only while the call icon is chosen,
		        // because the icon rules for one operator value ask whether the device is in
		        // service.
		        ServiceStateListener stateListener = new ServiceStateListener();
		        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		        boolean ktHdVoiceOn = false;
		    	
		        // This operator string picks the branch in each icon chain below; each chain
		        // compares it against fixed literals in order.
		        String operator = "SKT";
		        
		        // ktHdVoiceOn stays false when the setting is missing, because the exception is
		        // only logged; any non-zero stored value counts as on.
		        try{
			        if(SKYCallmode.getInt(mContext.getContentResolver(), "kt_hd_voice_onoff") != 0)
			        {
			        	ktHdVoiceOn = true;
			        }
			        else 
			        {
			        	ktHdVoiceOn = false;
			        }
		    	}catch(Settings.SettingNotFoundException e){
		            Log.e(TAG, e.getMessage());
		        }
			    	
				// The same colour precedence as for the title decides the phone number colour and
				// whether the button icons are tinted bitmaps or plain resources.
				if (TodayWidgetProvider.mWidgetColors != null) {
					WidgetColor color = TodayWidgetProvider.mWidgetColors.get(mAppWidgetId);
					if (color != null) {
						itemView.setTextColor(R.id.phone_number, color.getText1());
						// In airplane mode the plain call icon is always used, whatever the
						// operator or voice setting.
						if(isAirPlaneMode(mContext))
				        {
				        	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				        }
						else 
				        {
				            // For this operator value the HD-voice call icon depends only on the
				            // voice setting, not on service state or roaming.
				            if(operator.equals("SKT"))
				            {
				                if(ktHdVoiceOn)
				                {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_skt_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				            }
				            else if(operator.equals("KT"))
				            {
				            	// This icon needs all three: the voice setting on, the listener
				            	// reporting in service, and no roaming; if any one fails, the
				            	// plain icon is shown.
				            	if(ktHdVoiceOn && stateListener.isInService() && !telephonyManager.isNetworkRoaming())
				                {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_kt_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				            }
				            else
				            {
				            	// For any other operator value only roaming decides: when roaming
				            	// the plain icon is shown, otherwise the operator-specific one.
				            	if(telephonyManager.isNetworkRoaming()) {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_lgu_ic_w);
				                }
				            }
				        }
						// The call icon is a resource, not a tinted bitmap, so only the alpha of
						// the text colour is applied to it.
						itemView.setInt(R.id.voice_call_button, "setAlpha", Color.alpha(color.getText1()));
						if(operator.equals("SKT"))
						{
							// Video and message icons are tinted with the full text colour through
							// getColoredBitmap; if that returns null, the ImageView is given a
							// null bitmap.
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, color.getText1());
							itemView.setImageViewBitmap(R.id.video_call_button, content);
						}
						else if(operator.equals("KT"))
						{
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_kt_w, color.getText1());
							itemView.setImageViewBitmap(R.id.video_call_button, content);

						}
						else if(operator.equals("LGU+"))
						{
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_lgu_w, color.getText1());
							itemView.setImageViewBitmap(R.id.video_call_button, content);

						}
						else
						{
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, color.getText1());
							itemView.setImageViewBitmap(R.id.video_call_button, content);
						}
						// The message icon is tinted the same way whichever video branch ran.
						Bitmap content = getColoredBitmap(mContext, R.drawable.icon_message_nor_w, color.getText1());
						itemView.setImageViewBitmap(R.id.message_button, content);
					} else {
						if (mColors != null) {
							itemView.setTextColor(R.id.phone_number, mColors.getText1());
							if(isAirPlaneMode(mContext))
					        {
					        	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
					        }
							else 
					        {
					            if(operator.equals("SKT"))
					            {
					                if(ktHdVoiceOn)
					                {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_skt_ic_w);
					                }
					                else {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
					                }
					            }
					            else if(operator.equals("KT"))
					            {
					            	if(ktHdVoiceOn && stateListener.isInService() && !telephonyManager.isNetworkRoaming())
					                {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_kt_ic_w);
					                }
					                else {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
					                }
					            }
					            else
					            {
					            	if(telephonyManager.isNetworkRoaming()) {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
					                }
					                else {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_lgu_ic_w);
					                }
					            }
					        }
							itemView.setInt(R.id.voice_call_button, "setAlpha", Color.alpha(mColors.getText1()));
							
							if(operator.equals("SKT"))
							{
								Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, mColors.getText1());
								itemView.setImageViewBitmap(R.id.video_call_button, content);
							}
							else if(operator.equals("KT"))
							{
								Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_kt_w, mColors.getText1());
								itemView.setImageViewBitmap(R.id.video_call_button, content);

							}
							else if(operator.equals("LGU+"))
							{
								Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_lgu_w, mColors.getText1());
								itemView.setImageViewBitmap(R.id.video_call_button, content);

							}
							else
							{
								Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, mColors.getText1());
								itemView.setImageViewBitmap(R.id.video_call_button, content);
							}
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_message_nor_w, mColors.getText1());
							itemView.setImageViewBitmap(R.id.message_button, content);
						} else {
							// With no colours at all, the icons are set straight from resources
							// with no tint and no alpha change, so they keep the colours they were
							// drawn in.
							itemView.setTextColor(R.id.phone_number, MyWidgetManager.DEFAULT_TEXT1_COLOR);
							if(isAirPlaneMode(mContext))
					        {
					        	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
					        }
							
							else 
					        {
					            if(operator.equals("SKT"))
					            {
					                if(ktHdVoiceOn)
					                {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_skt_ic_w);
					                }
					                else {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
					                }
					            }
					            else if(operator.equals("KT"))
					            {
					            	if(ktHdVoiceOn && stateListener.isInService() && !telephonyManager.isNetworkRoaming())
					                {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_kt_ic_w);
					                }
					                else {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
					                }
					            }
					            else
					            {
					            	if(telephonyManager.isNetworkRoaming()) {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
					                }
					                else {
					                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_lgu_ic_w);
					                }
					            }							
					        }
							if(operator.equals("SKT"))
							{
								itemView.setInt(R.id.video_call_button, "setImageResource", R.drawable.icon_video_nor_skt_w);
							}
							else if(operator.equals("KT"))
							{
								itemView.setInt(R.id.video_call_button, "setImageResource", R.drawable.icon_video_nor_kt_w);
							}
							else if(operator.equals("LGU+"))
							{
								itemView.setInt(R.id.video_call_button, "setImageResource", R.drawable.icon_video_nor_lgu_w);
							}
							else
							{

								itemView.setInt(R.id.video_call_button, "setImageResource", R.drawable.icon_video_nor_skt_w);
							}
							itemView.setInt(R.id.message_button, "setImageResource", R.drawable.icon_message_nor_w);
						}
					}
				} else {
					if (mColors != null) {
						itemView.setTextColor(R.id.phone_number, mColors.getText1());
						if(isAirPlaneMode(mContext))
				        {
				        	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				        }
						
						else 
				        {
				            if(operator.equals("SKT"))
				            {
				                if(ktHdVoiceOn)
				                {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_skt_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				            }
				            else if(operator.equals("KT"))
				            {
				            	if(ktHdVoiceOn && stateListener.isInService() && !telephonyManager.isNetworkRoaming())
				                {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_kt_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				            }
				            else
				            {
				            	if(telephonyManager.isNetworkRoaming()) {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_lgu_ic_w);
				                }
				            }
				        }
						itemView.setInt(R.id.voice_call_button, "setAlpha", Color.alpha(mColors.getText1()));
	
						if(operator.equals("SKT"))
						{
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, mColors.getText1());
							itemView.setImageViewBitmap(R.id.video_call_button, content);
						}
						else if(operator.equals("KT"))
						{
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_kt_w, mColors.getText1());
							itemView.setImageViewBitmap(R.id.video_call_button, content);

						}
						else if(operator.equals("LGU+"))
						{
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_lgu_w, mColors.getText1());
							itemView.setImageViewBitmap(R.id.video_call_button, content);

						}
						else
						{
							Bitmap content = getColoredBitmap(mContext, R.drawable.icon_video_nor_skt_w, mColors.getText1());
							itemView.setImageViewBitmap(R.id.video_call_button, content);
						}
						Bitmap content = getColoredBitmap(mContext, R.drawable.icon_message_nor_w, mColors.getText1());
						itemView.setImageViewBitmap(R.id.message_button, content);
					} else {
						itemView.setTextColor(R.id.phone_number, MyWidgetManager.DEFAULT_TEXT1_COLOR);
						if(isAirPlaneMode(mContext))
				        {
				        	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				        }
						
						else 
				        {
				            if(operator.equals("SKT"))
				            {
				                if(ktHdVoiceOn)
				                {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_skt_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				            }
				            else if(operator.equals("KT"))
				            {
				            	if(ktHdVoiceOn && stateListener.isInService() && !telephonyManager.isNetworkRoaming())
				                {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_kt_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				            }
				            else
				            {
				            	if(telephonyManager.isNetworkRoaming()) {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_ic_w);
				                }
				                else {
				                	itemView.setInt(R.id.voice_call_button, "setImageResource", R.drawable.list_btn_call_lgu_ic_w);
				                }
				            }
				        }
						
						if(operator.equals("SKT"))
						{

							itemView.setInt(R.id.video_call_button, "setImageResource", R.drawable.icon_video_nor_skt_w);
						}
						else if(operator.equals("KT"))
						{
							itemView.setInt(R.id.video_call_button, "setImageResource", R.drawable.icon_video_nor_kt_w);

						}
						else if(operator.equals("LGU+"))
						{
							itemView.setInt(R.id.video_call_button, "setImageResource", R.drawable.icon_video_nor_lgu_w);

						}
						else
						{
							itemView.setInt(R.id.video_call_button, "setImageResource", R.drawable.icon_video_nor_skt_w);
						}
						itemView.setInt(R.id.message_button, "setImageResource", R.drawable.icon_message_nor_w);
					}
				}
				// The listener is removed once the row is built; otherwise each drawn row would
				// leave one more listener attached to the telephony service.
				telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
				
				// call button
				Intent voiceCallFillInIntent = new Intent();
		        voiceCallFillInIntent.setAction(WIDGET_ANNIVERSARY_CONTACTS_CALL_BUTTON_CLICKED);
		        voiceCallFillInIntent.putExtra("phoneNo", phoneNo);
		        itemView.setOnClickFillInIntent(R.id.voice_call_button, voiceCallFillInIntent);
		        itemView.setViewVisibility(R.id.voice_call_button, View.VISIBLE);
		        itemView.setViewVisibility(R.id.left_divider, View.VISIBLE);
		        
		        // video call button
		        Intent videoCallFillInIntent = new Intent();
		        videoCallFillInIntent.setAction(WIDGET_ANNIVERSARY_CONTACTS_VIDEO_CALL_BUTTON_CLICKED);
		        videoCallFillInIntent.putExtra("phoneNo", phoneNo);
		        itemView.setOnClickFillInIntent(R.id.video_call_button, videoCallFillInIntent);
		        itemView.setViewVisibility(R.id.video_call_button, View.VISIBLE);
		        itemView.setViewVisibility(R.id.right_divider, View.VISIBLE);
		        
		        // message button
		        Intent messageFillInIntent = new Intent();
		        messageFillInIntent.setAction(
		        		WIDGET_ANNIVERSARY_CONTACTS_MESSAGE_BUTTON_CLICKED);
		        messageFillInIntent.putExtra("phoneNo", phoneNo);
		        itemView.setOnClickFillInIntent(R.id.message_button, messageFillInIntent);
		        itemView.setViewVisibility(R.id.message_button, View.VISIBLE);
		        
				// The button container is shown only after its three buttons are set up, and it is
				// hidden as a whole in the no-number branch below.
				itemView.setViewVisibility(R.id.button_layout, View.VISIBLE);
				
			} else {
				// Hiding both the number and the button layout gives numberless rows a title-only
				// look.
				itemView.setViewVisibility(R.id.phone_number, View.GONE);
				itemView.setViewVisibility(R.id.button_layout, View.GONE);
			}

			// set anniversary item click intent.
			Intent itemClickFillInIntent = new Intent();
	        // The row click carries id, type, time range and all-day flag so the handler can open
	        // the matching item; holiday rows send id -2 and type 5.
	        itemClickFillInIntent.setAction(WIDGET_ANNIVERSARY_ITEM_CLICKED);
	        itemClickFillInIntent.putExtra("id", anniversaryItem.getId());
	        itemClickFillInIntent.putExtra("type", anniversaryItem.getType());
	        itemClickFillInIntent.putExtra("beginTime", anniversaryItem.getStartMillis());
	        itemClickFillInIntent.putExtra("endTime", anniversaryItem.getEndMillis());
	        itemClickFillInIntent.putExtra("allDay", anniversaryItem.isAllDay());
			
			itemView.setOnClickFillInIntent(R.id.today_widget_anniversary_contents_area, itemClickFillInIntent);
			
			return itemView;
		}

		/**
		 * One view type only, because every row is inflated from
		 * today_widget_anniversary_list_item.
		 */
		public int getViewTypeCount() {
			if( DEBUG ) {
				Log.d(TAG, "getViewTypeCount() is called!!!");
			}
			return 1;
		}

		/**
		 * Safe to report as stable only because getItemId returns the position; if rows are
		 * reordered, the host may reuse the wrong view.
		 */
		public boolean hasStableIds() {
			if( DEBUG ) {
				Log.d(TAG, "hasStableIds() is called!!!");
			}
			return true;
		}

		/**
		 * No setup is needed here, because all loading happens in onDataSetChanged.
		 */
		public void onCreate() {
			if( DEBUG ) {
				Log.d(TAG, "onCreate() is called!!!");
			}
		}

		public void onDataSetChanged() {
			if( DEBUG ) {
				Log.d(TAG, "onDataSetChanged() is called!!!");
			}
			// The list is rebuilt from scratch on every refresh, so removed anniversaries vanish
			// and nothing is duplicated across refreshes.
			mAnniversaryList = new ArrayList<Anniversary>();
			
			// Clearing hour, minute and second gives today's local midnight, which is the start of
			// both holiday items.
			Time time = new Time();
			time.setToNow();
			time.hour = 0;
			time.minute = 0;
			time.second = 0;
			
			Calendar today = Calendar.getInstance();
			today.setTimeInMillis(time.normalize(true));
			
			// get holiday information.
			int[] solarDate = new int[3];
			// Calendar months are zero-based, so 1 is added to get the 1–12 month that HolidayData
			// expects.
			solarDate[0] = today.get(Calendar.YEAR);
			solarDate[1] = today.get(Calendar.MONTH) + 1;
			solarDate[2] = today.get(Calendar.DAY_OF_MONTH);
			String solarHoliday = HolidayData.getHolidaySolar_ko(
					TodayWidgetAnniversaryService.this.getApplicationContext(), solarDate);
			String lunarHoliday = HolidayData.getHolidayLunar_ko(
					TodayWidgetAnniversaryService.this.getApplicationContext(), solarDate);
			// An empty string from HolidayData means no holiday today; both the solar and the
			// lunar holiday may be added, each as its own row.
			if (solarHoliday.length() > 0) {
				Anniversary solarHolidayItem = new Anniversary();
				// Both holiday rows share the id -2, so a click handler can't tell them apart by
				// id alone.
				solarHolidayItem.id = CUSTOM_EVENT_ID_HOLIDAY;
				solarHolidayItem.type = 5;
				solarHolidayItem.allDay = true;
				solarHolidayItem.title = solarHoliday;
				solarHolidayItem.startMillis = time.normalize(true);
				// startDay is the Julian day of local midnight, found using the local gmtoff.
				solarHolidayItem.startDay = Time.getJulianDay(time.normalize(true), time.gmtoff);
				// Adding one to monthDay and normalizing gives tomorrow's midnight even at a month
				// or year end; for example, day 31 of a 31-day month becomes day 1 of the next
				// month.
				Time tempTime = new Time();
				tempTime.setToNow();
				tempTime.monthDay++;
				tempTime.hour = 0;
				tempTime.minute = 0;
				tempTime.second = 0;
				solarHolidayItem.endMillis = tempTime.normalize(true);
				solarHolidayItem.endDay = Time.getJulianDay(tempTime.normalize(true), tempTime.gmtoff);
				mAnniversaryList.add(solarHolidayItem);
			}
			if (lunarHoliday.length() > 0) {
				Anniversary lunarHolidayItem = new Anniversary();
				lunarHolidayItem.id = CUSTOM_EVENT_ID_HOLIDAY;
				lunarHolidayItem.type = 5;
				lunarHolidayItem.allDay = true;
				lunarHolidayItem.title = lunarHoliday;
				lunarHolidayItem.startMillis = time.normalize(true);
				lunarHolidayItem.startDay = Time.getJulianDay(time.normalize(true), time.gmtoff);
				Time tempTime = new Time();
				tempTime.setToNow();
				tempTime.monthDay++;
				tempTime.hour = 0;
				tempTime.minute = 0;
				tempTime.second = 0;
				lunarHolidayItem.endMillis = tempTime.normalize(true);
				lunarHolidayItem.endDay = Time.getJulianDay(tempTime.normalize(true), tempTime.gmtoff);
				mAnniversaryList.add(lunarHolidayItem);
			}
			
			// get contacts anniversary information.
			String currentTimezone = Time.getCurrentTimezone();
			Time minEventSearchTime = new Time(currentTimezone);
			minEventSearchTime.setToNow();
			minEventSearchTime.hour = 0;
			minEventSearchTime.minute = 0;
			minEventSearchTime.second = 0;
			
			// today_end equals today_start, so the overlap test further down keeps only contact
			// events whose Julian day span includes today.
			int t1 = Time.getJulianDay(minEventSearchTime.toMillis(true), minEventSearchTime.gmtoff);
			int today_start = t1;
			int today_end = t1 + 0;
			
			// today is reset to local midnight because the loop below moves it forward one day at
			// a time.
			today = Calendar.getInstance();
			today.setTimeInMillis(minEventSearchTime.normalize(true));
			
			Cursor cursor = null;
			int[] todayDate = new int[3];
			// Three consecutive days, starting today, are queried. Each pass computes that day's
			// solar and lunar month-day filters, but a row is only added if its converted date
			// ends up covering today.
			for (int i = 0; i < 3; i++) {
				todayDate[0] = today.get(Calendar.YEAR);
				todayDate[1] = today.get(Calendar.MONTH) + 1;
				todayDate[2] = today.get(Calendar.DAY_OF_MONTH);
				
				SkyLunarDate lunarDate = new SkyLunarDate();
				lunarDate.solarYear = (short) todayDate[0];
				lunarDate.solarMonth = (byte) todayDate[1];
				lunarDate.solarDay = (byte) todayDate[2];
				// The true flag converts the solar fields set above into the lunarYear,
				// lunarMonth, lunarDay and isLeapMonth fields read further down.
				SkyLunarDateConvert.convertDate(lunarDate, true);
				
				String solarCompareFilter = null;
				// Month and day are zero-padded to two digits so the GLOB matches the stored date
				// text; month 3, day 5 gives "*-03-05*", and month 12, day 25 gives "*-12-25*".
				// The leading * also matches year-less dates that begin with "--".
				if (todayDate[1] > 9) {
					if (todayDate[2] > 9) {
						solarCompareFilter = "*-" + todayDate[1] + "-" + todayDate[2] + "*";
					} else {
						solarCompareFilter = "*-" + todayDate[1] + "-0" + todayDate[2] + "*";
					}
				} else {
					if (todayDate[2] > 9) {
						solarCompareFilter = "*-0" + todayDate[1] + "-" + todayDate[2] + "*";
					} else {
						solarCompareFilter = "*-0" + todayDate[1] + "-0" + todayDate[2] + "*";
					}
				}
				
				// The lunar filter is padded the same way, but uses the lunar month and day of the
				// day being searched; it is matched against DATA1 of the lunar-event mime type.
				String lunarCompareFilter = null;
				if (lunarDate.lunarMonth > 9) {
					if (lunarDate.lunarDay > 9) {
						lunarCompareFilter = "*-" + lunarDate.lunarMonth + "-" + lunarDate.lunarDay + "*";
					} else {
						lunarCompareFilter = "*-" + lunarDate.lunarMonth + "-0" + lunarDate.lunarDay + "*";
					}
				} else {
					if (lunarDate.lunarDay > 9) {
						lunarCompareFilter = "*-0" + lunarDate.lunarMonth + "-" + lunarDate.lunarDay + "*";
					} else {
						lunarCompareFilter = "*-0" + lunarDate.lunarMonth + "-0" + lunarDate.lunarDay + "*";
					}
				}
				
				cursor = null;
				try {
					// The four arguments fill the selection's placeholders in order: the event
					// mime type and the solar filter, then the lunar-event mime type and the lunar
					// filter.
					cursor = getContentResolver().query(CONTACTS_ANNIVERSARY_CONTENT_URI,
							CONTACTS_ANNIVERSARY_PROJECTION, CONTACTS_ANNIVERSARY_SELECTION,
							new String[] {
									ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, solarCompareFilter,
									"vnd.almero.cursor.item/lunar_event", lunarCompareFilter },
							CONTACTS_ANNIVERSARY_SORT_ORDER);
				} catch (Exception e) {
					// A failed query leaves cursor null, so that day is skipped and the loop goes
					// on to the next one.
					Log.e(TAG, "contacts anniversary query error!!!");
				}
				
				if (cursor != null) {
				    // Unlike the other logs in this class, this count is logged whether or not
				    // DEBUG is set.
				    Log.d(TAG, "cursor.getCount() = " + cursor.getCount());
				    try {
					    while (cursor.moveToNext()) {
					        long contactId = cursor.getLong(INDEX_CONTACT_ID);
					        String contactsName = cursor.getString(INDEX_DISPLAY_NAME);
					        String date = cursor.getString(INDEX_START_DATE);
					        int eventType = cursor.getInt(INDEX_TYPE);
					        int lunarFlag = cursor.getInt(INDEX_LUNAR_FLAG);
					        int hasPhoneNumber = cursor.getInt(INDEX_HAS_PHONE_NUMBER);
					        
					        // set anniversary item.
					        Anniversary temp = new Anniversary();
					        temp.id = contactId;
					        // Type 1 marks birthdays and 2 any other contact event; when the date
					        // is empty, type keeps its default value.
					        if (!TextUtils.isEmpty(date)) {
					        	if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
					        		temp.type = 1;
					        	} else {
					        		temp.type = 2;
					        	}
					        }
					        temp.allDay = true;
					        temp.title = contactsName;
					        
					        // set anniversary date.
					        if (date.charAt(0) == '-') {
					        	// A year-less date such as "--03-05" becomes "1970-03-05":
					        	// substring(1) drops one dash, and 1970 fills the year so
					        	// SimpleDateFormat can parse it.
					        	date = Integer.toString(1970) + date.substring(1);
					        }
					        // A new formatter is made per row, because SimpleDateFormat keeps
					        // parse state and is not shared safely.
					        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					        Date eventGregorianDay = new Date();
					        Calendar eventDate = Calendar.getInstance();
					        eventDate.clear();
					        
					        // get anniversary gregorian date;
					        try {
					        	eventGregorianDay = sdf.parse(date);
					        	eventDate.setTimeInMillis(eventGregorianDay.getTime());
					        	
					        	// ignore if anniversary year is later than today.
								if (todayDate[0] < eventDate.get(Calendar.YEAR)) {
									continue;
								}
								
								// ignore lunar anniversary of this year whose month is still to come.
								if (lunarFlag == 1 || lunarFlag == 2) {
									if (todayDate[0] == eventDate.get(Calendar.YEAR)) {
										if (todayDate[1] < eventDate.get(Calendar.MONTH) + 1) {
									        continue;
										}
									}
								}
					        } catch (ParseException e) {
					        	// Unparseable dates skip the row and do not end the whole query.
					        	continue;
					        }

					        // move the anniversary into the searched year.
					        if (lunarFlag == 1 || lunarFlag == 2) {
					        	if (todayDate[0] > lunarDate.lunarYear) {
					        		eventDate.set(Calendar.YEAR, todayDate[0] - 1);
					        	} else {
					        		eventDate.set(Calendar.YEAR, todayDate[0]);
					        	}
					        } else {
					        	eventDate.set(Calendar.YEAR, todayDate[0]);
					        }
							

					        // Lunar dates are only used for birthdays; a lunar row of any other
					        // event type is dropped.
					        if (lunarFlag == 1 || lunarFlag == 2) {
								if (eventType != ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
					        		continue;
					        	}

								SkyLunarDate skyDate = new SkyLunarDate();
								// Flag 1 means an ordinary lunar month and flag 2 a leap month.
								// Each is kept only when the searched day's lunar month has the
								// same leap status.
								if (lunarFlag == 1) {
									if (lunarDate.isLeapMonth) {
										continue;
									}
									
									skyDate.lunarYear = (short) eventDate.get(Calendar.YEAR);
									skyDate.lunarMonth = (byte) (eventDate.get(Calendar.MONTH) + 1);
									skyDate.lunarDay = (byte) eventDate.get(Calendar.DAY_OF_MONTH);
									skyDate.isLeapMonth = false;
									// The false flag converts the lunar fields back to solar,
									// giving the solar day this year's lunar anniversary falls on.
									SkyLunarDateConvert.convertDate(skyDate, false);
								} else {
									if (!lunarDate.isLeapMonth) {
										continue;
									}
									
									skyDate.lunarYear = (short) eventDate.get(Calendar.YEAR);
									skyDate.lunarMonth = (byte) (eventDate.get(Calendar.MONTH) + 1);
									skyDate.lunarDay = (byte) eventDate.get(Calendar.DAY_OF_MONTH);
									skyDate.isLeapMonth = true;
									SkyLunarDateConvert.convertDate(skyDate, false);
								}
								
								// Start times are built as UTC midnight, so startMillis marks the
								// calendar day without a time-zone shift.
								Time startTime = new Time();
								startTime.timezone = Time.TIMEZONE_UTC;
								startTime.year = skyDate.solarYear;
								startTime.month = skyDate.solarMonth - 1;
								startTime.monthDay = skyDate.solarDay;
								startTime.hour = 0;
								startTime.minute = 0;
								startTime.second = 0;

								temp.startMillis = startTime.normalize(true);
								// eventDate takes the converted solar day so that the following
								// day can be computed from it below.
								eventDate.set(skyDate.solarYear, skyDate.solarMonth - 1, skyDate.solarDay);
							} else {
								// A solar event keeps its month and day and takes the year set
								// above.
								Time startTime = new Time();
								startTime.timezone = Time.TIMEZONE_UTC;
								startTime.year = eventDate.get(Calendar.YEAR);
								startTime.month = eventDate.get(Calendar.MONTH);
								startTime.monthDay = eventDate.get(Calendar.DAY_OF_MONTH);
								startTime.hour = 0;
								startTime.minute = 0;
								startTime.second = 0;
								temp.startMillis = startTime.normalize(true);
							}
							
							// One day is added, so the end is the next midnight and an event
							// covers exactly one day.
							eventDate.add(Calendar.DATE, 1);
							Time endDate = new Time();
							endDate.timezone = Time.TIMEZONE_UTC;
							endDate.year = eventDate.get(Calendar.YEAR);
							endDate.month = eventDate.get(Calendar.MONTH);
							endDate.monthDay = eventDate.get(Calendar.DAY_OF_MONTH);
							
					        temp.endMillis = endDate.normalize(true);
					        temp.startTime = 0; // unknown time event
							temp.endTime = 1440;
							
							// A UTC Time has gmtoff 0, so these Julian days match the UTC
							// midnights set above.
							Time temporaryTime = new Time();
							temporaryTime.timezone = Time.TIMEZONE_UTC;
							temporaryTime.set(temp.startMillis);
							temp.startDay = Time.getJulianDay(temp.startMillis, temporaryTime.gmtoff);
							temporaryTime.set(temp.endMillis);
							temp.endDay = Time.getJulianDay(temp.endMillis, temporaryTime.gmtoff);
							
							// This value is the end's time of day in minutes; a 0 here means the
							// end is exactly midnight, which is exclusive, so endDay is pulled
							// back to the start day.
							int endMillis = temporaryTime.hour*60 + temporaryTime.minute;
							if ( endMillis == 0 && temp.endDay > temp.startDay) {
								temp.endDay = temp.endDay - 1;
							}
							
							// keep only anniversaries that fall on today.
							if ( temp.startDay <= today_end && temp.endDay >= today_start ) {
								// get primary phone number.
								if (hasPhoneNumber != 0) {
									// The phone lookup runs only for rows that are kept and have a
									// number, which saves a query per dropped row.
									String phoneNum = getPrimaryPhoneNumber(contactId);
									temp.phoneNumber = phoneNum;
								}
								mAnniversaryList.add(temp);
							}
					    }
				    } finally {
				        cursor.close();
				    }
				}
				
				// Moves the search to the next day; rows already added are not affected.
				today.add(Calendar.DATE, 1);
			}
			
			cursor = null;
			
			//get calendar anniversary information.
			// The date range will be today ~ tomorrow's same time.
			Time t = new Time();
			t.setToNow();
			t.hour = 0;
			t.minute = 0;
			t.second = 0;
			t.timezone = Time.TIMEZONE_UTC;
			long startMillis = t.normalize(true);
			int today_start_day = Time.getJulianDay(startMillis, t.gmtoff);
			long endMillis = startMillis + 24*60*60*1000;
			// Subtracting 1 ms keeps the end in today's Julian day, not tomorrow's.
			int today_end_day = Time.getJulianDay(endMillis - 1, t.gmtoff);
			// The instances URI takes begin and end millis as path parts; for example, a begin of
			// 0 and an end of 86400000 give "0/86400000".
			Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", startMillis, endMillis));
			// Only events whose description holds the marker "(anniv)" are read; the % wildcards
			// let it appear anywhere in the text.
			String selection = CalendarContract.Instances.DESCRIPTION + " like '%" + "(anniv)" + "%'";
			String sortOrder = CalendarContract.Instances.TITLE + " ASC";
			
			try {
				// A query failure is only logged, and the list keeps what it has so far.
				cursor = mContext.getContentResolver().query(
						uri, 
						CALENDAR_ANNIVERSARY_PROJECTION, 
						selection, 
						null, 
						sortOrder);
			} catch (Exception e) {
				Log.e(TAG, "calendar anniversary query error!!!");
			}
			
			if (cursor != null) {
				if (DEBUG)
					Log.d(TAG, "calendar anniversary query result count = " + cursor.getCount());
				try {
					// Recurring events come back as one row per instance in the range, sorted by
					// title.
					while (cursor.moveToNext()) {
						long id = cursor.getLong(INDEX_EVENT_ID);
						String title = cursor.getString(INDEX_TITLE);
						int isAllDay = cursor.getInt(INDEX_ALL_DAY);
						long begin = cursor.getLong(INDEX_BEGIN);
						long end = cursor.getLong(INDEX_END);
						int startDay = cursor.getInt(INDEX_START_DAY);
						int endDay = cursor.getInt(INDEX_END_DAY);
						String description = cursor.getString(INDEX_DESCRIPTION);
						
						// ignore anniversaries outside today's range.
						if (startDay > today_end_day || endDay < today_start_day) {
							// Instances that touch the range but fall outside today's Julian days
							// are dropped.
							continue;
						}
						
						// make anniversary item.
						Anniversary temp = new Anniversary();
						temp.id = id;
						temp.title = title;
						if (isAllDay == 1) {
							temp.allDay = true;
						} else {
							temp.allDay = false;
						}
						temp.startMillis = begin;
						temp.endMillis = end;
						// Calendar rows take the local day numbers computed for the contact
						// search, not the UTC day numbers used in the filter above.
						temp.startDay = today_start;
						temp.endDay = today_end;
						
						// Type 0 marks calendar rows; only these carry a description, which
						// getViewAt parses for a sticker.
						temp.type = 0;
						temp.description = description;
						
						mAnniversaryList.add(temp);
					}
				} finally {
					cursor.close();
				}
			}
			
		  	// The row count decides below between the list and the no-item placeholder.
		  	int count = mAnniversaryList.size();
        	int mSecretModeFlag = 0;
    		// Which secret-mode property is read depends on whether the model string contains
    		// "890"; a missing property reads as 0.
    		if (Build.MODEL.toString().contains("890"))  {
            	mSecretModeFlag = SystemProperties.getInt("persist.vega.secretmode", 0);
            } else {
            	mSecretModeFlag = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
            }
    		ComponentName provider = new ComponentName(mContext, TodayWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(TodayWidgetAnniversaryService.this.getApplicationContext());
    		// Visibility is applied to every instance of TodayWidgetProvider, not only the widget
    		// this factory serves.
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
    		RemoteViews views = new RemoteViews(TodayWidgetAnniversaryService.this.getPackageName(), R.layout.today_widget_main);
        	// When the secret-mode flag is 0 and the calendar app is marked secret, the list is
        	// hidden behind the secret view whatever the row count.
        	if (mSecretModeFlag == 0) { //Public Mode
        		if (Utils.isSecretApp(mContext, "com.android.calendar")) {
        			views.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
            		views.setViewVisibility(R.id.anniversary_list, View.GONE);
            		views.setViewVisibility(R.id.anniversary_secret, View.VISIBLE);
            		views.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
        		} else {
        			if (count > 0 ) {
                		views.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
                		views.setViewVisibility(R.id.anniversary_list, View.VISIBLE);
                		views.setViewVisibility(R.id.anniversary_secret, View.GONE);
                		views.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
                	} else {
                		views.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
                		views.setViewVisibility(R.id.anniversary_list, View.GONE);
                		views.setViewVisibility(R.id.anniversary_secret, View.GONE);
                		views.setViewVisibility(R.id.anniversary_no_item_layout, View.VISIBLE);
                	}
        		}
        	} else { //Private Mode
        		// With a non-zero flag the secret view is never shown; only the row count picks
        		// between the list and the empty placeholder.
        		if (count > 0 ) {
            		views.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
                    views.setViewVisibility(R.id.anniversary_list, View.VISIBLE);
                    views.setViewVisibility(R.id.anniversary_secret, View.GONE);
                    views.setViewVisibility(R.id.anniversary_no_item_layout, View.GONE);
            	} else {
            		views.setViewVisibility(R.id.anniversary_title_layout, View.VISIBLE);
                    views.setViewVisibility(R.id.anniversary_list, View.GONE);
                    views.setViewVisibility(R.id.anniversary_secret, View.GONE);
                    views.setViewVisibility(R.id.anniversary_no_item_layout, View.VISIBLE);
            	}
        	}
    		// A partial update merges these visibility changes into the current widget views
    		// without replacing the rest of the layout.
    		appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
		}

		public void onDestroy() {
			if( DEBUG ) {
				Log.d(TAG, "onDestroy() is called!!!");
			}
		}

		// get anniversary primary phone number from contacts. 
		@SuppressWarnings("deprecation")
		private String getPrimaryPhoneNumber(long id) {
			// Returns the contact's super-primary number if one is marked, otherwise its first
			// number, and null when the query fails or finds no phone rows.
			String searchedNumber = null;
	        Cursor cursor = null;
	        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	        String[] projection = new String[] {
	        		ContactsContract.CommonDataKinds.Phone.NUMBER,
	        		ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY 
	        };
	        // The id is a long joined into the selection text, so no selection arguments are
	        // needed.
	        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id;
	        try {
	            cursor = mContext.getContentResolver().query(
	                    uri,
	                    projection,
	                    selection,
	                    null,
	                    null);
	        } catch (Exception e) {
	        	Log.d(TAG, "Primary phone number query is failed!!!");
	        }
	        
	        // Every row is scanned, so when several numbers are super-primary, the last one in
	        // cursor order wins.
	        if (cursor != null && cursor.getCount() != 0) {
		        while (cursor.moveToNext()) {
		        	int isSuperPrimary = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY));
		        	if (isSuperPrimary != 0) {
		        		searchedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		        	}
		        }
		        // Without a super-primary row, the first phone row is used.
		        if (searchedNumber == null) {
		        	cursor.moveToFirst();
		        	searchedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		        }
	        }
	        // The cursor is closed on every path where it exists, including the empty-result case.
	        if (cursor == null) {
	            searchedNumber = null;
	        } else {
	        	cursor.close();
	        }
	        
	        return searchedNumber;
		}
		
		/**
		 * Reads the global airplane-mode setting; any non-zero value counts as on, and a missing
		 * setting is logged and read as off.
		 */
		@SuppressWarnings("deprecation")
		   private boolean isAirPlaneMode(Context context)
		    {
			   	boolean bAirPlaneMode = false;
				try{
			        if(Settings.Global.getInt(context.getContentResolver(),
			                Settings.Global.AIRPLANE_MODE_ON) != 0)
			        {
			        	bAirPlaneMode = true;
			        }
			        else 
			        {
			        	bAirPlaneMode = false;
			        }
				}catch(Settings.SettingNotFoundException e){
		            Log.e(TAG, e.getMessage());
		        }
				
				return bAirPlaneMode;
	           		
		    }
		
		/**
		 * Returns a new ARGB_8888 copy of a bitmap drawable, tinted with mColor through a MULTIPLY
		 * filter, or null when the drawable isn't a BitmapDrawable, has no pixels, or loading
		 * fails.
		 */
		private Bitmap getColoredBitmap(Context context, int id, final int mColor) {
	        final Canvas canvas = new Canvas();
	        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	        try{
	        	final BitmapDrawable bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(id);
	        	final Bitmap bitmap = bitmapDrawable.getBitmap();
	        	// A zero-sized or missing bitmap can't be copied, so the method falls through and
	        	// returns null.
	        	if(bitmap != null &&  bitmap.getWidth()>0 && bitmap.getHeight() > 0){
	        		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        		// MULTIPLY scales each source channel by the colour; for example, a white
	        		// pixel (255,255,255) under colour (200,100,50) becomes (200,100,50), and
	        		// transparent pixels stay transparent.
	        		paint.setColorFilter(new PorterDuffColorFilter(mColor,PorterDuff.Mode.MULTIPLY));		        		
	        		canvas.setBitmap(b);
	        		canvas.drawBitmap(bitmap, 0, 0, paint);
	        		return b;
	        	}
	        }catch(Exception e){
	        	Log.e(TAG, e.getMessage());
	        }
	        // Callers pass this null straight to setImageViewBitmap.
	        return null;
	    }
	}
	
	/**
	 * Contact events are read from the generic data table, so each row is one data item joined
	 * with its contact.
	 */
	private static final Uri CONTACTS_ANNIVERSARY_CONTENT_URI = ContactsContract.Data.CONTENT_URI;
	/**
	 * Two alternatives are OR-ed together: solar events whose START_DATE matches one GLOB, and
	 * lunar-event rows whose DATA1 matches another. The query call must give its arguments in that
	 * placeholder order.
	 */
	private static final String CONTACTS_ANNIVERSARY_SELECTION = "("
			+ ContactsContract.Data.MIMETYPE
			+ "=?"
			+ " and "
			+ ContactsContract.CommonDataKinds.Event.START_DATE
			+ " GLOB ?"
			+ ")"
			+ " or "
			+ "("
			+ ContactsContract.Data.MIMETYPE
			+ "=?"
			+ " and "
			+ ContactsContract.Data.DATA1
			+ " GLOB ?"
			+ ")";
	
	/**
	 * Rows come back by start date, then by display name.
	 */
	private static final String CONTACTS_ANNIVERSARY_SORT_ORDER = 
			ContactsContract.CommonDataKinds.Event.START_DATE + " asc" + ", "
			+ ContactsContract.Contacts.DISPLAY_NAME + " asc";

	
	/**
	 * The column order here fixes the contact INDEX_* constants below; DATA14 is read as the lunar
	 * flag.
	 */
	private static final String[] CONTACTS_ANNIVERSARY_PROJECTION = new String[] {
		ContactsContract.CommonDataKinds.Event.TYPE,
		ContactsContract.CommonDataKinds.Event.START_DATE,
		ContactsContract.CommonDataKinds.Event.CONTACT_ID,
		ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
		ContactsContract.RawContacts.ACCOUNT_TYPE,
		ContactsContract.RawContacts.SOURCE_ID,
		ContactsContract.Data.DATA14,
		ContactsContract.Data.HAS_PHONE_NUMBER
	};
	
	/**
	 * The column order here fixes the calendar INDEX_* constants below.
	 */
	private static final String[] CALENDAR_ANNIVERSARY_PROJECTION = new String[] {
		CalendarContract.Instances.EVENT_ID,
		CalendarContract.Instances.TITLE, 
		CalendarContract.Instances.ALL_DAY,
		CalendarContract.Instances.BEGIN,
		CalendarContract.Instances.END,
		CalendarContract.Instances.START_DAY, 
		CalendarContract.Instances.END_DAY,
		CalendarContract.Instances.DESCRIPTION,
	};
	
	/**
	 * These index the calendar instances cursor and must stay in step with
	 * CALENDAR_ANNIVERSARY_PROJECTION.
	 */
	private static final int INDEX_EVENT_ID = 0;
	private static final int INDEX_TITLE = 1;
	private static final int INDEX_ALL_DAY = 2;
	private static final int INDEX_BEGIN = 3;
	private static final int INDEX_END = 4;
	private static final int INDEX_START_DAY = 5;
	private static final int INDEX_END_DAY = 6;
	private static final int INDEX_DESCRIPTION = 7;
	
	/**
	 * These index the contacts cursor and must stay in step with CONTACTS_ANNIVERSARY_PROJECTION.
	 */
	private static final int INDEX_TYPE = 0;
	private static final int INDEX_START_DATE = 1;
	private static final int INDEX_CONTACT_ID = 2;
	private static final int INDEX_DISPLAY_NAME = 3;
	private static final int INDEX_ACCOUNT_TYPE = 4;
	private static final int INDEX_SOURCE_ID = 5;
	/**
	 * Values 1 and 2 in this column select the lunar handling in onDataSetChanged; any other value
	 * treats the date as solar.
	 */
	private static final int INDEX_LUNAR_FLAG = 6;
	private static final int INDEX_HAS_PHONE_NUMBER = 7;
	
	/**
	 * The negative id keeps holiday rows apart from contact and calendar ids.
	 */
	private static final long CUSTOM_EVENT_ID_HOLIDAY = -2;

    /**
     * This is the same marker text that the calendar selection matches inside event descriptions.
     */
    private static final String ANNIVERSARY_TAG = "(anniv)";
}
