/*
 * Marks a chat item by its unique id and a millisecond timestamp, with JSON round-tripping and a
 * toString that shows the time as a Date.
 */
package com.brivirix.hd3.domain.model.chat

import java.util.Date

import org.json.JSONObject

data class ChatItemPosition(
    val uniqueId: String,
    val time: Long
) {

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("uniqueId", uniqueId)
            put("time", time)
        }
    }

    override fun toString(): String {
        return "(uniqueId = $uniqueId, time = ${Date(time)})"
    }

    companion object {
        /**
         * Returns null for a null object, a blank or missing uniqueId, or a time of 0, so the
         * placeholder from ChatItemRange.createDefault does not parse back.
         */
        fun of(json: JSONObject?): ChatItemPosition? {
            return json?.run {
                val messageId = optString("uniqueId")
                val time = optLong("time", 0L)
                if (messageId.isNotBlank() && time != 0L) {
                    ChatItemPosition(messageId, time)
                } else {
                    null
                }
            }
        }
    }
}
