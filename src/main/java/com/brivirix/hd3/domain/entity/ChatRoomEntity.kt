/*
 * Describes a stored chat room as a ChatParent, with room, member and last-message state, and its
 * self-membership and access settings. serverId is taken from primaryId, and type defaults to
 * Room. The helper methods read the active-member list, room type, access role and self-member
 * fields. From these they decide whether the user must join a public channel, build the member
 * list and display name for a direct message, and derive the member attribute.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatItemType
import com.brivirix.hd3.domain.model.chat.ChatMemberLastMessageIdOfRoom
import com.brivirix.hd3.domain.model.chat.ChatMemberOfRoom
import com.brivirix.hd3.domain.model.chat.ChatMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatMemberType
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomSender
import com.brivirix.hd3.domain.model.chat.ChatRoomStatus
import com.brivirix.hd3.domain.model.chat.ChatRoomType
import com.brivirix.hd3.domain.model.chat.LastMessageSnippet
import com.brivirix.hd3.domain.model.notification.ChatNotification
import com.brivirix.hd3.domain.model.workspace.ChatMemberOfRoomAttribute

interface ChatRoomEntity : ChatParent {

    var primaryId: String

    var workspaceId: Int

    override val rawId: Long

    override var accountKey: Long

    override var chatRoomId: Long

    var chatRoomDisplayName: String?

    var chatRoomUpdatedAt: Long?

    var latestMessageTime: Long?

    var chatRoomCreatedAt: Long?

    var selfMemberType: ChatMemberType

    var selfMemberStatus: ChatMemberStatus

    val chatMemberEmails: List<String>

    val chatActiveMemberEmails: List<String>

    /**
     * Both DM helpers below read this list; they find the user by comparing each member's email
     * field with the given address.
     */
    val chatActiveMembers: List<ChatMemberOfRoom>

    var chatMembersLastReadMessageIds: List<ChatMemberLastMessageIdOfRoom>

    var chatMembers: List<ChatMemberOfRoom>

    var latestMessageId: String?

    var snippet: LastMessageSnippet?

    var sender: ChatRoomSender?

    var roomType: ChatRoomType

    var latestMessageType: ChatItemType

    var unreadFlags: Boolean

    var accessRole: ChatRoomAccessRole

    var favorite: Boolean

    var favoriteOrder: Int

    var enable: Boolean

    var description: String?

    var notification: ChatNotification?

    var lastReadMessageId: String?

    val roomAttribute: Int

    var photoDigest: String?

    var archive: Boolean

    var status: ChatRoomStatus

    val memberCount: Int

    override var metaData: ChatParentMetaData?

    override val serverId: String
        get() = primaryId

    /**
     * Default getter; it makes every room report itself as a Room parent unless an implementation
     * overrides it.
     */
    override val type: ChatItemParentType
        get() = ChatItemParentType.Room

    /**
     * True only when all three hold: the room is a Channel, it is Public, and the self status is
     * anything but Entered; for example, a public channel the user has not entered yet.
     */
    fun shouldBeJoinToPublic(): Boolean {
        return roomType == ChatRoomType.Channel && accessRole == ChatRoomAccessRole.Public &&
                selfMemberStatus != ChatMemberStatus.Entered
    }

    /**
     * The workspace email is lowercased, but member emails are compared as stored. If the only
     * active member is the user (a self-DM), that single member is returned so the list is never
     * emptied by filtering.
     */
    fun toDMMembers(workspaceEmail: String): List<ChatMemberOfRoom> {
        val members = this.chatActiveMembers
        val email = workspaceEmail.lowercase()
        return if (members.size == 1 && members[0].email == email) {
            listOf(chatActiveMembers[0])
        } else {
            chatActiveMembers.filterNot { it.email == email }
        }
    }

    /**
     * Unlike toDMMembers, accountEmail is not lowercased before comparing. With two other members
     * A and B the result is "A, B".
     */
    fun toDMName(accountEmail: String): String {
        return if (chatActiveMembers.size == 1 && chatActiveMembers[0].email == accountEmail) {
            chatActiveMembers[0].name
        } else {
            val members = chatActiveMembers.filterNot { it.email == accountEmail }
            if (members.size == 1) {
                // about 1:1, return name
                members[0].name
            } else {
                members.joinToString(", ") {
                    it.name
                }
            }
        }
    }

    /**
     * Collapses self membership to two levels: any admin type becomes Manager, and every other
     * type becomes Member. The arguments go in the order roomType, archive, accessRole, type.
     */
    fun toAttributeOfMember(): ChatMemberOfRoomAttribute {
        val roomType = this.roomType
        val accessRole = this.accessRole
        val archive = this.archive
        val type = if (this.selfMemberType.isAdmin()) {
            ChatMemberType.Manager
        } else {
            ChatMemberType.Member
        }
        return ChatMemberOfRoomAttribute(
            roomType,
            archive,
            accessRole,
            type
        )
    }
}
