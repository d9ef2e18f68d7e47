package com.almero.stubs.start;

/*
 * The README's example for the device-test JNI wrappers and the fingerprint API: it plays the host
 * (a factory-test app on the device stand-in, stubs/native/device.c) and prints what each call returns.
 * Run: mvn -q test -Dtest=DeviceStart
 */

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemProperties;

import com.almero.common.sky_common;
import com.almero.device.bluetooth.sky_bluetooth;
import com.almero.device.fingerprintbumper.FingerprintBumperDetector;
import com.almero.device.sysreset.ResetTest;
import com.almero.device.wifi.SkyWifiTest;
import com.almero.gota.GotaJni;
import com.almero.mdm.RootingDetectJNIInterface;
import com.almero.stubs.HostProvider;
import com.almero.test.Audiotest;
import com.almero.test.ExtStorageTest;
import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;
import com.almero.test.SlideCntTest;
import com.evvelin.biometric.FingerprintHandler;
import com.evvelin.biometric.FingerprintHandler.RESULT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    @Test
    public void run() throws Exception {
        sky_common common = new sky_common();
        Sky_ctrl_drv drv = new Sky_ctrl_drv();
        System.out.println("1. sky_common");
        System.out.println("   cmd \"exit 3\" -> " + common.sky_common_cmd("exit 3"));
        common.sky_common_set_property("persist.sys.factory", "1");
        System.out.println("   set persist.sys.factory=1, read back -> " + drv.Sky_Ctrl_Android_Property_Get_Value("persist.sys.factory"));
        Process sleeper = new ProcessBuilder("sleep", "30").start();
        System.out.println("   signal 9 to pid " + sleeper.pid() + " -> " + common.sky_common_signal_to_process((int) sleeper.pid(), 9)
                + ", it exits with " + sleeper.waitFor());
        System.out.println("   pid of /system/bin/wdsdaemon -> " + common.get_pid_from_process_name("/system/bin/wdsdaemon"));

        System.out.println("2. sky_bluetooth, SkyWifiTest");
        sky_bluetooth bluetooth = new sky_bluetooth();
        bluetooth.sky_bt_enable();
        System.out.println("   enable, is_enabled -> " + bluetooth.sky_bt_is_enabled());
        System.out.println("   hci command 01 03 0c 00 -> " + bluetooth.sky_bt_send_hci_cmd("01 03 0c 00"));
        SkyWifiTest wifi = new SkyWifiTest();
        wifi.turnOnRx();
        wifi.Rx_parameter(0, 6);
        wifi.Tx_parameter_2(100, 1024, 20);
        wifi.turnOnTx(6, 15, 54);
        System.out.println("   rx on channel 6, tx 100 frames at 15 on channel 6 -> rssi " + wifi.get_RSSI() + ", total "
                + wifi.get_total_packets() + ", mac " + wifi.get_mac_packets() + ", errors " + wifi.get_error_packets());

        System.out.println("3. ResetTest, GotaJni, RootingDetectJNIInterface");
        ResetTest reset = new ResetTest();
        reset.InitResetCount();
        reset.ReqSwReset(1);
        System.out.println("   sw reset on path 1, count -> " + reset.GetSwResetCount(1));
        GotaJni gota = new GotaJni();
        gota.gota_jni_set_permanent_mem(2, new byte[] {4, 5, 6});
        byte[] mem = new byte[3];
        gota.gota_jni_get_permanent_mem(2, mem);
        System.out.println("   permanent mem 2 = [4, 5, 6], read back -> " + Arrays.toString(mem));
        gota.gota_jni_write_backup(new byte[] {7, 8});
        System.out.println("   backup [7, 8], read back -> " + Arrays.toString(gota.gota_jni_read_backup()));
        RootingDetectJNIInterface.setRootStatus();
        System.out.println("   root status set, read back -> " + RootingDetectJNIInterface.getRootStatus());

        System.out.println("4. Audiotest, ExtStorageTest, SlideCntTest, Sky_access_nand, FingerprintBumperDetector");
        Audiotest audio = new Audiotest();
        audio.set_device(2);
        audio.set_ampvolume(9);
        System.out.println("   amp volume 9 on device 2, read back -> " + audio.get_ampvolume(2));
        new ExtStorageTest().SetDetectionCnt(1, 3);
        System.out.println("   storage 1 detection count 3, read back -> " + new ExtStorageTest().GetDetectionCnt(1));
        common.sky_common_set_property("slide.0", "2");
        System.out.println("   slide 0 detections (the device counted 2) -> " + new SlideCntTest().GetDetectionCnt(0));
        new Sky_access_nand().Access_nand_int_value(1, 0, 1);
        System.out.println("   nand item 0 = 1, test-menu flag -> " + new Sky_access_nand().Read_nand_TestMenuAccessFlag_value());
        System.out.println("   bumper case -> " + new FingerprintBumperDetector().isBumperCase());

        System.out.println("5. Sky_ctrl_drv");
        drv.Sky_Ctrl_Write_Device("/sys/class/leds/red/brightness", 255);
        System.out.println("   write 255 to /sys/class/leds/red/brightness, read back -> " + drv.Sky_Ctrl_Read_Device("/sys/class/leds/red/brightness"));
        common.sky_common_set_property("battery.1", "3800");
        System.out.println("   battery reading 1 (the device reads 3800) -> " + drv.Sky_Ctrl_Get_Battery(1));
        Sky_ctrl_drv.native_ChargerMonitor_Set_chargingSetting(true);
        common.sky_common_set_property("charger.mIchg", "500");
        drv.native_ChargerMonitor_start();
        System.out.println("   charger monitor -> charging_setting " + drv.charging_setting + ", mIchg " + drv.mIchg
                + ", mCableType " + drv.mCableType);

        System.out.println("6. FingerprintHandler");
        Application app = RuntimeEnvironment.getApplication();
        SystemProperties.set("persist.finger.bumper.state", "1");
        shadowOf(app).grantPermissions(FingerprintHandler.PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo fingerscan = new PackageInfo();
        fingerscan.packageName = "com.almero.app.fingerscan";
        fingerscan.applicationInfo = new ApplicationInfo();
        fingerscan.applicationInfo.packageName = fingerscan.packageName;
        fingerscan.applicationInfo.dataDir = app.getDataDir() + "/fingerscan";
        shadowOf(app.getPackageManager()).installPackage(fingerscan);
        FingerprintHandler handler = new FingerprintHandler(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Listener listener = new Listener();
        common.sky_common_set_property("sensor.finger", "right thumb");
        System.out.print("   enrol finger 1 with the right thumb ->");
        handler.requestEnrol(1, 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.print("   verify the right thumb ->");
        handler.requestVerify(listener);
        shadowOf(Looper.getMainLooper()).idle();
        common.sky_common_set_property("sensor.finger", "left index");
        System.out.print("   verify the left index ->");
        handler.requestVerify(listener);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.print("   swipe test ->");
        handler.requestSwipeTest(listener, null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("   template count -> " + handler.getTemplateCounts() + ", delete 1 -> "
                + handler.requestDeleteTemplate(1) + ", count -> " + handler.getTemplateCounts());
        HostProvider.register("com.evvelin.btp");
        ContentValues row = new ContentValues();
        row.put(FingerprintHandler.TemplateColumn.FINGER_INDEX, 1);
        app.getContentResolver().insert(FingerprintHandler.TEMPLATE_URI, row);
        handler.deleteTemplateDBTable(app);
        try (Cursor c = app.getContentResolver().query(FingerprintHandler.TEMPLATE_URI, null, null, null, null)) {
            System.out.println("   template table rows after deleteTemplateDBTable -> " + c.getCount());
        }

        System.out.println("7. FingerprintHandler templates");
        common.sky_common_set_property("sensor.finger", "right thumb");
        System.out.print("   enrol finger 1 with the right thumb ->");
        handler.requestEnrol(1, 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        common.sky_common_set_property("sensor.finger", "left index");
        System.out.print("   enrol finger 4 with the left index ->");
        handler.requestEnrol(4, 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("   enrolled fingers -> " + enrolled(handler));
        handler.BackupFingerPrint();
        System.out.print("   backup, delete all -> " + handler.DeleteAllTemplate() + ", enrolled fingers -> " + enrolled(handler));
        handler.RestoreFingerPrint();
        System.out.println("; restore, enrolled fingers -> " + enrolled(handler));
        handler.CreateFingerPrintRollback();
        common.sky_common_set_property("sensor.finger", "right index");
        System.out.print("   rollback copy made, enrol finger 7 with the right index ->");
        handler.requestEnrol(7, 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.print("   enrolled fingers -> " + enrolled(handler));
        handler.RollbackFingerPrint();
        handler.DeleteRollbackFile();
        System.out.println("; roll back, enrolled fingers -> " + enrolled(handler));
        System.out.println("   delete template file -> " + handler.deleteTemplateFile() + ", template count -> " + handler.getTemplateCounts());

        System.out.println("8. FingerprintHandler sensor settings, version -> " + FingerprintHandler.getVersion());
        System.out.println("   security levels " + handler.getMinSecurityLevel() + ".." + handler.getMaxSecurityLevel() + ": set 3 -> "
                + handler.setSecurityLevel(3) + ", set 9 -> " + handler.setSecurityLevel(9) + ", level -> " + handler.getSecurityLevel());
        handler.SetADCValues(FingerprintHandler.INITIAL_GAIN, FingerprintHandler.INITIAL_OFFSET, FingerprintHandler.INITIAL_PXL);
        System.out.println("   ADC values 16, 21, 44 stored -> " + drv.Sky_Ctrl_Android_Property_Get_Value("sensor.adc.gain") + ", "
                + drv.Sky_Ctrl_Android_Property_Get_Value("sensor.adc.offset") + ", " + drv.Sky_Ctrl_Android_Property_Get_Value("sensor.adc.pixel_count"));
        System.out.println("   sensor on -> " + FingerprintHandler.enableSensor() + ", status -> " + FingerprintHandler.sensorStatus()
                + "; off -> " + FingerprintHandler.disableSensor() + ", status -> " + FingerprintHandler.sensorStatus());
        System.out.println("   navigation mode 2 -> " + FingerprintHandler.startNaviMode(2) + ", current -> " + FingerprintHandler.currentNaviMode()
                + "; stop -> " + FingerprintHandler.stopNaviMode() + ", current -> " + FingerprintHandler.currentNaviMode());
        System.out.println("   capture mode on -> " + FingerprintHandler.setImageCaptureMode(true) + ", is capture mode -> " + FingerprintHandler.isCaptureMode()
                + "; off -> " + FingerprintHandler.setImageCaptureMode(false) + ", is capture mode -> " + FingerprintHandler.isCaptureMode());
    }

    private static String enrolled(FingerprintHandler handler) {
        int[] fingers = new int[FingerprintHandler.MAX_FINGER_COUNT];
        return Arrays.toString(Arrays.copyOf(fingers, handler.getEnrolledFingerList(fingers, fingers.length)));
    }

    private static class Listener implements FingerprintHandler.OnEnrolEventListener,
            FingerprintHandler.OnVerifyEventListener, FingerprintHandler.OnSwipeTestEventListener {
        @Override public void OnEnrol(RESULT result) { System.out.println(" OnEnrol " + result); }
        @Override public void OnVerify(RESULT result, int templateIndex) { System.out.println(" OnVerify " + result + " " + templateIndex); }
        @Override public void OnSwipeTest(RESULT result) { System.out.println(" OnSwipeTest " + result); }
        @Override public void OnFingerCaptureInit() { System.out.print(" init"); }
        @Override public void OnFingerPresent() { System.out.print(" present"); }
        @Override public void OnFingerScanning(int current, int total) { System.out.print(" scanning " + current + "/" + total); }
        @Override public void OnFingerScanned(int current, int quality, int max, int status) { System.out.print(" scanned"); }
        @Override public void OnFingerLeave() { System.out.print(" leave"); }
        @Override public void OnProcess() { System.out.print(" process"); }
    }
}
