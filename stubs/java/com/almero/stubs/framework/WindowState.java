package com.almero.stubs.framework;

import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the maker's rear touch pad on Window (stubs/tool/AndroidAllMaker.java adds Window.RearCallback and
 * Window.setRearCallback, which hands on here): each window keeps the callback set last. The pad itself is a device;
 * a host that plays it takes the window's callback from getRearCallback and sends it the events.
 */
public class WindowState {
    private static final Map<Window, Window.RearCallback> sCallbacks = new WeakHashMap<Window, Window.RearCallback>();

    public static synchronized void setRearCallback(Window window, Window.RearCallback callback) {
        sCallbacks.put(window, callback);
    }

    public static synchronized Window.RearCallback getRearCallback(Window window) {
        return sCallbacks.get(window);
    }
}
