/*
 * Holds four on/off switches, each a public static final boolean set to true, whose values are
 * copied into reading classes when those classes are compiled.
 */
package com.android.internal.almero;

/**
 * Almero defines specific flags for Carrier policies.
 */
public final class AlmeroCarrier {

    public static final boolean FW_CARRIER_PLAY_ANIMATION_SOUND = true;    

    public static final boolean FW_CARRIER_ADD_GLOBAL_ACTION_RESTART = true;

    public static final boolean FW_CARRIER_POWEROFF_STOP_MUSIC_PLAYER_SOUND = true;

    public static final boolean FW_CARRIER_UNKNOWN_APPLICATION_INSTALL = true;
}
