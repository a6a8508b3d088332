/*
 * Creates a Gmail label for a new folder and mirrors it as a local mailbox. The label name nests
 * under the parent mailbox's display name when that parent is found locally. A 409 conflict
 * returns 2 before anything is saved. Otherwise the new mailbox is stored with parent and short
 * name taken from a tree rebuilt from the existing mailbox references plus the new one, its
 * category indexes are created, and 1 is returned.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.gmail.model.Label
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.extension.createExtraGSuite
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.UnstructuredItem
import com.brivirix.hd3.domain.manager.UnstructuredToTree

class GmailJobCreateFolder(
    context: Context,
    notifier: CommandNotifier,
    private val account: AccountEntity,
    private val parentServerId: String?,
    private val displayName: String?,
    private val mailboxType: Int,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val mailboxRepository = factory.mailboxRepository
    private val categoryRepository = factory.categoryRepository

    override suspend fun runInternal(account: AccountEntity): Int {
        var label: Label
        // Example: parent display name "Work" and displayName "Reports" give "Work/Reports"; a
        // parent server id not found locally falls back to the bare displayName.
        val labelName = if (parentServerId.isNullOrBlank()) {
            displayName
        } else {
            val parentServerMailbox = mailboxRepository.getAccountIdAndServerId(account.id, parentServerId)
            if (parentServerMailbox != null) {
                parentServerMailbox.displayName + "/" + displayName
            } else {
                displayName
            }
        }
        label = Label()
        label.name = labelName
        label.labelListVisibility = "labelShow"
        label.messageListVisibility = "show"
        val gmail = createGmail(account)
        val labels = gmail.users().labels()
        val result = try {
            labels.create("me", label).execute()
        } catch (e: GoogleJsonResponseException) {
            val code = e.statusCode
            // Any status other than 409 is rethrown, so no local mailbox is created when the label
            // creation fails.
            if (code == 409) {
                return 2
            } else {
                throw e
            }
        }
        // save a local database.
        val m = mailboxRepository.createEmptyMailbox()
        m.accountKey = account.id
        m.serverId = result.id
        m.flagVisible = m.type < 64
        m.displayName = labelName
        m.syncInterval = 0
        m.flags2 = 512
        m.extraGSuite = result.createExtraGSuite()
        m.type = mailboxType

        // "0" marks a top-level folder, so a blank or "0" parent id stores the full label name as
        // the short name.
        if (parentServerId.isNullOrBlank() || parentServerId == "0") {
            m.parentServerId = "0"
            m.shortDisplayName = labelName
        } else if (parentServerId != "0") {
            val mailboxReferences = mailboxRepository.getMailboxReference(account.id, false)
            val currentMailboxes = mailboxReferences.toMutableList()
            // The unsaved new mailbox is added so the tree, keyed by server id, can hold an entry
            // for it.
            currentMailboxes.add(m)

            val tree = UnstructuredToTree(currentMailboxes.map {
                UnstructuredItem(it.displayName ?: "", it.serverId ?: "")
            }).toTree()

            val structureItem = tree[m.serverId]
            if (structureItem != null) {
                m.parentServerId = structureItem.parentServerId
                m.shortDisplayName = structureItem.displayName
            } else {
                m.parentServerId = "0"
                m.shortDisplayName = labelName
            }
        }

        mailboxRepository.createFolder(m)

        // category
        categoryRepository.createCategoryIndexesStrFromGmail(account.id, listOf(m), false)
        return 1
    }
}
