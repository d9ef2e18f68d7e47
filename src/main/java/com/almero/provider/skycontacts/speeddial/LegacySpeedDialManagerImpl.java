/*
 * Keeps speed dials in the SkyContacts SpeedDial table, where each row stores the slot value, a
 * raw contact id, a phone data id and a copy of the number. Each write first looks up the slot
 * through VALUE_URI with the slot appended. It then reads the phone data row from the contacts
 * provider to get the raw contact id and the separator-stripped number. Only after that does it
 * insert, or update or delete by the slot row's _id. Reads cross-check the stored number against
 * the current phone row. refreshSpeedDialData brings stored copies up to date by mapping each
 * changed phone id back to its slot and rerunning the update path.
 */
package com.almero.provider.skycontacts.speeddial;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.almero.provider.skycontacts.SkyContacts;
import com.almero.provider.skycontacts.SpeedDialEntry;
import com.almero.provider.skycontacts.impl.SpeedDialEntryImpl;

import java.util.HashSet;
import java.util.Iterator;

public class LegacySpeedDialManagerImpl extends BaseSpeedDialManager {

    /**
     * Positions in SPEED_DIAL_PROJECTION; they must follow its order.
     */
    private static final int SDIAL_ID_COLUMN = 0;
    private static final int SDIAL_RAWCONTACT_ID_COLUMN = 1;
    private static final int SDIAL_DATA_ID_COLUMN = 2;
    private static final int SDIAL_PHONE_NUM_COLUMN = 3;

    /**
     * Positions in PHONES_PROJECTION, in the same order.
     */
    private static final int PHONES_RAW_CONTACT_COLUMN = 0;
    private static final int PHONES_NUMBER_COLUMN = 1;

    private static final String[] PHONES_PROJECTION = {
        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.NUMBER};

    private static final String[] SPEED_DIAL_PROJECTION = {
        "_id",
        "rawcontact_id",
        "data_id",
        "number"};

    public LegacySpeedDialManagerImpl(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public Uri insertSpeedDial(int speedDial, long dataId) {
        Uri insertId = null;

        if (isValidParam(speedDial, dataId)) {
            // Appending the slot to VALUE_URI selects the row that holds that slot value; for
            // example, slot 7 becomes VALUE_URI/7.
            Uri uri = ContentUris.withAppendedId(SkyContacts.SpeedDial.VALUE_URI, speedDial);
            Cursor cursor = null;

            try {
                cursor = mResolver.query(uri, SPEED_DIAL_PROJECTION,
                        null, null, null);

                // An occupied slot aborts the insert with null, so the caller must update or
                // delete that slot instead. The finally block still closes the cursor on this
                // early return.
                if (cursor != null && cursor.moveToFirst()) {
                    Log.e(TAG, "Speed dial value " + speedDial + " is used, update speed dial or delete first");

                    return null;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Reads the phone data row by its id to copy its raw contact id and number into the
            // speed dial row.
            Uri phoneUri = ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, dataId);
            String phoneNumber = null;
            long rawContactId = 0;
            cursor = null;
            try {
                cursor = mResolver.query(phoneUri, PHONES_PROJECTION,
                        null, null, null);

                // If the phone query returns null, there is no early return, but rawContactId
                // stays 0, so the insert below is skipped and null is returned.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        rawContactId = cursor.getLong(PHONES_RAW_CONTACT_COLUMN);
                        // Separators are stripped before the number is stored; for example,
                        // "555-0100" becomes "5550100".
                        phoneNumber = PhoneNumberUtils.stripSeparators(cursor.getString(PHONES_NUMBER_COLUMN));

                        boolean isEmpty = TextUtils.isEmpty(phoneNumber);
                        // A phone row with no usable number yields null without inserting
                        // anything.
                        if (isEmpty) {
                            return null;
                        }
                    }
                    else {
                        Log.e(TAG, "No vaild phone information");
                        return null;
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // A raw contact id of 0 means no phone row was read, so nothing is written.
            if (rawContactId != 0) {
                ContentValues values = new ContentValues();

                values.put("value", speedDial);
                values.put("rawcontact_id", rawContactId);
                values.put("data_id", dataId);
                values.put("number", phoneNumber);

                insertId = mResolver.insert(SkyContacts.SpeedDial.CONTENT_URI, values);
            }
        }

        return insertId;
    }

    /**
     * Requires the slot to exist already. It gathers the slot row's _id and the phone row's raw
     * contact id and number, then rewrites all four columns on that _id. It returns false for an
     * empty slot, a missing or numberless phone row, or an update that matched no rows.
     */
    @Override
    public boolean updateSpeedDial(int speedDial, long dataId) {
        boolean isUpdate = false;
        int speedDialId = 0;
        int rawContactId = 0;
        String phoneNumber = null;

        if (isValidParam(speedDial, dataId)) {
            Uri uri = ContentUris.withAppendedId(SkyContacts.SpeedDial.VALUE_URI, speedDial);
            Cursor cursor = null;

            try {
                cursor = mResolver.query(uri, SPEED_DIAL_PROJECTION,
                        null, null, null);

                // A null cursor leaves speedDialId at 0, which skips the update further down.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        speedDialId = cursor.getInt(SDIAL_ID_COLUMN);
                    }
                    else {
                        Log.e(TAG, "Speed dial value " + speedDial + " is empty, use insertSpeedDial");
                        return false;
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            Uri phoneUri = ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, dataId);
            cursor = null;
            try {
                cursor = mResolver.query(phoneUri, PHONES_PROJECTION,
                        null, null, null);

                // As in insert, a null phone cursor leaves rawContactId at 0, so nothing is
                // updated.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        rawContactId = cursor.getInt(PHONES_RAW_CONTACT_COLUMN);
                        phoneNumber = PhoneNumberUtils.stripSeparators(cursor.getString(PHONES_NUMBER_COLUMN));

                        boolean isEmpty = TextUtils.isEmpty(phoneNumber);
                        if (isEmpty) {
                            return false;
                        }
                    }
                    else {
                        Log.e(TAG, "No vaild phone information");
                        return false;
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Both lookups must have read a row; a 0 in either id means that row was never read.
            if (rawContactId != 0 && speedDialId != 0) {
                ContentValues values = new ContentValues();

                values.put("value", speedDial);
                values.put("rawcontact_id", rawContactId);
                values.put("data_id", dataId);
                values.put("number", phoneNumber);

                // The update targets the slot row's _id rather than its value, so only the row
                // found above changes.
                Uri speedDialuri = ContentUris.withAppendedId(SkyContacts.SpeedDial.CONTENT_URI, speedDialId);

                int count = mResolver.update(speedDialuri, values, null, null);

                if (count > 0) {
                    isUpdate = true;
                }
            }
        }

        return isUpdate;
    }

    /**
     * Resolves the slot to its row _id through VALUE_URI, then deletes that single row. An empty
     * slot logs and returns false.
     */
    @Override
    public boolean deleteSpeedDial(int speedDial) {
        boolean isDelete = false;
        int speedDialId = 0;

        if (isValidParam(speedDial)) {
            Uri uri = ContentUris.withAppendedId(SkyContacts.SpeedDial.VALUE_URI, speedDial);
            Cursor cursor = null;

            try {
                cursor = mResolver.query(uri, SPEED_DIAL_PROJECTION,
                        null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        speedDialId = cursor.getInt(SDIAL_ID_COLUMN);
                    }
                    else {
                        Log.e(TAG, "Speed dial value " + speedDial + " is empty");
                        return false;
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // speedDialId stays 0 when the slot query returned a null cursor; in that case nothing
            // is deleted.
            if (speedDialId != 0) {
                Uri speedDialUri = ContentUris.withAppendedId(SkyContacts.SpeedDial.CONTENT_URI, speedDialId);
                int count = mResolver.delete(speedDialUri, null, null);

                if (count > 0) {
                    isDelete = true;
                }
            }
        }

        return isDelete;
    }

    /**
     * Returns an entry only when the slot row exists and the phone row it points at still has a
     * matching number. Otherwise it returns null, so a slot whose phone was edited or removed
     * reads as empty.
     */
    @Override
    public SpeedDialEntry getSpeedDial(int speedDial) {
        SpeedDialEntry speedDialData = null;

        if (isValidParam(speedDial)) {
            SpeedDialEntry tmpSpeedDialData = null;

            Uri uri = ContentUris.withAppendedId(SkyContacts.SpeedDial.VALUE_URI, speedDial);
            Cursor speedDialCursor = mResolver.query(uri, SPEED_DIAL_PROJECTION,
                    null, null, null);

            long dataId = 0;

            if (speedDialCursor != null) {
                try {
                    if (speedDialCursor.moveToFirst()) {
                        dataId = speedDialCursor.getLong(SDIAL_DATA_ID_COLUMN);
                        String phoneNumber = speedDialCursor.getString(SDIAL_PHONE_NUM_COLUMN);
                        Uri phoneUri = ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, dataId);

                        Cursor phonesCursor = mResolver.query(phoneUri, new String[]{
                                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

                        if (phonesCursor != null) {
                            try {
                                // PhoneNumberUtils.compare, with strict set to true, matches the
                                // current phone number against the stored copy. A mismatch, or a
                                // missing phone row, leaves the result null. The entry is built
                                // with the stored number, not the current one.
                                if (phonesCursor.moveToFirst() && PhoneNumberUtils.compare(phonesCursor.getString(0), phoneNumber, true)) {
                                    tmpSpeedDialData = new SpeedDialEntryImpl(speedDial, phoneNumber);

                                    tmpSpeedDialData.setRawContactId(speedDialCursor.getInt(SDIAL_RAWCONTACT_ID_COLUMN));
                                    tmpSpeedDialData.setDataId(dataId);
                                }
                            } finally {
                                // Both cursors are closed in finally blocks, the inner one before
                                // the outer, even if a read throws.
                                phonesCursor.close();
                            }
                        }
                    }
                    else {
                        Log.e(TAG, "Speed dial value " + speedDial + " is empty");
                    }
                } finally {
                    speedDialCursor.close();
                }
            }

            speedDialData = tmpSpeedDialData;
        }

        return speedDialData;
    }

    /**
     * For each changed phone data id, finds the slot that points at it and reruns updateSpeedDial.
     * That reread of the phone row refreshes the stored raw contact id and number. Ids that no
     * slot points at are skipped.
     */
    @Override
    public void refreshSpeedDialData(HashSet<Long> sDialPhoneNumID) {
        if (sDialPhoneNumID.size() > 0) {
            for (Iterator<Long> iter = sDialPhoneNumID.iterator(); iter.hasNext(); ) {
                long dataId = iter.next();
                // A result of 0 means no slot refers to this id, since valid slots start at 1.
                int sDialValue = getSpeedDialValue(dataId);
                if (sDialValue > 0) {
                    updateSpeedDial(sDialValue, dataId);
                }
            }
        }
    }

    /**
     * Scans the whole SpeedDial table instead of filtering in the query, comparing each row's
     * data_id with the given id. Returns 0 when nothing matches or the query returns a null
     * cursor.
     */
    private int getSpeedDialValue(long phoneNumberID) {
        int ret = 0;
        Cursor cursor = mResolver.query(SkyContacts.SpeedDial.CONTENT_URI, new String[] {
                "value",
                "data_id"
            }, null, null, null);

        if (cursor != null) {
            try {
                // first speed dial entry that points at the given phone data row
                while (cursor.moveToNext()) {
                    // Column 1 is data_id and column 0 is value, following the projection order
                    // just above.
                    long phoneNumId = cursor.getLong(1);
                    if (phoneNumberID == phoneNumId) {
                        ret = cursor.getInt(0);
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return ret;
    }
}
