/*
 * Derives a mail host connection's port and bit-flag word from an AppConfig, branching on whether
 * the provider is IMAP. Both are computed properties that are recalculated on every read from the
 * two constructor values and hold no state of their own. An explicit positive port in the config
 * wins; otherwise a default is picked from the SSL settings.
 */
package com.brivirix.hd3.domain.status.restriction

import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.model.AppEmailServiceProvider
import com.brivirix.hd3.domain.restriction.AppConfig

class AppConfigHostAuthConfiguration(val appConfig: AppConfig, val provider: AppEmailServiceProvider) {
    val port: Int get() {
        // Zero or a negative value counts as unset.
        if (appConfig.port > 0) {
            return appConfig.port
        }

        if (provider.isImap) {
            // Trust-all alone also picks the protocol's default port, so STARTTLS gives 143 and
            // SSL_TLS gives 993.
            if (appConfig.isUseSSL || appConfig.isSSLTrustAll) {
                // SSL
                return appConfig.transmissionProtocol.defaultPort
            } else {
                return 143
            }
        } else {
            // Non-IMAP providers use web ports: 443 with either SSL setting, 80 otherwise.
            return if (appConfig.isUseSSL || appConfig.isSSLTrustAll) {
                443
            } else {
                80
            }
        }
    }

    val flags: Int get() {

        // The low bits hold the security mode: 0 none, 1 SSL, 2 TLS; non-IMAP yields only 0 or 1.
        var flags: Int = if (provider.isImap) {
            if (appConfig.isUseSSL) {
                when (appConfig.transmissionProtocol) {
                    AppServiceTransmissionProtocol.SSL_TLS -> {
                        1 // SSL
                    }
                    AppServiceTransmissionProtocol.STARTTLS -> {
                        2 // TLS
                    }
                    else -> {
                        // Any protocol other than the two above throws.
                        throw NPDebug.shouldNotBeHere()
                    }
                }
            } else {
                0
            }
        } else {
            if (appConfig.isUseSSL) {
                1
            } else {
                0
            }
        }
        if (!appConfig.appImapPrefixPath.isNullOrBlank()) {
            // IMAP path prefix is set
            flags = flags or 0x00000040
        }

        // This bit is set even without isUseSSL, so IMAP with trust-all and a prefix yields 0x48.
        if (appConfig.isSSLTrustAll) {
            flags = flags or 0x00000008 // trust all SSL certificates
        }

        return flags
    }
}
