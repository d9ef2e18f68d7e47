package com.almero.stubs.framework;

import android.app.Application;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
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

    private static Set<Camera> cameras() {
        Set<Camera> cameras = sCameras.get(RuntimeEnvironment.getApplication());
        if (cameras == null) {
            cameras = Collections.newSetFromMap(new WeakHashMap<Camera, Boolean>());
            sCameras.put(RuntimeEnvironment.getApplication(), cameras);
        }
        return cameras;
    }

    public static synchronized void created(Camera camera) {
        cameras().add(camera);
    }

    public static int isRunning() {
        ArrayList<Camera> cameras;
        synchronized (CameraState.class) {
            cameras = new ArrayList<Camera>(cameras());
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
