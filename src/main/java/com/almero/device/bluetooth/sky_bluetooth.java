/*
 * Java wrappers around a native Bluetooth library. Most methods pass a fixed command id or
 * argument straight to one of its static native calls and return that call's result. A few need
 * process control and use a sky_common instance for it: turning BLE RF test mode or HCI snoop
 * logging off looks up a daemon's pid from ps and signals it. The stack-log toggle sets a system
 * property instead of making a native call.
 */
package com.almero.device.bluetooth;

import android.util.Log;

import com.almero.common.sky_common;

public class sky_bluetooth {
	/* load API interfaces into Dalvik from lib */

	static final private String TAG = "sky_bluetooth";
	/**
	 * Creating this per-instance helper also triggers sky_common's class initialisation, and with
	 * it that library's load, the first time one is built.
	 */
	private sky_common mSky_common = new sky_common();

	/**
	 * Command ids for the single sky_bluetooth_java entry point. Each of the nine command wrappers
	 * below passes exactly one of them.
	 */
	private static final int BT_CMD_ENABLE = 0;
	private static final int BT_CMD_DISABLE = 1;	
	private static final int BT_CMD_IS_ENABLED = 2;	
	private static final int BT_CMD_COEX = 3;
	private static final int BT_CMD_TEST_MODE = 4;
	private static final int BT_CMD_SSP_DEBUG_MODE_ON = 5;
	private static final int BT_CMD_SSP_DEBUG_MODE_OFF = 6;
	private static final int BT_CMD_POWER_ON = 7;
	private static final int BT_CMD_POWER_OFF = 8;

	static {
		/* load the need so library */
		System.loadLibrary("sky_bluetooth");
	}
	
	/* Native Function Prototypes
	* - NOTE: method names must match the strings defined in JNI
	*/
	static native int sky_bluetooth_java(int cmdID);
	static native String sky_bluetooth_scan_java();
	static native int sky_bluetooth_ble_rf_test_mode_java(boolean state);
	static native String sky_bluetooth_get_bd_addr_java();
	static native int sky_bluetooth_hci_snoop_log_java(boolean state);
	static native String sky_bluetooth_send_hci_cmd_java(String hci_cmd);
	static native int sky_bluetooth_toggle_liba2dp_log_java(int state);
	static native int sky_bluetooth_toggle_kernel_log_java(String filename, boolean state);
	static native int sky_bluetooth_toggle_log_java(int state);

	public sky_bluetooth() {
	}

	/* API wrapper Functions to the API */
	public int sky_bt_enable() {
		return sky_bluetooth_java(BT_CMD_ENABLE);
	}
	public int sky_bt_disable() {
		return sky_bluetooth_java(BT_CMD_DISABLE);
	}
	public int sky_bt_is_enabled() {
		return sky_bluetooth_java(BT_CMD_IS_ENABLED);
	}
	public int sky_bt_coex() {
		return sky_bluetooth_java(BT_CMD_COEX);
	}
	public int sky_bt_test_mode() {
		return sky_bluetooth_java(BT_CMD_TEST_MODE);
	}

	public int sky_bt_ssp_debug_mode_on() {
		Log.d(TAG, "SSP_DEBUG_ON!");
		return sky_bluetooth_java(BT_CMD_SSP_DEBUG_MODE_ON);		
	}
	public int sky_bt_ssp_debug_mode_off() {
		Log.d(TAG, "SSP_DEBUG_OFF!");
		return sky_bluetooth_java(BT_CMD_SSP_DEBUG_MODE_OFF);		
	}
	
	public int sky_bt_power_on() {
		return sky_bluetooth_java(BT_CMD_POWER_ON);
	}
	public int sky_bt_power_off() {
		return sky_bluetooth_java(BT_CMD_POWER_OFF);
	}
	public String sky_bt_scan() {
		return sky_bluetooth_scan_java();
	}

	public int sky_bt_le_rf_test_mode(boolean state) {
		int ret = -1;
		if(state == true) {
			ret = sky_bluetooth_ble_rf_test_mode_java(state);
		}else {//BLE RF Test모드 Disable
			// kill wdsdaemon with SIGKILL before disabling
			int pid = mSky_common.get_pid_from_process_name("/system/bin/wdsdaemon");
			Log.d(TAG, "pid = " + pid);
			// If the daemon is not found, pid is -1 and this call returns 0 without signalling, so
			// the disable call below runs either way.
			mSky_common.sky_common_signal_to_process(pid, 9);
			ret = sky_bluetooth_ble_rf_test_mode_java(state);
		}
		return ret;
	}
 
	public int sky_bt_toggle_log(int pid) {
		Log.d(TAG, "sky_bt_toggle_log"+"  pid : "+pid);
		// A pid of -1 returns 0 and skips the native call.
		if(pid == -1)
			return 0;
		return sky_bluetooth_toggle_log_java(pid);
	}

	public int sky_bt_toggle_bt_stack_log(boolean state) {
		Log.d(TAG, "sky_bt_toggle_bt_stack_log"+"  state : "+state);
		// This goes through sky_common's property setter rather than this library, and the value
		// returned is that setter's result.
		if(state == true)
			return mSky_common.sky_common_set_property("bluetooth.bluez.log.enable", "true");
		else
			return mSky_common.sky_common_set_property("bluetooth.bluez.log.enable", "false");
	}

	public int sky_bt_toggle_liba2dp_log(int state) {
		Log.d(TAG, "sky_bt_toggle_liba2dp_log"+"  state : "+state);
		return sky_bluetooth_toggle_liba2dp_log_java(state);
	}
	
	public int sky_bt_toggle_kernel_log(String filename, boolean state) {
		Log.d(TAG, "sky_bt_toggle_kernel_log"+"   state = "+state);
		return sky_bluetooth_toggle_kernel_log_java(filename, state);
	}

	public String sky_bt_get_bd_addr() {
		Log.d(TAG, "sky_bluetooth_get_bd_addr()");
		return sky_bluetooth_get_bd_addr_java();
	}

	public int sky_bt_hci_snoop_log(boolean state) {
		Log.d(TAG, "sky_bt_hci_snoop_log()");

		int result=0;
 		    
		// Turning snoop logging on goes to native code. Turning it off makes no native call and
		// only signals the daemon, returning the signal result, which is 0 when no hcidump process
		// is found.
		if (state) {
			result = sky_bluetooth_hci_snoop_log_java(state);
		} else {
			// stop the hcidump daemon with SIGKILL
			int pid = mSky_common.get_pid_from_process_name("/system/xbin/hcidump");
			Log.d(TAG, "pid = "+ pid);
			result = mSky_common.sky_common_signal_to_process(pid,9);
		}
		return result;
	}

	public String sky_bt_send_hci_cmd(String hci_cmd)
	{
		Log.d(TAG, "sky_bt_send_hci_cmd()");
		return sky_bluetooth_send_hci_cmd_java(hci_cmd);
	}
	
}
