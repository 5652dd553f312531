/*
 * Defines a Binder interface with a single call, lightLamp, plus the Stub and Proxy that carry it
 * across processes. A service subclasses Stub and implements lightLamp; onTransact checks the
 * interface token and invokes it. A client passes its IBinder to asInterface, which returns the
 * local Stub when it lives in the same process and otherwise wraps it in a Proxy that writes the
 * token and sends transaction code 1. Both sides must agree on DESCRIPTOR and the transaction
 * code.
 */
package oms.mmc.fortunetelling.liba_qifu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * lamp service interface
 */
public interface ILampService extends IInterface {

    /**
     * light lamp
     */
    void lightLamp() throws RemoteException;

    static abstract class Stub extends Binder implements ILampService {

        private static final String DESCRIPTOR = "oms.mmc.fortunetelling.liba_qifu.ILampService";

        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION; Proxy sends this code and onTransact dispatches
         * on it.
         */
        static final int TRANSACTION_lightLamp = 0x1;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it and same-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an oms.mmc.fortunetelling.liba_qifu.ILampService
         * interface, generating a proxy if needed.
         */
        public static ILampService asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // A non-null match means the binder is a local Stub, so it is returned directly and
            // calls become plain method calls.
            IInterface isExistInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ( ((isExistInterface != null)) && (isExistInterface instanceof ILampService)) {
                return (ILampService) isExistInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_lightLamp : {
                    // Throws SecurityException if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    this.lightLamp();
                    // Lets the Proxy's readException return normally after a successful call.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILampService {

            private IBinder remote;

            Proxy ( IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void lightLamp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking two-way call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_lightLamp, data, reply, 0);
                    reply.readException();
                } finally {
                    // Runs even when transact or readException throws, so both obtained parcels
                    // are returned to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
