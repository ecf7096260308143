package bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.permission.PermissionChecker;

/**
 * The service that BindThread binds to: it hands out the BridgeStub, which starts BridgeActivity
 * from this service's context.
 */
public final class BridgeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        BridgeStub stub = new BridgeStub();
        stub.bridgeHost = new PermissionChecker(this);
        return stub;
    }
}
