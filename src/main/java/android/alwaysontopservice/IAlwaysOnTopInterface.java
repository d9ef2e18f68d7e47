/*
 * Carries calls from the always-on-top system service into an app's service across a binder. A
 * caller wraps the service's binder with asInterface and calls the Proxy. The Proxy's shared call
 * method writes the interface token, an optional binder and any ints, sends the transaction and
 * rethrows a remote exception. The Stub's onTransact checks the token, reads the same values in
 * the same order and runs the matching abstract method. No method returns a value, so a reply
 * holds only the exception header.
 */
package android.alwaysontopservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface that an always-on-top app's service returns from onBind. The system service attaches
 * the window token the app shows its window with, and forwards the menu's and the phone's events.
 */
public interface IAlwaysOnTopInterface extends IInterface
{
    /** Implemented by the app's service. */
    public abstract static class Stub extends Binder implements IAlwaysOnTopInterface
    {
        /**
         * Written at the head of every request by the Proxy, checked by enforceInterface in
         * onTransact, and returned for INTERFACE_TRANSACTION. Both processes must use the same
         * string or each call is refused at that check.
         */
        private static final String DESCRIPTOR = "android.alwaysontopservice.IAlwaysOnTopInterface";
        /**
         * The nine codes run consecutively from FIRST_CALL_TRANSACTION, and the range check in
         * onTransact depends on that. The peer process numbers them the same way, so inserting or
         * reordering one changes which method a peer's code reaches.
         */
        static final int TRANSACTION_attachToken = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_showAlwaysOnTop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopAlwaysOnTop = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendMediaStateEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_saveState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_restoreState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_skipAOTWindow = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_moveAOTFrame = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_visibleAOTFrame = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for null, the Stub itself in its own process, else a Proxy. */
        public static IAlwaysOnTopInterface asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAlwaysOnTopInterface)
                return (IAlwaysOnTopInterface) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // A code outside that block, such as FIRST_CALL_TRANSACTION + 9, skips the switch and
            // goes to Binder.onTransact, which handles the system codes it knows and returns false
            // for the rest.
            if (code < TRANSACTION_attachToken || code > TRANSACTION_visibleAOTFrame)
                return super.onTransact(code, data, reply, flags);
            // Consumes the interface token, so the reads below start at the first argument.
            data.enforceInterface(DESCRIPTOR);
            switch (code)
            {
                case TRANSACTION_attachToken: attachToken(data.readStrongBinder()); break;
                case TRANSACTION_showAlwaysOnTop: showAlwaysOnTop(); break;
                case TRANSACTION_stopAlwaysOnTop: stopAlwaysOnTop(); break;
                // Java evaluates arguments left to right, so the first int read becomes type and
                // the second becomes state, the order in which the Proxy writes them.
                case TRANSACTION_sendMediaStateEvent: sendMediaStateEvent(data.readInt(), data.readInt()); break;
                case TRANSACTION_saveState: saveState(); break;
                case TRANSACTION_restoreState: restoreState(); break;
                case TRANSACTION_skipAOTWindow: skipAOTWindow(); break;
                case TRANSACTION_moveAOTFrame: moveAOTFrame(); break;
                // Any nonzero int is true; the Proxy sends 1 or 0.
                case TRANSACTION_visibleAOTFrame: visibleAOTFrame(data.readInt() != 0); break;
            }
            // Reached only when the method returns normally, so the caller's readException finds
            // no exception; nothing else is written because no method has a result.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IAlwaysOnTopInterface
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

            /** Sends the call; the arguments follow the interface token in declaration order. */
            private void call(int code, IBinder binder, int... args) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only attachToken passes a binder. The other calls pass null, so nothing is
                    // written here and their ints, if any, follow the token directly, as
                    // onTransact expects.
                    if (binder != null)
                        data.writeStrongBinder(binder);
                    // No ints for most calls, one for visibleAOTFrame and two for
                    // sendMediaStateEvent, written in the order onTransact reads them.
                    for (int arg : args)
                        data.writeInt(arg);
                    // Flags 0 makes the call synchronous: it returns once the remote onTransact
                    // has finished and filled the reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    // Runs even when transact or readException throws, so both obtained parcels go
                    // back to the pool on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void attachToken(IBinder token) throws RemoteException { call(TRANSACTION_attachToken, token); }
            public void showAlwaysOnTop() throws RemoteException { call(TRANSACTION_showAlwaysOnTop, null); }
            public void stopAlwaysOnTop() throws RemoteException { call(TRANSACTION_stopAlwaysOnTop, null); }
            public void sendMediaStateEvent(int type, int state) throws RemoteException
            {
                call(TRANSACTION_sendMediaStateEvent, null, type, state);
            }
            public void saveState() throws RemoteException { call(TRANSACTION_saveState, null); }
            public void restoreState() throws RemoteException { call(TRANSACTION_restoreState, null); }
            public void skipAOTWindow() throws RemoteException { call(TRANSACTION_skipAOTWindow, null); }
            public void moveAOTFrame() throws RemoteException { call(TRANSACTION_moveAOTFrame, null); }
            public void visibleAOTFrame(boolean flip) throws RemoteException
            {
                call(TRANSACTION_visibleAOTFrame, null, flip ? 1 : 0);
            }
        }
    }

    /** The token of the window the app shows itself in. */
    public abstract void attachToken(IBinder token) throws RemoteException;

    /** The app was picked again while running: bring its window forward. */
    public abstract void showAlwaysOnTop() throws RemoteException;

    /** Close the window; the service unbinds next. */
    public abstract void stopAlwaysOnTop() throws RemoteException;

    public abstract void sendMediaStateEvent(int type, int state) throws RemoteException;

    public abstract void saveState() throws RemoteException;

    public abstract void restoreState() throws RemoteException;

    public abstract void skipAOTWindow() throws RemoteException;

    public abstract void moveAOTFrame() throws RemoteException;

    public abstract void visibleAOTFrame(boolean flip) throws RemoteException;
}
