/*
 * Contract for a connectivity source: query online state, stop it, and take main-thread change
 * callbacks.
 */
package com.fenvinia.util;

import androidx.annotation.MainThread;

public interface NetworkObserver {

    interface Listener {
        @MainThread
        void onConnectivityChange(boolean isOnline);
    }

    boolean isOnline();

    void shutdown();
}
