package com.almero.multiwindow;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Allows an application to interface with the device specific multi window.
 *
 * An instance of this class is retrieved by calling {@link #getInstance()}.
 */
public class MultiWindowManager
{
    private static final String TAG = "MultiWindowManager";

    /**
     * Name under which the multi window service is registered.
     * @hide
     */
    public static final String  MULTI_WINDOW_ZONE = "multi_window";

    /**
     * when not in multi window
     */
    public static final int     MULTI_WINDOW_ZONE_NORMAL = 0;

    /**
     * Zone 1
     */
    public static final int     MULTI_WINDOW_ZONE_1      = 1;

    /**
     * Zone 2
     */
    public static final int     MULTI_WINDOW_ZONE_2      = 2;

    /**
     * May be null when no service was registered under MULTI_WINDOW_ZONE at the moment the single
     * instance was built.
     */
    private final IMultiWindowManager mService;
    private static MultiWindowManager  sInstance;


    private MultiWindowManager(IMultiWindowManager service)
    {
        this.mService = service;
    }

    /**
     * Get the MultiWindow Manager.
     *
     * @return the MultiWindow Manager.
     */
    public static MultiWindowManager getInstance()
    {
       // Locking on the class makes sure that concurrent first calls build only one instance.
       synchronized (MultiWindowManager.class)
       {
           if(sInstance == null)
           {
               // The name must match the one the service registered under. If no service is found,
               // getService yields null and asInterface passes that null on.
               IBinder b = ServiceManager.getService(MULTI_WINDOW_ZONE);
               IMultiWindowManager mgr = IMultiWindowManager.Stub.asInterface(b);
               // The instance is cached for the life of the process, including when mgr is null.
               // Later calls never look the service up again.
               sInstance = new MultiWindowManager(mgr);
           }
       }
       return sInstance;
    }
}
