/*
 * Creates a folder on the IMAP server and then a matching local mailbox record. runInternal builds
 * the server id from the store's path prefix, the optional parent id, the separator and the
 * display name. It stops if the folder already exists and creates it on the server before writing
 * anything locally. Results: -2 for a non-IMAP store, 2 if the folder exists, 6 if the server
 * create fails, 1 on success.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.store.ImapStore
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.utils.mime.mail.Folder

class JobImapCreateFolder(
        context: Context,
        notifier: CommandNotifier,
        private val account: AccountEntity,
        private val parentServerId: String?,
        private val displayName: String?,
        private val mailboxType: Int,
        factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val mailboxRepository = factory.mailboxRepository

    /**
     * This parameter shadows the constructor's account property, so account.id below comes from
     * the parameter.
     */
    override suspend fun runInternal(account: AccountEntity): Int {
        val store = domainFactory.getOrCreateStore(account)
        if (store !is ImapStore) {
            return -2
        }

        // fall back to "/" when the server reports no path separator
        val separator = store.loadPathSeparator().let {
            if (it.isNullOrBlank()) {
                "/"
            } else {
                store.loadPathSeparator()
            }
        }
        // With prefix "INBOX.", separator ".", parent "Work" and name "Q1" this gives
        // "INBOX.Work.Q1"; with a blank parent it gives "INBOX.Q1".
        val newServerId = if (parentServerId.isNullOrBlank()) {
            "${store.pathPrefix}$displayName"
        } else {
            "${store.pathPrefix}$parentServerId${separator}$displayName"
        }
        val newFolder = store.getFolder(newServerId)

        if (newFolder.exists()) {
            return 2
        }

        if (!newFolder.create(Folder.FolderType.HOLDS_MESSAGES)) {
            return 6
        }

        val mailbox = mailboxRepository.createEmptyMailbox()
        mailbox.accountKey = account.id
        mailbox.serverId = newServerId
        // Types below 64 are visible, so type 12 is shown and type 65 is hidden.
        mailbox.flagVisible = mailboxType < 64
        mailbox.displayName = displayName
        mailbox.syncInterval = 0
        mailbox.type = mailboxType
        // A parent id of "0" leaves parentServerId unset; any other value, null included, is
        // assigned.
        if (parentServerId != "0") {
            mailbox.parentServerId = parentServerId
        }

        mailboxRepository.createFolder(mailbox)

        return 1
    }
}
