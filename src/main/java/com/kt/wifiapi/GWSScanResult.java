/*
 * Carries one Wi-Fi scan result as a plain holder: public, mutable fields that the constructor
 * fills in argument order, and a toString that prints them all on one line.
 */
package com.kt.wifiapi;

import android.net.wifi.WifiSsid;

/**
 * One scan result as OEMExtension.getGWSScanResultsEx hands it to the carrier's apps: the platform's fields and the
 * vendor fields that the maker's ScanResult carries.
 */
public class GWSScanResult {
    public WifiSsid wifiSsid;
    public String BSSID;
    public String capabilities;
    public int level;
    public int frequency;
    public long tsf;
    public String SSIDCodeType;
    public String ssidHex;
    public String vendorSpecificOUI;
    public String vendorSpecificContents;
    public String bssLoadElement;

    /**
     * Stores each argument as given, with no checks, so a null stays null and later prints as
     * "null".
     */
    public GWSScanResult(WifiSsid wifiSsid, String BSSID, String capabilities, int level, int frequency, long tsf,
            String SSIDCodeType, String ssidHex, String vendorSpecificOUI, String vendorSpecificContents,
            String bssLoadElement) {
        this.wifiSsid = wifiSsid;
        this.BSSID = BSSID;
        this.capabilities = capabilities;
        this.level = level;
        this.frequency = frequency;
        this.tsf = tsf;
        this.SSIDCodeType = SSIDCodeType;
        this.ssidHex = ssidHex;
        this.vendorSpecificOUI = vendorSpecificOUI;
        this.vendorSpecificContents = vendorSpecificContents;
        this.bssLoadElement = bssLoadElement;
    }

    @Override
    public String toString() {
        // Labels follow field order; wifiSsid prints through its own toString under "SSID", and
        // bssLoadElement appears as "BSSLoadElement".
        return "SSID: " + wifiSsid + ", BSSID: " + BSSID + ", capabilities: " + capabilities + ", level: " + level
                + ", frequency: " + frequency + ", tsf: " + tsf + ", SSIDCodeType: " + SSIDCodeType
                + ", ssidHex: " + ssidHex + ", vendorSpecificOUI: " + vendorSpecificOUI
                + ", vendorSpecificContents: " + vendorSpecificContents + ", BSSLoadElement: " + bssLoadElement;
    }
}
