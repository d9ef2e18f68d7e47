/*
 * Holds one Wi-Fi log row in public fields, which SkyWifiLog fills from a cursor and writes back
 * as ContentValues. cloneSuccess copies the five success fields, cloneFail adds the two error
 * fields, and cloneFailBak copies only the _bak set. Each returns a new object whose other fields
 * keep default values, and the copied Strings are the same references.
 */
package com.almero.providers.skynetworksettings;

public class SkyWifiLogInfo {
    public int    mID;
    public String mSSID;
    public long   mTime;
    public String mKeyType;
    public String mMacAddress;
    
    public String mErrorType;
    public String mErrorCode;
    
    /**
     * A second set of the same fields; only cloneFailBak reads or writes it.
     */
    public int 	  mID_bak;
    public String mSSID_bak;
    public long   mTime_bak;
    public String mKeyType_bak;
    public String mMacAddress_bak;
    
    public String mErrorType_bak;
    public String mErrorCode_bak;
    

    /**
     * Copied by none of the clone methods, so a clone always has null and 0 here.
     */
    public String mIpAddress;
    public int    mLeaseDuration;
    
    public SkyWifiLogInfo cloneSuccess() {
    	SkyWifiLogInfo clone = new SkyWifiLogInfo();
        clone.mID       	= this.mID;
        clone.mSSID    		= this.mSSID;
        clone.mTime     	= this.mTime;
        clone.mKeyType		= this.mKeyType;
        clone.mMacAddress	= this.mMacAddress;
        
        return clone;
    }
    
    public SkyWifiLogInfo cloneFail() {
    	SkyWifiLogInfo clone = new SkyWifiLogInfo();
        clone.mID       	= this.mID;
        clone.mSSID    		= this.mSSID;
        clone.mTime     	= this.mTime;
        clone.mKeyType		= this.mKeyType;
        clone.mMacAddress	= this.mMacAddress;
        clone.mErrorType	= this.mErrorType;
        clone.mErrorCode	= this.mErrorCode;

        return clone;
    }
    
    public SkyWifiLogInfo cloneFailBak() {
    	SkyWifiLogInfo clone = new SkyWifiLogInfo();
        clone.mID_bak       	= this.mID_bak;
        clone.mSSID_bak    		= this.mSSID_bak;
        clone.mTime_bak     	= this.mTime_bak;
        clone.mKeyType_bak		= this.mKeyType_bak;
        clone.mMacAddress_bak	= this.mMacAddress_bak;
        clone.mErrorType_bak	= this.mErrorType_bak;
        clone.mErrorCode_bak	= this.mErrorCode_bak;

        return clone;
    }
}
