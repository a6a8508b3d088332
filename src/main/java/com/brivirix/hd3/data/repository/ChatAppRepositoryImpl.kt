/*
 * Maps ChatRoom rows to mutable ChatRoomProxy objects and back. Reads go through proxies(). Writes
 * go either through save, which updates by _id when the proxy carries a rawId and inserts
 * otherwise, or through single-column update queries. syncRooms runs in one transaction: it
 * carries local row ids over to the remote rooms so they update rather than duplicate, and on a
 * full sync it deletes local rooms the server no longer lists. Member details come from
 * ChatMemberRepository by account and email, settings and the latest-room meta live in
 * PreferenceRepository, and typing state is an in-memory map keyed by sender email.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.ChatRoom
import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatMemberEntity
import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.model.chat.ChatItemType
import com.brivirix.hd3.domain.model.chat.ChatMemberLastMessageIdOfRoom
import com.brivirix.hd3.domain.model.chat.ChatMemberOfRoom
import com.brivirix.hd3.domain.model.chat.ChatMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatMemberType
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReactionInput
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember
import com.brivirix.hd3.domain.model.chat.ChatRemoteRoom
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomAttribute
import com.brivirix.hd3.domain.model.chat.ChatRoomMeta
import com.brivirix.hd3.domain.model.chat.ChatRoomSender
import com.brivirix.hd3.domain.model.chat.ChatRoomStatus
import com.brivirix.hd3.domain.model.chat.ChatRoomType
import com.brivirix.hd3.domain.model.chat.ChatSocketMessage
import com.brivirix.hd3.domain.model.chat.ChatSystem
import com.brivirix.hd3.domain.model.chat.LastMessageSnippet
import com.brivirix.hd3.domain.model.chat.RealtimeChatRoom
import com.brivirix.hd3.domain.model.chat.RealtimeTyping
import com.brivirix.hd3.domain.model.notification.ChatNotification
import com.brivirix.hd3.domain.model.notification.ChatNotificationAttr
import com.brivirix.hd3.domain.model.notification.ChatNotificationStatus
import com.brivirix.hd3.domain.model.notification.DoNotDisturbDefault
import com.brivirix.hd3.domain.model.notification.DoNotDisturbSchedule
import com.brivirix.hd3.domain.model.notification.UiDoNotDisturb
import com.brivirix.hd3.domain.repository.ChatAppRepository
import com.brivirix.hd3.domain.repository.ChatMemberRepository
import com.brivirix.hd3.domain.repository.PreferenceRepository
import org.json.JSONArray
import java.util.concurrent.ConcurrentHashMap

/** The chat rooms of the workspace account, kept in the ChatRoom table; who is typing is kept in memory. */
internal class ChatAppRepositoryImpl(
    private val db: RendaVanDb,
    private val preferences: PreferenceRepository,
    private val members: ChatMemberRepository,
) : ChatAppRepository {
    /**
     * A getter, so db.chatRoomQueries is read again on every use.
     */
    private val queries get() = db.chatRoomQueries
    /**
     * Keyed by email, so a sender has at most one typing entry, and typing in a second room
     * replaces the first. ConcurrentHashMap lets events add, remove and read entries from
     * different threads without extra locking.
     */
    private val typing = ConcurrentHashMap<String, RealtimeTyping>()

    /**
     * Has no backing field. Reads and writes go straight to the preference store.
     */
    override var isEnableReactionWhenDoubleTap: Boolean
        get() = preferences.isEnableReactionWhenDoubleTap
        set(value) {
            preferences.isEnableReactionWhenDoubleTap = value
        }

    private fun List<ChatRoom>.proxies() = map(::ChatRoomProxy)

    override fun assignChatMembers(chatRoomId: Long, memberEmails: List<ChatMemberOfRoom>): Boolean {
        // Replaces the whole chatMembers JSON column with the given list. The result is true
        // whatever the query touched.
        queries.updateChatMembers(JSONArray(memberEmails.map { it.toJson() }).toString(), chatRoomId)
        return true
    }

    override fun getChatMembersByChatRoomId(accountKey: Long, chatRoomId: Long): List<ChatRemoteMember> {
        // An unknown room gives an empty list.
        val room = getChatRoom(chatRoomId) ?: return emptyList()
        // Members missing from the member store still appear, with a null avatar and null
        // createdAt. For duplicate emails, associateBy keeps the last match.
        val known = members.findMembers(accountKey, room.chatActiveMemberEmails).associateBy { it.email }
        return room.chatActiveMembers.map { ChatRemoteMember(it.name, it.email, known[it.email]?.avatarUrl, it.type, known[it.email]?.createdAt, it.status) }
    }

    override fun syncRooms(accountKey: Long, fullSync: Boolean, remoteRooms: List<ChatRoomEntity>): Boolean = queries.transactionWithResult {
        // Local rooms of this account, keyed by the server chatRoomId.
        val local = queries.getChatRoomAll(accountKey).executeAsList().proxies().associateBy { it.chatRoomId }
        for (room in remoteRooms) {
            room.accountKey = accountKey
            // The cast requires every remote room to be a ChatRoomProxy, and any other
            // ChatRoomEntity throws ClassCastException. Copying rawId makes save update the
            // existing row instead of inserting a second row for the same room.
            local[room.chatRoomId]?.let { (room as ChatRoomProxy).rawId = it.rawId }
            save(room)
        }
        // Example: local ids {1,2,3}, remote {2,4}, fullSync gives deletes for 1 and 3. Without
        // fullSync nothing is deleted.
        if (fullSync) (local.keys - remoteRooms.map { it.chatRoomId }.toSet()).forEach { queries.deleteChatRoom(it) }
        // True when any remote room was written, or when a full sync met local rows. It is still
        // true when such a full sync deleted nothing.
        remoteRooms.isNotEmpty() || (fullSync && local.isNotEmpty())
    }

    private fun save(room: ChatRoomEntity) {
        // Needs the same ChatRoomProxy cast as syncRooms.
        val row = (room as ChatRoomProxy).toRow()
        // rawId is 0 for a proxy from createEmptyRoom or the default constructor, and positive for
        // one read from a row.
        if (room.rawId > 0) {
            with(row) {
                queries.updateById(accountKey, chatRoomId, workspaceId, chatRoomDisplayName, chatRoomCreatedAt, chatRoomUpdatedAt, chatMembers, metaData,
                    latestMessageId, latestMessageType, latestMessageTime, snippet, sender, selfMemberStatus, selfMemberType, roomType, unreadFlags,
                    favorite, chatRoomOrder, chatEnable, accessRole, description, notification, lastReadMessageId, chatMemberLastMessages, photoDigest,
                    archive, primaryId, _id)
            }
        } else {
            queries.insert(row)
        }
    }

    override fun insertRoom(accountKey: Long, accountEmail: String, room: ChatRemoteRoom) {
        // The stored room with this chatRoomId, or a new empty proxy with rawId 0, is the base
        // handed to toEntity. save then updates or inserts according to the rawId the result
        // carries.
        save(room.toEntity(accountKey, accountEmail, getChatRoom(room.chatRoomId) ?: createEmptyRoom()))
    }

    /**
     * Several matching rows give the first one the query returns.
     */
    override fun findChatRoom(primaryId: String): ChatRoomEntity? = queries.findRoomByPrimaryId(primaryId).executeAsList().proxies().firstOrNull()

    override fun getChatRoom(chatRoomId: Long): ChatRoomEntity? = queries.getChatRoom(chatRoomId).executeAsList().proxies().firstOrNull()

    override fun getChatRooms(archive: Boolean): List<ChatRoomEntity> = queries.getChatRooms(if (archive) 1 else 0).executeAsList().proxies()

    /**
     * Looks up by the table's _id, not by the server chatRoomId.
     */
    override fun getChatRoomById(rawId: Long): ChatRoomEntity? = queries.getRoomById(rawId).executeAsOneOrNull()?.let(::ChatRoomProxy)

    override fun updateRoomMetaData(roomRawId: Long, metaData: ChatParentMetaData) = queries.updateMetaData(metaData.toJson(), roomRawId)

    /**
     * accountKey is ignored, so all accounts share the one stored value.
     */
    override fun latestChatRoomInfo(accountKey: Long): ChatRoomMeta? = preferences.latestChatRoomInfo

    override fun updateLatestChatRoom(accountKey: Long, latestRooms: ChatRoomMeta) = preferences.setLatestChatRoomInfo(latestRooms)

    override fun clearChatRoomMeta() = preferences.clearLatestChatRoomInfo()

    override fun deleteChatRoom(chatRoomId: Long) = queries.deleteChatRoom(chatRoomId)

    override fun updateLatestChatRoomMessage(chatItem: ChatItemEntity?) {
        // A null item changes nothing.
        chatItem ?: return
        // Null files count as 0 attachments. The last flag is true only when the item's flags
        // value is 0.
        val snippet = LastMessageSnippet(chatItem.content, chatItem.files?.size ?: 0, chatItem.messageType, chatItem.system?.type, null,
            chatItem.system?.changes, chatItem.system?.emails, chatItem.flags.value == 0)
        // Without a resolved member, the raw sender string serves as both name and email. With a
        // member, the name falls back to the email.
        val sender = chatItem.senderMember?.let { ChatRoomSender(it.name ?: it.email, it.email) } ?: ChatRoomSender(chatItem.sender, chatItem.sender)
        // The message type is stored by ordinal, matching how ChatRoomProxy reads
        // latestMessageType back.
        queries.updateLatestChatRoomMessage(chatItem.serverId, chatItem.messageType.ordinal.toLong(), chatItem.createTime, snippet.toJson(),
            sender.toJson(), chatItem.chatRoomId)
    }

    override fun updateChatRoom(room: RealtimeChatRoom) {
        // Only the fields the realtime event carries, meaning the non-null ones, are written.
        room.unreadFlags?.let { queries.updateUnreadFlags(if (it) 1 else 0, room.chatRoomId) }
        room.archive?.let { updateArchive(room.chatRoomId, it) }
    }

    /**
     * The same path as insertRoom, so an existing room is updated in place.
     */
    override fun updateChatRoom(accountKey: Long, accountEmail: String, room: ChatRemoteRoom) = insertRoom(accountKey, accountEmail, room)

    override fun getChannels(): List<ChatRoomEntity> = queries.getChannels(ChatRoomType.Channel.ordinal.toLong()).executeAsList().proxies()

    override fun addTyping(typing: RealtimeTyping) {
        this.typing[typing.email] = typing
    }

    override fun removeTyping(sender: String) {
        typing.remove(sender)
    }

    override fun clearTyping() = typing.clear()

    override fun currentTypingList(chatRoomId: Long): List<ChatMemberEntity> {
        // The room's own accountKey is used for the member lookup. An unknown room gives an empty
        // list even when typing entries exist.
        val emails = typing.values.filter { it.chatRoomId == chatRoomId }.map { it.email }
        val accountKey = getChatRoom(chatRoomId)?.accountKey ?: return emptyList()
        return members.findMembers(accountKey, emails)
    }

    override fun clearAllData() {
        // Preference-held data such as the latest-room meta is not cleared here.
        queries.clear()
        typing.clear()
    }

    override fun updateLastReadMessageId(chatRoomId: Long, members: List<ChatMemberLastMessageIdOfRoom>) =
        queries.updateLastReadMessageMember(ChatMemberLastMessageIdOfRoom.toJson(members), chatRoomId)

    override fun updateLastReadMessageId(chatRoomId: Long, lastReadMessageId: String?) {
        queries.updateLastReadMessageId(lastReadMessageId, chatRoomId)
        // The flag is computed after the new id is written, by comparing it with the stored
        // latestMessageId. With latest "m9", reading "m9" gives 0 and reading "m7" gives 1. If the
        // room is missing, the latest id is null, so a null read id gives 0 and any other gives 1.
        queries.updateUnreadFlags(if (lastReadMessageId == getChatRoom(chatRoomId)?.latestMessageId) 0 else 1, chatRoomId)
    }

    override fun updateLastReadMessageId(chatRoomId: Long, lastReadMessageId: String?, members: List<ChatMemberLastMessageIdOfRoom>) =
        queries.updateLastReadMessageIdAndMember(lastReadMessageId, ChatMemberLastMessageIdOfRoom.toJson(members), chatRoomId)

    override fun updateResult(message: ChatSocketMessage) {
        // Only ReadMessage events change anything. Other socket messages are ignored.
        if (message is ChatSocketMessage.ReadMessage) updateLastReadMessageId(message.chatRoomId, message.lastMessageId)
    }

    override fun updateFavorite(chatRoomId: Long, favorite: Boolean) = queries.updateFavorite(if (favorite) 1 else 0, chatRoomId)

    /**
     * Any matching row of that title and type makes it true.
     */
    override fun existRoomByTitle(title: String, type: ChatRoomType): Boolean = queries.existRoomByTitle(title, type.ordinal.toLong()).executeAsOne() > 0

    override suspend fun activeMembers(): List<ChatMemberEntity> {
        val rooms = getChatRooms()
        // The account comes from the first room getChatRooms() returns. When that list is empty
        // the result is empty, even if archived rooms exist.
        val accountKey = rooms.firstOrNull()?.accountKey ?: return emptyList()
        // Active members of both lists, with each email looked up once.
        val emails = (rooms + getChatRooms(true)).flatMap { it.chatActiveMemberEmails }.distinct()
        return members.findMembers(accountKey, emails)
    }

    override suspend fun findFavoritesListsWithOrder(): List<ChatRoomEntity> = queries.findFavoritesListsWithOrder().executeAsList().proxies()

    /**
     * One transaction, and list position becomes the order: [42, 7] gives room 42 order 0 and room
     * 7 order 1.
     */
    override suspend fun updateFavoriteOrder(chatRoomIds: List<Long>) = queries.transaction {
        chatRoomIds.forEachIndexed { index, id -> queries.updateFavoriteOrder(index.toLong(), id) }
    }

    override fun updateNotification(chatRoomId: Long, status: ChatNotificationStatus, attrs: List<ChatNotificationAttr>) =
        queries.updateNotification(ChatNotification.from(status, attrs).toJson(), chatRoomId)

    override fun updateAccessRole(chatRoomId: Long, accessRole: ChatRoomAccessRole) = queries.updateAccessRole(accessRole.ordinal.toLong(), chatRoomId)

    override fun updateArchive(chatRoomId: Long, archive: Boolean) = queries.updateArchive(if (archive) 1 else 0, chatRoomId)

    override fun convertDMToChannel(chatRoom: ChatRoomEntity, system: ChatSystem?): Boolean {
        // The room is reloaded by rawId, so only the type, the display name and the promotion
        // below come from the arguments, and every other field keeps its stored value.
        val room = getChatRoomById(chatRoom.rawId) ?: return false
        room.roomType = ChatRoomType.Channel
        room.chatRoomDisplayName = chatRoom.chatRoomDisplayName
        // Only the member whose email equals system.who becomes Manager. With no system or no who,
        // the members stay as stored.
        system?.who?.let { who -> room.chatMembers = room.chatMembers.map { if (it.email == who) it.copy(type = ChatMemberType.Manager) else it } }
        save(room)
        return true
    }

    /**
     * The account of the first room getChatRooms() returns, or 0 when it returns none, so the
     * unread counts then query account 0.
     */
    private fun accountKey() = getChatRooms().firstOrNull()?.accountKey ?: 0

    override fun unreadCount(): Int = queries.unreadCount(accountKey()).executeAsOne().toInt()

    override fun unreadCountByRoomType(roomType: ChatRoomType): Int = queries.unreadCountByRoomType(accountKey(), roomType.ordinal.toLong()).executeAsOne().toInt()

    /**
     * Counts unread rooms with archive set to 1 for that account.
     */
    override fun unreadCountForArchive(): Int = queries.unreadCountByArchive(accountKey(), 1).executeAsOne().toInt()

    override fun findReactionItemsWithOrder(): List<ChatReactionInput> = preferences.findReactionItemsWithOrder()

    override fun updateReactionItemsWithOrder(items: List<ChatReactionInput>) = preferences.updateReactionItemsWithOrder(items)

    /**
     * rawId 0, so passing this proxy to save inserts a new row.
     */
    override fun createEmptyRoom(): ChatRoomEntity = ChatRoomProxy()
}

/** A row of the ChatRoom table; enums are kept by ordinal, except the member type (its value). */
internal class ChatRoomProxy(
    override var rawId: Long = 0,
    override var accountKey: Long = 0,
    override var chatRoomId: Long = -1,
    override var primaryId: String = "",
) : ChatRoomEntity {
    /**
     * -1 marks a room with no workspace, and it is also what a null column reads as.
     */
    override var workspaceId = -1
    override var chatRoomDisplayName: String? = null
    override var chatRoomUpdatedAt: Long? = null
    override var latestMessageTime: Long? = null
    override var chatRoomCreatedAt: Long? = null
    override var selfMemberType = ChatMemberType.Unknown
    override var selfMemberStatus = ChatMemberStatus.Entered
    override var chatMembersLastReadMessageIds: List<ChatMemberLastMessageIdOfRoom> = emptyList()
    override var chatMembers: List<ChatMemberOfRoom> = emptyList()
    override var latestMessageId: String? = null
    override var snippet: LastMessageSnippet? = null
    override var sender: ChatRoomSender? = null
    override var roomType = ChatRoomType.Channel
    override var latestMessageType = ChatItemType.Message
    override var unreadFlags = false
    override var accessRole = ChatRoomAccessRole.Private
    override var favorite = false
    override var favoriteOrder = 0
    override var enable = true
    override var description: String? = null
    override var notification: ChatNotification? = null
    override var lastReadMessageId: String? = null
    override var photoDigest: String? = null
    override var archive = false
    override var status = ChatRoomStatus.Active
    override var metaData: ChatParentMetaData? = null

    override val chatMemberEmails get() = chatMembers.map { it.email }
    /**
     * A member with no status counts as entered.
     */
    override val chatActiveMembers get() = chatMembers.filter { it.status == null || it.status == ChatMemberStatus.Entered }
    override val chatActiveMemberEmails get() = chatActiveMembers.map { it.email }
    /**
     * Counts only active members, so members who are not in Entered status are left out.
     */
    override val memberCount get() = chatActiveMembers.size

    /**
     * Each attribute that applies ORs its value into the result. A favorite private room with
     * notifications on gives Favorite.value or Private.value.
     */
    override val roomAttribute: Int
        get() = listOfNotNull(
            ChatRoomAttribute.Mute.takeIf { notification?.status == ChatNotificationStatus.Off },
            ChatRoomAttribute.System.takeIf { latestMessageType == ChatItemType.System },
            ChatRoomAttribute.LatestMessageWithEmail.takeIf { latestMessageType == ChatItemType.Email },
            ChatRoomAttribute.Favorite.takeIf { favorite },
            ChatRoomAttribute.Private.takeIf { accessRole == ChatRoomAccessRole.Private },
        ).fold(0) { flags, attribute -> flags or attribute.value }

    /**
     * A null chatRoomId becomes -1 and a null primaryId becomes empty.
     */
    constructor(row: ChatRoom) : this(row._id, row.accountKey, row.chatRoomId ?: -1, row.primaryId.orEmpty()) {
        workspaceId = row.workspaceId?.toInt() ?: -1
        chatRoomDisplayName = row.chatRoomDisplayName
        chatRoomUpdatedAt = row.chatRoomUpdatedAt
        latestMessageTime = row.latestMessageTime
        chatRoomCreatedAt = row.chatRoomCreatedAt
        selfMemberType = ChatMemberType.of(row.selfMemberType)
        // A missing status is read as value 1.
        selfMemberStatus = ChatMemberStatus.of(row.selfMemberStatus?.toInt() ?: 1)
        // Each JSON array is decoded element by element, and a null column gives an empty list.
        chatMembersLastReadMessageIds = row.chatMemberLastMessages?.let { text ->
            JSONArray(text).let { list -> List(list.length()) { ChatMemberLastMessageIdOfRoom.of(list.getJSONObject(it)) } }
        }.orEmpty()
        chatMembers = row.chatMembers?.let { text -> JSONArray(text).let { list -> List(list.length()) { ChatMemberOfRoom.of(list.getJSONObject(it)) } } }.orEmpty()
        latestMessageId = row.latestMessageId
        snippet = LastMessageSnippet.of(row.snippet)
        sender = ChatRoomSender.of(row.sender)
        // Enums are indexed by the stored ordinal, so a stored number outside the enum's range
        // throws. A null roomType reads as the first entry.
        roomType = ChatRoomType.entries[row.roomType?.toInt() ?: 0]
        latestMessageType = ChatItemType.entries[row.latestMessageType?.toInt() ?: 0]
        unreadFlags = row.unreadFlags == 1L
        accessRole = ChatRoomAccessRole.entries[row.accessRole.toInt()]
        favorite = row.favorite == 1L
        favoriteOrder = row.chatRoomOrder?.toInt() ?: 0
        enable = row.chatEnable == 1L
        description = row.description
        // A room's notification JSON is read with the no-schedule default as its fallback.
        notification = row.notification?.let { ChatNotification.fromRoomJson(it, DO_NOT_DISTURB) }
        lastReadMessageId = row.lastReadMessageId
        photoDigest = row.photoDigest
        archive = row.archive == 1L
        metaData = ChatParentMetaData.of(row.metaData)
    }

    /**
     * The inverse of the row constructor. chatMembers is always written as a JSON string, "[]"
     * when empty, and booleans are written as 1 or 0.
     */
    fun toRow() = ChatRoom(_id = rawId, accountKey = accountKey, chatRoomId = chatRoomId, workspaceId = workspaceId.toLong(),
        chatRoomDisplayName = chatRoomDisplayName, chatRoomCreatedAt = chatRoomCreatedAt, chatRoomUpdatedAt = chatRoomUpdatedAt,
        chatMembers = JSONArray(chatMembers.map { it.toJson() }).toString(), metaData = metaData?.toJson(), latestMessageId = latestMessageId,
        latestMessageType = latestMessageType.ordinal.toLong(), latestMessageTime = latestMessageTime, snippet = snippet?.toJson(),
        sender = sender?.toJson(), selfMemberStatus = selfMemberStatus.value.toLong(), selfMemberType = selfMemberType.value,
        roomType = roomType.ordinal.toLong(), unreadFlags = if (unreadFlags) 1 else 0, favorite = if (favorite) 1 else 0,
        chatRoomOrder = favoriteOrder.toLong(), chatEnable = if (enable) 1 else 0, accessRole = accessRole.ordinal.toLong(), description = description,
        notification = notification?.toJson(), lastReadMessageId = lastReadMessageId,
        chatMemberLastMessages = ChatMemberLastMessageIdOfRoom.toJson(chatMembersLastReadMessageIds), photoDigest = photoDigest,
        archive = if (archive) 1 else 0, primaryId = primaryId)

    /**
     * One default is shared by every proxy. It is a 7 by 24 grid with every cell false, and that
     * one schedule object fills both schedule slots of DoNotDisturbDefault.
     */
    private companion object {
        /** No do-not-disturb hours: what a room's notification falls back to. */
        val DO_NOT_DISTURB = DoNotDisturbSchedule(Array(7) { BooleanArray(24) }).let { DoNotDisturbDefault(UiDoNotDisturb(false, null), it, it) }
    }
}
