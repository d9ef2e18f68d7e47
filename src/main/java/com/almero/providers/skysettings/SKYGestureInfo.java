/*
 * Holds one gesture record, the provider row's fields plus its Gesture, and clone copies every
 * field into a new object.
 */
package com.almero.providers.skysettings;

import android.gesture.Gesture;

public class SKYGestureInfo {	
	
	public int mID;
	
	/**
	 * Holds GESTURE_DEFAULT or GESTURE_USER as written to the _default column.
	 */
	public int mDefault;		//same as SKYGestures.GESTURE_DEFAULT & SKYGestures.GESTURE_USER
	public int mType;			
	public String mCategory;
	public String mTitle;
	public int mScore;
	public String mIntentURI;
	public String mCategoryURI;
	public Gesture mGesture;
	
	@Override
	public SKYGestureInfo clone()
	{
		SKYGestureInfo newInfo = new SKYGestureInfo();
		newInfo.mID = mID;
		
		newInfo.mDefault = mDefault;
		newInfo.mType = mType;
		newInfo.mCategory = mCategory;
		newInfo.mTitle = mTitle;
		newInfo.mScore = mScore;
		newInfo.mIntentURI = mIntentURI;
		newInfo.mCategoryURI = mCategoryURI;
		// Only the reference is copied, so the clone and the original share one Gesture object.
		newInfo.mGesture = mGesture;
		
		return newInfo;		
	}
 
}
