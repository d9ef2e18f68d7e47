/*
 * Declares, without implementing, operations that subclasses must provide for a phone book store
 * addressed by integer index: encoding an Integer-keyed string map into a ByteBuffer, trimming or
 * re-encoding strings, and updating or deleting contacts and groups, along with shared status,
 * field-index and group-operation constants.
 */
package com.almero.provider.skycontacts;

import android.content.ContentValues;
import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Map;

public abstract class SkyPBMSynchronizer {
    /**
     * Integer status codes, with success as zero and error as a separate nonzero value.
     */
    public final static int PBM_ERROR = 0x00000011;
    public final static int PBM_SUCCESS = 0x00000000;

    /**
     * Five distinct Integer field indices, 0 through 4, matching the Integer key type of the map
     * taken by usimToByteBuffer.
     */
    public final static int PBM_NAME_INDEX = 0;
    public final static int PBM_NUMBER_INDEX = 1;
    public final static int PBM_ADDNUMBER_INDEX = 2;
    public final static int PBM_GROUPID_INDEX = 3;
    public final static int PBM_EMAIL_INDEX = 4;

    public final static int QMI_ERR_MEM_FULL_ANR_V01  = 0xCA;
    public final static int QMI_ERR_MEM_FULL_EXT_V01 = 0xCB;
    public final static int QMI_ERR_MEM_FULL_EMAIL_V01 = 0xC9;
    
    public final static int PBM_GROUP_OPERATION_ADD = 0;
    public final static int PBM_GROUP_OPERATION_MODIFY = 1;
    public final static int PBM_GROUP_OPERATION_DELETE = 2;
    public abstract ByteBuffer usimToByteBuffer(Map<Integer, String> usimMap);
    public abstract String getCutUTFString(String utfData, int subSize);
    public abstract ByteBuffer getKTValidKSC5601(String str);

    public abstract int updateContact(Context context, int index, ContentValues usimValues);
    public abstract boolean deleteContact(int index);
    public abstract int updateGroup(int index, ContentValues values);
    public abstract boolean deleteGroup(int index);
}
