/*
 * Reads and writes rows of a content provider table holding an id, a time, a MAC address and an IP
 * address, and every method here works on the success table. addOrUpdateSuccess stores an IP
 * address per MAC, getCachedIpAddress reads it back, and removeOldSuccessItem and
 * removeOldestSuccessItem trim the table by time, deleting rows one id at a time through
 * deleteSuccess. The public methods are static and use the Context only to reach its
 * ContentResolver; getSuccess maps one row into a SkyWifiDhcpLogInfo.
 */
package com.almero.providers.skynetworksettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class SkyWifiDhcpLog {
	public static final String SUCCESS_AUTHORITY = "skywifidhcplogsuccess";
	public static final String FAIL_AUTHORITY = "skywifidhcplogfail";
	
	public static final String KEY_ID = "_id";
	/**
	 * The queries below pass a null projection and look columns up by name with
	 * getColumnIndexOrThrow rather than by these positions.
	 */
	public static final int COLUMN_ID = 0;

	public static final String KEY_TIME = "_time";
	public static final int COLUMN_TIME = 1;
    
	public static final String KEY_MACADDRESS = "_mac_address";
    public static final int COLUMN_MACADDRESS = 2;
    /**
     * Written by addOrUpdateSuccess and read back by getCachedIpAddress.
     */
    public static final String KEY_IPADDRESS = "_ipaddress";
    
    public static final String KEY_ID_BAK = "_id_bak";
	public static final String KEY_TIME_BAK = "_time_bak";
    public static final String KEY_MACADDRESS_BAK = "_mac_address_bak";
    
	private static final String TAG = "SkyWifiDhcpLog";

	public static final int ERROR_PASSWORD = 0;
	public static final int ERROR_DNS = 1;
	public static final int ERROR_IP = 2;
	public static final int ERROR_DHCP = 3;
	public static final int ERROR_STATIC_IP = 4;

	public static final Uri SUCCESS_CONTENT_URI = Uri.parse("content://" + SUCCESS_AUTHORITY + "/" + SUCCESS_AUTHORITY);
	public static final Uri FAIL_CONTENT_URI = Uri.parse("content://" + FAIL_AUTHORITY + "/" + FAIL_AUTHORITY);


	private void Log(String strLog){ 
		android.util.Log.d(TAG, strLog);
	}

	/**
	 * Get Success Count 
	 * @param context	: Context
	 * @return				: Item Count
	 */
	public static int getSuccessCount(Context context){
		int nCount = 0;
		Cursor cursor = null;
		// Any exception during the query or the count leaves the result at 0.
		try{
			cursor = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, null, null, null);
			if( cursor != null ){
				nCount = cursor.getCount();
			}
		}catch(Exception ex){
		}finally{
			if( cursor != null ){
				try{
					cursor.close();
				}catch(Exception e){
				}
			}
		}

		return nCount;
	}

	/**
	 * Remove Old Success Item
	 * @param context		: Context
	 * @param remainItemNum	: Remain Item Number
	 */
	public static void removeOldSuccessItem( Context context, int remainItemNum ){
		ArrayList<Integer> arrIdList = new ArrayList<Integer>();
		int nId = -1;

		// Newest rows come first, so the rows at positions below remainItemNum are the ones kept.
		Cursor cursor = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, null, null, SkyWifiDhcpLog.KEY_TIME + " DESC");
		if( cursor == null ){
			return;
		}
		// Example: with 7 rows and remainItemNum 5, the cursor jumps to position 5 and deletes the
		// rows at positions 5 and 6, the two oldest; with 5 or fewer rows nothing is deleted.
		if( cursor.getCount() > remainItemNum ){
			cursor.moveToPosition(remainItemNum);
			for( int index = remainItemNum; index < cursor.getCount(); ++index ){
				nId = cursor.getInt(cursor.getColumnIndexOrThrow(SkyWifiDhcpLog.KEY_ID));
				Log.d(TAG, "updateRecentsFail nId=" + nId);
				deleteSuccess(context, Integer.toString(nId));
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
	/**
	 * Delete Cached item
	 * @param context	: Context
	 * @param id		: ID
	 */
	public static void deleteSuccess(Context context, String id) {
		if( id != null ){
			// When the id is built with Integer.toString, as in this class, the pattern holds no
			// wildcards and matches the id text exactly.
			String where = SkyWifiDhcpLog.KEY_ID + " LIKE ?";
			context.getContentResolver().delete( SUCCESS_CONTENT_URI, where, new String[] { id } );
		}
	}

	/**
	 * gets saved Success info
	 * @param context	: Context
	 * @param id			: DB ID. A null id matches no item.
	 * @return final Output
	 */
	public static SkyWifiDhcpLogInfo getSuccess( Context context, String id ){
		SkyWifiDhcpLogInfo wifidhcploginfo = null;
		if( id == null ){
			return null;
		}
		String where = SkyWifiDhcpLog.KEY_ID + " LIKE ?";
		
		Cursor cursor = context.getContentResolver().query( SUCCESS_CONTENT_URI, null, where, new String[] { id }, null );
		if( cursor == null ){
			return null;
		}
		// A null cursor or no match gives null; otherwise only the first matching row is read, and
		// mIpAddress is left null on the returned object.
		if( cursor.getCount() > 0 ){
			cursor.moveToFirst();
			
			wifidhcploginfo = new SkyWifiDhcpLogInfo();
			wifidhcploginfo.mID = cursor.getInt( cursor.getColumnIndexOrThrow(SkyWifiDhcpLog.KEY_ID) );
			wifidhcploginfo.mTime = cursor.getLong( cursor.getColumnIndexOrThrow(SkyWifiDhcpLog.KEY_TIME) );
			wifidhcploginfo.mMacAddress = cursor.getString( cursor.getColumnIndexOrThrow(SkyWifiDhcpLog.KEY_MACADDRESS) );
		}
		cursor.close();
		return wifidhcploginfo;
	}
	/**
	 * add(save) Success.
	 * if same item exist, will be updated.
	 * @param context				: Context
	 * @param wifidhcploginfo	: SkyWifiDhcpLogInfo, Cannot be 'null'.
	 */
	public static void addOrUpdateSuccess( Context context, SkyWifiDhcpLogInfo wifidhcploginfo ){
		Cursor cursor = null;
		String szWhere = null;
		final ContentValues values = new ContentValues();
		int nId = -1;
	
		// Rows are matched by MAC address; String.valueOf turns a null address into the text
		// "null" for the argument.
		szWhere = SkyWifiDhcpLog.KEY_MACADDRESS + " = ?";
		String[] whereArgs = new String[] { String.valueOf(wifidhcploginfo.mMacAddress) };
		cursor = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, szWhere, whereArgs, null);
		// MAC and IP are put before the branch, so both the update and the insert write them.
		values.put(SkyWifiDhcpLog.KEY_MACADDRESS, wifidhcploginfo.mMacAddress);
		values.put(SkyWifiDhcpLog.KEY_IPADDRESS, wifidhcploginfo.mIpAddress);
		
		if( cursor != null ){
			if( cursor. getCount() > 0 ){
				cursor.moveToFirst();
				nId = cursor.getInt( cursor.getColumnIndexOrThrow(SkyWifiDhcpLog.KEY_ID) );
				Log.d(TAG, "Update existing column" + 
						" nId = " + nId +
						",IP Address = " + wifidhcploginfo.mIpAddress);
				// The update targets every row with this MAC and keeps their stored time, since
				// KEY_TIME is added only on the insert paths.
				context.getContentResolver().update( SUCCESS_CONTENT_URI, values, szWhere, whereArgs );
			}else{
				values.put(SkyWifiDhcpLog.KEY_TIME, wifidhcploginfo.mTime );
				Log.d(TAG, "Cache IP Address: " + wifidhcploginfo.mIpAddress);
				context.getContentResolver().insert(SUCCESS_CONTENT_URI, values);
			}

			cursor.close();
		}else{
			// A null cursor is handled like no match, so the entry is inserted with its time.
			values.put(SkyWifiDhcpLog.KEY_TIME, wifidhcploginfo.mTime );
			Log.d(TAG, "Cache IP Address: " + wifidhcploginfo.mIpAddress);
			context.getContentResolver().insert(SUCCESS_CONTENT_URI, values);
		}		
	}
	public static String getCachedIpAddress( Context context, SkyWifiDhcpLogInfo wifidhcploginfo ){
		Cursor cursor = null;
		// When no row matches or the query returns null, the result is the four-letter string
		// "null", not a null reference.
		String szIpAddress = "null";
		String szWhere = null;
		
		szWhere = SkyWifiDhcpLog.KEY_MACADDRESS + " = ?";
		cursor = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, szWhere,
				new String[] { String.valueOf(wifidhcploginfo.mMacAddress) }, null);
		if( cursor != null ){
			if( cursor. getCount() > 0 ){	
				Log.d(TAG, "Get cached IP Address for bssid " + wifidhcploginfo.mMacAddress );
				cursor.moveToFirst();
				szIpAddress = cursor.getString( cursor.getColumnIndexOrThrow(SkyWifiDhcpLog.KEY_IPADDRESS) );
			}
			cursor.close();
		}
		Log.d(TAG, "Cached IP Address: " + szIpAddress);
		return szIpAddress;
	}
	/**
	 * Remove Oldest Success Item
	 * @param context		: Context
	 */
	public static void removeOldestSuccessItem(Context context) {
		// Ascending time puts the oldest row first, so each call deletes at most that one row.
		Cursor cursor = context.getContentResolver().query(SUCCESS_CONTENT_URI, null, null, null, SkyWifiDhcpLog.KEY_TIME + " ASC");
		int nId = -1;

		if( cursor != null ){
			if( cursor.getCount() > 0 ){
				cursor.moveToFirst();
				nId = cursor.getInt(cursor.getColumnIndexOrThrow(SkyWifiDhcpLog.KEY_ID));
				Log.d(TAG, "removeOldestSuccessItem nId=" + nId );
				deleteSuccess(context, Integer.toString(nId));
			}
			cursor.close();
		}
	}
	
}
