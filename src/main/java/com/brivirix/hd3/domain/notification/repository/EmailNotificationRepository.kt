/*
 * Declares per-account operations for notifications: listing a folder's conversations, checking
 * one folder or a set of folders, and obtaining a NotificationConversationManager for a folder.
 * Both folder checks are suspend functions and must run inside a coroutine, while the other two
 * are ordinary calls.
 */
package com.brivirix.hd3.domain.notification.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.notification.NotificationFolder
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.notification.NotificationConversationManager
import com.brivirix.hd3.domain.preference.AccountPreference

/**
 * This repository is only for the notification
 */
interface EmailNotificationRepository {

    fun findConversation(
        account: AccountEntity,
        folder: Folder
    ): List<Conversation>

    /**
     * Accepts a null folder and returns Unit, so its only effect is whatever the implementation
     * changes.
     */
    suspend fun checkNotificationFolder(
        account: AccountEntity,
        accountPrefs: AccountPreference,
        folder: Folder?
    )

    /**
     * Requires a non-null folder, unlike checkNotificationFolder, and always yields a manager
     * because the return type is non-nullable.
     */
    fun getOrNewConversationManager(
        account: AccountEntity,
        accountPrefs: AccountPreference,
        folder: Folder
    ): NotificationConversationManager

    /**
     * Returns the folders to notify for; when notifying per folder, only the given mailboxes are kept.
     */
    suspend fun checkNotificationFolders(
        account: AccountEntity,
        accountPrefs: AccountPreference,
        mailboxes: Set<Long>?,
        isNotifyForEachFolder: Boolean
    ): List<NotificationFolder>
}
