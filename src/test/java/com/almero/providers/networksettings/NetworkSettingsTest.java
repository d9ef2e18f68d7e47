/*
 * Checks the NetworkSettings helpers for the excluded access point list over a HostProvider. Names
 * are added, looked up, flagged, deleted one at a time and deleted all at once, and the row count
 * is read after each delete.
 */
package com.almero.providers.networksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.almero.stubs.HostProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {

    @Test
    public void excludedAccessPointsAreAddedFoundAndRemoved() {
        HostProvider.register(NetworkSettings.AUTHORITY);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = NetworkSettings.EXCLUDED_AP_LIST_CONTENT_URI;
        assertTrue(NetworkSettings.addAp(cr, uri, "office"));
        assertTrue(NetworkSettings.addAp(cr, uri, "cafe"));
        // An empty name is refused on add and finds no row, so findAp returns null instead of a
        // cursor.
        assertFalse(NetworkSettings.addAp(cr, uri, ""));
        assertNull(NetworkSettings.findAp(cr, uri, ""));

        // Setting the exclusion to 0 keeps the row and rewrites only its excluded column.
        NetworkSettings.setExclusion(cr, uri, "cafe", 0);
        try (Cursor c = NetworkSettings.findAp(cr, uri, "cafe")) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(NetworkSettings.COLUMN_IDX_EXCLUDED));
        }
        NetworkSettings.deleteAp(cr, uri, "office");
        assertEquals(1, NetworkSettings.getCount(cr, uri));
        NetworkSettings.deleteAll(cr, uri);
        assertEquals(0, NetworkSettings.getCount(cr, uri));
    }
}
