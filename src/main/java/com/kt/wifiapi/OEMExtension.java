/*
 * Wraps WifiManager's manual-connection, disconnection-priority and extended scan-result calls
 * behind one shared instance. The constructor stores itself as the static instance, and
 * getInstance creates one only while none exists. Manual connection is coordinated through manager
 * flags. ManualConnectionEnable raises a query flag, broadcasts a query, and after one second
 * switches manual connection off unless setManualConnection(true) has cleared the flag by then.
 * Scan results are copied one index at a time into GWSScanResult objects, and vendor and BSS load
 * fields that fail the filters become the string "null".
 */
package com.kt.wifiapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class OEMExtension extends Activity {
      
    private static final String TAG = "OEMExtension";
    
    public static final int FEATURE_KT_WIFIAPI_OEM_MANUAL_CONNECTION = 0x1;
    public static final int FEATURE_KT_WIFIAPI_OEM_DISCONNECTION_PRIORITY = 0x2;
    public static final int FEATURE_KT_WIFIAPI_OEM_ERROR_NOTIFICATION = 0x4;
    public static final int FEATURE_KT_WIFIAPI_OEM_EAP_NOTIFICATION = 0x8;
    public static final int FEATURE_KT_WIFIAPI_OEM_EAP_AKA_NOTIFICATION = 0x10;
    public static final int FEATURE_KT_WIFIAPI_OEM_SCAN_RESULT_EXTENTION = 0x20;
    
    private BitSet feature;
    
    private Context mContext;
    private WifiManager mWifiManager = null;
    private static OEMExtension instance = null;
    
    private Runnable mRunnable;
    private Handler mHandler;
    
    /**
     * Controls the verbose logging, but several Log.i calls in this class run regardless of it.
     */
    private static final boolean WIFI_DBG = true;
    /**
     * Records the last value passed to setManualConnection; getManualConnection only logs it.
     */
    public static boolean confirmManual;
    private static boolean getAllManual;
    /**
     * Rebuilt from the manager on every getProfileManualConnection call, keyed by networkId.
     */
    private static HashMap<Integer, WifiConfiguration> sConfiguredNetworks = new HashMap<Integer, WifiConfiguration>();
    
    private static final String ERROR_NOTI = "com.kt.wifiapi.OEMExtension.NOTIFICATION";
    /**
     * sendErrorNotification declares a local of the same name, so this field stays 1.
     */
    public int errorNotification = 1;
    
    /**
     * Public-facing priority modes; setDisconnectionPriority and getDisconnectionPriority
     * translate between these and the manager's own numbering.
     */
    static int DP_MODE_OFF = 0;
    static int DP_MODE_CITY = 1;
    static int DP_MODE_GENERAL = 2;
    static int DP_MODE_HOME = 3;
    
    
    
    private static final String ENABLE_QUERY = "com.kt.wifiapi.OEMExtension.MANUAL_CONN_ENABLE_QUERY";
    

    /**
     * Overwrites the static instance, so constructing an object directly replaces the one
     * getInstance returns.
     */
    public OEMExtension(Context context) {
        mContext = context;
        instance = this;
        
        mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
    }
    
    /**
     * Creates an instance only while none exists, so later calls ignore their context argument.
     */
    public static OEMExtension getInstance(Context context) {
        if (instance == null) {
            instance = new OEMExtension(context);
        }
        return instance;
    }
    
    // All six FEATURE_KT_WIFIAPI_OEM_* bits are supported
    public int getFeature() {        
        return 63;
    }
    
    /**
     * Maps mode to manager value: OFF 0→3, CITY 1→1, GENERAL 2→0, HOME 3→2. Any other value is
     * passed through unchanged, and the result is whatever the manager call returns.
     */
    public boolean setDisconnectionPriority(int value) {
        
        switch (value) {
            case 0:
                value = 3;
                break;
            case 1:
                value = 1;
                break;
            case 2:
                value = 0;
                break;
            case 3:
                value = 2;
                break;
        }
        
        boolean result = mWifiManager.setDisconnectionPriority(value);
        Log.i(TAG, "value" + value);
        return result;
    }
    
    public int getDisconnectionPriority() {
        int result = mWifiManager.getDisconnectionPriority();
        Log.i(TAG, "result" + result);
        
        // Reverses the mapping in setDisconnectionPriority: setting HOME (3) sends 2, and reading
        // 2 back gives HOME. A manager value outside 0..3 gives -1.
        switch (result) {
            case 0:
                result = DP_MODE_GENERAL;
                break;
            case 1:
                result = DP_MODE_CITY;
                break;
            case 2:
                result = DP_MODE_HOME;
                break;
            case 3:
                result = DP_MODE_OFF;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }
    
    /**
     * Broadcasts value as the int extra "ERROR_NOTIFICATION". A NullPointerException from sending
     * is logged and swallowed, so the caller gets no sign of failure.
     */
    public void sendErrorNotification(int value) {
        int errorNotification = value;
        Intent intent = new Intent();
        intent.setAction(ERROR_NOTI);
        intent.putExtra("ERROR_NOTIFICATION", errorNotification);
        
        try{    
            Log.i(TAG, "sendErrorNotification 1");
            mContext.sendBroadcast(intent);
        }catch(NullPointerException e){
            Log.i(TAG, "sendErrorNotification 2");
        }
    }
    
    /**
     * Returns what the manager's setManualConnection reported, or false if any step throws
     * NullPointerException.
     */
    public boolean setManualConnection(boolean value) {
        
        boolean result = false;
        
        try {
            if (WIFI_DBG) {
                Log.i(TAG, "setManualConnection1 value : " + value);
            }
            getAllManual = mWifiManager.setManualConnection(value);
            confirmManual = value;
            
            mWifiManager.setCheckManualConnection(value);
            mWifiManager.setReCheckManualConnection(true);
            // Clearing the query flag when enabling stops a pending ManualConnectionEnable timeout
            // from switching manual mode back off.
            if (value) {
                mWifiManager.setCheckManualQuery(false);
            }
            
            result = getAllManual;
        
        }catch(NullPointerException e){
            Log.i(TAG, "setManualConnection3");
            getAllManual = false;
        }
        return result;
    }
    
    public boolean getManualConnection() {
        
        if(WIFI_DBG)
        Log.i(TAG, "confirmManual : " + confirmManual);
        
        // The answer comes from the manager's check flag, not from confirmManual.
        return mWifiManager.getCheckManualConnection();
                
    }
    
    /**
     * The answer is the manual-connection flag of the configured network with that id; an unknown
     * id gives false.
     */
    public boolean getProfileManualConnection(int networkId) {
		Collection<WifiConfiguration> list = null;
		
		// The lock keeps one caller's clear-and-refill of the shared map from interleaving with
		// another's. A duplicate networkId keeps the last config.
		synchronized (sConfiguredNetworks) {
			sConfiguredNetworks.clear();
			List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
			// When the manager returns no configured-network list, the answer is false.
			if (configs == null) {
				return false;
			}
			for (WifiConfiguration config : configs) {
				sConfiguredNetworks.put(config.networkId, config);
			}
			list = sConfiguredNetworks.values();
            
			boolean check = true;
			// Returns the flag of the first entry whose networkId matches.
			for (WifiConfiguration config : list) {
				if (config.networkId == networkId) {
					if (config.enabledManualConnection) {
						if (WIFI_DBG) {
							Log.i(TAG, "getProfileManualConnection true");
						}
						return check;
					} else if (!config.enabledManualConnection) {
						if (WIFI_DBG) {
							Log.i(TAG, "getProfileManualConnection false");
						}
						return false;
					}
				}
				
			}
		}
        if (WIFI_DBG) {
            Log.i(TAG, "getProfileManualConnection synchronized fail");
        }
        
        return false;
    }
    
    public boolean setProfileManualConnection(int networkId, boolean value) {
    	
    	boolean result = false;
    	
    	try {
            if (WIFI_DBG) {
                Log.i(TAG, "setProfileManualConnection OEMExtension1" + networkId + " " + value);
            }
            
            // result reports only that this call completed without NullPointerException.
            mWifiManager.setProfileManualConnection(networkId, value);
            result = true;
        
        } catch(NullPointerException e) {
            if (WIFI_DBG) {
                Log.i(TAG, "setProfileManualConnection OEMExtension2");
            }
            result = false;
        }
    	 	
        return result;
    }
    
    /**
     * Returns null rather than an empty list when the manager reports zero results. It also
     * returns null when any entry throws NullPointerException, which discards the entries already
     * collected.
     */
    public List<GWSScanResult> getGWSScanResultsEx (){ 
        
        List<GWSScanResult> OEMscanlist = new ArrayList<GWSScanResult>();
        
        GWSScanResult OEMscanResult = null;
        
        ScanResult scanlist;
        WifiSsid wifiSsid= null;
        String BSSID = null;
        String capabilities = null;
        int level = 0;
        int frequency = 0;
        long tsf = 0;
        String SSIDCodeType = null;
        String ssidHex = null;
        String vendorSpecificOUI = null;
        String vendorSpecificContents = null;
        String bssLoadElement = null;

        // The size read here sets how many indexes the loop passes to getOEMScanResults.
        int theSize = mWifiManager.sizeofScanResults();
        
        if (WIFI_DBG) {
            Log.i(TAG, "theSize : " + theSize);
        }
                
        if (theSize!=0) {
            for (int i = 0; i < theSize; i++) {
                try {
                    scanlist = mWifiManager.getOEMScanResults(i);
                    if (WIFI_DBG) {
                        Log.i(TAG, "scanlist : " + scanlist);
                    }
                                        
                    // If scanlist is null, this catch logs the error. The vendorSpecificOUI read
                    // below then throws into the outer catch, so the method returns null.
                    try{
                        wifiSsid = scanlist.wifiSsid;
                        BSSID = scanlist.BSSID;
                        capabilities = scanlist.capabilities;
                        level = scanlist.level;
                        frequency = scanlist.frequency;
                        SSIDCodeType = scanlist.codeType;
                        ssidHex = scanlist.ssidHex;
                        tsf = scanlist.timestamp;
                    }catch(NullPointerException e){
                        if (WIFI_DBG) {
                            Log.i(TAG, "getGWSScanResultsEx error1");
                        }
                    }
                    
                        
                    // The vendor OUI is kept only when it contains "0017c3" or "0017C3", and its
                    // contents only when they start with "11". Every rejected or absent value
                    // becomes the four-letter string "null", not a Java null.
                    if (scanlist.vendorSpecificOUI != null) {
                        Log.i(TAG, "scanlist1_5");
                        if (scanlist.vendorSpecificOUI.contains("0017c3") || scanlist.vendorSpecificOUI.contains("0017C3")) {
                            vendorSpecificOUI = scanlist.vendorSpecificOUI;
                            vendorSpecificContents = "null";
                            if(scanlist.vendorSpecificContents != null) {
                                if (scanlist.vendorSpecificContents.startsWith("11")) {
                                    vendorSpecificContents = scanlist.vendorSpecificContents;
                                    Log.i(TAG, "scanlist5");
                                } else {
                                    vendorSpecificContents = "null";
                                }
                            }
                        } else {
                            Log.i(TAG, "scanlist5_5");
                            vendorSpecificOUI = "null";
                            vendorSpecificContents = "null";
                        }
                    } else {
                        Log.i(TAG, "scanlist2_5");
                        vendorSpecificOUI = "null";
                        vendorSpecificContents = "null";
                    }
                    Log.i(TAG, "scanlist2");
                    
                    // A BSS load element that is null, empty or contains "ffffffffff" is likewise
                    // replaced by the string "null".
                    if (scanlist.bssLoadElement != null) {
                        if (scanlist.bssLoadElement.contains("ffffffffff") || scanlist.bssLoadElement.equals("")) {
                            bssLoadElement = "null";
                        } else {
                            bssLoadElement = scanlist.bssLoadElement;
                        }
                    } else {
                        bssLoadElement = "null";
                    }
                    Log.i(TAG, "scanlist4");
                    
                    if (WIFI_DBG) {
                        Log.i(TAG, "SSID: " + wifiSsid);
                    } 
                    if (WIFI_DBG) {
                        Log.i(TAG, "BSSID : " + BSSID);
                    } 
                    if (WIFI_DBG) {
                        Log.i(TAG, "capabilities : " + capabilities);
                    } 
                    if (WIFI_DBG) {
                        Log.i(TAG, "level : " + level);
                    } 
                    if (WIFI_DBG) {
                        Log.i(TAG, "frequency : " + frequency);
                    }
                    if (WIFI_DBG) {
                        Log.i(TAG, "SSIDCodeType : " + SSIDCodeType);
                    }
                    
                    if (WIFI_DBG) {
                        Log.i(TAG, "vendorSpecificOUI : " + vendorSpecificOUI);
                    }                
                    if (WIFI_DBG) {
                        Log.i(TAG, "vendorSpecificContents : " + vendorSpecificContents);
                    }
                    if (WIFI_DBG) {
                        Log.i(TAG, "ssidHex : " + ssidHex);
                    }
                    if (WIFI_DBG) {
                        Log.i(TAG, "BSSLoadElement : " + bssLoadElement);
                    }
                    
                    OEMscanResult = new GWSScanResult(wifiSsid, BSSID, capabilities, level, frequency, tsf, SSIDCodeType, ssidHex, vendorSpecificOUI, vendorSpecificContents, bssLoadElement);
                    Log.i(TAG, "OEMscanResult : " + OEMscanResult);
                    OEMscanlist.add(OEMscanResult);
                }catch(NullPointerException e){
                    Log.i(TAG, "NullPointerException ");
                    return null;
                }
            }
           
           return OEMscanlist;
        }     
        return null;      
    }
    
    /**
     * Always returns true. The query flag is raised first; when the manager's manual-connection
     * check is off, nothing else happens and the flag stays raised.
     */
    public boolean ManualConnectionEnable() { 
             
        
        Log.d(TAG, "ManualConnectionEnable Start");
                
        mWifiManager.setCheckManualQuery(true);   

        
        if (mWifiManager.getCheckManualConnection()) {
            
            
            Intent intent = new Intent();
            intent.setAction(ENABLE_QUERY);
            intent.putExtra("MANUAL_CONN_ENABLE_QUERY", "MANUAL_CONN_ENABLE_QUERY");
        
            // A null mContext is only logged. The NullPointerException from sendBroadcast is then
            // swallowed, and the timeout is still scheduled.
            if (mContext == null ) {
                Log.e(TAG, "mContext is NULL-------!!!!!!"); 
                
            }
            try{         
                mContext.sendBroadcast(intent);
                
            }catch(NullPointerException e){    
                Log.i(TAG, "getGWSScanResultsEx error2");
            }
            
            // The no-argument Handler constructor binds to the calling thread's Looper, so this
            // method must run on a thread that has one. Each call makes a new Handler and runnable
            // and does not cancel those posted earlier.
            mRunnable= new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "ManualConnectionEnable Query timeout : "+mWifiManager.getCheckManualQuery());
                    // If the flag is still true after 1000 ms, nothing has cleared the query, so
                    // manual connection is turned off through setManualConnection(false).
                    if (mWifiManager.getCheckManualQuery()) {
                        Log.d(TAG, "mWifiManager.getCheckManualQuery() == true");
                        setManualConnection(false);
                    }
                                   
                }
            };

            //Handler 생성 
            mHandler = new Handler();
            
            //1초 후 run()을 호출 
            mHandler.postDelayed(mRunnable, 1000);
           
        }
        
        return true; 
    }
    
    
}
