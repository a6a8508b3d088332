/*
 * Decides whether an account's Gmail data needs a sync by comparing the history id stored on one
 * mailbox with the current id the server reports. It runs GmailJobGetHistoryId synchronously
 * through runBlocking, so callers block until the network call finishes.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.ops.FetchStatusOperation
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.job.GmailJobGetHistoryId
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.repository.MailboxRepository

import kotlinx.coroutines.runBlocking

class GmailFetchStatusOperation(
        private val context: Context,
        private val account: AccountEntity,
        private val commandAlarm: CommandAlarm,
        private val factory: DomainFactory
) : FetchStatusOperation {
    private val mailboxRepository: MailboxRepository = factory.mailboxRepository

    override fun checkNeedToSynchronize(): List<MailboxEntity> {
        // Looks up the account's mailbox of type 27; if there is none, nothing is reported.
        val allMailbox = mailboxRepository.getMailboxByAccountIdAndType(account.id, 27) ?: return emptyList()

        val historyId = allMailbox.syncKey
        // A missing or empty stored id means there is no baseline to compare, so the mailbox is
        // always reported.
        if (historyId.isNullOrEmpty()) {
            return listOf(allMailbox)
        }

        val job = GmailJobGetHistoryId(context, CommandNotifier.NoNotifier, factory, historyId.toLong())
        try {
            runBlocking { job.run(account) }
            // The mailbox is reported only when the server returned a positive id that differs
            // from the stored one, for example stored 500 and returned 512.
            if (job.resultHistoryId > 0 && historyId.toLong() != job.resultHistoryId) {
                return listOf(allMailbox)
            }
        } catch (ete: Exception) {
            // Failures in the job are logged and treated as no change, so the method returns an
            // empty list.
            LogTimber.wtf(ete)
        }
        return emptyList()
    }
}
