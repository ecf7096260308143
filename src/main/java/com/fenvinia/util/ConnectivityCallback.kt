/*
 * Relays each network the platform reports as available or lost to the observer, with true or
 * false.
 */
package com.fenvinia.util

import android.net.ConnectivityManager
import android.net.Network

class ConnectivityCallback(private val observer: ConnectivityNetworkObserver) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = observer.notifyConnectivityChange(network, true)
    override fun onLost(network: Network) = observer.notifyConnectivityChange(network, false)
}
