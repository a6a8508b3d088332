/*
 * Lists the scheduled messages waiting in the outboxes, with a status for each, sorted by send
 * time. load reads the messages from the database and replaces the whole cache in one step. The
 * query methods use the cache and load it on first use. startPolling runs load on a background
 * loop every pollingIntervalMs, and stopPolling cancels that loop. clearCache makes the next query
 * read the database again.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.MessageProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.repository.ScheduleSendRepository
import com.rework.foundation.model.schedulesend.EmailStatusCounts
import com.rework.foundation.model.schedulesend.ScheduledEmail
import com.rework.foundation.model.schedulesend.ScheduledEmailListQuery
import com.rework.foundation.model.schedulesend.ScheduledEmailListResult
import com.rework.foundation.model.schedulesend.ScheduledEmailStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The messages scheduled to be sent later (send type schedule, waiting in an outbox), kept in a
 * cache that a load or the polling refreshes. A message failed to send shows as Failed, one whose
 * time has come as Sending.
 */
class ScheduleSendRepositoryImpl(
    private val database: RendaVanDatabase,
    private val domainFactory: DomainFactory,
    private val pollingIntervalMs: Long = 60_000L
) : ScheduleSendRepository {

    /**
     * Volatile, so a list written by the polling coroutine is seen by callers on other threads.
     */
    @Volatile
    private var cache: List<ScheduledEmail>? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the scope. Blocking database reads run
     * on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var polling: Job? = null

    private fun load(): List<ScheduledEmail> {
        val now = System.currentTimeMillis()
        val emails = database.messageQueries.selectByMailboxType(-1L, MailboxType.TYPE_OUTBOX.toLong()).executeAsList()
            .map(MessageProxy::from)
            .filter { it.delaySendType == MessageEntity.DELAY_SEND_SCHEDULE_TYPE }
            .map { message ->
                val status = when {
                    // An error wins over time, so a failed message past its send time still shows
                    // as Failed.
                    message.flagError != 0 -> ScheduledEmailStatus.Failed
                    // A message due at 10:00 that is still in the outbox at 10:01 shows as
                    // Sending.
                    message.delaySendTime <= now -> ScheduledEmailStatus.Sending
                    else -> ScheduledEmailStatus.Scheduled
                }
                ScheduledEmail(message.id.toString(), message.fromAddress ?: "", message.subject, message.delaySendTime, status)
            }
            .sortedBy { it.scheduledTime }
        cache = emails
        return emails
    }

    /**
     * Reloads only when there is no cache. A stale cache is served until a load, the polling or
     * clearCache replaces it.
     */
    private suspend fun emails(): List<ScheduledEmail> = cache ?: load()

    override suspend fun loadFromManager(): List<ScheduledEmail> = load()

    override suspend fun loadFromPolling(): List<ScheduledEmail> = load()

    /**
     * A failed load gives null and leaves the old cache in place.
     */
    override suspend fun refreshData(): List<ScheduledEmail>? = runCatching { load() }.getOrNull()

    override suspend fun getEmails(accountId: Long): List<Conversation>? {
        // Ids that are not numbers are skipped. Each message is looked up again to check its
        // account. A result with no match is null, not an empty list.
        val ids = emails().mapNotNull { it.emailId.toLongOrNull() }
        val conversations = ids.mapNotNull { domainFactory.messageRepository.getMessage(it) }
            .filter { it.accountKey == accountId }
            .mapNotNull { domainFactory.conversationRepository.getSingleConversation(it.id) }
        return conversations.takeIf { it.isNotEmpty() }
    }

    override suspend fun getEmailList(query: ScheduledEmailListQuery): ScheduledEmailListResult {
        val matching = emails().filter { query.status == null || it.status == query.status }
        // Pages count from zero. With a limit of 10, page 2 holds items 20 to 29, and more pages
        // exist when over 30 items match.
        val page = matching.drop(query.page * query.limit).take(query.limit)
        return ScheduledEmailListResult(page, matching.size > (query.page + 1) * query.limit)
    }

    override suspend fun getEmail(emailId: String): ScheduledEmail? = emails().firstOrNull { it.emailId == emailId }

    override suspend fun getEmailStatusCounts(force: Boolean): EmailStatusCounts =
        EmailStatusCounts((if (force) load() else emails()).groupingBy { it.status }.eachCount())

    override suspend fun getAllEmails(): List<ScheduledEmail> = emails()

    override suspend fun getEmailsByStatus(status: ScheduledEmailStatus): List<ScheduledEmail> = emails().filter { it.status == status }

    override suspend fun getEmailsBySender(senderEmail: String): List<ScheduledEmail> =
        emails().filter { it.senderEmail.equals(senderEmail, ignoreCase = true) }

    @Synchronized
    override fun startPolling() {
        // A running loop is kept as it is, so calling this twice never starts two loops.
        if (polling?.isActive == true) return
        polling = scope.launch {
            while (isActive) {
                // A failed load is ignored and the loop carries on. The delay is also where a
                // cancel from stopPolling stops the loop.
                runCatching { load() }
                delay(pollingIntervalMs)
            }
        }
    }

    @Synchronized
    override fun stopPolling() {
        polling?.cancel()
        polling = null
    }

    override fun clearCache() {
        // The next query will load from the database again.
        cache = null
    }

    override fun isLoaded(): Boolean = cache != null

    override fun getCacheSize(): Int = cache?.size ?: 0
}
