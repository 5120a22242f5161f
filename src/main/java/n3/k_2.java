/*
 * Binder IPC interface with three methods, each given a code in a_2. Method a sends a j_2 callback
 * and a name and waits for an int result. Method c sends a callback and an int id and waits for
 * completion. Method v sends an int id and an array of table names one-way. As in j_2, the nested
 * a_2 is the receiving-side base: its B turns an IBinder into the local object or an a_3 proxy,
 * and its onTransact reads each method's arguments in the order the proxy wrote them. Callbacks
 * cross as binders and are rebuilt on the receiving side with j_2.a_2.B.
 */
package n3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface k_2 extends IInterface {
    /**
     * Two-way: the caller blocks until the receiver returns the int, which comes back through the
     * reply parcel.
     */
    int a(j_2
                  callback, String name) throws RemoteException;

    /**
     * Declares no RemoteException, so the proxy wraps one in a RuntimeException.
     */
    void c(j_2
                   callback, int clientId);

    /**
     * One-way: returns without waiting and gets nothing back.
     */
    void v(int clientId,
           String[] tables) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class a_2 extends Binder implements
            k_2 {
        private static final String DESCRIPTOR =
                "androidx.room.IMultiInstanceInvalidationService";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a k_2 interface, generating a proxy if needed.
         */
        public static k_2 B(IBinder obj) {
            // A null binder gives null, not a proxy.
            if (obj == null) {
                return null;
            }
            IInterface
                    iface =
                    obj.queryLocalInterface(DESCRIPTOR);
            // Callers in the same process get the registered object itself; others get an a_3
            // proxy.
            if (iface != null && iface
                    instanceof k_2) {
                return (k_2) iface;
            }
            return new a_3(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code,
                                  Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // enforceInterface rejects method calls whose interface token is not this descriptor.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code
                    == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code
                    == TRANSACTION_register) {
                j_2
                        _arg0;
                // The callback arrives as a raw binder and is turned back into a j_2. A null
                // binder gives a null callback, and one from this process comes back as the
                // original object.
                _arg0 = j_2.a_2
                        .B(data.readStrongBinder());
                String _arg1;
                _arg1 = data.readString();
                int _result = this.a(_arg0, _arg1);
                // writeNoException must come before the int, because the proxy calls readException
                // and then readInt on the same reply in that order.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            if (code
                    == TRANSACTION_unregister) {
                j_2
                        _arg0;
                _arg0 = j_2.a_2
                        .B(data.readStrongBinder());
                int _arg1;
                _arg1 = data.readInt();
                // No result follows writeNoException; the proxy reads only the exception header.
                this.c(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            if (code
                    == TRANSACTION_broadcastInvalidation) {
                int _arg0;
                _arg0 = data.readInt();
                String[] _arg1;
                _arg1 = data.createStringArray();
                // One-way code: the arguments are read and v runs, but no reply is written.
                this.v(_arg0, _arg1);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are assigned in method order from FIRST_CALL_TRANSACTION: register is +0,
         * unregister +1 and broadcast +2, and both sides must use the same values.
         */
        static final int TRANSACTION_register =
                (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_unregister =
                (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_broadcastInvalidation =
                (IBinder.FIRST_CALL_TRANSACTION + 2);

        /** Proxy that forwards calls to a remote binder. */
        private static class a_3 implements k_2 {
            private IBinder mRemote;

            a_3(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int a(j_2 callback, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the callback's binder, or a null binder for a null callback, for the
                    // receiver to rebuild with j_2.a_2.B.
                    _data.writeStrongInterface(callback);
                    _data.writeString(name);
                    // Flags 0 makes transact block until the receiver has written the reply.
                    mRemote.transact(TRANSACTION_register, _data, _reply,
                            0);
                    // Rethrows any exception the receiver wrote into the reply, before the result
                    // is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void c(j_2 callback, int clientId) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    _data.writeInt(clientId);
                    mRemote.transact(TRANSACTION_unregister, _data, _reply,
                            0);
                    _reply.readException();
                } catch (RemoteException e) {
                    // c declares no checked exception, so a failed transaction reaches the caller
                    // as an unchecked RuntimeException wrapping the RemoteException.
                    throw new RuntimeException(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void v(int clientId, String[] tables) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(clientId);
                    _data.writeStringArray(tables);
                    // Sent one-way with no reply parcel: the call returns once queued, and the
                    // receiver's outcome is not reported.
                    mRemote.transact(TRANSACTION_broadcastInvalidation, _data, null,
                            FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
