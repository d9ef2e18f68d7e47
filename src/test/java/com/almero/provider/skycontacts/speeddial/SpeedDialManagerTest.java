/*
 * Exercises the speed-dial manager that SpeedDialManagerFactory returns, over a HostProvider for
 * the contacts authority. A slot holds the id of a phone data row, and reading the slot returns
 * that row's number and its raw contact. The test sets a slot, points it at another row, changes
 * that row's number and refreshes, then deletes the slot.
 */
package com.almero.provider.skycontacts.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.almero.provider.skycontacts.SpeedDialEntry;
import com.almero.stubs.HostProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialManagerTest {

    @Test
    public void slotPointsAtAPhoneRow() {
        HostProvider.register(ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues account = new ContentValues();
        account.put(RawContacts.ACCOUNT_NAME, "phone");
        // The raw contact needs only an account name here, and its id ties both phone rows to it.
        long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, account));
        long home = insertPhone(resolver, rawContactId, "0311234567");
        long mobile = insertPhone(resolver, rawContactId, "01012345678");

        // With this resolver the factory hands back the close-to-people implementation.
        SpeedDialManager manager = SpeedDialManager.SpeedDialManagerFactory.get(resolver);
        assertTrue(manager instanceof CloseToPeopleSpeedDialManagerImpl);
        assertNotNull(manager.insertSpeedDial(2, home));
        SpeedDialEntry entry = manager.getSpeedDial(2);
        assertEquals("0311234567", entry.getPhoneNumber());
        assertEquals(rawContactId, entry.getRawContactId());

        assertTrue(manager.updateSpeedDial(2, mobile));
        ContentValues number = new ContentValues();
        number.put(Phone.NUMBER, "01087654321");
        resolver.update(ContentUris.withAppendedId(Data.CONTENT_URI, mobile), number, null, null);
        // The refresh takes the set of changed data row ids as a mutable HashSet, and after it the
        // slot reports the row's new number.
        manager.refreshSpeedDialData(new HashSet<>(Set.of(mobile)));
        entry = manager.getSpeedDial(2);
        assertEquals(mobile, entry.getDataId());
        assertEquals("01087654321", entry.getPhoneNumber());

        assertTrue(manager.deleteSpeedDial(2));
        assertNull(manager.getSpeedDial(2));
        // Deleting a slot that is already empty returns false, and slot 100, which was never set,
        // reads as null.
        assertFalse(manager.deleteSpeedDial(2));
        assertNull(manager.getSpeedDial(100));
    }

    /**
     * Adds a phone data row to the raw contact and returns its data id, which is the value a slot
     * stores.
     */
    private static long insertPhone(ContentResolver resolver, long rawContactId, String number) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        return ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values));
    }
}
