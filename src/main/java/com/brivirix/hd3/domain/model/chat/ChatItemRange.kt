/*
 * Pairs a starting chat position with a flag telling whether earlier items remain, and stores both
 * as JSON.
 */
package com.brivirix.hd3.domain.model.chat

import org.json.JSONObject

data class ChatItemRange(
    val start: ChatItemPosition,
    val hasPrevious: Boolean
) {

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("start", start.toJson())
            put("hasPrevious", hasPrevious)
        }
    }

    companion object {

        fun of(json: JSONObject?): ChatItemRange? {
            return json?.run {
                // A missing or invalid start makes the whole range null; this return exits of()
                // directly.
                val start = ChatItemPosition.of(optJSONObject("start")) ?: return null

                val hasPrevious = optBoolean("hasPrevious", false)
                ChatItemRange(start, hasPrevious)
            }
        }

        /**
         * Uses an empty id, zero time and hasPrevious true; its JSON parses back to null because
         * ChatItemPosition.of rejects that start.
         */
        fun createDefault(): ChatItemRange {
            return ChatItemRange(ChatItemPosition("", 0L), true)
        }
    }
}
