/*
 * Describes the message a reply points to and converts it to and from a JSON string; toJson writes
 * chatItemServerId under the key serverId, which is the key that of reads back.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize
import org.json.JSONObject

@Parcelize
data class ChatReply(
    val chatItemServerId: String,
    val name: String,
    val sender: String,
    val content: String,
    val attachmentNames: String?,
) : Parcelable {

    fun toJson(): String {
        val json = JSONObject()

        json.put("serverId", chatItemServerId)
        json.put("name", name)
        json.put("sender", sender)
        json.put("content", content)
        // With org.json, a null value leaves the key out, so of later reads it back as an empty
        // string rather than null.
        json.put("attachmentNames", attachmentNames)
        return json.toString()
    }

    companion object {
        fun of(jsonStr: String?): ChatReply? {
            // Null or blank input returns no reply instead of reaching the JSON parser.
            if (jsonStr == null || jsonStr.isBlank()) {
                return null
            }

            val json = JSONObject(jsonStr)

            val chatItemServerId = json.optString("serverId")
            val name = json.optString("name") ?: ""
            val sender = json.optString("sender")
            val content = json.optString("content") ?: ""
            val attachment = json.optString("attachmentNames")

            // A reply with no server ID or sender is rejected with null.
            if (chatItemServerId.isNullOrBlank() || sender.isNullOrBlank()) {
                return null
            }

            return ChatReply(
                chatItemServerId = chatItemServerId,
                name = name,
                sender = sender,
                content = content,
                attachmentNames = attachment
            )
        }
    }
}
