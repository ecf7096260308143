/*
 * Receives a broadcast, logs the incoming intent and requires it to carry an action, throwing
 * NullPointerException when the action is null.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Objects;

public final class ActionLogReceiver extends BroadcastReceiver {

    public final void onReceive(Context context, Intent intent) {
        Log.d("MyFragment", "onReceive() called with:  intent = [" + intent + "]");
        String action = intent.getAction();
        Objects.requireNonNull(action);
    }
}
