/*
 * Bridges Java callers to a native audio and SD-card test library. Each public instance method
 * passes its arguments straight to a matching static native method and returns that method's
 * result, and some of them log the call. The class holds no state of its own, so every instance
 * reaches the same native code. The library must load in the static block before any native call
 * can link.
 */
package com.almero.test;

import android.util.Log;

public class Audiotest{
	private static final String TAG = "sky audio test";

	
	static {
        // Runs once, when the class is first initialized; if the library cannot be found, this
        // throws UnsatisfiedLinkError and none of the natives below can be used.
        System.loadLibrary("Audiotest");
    }

    static native int java_audiotest_loopback_en(int input);
    static native int java_audiotest_loopback_setdevice(int dev);
    static native int java_audiotest_set_ampvolume(int volume);
    static native int java_audiotest_set_device(int device);

    static native int java_sdcard_set_testresult(int result);
    static native int java_sdcard_set_detection_count(int adjust);
    static native int java_sdcard_get_detection_count();

    static native String java_audiotest_AudioCmd_ForString(int cmd, int value1, int value2);
    static native int java_audiotest_AudioCmd_ForInt(int cmd, int value1, int value2);
    static native int java_audiotest_get_ampvolume(int whichamp);
    static native int java_audio_test_command(int CmdID, int subCmdID, int data);
    static native int java_audio_control_func(int CmdID, int subCmdID, int data);

	/**
	 * Only en == 1 turns loopback on; any other value, for example 2 or -1, takes the else branch
	 * and sends 0, so the native only ever sees 0 or 1.
	 */
	public void loopback_enable(int en){
		Log.e(TAG, "loopback_enable(" + en + ")");
		if(en == 1) {
			Log.e(TAG, "loopback enable!!");
            java_audiotest_loopback_en(1);
		} else {
			Log.e(TAG, "loopback disable!!");
            java_audiotest_loopback_en(0);
		}
	}

    public int AudioCmd_ForInt(int cmd,int Value1,int Value2)
    {
        Log.e(TAG, "AudioCmd_ForInt() cmd(" + cmd + ") value1(" + Value1 + ") value2(" + Value2 + ")");
        return java_audiotest_AudioCmd_ForInt(cmd,Value1,Value2);
    }

    public String AudioCmd_ForString(int cmd,int Value1,int Value2)
    {
       Log.e(TAG, "AudioCmd_ForString() cmd(" + cmd + ") value1(" + Value1 + ") value2(" + Value2 + ")");
       return java_audiotest_AudioCmd_ForString(cmd,Value1,Value2);
    }

	/**
	 * Logs only the method name, not the dev value being forwarded.
	 */
	public void loopback_setdevice(int dev){
		Log.e(TAG, "loopback_setdevice");		
		java_audiotest_loopback_setdevice(dev);
	}
    /**
     * The native's int result is dropped here, as it also is in set_device and
     * sdcard_set_testresult.
     */
    public void set_ampvolume(int volume){
        java_audiotest_set_ampvolume(volume);
    }

	public void set_device(int device){
		java_audiotest_set_device(device);
	}

	public void sdcard_set_testresult(int result){
		java_sdcard_set_testresult(result);
	}

	/**
	 * synchronized locks this instance only, so it serializes calls made through the same
	 * Audiotest object; sdcard_get_detection_count and the other methods take no lock.
	 */
	public synchronized void sdcard_set_detection_count(int adjust)
	{
		java_sdcard_set_detection_count(adjust);
	}

	public int sdcard_get_detection_count()
	{
		return java_sdcard_get_detection_count();
	}
	
	public int get_ampvolume(int whichamp)
	{
		return java_audiotest_get_ampvolume(whichamp);
	}

    /**
     * The native runs first and the log follows, so one log line shows the inputs and the returned
     * result together; ret_cmd is passed as the native's third argument.
     */
    public int audio_test_command(int CmdID, int subCmdID, int ret_cmd)
    {
        int result = java_audio_test_command(CmdID, subCmdID, ret_cmd );
        Log.e(TAG, "result(" + result + ") = audio_test_command(" + CmdID + ", " + subCmdID + ", " + ret_cmd + ")");
        return result;
    }

    /**
     * Same call-then-log pattern as audio_test_command, against a different native entry point.
     */
    public int audio_control_func(int CmdID, int subCmdID, int ret_cmd)
    {
        int result = java_audio_control_func(CmdID, subCmdID, ret_cmd );
        Log.e(TAG, "result(" + result + ") = audio_control_func(" + CmdID + ", " + subCmdID + ", " + ret_cmd + ")");
        return result;
    }
}
