package com.almero.stubs;

/*
 * Stand-in for the device's /data partition under android.gesture. It is no part of the project:
 * GestureLibraries.fromFile(path) opens the library file at the same path below the app's data
 * folder on this machine, so a device path such as /data/data/<package>/files/x.bin is written
 * under Robolectric's temporary folder instead of the host's root. The library itself is Android's.
 */

import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(GestureLibraries.class)
public class ShadowGestureLibraries {

    @Implementation
    protected static GestureLibrary fromFile(String path) {
        return GestureLibraries.fromFile(new File(RuntimeEnvironment.getApplication().getDataDir(), path));
    }
}
