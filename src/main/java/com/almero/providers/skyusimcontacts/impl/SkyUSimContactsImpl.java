package com.almero.providers.skyusimcontacts.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.telephony.ISkyIccPhoneBook;
import com.almero.providers.skyusimcontacts.SkyUSimContacts;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the answers of the USIM phone book service ("skyusimphonebook"). An answer is three ints,
 * the record id, the number of records and the number of fields, followed by the payload as
 * KSC5601 text: empty when the request succeeded, else the error code in decimal (201 e-mail file
 * full, 202 additional number file full, 203 extension file full). The info requests
 * (FW_QMI_GET_PB_INFO_SKY, FW_QMI_GET_PB_NUM_RECS_SKY, FW_QMI_GET_FILE_INFO_SKY) are answered
 * with the number asked for in the record id.
 */
public class SkyUSimContactsImpl implements SkyUSimContacts {
    private static final String TAG = "SkyUSimContactsImpl";
    private static final Charset KSC5601 = Charset.forName("KSC5601");
    private static final int HEADER_SIZE = 12;

    private int mLoadState = USIM_LOAD_NONE;

    public SkyUSimContactsImpl() {
    }

    @Override
    public String getPayload(byte[] data) {
        return new String(data, HEADER_SIZE, data.length - HEADER_SIZE, KSC5601);
    }

    @Override
    public int getRecordId(byte[] data) {
        return ByteBuffer.wrap(data).getInt(0);
    }

    @Override
    public int getRecordsNumber(byte[] data) {
        return ByteBuffer.wrap(data).getInt(4);
    }

    @Override
    public int getFieldsNumber(byte[] data) {
        return ByteBuffer.wrap(data).getInt(8);
    }

    /** How many fields of a TYPE_* kind one record holds, or -1 without the service. */
    @Override
    public int getFieldCount(int type) {
        return askNumber(FW_QMI_GET_PB_INFO_SKY, type, 0);
    }

    /** The length in bytes of a PBM_*_INDEX field, or -1 without the service. */
    @Override
    public int getFieldLength(int type, int fileId) {
        return askNumber(FW_QMI_GET_FILE_INFO_SKY, type, fileId);
    }

    @Override
    public void setUSimLoadState(int state) {
        mLoadState = state;
    }

    @Override
    public int getUSimLoadState() {
        return mLoadState;
    }

    /**
     * The MAX_, USED_ or FREE_RECORD_COUNT of contacts (PBM_NUM_RECS_ADN) or groups
     * (PBM_NUM_RECS_ADN_GAS), or -1 without the service.
     */
    @Override
    public int getRecordCount(int type, int state) {
        return askNumber(FW_QMI_GET_PB_NUM_RECS_SKY, type, state);
    }

    @Deprecated
    @Override
    public int getPbrFieldLength(int id) {
        return getFieldLength(id, 0);
    }

    @Deprecated
    @Override
    public int getPbrDefNumFieldLength() {
        return getFieldLength(PBM_NUMBER_INDEX, 0);
    }

    /** The first column of the first row that the uri gives, or -1. */
    @Deprecated
    @Override
    public int getUSIMInfo(Context context, Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private int askNumber(int op, int arg1, int arg2) {
        try {
            ISkyIccPhoneBook iIccPb = ISkyIccPhoneBook.Stub.asInterface(ServiceManager.getService("skyusimphonebook"));
            if (iIccPb != null) {
                return getRecordId(iIccPb.fw_qmi_sky(op, 0, arg1, arg2, null));
            }
        } catch (RemoteException ex) {
            Log.d(TAG, ex.toString());
        }
        return -1;
    }
}
