/*
 * Holds an old and a new text value and converts them to and from a JSON object under the keys
 * "old" and "new".
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

import org.json.JSONObject

data class ChatHistoryString(
    val old: String,
    val new: String
) : Parcelable {

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("old", old)
            put("new", new)
        }
    }

    companion object {
        fun create(json: JSONObject?): ChatHistoryString? {
            return json?.let {
                val old = if (it.has("old")) {
                    it.getString("old") ?: ""
                } else {
                    ""
                }

                // Unlike "old", "new" is read without a has check, so a missing key makes
                // getString throw JSONException.
                val new = it.getString("new") ?: ""

                ChatHistoryString(old, new)
            }
        }
    }
}
