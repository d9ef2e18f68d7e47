/*
 * Forwards get and set of a detection count, keyed by storage type, to natives in the
 * ExtStorageTest library, which loads when the class initializes.
 */
package com.almero.test;

public class ExtStorageTest {
	private static final String TAG = "ExtStorageTest"; 
	   
    static {
        System.loadLibrary("ExtStorageTest");
    }    

    //Set detection count
    static native int ExternalStorage_SetDetectionCnt(int storagetype, int adjust);
	
	//Get detection count
	static native int ExternalStorage_GetDetectionCnt(int storagetype);
	

    /**
     * Returns the native's int unchanged; there is no range check on storagetype or adjust.
     */
    public int SetDetectionCnt(int storagetype, int adjust) {
    	return ExternalStorage_SetDetectionCnt(storagetype, adjust);
    }
	
	public int GetDetectionCnt(int storagetype){
		return ExternalStorage_GetDetectionCnt(storagetype);
	}
}
