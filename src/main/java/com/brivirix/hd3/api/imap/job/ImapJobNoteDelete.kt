/*
 * Deletes messages from a folder for a mailbox whose kind is 5, and returns 2 for any other kind
 * without touching the folder. The server id of each DeleteElement becomes a message handle from
 * the folder. All handles get FLAG_LIST_DELETE in a single setFlags call, and then the folder is
 * expunged.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.utils.mime.mail.Folder
import com.brivirix.hd3.domain.utils.mime.mail.Message

class ImapJobNoteDelete(
    context: Context,
    notifier: CommandNotifier,
    private val folder: Folder,
    private val mailbox: MailboxEntity,
    private val deletes: List<DeleteElement>,
    factory: DomainFactory,
) : AbstractJob(context, notifier, factory) {

    val resultItems: List<ResponseResultItem> = arrayListOf()

    override suspend fun runInternal(account: AccountEntity): Int {
        val kind = MailboxEntity.getKindMailbox(mailbox.type)

        if (kind != 5) {
            // Only note mailboxes are handled here
            return 2
        }

        val messages = arrayListOf<Message>()

        for (deleted in deletes) {
            // Elements without a server id are skipped, so an empty list still calls setFlags with
            // an empty array and then expunge.
            val serverId = deleted.mServerId?.value() ?: continue
            val message = folder.createMessage(serverId)
            messages.add(message)
        }

        val records = messages.toTypedArray()
        folder.setFlags(records, FLAG_LIST_DELETE, true)
        // This runs after setFlags, so the flags are already set when the folder is expunged.
        folder.expunge()

        return 0
    }

}
