package com.almero.stubs.framework;

import android.app.Application;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the maker's Camera.isRunning() (stubs/tool/AndroidAllMaker.java adds it and hooks Camera's constructor,
 * which Camera.open runs, to report here): the number of cameras opened while the current application runs (each
 * test starts a new one) and not yet released.
 */
public class CameraState {
    private static final Map<Application, Set<Camera>> sCameras = new WeakHashMap<Application, Set<Camera>>();

    public static synchronized void created(Camera camera) {
        MediaPlayerState.ofApplication(sCameras).add(camera);
    }

    public static int isRunning() {
        ArrayList<Camera> cameras;
        synchronized (CameraState.class) {
            cameras = new ArrayList<Camera>(MediaPlayerState.ofApplication(sCameras));
        }
        int running = 0;
        for (Camera camera : cameras) {
            if (!shadowOf(camera).isReleased()) {
                running++;
            }
        }
        return running;
    }
}
