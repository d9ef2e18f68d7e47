/*
 * Tracks one always-on-top app from bind to unbind. startAlwaysOnTopInnerLocked binds the app's
 * service. When it connects, onServiceConnected registers this state's window token with the
 * window manager and queues the attach message, after which the forwarding methods reach the app
 * through mApp. stopAlwaysOnTop asks the app to close and posts a hide message for the service to
 * act on. unbindAlwaysOnTopLocked drops the binding, the token and the map entry, and the
 * connection callbacks take the service's mAlwaysOnTopMap lock.
 */
package com.almero.server.aot;

import android.alwaysontopservice.IAlwaysOnTopInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;
import android.view.Display;
import android.view.WindowManager;
import android.view.alwaysontop.AlwaysOnTopInfo;

/**
 * One started always-on-top app: the binding to its service and the window token it shows its
 * window with. The service's calls are forwarded to the app once it is connected.
 */
class AlwaysOnTopState implements ServiceConnection {
    static final String TAG = "AlwaysOnTopState";

    static final int STATE_READY = 0;
    static final int STATE_BUSY = 1;

    final Context mContext;
    final AlwaysOnTopManagerService mService;
    final String mId;
    final Bundle mAppBundle;
    final AlwaysOnTopInfo mInfo;
    /**
     * A fresh Binder per state, so each app's window token is distinct; the same object is added
     * on connect and removed on unbind.
     */
    final IBinder mToken = new Binder();

    /**
     * Set on connect and cleared on disconnect or unbind; every forwarding method does nothing
     * while it is null.
     */
    IAlwaysOnTopInterface mApp;
    boolean mBound;
    boolean mFlip;

    AlwaysOnTopState(Context context, AlwaysOnTopManagerService service, String id, Bundle appBundle,
            AlwaysOnTopInfo info) {
        mContext = context;
        mService = service;
        mId = id;
        mAppBundle = appBundle;
        mInfo = info;
    }

    /** Binds the app's service, handing it the start bundle; false when it cannot be bound. */
    boolean startAlwaysOnTopInnerLocked() {
        Intent intent = new Intent("android.alwaysontopservice.AlwaysOnTopService");
        intent.setComponent(ComponentName.unflattenFromString(mId));
        if (mAppBundle != null) {
            intent.putExtras(mAppBundle);
        }
        // The bind result is kept so that isValid and getAOTState reflect it; after a failed bind
        // mApp stays null.
        mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        Slog.i(TAG, "bind " + mId + ": " + mBound);
        return mBound;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (mService.mAlwaysOnTopMap) {
            mApp = IAlwaysOnTopInterface.Stub.asInterface(service);
            if (mApp == null) {
                return;
            }
            try {
                // The token is registered before the attach message is queued, so the app receives
                // a token the window manager already knows; a failure here is only logged, and the
                // attach message still goes out.
                mService.mIWindowManager.addWindowToken(mToken,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, Display.DEFAULT_DISPLAY, null);
            } catch (RemoteException e) {
                Slog.w(TAG, "Fail addWindowToken: " + e);
            }
            mService.executeOrSendMessage(mApp, mService.mCaller.obtainMessageOO(
                    AlwaysOnTopManagerService.MSG_ATTACH_TOKEN, mApp, mToken));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (mService.mAlwaysOnTopMap) {
            // mBound stays true, so getAOTState reports STATE_BUSY until the service reconnects.
            mApp = null;
        }
    }

    boolean isValid() {
        return mBound;
    }

    /** STATE_BUSY while the app is bound but not yet connected. */
    int getAOTState() {
        return mBound && mApp == null ? STATE_BUSY : STATE_READY;
    }

    boolean isRunning() {
        return mApp != null;
    }

    Bundle getAotAppBundle() {
        return mAppBundle;
    }

    void setFlipValue(boolean flip) {
        mFlip = flip;
    }

    void showAlwaysOnTop() throws RemoteException {
        if (mApp != null) {
            mApp.showAlwaysOnTop();
        }
    }

    /** Tells the app to close, then has the service unbind it. */
    void stopAlwaysOnTop() throws RemoteException {
        if (mApp != null) {
            mApp.stopAlwaysOnTop();
        }
        // If the app call above throws, this message is not sent.
        mService.mHandler.obtainMessage(AlwaysOnTopManagerService.MSG_HIDE_ALWAYSONTOP, this).sendToTarget();
    }

    /** Unbinds the app, drops its window token and leaves the running list. */
    void unbindAlwaysOnTopLocked() throws RemoteException {
        if (mBound) {
            // Cleared first, so a second call skips the unbind and the token removal.
            mBound = false;
            mContext.unbindService(this);
            mService.mIWindowManager.removeWindowToken(mToken, Display.DEFAULT_DISPLAY);
        }
        mApp = null;
        synchronized (mService.mAlwaysOnTopMap) {
            synchronized (mService.mAlwaysOnTopStateMap) {
                // The two-argument remove drops the entry only while it still maps mId to this
                // state, which leaves a newer state under the same id in place.
                mService.mAlwaysOnTopStateMap.remove(mId, this);
            }
        }
    }

    void sendMediaStateEvent(int type, int state) throws RemoteException {
        if (mApp != null) {
            mApp.sendMediaStateEvent(type, state);
        }
    }

    void saveState() throws RemoteException {
        if (mApp != null) {
            mApp.saveState();
        }
    }

    void restoreState() throws RemoteException {
        if (mApp != null) {
            mApp.restoreState();
        }
    }

    void skipAOTWindow() throws RemoteException {
        if (mApp != null) {
            mApp.skipAOTWindow();
        }
    }

    void moveAOTFrame() throws RemoteException {
        if (mApp != null) {
            mApp.moveAOTFrame();
        }
    }

    void visibleAOTFrame() throws RemoteException {
        if (mApp != null) {
            mApp.visibleAOTFrame(mFlip);
        }
    }
}
