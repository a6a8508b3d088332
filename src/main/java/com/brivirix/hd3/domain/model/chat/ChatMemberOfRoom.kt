/*
 * Stores one room member as a JSONObject, with both enums saved by ordinal. The of function reads
 * that form back.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class ChatMemberOfRoom(
    val email: String,
    val name: String,
    val type: ChatMemberType,
    val status: ChatMemberStatus? = null
) : Parcelable {
    fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("email", this.email)
        obj.put("name", this.name)
        // Ordinals tie stored JSON to enum declaration order, so reordering ChatMemberType changes
        // the meaning of saved data.
        obj.put("type", this.type.ordinal)
        // -1 marks a missing status
        obj.put("status", this.status?.ordinal ?: -1)
        return obj
    }

    companion object {
        fun of(obj: JSONObject): ChatMemberOfRoom {
            // Email, type and status are read with get calls and throw when missing, while name
            // falls back through optString.
            val email = obj.getString("email")
            val name = obj.optString("name")
            val type = ChatMemberType.values()[obj.getInt("type")]
            val intStatus = obj.getInt("status")
            // A negative value, such as the -1 written by toJson, becomes null. An ordinal beyond
            // the enum's size throws.
            val status = if (intStatus >= 0) ChatMemberStatus.values()[intStatus] else null
            return ChatMemberOfRoom(email, name, type, status)
        }
    }
}
