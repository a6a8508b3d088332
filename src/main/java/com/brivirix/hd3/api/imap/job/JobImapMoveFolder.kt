/*
 * Moves or renames an IMAP folder under a new parent and rewrites the server ids stored locally
 * for it and its descendants. runInternal checks the store (-2), the source folder (4) and a
 * nonblank target that must exist locally (4). It then builds the new id and refuses one that
 * already exists (2). After a server rename (6 on failure), it updates the children, the mailbox's
 * own id and parent key, refreshes parent ids and records the move, returning 1.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.store.ImapStore
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class JobImapMoveFolder(
        context: Context,
        notifier: CommandNotifier,
        val account: AccountEntity,
        val mailbox: MailboxEntity,
        val targetServerId: String?,
        val displayName: String?,
        factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val mailboxRepository = factory.mailboxRepository

    /**
     * This parameter shadows the public account property; every account use below refers to the
     * parameter.
     */
    override suspend fun runInternal(account: AccountEntity): Int {
        val store = domainFactory.getOrCreateStore(account)
        if (store !is ImapStore) {
            return -2
        }

        val orgFolder = store.getFolder(mailbox.serverId)
        if (!orgFolder.exists()) {
            return 4
        }

        val targetMailboxInfo = if (targetServerId.isNullOrBlank()) {
            null
        } else {
            // An unknown target ends runInternal with 4 before anything on the server changes.
            mailboxRepository.findMailboxInfoByServerId(account.id, targetServerId)
                    ?: return 4
        }

        // fall back to "/" when the server reports no path separator
        val separator = store.loadPathSeparator().let {
            if (it.isNullOrBlank()) {
                "/"
            } else {
                store.loadPathSeparator()
            }
        }
        // With prefix "", separator "/", target "Archive" and name "Work" this gives
        // "Archive/Work"; with a blank target it gives "Work".
        val newServerId = if (targetServerId.isNullOrBlank()) {
            "${store.pathPrefix}$displayName"
        } else {
            "${store.pathPrefix}$targetServerId${separator}$displayName"
        }
        val newFolder = store.getFolder(newServerId)

        if (newFolder.exists()) {
            return 2
        }

        if (!orgFolder.renameFolder(newServerId)) {
            return 6
        }

        // A null server id becomes "", so the child filter then matches any id that starts with
        // the separator.
        val oldServerId = mailbox.serverId ?: ""

        // Requiring the separator after the old id keeps a sibling such as "Work2" from matching
        // "Work".
        val childFolders = mailboxRepository.getMailboxReference(account.id, false).filter { it.serverId?.startsWith("$oldServerId$separator") == true }
        // The folders below at every depth: with old id "Work", new id "Archive/Work" and child
        // "Work/Q1", the child becomes "Archive/Work/Q1".
        for (child in childFolders) {
            // The replaced occurrence is the leading prefix, because the filter guarantees each
            // child id starts with the old id.
            val newChildServerId = child.serverId?.replaceFirst(oldServerId, newServerId)
            println(" child.newServerId = $newChildServerId,child.serverId = ${child.serverId}")
            mailboxRepository.updateServerId(child, newChildServerId)
        }

        // The list of children was read with the old id before this update, so this order does not
        // affect the filter.
        mailboxRepository.updateServerId(mailbox, newServerId)
        // The first element of the target info becomes the parent key; a move to the top level
        // stores -1.
        val parentKey = targetMailboxInfo?.first ?: -1L
        mailboxRepository.updateParentKey(mailbox, parentKey)
        // Runs after all ids and parent keys are written, so the refreshed parent ids use the new
        // values.
        mailboxRepository.refreshParentServerIds(account.id)
        // Receives targetServerId as given, which is null or blank for a top-level move.
        mailboxRepository.moveMailbox(account, mailbox, targetServerId, account.syncKey)

        return 1
    }
}
