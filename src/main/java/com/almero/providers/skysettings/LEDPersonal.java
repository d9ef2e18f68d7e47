/*
 * Reads and writes rows of colour, group and URI text in one content provider, whose URI is built
 * from LED_PERSONAL_AUTHORITY on each call. Rows are keyed by their URI string: insertData checks
 * for an existing row before inserting, and updateData and deleteData match on the same KEY_URI
 * selection. getCountData is static and counts rows that share a colour and a group. Each method
 * catches exceptions and prints them, so callers see only a result code or a count.
 */
package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class LEDPersonal {
	/**
	 * Result codes from insertData; DATABASE_FAIL is also what updateData returns when its update
	 * throws.
	 */
	public static final int DATABASE_FAIL = -1;
	public static final int UPDATE_RESULT_OK = 4;
	public static final int INSERT_RESULT_OK = 3;
	public static final int INSERT_RESULT_EXIST_GROUP = 2;
	public static final int INSERT_RESULT_EXIST_PERSON = 1;

	public static final String LED_PERSONAL_AUTHORITY = "ledpersonalprovider";

	public static final String KEY_ID = "_ID";
	public static final String KEY_COLOR = "_COLOR";
	public static final String KEY_GROUP = "_GROUP";
	public static final String KEY_URI = "_URI";
	
	public static final String GROUP_GROUP = "group";
	public static final String GROUP_PERSON = "person";

	public static final String COLOR_RED = "Red";
	public static final String COLOR_GREEN = "Green";
	public static final String COLOR_BLUE = "Blue";
	public static final String COLOR_YELLOW = "Yellow";
	public static final String COLOR_CYAN = "Cyan";
	public static final String COLOR_WHITE = "White";
	public static final String COLOR_MAGENTA = "Magenta";

	/**
	 * Looks up the row for uri first. A new row is written only when the query gives no row;
	 * otherwise the first row's group decides the code and the row is left unchanged. Any other
	 * group value, or an exception, gives DATABASE_FAIL.
	 */
	public int insertData(ContentResolver resolver, String uri, String color, String group) {
		int iResult = DATABASE_FAIL;
		String selection;

		String[] projection = { KEY_COLOR, KEY_GROUP, KEY_URI };
		selection = KEY_URI + "=?";
		// String.valueOf turns a null uri into the text "null", so the query argument is never
		// null; the "" + uri on insert gives the same text.
		String[] selectionArgs = { String.valueOf(uri) };

		Cursor c = null;
		try {
			c = resolver.query(Uri.parse("content://" + LED_PERSONAL_AUTHORITY),
					projection, selection, selectionArgs, null);
			// A null cursor is handled like an empty result, so the row is inserted.
			if (c == null || c.getCount() == 0) {
	            ContentValues value = new ContentValues();
	            value.put(KEY_COLOR, color);
	            value.put(KEY_GROUP, "" + group);
	            value.put(KEY_URI, "" + uri);
				resolver.insert(Uri.parse("content://" + LED_PERSONAL_AUTHORITY), value);
				iResult = INSERT_RESULT_OK;
			} else // data exist
			{
				// Only the first matching row is read, so any further rows with the same URI do
				// not change the code.
				c.moveToFirst();
				String group_to_char = c.getString(c
						.getColumnIndexOrThrow(KEY_GROUP));

				if (group_to_char.equals(GROUP_PERSON))
					iResult = INSERT_RESULT_EXIST_PERSON;
				else if (group_to_char.equals(GROUP_GROUP))
					iResult = INSERT_RESULT_EXIST_GROUP;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return iResult;
	}

	public int updateData(ContentResolver resolver, String uri, String color,
			String group) {
		int iResult = DATABASE_FAIL;
		String selection;
		selection = KEY_URI + "=?";
		String[] selectionArgs = { String.valueOf(uri) };
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_COLOR, color);
			values.put(KEY_GROUP, "" + group);
			values.put(KEY_URI, ""+uri);
			// Returns the provider's count of changed rows, for example 1 when one row has this
			// URI and 0 when none does, not one of the result constants.
			iResult = resolver.update(Uri.parse("content://" + LED_PERSONAL_AUTHORITY), values,
					selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iResult;
	}

	public int deleteData(ContentResolver resolver, String uri) {
		// Starts at 0 rather than DATABASE_FAIL, so a delete that throws and a delete that matches
		// nothing both return 0.
		int iResult = 0;
		String selection;
		selection = KEY_URI + "=?";
		String[] selectionArgs = { String.valueOf(uri) };
		try {
			iResult = resolver.delete(Uri.parse("content://" + LED_PERSONAL_AUTHORITY), 
					selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iResult;
	}

	
	/**
	 * Returns how many rows have exactly this colour and group, for example 2 for two rows stored
	 * as Red and person; a null cursor or an exception gives 0.
	 */
	public static int getCountData(ContentResolver resolver, String color, String group) {
		Cursor c = null;
		
		String[] projection = { KEY_COLOR, KEY_GROUP };
		String selection = KEY_COLOR + "=? AND "
				+ KEY_GROUP + "=?";
		String[] selectionArgs = { String.valueOf(color), String.valueOf(group) };
		
		int count = 0;

		try {
			c = resolver.query(Uri.parse("content://" + LED_PERSONAL_AUTHORITY),
					projection, selection, selectionArgs, null);
			if (c != null) {
				count = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return count;
	}
}
