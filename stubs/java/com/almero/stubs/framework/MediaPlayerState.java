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

    private static Set<MediaPlayer> players() {
        Set<MediaPlayer> players = sPlayers.get(RuntimeEnvironment.getApplication());
        if (players == null) {
            players = Collections.newSetFromMap(new WeakHashMap<MediaPlayer, Boolean>());
            sPlayers.put(RuntimeEnvironment.getApplication(), players);
        }
        return players;
    }

    public static synchronized void created(MediaPlayer player) {
        players().add(player);
    }

    public static boolean isRunningExceptAOT() {
        ArrayList<MediaPlayer> players;
        synchronized (MediaPlayerState.class) {
            players = new ArrayList<MediaPlayer>(players());
        }
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }
}
