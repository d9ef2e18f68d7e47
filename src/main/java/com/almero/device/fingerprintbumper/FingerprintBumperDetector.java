/*
 * Exposes two device queries from the native "FingerprintBumper" library, loaded when the class
 * initializes, through instance methods that forward straight to static natives.
 */
package com.almero.device.fingerprintbumper;

public class FingerprintBumperDetector {

	static native boolean java_fingerprint_bumper_isbumpercase();
	static native int java_fingerprint_bumper_sensorPlug();

	static {
		 System.loadLibrary("FingerprintBumper");
	}


	public boolean isBumperCase() {

		return java_fingerprint_bumper_isbumpercase();
	}

	public int sensorPlug(){
		 return java_fingerprint_bumper_sensorPlug();
	}
	
	
}
