/*
 * Defines the authority, content URI and column keys of a content provider whose rows carry an ID,
 * two name columns, a number column and a consonant column; KEY_CODE maps to the column named
 * _number.
 */
package com.almero.providers.skysettings;

import android.net.Uri;

public class SKYNationalCode {
	public static final String AUTHORITY = "skynationalcode";
	
	public static final Uri CONTENT_URI =
		Uri.parse("content://" + AUTHORITY + "/" + AUTHORITY);

	public static final String KEY_ID					= "_id";
	public static final String KEY_KORNAME			= "_korname";
	public static final String KEY_ENGNAME			= "_engname";
	public static final String KEY_CODE				= "_number";
	public static final String KEY_CONSONANT		= "_consonant";
}
