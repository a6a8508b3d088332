/*
 * Deletes a Gmail label together with its local mailbox and messages. It returns -4 before any
 * server call when the mailbox still has child folders. A 404 from the server counts as already
 * deleted, so local cleanup still runs and 1 is returned.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class GmailJobDeleteFolder(
    context: Context,
    notifier: CommandNotifier,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val mailboxRepository = factory.mailboxRepository
    private val messageRepository = factory.messageRepository

    override suspend fun runInternal(account: AccountEntity): Int {
        if (mailboxRepository.hasChildFolder(mailbox)) {
            return -4
        }
        val gmail = createGmail(account)
        val labels = gmail.users().labels()
        try {
            labels.delete("me", mailbox.serverId).execute()
        } catch (e: GoogleJsonResponseException) {
            val code = e.statusCode
            if (code == 404) {
                // ignore..
            } else {
                throw e
            }
        }

        // Local data is removed only after the server delete succeeded or reported 404; other
        // server errors throw first and leave it untouched.
        messageRepository.deleteGmailMessages(mailbox)
        mailboxRepository.deleteMailbox(account, mailbox, "")
        return 1
    }
}
