package com.almero.stubs.framework;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the maker's MediaPlayer.isRunningExceptAOT() (stubs/tool/AndroidAllMaker.java adds it and hooks
 * MediaPlayer's constructors to report here): the players made in this process, and whether one of them is started.
 * Here the Always-On-Top apps share the one process, so no player is told apart as theirs.
 */
public class MediaPlayerState {
    private static final Set<MediaPlayer> sPlayers = Collections.newSetFromMap(new WeakHashMap<MediaPlayer, Boolean>());

    public static synchronized void created(MediaPlayer player) {
        sPlayers.add(player);
    }

    public static boolean isRunningExceptAOT() {
        ArrayList<MediaPlayer> players;
        synchronized (MediaPlayerState.class) {
            players = new ArrayList<MediaPlayer>(sPlayers);
        }
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }
}
