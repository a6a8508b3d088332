/*
 * retrieveAccessToken serves the stored token unless a refresh is forced or the token is missing
 * or expired, in which case it goes through refreshAccessToken. Refreshing reloads the credential,
 * posts its refresh token and stores the new access token and expiry. When the endpoint refuses,
 * it records the error text on the host auth. Refreshes are serialized on this object.
 * requestToken makes a blocking HTTP call on the calling thread, so callers must stay off
 * Android's main thread.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.api.gsuite.job.AbstractJob
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CredentialEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.manager.AuthenticationManager
import com.brivirix.hd3.domain.model.OnlineMeetingAccount
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

/**
 * Stand-in for the OAuth sign-in (no interactive sign-in here): it hands out the tokens that the
 * account's receive host auth holds, and renews an expired or refused access token at the token
 * endpoint, the Google replacement's when the account's root URL names one (see
 * [AbstractJob.rootUrl]). A refused renewal is an [AuthenticationFailedException].
 */
class AuthenticationManagerImpl(private val factory: DomainFactory) : AuthenticationManager {

    override fun retrieveAccessToken(account: AccountEntity, forceRefreshToken: Boolean, forceNoCache: Boolean): SecureString {
        val credential = credentialOf(account, forceNoCache).second
        val token = credential.accessToken
        // An expiration of 0 or below counts as unknown and never expired; a positive time is
        // expired once it is at or before now.
        val expired = credential.expiration in 1..System.currentTimeMillis()
        if (forceRefreshToken || token.isNullOrEmpty() || expired) {
            return refreshAccessToken(account)
        }
        return token
    }

    @Synchronized
    override fun refreshAccessToken(account: AccountEntity): SecureString {
        // Reloads from storage, so the refresh token used is the stored one rather than a copy
        // held in memory.
        val (hostAuth, credential) = credentialOf(account, true)
        val refreshToken = credential.refreshToken?.toInsecureString()
        if (refreshToken.isNullOrEmpty()) throw AuthenticationFailedException("No refresh token for ${account.emailAddress}")
        val granted = try {
            requestToken(tokenUrl(AbstractJob.rootUrl(factory, account)), refreshToken)
        } catch (e: AuthenticationFailedException) {
            // Records the refusal on the host auth before rethrowing. An IOException from
            // requestToken bypasses this catch and propagates unrecorded.
            factory.hostAuthRepository.updateTokenError(hostAuth.id, e.message ?: "")
            throw e
        }
        credential.accessToken = granted.getString("access_token").toSecureString()
        // expires_in is in seconds; with the 3600 default, the token counts as expired one hour
        // after now.
        credential.expiration = System.currentTimeMillis() + granted.optLong("expires_in", 3600L) * 1000
        factory.hostAuthRepository.updateCredential(hostAuth, credential)
        return credential.accessToken!!
    }

    /** The account's receive host auth and its credential, [reload]ed from the store when asked. */
    private fun credentialOf(account: AccountEntity, reload: Boolean): Pair<HostAuthEntity, CredentialEntity> {
        val hostAuth = factory.accountRepository.getOrCreateHostAuthRecv(account)
        val hostAuths = factory.hostAuthRepository
        // With reload, getCredential is tried first and getOrCreateCredential covers a null
        // result; without reload, the latter is used directly.
        return hostAuth to ((if (reload) hostAuths.getCredential(hostAuth, true) else null) ?: hostAuths.getOrCreateCredential(hostAuth))
    }

    /** Renews a Google Meet account's token; other meeting services have no token endpoint here. */
    override fun refreshOnlineMeetingToken(account: OnlineMeetingAccount): Boolean {
        val refreshToken = account.refreshToken?.toInsecureString()
        // Any other meeting type, or a missing refresh token, returns false without a request.
        if (account.type != OnlineMeetingType.Hangout || refreshToken.isNullOrEmpty()) return false
        return try {
            val granted = requestToken(tokenUrl(null), refreshToken)
            factory.onlineMeetingRepository.updateAccount(account.copy(accessToken = granted.getString("access_token").toSecureString()))
            true
        } catch (e: Exception) {
            false
        }
    }

    /** POSTs the refresh grant; a 4xx answer is a refusal, anything else unusual an I/O failure. */
    private fun requestToken(url: String, refreshToken: String): JSONObject {
        val body = FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", refreshToken).build()
        // execute blocks the calling thread; use closes the response on every path.
        SharedOkHttpClient.client.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
            val text = response.body?.string() ?: ""
            if (response.code in 400..499) {
                // optString yields an empty string when the JSON has no error field, so only a
                // body that is not JSON falls back to the HTTP code text.
                throw AuthenticationFailedException(runCatching { JSONObject(text).optString("error") }.getOrNull() ?: "HTTP ${response.code}")
            }
            // 3xx and 5xx answers become IOException, which refreshAccessToken does not treat as a
            // refusal.
            if (!response.isSuccessful) throw java.io.IOException("Token endpoint answered HTTP ${response.code}")
            return JSONObject(text)
        }
    }

    /**
     * The root URL is used as a prefix with no separator added; null selects Google's token
     * endpoint.
     */
    private fun tokenUrl(rootUrl: String?) = if (rootUrl != null) rootUrl + "token" else GOOGLE_TOKEN_URL

    companion object {
        private const val GOOGLE_TOKEN_URL = "https://oauth2.googleapis.com/token"
    }
}
