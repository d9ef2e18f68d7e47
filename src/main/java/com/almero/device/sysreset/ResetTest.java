/*
 * Declares native methods backed by the "skyreset" library. The static block loads that library
 * when the class initializes, so it is in place before any native method can be called.
 */
package com.almero.device.sysreset;

/**
 * System Reset Test Class
 */
public class ResetTest {

    private static final String TAG = "sys reset test";
    
    public native void InitResetCount();
    public native void ReqSwReset(int iPath);
    public native int  SaveErrLog(int iIndex, int iPath);
    public native int  SSRCmdRequest(int iTarget, int iCommand);
    public native int  GetHwResetCount();
    public native int  GetSwResetCount(int iPath);
    public native int  GetResetCount(int iPath);
    public native int  SetEnableRAMDump(int iEnable);
    public native int  GetEnableRAMDump(int iTempVal);
    public native int  SetEnableUSBDump(int iEnable);
    public native int  GetEnableUSBDump(int iTempVal);
    public native int  LogSetMode(int iCmd, int iValue);
    
    /**
     * This convenience overload passes 0 as the index and forwards its single argument as the path
     * argument of the two-argument native call.
     */
    public int SaveErrLog(int iNotWorkingTargetSSRWhileCrashing)
    {
        return SaveErrLog(0, iNotWorkingTargetSSRWhileCrashing);
    }
    static {
        System.loadLibrary("skyreset");
    }
}
