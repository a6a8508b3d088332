/*
 * Pushes local calendar adds, changes and deletes to a CalDAV server. The base WebDavUpsyncWorker
 * asks this class for one job per element. Each job receives the single CalDavSyncer built at
 * construction, plus the meeting response info found for its event. sync stores the meeting
 * response ids it is given so that createUpdateJob and createDeleteJob can match elements against
 * them. Before any sync call that list is empty, and those jobs get null info. restoreRemoteItem
 * re-fetches one event from the server and passes it through the EAS converter into the adapter.
 */
package com.brivirix.hd3.api.imap.worker.webdav.calendar

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.api.imap.job.AbstractJobWithResult
import com.brivirix.hd3.api.imap.job.JobCalDavEventAdd
import com.brivirix.hd3.api.imap.job.JobCalDavEventDelete
import com.brivirix.hd3.api.imap.job.JobCalDavEventUpdate
import com.brivirix.hd3.api.imap.worker.converter.EventToEasConverter
import com.brivirix.hd3.api.imap.worker.webdav.WebDavUpsyncWorker
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.MeetingResponseId
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.rework.foundation.model.calcarddav.DavItem
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer
import com.rework.foundation.service.calcarddav.manager.DavResourceManager
import java.io.IOException

class CalDavUpSyncWorker(
    val context: Context,
    val notifier: CommandNotifier,
    val account: AccountEntity,
    val mailbox: MailboxEntity,
    val adapter: BaseJobSyncAdapter,
    val calendarRepository: CalendarRepository,
    val factory: DomainFactory)
    : WebDavUpsyncWorker(account, mailbox, adapter, ClassElement.CALENDAR,
    factory, LogTimberTree("CalDavUpSync", account.id)) {

    /**
     * Holds the ids from the most recent sync call and is replaced on each call. Read only by
     * findMeetingResponseId through the update and delete job factories.
     */
    private var meetingResponseIds: List<MeetingResponseId> = emptyList()

    private val davResourceManager: DavResourceManager
    private val davSyncer: CalDavSyncer

    init {
        val davCredential = account.toDavCredential(factory) ?: throw NPDebug.shouldNotBeHere()
        davResourceManager = factory.createDavResourceManager(davCredential)
        val davFolder = mailbox.toDavFolder()
        // The syncer is bound to this mailbox's folder for the worker's lifetime and is shared by
        // every job the worker creates.
        davSyncer = davResourceManager.createCalDavSyncer(davFolder, account.getSyncRangeDays())
    }

    @Throws(IOException::class)
    override suspend fun sync(
        adds: List<AddElement>?,
        changes: List<ChangeElement>?,
        deletes: List<DeleteElement>?,
        occurrenceChanges: List<ChangeElement>?,
        occurrenceDeletes: List<DeleteElement>?,
        meetingResponseIds: List<MeetingResponseId>
    ): Int {
        // Stored before delegating so the job factory methods can match update and delete elements
        // against these ids.
        this.meetingResponseIds = meetingResponseIds
        return super.sync(adds, changes, deletes, occurrenceChanges, occurrenceDeletes, meetingResponseIds)
    }

    override suspend fun restoreRemoteItem(serverId: String): Boolean {
        // Returns false when the event is unknown locally or has no sync id, since the server
        // resource cannot be addressed without one.
        val event = calendarRepository.findEvent(mailbox, serverId) ?: return false
        val syncId = event.syncId ?: return false

        if (event.syncId.isNullOrEmpty()) {
            return false
        }

        // The href is the mailbox's server id with the sync id appended. For example, folder
        // "/cal/work/" and sync id "abc.ics" give "/cal/work/abc.ics". The stored etag travels
        // with it.
        val href = mailbox.serverId + syncId
        val etag = event.etag
        val item = DavItem(href, syncId, etag = etag)

        // Any fetch failure is logged and reported as false instead of propagating to the caller.
        val items = try {
            davSyncer.fetchItems(listOf(item))
        } catch (e: Exception) {
            LogTimber.wtf(e)
            return false
        }

        // A null or empty fetch result also yields false.
        val serverItem = items?.firstOrNull() ?: return false

        val mailboxServerId = mailbox.serverId ?: throw NPDebug.shouldNotBeHere()
        val converter = EventToEasConverter(mailboxServerId, account, factory)
        // The fetched item goes through the converter as the only element of the middle list, with
        // the other lists empty. The result is cast to TopLevelElement for the adapter.
        val result = converter.execute(emptyList(), listOf(serverItem), emptyList(), false)
        try {
            // A parse IOException is logged but not rethrown, so cleanup still runs and the method
            // still returns true.
            adapter.parse(mailbox.serverId, result as TopLevelElement)
        } catch (e: IOException) {
            LogTimber.wtf(e)
        }

        adapter.cleanup(false, false, true)


        return true
    }

    override fun createUpdateJob(item: ChangeElement): AbstractJobWithResult {
        // Update and delete elements are matched by server id, while add elements below carry only
        // a client id.
        val cid = item.mServerId?.value()
        val meetingResponseInfo = findMeetingResponseId(cid, meetingResponseIds)
        return JobCalDavEventUpdate(context, notifier, factory, account, item, meetingResponseInfo, mailbox, davSyncer)
    }

    override fun createDeleteJob(item: DeleteElement): AbstractJobWithResult {
        val cid = item.mServerId?.value()
        val meetingResponseInfo = findMeetingResponseId(cid, meetingResponseIds)
        return JobCalDavEventDelete(context, notifier, factory, item, meetingResponseInfo, mailbox, davSyncer)
    }

    override fun createAddJob(item: AddElement): AbstractJobWithResult {
        val clientId = item.mClientId?.value()
        val eventId = calendarRepository.findEventIdByClientId(clientId)
        // An event id of zero or less counts as not found, so the add job gets null meeting
        // response info.
        val meetingResponseInfo = if (eventId > 0) {
            calendarRepository.getMeetingResponseInfo(eventId)
        } else {
            null
        }

        return JobCalDavEventAdd(context, notifier, factory, account, item, meetingResponseInfo, mailbox, davSyncer)
    }

    /**
     * Returns null for a null or empty id, or when no stored id has a matching syncServerId.
     * Otherwise it reads the info for the first match's event id.
     */
    private fun findMeetingResponseId(cid: String?, meetingResponseIds: List<MeetingResponseId>): MeetingResponseInfo? {
        if (cid.isNullOrEmpty()) {
            return null
        }

        val meetingResponseId = meetingResponseIds.firstOrNull { it.syncServerId == cid } ?: return null

        return calendarRepository.getMeetingResponseInfo(meetingResponseId.eventId)
    }

    override fun isValidElement(element: ApplicationDataElement?): Boolean {
        // Only elements that carry calendar data are accepted.
        return element?.mCalendar != null
    }
}
