/*
 * Thin Java front end over a native library that is loaded when the class is initialised. Three
 * static native calls run a command, set a property and signal a process, and each is wrapped by
 * an instance method that logs first. get_pid_from_process_name finds a pid by running ps and
 * parsing its output, and returns -1 when it cannot. sky_common_signal_to_process treats that -1
 * as nothing to signal and returns 0, so the two calls can be chained.
 */
package com.almero.common;

import android.util.Log;

import java.io.InputStreamReader;
import java.util.HashMap;

public class sky_common {
	/* load API interfaces into Dalvik from library */
    static {
    	System.loadLibrary("sky_common");
    }

    static private final String TAG = "sky_common";

    /*
     * Native Function Prototype
     * - NOTE: method names must match the strings defined in JNI
     */
    static native int sky_common_cmd_java(String command);
    static native int sky_common_set_property_java(String prop, String value);
    static native int sky_common_signal_to_process_java(int pid, int sig);
    
    
    public sky_common() {
    }
    
    public int sky_common_cmd(String command) {
    	Log.d(TAG, "sky_common_cmd()");
    	return sky_common_cmd_java(command);
    }
    
    public int sky_common_set_property(String prop, String value)
    {
    	Log.d(TAG, "sky_common_set_property()");
    	return sky_common_set_property_java(prop, value);
    }
    
    public int sky_common_signal_to_process(int pid, int sig) {
    	Log.d(TAG, "sky_common_signal_to_process()");
    	if(pid == -1)
    		return 0;
    	return sky_common_signal_to_process_java(pid, sig);
    	
    }
    
    public int get_pid_from_process_name(String pname) {
    	Log.d(TAG, "get_pid_from_process_name (pname = " + pname + ")");
    	Integer result;
    	Process p = null;
        try {
            p = Runtime.getRuntime().exec("ps");
            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            StringBuffer sb = new StringBuffer();

            
            // The ps output is read to end of stream in 1024-char chunks before waitFor is called.
            char[] buf = new char[1024];
            while(true) {
                int read = isr.read(buf);
                if(read == -1)
                    break;
                sb.append(buf, 0, read);
            }
            p.waitFor();

            // map process name (9th ps column) to pid (2nd ps column), skipping the header line
            HashMap<String,Integer> pMap = new HashMap<String, Integer>();
            String[] processLinesAr = sb.toString().split("\n");
            for(int i = 0; i < processLinesAr.length; i++) {
                String[] comps = processLinesAr[i].split("[\\s]+");
                if(i != 0) {
                    // A line with fewer than nine columns or a non-numeric second column throws
                    // here, and the catch turns that into -1 for the whole lookup. When two lines
                    // share a name, the pid from the later line wins.
                    Integer process_id = Integer.valueOf(comps[1]);
                    String packageName = comps[8];
                    pMap.put(packageName, process_id);
                }
            }
            result = pMap.get(pname);
        } catch(Exception e) {
        	Log.e(TAG, "get_pid_from_process_name() Exception");
            return -1;
        } finally {
            if(p != null)
                p.destroy();
        }
        // A name missing from the map gives null, which is reported as -1 in the same way as a
        // failure.
        if(result == null) {
        	Log.e(TAG, "get_pid_from_process_name() NullPointerException");
        	return -1;
        }
        return result;
        
    }

}
