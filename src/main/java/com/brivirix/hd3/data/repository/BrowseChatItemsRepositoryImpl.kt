/*
 * Keeps the in-memory list of a Browser in step with chat changes, without writing a database. A
 * remote item is turned into a TransientChatData through the chat manager and matched to the
 * listed items by distinctKey, then appended, replaced or removed in place. Only the browser's
 * item list is shared state; the account and parent arguments play no part in the result.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import com.brivirix.hd3.data.manager.chat.ChatAppManagerImpl
import com.brivirix.hd3.domain.browse.Browser
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.chat.ChatBrowserRepository
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.TransientChatData
import com.brivirix.hd3.domain.repository.ChatMemberRepository

/** Chat items that [browser] lists (comments, or search results), kept as they change. */
internal class BrowseChatItemsRepositoryImpl(
    context: Context,
    chatAppManager: ChatAppManager,
    chatMemberRepository: ChatMemberRepository,
    override val browser: Browser<String, TransientChatData>,
) : ChatBrowserRepository(context, chatAppManager, chatMemberRepository) {

    /** Replaces the listed item [remoteItem] stands for, or drops it once it is deleted; false when its room is unknown. */
    override suspend fun insertOrUpdateItem(accountKey: Long, accountEmail: String, chatRoomId: Long, parentId: String, remoteItem: ChatRemoteItem): Boolean {
        // The manager must be a ChatAppManagerImpl or the cast throws; a null transient item
        // returns false with the list untouched.
        val item = (chatAppManager as ChatAppManagerImpl).transient(chatRoomId, remoteItem) ?: return false
        // -1 when no listed item has the same distinctKey.
        val position = browser.items.indexOfFirst { it.distinctKey == item.distinctKey }
        when {
            // Example: not listed and not deleted is appended; listed and deleted is removed at
            // its position; listed otherwise is replaced; not listed and deleted changes nothing.
            position < 0 -> if (remoteItem.status != ChatItemFlags.Delete) browser.appendItem(item)
            remoteItem.status == ChatItemFlags.Delete -> browser.removeItem(position)
            else -> browser.replace(position, item)
        }
        return true
    }

    override suspend fun insertByChatItem(accountKey: Long, accountEmail: String, chatRoomId: Long, chatItem: TransientChatData, remoteItem: ChatRemoteItem) {
        // Appended only when no item with the same distinctKey is listed, so a repeat is ignored
        // and an existing item is never replaced here.
        if (browser.items.none { it.distinctKey == chatItem.distinctKey }) browser.appendItem(chatItem)
    }
}
