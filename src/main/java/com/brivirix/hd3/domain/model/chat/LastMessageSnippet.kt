/*
 * Serialises a chat's last-message preview to a JSON string and parses it back, so toJson and of
 * must agree on keys and encodings. Enums travel as ordinals, so reordering ChatItemType or
 * ChatSystemType constants changes how stored snippets decode.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

import org.json.JSONObject

data class LastMessageSnippet(
    val content: String?,
    val attachmentSize: Int,
    val messageType: ChatItemType,
    val systemType: ChatSystemType?,
    val systemWho: ChatUser?,
    val systemChange: ChatSystemChange?,
    val userNames: List<String>?,
    val isDeleted: Boolean,
) : Parcelable {

    fun toJson(): String {
        val json = JSONObject()
        json.put("content", content)
        json.put("attachmentSize", attachmentSize)
        json.put("messageType", messageType.ordinal)
        json.put("isDeleted", isDeleted)
        // -1 marks a missing system type, and of turns it back into null.
        json.put("systemType", systemType?.ordinal ?: -1)
        json.put("systemWho", systemWho?.toJson())
        // user names are joined with a \u0001 separator
        json.put("userNames", userNames?.let {
            it.joinToString("\u0001")
        })
        json.put("systemChanges", systemChange?.toJson())

        return json.toString()
    }

    companion object {
        /**
         * Returns null for null or blank input and for any exception during parsing, such as an
         * ordinal beyond the enum's range.
         */
        fun of(jsonStr: String?): LastMessageSnippet? {
            if (jsonStr.isNullOrBlank()) return null
            return try {
                val json = JSONObject(jsonStr)
                // A null content is dropped by put, so it reads back here as an empty string.
                val content = json.optString("content")
                val attachmentSize = json.optInt("attachmentSize", 0)
                val messageType = ChatItemType.values()[json.optInt("messageType", 0)]
                val systemType = json.optInt("systemType", -1)
                val systemWhoStr = json.optString("systemWho")
                json.optString("systemWhoName")
                val systemWho = ChatUser.create(systemWhoStr)

                // Missing userNames likewise read as an empty string, which split turns into a
                // one-element list holding that empty string.
                val userNamesStr = json.optString("userNames")
                val isDeleted = json.optBoolean("isDeleted", false)
                val systemChanges = ChatSystemChange.create(json.optJSONObject("systemChanges"))

                LastMessageSnippet(
                    content,
                    attachmentSize,
                    messageType,
                    if (systemType == -1) null else ChatSystemType.values()[systemType],
                    systemWho,
                    systemChanges,
                    userNamesStr.split("\u0001"),
                    isDeleted
                )
            } catch (ex: Exception) {
                null
            }
        }
    }
}
