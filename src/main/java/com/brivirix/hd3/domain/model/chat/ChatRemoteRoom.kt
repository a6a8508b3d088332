/*
 * Holds a chat room as the remote side sends it and copies it into a local ChatRoomEntity. The
 * class is Parcelable and Distinctable, keyed by chatRoomId. toEntity takes an entity the caller
 * already has and overwrites its fields from this room and the caller's account key. It fills
 * defaults where remote fields are null, and for direct-message rooms it replaces the display name
 * as its last step.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.model.notification.ChatNotification
import com.rework.foundation.model.browse.Distinctable
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

/**
 * The timestamps default to the moment the object is built, and the ids default to -1 and -1L.
 * Every room built without a chatRoomId therefore gets distinctKey -1. distinctKey is left out of
 * the parcel, so it is worked out again from chatRoomId each time the object is built.
 */
@Parcelize
data class ChatRemoteRoom(
    val primaryId: String,
    val accessRole: ChatRoomAccessRole,
    val workspaceId: Int = -1,
    val chatRoomId: Long = -1L,
    val createAt: Long = System.currentTimeMillis(),
    val updateAt: Long = System.currentTimeMillis(),
    val latestMessageTime: Long = System.currentTimeMillis(),
    val title: String = "",
    val sender: ChatRoomSender? = null,
    val selfMemberType: ChatMemberType? = ChatMemberType.Unknown,
    val selfMemberStatus: ChatMemberStatus? = ChatMemberStatus.Entered,
    val memberEmails: List<Pair<String, ChatFindMemberStatus>>? = null,
    val firstMessage: SoriMessage? = null,
    val latestMessageId: String? = null,
    val latestMessageType: ChatItemType? = null,
    val snippet: LastMessageSnippet? = null,
    val isCreated: Boolean = false,
    val roomType: ChatRoomType,
    val members: List<ChatRemoteMember>?,
    val unreadFlags: Boolean = false,
    val description: String? = null,
    val notification: ChatNotification? = null,
    val lastReadMessageId: String? = null,
    val photoDigest: String? = null,
    val favorite: Boolean = false,
    val favoriteOrder: Int = 0,
    val archive: Boolean = false,
    val status: ChatRoomStatus = ChatRoomStatus.Active
) : Distinctable<Long>, Parcelable {
    // Distinct key (chatRoomId)
    @IgnoredOnParcel
    override val distinctKey: Long = chatRoomId

    /**
     * Lists every constructor property in declaration order, without distinctKey.
     */
    override fun toString(): String {
        return "ChatRemoteRoom(primaryId=$primaryId, accessRole=$accessRole, workspaceId=$workspaceId, chatRoomId=$chatRoomId, createAt=$createAt, updateAt=$updateAt, latestMessageTime=$latestMessageTime, title=$title, sender=$sender, selfMemberType=$selfMemberType, selfMemberStatus=$selfMemberStatus, memberEmails=$memberEmails, firstMessage=$firstMessage, latestMessageId=$latestMessageId, latestMessageType=$latestMessageType, snippet=$snippet, isCreated=$isCreated, roomType=$roomType, members=$members, unreadFlags=$unreadFlags, description=$description, notification=$notification, lastReadMessageId=$lastReadMessageId, photoDigest=$photoDigest, favorite=$favorite, favoriteOrder=$favoriteOrder, archive=$archive, status=$status)"
    }

    /**
     * apply hands back the same room instance that was passed in, so the caller's entity is
     * changed in place. Fields this method does not assign keep their earlier values, and
     * memberEmails, firstMessage and isCreated are not written.
     */
    fun toEntity(accountKey: Long, accountEmail: String, room: ChatRoomEntity): ChatRoomEntity {
        return room.apply {
            this.accountKey = accountKey
            this.primaryId = this@ChatRemoteRoom.primaryId
            this.chatRoomId = this@ChatRemoteRoom.chatRoomId
            this.workspaceId = this@ChatRemoteRoom.workspaceId
            this.chatRoomUpdatedAt = this@ChatRemoteRoom.updateAt
            this.chatRoomDisplayName = this@ChatRemoteRoom.title
            this.chatRoomCreatedAt = this@ChatRemoteRoom.createAt
            // Null remote values are stored as fixed defaults: Entered here, Unknown for the
            // member type and Message for the latest message type. A room with a null
            // selfMemberStatus is saved as Entered.
            this.selfMemberStatus = this@ChatRemoteRoom.selfMemberStatus ?: ChatMemberStatus.Entered
            this.selfMemberType = this@ChatRemoteRoom.selfMemberType ?: ChatMemberType.Unknown
            this.latestMessageId = this@ChatRemoteRoom.latestMessageId
            this.unreadFlags = this@ChatRemoteRoom.unreadFlags
            this.snippet = this@ChatRemoteRoom.snippet
            this.roomType = this@ChatRemoteRoom.roomType
            this.sender = this@ChatRemoteRoom.sender
            this.latestMessageTime = this@ChatRemoteRoom.latestMessageTime
            this.latestMessageType = this@ChatRemoteRoom.latestMessageType ?: ChatItemType.Message
            // Each remote member keeps only its email, name, type and status. A null member list
            // is stored as an empty list, so this assignment never stores null.
            this.chatMembers = this@ChatRemoteRoom.members?.map { member ->
                ChatMemberOfRoom(
                    member.email,
                    member.name,
                    member.type,
                    member.status
                )
            } ?: emptyList()
            this.accessRole = this@ChatRemoteRoom.accessRole
            this.description = this@ChatRemoteRoom.description
            this.notification = this@ChatRemoteRoom.notification
            this.lastReadMessageId = this@ChatRemoteRoom.lastReadMessageId
            this.favorite = this@ChatRemoteRoom.favorite
            this.photoDigest = this@ChatRemoteRoom.photoDigest
            this.favoriteOrder = this@ChatRemoteRoom.favoriteOrder
            this.archive = this@ChatRemoteRoom.archive
            this.status = this@ChatRemoteRoom.status
            // This check comes after title was copied into chatRoomDisplayName. The name built
            // from accountEmail overwrites the title for direct-message rooms, and swapping the
            // order would let the title win.
            if (this@ChatRemoteRoom.roomType.isDirectMessage()) {
                chatRoomDisplayName = toDMName(accountEmail)
            }
        }
    }

}
