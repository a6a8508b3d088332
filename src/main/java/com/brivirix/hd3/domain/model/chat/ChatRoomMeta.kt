/*
 * Records the latest updated chat room and its update time, and converts them to and from a JSON
 * string.
 */
package com.brivirix.hd3.domain.model.chat

import org.json.JSONObject

data class ChatRoomMeta(
    val latestChatRoomId: Long,
    val latestChatRoomUpdatedAt: Long
) {
    fun toJson(): String {
        return JSONObject().apply {
            put("chatRoomId", latestChatRoomId)
            put("updatedAt", latestChatRoomUpdatedAt)
        }.toString()
    }

    companion object {
        @JvmStatic
        fun create(jsonStr: String?): ChatRoomMeta? {
            if (jsonStr.isNullOrBlank()) return null

            // Malformed text makes JSONObject throw a JSONException rather than return null.
            val json = JSONObject(jsonStr)
            val roomId = json.optLong("chatRoomId", -1L)
            val updatedAt = json.optLong("updatedAt", -1L)
            // Missing keys read as -1, so any absent or non-positive field rejects the record; for
            // example, {"chatRoomId":5} returns null.
            if (roomId <= 0L || updatedAt <= 0L) return null
            return ChatRoomMeta(roomId, updatedAt)
        }
    }
}
