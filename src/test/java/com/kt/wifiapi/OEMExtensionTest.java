/*
 * Robolectric tests of OEMExtension on top of the shadowed WifiManager: disconnection priorities
 * mapped to and from the platform's values, manual-connection flags for all saved networks and for
 * one, scan results copied into GWSScanResult, and broadcasts for errors and manual-connection
 * queries. Each test sets WifiManager state (saved networks, scan results, priority) directly
 * through the manager or its shadow, and then reads OEMExtension's view of it.
 */
package com.kt.wifiapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OEMExtensionTest {
    private Application mApp;
    private WifiManager mWifiManager;
    private OEMExtension mOem;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mWifiManager = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        // a new instance per test: getInstance keeps the first one it made
        mOem = new OEMExtension(mApp);
    }

    /**
     * The network id returned by the shadow serves as the profile id for the per-profile calls.
     */
    private int addNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        return mWifiManager.addNetwork(config);
    }

    /**
     * Sets only the BSSID and the three vendor fields the scan test checks.
     */
    private static ScanResult scan(String bssid, String oui, String contents, String bssLoad) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.vendorSpecificOUI = oui;
        result.vendorSpecificContents = contents;
        result.bssLoadElement = bssLoad;
        return result;
    }

    @Test
    public void disconnectionPriorityMapsEachModeToThePlatformAndBack() {
        assertEquals(63, OEMExtension.getInstance(mApp).getFeature());
        // Mode i is stored as platform[i] (0 to 3, 1 to 1, 2 to 0, 3 to 2), and the loop checks
        // each mapping in both directions.
        int[] platform = {3, 1, 0, 2};
        for (int mode = 0; mode < 4; mode++) {
            assertTrue(mOem.setDisconnectionPriority(mode));
            assertEquals(platform[mode], mWifiManager.getDisconnectionPriority());
            assertEquals(mode, mOem.getDisconnectionPriority());
        }
        // A platform value outside that table, such as 7, reads back as -1.
        mWifiManager.setDisconnectionPriority(7);
        assertEquals(-1, mOem.getDisconnectionPriority());
    }

    @Test
    public void manualConnectionSwitchesAllProfilesAndOneProfile() {
        int home = addNetwork("\"home\"");
        int office = addNetwork("\"office\"");

        // The all-profiles switch turns on the flag of every saved network.
        assertTrue(mOem.setManualConnection(true));
        assertTrue(mOem.getManualConnection());
        assertTrue(mOem.getProfileManualConnection(home));
        assertTrue(mOem.getProfileManualConnection(office));

        // The per-profile change affects only office, and an id with no saved network (office +
        // 100) reads false.
        assertTrue(mOem.setProfileManualConnection(office, false));
        assertTrue(mOem.getProfileManualConnection(home));
        assertFalse(mOem.getProfileManualConnection(office));
        assertFalse(mOem.getProfileManualConnection(office + 100));

        // Switching everything off also clears home's flag, which was set earlier.
        mOem.setManualConnection(false);
        assertFalse(mOem.getManualConnection());
        assertFalse(mOem.getProfileManualConnection(home));
    }

    @Test
    public void scanResultsKeepVendorFieldsOnlyForTheCarrierOui() {
        // With no scan results set, the call gives null rather than an empty list.
        assertNull(mOem.getGWSScanResultsEx());

        // Vendor contents are kept only for the OUI 0017c3, matched regardless of case, as the
        // second entry's "0017C3" shows. Fields that are null or not kept come back as the string
        // "null". The third entry's OUI does not match, so even its contents "11b0" are replaced,
        // and the second entry's load "ffffffffff" also comes back "null" although its OUI
        // matches.
        shadowOf(mWifiManager).setScanResults(Arrays.asList(
                scan("00:17:c3:00:00:01", "0017c3", "11a0", "0102"),
                scan("00:17:c3:00:00:02", "0017C3", null, "ffffffffff"),
                scan("00:11:22:00:00:03", "001122", "11b0", null)));
        List<GWSScanResult> results = mOem.getGWSScanResultsEx();

        assertEquals(3, results.size());
        // Results keep the order of the scan list.
        assertEquals("00:17:c3:00:00:01", results.get(0).BSSID);
        assertEquals("11a0", results.get(0).vendorSpecificContents);
        assertEquals("0102", results.get(0).bssLoadElement);
        assertEquals("0017C3", results.get(1).vendorSpecificOUI);
        assertEquals("null", results.get(1).vendorSpecificContents);
        assertEquals("null", results.get(1).bssLoadElement);
        assertEquals("null", results.get(2).vendorSpecificOUI);
        assertEquals("null", results.get(2).vendorSpecificContents);
        assertEquals("null", results.get(2).bssLoadElement);
    }

    @Test
    public void errorNotificationIsBroadcast() {
        mOem.sendErrorNotification(5);

        // get(0) works because the error broadcast is the first one this test sends.
        Intent sent = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals("com.kt.wifiapi.OEMExtension.NOTIFICATION", sent.getAction());
        assertEquals(5, sent.getIntExtra("ERROR_NOTIFICATION", 0));
    }

    @Test
    public void manualConnectionEnableQueriesThenSwitchesOffUnlessAnswered() {
        mOem.setManualConnection(true);
        // The call returns true at once and sends the query broadcast.
        assertTrue(mOem.ManualConnectionEnable());
        assertEquals("com.kt.wifiapi.OEMExtension.MANUAL_CONN_ENABLE_QUERY",
                shadowOf(mApp).getBroadcastIntents().get(0).getAction());
        // Setting the flag again before the looper advances leaves manual connection on after one
        // second.
        mOem.setManualConnection(true);
        // idleFor runs every main-looper task due within one second, so any delayed step the query
        // posted has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mOem.getManualConnection());

        mOem.ManualConnectionEnable();
        // With nothing set after the second query, manual connection is off once the second has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(mOem.getManualConnection());
    }
}
