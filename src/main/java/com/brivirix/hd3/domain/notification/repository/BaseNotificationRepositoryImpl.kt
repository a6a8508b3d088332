package com.brivirix.hd3.domain.notification.repository

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.mapper.toUiMapper
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.notification.NotificationFolder
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.model.virtual.MessageOption
import com.brivirix.hd3.domain.notification.NotificationConversationManager
import com.brivirix.hd3.domain.preference.AccountPreference

class BaseNotificationRepositoryImpl(val factory: DomainFactory) : EmailNotificationRepository {

    override fun findConversation(
        account: AccountEntity,
        folder: Folder
    ): List<Conversation> {
        val cr = factory.conversationRepository
        val options = MessageOption().apply {
            useConversation = factory.preferenceRepository.organizeByThread
            seenQuery = false
            withThreadMessage = false
            // The Focused filter needs both the account's focused-only setting and a folder that
            // uses the graph focused inbox. Otherwise all messages are fetched.
            if (account.isOnlyFocusNotification() && folder.isUseGraphFocused(account)) {
                focusInboxOption = FocusedInbox.Focused
            }
        }
        return cr.getMessages(account.toUiMapper(), folder, options)
    }

    override suspend fun checkNotificationFolder(
        account: AccountEntity,
        accountPrefs: AccountPreference,
        folder: Folder?
    ) {

    }

    override fun getOrNewConversationManager(
        account: AccountEntity,
        accountPrefs: AccountPreference,
        folder: Folder
    ): NotificationConversationManager {
        // A new manager is built on every call, so conversation ids added through one instance are
        // not seen by the next. Excluded categories, mailboxes and primary types are all empty.
        return NotificationConversationManager(
            factory,
            account,
            accountPrefs,
            folder,
            emptyList(),
            emptyMap(),
            emptyList()
        )
    }

    override suspend fun checkNotificationFolders(
        account: AccountEntity,
        accountPrefs: AccountPreference,
        mailboxes: Set<Long>?,
        isNotifyForEachFolder: Boolean
    ): List<NotificationFolder> {
        val fr = factory.folderRepository
        val accountId = account.id
        // Per-folder mode uses the folders picked for notification. Otherwise the all-notification
        // list is used.
        val notifyList = if (isNotifyForEachFolder) {
            fr.getFolderIdsForNotification(accountId)
        } else {
            fr.getFolderIdsForAllNotification(accountId)
        }
        val result = mutableListOf<NotificationFolder>()
        for (notify in notifyList) {
            val id = notify.id
            // Entries with id 0 are never reported.
            if (id != 0L) {
                // Filtering applies only in per-folder mode with a non-null set; a null set keeps
                // every folder. When skipped is true, mailboxes is non-null.
                val skipped: Boolean = isNotifyForEachFolder && mailboxes != null
                if (skipped && !mailboxes!!.contains(id)) {
                    continue
                }
                val unreadCount = notify.unreadCount
                val unseenCount = notify.unseenCount
                // Ids that getFolder cannot resolve are dropped, so the result can be shorter than
                // notifyList. Counts come from the notify entry, not the folder.
                val folder = fr.getFolder(id)
                if (folder != null) {
                    result.add(
                        NotificationFolder(
                            folder,
                            unreadCount,
                            unseenCount
                        )
                    )
                }
            }
        }
        return result
    }

    companion object {
        const val LOG_TAG = "Notification"
    }
}
