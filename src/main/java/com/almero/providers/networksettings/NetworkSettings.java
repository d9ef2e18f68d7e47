/*
 * Wraps a content provider table of access point SSIDs, each with an excluded flag, in
 * synchronized static helpers that call the given ContentResolver and, where a name is given,
 * filter on the SSID column. The query helpers return open cursors over the three projected
 * columns. The write helpers return false only when their arguments fail the up-front checks.
 */
package com.almero.providers.networksettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class NetworkSettings {

	public static final String AUTHORITY = "networksettings";

	/*
	 * table
	 */
	public static final String KEY_ID = "_id";
	public static final int COLUMN_IDX_ID = 0;

	public static final String KEY_SSID = "ssid";
	public static final int COLUMN_IDX_SSID = 1;

	public static final String KEY_EXCLUDED = "excluded";
	public static final int COLUMN_IDX_EXCLUDED = 2;

	public static final Uri EXCLUDED_AP_LIST_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/excluded");

	/**
	 * The order here matches the COLUMN_IDX_* constants, so cursors from findAp and getFullList
	 * can be read by those positions.
	 */
	static final String[] PROJECTION = new String[] { KEY_ID, KEY_SSID, KEY_EXCLUDED };

	/*
	 * helper methods
	 */
	public synchronized static Cursor findAp(ContentResolver cr, Uri uri, String apName) {
		// An empty name returns null before any query is made; the caller owns any cursor returned
		// and must close it.
		if (cr == null || uri == null || apName.length() == 0) {
			return null;
		}
		String selection = KEY_SSID + " = ?";
		String[] selectionArgs = new String[] { apName };
		Cursor c = null;
		try {
			if (cr != null && uri != null) {
				c = cr.query(uri, PROJECTION, selection, selectionArgs, null);
			}
		} catch (Exception e) {
			// Provider failures are printed and swallowed, so a null result means either bad
			// arguments or a failed query.
			e.printStackTrace();
		}
		return c;
	}

	public synchronized static Cursor getFullList(ContentResolver cr, Uri uri) {
		Cursor c = null;
		try {
			if (cr != null && uri != null) {
				// A null selection returns every row; the caller must close the cursor.
				c = cr.query(uri, PROJECTION, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public synchronized static boolean addAp(ContentResolver cr, Uri uri, String apName) {
		if (cr == null || uri == null || apName.length() == 0) {
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put(KEY_SSID, apName);
		// New rows always start excluded; no lookup is done first, so calling twice with the same
		// SSID issues two inserts.
		cv.put(KEY_EXCLUDED, 1);
		cr.insert(uri, cv);
		// The result of insert is not checked, so true only means the insert was issued.
		return true;
	}

	public synchronized static boolean deleteAp(ContentResolver cr, Uri uri, String apName) {
		if (cr == null || uri == null || apName.length() == 0) {
			return false;
		}
		String selection = KEY_SSID + " = ?";
		String[] selectionArgs = new String[] { apName };
		// Removes every row whose SSID equals apName; the true returned does not depend on how
		// many rows matched.
		cr.delete(uri, selection, selectionArgs);
		return true;
	}

	public synchronized static boolean deleteAll(ContentResolver cr, Uri uri) {
		if (cr == null || uri == null) {
			return false;
		}
		// Every row that has an id matches, so this clears the table.
		String selection = KEY_ID + " NOT NULL";
		cr.delete(uri, selection, null);
		return true;
	}

	public synchronized static boolean setExclusion(ContentResolver cr, Uri uri, String apName, int excluded) {
		if (cr == null || uri == null || apName.length() == 0) {
			return false;
		}
		String selection = KEY_SSID + " = ?";
		String[] selectionArgs = new String[] { apName };
		ContentValues cv = new ContentValues();
		// The int is stored as given; addAp uses 1 for excluded.
		cv.put(KEY_EXCLUDED, excluded);
		cr.update(uri, cv, selection, selectionArgs);
		return true;
	}

	public synchronized static int getCount(ContentResolver cr, Uri uri) {
		Cursor c = null;
		if (cr != null && uri != null) {
			// Unlike findAp and getFullList, this query is not wrapped in a try block, so provider
			// exceptions reach the caller.
			c = cr.query(uri, PROJECTION, null, null, null);
		}
		// A null cursor counts as 0 rows; the cursor is closed here, so the caller has nothing to
		// release.
		int count = (c == null) ? 0 : c.getCount();
		if (c != null) {
			c.close();
		}
		return count;
	}

}
