package com.almero.stubs;

/*
 * Stand-in for the host's package-change feed to PackageMonitor (no part of the project). Under
 * Robolectric PackageMonitor.register goes to registerPackageMonitorCallback, which throws; this
 * shadow registers the monitor for the package broadcasts instead, so that installing, changing or
 * removing a package and sending its broadcast reaches the monitor's callbacks.
 */

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.internal.content.PackageMonitor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(PackageMonitor.class)
public class ShadowPackageMonitor {

    @RealObject
    private PackageMonitor mMonitor;

    @Implementation
    protected void register(Context context, Looper thread, boolean externalStorage) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                mMonitor.doHandlePackageEvent(intent);
            }
        }, filter);
    }
}
