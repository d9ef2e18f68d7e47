/*
 * Holds fixed switches and device lookup tables for framework code. Boolean constants turn vendor
 * behaviours on or off, and one int constant holds a numeric setting. Four string lists hold
 * device codes, and a nested enum maps the running device's Build.DEVICE string to a known model
 * or to NOMODEL. The lists and RECENT_APP_DEVICE_NAME are filled once, when the class is
 * initialized. Callers only read these members, and no call order is required.
 */
package com.android.internal.almero;

import android.os.Build;

import java.util.ArrayList;

/**
 * Declared final, so it cannot be subclassed. Every member is static and is read through the class
 * name.
 */
public final class AlmeroVendor {

	/**
	 * Each flag here is a constant variable, so Java inlines its value into any code that reads it
	 * when that code is compiled. Flipping one takes effect only after the code that tests it is
	 * rebuilt, not by swapping this class alone.
	 */
	public final static boolean FEATURE_VENDOR_TOUCH_INFO_CLEAR_IN_INPUTREADER = true;
	
	public final static boolean FW_VENDOR_MULTI_WINDOW = true;
    
	public final static boolean FW_VENDOR_MULTI_WINDOW_EXT = true;
	public final static boolean FW_VENDOR_PROCESS_MENU_KEY_WITH_WINDOW_TYPE = true;
    public final static boolean FW_VENDOR_NOTIFYPOLICE = true;
	public final static boolean FW_VENDOR_VIRTUAL_TOUCH_POINTER = true;
	public final static boolean FW_VENDOR_FORCE_SHUTDOWN = true;
	public final static boolean FW_VENDOR_NOTIFICATION_BLOCK_MODE = true;
	public final static boolean FW_VENDOR_UMS_NOTIFICATION = true;
	
	public final static boolean FW_VENDOR_OTG_MOUSE_BUTTON_CHANGED = true;
	public final static boolean FW_VENDOR_AIRPLANE_MODE_CONFIRM_DIALOG = true;
	public final static boolean FW_VENDOR_SUPPORT_EMOJI_FILE_NAME = true;
	public final static boolean FW_VENDOR_FEEDBACK_HW_KEY = true;
    public final static boolean FW_VENDOR_VIBRATE_GLOBAL_ACTION = true;
	public final static boolean FW_VENDOR_HANDLE_TOUCH_MODE = true;
	public final static boolean FW_VENDOR_ENABLE_AUTOBRIGHTNESS = true;
	public final static boolean FW_VENDOR_BUTTON_LIGHT = true;
	public final static boolean FW_VENDOR_ALWAYS_ON_BUTTON_LIGHTS = true;
	public final static boolean FW_VENDOR_VACCINE = true;
	public final static boolean FW_VENDOR_ACTION_BAR_DIVIDER = true;
	public final static boolean FW_VENDOR_AWAKEN_HOME_KEY_DOWN = true;
    public final static boolean FW_VENDOR_SUPPORT_MDM_FUNCTION = true;
    public final static boolean FW_VENDOR_ADD_PROPERTY_SHUTDOWN_FLAG = true;
    public final static boolean FW_VENDOR_ALWAYS_ON_TOP = true;
    public final static boolean FW_VENDOR_LOW_BATTERY_WARNING_SETTING = true;
	public final static boolean FW_VENDOR_ADD_UMS = true;
	public final static boolean FW_VENDOR_BOOTING_SPEED = true;
    public final static boolean FW_VENDOR_CHARGING_CONNECTION_SOUND = true;
	public final static boolean FW_VENDOR_HOMEKEY_ENABLE_INCOVER = true;
	public final static boolean FW_VENDOR_ADD_SECONDARY_STORAGE = true;
	public final static boolean FW_VENDOR_DISABLE_TURNSONSCREEN_UNPLUGED = true;
	public final static boolean FW_VENDOR_DIVIDE_SOUND_STREAM = true;
	public final static boolean FW_VENDOR_BLOCK_TOUCHEFFECT_IN_SILENT = true;
	public final static boolean FW_VENDOR_OEM_VOLUMEPANEL = true;
	public final static boolean FW_VENDOR_IGNORE_REMOVING_ANDROID_ALARM = true;
	public final static boolean FW_VENDOR_CONFIRM_UPDATE_SYSTEM_PROPERTY = true;
	public final static boolean FW_VENDOR_ENABLE_USB_ACCESSORY = true;
	public final static boolean FW_VENDOR_SUPPORT_SECRET_AND_SAFE_BOX = true;
    public final static boolean FW_VENDOR_ALMERO_RECENTS = true;	                                                             
    /**
     * Set false, unlike most flags around it, so any branch guarded by this flag stays off.
     */
    public final static boolean FW_VENDOR_MEDIASCANNER_ALBUMART = false;
	public final static boolean FW_VENDOR_SHOW_BATTERY_STATE = true;
	public final static boolean FW_VENDOR_REDUCE_VIBRATION_IN_CALL = true;
	public final static boolean FW_VENDOR_OEM_WINDOW_FLAGS = true;
	public final static boolean FW_VENDOR_SCREENSHOT_MTP_UPDATE = true;
	public final static boolean FW_VENDOR_ADJUSTABLE_VIBRATION = true;
	public final static boolean FW_VENDOR_OEM_HARD_KEY_MAPPING = true;
	public final static boolean FW_VENDOR_OEM_LED = true;
	public final static boolean FW_VENDOR_OEM_SCALING_SPAN = true;
	public final static boolean FW_VENDOR_OEM_USB_STORAGE = true;
	public final static boolean FW_VENDOR_OEM_TOUCH_FEEDBACK = true;
	public final static boolean FW_VENDOR_CAMERA_ROTATE_ANI_OFF = true;
	
	/**
	 * Both of these are false, while the neighbouring flags with AOT in their names are true; each
	 * flag is read separately, so disabling one leaves the others active.
	 */
	public final static boolean FW_VENDOR_AOT_VNOTE_EXCEPT_IN_SECRET_MODE = false;
	public final static boolean FW_VENDOR_AOT_FLIP_COVER = false;
	public final static boolean FW_VENDOR_AOT_LAYOUT = true;
	public final static boolean FW_VENDOR_AOT_CLOSE_SECRET_MODE_CHANGE = true;
    public final static boolean FW_VENDOR_FOR_AOT_VIDEO_APP = true;
	public final static boolean FW_VENDOR_MOVE_AOT_FRAME = true;
	public final static boolean FW_VENDOR_ALWAYS_ON_TOP_RECENT_APPS = true;
	public final static boolean FW_VENDOR_TURN_OFF_POWER_ON_CHARGING = true;
	public final static boolean FW_VENDOR_RECENT_APP_DETAIL = true;
	public final static boolean FW_VENDOR_CLOSE_OPTION_MENU = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_GENRE_MAP = true;
	/*MEDIASCANNER*/
	public final static boolean FW_VENDOR_MEDIASCANNER_STORAGES = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_ENCODING = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_HIDDEN_CONTENTS = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_LOCALE = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_RESTORE_SDCARD_RINGTONE_SETTING = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_MTP_RENAME = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_BMP_SUPPORT = true;
	/**
	 * Another of the few false entries in this group; the flags on either side of it are still
	 * enabled.
	 */
	public final static boolean FW_VENDOR_MEDIASCANNER_THUMBNAILS  = false;
	public final static boolean FW_VENDOR_MEDIASCANNER_SPECIFIC_PATH = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_SEPARATE_MUSIC_ALBUM_HASH_KEY  = false;
	public final static boolean FW_VENDOR_MEDIASCANNER_RECEIVER_STRICT = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_SKIP_SCAN = true;
	public final static boolean FW_VENDOR_MEDIASCANNER_UPGRADE_DATABASE = true;

	public final static boolean FW_VENDOR_KK_RESTART_SERVICE = true;
	
	public final static boolean FW_VENDOR_MEDIASCANNER_ARCSOFT_FACETAG = true;
	public final static boolean FW_VENDOR_CHANGE_STRING_AIRPLANE_MODE = true;
	public final static boolean FW_VENDOR_ADD_KEYCODE = true;
	public final static boolean FW_VENDOR_SKIP_MEDIA_EJECT = true;
	public final static boolean FW_VENDOR_CHANGE_RINGERMODE_POLICY = true;
	public final static boolean FW_VENDOR_INVISIBLE_ACTIONBAR_OVERFLOWMENU = true;
	public final static boolean FW_VENDOR_ADD_GLOBAL_ACTION_ALTER_HOME = true;
	public final static boolean FW_VENDOR_UPDATE_TIMEZONE_IF_NEEDED = true;
	public final static boolean FW_VENDOR_ERASE_THUMBNAIL_RELATEDTO_GALLERY_SAFEBOX = true;
	public final static boolean FW_VENDOR_CHANGE_COLOR_LOW_BATTERY_DIALOG = true;
	public final static boolean FW_VENDOR_ADD_DEFAULT_STORAGE_USER_LABEL = true;
	public final static boolean FW_VENDOR_ALLOW_FILE_DELETE_EXTERNAL_STORAGE = true; 
	public final static boolean FW_VENDOR_MEDIAPROVIDER_CLEANUP_THUMBNAILS = true;
	public final static boolean FW_VENDOR_BLOCK_SCREENSHOT_DURING_ENCRYPTION = true;
	public final static boolean FW_VENDOR_DELETE_INSUFFICIENT_STORAGE_APK_FILE = true;
	public final static boolean FW_VENDOR_LOCAL_VOICE_RECOGNITION = true;
	public final static boolean FW_VENDOR_FINGERPRINT_BACKCOVER = false;
	public final static boolean FW_VENDOR_TUNED_FOR_DISPLAY_ANIMATION = true;
	public final static boolean FW_VENDOR_SUPPORT_REAR_TOUCH = true;
	public final static boolean FW_VENDOR_DISABLE_VOICE_SEARCH = true;
	public final static boolean FW_VENDOR_CHANGING_USB_PCMODE = true;
	public final static boolean FW_VENDOR_SCREENSHOT_FUNCTION = true;
	public final static boolean FW_VENDOR_CHECK_MEDIA_SCAN_TIME = true;
	public final static boolean FW_VENDOR_DELETE_FRAMEWORK_LOG = true;
	public final static boolean FW_VENDOR_GO_TO_SLEEP_REASON_PROX_SENSOR = true;
	public final static boolean FW_VENDOR_SHOW_ACTIONMODE_MENU = true;
	public final static boolean FW_VENDOR_ADD_TRANSITION_EFFECT = true;
	public final static boolean FW_VENDOR_SUPPORT_TASK_DETAIL_INFO = true; 
	public final static boolean FW_VENDOR_GLOBAL_ACTIONS_ONE_INSTANCE = true;
	public final static boolean FW_VENDOR_BLOCK_LOWBATTSOUND_INCALLMODE = true; //Block lowbatt sound during incall mode
	public final static boolean FW_VENDOR_PREVENT_SQLITE_CONNECTION_POOL_ERROR = true;
	public final static boolean FW_VENDOR_APPLY_BLACK_THEME = true;
	public final static boolean FW_VENDOR_APPLY_WHITE_THEME = true;
	public final static boolean FW_VENDOR_APP_LOCK_FUNCTION = true;
	public final static boolean FW_VENDOR_ENABLE_PROX_SENSOR_LCD_TIME_OUT = true;
	public final static boolean FW_VENDOR_ADD_PST_MODE = true;
	public final static boolean FW_VENDOR_ADD_SANDOL_FONT = true;
	public final static boolean FW_VENDOR_CHANGE_GLOBALACTIONS_KEY_TIMEOUT = true;
	public final static boolean FW_VENDOR_GOOGLE_BACKUP_TO_SERVER = true;
	public final static boolean FW_VENDOR_HBM_MODE = true;
	/**
	 * Set false, so code that checks this flag keeps its default path.
	 */
	public final static boolean FW_VENDOR_ADJUST_VM_HEAPSIZE = false;
	/**
	 * An int rather than a boolean, so readers compare it against a value instead of testing it
	 * directly; it holds 0.
	 */
	public final static int FW_VENDOR_BOOTING_SPEED_SYSTEMUI = 0;
	public final static boolean FW_VENDOR_SET_BRIGHTNESS_FOR_FACTORY_TEST = true;
	public final static boolean FW_VENDOR_CONFIGURATION_SCREENBRIGHTNESS = true;
	public final static boolean FW_VENDOR_ADJUST_MAX_STARTINGBACKGROUND = true;
  	public final static boolean FW_VENDOR_ADJUST_MAX_HIDDEN_APPS = true;
	public final static boolean FW_VENDOR_ADJUST_USB_SWITCH_EXTENSION = true;

	public final static boolean FW_VENDOR_RECENT_HIDE_MULTI_DOCK_BAR = true;

	public static final boolean FW_VENDOR_ADD_OTG_HOST = true;
	
	/**
	 * Double-brace initialization: the outer braces create an anonymous ArrayList subclass, and
	 * the inner block runs add() during class initialization. The final modifier fixes only the
	 * reference, so the list contents can still be modified. Both lower- and upper-case spellings
	 * are stored because contains() compares strings exactly; a lookup of "Ef56s" would miss both
	 * entries.
	 */
	public static final ArrayList<String> EF56DeviceList = new ArrayList<String>() {{
		add("ef56s");
		add("EF56S");
	}};

	/**
	 * Same pattern as the list above: three codes, each stored in lower and upper case, which
	 * gives six entries.
	 */
	public static final ArrayList<String> EF59DeviceList = new ArrayList<String>() {{
		add("ef59s");
		add("ef59k");
		add("ef59l");
		add("EF59S");
		add("EF59K");
		add("EF59L");
	}};
	
	/**
	 * Unlike the other lists, this one holds three different codes (ef60s, ef61k and ef62l) rather
	 * than suffix variants of one prefix. Each code is stored in both cases.
	 */
	public static final ArrayList<String> EF60DeviceList = new ArrayList<String>() {{
		add("ef60s");
		add("ef61k");
		add("ef62l");
		add("EF60S");
		add("EF61K");
		add("EF62L");
	}};
	
	/**
	 * Three codes sharing one prefix, again stored in both cases, so a case-sensitive contains()
	 * matches either spelling.
	 */
	public static final ArrayList<String> EF63DeviceList = new ArrayList<String>() {{
		add("ef63s");
		add("ef63k");
		add("ef63l");
		add("EF63S");
		add("EF63K");
		add("EF63L");
	}};
	
	/**
	 * Constant names are all upper case, which matches the string that toRecentAppDeviceVal builds
	 * before lookup. The EF59 codes from the list above have no constant here, so those devices
	 * resolve to NOMODEL.
	 */
	public enum RecentAppDeviceVal {
		EF48S,
		EF49K,
		EF50L,
		EF51S,
		EF51K,
		EF51L,
		EF56S,
		EF60S,
		EF61K,
		EF62L,
		EF63S,
		EF63K,
		EF63L,
		/**
		 * Fallback value returned for any string that matches no other constant. It is also the
		 * target of RECENT_APP_UNIDENTIFIED_MODEL.
		 */
		NOMODEL;
		
		/**
		 * Upper-cases the string and looks it up by constant name. For example, "ef63k" becomes
		 * "EF63K" and returns EF63K. For "ef59s", valueOf throws IllegalArgumentException and the
		 * result is NOMODEL. A null argument throws NullPointerException at toUpperCase and lands
		 * in the same catch, so this method never throws and never returns null.
		 */
		public static RecentAppDeviceVal toRecentAppDeviceVal(String device_val) {
			RecentAppDeviceVal device_value;
			try {
				device_value = RecentAppDeviceVal.valueOf(device_val.toUpperCase());
			} catch(Exception e) {
				// unknown or missing device name
				device_value = NOMODEL;
			}
			return device_value;
		}
	}
	
	/**
	 * Resolved once during class initialization from Build.DEVICE, so it reflects the device the
	 * code runs on and does not change afterwards. An unrecognised or missing device name yields
	 * NOMODEL.
	 */
	public static final RecentAppDeviceVal RECENT_APP_DEVICE_NAME = RecentAppDeviceVal.toRecentAppDeviceVal(Build.DEVICE);
	/**
	 * The same constant as NOMODEL under a second name. Enum constants are single instances, so
	 * comparing RECENT_APP_DEVICE_NAME with == against this field tells whether the device was
	 * unrecognised.
	 */
	public static final RecentAppDeviceVal RECENT_APP_UNIDENTIFIED_MODEL = RecentAppDeviceVal.NOMODEL;
}
