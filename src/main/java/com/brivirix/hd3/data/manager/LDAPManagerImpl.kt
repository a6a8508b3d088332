/*
 * Both overloads parse the URL string into an LDAPURL and pass it to download, so a malformed URL
 * throws before any connection opens. download gets a connection from connect and binds when the
 * settings give a bind DN. It then searches once and returns the bytes of the first value found.
 * connect takes the host, the port and the security mode from the URL and the optional settings.
 * The connection is closed by use whether download returns or throws.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity
import com.brivirix.hd3.domain.manager.LDAPManager
import com.brivirix.hd3.domain.status.ldap.SearchSecureType
import com.unboundid.ldap.sdk.LDAPConnection
import com.unboundid.ldap.sdk.LDAPException
import com.unboundid.ldap.sdk.ResultCode
import com.unboundid.ldap.sdk.LDAPURL
import com.unboundid.ldap.sdk.extensions.StartTLSExtendedRequest
import com.unboundid.util.ssl.SSLUtil
import com.unboundid.util.ssl.TrustAllTrustManager

/**
 * Reads one value from a directory by LDAP URL (RFC 4516): the first value of the requested
 * attributes (or the URL's own) on the entries the URL's base, scope and filter select. The
 * server's settings, when given, fill what the URL leaves out and say how to connect and bind.
 */
class LDAPManagerImpl : LDAPManager {
    override fun downloadUrl(ldapURL: String, attributesStr: Array<String?>?): ByteArray? = download(LDAPURL(ldapURL), null, attributesStr)

    override fun downloadUrl(ldapURL: String, config: LDAPServerConfigEntity, attributesStr: Array<String?>?): ByteArray? =
        download(LDAPURL(ldapURL), config, attributesStr)

    private fun download(url: LDAPURL, config: LDAPServerConfigEntity?, attributes: Array<String?>?): ByteArray? {
        // Requested names are used only when at least one is non-null; an empty or all-null array
        // falls back to the URL's attribute list, which can itself be empty.
        val names = attributes?.filterNotNull()?.takeIf { it.isNotEmpty() } ?: url.attributes.toList()
        connect(url, config).use { connection ->
            val bindDN = config?.bindDN
            // With no bind DN the search runs on an unauthenticated connection; the password is
            // passed as it is, even when null.
            if (!bindDN.isNullOrEmpty()) connection.bind(bindDN, config.bindPassword)
            // A base DN in the URL wins; with none there and no settings the base is the empty
            // string.
            val base = if (url.baseDNProvided()) url.baseDN.toString() else config?.baseDN.orEmpty()
            val result = connection.search(base, url.scope, url.filter, *names.toTypedArray())
            for (entry in result.searchEntries) {
                for (name in names) {
                    (entry.getAttributeValueBytes(name) ?: entry.getAttributeValueBytes(name.substringBefore(';')))?.let { return it }
                }
            }
        }
        // Null when no entry has any of the names, including when the search returns no entries.
        return null
    }

    /** SSL for the SSL types, StartTLS for the TLS types; the trust-all types accept any server certificate. */
    private fun connect(url: LDAPURL, config: LDAPServerConfigEntity?): LDAPConnection {
        // The settings' address replaces the URL host only when the URL names no host.
        val host = if (url.hostProvided() || config?.serverAddress == null) url.host else config.serverAddress
        // securityType indexes the SearchSecureType constants by position; no settings means index
        // 0, and an index out of range falls back to LDAP_SECURE_NONE.
        val security = SearchSecureType.values().getOrNull(config?.securityType ?: 0) ?: SearchSecureType.LDAP_SECURE_NONE
        val ssl = if (security == SearchSecureType.LDAP_SECURE_SSL_TRUST_ALL || security == SearchSecureType.LDAP_SECURE_START_TLS_TRUST_ALL) {
            SSLUtil(TrustAllTrustManager())
        } else {
            SSLUtil()
        }
        // An ldaps scheme opens a TLS socket whatever security type the settings give.
        val useSsl = url.scheme == "ldaps" || security == SearchSecureType.LDAP_SECURE_SSL || security == SearchSecureType.LDAP_SECURE_SSL_TRUST_ALL
        // The configured port is used only when the URL has none and it is positive, so a
        // configured port of 0 keeps the URL's port.
        val port = if (url.portProvided() || config == null || config.serverPort <= 0) url.port else config.serverPort
        val connection = if (useSsl) LDAPConnection(ssl.createSSLSocketFactory(), host, port) else LDAPConnection(host, port)
        if (security == SearchSecureType.LDAP_SECURE_TLS || security == SearchSecureType.LDAP_SECURE_START_TLS_TRUST_ALL) {
            // StartTLS upgrades the plain connection in place; on any other result the connection
            // is closed before the exception, so no open connection is left behind.
            val startTls = connection.processExtendedOperation(StartTLSExtendedRequest(ssl.createSSLContext()))
            if (startTls.resultCode != ResultCode.SUCCESS) {
                connection.close()
                throw LDAPException(startTls)
            }
        }
        return connection
    }
}
