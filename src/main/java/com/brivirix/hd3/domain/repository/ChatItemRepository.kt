/*
 * Declares a chat item store that is generic in T, the local item type returned by reads such as
 * getChatItems, the findChatItemBy lookups and latestChatItem. Writes take ChatRemoteItem values,
 * a ChatParent or raw ids. The two sync calls are the only suspend members, and they return a
 * nullable Boolean, so callers must handle null as a third outcome besides true and false.
 * insertPendingChatItem returns a String, and later calls such as updatePendingChatItem and
 * updateSendFailed find items by a String id rather than a raw Long id.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReaction
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl
import com.brivirix.hd3.domain.model.chat.MessageWithMentions

interface ChatItemRepository<T> {
    /**
     * Takes the whole remote item list for one parent in a room. The nullable Boolean result must
     * be checked for null before it is used as a flag.
     */
    suspend fun syncChangedItems(accountKey: Long, chatRoomId: Long, parent: ChatParent, remoteItems: List<ChatRemoteItem>): Boolean?

    suspend fun syncItems(accountKey: Long, chatRoomId: Long, parent: ChatParent, remoteItems: List<ChatRemoteItem>): Boolean?

    fun getChatItems(
        accountKey: Long,
        chatRoomId: Long,
        parent: ChatParent,
        withFiles: Boolean,
        withMember: Boolean,
        withPreview: Boolean
    ): List<T>

    fun updateChatItemFlag(chatRawId: Long, flags: ChatItemFlags): Boolean

    fun editChatItem(chatItem: T, message: String, chatFiles: List<ChatRemoteFile>)

    /**
     * Both flags default to false, so a bare raw-id lookup asks for neither files nor member data.
     * The result is nullable and must be checked.
     */
    fun findChatItemByRawId(chatRawId: Long, withFile: Boolean = false, withMember: Boolean = false): T?

    fun findChatItemByServerId(serverId: String, withFile: Boolean = false, withMember: Boolean = false): T?

    fun insertOrUpdateChatItem(accountKey: Long, chatRoomId: Long, chatItem: ChatRemoteItem)

    fun updateChatItem(chatRoomId: Long, chatItem: ChatRemoteItem)

    fun deleteChatItem(chatItem: ChatRemoteItem)

    /**
     * Both chatItem and replyChatItem may be null. Unlike insertPendingChatItem, this takes no
     * preview URL and returns nothing.
     */
    fun insertOrUpdateDraftChatItem(
        chatItem: T?,
        clientId: String,
        chatParent: ChatParent,
        sender: String,
        message: MessageWithMentions,
        chatFiles: List<ChatRemoteFile>,
        replyChatItem: ChatItemEntity?)

    /**
     * previewUrl and replyChatItem may be null. The returned String is what callers hold on to for
     * later String-keyed updates.
     */
    fun insertPendingChatItem(
        chatParent: ChatParent,
        sender: String,
        message: MessageWithMentions,
        previewUrl: LinkPreviewUrl?,
        chatFiles: List<ChatRemoteFile>,
        replyChatItem: ChatItemEntity?): String

    fun updatePendingChatItem(clientMessageId: String, chatItem: ChatRemoteItem)

    fun findChatRoomIdByChatParent(parentId: String, parentType: ChatItemParentType): Long?

    fun getChatParentOfComment(chatRoomId: Long, parentType: ChatItemParentType, parentId: String): ChatParent?

    fun updateChatParentOfCommentMetaData(commandParentRawId: Long, parentType: ChatItemParentType, metaData: ChatParentMetaData)

    fun updateSendFailed(clientId: String)

    /**
     * Overloads deleteChatItem: this one takes a raw Long id, and the earlier one takes a
     * ChatRemoteItem.
     */
    fun deleteChatItem(chatItemRawId: Long)

    /**
     * The String lookup is scoped to one chat room, unlike findChatItemByServerId.
     */
    fun findChatItemByClientId(chatRoomId: Long, clientId: String): T?

    fun updateReactions(chatItemRawId: Long, reactions: List<ChatReaction>)

    fun latestChatItem(chatRoomId: Long): T?

    fun clearDeleteChatMessage()

    fun deleteDraftChatItem(chatParent: ChatParent)

    fun clearPendingItem()
}
