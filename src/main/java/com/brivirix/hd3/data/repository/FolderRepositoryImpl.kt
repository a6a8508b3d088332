/*
 * Builds the folder lists that screens and notifications use from the mailbox repository the
 * factory supplies, and turns each MailboxEntity into a Folder through toUiMapper with the
 * factory's string manager. Mail folders come from mailFolders, which keeps mailboxes of kind 1
 * and can drop drafts and the outbox. The notification lists pass each folder's unread count twice
 * to NotificationFolderId. Writes such as expand, favorite order and system-folder changes go
 * straight to the mailbox repository.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.mapper.toUiMapper
import com.brivirix.hd3.domain.model.notification.NotificationFolderId
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.model.virtual.FolderView
import com.brivirix.hd3.domain.model.virtual.SystemFolder
import com.brivirix.hd3.domain.repository.FolderRepository

/**
 * The folder lists the screens show: the accounts' mailboxes as [Folder]s, named by the string
 * manager.
 */
class FolderRepositoryImpl(private val factory: DomainFactory) : FolderRepository {

    /**
     * This is a getter, so every use asks the factory again instead of keeping the first
     * repository it returned.
     */
    private val mailboxRepository get() = factory.mailboxRepository

    /**
     * This is suspending, so every method here that maps mailboxes to folders has to be suspend as
     * well.
     */
    private suspend fun MailboxEntity.toFolder(): Folder = toUiMapper(factory.stringManager)

    /**
     * getMailboxReference with false returns every mailbox of the account, syncable or not. The
     * filter keeps kind 1 and drops drafts and outbox only when withoutDraftAndOutbox is true. For
     * example, a drafts folder stays in the list when the flag is false.
     */
    private fun mailFolders(accountId: Long, withoutDraftAndOutbox: Boolean): List<MailboxEntity> =
        mailboxRepository.getMailboxReference(accountId, false).filter {
            MailboxEntity.getKindMailbox(it.type) == 1 &&
                !(withoutDraftAndOutbox && (it.type == MailboxType.TYPE_DRAFTS || it.type == MailboxType.TYPE_OUTBOX))
        }

    /**
     * Null when no mailbox has this id.
     */
    override suspend fun getFolder(mailboxId: Long): Folder? = mailboxRepository.getMailbox(mailboxId)?.toFolder()

    /**
     * The server id is matched only within the given account.
     */
    override suspend fun getFolder(accountId: Long, serverId: String): Folder? =
        mailboxRepository.findMailbox(accountId, serverId)?.toFolder()

    /** The account's inboxes, whose new mail is told. */
    override fun getFolderIdsForNotification(accountId: Long): List<NotificationFolderId> =
        mailboxRepository.getMailboxesByAccountIdAndType(accountId, MailboxType.TYPE_INBOX)
            .map { NotificationFolderId(it.id, it.unreadCount, it.unreadCount) }

    /** Every mail folder of the account that receives mail (not drafts, outbox, sent, trash or junk). */
    override fun getFolderIdsForAllNotification(accountId: Long): List<NotificationFolderId> =
        mailFolders(accountId, true).filter { it.type !in NOT_NOTIFIED }
            .map { NotificationFolderId(it.id, it.unreadCount, it.unreadCount) }

    /**
     * Only account.id is read. The list is never null even though the type allows it: an account
     * without mail folders gives an empty list.
     */
    override suspend fun getFolders(account: Account, withoutDraftAndOutbox: Boolean): List<Folder>? =
        mailFolders(account.id, withoutDraftAndOutbox).map { it.toFolder() }

    /**
     * Every mailbox of every account, of any kind. getAllFolders, below, keeps mail folders only.
     */
    override suspend fun getListAllFolders(): List<Folder>? = mailboxRepository.getAllMailboxReference().map { it.toFolder() }

    /**
     * Account ids are walked in the order getAccountIds returns them, and each account's mail
     * folders are appended, so the result is grouped by account.
     */
    override suspend fun getAllFolders(withoutDraftAndOutbox: Boolean): List<Folder>? =
        factory.accountRepository.getAccountIds().flatMap { mailFolders(it, withoutDraftAndOutbox) }.map { it.toFolder() }

    /**
     * Each favorite is wrapped with its own account and a 0 third argument. Accounts without
     * favorites add nothing, and an empty account list gives an empty result.
     */
    override suspend fun getFavoriteMailboxReference(accounts: List<Account>): List<FolderView>? = accounts.flatMap { account ->
        mailboxRepository.getFavoriteMailboxReference(account.id).map { FolderView(account, it.toFolder(), 0) }
    }

    /** A folder that gathers the account's mail of a kind (starred, unread ...), under its virtual id. */
    override suspend fun createVirtualFolder(account: Account, mailboxType: Int, isGmail: Boolean): Folder? = Folder(
        id = AccountEntity.getVirtualMailboxId(account.id, mailboxType),
        fullDisplayName = factory.stringManager.getFolderDisplayName(MailboxType.toFolderType(mailboxType), 0, ""),
        type = MailboxType.toFolderType(mailboxType),
        accountId = account.id,
    )

    override suspend fun updateFolderExpand(mailboxId: Long, expand: Boolean) {
        mailboxRepository.updateFolderExpand(mailboxId, expand)
    }

    /** The account's system folders by mailbox type; a type it lacks has id -1. */
    override suspend fun getSystemFolders(accountId: Long): Map<Int, SystemFolder>? = SYSTEM_TYPES.associateWith {
        // getMailboxByAccountIdAndType returns null for a type the account lacks.
        // SystemFolder.create then receives null together with the type. associateWith keeps the
        // keys in SYSTEM_TYPES order.
        SystemFolder.create(factory.stringManager, mailboxRepository.getMailboxByAccountIdAndType(accountId, it), it)
    }

    /** Makes the folder the account's system folder of its type; false when there is no such folder. */
    override suspend fun updateSystemFolder(account: Account, folder: SystemFolder): Boolean {
        // A folder id that belongs to another account counts as missing, so one account's call
        // cannot retype another account's mailbox.
        val mailbox = mailboxRepository.getMailbox(folder.id)?.takeIf { it.accountKey == account.id } ?: return false
        // folder.type is the type written to the mailbox. The mailbox repository receives the
        // account id as well.
        mailboxRepository.changeMailboxType(account.id, mailbox.id, folder.type)
        return true
    }

    override suspend fun updateFavoriteOrder(folders: List<Folder>) {
        // A folder's position in the list becomes its favoriteOrder, so the first folder gets 0
        // and the third gets 2. Ids without a stored mailbox are skipped but still use up their
        // index, so the stored orders can have gaps.
        folders.forEachIndexed { order, folder ->
            mailboxRepository.getMailbox(folder.id)?.let {
                it.favoriteOrder = order
                mailboxRepository.update(it)
            }
        }
    }

    override suspend fun updateFavoriteExpand(folder: Folder, expand: Boolean) {
        mailboxRepository.updateFolderExpand(folder.id, expand)
    }

    /**
     * The flag goes to updateFavorite, which marks or unmarks the mailbox. No order value is
     * written here.
     */
    override suspend fun changeFavoriteOrder(folder: MailboxEntity, favorite: Boolean) {
        mailboxRepository.updateFavorite(folder, favorite)
    }

    /**
     * The types come from MailboxType.inboxCategoryTypes, so a category type added there shows up
     * here without a change in this class.
     */
    override suspend fun getInboxCategoryFolders(account: Account): List<Folder>? =
        mailboxRepository.getMailboxesByAccountIdAndTypes(account.id, MailboxType.inboxCategoryTypes).map { it.toFolder() }

    private companion object {
        /**
         * This list also sets the key order of the map that getSystemFolders returns.
         */
        val SYSTEM_TYPES = listOf(
            MailboxType.TYPE_INBOX, MailboxType.TYPE_DRAFTS, MailboxType.TYPE_OUTBOX, MailboxType.TYPE_SENT,
            MailboxType.TYPE_TRASH, MailboxType.TYPE_JUNK, MailboxType.TYPE_ARCHIVE
        )
        /**
         * getFolderIdsForAllNotification removes these types after mailFolders(…, true) has
         * already removed drafts and the outbox.
         */
        val NOT_NOTIFIED = setOf(MailboxType.TYPE_SENT, MailboxType.TYPE_TRASH, MailboxType.TYPE_JUNK)
    }
}
