package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.store.ImapStore
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class JobImapRenameFolder(
    context: Context,
    notifier: CommandNotifier,
    val account: AccountEntity,
    val mailbox: MailboxEntity,
    val displayName: String,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val mailboxRepository = factory.mailboxRepository

    override suspend fun runInternal(account: AccountEntity): Int {
        val store = domainFactory.getOrCreateStore(account)
        if (store !is ImapStore) {
            return -2
        }
        val orgFolder = store.getFolder(mailbox.serverId)
        if (!orgFolder.exists()) {
            return 4
        }

        // Fall back to "/" when the server reports no path separator
        val pathSeparator = store.loadPathSeparator()
        val separator = if (pathSeparator != null && pathSeparator.isNotBlank()) {
            store.loadPathSeparator()
        } else {
            "/"
        }
        // Without a parent the name goes straight under the prefix; otherwise the parent path and
        // separator come first, e.g. prefix "INBOX.", parent "Work", separator "." and name "Old"
        // give "INBOX.Work.Old".
        val destServerId = if (mailbox.parentServerId.isNullOrBlank()) {
            "${store.pathPrefix}$displayName"
        } else {
            "${store.pathPrefix}${mailbox.parentServerId}$separator$displayName"
        }
        val newFolder = store.getFolder(destServerId)
        // An existing target stops the job before any rename, so that folder is left untouched.
        if (newFolder.exists()) {
            return 2
        }

        // Local records change only after the server rename succeeds; the server renames the
        // folders below too, so their ids move to the new path, e.g. "Work/Q1" to "Jobs/Q1".
        // Parent ids are refreshed last, once the new server ids are stored.
        if (orgFolder.renameFolder(destServerId)) {
            val oldPath = "${mailbox.serverId}$separator"
            mailboxRepository.getMailboxReference(account.id, false).filter { it.serverId?.startsWith(oldPath) == true }
                .forEach { mailboxRepository.updateServerId(it, "$destServerId$separator${it.serverId!!.removePrefix(oldPath)}") }
            mailboxRepository.updateDisplayName(mailbox, displayName)
            mailboxRepository.updateServerId(mailbox, destServerId)
            mailboxRepository.refreshParentServerIds(account.id)
        } else {
            return 6
        }
        return 1
    }
}
