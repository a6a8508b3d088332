/*
 * Carries one HostAuth row between the generated schema class and HostAuthEntity, with login
 * helpers that keep loginId, password and the authenticate flag in step. from turns NULL port,
 * flags and keys into 0, wraps password, extra1 and extra2 as SecureString, and parses the two
 * token columns. toRow reverses this, unwrapping the secrets with toInsecureString and serialising
 * the tokens with toJson. credential, tempEmailAddress and tempDeviceId have no column, so they
 * are lost on a round trip.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.HostAuth
import com.brivirix.hd3.domain.entity.CredentialEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.consts.HostAuthFlags
import com.brivirix.hd3.domain.model.GraphToken
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.platform.cypher.toSecureString

/**
 * Mutable holder of one HostAuth row implementing [HostAuthEntity]. The secrets are kept as
 * [SecureString] and written back as text; the temp fields live only as long as the proxy.
 */
class HostAuthProxy : HostAuthEntity {
    override var id: Long = Entity.NO_ID
    override var protocol: String? = null
    override var address: String? = null
    override var port: Int = 0
    override var flags: Int = 0
    override var loginId: String? = null
    override var password: SecureString? = null
    override var domain: String? = null
    override var clientCertAlias: String? = null
    override var credentialKey: Long = 0
    override var deviceType: String? = null
    override var tempEmailAddress: String? = null
    override var tempDeviceId: String? = null
    override var proxyInfo: String? = null
    override var userAgent: String? = null
    override var ip: String? = null
    override var type: String? = null
    override var extra1: SecureString? = null
    override var extra2: SecureString? = null
    override var extra3: String? = null
    override var userAgentExtra: String? = null
    override var credential: CredentialEntity? = null
    override var nfalToken: NFALToken? = null
    override var graphToken: GraphToken? = null

    /** The account the row belongs to, and the server certificate kept with it. */
    var accountKey: Long = 0
    var serverCert: ByteArray? = null

    /**
     * A missing loginId becomes "", so the first element is never null, while the password stays
     * nullable.
     */
    override val login: Pair<String, SecureString?>
        get() = Pair(loginId ?: "", password)

    override fun shouldUseSsl(): Boolean = (flags and HostAuthFlags.FLAG_SSL) != 0

    override fun shouldTrustAllServerCerts(): Boolean = (flags and HostAuthFlags.FLAG_TRUST_ALL) != 0

    override fun shouldUseSNI(): Boolean = (flags and HostAuthFlags.FLAG_SNI) != 0

    /**
     * Takes a URI's user info, "login" or "login:password".
     */
    override fun setLogin(userId: String?) {
        // colon is -1 for a null userId or one without ':'. Only the first colon splits, so
        // "ann:pa:ss" gives login "ann" and password "pa:ss", and "ann:" gives an empty password
        // rather than null.
        val colon = userId?.indexOf(':') ?: -1
        if (userId != null && colon >= 0) {
            setLogin(userId.substring(0, colon), userId.substring(colon + 1).toSecureString())
        } else {
            // Without a colon the whole string is the login and any stored password is cleared; a
            // null userId also clears the authenticate flag.
            setLogin(userId, null)
        }
    }

    /**
     * A login turns name/password authentication on; none turns it off.
     */
    override fun setLogin(userName: String?, userPassword: SecureString?) {
        loginId = userName
        password = userPassword
        // Only userName decides the flag: an empty name still sets FLAG_AUTHENTICATE, and a
        // password passed with a null name is stored while the flag is cleared. Other flag bits
        // are kept.
        flags = if (userName == null) flags and HostAuthFlags.FLAG_AUTHENTICATE.inv()
        else flags or HostAuthFlags.FLAG_AUTHENTICATE
    }

    /**
     * Arguments follow HostAuth's column order. A null deviceType is stored as "", so it reads
     * back as "" rather than null.
     */
    fun toRow(): HostAuth = HostAuth(
        id, protocol, address, port.toLong(), flags.toLong(), loginId, password?.toInsecureString(),
        domain, accountKey, clientCertAlias, serverCert, deviceType ?: "", userAgent, userAgentExtra, ip,
        type, extra1?.toInsecureString(), extra2?.toInsecureString(), extra3, nfalToken?.toJson(),
        graphToken?.toJson(), proxyInfo, credentialKey
    )

    companion object {
        @JvmStatic
        fun from(row: HostAuth): HostAuthProxy = HostAuthProxy().also {
            it.id = row._id
            it.protocol = row.protocol
            it.address = row.address
            // A NULL port or flags column becomes 0, as accountKey and credentialKey do below, so
            // NULL and a stored 0 read back the same.
            it.port = row.port?.toInt() ?: 0
            it.flags = row.flags?.toInt() ?: 0
            it.loginId = row.login
            it.password = row.password?.toSecureString()
            it.domain = row.domain
            it.accountKey = row.accountKey ?: 0L
            it.clientCertAlias = row.certAlias
            it.serverCert = row.serverCert
            it.deviceType = row.deviceType
            it.userAgent = row.userAgent
            it.userAgentExtra = row.userAgentExtra
            it.ip = row.ip
            it.type = row.type
            it.extra1 = row.extra1?.toSecureString()
            it.extra2 = row.extra2?.toSecureString()
            it.extra3 = row.extra3
            it.nfalToken = NFALToken.fromJson(row.nfalToken)
            it.graphToken = GraphToken.fromJson(row.graphToken)
            it.proxyInfo = row.proxyInfo
            it.credentialKey = row.credentialKey ?: 0L
        }
    }
}
