/*
 * Binder IPC interface with one one-way method, k, which passes an array of table names under the
 * descriptor string declared in a_2. The nested a_2 is the receiving-side base: its constructor
 * registers it under the descriptor, B turns an IBinder into a j_2, and onTransact unpacks the
 * array and calls k. B returns the local object when it is in the same process and an a_3 proxy
 * otherwise. The proxy writes the descriptor token and the array into a Parcel and sends it
 * one-way.
 */
package n3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface j_2 extends IInterface {
    void k(String[] tables) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class a_2 extends Binder implements
            j_2 {
        private static final String DESCRIPTOR =
                "androidx.room.IMultiInstanceInvalidationCallback";

        public a_2() {
            // Registering under the descriptor lets queryLocalInterface in B hand back this very
            // object to a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a j_2 interface, generating a proxy if needed.
         */
        public static j_2 B(IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface
                    iface =
                    obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the object is used directly, so k runs as an ordinary call
            // without parceling.
            if (iface != null && iface
                    instanceof j_2) {
                return (j_2) iface;
            }
            // Otherwise, calls are parceled and sent through the proxy to the remote binder.
            return new a_3(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // For method codes, enforceInterface checks that the sender wrote this same descriptor
            // as the interface token, as a_3.k does first.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code
                    == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code
                    == TRANSACTION_onInvalidation) {
                String[] _arg0;
                // Reads the array in the order a_3.k wrote it; nothing is written to reply because
                // the call is one-way.
                _arg0 = data.createStringArray();
                this.k(_arg0);
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Both sides must agree on this code; it is the first method code.
         */
        static final int TRANSACTION_onInvalidation =
                (IBinder.FIRST_CALL_TRANSACTION + 0);

        /** Proxy that forwards calls to a remote binder. */
        private static class a_3 implements j_2 {
            private IBinder mRemote;

            a_3(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void k(String[] tables) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(tables);
                    // FLAG_ONEWAY with a null reply means transact returns without waiting for k
                    // to run on the other side, and nothing k throws comes back here.
                    mRemote.transact(TRANSACTION_onInvalidation, _data, null,
                            FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the Parcel returns to the pool even if writing or
                    // sending throws.
                    _data.recycle();
                }
            }
        }
    }
}
