/*
 * Parcelable argument bundle for creating or editing a chat room, carrying the title, flags,
 * sender details, notification settings and two member lists. A null chatRoomId means a new room
 * and a non-null one means an existing room, and the derived flags below are skipped when
 * parceling and recomputed from the fields.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.model.notification.ChatNotificationAttr
import com.brivirix.hd3.domain.model.notification.ChatNotificationStatus
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class CreateOrUpdateChatRoomArgs(
    val chatRoomId: Long?,
    val title: String,
    val favorite: Boolean,
    val primaryId: String,
    val soriMessage: SoriMessage? = null,
    val fromEmail: String?,
    val fromDisplayName: String?,
    var fromPhotoUrl: String?,
    val isAdminUser: Boolean,
    val requiredMembers: List<ChatRemoteMember>,
    val pendingMembers: List<ChatRemoteMember>,
    val roomType: ChatRoomType,
    val accessRole: ChatRoomAccessRole,
    val photoDigest: String? = null,
    val titleValid: Boolean = true,
    val description: String?,
    val archive: Boolean,
    val chatNotificationStatus: ChatNotificationStatus,
    val chatNotificationAttrs: List<ChatNotificationAttr>,
) : Parcelable {
    /**
     * True only for a new channel: chatRoomId null with roomType Channel gives true, and any
     * existing id gives false.
     */
    @IgnoredOnParcel
    val isNewChannel
        get() = chatRoomId == null && roomType == ChatRoomType.Channel

    @IgnoredOnParcel
    val editMode
        get() = chatRoomId != null

    /**
     * Always true, whatever the field values.
     */
    @IgnoredOnParcel
    val editable
        get() = true

    fun toChatMembers(): ChatMembers {
        return ChatMembers(requiredMembers, pendingMembers)
    }

    /**
     * Required members come first tagged Yes, then pending ones tagged Pending, so an email in
     * both lists appears twice.
     */
    fun getMembers(): List<Pair<String, ChatFindMemberStatus>> {
        val members = ArrayList<Pair<String, ChatFindMemberStatus>>()
        members.addAll(requiredMembers.map { it.email to ChatFindMemberStatus.Yes })
        members.addAll(pendingMembers.map { it.email to ChatFindMemberStatus.Pending })
        return members
    }
}
