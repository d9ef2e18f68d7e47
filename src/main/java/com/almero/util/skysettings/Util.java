/*
 * Static helpers shared across the settings code: caches of package contexts and layout inflaters,
 * a device-name setter, and switchable logging. Both caches are static HashMaps filled lazily on
 * first request and never cleared, so entries live as long as the process. setDeviceName writes
 * through Util_SkyOracle and then renames the Bluetooth adapter. Every log call checks the shared
 * logOn flag, which setLogOn also persists to a system property.
 */
package com.almero.util.skysettings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;

import java.util.HashMap;

public class Util {
	public static String SSFRPackageName = "com.almero.app.SkySettingFrameworkResource";
	public static String tag = "SSF";
	public static boolean logOn = true;
	public static boolean log1Show = true;
	public static boolean getResourceLog = false;
	public static Context mainContext = null;
	
	/**
	 * Keyed by package name only, so the first context created for a package is returned later
	 * whatever flags are passed.
	 */
	static HashMap<String, Context> ContextMap = new HashMap<String, Context>();
	/**
	 * Keyed by Context instance, so each distinct context gets and keeps its own inflater.
	 */
	static HashMap<Context, LayoutInflater> LayoutInflaterMap = new HashMap<Context, LayoutInflater>();
    
	public static Context getMainContext() {
		return mainContext;
	}
	public static Context getPackageContext(Context c, String packageName) {
	    Context rc = Util.createPackageContext(c, packageName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
		return rc;
	}
	
	public static Context createPackageContext(Context c, String packageName, int flag) {
		Context rc = ContextMap.get(packageName);
		if (rc == null) {
			try {
				rc = c.createPackageContext(packageName, flag);
				ContextMap.put(packageName, rc);
				Util.log("createPackageContext create context " + packageName);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package leaves the cache untouched and returns null, so the next call
				// tries again.
				e.printStackTrace();
			}
		}
        return rc;		
	}
	
	public static LayoutInflater getLayoutInflater(Context c) {
		LayoutInflater li = LayoutInflaterMap.get(c);
		if (li == null) {
        	li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LayoutInflaterMap.put(c, li);
			Util.log("getLayoutInflater create LayoutInflater " + li);
		} else {
			Util.log("createPackageContext used LayoutInflater " + li);
		}
		return li;
	}
	
	public static boolean setDeviceName(Context c,  final String name, String Caller) {

		Util.log("setDeviceName Caller " + Caller + " name " + name);
			
		// A failure storing the name returns false before Bluetooth is touched. A missing or
		// disabled adapter still counts as success, with only the stored value changed.
		try {
			Util_SkyOracle.setValue(c, "Sdif_ModelName", name);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		BluetoothAdapter btAdapter = null;
		
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if ( btAdapter != null ) {
			if (btAdapter.isEnabled()) {
				btAdapter.setNameReal(name);
			}
		}
		Util.log("setDeviceName Success!!");
		return true;
	}
	
	public static void log(String l) {
		log(tag, l);
	}
	public static void log(String t, String l) {
		if (logOn) {
			Log.i(t, l);
		}
	}
	public static void loe(String l) {
		loe(tag, l);
	}
	public static void loe(String t, String l) {
		if (logOn) {
			Log.e(t, l);
		}
	}	
	public static void log(String l, boolean b) {
		if (b)
			log(l);
	}
	public static void setLogOn(boolean b) {
		// Logged with Log.e directly rather than through log, so the change shows even when
		// logging is being switched off.
		Log.e(Util.tag, "" + b);
		// Persisted as the string "true" or "false".
		SystemProperties.set("persist.sys.sso.LogView", "" + b);
		logOn = b;
	}
			
}
