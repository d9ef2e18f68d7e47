/*
 * Defines the Binder contract for a multi-window service with seventeen calls covering zones, zone
 * frames, the separator bar and per-zone activities. Stub runs on the service side: onTransact
 * checks the interface token, reads the arguments from the incoming Parcel, calls the matching
 * abstract method and writes the results into the reply. Proxy runs on the client side and does
 * the reverse: it writes the token and arguments, makes a blocking transact call, rethrows any
 * remote exception, and then reads the results. Both sides must write and read each call's values
 * in the same order, because Parcel fields are matched by position and not by name.
 */
package com.almero.multiwindow;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Internal interface to the multi window manager service.
 */
public abstract interface IMultiWindowManager extends IInterface
{
    /** @hide */
    public abstract static class Stub extends Binder implements IMultiWindowManager
    {
        /**
         * Interface token for this contract. Every proxy call writes it and every stub case checks
         * it first, so all copies of this literal in the file must stay identical or incoming
         * calls are rejected.
         */
        private static final String DESCRIPTOR = "com.almero.multiwindow.IMultiWindowManager";
        /**
         * Transaction codes. Proxy sends these constants, while onTransact switches on the same
         * numbers written as literals, so renumbering a constant also requires changing its case
         * label.
         */
        static final int TRANSACTION_setEnabled = 1;
        static final int TRANSACTION_setDualMode = 2;
        static final int TRANSACTION_setSupportAppList = 3;
        static final int TRANSACTION_isAvailable = 4;
        static final int TRANSACTION_getZone = 5;
        static final int TRANSACTION_adjustZoneFrames = 6;
        static final int TRANSACTION_getZoneFrame = 7;
        static final int TRANSACTION_setZoneFrame = 8;
        static final int TRANSACTION_setSeparatorBarPos = 9;
        static final int TRANSACTION_swapZone = 10;
        static final int TRANSACTION_killActivity = 11;
        static final int TRANSACTION_killActivityAll = 12;
        static final int TRANSACTION_framesInitialized = 13;
        static final int TRANSACTION_isDualWindowEnable = 14;
        static final int TRANSACTION_removeMultiWindowList = 15;
        static final int TRANSACTION_getFocusZone = 16;
        static final int TRANSACTION_isCurrentWindowSupportMulti = 17;

        /**
         * Registering this object under the descriptor lets queryLocalInterface return it to
         * callers in the same process. asInterface depends on this to skip parceling for those
         * callers.
         */
        public Stub()
        {
            attachInterface(this, "com.almero.multiwindow.IMultiWindowManager");
        }

        /**
         * Returns null for a null binder. A binder owned by this process yields the local Stub, so
         * calls run directly without Parcels. Any other binder is wrapped in a new Proxy that
         * forwards each call through transact.
         */
        public static IMultiWindowManager asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            // The instanceof check keeps a local object registered under this descriptor but of
            // another type from being cast. That case falls through to the Proxy path.
            IInterface iin = obj.queryLocalInterface("com.almero.multiwindow.IMultiWindowManager");
            if ((iin != null) && ((iin instanceof IMultiWindowManager)))
                return (IMultiWindowManager)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true for every code handled here. Codes outside the switch are passed to
         * Binder's own handling, whose result is returned. Each case reads its arguments in the
         * order the matching Proxy method wrote them, calls the implementation, writes a
         * no-exception marker, and then writes any results.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // Starts as true so every matched case reports success; only the default branch
            // replaces it.
            boolean handled = true;
            switch (code)
            {
                default:
                    // Unknown codes go to the base Binder, which handles the framework's standard
                    // transactions or returns false.
                    handled = super.onTransact(code, data, reply, flags);
                break  ;
                // Answers the framework's descriptor query by writing the token string back. No
                // arguments are read and no exception marker is written.
                case 1598968902:
                    reply.writeString("com.almero.multiwindow.IMultiWindowManager");
                break  ;
                case 1:
                {
                    // The token check comes before any read, so a caller speaking another
                    // interface is rejected before its data is read as arguments.
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // Booleans travel as ints and any nonzero value means true. For example, 1 or
                    // 2 gives true and 0 gives false.
                    boolean enabled = data.readInt() != 0;
                    setEnabled(enabled);
                    reply.writeNoException();
                break  ;
                }
                case 2:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    boolean dualMode = data.readInt() != 0;
                    setDualMode(dualMode);
                    reply.writeNoException();
                break  ;
                }
                case 3:
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // The array is read with its length prefix, so a null array written by the
                    // proxy arrives as null and an empty one as length zero.
                    setSupportAppList(data.createStringArray());
                    reply.writeNoException();
                break  ;
                case 4:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // The package name may arrive as null if the client passed null, and the
                    // implementation receives it unchanged.
                    boolean available = isAvailable(data.readString());
                    // The no-exception marker must come before the result int, because the proxy
                    // calls readException before readInt.
                    reply.writeNoException();
                    if (available)
                    {
                        reply.writeInt(1);
                        break;
                    }
                    reply.writeInt(0);
                break  ;
                }
                case 5:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // The client's binder token arrives as a binder object, and the int from the
                    // implementation is written back unchanged.
                    int mode = getZone(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeInt(mode);
                break  ;
                }
                case 6:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // The five ints are read strictly in the order the proxy wrote them. Their
                    // local names only label positions one to five.
                    int appWidth = data.readInt();
                    int appHeight = data.readInt();
                    int configChanges = data.readInt();
                    int zone = data.readInt();
                    int command = data.readInt();
                    adjustZoneFrames(appWidth, appHeight, configChanges, zone, command);
                    reply.writeNoException();
                break  ;
                }
                case 7:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    int mode = data.readInt();
                    // The stub creates a fresh Rect for the implementation to fill, because the
                    // client's Rect is not sent in the request.
                    Rect outRect = new Rect();
                    boolean found = getZoneFrame(mode, outRect);
                    reply.writeNoException();
                    // Reply layout is: found flag, rect-presence flag, then the rect. For example,
                    // a found frame gives 1, 1 and the rect, while a missing one gives 0, 1 and an
                    // empty rect.
                    reply.writeInt(found ? 1 : 0);
                    // outRect was allocated just above, so this branch runs and the rect is always
                    // written after presence flag 1.
                    if (outRect != null)
                    {
                        reply.writeInt(1);
                        outRect.writeToParcel(reply, 1);
                        break;
                    }
                    reply.writeInt(0);
                break  ;
                }
                case 8:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    int mode = data.readInt();
                    Rect inRect;
                    // A nonzero presence flag means a Rect follows in the Parcel. With flag 0 no
                    // Rect is read and the implementation receives null.
                    if (data.readInt() != 0)
                        inRect = Rect.CREATOR.createFromParcel(data);
                    else
                        inRect = null;
                    boolean set = setZoneFrame(mode, inRect);
                    reply.writeNoException();
                    if (set)
                    {
                        reply.writeInt(1);
                        break;
                    }
                    reply.writeInt(0);
                break  ;
                }
                case 9:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // The separator position arrives as two ints in the order x then y, and the
                    // implementation's boolean goes back as 1 or 0.
                    int sx = data.readInt();
                    int sy = data.readInt();
                    boolean moved = setSeparatorBarPos(sx, sy);
                    reply.writeNoException();
                    if (moved)
                    {
                        reply.writeInt(1);
                        break;
                    }
                    reply.writeInt(0);
                break  ;
                }
                case 10:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // No arguments are read beyond the token. The reply carries only the exception
                    // marker and the 1/0 result.
                    boolean swapped = swapZone();
                    reply.writeNoException();
                    if (swapped)
                    {
                        reply.writeInt(1);
                        break;
                    }
                    reply.writeInt(0);
                break  ;
                }
                case 11:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    int mode = data.readInt();
                    boolean killed = killActivity(mode);
                    reply.writeNoException();
                    if (killed)
                    {
                        reply.writeInt(1);
                        break;
                    }
                    reply.writeInt(0);
                break  ;
                }
                case 12:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    boolean killedAll = killActivityAll();
                    reply.writeNoException();
                    if (killedAll)
                    {
                        reply.writeInt(1);
                        break;
                    }
                    reply.writeInt(0);
                break  ;
                }
                case 13:
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // The flag is decoded inline with the same nonzero-means-true rule. The reply
                    // holds only the exception marker.
                    framesInitialized(data.readInt() != 0);
                    reply.writeNoException();
                break  ;
                case 14:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    boolean dualEnabled = isDualWindowEnable();
                    reply.writeNoException();
                    if (dualEnabled)
                    {
                        reply.writeInt(1);
                        break;
                    }
                    reply.writeInt(0);
                break  ;
                }
                case 15:
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // A void call with no arguments, so the reply holds only the no-exception
                    // marker that the proxy's readException consumes.
                    removeMultiWindowList();
                    reply.writeNoException();
                break  ;
                case 16:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // The focus zone int is passed back unchanged. Any meaning of its values lies
                    // with the implementation.
                    int mode = getFocusZone();
                    reply.writeNoException();
                    reply.writeInt(mode);
                break  ;
                }
                case 17:
                {
                    data.enforceInterface("com.almero.multiwindow.IMultiWindowManager");
                    // The last case. After its 1/0 reply, control leaves the switch and handled
                    // stays true.
                    boolean supportsMulti = isCurrentWindowSupportMulti();
                    reply.writeNoException();
                    if (supportsMulti)
                    {
                        reply.writeInt(1);
                        break;
                    }
                    reply.writeInt(0);
                }
            }
            return handled;
        }

		/**
		 * Client-side forwarder. Each method obtains two Parcels, writes the token and arguments,
		 * makes a blocking transact call, rethrows any remote exception, decodes the reply, and
		 * recycles both Parcels in finally.
		 */
		private static class Proxy implements IMultiWindowManager
        {
            /**
             * The remote binder that all calls are sent through. It is also what asBinder returns,
             * so the proxy can be passed on as the service itself.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            /**
             * Sends five ints by position. The stub reads them back in this same order, so
             * reordering the writes changes which value each stub variable receives.
             */
            public void adjustZoneFrames(int screenWidth, int screenHeight, int contentWidth, int contentHeight, int command)
		    throws RemoteException
            {
                // Parcels come from a shared pool. The finally block returns them even when
                // transact or readException throws, so none leak on failure.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    _data.writeInt(screenWidth);
                    _data.writeInt(screenHeight);
                    _data.writeInt(contentWidth);
                    _data.writeInt(contentHeight);
                    _data.writeInt(command);
                    // Flags 0 make the call synchronous, so transact blocks until the service has
                    // written the reply.
                    mRemote.transact(Stub.TRANSACTION_adjustZoneFrames, _data, _reply, 0);
                    // Rethrows any exception the service recorded in the reply. Otherwise it
                    // consumes the no-exception marker, which must happen before any result is
                    // read.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor()
            {
                return "com.almero.multiwindow.IMultiWindowManager";
            }

            /**
             * The token binder is written as a strong reference. The int read back is the
             * service's value, returned unchanged.
             */
            public int getZone(IBinder token) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    data.writeStrongBinder(token);
                    mRemote.transact(Stub.TRANSACTION_getZone, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    return i;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the service's found flag. Separately, it fills the caller's outRect in place
             * whenever a rect follows. The caller must therefore pass a non-null Rect. A reply of
             * 0, 1 and a rect returns false yet still overwrites outRect.
             */
            public boolean getZoneFrame(int mode, Rect outRect)
            		throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_getZoneFrame, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    boolean found = false;
                    if (i != 0) {
                        found = true;
                    }

                    // The presence flag decides whether a rect follows. When the flag is 0,
                    // outRect keeps its previous contents.
                    if (reply.readInt() != 0) {
                        outRect.readFromParcel(reply);
                    }
                    return found;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The package name is written as a nullable string. A reply int of 0 gives false and
             * any nonzero value gives true.
             */
            public boolean isAvailable(String packageName) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isAvailable, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    boolean available = false;
                    if (i != 0) {
                        available = true;
                    }
                    return available;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token, and the result is true only when the reply int is nonzero.
             */
            public boolean killActivityAll()
		    throws RemoteException
            {
                boolean bool = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    mRemote.transact(Stub.TRANSACTION_killActivityAll, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    if (_result != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The zone int is sent as the only argument. bool starts false and becomes true only
             * on a nonzero reply.
             */
            public boolean killActivity(int zone)
		    throws RemoteException
            {
                boolean bool = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    _data.writeInt(zone);
                    mRemote.transact(Stub.TRANSACTION_killActivity, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    if (_result != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the flag as 1 or 0, and the stub decodes it with the nonzero-means-true rule.
             */
            public void setDualMode(boolean dualMode)
            		throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    data.writeInt(dualMode ? 1:0);
                    mRemote.transact(Stub.TRANSACTION_setDualMode, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the enabled flag as 1 or 0. The reply carries only the exception marker, so
             * there is no result to read.
             */
            public void setEnabled(boolean enabled) throws RemoteException
            {
                 Parcel data = Parcel.obtain();
                 Parcel reply = Parcel.obtain();
                 try
                 {
                    data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                 }
                 finally
                 {
                    reply.recycle();
                    data.recycle();
                 }
            }

            /**
             * Writes x before y to match the stub's read order. The result is true only when the
             * reply int is nonzero.
             */
            public boolean setSeparatorBarPos(int sx, int sy)
            		throws RemoteException
            {
                boolean bool = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    _data.writeInt(sx);
                    _data.writeInt(sy);
                    mRemote.transact(Stub.TRANSACTION_setSeparatorBarPos, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    if (_result != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A null Rect is sent as presence flag 0 and nothing else, which the stub passes to
             * the implementation as null. A non-null Rect is sent as flag 1 followed by its
             * fields.
             */
            public boolean setZoneFrame(int zone, Rect in)
		    throws RemoteException
            {
                // bool starts as true, so the same variable supplies the presence flag written
                // below (always 1 in that branch) and the default result. It then turns false only
                // on a reply of 0.
                boolean bool = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    _data.writeInt(zone);
                    if (in != null) {
                        _data.writeInt(bool ? 1 : 0);
                        in.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setZoneFrame, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply, for example 1, keeps the result true, while 0 gives
                    // false.
                    if (_reply.readInt() == 0) {
                        bool = false;
                    }
                    return bool;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean swapZone()
		    throws RemoteException
            {
                boolean bool = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    mRemote.transact(Stub.TRANSACTION_swapZone, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    if (_result != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The array is written with its length prefix. A null array is allowed and arrives at
             * the stub as null.
             */
            public void setSupportAppList(String[] supportList)
            		throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    data.writeStringArray(supportList);
                    mRemote.transact(Stub.TRANSACTION_setSupportAppList, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the flag as 1 or 0. The call returns once the service has replied, with no
             * result.
             */
            public void framesInitialized(boolean isInitialized) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    _data.writeInt(isInitialized ? 1 : 0);
                    mRemote.transact(TRANSACTION_framesInitialized, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Takes no arguments. The reply int is decoded with the nonzero-means-true rule.
             */
            public boolean isDualWindowEnable() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    mRemote.transact(TRANSACTION_isDualWindowEnable, _data, _reply, 0);
                    _reply.readException();
                    int i = _reply.readInt();
                    if (i != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A void call with no arguments. It still waits for the reply so that remote
             * exceptions are rethrown here.
             */
            public void removeMultiWindowList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    mRemote.transact(TRANSACTION_removeMultiWindowList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the service's focus-zone int exactly as written by the stub.
             */
            public int getFocusZone() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    mRemote.transact(TRANSACTION_getFocusZone, _data, _reply, 0);
                    _reply.readException();
                    int i = _reply.readInt();
                    return i;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Takes no arguments. A reply of 0 gives false and any other value gives true.
             */
            public boolean isCurrentWindowSupportMulti() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.almero.multiwindow.IMultiWindowManager");
                    mRemote.transact(TRANSACTION_isCurrentWindowSupportMulti, _data, _reply, 0);
                    _reply.readException();
                    int i = _reply.readInt();
                    if (i != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implementations receive the five ints in the order the proxy wrote them. Their
     * interpretation is left to the service.
     */
    public abstract void adjustZoneFrames(int appWidth, int appHeight, int configWidth, int configHeight, int rotation)
	throws RemoteException;

    /**
     * Returns the service's int for the window identified by the token. The stub passes it back
     * unchanged.
     */
    public abstract int getZone(IBinder token)
    	throws RemoteException;

    /**
     * Implementations fill outRect and return whether a frame exists. Through the proxy, outRect
     * is overwritten even when the result is false.
     */
    public abstract boolean getZoneFrame(int zone, Rect outRect)
    	throws RemoteException;

    /**
     * The package name may be null when a client sends null.
     */
    public abstract boolean isAvailable(String packageName)
    	throws RemoteException;

    /**
     * The zone int is passed through unchanged from the client, and the boolean result travels
     * back as 1 or 0.
     */
    public abstract boolean killActivity(int zone)
    	throws RemoteException;

    /**
     * Takes no arguments, and its boolean result is encoded as 1 or 0 on the wire.
     */
    public abstract boolean killActivityAll()
    	throws RemoteException;

    /**
     * The flag reaches the implementation after the 1/0 round trip, so any nonzero int from a
     * client counts as true.
     */
    public abstract void setDualMode(boolean dualMode)
    	throws RemoteException;

    /**
     * Same 1/0 encoding as setDualMode. It returns nothing to the caller beyond a possible remote
     * exception.
     */
    public abstract void setEnabled(boolean enable)
    	throws RemoteException;

    /**
     * The coordinates arrive in x, y order, and the result is encoded as 1 or 0.
     */
    public abstract boolean setSeparatorBarPos(int sx, int sy)
    	throws RemoteException;

    /**
     * The list arrives as a freshly read array and may be null or empty.
     */
    public abstract void setSupportAppList(String[] list)
    	throws RemoteException;

    /**
     * inRect is null when the client passed null. Otherwise it is a new Rect read from the Parcel.
     */
    public abstract boolean setZoneFrame(int zone, Rect inRect)
    	throws RemoteException;

    /**
     * Takes no arguments, and its boolean result travels back as 1 or 0.
     */
    public abstract boolean swapZone()
    	throws RemoteException;

    /**
     * The flag arrives decoded from an int with the nonzero-means-true rule.
     */
    public abstract void framesInitialized(boolean isInitialized) throws RemoteException;
    /**
     * The result is encoded as 1 or 0 and decoded by the proxy.
     */
    public abstract boolean isDualWindowEnable() throws RemoteException;
    /**
     * Takes no arguments and returns nothing. Only a remote exception can reach the caller.
     */
    public abstract void removeMultiWindowList() throws RemoteException;
    /**
     * The int result is passed back to clients unchanged.
     */
    public abstract int getFocusZone() throws RemoteException;
    /**
     * Takes no arguments, and the result is encoded as 1 or 0.
     */
    public abstract boolean isCurrentWindowSupportMulti() throws RemoteException;
}
