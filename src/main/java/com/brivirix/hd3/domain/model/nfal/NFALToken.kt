/*
 * Saves a session's tokens, expiry, workspace id and login info as a JSON string, and fromJson
 * restores them, returning null for null or blank input. findPrimaryValue decodes the access token
 * with NxJWTDecoder and returns its "value" claim. If that claim is absent it falls back to
 * "connectionDigest", and it returns null when there is no access token.
 */
package com.brivirix.hd3.domain.model.nfal

import com.brivirix.hd3.domain.adal.NxJWTDecoder
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class NFALToken(
    var pAccessToken: String?,
    var pRefreshToken: String?,
    var expiredTime: Long,
    var workspaceId: String?,
    val loginInfo: NFALLoginInfo?,
) : Parcelable {

    /**
     * loginInfo is written as the "loginInfo" object that fromJson reads.
     */
    fun toJson(): String {
        return JSONObject().apply {
            put("expiredTime", expiredTime)
            put("pAccessToken", pAccessToken)
            put("pRefreshToken", pRefreshToken)
            put("workspaceId", workspaceId)
            put("loginInfo", loginInfo?.let { JSONObject(it.toJson()) })
        }.toString()
    }

    fun findPrimaryValue(): String? {
        if (pAccessToken == null) {
            return null
        }

        val decoder = NxJWTDecoder(pAccessToken)
        decoder.decode()

        return decoder["value"] ?: decoder["connectionDigest"]
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): NFALToken? {
            if (json == null || json.isBlank()) {
                return null
            }

            val obj = JSONObject(json)
            // A missing expiredTime restores as 0.
            val expiredTime = obj.optLong("expiredTime", 0)
            // org.json drops a key when put is given null. So a token that was null when saved
            // comes back from optString as an empty string, not null.
            val pAccessToken = obj.optString("pAccessToken")
            val pRefreshToken = obj.optString("pRefreshToken")
            val workspaceId = obj.optString("workspaceId")
            val loginInfo = NFALLoginInfo.fromJson(obj.optJSONObject("loginInfo"))

            return NFALToken(
                pAccessToken = pAccessToken,
                pRefreshToken = pRefreshToken,
                expiredTime = expiredTime,
                workspaceId = workspaceId,
                loginInfo = loginInfo
            )
        }
    }
}
