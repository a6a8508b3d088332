/*
 * Converts between the chat service's JSON and the domain's chat models. It reads rooms, members,
 * files, reactions and items, and writes files and the bodies of posted items. Required fields are
 * read with get*, which throws JSONException when the field is absent; optional fields use opt* or
 * stringOrNull with fixed defaults. item is the one reader for both messages and comments, and
 * both the REST calls and the realtime socket use it. post builds the body for both sends and
 * edits.
 */
package com.brivirix.hd3.data.manager.chat

import com.brivirix.hd3.data.manager.vendor.mapObjects
import com.brivirix.hd3.data.manager.vendor.stringOrNull
import com.brivirix.hd3.data.manager.vendor.strings
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatItemType
import com.brivirix.hd3.domain.model.chat.ChatMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatMemberType
import com.brivirix.hd3.domain.model.chat.ChatReaction
import com.brivirix.hd3.domain.model.chat.ChatReactionType
import com.brivirix.hd3.domain.model.chat.ChatRemoteComment
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember
import com.brivirix.hd3.domain.model.chat.ChatRemoteMessage
import com.brivirix.hd3.domain.model.chat.ChatRemoteRoom
import com.brivirix.hd3.domain.model.chat.ChatReply
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomSender
import com.brivirix.hd3.domain.model.chat.ChatRoomStatus
import com.brivirix.hd3.domain.model.chat.ChatRoomType
import com.brivirix.hd3.domain.model.chat.ChatSystem
import com.brivirix.hd3.domain.model.chat.ChatSystemType
import com.brivirix.hd3.domain.model.chat.LastMessageSnippet
import com.brivirix.hd3.domain.model.chat.MentionMember
import com.brivirix.hd3.domain.model.chat.toChatMentionsDeserialize
import com.brivirix.hd3.domain.model.chat.toSerialize
import org.json.JSONArray
import org.json.JSONObject

/** The chat service's JSON, read into the domain's models and written from them. */
internal object ChatJson {
    /**
     * A missing status defaults to 1, and a missing createdAt to 0.
     */
    fun member(json: JSONObject) = ChatRemoteMember(json.getString("name"), json.getString("email"), json.stringOrNull("photoUrl"),
        ChatMemberType.of(json.getString("type")), json.optLong("createdAt"), ChatMemberStatus.of(json.optInt("status", 1)))

    fun room(json: JSONObject): ChatRemoteRoom {
        // Members are read first because both the sender's name and the room type are taken from
        // them.
        val members = json.getJSONArray("members").mapObjects(::member)
        val content = json.stringOrNull("snippet")
        // The sender's name comes from the member with the same e-mail, else the e-mail itself.
        // roomType also depends on how many members are Entered. workspaceId defaults to -1 and
        // the statuses to 1. A snippet, when present, is always typed as a plain Message with no
        // sender or files.
        return ChatRemoteRoom(
            primaryId = json.getString("primaryId"), accessRole = ChatRoomAccessRole.of(json.optString("accessRole")),
            workspaceId = json.optInt("workspaceId", -1), chatRoomId = json.getLong("chatRoomId"), createAt = json.getLong("createAt"),
            updateAt = json.getLong("updateAt"), latestMessageTime = json.getLong("latestMessageTime"), title = json.optString("title"),
            sender = json.stringOrNull("sender")?.let { email -> ChatRoomSender(members.firstOrNull { it.email == email }?.name ?: email, email) },
            selfMemberType = ChatMemberType.of(json.optString("selfMemberType")), selfMemberStatus = ChatMemberStatus.of(json.optInt("selfMemberStatus", 1)),
            latestMessageId = json.stringOrNull("latestMessageId"),
            snippet = content?.let { LastMessageSnippet(it, 0, ChatItemType.Message, null, null, null, null, false) },
            roomType = ChatRoomType.of(json.getString("roomType"), members.count { it.status == ChatMemberStatus.Entered }),
            members = members, unreadFlags = json.optBoolean("unreadFlags"), description = json.stringOrNull("description"),
            lastReadMessageId = json.stringOrNull("lastReadMessageId"), favorite = json.optBoolean("favorite"),
            favoriteOrder = json.optInt("favoriteOrder"), archive = json.optBoolean("archive"), status = ChatRoomStatus.of(json.optInt("status", 1)),
        )
    }

    /**
     * A missing mimeType becomes application/octet-stream, and an updateTime that is 0 or absent
     * becomes null.
     */
    fun file(json: JSONObject, chatRoomId: Long?) = ChatRemoteFile(json.getString("fileKey"), json.getString("name"), json.getInt("size"), null, null,
        json.optString("mimeType", "application/octet-stream"), json.stringOrNull("dimension"), json.stringOrNull("verify"), chatRoomId = chatRoomId,
        updateTime = json.optLong("updateTime").takeIf { it > 0 }, fileLink = json.stringOrNull("fileLink"))

    /**
     * The inverse of file for the fields the service takes. A null value, such as a missing
     * dimension, leaves its key out, because org.json's put removes a key that is given null.
     */
    fun fileJson(file: ChatRemoteFile): JSONObject = JSONObject().put("fileKey", file.key).put("name", file.fileName).put("size", file.fileSize)
        .put("mimeType", file.fileType).put("dimension", file.dimension).put("verify", file.verify).put("fileLink", file.fileLink)

    /**
     * Every reaction read is Active. The last flag is true when the reacting address equals self.
     */
    fun reaction(json: JSONObject, self: String?) = ChatReaction(json.getString("email"), ChatReactionType.of(json.getInt("type")), json.stringOrNull("data"),
        ChatItemFlags.Active, json.getString("email") == self)

    /**
     * Null when the item has no system object; when it has one, users is required.
     */
    private fun system(json: JSONObject?) = json?.let { ChatSystem(ChatSystemType.of(it.getString("type")), it.stringOrNull("who"), it.getJSONArray("users").strings(), null) }

    /**
     * The mentions array is passed on as its JSON text, and a missing array passes null.
     */
    private fun mentions(json: JSONObject): List<MentionMember>? = json.optJSONArray("mentions")?.toString().toChatMentionsDeserialize()

    /**
     * The reply object is read again from its JSON text by ChatReply.of.
     */
    private fun reply(json: JSONObject) = json.optJSONObject("reply")?.let { ChatReply.of(it.toString()) }

    /** A message, or a comment when it has a parent. */
    fun item(json: JSONObject, self: String?): ChatRemoteItem {
        val chatRoomId = json.getLong("chatRoomId")
        // The files and reactions arrays are required, and each file carries the item's room id.
        val files = json.getJSONArray("files").mapObjects { file(it, chatRoomId) }
        val reactions = json.getJSONArray("reactions").mapObjects { reaction(it, self) }
        val type = ChatItemType.of(json.getString("type"))
        val status = ChatItemFlags.of(json.getInt("status"))
        val parentId = json.stringOrNull("parentId")
        // A parentId is what makes an item a comment, and its parent type is always Message. A
        // comment reads no primaryId or commentCount, and a message reads none of the parent
        // fields.
        if (parentId != null) {
            return ChatRemoteComment(json.getString("messageId"), ChatItemParentType.Message, parentId, json.getString("sender"), type,
                json.getString("content"), json.getLong("createdTime"), json.getLong("updateTime"), status, json.stringOrNull("clientMessageId"),
                chatRoomId, files, json.stringOrNull("previewUrl"), reactions, reply(json), mentions(json), null, system(json.optJSONObject("system")))
        }
        return ChatRemoteMessage(json.getString("messageId"), json.getString("primaryId"), json.getString("sender"), json.getString("content"), type,
            json.getLong("createdTime"), json.getLong("updateTime"), status, json.stringOrNull("clientMessageId"), chatRoomId, json.optInt("commentCount"),
            system(json.optJSONObject("system")), files, json.stringOrNull("previewUrl"), reactions, reply(json), mentions(json))
    }

    /** What a message or comment sends: its text, mentions, files and the item it replies to. */
    fun post(clientId: String?, content: String, mentions: List<MentionMember>?, files: List<ChatRemoteFile>, reply: ChatReply?, parentId: String? = null) =
        JSONObject().put("clientMessageId", clientId).put("content", content).put("mentions", mentions.toSerialize()?.let(::JSONArray))
            .put("files", JSONArray(files.map(::fileJson))).put("reply", reply?.toJson()?.let(::JSONObject)).put("parentId", parentId)
}
