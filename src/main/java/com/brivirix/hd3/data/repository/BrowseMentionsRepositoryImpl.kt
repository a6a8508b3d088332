/*
 * Keeps an in-memory browser list of chat items that mention the signed-in account in step with
 * incoming remote items. insertOrUpdateItem turns a remote item into a TransientChatItem, looks up
 * its room, and wraps it in a TransientChatData tagged as a mention. For a comment, the comment is
 * also wrapped with a parent entry. The result then replaces, removes or is appended to the
 * browser entry with the same distinct key, and listeners are notified. insertByChatItem is not
 * supported here and always throws.
 */
package com.brivirix.hd3.data.repository

import android.content.Context

import com.brivirix.hd3.domain.browse.Browser
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.chat.ChatBrowserRepository
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.extension.emailName
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatRemoteComment
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.TransientChatData
import com.brivirix.hd3.domain.model.chat.TransientChatItem
import com.brivirix.hd3.domain.model.chat.TransientType
import com.brivirix.hd3.domain.model.eventbus.ChatNotifyType
import com.brivirix.hd3.domain.repository.ChatAppRepository
import com.brivirix.hd3.domain.repository.ChatMemberRepository
import com.rework.foundation.model.browse.BrowserMode

class BrowseMentionsRepositoryImpl(
    context: Context,
    chatAppManager: ChatAppManager,
    chatMemberRepository: ChatMemberRepository,
    private val appChangeNotifier: AppChangeNotifier
) : ChatBrowserRepository(context, chatAppManager, chatMemberRepository) {

    /**
     * Resolved from chatAppManager on first use, not at construction.
     */
    private val repository: ChatAppRepository by lazy { chatAppManager.chatRepository }

    override val browser: Browser<String, TransientChatData> =
        Browser.createMentionBrowser(chatAppManager, BrowserMode.Browser)

    override suspend fun insertOrUpdateItem(
        accountKey: Long,
        accountEmail: String,
        chatRoomId: Long,
        parentId: String,
        remoteItem: ChatRemoteItem
    ): Boolean {
        // Matches the account email without regard to case; a null mentions list falls back to -1,
        // so mentionAdded is false.
        val mentionAdded = (remoteItem.mentions
            ?.indexOfFirst { it.member.emailAddress.equals(accountEmail, true) } ?: -1) >= 0

        // Sender name and avatar come from the member lookup; when no member is found, the name is
        // derived from the sender address with emailName and the avatar is null.
        val member = chatMemberRepository.findMember(-1, remoteItem.sender)
        val item = TransientChatItem(
            remoteItem.type,
            remoteItem.clientId.orEmpty(),
            remoteItem.serverId,
            member?.name ?: "".emailName(remoteItem.sender),
            remoteItem.sender,
            member?.avatarUrl,
            remoteItem.createdTime,
            remoteItem.content,
            remoteItem.mentions,
            null,
            remoteItem.status,
            0,
            -1L
        )

        // When the room is missing, this returns false before touching the browser or sending any
        // notification.
        val room = repository.getChatRoom(chatRoomId) ?: return false
        // For a comment, the parent is a copy of the comment item with only type and serverId
        // swapped to the parent's, so it keeps the comment's sender and content; the comment goes
        // in the comments list. Any other item is its own parent with no comments.
        val (parentItem, comments) = if (remoteItem is ChatRemoteComment) {
            val parent = item.copy(
                type = remoteItem.parentType.toType(),
                serverId = remoteItem.parentId
            )
            parent to listOf(item)
        } else {
            item to emptyList()
        }

        val chatItem = TransientChatData(
            chatRoomId,
            room.chatRoomDisplayName.orEmpty(),
            room.roomType,
            room.accessRole,
            room.primaryId,
            0,
            parentItem,
            comments,
            TransientType.ChatMention
        )

        // An existing entry is kept only while it still mentions this account and is not deleted;
        // otherwise it is removed. A new entry is added only when it mentions this account and is
        // not deleted.
        val position = browser.items.indexOfFirst { it.distinctKey == chatItem.distinctKey }
        if (position >= 0) {
            if (mentionAdded && remoteItem.status != ChatItemFlags.Delete) {
                browser.replace(position, chatItem)
            } else {
                browser.removeItem(position)
            }
        } else {
            if (mentionAdded && remoteItem.status != ChatItemFlags.Delete) {
                browser.appendItem(chatItem)
            }
        }

        // Sent whenever the room exists, even if the browser list was left unchanged.
        appChangeNotifier.notifyChatItemChange(accountKey, ChatNotifyType.Mention)

        return true
    }

    override suspend fun insertByChatItem(
        accountKey: Long,
        accountEmail: String,
        chatRoomId: Long,
        chatItem: TransientChatData,
        remoteItem: ChatRemoteItem
    ) {
        // Every call throws; callers must use insertOrUpdateItem for this repository.
        throw NPDebug.shouldNotBeHere()
    }
}
