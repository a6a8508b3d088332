/*
 * Deletes an IMAP folder after moving its messages to a trash folder, then removes the local
 * mailbox. runInternal checks in order: local child folders (-4), a non-IMAP store (-2), and a
 * missing source or trash folder on the server (4). It then copies the messages to trash, flags
 * them DELETED, expunges them and closes the folder. Finally it deletes the folder on the server
 * (6 on failure) and locally, returning 1.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.store.ImapStore
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.utils.mime.mail.Flag
import com.brivirix.hd3.domain.utils.mime.mail.Folder

class JobImapDeleteFolder(context: Context,
                          notifier: CommandNotifier,
                          private val account: AccountEntity,
                          private val mailbox: MailboxEntity,
                          private val trashMailbox: MailboxEntity,
                          private val displayName: String?,
                          factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val mailboxRepository = factory.mailboxRepository

    override suspend fun runInternal(account: AccountEntity): Int {

        // Checked before contacting the server, so a folder with children is never emptied or
        // deleted.
        if (mailboxRepository.hasChildFolder(mailbox)) {
            return -4
        }

        val store = domainFactory.getOrCreateStore(account)
        if (store !is ImapStore) {
            return -2
        }

        val orgFolder = store.getFolder(mailbox.serverId)
        if (!orgFolder.exists()) {
            return 4
        }

        val trashFolder = store.getFolder(trashMailbox.serverId)
        if (!trashFolder.exists()) {
            return 4
        }

        // move all mails to trash folder.
        orgFolder.open(Folder.OpenMode.READ_WRITE)
        try {
            val endDate = 86400000L
            val remoteMessages = orgFolder.getMessages(0, endDate, null)

            // move messages to trash.
            if (remoteMessages.isNotEmpty()) {
                // Copying comes before flagging and expunging, so messages are already in trash
                // when they are removed from the source.
                orgFolder.copyMessages(remoteMessages, trashFolder, null)
                orgFolder.setFlags(remoteMessages, arrayOf(Flag.DELETED), true)
                orgFolder.expunge()
            }

        } finally {
            // Runs even if copy, flag or expunge throws, so the folder is closed before
            // deleteFolder or before the error propagates.
            orgFolder.close(false)
        }

        // On failure the messages stay in trash and the local mailbox is kept.
        if (!store.deleteFolder(mailbox.serverId)) {
            return 6
        }
        mailboxRepository.deleteMailbox(account, mailbox, account.syncKey)

        return 1
    }
}
