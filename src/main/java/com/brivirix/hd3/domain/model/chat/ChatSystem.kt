/*
 * System chat event that round-trips through JSON: toJson writes the type as its ordinal and the
 * emails joined by semicolons, and of reverses both. The members and whoUser fields sit outside
 * the constructor, so they are not serialised or compared for equality, and they start as null.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.entity.ChatMemberEntity
import org.json.JSONObject

data class ChatSystem(
    val type: ChatSystemType,
    val who: String?,
    val emails: List<String>,
    val changes: ChatSystemChange?
) {

    var members: List<ChatMemberEntity>? = null
    var whoUser: ChatMemberEntity? = null

    fun toJson(): String {
        val json = JSONObject()
        json.put("type", type.ordinal)
        json.put("who", who)
        json.put("emails", emails.joinToString(";"))
        json.put("changes", changes?.toJson())
        return json.toString()
    }

    companion object {
        fun of(jsonStr: String?): ChatSystem? {
            if (jsonStr == null || jsonStr.isBlank()) {
                return null
            }

            val jsonObj = JSONObject(jsonStr)
            // The stored ordinal indexes the enum directly, so reordering ChatSystemType changes
            // how stored events decode, and an out-of-range value throws.
            val type = ChatSystemType.values()[jsonObj.getInt("type")]
            val emails = jsonObj.optString("emails")
            val who = jsonObj.optString("who")

            // An empty emails string yields null; otherwise "a;b" splits into [a, b].
            if (emails.isEmpty()) {
                return null
            }

            val changes = ChatSystemChange.create(jsonObj.optJSONObject("changes"))
            return ChatSystem(
                type,
                who,
                emails.split(";"),
                changes
            )
        }
    }
}
