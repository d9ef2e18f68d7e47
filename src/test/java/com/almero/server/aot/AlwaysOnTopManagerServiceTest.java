/*
 * Drives the always-on-top manager service under Robolectric and checks what it does: which
 * installed apps it lists, how it writes the menu order, how a tap or a pick starts an app, how
 * binder calls and system broadcasts reach the running app, and how an incoming call pauses apps
 * depending on call-mode settings. Before each test, installApps installs the music and video
 * apps. Most tests then build the service through startService, which calls systemReady and drains
 * the main looper. After every action the tests idle the looper again so queued work has run
 * before the asserts. The remote helper wraps the service so that calls travel through Parcel
 * transactions, as they would from another process.
 */
package com.almero.server.aot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.alwaysontop.AlwaysOnTopInfo;
import android.view.alwaysontop.IAlwaysOnTop;

import com.almero.providers.skysettings.CallRejectNumber;
import com.almero.server.aot.menu.AotListFile;
import com.almero.stubs.AotApps;
import com.almero.stubs.HostProvider;
import com.almero.stubs.ShadowPackageMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPackageMonitor.class)
public class AlwaysOnTopManagerServiceTest {
    /**
     * Component ids in package/class form, the same strings that AlwaysOnTopInfo.getId reports and
     * that startAlwaysOnTop and isAlwaysOnTopRunningID take.
     */
    static final String MUSIC = "com.almero.app.alwaysonMusic/.AlwaysOnTopMusic";
    static final String VIDEO = "com.almero.app.movie/com.almero.app.video.aot.AOTVideoService";
    static final String NOTE = "com.almero.app.aotnotepad/.AOTSkyNotepad";

    Application context;
    /**
     * Handles to the installed apps: calls records, as text, each method the service invoked on
     * the app, and token is filled in once the service attaches a window token.
     */
    AotApps.App music;
    AotApps.App video;

    /** Rights the system's senders of the call-end, display and sleep broadcasts hold. */
    static final String[] SYSTEM_RIGHTS = {"android.permission.MODIFY_PHONE_STATE",
            "android.permission.CONFIGURE_WIFI_DISPLAY", "android.permission.DEVICE_POWER"};

    @Before
    public void installApps() {
        context = RuntimeEnvironment.getApplication();
        // Granted before every test so that broadcasts sent through the test context carry the
        // rights the service checks; the rights test below revokes them to show those broadcasts
        // being ignored.
        shadowOf(context).grantPermissions(SYSTEM_RIGHTS);
        music = AotApps.install(MUSIC);
        video = AotApps.install(VIDEO);
    }

    /**
     * Runs every message queued on the main looper; with Robolectric's paused looper, broadcasts
     * and posted work stay pending until this is called.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls systemReady and then idles, so the entry window and the saved menu order that later
     * asserts read are in place; the registry test builds the service directly and skips
     * systemReady.
     */
    AlwaysOnTopManagerService startService() {
        AlwaysOnTopManagerService service = new AlwaysOnTopManagerService(context);
        service.systemReady();
        idle();
        return service;
    }

    /**
     * Keeps list order; tests that don't care about order wrap the result in a HashSet.
     */
    static List<String> ids(List<AlwaysOnTopInfo> infos) {
        List<String> ids = new ArrayList<>();
        for (AlwaysOnTopInfo info : infos) {
            ids.add(info.getId());
        }
        return ids;
    }

    /** The service's binder as another process reaches it: calls go through transact. */
    static IAlwaysOnTop remote(AlwaysOnTopManagerService service) {
        // The anonymous Binder has no local interface attached, so Stub.asInterface returns a
        // proxy rather than the service itself, and every argument and result is marshalled
        // through Parcels into the service's onTransact.
        return IAlwaysOnTop.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.onTransact(code, data, reply, flags);
            }
        });
    }

    /**
     * Covers three filters: a service with no permission is not listed, a service with
     * META_DISABLE_LIST in its meta-data is listed but not enabled, and NOTE appears only once the
     * notepad package is installed and announced.
     */
    @Test
    public void registryListsPermittedAppsAndFollowsPackageChanges() {
        ServiceInfo open = AotApps.service("com.example.open/.Aot");
        // With permission cleared, this app is absent from both lists asserted below.
        open.permission = null;
        AotApps.install(open);
        // NOTE is installed here but, per the first assert, is not listed until the notepad
        // package arrives further down.
        AotApps.install(NOTE);
        ServiceInfo hidden = AotApps.service("com.almero.app.aotcalendar/.AOTCalendar");
        hidden.metaData = new Bundle();
        // Only the presence of the key matters to the asserts: the calendar app shows in
        // getAlwaysOnTopList but not in getEnabledAlwaysOnTopList.
        hidden.metaData.putInt(AlwaysOnTopInfo.META_DISABLE_LIST, 0x7f050001);
        AotApps.install(hidden);

        AlwaysOnTopManagerService service = new AlwaysOnTopManagerService(context);
        assertEquals(Set.of(MUSIC, VIDEO, "com.almero.app.aotcalendar/.AOTCalendar"),
                new HashSet<>(ids(service.getAlwaysOnTopList())));
        assertEquals(Set.of(MUSIC, VIDEO), new HashSet<>(ids(service.getEnabledAlwaysOnTopList())));

        AotApps.installPackage("com.almero.app.notepad");
        // Once this PACKAGE_ADDED broadcast for user 0 is handled, the service's list includes
        // NOTE without being rebuilt.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.almero.app.notepad"))
                .putExtra(Intent.EXTRA_USER_HANDLE, 0));
        idle();
        assertTrue(ids(service.getAlwaysOnTopList()).contains(NOTE));
    }

    @Test
    public void systemReadyWritesTheMenuOrderAndShowsTheEntryWindow() {
        ShadowBuild.setDevice("EF52S");
        AlwaysOnTopManagerService service = startService();

        String[] order = AlwaysOnTopMenu.getAlwaysOnTopList();
        // loadListIndex fills the slots by each id's saved index and only for ids present in
        // known, so the map values are irrelevant and every id maps to 0.
        String[] saved = new String[order.length];
        HashMap<String, Integer> known = new HashMap<>();
        for (String id : order) {
            known.put(id, 0);
        }
        assertTrue(new AotListFile(context, "AotMenu").loadListIndex(saved, saved.length, known));
        // The folder is off (persist.launcher2.aotfolder is 0), so it is left out of the order.
        String[] expected = new String[order.length];
        // Copying length - 1 entries leaves the last slot null; with five ids, for example, the
        // first four are copied and the fifth stays null, so the omitted id must be the last one
        // of the order.
        System.arraycopy(order, 0, expected, 0, order.length - 1);
        assertArrayEquals(expected, saved);
        assertTrue(service.mAotEntryWindow.isShowing());
    }

    @Test
    public void tapOnTheEntryWindowOpensThePicker() {
        AlwaysOnTopManagerService service = startService();
        // The first child of the entry window's content view is the tappable view; touching one
        // pixel inside its top-left corner lands on it.
        View entry = ((ViewGroup) service.mAotEntryWindow.findViewById(android.R.id.content)).getChildAt(0);
        int[] at = new int[2];
        entry.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        service.mAotEntryWindow.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        idle();
        assertTrue(service.mSwitchingDialog.isShowing());
    }

    @Test
    public void pickingAnAppBindsItAndAttachesItsWindowToken() {
        AlwaysOnTopManagerService service = startService();
        service.showAlwaysOnTopPicker();
        idle();
        // Items are numbered from ITEM_START_ID in list order, so +1 is the second app, which is
        // VIDEO on the default model.
        service.mSwitchingDialog.findViewById(AlwaysOnTopMenuSingle.ITEM_START_ID + 1).performClick();
        idle();
        assertTrue(service.isAlwaysOnTopRunningID(VIDEO));
        assertFalse(service.isAlwaysOnTopRunningID(MUSIC));
        // Binding the app attaches a window token to it, which the handle records.
        assertNotNull(video.token);
        // After a pick, the picker may be dropped or only hidden; either one passes.
        assertFalse(service.mSwitchingDialog != null && service.mSwitchingDialog.isShowing());
    }

    @Test
    public void startingADisabledAppToastsItsTitle() {
        ServiceInfo off = AotApps.service("com.example.off/.Aot");
        off.enabled = false;
        AotApps.install(off);
        AlwaysOnTopManagerService service = startService();
        // startAlwaysOnTop still returns true for a disabled service, but the app does not run and
        // a toast is shown instead.
        assertTrue(service.startAlwaysOnTop("com.example.off/.Aot"));
        idle();
        assertFalse(service.isAlwaysOnTopRunningID("com.example.off/.Aot"));
        // An app without a dock title is named by the generic one.
        assertEquals("Always on top is disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void binderCallsReachTheRunningApp() throws RemoteException {
        ShadowBuild.setDevice("EF52S");
        IAlwaysOnTop aot = remote(startService());
        assertTrue(aot.startAlwaysOnTop(MUSIC));
        idle();
        assertTrue(aot.isAlwaysOnTopRunningID(MUSIC));
        assertTrue(aot.isAlwaysOnTopRunning());
        // Cleared so that only the binder calls made below are recorded.
        music.calls.clear();
        aot.saveState(MUSIC);
        aot.restoreState(MUSIC);
        aot.sendMediaStateEvent(1, 2);
        aot.moveAOTFrame();
        aot.visibleAOTFrame(true);
        aot.skipAOTWindow();
        // Starting an app that is already running shows it again, recorded as showAlwaysOnTop,
        // rather than starting it anew.
        aot.startAlwaysOnTop(MUSIC);
        idle();
        // The recorded order matches the call order: each binder method maps one-to-one onto the
        // app method of the same name, with its arguments.
        assertEquals(List.of("saveState", "restoreState", "sendMediaStateEvent 1 2", "moveAOTFrame",
                "visibleAOTFrame true", "skipAOTWindow", "showAlwaysOnTop"), music.calls);

        assertTrue(aot.startAlwaysOnTop(VIDEO));
        idle();
        // hideAlwaysOnTop returns true and MUSIC then stops running; stopAllAlwaysOnTop ends
        // whatever is left, including VIDEO.
        assertTrue(aot.hideAlwaysOnTop(MUSIC));
        idle();
        assertFalse(aot.isAlwaysOnTopRunningID(MUSIC));
        assertTrue(aot.stopAllAlwaysOnTop());
        idle();
        assertFalse(aot.isAlwaysOnTopRunning());
    }

    @Test
    public void mediaAndCameraChecksAnswerThroughTheBinder() throws RemoteException {
        IAlwaysOnTop aot = remote(startService());
        assertFalse(aot.isMediaRunning(0));
        assertEquals(0, aot.isCameraRunning());

        MediaPlayer player = new MediaPlayer();
        // A player in the STARTED state makes isMediaRunning true for both arguments, 0 and 1;
        // before the player existed, the check for 0 was false.
        shadowOf(player).setState(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED);
        // Opening the camera makes isCameraRunning report 1, and release brings it back to 0.
        Camera camera = Camera.open();
        assertTrue(aot.isMediaRunning(0));
        assertTrue(aot.isMediaRunning(1));
        assertEquals(1, aot.isCameraRunning());
        camera.release();
        assertEquals(0, aot.isCameraRunning());
    }

    /**
     * Builds a phone-state broadcast with the given state; its incoming number differs from the
     * one the reject-list test stores.
     */
    static Intent phone(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0101234567");
    }

    @Test
    public void broadcastsReachTheRunningAppsAndACallPausesThem() {
        AlwaysOnTopManagerService service = startService();
        service.startAlwaysOnTop(MUSIC);
        idle();
        music.calls.clear();
        context.sendBroadcast(new Intent(AlwaysOnTopManagerService.ACTION_WFD_START_SINK));
        // Together, the display-sink start and the lid broadcast with value false produce exactly
        // the three calls asserted below, in that order.
        context.sendBroadcast(new Intent("android.intent.action.LID_STATE").putExtra("value", false));
        idle();
        assertEquals(List.of("sendMediaStateEvent 2 0", "moveAOTFrame", "skipAOTWindow"), music.calls);

        // Ringing saves the app's state and stops it, and further starts are refused with a toast
        // until the call ends.
        context.sendBroadcast(phone(TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertTrue(music.calls.containsAll(List.of("saveState", "stopAlwaysOnTop")));
        assertFalse(service.isAlwaysOnTopRunningID(MUSIC));
        service.startAlwaysOnTop(VIDEO);
        idle();
        assertEquals("Not available during a call", ShadowToast.getTextOfLatestToast());

        // CALL_END_SETMODE_CHANGE brings back the app that the call paused.
        context.sendBroadcast(new Intent(AlwaysOnTopManagerService.CALL_END_SETMODE_CHANGE));
        idle();
        assertTrue(service.isAlwaysOnTopRunningID(MUSIC));
    }

    @Test
    public void displayAndCallEndBroadcastsFromAnAppWithoutTheRightsAreIgnored() {
        AlwaysOnTopManagerService service = startService();
        service.startAlwaysOnTop(MUSIC);
        idle();
        // Revoked only after the start, so the display broadcast is the only step that lacks the
        // rights.
        shadowOf(context).denyPermissions(SYSTEM_RIGHTS);
        context.sendBroadcast(new Intent(AlwaysOnTopManagerService.ACTION_WFD_START_SINK));
        idle();
        assertFalse(music.calls.contains("sendMediaStateEvent 2 0"));

        // The rights are granted for the ringing broadcast so the pause happens, then revoked so
        // the call-end broadcast is ignored and MUSIC stays stopped.
        shadowOf(context).grantPermissions(SYSTEM_RIGHTS);
        context.sendBroadcast(phone(TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        shadowOf(context).denyPermissions(SYSTEM_RIGHTS);
        context.sendBroadcast(new Intent(AlwaysOnTopManagerService.CALL_END_SETMODE_CHANGE));
        idle();
        assertFalse(service.isAlwaysOnTopRunningID(MUSIC));
    }

    /** Stores call-mode settings as name and value rows. */
    private void callMode(String[][] rows) {
        HostProvider.register("skycallmode_set");
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("name", row[0]);
            values.put("value", row[1]);
            context.getContentResolver().insert(Uri.parse("content://skycallmode_set/skycallmode"), values);
        }
    }

    @Test
    public void aCallTheRejectSettingsBlockLeavesTheAppsRunning() {
        // With accept_and_reject and its mode both set to 1, a ringing call neither pauses the app
        // nor sets mIsCalling.
        callMode(new String[][] {{"accept_and_reject", "1"}, {"accept_and_reject_mode", "1"}});
        AlwaysOnTopManagerService service = startService();
        service.startAlwaysOnTop(MUSIC);
        idle();
        context.sendBroadcast(phone(TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertTrue(service.isAlwaysOnTopRunningID(MUSIC));
        assertFalse(service.mIsCalling);
    }

    @Test
    public void aCallPastTheRejectListWithNoAcceptListPausesTheApps() {
        ShadowBuild.setDevice("EF52S");
        // Block mode is on, and the reject list holds a number other than the caller's. With both
        // blk settings at 1, the call still pauses MUSIC and sets mIsCalling.
        callMode(new String[][] {{"block_mode", "1"}, {"block_repeated_call", "0"}});
        HostProvider.register(CallRejectNumber.AUTHORITY);
        CallRejectNumber.addNumber(context.getContentResolver(), CallRejectNumber.REJECT_CONTENT_URI, "0109999999");
        HostProvider.register("com.almero.apps.SkySetting.SkySettingsOracle");
        for (String name : new String[] {"blk_al", "blk_resv_always"}) {
            ContentValues values = new ContentValues();
            values.put("_name", name);
            values.put("_value", "1");
            context.getContentResolver().insert(Uri.parse("content://com.almero.apps.SkySetting.SkySettingsOracle"), values);
        }
        AlwaysOnTopManagerService service = startService();
        service.startAlwaysOnTop(MUSIC);
        idle();
        context.sendBroadcast(phone(TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertFalse(service.isAlwaysOnTopRunningID(MUSIC));
        assertTrue(service.mIsCalling);
    }
}
