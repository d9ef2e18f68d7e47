/*
 * Keeps sound and vibration preferences as name/value text rows in a content provider, and defines
 * the setting names, default values and numeric codes that callers write into it. getString finds
 * a row by name and getInt parses it, while putString and putInt update a row's value by name.
 * checkDefaultRingtone fills in missing ringtone, alarm and notification entries in
 * Settings.System, plus the video and VoIP ringtone rows here, using internal media URIs found by
 * the file names in ro.config system properties. A persistent flag stops it from running again
 * once it has succeeded. getString, putString and checkDefaultRingtone are synchronized on the
 * class, so within one process those calls do not interleave.
 */
package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

public class SKYSounds {
	public static final String AUTHORITY = "skysounds_set";

	/**
	 * Rows live under the skysounds path of this authority; every query and update in this class
	 * addresses this one URI.
	 */
	public static final Uri CONTENT_URI =
		Uri.parse("content://" + AUTHORITY + "/skysounds");

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";

	public static final String SKY_KEYBOARD = "sky_keyboard";
	public static final String BELL_TIME_DURATION = "bell_time_duration";
	public static final String TOUCH_VIBRATION_LEVEL = "touch_vibration_level";

	public static final String NOTIFICATION_SOUND_WHEN_CONNECTING_CABLE = "notification_sound_when_connecting_cable";
	public static final String DIALING_SOUND_PATH = "dialing_sound_path";

	public static final String CALL_CONNECTION_SOUND_PATH = "call_connection_sound_path";
	public static final String VTCALL_CONNECTION_SOUND_PATH = "vtcall_connection_sound_path";
	public static final String MINUTE_REMINDER_SOUND_PATH = "minute_reminder_sound_path";

	public static final String LOW_BATTERY_SOUND_TYPE = "low_battery_sound_type";
	public static final String LOW_BATTERY_SOUND_PATH = "low_battery_sound_path";
	public static final String NO_SERVICE_SOUND_PATH = "no_service_sound_path";
	public static final String ALERT_DIALOG_SOUND_PATH = "alert_dialog_sound_path";

	public static final String ABSENCE_NOTIFY_BELLKIND_PATH = "absence_notify_bellkind_path";

	public static final String RINGTONE_PATH = "ringtone_path";
	public static final String RINGTONE_MODE = "ringtone_mode";
	public static final String RINGTONE_VIDEO_URI = "ringtone_video_uri";
	public static final String RINGTONE_VOIP_URI = "ringtone_voip_uri";
	public static final String VIBRATION_LEVEL = "vibration_level";
	public static final String VIBRATION_PATTERN = "vibration_pattern";
	public static int SKYVIB_DEGREE_SIZE = 8;
	/**
	 * Holds SKYVIB_DEGREE_SIZE (8) entries: 0, then 1, then odd steps of 2 up to 13.
	 */
	public static int[] SKYVIB_DEGREE = {0, 1, 3, 5, 7, 9, 11, 13};

	public static final String DIAL_TONE = "dial_tone";
	public static final String QSOUND_EXTREME_VOLUME_MODE = "speaker_high_volume_mode";
	
	public static final String DIAL_TONE_BACKUP = "dial_tone_backup";
	public static final String QSOUND_EXTREME_VOLUME_MODE_BACKUP = "speaker_high_volume_mode_backup";
	
	/**
	 * The default is the literal four-letter text "null", a non-null Java string, unlike the real
	 * null that getString returns for a missing row.
	 */
	public static final String NO_SERVICE_SOUND_PATH_DEFAULT = "null";
	// /system/media/audio/messagebox/chime.ogg
	public static final String ALERT_DIALOG_SOUND_PATH_DEFAULT	= "/system/media/audio/messagebox/chime.ogg";
	public static final String RINGTONE_PATH_DEFAULT			= "system/media/audio/ringtones/sky_ringtone/VEGA_Ringtone_Jumping.ogg";
	
	// /system/media/audio/lowbattery/beep2.ogg
	public static final String LOW_BATTERY_SOUND_PATH_DEFAULT 	= "/system/media/audio/lowbattery/beep2.ogg";
	// /system/media/audio/keytone/doremi/doremi_1.ogg
	public static final String DIALING_SOUND_PATH_DEFAULT		= "/system/media/audio/keytone/doremi/doremi_1.ogg";
	// /system/media/audio/callconnect/sound1.ogg
	public static final String CALL_CONNECTION_SOUND_PATH_DEFAULT = "/system/media/audio/callconnect/sound1.ogg";
	// /system/media/audio/callconnect/sound1.ogg
	public static final String MINUTE_REMINDER_SOUND_PATH_DEFAULT = "/system/media/audio/callconnect/sound1.ogg";
	
	// /system/media/audio/callconnect_vt/sound1_vt.ogg
	public static final String VTCALL_CONNECTION_SOUND_PATH_DEFAULT = "/system/media/audio/callconnect_vt/sound1_vt.ogg";
	// null
	public static final String ABSENCE_NOTIFY_BELLKIND_PATH_DEFAULT = "null";

	public static final String LISTSCROLL_EFFECT = "listscrll_effect"; 

	/**
	 * Dial tone codes run from 0 (mute) to 8; DIAL_TONE_DEFAULT below picks DIAL_TONE_VOICE, which
	 * is 8.
	 */
	public static final int DIAL_TONE_MUTE					= 0;
	public static final int DIAL_TONE_SYNTHESIZER		= 1;
	public static final int DIAL_TONE_CLASSIC				= 2;
	public static final int DIAL_TONE_CLARINET			= 3;
	public static final int DIAL_TONE_HARP					= 4;
	public static final int DIAL_TONE_GAYAGEUM			= 5;
	public static final int DIAL_TONE_DOREMI				= 6;
	public static final int DIAL_TONE_DRUMSET			= 7;
	public static final int DIAL_TONE_VOICE					= 8;	
		
	// DEFAULT_VALUES
	public static final int DIAL_TONE_DEFAULT						= DIAL_TONE_VOICE;
	public static final int SKY_KEYBOARD_DEFAULT					= 2;
	public static final String NOTIFICATION_SOUND_WHEN_CONNECTING_CABLE_DEFAULT	= "1";
	public static final int TOUCH_VIBRATION_LEVEL_DEFAULT				= 1;
	/**
	 * Both this default and the low-battery default refer to constants declared further down; Java
	 * accepts this because they are compile-time constants qualified by the class name.
	 */
	public static final int BELL_TIME_DURATION_DEFAULT				= SKYSounds.BELL_TIME_DURATION_COUTINUE;
	public static final int LOW_BATTERY_SOUND_TYPE_DEFAULT				= SKYSounds.LOW_BATTERY_SOUND_TYPE_CUTE;
	public static final int VIBRATION_LEVEL_DEFAULT							= 4;
	/**
	 * Vibration pattern codes run from 0 to 4, and the default is NORMAL, which is 0.
	 */
	public static final int VIBRATION_PATTERN_NORMAL										= 0;
	public static final int VIBRATION_PATTERN_DEFAULT										= VIBRATION_PATTERN_NORMAL;
	public static final int VIBRATION_PATTERN_GETTING_LONGER				= 1;
	public static final int VIBRATION_PATTERN_GETTING_SHORTER				= 2;
	public static final int VIBRATION_PATTERN_LONGER_SHORTER				= 3;
	public static final int VIBRATION_PATTERN_SHORTER_LONGER				= 4;

	// BELL_DURATION_TIME
	public static final int	BELL_TIME_DURATION_COUTINUE			= 0;
	public static final int BELL_TIME_DURATION_5_SEC				= 1;
	public static final int BELL_TIME_DURATION_10_SEC				= 2;
	public static final int BELL_TIME_DURATION_15_SEC				= 3;

	/**
	 * Low-battery sound type codes run from 0 to 5; LOW_BATTERY_SOUND_TYPE_DEFAULT above resolves
	 * to CUTE, which is 4.
	 */
	public static final int LOW_BATTERY_SOUND_TYPE_NONE					= 0;
	public static final int LOW_BATTERY_SOUND_TYPE_BEEP_1				= 1;
	public static final int LOW_BATTERY_SOUND_TYPE_BEEP_2				= 2;
	public static final int LOW_BATTERY_SOUND_TYPE_BEEP_3				= 3;
	public static final int LOW_BATTERY_SOUND_TYPE_CUTE					= 4;
	public static final int LOW_BATTERY_SOUND_TYPE_VOICE					= 5;

	/**
	 * Returns the value column of the row whose name equals name, ignoring case, or null when the
	 * cursor is null, the result is empty or no row matches. The LIKE selection only narrows the
	 * candidates, because LIKE treats _ and % as wildcards: ring_path would also match ringXpath.
	 * The loop therefore checks each candidate for an exact case-insensitive match and takes the
	 * first one.
	 */
	public static synchronized String getString(ContentResolver cr, String name) {
		String selection = KEY_NAME + " LIKE ?";
		// The name goes in as a bound argument, so quotes inside it cannot change the selection
		// text.
		Cursor cur = cr.query(CONTENT_URI, null, selection, new String[] { name }, null);
		if(cur != null) {
			String strTemp;
			String strValue;
			// An empty result is closed here because the try/finally below has not been entered
			// yet.
			if(!cur.moveToFirst()) {
				cur.close();
				return null;
			}
			try {
			do {
				strTemp = cur.getString(cur.getColumnIndex(KEY_NAME));
				if(strTemp.equalsIgnoreCase(name)) {
					break;
				}
				// When the last candidate also fails to match, returning from inside the try still
				// lets finally close the cursor.
				if(cur.isLast() == true)
				{
					return null;
				}
			} while(cur.moveToNext());

			// Reached only through the break, so the cursor sits on the matching row.
			strValue = cur.getString(cur.getColumnIndex(KEY_VALUE));
			} finally {
			if(cur != null) {
				cur.close();
			}
			}
			return strValue;
		} else {
			return null;
		}
	}

	/**
	 * Reads the text through getString and parses it as a decimal int. A missing row yields null,
	 * and Integer.parseInt(null) also throws NumberFormatException, so a missing value and a
	 * non-numeric value both surface as SettingNotFoundException. For example, "4" returns 4 and
	 * "4.0" throws.
	 */
	public static int getInt(ContentResolver cr, String name)
			throws Settings.SettingNotFoundException {
		String value = getString(cr, name);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new Settings.SettingNotFoundException(name);
		}
	}
	
	/**
	 * Writes name and value through a single update keyed on an exact name match. The count of
	 * changed rows is never read, so true means only that no SQLException was thrown, not that a
	 * row changed. Any other runtime exception reaches the caller.
	 */
	public static synchronized boolean putString(ContentResolver cr, String name, String value) {
		boolean retval = false;
		String where = KEY_NAME + "= ?";
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, name);
			values.put(KEY_VALUE, value);
			cr.update(SKYSounds.CONTENT_URI, values, where, new String[] { name });
			retval = true; // Force return true
		}catch(SQLException sqle) {
		}

		return retval;
	}

	/**
	 * Stores the decimal text of value, so 7 becomes "7", which getInt parses back.
	 */
	public static boolean putInt(ContentResolver cr, String name, int value) {
		return putString(cr, name, Integer.toString(value));
	}
	
	/**
	 * Seeds missing default sound entries. The persistent flag persist.sys.sso.check.ringtone is
	 * set to "1" only after the ringtone, alarm and notification steps all pass. A failed init
	 * returns before that point and leaves the flag unset, so a later call retries from the start.
	 * Because a failure on the ringtone returns at once, the alarm and notification steps are
	 * skipped on that call too.
	 */
	public static synchronized void checkDefaultRingtone(ContentResolver resolver) {
		String cfg = SystemProperties.get("persist.sys.sso.check.ringtone");

		Log.e("SKYSounds", "checkDefaultRingtone()");
		// A flag of "1" means an earlier call finished every step, so nothing is queried again.
		if(cfg != null && "1".equalsIgnoreCase(cfg)) {
			Log.e("SKYSounds", "SystemProperties.get(persist.sys.sso.check.ringtone => " + cfg);
			return;
		}

		// The video and VoIP ringtone rows are filled only when the system ringtone itself is
		// missing, and both take their file from ro.config.ringtone.
		if(!checkExistField(resolver, Settings.System.RINGTONE)) {
			Log.e("SKYSounds", "cannot find Settings.System.RINGTONE");
			if(!initMediaField(resolver, Settings.System.RINGTONE)) {
				Log.e("SKYSounds", "Failed to init Settings.System.RINGTONE");
				return;
			}
			if(!initSKYSoundField(resolver, RINGTONE_VIDEO_URI)) {
				Log.e("SKYSounds", "Failed to init SKYSounds.RINGTONE_VIDEO_URI");
				return;
			}
			if(!initSKYSoundField(resolver, RINGTONE_VOIP_URI)) {
				Log.e("SKYSounds", "Failed to init SKYSounds.RINGTONE_VOIP_URI");
				return;
			}
		}
        
		if(!checkExistField(resolver, Settings.System.ALARM_ALERT)) {
			Log.e("SKYSounds", "cannot find Settings.System.ALARM_ALERT");
			if(!initMediaField(resolver, Settings.System.ALARM_ALERT)) {
				Log.e("SKYSounds", "Failed to init Settings.System.ALARM_ALERT");
				return;
			}
		}

		if(!checkExistField(resolver, Settings.System.NOTIFICATION_SOUND)) {
			Log.e("SKYSounds", "cannot find Settings.System.NOTIFICATION_SOUND");
			if(!initMediaField(resolver, Settings.System.NOTIFICATION_SOUND)) {
				Log.e("SKYSounds", "Failed to init Settings.System.NOTIFICATION_SOUND");
				return;
			}
		}
		SystemProperties.set("persist.sys.sso.check.ringtone", "1");
	}

	/**
	 * True when Settings.System holds at least one row named where; a null cursor counts as
	 * absent. Only the row count is read, so a row holding an empty value still counts as present.
	 */
	private static synchronized boolean checkExistField(ContentResolver resolver, String where) {
		boolean retVal = false;
		Cursor cursor  = null;
		String field = Settings.System.NAME + "= '" + where + "'";
		cursor = resolver.query(Settings.System.CONTENT_URI, null, field, null, null);
		if(cursor == null) {
			return retVal;
		}

		int nColumCount = cursor.getCount();

		cursor.close();

		if(nColumCount > 0){
			retVal = true;
		}
		return retVal;
	}

	private static synchronized boolean initMediaField(ContentResolver resolver, String where) {
		boolean retVal = false;
		Cursor cursor  = null;
		String field = SystemProperties.get("ro.config." + where);
		field = MediaStore.MediaColumns.DATA + " LIKE '%" + field + "'";

		int nColumCount = 0;
		cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, field, null, null);
		if(cursor == null) {
			return retVal;
		}
		nColumCount = cursor.getCount();
		if(nColumCount == 0) {
			cursor.close();
			return retVal;
		}

		// With several matches, the first row in the provider's order is used, since no sort order
		// is requested.
		cursor.moveToFirst();
		int nPos = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));

		cursor.close();

		String defaultRingtone = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, nPos).toString();
		// The result of this Settings.System write is not checked, so true means only that a media
		// row was found.
		Settings.System.putString(resolver, where, defaultRingtone);
		retVal = true;
		return retVal;
	}

	/**
	 * Applies the same count-based presence test as checkExistField, but against this class's own
	 * table; the LIKE pattern lets _ and % in where act as wildcards.
	 */
	private static synchronized boolean checkExistSKYSoundsFiled(ContentResolver resolver, String where)	{
		boolean retVal = false;
		Cursor cursor  = null;
		String field = SKYSounds.KEY_NAME + " LIKE '" + where + "'"; 
		cursor = resolver.query(SKYSounds.CONTENT_URI, null, field, null, null);		
		if(cursor == null) {
			return retVal;
		}	

		int nColumCount = cursor.getCount();

		cursor.close();

		if(nColumCount > 0)	{
			retVal = true;
		}
		return retVal;
	}	

	/**
	 * Works like initMediaField, except that the file name always comes from ro.config.ringtone,
	 * whatever where is, and the URI is written into this class's table through putString, whose
	 * update is keyed on where.
	 */
	private static synchronized boolean initSKYSoundField(ContentResolver resolver, String where) {
		boolean retVal = false;
		Cursor cursor  = null;
		String field = SystemProperties.get("ro.config.ringtone");
		field = MediaStore.Audio.Media.DATA + " LIKE '%" + field + "'";

		int nColumCount = 0;
		cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, field, null, null);
		if(cursor == null) {
			return retVal;
		}
		nColumCount = cursor.getCount();
		if(nColumCount == 0) {
			cursor.close();
			return retVal;
		}

		cursor.moveToFirst();
		int nPos = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));

		cursor.close();

		String defaultRingtone = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, nPos).toString();
		// putString's result is ignored, so true here reflects only that the media lookup found a
		// row.
		putString(resolver, where, defaultRingtone);
		retVal = true;
		return retVal;
	} 
}
