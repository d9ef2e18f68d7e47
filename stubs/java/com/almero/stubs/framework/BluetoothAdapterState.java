package com.almero.stubs.framework;

import android.bluetooth.BluetoothAdapter;

/**
 * Stand-in for the maker's BluetoothAdapter.setNameReal (stubs/tool/AndroidAllMaker.java adds it and hands on here):
 * it sets the adapter's name, which the platform's adapter keeps.
 */
public class BluetoothAdapterState {
    public static boolean setNameReal(BluetoothAdapter adapter, String name) {
        return adapter.setName(name);
    }
}
