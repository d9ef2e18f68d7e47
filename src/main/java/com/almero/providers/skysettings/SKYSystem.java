/*
 * Keeps system-level preferences as name/value text rows in a content provider, and defines their
 * setting names, the input side and size codes, and a fixed list of package names. getString scans
 * the whole table for a case-insensitive name match and getInt parses the result; putString and
 * putInt update a value by exact name. getString and putString are synchronized on the class, so
 * within one process reads and writes through them do not interleave.
 */
package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Settings;

public class SKYSystem {
	public static final String	AUTHORITY = "skysystem_set";

	/**
	 * Rows live under the skysystem path of this authority, the one URI that every accessor below
	 * queries or updates.
	 */
	public static final Uri CONTENT_URI =
		Uri.parse("content://" + AUTHORITY + "/skysystem");

	public static final String KEY_ID							= "_id";
	public static final String KEY_URI							= "uri";
	public static final String KEY_MODEL						= "model";
	public static final String KEY_NAME						= "name";
	public static final String KEY_VALUE						= "value";

	public static final String KEY_SYSTEM_AUTO_STORE_MODE 		= "auto_store_mode";
	public static final String KEY_SYSTEM_ENABLE_MENU_MODE 		= "enable_menu_mode";
	public static final String KEY_SYSTEM_AIRPLANE_MODE 		= "airplane_mode";
	public static final String KEY_SYSTEM_LOCALE				= "locale_mode";
	public static final String KEY_SYSTEM_PATTERN_MASK			= "pattern_mask";
	public static final String KEY_SYSTEM_PATTERN_ENABLE		= "pattern_enable";
	public static final String KEY_SYSTEM_AUTO_TIME				= "auto_time";
	public static final String KEY_SYSTEM_MENUAL_TIME			= "menual_time";
	public static final String KEY_SYSTEM_PASSWORD_ENABLE 		= "enable_password";
	public static final String KEY_SYSTEM_PASSWORD_STRING		= "password_string";
	public static final String KEY_SYSTEM_PASSWORD_ISEXISTPASSWORD	= "isexist_password";
	public static final String KEY_VR_PLAY_TYPE					= "voice_record_play_type";
	public static final String KEY_VR_VOLUME					= "voice_record_vol";
	public static final String KEY_VR_FILE_PATH					= "voice_record_file_path";

	public static final String KEY_SPEAKER_DOCK_SETTING			= "speaker_dock_setting";
	public static final String KEY_BACKTOUCH_ENABLE				= "backtouch_enable";
	public static final String KEY_BACKTOUCH_TARGET_PACKAGE		= "double_touch_target_package";
	public static final String KEY_BACKTOUCH_TARGET_CLASS		= "double_touch_target_class";
	public static final String KEY_LOCK_HANDSET_MODE			= "handset_lock";
	public static final String KEY_SHOW_SETTINGS_WHEN_USB_CONNECTED		= "show_settings_when_usb_connected";

	public static final String KEY_XPEN_ENABLE					= "xpen_enable";
	public static final String KEY_XPEN_ENABLE_POINTER			= "xpen_enable_pointer";
	public static final String KEY_XPEN_INPUT_SIDE				= "xpen_input_side";
	public static final String KEY_XPEN_INPUT_SIZE				= "xpen_input_size";
	public static final String KEY_XPEN_POINTER_TYPE			= "xpen_pointer_type";

	// XPen input side definition
	public static final int	XPEN_INPUT_LEFT_SIDE				= 1;
	public static final int	XPEN_INPUT_RIGHT_SIDE				= 0;

	// XPen input size definition
	public static final int	XPEN_INPUT_SIZE_PHONE				= 0;
	public static final int	XPEN_INPUT_SIZE_A6					= 1;
	public static final int	XPEN_INPUT_SIZE_A4					= 2;
	/**
	 * A second naming scheme reuses codes 0 to 2 with pixel sizes: 720x1280 equals PHONE,
	 * MID_936x1664 equals A6 and MID_1224x2176 equals A4.
	 */
	public static final int	XPEN_INPUT_SIZE_720x1280			= 0;
	public static final int	XPEN_INPUT_SIZE_MID_936x1664		= 1;
	public static final int	XPEN_INPUT_SIZE_MID_1224x2176		= 2;

	/**
	 * Exact package names, one per entry; the array is public and static, so every reader shares
	 * the same instance.
	 */
	public static final String[] UnistallDisabledPackageList = 
	{ 
		"com.almero.app.weather",
		"com.almero.app.simplehomeweather",
		"com.almero.app.simplehomeweatherapp",
		"com.almero.app.skyweatherwidget",
		"com.android.email",
		"com.android.exchange",
		"com.almero.app.mms",
		"com.android.browser",
		"com.android.contacts",
		"com.android.providers.contacts",
		"com.almero.app.vegacamera",
		"com.almero.app.wfdvtp",
		"com.almero.app.dlna",
		"com.almero.app.textaction",			
		"com.almero.app.miracast", 
		"com.android.providers.media",
		"com.android.facelock",
		"com.almero.app.apkmanager",
		"com.almero.app.socialgallery",
		"com.almero.app.sns",
		"com.almero.app.sns.me2day",
		"com.almero.app.sns.twitter",
		"com.almero.app.sns.facebook",
		"com.almero.app.sns.foursquare",
		"com.almero.app.lbs.platform",
		"com.almero.app.movie",
		"com.almero.app.music",
		"com.vlingo.odyssey",
		"com.android.providers.calendar",
		"com.almero.app.voiceguide", 
		"com.almero.app.appcontrolguide", 
		"com.almero.app.devicecontrolguide",
		"com.android.providers.downloads",
		"com.skt.skaf.A000Z00040",
		"com.skt.skaf.Z00000TAPI",
		"com.skt.skaf.OA00018282",
		"com.skt.skaf.Z0000OMPDL",
		"com.skt.skaf.Z0000SLOAD",
		"com.skt.skaf.Z0000TSEED",
		"com.skt.skaf.CID00SID02",
		"com.skt.skaf.Z000Z00028",
		"com.lguplus.common.wificm.mwlan",
		"com.lguplus.common_api_impl", 
		"com.lguplus.appstore",
		"android.lgt.appstore", 
		"com.lguplus.downloader",
		"com.lguplus.installer", 
		"com.lgt.arm",
		"com.lguplus.common", 
		"com.lguplus.wipi",
		"com.lguplus.common.contents.manager",
		"com.google.android.tts",
	};

	public static final int KTF			= 1;
	public static final int SKT			= 0;
	public static final int LGT			= 2;

	public static final int Carrier		= 1;
	public static final int Device		= 1;

	/**
	 * Returns the value column of the first row whose name equals name, ignoring case, or null
	 * when the cursor is null, the table is empty or nothing matches. No selection is passed, so
	 * every row is requested and names are compared in Java, and each lookup walks the rows until
	 * it finds a match.
	 */
	public static synchronized String getString(ContentResolver cr, String name) {
		Cursor cur = cr.query(CONTENT_URI, null, null, null, null);
		String strTemp;
		String strValue = null;
		if(cur != null) {
			try {
			if(cur.moveToFirst()) {
				do {
					// A row whose name is null would throw NullPointerException at
					// equalsIgnoreCase, so every row must hold a name.
					strTemp = cur.getString(cur.getColumnIndex(KEY_NAME));
					if(strTemp.equalsIgnoreCase(name)) {
						break;
					}
				} while(cur.moveToNext());

				// past the last row means the name was not found
				if(!cur.isAfterLast()) {
					strValue = cur.getString(cur.getColumnIndex(KEY_VALUE));
				}
			}
			} finally {
			if(cur != null) {
				cur.close();
			}
			}
		}

		return strValue;
	}

	/**
	 * A missing row gives null, which Integer.parseInt rejects with NumberFormatException, so a
	 * missing value and a non-numeric value both become SettingNotFoundException.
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
	 * Updates through a name = ? selection with the name bound as an argument, while getString
	 * matches names ignoring case in Java. The changed-row count is not read, so true means only
	 * that no SQLException was thrown.
	 */
	public static synchronized boolean putString(ContentResolver cr, String name, String value) {
		boolean retval = false;
		String where = KEY_NAME + "= ?";
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, name);
			values.put(KEY_VALUE, value);
			cr.update(SKYSystem.CONTENT_URI, values, where, new String[] { name });
			retval = true; // Force return true
		}catch(SQLException sqle) {
		}

		return retval;
	}

	/**
	 * Stores value as decimal text, so -1 becomes "-1", which getInt parses back.
	 */
	public static boolean putInt(ContentResolver cr, String name, int value) {
		return putString(cr, name, Integer.toString(value));
	}
}
