/*
 * Reads the DNS servers of the currently active network from its link properties.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.net.ConnectivityManager
import com.brivirix.hd3.domain.manager.DNSManager
import java.net.InetAddress

/**
 * The DNS servers of the active network, as Android's connectivity service reports them.
 */
class DNSManagerImpl(private val context: Context) : DNSManager {
    override fun getDnsLinkProperties(): List<InetAddress> {
        // An empty list covers each missing step: no connectivity service, no active network, or
        // no link properties.
        val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return emptyList()
        val network = connectivity.activeNetwork ?: return emptyList()
        return connectivity.getLinkProperties(network)?.dnsServers ?: emptyList()
    }
}
