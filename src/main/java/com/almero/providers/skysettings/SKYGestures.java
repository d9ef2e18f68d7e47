/*
 * Keeps gesture shapes in a GestureLibrary file and each gesture's metadata in a content provider
 * row, linking the two by using the row _id as the library entry name. load must run first; add,
 * update and delete return early, and the two store getters return null, until it has. Adding
 * inserts the row and then stores the shape under the new id, updating and deleting change both
 * sides, and lookups recognize a drawn gesture and read the matched row back into a
 * SKYGestureInfo. The static helpers query the provider directly and never touch the library.
 */
package com.almero.providers.skysettings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SKYGestures {

	private static final String TAG = SKYGestures.class.getSimpleName();

	/**
	 * Instance-only debug helper; inside it Log.d still resolves to android.util.Log, and the
	 * static methods below cannot call it.
	 */
	private void Log(String szlog) {
		Log.d(TAG, szlog);
	}

	public static final String AUTHORITY = "skygestures";
	/**
	 * Absolute file the library reads in load and writes on every save.
	 */
	public static final String GESTUREBIN_PATH = "/data/data/com.almero.providers.skysettings/files/SKYGestures.bin";

	public static final String KEY_ID = "_id";
	public static final String KEY_DEFAULT = "_default";
	public static final String KEY_TYPE = "_type";
	public static final String KEY_CATEGORYURI = "_categoryuri"; 
	public static final String KEY_TITLE = "_title";
	public static final String KEY_SCORE = "_score";
	public static final String KEY_URI = "_uri";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/skygestures");

	/**
	 * Positional column indexes; the code in this class looks columns up by name instead.
	 */
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_DEFAULT = 1;
	public static final int COLUMN_TYPE = 2;
	public static final int COLUMN_NAME = 3;
	public static final int COLUMN_SCORE = 4;
	public static final int COLUMN_URI = 5;
	public static final int COLUMN_CATEGORYURI = 6;
	public static final int COLUMN_THUMBNAIL = 7;

	public static final int TYPE_RELEASE = 0;
	public static final int TYPE_APPLICATION = 1;
	public static final int TYPE_SHORTCUT = 2;

	/**
	 * Stored in the _default column; getAllSKYGestureInfo filters on GESTURE_DEFAULT and
	 * getUserSKYGestureCount counts rows holding GESTURE_USER.
	 */
	public static final int GESTURE_DEFAULT = 0;
	public static final int GESTURE_USER = 1;

	public static final int GESTURE_THUMBNAIL_SIZE = 65;
	public static final int GESTURE_THUMBNAIL_INSET = 5;
	public static final int GESTURE_THUMBNAIL_STROKEWIDTH = 3;
	public static final int GESTURE_THUMBNAIL_COLOR = Color.BLACK;

	//Default Gesture Scores
	public static final int SCORE_DUPLICATE_VALUE = 2;
	/**
	 * Scores act as match thresholds: a recognizer prediction must score strictly above the stored
	 * _score to count, and checkDuplicateSKYGesture uses SCORE_DUPLICATE_VALUE as its fixed
	 * threshold.
	 */
	public static final int SCORE_DEFAULT_VALUE = 3;

	public static final int DEFAULT_GESTURE_SCORE_CALL = SCORE_DUPLICATE_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_MESSAGE = SCORE_DUPLICATE_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_EMAIL = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_VVM = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_PLAYER = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_TEXTACTION = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_SNSMANAGER = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_BROWSER = SCORE_DEFAULT_VALUE;
	/**
	 * A higher threshold than the others, so this gesture needs a closer match before
	 * getSimilarSKYGestureInfo returns it.
	 */
	public static final int DEFAULT_GESTURE_SCORE_UNLOCK = 10;
	public static final int DEFAULT_GESTURE_SCORE_CAMERA = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_SMARTVOICE = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_CALENDAR = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_VNOTE = SCORE_DEFAULT_VALUE;
	public static final int DEFAULT_GESTURE_SCORE_NOTEPAD = SCORE_DEFAULT_VALUE;


	//Default Application Intent URI
    public static final String DEFAULT_GESTURE_INTENTURI_CALL = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.android.contacts/.activities.PCUDialtactsActivity;end"; //Call key
    /**
     * These default targets, like the call entry above, are intent URIs in the "#Intent;...;end"
     * form that Intent.getIntent parses, as getLabelFromIntentURI does.
     */
    public static final String DEFAULT_GESTURE_INTENTURI_MESSAGE = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x34200000;component=com.almero.app.mms/.ui.EntryActivity;end"; //Message key
    public static final String DEFAULT_GESTURE_INTENTURI_BROWSER = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.android.browser/.BrowserActivity;end"; //Internet key
    public static final String DEFAULT_GESTURE_INTENTURI_EMAIL = "#Intent;action=android.intent.action.EMAIL_FOLDER;category=android.intent.category.LAUNCHER;launchFlags=0x34200000;component=com.android.email/.activity.Welcome;end"; //Email key
    public static final String DEFAULT_GESTURE_INTENTURI_PLAYER = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.almero.app.music/.MusicStarter;end"; //Player
    public static final String DEFAULT_GESTURE_INTENTURI_TEXTACTION = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10208000;component=com.almero.app.textaction/.QuickLauncherActivity;end"; //Text action gesture
    public static final String DEFAULT_GESTURE_INTENTURI_SNSMANAGER = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.almero.app.sns/.activity.MainHomeActivity;end"; //SNS Manager Name Gesture
    public static final String DEFAULT_GESTURE_INTENTURI_CAMERA = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.almero.app.vegacamera/.Camera;end";//Camera
    public static final String DEFAULT_GESTURE_INTENTURI_SMARTVOICE = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.vlingo.odyssey/.gui.ConversationActivity;end";//SmartVoice
    public static final String DEFAULT_GESTURE_INTENTURI_CALENDAR = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.android.calendar/.AllInOneActivity;end";//Calendar
    public static final String DEFAULT_GESTURE_INTENTURI_VNOTE = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10000000;component=com.almero.app.skypen/.page.SkyPenLauncher;end";
    public static final String DEFAULT_GESTURE_INTENTURI_VVM = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x34200000;component=com.almero.VVM/.VVMStartActivity;end";//VVM    
    public static final String DEFAULT_GESTURE_INTENTURI_NOTEPAD = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.almero.app.notepad/.NotePadLauncher;end";//Notepad    


	/**
	 * Null until load runs; shared by every instance method, and held only in memory until save
	 * writes it back.
	 */
	private GestureLibrary mStore;

	public SKYGestures() {

	}

	public boolean load(Context con) {
		Log("load() Called");
		if (mStore == null) {
			// Created once per object; later load calls reload the same library instead of making
			// a new one.
			mStore = GestureLibraries.fromFile(GESTUREBIN_PATH);
		}
		// orientation-sensitive matching in 4 directions
		mStore.setOrientationStyle(4);
		// Returns the library's own load result, false when the file cannot be read.
		return mStore.load();
	}

	public Set<String> getGestureEntries() {
		Set<String> ret;
		if (mStore == null) {
			Log("getGestureEntries(). Guesture store is not loaded.");
			ret = null;
		} else {
			ret = mStore.getGestureEntries();
		}

		return ret;
	}

	public List<Prediction> getPredictionList(Gesture g) {
		ArrayList<Prediction> ret;
		if (mStore == null) {
			Log("getPredictionList() Guesture store is not loaded.");
			ret = null;
		} else {
			ret = mStore.recognize(g);
		}

		return ret;
	}

	public void addSKYGesture(Context con, SKYGestureInfo info) {
		if (mStore == null) {
			Log("getPredictionList() Guesture store is not loaded.");
			return;
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_DEFAULT, info.mDefault);
		contentValues.put(KEY_TYPE, info.mType);
		contentValues.put(KEY_CATEGORYURI, info.mCategoryURI);
		// mTitle must be non-null because it is trimmed before being stored.
		contentValues.put(KEY_TITLE, info.mTitle.trim());
		contentValues.put(KEY_SCORE, info.mScore);
		contentValues.put(KEY_URI, info.mIntentURI);

		// The new row id is used as the gesture entry name
		Uri newUri = con.getContentResolver().insert(CONTENT_URI, contentValues);
		// The provider's returned URI must end in the numeric id; for a returned URI ending in /12
		// the entry is named "12" and mID becomes 12.
		String newExamplar = newUri.getLastPathSegment();

		info.mID = Integer.parseInt(newExamplar);
		mStore.addGesture(newExamplar, info.mGesture);
		// save writes the whole library to GESTUREBIN_PATH; without it the new shape would exist
		// only in memory and be lost on the next load.
		mStore.save();

	}

	public void updateSKYGesture(Context con, SKYGestureInfo info) {

		if (mStore == null) {
			Log("updateGesture() Guesture store is not loaded.");
			return;
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_DEFAULT, info.mDefault);
		contentValues.put(KEY_TYPE, info.mType);
		contentValues.put(KEY_CATEGORYURI, info.mCategoryURI);		
		contentValues.put(KEY_TITLE, info.mTitle.trim());
		contentValues.put(KEY_SCORE, info.mScore);
		contentValues.put(KEY_URI, info.mIntentURI);

		// Builds "_id LIKE 12" for mID 12 by concatenation, which selects the row whose id is that
		// number.
		String itemCondition = KEY_ID + " LIKE " + info.mID;

		con.getContentResolver().update(CONTENT_URI, contentValues, itemCondition, null);

		String examplar = String.valueOf(info.mID);
		// addGesture appends to an entry's gesture list, so the old shape is removed first;
		// otherwise both old and new shapes would stay under the same id.
		mStore.removeEntry(examplar);
		mStore.addGesture(examplar, info.mGesture);
		mStore.save();
	}

	public void deleteGesture(Context con, SKYGestureInfo info) {

		if (mStore == null) {
			Log("deleteGesture() Guesture store is not loaded.");
			return;
		}

		String examplar = String.valueOf(info.mID);

		examplar = examplar.trim();

		// The library entry is removed and saved before the row is deleted, so the recognizer
		// stops returning this id first.
		mStore.removeEntry(examplar);
		mStore.save();

		//#1.Delete Database entry
		String itemCondition = KEY_ID + " LIKE " + info.mID;
		con.getContentResolver().delete(CONTENT_URI, itemCondition, null);
	}

	public SKYGestureInfo getSKYGuestureInfo(Context con, String examplar) {
		SKYGestureInfo ret = null;
		// Uses mStore without a null check, so load must have run before this call.
		List<Gesture> list = mStore.getGestures(examplar);

		if (list == null || list.size() == 0) {
			Log("getGuestureInfo() Gesture list is empty.");
			return ret;
		}

		String itemCondition = KEY_ID + " LIKE " + examplar;

		// Only the first shape stored under the entry is kept in the result.
		Gesture gesture = list.get(0);
		Cursor cursor = null;

		try {

			// The object is created before the query, so a missing row or a failed query returns
			// an empty info (mID 0, null title and gesture) rather than null.
			ret = new SKYGestureInfo();
			cursor = con.getContentResolver().query(CONTENT_URI, null, itemCondition, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int columnIndex;
				columnIndex = cursor.getColumnIndexOrThrow(KEY_ID);
				ret.mID = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndexOrThrow(KEY_DEFAULT);
				ret.mDefault = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndexOrThrow(KEY_TYPE);
				ret.mType = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndexOrThrow(KEY_CATEGORYURI);
				ret.mCategoryURI = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndexOrThrow(KEY_TITLE);
				ret.mTitle = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndexOrThrow(KEY_SCORE);
				ret.mScore = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndexOrThrow(KEY_URI);
				ret.mIntentURI = cursor.getString(columnIndex);

				// Only shortcut entries get mCategory, from the label of the activity their
				// category URI resolves to; release, application and any other type leave it null.
				switch (ret.mType) {
				case TYPE_RELEASE:
				case TYPE_APPLICATION:
					break;
				case TYPE_SHORTCUT:
					ret.mCategory = getLabelFromIntentURI(con, ret.mCategoryURI);
					break;
				}

				// The shape is attached only when the row was found.
				ret.mGesture = gesture;
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return ret;
	}

	public List<SKYGestureInfo> getAllSKYGestureInfo(Context con, Boolean bDefault) {

		// Null, not an empty list, when the store is not loaded or holds no entries.
		List<SKYGestureInfo> ret = null;

		Set<String> entries = getGestureEntries();
		if (entries == null) {
			return ret;
		}

		int count = entries.size();
		if (count == 0)
			return ret;

		ret = new ArrayList<SKYGestureInfo>();

		for (String examplar : entries) {
			SKYGestureInfo info = getSKYGuestureInfo(con, examplar);
			if (info != null) {
				boolean defaultCheckValue = info.mDefault == GESTURE_DEFAULT;
				// bDefault is unboxed here, so it must be non-null; true keeps rows with _default
				// 0, false keeps every other value.
				if (defaultCheckValue == bDefault) {
					// Clones are stored so the returned list does not hold the objects built for
					// the lookup.
					ret.add(info.clone());
				}
			}
		}

		return ret;
	}

	public SKYGestureInfo getSimilarSKYGestureInfo(Context con, Gesture g) {
		int maxIndex = 0;

		SKYGestureInfo ret = null;
		List<Prediction> predictions;
		predictions = getPredictionList(g);

		// getPredictionList returns null when the store is not loaded, so load must have run;
		// index 0 is the best prediction because the library sorts predictions by score, highest
		// first.
		if (predictions.size() > maxIndex) {
			Prediction predict = predictions.get(maxIndex);
			SKYGestureInfo gestureInfo = getSKYGuestureInfo(con, predict.name);

			Log("getSimilarSKYGestureInfo. prediction gestureInfo check!!");
			if (predict == null || gestureInfo == null) {
				Log("getSimilarSKYGestureInfo. no matched gesture");
				return ret;
			}
			// The comparison is strict: with a stored score of 3, a prediction of 3.0 is rejected
			// and 3.5 is accepted.
			if (predict.score > gestureInfo.mScore) {
				ret = gestureInfo.clone();

				Log("getSimilarSKYGestureInfo prediction.name =>" + predict.name);
				Log("getSimilarSKYGestureInfo prediction.score =>" + predict.score);

				Log("getSimilarSKYGestureInfo newInfo.mTitle =>" + ret.mTitle);
				Log("getSimilarSKYGestureInfo newInfo.mScore =>" + ret.mScore);

				// Only when isDeviceEncrypted returns true is mID taken from the prediction's
				// entry name rather than from the row.
				if (isDeviceEncrypted()) {
					ret.mID = Integer.parseInt(predict.name);
				}
			} else {
				Log("getSimilarSKYGestureInfo. no matched gesture");
			}
		} else {
			Log("getSimilarSKYGestureInfo. no matched gesture");
		}

		return ret;
	}

	// Checks whether the gesture was already registered.
	public int checkDuplicateSKYGesture(Context con, Gesture g) {
		// Zero is the no-match result, and also what callers get when a matching entry has no row.
		int ret = 0;
		List<Prediction> predictions;
		predictions = getPredictionList(g);

		if (predictions.size() > 0) {
			// Predictions are checked in score order and the first one above SCORE_DUPLICATE_VALUE
			// wins, so at most one id is returned.
			for (int index = 0; index < predictions.size(); index++) {
				Prediction predict = predictions.get(index);

				if (predict.score > SKYGestures.SCORE_DUPLICATE_VALUE) {
					SKYGestureInfo gestureInfo = getSKYGuestureInfo(con, predict.name);
					return gestureInfo.mID;

				}
			}
		}
		Log("checkDuplicateSKYGesture. no matched gesture");
		return ret;
	}
		
	public static int getUserSKYGestureCount(Context context) {
		int count = 0;
		Cursor cursor = null;

		// Builds "_default LIKE 1", counting only user-added rows.
		String conditionString = KEY_DEFAULT + " LIKE " + GESTURE_USER;

		try {
			cursor = context.getContentResolver().query(CONTENT_URI, null, conditionString, null, null);
			// A null cursor throws here; the catch below leaves count at 0.
			count = cursor.getCount();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return count;

	}

	public static String getLabelFromIntentURI(Context con, String strURI) {

		// Empty string, not null, is returned for a null or empty URI, for a URI that fails to
		// parse, and when no activity resolves.
		String ret = "";

		if (strURI != null && strURI.length() > 0) {
			try {
				PackageManager pm = con.getPackageManager();
				Intent intent = Intent.getIntent(strURI);
				List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (apps != null && apps.size() != 0) {

					ResolveInfo val = null;
					// When several activities resolve, the first one's label is used.
					val = apps.get(0);

					ret = String.valueOf(val.loadLabel(pm));

				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public static int getSKYGestureIDByIntentURI(Context con, String strURI) {
		int ret = 0;

		Cursor cursor = null;

		// The URI is bound as an argument, but LIKE still treats % and _ in it as wildcards, and a
		// null URI binds the text "null".
		String conditionString = KEY_URI + " LIKE ?";

		try {
			cursor = con.getContentResolver().query(CONTENT_URI, null, conditionString, new String[] { String.valueOf(strURI) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow(KEY_ID);
				// Returns the first matching row's id, or 0 when no row matches or the query
				// fails.
				ret = cursor.getInt(columnIndex);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return ret;
	}
	private boolean isDeviceEncrypted() {
		// True only when ro.crypto.state is "encrypted" and vold.decrypt is "1"; every other
		// combination gives false.
		String status = SystemProperties.get("ro.crypto.state", "unsupported");
		Log("isDeviceEncrypted ro.crypto.state : "+ status);
		if (status != null && status.equals("encrypted")) {
			status = SystemProperties.get("vold.decrypt");
			Log("isDeviceEncrypted vold.decrypt : "+ status);
			if (status != null && status.equals("1")) {
				return true;
			}
		}
		return false;
	}
}
