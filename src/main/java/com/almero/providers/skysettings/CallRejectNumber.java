/*
 * Static helpers that read, add, change, delete and count phone numbers through a ContentResolver,
 * on whichever URI the caller passes, such as REJECT_CONTENT_URI or ACCEPT_CONTENT_URI. Every
 * helper is synchronized on the class, so calls from different threads in this process run one at
 * a time. Each helper first checks the resolver and URI for null and, if either is null, returns
 * false, null or 0 without calling the provider. A true result means the provider call was issued;
 * the inserted Uri or changed row count is not checked.
 */
package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class CallRejectNumber {
	public static final String AUTHORITY = "callreject";

	public static final String KEY_ID = "_id";
	public static final String KEY_NUMBER = "number";

	public static final Uri REJECT_CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/reject");
	public static final Uri ACCEPT_CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/accept");
	/**
	 * Positions of the columns in PROJECTION, so a cursor from readNumbers can be read with
	 * getString(COLUMN_IDX_NUMBER) without looking up the column name.
	 */
	public static final int COLUMN_IDX_ID = 0;
	public static final int COLUMN_IDX_NUMBER = 1;

	static final String[] PROJECTION = new String[] {
			KEY_ID, // 0
			KEY_NUMBER, // 1
			};

    /**
     * Returns the provider's cursor as is, or null when the resolver or URI is null; the caller
     * owns the cursor and must close it.
     */
    public static synchronized Cursor readNumbers(ContentResolver contentResolver, Uri uri) {
		Cursor cursor = null;
		if (contentResolver != null && uri != null) {
			cursor = contentResolver.query(uri, PROJECTION, null,
					null, null);
		}
		return cursor;
	}

	public static synchronized boolean addNumber(ContentResolver contentResolver, Uri uri, String number) {
		boolean bReturn = false;
		if (contentResolver != null && uri != null
				&& number.length() != 0) {
			ContentValues values = new ContentValues();
			values.put(KEY_NUMBER, number);
			contentResolver.insert(uri, values);
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Builds one ContentValues per list entry and sends them all in one bulkInsert, so three
	 * numbers become a three-element array; an empty list returns false and makes no call.
	 */
	public static synchronized boolean addNumbersArray(ContentResolver contentResolver, Uri uri, ArrayList<String> numbers) {
		boolean bReturn = false;
		int i = 0;
		if (contentResolver != null && uri != null
				&& numbers.size() != 0) {

			ContentValues[] values = new ContentValues[numbers.size()];
			for ( i=0; i < numbers.size(); i++ ){
				values[i] = new ContentValues();
				values[i].put(KEY_NUMBER, numbers.get(i));
			}
			contentResolver.bulkInsert(uri, values);

			bReturn = true;
		}
		return bReturn;
	}


    /**
     * Rewrites every row whose number equals oldnumber to newnumber; the old number is bound to
     * the ? placeholder rather than joined into the SQL text.
     */
    public static synchronized boolean updateNumber(ContentResolver contentResolver, Uri uri,
			String oldnumber, String newnumber) {
		boolean bReturn = false;

		if (contentResolver != null && uri != null
				&& oldnumber.length() != 0 && newnumber.length() != 0) {
			String where = KEY_NUMBER + "=?";
			String whereargs[] = new String[] { oldnumber };
			ContentValues values = new ContentValues();

			values.put(KEY_NUMBER, newnumber);
			contentResolver.update(uri, values, where, whereargs);

			bReturn = true;
		} 
		return bReturn;
	}

    public static synchronized boolean deleteAll(ContentResolver contentResolver, Uri uri) {
		
		boolean bReturn = false;

		if (contentResolver != null && uri != null ) {
			// The condition "_id NOT NULL" matches every row that has an id, so this clears the
			// whole table behind the URI.
			String where = KEY_ID + " NOT NULL";
			contentResolver.delete(uri, where, null);
			bReturn = true;
		} 

		return bReturn;
	}

    /**
     * Removes only rows whose number equals the given text exactly.
     */
    public static synchronized boolean deleteNumber(ContentResolver contentResolver, Uri uri, String number) {
		
		boolean bReturn = false;
		if (contentResolver != null && uri != null
				&& number.length() != 0) {
			String where = KEY_NUMBER + "=?";
			String[] whereargs = new String[] { number };
			contentResolver.delete(uri, where, whereargs);
			bReturn = true;
		} 
		return bReturn;
	}


    /**
     * Counts rows by running a full query and closing the cursor at once; 0 is returned for an
     * empty table and also when the resolver or URI is null or no cursor comes back.
     */
    public static synchronized int getCount(ContentResolver contentResolver, Uri uri) {
		
		int nCount = 0;

		Cursor c = null;

		if (contentResolver != null && uri != null) {
			c = contentResolver.query(uri, PROJECTION, null, null, null);
		} 

		if (c != null) {
			nCount = c.getCount();
			c.close();
		}

		return nCount;
	}

}
