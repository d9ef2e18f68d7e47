package com.almero.stubs.start;

/*
 * The README example of the USIM phone book and speed dial libraries: `mvn -q test -Dtest=UsimExample`.
 * It plays the host's part (the contacts provider is a HostProvider stand-in, the SIM card behind
 * "skyusimphonebook" is SimPhoneBook), makes the calls that the maker's contacts and dialer apps
 * make, and prints what it stored and read back.
 */

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.almero.provider.skycontacts.SpeedDialEntry;
import com.almero.provider.skycontacts.USIMContactEntry;
import com.almero.provider.skycontacts.USIMContactManageHelper;
import com.almero.provider.skycontacts.USIMGroupEntry;
import com.almero.provider.skycontacts.impl.USIMContactEntryImpl;
import com.almero.provider.skycontacts.impl.USIMContactManageHelperImpl;
import com.almero.provider.skycontacts.impl.USIMGroupEntryImpl;
import com.almero.provider.skycontacts.speeddial.SpeedDialManager;
import com.almero.stubs.HostProvider;
import com.almero.stubs.SimPhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UsimExample {

    @Test
    public void run() {
        HostProvider.register(ContactsContract.AUTHORITY);
        SimPhoneBook sim = SimPhoneBook.register(10, 5, 5);
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        USIMContactManageHelper helper = new USIMContactManageHelperImpl(context);

        Uri groupUri = helper.insertUSIMGroup(new USIMGroupEntryImpl(0, "Family"));
        int groupId = (int) ContentUris.parseId(groupUri);
        System.out.println("group inserted: " + groupUri + ", SIM groups " + sim.groupNames);
        helper.updateUSIMGroup(new USIMGroupEntryImpl(groupId, "Friends"));
        print("group read back", helper.getUSIMGroup(groupId));
        print("default group", helper.getUSIMGroup(0));

        USIMContactEntry entry = new USIMContactEntryImpl(0, "Kim Minji");
        entry.addPhoneNumber("01012345678");
        entry.addPhoneNumber("0311234567");
        entry.addGroupID(Integer.toString(groupId));
        entry.setEmail("minji@example.com");
        Uri rawContact = helper.insertUSIMContact(entry);
        System.out.println("contact inserted: " + rawContact + ", SIM records " + sim.contacts);
        int contactId;
        try (Cursor c = resolver.query(rawContact, new String[] {RawContacts.CONTACT_ID}, null, null, null)) {
            c.moveToFirst();
            contactId = c.getInt(0);
        }
        print("contact read back", helper.getUSIMContact(contactId));
        USIMContactEntry changed = new USIMContactEntryImpl(contactId, "Kim Minji");
        changed.addPhoneNumber("01099998888");
        System.out.println("contact updated: " + helper.updateUSIMContact(changed) + ", SIM records " + sim.contacts);
        print("contact read back", helper.getUSIMContact(contactId));

        SpeedDialManager speedDial = SpeedDialManager.SpeedDialManagerFactory.get(resolver);
        long phone = phoneRow(resolver, contactId);
        System.out.println("speed dial 2 inserted: " + speedDial.insertSpeedDial(2, phone)
                + " (" + speedDial.getClass().getSimpleName() + ")");
        HashSet<Long> phones = new HashSet<Long>();
        phones.add(phone);
        speedDial.refreshSpeedDialData(phones);
        SpeedDialEntry slot = speedDial.getSpeedDial(2);
        System.out.println("speed dial 2 read back: " + slot.getPhoneNumber() + ", data " + slot.getDataId()
                + ", raw contact " + slot.getRawContactId());
        System.out.println("speed dial 2 deleted: " + speedDial.deleteSpeedDial(2) + ", read back " + speedDial.getSpeedDial(2));

        System.out.println("contact deleted: " + helper.deleteUSIMContact(contactId) + ", SIM records " + sim.contacts);
        System.out.println("group deleted: " + helper.deleteUSIMGroup(groupId) + ", SIM groups " + sim.groupNames);
    }

    private static long phoneRow(ContentResolver resolver, int contactId) {
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] {Data._ID},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[] {Integer.toString(contactId), Phone.CONTENT_ITEM_TYPE}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static void print(String what, USIMGroupEntry group) {
        System.out.println(what + ": " + group.getId() + " " + group.getName());
    }

    private static void print(String what, USIMContactEntry contact) {
        System.out.println(what + ": " + contact.getId() + " " + contact.getName() + ", phones " + contact.getPhoneList()
                + ", groups " + contact.getGroupList() + ", e-mail " + contact.getEmail());
    }
}
