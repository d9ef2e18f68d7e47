/*
 * Static helpers that store, count, list and trim Wi-Fi connection log entries through two content
 * providers, one for successful connections (SUCCESS_CONTENT_URI) and one for failures
 * (FAIL_CONTENT_URI). Writers copy a SkyWifiLogInfo into ContentValues and insert it. Readers
 * query newest first by _time, then re-fetch each row by _id through getSuccess or getFail and
 * keep a copy made by cloneSuccess or cloneFail. The removeOld methods trim a table to its newest
 * rows by deleting the rest one _id at a time. Each success method has a fail twin that differs
 * only in URI and the two error columns.
 */
package com.almero.providers.skynetworksettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SkyWifiLog {
	private static final String TAG = "SkyWifiLog";
    /**
     * Same text as the authority part of SUCCESS_CONTENT_URI; FAIL_AUTHORITY likewise matches
     * FAIL_CONTENT_URI.
     */
    public static final String SUCCESS_AUTHORITY = "skywifilogsuccess";
    public static final String FAIL_AUTHORITY = "skywifilogfail";
    /**
     * Column names used both as ContentValues keys on insert and as cursor column lookups on read,
     * so a rename must change both sides.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_SSID = "_ssid";
    public static final String KEY_TIME = "_time";
    public static final String KEY_KEYTYPE = "_keytype";
    public static final String KEY_MACADDRESS = "_mac_address";
    public static final String KEY_ERRORTYPE = "_errortype";
    public static final String KEY_ERRORCODE = "_errorcode";
    
    public static final String KEY_ID_BAK = "_id_bak";
    public static final String KEY_SSID_BAK = "_ssid_bak";
    public static final String KEY_TIME_BAK = "_time_bak";
    public static final String KEY_KEYTYPE_BAK = "_keytype_bak";
    public static final String KEY_MACADDRESS_BAK = "_mac_address_bak";
    public static final String KEY_ERRORTYPE_BAK = "_errortype_bak";
    public static final String KEY_ERRORCODE_BAK = "_errorcode_bak";
    
	
    public static final int COLUMN_ID       	= 0;
    public static final int COLUMN_SSID		    = 1;
	public static final int COLUMN_TIME  		= 2;
	public static final int COLUMN_KEYTYPE   	= 3;
	public static final int COLUMN_MACADDRESS   = 4;
	public static final int COLUMN_ERRORTYPE   	= 5;
	
    /**
     * Every query, insert and delete for the success table goes through this URI, and the failure
     * table through FAIL_CONTENT_URI.
     */
    public static final Uri SUCCESS_CONTENT_URI = Uri.parse("content://skywifilogsuccess/skywifilogsuccess");
    public static final Uri FAIL_CONTENT_URI = Uri.parse("content://skywifilogfail/skywifilogfail");
    
    public static final int ERROR_PASSWORD = 0;
    public static final int ERROR_DNS = 1;
    public static final int ERROR_IP = 2;
    public static final int ERROR_DHCP = 3;
    public static final int ERROR_STATIC_IP = 4;
    
    /*************************************************/
    /***************** Log Util *******************/
    /*************************************************/
	private void Log(String log) {
		android.util.Log.d(TAG, log);
	}
	
    /*************************************************/
    /***************** Db control ********************/
    /*************************************************/
	public static int getSuccessCount(Context context) {
		int nCount = 0;
        Cursor cursor2 = null;
        
    	try{
    		cursor2 = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, null, null, null);
            if (cursor2 != null) 
            	nCount = cursor2.getCount();
    		
    	}
    	catch ( Exception e) {
    		return 0;
    	}
    	finally {
    		try { 
    			if (cursor2 != null) 
    				cursor2.close();
    		}
    		catch ( Exception ex) {}
    	}
    	
    	return nCount;
	}
	
	/**
	 * Same as getSuccessCount for the failure table: 0 on an exception or a null cursor.
	 */
	public static int getFailCount(Context context) {
		int nCount = 0;
        Cursor cursor2 = null;
        
    	try{
    		cursor2 = context.getContentResolver().query(FAIL_CONTENT_URI, null, null, null, null);
            if (cursor2 != null)
            	nCount = cursor2.getCount();
    	}
    	catch ( Exception e) {
    		return 0;
    	}
    	finally {
    		try { 
    			if (cursor2 != null) 
    				cursor2.close();
    		}
    		catch ( Exception ex) {}
    	}
    	
    	return nCount;
	}
	
	/**
	 * Inserts the SSID, time, key type and MAC address of one successful connection; _id is not
	 * put, and the error fields of the info object are left out.
	 */
	public static void addSuccess(Context context, SkyWifiLogInfo wifiloginfo) {
        ContentValues values = new ContentValues();
        values.put(KEY_SSID		 , wifiloginfo.mSSID); 
        values.put(KEY_TIME	     , wifiloginfo.mTime);
        values.put(KEY_KEYTYPE	 , wifiloginfo.mKeyType);
        values.put(KEY_MACADDRESS, wifiloginfo.mMacAddress);
        
        context.getContentResolver().insert(SUCCESS_CONTENT_URI, values);
    }
	
	/**
	 * Inserts one failure row, the same four columns as addSuccess plus error type and error code.
	 */
	public static void addFail(Context context, SkyWifiLogInfo wifiloginfo) {
        ContentValues values = new ContentValues();
        values.put(KEY_SSID		 	, wifiloginfo.mSSID); 
        values.put(KEY_TIME	     	, wifiloginfo.mTime);
        values.put(KEY_KEYTYPE   	, wifiloginfo.mKeyType);
        values.put(KEY_MACADDRESS	, wifiloginfo.mMacAddress);
        values.put(KEY_ERRORTYPE 	, wifiloginfo.mErrorType);
        values.put(KEY_ERRORCODE 	, wifiloginfo.mErrorCode);
        
        context.getContentResolver().insert(FAIL_CONTENT_URI, values);
    }
    
    /**
     * Keeps the nRecentItemNum newest success rows and deletes the rest. Rows come back newest
     * first, so positions from nRecentItemNum onward are the oldest ones; with 12 rows and
     * nRecentItemNum 10, positions 10 and 11 are deleted. Nothing is deleted when the count is at
     * or below the limit.
     */
    public static void removeOldSuccessItem(Context context, int nRecentItemNum) {
    	Cursor cursor;
        List<SkyWifiLogInfo> list = new ArrayList<SkyWifiLogInfo>();
        cursor = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, null, null, "_time DESC");
        
        if (cursor != null && cursor.getCount() > nRecentItemNum){
        	// Jumps straight past the rows to keep; the loop then walks to the end, deleting each
        	// row by its _id.
        	cursor.moveToPosition(nRecentItemNum);
            for (int i = nRecentItemNum; i < cursor.getCount(); i++) {
                int nId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                Log.d(TAG, "updateRecentsFail nId=" + nId);
                deleteSuccess(context, Integer.toString(nId));
       	        cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
    }
    
    /**
     * Failure-table twin of removeOldSuccessItem: with 12 rows and a limit of 10, the two oldest
     * are deleted by _id.
     */
    public static void removeOldFailItem(Context context, int nRecentItemNum) {
    	Cursor cursor;
        List<SkyWifiLogInfo> list = new ArrayList<SkyWifiLogInfo>();
        cursor = context.getContentResolver().query(FAIL_CONTENT_URI, null, null, null, "_time DESC");
        if (cursor != null && cursor.getCount() > nRecentItemNum){
        	cursor.moveToPosition(nRecentItemNum);
            for (int i = nRecentItemNum; i < cursor.getCount(); i++) {
                int nId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                Log.d(TAG, "updateRecentsFail nId=" + nId);
                deleteFail(context, Integer.toString(nId));
       	        cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Deletes success rows whose _id matches tagId; a null tagId returns without touching the
     * provider.
     */
    public static void deleteSuccess(Context context, String tagId) {
        if(tagId == null)
            return;
        final String where = KEY_ID + " LIKE " + tagId;
        context.getContentResolver().delete(SUCCESS_CONTENT_URI, where, null);
    }
    
    /**
     * Same as deleteSuccess against the failure table; a null tagId does nothing.
     */
    public static void deleteFail(Context context, String tagId) {
        if(tagId == null)
            return;
        final String where = KEY_ID + " LIKE " + tagId;
        context.getContentResolver().delete(FAIL_CONTENT_URI, where, null);
    }

    /**
     * Returns up to maxNum success entries, newest first. maxNum is lowered to the row count, so 3
     * rows with maxNum 5 loop 3 times. A row with a null SSID is skipped but still uses one of the
     * maxNum slots, so the list can be shorter than maxNum. An empty table or null cursor gives an
     * empty list.
     */
    public static List<SkyWifiLogInfo> getListWifiSuccessLog(Context context, int maxNum) {
        Cursor            cursor;
        List<SkyWifiLogInfo> list = new ArrayList<SkyWifiLogInfo>();
        cursor = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, null, null, "_time DESC");
        if (cursor != null && cursor.getCount() > 0){
        	if (cursor.getCount() < maxNum){
        		maxNum = cursor.getCount();
        	}
        	Log.d(TAG, "getListWifiSuccessLog max=" + maxNum);
            cursor.moveToFirst();
            for (int i = 0; i < maxNum; i++) {
            	String strSSID = cursor.getString(cursor.getColumnIndexOrThrow("_ssid"));
            	Log.d(TAG, "getListWifiSuccessLog nstrSSID=" + strSSID);
            	if (strSSID != null){
            		int nId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            		Log.d(TAG, "getListWifiSuccessLog nId=" + nId);
            		// Loads the full row again by its _id and stores a copy from cloneSuccess
            		// rather than the fetched object.
            		SkyWifiLogInfo wifiloginfo = getSuccess(context,Integer.toString(nId));
            		list.add(wifiloginfo.cloneSuccess());
            	}
            	cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return list;
    }
    
    /**
     * Failure-table version of getListWifiSuccessLog: same newest-first order, same clamp of
     * maxNum to the row count, and the same skip of null-SSID rows, here copied with cloneFail so
     * the error fields come along.
     */
    public static List<SkyWifiLogInfo> getListWifiFailLog(Context context, int maxNum) {
        Cursor            cursor;
        List<SkyWifiLogInfo> list = new ArrayList<SkyWifiLogInfo>();
        cursor = context.getContentResolver().query(FAIL_CONTENT_URI, null, null, null, "_time DESC");
        if (cursor != null && cursor.getCount() > 0){
        	if (cursor.getCount() < maxNum){
        		maxNum = cursor.getCount();
        	}
        	Log.d(TAG, "getListWifiFailLog max=" + maxNum);
            cursor.moveToFirst();
            for (int i = 0; i < maxNum; i++) {
            	String strSSID = cursor.getString(cursor.getColumnIndexOrThrow("_ssid"));
            	Log.d(TAG, "getWifiFailLog nstrSSID=" + strSSID);
            	if (strSSID != null){
            		int nId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            		Log.d(TAG, "getWifiFailLog nId=" + nId);
            		SkyWifiLogInfo wifiloginfo = getFail(context,Integer.toString(nId));
            		list.add(wifiloginfo.cloneFail());
            	}
            	cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return list;
    }
    
    /**
     * Looks up a single success row with a "_id LIKE tagId" filter and fills a new SkyWifiLogInfo
     * from the first match. It returns null when the query gives no cursor or no rows; the error
     * fields stay unset because success rows are read without them.
     */
    public static SkyWifiLogInfo getSuccess(Context context, String tagId) {
    	final String where = KEY_ID + " LIKE " + tagId;
        Cursor cursor = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, where, null, null);
        if(cursor == null)
            return null;
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            SkyWifiLogInfo wifiloginfo = new SkyWifiLogInfo();
            wifiloginfo.mID       	  = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
            wifiloginfo.mSSID         = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SSID));
            wifiloginfo.mTime         = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIME));
            wifiloginfo.mKeyType      = cursor.getString(cursor.getColumnIndexOrThrow(KEY_KEYTYPE));
            wifiloginfo.mMacAddress   = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MACADDRESS));
            
            // The cursor is closed on both return paths after the fields are copied out.
            cursor.close();
            return wifiloginfo;
        }    
     
        cursor.close();
        return null;
    }
    
    /**
     * Like getSuccess for the failure table, and it also reads the error type and error code
     * columns; null when nothing matches.
     */
    public static SkyWifiLogInfo getFail(Context context, String tagId) {
    	final String where = KEY_ID + " LIKE " + tagId;
        Cursor cursor = context.getContentResolver().query(FAIL_CONTENT_URI, null, where, null, null);
        if(cursor == null)
            return null;
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            SkyWifiLogInfo wifiloginfo = new SkyWifiLogInfo();
            wifiloginfo.mID       	  = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
            wifiloginfo.mSSID         = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SSID));
            wifiloginfo.mTime         = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIME));
            wifiloginfo.mKeyType      = cursor.getString(cursor.getColumnIndexOrThrow(KEY_KEYTYPE));
            wifiloginfo.mMacAddress   = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MACADDRESS));
            wifiloginfo.mErrorType    = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ERRORTYPE));
            wifiloginfo.mErrorCode    = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ERRORCODE));
            
            cursor.close();
            return wifiloginfo;
        }    
     
        cursor.close();
        return null;
    }
}
