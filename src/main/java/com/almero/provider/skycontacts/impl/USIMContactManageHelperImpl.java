/*
 * Creates, updates, deletes and reads USIM phonebook contacts and groups, choosing one of two
 * storage paths on every public call by the result of installedType(). On the EF60 path each call
 * writes or queries the SkyUSimContacts provider directly, with flat columns name, number,
 * addnumber, group_id and email. On the EF63 path each write first goes to a SkyPBMSynchronizer
 * loaded by reflection, which hands back a record id. The data is then mirrored into
 * ContactsContract raw contacts, data rows and groups that carry the USIM account and that record
 * id in SYNC1. A static map from ContactsContract group id to record id is shared by every
 * instance, so group inserts and deletes must keep it current for later contact writes to
 * translate group ids.
 */
package com.almero.provider.skycontacts.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.R;
import com.almero.provider.skycontacts.DeviceInfo;
import com.almero.provider.skycontacts.SkyPBMSynchronizer;
import com.almero.provider.skycontacts.USIMContactEntry;
import com.almero.provider.skycontacts.USIMContactManageHelper;
import com.almero.provider.skycontacts.USIMGroupEntry;
import com.almero.providers.skyusimcontacts.SkyUSimContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class USIMContactManageHelperImpl extends USIMContactManageHelper {
	
	public static final String SKYPBMSYNCHRONIZER_CLASS_NAME =
		"com.almero.provider.skycontacts.impl.SkyPBMSynchronizerImpl";
    
	/**
	 * Loaded once when the class initializes; a missing or non-instantiable class throws from the
	 * static block, so the class itself fails to initialize and no helper can be built.
	 */
	private static SkyPBMSynchronizer skyPBMSynchronizer = null;
	static {
		try {
            Class skyPBMSynchronizerClass = Class.forName(SKYPBMSYNCHRONIZER_CLASS_NAME);
            skyPBMSynchronizer = (SkyPBMSynchronizer)skyPBMSynchronizerClass.newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(SKYPBMSYNCHRONIZER_CLASS_NAME
                    + " could not be loaded", e);
        } catch (InstantiationException e) {
            throw new RuntimeException(SKYPBMSYNCHRONIZER_CLASS_NAME
                    + " could not be instantiated", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(SKYPBMSYNCHRONIZER_CLASS_NAME
                    + " could not be instantiated", e);
        }
	}
	
    /**
     * Order must match the CONTACTS_*_COLUMN indexes below, which getUSIMContactEF60 uses to read
     * the cursor.
     */
    private static final String[] PROJECTION_CONTACT_ALL = {
        "_id",
        "name",
        "number",
        "addnumber",
        "group_id",
        "email"
        };
    /**
     * Order must match GROUPS_ID_COLUMN and GROUPS_NAME_COLUMN.
     */
    private static final String[] PROJECTION_GROUP_ALL = {
        "_id",
        "name"
        };
    
    /**
     * This account type and name pair marks ContactsContract rows written by the EF63 path;
     * getContactRecordId and getGroupRecordIds only trust SYNC1 on rows carrying both values.
     */
    private static final String SIM_ACCOUNT_TYPE = "com.android.contacts.sim";
    private static final String USIM_ACCOUNT_NAME = "USIM";

    /**
     * Keys are ContactsContract group row ids, values are the record ids stored in those groups'
     * SYNC1. The map is static, so a later constructor on the EF63 path replaces it for every
     * instance.
     */
    private static Map<Integer, Integer> mGroupRecordIds;
	
    private static final int CONTACTS_ID_COLUMN = 0;
    private static final int CONTACTS_NAME_COLUMN = 1;
    private static final int CONTACTS_NUMBER_COLUMN = 2;
    private static final int CONTACTS_ADDNUMBER_COLUMN = 3;
    private static final int CONTACTS_GROUP_ID_COLUMN = 4;
    private static final int CONTACTS_EMAIL_COLUMN = 5;

    private static final int GROUPS_ID_COLUMN = 0;
    private static final int GROUPS_NAME_COLUMN = 1;
    	
    private Context mContext;
	private ContentResolver mContentResolver;
	
	private static final String TAG = "USIMContactManageHelperImpl";

    /**
     * On the EF63 path the group map is rebuilt from the Groups table here; on the other path the
     * static map is left as it is.
     */
    public USIMContactManageHelperImpl(Context context) {
		super(context);
		mContext = context;
		Log.e(TAG, "USIMContactManageHelperImpl : "+ mContext.getUserId()+", "+mContext.toString());
		mContentResolver = context.getContentResolver();
		
		if (installedType()) {
		    mGroupRecordIds = getGroupRecordIds();
		}
	}
	
    @Override
    public Uri insertUSIMContact(USIMContactEntry entry) {
        Log.e(TAG, "insertUSIMContact : "+ mContext.getUserId()+", "+mContext.toString());
        if (installedType()) {
            return insertUSIMContactEF63(entry);
        } else {
            return insertUSIMContactEF60(entry);
        }
    }
    
	    /**
	     * Rejects the entry when it has no countable items or when its id is not 0, since a
	     * nonzero id means an existing record. Only the first two phone slots are used: slot 0
	     * goes to number and slot 1 to addnumber. An empty string still uses up its slot, so
	     * phones ["", "555"] store only addnumber "555". The returned URI is built from
	     * CONTENT_URI plus "usimsavebook" plus the last segment of the insert result, or is null
	     * when the insert returns null.
	     */
	    public Uri insertUSIMContactEF60(USIMContactEntry entry) {
	        int nCnt = 0;
	        Uri uri = null;
	        
	        int nDBItemCnt = getUSIMContactsItemCount(entry);
	        
	        if(nDBItemCnt == 0 )
	        {
	            Log.e(TAG,"no Data set");
	            return null;
	        }
					
	        int id = entry.getId();
	        if (id != 0) {
	            Log.e(TAG, "requesting id must be 0 if insert entry! id : " + id);
	            return null;
	        }
	        
	        ContentValues values = new ContentValues();
	        String buf = entry.getName();
	        
	        if(!TextUtils.isEmpty(buf))
	            values.put("name", buf);
	        
	        ArrayList<String> phones = entry.getPhoneList();
	        // The third phone and any later ones stop the loop, so they are dropped on this path.
	        for (String item : phones) {
	            Log.e(TAG,"item : "+item);
	            if(nCnt == 0) {
	                if(!TextUtils.isEmpty(item))
	                    values.put("number", item);
	            }
	            else if(nCnt == 1) {
	                if(!TextUtils.isEmpty(item))
	                    values.put("addnumber", item);
	            }
	            else
	            {
	                break;
	            }
	            nCnt++;
	        }
	        ArrayList<String> groups = entry.getGroupList();
	        // Takes the first group that parses to a nonzero integer. Entry "0" is skipped, and a
	        // non-numeric entry is logged and the next one is tried.
	        for (String item : groups) {
	            // Has group
	            if(!TextUtils.isEmpty(item)){
	                try{
	                    if (0 != Integer.parseInt(item)){
					
	                        values.put("group_id", item);
	                        break;
	                    }
	                } catch (NumberFormatException e) {
	                    Log.e(TAG, e.toString()) ;
	                }
	            }
	        }
	        buf = entry.getEmail();
	        
	        if(!TextUtils.isEmpty(buf))
	            values.put("email", buf);
	        
	        Uri resultUri = mContentResolver.insert(SkyUSimContacts.Contacts.CONTENT_URI, values);
	        if (resultUri != null ) {
	            uri = Uri.withAppendedPath(SkyUSimContacts.Contacts.CONTENT_URI, "usimsavebook");
	            uri = Uri.withAppendedPath(uri, resultUri.getLastPathSegment());
	        }
	        
	        return uri;
		}
	    
	    /**
	     * Builds the same flat values as the EF60 insert, except that the group id is translated
	     * to a record id through mGroupRecordIds. The PBM record is written first; only when that
	     * succeeds is a raw contact with its data rows inserted into ContactsContract in one
	     * batch. The result is the URI of the raw contact, which is the first operation in the
	     * batch, or null on any failure.
	     */
	    public Uri insertUSIMContactEF63(USIMContactEntry entry) {
	        Uri uri = null;
	        int nDBItemCnt = getUSIMContactsItemCount(entry);
	        
	        if(nDBItemCnt == 0 )
	        {
	            Log.e(TAG,"no Data set");
	            return null;
	        }
	        
	        int id = entry.getId();
	        if (id != 0) {
	            Log.e(TAG,"requesting id must be 0 if insert entry! id : " + id);
	            return null;
	        }

	        ContentValues values = new ContentValues();
	        
	        String buf = entry.getName();
	        if(!TextUtils.isEmpty(buf))
	            values.put("name", buf);
	        
	        int nCnt = 0;
	        ArrayList<String> phones = entry.getPhoneList();
	        for (String item : phones) {
	            Log.e(TAG,"item : "+item);
	            if(nCnt == 0) {
	                if(!TextUtils.isEmpty(item))
	                    values.put("number", item);
	            }
	            else if(nCnt == 1) {
	                if(!TextUtils.isEmpty(item))
	                    values.put("addnumber", item);
	            }
	            else
	            {
	                break;
	            }
	            nCnt++;
	        }
	        
	        ArrayList<String> groups = entry.getGroupList();
	        for (String item : groups) {
	            // Has group
	            if(!TextUtils.isEmpty(item)){
	                try{
	                    if (0 != Integer.parseInt(item)){
	                        Log.e(TAG, mGroupRecordIds.toString());
	                        final int groupId = Integer.parseInt(item);
	                        Log.e(TAG, "groupId : " + groupId);
	                        // A group row id with no record id maps to 0 and is skipped, so the
	                        // loop goes on to the next group. For example, with a map of {7=3},
	                        // item "7" stores group_id "3", while item "8" is passed over.
	                        int groupRecordID = mGroupRecordIds.getOrDefault(groupId, 0);
	                        if (0 != groupRecordID) {
	                            values.put("group_id", Integer.toString(groupRecordID));
	                            break;
	                        }
	                    } 
	                } catch (NumberFormatException e) {
	                    Log.e(TAG, e.toString());
	                }
	            }
	        }

	        buf = entry.getEmail();
	        if(!TextUtils.isEmpty(buf))
	            values.put("email", buf);
	        
			// Record id 0 is passed for a new entry. A negative result aborts before anything is
			// written to ContactsContract.
			int recordId = skyPBMSynchronizer.updateContact(mContext, 0, values);
	        if (recordId < 0) {
	            Log.e(TAG, "fail to insert contact via PBM.");
	            return null;
	        }
	        
	        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
	        ContentProviderOperation.Builder builder = null;
	        
	        // RawContacts
	        builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
	        builder.withValue(RawContacts.ACCOUNT_NAME, USIM_ACCOUNT_NAME);
	        builder.withValue(RawContacts.ACCOUNT_TYPE, SIM_ACCOUNT_TYPE);
	        // Disabled aggregation keeps this raw contact from being joined automatically with
	        // other raw contacts.
	        builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED) ;
	        // SYNC1 holds the PBM record id, which getContactRecordId later reads back for updates
	        // and deletes.
	        builder.withValue(RawContacts.SYNC1, Integer.toString(recordId) );
	        operationList.add(builder.build());
	        
	        // Every data insert built by getEntryInsertOperation back-references result 0, so the
	        // raw contact insert above must stay first in the list.
	        if(!TextUtils.isEmpty(entry.getName())) {
	        	operationList.add(getEntryInsertOperation(StructuredName.CONTENT_ITEM_TYPE, entry.getName()));	
	        }
	        for(String item: entry.getPhoneList()){
	        	if(!TextUtils.isEmpty(item)) {
	        		operationList.add(getEntryInsertOperation(Phone.CONTENT_ITEM_TYPE, item));
	        	}
	        }
	        // The membership rows store the group item as given, not the translated record id used
	        // for the PBM values.
	        for(String item: entry.getGroupList()){
	        	if(!TextUtils.isEmpty(item)) {
	        		operationList.add(getEntryInsertOperation(GroupMembership.CONTENT_ITEM_TYPE, item));
	        	}
	        }
	        if(!TextUtils.isEmpty(entry.getEmail())) {
				operationList.add(getEntryInsertOperation(Email.CONTENT_ITEM_TYPE, entry.getEmail()));
	        }
	        
	        try {
	        	// On RemoteException or OperationApplicationException the stack trace is printed
	        	// and null is returned.
	        	ContentProviderResult[] results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
	        	if (null != results && results.length > 0)
	                uri = results[0].uri;
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        } catch (OperationApplicationException e) {
	            e.printStackTrace();
	        }
	        return uri;
	    }
	
    /**
     * Builds a Data insert whose raw contact id is taken from result 0 of the same batch, so it
     * only works in a batch that starts with the raw contact insert. Phones get TYPE_MOBILE and
     * emails get TYPE_OTHER. Every kind stores its value in DATA1, which for group membership is
     * the group row id.
     */
    private ContentProviderOperation getEntryInsertOperation(String mimetype, String data) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI) ;
        builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, mimetype);
        if(mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
        	builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
        }
        else if(mimetype.equals(Email.CONTENT_ITEM_TYPE)) {
        	builder.withValue(Email.TYPE, Email.TYPE_OTHER);
        }
        builder.withValue(Data.DATA1, data);
        
        return builder.build();
    }
	
    /**
     * One ContactsContract Data row as read by getEntryDataMap. When no row exists, the caller
     * builds one by hand with only the raw contact id and MIME type set, so
     * getEntryUpdateOperation can insert.
     */
    private class EntryData {
    	long mId;
    	long mRawContactId;
    	String mMimeType;
    	String mData1;
    	String mData2;
    	String mSync1;
    }
    
    /**
     * Picks the operation from whether the old and new values are empty. Both present gives an
     * update of row mId. Only the old value gives a delete of row mId. Only the new value gives an
     * insert under mRawContactId with mMimeType. Neither gives null, which the caller must drop
     * before applying the batch. For example, before "555" and after null deletes the row. An
     * update is built even when before equals after.
     */
    private ContentProviderOperation getEntryUpdateOperation(EntryData data, String before, String after) {
    	boolean bBefore = !TextUtils.isEmpty(before);
    	boolean bAfter = !TextUtils.isEmpty(after);
    	
    	ContentProviderOperation operation = null;
    	ContentProviderOperation.Builder builder;
    	
    	if(bBefore && bAfter) {
    		builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
            builder.withSelection(Data._ID + "=?", new String[] {String.valueOf(data.mId)});
    		// A name update also nulls the family and given name parts, so they are not left
    		// beside the new display name.
    		if(data.mMimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
				builder.withValue(StructuredName.DISPLAY_NAME, after);
				builder.withValue(StructuredName.FAMILY_NAME, null);
				builder.withValue(StructuredName.GIVEN_NAME, null);
			}
			else if(data.mMimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
				builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
				builder.withValue(Phone.NUMBER, after);
			}
			else if(data.mMimeType.equals(Email.CONTENT_ITEM_TYPE)) {
				builder.withValue(Email.TYPE, Email.TYPE_OTHER);
				builder.withValue(Email.DATA, after);
			}
			else {
				builder.withValue( Data.DATA1, after );
			}
			operation = builder.build();
    	} else if(bBefore && !bAfter) {
    		builder = ContentProviderOperation.newDelete(Data.CONTENT_URI);
            builder.withSelection(Data._ID + "=?", new String[] {String.valueOf(data.mId)});
            operation = builder.build();
    	} else if(!bBefore && bAfter) {
    		builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValue(Data.RAW_CONTACT_ID, data.mRawContactId);
			builder.withValue(Data.MIMETYPE, data.mMimeType);
			if(data.mMimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
            	builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
            }
            else if(data.mMimeType.equals(Email.CONTENT_ITEM_TYPE)) {
            	builder.withValue(Email.TYPE, Email.TYPE_OTHER);
            }
            builder.withValue(Data.DATA1, after);
            operation = builder.build();
    	}
    	
    	return operation;
    }
    
    @Override
    public boolean updateUSIMContact(USIMContactEntry entry) {
        if (installedType()) {
            return updateUSIMContactEF63(entry);
        } else {
            return updateUSIMContactEF60(entry);
        }
    }
    
	/**
	 * A negative id is treated as its absolute value, for example -12 becomes 12, and 0 is
	 * rejected. The first two phones become number and addnumber. The first non-empty group is
	 * taken and is stored only if it parses to a nonzero integer. Success means the provider
	 * reported exactly one row updated.
	 */
	public boolean updateUSIMContactEF60(USIMContactEntry entry) {
        int nCnt = 0;
        int nDBItemCnt = getUSIMContactsItemCount(entry);
        boolean fSuccess = false;
        
        Uri uri ;
        String number = "", addnumber = "", GroupID = "", Email = "", buf = "";
        
        if(nDBItemCnt == 0 )
        {
            Log.e(TAG, "no Data set");
            return fSuccess;
        }
        
        ContentValues values = new ContentValues();
        
        int id = entry.getId();
        if (id < 0)
            id *= -1;
        if (id == 0) {
            Log.e(TAG, "requesting id must be set for update entry ! id : " + id);
            return fSuccess;
        }
        buf = entry.getName();
        
        if(!TextUtils.isEmpty(buf))
            values.put("name", buf);

        ArrayList<String> phones = entry.getPhoneList();
        for (String item : phones) {
            if(nCnt == 0) {
                if(!TextUtils.isEmpty(item))
                    number = item;
            }
            else if(nCnt == 1) {
                if(!TextUtils.isEmpty(item))
                    addnumber = item;
            }
            else
            {
                break;
            }
            nCnt++;
        }
        
        ArrayList<String> groups = entry.getGroupList();
        for (String item : groups) {
            // Has group
            try {
                if(!TextUtils.isEmpty(item)) {
                    GroupID = item;
                    break;
                }
            }finally {
            }
        }

        // A null email leaves the empty default, so no email column is written.
        if(entry.getEmail()!= null)
            Email = entry.getEmail();

        if(!TextUtils.isEmpty(buf)) {
            values.put("name", buf);
        }
        if(!TextUtils.isEmpty(number)) {
            values.put("number", number);
        }
        if(!TextUtils.isEmpty(addnumber)) {
            values.put("addnumber", addnumber);
        }
        if(!TextUtils.isEmpty(GroupID)) {
            
            try{
                if (0 != Integer.parseInt(GroupID)) {
                    values.put("group_id", GroupID);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, e.toString());
            }
        }
        if(!TextUtils.isEmpty(Email)) {
            values.put("email", Email);
        }
        
        // The row is addressed by id appended to the URI, so no selection is passed.
        uri = ContentUris.withAppendedId(SkyUSimContacts.Contacts.CONTENT_URI, id);
        
        int result = mContentResolver.update(uri, values, null, null);
        if( result == 1)
            fSuccess = true;
        return fSuccess;
	}
    
    /**
     * The id here is a ContactsContract contact id; it is used to find both the PBM record id and
     * the raw contact id. The PBM record is updated first, and a negative result stops before
     * ContactsContract is touched. Then each field is compared with the stored Data rows, and one
     * insert, update or delete is queued per difference. Success means the batch returned one
     * result per queued operation.
     */
    public boolean updateUSIMContactEF63(USIMContactEntry entry){
        int nDBItemCnt = getUSIMContactsItemCount(entry);
        
        if(nDBItemCnt == 0 )
        {
            Log.e(TAG,"no Data set");
            return false;
        }
        
        int id = entry.getId();
        if (id == 0) {
            Log.e(TAG, "requesting id must not be 0 if update entry! id : " + id);
            return false;
        }
        
        String number = "", addnumber = "", groupID = "", email = "";

        ContentValues values = new ContentValues();
        String buf = entry.getName();     
        if(!TextUtils.isEmpty(buf)) {
            values.put("name", buf);
        }
        int nCnt = 0;
        ArrayList<String> phones = entry.getPhoneList();
        for (String item : phones) {
            if(nCnt == 0) {
                if(!TextUtils.isEmpty(item)) {
                    number = item;
                }
            } else if(nCnt == 1) {
                if(!TextUtils.isEmpty(item)) {
                    addnumber = item;
                }
            }
            else {
                break;
            }
            nCnt++;
        }
        
        // Only the first non-empty group is sent to the PBM. An unknown group maps to "0", which
        // the nonzero check further down then leaves out.
        ArrayList<String> groups= entry.getGroupList();
        for (String item : groups) {
            try {
                if(!TextUtils.isEmpty(item)) {  
                    final int groupId = Integer.parseInt(item);
                    int groupRecordID = mGroupRecordIds.getOrDefault(groupId, 0);
                    groupID = Integer.toString(groupRecordID);
                    break;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, e.toString());
            } finally {
            }
        }
        
        if(entry.getEmail()!= null) {
            email = entry.getEmail();
        }
        
        if(!TextUtils.isEmpty(buf)) {
            values.put("name", buf);
        }
        
        if(!TextUtils.isEmpty(number)) {
            values.put("number", number);
        }
        
        if(!TextUtils.isEmpty(addnumber)) {
            values.put("addnumber", addnumber);
        }
        
        if(!TextUtils.isEmpty(groupID)) {
            
            try{
                if (0 != Integer.parseInt(groupID)) {
                    values.put("group_id", groupID);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, e.toString());
            }
        }
        
        if(!TextUtils.isEmpty(email)) {
            values.put("email", email);
        }
        
        // Returns -1 when the contact's first raw contact is not in the USIM account; that value
        // is still passed on to the synchronizer.
        final int recordId = getContactRecordId(id);
        int res = skyPBMSynchronizer.updateContact(mContext, recordId, values);
        if (res < 0) {
            Log.e(TAG, "fail to update usim contact via PBM.");
            return false;
        }
        
        long rawContactId = getRawContactId(id);
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        
        /// RawContacts
        final Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
        builder = ContentProviderOperation.newUpdate(uri);
        builder.withValue(RawContacts.ACCOUNT_NAME, USIM_ACCOUNT_NAME);
        builder.withValue(RawContacts.ACCOUNT_TYPE, SIM_ACCOUNT_TYPE);
        builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED) ;
        builder.withValue(RawContacts.SYNC1, Integer.toString(recordId) );
        operationList.add(builder.build());
        
        /// UpdateName
        List<EntryData> list = getEntryDataMap(rawContactId, StructuredName.CONTENT_ITEM_TYPE);
    	buf = null;
    	EntryData data;
    	// Only the first stored name row is compared; with no row, a blank EntryData lets a new
    	// name be inserted.
    	if(list.size() > 0) {
    		data = list.get(0);
    		buf = data.mData1;
    	}
    	else {
			data = new EntryData();
			data.mRawContactId = rawContactId;
			data.mMimeType = StructuredName.CONTENT_ITEM_TYPE;
		}
		operationList.add(getEntryUpdateOperation( data, buf, entry.getName()) );

        /// UpdatePhone
    	list = getEntryDataMap(rawContactId, Phone.CONTENT_ITEM_TYPE);
    	// Existing rows, in _ID order, are paired with the new phone list by index, and the longer
    	// list sets the count. For example, rows [A, B] against phones ["C"] give an update of A
    	// to "C" and a delete of B. Rows [A] against ["C", "D"] give an update of A and an insert
    	// of "D".
    	int nCount = Math.max(list.size(), phones.size());
    	for(int index = 0; index < nCount; index++)
    	{
    		data = null;
    		if(list.size() > index )
    		{
    			data = list.get(index);
    		}
    		String strnew = null;
    		if(phones.size() > index )
    		{
    			strnew = phones.get(index);
    		}
    		buf = null;
    		if(data != null) {
    			if(!TextUtils.isEmpty(data.mData1)) {
    				buf = data.mData1;
    			}
    		}
    		else {
    			data = new EntryData();
    			data.mRawContactId = rawContactId;
    			data.mMimeType = Phone.CONTENT_ITEM_TYPE;
    		}
    		// An empty new value becomes null, so getEntryUpdateOperation turns it into a delete,
    		// or into no operation when the old row was empty too.
    		if(TextUtils.isEmpty(strnew))
    			strnew = null;
    		operationList.add(getEntryUpdateOperation( data, buf, strnew ));
    	}
    	
    	/// Update Group Info
    	list = getEntryDataMap(rawContactId, GroupMembership.CONTENT_ITEM_TYPE);
    	
    	// Groups are paired by index the same way as phones, comparing stored group row ids with
    	// the entry's group items.
    	nCount = Math.max(list.size(), groups.size());
    	for(int index = 0; index < nCount; index++)
    	{
    		data = null;
    		if(list.size() > index )
    		{
    			data = list.get(index);
    		}
    		
    		String strnew = null;
    		if(groups.size() > index )
    		{
    			strnew = groups.get(index);
    		}
    		buf = null;
    		if(data != null) {
    			if(!TextUtils.isEmpty(data.mData1)) {
    				buf = data.mData1;
    			}
    		}
    		else {
    			data = new EntryData();
    			data.mRawContactId = rawContactId;
    			data.mMimeType = GroupMembership.CONTENT_ITEM_TYPE;
    		}
    		
    		if(TextUtils.isEmpty(strnew))
    			strnew = null;
    		operationList.add(getEntryUpdateOperation( data, buf, strnew ));
    	}
    	
    	/// UpdateEmail
    	list = getEntryDataMap(rawContactId, Email.CONTENT_ITEM_TYPE);
    	// Only the first email row is compared, as with the name.
    	buf = null;
    	if(list.size() > 0) {
    		data = list.get(0);
    		buf = data.mData1;
    	}
    	else {
    		data = new EntryData();
    		data.mRawContactId = rawContactId;
    		data.mMimeType = Email.CONTENT_ITEM_TYPE;
    	}
    	String email_new = entry.getEmail();
    	operationList.add(getEntryUpdateOperation(data, buf, email_new )); 
    	// A field that is empty before and after gives no operation.
    	operationList.removeIf(operation -> operation == null);
    	
    	try
    	{
    	    ContentProviderResult results[];
    	    results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
    	    // Any operation that the provider did not apply shows up as a shorter result array,
    	    // which is returned as false.
    	    return results.length == operationList.size();
    	}
    	catch(RemoteException e)
    	{
    		e.printStackTrace();
    	}
    	catch(OperationApplicationException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
    /**
     * Reads the first raw contact of the given contact. It returns SYNC1 parsed as an int only
     * when that raw contact carries the USIM account type and name, and -1 otherwise or when there
     * is no row. A SYNC1 value that is not numeric makes Integer.parseInt throw.
     */
    private int getContactRecordId(int contactId) {
        int recordId = -1;
        String selection = RawContacts.CONTACT_ID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(contactId) };
        final Cursor c = mContentResolver.query(RawContacts.CONTENT_URI,
                new String[] {
                        RawContacts._ID,
                        RawContacts.ACCOUNT_TYPE,
                        RawContacts.ACCOUNT_NAME,
                        RawContacts.SYNC1
                }, selection, selectionArgs, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    final String accountType = c.getString(1);
                    final String accountName = c.getString(2);
                    if (SIM_ACCOUNT_TYPE.equals(accountType) && USIM_ACCOUNT_NAME.equals(accountName)) {
                        final int ind = 3;
                        recordId = Integer.parseInt(c.getString(ind));
                    }
                }
            } finally {
                c.close();
            }
        }
        return recordId;
    }
    
	@Override
	public boolean deleteUSIMContact(int contactId) {
		boolean fSuccess = false;
		if (installedType()) {
			fSuccess = deleteUSIMContactEF63(contactId);
		} else {
			fSuccess = deleteUSIMContactEF60(contactId);
		}
		return fSuccess;
	}
    
    /**
     * The sign of the id is dropped before the row is addressed. Success means exactly one row was
     * deleted.
     */
    public boolean deleteUSIMContactEF60(int contactId) {
        int id = 0;
        if (contactId < 0)
            id = contactId * -1;
        else
            id = contactId;
        
        Uri uri = ContentUris.withAppendedId(SkyUSimContacts.Contacts.CONTENT_URI, id);
        boolean fSuccess = (mContentResolver.delete(uri, null, null) == 1);
        
        return fSuccess;
    }
    
    /**
     * A positive record id is deleted from the PBM first, and a failure there throws, so the
     * ContactsContract delete is not reached. With record id -1, when the contact is not a USIM
     * raw contact or has none, the PBM step is skipped and the ContactsContract delete still runs.
     * Deleting by the Contacts URI removes the whole contact. The result is false when the count
     * is not 1.
     */
    public boolean deleteUSIMContactEF63(int contactId) {
        boolean fSuccess = true;
		final int id = contactId < 0 ? -contactId : contactId;
        final int recordId = getContactRecordId(id);
        if (recordId > 0) {
		    fSuccess = skyPBMSynchronizer.deleteContact(recordId);
            if (!fSuccess) {
                throw new RuntimeException("delete fail pbm record.");
            }
        }
        final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        if (mContentResolver.delete(uri, null, null) != 1) {
            fSuccess = false;
        }
        return fSuccess;
    }
	
    @Override
    public USIMContactEntry getUSIMContact(int contactId) {
        USIMContactEntry entry = null;
        if (installedType()) {
            entry = getUSIMContactEF63(contactId);
        } else {
            entry = getUSIMContactEF60(contactId);
        }
        return entry;
    }
	
    /**
     * Id 0 is rejected and a negative id is made positive. The entry is built from the first
     * matching row only. Null columns are skipped, so an empty addnumber does not add a phone. The
     * entry always carries the positive id.
     */
    public USIMContactEntry getUSIMContactEF60(int contactId) {
    	int nId = 0;
		Cursor cursor = null;
		USIMContactEntry entry = null;
			
		if (contactId == 0) {
			Log.e(TAG, "getUSIMContact(): id value is invalid(0)!");
			return null;
		} else {
			if (contactId < 0) {
				nId = contactId * -1;
			} else {
				nId = contactId;
			}
		}
		
		Uri uri = SkyUSimContacts.Contacts.CONTENT_URI;
        // The id is a non-negative int at this point, so it is placed directly into the selection
        // text.
        String selection = "_id = " + nId;
        String[] selectionArgs = null;
        
        cursor = mContentResolver.query(uri, PROJECTION_CONTACT_ALL, selection, selectionArgs, null);
        if (cursor != null) {
    	     try {
        		if (cursor.moveToFirst()) {
        			entry = new USIMContactEntryImpl(nId, cursor.getString(CONTACTS_NAME_COLUMN));
        			
        			if (cursor.getString(CONTACTS_NUMBER_COLUMN) != null)
        			    entry.addPhoneNumber(cursor.getString(CONTACTS_NUMBER_COLUMN));
        			
        			if (cursor.getString(CONTACTS_ADDNUMBER_COLUMN) != null)
        			    entry.addPhoneNumber(cursor.getString(CONTACTS_ADDNUMBER_COLUMN));
        			
        			if (cursor.getString(CONTACTS_GROUP_ID_COLUMN) != null)
        			    entry.addGroupID(cursor.getString(CONTACTS_GROUP_ID_COLUMN));
        			
        			if (cursor.getString(CONTACTS_EMAIL_COLUMN) != null)
        			    entry.setEmail(cursor.getString(CONTACTS_EMAIL_COLUMN));
								
        			return entry;
        		}
    		 }  finally {
    	        cursor.close();
    	    }
        }
		return entry;
    }
    
    /**
     * Reads every Data row of the contact's first raw contact through RawContactsEntity, where _ID
     * is the raw contact id. When the contact has no raw contact, getRawContactId gives 0, the
     * query matches nothing, and null is returned. Each row is routed by MIME type; a later name
     * or email row overwrites an earlier one, while phones and groups accumulate. Group items are
     * ContactsContract group row ids.
     */
    public USIMContactEntry getUSIMContactEF63(int contactId) {
        if (contactId == 0) {
            Log.e(TAG, "getUSIMContact(): id value is invalid(0)!");
            return null;
        } else if (contactId < 0) {
            contactId *= -1;
        }
        
        USIMContactEntry entry = null;
        
        final int id = contactId;
        final long rawContactId = getRawContactId(id);
        Cursor cursor = mContentResolver.query(RawContactsEntity.CONTENT_URI,
                new String[] { RawContactsEntity.DATA_ID, Data.MIMETYPE, Data.DATA1 },
                RawContactsEntity._ID + "=?",
                new String[]{String.valueOf(rawContactId)},
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    entry = new USIMContactEntryImpl(id, null);
                } else {
                    return entry;
                }
                
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    final String mimetype = cursor.getString(1);
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        entry.setName(cursor.getString(2));
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        entry.addPhoneNumber(cursor.getString(2));
                    } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        entry.addGroupID(cursor.getString(2));
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        entry.setEmail(cursor.getString(2));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return entry;
    }
	
	/**
	 * Name and email count only when non-null and containing at least one printable character, as
	 * TextUtils.isGraphic checks. Phones and groups count by list size, including empty strings.
	 * For example, name "Ann", phones ["1", "2"], one group and email "" count 1 + 2 + 1 + 0 = 4.
	 * Callers treat 0 as no data.
	 */
	private int getUSIMContactsItemCount(USIMContactEntry entry) {
		int count = 0;
				
		if((entry.getName() != null) && TextUtils.isGraphic( entry.getName() ) )
		{
			count++;
		}
		count += entry.getPhoneList().size();
		count += entry.getGroupList().size();
		
		if((entry.getEmail() != null) && TextUtils.isGraphic( entry.getEmail() ) )
		{
			count++;
		}
		return count;
	}
	
	// USIMGroup
	@Override
	public Uri insertUSIMGroup(USIMGroupEntry entry) {
	    Log.e(TAG, "insertUSIMGroup : " + mContext.getUserId()+", "+mContext.toString());
	    if (installedType()) {
           return insertUSIMGroupEF63(entry);
        } else {
           return insertUSIMGroupEF60(entry);
        }
    }
	
	/**
	 * An empty name is left out of the values. The result URI is built like the contact one, using
	 * "usimsavegrp" and the new row's last path segment, or is null when the insert returns null.
	 */
	public Uri insertUSIMGroupEF60(USIMGroupEntry entry) {
		Uri uri = null;
		
		ContentValues values = new ContentValues();
		String buf = entry.getName();
		
		if(!TextUtils.isEmpty(buf))
			values.put("name", buf);
		Uri resultUri = mContentResolver.insert(SkyUSimContacts.Groups.CONTENT_URI, values);
		if (resultUri != null) {
			uri = Uri.withAppendedPath(SkyUSimContacts.Groups.CONTENT_URI, "usimsavegrp");
			uri = Uri.withAppendedPath(uri, resultUri.getLastPathSegment());
		}
		
		return uri;
	}
	
	/**
	 * A null entry and a nonzero id are both rejected. The PBM group is created first with record
	 * id 0, and a negative result stops there. A ContactsContract group carrying the USIM account,
	 * title and record id in SYNC1 is then inserted. The RawContacts column constants share their
	 * column names with the Groups table.
	 */
	public Uri insertUSIMGroupEF63(USIMGroupEntry entry) {
	    Uri uri = null;
        if (null == entry) {
            Log.e(TAG, "USIMGroupEntry is null.");
            return uri;
        }
        
	    final int id = entry.getId();
        if (id != 0) {
            Log.e(TAG,"requesting id must be 0 if insert entry! id : " + id);
            return uri;
        }

        ContentValues values = new ContentValues();
        final String name = entry.getName();
        if(!TextUtils.isEmpty(name)) {
            values.put("name", name);
        }
	        
        final int recordId = skyPBMSynchronizer.updateGroup(0, values);
        if (recordId < 0) {
            Log.e(TAG, "fail to insert group via PBM.");
            return uri;
        }
        
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        
        builder = ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI);
        builder.withValue(RawContacts.ACCOUNT_NAME, USIM_ACCOUNT_NAME);
        builder.withValue(RawContacts.ACCOUNT_TYPE, SIM_ACCOUNT_TYPE);
        builder.withValue(ContactsContract.Groups.TITLE, entry.getName());
        builder.withValue(RawContacts.SYNC1, Integer.toString(recordId));
        operationList.add(builder.build());
        
        try {
            final ContentProviderResult[] results = mContentResolver.applyBatch(
                    ContactsContract.AUTHORITY, operationList);
            if (null != results && results.length > 0) {
                // The new group's row id is taken from the result URI and cast to int to match the
                // map key type. Adding it here lets later contact writes translate this group
                // without a rebuild.
                final int groupId = (int)ContentUris.parseId(results[0].uri);
                mGroupRecordIds.put(groupId, recordId);
                Log.e(TAG, "groupId : " + groupId + ", recordID : " + recordId);
                Log.e(TAG, mGroupRecordIds.toString());
            }
            if (null != results && results.length > 0) {
                uri = results[0].uri;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        
        return uri;
	}
	
	@Override
	public boolean updateUSIMGroup(USIMGroupEntry entry) {
        if (installedType()) {
            return updateUSIMGroupEF63(entry);
        } else {
            return updateUSIMGroupEF60(entry);
        }
	}
	
	/**
	 * A negative id is made positive and 0 is rejected. The name is written even when null.
	 * Success means exactly one row was updated.
	 */
	public boolean updateUSIMGroupEF60(USIMGroupEntry entry) {
		ContentValues values = new ContentValues();
		
		int id = entry.getId();
		if (id < 0)
			id *= -1;
		if (id != 0) {
			values.clear();
			values.put("name", entry.getName());
			Uri uri = ContentUris.withAppendedId(SkyUSimContacts.Groups.CONTENT_URI, id);
			boolean fSuccess = (mContentResolver.update(uri, values, null, null) == 1);

			return fSuccess;
		} else {
			Log.e(TAG, "requesting id must be set for update entry ! id : " + id);
		}
		
		return false;
	}
    
    /**
     * The record id comes from the static map and is -1 when the group is unknown; it is still
     * passed on, and a negative return from the synchronizer aborts. The Groups row is then
     * updated, with SYNC1 set to that same record id. The batch holds one operation, so success
     * means one result came back.
     */
    public boolean updateUSIMGroupEF63(USIMGroupEntry entry) {
        boolean result = false;
        
        if (null == entry) {
            Log.e(TAG, "USIMGroupEntry is null.");
            return result;
        }

        int groupId = entry.getId();
        if (groupId < 0) {
            groupId *= -1;
        }
	        
        ContentValues values = new ContentValues();
        final String name = entry.getName();
        if(!TextUtils.isEmpty(name)) {
            values.put("name", name);
        }
        
        final int recordId = mGroupRecordIds.getOrDefault(groupId, -1);
        final int ret = skyPBMSynchronizer.updateGroup(recordId, values);
        if (ret < 0) {
            Log.e(TAG, "fail to update usim contact via PBM.");
            return result;
        }
        
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        
        final Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
        builder = ContentProviderOperation.newUpdate(uri);
        builder.withValue(RawContacts.ACCOUNT_NAME, USIM_ACCOUNT_NAME);
        builder.withValue(RawContacts.ACCOUNT_TYPE, SIM_ACCOUNT_TYPE);
        builder.withValue(ContactsContract.Groups.TITLE, entry.getName());
        builder.withValue(RawContacts.SYNC1, Integer.toString(recordId));
        operationList.add(builder.build());
        
        try {
            final ContentProviderResult[] results = mContentResolver.applyBatch(
                    ContactsContract.AUTHORITY, operationList);
            result = results.length == operationList.size();
        } catch(RemoteException e) {
            e.printStackTrace();
        } catch(OperationApplicationException e) {
            e.printStackTrace();
        }
        
        return result;

    }
    
	@Override
	public boolean deleteUSIMGroup(int groupId) {
	    boolean result = false;
	    if (installedType()) {
	        result = deleteUSIMGroupEF63(groupId);
	    } else {
	        result = deleteUSIMGroupEF60(groupId);
	    }
	    return result;
	}
    
    /**
     * The parameter is a group id despite its name. 0 is rejected and the sign is dropped. Success
     * means exactly one row was deleted.
     */
    public boolean deleteUSIMGroupEF60(int contactId) {
    	if (contactId == 0) {
    		Log.e(TAG, "deleteUSIMGroup(): id value is invalid(0)!");
    		return false;
    	} else if (contactId < 0) {
    		contactId *= -1;
    	}
		
    	Uri uri = ContentUris.withAppendedId(SkyUSimContacts.Groups.CONTENT_URI, contactId);
    	boolean fSuccess = (mContentResolver.delete(uri, null, null) == 1);
		
    	return fSuccess;
    }
    
    /**
     * The PBM delete runs first with the mapped record id, or -1 when the group is unknown, and
     * its failure stops before ContactsContract is touched. The map entry is removed only after
     * the Groups row delete reports exactly one row, so a failed delete leaves the map unchanged.
     */
    public boolean deleteUSIMGroupEF63(int contactId) {
        boolean result = false;
        if (0 == contactId) {
            Log.e(TAG, "deleteUSIMGroup(): id value is invalid(0)!");
        } else {
            if (contactId < 0) {
                contactId *= -1;
            }

            final int groupId = contactId;
            final int recordId = mGroupRecordIds.getOrDefault(groupId, -1);
            
            final boolean ret = skyPBMSynchronizer.deleteGroup(recordId);
            if (!ret) {
                Log.e(TAG, "fail to delete usim contact via PBM.");
                return result;
            }

            final Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
            final int res = mContentResolver.delete(uri, null, null);
            if (1 != res) {
                return result;
            }
            
            mGroupRecordIds.remove(groupId);
            Log.e(TAG, mGroupRecordIds.toString());
            result = true;
        }
        return result;
    }
	
	@Override
	public USIMGroupEntry getUSIMGroup(int groupId) {
        USIMGroupEntry entry = null;
        if (installedType()) {
           entry = getUSIMGroupEF63(groupId);
        } else {
           entry = getUSIMGroupEF60(groupId);
        }
        return entry;
	}
	
	/**
	 * A positive id is looked up in the Groups table by _id. Id 0 instead queries GRP_URI with 0
	 * appended and no selection. The first row's name forms the entry, which keeps the positive
	 * id.
	 */
	public USIMGroupEntry getUSIMGroupEF60(int groupId) {
		 Uri uri = null;
		Cursor cursor = null;
		USIMGroupEntry entry = null;
		
		if (groupId < 0) {
			groupId *= -1;
		}
		
		String selection = null;
		String[] selectionArgs = null;
		
		if (groupId > 0) {
			uri = SkyUSimContacts.Groups.CONTENT_URI;
			selection = "_id = " + groupId;
		} else {
			uri = ContentUris.withAppendedId(SkyUSimContacts.GRP_URI, groupId);
		}
		selectionArgs = null;
		
		cursor = mContentResolver.query(uri, PROJECTION_GROUP_ALL, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					entry = new USIMGroupEntryImpl(groupId, cursor.getString(CONTACTS_NAME_COLUMN));
					return entry;
				}
			} finally {
		    	if(null != cursor)
				cursor.close();
			}
		}
		return entry;
    }

    /**
     * The parameter is a ContactsContract group id. A key missing from the static map triggers a
     * full rebuild from the Groups table, which replaces the map for every instance. Id 0 returns
     * an entry named by the framework's defaultGroup string without a query. Any other id reads
     * the group's TITLE and gives null when the row is absent.
     */
    public USIMGroupEntry getUSIMGroupEF63(int contactId) {
        if (contactId < 0) {
            contactId *= -1;
        }
        if (!mGroupRecordIds.containsKey(contactId)) {
            Log.e(TAG, "Insert recordId to mGroupRecordIds");
            mGroupRecordIds = getGroupRecordIds();
        }
        USIMGroupEntryImpl impl = null;
        if (contactId == 0) {
            impl = new USIMGroupEntryImpl(0, mContext.getString(R.string.defaultGroup));
        } else {
            final Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, contactId);
            Cursor cursor = mContentResolver.query(uri, 
                    new String[] { ContactsContract.Groups._ID,
                    ContactsContract.Groups.TITLE}, null, null, null);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        impl = new USIMGroupEntryImpl(contactId, 
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)));
                    }
                } finally {
                	if(null != cursor)
                    cursor.close();
                }
            }
        }
        return impl;
    }
    
    /**
     * Scans every ContactsContract group and keeps only those in the USIM account, mapping the
     * group _ID to its SYNC1 parsed as an int. A non-numeric SYNC1 throws out of this method after
     * the cursor is closed by the finally block. With no cursor, an empty map is returned.
     */
    private Map<Integer, Integer> getGroupRecordIds() {
        final String[] PROJECTION = new String[] {
                ContactsContract.Groups._ID,
                RawContacts.ACCOUNT_TYPE,
                RawContacts.ACCOUNT_NAME,
                ContactsContract.Groups.SYNC1
        };
        final Map<Integer, Integer> groupRecordIds = new HashMap<Integer, Integer>();
        final Uri groupUri = ContactsContract.Groups.CONTENT_URI;
        final Cursor cursor = mContentResolver.query(groupUri, PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    if (cursor.moveToPosition(i)) {
                        final String accountType = cursor.getString(1);
                        final String accountName = cursor.getString(2);
                        if (SIM_ACCOUNT_TYPE.equals(accountType) && USIM_ACCOUNT_NAME.equals(accountName)) {
                            final String recordId = cursor.getString(3);
                            groupRecordIds.put(cursor.getInt(0), Integer.parseInt(recordId));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return groupRecordIds;
    }
    
    /**
     * Returns the _ID of the first raw contact linked to the contact, or 0 when there is none or
     * the query returns no cursor.
     */
    private long getRawContactId(long contactId) {
        Cursor cursor = mContentResolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, 
                RawContacts.CONTACT_ID + "=" + contactId,
                null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }
    
    /**
     * Returns the contact's Data rows of one MIME type ordered by _ID, so updateUSIMContactEF63
     * pairs old and new values by index in a fixed order. Callers pass only the ContactsContract
     * MIME type constants, which are placed directly in the selection text. An empty result yields
     * an empty list, never null.
     */
    private List<EntryData> getEntryDataMap(long rawContactId, String mimeType) {
        List<EntryData> list = new ArrayList<EntryData>();
        final Cursor c = mContentResolver.query(Data.CONTENT_URI,
                new String[] { Data._ID, Data.MIMETYPE, Data.DATA1 },
                Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE+"='" + mimeType + "'",
                new String[] { String.valueOf(rawContactId) },
                Data._ID);
        if (c != null) {
            try {
                c.moveToFirst();
                final int count = c.getCount();
                for (int i = 0; i < count; i++) {
                    final EntryData entryData = new EntryData();
                    entryData.mId = c.getLong(0);
                    entryData.mRawContactId = rawContactId;
                    entryData.mMimeType = c.getString(1);
                    entryData.mData1 = c.getString(2);
					
                    list.add(entryData);
                    
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        }
        return list;
    }
    
    /**
     * Consulted in the constructor and on every public call. When true, the EF63 path with PBM and
     * ContactsContract is used; when false, the EF60 path with the SkyUSimContacts provider is
     * used.
     */
    public static boolean installedType() {
        return DeviceInfo.equalsOrNextGroup("63");
    }
}
