/*
 * Defines the public contract for a USIM phonebook content provider and the code that uses it. It
 * holds the provider authority and URIs, each made by appending one path segment to the authority
 * URI. It also holds intent action strings and several groups of small integer codes: read-result
 * codes, load states, field indices, count selectors, sub-function numbers and request numbers. An
 * implementing class supplies the abstract methods, which parse raw byte records and report field
 * counts, lengths, record counts and the load state. The nested Contacts and Groups classes add
 * column names, and each chooses its content URI once, when the class is first loaded.
 */
package com.almero.providers.skyusimcontacts;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.almero.provider.skycontacts.DeviceInfo;

public interface SkyUSimContacts {

	public static final String AUTHORITY = "com.almero.skyusimcontacts";
	public static final Uri    AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri    INIT_DB_URI   = Uri.withAppendedPath(AUTHORITY_URI, "usim_init_db");

	public static final Uri    CONTENT_URI              = Uri.withAppendedPath(AUTHORITY_URI, "usim");
	/**
	 * The *_URI fields below are built from these segment strings, so renaming a string also
	 * changes the matching URI.
	 */
	public static final String SKY_USIM_CHECKLOAD       = "usimcheckload";
	public static final String SKY_USIM_MAX_COUNT       = "usimcount";
	public static final String SKY_USIM_NUM_COUNT       = "usimnumcount";
	public static final String SKY_USIM_MAX_GRP_COUTNT  = "usimcountgrp";
	public static final String SKY_USIM_NUM_GRP_COUNT   = "usimnumgrpcount";
	public static final String SKY_USIM_SEARCHBOOK_DIALER = "usimsearchbookdialer";
	public static final String SKY_USIM_SEARCHBOOK_RECENTCALL = "usimsearchbookrecentcall";
	public static final String SKY_USIM_GRP             = "usimgrp";
	public static final String SKY_USIM_LOADGRP             = "usimloadgrp";
	public static final String SKY_USIM_READALLGRP      = "usimreadallgrp";
	public static final String SKY_USIM_USIM            = "usim";

	public static final String SKY_USIM_FREE_COUTNT     = "usimfreecount";
	public static final String SKY_USIM_FREE_GRP_COUNT  = "usimfreegrpcount";
	public static final String SKY_USIM_FREE_FIELD_COUNT = "usimfreefieldcount";

	public static final String ACCOUNT_NAME = "USIM";
	public static final String ACCOUNT_TYPE = "com.android.contacts.sim";

	/**
	 * The deprecated URIs are still built from the same segments as the others, so they resolve to
	 * the same paths.
	 */
	@Deprecated
	public static final Uri    CHECKLOAD_URI        = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_CHECKLOAD);
	@Deprecated
	public static final Uri    MAX_COUNT_URI        = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_MAX_COUNT);
	@Deprecated
	public static final Uri    NUM_COUNT_URI        = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_NUM_COUNT);
	@Deprecated
	public static final Uri    MAX_GRP_COUTN_URI    = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_MAX_GRP_COUTNT);
	@Deprecated
	public static final Uri    NUM_GRP_COUNT_URI    = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_NUM_GRP_COUNT);
	public static final Uri    SEARCHBOOK_DIALER_URI = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_SEARCHBOOK_DIALER);
	public static final Uri    SEARCHBOOK_RECENTCALL_URI = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_SEARCHBOOK_RECENTCALL);
	public static final Uri    GRP_URI              = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_GRP);
	public static final Uri    LOADGRP_URI              = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_LOADGRP);
	public static final Uri    READALLGRP_URI       = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_READALLGRP);

	@Deprecated
	public static final Uri    FREE_COUTNT_URI      = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_FREE_COUTNT);
	@Deprecated
	public static final Uri    FREE_GRP_COUNT_URI   = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_FREE_GRP_COUNT);
	@Deprecated
	public static final Uri    FREE_FIELD_COUNT_URI = Uri.withAppendedPath(AUTHORITY_URI, SKY_USIM_FREE_FIELD_COUNT);
	
	/**
	 * Two action-string namespaces are in use: the com.almero.app.contacts prefix here and the
	 * com.almero.app.skyusimcontacts prefix further down, so a receiver must match the exact full
	 * string.
	 */
	public static final String USIM_CALL_ACTION = "com.almero.app.contacts.action.CALL_USIM";
	public static final String USIM_VIEW_ACTION = "com.almero.app.contacts.action.USIMVIEW";
	public static final String USIM_EDIT_ACTION = "com.almero.app.contacts.action.EDIT_USIM";
	public static final String USIM_EDIT_GRP_ACTION = "com.almero.app.contacts.action.EDIT_GRP_USIM";
	public static final String USIM_INSERT_ACTION = "com.almero.app.contacts.action.INSERT_USIM";
	public static final String USIM_INSERT_GRP_ACTION = "com.almero.app.contacts.action.INSERT_GRP_USIM";
	
	public static final String USIM_COPY_MOVE_ACTION = "com.almero.app.contacts.action.COPY_MOVE_USIM";
	public static final String USIM_SEND_DATA_ACTION = "com.almero.app.contacts.action.SEND_DATA_USIM";
	public static final String USIM_LOAD_ACTION = "com.almero.app.contacts.action.LOAD_USIM";
	public static final String USIM_LIST_GROUP_ACTION = "com.almero.app.contacts.action.USIM_LIST_GROUP_ACTION";

	/**
	 * The PBM_READ_RECORD_* codes share the 10000 range and are declared out of numeric order:
	 * SUCCESS is 10000, EMPTY 10001, FAIL 10002, NOT_READY 10003, READY 10004 and ERROR 10005.
	 */
	public static final int PBM_READ_RECORD_SUCCESS = 10000;
	public static final int PBM_READ_RECORD_FAIL = 10002;
	public static final int PBM_READ_RECORD_EMPTY = 10001;
	/**
	 * Load states run from 0 to 3 in the order none, start, progress, end; they lie well below the
	 * 10000 range, so they cannot be confused with read-result codes.
	 */
	public static final int USIM_LOAD_NONE = 0;
	public static final int USIM_LOAD_START = 1;
	public static final int USIM_LOAD_PROGRESS = 2;
    public static final int USIM_LOAD_END = 3;
    public static final int PBM_READ_RECORD_NOT_READY = 10003;
    public static final int PBM_READ_RECORD_READY = 10004;
    public static final int PBM_READ_RECORD_ERROR = 10005;
    /**
     * Positions 0 to 5 of the fields within a phonebook record entry.
     */
    public static final int PBM_NAME_INDEX = 0;
    public static final int PBM_NUMBER_INDEX = 1;
    public static final int PBM_ADDNUMBER_INDEX = 2;
    public static final int PBM_GROUPID_INDEX = 3;
    public static final int PBM_EMAIL_INDEX = 4;
    public static final int PBM_GROUPNAME_INDEX = 5;
    /**
     * Selectors 0 to 2 for record counts; these small values overlap the TYPE_*, PBM_*_INDEX and
     * SUBFN_* sets, so an int alone does not show which set it came from.
     */
    public static final int MAX_RECORD_COUNT = 0;
    public static final int USED_RECORD_COUNT = 1;
    public static final int FREE_RECORD_COUNT = 2;
    /**
     * The TYPE_* numbering differs from PBM_*_INDEX: email is 3 here but 4 there, and group name
     * is 2 here but 5 there, so converting between the two needs an explicit mapping, not the same
     * value.
     */
    public static final int TYPE_NAME = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_GROUPNAME = 2;
	public static final int TYPE_EMAIL = 3;
	public static final int PBM_NUM_RECS_ADN = 0;
	public static final int PBM_NUM_RECS_ADN_GAS = 1;
	/**
	 * Sub-function numbers run from 0 to 9 with no gaps.
	 */
	public static final int SUBFN_DEFAULT = 0;
	public static final int SUBFN_ADN = 1;
	public static final int SUBFN_GENERIC = 2;
	public static final int SUBFN_ANR = 3;
	public static final int SUBFN_EXT1 = 4;
	public static final int SUBFN_EMAIL = 5;
    public static final int SUBFN_GAS = 6;
	public static final int SUBFN_ICI = 7;
	public static final int SUBFN_OCI = 8;
	public static final int SUBFN_FIND_NUM = 9;

	/**
	 * The request numbers start at 1, not 0, and run through 9.
	 */
	public static final int FW_QMI_GET_PB_STATE_SKY = 1;
	public static final int FW_QMI_READ_RECORD_SKY = 2;
	public static final int FW_QMI_WRITE_RECORD_SKY = 3;
	public static final int FW_QMI_DEL_RECORD_SKY = 4;
    public static final int FW_QMI_READ_GAS_SKY = 5;
    public static final int FW_QMI_SET_GAS_SKY = 6;
    public static final int FW_QMI_GET_PB_INFO_SKY = 7;
    public static final int FW_QMI_GET_PB_NUM_RECS_SKY = 8;
    public static final int FW_QMI_GET_FILE_INFO_SKY = 9;
    
	public static final String ACTION_IMPORT_COPY_TO_PHONE = "com.almero.app.skyusimcontacts.action.IMPORT_COPY_TO_PHONE";
	public static final String ACTION_IMPORT_MOVE_TO_PHONE = "com.almero.app.skyusimcontacts.action.IMPORT_MOVE_TO_PHONE";
	public static final String ACTION_EXPORT_MOVE_TO_USIM = "com.almero.app.skyusimcontacts.action.EXPORT_MOVE_TO_USIM";
	public static final String ACTION_EXPORT_COPY_TO_USIM = "com.almero.app.skyusimcontacts.action.EXPORT_COPY_TO_USIM";
	public static final String ACTION_LOAD_USIM = "com.almero.app.skyusimcontacts.action.LOAD_USIM";
	public static final String ACTION_DELETE_USIM = "com.almero.app.skyusimcontacts.action.DELETE_USIM";
	public static final String ACTION_DELETE_USIM_GROUP = "com.almero.app.skyusimcontacts.action.DELETE_USIM_GROUP";
	public static final String ACTION_VIEW_USAGE_INFO = "com.almero.app.skyusimcontacts.action.VIEW_USAGE_INFO";
    public static final String ACTION_PBM_SIM_INIT_DONE = "com.almero.app.skyusimcontacts.action.PBM_SIM_INIT_DONE";

	/**
	 * The byte[] methods take raw record data and pull the payload, the record and field counts,
	 * or the record id out of it.
	 */
	public String getPayload(byte[] data);
	public int getRecordsNumber(byte[] data);
	public int getFieldsNumber(byte[] data);
	public int getRecordId(byte[] data);
	public int getFieldCount(int type);
	public int getFieldLength(int type, int fileId);
    public void setUSimLoadState(int state);
    public int getUSimLoadState();
	/**
	 * The state argument is paired with a record type; it is separate from the load state that
	 * setUSimLoadState stores.
	 */
	public int getRecordCount(int type, int state);
	@Deprecated
	public int getPbrFieldLength(int id);
	@Deprecated
	public int getPbrDefNumFieldLength();
	@Deprecated
	public int getUSIMInfo(Context context, Uri uri);



    /**
     * Column names for USIM contact rows, as used by Contacts below.
     */
    interface ContactsColumns {
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String EMAIL = "email";
        public static final String ADDNUMBER = "addnumber";
        public static final String RECORD_ID = "record_id";
        public static final String GROUP_ID = "group_id";        
        public static final String PRIVATE_SETTINGS = "private_settings";   // for usim 
    }

	/**
	 * Adds BaseColumns' _ID and _COUNT names to the contact column names.
	 */
	final class Contacts implements BaseColumns, ContactsColumns {

	    /**
	     * Not final: the static block below assigns it once, on first class load. If
	     * DeviceInfo.equalsOrNextGroup("63") returns true, it points under the ContactsContract
	     * authority at usim/contacts; otherwise it points under this provider's authority at
	     * usim_contacts.
	     */
	    public static Uri CONTENT_URI;
	    static {
	        if( DeviceInfo.equalsOrNextGroup("63") )
	        {
	        	CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "usim/contacts");
	        }
	        else
	        {
	        	CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "usim_contacts");
	        }
	    }

	    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/usim_contacts";
	    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/usim_contacts";
	    /**
	     * Always built under this provider's AUTHORITY, whichever branch chose CONTENT_URI, so the
	     * two URIs can name different providers.
	     */
	    public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(AUTHORITY_URI, "usim_contacts/filter");
	}

	interface GroupsColumns {
        public static final String NAME = "name";
        public static final String RECORD_ID = "record_id";
    }

	/**
	 * Follows the same pattern as Contacts, but the two paths are usim/groups and usim_groups.
	 */
	final class Groups implements BaseColumns, GroupsColumns {

	    public static Uri CONTENT_URI;
	    static {
            if( DeviceInfo.equalsOrNextGroup("63") )
            {
            	CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "usim/groups");
            }
            else
            {
            	CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "usim_groups");
            }
	    }

	    /**
	     * Directory and item MIME types, matching the usim_groups path naming.
	     */
	    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/usim_groups";
	    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/usim_groups";
	}
}
