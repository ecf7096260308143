/*
 * Handles the reply broadcast for one BindThread and then tears down its binding. Under the
 * thread's lock it unregisters itself, calls showPermissionDialog on the host's handler and
 * unbinds the service. It then clears the thread's receiver and host, which releases the holder
 * after one reply.
 */
package bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.permission.PermissionChecker;
import app.ui.FragmentHandler;

public final class UnbindReceiver extends BroadcastReceiver {

    public final Context context;
    public final BindThread owner;


    public UnbindReceiver(Context context, BindThread owner) {
        this.context = context;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BindThread thread = this.owner;
        // The lock is the BindThread object, so the teardown runs as one step against other code
        // that synchronizes on that thread.
        synchronized(thread) {
            UnbindReceiver receiver = thread.receiver;
            Context receiverContext = receiver.context;
            receiverContext.unregisterReceiver(receiver);
            ((FragmentHandler)thread.host.list).showPermissionDialog();
            ((PermissionChecker)thread.host.first).getContext().unbindService(thread.connection);
            thread.receiver = null;
            thread.host = null;
        }
    }
}
