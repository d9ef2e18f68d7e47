package com.android.internal.almero;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;

/**
 * Almero defines specific flags for debugging.
 */
public final class AlmeroDebug {

    /**
     * disable ANR trace when QC platform is used
     */
    public static final boolean FW_DBG_DISABLE_QUALCOMM_ANR_TRACE = true;

    public static final boolean FW_DEBUG_POWER_PACKAGE = true;

    public static final boolean FW_DBG_ADB_LOGSWITCH = true;

    /** 
     * Support MDM Function
     */    
    public static final boolean FW_DEBUG_SUPPORT_MDM_FUNCTION = true;
    
    public static final boolean FW_DBG_TIME_SET_N_TICK = true;

    /**
     * Returns the process name of the running process with the given pid,
     * null if there is none, or "" if the lookup fails.
     */
    public static String getAppNameByPID(int pid) {

    	String rtn = null;

    	try {
	        // The loop does not stop at a match, so if several entries share the pid, the last one
	        // wins. A null process list fails inside the for-each and is caught, which also
	        // returns "".
	        for (ActivityManager.RunningAppProcessInfo processInfo : ActivityManagerNative.getDefault().getRunningAppProcesses()) {
	        	if (processInfo.pid == pid) {
	        		rtn = processInfo.processName;
	        	}
	        }
    	} catch (Exception e) {
    		rtn = "";
    	}

        return rtn;
    }
}
