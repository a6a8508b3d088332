/*
 * Converts reaction lists to and from a JSON array string, one JSON object per reaction, using
 * ChatReaction.create and toJson.
 */
package com.brivirix.hd3.domain.model.chat

import org.json.JSONArray

fun String?.toDeserialize(): List<ChatReaction>? {
    // Null, empty or whitespace-only input gives null, not an empty list.
    if (this.isNullOrBlank()) return null

    val jsonArray = JSONArray(this)
    val size = jsonArray.length()
    val reactions = mutableListOf<ChatReaction>()

    for (index in 0 until size) {
        val jsonObject = jsonArray.getJSONObject(index)
        reactions.add(ChatReaction.create(jsonObject))
    }

    return reactions

}

fun List<ChatReaction>?.toSerialize(): String? {
    // Null stays null, while an empty list gives "[]".
    if (this == null) return null

    val jsonArray = JSONArray()

    for (data in this) {
        jsonArray.put(data.toJson())
    }

    return jsonArray.toString()
}
