/*
 * Stores an access token and its expiry as a JSON string and reads it back into a token object.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import org.json.JSONObject

data class DirectCloudToken(
    val access_token: String?,
    val expire: String?,
    val expire_timestamp: Long?
) {

    fun toJson(): String {
        val obj = JSONObject()
        // JSONObject.put with a null value leaves the key out, so null fields are not written.
        obj.put("access_token", access_token)
        obj.put("expire", expire)
        obj.put("expire_timestamp", expire_timestamp)
        return obj.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): DirectCloudToken? {
            // A blank string gives null; malformed JSON makes the JSONObject constructor throw
            // JSONException.
            if (json.isBlank()) {
                return null
            }
            val obj = JSONObject(json)
            // Absent keys read as empty strings and expire_timestamp as 0, so a parsed token has
            // no null fields even though its properties allow null.
            val access_token = obj.optString("access_token")
            val expire = obj.optString("expire")
            val expire_timestamp = obj.optLong("expire_timestamp")

            return DirectCloudToken(
                access_token = access_token,
                expire = expire,
                expire_timestamp = expire_timestamp
            )
        }
    }
}
