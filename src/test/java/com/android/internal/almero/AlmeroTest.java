/*
 * Robolectric tests of two lookups: AlmeroDebug.getAppNameByPID searches ActivityManager's running
 * processes for a pid, and AlmeroVendor.RecentAppDeviceVal.toRecentAppDeviceVal maps a device name
 * to a model constant. ShadowRunningProcesses is installed for the whole class, and the first test
 * sets its process list.
 */
package com.android.internal.almero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.almero.stubs.ShadowRunningProcesses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRunningProcesses.class)
public class AlmeroTest {

    @Test
    public void appNameIsLookedUpByPid() {
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        // The only running process is "com.almero.app.today" with pid 1234, so pid 99 matches
        // nothing and the lookup gives null.
        shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.almero.app.today", 1234, null)));
        assertEquals("com.almero.app.today", AlmeroDebug.getAppNameByPID(1234));
        assertNull(AlmeroDebug.getAppNameByPID(99));
    }

    @Test
    public void deviceNamesMapToRecentAppModels() {
        // Lower-case "ef60s" maps to EF60S, and the unknown "ef59s" falls back to
        // RECENT_APP_UNIDENTIFIED_MODEL, the value RECENT_APP_DEVICE_NAME also holds in this
        // environment.
        assertEquals(AlmeroVendor.RecentAppDeviceVal.EF60S, AlmeroVendor.RecentAppDeviceVal.toRecentAppDeviceVal("ef60s"));
        assertEquals(AlmeroVendor.RECENT_APP_UNIDENTIFIED_MODEL, AlmeroVendor.RecentAppDeviceVal.toRecentAppDeviceVal("ef59s"));
        assertEquals(AlmeroVendor.RECENT_APP_UNIDENTIFIED_MODEL, AlmeroVendor.RECENT_APP_DEVICE_NAME);
    }
}
