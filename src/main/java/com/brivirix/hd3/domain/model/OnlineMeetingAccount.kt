/*
 * Serializes an online meeting account to a JSON string and parses it back. toJson writes the type
 * as its enum ordinal and the tokens as plain text, and create reads that same layout back, so the
 * two must change together.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import org.json.JSONObject

data class OnlineMeetingAccount(val email: String,
                                val type: OnlineMeetingType,
                                val accessToken: SecureString? = null,
                                val refreshToken: SecureString? = null) {

    fun toJson(): String {
        val json = JSONObject()
        json.put("email", email)
        // Because only the ordinal is stored, reordering OnlineMeetingType constants changes how
        // saved JSON is read.
        json.put("type", type.ordinal)
        json.put("accessToken", accessToken?.toInsecureString())
        json.put("refreshToken", refreshToken?.toInsecureString())
        return json.toString()
    }

    companion object {
        @JvmStatic
        fun create(jsonStr: String?): OnlineMeetingAccount? {
            if (jsonStr == null) {
                return null
            }
            val jsonData = JSONObject(jsonStr)
            val email = jsonData.getString("email")
            // A missing email or type throws JSONException, and an out-of-range ordinal throws
            // ArrayIndexOutOfBoundsException.
            val type = OnlineMeetingType.values()[jsonData.getInt("type")]
            val accessToken = jsonData.optString("accessToken").toSecureString()
            val refreshToken = jsonData.optString("refreshToken").toSecureString()
            return OnlineMeetingAccount(email, type, accessToken, refreshToken)
        }
    }
}
