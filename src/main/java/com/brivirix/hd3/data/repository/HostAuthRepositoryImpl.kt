/*
 * Reads and writes host auth rows, and keeps each one linked to a Credential row that holds its
 * OAuth tokens. Every write casts the entity to HostAuthProxy and turns it into a row with toRow,
 * so only objects this class created or loaded can be passed in. getCredential caches the
 * credential on the host auth. updateCredential inserts the credential row when it is new and
 * writes the resulting credentialKey back through updateHostInfo when the host auth is saved.
 * Tokens arrive as SecureString and become plain strings only at the query call.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.HostAuthQueries
import com.brivirix.hd3.data.model.CredentialProxy
import com.brivirix.hd3.data.model.HostAuthProxy
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CredentialEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.model.GraphToken
import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.repository.HostAuthRepository

/**
 * Host auth rows and their OAuth credentials. An OAuth host auth keeps its refresh token in extra1
 * and its access token in extra2 (as updateToken writes them), and may name a Credential row. Every
 * host auth is a [HostAuthProxy], made by [createEmptyHostAuth] or read from its row.
 */
class HostAuthRepositoryImpl(private val database: RendaVanDb) : HostAuthRepository {

    private val queries: HostAuthQueries get() = database.hostAuthQueries

    /**
     * Null both when no row has this id and when the row has no certificate.
     */
    override fun getServerCert(hostAuthId: Long): ByteArray? =
        queries.forServerCert(hostAuthId).executeAsOneOrNull()?.serverCert

    override fun updateServerCert(hostAuthId: Long, serverCert: ByteArray) {
        queries.updateServerCert(serverCert, hostAuthId)
    }

    override fun getHostAuthWithId(hostAuthId: Long): HostAuthEntity? =
        queries.restoreHostAuthWithId(hostAuthId).executeAsOneOrNull()?.let { HostAuthProxy.from(it) }

    /**
     * Never null: an unknown id gives a fresh, unsaved HostAuthProxy, which reaches the database
     * only through save.
     */
    override fun getOrCreateHostAuthRecv(hostAuthId: Long): HostAuthEntity =
        getHostAuthWithId(hostAuthId) ?: createEmptyHostAuth()

    override fun createEmptyHostAuth(): HostAuthEntity = HostAuthProxy()

    /**
     * Inserts a new host auth or writes every field of a saved one (its certificate included), and
     * returns its id.
     */
    fun save(hostAuth: HostAuthEntity, accountKey: Long): Long {
        // The cast throws ClassCastException for a HostAuthEntity that is not a HostAuthProxy.
        // accountKey is set on the caller's object before toRow, so both the row and the object
        // carry it.
        val row = (hostAuth as HostAuthProxy).also { it.accountKey = accountKey }.toRow()
        // A saved host auth is rewritten by updateHostInfo, which writes every column except the
        // certificate, and then the certificate gets its own update.
        if (hostAuth.isSaved) {
            updateHostInfo(hostAuth, hostAuth.id)
            queries.updateServerCert(row.serverCert, hostAuth.id)
        } else {
            // The insert and the last-rowid read share one transaction, so the id that is read is
            // the one from this insert.
            database.transaction {
                queries.insertItem(row)
                // The new id is written into the caller's object as well as returned.
                hostAuth.id = queries.selectLastInsertedRowId().executeAsOne()
            }
        }
        return hostAuth.id
    }

    /** The device id the host auth was set up with, else [deviceId]. */
    override fun getDeviceId(hostAuth: HostAuthEntity, deviceId: String): String =
        hostAuth.tempDeviceId?.takeIf { it.isNotEmpty() } ?: deviceId

    override fun isEmptyOAuthInfo(account: AccountEntity): Boolean {
        // The host auth the account already holds is tried first, then a load by hostAuthKeyRecv.
        // With neither, the account counts as having no OAuth info.
        val hostAuth = account.hostAuthRecv ?: getHostAuthWithId(account.hostAuthKeyRecv) ?: return true
        // True only when both places lack an access token: extra2 and the credential. Because
        // refresh is false, a cached credential is used without a read.
        return hostAuth.extra2.isNullOrEmpty() && getCredential(hostAuth, false)?.accessToken.isNullOrEmpty()
    }

    /**
     * A host auth without a credential row gets one, made from its tokens and linked to it.
     */
    override fun getOrCreateCredential(hostAuth: HostAuthEntity): CredentialEntity =
        getCredential(hostAuth, false) ?: CredentialProxy().also {
            // A new credential copies the provider type, the refresh token from extra1 and the
            // access token from extra2.
            it.providerId = hostAuth.type
            it.refreshToken = hostAuth.extra1
            it.accessToken = hostAuth.extra2
            // Only a saved host auth gets the credential row and its new credentialKey written
            // now. An unsaved one holds the credential in memory only.
            if (hostAuth.isSaved) updateCredential(hostAuth, it)
            hostAuth.credential = it
        }

    /**
     * The credential the host auth holds, or with [refresh] the one stored under its credentialKey.
     */
    override fun getCredential(hostAuth: HostAuthEntity, refresh: Boolean): CredentialEntity? {
        // Without refresh, a cached credential is returned even if credentialKey has changed since
        // it was cached.
        if (!refresh) hostAuth.credential?.let { return it }
        // A key of 0 or less means there is no credential row, so nothing is read.
        if (hostAuth.credentialKey <= 0L) return null
        // A credential that is found is cached on the host auth, so the next call without refresh
        // returns it without a query.
        return database.credentialQueries.selectById(hostAuth.credentialKey).executeAsOneOrNull()
            ?.let { CredentialProxy.from(it) }?.also { hostAuth.credential = it }
    }

    override fun updateCredential(hostAuth: HostAuthEntity, cred: CredentialEntity) {
        // A saved credential is updated under its own id. A new one is inserted and gets its id
        // here, before the key comparison below uses it.
        if (cred.isSaved) updateCredential(cred, cred.id) else cred.id = saveCredential(cred)
        hostAuth.credential = cred
        // The host auth is rewritten only when its key changes and it is already saved. An unsaved
        // host auth keeps the new key in memory until save writes it.
        if (hostAuth.credentialKey != cred.id) {
            hostAuth.credentialKey = cred.id
            if (hostAuth.isSaved) updateHostInfo(hostAuth, hostAuth.id)
        }
    }

    override fun updateCredential(cred: CredentialEntity, credId: Long) {
        // Both tokens are written as plain strings, and a null token is passed as null.
        database.credentialQueries.update(
            cred.providerId, cred.accessToken?.toInsecureString(), cred.refreshToken?.toInsecureString(),
            cred.expiration, credId
        )
    }

    override fun saveCredential(cred: CredentialEntity): Long = database.transactionWithResult {
        database.credentialQueries.insert(
            cred.providerId, cred.accessToken?.toInsecureString(), cred.refreshToken?.toInsecureString(),
            cred.expiration
        )
        // The rowid is read in the same transaction as the insert and is also set on cred, so
        // callers can ignore the return value.
        database.credentialQueries.selectLastInsertedRowId().executeAsOne().also { cred.id = it }
    }

    override fun updateToken(hostAuthId: Long, updateAuth: SecureString, accessToken: SecureString, extra3: String?) {
        // Both SecureStrings are turned into plain strings only for this query call.
        queries.updateToken(updateAuth.toInsecureString(), accessToken.toInsecureString(), extra3, hostAuthId)
    }

    /** The token error's phrase is kept in extra3, beside the tokens. */
    override fun updateTokenError(hostAuthId: Long, errPhrase: String) {
        queries.updateExtra3(errPhrase, hostAuthId)
    }

    override fun updateGraphToken(hostAuthId: Long, graphToken: GraphToken) {
        // The Graph token is stored as the JSON text its toJson returns.
        queries.updateGraphToken(graphToken.toJson(), hostAuthId)
    }

    override fun changeBasicToModern(hostAuthId: Long) {
        // The OAuth scheme constant is passed along with the id. The reverse change,
        // changeModernToBasic, takes only the id.
        queries.changeBasicToModern(HostAuthEntity.OAUTH_SCHEME, hostAuthId)
    }

    override fun changeModernToBasic(hostAuthId: Long) {
        queries.changeModernToBasic(hostAuthId)
    }

    override fun updateHostInfo(address: String?, proxyInfo: String?, hostAuthId: Long) {
        queries.updateHostInfo(address, proxyInfo, hostAuthId)
    }

    override fun updateHostInfo(hostAuth: HostAuthEntity, hostAuthId: Long) {
        val row = (hostAuth as HostAuthProxy).toRow()
        // When the entity has no account key (null or 0), the key already in the row is kept, so
        // rewriting a host auth does not detach it from its account.
        val accountKey = row.accountKey?.takeIf { it > 0L }
            ?: queries.restoreHostAuthWithId(hostAuthId).executeAsOneOrNull()?.accountKey
        // Every column except serverCert is written, in the query's parameter order. save writes
        // the certificate with a separate update.
        queries.updateHostAllInfo(
            row.protocol, row.address, row.port, row.flags, row.login, row.password, row.domain, accountKey, row.certAlias,
            row.deviceType, row.userAgent, row.userAgentExtra, row.ip, row.type, row.extra1, row.extra2,
            row.extra3, row.nfalToken, row.graphToken, row.proxyInfo, row.credentialKey, hostAuthId
        )
    }
}
