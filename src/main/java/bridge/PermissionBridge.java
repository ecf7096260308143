/*
 * Binder interface for the permission bridge. BridgeStub serves it in the same process;
 * BridgeProxy forwards its calls as transactions.
 */
package bridge;

import android.os.IInterface;
import android.os.RemoteException;

public interface PermissionBridge extends IInterface {

    void requestAction(String suffix) throws RemoteException;

    void openSettings(String suffix) throws RemoteException;

    void cancelRequest(String suffix) throws RemoteException;
}
