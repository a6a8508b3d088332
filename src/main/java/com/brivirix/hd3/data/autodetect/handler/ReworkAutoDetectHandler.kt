/*
 * Looks up mail server settings for an email address through the NFAL manager, but only when the
 * domain factory has NFAL enabled. The manager's result is turned into incoming and outgoing
 * host-auth objects, tagged "imap" and "smtp". A numeric type code is chosen, and everything is
 * packed into one AutoDetectResult. A disabled feature, an empty lookup and any thrown exception
 * all return null, so callers cannot tell them apart.
 */
package com.brivirix.hd3.data.autodetect.handler

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.AutoDetectResult
import com.brivirix.hd3.domain.manager.BaseAutoDetectHandler
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectServerType

class ReworkAutoDetectHandler(private val domainFactory: DomainFactory) :
    BaseAutoDetectHandler {

    override fun autoDetect(email: String): AutoDetectResult? {
        if (!domainFactory.isUseNFAL) {
            return null
        }

        try {
            val hostAutRepo = domainFactory.hostAuthRepository
            // A null lookup result stops here, before any host-auth conversion.
            val result = domainFactory.nFALManager.autoDetect(email) ?: return null
            // If the result has no incoming server, this stays null. In the IMAP branch below, a
            // null address then falls through to the generic code 5.
            val incomingServer = result.incomingServer?.toHostAuth(hostAutRepo, email, "imap")
            val outgoingServer = result.outgoingServer?.toHostAuth(hostAutRepo, email, "smtp")
            // For IMAP the code comes from the incoming host address, and the first matching
            // pattern wins. Both rendavan hosts give 10 only when the vendor supports that
            // server; otherwise they get the generic IMAP code 5.
            val autoDetectType = if (result.type == NFALAutoDetectServerType.IMAP) {
                val address = incomingServer?.address
                when {
                    address?.contains("mail.yahoo") == true -> 7
                    address?.contains(".aol.com") == true -> 9
                    address?.contains(".rendavan.io") == true -> {
                        if (domainFactory.vendor.isSupportRendaVanServer) {
                            10
                        } else {
                            5
                        }
                    }
                    address?.contains(".rendavan.app") == true -> {
                        if (domainFactory.vendor.isSupportRendaVanServer) {
                            10
                        } else {
                            5
                        }
                    }
                    else -> 5
                }
            } else {
                // For any type other than IMAP, the type's own code is passed through unchanged.
                result.type.type
            }

            return AutoDetectResult(
                autoDetectType,
                result.serverUrl,
                null,
                recvHostAuth = incomingServer,
                sentHostAuth = outgoingServer,
            )
        } catch (e: Exception) {
            // The catch covers both the manager lookup and both host-auth conversions. A failure
            // in any one of them drops the whole result.
            LogTimber.wtf(e)
            return null
        }
    }
}
