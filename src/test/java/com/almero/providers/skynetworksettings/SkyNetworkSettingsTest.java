/*
 * Covers three network-side stores, each reached through its own authority on a HostProvider:
 * SkyNetwork name/value settings, the SkyWifiLog success and fail histories, and the
 * SkyWifiDhcpLog cache of addresses by MAC. The log tests rely on row ids given in insert order
 * from 1, and on trimming that removes the oldest rows by time.
 */
package com.almero.providers.skynetworksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.almero.stubs.HostProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkyNetworkSettingsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    @Test
    public void networkSettingIsUpdatedAndReadBack() throws Exception {
        HostProvider.register(SkyNetwork.AUTHORITY);
        // Nothing is stored under this name yet, so the read is null; the row is then inserted
        // straight through the resolver before putInt writes to it.
        assertNull(SkyNetwork.getString(mResolver, "wifi_hotspot_first_entry"));
        ContentValues row = new ContentValues();
        row.put(SkyNetwork.KEY_NAME, "wifi_hotspot_first_entry");
        row.put(SkyNetwork.KEY_VALUE, "1");
        mResolver.insert(SkyNetwork.CONTENT_URI, row);

        assertTrue(SkyNetwork.putInt(mResolver, "wifi_hotspot_first_entry", 0));
        // The name is matched without regard to case, so the upper-case key reads the row written
        // in lower case.
        assertEquals(0, SkyNetwork.getInt(mResolver, "WIFI_HOTSPOT_FIRST_ENTRY"));
        assertNull(SkyNetwork.getString(mResolver, "change_return_popup_flag"));
    }

    /**
     * Builds a log entry with the given SSID and time; the other fields are fixed, and the error
     * type holds ERROR_DHCP as text.
     */
    private static SkyWifiLogInfo log(String ssid, long time) {
        SkyWifiLogInfo info = new SkyWifiLogInfo();
        info.mSSID = ssid;
        info.mTime = time;
        info.mKeyType = "WPA2";
        info.mMacAddress = "00:11:22:33:44:55";
        info.mErrorType = "" + SkyWifiLog.ERROR_DHCP;
        info.mErrorCode = "-3";
        return info;
    }

    @Test
    public void wifiLogsKeepTheNewestEntries() {
        HostProvider.register(SkyWifiLog.SUCCESS_AUTHORITY);
        HostProvider.register(SkyWifiLog.FAIL_AUTHORITY);
        // These add rows at times 1000, 2000 and 3000, ahead of the SSID-less row at 4000.
        for (int i = 1; i <= 3; i++) {
            SkyWifiLog.addSuccess(mContext, log("home" + i, 1000L * i));
        }
        SkyWifiLog.addSuccess(mContext, log(null, 4000));
        SkyWifiLog.addFail(mContext, log("cafe", 500));

        // The newest row has no SSID: it uses up one of the two places.
        List<SkyWifiLogInfo> newest = SkyWifiLog.getListWifiSuccessLog(mContext, 2);
        assertEquals(1, newest.size());
        assertEquals("home3", newest.get(0).mSSID);
        // Trimming four rows to two removes the two oldest by time, so the first row, id "1", is
        // gone.
        SkyWifiLog.removeOldSuccessItem(mContext, 2);
        assertEquals(2, SkyWifiLog.getSuccessCount(mContext));
        assertNull(SkyWifiLog.getSuccess(mContext, "1"));

        SkyWifiLogInfo fail = SkyWifiLog.getListWifiFailLog(mContext, 10).get(0);
        assertEquals("cafe", fail.mSSID);
        assertEquals("-3", fail.mErrorCode);
        // A limit of 0 empties the fail log.
        SkyWifiLog.removeOldFailItem(mContext, 0);
        assertEquals(0, SkyWifiLog.getFailCount(mContext));
    }

    @Test
    public void dhcpCacheIsKeyedByMacAddress() {
        HostProvider.register(SkyWifiDhcpLog.SUCCESS_AUTHORITY);
        SkyWifiDhcpLogInfo info = new SkyWifiDhcpLogInfo();
        info.mMacAddress = "aa:bb:cc:dd:ee:ff";
        // With nothing cached, the result is the text "null", not a null reference.
        assertEquals("null", SkyWifiDhcpLog.getCachedIpAddress(mContext, info));

        info.mIpAddress = "192.168.0.10";
        info.mTime = 100;
        SkyWifiDhcpLog.addOrUpdateSuccess(mContext, info);
        info.mIpAddress = "192.168.0.11";
        // The second write for the same MAC updates its row instead of adding one, so the count
        // stays 1 and the newer address is read.
        SkyWifiDhcpLog.addOrUpdateSuccess(mContext, info);
        assertEquals(1, SkyWifiDhcpLog.getSuccessCount(mContext));
        assertEquals("192.168.0.11", SkyWifiDhcpLog.getCachedIpAddress(mContext, info));

        SkyWifiDhcpLogInfo other = new SkyWifiDhcpLogInfo();
        other.mMacAddress = "11:22:33:44:55:66";
        other.mTime = 200;
        SkyWifiDhcpLog.addOrUpdateSuccess(mContext, other);
        // Of the rows at times 100 and 200, the one at 100 goes, which leaves row "2" with the
        // other MAC.
        SkyWifiDhcpLog.removeOldestSuccessItem(mContext);
        assertEquals(1, SkyWifiDhcpLog.getSuccessCount(mContext));
        assertEquals(other.mMacAddress, SkyWifiDhcpLog.getSuccess(mContext, "2").mMacAddress);
    }
}
