/*
 * Exercises the device-test JNI wrappers and the fingerprint handler, following each call with a
 * read that shows what it stored. A shared property store links them: sky_common_set_property
 * writes values that Sky_ctrl_drv, SlideCntTest, FingerprintBumperDetector and the fingerprint
 * sensor read back, and sensor.finger selects which finger the sensor presents. The fingerprint
 * tests route AsyncTask work through ShadowPausedAsyncTask, either inline or on a real thread, and
 * idle the main looper so listener callbacks arrive before the asserts.
 */
package com.almero.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.evvelin.biometric.FingerprintHandler;
import com.evvelin.biometric.FingerprintHandler.RESULT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The device-test JNI wrappers and the fingerprint API on the device stand-in; one class, as a native library loads once per class loader. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJniTest {
    /**
     * Each test gets fresh instances; property writes made through common are read back through
     * drv.
     */
    private final sky_common common = new sky_common();
    private final Sky_ctrl_drv drv = new Sky_ctrl_drv();

    @Test
    public void commonRunsCommandsSetsPropertiesAndSignals() throws Exception {
        // The command's exit status comes back as the return value, so exit 3 gives 3.
        assertEquals(3, common.sky_common_cmd("exit 3"));
        common.sky_common_set_property("persist.sys.factory", "1");
        assertEquals("1", drv.Sky_Ctrl_Android_Property_Get_Value("persist.sys.factory"));
        Process sleeper = new ProcessBuilder("sleep", "30").start();
        // Sending signal 9 to a real child process returns 0, and the child then ends with status
        // 128 + 9 = 137, the value Java reports for a process killed by a signal.
        assertEquals(0, common.sky_common_signal_to_process((int) sleeper.pid(), 9));
        assertEquals(128 + 9, sleeper.waitFor());
        // No process by that name is running, so the lookup returns -1.
        assertEquals(-1, common.get_pid_from_process_name("/system/bin/wdsdaemon"));
    }

    @Test
    public void bluetoothAndWifiTestModesKeepTheirState() {
        sky_bluetooth bluetooth = new sky_bluetooth();
        bluetooth.sky_bt_enable();
        assertEquals(1, bluetooth.sky_bt_is_enabled());
        bluetooth.sky_bt_disable();
        assertEquals(0, bluetooth.sky_bt_is_enabled());
        // The stack-log toggle lands in a property as the string true.
        bluetooth.sky_bt_toggle_bt_stack_log(true);
        assertEquals("true", drv.Sky_Ctrl_Android_Property_Get_Value("bluetooth.bluez.log.enable"));

        SkyWifiTest wifi = new SkyWifiTest();
        wifi.turnOnRx();
        wifi.Rx_parameter(0, 6);
        wifi.Tx_parameter_1(0);
        wifi.Tx_parameter_2(100, 1024, 20);
        wifi.turnOnTx(6, 15, 54);
        // RSSI reads 15, the middle argument passed to turnOnTx; total and MAC packets match the
        // 100 given to Tx_parameter_2, with no errors.
        assertEquals(15, wifi.get_RSSI());
        assertEquals(100, wifi.get_total_packets());
        assertEquals(100, wifi.get_mac_packets());
        assertEquals(0, wifi.get_error_packets());
    }

    @Test
    public void resetCountersUpdateSessionAndRootStatus() {
        ResetTest reset = new ResetTest();
        reset.InitResetCount();
        reset.ReqSwReset(1);
        reset.ReqSwReset(1);
        // After InitResetCount, two requests of type 1 give a count of 2.
        assertEquals(2, reset.GetSwResetCount(1));
        reset.SetEnableRAMDump(1);
        // The getter reads back 1 even when it is passed 0.
        assertEquals(1, reset.GetEnableRAMDump(0));

        GotaJni gota = new GotaJni();
        gota.gota_jni_start(1, new byte[] {1});
        assertEquals(1, gota.gota_jni_get_status(1));
        gota.gota_jni_set_permanent_mem(2, new byte[] {4, 5, 6});
        byte[] mem = new byte[3];
        // get_permanent_mem fills the caller's buffer and returns the number of bytes written, 3
        // here.
        assertEquals(3, gota.gota_jni_get_permanent_mem(2, mem));
        assertArrayEquals(new byte[] {4, 5, 6}, mem);
        gota.gota_jni_write_backup(new byte[] {7, 8});
        assertArrayEquals(new byte[] {7, 8}, gota.gota_jni_read_backup());
        gota.gota_jni_clear_backup();
        // After a clear, reading the backup gives null rather than an empty array.
        assertNull(gota.gota_jni_read_backup());

        RootingDetectJNIInterface.setRootStatus();
        assertEquals(1, RootingDetectJNIInterface.getRootStatus());
    }

    @Test
    public void audioStorageSlideNandAndBumperReadBackTheirValues() {
        Audiotest audio = new Audiotest();
        audio.set_device(2);
        audio.set_ampvolume(9);
        // The volume reads back for the device chosen by set_device, 2.
        assertEquals(9, audio.get_ampvolume(2));
        audio.audio_test_command(5, 1, 42);
        // The command's third argument, 42, comes back as a string.
        assertEquals("42", audio.AudioCmd_ForString(5, 1, 0));

        ExtStorageTest storage = new ExtStorageTest();
        storage.SetDetectionCnt(1, 3);
        assertEquals(3, storage.GetDetectionCnt(1));
        common.sky_common_set_property("slide.0", "2");
        // SlideCntTest reads its count from the property slide.<index>, so slide.0 set to 2 gives
        // 2.
        assertEquals(2, new SlideCntTest().GetDetectionCnt(0));

        Sky_access_nand nand = new Sky_access_nand();
        nand.Access_nand_int_value(1, 0, 1);
        assertEquals(1, nand.Read_nand_TestMenuAccessFlag_value());

        assertFalse(new FingerprintBumperDetector().isBumperCase());
        common.sky_common_set_property("bumper.case", "1");
        // Without bumper.case the detector reports no bumper; once the property is 1, a new
        // detector reports one.
        assertTrue(new FingerprintBumperDetector().isBumperCase());
    }

    @Test
    public void driverControlsAndChargerMonitorReadBackTheirValues() {
        drv.Sky_Ctrl_Write_Device("/sys/class/leds/red/brightness", 255);
        assertEquals(255, drv.Sky_Ctrl_Read_Device("/sys/class/leds/red/brightness"));
        // Sky_ctrl_tm is overloaded: the int form sets zone 3 to 40, and the array form reads that
        // zone into element 0.
        drv.Sky_ctrl_tm(3, 40);
        int[] thermal = new int[1];
        drv.Sky_ctrl_tm(3, thermal);
        assertEquals(40, thermal[0]);
        common.sky_common_set_property("battery.1", "3800");
        assertEquals(3800, drv.Sky_Ctrl_Get_Battery(1));

        Sky_ctrl_drv.native_ChargerMonitor_Set_chargingSetting(true);
        common.sky_common_set_property("charger.mIchg", "500");
        // Starting the monitor picks up the static charging setting and the charger.mIchg property
        // into the fields charging_setting and mIchg.
        drv.native_ChargerMonitor_start();
        assertTrue(drv.charging_setting);
        assertEquals(500, drv.mIchg);
    }

    @Test
    public void fingerprintEnrolsVerifiesCancelsAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FingerprintHandler handler = handler();
        Listener listener = new Listener();

        // Runs AsyncTask bodies on the calling thread, so each request finishes before idle
        // delivers its callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        common.sky_common_set_property("sensor.finger", "right thumb");
        handler.requestEnrol(1, 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        handler.requestVerify(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The finger changes to one that was not enrolled, so the next verify reports
        // MISMATCH_TEMPLATE with -50006.
        common.sky_common_set_property("sensor.finger", "left index");
        handler.requestVerify(listener);
        shadowOf(Looper.getMainLooper()).idle();
        handler.requestSwipeTest(listener, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("enrol SUCCESS", "verify SUCCESS 1", "verify MISMATCH_TEMPLATE -50006", "swipe SUCCESS"),
                listener.results);
        // Scans counted: four during the enrol, one for each of the two verifies and one for the
        // swipe test.
        assertEquals(4 + 1 + 1 + 1, listener.scans);

        common.sky_common_set_property("sensor.finger", "");
        ExecutorService sensor = Executors.newSingleThreadExecutor();
        // This verify runs on a real single-thread executor, so it can still be waiting when
        // cancel is called.
        ShadowPausedAsyncTask.overrideExecutor(sensor);
        FingerprintHandler.Requester waiting = handler.requestVerify(listener);
        // Polls up to 500 times at 10 ms, about 5 seconds, until five capture starts have been
        // reported, idling the main looper on each pass so that callbacks from the sensor thread
        // are delivered.
        for (int i = 0; i < 500 && listener.captures < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waiting.cancel();
        sensor.shutdown();
        assertTrue(sensor.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // cancel stops the waiting verify: once the executor has drained, no fifth result has been
        // added.
        assertEquals(4, listener.results.size());

        assertEquals(1, handler.getTemplateCounts());
        assertTrue(handler.requestDeleteTemplate(1));
        assertEquals(0, handler.getTemplateCounts());

        HostProvider.register("com.evvelin.btp");
        ContentValues row = new ContentValues();
        row.put(FingerprintHandler.TemplateColumn.FINGER_INDEX, 1);
        app.getContentResolver().insert(FingerprintHandler.TEMPLATE_URI, row);
        // Clears the provider's template table, so the row inserted with FINGER_INDEX 1 is gone.
        handler.deleteTemplateDBTable(app);
        try (Cursor c = app.getContentResolver().query(FingerprintHandler.TEMPLATE_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void fingerprintTemplatesAreListedBackedUpRestoredAndRolledBack() {
        FingerprintHandler handler = handler();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        enrol(handler, 1, "right thumb");
        enrol(handler, 4, "left index");
        assertArrayEquals(new int[] {1, 4}, enrolled(handler));
        // getEnrolledFingerList returns how many indices it wrote, capped by the count passed in:
        // 1 here, although two fingers are enrolled.
        assertEquals(1, handler.getEnrolledFingerList(new int[10], 1));

        handler.BackupFingerPrint();
        assertTrue(handler.DeleteAllTemplate());
        assertEquals(0, handler.getTemplateCount());
        // Backup, delete-all and restore bring the templates back; the verify then matches index 4
        // because sensor.finger still names left index.
        handler.RestoreFingerPrint();
        Listener listener = new Listener();
        handler.requestVerify(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("verify SUCCESS 4"), listener.results);

        handler.CreateFingerPrintRollback();
        enrol(handler, 7, "right index");
        // Rolling back to the point taken before index 7 was enrolled leaves only 1 and 4.
        handler.RollbackFingerPrint();
        assertArrayEquals(new int[] {1, 4}, enrolled(handler));
        // deleteTemplateFile returns 0 and leaves no templates.
        assertEquals(0, handler.deleteTemplateFile());
        assertEquals(0, handler.getTemplateCount());
    }

    @Test
    public void fingerprintHandlerMadeAfterTheFirstReachesTheSensor() {
        // A handler built without a context comes first; the second handler must still reach the
        // sensor, enrol and delete.
        new FingerprintHandler();
        FingerprintHandler second = new FingerprintHandler();
        SystemProperties.set("persist.finger.bumper.state", "1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Listener listener = new Listener();
        common.sky_common_set_property("sensor.finger", "right thumb");
        second.requestEnrol(2, 3, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("enrol SUCCESS"), listener.results);
        assertTrue(second.requestDeleteTemplate(2));
    }

    @Test
    public void fingerprintSensorSettingsReadBack() {
        FingerprintHandler handler = new FingerprintHandler();
        // setSecurityLevel accepts min to max inclusive and rejects one step past either end; a
        // rejected call leaves the last accepted level in place.
        assertTrue(handler.setSecurityLevel(handler.getMaxSecurityLevel()));
        assertFalse(handler.setSecurityLevel(handler.getMaxSecurityLevel() + 1));
        assertFalse(handler.setSecurityLevel(handler.getMinSecurityLevel() - 1));
        assertEquals(handler.getMaxSecurityLevel(), handler.getSecurityLevel());

        // The static sensor, navi and capture switches each return true and read back the state
        // they set.
        assertTrue(FingerprintHandler.enableSensor());
        assertTrue(FingerprintHandler.sensorStatus());
        assertTrue(FingerprintHandler.disableSensor());
        assertFalse(FingerprintHandler.sensorStatus());
        assertTrue(FingerprintHandler.startNaviMode(2));
        assertEquals(2, FingerprintHandler.currentNaviMode());
        assertTrue(FingerprintHandler.stopNaviMode());
        assertEquals(0, FingerprintHandler.currentNaviMode());
        assertTrue(FingerprintHandler.setImageCaptureMode(true));
        assertTrue(FingerprintHandler.isCaptureMode());
        assertTrue(FingerprintHandler.setImageCaptureMode(false));
        assertFalse(FingerprintHandler.isCaptureMode());
    }

    /** A handler as the fingerscan app gets one: the bumper connected, the permissions granted, the app installed. */
    private static FingerprintHandler handler() {
        Application app = RuntimeEnvironment.getApplication();
        SystemProperties.set("persist.finger.bumper.state", "1");
        shadowOf(app).grantPermissions(FingerprintHandler.PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo fingerscan = new PackageInfo();
        fingerscan.packageName = "com.almero.app.fingerscan";
        fingerscan.applicationInfo = new ApplicationInfo();
        fingerscan.applicationInfo.packageName = fingerscan.packageName;
        // The fingerscan package gets a data directory under the test app's own data directory.
        fingerscan.applicationInfo.dataDir = app.getDataDir() + "/fingerscan";
        shadowOf(app.getPackageManager()).installPackage(fingerscan);
        return new FingerprintHandler(app);
    }

    private void enrol(FingerprintHandler handler, int index, String finger) {
        common.sky_common_set_property("sensor.finger", finger);
        handler.requestEnrol(index, 3, new Listener());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Trims the array to the count the handler returns, so only enrolled indices remain, for
     * example {1, 4}.
     */
    private static int[] enrolled(FingerprintHandler handler) {
        int[] fingers = new int[FingerprintHandler.MAX_FINGER_COUNT];
        return Arrays.copyOf(fingers, handler.getEnrolledFingerList(fingers, fingers.length));
    }

    /**
     * Records enrol, verify and swipe results as text with their values and counts capture starts
     * and scans; the other callbacks do nothing.
     */
    private static class Listener implements FingerprintHandler.OnEnrolEventListener,
            FingerprintHandler.OnVerifyEventListener, FingerprintHandler.OnSwipeTestEventListener {
        final List<String> results = new ArrayList<>();
        int captures, scans;

        @Override public void OnEnrol(RESULT result) { results.add("enrol " + result); }
        @Override public void OnVerify(RESULT result, int templateIndex) { results.add("verify " + result + " " + templateIndex); }
        @Override public void OnSwipeTest(RESULT result) { results.add("swipe " + result); }
        @Override public void OnFingerCaptureInit() { captures++; }
        @Override public void OnFingerScanned(int current, int quality, int max, int status) { scans++; }
        @Override public void OnFingerLeave() {}
        @Override public void OnFingerPresent() {}
        @Override public void OnFingerScanning(int current, int total) {}
        @Override public void OnProcess() {}
    }
}
