/*
 * Client-side proxy that sends each PermissionBridge call across a binder. It writes the interface
 * token and the suffix, then transacts with a fixed code: 1 for requestAction, 5 for openSettings,
 * 4 for cancelRequest. These codes match the cases in BridgeStub.onTransact. Both parcels are
 * recycled in finally blocks, even when transact or readException throws.
 */
package bridge;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BridgeProxy implements PermissionBridge {

    /**
     * Must be set before any call; BridgeServiceConnection assigns it right after construction
     * when the binder is not local.
     */
    public IBinder remote;

    @Override
    public final void requestAction(String suffix) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.yanzhenjie.permission.bridge.IBridge");
            data.writeString(suffix);
            this.remote.transact(1, data, reply, 0);

            // Reads the status header that the stub writes with writeNoException, and rethrows a
            // failure recorded on the remote side.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void openSettings(String suffix) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.yanzhenjie.permission.bridge.IBridge");
            data.writeString(suffix);
            this.remote.transact(5, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public final void cancelRequest(String suffix) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.yanzhenjie.permission.bridge.IBridge");
            data.writeString(suffix);
            this.remote.transact(4, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

}
