/*
 * Describes one reaction by an email address, with its type, optional data, status flag and
 * whether it was the user's own. toJson and create convert it to and from a JSONObject, and input
 * exposes the type and data as a ChatReactionInput.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize
import org.json.JSONObject

@Parcelize
data class ChatReaction(val email: String, val type: ChatReactionType, val data: String?, val status: ChatItemFlags, val selfAction: Boolean): Parcelable {
    /**
     * Not parcelled, but rebuilt from type and data on every construction, so a Custom type with
     * blank data makes the constructor throw.
     */
    @IgnoredOnParcel
    val input: ChatReactionInput = ChatReactionInput(type, data)

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        jsonObject.put("type", type.value)
        jsonObject.put("selfAction", selfAction)
        jsonObject.put("data", data)
        return jsonObject
    }

    companion object {
        /**
         * Status is never read from JSON, so every parsed reaction is Active; a missing selfAction
         * becomes false, a missing email or type throws, and absent data becomes an empty string,
         * not null.
         */
        fun create(json: JSONObject): ChatReaction {
            val email = json.getString("email")
            val type = json.getInt("type")
            val selfAction = json.optBoolean("selfAction", false)
            val data = json.optString("data")

            return ChatReaction(
                email = email,
                type = ChatReactionType.of(type),
                data = data,
                status = ChatItemFlags.Active,
                selfAction = selfAction
            )
        }
    }
}
