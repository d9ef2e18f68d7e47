package com.android.internal;

/*
 * The framework resources that the maker's code reads through com.android.internal.R. The maker's own
 * ones ship in src/main/res, pinned to these ids by res/values/public_internal.xml; the framework's own
 * keep android-all's values. javac copies these constants into the callers.
 */
public final class R {
    public static final class string {
        public static final int defaultGroup = 0x7f090100;
    }
    public static final class style {
        public static final int Theme_Panel = 0x01030059;
        public static final int Widget_FastScroll = 0x010301e5;
    }
}
