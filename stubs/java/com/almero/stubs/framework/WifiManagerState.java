package com.almero.stubs.framework;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the maker's Wi-Fi service behind the members that its Android build adds to WifiManager (stubs/tool/
 * AndroidAllMaker.java adds them and hands on here): the disconnection priority and the manual-connection flags, kept
 * per WifiManager as the platform keeps the rest of its Wi-Fi state. Manual connection is kept on the configured
 * networks themselves (WifiConfiguration.enabledManualConnection); the OEM scan results are the platform's own.
 */
public class WifiManagerState {
    private static final Map<WifiManager, WifiManagerState> sStates = new WeakHashMap<WifiManager, WifiManagerState>();

    private int mDisconnectionPriority;
    private boolean mCheckManualConnection;
    private boolean mReCheckManualConnection;
    private boolean mCheckManualQuery;

    private static synchronized WifiManagerState of(WifiManager wifiManager) {
        WifiManagerState state = sStates.get(wifiManager);
        if (state == null) {
            state = new WifiManagerState();
            sStates.put(wifiManager, state);
        }
        return state;
    }

    public static boolean setDisconnectionPriority(WifiManager wifiManager, int value) {
        of(wifiManager).mDisconnectionPriority = value;
        return true;
    }

    public static int getDisconnectionPriority(WifiManager wifiManager) {
        return of(wifiManager).mDisconnectionPriority;
    }

    /** Switches manual connection for every configured network. */
    public static boolean setManualConnection(WifiManager wifiManager, boolean value) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            config.enabledManualConnection = value;
        }
        return true;
    }

    public static void setProfileManualConnection(WifiManager wifiManager, int networkId, boolean value) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            if (config.networkId == networkId) {
                config.enabledManualConnection = value;
            }
        }
    }

    public static void setCheckManualConnection(WifiManager wifiManager, boolean value) {
        of(wifiManager).mCheckManualConnection = value;
    }

    public static boolean getCheckManualConnection(WifiManager wifiManager) {
        return of(wifiManager).mCheckManualConnection;
    }

    public static void setReCheckManualConnection(WifiManager wifiManager, boolean value) {
        of(wifiManager).mReCheckManualConnection = value;
    }

    public static void setCheckManualQuery(WifiManager wifiManager, boolean value) {
        of(wifiManager).mCheckManualQuery = value;
    }

    public static boolean getCheckManualQuery(WifiManager wifiManager) {
        return of(wifiManager).mCheckManualQuery;
    }

    public static int sizeofScanResults(WifiManager wifiManager) {
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? 0 : results.size();
    }

    public static ScanResult getOEMScanResults(WifiManager wifiManager, int index) {
        return wifiManager.getScanResults().get(index);
    }
}
