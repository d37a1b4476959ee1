/*
 * Binder interface for asking a VPN service whether it is running and for stopping it, written in
 * the shape of AIDL-generated code. On the service side, ServiceStub unpacks incoming transactions
 * and calls the subclass's isRunning and stop. On the client side, asInterface returns either the
 * local stub or a Proxy that packs each call into a Parcel. Both sides must agree on the
 * descriptor string and the transaction codes.
 */
package com.dalleno.wallpapersgrizzly;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VpnServiceApi extends IInterface {
    boolean isRunning() throws RemoteException;

    void stop() throws RemoteException;

    public abstract static class ServiceStub extends Binder implements VpnServiceApi {
        /**
         * The proxy writes this as the interface token and enforceInterface checks it, so changing
         * it on one side breaks calls from the other.
         */
        private static final String DESCRIPTOR = "com.dalleno.wallpapersgrizzly.IVpnService";

        /**
         * Codes start at 1, which is IBinder.FIRST_CALL_TRANSACTION, and must match between stub
         * and proxy.
         */
        static final int TRANSACTION_isRunning = 1;
        static final int TRANSACTION_stop = 2;

        public ServiceStub() {
            // Registering this object lets queryLocalInterface find it, so callers in the same
            // process skip Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static VpnServiceApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A null binder gives null, a binder from this process gives the stub itself, and
                // any other binder gives a new Proxy.
                return (iin != null && iin instanceof VpnServiceApi) ? (VpnServiceApi) iin : new Proxy(obj);
            }
        }

        public static VpnServiceApi getDefaultImpl() {
            return ServiceStub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The reply layout is writeNoException followed, for isRunning, by one int (1 or 0).
            // The proxy reads it back in the same order.
            switch (code) {
                // The reply is the descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_isRunning:
                    // Throws SecurityException when the caller's token differs from the
                    // descriptor.
                    data.enforceInterface(descriptor);
                    boolean isRunning = isRunning();
                    reply.writeNoException();
                    reply.writeInt(isRunning ? 1 : 0);
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(descriptor);
                    stop();
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements VpnServiceApi {
            public static VpnServiceApi sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isRunning() throws RemoteException {
                boolean result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(ServiceStub.DESCRIPTOR);
                    // When transact returns false and a default implementation is set, that object
                    // answers instead. Otherwise readException rethrows any exception the service
                    // wrote, and the following int is the result, with nonzero meaning true.
                    if (!this.remote.transact(ServiceStub.TRANSACTION_isRunning, _data, _reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        result = ServiceStub.getDefaultImpl().isRunning();
                        return result;
                    } else {
                        _reply.readException();
                        result = _reply.readInt() != 0;
                    }
                } finally {
                    // The finally block recycles both parcels on every path, including the early
                    // return above and an exception from readException.
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(ServiceStub.DESCRIPTOR);
                    // Uses the same fallback rule as isRunning, but reads no value back.
                    if (!this.remote.transact(ServiceStub.TRANSACTION_stop, _data, _reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        ServiceStub.getDefaultImpl().stop();
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
