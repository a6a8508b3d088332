/*
 * Holds token fields and converts them to and from JSON. toJson leaves the token type out, so
 * fromJson always restores the default "Bearer".
 */
package com.brivirix.hd3.domain.model.officenote

import org.json.JSONObject

data class OfficeNoteToken (
    val toekn_type: String = "Bearer",
    val expires_in: String?,
    val access_token: String?,
    val refresh_toekn: String?
) {
    fun toJson(): String {
        val jsonObject = JSONObject()
        // org.json's put with a null value removes the key, so null fields are omitted from the
        // output.
        jsonObject.put("access_token", access_token)
        jsonObject.put("expires_in", expires_in)
        jsonObject.put("refresh_token", refresh_toekn)

        return jsonObject.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): OfficeNoteToken? {
            // Blank input gives null; non-blank text that is not a JSON object makes the
            // JSONObject constructor throw.
            if (json.isBlank()) {
                return null
            }

            val jsonObject = JSONObject(json)
            // optString returns an empty string for a missing key, so parsed fields are never
            // null.
            val expireIn = jsonObject.optString("expires_in")
            val accessToken = jsonObject.optString("access_token")
            val refreshToken = jsonObject.optString("refresh_token")

            return OfficeNoteToken(
                expires_in = expireIn,
                access_token = accessToken,
                refresh_toekn = refreshToken
            )
        }
    }
}
