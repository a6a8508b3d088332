/*
 * Declares folder access. Most members are suspend functions and must run inside a coroutine,
 * while the two notification-id lookups are plain functions that can be called outside one. Most
 * list and map results are nullable, so callers must treat null separately from an empty result.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.notification.NotificationFolderId
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.model.virtual.FolderView
import com.brivirix.hd3.domain.model.virtual.SystemFolder

interface FolderRepository {
    suspend fun getFolder(mailboxId: Long): Folder?

    suspend fun getFolder(accountId: Long, serverId: String): Folder?
    fun getFolderIdsForNotification(accountId: Long): List<NotificationFolderId>

    fun getFolderIdsForAllNotification(accountId: Long): List<NotificationFolderId>

    /**
     * withoutDraftAndOutbox defaults to false, and overriding implementations inherit that default
     * because Kotlin forbids them from declaring their own.
     */
    suspend fun getFolders(
        account: Account,
        withoutDraftAndOutbox: Boolean = false
    ): List<Folder>?

    suspend fun getListAllFolders(): List<Folder>?

    suspend fun getAllFolders(withoutDraftAndOutbox: Boolean = false): List<Folder>?

    suspend fun getFavoriteMailboxReference(
        accounts: List<Account>
    ): List<FolderView>?

    suspend fun createVirtualFolder(
        account: Account,
        mailboxType: Int,
        isGmail: Boolean
    ): Folder?

    suspend fun updateFolderExpand(
        mailboxId: Long,
        expand: Boolean
    )

    /**
     * Results are keyed by Int, so lookups go by that key, and the whole map may be null.
     */
    suspend fun getSystemFolders(accountId: Long): Map<Int, SystemFolder>?

    suspend fun updateSystemFolder(
        account: Account,
        folder: SystemFolder
    ): Boolean

    suspend fun updateFavoriteOrder(
        folders: List<Folder>
    )

    suspend fun updateFavoriteExpand(
        folder: Folder,
        expand: Boolean
    )

    /**
     * This takes a MailboxEntity, unlike updateFavoriteOrder and updateFavoriteExpand, which take
     * the Folder model.
     */
    suspend fun changeFavoriteOrder(
        folder: MailboxEntity,
        favorite: Boolean
    )

    suspend fun getInboxCategoryFolders(account: Account): List<Folder>?
}
