/*
 * Declares the key strings and class name for call-mode settings, and one method that takes a
 * ContentResolver and a setting name and returns that setting's value as a string.
 */
package com.almero.providers;

import android.content.ContentResolver;

public interface SKYSettingsInterface
{
	/********************************************************************
	* ...Call mode
	********************************************************************/    
    public static final String KEY_CM_AUTO_ANSWER_MODE = "auto_answer_mode";
   	public static final String KEY_CM_AUTO_ANSWER = "auto_answer";
   	
    public static final String CALLMODE_CLASS  = "com.almero.providers.skysettings.SKYCallmode";
    String SKYCallmode_getValue(ContentResolver contentresolver,String s);
}
