/*
 * Carries calls from apps to the always-on-top system service across a binder. A Proxy method
 * starts a request with request(), appends its arguments and passes it to call. call sends the
 * request synchronously, rethrows any remote exception and returns the reply's int, and boolean
 * results travel as 1 or 0 and are read back as nonzero. The Stub's onTransact unpacks the same
 * arguments in the same order, calls the abstract method and writes its result. Codes, argument
 * order and the descriptor must match on both sides of the binder.
 */
package android.view.alwaysontop;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the always-on-top system service.
 */
public interface IAlwaysOnTop extends IInterface
{
    /** Implemented by the system service. */
    public abstract static class Stub extends Binder implements IAlwaysOnTop
    {
        /**
         * Checked by enforceInterface and returned for INTERFACE_TRANSACTION; caller and service
         * must use the same string.
         */
        private static final String DESCRIPTOR = "android.view.alwaysontop.IAlwaysOnTop";
        /**
         * The seventeen codes are consecutive from FIRST_CALL_TRANSACTION, so the range check in
         * onTransact covers exactly showAlwaysOnTopPicker through setShowOnList. A new code must
         * come after setShowOnList and the range bound must move with it, or the new call falls
         * through to Binder.
         */
        static final int TRANSACTION_showAlwaysOnTopPicker = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startAlwaysOnTop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startAlwaysOnTopEx = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopAlwaysOnTop = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopAllAlwaysOnTop = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_hideAlwaysOnTop = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isAlwaysOnTopRunningID = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isAlwaysOnTopRunning = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_saveState = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_restoreState = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_sendMediaStateEvent = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_moveAOTFrame = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_visibleAOTFrame = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_skipAOTWindow = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_isMediaRunning = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_isCameraRunning = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setShowOnList = IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for null, the Stub itself in its own process, else a Proxy. */
        public static IAlwaysOnTop asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAlwaysOnTop)
                return (IAlwaysOnTop) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /** Every reply holds the exception header, then one int: the result, or 0 for a void call. */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any other code, for example FIRST_CALL_TRANSACTION + 17, is left to
            // Binder.onTransact and gets no reply int.
            if (code < TRANSACTION_showAlwaysOnTopPicker || code > TRANSACTION_setShowOnList)
                return super.onTransact(code, data, reply, flags);
            // Consumes the token so the reads below start at the first argument; a mismatched
            // descriptor stops the call here.
            data.enforceInterface(DESCRIPTOR);
            // Stays 0 for the void calls, so every in-range reply still carries an int for the
            // Proxy's readInt.
            int result = 0;
            switch (code)
            {
                case TRANSACTION_showAlwaysOnTopPicker: showAlwaysOnTopPicker(); break;
                // Booleans become 1 or 0 in the reply; the Proxy turns any nonzero value back into
                // true.
                case TRANSACTION_startAlwaysOnTop: result = startAlwaysOnTop(data.readString()) ? 1 : 0; break;
                case TRANSACTION_startAlwaysOnTopEx:
                    // Left-to-right evaluation reads the id before the bundle, the order in which
                    // the Proxy's startAlwaysOnTopEx writes them.
                    result = startAlwaysOnTopEx(data.readString(), data.readBundle()) ? 1 : 0;
                    break;
                case TRANSACTION_stopAlwaysOnTop: result = stopAlwaysOnTop(data.readString()) ? 1 : 0; break;
                case TRANSACTION_stopAllAlwaysOnTop: result = stopAllAlwaysOnTop() ? 1 : 0; break;
                case TRANSACTION_hideAlwaysOnTop: result = hideAlwaysOnTop(data.readString()) ? 1 : 0; break;
                case TRANSACTION_isAlwaysOnTopRunningID:
                    result = isAlwaysOnTopRunningID(data.readString()) ? 1 : 0;
                    break;
                case TRANSACTION_isAlwaysOnTopRunning: result = isAlwaysOnTopRunning() ? 1 : 0; break;
                case TRANSACTION_saveState: saveState(data.readString()); break;
                case TRANSACTION_restoreState: restoreState(data.readString()); break;
                // type is read first and state second, matching the Proxy's writes.
                case TRANSACTION_sendMediaStateEvent: sendMediaStateEvent(data.readInt(), data.readInt()); break;
                case TRANSACTION_moveAOTFrame: moveAOTFrame(); break;
                case TRANSACTION_visibleAOTFrame: visibleAOTFrame(data.readInt() != 0); break;
                case TRANSACTION_skipAOTWindow: skipAOTWindow(); break;
                case TRANSACTION_isMediaRunning: result = isMediaRunning(data.readInt()) ? 1 : 0; break;
                // The int result is sent unchanged, so any value, not only 0 or 1, reaches the
                // caller.
                case TRANSACTION_isCameraRunning: result = isCameraRunning(); break;
                case TRANSACTION_setShowOnList:
                    // Reads the id, then the flag as an int where nonzero means true.
                    result = setShowOnList(data.readString(), data.readInt() != 0) ? 1 : 0;
                    break;
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        /**
         * Holds the remote binder and marshals each call; asBinder returns that binder, not this
         * object.
         */
        private static class Proxy implements IAlwaysOnTop
        {
            private final IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            /** A request holding the interface token; the arguments follow in declaration order. */
            private static Parcel request()
            {
                // Each request gets a fresh parcel with the token already written. call takes it
                // over and recycles it, so a caller must not touch the parcel after passing it.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the request and returns the reply's int. */
            private int call(int code, Parcel data) throws RemoteException
            {
                // Works for every code because the Stub answers each in-range code with an
                // exception header followed by one int.
                Parcel reply = Parcel.obtain();
                try
                {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // For a void method this int is the Stub's 0 and the caller drops it.
                    return reply.readInt();
                }
                finally
                {
                    // Recycles the reply and the request on every path, including a
                    // RemoteException from transact or one rethrown by readException.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by the methods whose only argument is the id string.
             */
            private int call(int code, String id) throws RemoteException
            {
                Parcel data = request();
                data.writeString(id);
                return call(code, data);
            }

            /**
             * Sends only the token and ignores the reply's int.
             */
            public void showAlwaysOnTopPicker() throws RemoteException
            {
                call(TRANSACTION_showAlwaysOnTopPicker, request());
            }

            public boolean startAlwaysOnTop(String id) throws RemoteException
            {
                return call(TRANSACTION_startAlwaysOnTop, id) != 0;
            }

            public boolean startAlwaysOnTopEx(String id, Bundle bundle) throws RemoteException
            {
                Parcel data = request();
                data.writeString(id);
                // The bundle goes after the id; onTransact reads them in that order.
                data.writeBundle(bundle);
                return call(TRANSACTION_startAlwaysOnTopEx, data) != 0;
            }

            public boolean stopAlwaysOnTop(String id) throws RemoteException
            {
                return call(TRANSACTION_stopAlwaysOnTop, id) != 0;
            }

            public boolean stopAllAlwaysOnTop() throws RemoteException
            {
                return call(TRANSACTION_stopAllAlwaysOnTop, request()) != 0;
            }

            public boolean hideAlwaysOnTop(String id) throws RemoteException
            {
                return call(TRANSACTION_hideAlwaysOnTop, id) != 0;
            }

            public boolean isAlwaysOnTopRunningID(String id) throws RemoteException
            {
                return call(TRANSACTION_isAlwaysOnTopRunningID, id) != 0;
            }

            public boolean isAlwaysOnTopRunning() throws RemoteException
            {
                return call(TRANSACTION_isAlwaysOnTopRunning, request()) != 0;
            }

            public void saveState(String id) throws RemoteException
            {
                // The reply's int, which the Stub leaves at 0 for this call, is ignored.
                call(TRANSACTION_saveState, id);
            }

            public void restoreState(String id) throws RemoteException
            {
                call(TRANSACTION_restoreState, id);
            }

            public void sendMediaStateEvent(int type, int state) throws RemoteException
            {
                Parcel data = request();
                data.writeInt(type);
                data.writeInt(state);
                call(TRANSACTION_sendMediaStateEvent, data);
            }

            public void moveAOTFrame() throws RemoteException
            {
                call(TRANSACTION_moveAOTFrame, request());
            }

            public void visibleAOTFrame(boolean flipFlag) throws RemoteException
            {
                Parcel data = request();
                // Encoded as 1 or 0; onTransact treats any nonzero value as true.
                data.writeInt(flipFlag ? 1 : 0);
                call(TRANSACTION_visibleAOTFrame, data);
            }

            public void skipAOTWindow() throws RemoteException
            {
                call(TRANSACTION_skipAOTWindow, request());
            }

            public boolean isMediaRunning(int type) throws RemoteException
            {
                Parcel data = request();
                data.writeInt(type);
                return call(TRANSACTION_isMediaRunning, data) != 0;
            }

            public int isCameraRunning() throws RemoteException
            {
                // Returns the reply's int as is, with no conversion to boolean.
                return call(TRANSACTION_isCameraRunning, request());
            }

            public boolean setShowOnList(String id, boolean flag) throws RemoteException
            {
                Parcel data = request();
                data.writeString(id);
                // The flag follows the id as 1 or 0.
                data.writeInt(flag ? 1 : 0);
                return call(TRANSACTION_setShowOnList, data) != 0;
            }
        }
    }

    public abstract void showAlwaysOnTopPicker() throws RemoteException;

    public abstract boolean startAlwaysOnTop(String id) throws RemoteException;

    public abstract boolean startAlwaysOnTopEx(String id, Bundle bundle) throws RemoteException;

    public abstract boolean stopAlwaysOnTop(String id) throws RemoteException;

    public abstract boolean stopAllAlwaysOnTop() throws RemoteException;

    public abstract boolean hideAlwaysOnTop(String id) throws RemoteException;

    public abstract boolean isAlwaysOnTopRunningID(String id) throws RemoteException;

    public abstract boolean isAlwaysOnTopRunning() throws RemoteException;

    public abstract void saveState(String id) throws RemoteException;

    public abstract void restoreState(String id) throws RemoteException;

    public abstract void sendMediaStateEvent(int type, int state) throws RemoteException;

    public abstract void moveAOTFrame() throws RemoteException;

    public abstract void visibleAOTFrame(boolean flipFlag) throws RemoteException;

    public abstract void skipAOTWindow() throws RemoteException;

    /**
     * type crosses as one int and the answer comes back as 1 or 0.
     */
    public abstract boolean isMediaRunning(int type) throws RemoteException;

    /**
     * The only call whose int result crosses the binder unconverted.
     */
    public abstract int isCameraRunning() throws RemoteException;

    public abstract boolean setShowOnList(String id, boolean flag) throws RemoteException;
}
