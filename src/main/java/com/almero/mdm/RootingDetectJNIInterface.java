/*
 * Loads the "RootingDetect" native library, logging an error instead of throwing if the load
 * fails, and exposes two static native status calls.
 */
package com.almero.mdm;

import android.util.Log;

public class RootingDetectJNIInterface {

	private static final String TAG = "TamperDetectJNIInterface";
	
	static {
	    try {
	        Log.d(TAG, "Trying to load libTamperDetect");
	        // If this load fails, later calls to the natives throw UnsatisfiedLinkError; class
	        // initialization itself does not fail.
	        System.loadLibrary("RootingDetect");
	    } catch (UnsatisfiedLinkError e) {
	        Log.e(TAG, "WARNING: could not load libTamperDetect");
	    }
	}
	
	public static native int getRootStatus();
    public static native void setRootStatus();
}
