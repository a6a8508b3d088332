/*
 * Deletes the Gmail messages behind note items in a note mailbox with one batch call, after
 * collecting the server ids from the delete elements. Any other mailbox kind returns 2 without
 * touching the server, and a completed call returns 0.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.services.gmail.model.BatchDeleteMessagesRequest
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem

class GmailJobNoteDelete(context: Context, notifier: CommandNotifier,
                         val mailbox: MailboxEntity,
                         private val deletes: List<DeleteElement>,
                         factory: DomainFactory) : AbstractJob(context, notifier, factory) {

    val resultItems: MutableList<ResponseResultItem> = ArrayList()

    override suspend fun runInternal(account: AccountEntity): Int {
        val mailboxKind = MailboxEntity.getKindMailbox(mailbox.type)
        // Only note mailboxes are handled here
        if (mailboxKind != 5) {
            return 2
        }

        val gmail = createGmail(account)
        val serverIds = arrayListOf<String>()

        for (delete in deletes) {
            // Elements with no server id, or whose id has no value, are skipped rather than
            // failing the batch; if all are skipped, the request is still sent with an empty id
            // list.
            val serverId = delete.mServerId ?: continue
            serverIds.add(serverId.value() ?: continue)
        }

        val batchRequest = BatchDeleteMessagesRequest()
        batchRequest.ids = serverIds
        gmail.users().messages().batchDelete("me", batchRequest).execute()

        return 0
    }
}
