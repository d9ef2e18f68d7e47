package com.almero.stubs.framework;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the maker's Camera.isRunning() (stubs/tool/AndroidAllMaker.java adds it and hooks Camera's constructor,
 * which Camera.open runs, to report here): the number of cameras opened in this process and not yet released.
 */
public class CameraState {
    private static final Set<Camera> sCameras = Collections.newSetFromMap(new WeakHashMap<Camera, Boolean>());

    public static synchronized void created(Camera camera) {
        sCameras.add(camera);
    }

    public static int isRunning() {
        ArrayList<Camera> cameras;
        synchronized (CameraState.class) {
            cameras = new ArrayList<Camera>(sCameras);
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
