/*
 * Trades a stored Azure AD refresh token for a new access token over HTTP. update() builds a form
 * POST from the packed sign-in, sends it synchronously on the shared OkHttp client, and packs the
 * answer back into a new ADALAuthPackedString. Because the call blocks until the server answers,
 * it has to run off the main thread.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.oauth.TokenData
import com.brivirix.hd3.domain.oauth.schema.ADALAuthPackedString
import com.brivirix.hd3.domain.oauth.updater.ITokenUpdater
import com.brivirix.hd3.domain.oauth.updater.NxAuthTokenUpdater
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

/**
 * Renews a Microsoft (Azure AD) sign-in: its refresh token goes to the token endpoint beside the
 * sign-in's authority (".../authorize" becomes ".../token"), for the Graph scopes the token data
 * asks for, else for the sign-in's resource. The result holds the sign-in with the refresh token
 * the endpoint handed back, and the new access token; null when the endpoint refused.
 */
class ADALTokenUpdater(private val packed: ADALAuthPackedString, private val tokenData: TokenData?) : ITokenUpdater {

    override fun update(): NxAuthTokenUpdater.Result? {
        // Without an authority or a refresh token there is nothing to send, so either one ends the
        // refresh with null before any network use.
        val authority = packed.authorityUrl ?: return null
        val form = FormBody.Builder()
            .add("grant_type", "refresh_token")
            .add("refresh_token", packed.refreshToken ?: return null)
            .add("client_id", packed.clientId ?: "")
        if (tokenData is TokenData.Graph) {
            form.add("scope", tokenData.scope.joinToString(" "))
        } else {
            packed.resourceId?.let { form.add("resource", it) }
        }
        val request = Request.Builder().url(authority.substringBeforeLast("/authorize") + "/token").post(form.build()).build()
        return SharedOkHttpClient.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                LogTimber.tag(TAG).w("token refresh refused: %d", response.code)
                return null
            }
            val json = JSONObject(response.body!!.string())
            // When the response has no refresh_token, optString gives an empty string and the old
            // refresh token is kept, so the next refresh still has one to send.
            val refreshed = ADALAuthPackedString(authority, packed.resourceId, packed.clientId, packed.userId,
                json.optString("refresh_token").ifEmpty { packed.refreshToken })
            NxAuthTokenUpdater.Result(refreshed.string.toSecureString(), json.getString("access_token").toSecureString())
        }
    }

    companion object {
        private const val TAG = "ADALTokenUpdater"
    }
}
