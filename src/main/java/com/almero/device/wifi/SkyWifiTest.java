/*
 * Wraps static native methods of the "sky_wifi" library in instance methods that pass every
 * argument through unchanged and return native results as they are. The library loads in the
 * static initializer when the class first initializes, so every wrapper depends on that load
 * having succeeded. The wrappers keep no state of their own and check no call order, so the init
 * and finalize pair and each on and off pair get no guard on the Java side.
 */
package com.almero.device.wifi;

/**
 * System WIFI Test Class
 */
public class SkyWifiTest {

    private static final String TAG = "sky wifi test";
    
    public void initWIFI(){
    	// There is no guard against repeated calls, so each call reaches the library again.
    	native_initWIFI();
    }
    
    public void finalizeWIFI(){
    	native_finalizeWIFI();
    }
    
    public void Tx_parameter_1(int bond_low_high){
    	// Only the native code interprets bond_low_high; the Java side neither validates nor
    	// stores it.
    	native_Tx_parameter_1(bond_low_high);
    }
	public void Tx_parameter_2(int frame, int payload, int spacing){
		native_Tx_parameter_2(frame, payload, spacing);
	}

    public void turnOnTx(int channel, int tx_power, int tx_rate){
    	// The channel, power and rate values go through with no range check, so out-of-range
    	// values reach the native code as given.
    	native_turnOnTx(channel, tx_power, tx_rate);
    }
    
    public void turnOffTx(){
    	native_turnOffTx();
    }
    
    public void turnOn_waveform_tx(int channel, int tx_power, int bond_low_high){
    	native_turnOn_waveform_tx(channel, tx_power, bond_low_high);
    }
    
    public void turnOff_waveform_tx(){
    	native_turnOff_waveform_tx();
    }
       
    public void turnOnRx(){
    	native_turnOnRx();
    }
    
    public void turnOffRx(){
    	native_turnOffRx();
    }
    
    public void Rx_parameter(int bond_low_high, int channel){
    	native_Rx_parameter(bond_low_high, channel);
    }
    
    public int  get_RSSI(){
    	// The native value is returned with no unit or range conversion on the Java side.
    	return native_get_RSSI();
    }
    
    public int get_total_packets(){
    	return native_get_total_packets();
    }
    
    public int get_mac_packets(){
    	return native_get_mac_packets();
    }
    
    public int get_error_packets(){
    	return native_get_error_packets();
    }
    
    
    //native
    static native void native_initWIFI();
    static native void native_finalizeWIFI();

    static native void native_Tx_parameter_1(int bond_low_high);
    static native void native_Tx_parameter_2(int frame, int payload, int spacing );
    static native void native_turnOnTx(int channel, int tx_power, int tx_rate);
    static native void native_turnOffTx();
    static native void native_turnOn_waveform_tx(int channel, int tx_power, int bond_low_high);
    static native void native_turnOff_waveform_tx();
    
    static native void native_turnOnRx();
    static native void native_turnOffRx();
    static native void native_Rx_parameter(int bond_low_high, int channel);
    static native int native_get_RSSI();
    static native int native_get_total_packets();
    static native int native_get_mac_packets();
    static native int native_get_error_packets();
    
    static {
        System.loadLibrary("sky_wifi");
    }
}
