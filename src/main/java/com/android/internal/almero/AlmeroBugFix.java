/*
 * Holds a fixed set of on/off switches, each a public static final boolean set to true, with no
 * methods and no state that changes at run time. Because each switch is a compile-time constant,
 * javac copies its value into every class that reads it, so code guarded by one of these flags is
 * chosen when that code is compiled, not when it runs. No call order applies, since the switches
 * are final and the class is final too.
 */
package com.android.internal.almero;

/**
 * Almero defines specific flags to enable/disable for our models.
 */
public final class AlmeroBugFix {

    /**
     * Setting a flag here to false lets the compiler drop any block written as if (flag) { ... }
     * in the reading class. Flipping a value has no effect on classes already built until they are
     * compiled again.
     */
    public static final boolean FW_BUG_KK_FIX_ART_BOOT_FAIL = true;

    public static final boolean FW_BUG_KK_MAGNIFIER_ROTATION = true;

    public static final boolean FW_BUG_KK_APPCLICATION_SCREENSHOT_SET_LAYER = true;

    public static final boolean FW_BUG_KK_ENSURE_STARTINGBACKGROUND_TIMEOUT = true;

	public static final boolean FW_BUG_CHECK_BATTERYSTATS_AVILABLE = true;
    
    public static final boolean FW_BUG_FIX_DATAUSER_DIR_PERM = true;

    public static final boolean FW_BUG_FIX_FOR_EACH_LOOP = true;

    public static final boolean FW_BUG_ICS_FIX_TITLE_SHADOW = true;
    
    public static final boolean FW_BUG_FIX_VOLUMEPANEL = true;

    public static final boolean FW_BUG_FIX_WINDOWMANAGER_NULLPOINTEREXCEPTION = true;

    public static final boolean FW_BUG_FIX_NO_LOWBATTSND_WHILE_POWER_ONOFF = true;

    public static final boolean FW_BUG_SWITCH_GLOBALACTIONS_TELEPHONY_CODE = true;

    public static final boolean FW_BUG_ICS_GLOBALACTIONS_DIALOG_TITLE = true;

    public static final boolean FW_BUG_FIX_MENU_BUTTON_OPTION_PANEL_EXCEPTION = true;
    
    public static final boolean FW_BUG_FIX_STOP_MEDIA_SCAN = true;
    
    public static final boolean FW_BUG_FIX_UNKNOWN_RINGTONE = true;

    public static final boolean FW_BUG_FIX_MTP_FILE_RENAME = true;

    public static final boolean FW_BUG_FIX_MEDIASCANNER_DOUBLE_SLASH = true;
    
    public static final boolean FW_BUG_FIX_FIRST_RECENT_TASK_CHECK_EXCLUDE_FLAG = true;

    public static final boolean FW_BUG_ICS_FIX_ACTION_BAR_ORIENTATION = true;
    
    public static final boolean FW_BUG_FIX_INSERTION_OF_TASK_AT_TOP = true;

    /**
     * Each flag stands alone: no field here is derived from another, and the order of declaration
     * carries no meaning, so changing one value leaves the rest as they are.
     */
    public static final boolean FW_BUG_FIX_FORCE_UPDATE_WINDOW = true;
    public static final boolean FW_BUG_FIX_GLOBAL_ACTION_SHOW = true;

    public static final boolean FW_BUG_FIX_CHANGE_REMOVE_RINGTONE_TITLE = true;

    public static final boolean FW_BUG_FIX_FOCUS_CHANGED_SOUNDEFFECT = true;
    
    public static final boolean FW_BUG_FIX_MENU_BUTTON_DOUBLE_SOUND_EFFECT = true;
	
	public static final boolean FW_BUG_FIX_RINGTONEPICKER_ACTIVITY = true;
	
	public static final boolean FW_BUG_FIX_USB_STORAGE_ACTIVITY = true;
	
	public static final boolean FW_BUG_FIX_ENSURE_CLOSE_RENCENT = true;
	
	public static final boolean FW_BUG_ICS_FIX_BULKCURSOR_REQUERY = true;

	public static final boolean FW_BUG_FIX_EXCEPTION_IN_SYNCMANAGER = true;
	
	public static final boolean FW_BUG_JB_FIX_EXCEPTION_HANDLING_HEADSETHOOK = true;
	
	public static final boolean FW_BUG_ICS_AVOID_REUSE_SWITCHVIEW = true;
	
	public static final boolean FW_BUG_ICS_FIX_SHUTDOWN_KEYLOCK = true;
	
	public static final boolean FW_BUG_JB_FIX_EXCEPTION_HANDLING_CARKIT = true;
	
	public static final boolean FW_BUG_ICS_FIX_TOAST_LOCATION_FOR_ACTION_MENU_ITEM = true;
	
	public static final boolean FW_BUG_FIX_INVALID_USER_FILE = true;
	
	public static final boolean FW_BUG_FIX_INVALID_SECURE_CONTAINER = true;
	
	public static final boolean FW_BUG_MEDIASCANNER_BOOT_SCAN_EXCEPTION = true;
		
	public static final boolean FW_BUG_MEDIASCANNER_VIDEO_THUMB = true;
	
	public static final boolean FW_BUG_FIX_UPPERCASE_USING_KEYBOARD = true;    
    
    public static final boolean FW_BUG_FIX_VIBRATION_CANCEL_ERROR = true;
    
    public static final boolean FW_BUG_JB_FIX_WIDGET_FOCUS = true;
    
    public static final boolean FW_BUG_JB_PREVENT_INCREASING_GLOBAL_REFERENCE = true;

    public static final boolean FW_BUG_FIX_PREVENT_DUPLICATION_DIALOG = true;

    public static final boolean FW_BUG_FIX_RECENT_HANDLE_LONG_PRESS_POPUP = true;
    
    public static final boolean FW_BUG_FIX_OPTION_MENU_SHOW = true;
    
    public static final boolean FW_BUG_JB_WINDOW_LAYOUT_MISMATCH = true;

    public static final boolean FW_BUG_FIX_WINDOW_FLAG_CHOOSERACTIVITY = true;
    
    public static final boolean FW_BUG_JB_SYNC_ACTIVITY_TEXTVIEW_MARGIN = true;
    
    public static final boolean FW_BUG_FIX_INPUT_METHOD_DIALOG_LAYER = true;

    public static final boolean FW_BUG_ICS_FIX_USAGESTATSSERVICE = true;
    
    public static final boolean FW_BUG_ICS_SET_TARGETDENSITY_BITMAPDRAWABLE = true;
    
    public static final boolean FW_BUG_FIX_MISMATCH_ACTIVITY_STACK = true;
    
    public static final boolean FW_BUG_FIX_BATTERY_STATE_NULL_VALUE = true;
    
	/**
	 * Tab-indented declarations are ordinary members of the same class, and the mixed indentation
	 * has no effect on their meaning.
	 */
	public static final boolean FW_BUG_ALL_HANDLE_EXCEPTION_FOR_WALLPAPER_UNREGISTER = true;
	
	public static final boolean FW_BUG_ENABLE_FSYNC_EXT4 = true;
	 
    public static final boolean FW_BUG_JB_FIX_INVALID_ACCOUNT_FILE = true;
    public static final boolean FW_BUG_JB_FIX_RESOLVER_UPDATE = true;
    
    public static final boolean FW_BUG_JB_FIX_VSYNC_TIMING = true;
    
    public static final boolean FW_BUG_JB_FIX_CLOSESOCKET_EXCEPTION = true;

    /**
     * Callers reach each constant only by its field name, with no lookup by string, so renaming a
     * field means changing and recompiling every class that refers to it.
     */
    public static final boolean FW_BUG_FIX_ACCESSIBILITY_READOUT_CHANGE = true;
}
