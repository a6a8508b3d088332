/*
 * Carries a sender's name and email and converts them to and from a JSON object string.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class ChatRoomSender(
    val name: String,
    val email: String
) : Parcelable {
    fun toJson(): String? {
        return JSONObject().apply {
            put("name", name)
            put("email", email)
        }.toString()
    }

    companion object {
        fun of(jsonStr: String?): ChatRoomSender? {
            // Null or blank input gives null without trying to parse.
            if (jsonStr.isNullOrBlank()) {
                return null
            }

            // Malformed JSON is caught and becomes null, while absent keys become empty strings
            // through optString.
            return try {
                val json = JSONObject(jsonStr)
                ChatRoomSender(
                    json.optString("name"),
                    json.optString("email"),
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
