package com.android.internal.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

public class Util_SkySettingsOracle {
	
	static final String Tag = "Util_SkySettingsOracle";
	
	Activity Act = null;
	
	private static final String AUTHORITY = 
    	"com.almero.apps.SkySetting.SkySettingsOracle";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "_name";
	public static final String KEY_VALUE = "_value";
	public static final String KEY_ISPROP = "_isPro";
	
	//SimpleHome
	public static final String SimpleHomeKeyName = "SimpleHome";
	/**
	 * This is text so it matches the ""+defProp form written to _isPro.
	 */
	public static final String SimpleHomeKeyProp = "true";
	public static final String SimpleHomeKeyValue_Normal = "0";
	public static final String SimpleHomeKeyValue_Simple = "1";
	

	public Util_SkySettingsOracle(Activity act) {
		Act = act;
	}
	
	String getValue(String keyName, String defValue){
		return getValue(keyName, defValue, false);
	}

	/**
	 * Reads keyName from the provider. If no row is found, or the query or column lookup throws
	 * IllegalArgumentException, it falls back to persist.sys.sso.<keyName>, then to defValue, and
	 * inserts whichever it picked. Example: key "SimpleHome" with the property empty and defValue
	 * "0" stores _name "SimpleHome", _value "0", _isPro "false".
	 */
	String getValue(String keyName, String defValue, boolean defProp){
		String rtn = "";
		String[] proj = {KEY_NAME, KEY_VALUE };
		String where = KEY_NAME + "= '" + keyName + "'";
		ContentResolver cr = Act.getContentResolver();
		Cursor c = null;
				
		try{
			c = cr.query(Uri.parse("content://"+ AUTHORITY), proj, where, null, null);
			
			if(c == null || !c.moveToFirst()){
				throw new IllegalArgumentException("no stored value for " + keyName);
			}
			rtn = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));
		} catch(IllegalArgumentException e){
			//In the case of fail, we get the system property of the key
			String sprop = SystemProperties.get("persist.sys.sso." + keyName);
			Log.e(Tag,"SystemProperties " + keyName + " = " + sprop);

			//if sprop is available then use sprop.
			//Otherwise we use default value
			if(sprop != null && sprop.length() > 0){
				rtn = sprop;
			}else{//If you don't have keyName value... You should insert value
				rtn = defValue;
			}
			ContentValues cv = new ContentValues();
			cv.put(KEY_NAME, keyName);
			cv.put(KEY_VALUE, rtn);
			cv.put(KEY_ISPROP, ""+defProp);
			try{
				cr.insert(Uri.parse("content://"+ AUTHORITY), cv);
			} catch(IllegalArgumentException e1){
				Log.e(Tag, e1.toString());
			}
			
		}
		
		// c is still null when the query itself threw, so only a cursor that was opened is closed.
		if(c != null){
			c.close();
		}
		Log.e(Tag,"getValue " + keyName + " = " + rtn);
		return rtn;
	}
	
	void setValue(String keyName, String defValue){
		setValue(keyName, defValue, false);
	}

	/**
	 * This always inserts and never updates. Whether a second row for the same keyName replaces
	 * the first is up to the provider.
	 */
	void setValue(String keyName, String defValue, boolean defProp){
		Log.e(Tag,"setValue " + keyName + " = " + defValue + " prop="+defProp);
		ContentResolver cr = Act.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, keyName);
		cv.put(KEY_VALUE, defValue);
		cv.put(KEY_ISPROP, "" + defProp);
		cr.insert(Uri.parse("content://"+ AUTHORITY), cv);
	}
}
