package com.almero.stubs;

/*
 * Stand-in for the always-on-top mini apps (other apps, no part of the project). install() puts an
 * app's package in Robolectric's package manager with a service that answers
 * android.alwaysontopservice.AlwaysOnTopService, and answers a binding to it with the app's binder
 * as another process would hand it over (calls arrive through transact). Each app records the
 * calls it gets.
 */

import static org.robolectric.Shadows.shadowOf;

import android.alwaysontopservice.IAlwaysOnTopInterface;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class AotApps {

    public static final String ACTION = "android.alwaysontopservice.AlwaysOnTopService";
    public static final String PERMISSION = "android.permission.BIND_ALWAYS_ON_TOP";

    /** One app's service end: what the system service told it. */
    public static class App extends IAlwaysOnTopInterface.Stub {
        public final String id;
        public final List<String> calls = new ArrayList<>();
        public IBinder token;

        App(String id) {
            this.id = id;
        }

        public void attachToken(IBinder token) {
            this.token = token;
            calls.add("attachToken");
        }

        public void showAlwaysOnTop() {
            calls.add("showAlwaysOnTop");
        }

        public void stopAlwaysOnTop() {
            calls.add("stopAlwaysOnTop");
        }

        public void sendMediaStateEvent(int type, int state) {
            calls.add("sendMediaStateEvent " + type + " " + state);
        }

        public void saveState() {
            calls.add("saveState");
        }

        public void restoreState() {
            calls.add("restoreState");
        }

        public void skipAOTWindow() {
            calls.add("skipAOTWindow");
        }

        public void moveAOTFrame() {
            calls.add("moveAOTFrame");
        }

        public void visibleAOTFrame(boolean flip) {
            calls.add("visibleAOTFrame " + flip);
        }
    }

    /** The app's service ("package/.Class"), bound with the always-on-top permission. */
    public static ServiceInfo service(String id) {
        ComponentName name = ComponentName.unflattenFromString(id);
        ServiceInfo si = new ServiceInfo();
        si.packageName = name.getPackageName();
        si.name = name.getClassName();
        si.permission = PERMISSION;
        si.applicationInfo = new ApplicationInfo();
        si.applicationInfo.packageName = si.packageName;
        return si;
    }

    public static App install(String id) {
        return install(service(id));
    }

    public static App install(ServiceInfo si) {
        Application context = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = si.packageName;
        pi.applicationInfo = si.applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(pi);
        shadowOf(context.getPackageManager()).addOrUpdateService(si);
        ComponentName name = new ComponentName(si.packageName, si.name);
        shadowOf(context.getPackageManager()).addIntentFilterForService(name, new IntentFilter(ACTION));
        App app = new App(name.flattenToShortString());
        Intent bind = new Intent(ACTION).setComponent(name);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind, name, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return app.onTransact(code, data, reply, flags);
            }
        });
        return app;
    }

    /** A package with no always-on-top service, such as an app's parent app. */
    public static void installPackage(String packageName) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }
}
