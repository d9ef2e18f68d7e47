/*
 * Defines a Binder IPC contract of four calls and the Stub and Proxy pair that carries it between
 * processes. A caller turns an IBinder into the interface with Stub.asInterface. In the same
 * process it gets the local Stub; otherwise it gets a Proxy that writes the interface token and
 * the arguments into a Parcel, sends them under a transaction code, and reads back an exception
 * marker and an int result. On the service side, Stub.onTransact checks the token, calls the
 * subclass implementation and writes the reply in the same order. Proxy and onTransact must agree
 * on codes, argument order and the int encoding of booleans.
 */
package com.almero.framework.ims.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImsServiceInterface extends IInterface {
    public int unregister() throws RemoteException;

    public boolean IMSRegiState() throws RemoteException;
    
    public boolean CheckPSVTOnlyUser() throws RemoteException;
    
    public int setByeReasonCode(int type, boolean isUsed) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IImsServiceInterface {
        /**
         * The proxy writes this string as the interface token and enforceInterface checks it, so
         * both ends must use the identical value.
         */
        private static final java.lang.String DESCRIPTOR = "com.almero.framework.ims.util.IImsServiceInterface";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION. Renumbering one side without
         * the other would dispatch a call to the wrong method.
         */
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_IMSRegiState = (IBinder.FIRST_CALL_TRANSACTION + 1);
        
        static final int TRANSACTION_CheckPSVTOnlyUser = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
        static final int TRANSACTION_setByeReasonCode = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object as the local implementation under DESCRIPTOR, so that
            // queryLocalInterface in asInterface finds it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when the binder is local and
         * implements this interface. Otherwise it wraps the binder in a new Proxy on each call.
         */
        public static IImsServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IImsServiceInterface) {
                return (IImsServiceInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // This case answers a descriptor query without enforcing a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.unregister();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_IMSRegiState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.IMSRegiState();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_CheckPSVTOnlyUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.CheckPSVTOnlyUser();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_setByeReasonCode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy wrote them: type first, then
                    // isUsed as an int where any nonzero value is true, so 1 gives true and 0
                    // gives false.
                    int _arg0 = data.readInt();
                    boolean _arg1 = (0 != data.readInt());
                    int _result = this.setByeReasonCode(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IImsServiceInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int unregister() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even if transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
                    // readException rethrows any exception the service wrote to the reply, before
                    // the result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean IMSRegiState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_IMSRegiState, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the boolean from the int that onTransact wrote: 0 becomes false and
                    // any other value becomes true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean CheckPSVTOnlyUser() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_CheckPSVTOnlyUser, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public int setByeReasonCode(int type, boolean isUsed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // The boolean travels as 1 or 0, matching the decoding on the service side,
                    // where any nonzero value becomes true.
                    _data.writeInt(isUsed ? 1:0);
                    mRemote.transact(Stub.TRANSACTION_setByeReasonCode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
