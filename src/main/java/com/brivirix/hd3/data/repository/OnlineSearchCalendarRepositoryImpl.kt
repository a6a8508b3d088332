/*
 * Collects the events an online calendar search returns and saves them as one batch. A round
 * begins with ready, which sets up a CalendarOperations queue and the sync ids to skip; addEvent
 * then queues each event with its attendees and exceptions, and save hands the queue to the online
 * calendar repository and clears it. Calendar ids come from the search folder through that
 * repository, keyed by the account's address and account-manager type. The queue and the skip set
 * are held between calls, so each round depends on this order.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.AttendeeProxy
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.event.CalendarOperations
import com.brivirix.hd3.domain.repository.AttachmentElementValue
import com.brivirix.hd3.domain.repository.AttendeeElementValue
import com.brivirix.hd3.domain.repository.EventElementValue
import com.brivirix.hd3.domain.repository.ExceptionElementValue
import com.brivirix.hd3.domain.repository.OnlineSearchCalendarRepository
import com.brivirix.hd3.domain.repository.RecurrenceElementValue

/**
 * The events an online calendar search found on the server, kept in the search tables of the
 * account's calendar search folder (mailbox type TYPE_CALENDAR_SEARCH) through the online calendar
 * repository: [ready] begins a round, [addEvent] queues each event found, [save] stores the queue.
 * An event and an exception are [EventProxy]s, an attendee an [AttendeeProxy]; the search tables
 * keep a recurrence as the event's rule and no attachments, so there are no values for those.
 */
class OnlineSearchCalendarRepositoryImpl(private val factory: DomainFactory) : OnlineSearchCalendarRepository {
    private val repository get() = factory.onlineCalendarRepository
    /**
     * The queue of one round. It is null until ready receives an account or addEvent makes one.
     */
    private var operations: CalendarOperations? = null
    /**
     * Sync ids of events that are already stored. addEvent skips them until the next ready
     * replaces the set.
     */
    private var heldSyncIds = emptySet<String>()

    /** Begins a round for [account]; the events of [syncIds] are held already and not stored again. */
    override fun ready(account: AccountEntity?, syncIds: List<String>) {
        // A null account leaves no queue; addEvent then creates one for the account it is given.
        operations = account?.let(::CalendarOperations)
        heldSyncIds = syncIds.toSet()
    }

    override fun addEvent(
        account: AccountEntity,
        searchFolderRowId: Long,
        serverId: String,
        event: EventElementValue?,
        attendeeList: ArrayList<AttendeeElementValue>?,
        attachmentValues: ArrayList<AttachmentElementValue>?,
        exceptionList: ArrayList<ExceptionElementValue>?,
    ) {
        // A value that is not an EventEntity, null included, is skipped, and so is an event whose
        // server id is already held.
        if (event !is EventEntity || serverId in heldSyncIds) return
        val folder = factory.mailboxRepository.getMailbox(searchFolderRowId) ?: return
        val calendarId = calendarIdOf(account, folder)
        val queue = operations ?: CalendarOperations(account).also { operations = it }
        // The event gets the folder's calendar id and the server id as its sync id before it is
        // queued.
        queue.setEventSearch(event.also { it.calendarId = calendarId; it.syncId = serverId })
        attendeeList?.forEach { queue.newAttendee(it as AttendeeEntity, true) }
        // Each exception gets the same calendar, and the parent's server id as its originalSyncId,
        // so it stays tied to its event.
        exceptionList?.forEach { queue.newException((it as EventEntity).also { ex -> ex.calendarId = calendarId; ex.originalSyncId = serverId }, true) }
        // The separator ends this event's group, so the next event's attendees and exceptions are
        // not taken as this one's.
        queue.addSearchSeparator()
    }

    override fun save() {
        val queue = operations ?: return
        repository.safeBatchSearchItemsExecute(queue)
        // The queue is cleared after it runs, so a later save does not store the same events
        // again. The object and the held ids stay in place.
        queue.clear()
    }

    override fun createCalendarFolder(accountId: Long, createdMailBoxId: Long) {
        val account = factory.accountRepository.getAccount(accountId) ?: return
        factory.mailboxRepository.getMailbox(createdMailBoxId)?.let { calendarIdOf(account, it) }
    }

    override fun createEmptyEvent(): EventElementValue = EventProxy()

    override fun createEmptyAttendee(): AttendeeElementValue = AttendeeProxy()

    override fun createEmptyRecurrence(): RecurrenceElementValue? = null

    override fun createEmptyAttachment(): AttachmentElementValue? = null

    override fun createEmptyException(): ExceptionElementValue = EventProxy()

    /** The calendar of the account's search folder, -1 without one. */
    override fun getCalendarId(accountId: Long): Long {
        val account = factory.accountRepository.getAccount(accountId) ?: return -1
        val folder = factory.mailboxRepository.getMailboxByAccountIdAndType(accountId, MailboxType.TYPE_CALENDAR_SEARCH) ?: return -1
        // Both a missing account and a missing search folder return -1, so the caller cannot tell
        // them apart.
        return calendarIdOf(account, folder)
    }

    /** The server ids of the account's visible calendar folders that a search goes through: [mailBoxId]'s alone when given. */
    override fun getVisibleFolderIds(accountId: Long, mailBoxId: Long): List<String> =
        MailboxEntity.getMailboxTypes(2, false).flatMap { factory.mailboxRepository.getMailboxReference(accountId, it) }
            .filter { it.flagVisible && (mailBoxId <= 0 || it.id == mailBoxId) }.mapNotNull { it.serverId }

    private fun calendarIdOf(account: AccountEntity, folder: MailboxEntity) =
        repository.getCalendarId(account.emailAddress ?: "", account.getAccountManagerType(), folder)
}
