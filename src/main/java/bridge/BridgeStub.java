/*
 * Server-side binder for the permission bridge. Each call becomes an Intent for BridgeActivity,
 * with KEY_TYPE equal to the transaction code and the action suffix attached, and the intent is
 * handed to bridgeHost.launch. onTransact decodes eight codes. Codes 1, 4 and 5 go through the
 * interface methods; codes 2, 3, 6, 7 and 8 are built inline and have no interface method. For
 * example, a proxy call to openSettings("x") arrives as code 5 and launches an intent with
 * KEY_TYPE 5 and KEY_ACTION_SUFFIX "x".
 */
package bridge;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import app.permission.PermissionChecker;

public final class BridgeStub extends Binder implements PermissionBridge {

    /**
     * Must be set before the binder receives calls; every method reads its context and launch.
     */
    public PermissionChecker bridgeHost;

    @Override
    public final void requestAction(String suffix) {
        PermissionChecker host = this.bridgeHost;
        Intent intent = new Intent(host.context, BridgeActivity.class);
        intent.putExtra("KEY_TYPE", 1);
        intent.putExtra("KEY_ACTION_SUFFIX", suffix);
        // The intent carries only the type and suffix. Any result goes back through a broadcast
        // keyed by the suffix, not through this binder.
        host.launch(intent);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void openSettings(String suffix) {
        PermissionChecker host = this.bridgeHost;
        Intent intent = new Intent(host.context, BridgeActivity.class);
        intent.putExtra("KEY_TYPE", 5);
        intent.putExtra("KEY_ACTION_SUFFIX", suffix);
        host.launch(intent);
    }

    @Override
    public final void cancelRequest(String suffix) {
        PermissionChecker host = this.bridgeHost;
        Intent intent = new Intent(host.context, BridgeActivity.class);
        intent.putExtra("KEY_TYPE", 4);
        intent.putExtra("KEY_ACTION_SUFFIX", suffix);
        host.launch(intent);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answers the framework's descriptor query with the same token that BridgeProxy writes, so
        // queryLocalInterface and enforceInterface agree on it.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.yanzhenjie.permission.bridge.IBridge");
            return true;
        } else {
            int type;
            PermissionChecker host;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException if the parcel does not start with
                    // this token, so a mismatched caller never reaches the launch.
                    data.enforceInterface("com.yanzhenjie.permission.bridge.IBridge");
                    this.requestAction(data.readString());
                    reply.writeNoException();
                    return true;
                case 2: {
                    data.enforceInterface("com.yanzhenjie.permission.bridge.IBridge");

                    type = 2;
                    // The order of reads must match the writer's order: first the suffix string,
                    // then the permission string array. Reading them in the other order would mix
                    // up the fields.
                    String suffix = data.readString();
                    String[] permissions = data.createStringArray();
                    host = this.bridgeHost;
                    Intent intent = new Intent(host.context, BridgeActivity.class);
                    intent.putExtra("KEY_TYPE", type);
                    // Only code 2 attaches KEY_PERMISSIONS. The other codes send just the type and
                    // suffix.
                    intent.putExtra("KEY_PERMISSIONS", permissions);
                    intent.putExtra("KEY_ACTION_SUFFIX", suffix);
                    host.launch(intent);
                    // Marks success in the reply header. BridgeProxy's readException consumes it
                    // and does not throw.
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.yanzhenjie.permission.bridge.IBridge");

                    type = 3;
                    String suffix = data.readString();
                    host = this.bridgeHost;
                    Intent intent = new Intent(host.context, BridgeActivity.class);
                    intent.putExtra("KEY_TYPE", type);
                    intent.putExtra("KEY_ACTION_SUFFIX", suffix);
                    host.launch(intent);
                    reply.writeNoException();
                    return true;
                }
                case 4:
                    data.enforceInterface("com.yanzhenjie.permission.bridge.IBridge");
                    this.cancelRequest(data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.yanzhenjie.permission.bridge.IBridge");
                    this.openSettings(data.readString());
                    reply.writeNoException();
                    return true;
                case 6: {

                    data.enforceInterface("com.yanzhenjie.permission.bridge.IBridge");
                    type = 6;
                    String suffix = data.readString();
                    host = this.bridgeHost;
                    Intent intent = new Intent(host.context, BridgeActivity.class);
                    intent.putExtra("KEY_TYPE", type);
                    intent.putExtra("KEY_ACTION_SUFFIX", suffix);
                    host.launch(intent);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.yanzhenjie.permission.bridge.IBridge");
                    type = 7;
                    String suffix = data.readString();
                    host = this.bridgeHost;
                    Intent intent = new Intent(host.context, BridgeActivity.class);
                    intent.putExtra("KEY_TYPE", type);
                    intent.putExtra("KEY_ACTION_SUFFIX", suffix);
                    host.launch(intent);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.yanzhenjie.permission.bridge.IBridge");
                    type = 8;
                    String suffix = data.readString();
                    host = this.bridgeHost;
                    Intent intent = new Intent(host.context, BridgeActivity.class);
                    intent.putExtra("KEY_TYPE", type);
                    intent.putExtra("KEY_ACTION_SUFFIX", suffix);
                    host.launch(intent);
                    reply.writeNoException();
                    return true;
                }
                // An unknown code is left to Binder's default handling, which gives the caller a
                // false return from transact.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
