/*
 * Runs on its own thread to open one permission-bridge request. It registers a receiver for an
 * action built from this thread's name, then binds to a service in the app's own package whose
 * action is built with a null suffix. BridgeServiceConnection later sends the same thread name as
 * the suffix, so the reply broadcast reaches this receiver. The receiver then unbinds.
 */
package bridge;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import common.ActionNames;

import app.permission.PermissionChecker;

public final class BindThread extends Thread {
    public RequestHolder host;
    public UnbindReceiver receiver;
    public BridgeServiceConnection connection;

    @Override
    public final void run() {
        // host must be set before start, and its first slot must hold a PermissionChecker, or the
        // cast fails.
        Context context = ((PermissionChecker)this.host.first).getContext();
        UnbindReceiver unbindReceiver = new UnbindReceiver(context,this);
        this.receiver = unbindReceiver;
        String name = this.getName();
        Context receiverContext = unbindReceiver.context;
        String action = ActionNames.actionFor(receiverContext, name);
        // The receiver is registered before bindService, so it is in place before any request can
        // reach the service.
        receiverContext.registerReceiver(unbindReceiver, new IntentFilter(action));
        Intent intent = new Intent();
        String serviceAction = ActionNames.actionFor(context, (String)null);
        intent.setAction(serviceAction);
        String packageName = context.getPackageName();
        intent.setPackage(packageName);
        // BIND_AUTO_CREATE creates the service if it is not running.
        context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }
}
