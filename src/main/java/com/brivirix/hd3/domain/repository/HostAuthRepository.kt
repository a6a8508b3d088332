/*
 * Declares the storage contract for host authentication records. It covers reading and writing a
 * per-record server certificate, fetching or creating records and their credentials, storing token
 * results or token errors, and switching a record between basic and modern sign-in. Every method
 * is a plain, non-suspending call.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CredentialEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.model.GraphToken
import com.brivirix.hd3.domain.platform.cypher.SecureString

interface HostAuthRepository {

    fun getServerCert(hostAuthId: Long): ByteArray?

    fun updateServerCert(hostAuthId: Long, serverCert: ByteArray)

    /**
     * Nullable lookup by id, whereas getOrCreateHostAuthRecv's non-null return type means it
     * always yields an entity.
     */
    fun getHostAuthWithId(hostAuthId: Long): HostAuthEntity?

    fun getOrCreateHostAuthRecv(hostAuthId: Long): HostAuthEntity

    fun createEmptyHostAuth(): HostAuthEntity

    fun getDeviceId(hostAuth: HostAuthEntity, deviceId: String): String

    fun isEmptyOAuthInfo(account: AccountEntity): Boolean

    fun getOrCreateCredential(hostAuth: HostAuthEntity): CredentialEntity

    /**
     * Returns a nullable credential, unlike getOrCreateCredential, whose non-null return type
     * guarantees one.
     */
    fun getCredential(hostAuth: HostAuthEntity, refresh: Boolean): CredentialEntity?

    fun updateCredential(hostAuth: HostAuthEntity, cred: CredentialEntity)

    /**
     * Overload keyed by a credential row id rather than by a host auth entity.
     */
    fun updateCredential(cred: CredentialEntity, credId: Long)

    fun saveCredential(cred: CredentialEntity): Long

    fun updateToken(hostAuthId: Long, updateAuth: SecureString, accessToken: SecureString, extra3: String?)

    fun updateTokenError(hostAuthId: Long, errPhrase: String)

    fun updateGraphToken(hostAuthId: Long, graphToken: GraphToken)

    fun changeBasicToModern(hostAuthId: Long)

    fun changeModernToBasic(hostAuthId: Long)

    fun updateHostInfo(address: String?, proxyInfo: String?, hostAuthId: Long)

    fun updateHostInfo(hostAuth: HostAuthEntity, hostAuthId: Long)
}
