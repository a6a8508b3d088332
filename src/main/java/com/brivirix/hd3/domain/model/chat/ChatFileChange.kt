/*
 * Converts a chat file change to and from org.json. create reads a JSONObject, and toJson writes
 * the same four keys back.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class ChatFileChange(val name: String, val digest: String, val dimension: String?, val updateTime: Long) : Parcelable {
    companion object {
        fun create(json: JSONObject?): ChatFileChange? {
            // A null object gives null. Missing keys do not fail: they become optString's empty
            // string and optLong's 0.
            json ?: return null
            return ChatFileChange(
                name = json.optString("name"),
                digest = json.optString("digest"),
                dimension = json.optString("dimension"),
                updateTime = json.optLong("updateTime")
            )
        }
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("digest", digest)
        // Putting a null dimension removes the key rather than storing null, so create reads it
        // back as an empty string.
        json.put("dimension", dimension)
        json.put("updateTime", updateTime)
        return json
    }
}
