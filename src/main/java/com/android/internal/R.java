package com.android.internal;

/*
 * The framework resources that the maker's code reads through com.android.internal.R. The maker's own
 * ones ship in src/main/res, pinned to these ids by res/values/public.xml;
 * the framework's own keep android-all's values. javac copies these constants into the callers.
 */
public final class R {
    public static final class string {
        public static final int defaultGroup = 0x7f090100;
        public static final int alwaysontop = 0x7f090101;
        public static final int aot_app_disable = 0x7f090102;
        public static final int aot_browser = 0x7f090103;
        public static final int aot_calculator = 0x7f090104;
        public static final int aot_calendar = 0x7f090105;
        public static final int aot_camera = 0x7f090106;
        public static final int aot_dialer = 0x7f090107;
        public static final int aot_dic = 0x7f090108;
        public static final int aot_empty_app_warring = 0x7f090109;
        public static final int aot_folder = 0x7f09010a;
        public static final int aot_music = 0x7f09010b;
        public static final int aot_note = 0x7f09010c;
        public static final int aot_old_note = 0x7f09010d;
        public static final int aot_old_pen = 0x7f09010e;
        public static final int aot_old_tdmb = 0x7f09010f;
        public static final int aot_on_the_phone = 0x7f090110;
        public static final int aot_pen = 0x7f090111;
        public static final int aot_tdmb = 0x7f090112;
        public static final int aot_video = 0x7f090113;
    }
    public static final class drawable {
        public static final int aot_icon_browser = 0x7f020100;
        public static final int aot_icon_browser_running = 0x7f020101;
        public static final int aot_icon_calculator = 0x7f020102;
        public static final int aot_icon_calculator_running = 0x7f020103;
        public static final int aot_icon_calendar = 0x7f020104;
        public static final int aot_icon_calendar_running = 0x7f020105;
        public static final int aot_icon_camera = 0x7f020106;
        public static final int aot_icon_camera_running = 0x7f020107;
        public static final int aot_icon_dialer = 0x7f020108;
        public static final int aot_icon_dialer_running = 0x7f020109;
        public static final int aot_icon_dic = 0x7f02010a;
        public static final int aot_icon_dic_old = 0x7f02010b;
        public static final int aot_icon_dic_running = 0x7f02010c;
        public static final int aot_icon_dic_running_old = 0x7f02010d;
        public static final int aot_icon_folder = 0x7f02010e;
        public static final int aot_icon_folder_running = 0x7f02010f;
        public static final int aot_icon_music = 0x7f020110;
        public static final int aot_icon_music_old = 0x7f020111;
        public static final int aot_icon_music_running = 0x7f020112;
        public static final int aot_icon_music_running_old = 0x7f020113;
        public static final int aot_icon_notepad = 0x7f020114;
        public static final int aot_icon_notepad_old = 0x7f020115;
        public static final int aot_icon_notepad_running = 0x7f020116;
        public static final int aot_icon_notepad_running_old = 0x7f020117;
        public static final int aot_icon_pen = 0x7f020118;
        public static final int aot_icon_pen_old = 0x7f020119;
        public static final int aot_icon_pen_running = 0x7f02011a;
        public static final int aot_icon_pen_running_old = 0x7f02011b;
        public static final int aot_icon_tdmb = 0x7f02011c;
        public static final int aot_icon_tdmb_old = 0x7f02011d;
        public static final int aot_icon_tdmb_running = 0x7f02011e;
        public static final int aot_icon_tdmb_running_old = 0x7f02011f;
        public static final int aot_icon_video = 0x7f020120;
        public static final int aot_icon_video_old = 0x7f020121;
        public static final int aot_icon_video_running = 0x7f020122;
        public static final int aot_icon_video_running_old = 0x7f020123;
    }
    public static final class id {
        public static final int MenuLayout = 0x7f0c0100;
        public static final int alwaysontopEntry = 0x7f0c0101;
        public static final int aot_container = 0x7f0c0102;
        public static final int aot_drag_layer = 0x7f0c0103;
        public static final int aot_menu_page1 = 0x7f0c0104;
        public static final int aot_menu_page2 = 0x7f0c0105;
        public static final int aot_menu_page3 = 0x7f0c0106;
        public static final int aot_page_more_left = 0x7f0c0107;
        public static final int aot_page_more_right = 0x7f0c0108;
        public static final int aot_smart_voice = 0x7f0c0109;
        public static final int aot_text_action = 0x7f0c010a;
        public static final int mini_app = 0x7f0c010b;
        public static final int special_app = 0x7f0c010c;
    }
    public static final class layout {
        public static final int always_on_top_entry = 0x7f030100;
        public static final int aot_menu = 0x7f030101;
        public static final int aot_menu_bar = 0x7f030102;
        public static final int aot_menu_rc = 0x7f030103;
    }
    public static final class style {
        public static final int Theme_Panel = 0x01030059;
        public static final int Widget_FastScroll = 0x010301e5;
    }
}
