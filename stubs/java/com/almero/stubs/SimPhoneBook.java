package com.almero.stubs;

/*
 * Stand-in for the USIM card behind the maker's phone book service "skyusimphonebook" (the SIM and
 * its telephony service are a device, not rebuilt here). It is no part of the project: it keeps the
 * card's contact and group records in memory and answers fw_qmi_sky in the form that
 * SkyUSimContactsImpl reads: record id, number of records, number of fields (three ints), then the
 * payload, empty on success or else the error code in decimal; a failed request names record -1.
 * It serves the requests that the jobs make: write (3) and delete (4) a record, add, modify and
 * delete a group (6), and a field's length (9); any other request fails. The card holds `records` contacts, `extras`
 * e-mails and as many additional numbers, `groups` groups, and no extension records, so a number
 * longer than 20 digits does not fit.
 */

import com.android.internal.telephony.ISkyIccPhoneBook;

import org.robolectric.shadows.ShadowServiceManager;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SimPhoneBook extends ISkyIccPhoneBook.Stub {
    private static final Charset KSC5601 = Charset.forName("KSC5601");
    private static final int NUMBER_LENGTH = 20;
    /** Field lengths in bytes by field index: name, number, additional number, group id, e-mail, group name. */
    private static final int[] FIELD_LENGTHS = {32, NUMBER_LENGTH, NUMBER_LENGTH, 1, 40, 16};
    private static final String PBM_ERROR = "17";

    private final int mRecords;
    private final int mExtras;
    private final int mGroups;
    /** Record id to its fields by index (0 name, 1 number, 2 additional number, 3 group id, 4 e-mail). */
    public final Map<Integer, Map<Integer, String>> contacts = new TreeMap<>();
    public final Map<Integer, String> groupNames = new TreeMap<>();

    public SimPhoneBook(int records, int extras, int groups) {
        mRecords = records;
        mExtras = extras;
        mGroups = groups;
    }

    /** Puts a card with this room in the phone, as the telephony service would register it. */
    public static SimPhoneBook register(int records, int extras, int groups) {
        SimPhoneBook sim = new SimPhoneBook(records, extras, groups);
        ShadowServiceManager.addBinderService("skyusimphonebook", ISkyIccPhoneBook.class, sim);
        return sim;
    }

    @Override
    public byte[] fw_qmi_sky(int op, int recordId, int arg1, int arg2, byte[] request) {
        switch (op) {
            case 3:
                return write(recordId, fields(request));
            case 4:
                return contacts.remove(recordId) != null ? answer(recordId, 0, "") : fail();
            case 6:
                return group(recordId, arg1, request == null ? null : new String(request, KSC5601));
            case 9:
                return arg1 == 5 && mGroups == 0 ? answer(0, 0, "") : answer(FIELD_LENGTHS[arg1], 0, "");
            default:
                return fail();
        }
    }

    private byte[] write(int recordId, Map<Integer, String> fields) {
        if (recordId == 0) {
            recordId = free(contacts, mRecords);
        }
        if (recordId <= 0 || (!contacts.containsKey(recordId) && recordId > mRecords)) {
            return fail();
        }
        if (fields.containsKey(4) && used(4, recordId) >= mExtras) {
            return answer(-1, 0, "201");
        }
        if (fields.containsKey(2) && used(2, recordId) >= mExtras) {
            return answer(-1, 0, "202");
        }
        for (int i = 1; i <= 2; i++) {
            if (fields.containsKey(i) && fields.get(i).length() > NUMBER_LENGTH) {
                return answer(-1, 0, "203");
            }
        }
        contacts.put(recordId, fields);
        return answer(recordId, fields.size(), "");
    }

    private byte[] group(int recordId, int subId, String name) {
        if (subId == 0) {
            recordId = free(groupNames, mGroups);
            if (recordId <= 0) {
                return fail();
            }
        } else if (!groupNames.containsKey(recordId)) {
            return fail();
        }
        if (subId == 2) {
            groupNames.remove(recordId);
        } else {
            groupNames.put(recordId, name);
        }
        return answer(recordId, 1, "");
    }

    /** The fields of a write request: each is its index (1 digit), its length (4 digits) and its bytes. */
    private static Map<Integer, String> fields(byte[] request) {
        Map<Integer, String> fields = new HashMap<>();
        for (int at = 0; at + 5 <= request.length; ) {
            int index = Integer.parseInt(new String(request, at, 1, KSC5601));
            int length = Integer.parseInt(new String(request, at + 1, 4, KSC5601));
            fields.put(index, new String(request, at + 5, length, KSC5601));
            at += 5 + length;
        }
        return fields;
    }

    private static int free(Map<Integer, ?> records, int size) {
        for (int id = 1; id <= size; id++) {
            if (!records.containsKey(id)) {
                return id;
            }
        }
        return -1;
    }

    /** How many records other than recordId hold the field. */
    private int used(int field, int recordId) {
        int count = 0;
        for (Map.Entry<Integer, Map<Integer, String>> e : contacts.entrySet()) {
            if (e.getKey() != recordId && e.getValue().containsKey(field)) {
                count++;
            }
        }
        return count;
    }

    private static byte[] fail() {
        return answer(-1, 0, PBM_ERROR);
    }

    private static byte[] answer(int recordId, int fields, String payload) {
        byte[] text = payload.getBytes(KSC5601);
        return ByteBuffer.allocate(12 + text.length).putInt(recordId).putInt(recordId > 0 ? 1 : 0)
                .putInt(fields).put(text).array();
    }
}
