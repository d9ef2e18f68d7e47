/*
 * Binder glue for a single-call phone book interface. A caller gets an ISkyIccPhoneBook from
 * asInterface. A Proxy writes the five arguments into a Parcel, sends them as transaction 1 and
 * reads back a byte array. On the service side, Stub.onTransact reads the arguments in the same
 * order, calls the implementation's fw_qmi_sky and writes its answer. Implementations extend Stub,
 * which registers itself under DESCRIPTOR so that callers in the same process skip the Parcel
 * path.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface to the maker's USIM phone book service, registered as "skyusimphonebook". One call
 * carries every phone book request: the operation code (SkyUSimContacts.FW_QMI_*), a record id,
 * two arguments that depend on the operation, and the request data; the answer is the SIM's reply.
 */
public abstract interface ISkyIccPhoneBook extends IInterface
{
    /** @hide */
    public abstract static class Stub extends Binder implements ISkyIccPhoneBook
    {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ISkyIccPhoneBook";
        static final int TRANSACTION_fw_qmi_sky = 1;

        public Stub()
        {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder from this process gives the Stub itself, and any
         * other binder is wrapped in a Proxy.
         */
        public static ISkyIccPhoneBook asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof ISkyIccPhoneBook)))
                return (ISkyIccPhoneBook)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            boolean handled = true;
            switch (code)
            {
                default:
                    handled = super.onTransact(code, data, reply, flags);
                break  ;
                // For this code the reply holds only the descriptor string, without an exception
                // header.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                break  ;
                case 1:
                {
                    // Rejects a Parcel whose interface token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the exact order the Proxy writes: op, recordId, arg1, arg2, then
                    // the request array, which comes back null when a null array was written.
                    int op = data.readInt();
                    int recordId = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    byte[] request = data.createByteArray();
                    byte[] answer = fw_qmi_sky(op, recordId, arg1, arg2, request);
                    // The no-exception header comes before the answer because the Proxy calls
                    // readException before it reads the array.
                    reply.writeNoException();
                    reply.writeByteArray(answer);
                }
            }
            return handled;
        }

        private static class Proxy implements ISkyIccPhoneBook
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public byte[] fw_qmi_sky(int op, int recordId, int arg1, int arg2, byte[] request)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(op);
                    _data.writeInt(recordId);
                    _data.writeInt(arg1);
                    _data.writeInt(arg2);
                    _data.writeByteArray(request);
                    // Flags 0 make this a two-way call that blocks until the service replies.
                    mRemote.transact(Stub.TRANSACTION_fw_qmi_sky, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply, before the
                    // answer is read.
                    _reply.readException();
                    return _reply.createByteArray();
                }
                finally
                {
                    // Both Parcels go back to the pool on every path, including a thrown
                    // RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public abstract byte[] fw_qmi_sky(int op, int recordId, int arg1, int arg2, byte[] request)
        throws RemoteException;
}
