/*
 * Bridges Android's default-network callback to the app. Each availability change is first
 * recorded in the NetworkManager and then forwarded to the callback. startMonitor and closeMonitor
 * register and unregister the same callback instance, so calls must be paired, one close per
 * start.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.brivirix.hd3.domain.manager.ConnectionStateMonitor
import com.brivirix.hd3.domain.manager.NetworkManager

/** Follows Android's default network: tells the callback and the network manager when it comes and goes. */
class ConnectionStateMonitorImpl(
    private val context: Context,
    private val networkManager: NetworkManager,
    private val callback: ConnectionStateMonitor.Callback
) : ConnectionStateMonitor {

    private val connectivity get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * One instance for the monitor's lifetime, so the callback unregistered is the one that was
     * registered.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Android calls this on the connectivity service's thread, not on the main thread.
        override fun onAvailable(network: Network) {
            networkManager.setOSNetworkReachabilityState(true)
            callback.onAvailable()
        }

        override fun onLost(network: Network) {
            networkManager.setOSNetworkReachabilityState(false)
            callback.onUnavailable()
        }
    }

    override fun startMonitor() {
        // Android throws when the same callback is registered again without first being
        // unregistered.
        connectivity.registerDefaultNetworkCallback(networkCallback)
    }

    override fun closeMonitor() {
        connectivity.unregisterNetworkCallback(networkCallback)
    }
}
