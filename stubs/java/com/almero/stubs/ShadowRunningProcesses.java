package com.almero.stubs;

/*
 * Stand-in for the device's activity manager service as ActivityManagerNative.getDefault() hands it
 * out. It is no part of the project: Robolectric's own answer there returns null for every call, so
 * this one answers getRunningAppProcesses with Robolectric's process list (ShadowActivityManager's,
 * which a test or start sets with setProcesses). Other calls return null.
 */

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(ActivityManagerNative.class)
public class ShadowRunningProcesses {

    @Implementation
    protected static IActivityManager getDefault() {
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class},
                (proxy, method, args) -> "getRunningAppProcesses".equals(method.getName())
                        ? am.getRunningAppProcesses() : null);
    }
}
