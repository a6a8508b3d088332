/*
 * Declares ChatAppRepository, the contract for stored chat rooms, members, typing state, read
 * markers, favorites, notifications and reactions. It combines one read-write property, ordinary
 * blocking methods and three suspend functions: activeMembers, findFavoritesListsWithOrder and
 * updateFavoriteOrder. Only those three require a coroutine caller. Rooms are reached by a String
 * primaryId, a Long chatRoomId or a Long rawId, and most updates take the Long chatRoomId.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatMemberEntity
import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.model.chat.ChatMemberLastMessageIdOfRoom
import com.brivirix.hd3.domain.model.chat.ChatMemberOfRoom
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReactionInput
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember
import com.brivirix.hd3.domain.model.chat.ChatRemoteRoom
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomMeta
import com.brivirix.hd3.domain.model.chat.ChatRoomType
import com.brivirix.hd3.domain.model.chat.ChatSocketMessage
import com.brivirix.hd3.domain.model.chat.ChatSystem
import com.brivirix.hd3.domain.model.chat.RealtimeChatRoom
import com.brivirix.hd3.domain.model.chat.RealtimeTyping
import com.brivirix.hd3.domain.model.notification.ChatNotificationAttr
import com.brivirix.hd3.domain.model.notification.ChatNotificationStatus

interface ChatAppRepository {

    /**
     * Declared var, so an implementation must support both reading and writing it.
     */
    var isEnableReactionWhenDoubleTap: Boolean

    fun assignChatMembers(chatRoomId: Long, memberEmails: List<ChatMemberOfRoom>): Boolean
    fun getChatMembersByChatRoomId(accountKey: Long, chatRoomId: Long): List<ChatRemoteMember>
    /**
     * fullSync is passed alongside the remote list, so the same input can be applied in two ways;
     * the Boolean result reports the outcome.
     */
    fun syncRooms(accountKey: Long, fullSync: Boolean, remoteRooms: List<ChatRoomEntity>): Boolean
    fun insertRoom(accountKey: Long, accountEmail: String, room: ChatRemoteRoom)
    /**
     * Room lookups by String primaryId, Long chatRoomId and Long rawId each return a nullable
     * ChatRoomEntity. getChatRooms defaults archive to false when called without it.
     */
    fun findChatRoom(primaryId: String): ChatRoomEntity?
    fun getChatRoom(chatRoomId: Long): ChatRoomEntity?
    fun getChatRooms(archive: Boolean = false): List<ChatRoomEntity>
    fun getChatRoomById(rawId: Long): ChatRoomEntity?
    fun updateRoomMetaData(roomRawId: Long, metaData: ChatParentMetaData)
    /**
     * Reads back a nullable ChatRoomMeta, the same type updateLatestChatRoom stores.
     */
    fun latestChatRoomInfo(accountKey: Long): ChatRoomMeta?
    fun updateLatestChatRoom(accountKey: Long, latestRooms: ChatRoomMeta)
    fun clearChatRoomMeta()
    fun deleteChatRoom(chatRoomId: Long)
    /**
     * The chat item is nullable, so implementations must accept null.
     */
    fun updateLatestChatRoomMessage(chatItem: ChatItemEntity?)
    /**
     * One overload takes a realtime room, the other a remote room with the owning account's key
     * and email.
     */
    fun updateChatRoom(room: RealtimeChatRoom)
    fun updateChatRoom(accountKey: Long, accountEmail: String, room: ChatRemoteRoom)
    fun getChannels(): List<ChatRoomEntity>
    /**
     * Typing entries are added per RealtimeTyping, removed by sender String, cleared all at once,
     * and read back per room as ChatMemberEntity values.
     */
    fun addTyping(typing: RealtimeTyping)
    fun removeTyping(sender: String)
    fun clearTyping()
    fun currentTypingList(chatRoomId: Long): List<ChatMemberEntity>
    fun clearAllData()
    /**
     * Three overloads update members' markers, the room's own nullable marker, or both in one
     * call.
     */
    fun updateLastReadMessageId(chatRoomId: Long, members: List<ChatMemberLastMessageIdOfRoom>)
    fun updateLastReadMessageId(chatRoomId: Long, lastReadMessageId: String?)
    fun updateLastReadMessageId(
        chatRoomId: Long,
        lastReadMessageId: String?,
        members: List<ChatMemberLastMessageIdOfRoom>,
    )

    fun updateResult(message: ChatSocketMessage)
    fun updateFavorite(chatRoomId: Long, favorite: Boolean)
    /**
     * The match uses both the title and the ChatRoomType, so equal titles of different types are
     * separate checks.
     */
    fun existRoomByTitle(title: String, type: ChatRoomType): Boolean
    suspend fun activeMembers(): List<ChatMemberEntity>
    suspend fun findFavoritesListsWithOrder(): List<ChatRoomEntity>
    /**
     * Takes ids in their new order, pairing with findFavoritesListsWithOrder.
     */
    suspend fun updateFavoriteOrder(chatRoomIds: List<Long>)
    fun updateNotification(
        chatRoomId: Long,
        status: ChatNotificationStatus,
        attrs: List<ChatNotificationAttr>
    )
    /**
     * Access role, archive flag and notification settings are each changed per Long chatRoomId.
     */
    fun updateAccessRole(chatRoomId: Long, accessRole: ChatRoomAccessRole)
    fun updateArchive(chatRoomId: Long, archive: Boolean)
    /**
     * ChatSystem may be null; the Boolean result reports the outcome.
     */
    fun convertDMToChannel(chatRoom: ChatRoomEntity, system: ChatSystem?): Boolean
    /**
     * Three unread counters return Int: overall, by ChatRoomType, and for archive.
     */
    fun unreadCount(): Int
    fun unreadCountByRoomType(roomType: ChatRoomType): Int
    fun unreadCountForArchive(): Int
    /**
     * Reaction items are read and written as an ordered List of ChatReactionInput, so list
     * position carries the order.
     */
    fun findReactionItemsWithOrder(): List<ChatReactionInput>
    fun updateReactionItemsWithOrder(items: List<ChatReactionInput>)
    /**
     * Returns a non-null ChatRoomEntity built without arguments.
     */
    fun createEmptyRoom(): ChatRoomEntity
}
