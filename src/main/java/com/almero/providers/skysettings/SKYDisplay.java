/*
 * Keeps display settings as rows of name and value text behind one content URI on its own
 * authority, using the same scheme as SKYCallmode. getString scans every row for a name that
 * matches regardless of case, and getInt parses the text or throws SettingNotFoundException.
 * putString and putInt update the row with that name. The _DEFAULT constants give an integer or
 * path default next to each setting key. No code here applies them, so callers decide when to fall
 * back.
 */
package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Settings;

public class SKYDisplay{
	
	public static final String AUTHORITY = "skydisplay_set";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";

	public static final String VEIL_MODE_STATE = "veil_mode_state";
	public static final String VEIL_IMAGE = "veil_image";
	public static final String VEIL_LEVEL = "veil_level";

	public static final int VEILVIEW_MODE_DEFAULT = 0;
	public static final int VEILVIEW_IMAGE_DEFAULT = 0;
	public static final int VEILVIEW_LEVEL_DEFAULT = 6;
	public static final String FONT_TYPE = "font_type";
	public static final int FONT_TYPE_DEFAULT = 0;
	public static final String FONT_SCALE = "font_scale";
	public static final int FONT_SCALE_DEFAULT = 1;
	public static final String SCREEN_DIALER_GESTURE = "dialer_gesture";
	public static final int SCREEN_DIALER_GESTURE_DEFAULT = 0;
	public static final String SCREEN_DIALER = "dialer_screen";
	public static final int SCREEN_DIALER_DEFAULT = 0;
	public static final String SKY_DIALER_TYPE = "sky_dialer_type";
	public static final int SKY_DIALER_TYPE_DEFAULT = 0;
	public static final String SKY_LIGHTING_CALL = "sky_lighing_call";
	public static final String SKY_LIGHTING_HOLD = "sky_lighing_hold";
	public static final String SKY_LIGHTING_MSG = "sky_lighing_msg";
	public static final String SKY_LIGHTING_ALARM = "sky_lighing_alarm";
	public static final String SKY_GESTURE_VIEWMODE = "sky_gesture_viewmode";
	public static final String SKY_GESTURE_SLIDE_VIEWMODE = "sky_gesture_slide_viewmode";

	public static final String HOLD_SCREEN_PATH = "hold_screen_path";
	public static final String HOLD_SCREEN_PATH_DEFAULT = "/system/media/images/hold/home_default/wallpaper_001.jpg";
	
	public static final String HOLD_SCREEN_TYPE = "hold_screen_type"; 
	public static final int HOLD_SCREEN_TYPE_GALLERY= 0;
	public static final int HOLD_SCREEN_TYPE_HOME_DEF= 1; 
	public static final int HOLD_SCREEN_TYPE_HOME_SETTING= 2; 
	/**
	 * Equals HOLD_SCREEN_TYPE_HOME_DEF, which is 1.
	 */
	public static final int HOLD_SCREEN_TYPE_DEFAULT= 1;

	public static final String HOLD_STYLE_TYPE = "hold_style_type"; 
	public static final int HOLD_STYLE_TYPE_ANDROID= 0;
	public static final int HOLD_STYLE_TYPE_MODERN= 1;
	public static final int HOLD_STYLE_TYPE_GESTURE= 2;
	public static final int HOLD_STYLE_TYPE_GREEN= 3;
	public static final int HOLD_STYLE_TYPE_VISUAL= 4;

	/**
	 * Equals HOLD_STYLE_TYPE_GESTURE, which is 2.
	 */
	public static final int HOLD_STYLE_TYPE_DEFAULT= 2;
	

	public static final String HOLD_SCREEN_DEFAULT = "hold_screen_default"; 
	
	public static final Uri CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/skydisplay");
	
	/**
	 * The loop ends by testing isLast before moving on, rather than checking the result of
	 * moveToNext; a name not present still returns null after the last row, and an empty cursor
	 * returns null without entering the loop.
	 */
	public static synchronized String getString(ContentResolver cntResolver, String name)
	{
		String strTemp;
		String strValue = null;
		// Fetches every row and column, and the match is done below in Java, so each lookup reads
		// the whole table.
		Cursor cur = cntResolver.query(CONTENT_URI, null, null, null, null);

		if( cur != null )
		{
			try {
			if (cur.moveToFirst())
			while(true)
			{
				strTemp = cur.getString(cur.getColumnIndex(KEY_NAME));
				// The match ignores case, and the first matching row wins.
				if(strTemp.equalsIgnoreCase(name) == true)
				{
					strValue = cur.getString(cur.getColumnIndex(KEY_VALUE));
					break;
				}
				else if(cur.isLast() == true)
				{
					// Reached only when the last row does not match; strValue is already null
					// here.
					strValue = null;
					break;
				}				
				else 
					cur.moveToNext();
			}
			} finally {
			// Closes the cursor even if reading a column throws.
			if( cur != null )
		   	cur.close();
			}
		}
		
		return strValue;
	}
	
	/**
	 * For example, font_scale stored as "1" returns 1; null or non-numeric text throws
	 * SettingNotFoundException naming the key, which callers can catch to use a default such as
	 * FONT_SCALE_DEFAULT.
	 */
	public static int getInt(ContentResolver cntResolver, String name)
	throws Settings.SettingNotFoundException
	{
		String v = getString(cntResolver, name);
		try 
		{
			return Integer.parseInt(v);
		} 
		catch (NumberFormatException e) 
		{
			throw new Settings.SettingNotFoundException(name);
		}
	}
	
	/**
	 * Only updates the row whose name equals the given text, so a name with no row is not created.
	 * It returns true once update returns, whatever the number of rows changed, and false only on
	 * SQLException.
	 */
	public static synchronized boolean putString(ContentResolver cntResolver, String name, String value)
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

	/**
	 * Stores the int as decimal text, for example 6 as "6", so getInt reads back the same number.
	 */
	public static boolean putInt(ContentResolver cntResolver, String name, int value)
	{
			return putString(cntResolver, name, Integer.toString(value));
	}
}
