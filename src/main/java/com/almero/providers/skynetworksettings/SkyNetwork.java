package com.almero.providers.skynetworksettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Settings;

/**
 * Gets and saves name/value settings of the skynetwork provider.
 */
public class SkyNetwork {
	public static final String AUTHORITY = "skynetwork";
	public static final String KEY_NAME = "_name";
	public static final String KEY_VALUE = "_value";
	public static final String KEY_ID = "_id";
	public static final String NETWORK_SELECTION_MODE = "network_selection_mode";
	public static final String NETWORK_SELECTION_MODE_AUTO = "Automatic";
	public static final String NETWORK_SELECTION_MODE_MANUAL = "Manual";
	public static final String NETWORK_SELECTION_MODE_DEFAULT = "Automatic";
	public static final String CHANGE_RETURN_POPUP_FLAG = "change_return_popup_flag";
	public static final int CHANGE_RETURN_POPUP_FLAG_DEFAULT = 0;
	
	public static final String WIFI_HOTSPOT_FIRST_ENTRY = "wifi_hotspot_first_entry";
	public static final int WIFI_HOTSPOT_FIRST_ENTRY_DEFAULT = 1;

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + AUTHORITY);

	/**
	 * Gets the value of the setting
	 * 
	 * @param cr
	 *            the ContentResolver
	 * @param name
	 *            the name
	 * @return null when setting can't be found
	 */
	public static synchronized String getString(ContentResolver cr, String name) {
		// Reads the whole table and scans it row by row, because the name is matched
		// case-insensitively in Java rather than in the query.
		Cursor cur = cr.query(CONTENT_URI, null, null, null, null);
		String strValue = null;
		if (cur != null) {
			if (!cur.moveToFirst()) {
				cur.close();
				return null;
			}
			try {
			do {
				String strTemp = cur.getString(cur.getColumnIndex(KEY_NAME));

				if (strTemp.equalsIgnoreCase(name)) {
					break;
				}
				// Reaching the last row without a match means the name is absent, so the result is
				// null.
				if (cur.isLast()) {
					return null;
				}
			} while (cur.moveToNext());

			strValue = cur.getString(cur.getColumnIndex(KEY_VALUE));
			} finally {
			if (cur != null) {
				cur.close();
			}
			}
		}

		return strValue;
	}

	/**
	 * Gets the value of the setting
	 * 
	 * @param cr
	 *            the ContentResolver
	 * @param name
	 *            the name
	 * @return integer value
	 * @throws Settings.SettingNotFoundException
	 *             if the setting can't be retrieved or can't be converted to an integer
	 */
	public static int getInt(ContentResolver cr, String name) throws Settings.SettingNotFoundException {
		String v = getString(cr, name);
		try {
			// A missing setting gives a null string, which parseInt rejects with
			// NumberFormatException, so it too is reported as SettingNotFoundException.
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new Settings.SettingNotFoundException(name);
		}
	}

	/**
	 * Sets the value of the setting
	 * 
	 * @param cr
	 *            the ContentResolver
	 * @param name
	 *            the name
	 * @param value
	 *            to write to the database
	 * @return true if the value was set, false on database errors
	 */
	public static synchronized boolean putString(ContentResolver cr, String name, String value) {

		String where = new String(KEY_NAME + "= ?");

		ContentValues values;
		boolean success = false;
		
		try {
			values = new ContentValues();
			values.put(KEY_NAME, name);
			values.put(KEY_VALUE, value);
			// Only updates an existing row and never inserts one. A name not already in the table
			// stays absent, yet the result is still true.
			cr.update(CONTENT_URI, values, where, new String[] { String.valueOf(name) });
			success = true;
		} catch (SQLException e) {
			// database errors are reported through the return value
		}
		return success;
	}

	/**
	 * Sets the value of the setting
	 * 
	 * @param cr
	 *            the ContentResolver
	 * @param name
	 *            the name
	 * @param value
	 *            to write to the database
	 * @return true if the value was set, false on database errors
	 */
	public static boolean putInt(ContentResolver cr, String name, int value) {
		return putString(cr, name, Integer.toString(value));
	}
}
