/*
 * Pairs a member email with a server id and converts lists of these pairs to and from a JSON array
 * string. toJson builds the string, listOf parses it back, and of reads a single element.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import org.json.JSONArray
import org.json.JSONObject

data class ChatMemberLastMessageIdOfRoom(
    val email: String,
    val serverId: String
): Parcelable {

    companion object {
        fun of(obj: JSONObject): ChatMemberLastMessageIdOfRoom {
            // optString means a missing key does not throw.
            val email = obj.optString("email")
            val serverId = obj.optString("serverId")
            return ChatMemberLastMessageIdOfRoom(email, serverId)
        }

        fun toJson(list: List<ChatMemberLastMessageIdOfRoom>): String? {
            // An empty list yields null rather than an empty array, and listOf turns null back
            // into an empty list.
            if (list.isEmpty()) return null
            val jsonArray = JSONArray()
            list.forEach {
                jsonArray.put(it.toJson())
            }
            return jsonArray.toString()
        }

        fun listOf(json: String?): List<ChatMemberLastMessageIdOfRoom> {
            if (json.isNullOrEmpty()) return emptyList()
            // Malformed text makes the JSONArray constructor throw a JSONException.
            val jsonArray = JSONArray(json)
            val len = jsonArray.length()
            return (0 until len).map {
                val obj = jsonArray.get(it)
                // Each array element must be a JSONObject, or the cast throws.
                of(obj as JSONObject)
            }
        }
    }

    fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("email", email)
        obj.put("serverId", serverId)
        return obj
    }
}
