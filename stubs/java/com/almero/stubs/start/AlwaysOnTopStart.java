package com.almero.stubs.start;

/*
 * Start of the Always-On-Top service under Robolectric (no part of the project). It plays
 * system_server on a phone whose model picks the multi menu (EF63S): installs three mini apps (the
 * stand-in in AotApps), creates the service on the application context, registers it, calls
 * systemReady(), opens the picker through the registered binder, prints the menu's items, taps the
 * first item, prints what is running and what each app was told, opens the picker again and writes
 * it to target/aot-menu.png.
 * Run: mvn -q test -Dtest=AlwaysOnTopStart
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.alwaysontop.IAlwaysOnTop;

import com.almero.server.aot.AlwaysOnTopManagerService;
import com.almero.server.aot.menu.AotItem;
import com.almero.stubs.AotApps;
import com.almero.stubs.ShadowPackageMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPackageMonitor.class)
public class AlwaysOnTopStart {

    static final String SERVICE_NAME = "alwaysontop";

    @Test
    public void start() throws Exception {
        ShadowBuild.setDevice("EF63S");
        List<AotApps.App> apps = List.of(AotApps.install("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic"),
                AotApps.install("com.almero.app.movie/com.almero.app.video.aot.AOTVideoService"),
                AotApps.install("com.almero.app.vegacamera/.aot.AOTCameraService"));

        Application context = RuntimeEnvironment.getApplication();
        AlwaysOnTopManagerService service = new AlwaysOnTopManagerService(context);
        ShadowServiceManager.addBinderService(SERVICE_NAME, IAlwaysOnTop.class, service);
        service.systemReady();
        idle();
        System.out.println("apps: " + service.getAlwaysOnTopList().size() + ", entry window shown");

        IAlwaysOnTop aot = IAlwaysOnTop.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
        aot.showAlwaysOnTopPicker();
        idle();
        View menu = menuView();
        print(aot, menu);

        menu.findViewWithTag(apps.get(0).id).performClick();
        idle();
        for (AotApps.App app : apps) {
            System.out.println(app.id + (aot.isAlwaysOnTopRunningID(app.id) ? " running" : " idle")
                    + ", told " + app.calls);
        }
        aot.showAlwaysOnTopPicker();
        idle();
        menu = menuView();
        print(aot, menu);
        writePng(menu, "target/aot-menu.png");
        System.out.println("wrote target/aot-menu.png");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker's window: the last one the window manager shows. */
    static View menuView() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }

    static void print(IAlwaysOnTop aot, View menu) throws RemoteException {
        StringBuilder line = new StringBuilder("menu:");
        for (AotItem item : items(menu, new ArrayList<>())) {
            String id = (String) item.getTag();
            line.append(" [").append(item.getText()).append(aot.isAlwaysOnTopRunningID(id) ? " *running*" : "")
                    .append("]");
        }
        System.out.println(line);
    }

    static List<AotItem> items(View v, List<AotItem> items) {
        if (v instanceof AotItem) {
            items.add((AotItem) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                items(((ViewGroup) v).getChildAt(i), items);
            }
        }
        return items;
    }

    static void writePng(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
