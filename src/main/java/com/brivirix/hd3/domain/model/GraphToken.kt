/*
 * Holds an access token with its expiry time and converts it to and from a JSON string keyed
 * expiredTime and accessToken.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class GraphToken(
        var accessToken: SecureString?,
        var expiredTime: Long
) : Parcelable {
    companion object {
        @JvmStatic
        fun fromJson(json: String?): GraphToken? {
            // Null or blank input yields null; malformed JSON throws JSONException from the
            // constructor.
            if (json.isNullOrBlank()) return null

            val jsonObject = JSONObject(json)
            // A missing expiredTime becomes 0.
            val expiredTime = jsonObject.optLong("expiredTime", 0)
            val accessToken = jsonObject.optString("accessToken").toSecureString()

            return GraphToken(
                    accessToken = accessToken,
                    expiredTime = expiredTime
            )
        }
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put("expiredTime", expiredTime)
        // Putting a null value removes the key, so a null token is written without accessToken.
        jsonObject.put("accessToken", accessToken?.toInsecureString())
        return jsonObject.toString()
    }

}
