/*
 * Reads and writes named string settings in a content provider reached through a fixed authority
 * URI, with rows made of a name, a value and an is-property flag. getValue queries one row by
 * name. When that fails, it takes a default, preferring a non-empty persist.sys.sso system
 * property of the same name, and inserts it so later reads find a row. setValue inserts a row
 * directly, and the observer helpers watch a name-specific URI under the same authority.
 */
package com.almero.util.skysettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

public class Util_SkyOracle {
    private static final String AUTHORITY = "com.almero.apps.SkySetting.SkySettingsOracle";
    public static final String KEY_NAME = "_name";
    public static final String KEY_VALUE = "_value";
    public static final String KEY_ISPROP = "_isPro";
    public static final String KEY_ID = "_id";

	final static String Tag = "Util_SkyOracle";
	/**
	 * Stores the is-property flag as false if this read has to insert a default.
	 */
	public static String getValue(Context ctx, String keyName, String defValue) {
		return getValue(ctx, keyName, defValue, false);
	}	
	
	public static String getValue(Context ctx, String keyName, String defValue, boolean defProp) {
		String value = null;
		Cursor c = null;
		String[] proj = {KEY_NAME, KEY_VALUE};
		// quotes in the key are doubled so they stay inside the SQL literal
		String where = KEY_NAME + "= '" + String.valueOf(keyName).replace("'", "''") + "'";
		ContentResolver cr = ctx.getContentResolver();
		try {
			c = cr.query(Uri.parse("content://" + AUTHORITY), proj, where, null, null);
			// A null or empty cursor makes these calls throw, and that exception is what sends
			// control to the fallback.
			c.moveToFirst();
			value = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));
		} catch (Exception e0) {
			// no stored value: fall back to the system property, then store the default
			String sp_value = null;
			try {
				sp_value = SystemProperties.get("persist.sys.sso."+keyName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
        	Log.e(Tag, "SystemProperties " + keyName + " = " + sp_value);
			if (sp_value != null && sp_value.length() > 0) {
				defValue = sp_value;
			}
			value = defValue;
			try {
				ContentValues cv = new ContentValues();
				cv.put(KEY_NAME, keyName);
				// A null default is stored as null, so later reads also return null.
				cv.put(KEY_VALUE, defValue);
				// The flag is stored as the text "true" or "false".
				cv.put(KEY_ISPROP, "" + defProp);
				cr.insert(Uri.parse("content://" + AUTHORITY), cv);
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		// Closed here on both paths; c stays null only when the query threw or returned null.
		if (c != null) {
			c.close();
		}
		
    	Log.e(Tag, "getValue " + keyName + " = " + value);
		return value;
	}
	
	public static void setValue(Context ctx, String keyName, String value) {
		setValue(ctx, keyName, value, false);
	}	
	public static void setValue(Context ctx, String keyName, String value, boolean prop) {
    	Log.e(Tag, "setValue " + keyName + " = " + value + " prop=" + prop);
		ContentResolver cr = ctx.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, keyName);
		cv.put(KEY_VALUE, value);
		cv.put(KEY_ISPROP, "" + prop);
		// Every call inserts, and unlike getValue, a provider failure propagates to the caller;
		// setDeviceName relies on this to report false.
		cr.insert(Uri.parse("content://" + AUTHORITY), cv);
	}
	
	public static void registerContentObserver(Context ctx, String name, ContentObserver co) {
		// Passing true also delivers changes to URIs below this name.
		ctx.getContentResolver().registerContentObserver(Uri.parse("content://" + AUTHORITY + "/" + name), true, co);
    	Log.e(Tag, "registerContentObserver name " + name + " " + co);		
	}
	
	public static void unregisterContentObserver(Context ctx, ContentObserver co) {
		ctx.getContentResolver().unregisterContentObserver(co);
    	Log.e(Tag, "unregisterContentObserver name " + co);		
	}	
}
