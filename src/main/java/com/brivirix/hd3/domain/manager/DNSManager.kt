/*
 * Declares one lookup returning InetAddress values for DNS link properties.
 */
package com.brivirix.hd3.domain.manager

import java.net.InetAddress

interface DNSManager {
    fun getDnsLinkProperties(): List<InetAddress>
}
