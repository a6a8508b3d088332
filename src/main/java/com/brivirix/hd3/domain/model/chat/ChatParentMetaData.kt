/*
 * Holds a required range and an optional latest-update range and round-trips them through a JSON
 * string; toJson writes latestUpdateRange only when it is set, and of reads both back.
 */
package com.brivirix.hd3.domain.model.chat

import org.json.JSONObject

data class ChatParentMetaData(
    val range: ChatItemRange,
    val latestUpdateRange: ChatItemRange?
) {
    fun toJson(): String {
        val original = JSONObject()
        original.put("range", range.toJson())
        if (latestUpdateRange != null) {
            original.put("latestUpdateRange", latestUpdateRange.toJson())
        }
        return original.toString()
    }
    companion object {
        fun of(json: String?): ChatParentMetaData? {
            // Null or blank input, or JSON with no usable range object, yields null instead of an
            // error, though text that is not valid JSON still makes JSONObject throw.
            if (json.isNullOrBlank()) {
                return null
            }
            val original = JSONObject(json)
            val range = ChatItemRange.of(original.optJSONObject("range")) ?: return null
            val latestUpdateRange = original.optJSONObject("latestUpdateRange")
            return ChatParentMetaData(range, ChatItemRange.of(latestUpdateRange))
        }
    }
}
