/*
 * Reads and writes one chat system change as JSON, so toJson and create form a round trip. Nested
 * strings and file changes use their own toJson and create, accessRole is stored by its value, and
 * the conversion type is stored by its enum ordinal.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import org.json.JSONArray
import org.json.JSONObject

data class ChatSystemChange(
    val title: ChatHistoryString?,
    val description: ChatHistoryString?,
    val archive: Int?,
    val accessRole: ChatRoomAccessRole?,
    val files: List<ChatFileChange>?,
    val convertChatRoomType: ConvertChatRoomType?,
    val primaryId: ChatHistoryString?,
) : Parcelable {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("title", title?.toJson())
        json.put("description", description?.toJson())
        json.put("archive", archive)
        json.put("accessRole", accessRole?.value)
        json.put("primaryId", primaryId?.toJson())
        // A missing conversion type is written as None's ordinal, so the key is always present and
        // reads back as None.
        json.put("convertChatRoomType", convertChatRoomType?.ordinal ?: ConvertChatRoomType.None.ordinal)
        // The files key is left out for both null and empty lists, so an empty list comes back
        // from create as null.
        if (!files.isNullOrEmpty()) {
            val arrayFiles = JSONArray()
            for (file in files) {
                arrayFiles.put(file.toJson())
            }
            json.put("files", arrayFiles)
        }

        return json
    }

    companion object {
        fun create(json: JSONObject?): ChatSystemChange? {
            if (json == null) {
                return null
            }
            val jsonTitle = json.optJSONObject("title")
            val jsonDescription = json.optJSONObject("description")
            val jsonPrimaryId = json.optJSONObject("primaryId")
            val title = ChatHistoryString.create(jsonTitle)
            val description = ChatHistoryString.create(jsonDescription)
            // -1 marks an absent archive, and any negative value becomes null below.
            val archive = json.optInt("archive", -1)
            val accessRole = json.optString("accessRole")
            val files = json.optJSONArray("files")
            val primaryId = ChatHistoryString.create(jsonPrimaryId)
            // A missing key reads as 0 and an out-of-range ordinal fails getOrNull, so both yield
            // None.
            val convertChatRoomType = ConvertChatRoomType.values().getOrNull(json.optInt("convertChatRoomType"))
                ?: ConvertChatRoomType.None

            return ChatSystemChange(
                title = title,
                description = description,
                archive = if (archive >= 0) archive else null,
                accessRole = if (accessRole.isBlank()) null else ChatRoomAccessRole.of(accessRole),
                files = files?.let { arrayFiles ->
                    val items = mutableListOf<ChatFileChange>()
                    for (i in 0 until arrayFiles.length()) {
                        val arrayFile = arrayFiles.getJSONObject(i)
                        val item = ChatFileChange.create(arrayFile)
                        // Entries that ChatFileChange.create rejects are dropped, so the list can
                        // be shorter than the array.
                        if (item != null) {
                            items.add(item)
                        }
                    }
                    items
                },
                primaryId = primaryId,
                convertChatRoomType = convertChatRoomType
            )
        }
    }
}
