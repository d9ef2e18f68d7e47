/*
 * Exposes one native detection-count lookup per slide type, from the SlideCntTest library loaded
 * at class initialization.
 */
package com.almero.test;

public class SlideCntTest {
	private static final String TAG = "SlideCntTest"; 
	   
    static {
        System.loadLibrary("SlideCntTest");
    }    
	
	//Get detection count
	static native int SlideCntTest_GetDetectionCnt(int slidetype);
	

	public int GetDetectionCnt(int slidetype){
		return SlideCntTest_GetDetectionCnt(slidetype);
	}


 
}
