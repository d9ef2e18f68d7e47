/*
 * Reads and writes name/value rows through the content provider at CONTENT_URI, and holds the key
 * names and default values that callers pass to it. getString finds a row by name, getInt and
 * getBoolean parse its result, and putString rewrites the value column of the row with that name;
 * putInt formats an int and delegates to putString. All methods except putInt are static
 * synchronized, so calls that go through them from one process run one at a time on the class
 * lock.
 */
package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Settings;

public class SKYEco {
	
	public static final int DEFAULT_ECO_BATT_LEVEL = 30;
	public static final boolean DEFAULT_ECO_MODE_ENABLE = false;
	public static final boolean DEFAULT_ECO_HARDWARE_ENABLE = false;
	public static final boolean DEFAULT_ECO_SOFTWARE_ENABLE = false;
	public static final boolean DEFAULT_ECO_BATT_LEV_CHECK_ENABLE = false;
	public static final boolean DEFAULT_ECO_NOBUTTON_CLICKED = false;
	public static final boolean DEFAULT_ECO_SESSION_ON = false;
	public static final boolean DEFAULT_TRAVELER_MODE_ENABLE = false;
	public static final boolean DEFAULT_ECO_OPTION_WIFI = true;
	public static final boolean DEFAULT_ECO_OPTION_BT = true;
	public static final boolean DEFAULT_ECO_OPTION_BG_DATA = true;
	public static final boolean DEFAULT_ECO_OPTION_CPU = false;
	public static final boolean DEFAULT_ECO_OPTION_GPS = true;
	public static final boolean DEFAULT_ECO_OPTION_BR = true;
	public static final boolean DEFAULT_ECO_OPTION_TIMEOUT = true;
	public static final boolean DEFAULT_ECO_OPTION_HAPTIC = true;
	public static final boolean DEFAULT_ECO_OPTION_NFC = true;

	public static final String AUTHORITY = "skyeco_set";
    
    public static final String ECO_OPTION_BRIGHTNESS = "eco_option_brightness";
    public static final String ECO_OPTION_WIFI = "eco_option_wifi";
    public static final String ECO_OPTION_GPS = "eco_option_gps";
    public static final String ECO_OPTION_TIMEOUT = "eco_option_timeout";
    public static final String ECO_OPTION_HAPTIC = "eco_option_haptic";

    public static final String ECO_OPTION_BG_DATA = "eco_option_bg_data";
	public static final String ECO_OPTION_BT = "eco_option_bt";
	public static final String ECO_OPTION_NFC = "eco_option_nfc";
    public static final String ECO_OPTION_CPU = "eco_option_cpu";

    public static final String ECO_OPTION_BR_MODE = "eco_option_br_mode";
    public static final String ECO_OPTION_BR_LEVEL = "eco_option_br_level";

	public static final String ECO_HARDWARE_MODE_ENABLE = "eco_hardware_mode_enable";
	public static final String ECO_SOFTWARE_MODE_ENABLE = "eco_software_mode_enable";    
	/**
	 * The two columns every getter reads and putString writes; a setting is one row whose name
	 * column holds the key.
	 */
	public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";
    public static final String ECO_BATT_LEV_CHECK_ENABLE = "eco_batt_lev_check_enable";
    public static final String ECO_BATT_LEVEL = "eco_batt_level";
    public static final String ECO_POWER_LEVEL = "eco_power_level";
    public static final String ECO_POWER_CONNECTED = "eco_power_connected";
    public static final String ECO_NOBUTTON_CLICKED = "eco_nobutton_clicked";
    public static final String ECO_SESSION_ON = "eco_session_on";
    public static final String ECO_MODE_ENABLE = "eco_mode_enable";
	public static final String TRAVELER_MODE_ENABLE = "traveler_mode_enable";

	/**
	 * Key names for backup slots; they are plain names here and are read and written only through
	 * the same getString and putString calls as the other keys.
	 */
	public static final String ECO_BACKUP_WIFI = "eco_backup_wifi";
	public static final String ECO_BACKUP_BT = "eco_backup_bt";
	public static final String ECO_BACKUP_BG_DATA_OLD = "eco_backup_bg_data_old";
	public static final String ECO_BACKUP_BRIGHTNESS_AUTO = "eco_backup_brightness_auto";
	public static final String ECO_BACKUP_BRIGHTNESS_OLD = "eco_backup_brightness_old";
	public static final String ECO_BACKUP_BRIGHTNESS_MODE_OLD = "eco_backup_brightness__mode_old";
	public static final String ECO_BACKUP_TIMEOUT_OLD = "eco_backup_timeout_old";
	public static final String ECO_BACKUP_HAPTIC_OLD = "eco_backup_haptic_old";
	public static final String ECO_BACKUP_SOUND_OLD = "eco_backup_sound_old";
	public static final String ECO_BACKUP_GPS = "eco_backup_gps";
	public static final String ECO_BACKUP_NFC = "eco_backup_nfc";
	public static final String ECO_BACKUP_CPU = "eco_backup_cpu";

	public static final String KEY_ID = "_id";
    
	static public final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/skyeco");

	/**
	 * Scans every row of the table and compares names ignoring case, returning the first match's
	 * value. It returns null when the query yields no cursor or no rows, or the last row passes
	 * without a match.
	 */
	public static synchronized String getString(ContentResolver cr, String name) {
        Cursor cur = null;
        String strTemp, strValue;
        cur = cr.query(CONTENT_URI, null, null , null,  null);
	       	
        if (cur != null) {
	    	// An empty table closes the cursor here and returns null, so the loop below always
	    	// starts on a real row.
	    	if (!cur.moveToFirst()) {
	    		cur.close();
	    		return null;
	    	}
            
            try {
            // Scan all rows for the matching setting name
            do{
  		        // Matching ignores case, so a stored name of "ECO_MODE_ENABLE" answers a lookup
  		        // for "eco_mode_enable".
  		        strTemp = cur.getString(cur.getColumnIndex(KEY_NAME));
            	if(strTemp.equalsIgnoreCase(name))
            		break;
            	
            	// This is checked before moveToNext so that null is returned for a name that is
            	// not found.
            	if(cur.isLast()) {
            		return null;
            	}
            } while(cur.moveToNext());
            
	        // Reached only through the break, so the cursor is still on the matching row and its
	        // value column is read from that row.
	        strValue = cur.getString(cur.getColumnIndex(KEY_VALUE));
            } finally {
            if(cur != null)
    			cur.close();
            }
	        return strValue;
        }
        
        return null;
    }
    
	public static synchronized int getInt(ContentResolver cr, String name)
			throws Settings.SettingNotFoundException {
		// A missing name gives null here, and Integer.parseInt(null) throws NumberFormatException,
		// so a missing setting and a non-numeric value both end as SettingNotFoundException.
		String v = getString(cr, name);
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new Settings.SettingNotFoundException(name);
		}
	}

	public static synchronized boolean getBoolean(ContentResolver cr, String name) {
		boolean temp = false;
		String strTemp;
		strTemp = getString(cr, name);

		try {
			if (strTemp != null) {
				// Only the exact lowercase text "true" yields true; "TRUE", "1" or a missing row
				// all give false.
				if (strTemp.equals("true")) {
					temp = true;
					
				} else {
					temp = false;									
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;		
	}
	
	public static synchronized boolean putString(ContentResolver cr, String name, String value) {
        boolean result = false;
        String where;
        where = KEY_NAME + "= ?";
        
        try {
            ContentValues values = new ContentValues();
            // The name column is rewritten with the same name, so the row keeps its key and only
            // its value changes.
            values.put(KEY_NAME, name);
            values.put(KEY_VALUE, value);

            // Only update is issued, never insert, so a name with no existing row is left absent;
            // true means the call returned without SQLException, not that a row changed.
            cr.update(CONTENT_URI, values,where,new String[] { String.valueOf(name) });
            result = true;
        } catch(SQLException se) {
        }
        return result;
    }
    
	public static boolean putInt(ContentResolver cr, String name, int value) {
        return putString(cr, name, Integer.toString(value));
    }
}
