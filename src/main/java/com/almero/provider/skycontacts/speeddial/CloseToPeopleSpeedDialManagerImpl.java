/*
 * Stores speed dials as rows of the SkyImportantContacts table, keyed by the speed_dial column.
 * After the base class checks the arguments, each write is a single resolver call filtered by that
 * column. A read maps the first matching row into a SpeedDialEntryImpl. Unlike the legacy manager,
 * this one never reads the phone data row itself: the raw contact id and number come from whatever
 * the provider returns for the row, and refreshing does nothing.
 */
package com.almero.provider.skycontacts.speeddial;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.almero.provider.skycontacts.SkyContacts;
import com.almero.provider.skycontacts.SpeedDialEntry;
import com.almero.provider.skycontacts.impl.SpeedDialEntryImpl;

import java.util.HashSet;

public class CloseToPeopleSpeedDialManagerImpl extends BaseSpeedDialManager {
    /**
     * The column order must match the index constants below, because getSpeedDial reads columns by
     * position.
     */
    private static final String[] PROJECTION = new String[] {
        "speed_dial",
        "data_id",
        "raw_contact_id",
        "phone_number"
    };

    private static final int SPEED_DIAL = 0;
    private static final int DATA_ID = 1;
    private static final int RAW_CONTACT_ID = 2;
    private static final int PHONE_NUMBER = 3;

    public CloseToPeopleSpeedDialManagerImpl(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public Uri insertSpeedDial(int speedDial, long dataId) {
        Uri insertId = null;

        if (isValidParam(speedDial, dataId)) {
            ContentValues values= new ContentValues();

            values.put("speed_dial", speedDial);
            // The data id is stored as an int, so only its low 32 bits are written.
            values.put("data_id", (int)dataId);

            // Returns the URI the provider gives for the new row, or null when the arguments fail
            // the check.
            insertId = mResolver.insert(SkyContacts.SkyImportantContacts.CONTENT_URI, values);
        }

        return insertId;
    }

    @Override
    public boolean updateSpeedDial(int speedDial, long dataId) {
        boolean isUpdate = false;

        if (isValidParam(speedDial, dataId)) {
            ContentValues values= new ContentValues();
            values.put("data_id", (int)dataId);

            // The slot is concatenated into the selection; it is a checked int from 1 to 99, so
            // slot 5 gives "speed_dial=5". Only data_id is rewritten, and success means at least
            // one row matched.
            int count = mResolver.update(SkyContacts.SkyImportantContacts.CONTENT_URI, values,
                    "speed_dial=" + speedDial, null);

            if (count > 0) {
                isUpdate = true;
            }
        }

        return isUpdate;
    }

    @Override
    public boolean deleteSpeedDial(int speedDial) {
        boolean isDelete = false;

        if (isValidParam(speedDial)) {
            // Removes every row with that slot and reports true if at least one was deleted.
            int count = mResolver.delete(SkyContacts.SkyImportantContacts.CONTENT_URI,
                    "speed_dial=" + speedDial, null);

            if (count > 0) {
                isDelete = true;
            }
        }

        return isDelete;
    }

    @Override
    public SpeedDialEntry getSpeedDial(int speedDial) {
        Cursor cr = null;
        SpeedDialEntry speedDialData = null;

        if (isValidParam(speedDial)) {
            try {
                cr = mResolver.query(SkyContacts.SkyImportantContacts.CONTENT_URI, PROJECTION,
                        "speed_dial=" + speedDial, null, null);

                // If several rows share the slot, only the first is used. A null phone number
                // becomes an empty string.
                if (cr != null && cr.getCount() > 0 && cr.moveToFirst()) {
                    int speedDialVal = cr.getInt(SPEED_DIAL);
                    String phoneNumber = (cr.getString(PHONE_NUMBER) != null) ? cr
                            .getString(PHONE_NUMBER) : "";
                    int dataId = (Integer.valueOf(cr.getInt(DATA_ID)) != null) ? cr.getInt(DATA_ID)
                            : 0;
                    int rawContactId = (Integer.valueOf(cr.getInt(RAW_CONTACT_ID)) != null) ? cr
                            .getInt(RAW_CONTACT_ID) : 0;

                    speedDialData = new SpeedDialEntryImpl(speedDialVal, phoneNumber);
                    speedDialData.setRawContactId(rawContactId);
                    speedDialData.setDataId(dataId);
                }
            } finally {
                // Closing in finally releases the cursor even when a column read throws.
                if (cr != null) {
                    cr.close();
                }
            }
        }

        // Null when the slot is out of range or has no row.
        return speedDialData;
    }

    /**
     * No copies of phone data are kept in this table, so there is nothing to resync when phone
     * rows change.
     */
    @Override
    public void refreshSpeedDialData(HashSet<Long> sDialPhoneNumID) {
        // nothing to do
    }
}
