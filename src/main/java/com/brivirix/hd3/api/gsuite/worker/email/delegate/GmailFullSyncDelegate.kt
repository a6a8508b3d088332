/*
 * Handles two full-sync chores against Gmail for one mailbox. It clears a stored page token that
 * the server rejects. It also works out which locally listed message ids no longer exist on the
 * server and pushes those deletions through a converter into the sync adapter. Both use the
 * account and mailbox held by the delegate, and the page-token reset writes to the mailbox entity
 * and to the mailbox repository.
 */
package com.brivirix.hd3.api.gsuite.worker.email.delegate

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Lists
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.worker.conveter.AbstractEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.Format
import java.io.IOException
import java.util.Locale

class GmailFullSyncDelegate(
    logger: LogTimberTree,
    gmail: Gmail,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    notifier: CommandNotifier,
    factory: DomainFactory) : GmailSyncDelegate(logger, gmail, account, mailbox, notifier, factory) {

    private val mailboxRepo = factory.mailboxRepository

    /**
     * The exception is always returned unchanged so the caller can rethrow it. If its details
     * mention an invalid page token, case-insensitively, the token is first blanked on the entity
     * and in the repository for extraType, so the next sync starts without it. Missing details
     * skip the check.
     */
    fun jsonError(e: GoogleJsonResponseException, extraType: Int): GoogleJsonResponseException {
        val message = e.details?.toPrettyString() ?: return e
        if (message.lowercase(Locale.getDefault()).contains("invalid pagetoken")) {
            mailbox.nextPageToken = ""
            mailboxRepo.updateNextPageToken(account, mailbox, extraType, "")
        }
        return e
    }

    fun performDeleteItems(converter: AbstractEasConverter<Message>, deletedItems: MutableList<String>) {
        val deleteMessages = downloadBatchMessageListInternal(deletedItems, Format.Minimal)
        val remoteExistItems = deleteMessages.messages

        val remoteDeleteItems = Lists.newArrayList<String>()
        val updateItems = Lists.newArrayList<Message>()

        // Ids are matched case-insensitively. For example, with local ids "a" and "b" and a server
        // reply containing only "A", just "b" is queued for deletion.
        for (local in deletedItems) {
            val find =
                remoteExistItems.find { local.equals(it.id, true) }
            if (find == null) {
                // delete
                remoteDeleteItems.add(local)
            }
        }

        if (remoteDeleteItems.isNotEmpty() || updateItems.isNotEmpty()) {
            logtree.logger.i(">> %s Id[%d], ServerId[%s], SyncKey[%s], Type[%d] -> DownSync [addItem:%d, updateItems:%d, deleteItems:%d] ##FullSync",
                adapter.getCollectionName(),
                mailbox.id,
                mailbox.serverId,
                mailbox.syncKey,
                mailbox.type,
                0,
                updateItems.size,
                remoteDeleteItems.size)
            // The converter gets no added items, the update list and the ids to delete. Its output
            // is parsed under the converter's serverId, and an IOException from parsing is
            // rethrown as GoogleResponseException.
            val syncElement = converter.execute(null, updateItems, remoteDeleteItems,false)
            try {
                val serverId = converter.serverId
                adapter.parse(serverId, syncElement!!)
            } catch (e: IOException) {
                e.printStackTrace()
                throw GoogleResponseException(e, "IOException : ${e.message}")
            }
        }
    }
}
