/*
 * Keeps call settings as rows of name and value text behind one content URI and reads them back by
 * name. getString scans the whole table for a name that matches regardless of case. getInt parses
 * that text and reports a missing or non-numeric value as SettingNotFoundException. putString and
 * putInt update the row whose name matches. The class meets SKYSettingsInterface by handing its
 * lookup to getString, and the KEY_ constants are the names that callers pass in.
 */
package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Settings;

import com.almero.providers.SKYSettingsInterface;

public class SKYCallmode implements SKYSettingsInterface{

	/**
	 * Gives the same result as getString, including null when no row has the name.
	 */
	@Override
	public String SKYCallmode_getValue(ContentResolver cntResolver,String name)
	{
		return getString(cntResolver,name);
	}

	public static final String AUTHORITY = "skycallmode_set";

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";

	public static final String KEY_CM_AUTO_ANSWER = "auto_answer";
	public static final String KEY_CM_AUTO_REDIAL_MODE = "auto_redial_mode";
	public static final String KEY_CM_CLI_RESTRICTION = "cli_restriction";
	public static final String KEY_CM_AUTO_EARMIC_MODE = "auto_earmic_mode";
	public static final String KEY_CM_RING_VIB_TIME = "ring_and_vib_time";
	public static final String KEY_CM_CALL_ACCEPT_REJECT_MESSAGE = "accept_and_reject_msg";

	public static final String KEY_CM_CALLING_AOT_OPTION = "calling_aot_option";

	public static final String KEY_CM_CALL_ACCEPT_REJECT_MODE="accept_and_reject_mode";
	public static final int VALUE_CALLER_NETWOKR_DEFAULT = 0;
	public static final int VALUE_CALLER_SHOW_NUMBER = 1;
	public static final int VALUE_CALLER_HIDE_NUMBER = 2;

	public static final String KEY_CM_LOCAL_NUMBER_MODE = "local_number_mode";
	public static final String KEY_CM_LOCAL_NUMBER="local_number";

	public static final String KEY_INTERNATIONAL_NUMBER_MODE = "internationl_number_mode";
	public static final String KEY_INTERNATIONAL_NUMBER = "internationl_number";
	public static final String VALUE_INTERNATIONAL_NUMBER_LGU_NUMBER = "002";
	
	public static final int VALUE_INTERNATIONAL_NUMBER_PROVIDER = 0;
	public static final int VALUE_INTERNATIONAL_NUMBER_USER = 1;
	public static final int VALUE_INTERNATIONAL_NUMBER_UNUSE = 2;

	public static final String KEY_CM_CALL_MUTE_MODE = "call_mute_mode";

	public static final String KEY_CM_CALL_RECEIVE_BY_SEARCH_KEY = "call_receive_by_search_key";
	public static final String KEY_CALL_RECEIVE_BY_HOME_KEY = "call_receive_by_home_key";
	public static final String KEY_CALL_RECEIVE_BY_HARD_KEY = "call_receive_by_hard_key";
	public static final String KEY_CM_CALL_WAITING_SOUND_SET = "call_waing_sound";
	public static final String KEY_CM_CALL_WAITING_VOLUME = "call_waitng_volume";
	public static final String KEY_VIB_ALERT_WHEN_CONNECTED = "vib_alert_when_connected";
	public static final String KEY_EARMIC_TIMER = "earmic_timer";
	public static final String KEY_SKT_CALL_MODE = "skt_call_mode";
	public static final String KEY_RECEIVE_BY_SMALL_CALL = "receive_by_small_call";
	public static final String KEY_BU_HD_VOICE_SETTINGS = "bu_hd_voice_settings";
	
	
	public static final String KEY_HD_VOICE_SETTINGS = "hd_voice_settings";
	public static final int VALUE_HD_VOICE_SET_VOLTE = 0;
	public static final int VALUE_HD_VOICE_SET_3G = 1;
	
	public static final String KEY_HD_VOICE_ABLE_NOTIFY = "hd_voice_able_notify";

	public static final String KEY_IS_ROAMING = "is_roaming";
	
	public static final String KEY_HD_VOICE_USER = "hd_voice_user";

	
	public static final String KEY_CM_OUTGOING_INTERNATIONAL_SET = "outgoing_international";
	public static final String KEY_CM_OUTGOING_060_700_SET = "outgoing_060_700";
	public static final String KEY_IS_KT_USIM = "is_kt_usim";

	public static final String KEY_KT_PHRASE_SETTINGS = "kt_phrase_settings";
	public static final String KEY_KT_HD_VOICE_ONOFF = "kt_hd_voice_onoff";
	
    public static final String KEY_BU_KT_HD_VOICE_ONOFF = "bu_kt_hd_voice_onoff";
    
	public static final String KEY_CM_BLUETOOTH_AUTO_RECEIVE = "bluetooth_auto_receive";
	public static final String KEY_CM_AUTO_ANSWER_MODE = "auto_answer_mode";

	public static final String KEY_BLOCK_MODE = "block_mode";
	public static final String KEY_BLOCK_START_HOUR_OF_DAY = "block_start_hour_of_day";
	public static final String KEY_BLOCK_START_MINUTE = "block_start_minute";
	public static final String KEY_BLOCK_END_HOUR_OF_DAY = "block_end_hour_of_day";
	public static final String KEY_BLOCK_END_MINUTE = "block_end_minute";
	public static final String KEY_BLOCK_TIMER_MODE = "block_timer_mode";
	public static final String KEY_CALLER_NUMBER = "caller_number";
	
	public static final String KEY_BLOCK_REPEATED_CALL = "block_repeated_call";

	public static final String KEY_VOIP_RECEIVE_ONOFF = "voip_receive_onoff";
	public static final String KEY_VOIP_RECEIVE_NUMBER = "voip_receive_number";
	public static final String KEY_VOIP_RECEIVE_TYPE = "voip_receive_type";
	public static final String KEY_VOIP_SEND_TYPE = "voip_send_type";
	public static final String KEY_VOIP_MODE = "voip_mode";

	public static final String KEY_REJECT_INTERNATIONAL_CALL = "reject_international_call";
	public static final String KEY_NOTIFY_INTERNATIONAL_CALL = "notify_international_call";

	public static final String KEY_SOCKET_DATA_CALL_ENABLE_SKT = "socket_data_call_enable_skt";

	public static final String KEY_ALWAYS_KEEP_DURING_CALL = "always_keep_during_call";
	
	public static final String KEY_VOIP_CALL_PRIORITY = "call_priority";
	
	/**
	 * Every method here queries or updates this single URI; a setting is picked by its row's name,
	 * not by the path.
	 */
	public static final Uri CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/skycallmode");
	
	/**
	 * Synchronized on the class, so a scan is never run at the same time as a putString from
	 * another thread of this process.
	 */
	public static synchronized String getString(ContentResolver cntResolver, String name)// get
	{
		String strTemp;
		String strValue = null;
		// With no projection or selection, every row and column comes back and the name is matched
		// in Java below, so each lookup reads the whole table.
		Cursor cur = cntResolver.query(CONTENT_URI, null, null, null, null);

		if( cur != null )
		{
			try {
			// An empty cursor skips the loop and leaves strValue null.
			if(cur.moveToFirst())
			while(true)
			{
				strTemp = cur.getString(cur.getColumnIndex(KEY_NAME));
				// Matching ignores case, so auto_answer and AUTO_ANSWER find the same row; the
				// first match wins and the scan stops there, while running out of rows ends the
				// loop with null.
				if(strTemp.equalsIgnoreCase(name) == true)
				{
					strValue = cur.getString(cur.getColumnIndex(KEY_VALUE));
					break;
				}
				else if(cur.moveToNext() == false)
					break;
			}
			} finally {
			// The finally block closes the cursor even when a column lookup throws.
			if( cur != null )
		   	cur.close();
			}
		}
		return strValue;
	}

	public static int getInt(ContentResolver cntResolver, String name)
	throws Settings.SettingNotFoundException
	{
		String v = getString(cntResolver, name);
		try 
		{
			// Integer.parseInt also throws NumberFormatException for null, so a missing name and
			// text such as abc both become SettingNotFoundException, while "5" returns 5.
			return Integer.parseInt(v);
		} 
		catch (NumberFormatException e) 
		{
			throw new Settings.SettingNotFoundException(name);
		}
	}
	/**
	 * Only updates, so a name that has no row yet is not added. The row is matched by the provider
	 * with name=?, not by the case-insensitive scan that getString uses. The method returns true
	 * once update returns, whatever the count, and false only on SQLException.
	 */
	public static synchronized boolean putString(ContentResolver cntResolver, String name, String value)// set
	{
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, name);
			values.put(KEY_VALUE, value);
			
			String where = KEY_NAME + "=?";
			String[] whereArgs = { String.valueOf(name) };
			cntResolver.update(CONTENT_URI, values, where, whereArgs);
			return true;
			} catch (SQLException e) {
			return false;
			}		
	}
	public static boolean putInt(ContentResolver cntResolver, String name, int value)
	{
			// Stores the int as decimal text, for example 7 as "7", which getInt parses back to 7.
			return putString(cntResolver, name, Integer.toString(value));
	}
	
	
}
