/*
 * One Robolectric test of Util.setDeviceName: it returns true whether or not the default Bluetooth
 * adapter is enabled, but renames the adapter only when it is enabled, and in that case also
 * stores the new name under the oracle's "Sdif_ModelName" key.
 */
package com.almero.util.skysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.almero.stubs.HostProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void setDeviceNameRenamesTheEnabledAdapterOnly() {
        HostProvider.register("com.almero.apps.SkySetting.SkySettingsOracle");
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A known starting name makes a skipped rename visible.
        adapter.setName("before");

        assertTrue(Util.setDeviceName(context, "off", "test"));
        assertEquals("before", adapter.getName());

        // Enabling the adapter through its shadow is what lets the next call rename it.
        shadowOf(adapter).setEnabled(true);
        assertTrue(Util.setDeviceName(context, "Phone", "test"));
        assertEquals("Phone", adapter.getName());
        // Reading with a null default shows that the name came from storage and not from a
        // default.
        assertEquals("Phone", Util_SkyOracle.getValue(context, "Sdif_ModelName", null));
    }
}
