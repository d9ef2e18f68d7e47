package com.almero.stubs.framework;

import android.app.Application;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the maker's MediaPlayer.isRunningExceptAOT() (stubs/tool/AndroidAllMaker.java adds it and hooks
 * MediaPlayer's constructors to report here): the players made while the current application runs (each test starts
 * a new one), and whether one of them is started. Here the Always-On-Top apps share the one process, so no player is
 * told apart as theirs.
 */
public class MediaPlayerState {
    private static final Map<Application, Set<MediaPlayer>> sPlayers = new WeakHashMap<Application, Set<MediaPlayer>>();

    /** The set kept for the current application (CameraState keeps its cameras the same way). */
    static <T> Set<T> ofApplication(Map<Application, Set<T>> sets) {
        Set<T> set = sets.get(RuntimeEnvironment.getApplication());
        if (set == null) {
            set = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
            sets.put(RuntimeEnvironment.getApplication(), set);
        }
        return set;
    }

    public static synchronized void created(MediaPlayer player) {
        ofApplication(sPlayers).add(player);
    }

    public static boolean isRunningExceptAOT() {
        ArrayList<MediaPlayer> players;
        synchronized (MediaPlayerState.class) {
            players = new ArrayList<MediaPlayer>(ofApplication(sPlayers));
        }
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }
}
