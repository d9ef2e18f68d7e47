/*
 * Defines the authority, content URI and column keys of a content provider, along with two
 * record-count limits and the two values of the default-flag column that tell built-in rows from
 * user-added ones.
 */
package com.almero.providers.skysettings;

import android.net.Uri;

public class SKYInternationalNumber {
	public static final String AUTHORITY = "skyinternationalnumber";
	
	public static final Uri CONTENT_URI =
		Uri.parse("content://" + AUTHORITY + "/" + AUTHORITY);

	public static final String KEY_ID					= "_id";
	public static final String KEY_NAME				= "_name";
	public static final String KEY_MCC				= "_mcc";
	public static final String KEY_NUMBER			= "_number";
	public static final String KEY_ENGNAME		= "_engname";
	public static final String KEY_ISO				= "_ios";
	public static final String KEY_ISDEFAULT		= "_default";
	
	public static final int DEFAULT_DATA_NUM			= 26;
	public static final int MAX_RECORD_NUM				= 41;
	
	// _default column value
	public static final int RECORD_TYPE_DEFAULT		= 1;	// 1 = default
	public static final int RECORD_TYPE_USER			= 0;	// 0 = user added
}
