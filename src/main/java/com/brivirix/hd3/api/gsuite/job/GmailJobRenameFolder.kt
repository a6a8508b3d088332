/*
 * Renames a Gmail label, rewrites the names of its child labels to match, and then mirrors the new
 * names into the local mailbox and category tables. The new full name is built from the parent's
 * display name, and the label is patched on the server. Each child is then patched and stored in
 * turn, and a failure on one child is logged without stopping the rest. A 409 from the server
 * yields 2, other server errors propagate, and success yields 1.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.gmail.model.Label
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.MailboxRepository

class GmailJobRenameFolder(context: Context, notifier: CommandNotifier,
                           val account: AccountEntity,
                           val mailbox: MailboxEntity,
                           val displayName: String,
                           factory: DomainFactory) : AbstractJob(context, notifier, factory) {

    private val mailboxRepository: MailboxRepository = factory.mailboxRepository
    private val categoryRepository: CategoryRepository = factory.categoryRepository

    override suspend fun runInternal(account: AccountEntity): Int {
        var newDisplayName = displayName

        val parentServerId = mailbox.parentServerId
        // For a parent "Work" and a new name "Q2", the label becomes "Work/Q2"; if no parent is
        // found, the bare name is used.
        if (!parentServerId.isNullOrBlank()) {
            val parent = mailboxRepository.getAccountIdAndServerId(account.id, parentServerId)
            if (parent != null) {
                newDisplayName = parent.displayName + "/" + displayName
            }
        }

        val label = Label()
        label.name = newDisplayName
        val gmail = createGmail(account)
        val labels = gmail.users().labels()

        try {
            labels.patch("me", mailbox.serverId, label).execute()

            val children = mailboxRepository.getChildFolders(mailbox)

            for (oldChild in children) {
                try {
                    val childDisplayName = oldChild.displayName ?: continue
                    val parentDisplayName = mailbox.displayName ?: continue
                    // Only the first, case-sensitive match of the old mailbox name is replaced:
                    // with old name "Work/Q1" and new name "Work/Q2", child "Work/Q1/Reports"
                    // becomes "Work/Q2/Reports".
                    val newDisplayNameName = childDisplayName.replaceFirst(parentDisplayName, newDisplayName, false)
                    println(" new.displayName = $newDisplayNameName, old.displayName = ${oldChild.displayName}")
                    val newChild = Label()
                    newChild.name = newDisplayNameName
                    labels.patch("me", oldChild.serverId, newChild).execute()
                    mailboxRepository.updateDisplayName(oldChild, newDisplayNameName)
                    categoryRepository.updateCategoryDisplayName(oldChild, newDisplayNameName)
                } catch (e: Exception) {
                    LogTimber.wtf(e, "Rename failed (${oldChild.displayName})")
                }
            }
            mailboxRepository.updateShortDisplayName(mailbox, newDisplayName, displayName)
            categoryRepository.updateCategoryDisplayName(mailbox, newDisplayName)
            // Called only after the mailbox and every child that succeeded have been renamed
            // locally.
            mailboxRepository.refreshParentServerIds(account.id)
        } catch (e: GoogleJsonResponseException) {
            // 409: a label with this name already exists
            return if (e.statusCode == 409) 2 else throw e
        }

        return 1
    }
}
