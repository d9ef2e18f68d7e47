/*
 * Robolectric tests for three helpers: Util_SkyOracle, which reads and writes keyed values through
 * a provider registered under the oracle authority and falls back to a "persist.sys.sso." system
 * property; Util_Reflection, which calls a static method given its class name, method name,
 * parameter types and arguments; and Util's package-context lookup and log switch. The first two
 * tests register HostProvider for each authority they read, so the values live in that provider's
 * in-memory SQLite database.
 */
package com.almero.util.skysettings;

import static com.almero.providers.skysettings.SkySettingsTest.hostRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemProperties;

import com.almero.providers.skysettings.SKYSounds;
import com.almero.providers.skysettings.SKYSystem;
import com.almero.stubs.HostProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UtilSkySettingsTest {
    /**
     * The Robolectric application, used as the context for every call below; its content resolver
     * reaches the registered providers.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void oracleFallsBackToThePropertyThenKeepsTheLastValue() {
        // Before this call the oracle authority resolves to no provider, so Util_SkyOracle would
        // have nowhere to read or store rows.
        HostProvider.register("com.almero.apps.SkySetting.SkySettingsOracle");
        ShadowSystemProperties.override("persist.sys.sso.SimpleHome", "1");
        assertEquals("1", Util_SkyOracle.getValue(mContext, "SimpleHome", "0"));
        // The property is cleared but the read still gives "1", not the default "0", so the value
        // found on the first read was kept where later reads see it.
        ShadowSystemProperties.override("persist.sys.sso.SimpleHome", "");
        assertEquals("1", Util_SkyOracle.getValue(mContext, "SimpleHome", "0"));

        // The stored "1" is replaced: the next read gives "0" even though its default is "1", so a
        // stored value wins over the default.
        Util_SkyOracle.setValue(mContext, "SimpleHome", "0");
        assertEquals("0", Util_SkyOracle.getValue(mContext, "SimpleHome", "1"));
        // A key with neither a row nor a property gives the default, which is stored.
        assertEquals("KT", Util_SkyOracle.getValue(mContext, "Operator", "KT"));
        // The default changes to "SKT" but "KT" comes back, because the first read stored its
        // default.
        assertEquals("KT", Util_SkyOracle.getValue(mContext, "Operator", "SKT"));
        // A null default stays null when it is read again.
        assertNull(Util_SkyOracle.getValue(mContext, "Carrier", null));
        assertNull(Util_SkyOracle.getValue(mContext, "Carrier", null));
    }

    @Test
    public void reflectionCallsAStaticMethodByName() {
        // Only the oracle provider is needed here; "Sdif_ModelName" has no row or property set in
        // this test, so getValue returns the passed default "EF63S".
        HostProvider.register("com.almero.apps.SkySetting.SkySettingsOracle");
        // The Class array selects the method by its parameter types (Context, String, String), and
        // the Object array supplies the call's arguments in the same order.
        Object value = Util_Reflection.invokeMethod(mContext, Util_SkyOracle.class.getName(), "getValue",
                new Class[] {Context.class, String.class, String.class}, new Object[] {mContext, "Sdif_ModelName", "EF63S"});
        assertEquals("EF63S", value);
        // Two classes' same-named method: each call runs the method of the class asked for.
        HostProvider.register(SKYSystem.AUTHORITY);
        HostProvider.register(SKYSounds.AUTHORITY);
        // Each provider gets one row with a different value, "ko" and "4", so a call reaching the
        // wrong class would show up as a mismatch.
        hostRow(SKYSystem.CONTENT_URI, SKYSystem.KEY_SYSTEM_LOCALE, "ko");
        hostRow(SKYSounds.CONTENT_URI, SKYSounds.RINGTONE_VIDEO_URI, "4");
        // Both getString methods share this (ContentResolver, String) signature, so only the class
        // name decides which one runs.
        Class[] signer = {ContentResolver.class, String.class};
        assertEquals("ko", Util_Reflection.invokeMethod(mContext, SKYSystem.class.getName(), "getString", signer,
                new Object[] {mContext.getContentResolver(), SKYSystem.KEY_SYSTEM_LOCALE}));
        assertEquals("4", Util_Reflection.invokeMethod(mContext, SKYSounds.class.getName(), "getString", signer,
                new Object[] {mContext.getContentResolver(), SKYSounds.RINGTONE_VIDEO_URI}));
        // A class neither this app nor an installed package holds.
        assertNull(Util_Reflection.invokeMethod(mContext, "com.example.absent.Missing", "getValue",
                new Class[0], new Object[0]));
    }

    @Test
    public void packageContextsAreCachedAndTheLogSwitchPersists() {
        // assertSame checks identity, so the second lookup for the same package must return the
        // very context the first one produced.
        Context own = Util.getPackageContext(mContext, mContext.getPackageName());
        assertSame(own, Util.createPackageContext(mContext, mContext.getPackageName(), 0));
        // The settings framework's resource package is not installed here.
        assertNull(Util.getPackageContext(mContext, Util.SSFRPackageName));
        // The switch is written as the string "true" under the same "persist.sys.sso." prefix the
        // oracle reads.
        Util.setLogOn(true);
        assertEquals("true", SystemProperties.get("persist.sys.sso.LogView"));
    }
}
