/*
 * Gives Java code one class through which to reach a native device-control library. Most public
 * methods are one-line wrappers that forward their arguments to a static native method and return
 * its result unchanged, and some fill in a fixed second argument of 0. Cable and charger-state
 * constants and public fields describe charging status; the fields are initialized here and
 * assigned by no method in this class. The charger-monitor start, update and stop natives are
 * instance methods, unlike the rest. Two wrappers log before forwarding, and none adds checks or
 * state of its own.
 */
package com.almero.test;

import android.util.Log;

/**
 * CtrlDriver java source file.
 */
public class Sky_ctrl_drv{
    /**
     * Used by the log in Sky_Ctrl_Lcd; Sky_Ctrl_Write_Device logs under a literal tag instead.
     */
    private static final String TAG = "sky ctrl driver";
    // Disable
    public static final int NO_CABLE = 0;
    // USN2CTS
    public static final int STANDARD_CABLE = 1;
    // Factory
    public static final int FACTORY_CABLE = 2;
    // USN2USN
    public static final int TA_CABLE = 3;
    // Wireless Charger
    public static final int WIRELESS_CABLE = 4;
    // Unknown
    public static final int UNKNOWN_CABLE = 5;
    // Invalid : Engine, battery ...
    public static final int INVALID_CABLE = 6;
    
    /**
     * Charger state codes: they run 0 to 16, then 18, 20, 21 and 22, so 17 and 19 have no name
     * here.
     */
    public static final int FSM_STATE_OFF_0 = 0;
    public static final int FSM_STATE_ON_CHG_HIGHI_1 = 1;
    public static final int FSM_STATE_ATC_2A = 2;
    public static final int FSM_STATE_ON_BAT_3 = 3;
    public static final int FSM_STATE_ATC_FAIL_4 = 4;
    public static final int FSM_STATE_DELAY_5 = 5;
    public static final int FSM_STATE_ON_CHG_AND_BAT_6 = 6;
    public static final int FSM_STATE_FAST_CHG_7 = 7;
    public static final int FSM_STATE_TRKL_CHG_8 = 8;
    public static final int FSM_STATE_CHG_FAIL_9 = 9;
    public static final int FSM_STATE_EOC_10 = 10;
    public static final int FSM_STATE_ON_CHG_VREGOK_11 = 11;

    public static final int FSM_STATE_BATFETDET_START_12 = 12;
    public static final int FSM_STATE_ATC_PAUSE_13 = 13;
    public static final int FSM_STATE_FAST_CHG_PAUSE_14 = 14;
    public static final int FSM_STATE_TRKL_CHG_PAUSE_15 = 15;
    public static final int FSM_STATE_BATFETDET_END_16 = 16;
    /**
     * Numbering skips 17 here and 19 before the next constant.
     */
    public static final int FSM_STATE_ATC_2B = 18;
    public static final int FSM_STATE_START_BOOT = 20;
    public static final int FSM_STATE_FLCB_VREGOK = 21;
    public static final int FSM_STATE_FLCB = 22;
    
    /**
     * Public, mutable and unsynchronized; any caller can read or overwrite these fields directly.
     */
    public boolean charging_setting = false;
    public boolean factory_cable_enable = false;
    public boolean pm_chg_test = false;
    /**
     * Holds one of the cable constants above, 0 through 6, and starts at NO_CABLE.
     */
    public int mCableType = NO_CABLE;
    public double mCableId = 0.;
    public double mBattId = 0.;
    /**
     * Starts at FSM_STATE_OFF_0, which is 0.
     */
    public int mFSMState = FSM_STATE_OFF_0;
    public int mIchg = 0;
    public int mIbattmax = 0;
    public int mIbattcurr = 0;
    public int mIusbmax = 0;
    public int mIinlim = 0;
    public int mAICL = 0;
    
    /**
     * These five charging-test natives are public and static and are called directly, with no
     * wrapper method in this class.
     */
    public static native void native_ChargingTest_Ctrl(boolean enable);
    public static native boolean native_ChargingTest_get_ctrl();
    public static native void native_ChargerMonitor_Set_chargingSetting(boolean enable);
    public static native void native_ChargerMonitor_Set_factorycable(boolean enable);
    public static native void native_ChargerMonitor_Set_PmChgTest(boolean enable);
    /**
     * Declared without static, so the native code receives this object as its receiver, unlike
     * every other native here.
     */
    public native void native_ChargerMonitor_start();
    public native void native_ChargerMonitor_update();
    public native void native_ChargerMonitor_stop();
    
    static {
        // Native methods link on first call, not at declaration, so loading the library after the
        // declarations above still happens before any of them can run.
        System.loadLibrary("sky_ctrl_drv");
    }
    
    /**
     * Request codes written in hex, 0 and 1.
     */
    public static final int REQ_CMD_LCD_RESET						= 0x0;
    public static final int REQ_CMD_LCD_FORCE_ONOFF_SET			= 0x01;

    /**
     * Touch ioctl codes in two ranges, 3001 to 3002 and 6002 to 6003.
     */
    public static final int TOUCH_IOCTL_INIT = 3001;
    public static final int TOUCH_IOCTL_OFF = 3002;
    public static final int TOUCH_IOCTL_SUSPEND = 6002;
    public static final int TOUCH_IOCTL_RESUME = 6003;    

	//Finger Print
    static native int java_sky_ctrl_fingerprint(int cmd, int enable);  

    // Touch
    static native int java_sky_ctrl_touch(int cmd, int enable);
    
    // Temperature
    static native int java_sky_ctrl_tm(int cmd, int enable);
    /**
     * A separately named native for the array form, which the int[] overload of Sky_ctrl_tm
     * forwards to.
     */
    static native int java_sky_ctrl_tm_with_arg_array(int cmd, int arg[]);
    
    // Key button
    static native int java_sky_ctrl_gpio_keys(int cmd, int arg);
    static native int java_sky_ctrl_gpio_switch(int cmd, int arg);
    
    // Pattern Unlock
	static native int java_sky_ctrl_patternunlock(int cmd);
    static native int java_sky_ctrl_pdl(int cmd);
    static native void java_sky_ctrl_efs_erase(int cmd);
    static native int java_sky_ctrl_oj(int cmd);
    static native int java_sky_ctrl_dialer_app(int cmd);
    
    static native int java_sky_ctrl_set_test_reboot(int cmd);
	/**
	 * Takes a cmd argument, but its only wrapper, Sky_Ctrl_Get_Test_Reboot, always passes 0.
	 */
	static native int java_sky_ctrl_get_test_reboot(int cmd);
	static native int java_sky_ctrl_led(int cmd, int enable);
	static native int java_sky_ctrl_led_debug(int cmd, int param[]);
    static native int java_sky_ctrl_lcd(int cmd, int param);
    static native int java_sky_ctrl_DebugMessage(int cmd, int enable);
    
    static native int java_sky_ctrl_charger_plugged(int cmd);
    static native int java_sky_ctrl_earjack_plugged(int cmd);    
    
    static native int java_sky_ctrl_Enable_USBDump(int cmd);
    static native int java_sky_ctrl_Enable_RAMDump(int cmd);
    
    static native int java_sky_ctrl_touch_cal_ctrl(int cmd);
    
    /**
     * Returns int, while its wrapper Sky_ctrl_device_event_time_get returns long; the value is
     * widened, so -1 arrives as -1L and results can never exceed the int range.
     */
    static native int java_sky_ctrl_device_event_time_get(int cmd);
    
    static native int java_sky_ctrl_gpio_set(int gpio);
    static native int java_sky_ctrl_get_curr_gpio(int cmd);
    static native int java_sky_ctrl_get_sleep_gpio(int cmd);
    
    static native int java_sky_ctrl_touch_area(int cmd);
    static native int java_sky_ctrl_GetUimStatus();
    static native int java_sky_ctrl_UimDetectCountTest(int cmd);
    
    static native int java_sky_ctrl_self_upgrade(int cmd);
    /**
     * Takes a device path string and one int to write; Sky_Ctrl_Write_Device logs both before
     * calling it.
     */
    static native int java_sky_ctrl_write_device(String str,int data);
    static native int java_sky_ctrl_read_device(String str);
    static native int java_sky_ctrl_self_Gyroscope(int cmd);
    static native int java_sky_ctrl_Result_Gyroscope(int cmd);
    static native int java_sky_ctrl_Battery(int cmd);
    static native int java_sky_ctrl_get_Battery(int cmd);
    static native int java_sky_ctrl_touch_update(int cmd, byte[] data);
    /**
     * The only native here returning long, passed straight through by Sky_Ctrl_Read_Rtc.
     */
    static native long java_sky_ctrl_read_rtc();
    static native int java_sky_ctrl_usb_manager_set_value(int cmd);
    static native int java_sky_ctrl_usb_manager_get_value(int cmd);
    static native int java_sky_ctrl_usb_manager_set_default_value(int cmd);
    
	static native int java_sky_ctrl_usb_cdfree_control_set_value(int cmd);
    
    static native int java_sky_ctrl_usb_carrier_control_set_value(int cmd);
    
    static native int java_sky_ctrl_usb_factory_mode_get_value(int cmd);
    static native int java_sky_ctrl_usb_factory_mode_set_value(int cmd);

    /**
     * String-keyed property get and set; the get form returns the native's String unchanged.
     */
    static native String java_sky_ctrl_android_property_get_value(String str);
    static native int java_sky_ctrl_android_property_set_value(String str, String str2);
    
    static native int java_sky_ctrl_usb3_debug_mask_set_value(int cmd, int value);
    static native String java_sky_ctrl_usb3_debug_mask_get_value(int cmd);

    static native int java_sky_ctrl_smart_dm_set_value(int cmd);
    static native int java_sky_ctrl_smart_dm_get_value();
    
    static native int java_TouchConfig_debug(int cmd, int value[]);
    
    
    
    static native String java_sky_ctrl_get_cmds();
    static native int java_sky_ctrl_send_cmds(int cmd, int[] param);
    static native String java_sky_ctrl_get_hbm();
    static native int java_sky_ctrl_set_cabc(String str);
    static native int java_sky_ctrl_set_hbm(String mode);
    static native String java_sky_ctrl_get_cabc();
    static native int java_sky_ctrl_set_sharpness(int enable);
    static native int java_sky_ctrl_get_sharpness();
     static native int java_sky_ctrl_set_backlight_cmds(String str);
     static native int java_sky_ctrl_set_cmds(String str);
     static native int java_sky_ctrl_mdm_prevent_upgrade(int cmd);
     /**
      * Both take a caller-owned byte array plus an int number; the get form fills nothing on the
      * Java side, so the caller must supply the array.
      */
     static native int java_gota_jni_set_permanent_mem(int num, byte[] data );
	 static native int java_gota_jni_get_permanent_mem(int num, byte[] data ); 
	 
	static native int java_sky_ctrl_set_eco(int cmd);
	static native int java_sky_ctrl_get_eco();


    /**
     * The argument named enable is sent as the native's cmd, with 0 as its second argument;
     * Sky_ctrl_fingerprint(1) calls java_sky_ctrl_fingerprint(1, 0).
     */
    public int Sky_ctrl_fingerprint(int enable){
    	return java_sky_ctrl_fingerprint(enable,0);    	
    }
    /**
     * Same pattern: Sky_Ctrl_Touch(3001) calls java_sky_ctrl_touch(3001, 0), while
     * Sky_Ctrl_Touch_With_Arg below passes both values through.
     */
    public int Sky_Ctrl_Touch(int enable){
	    return java_sky_ctrl_touch(enable,0);
    }
    public int Sky_Ctrl_Touch_With_Arg(int cmd, int arg){
    	return java_sky_ctrl_touch(cmd,arg);
    }

    /**
     * Three overloads chosen by argument types: Sky_ctrl_tm(5) calls java_sky_ctrl_tm(5, 0),
     * Sky_ctrl_tm(5, 2) calls java_sky_ctrl_tm(5, 2), and Sky_ctrl_tm(5, arr) calls the array
     * native.
     */
    public int Sky_ctrl_tm(int enable){
	    return java_sky_ctrl_tm(enable, 0);
    }
    public int Sky_ctrl_tm(int cmd, int param){
	    return java_sky_ctrl_tm(cmd, param);
    }
    public int Sky_ctrl_tm(int cmd, int param[]){
	    return java_sky_ctrl_tm_with_arg_array(cmd, param);
    }
    public int Sky_ctrl_gpio_keys(int cmd, int enable){
	    return java_sky_ctrl_gpio_keys(cmd, enable);
    }
    public int Sky_ctrl_gpio_switch(int cmd, int enable){
    	return java_sky_ctrl_gpio_switch(cmd, enable);
    }    
    public int Sky_Ctrl_PatternUnlock(int cmd){
    	return java_sky_ctrl_patternunlock(cmd);
    }
    public int Sky_Ctrl_PDL(int cmd){
    	return java_sky_ctrl_pdl(cmd);
    }
    /**
     * Returns nothing, because the native is void; callers get no status back.
     */
    public void Sky_Ctrl_Efs_Erase(int cmd){
    	java_sky_ctrl_efs_erase(cmd);
    }
    public int Sky_Ctrl_DebugMessage(int cmd, int value){
    	return java_sky_ctrl_DebugMessage(cmd,value);
    }
	public int Sky_Ctrl_OJ(int cmd){
		return java_sky_ctrl_oj(cmd);
 	}   
    public int Sky_Ctrl_Dialer_App(int cmd){
		return java_sky_ctrl_dialer_app(cmd);
    }
    public int Sky_Ctrl_Set_Test_Reboot(int cmd){
    	return java_sky_ctrl_set_test_reboot(cmd);
    }
    /**
     * Always asks the native with cmd 0.
     */
    public int Sky_Ctrl_Get_Test_Reboot(){
    	return java_sky_ctrl_get_test_reboot(0);
    }    
     /**
      * Sends enable as cmd with a second argument of 0; Sky_Ctrl_Led_with_data below lets the
      * caller set both.
      */
     public int Sky_Ctrl_Led(int enable){
    	return java_sky_ctrl_led(enable, 0);
    }
    public int Sky_Ctrl_Led_with_data(int cmd, int param){
    	return java_sky_ctrl_led(cmd, param);
    }
    public int Sky_Ctrl_Led_debug(int cmd, int param[]){
    	return java_sky_ctrl_led_debug(cmd, param);
    }
    
    /**
     * Logs at warning priority with both values before forwarding, so every LCD request leaves a
     * trace even if the native call fails.
     */
    public int Sky_Ctrl_Lcd(int cmd, int enable){
        Log.w(TAG, "[LIVED] Sky_Ctrl_Lcd cmd="+cmd+", param="+enable);
        return java_sky_ctrl_lcd(cmd,enable);
    }
    public int Sky_Ctrl_Charger_Plugged(int enable){
    	return java_sky_ctrl_charger_plugged(enable);
    }
    public int Sky_Ctrl_Earjack_Plugged(int enable){
    	return java_sky_ctrl_earjack_plugged(enable);
    }    
    
    public int Sky_Ctrl_Touch_cal_ctrl(int param)
    {
        return java_sky_ctrl_touch_cal_ctrl(param);
    }
    /**
     * Declared long, but the native returns int, so the result is sign-extended rather than
     * carrying a wider time value.
     */
    public long Sky_ctrl_device_event_time_get(int dev_num)
    {
        return java_sky_ctrl_device_event_time_get(dev_num);
    }
   
   	
    public int Sky_Ctrl_Gpio_Set(int gpio_set)
    {
    	return java_sky_ctrl_gpio_set(gpio_set);
    } 
    public int Sky_Ctrl_Get_Curr_Gpio(int gpio)
    {
    	return java_sky_ctrl_get_curr_gpio(gpio);
    }
    public int Sky_Ctrl_Get_Sleep_Gpio(int gpio)
    {
    	return java_sky_ctrl_get_sleep_gpio(gpio);
    }
    public int Sky_Ctrl_Touch_Area(int flag)
    {
    	return java_sky_ctrl_touch_area(flag);
    }
    public int Sky_Ctrl_GetUimStatus(){
   		return java_sky_ctrl_GetUimStatus();
    }
    public int Sky_Ctrl_UimDetectCountTest(int count)
    {
    	return java_sky_ctrl_UimDetectCountTest(count);
    }
    public int Sky_Ctrl_Self_Upgrade(int cmd)
    {
    	return java_sky_ctrl_self_upgrade(cmd);
    }
    /**
     * Logs the path and value before the write, so the log shows what was attempted whatever the
     * native returns.
     */
    public int Sky_Ctrl_Write_Device(String file_name,int write_value){
    	
        Log.w("Sky_ctrl_drv", "Sky_Ctrl_Write_Device :  "+file_name+"("+write_value+")");
    	return java_sky_ctrl_write_device(file_name,write_value);
 	}
    public int Sky_Ctrl_Read_Device(String file_name){
    	return java_sky_ctrl_read_device(file_name);
 	}
    public int Sky_Ctrl_Self_Gyroscope(int cmd){
    	return java_sky_ctrl_self_Gyroscope(cmd);
    }
    /**
     * Always passes 0 to the result native.
     */
    public int Sky_Ctrl_Get_Result_Gyroscope(){
    	return  java_sky_ctrl_Result_Gyroscope(0);
    }
     public int Sky_Ctrl_Battery(int cmd){
    	return  java_sky_ctrl_Battery(cmd);
    }
    public int Sky_Ctrl_Get_Battery(int cmd){
    	return  java_sky_ctrl_get_Battery(cmd);
    }
	
	public int Sky_Ctrl_Touch_Update(int cmd, byte[] data){
    	return  java_sky_ctrl_touch_update(cmd, data);
    }
    
    public long Sky_Ctrl_Read_Rtc(){
        return java_sky_ctrl_read_rtc();
    }
    /**
     * The parameter named value is passed as the native's cmd argument, and the same is true of
     * the other USB set wrappers below.
     */
    public int Sky_Ctrl_Usb_Manager_Set_Value(int value){
    	return java_sky_ctrl_usb_manager_set_value(value);
    }
    public int Sky_Ctrl_Usb_Manager_Get_Value(int cmd){
    	return java_sky_ctrl_usb_manager_get_value(cmd);
    }
    public int Sky_Ctrl_Usb_Manager_Set_Default_Value(int value){
		return java_sky_ctrl_usb_manager_set_default_value(value);
    }    
    public int Sky_Ctrl_Usb_Cdfree_Control_Set_Value(int value){
		return java_sky_ctrl_usb_cdfree_control_set_value(value);
    }    
    public int Sky_Ctrl_Usb_Carrier_Control_Set_Value(int value){
		return java_sky_ctrl_usb_carrier_control_set_value(value);
    }
    
        
    public int Sky_Ctrl_Usb_Factory_Mode_Get_Value(int cmd){
    	return java_sky_ctrl_usb_factory_mode_get_value(cmd);
    }
    public int Sky_Ctrl_Usb_Factory_Mode_Set_Value(int value){
		return java_sky_ctrl_usb_factory_mode_set_value(value);
    }     

	/**
	 * Returns the native's String as is, with no default applied on the Java side.
	 */
	public String Sky_Ctrl_Android_Property_Get_Value(String str){
    	return java_sky_ctrl_android_property_get_value(str);
    }
    public int Sky_Ctrl_Android_Property_Set_Value(String str, String str2){
		return java_sky_ctrl_android_property_set_value(str, str2);
    }   
    
    public int Sky_Ctrl_Usb3_Debug_Mask_Set_Value(int cmd, int value){
		return java_sky_ctrl_usb3_debug_mask_set_value(cmd,value);
	}
	public String Sky_Ctrl_Usb3_Debug_Mask_Get_Value(int cmd){
		return java_sky_ctrl_usb3_debug_mask_get_value(cmd);
	}
    
	public int Sky_Ctrl_Smart_Dm_Set_Value(int cmd){
		return java_sky_ctrl_smart_dm_set_value(cmd);
	}
	public int Sky_Ctrl_Smart_Dm_Get_Value(){
		return java_sky_ctrl_smart_dm_get_value();
	}
    
    /**
     * The int array goes to the native without a null or length check, as in the other
     * array-taking wrappers.
     */
    public int Sky_TouchConfig_debug(int cmd, int param[]){
    	return java_TouchConfig_debug(cmd, param);
    }
    
    
    /**
     * CABC and HBM setters take String modes, while sharpness uses an int; each getter returns the
     * native's value unchanged.
     */
    public int Sky_Ctrl_Set_Cabc(String index){
	    return java_sky_ctrl_set_cabc(index);
     }     
    public String Sky_Ctrl_Get_Cabc(){
	    return java_sky_ctrl_get_cabc();
     }
     public int Sky_Ctrl_Set_Hbm(String mode){
		    return java_sky_ctrl_set_hbm(mode);
	 }
	 public String Sky_Ctrl_Get_Hbm(){
   		return java_sky_ctrl_get_hbm();
    	}
    public int Sky_Ctrl_Set_Sharpness(int enable){
		    return java_sky_ctrl_set_sharpness(enable);
	 }
	 public int Sky_Ctrl_Get_Sharpness(){
   		    return java_sky_ctrl_get_sharpness();
    	}
     /**
      * index becomes the native's cmd and the value array goes with it untouched.
      */
     public int Sky_Ctrl_Send_Cmds(int index, int value[]){
	    return java_sky_ctrl_send_cmds(index, value);
     }

     public int Sky_Ctrl_Set_Cmds(String adb_cmd){
	    return java_sky_ctrl_set_cmds(adb_cmd);
     }
     public String Sky_Ctrl_Get_Cmds(){
	    return java_sky_ctrl_get_cmds();
     }
     public int Sky_Ctrl_Set_Backlight_Cmds(String adb_backlight){
		    return java_sky_ctrl_set_backlight_cmds(adb_backlight);
	 }
	 
      /**
       * The parameter named adb_backlight is passed as the native's cmd.
       */
      public int Sky_Ctrl_Mdm_Prevent_Upgrade(int adb_backlight){
	    return java_sky_ctrl_mdm_prevent_upgrade(adb_backlight);
     }

 /**
  * Forwards num and the caller's byte buffer unchanged; the get form below does the same with its
  * caller-supplied array.
  */
 public int gota_jni_set_permanent_mem(int num, byte[] data ){
    	return java_gota_jni_set_permanent_mem(num, data);
     }
    public int gota_jni_get_permanent_mem(int num, byte[] data ){
    	return java_gota_jni_get_permanent_mem(num, data);
     }   
     
	/**
	 * Eco setter and getter forward with no Java-side state, so the getter always reflects the
	 * native side.
	 */
	public int Sky_Ctrl_Set_Eco(int index){
	    return java_sky_ctrl_set_eco(index);
     }     
    public int Sky_Ctrl_Get_Eco(){
 	    return java_sky_ctrl_get_eco();
     }
     
     
  	
}
