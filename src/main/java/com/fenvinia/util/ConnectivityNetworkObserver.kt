package com.fenvinia.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper

/**
 * Tells the listener whether any network has internet. The callback registered in init stays
 * active until shutdown.
 */
class ConnectivityNetworkObserver(
    private val connectivityManager: ConnectivityManager,
    private val listener: NetworkObserver.Listener
) : NetworkObserver {
    private val callback = ConnectivityCallback(this)
    private val mainHandler = Handler(Looper.getMainLooper())


    init {

        val networkRequestBuilder = NetworkRequest.Builder()
        // Only networks offering the internet capability reach the callback.
        networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)



            connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), callback)


    }

    /**
     * Networks whose capabilities come back null are skipped.
     */
    override fun isOnline(): Boolean {
        getNetworkCapabilitiesOfAllNetworks().forEach {
            if (it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return true
        }
        return false
    }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(callback)
    }

    /**
     * Online if any network has internet. Losing Wi-Fi while mobile data has internet still
     * reports true.
     */
    internal fun notifyConnectivityChange(network: Network, value: Boolean) {
        var newValue = false

        for (current in connectivityManager.allNetworks) {
            // the changed network takes the reported state, the others their current capabilities
            val hasCapability = if (current == network) {
                value
            } else {
                connectivityManager.getNetworkCapabilities(current)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            }

            if (hasCapability) {
                newValue = true
                break
            }
        }

        // Sent on every callback, so the listener can receive the same value twice in a row. The
        // platform calls back on its own thread; the listener is called on the main thread.
        mainHandler.post { listener.onConnectivityChange(newValue) }
    }
    private fun getNetworkCapabilitiesOfAllNetworks(): List<NetworkCapabilities> =
        connectivityManager.allNetworks.mapNotNull(connectivityManager::getNetworkCapabilities)
}

/**
 * Starts watching the system's networks for the listener until shutdown.
 */
fun NetworkObserver(context: Context, listener: NetworkObserver.Listener): NetworkObserver =
    ConnectivityNetworkObserver(context.getSystemService(ConnectivityManager::class.java)!!, listener)
