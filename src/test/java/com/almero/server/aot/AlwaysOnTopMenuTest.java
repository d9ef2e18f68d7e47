/*
 * Checks the picker menu the service opens: which menu class each model code selects, which items
 * and icons it shows, how show-on-list changes, secret apps and drags rewrite the order saved in
 * the AotMenu file, and whether rear-touch swipes, rotations and relayouts leave it working. Each
 * test installs the music, video and camera apps. startService then sets the model through
 * ShadowBuild before building the service, since the model decides the menu class. openPicker
 * returns the dialog the service keeps in mSwitchingDialog. items reads the on-screen order from
 * the view tree and savedOrder reads the file back, so the tests can compare the two.
 */
package com.almero.server.aot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.almero.server.aot.drag.DragLayer;
import com.almero.server.aot.menu.AotItem;
import com.almero.server.aot.menu.AotListFile;
import com.almero.stubs.AotApps;
import com.almero.stubs.HostProvider;
import com.almero.stubs.ShadowPackageMonitor;
import com.almero.stubs.framework.WindowState;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPackageMonitor.class)
public class AlwaysOnTopMenuTest {
    static final String MUSIC = "com.almero.app.alwaysonMusic/.AlwaysOnTopMusic";
    static final String VIDEO = "com.almero.app.movie/com.almero.app.video.aot.AOTVideoService";
    static final String CAMERA = "com.almero.app.vegacamera/.aot.AOTCameraService";
    static final String FOLDER = "com.almero.app.aotfolder/.AOTFolder";

    Application context;

    @Before
    public void installApps() {
        context = RuntimeEnvironment.getApplication();
        // Reuses the service test's rights so the system broadcasts sent here are honoured.
        shadowOf(context).grantPermissions(AlwaysOnTopManagerServiceTest.SYSTEM_RIGHTS);
        AotApps.install(MUSIC);
        AotApps.install(VIDEO);
        AotApps.install(CAMERA);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null device keeps Robolectric's default model, which modelCodesPickTheirMenus shows falls
     * back to the single menu.
     */
    AlwaysOnTopManagerService startService(String device) {
        if (device != null) {
            ShadowBuild.setDevice(device);
        }
        AlwaysOnTopManagerService service = new AlwaysOnTopManagerService(context);
        service.systemReady();
        idle();
        return service;
    }

    /**
     * Calling showAlwaysOnTopPicker while the picker is open closes it, so callers must start with
     * the picker closed.
     */
    static AlwaysOnTopMenu openPicker(AlwaysOnTopManagerService service) {
        service.showAlwaysOnTopPicker();
        idle();
        return service.mSwitchingDialog;
    }

    /**
     * Looks up a resource id by type and name in the test app's own package.
     */
    int res(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The ids of the menu's items, page by page. */
    static List<String> items(View v, List<String> ids) {
        if (v instanceof AotItem) {
            ids.add((String) v.getTag());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                items(((ViewGroup) v).getChildAt(i), ids);
            }
        }
        return ids;
    }

    static List<String> items(AlwaysOnTopMenu menu) {
        return items(menu.getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Index-keyed form of the AotMenu file; if nothing was saved, loadListIndex returns false and
     * the map stays empty.
     */
    static HashMap<Integer, String> savedOrder(Application context) {
        HashMap<Integer, String> order = new HashMap<>();
        new AotListFile(context, "AotMenu").loadListIndex(order);
        return order;
    }

    @Test
    public void pickerShowsOneIconPerAppAndMarksTheRunningOne() {
        AlwaysOnTopManagerService service = startService(null);
        service.startAlwaysOnTop(MUSIC);
        idle();
        AlwaysOnTopMenu menu = openPicker(service);
        // The default model gives the single menu, whose items are TextViews numbered from
        // ITEM_START_ID.
        assertTrue(menu instanceof AlwaysOnTopMenuSingle);
        assertTrue(menu.isShowing());
        TextView music = menu.findViewById(AlwaysOnTopMenuSingle.ITEM_START_ID);
        TextView video = menu.findViewById(AlwaysOnTopMenuSingle.ITEM_START_ID + 1);
        assertEquals("Music", music.getText().toString());
        assertEquals("Video", video.getText().toString());
        // The running app gets the running variant of its icon, and the other apps get the plain
        // one.
        assertEquals(res("drawable", "aot_icon_music_running_old"),
                shadowOf(music.getBackground()).getCreatedFromResId());
        assertEquals(res("drawable", "aot_icon_video_old"), shadowOf(video.getBackground()).getCreatedFromResId());

        // A second call while the picker is open closes it.
        service.showAlwaysOnTopPicker();
        idle();
        assertFalse(menu.isShowing());

        // OFFHOOK counts as being in a call, so the next open is refused with a toast.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle();
        service.showAlwaysOnTopPicker();
        idle();
        assertEquals("Not available during a call", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showOnListRewritesTheSavedOrderAndSecretAppsStayOff() {
        AlwaysOnTopManagerService service = startService("EF52S");
        String[] defaults = AlwaysOnTopMenu.AlwaysOnTopIdList_EF52;
        // On EF52S, the initial saved order has VIDEO at index 2.
        assertEquals(VIDEO, savedOrder(context).get(2));

        // Turning VIDEO off removes it and shifts the later ids down, so index 2 now holds
        // defaults[3]. The file holds defaults.length - 2 entries: one id was already left out of
        // the initial order, and VIDEO is now gone too. With 8 defaults, for example, 7 were saved
        // and 6 remain.
        assertTrue(service.setShowOnList(VIDEO, false));
        HashMap<Integer, String> order = savedOrder(context);
        assertEquals(defaults[3], order.get(2));
        assertEquals(defaults.length - 2, order.size());

        // Turning VIDEO back on appends it at the end, index defaults.length - 2, not at its old
        // place.
        service.setShowOnList(VIDEO, true);
        assertEquals(VIDEO, savedOrder(context).get(defaults.length - 2));

        // Listing the music package as secret drops it from the menu although it is installed; on
        // EF52S the menu is MultiRC, and its order follows the saved file.
        hide("com.almero.app.alwaysonMusic");
        AlwaysOnTopMenu menu = openPicker(service);
        assertTrue(menu instanceof AlwaysOnTopMenuMultiRC);
        assertEquals(List.of(CAMERA, VIDEO), items(menu));
    }

    @Test
    public void draggingAnItemSavesTheNewOrder() {
        AlwaysOnTopManagerService service = startService("EF63S");
        AlwaysOnTopMenu menu = openPicker(service);
        // EF63S gives the multi menu, which has the drag layer.
        assertTrue(menu instanceof AlwaysOnTopMenuMulti);
        assertEquals(List.of(MUSIC, VIDEO, CAMERA), items(menu));

        DragLayer layer = menu.findViewById(res("id", "aot_drag_layer"));
        View music = layer.findViewWithTag(MUSIC);
        View camera = layer.findViewWithTag(CAMERA);
        // The long click starts the drag. The MOVE and UP events at the camera item's centre,
        // mapped into the layer's coordinates, drop music there.
        assertTrue(music.performLongClick());
        Rect at = new Rect();
        camera.getDrawingRect(at);
        layer.offsetDescendantRectToMyCoords(camera, at);
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at.centerX(), at.centerY(), 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));

        // Dropping on the last item moves music to the end and shifts the others up, and the new
        // order is saved straight away.
        assertEquals(List.of(VIDEO, CAMERA, MUSIC), items(menu));
        HashMap<Integer, String> order = savedOrder(context);
        assertEquals(List.of(VIDEO, CAMERA, MUSIC), List.of(order.get(0), order.get(1), order.get(2)));
        // The dragged item is visible again after the drop.
        assertEquals(View.VISIBLE, music.getVisibility());

        // The first item of the next menu is the first app of the saved order.
        service.showAlwaysOnTopPicker();
        // Closes the open menu so that openPicker builds a fresh one from the saved order.
        idle();
        openPicker(service).findViewById(2).performClick();
        idle();
        assertTrue(service.isAlwaysOnTopRunningID(VIDEO));
    }

    @Test
    public void rearTouchSwipeTurnsTheMultiMenuPage() {
        for (String id : new String[] {"com.almero.app.tdmb/.DmbAotPlayer", "com.android.browser/.aot.AOTBrowser",
                "com.almero.app.aotcalendar/.AOTCalendar"}) {
            AotApps.install(id);
        }
        AlwaysOnTopMenu menu = openPicker(startService("EF63S"));
        // Returns the rear-touch callback the menu registered on its window; null means none was
        // registered.
        Window.RearCallback rear = WindowState.getRearCallback(menu.getWindow());
        assertNotNull(rear);
        View left = menu.findViewById(res("id", "aot_page_more_left"));
        long now = SystemClock.uptimeMillis();
        // A swipe from x 300 to x 50 moves 250 pixels right to left and turns to the next page:
        // the left arrow appears and the right one goes because no page follows.
        rear.onRearTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        rear.onRearTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 10, 0));
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, menu.findViewById(res("id", "aot_page_more_right")).getVisibility());
    }

    @Test
    public void modelCodesPickTheirMenus() {
        AlwaysOnTopManagerService service = startService(null);
        assertTrue(service.checkModelInfo("ef51l"));
        assertEquals("com.almero.server.aot.AlwaysOnTopMenuMultiRC", AlwaysOnTopManagerService.mMenuClassName);
        for (String model : new String[] {"EF63S", "ef63k", "IM-A910L"}) {
            service.checkModelInfo(model);
            assertEquals("com.almero.server.aot.AlwaysOnTopMenuMulti", AlwaysOnTopManagerService.mMenuClassName);
        }
        service.checkModelInfo("robolectric");
        assertEquals("com.almero.server.aot.AlwaysOnTopMenuSingle", AlwaysOnTopManagerService.mMenuClassName);
    }

    @Test
    public void savedOrderWithAnIdOffTheSecureMapStillOpens() {
        AlwaysOnTopManagerService service = startService("EF52S");
        HashMap<String, Integer> saved = new HashMap<>();
        saved.put(FOLDER, 0);
        saved.put(MUSIC, 1);
        saved.put(VIDEO, 2);
        // The saved order starts with FOLDER, an id the secure map lacks. The picker still opens:
        // it skips that id and places CAMERA, which is missing from the file, after the saved ids.
        new AotListFile(context, "AotMenu").saveListIndex(saved);
        AlwaysOnTopMenu menu = openPicker(service);
        assertTrue(menu.isShowing());
        assertEquals(List.of(MUSIC, VIDEO, CAMERA), items(menu));
    }

    @Test
    public void singleMenuKeepsItsIconsAfterRotation() {
        AlwaysOnTopManagerService service = startService(null);
        AlwaysOnTopMenu menu = openPicker(service);
        // After the landscape switch and the configuration broadcast, the item found by the same
        // id must still carry its label.
        RuntimeEnvironment.setQualifiers("+land");
        context.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        TextView music = menu.findViewById(AlwaysOnTopMenuSingle.ITEM_START_ID);
        assertEquals("Music", music.getText().toString());
    }

    /** Lists a package as a secret app. */
    private void hide(String packageName) {
        HostProvider.register("com.almero.app.secret.settings");
        ContentValues secret = new ContentValues();
        secret.put("package_name", packageName);
        context.getContentResolver().insert(
                Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings"), secret);
    }

    @Test
    public void multiMenuTapAfterARelayoutStartsTheTappedApp() {
        AlwaysOnTopManagerService service = startService("EF63S");
        hide("com.almero.app.textaction");
        AlwaysOnTopMenu menu = openPicker(service);
        // After the relayout caused by the configuration change, a tap on the item found by its
        // tag must start that app and no other.
        context.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        menu.getWindow().getDecorView().findViewWithTag(MUSIC).performClick();
        idle();
        assertTrue(service.isAlwaysOnTopRunningID(MUSIC));
        assertFalse(service.isAlwaysOnTopRunningID(VIDEO));
    }
}
