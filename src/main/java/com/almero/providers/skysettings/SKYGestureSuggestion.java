/*
 * Holds a provider authority string and a mode constant.
 */
package com.almero.providers.skysettings;

public class SKYGestureSuggestion {
	
	public static final String AUTHORITY = "skygesturesuggestionprovider";
	public static final int MODE = 1;
	
}
