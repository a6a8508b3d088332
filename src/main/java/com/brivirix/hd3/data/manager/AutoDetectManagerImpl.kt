/*
 * findServer asks the vendor handler for every detect type and returns its answer when it has one.
 * Otherwise, unless the type is Eas, it looks up SRV records for the text after the first '@'. The
 * incoming and outgoing entries become new IMAP and SMTP host auths that log in with the full
 * address. A step that finds nothing returns null.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.api.imap.store.imap.autoconfig.AutoConfigSrv
import com.brivirix.hd3.api.imap.store.imap.autoconfig.ProviderInfo
import com.brivirix.hd3.data.autodetect.handler.ReworkAutoDetectHandler
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.manager.AutoDetectManager
import com.brivirix.hd3.domain.manager.AutoDetectResult
import com.brivirix.hd3.domain.manager.DetectType

/**
 * Finds the servers of an email address: the vendor's platform first (where it is used), then,
 * for IMAP and the default kind, the domain's DNS SRV records (RFC 6186). ActiveSync has only the
 * platform.
 */
class AutoDetectManagerImpl(
    private val factory: DomainFactory,
    private val type: DetectType
) : AutoDetectManager {

    override fun findServer(email: String): AutoDetectResult? {
        ReworkAutoDetectHandler(factory).autoDetect(email)?.let { return it }
        if (type == DetectType.Eas) return null
        // An address with no '@', or nothing after it, gives an empty domain and so null.
        val domain = email.substringAfter('@', "").ifEmpty { return null }
        val info = AutoConfigSrv(factory.context, factory.dnsManager).findProviderInfo(domain) ?: return null
        return AutoDetectResult(
            IMAP_SERVER_TYPE, null, null, true,
            hostAuth("imap", info.incomingAddr, info.incomingPort, info.incomingSocketType, email),
            hostAuth("smtp", info.outgoingAddr, info.outgoingPort, info.outgoingSocketType, email)
        )
    }

    private fun hostAuth(protocol: String, address: String?, port: Int, socketType: String?, email: String): HostAuthEntity =
        factory.hostAuthRepository.createEmptyHostAuth().apply {
            // 1: TLS from the start, 2: STARTTLS
            setConnection(protocol, address?.removeSuffix("."), port, if (socketType == ProviderInfo.SOCKET_TYPE_SSL_OR_TLS) 1 else 2)
            setLogin(email)
        }

    companion object {
        /** The generic IMAP server code of an auto-detect result. */
        private const val IMAP_SERVER_TYPE = 5
    }
}
