package com.almero.stubs.start;

/*
 * Example of the libraries that call the maker's framework members, under Robolectric on the derived android-all (no
 * part of the project): the carrier's Wi-Fi API (OEMExtension) with two saved networks and three scan results that
 * the host's Wi-Fi scan gives, and Util.setDeviceName on an enabled Bluetooth adapter. Prints what each call gives.
 * Run: mvn -q test -Dtest=FrameworkExample
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;

import com.almero.stubs.HostProvider;
import com.almero.util.skysettings.Util;
import com.almero.util.skysettings.Util_SkyOracle;
import com.kt.wifiapi.GWSScanResult;
import com.kt.wifiapi.OEMExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameworkExample {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int home = addNetwork(wifiManager, "\"home\"");
        int office = addNetwork(wifiManager, "\"office\"");
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scan("CarrierAP", "00:17:c3:00:00:01", "0017c3", "11a0", "0102"),
                scan("CarrierAP", "00:17:c3:00:00:02", "0017C3", null, "ffffffffff"),
                scan("Cafe", "00:11:22:00:00:03", "001122", "11b0", null)));

        OEMExtension oem = OEMExtension.getInstance(app);
        System.out.println("getFeature: " + oem.getFeature());
        oem.setDisconnectionPriority(3);
        System.out.println("disconnection priority set 3, platform " + wifiManager.getDisconnectionPriority()
                + ", read back " + oem.getDisconnectionPriority());
        oem.setManualConnection(true);
        oem.setProfileManualConnection(office, false);
        System.out.println("manual connection " + oem.getManualConnection() + ", home " + oem.getProfileManualConnection(home)
                + ", office " + oem.getProfileManualConnection(office));
        for (GWSScanResult result : oem.getGWSScanResultsEx()) {
            System.out.println("scan result: " + result);
        }
        oem.sendErrorNotification(2);
        oem.ManualConnectionEnable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("no answer to the query: manual connection " + oem.getManualConnection());
        System.out.println("broadcasts: " + shadowOf(app).getBroadcastIntents());

        HostProvider.register("com.almero.apps.SkySetting.SkySettingsOracle");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        System.out.println("setDeviceName: " + Util.setDeviceName(app, "My Phone", "FrameworkExample")
                + ", adapter name " + adapter.getName() + ", stored " + Util_SkyOracle.getValue(app, "Sdif_ModelName", null));
    }

    private static int addNetwork(WifiManager wifiManager, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        return wifiManager.addNetwork(config);
    }

    private static ScanResult scan(String ssid, String bssid, String oui, String contents, String bssLoad) {
        ScanResult result = new ScanResult();
        result.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes()));
        result.codeType = "UTF-8";
        result.ssidHex = new BigInteger(1, ssid.getBytes()).toString(16);
        result.BSSID = bssid;
        result.level = -50;
        result.frequency = 2412;
        result.vendorSpecificOUI = oui;
        result.vendorSpecificContents = contents;
        result.bssLoadElement = bssLoad;
        return result;
    }
}
