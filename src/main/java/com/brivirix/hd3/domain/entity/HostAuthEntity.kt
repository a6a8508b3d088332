package com.brivirix.hd3.domain.entity

import android.text.TextUtils
import com.brivirix.hd3.domain.model.GraphToken
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.platform.cypher.SecureString
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

interface HostAuthEntity : Entity {
    var protocol: String?
    var address: String?
    var port: Int
    /**
     * Bits as parsed by getSchemeFlags: 1 ssl, 2 tls, 8 trust all certificates, 0x10 sni.
     */
    var flags: Int
    var loginId: String?
    var password: SecureString?
    var domain: String?
    var clientCertAlias: String?
    var credentialKey: Long
    var deviceType: String?
    var tempEmailAddress: String?
    var tempDeviceId: String?
    var proxyInfo: String?
    var userAgent: String?
    var ip: String?
    var type: String?
    var extra1: SecureString?
    var extra2: SecureString?
    var extra3: String?
    var userAgentExtra: String?

    var credential: CredentialEntity?

    val login: Pair<String, SecureString?>

    var nfalToken: NFALToken?
    var graphToken: GraphToken?

    val isOAuthType: Boolean get() = OAUTH_SCHEME.equals(type, ignoreCase = true)

    fun shouldUseSsl(): Boolean

    fun shouldTrustAllServerCerts(): Boolean

    fun shouldUseSNI(): Boolean

    fun setLogin(userId: String?)

    fun setLogin(userName: String?, userPassword: SecureString?)

    /**
     * Always clears extra3, so any earlier extra3 value is lost.
     */
    fun setAuthExtra(type: String?, extra1: SecureString?, extra2: SecureString?) {
        this.type = type
        this.extra1 = extra1
        this.extra2 = extra2
        this.extra3 = ""
    }

    /**
     * Example: "imap+ssl+myalias" and "imap+ssl+sni+trustallcerts+myalias" both give alias
     * "myalias", while "imap+ssl+trustallcerts" gives no alias. An alias with no ssl or tls part
     * makes setConnection throw.
     */
    fun setConnectionWithSchema(scheme: String, host: String?, port: Int) {
        val schemeParts = scheme.split("\\+".toRegex())
        val protocol = schemeParts[0]
        var flags = getSchemeFlags(scheme)
        var clientCertAlias: String? = null
        // An "sni" part shifts the optional trust/alias parts by one position
        val sni = flags and 0x10 != 0
        if (schemeParts.size > 3 + if (sni) 1 else 0) {
            clientCertAlias = schemeParts[3 + if (sni) 1 else 0]
        } else if (schemeParts.size > 2 + if (sni) 1 else 0) {
            // In this slot the part is either the trust flag, which is already counted in flags,
            // or an alias.
            if (SCHEME_TRUST_ALL_CERTS != schemeParts[2 + if (sni) 1 else 0]) {
                clientCertAlias = schemeParts[2 + if (sni) 1 else 0]
            }
        }

        setConnection(protocol, host, port, flags, clientCertAlias)
    }

    fun setConnection(
        protocol: String?,
        address: String?,
        port: Int,
        flags: Int
    ) {
        setConnection(protocol, address, port, flags, null)
    }

    fun setConnection(
        protocol: String?,
        address: String?,
        port: Int,
        flags: Int,
        clientCertAlias: String?
    ) {
        this.protocol = protocol
        // Mask 123 covers bits 1, 2, 8, 16, 32 and 64, which take the caller's values; bit 4 and
        // bits above 64 keep their current value.
        this.flags = this.flags and 123.inv()
        this.flags = this.flags or (flags and 123)
        val useSSL = flags and 3 != 0
        // Protocol and flags are already written when this throws, while address, port and alias
        // stay unchanged.
        if (!useSSL && !clientCertAlias.isNullOrEmpty() ) {
            throw IllegalArgumentException("Can't use client alias on non-secure connections")
        }
        this.address = address
        this.port = port
        // Only smtp gets a default: 465 when bit 1 (ssl) is set, else 587, so tls alone gives 587.
        // Other protocols keep -1.
        if (port == PORT_UNKNOWN) {
            var useSecure = flags and 1 != 0
            when (protocol) {
                "smtp" -> this.port = if (useSecure) 465 else 587
            }
        }
        this.clientCertAlias = clientCertAlias
    }

    /**
     * 11 = ssl, tls or trust all certificates.
     */
    fun shouldSecureConnection(): Boolean = flags and 11 != 0

    /**
     * 9 = ssl or trust all, so a tls-only entry never reports an insecure redirect.
     */
    fun isNotSecureRedirection(redirectHostUrl: String): Boolean =
        flags and 9 != 0 && !isHttps(redirectHostUrl)

    companion object {

        const val SCHEME_TRUST_ALL_CERTS = "trustallcerts"
        const val OAUTH_SCHEME = "Bearer"
        const val LEGACY_SCHEME_SMTP = "smtp"
        const val SCHEME_SNI = "sni"

        const val PORT_UNKNOWN = -1

        @JvmStatic
        fun isHttps(url: String): Boolean {
            if (!TextUtils.isEmpty(url)) {
                return url.lowercase(Locale.getDefault()).startsWith("https:")
            }
            return false
        }

        @Throws(URISyntaxException::class)
        @JvmStatic
        fun setHostAuthFromString(auth: HostAuthEntity, uriString: String?) {
            // A parse failure throws before any field changes. Domain and login are set before the
            // connection, so a rejected alias leaves them updated.
            val uri = URI(uriString)
            var domain: String? = null
            val path = uri.path
            // A path of "/CORP" gives domain "CORP"; no path leaves domain null.
            if (!TextUtils.isEmpty(path)) {
                domain = path.substring(1)
            }
            auth.domain = domain
            auth.setLogin(uri.userInfo)
            auth.setConnectionWithSchema(uri.scheme, uri.host, uri.port)
        }

        @JvmStatic
        fun getSchemeFlags(scheme: String): Int {
            // Example: "imap+tls+sni+trustallcerts" gives 2 | 0x10 | 8 = 26. An unknown second
            // part adds no security bit.
            val schemeParts = scheme.split("\\+".toRegex())
            var flags = 0
            if (schemeParts.size >= 2) {
                val sec = schemeParts[1]
                when (sec) {
                    "ssl" -> flags = flags or 1
                    "tls" -> flags = flags or 2
                }
                if (schemeParts.size >= 3) {
                    val sni = schemeParts[2]
                    when (sni) {
                        SCHEME_SNI -> {
                            flags = flags or 0x10
                            if (schemeParts.size >= 4) {
                                val trust = schemeParts[3]

                                when (trust) {
                                    SCHEME_TRUST_ALL_CERTS -> flags = flags or 8
                                }
                            }
                        }
                        SCHEME_TRUST_ALL_CERTS -> flags = flags or 8
                    }
                }
            }

            return flags
        }
    }
}
