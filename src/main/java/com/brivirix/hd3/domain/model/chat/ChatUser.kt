/*
 * Keeps a chat user's name and email and turns them into a JSON string and back.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class ChatUser(
    val name: String,
    val email: String
): Parcelable {
    fun toJson(): String {
        val json = JSONObject()
        json.put("name", name)
        json.put("email", email)
        return json.toString()
    }

    companion object {
        fun create(jsonStr: String?): ChatUser? {
            // Null or blank input returns null; other text is parsed by JSONObject, which throws
            // on malformed JSON.
            if (jsonStr.isNullOrBlank()) {
                return null
            }

            val json = JSONObject(jsonStr)
            // A missing key gives an empty string, not null.
            val name = json.optString("name")
            val email = json.optString("email")

            return ChatUser(
                name = name,
                email = email
            )
        }
    }
}
