/*
 * Forwards each instance method to a static native method in the "gota_jni" library, passing
 * arguments through and returning the native int or byte array untouched. The library loads in the
 * static initializer, so class initialization fails if it cannot be found. Several calls take
 * caller-owned byte arrays, which the Java wrappers neither allocate nor check. Any state tying
 * start to end, set to get, or write to read and clear lives only on the native side.
 */
package com.almero.gota;

public class GotaJni {

    private static final String TAG = "Gota Jni";

    /**
     * The constructor is empty and the object holds no state, because all the work goes through
     * static natives.
     */
    public GotaJni() {
    }

    public int  gota_jni_start(int wCmd, byte[] c_buf) {
        // c_buf is handed to the native call as given, with no null or length check here.
        return java_gota_jni_start(wCmd,c_buf);
    }

    public int  gota_jni_end(int wCmd) {
        return java_gota_jni_end(wCmd);
    }

    public int  gota_jni_get_status(int wCmd) {
        return java_gota_jni_get_status(wCmd);
    }

    public int  gota_jni_set_permanent_mem(int index, byte[] c_buf) {
        return java_gota_jni_set_permanent_mem(index,c_buf);
    }

    public int gota_jni_get_permanent_mem(int index, byte[] c_buf){
		return java_gota_jni_get_permanent_mem(index,c_buf);
    }	

    public int gota_jni_get_update_status(){
        return java_gota_jni_get_update_status();
    }
    
    public int gota_jni_get_reset_status(){
        return java_gota_jni_get_reset_status();
    }    

    public int gota_jni_clear_update_status(){
        return java_gota_jni_clear_update_status();
    }    
    public int gota_jni_clear_reset_status(){
        return java_gota_jni_clear_reset_status();
    }
    public int gota_jni_write_backup(byte[] c_buf){
        return java_gota_jni_write_backup(c_buf);
    }
    public byte[] gota_jni_read_backup(){
        // Returns the array produced by the native call, with no copy or null check in between.
        return java_gota_jni_read_backup();
    }
    public int gota_jni_clear_backup(){
        return java_gota_jni_clear_backup();
    }
    static native int  java_gota_jni_start(int wCmd, byte[] c_buf);
    static native int  java_gota_jni_end(int wCmd);
    static native int  java_gota_jni_get_status(int wCmd);
    static native int  java_gota_jni_set_permanent_mem(int index, byte[] c_buf);
    static native int  java_gota_jni_get_permanent_mem(int index, byte[] c_buf);
    static native int  java_gota_jni_get_update_status();
    static native int  java_gota_jni_get_reset_status();
    static native int  java_gota_jni_clear_update_status();
    static native int  java_gota_jni_clear_reset_status();
    static native int java_gota_jni_write_backup(byte[] c_buf);
    static native byte[] java_gota_jni_read_backup();
    static native int java_gota_jni_clear_backup();

    static {
        System.loadLibrary("gota_jni");
    }
}
