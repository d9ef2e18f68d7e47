/*
 * Drives USIMContactManageHelperImpl against a SimPhoneBook registered as the card's phonebook
 * service and a HostProvider for the contacts authority. Each contact or group write is checked
 * twice: on the card, through the SimPhoneBook's contacts and groupNames maps, and in its mirror
 * row in the contacts tables. The helper addresses contacts by contact id and groups by group row
 * id. One test re-registers the phonebook service so that it answers updates with another record's
 * id.
 */
package com.almero.provider.skycontacts.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.almero.provider.skycontacts.USIMContactEntry;
import com.almero.provider.skycontacts.USIMContactManageHelper;
import com.almero.provider.skycontacts.USIMGroupEntry;
import com.almero.stubs.HostProvider;
import com.almero.stubs.SimPhoneBook;
import com.android.internal.telephony.ISkyIccPhoneBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class USIMContactManageHelperImplTest {
    private SimPhoneBook mSim;
    private ContentResolver mResolver;
    private USIMContactManageHelper mHelper;

    /**
     * Runs before each test: it registers the contacts provider and the card, then builds the
     * helper on the application context. The tests rely on this card holding one contact and one
     * group.
     */
    @Before
    public void setUp() {
        HostProvider.register(ContactsContract.AUTHORITY);
        mSim = SimPhoneBook.register(1, 1, 1);
        Context context = RuntimeEnvironment.getApplication();
        mResolver = context.getContentResolver();
        mHelper = new USIMContactManageHelperImpl(context);
    }

    @Test
    public void contactIsWrittenToTheSimAndMirroredIntoContacts() {
        // Id 0 is used for a new entry, and the insert returns the URI of the mirrored raw
        // contact.
        USIMContactEntry entry = new USIMContactEntryImpl(0, "Kim");
        entry.addPhoneNumber("01012345678");
        entry.addPhoneNumber("0311234567");
        Uri rawContact = mHelper.insertUSIMContact(entry);

        // The SimPhoneBook keys records by card index, and record 1's list holds the name at
        // position 0.
        assertEquals("Kim", mSim.contacts.get(1).get(0));
        int contactId;
        try (Cursor c = mResolver.query(rawContact, new String[] {RawContacts.CONTACT_ID, RawContacts.ACCOUNT_NAME,
                RawContacts.ACCOUNT_TYPE, RawContacts.SYNC1}, null, null, null)) {
            c.moveToFirst();
            contactId = c.getInt(0);
            // The mirror row sits in the SIM account, and SYNC1 carries "1", the same key the
            // SimPhoneBook stored the record under.
            assertEquals(List.of("USIM", "com.android.contacts.sim", "1"), List.of(c.getString(1), c.getString(2), c.getString(3)));
        }
        // Reads go by the contact id taken from the raw contact, not by the raw contact URI, and
        // return the numbers in the order they were added.
        USIMContactEntry read = mHelper.getUSIMContact(contactId);
        assertEquals("Kim", read.getName());
        assertEquals(List.of("01012345678", "0311234567"), read.getPhoneList());

        // Passing the existing contact id makes this an update of the same card record, and its
        // two numbers are replaced by one.
        USIMContactEntry changed = new USIMContactEntryImpl(contactId, "Lee");
        changed.addPhoneNumber("01099998888");
        assertTrue(mHelper.updateUSIMContact(changed));
        assertEquals("01099998888", mSim.contacts.get(1).get(1));
        read = mHelper.getUSIMContact(contactId);
        assertEquals("Lee", read.getName());
        assertEquals(List.of("01099998888"), read.getPhoneList());

        // The card holds one record: a second contact fails on the SIM and is not mirrored.
        assertNull(mHelper.insertUSIMContact(new USIMContactEntryImpl(0, "Park")));

        // The delete clears both the card record and the mirror, after which the contact id reads
        // as null.
        assertTrue(mHelper.deleteUSIMContact(contactId));
        assertTrue(mSim.contacts.isEmpty());
        assertNull(mHelper.getUSIMContact(contactId));
    }

    @Test
    public void anUpdateTheCardAnswersWithAnotherRecordFails() {
        USIMContactEntry entry = new USIMContactEntryImpl(0, "Kim");
        entry.addPhoneNumber("01012345678");
        int contactId;
        try (Cursor c = mResolver.query(mHelper.insertUSIMContact(entry), new String[] {RawContacts.CONTACT_ID},
                null, null, null)) {
            c.moveToFirst();
            contactId = c.getInt(0);
        }
        // Each write to a stored record comes back without an error code but with the next record's id.
        ShadowServiceManager.addBinderService("skyusimphonebook", ISkyIccPhoneBook.class, new SimPhoneBook(2, 1, 1) {
            @Override
            public byte[] fw_qmi_sky(int op, int recordId, int arg1, int arg2, byte[] request) {
                // Only calls with op 3 and a nonzero record id are answered here, with a 12-byte
                // buffer of three ints; for record 1 these are 2, 1 and 0. Every other call goes
                // to the SimPhoneBook itself.
                return op == 3 && recordId != 0 ? ByteBuffer.allocate(12).putInt(recordId + 1).putInt(1).putInt(0).array()
                        : super.fw_qmi_sky(op, recordId, arg1, arg2, request);
            }
        });

        USIMContactEntry changed = new USIMContactEntryImpl(contactId, "Lee");
        changed.addPhoneNumber("01099998888");
        // The update reports failure and the mirrored name stays "Kim", so a rejected card write
        // leaves the contacts tables as they were.
        assertFalse(mHelper.updateUSIMContact(changed));
        assertEquals("Kim", mHelper.getUSIMContact(contactId).getName());
    }

    @Test
    public void groupIsWrittenToTheSimAndMirroredIntoGroups() {
        // The URI returned by insertUSIMGroup ends in the group row id that the later calls take.
        int groupId = (int) ContentUris.parseId(mHelper.insertUSIMGroup(new USIMGroupEntryImpl(0, "Family")));
        assertEquals("Family", mSim.groupNames.get(1));

        assertTrue(mHelper.updateUSIMGroup(new USIMGroupEntryImpl(groupId, "Friends")));
        assertEquals("Friends", mSim.groupNames.get(1));
        assertEquals("Friends", mHelper.getUSIMGroup(groupId).getName());
        // Id 0 reads back as the built-in default group, although no such group was written to the
        // card.
        USIMGroupEntry defaultGroup = mHelper.getUSIMGroup(0);
        assertEquals("Default group", defaultGroup.getName());

        // The card holds one group.
        assertNull(mHelper.insertUSIMGroup(new USIMGroupEntryImpl(0, "Work")));

        assertTrue(mHelper.deleteUSIMGroup(groupId));
        assertTrue(mSim.groupNames.isEmpty());
        assertNull(mHelper.getUSIMGroup(groupId));
        assertFalse(mHelper.deleteUSIMGroup(groupId));
    }
}
