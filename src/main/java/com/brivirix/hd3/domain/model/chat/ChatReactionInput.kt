/*
 * Identifies a reaction choice by its type plus, for custom reactions, a data string, and converts
 * lists of them to and from a JSON array string. Construction rejects a custom reaction without
 * data, equality and hashing use only type and data, and uniqueId gives a Long key. An empty list
 * and an empty string map to each other, and the companion holds the default palette.
 */
package com.brivirix.hd3.domain.model.chat

import com.google.android.mail.common.base.Strings
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.utils.IdUtils
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class ChatReactionInput(val type: ChatReactionType, val data: String? = null): Parcelable {
    /**
     * Computed on first access and not parcelled; Custom adds a 64-bit hash of data to its ordinal
     * so custom reactions differ by their data, while other types use the ordinal alone, so
     * ordinal 2 gives 2.
     */
    @IgnoredOnParcel
    val uniqueId by lazy {
        if (type == ChatReactionType.Custom) {
            type.ordinal + IdUtils.hashString64Bit(data.orEmpty())
        } else {
            type.ordinal.toLong()
        }
    }

    init {
        // Because this runs on every construction, create and toDeserialize also throw for a
        // custom entry whose data is blank or missing.
        if (type == ChatReactionType.Custom && data.isNullOrBlank()) {
            throw NPDebug.shouldNotBeHere()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChatReactionInput

        if (type != other.type) return false
        if (!Strings.equalString(data, other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // A null data contributes 0.
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    /**
     * A null data leaves the key out, since JSONObject.put with a null value removes the key.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("type", type.value)
        jsonObject.put("data", data)
        return jsonObject
    }

    companion object {
        fun toDeserialize(json: String): List<ChatReactionInput> {
            // A blank string gives an empty list, matching toSerialize, which writes an empty
            // string for an empty list.
            if (json.isBlank()) {
                return emptyList()
            }

            val jsonArray = JSONArray(json)
            val size = jsonArray.length()
            val result = mutableListOf<ChatReactionInput>()
            for (index in 0 until size) {
                val jsonObject = jsonArray.getJSONObject(index)
                result.add(create(jsonObject))
            }

            return result
        }

        fun create(json: JSONObject): ChatReactionInput {
            val type = json.getInt("type")
            // A missing data key becomes an empty string rather than null.
            val data = json.optString("data")

            return ChatReactionInput(
                type = ChatReactionType.of(type),
                data = data,
            )
        }

        fun toSerialize(reactions: List<ChatReactionInput>): String {
            if (reactions.isEmpty()) {
                return ""
            }

            val jsonArray = JSONArray()
            reactions.forEach { item ->
                jsonArray.put(item.toJson())
            }
            return jsonArray.toString()
        }

        // The user's reaction pallet
        val defaultReactions =
            listOf(
                ChatReactionInput(ChatReactionType.Ok),
                ChatReactionInput(ChatReactionType.Like),
                ChatReactionInput(ChatReactionType.Heart),
                ChatReactionInput(ChatReactionType.Laugh),
                ChatReactionInput(ChatReactionType.Surprised),
                ChatReactionInput(ChatReactionType.Sad),
                ChatReactionInput(ChatReactionType.Angry),
            )

        /**
         * Same type and data as the first default reaction, so it compares equal to it.
         */
        val OK = ChatReactionInput(ChatReactionType.Ok)
    }
}
