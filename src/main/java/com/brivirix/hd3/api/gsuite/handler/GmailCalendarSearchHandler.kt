/*
 * Runs a blocking calendar event search for one mailbox. It wraps a GmailJobSearchEvent, passes
 * itself to the job as the operation, and returns the event elements the job collected.
 */
package com.brivirix.hd3.api.gsuite.handler

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.gsuite.job.GmailJobSearchEvent
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.repository.MailboxRepository
import kotlinx.coroutines.runBlocking

class GmailCalendarSearchHandler(
    private val domainFactory: DomainFactory,
    account: AccountEntity,
    commandAlarm: CommandAlarm?
) : GmailOperation(domainFactory.context, account, commandAlarm, domainFactory) {

    private val mailboxRepository: MailboxRepository = domainFactory.mailboxRepository

    fun search(filter: String, mailboxId: Long, startMillis: Long, endMillis: Long): List<AddElement> {
        // An unknown mailbox id yields an empty list without starting a job.
        val mailbox = mailboxRepository.getMailbox(mailboxId) ?: return emptyList()
        val job = GmailJobSearchEvent(domainFactory.context, this, domainFactory, mailbox, filter, startMillis, endMillis)

        try {
            // runBlocking holds the calling thread until the job finishes, so the call is
            // synchronous for the caller.
            val status = runBlocking {
                job.run(mAccount)
            }
            // Only status 1 returns results. Any other status, or a JobCommonException, falls
            // through to an empty list, and other exceptions propagate.
            if (status == 1) {
                return job.eventItems
            }
        } catch (e: JobCommonException) {
            e.printStackTrace()
        }

        return emptyList()
    }
}
