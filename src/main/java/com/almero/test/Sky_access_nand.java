/*
 * Wraps three natives from the sky_access_nand library. Only Access_nand_int_value logs before
 * forwarding, and all three return the native's int unchanged.
 */
package com.almero.test;

import android.util.Log;

public class Sky_access_nand{
 private static final String TAG = "sky access nand";
 
 static {

        System.loadLibrary("sky_access_nand");
    }
    static native int java_sky_accessnand_AccessValue(int cmd , int param1, int param2);
    static native int java_sky_accessnand_ReadValue(int[] flag);
    static native int java_sky_accessnand_TestMenuAccessFlagValue();



  public int Access_nand_int_value(int cmd, int param1, int param2){
	  // Logs under its own literal tag string rather than TAG.
	  Log.d("Access_nand_int_value", "cmd:" + cmd + " p1: "+param1 + " p2: "+param2);
		return java_sky_accessnand_AccessValue(cmd,param1,param2);
  	}
  
  /**
   * The caller's array goes to the native as is, with no null or length check on the Java side.
   */
  public int Read_nand_int_value(int flag[]){
		return java_sky_accessnand_ReadValue(flag);
  	}

  
  public int Read_nand_TestMenuAccessFlag_value(){
		return java_sky_accessnand_TestMenuAccessFlagValue();
  	}


}
