/*
 * Downloads one page of Google Calendar events for a mailbox, sorts them against the locally
 * stored events into deletions, unchanged, updates and additions, and passes the converted result
 * to the sync adapter. sync() is the entry point: it may skip holiday calendars touched within the
 * last 24 hours, runs performOneSync, and stores the returned MoreAvailable on the adapter so the
 * next call resumes from its page token. performOneSync builds the list request from saved page
 * and sync tokens, then persists the new tokens and an access level mapped from the response.
 * performLoopInternal does the sorting through the find helpers and hands the batch to the
 * converter and adapter.
 */
package com.brivirix.hd3.api.gsuite.worker.calendar

import android.text.TextUtils
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Lists
import com.google.api.services.calendar.Calendar
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventReminder
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement
import com.brivirix.hd3.api.gsuite.exception.GmailFolderReloadException
import com.brivirix.hd3.api.gsuite.exception.GoogleInvalidSyncKey
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.EventToEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.EventColorEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.exception.SyncRangeChangeException
import com.brivirix.hd3.domain.model.LocalEvent
import com.brivirix.hd3.domain.model.MoreAvailable
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import java.io.IOException
import java.util.concurrent.TimeUnit
import so.rework.app.desktop.BuildConfig

class GoogleCalendarDownSyncWorker(
    private val calendar: Calendar,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val windowSize: Int,
    private val factory: DomainFactory
) : DownSyncWorker(LogTimberTree("GoogleSync", account.id)) {

    private val calendarRepo: CalendarRepository = factory.calendarRepository
    private val mailboxRepo: MailboxRepository = factory.mailboxRepository
    /**
     * Loaded once at construction and reused by every converter this worker creates.
     */
    private val colors: Map<Int, EventColorEntity> = calendarRepo.getEventColors(account)

    @Throws(
        IOException::class,
        GoogleResponseException::class,
        GmailFolderReloadException::class,
        GoogleInvalidSyncKey::class,
        SyncRangeChangeException::class
    )
    override suspend fun sync(): Int? {
        // A skipped run returns before adapter.moreAvailable is touched, so any pending page state
        // stays as it was.
        if (isKoreanHolidayCalendar(mailbox.serverId) && hasAlreadySyncedToday()) {
            logTree.logger.i("Skipping Korean holiday calendar sync - already synced today. ServerId: %s", mailbox.serverId)
            return 0
        }

        try {
            val moreAvailable = performOneSync()
            // Assigned even when null, so a finished sync clears the adapter's page token and the
            // next run falls back to mailbox.nextPageToken.
            adapter.moreAvailable = moreAvailable

            // 한국 공휴일 캘린더의 경우 동기화 완료 시간 업데이트
            if (isKoreanHolidayCalendar(mailbox.serverId)) {
                // Reached only when performOneSync returned normally, so a failed run leaves the
                // old time and the next call retries instead of skipping.
                mailboxRepo.updateLastTouchedTime(mailbox)
            }
        } catch (e: GoogleJsonResponseException) {
            e.printStackTrace()
            // Only status 410 becomes GoogleInvalidSyncKey; every other JSON error is rethrown
            // unchanged.
            if (e.statusCode == 410) {
                // Invalid Sync Key
                throw GoogleInvalidSyncKey(e)
            } else {
                throw e
            }
        }

        // Continuation state travels through adapter.moreAvailable, not through this return value.
        return 0
    }

    /**
     * 한국 공휴일 캘린더인지 확인
     */
    private fun isKoreanHolidayCalendar(serverId: String?): Boolean {
        // Substring match on the server id; a null id counts as not a holiday calendar.
        return serverId?.contains("holiday@group") ?: false
    }

    /**
     * 마지막 동기화 후 24시간이 지나지 않았는지 확인
     */
    private fun hasAlreadySyncedToday(): Boolean {
        val lastSyncTime = mailbox.lastTouchedTime
        // Zero or negative means no recorded sync.
        if (lastSyncTime <= 0) {
            // 한번도 동기화하지 않았으면 동기화 진행
            return false
        }

        // 현재 시간과 마지막 동기화 시간의 차이를 계산
        val oneDayInMillis = TimeUnit.DAYS.toMillis(1)
        // Example: a sync 23 hours ago gives 82,800,000 ms, below 86,400,000, so the calendar is
        // skipped.
        val timeSinceLastSync = System.currentTimeMillis() - lastSyncTime

        // 24시간(하루)이 지나지 않았으면 true 반환
        // 즉, 마지막 동기화 시간이 현재 시간보다 24시간 이내라면 이미 동기화한 것으로 간주
        return timeSinceLastSync < oneDayInMillis
    }

    // Returns non-null when more pages are available.
    @Throws(IOException::class, GoogleResponseException::class, SyncRangeChangeException::class)
    private fun performOneSync(): MoreAvailable? {
        var isMore = false
        var nextPageToken = mailbox.nextPageToken
        // Read before the request so each downloaded event can be matched to its local copy by
        // sync id and etag.
        val localEvents = calendarRepo.findLocalEvents(mailbox.id)
        logTree.logger.i(
            "Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]",
            adapter.collectionName,
            mailbox.id,
            mailbox.serverId,
            mailbox.syncKey,
            mailbox.type
        )

        // A server id that CalendarId.create cannot parse ends the sync with the exception from
        // NPDebug.shouldNotBeHere().
        val calendarId = CalendarId.create(mailbox.serverId) ?: throw NPDebug.shouldNotBeHere()
        val request = calendar
            .events()
            .list(calendarId.id)

        val moreAvailable = adapter.moreAvailable
        // The adapter's in-progress token wins over the mailbox's saved page token.
        if (moreAvailable != null && moreAvailable.pageToken != null) {
            // We are in the middle of syncing
            request.pageToken = moreAvailable.pageToken
        } else if (!TextUtils.isEmpty(nextPageToken)) {
            // Start sync using a SavePoint
            request.pageToken = nextPageToken
        }

        // Deleted events must be included so findDeleteItems can see cancelled ones.
        request.showDeleted = true
        // Caps the page at 250 events; the rest arrive on later calls through nextPageToken.
        request.maxResults = 250

        if (!MailboxEntity.isInitializeSyncKey(mailbox.syncKey)) {
            // if sync key is the empty string, return all full list of objects.
            // you will get a 410 error if use a older sync token.
            request.syncToken = mailbox.syncKey
        }

        val response = request.execute()
        val timeZone: String?
        val defaultReminders: MutableList<EventReminder>?
        val syncKey: String?
        val accessRole: String?

        val events: MutableList<Event>

        val items = response.items
        // A fresh mutable list is used because performLoopInternal removes elements from it.
        if (items == null || items.isEmpty()) {
            events = Lists.newArrayList()
        } else {
            events = items
        }

        accessRole = response.accessRole
        nextPageToken = response.nextPageToken
        timeZone = response.timeZone
        defaultReminders = response.defaultReminders

        // The page is converted and parsed before its token is saved, so a failure here leaves the
        // previous token stored and the same page is requested again.
        performLoopInternal(timeZone!!, defaultReminders!!, localEvents, events)
        // Saved even when null, which clears the save point after the last page.
        mailboxRepo.updateNextPageToken(account, mailbox, -1, nextPageToken)

        if (!TextUtils.isEmpty(nextPageToken)) {
            isMore = true
        }

        syncKey = response.nextSyncToken
        // Google sends nextSyncToken only on the last page of a listing, so the sync key changes
        // only once all pages are done.
        if (syncKey != null) {
            mailbox.syncKey = syncKey
            mailboxRepo.updateSyncKey(mailbox, mailbox.syncKey, true)
        }

        val oldAccessLevel = calendarRepo.getCalendarAccessLevel(mailbox)
        // Stays 700 when accessRole is missing or not one of the listed roles; for example
        // "reader" maps to 200.
        var newAccessLevel = 700

        if (accessRole != null) {
            if (accessRole.equals("none", ignoreCase = true)) {
                newAccessLevel = 0
            } else if (accessRole.equals("freeBusyReader", ignoreCase = true)) {
                newAccessLevel = 100
            } else if (accessRole.equals("reader", ignoreCase = true)) {
                newAccessLevel = 200
            } else if (accessRole.equals("writer", ignoreCase = true)) {
                newAccessLevel = 600
            } else if (accessRole.equals("owner", ignoreCase = true)) {
                newAccessLevel = 700
            }
        }

        // The permission is written only when the mapped level differs from the stored one.
        if (oldAccessLevel != newAccessLevel) {
            calendarRepo.updateCalendarPermission(account, mailbox, newAccessLevel)
        }

        logTree.logger.i(
            "Sync has finished. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d], More[%b]",
            adapter.collectionName,
            mailbox.id,
            mailbox.serverId,
            mailbox.syncKey,
            mailbox.type,
            isMore
        )

        // The returned token is placed on the adapter by sync() and picked up by the next
        // performOneSync.
        if (isMore) {
            return MoreAvailable(true, nextPageToken, 0)
        }
        return null
    }

    @Throws(GoogleResponseException::class)
    private fun performLoopInternal(
        timeZone: String,
        defaultReminders: List<EventReminder>,
        localEvents: List<LocalEvent>,
        events: MutableList<Event>
    ) {
        // Order matters: cancelled events are taken out first so they are not also sent as
        // updates, and unchanged events are removed before update matching. What remains after the
        // three passes has no local match and is added.
        val deleteItems = findDeleteItems(events)
        events.removeAll(deleteItems)

        val notChangeItems = findNotChangeItems(events, localEvents)
        events.removeAll(notChangeItems)

        val updateItems = findUpdateItems(events, localEvents)
        events.removeAll(updateItems)

        val addItems = Lists.newArrayList(events)

        val converter = EventToEasConverter(
            timeZone,
            defaultReminders,
            colors,
            factory,
            mailbox.serverId
        )
        val response = converter.execute(
            addItems,
            updateItems,
            toStringList(deleteItems),
            false
        )

        if (BuildConfig.DEBUG) {
            LogTimber.protocolLog(3, response)
        }

        try {
            // The converter's response is forced non-null and cast; parse failures are wrapped as
            // GoogleResponseException.
            adapter.parse(mailbox.serverId, response!! as TopLevelElement)
        } catch (e: IOException) {
            e.printStackTrace()
            throw GoogleResponseException(e, "IOException : " + e.message)
        }

        adapter.cleanup(false, false, true)
        mailboxRepo.updateSyncStatus(mailbox, 64)
    }

    private fun findNotChangeItems(events: List<Event>, localEvents: List<LocalEvent>): List<Event> {
        val notChanges = Lists.newArrayList<Event>()
        for (event in events) {
            for (localEvent in localEvents) {
                val (_, syncId, etag) = localEvent
                // Only the first local event with the same sync id is checked; the break stops the
                // search even when the etags differ, leaving that event for findUpdateItems.
                if (TextUtils.equals(syncId, event.id)) {
                    // local event data
                    if (TextUtils.equals(etag, event.etag)) {
                        notChanges.add(event)
                    }
                    break
                }
            }
        }

        return notChanges
    }

    private fun toStringList(deleteItems: List<Event>): List<String> {
        val syncIds = Lists.newArrayList<String>()
        for (event in deleteItems) {
            // Deleted events are sent to the converter by id only.
            syncIds.add(event.id!!)
        }
        return syncIds
    }

    private fun findUpdateItems(events: List<Event>, localEvents: List<LocalEvent>): List<Event> {
        val updates = Lists.newArrayList<Event>()
        for (event in events) {
            for (localEvent in localEvents) {
                val (_, syncId) = localEvent
                // Unchanged events were already removed, so every id match here is an event whose
                // etag differs.
                if (TextUtils.equals(syncId, event.id)) {
                    updates.add(event)
                    break
                }
            }
        }
        return updates
    }

    private fun findDeleteItems(events: List<Event>): List<Event> {
        val deletes = Lists.newArrayList<Event>()
        for (event in events) {
            val status = event.status
            // Only cancelled events with no recurringEventId count as deletions; cancelled
            // instances of a recurring series stay in the list and go through the update and add
            // steps.
            if ("cancelled".equals(status, ignoreCase = true)
                && event.recurringEventId == null) {
                deletes.add(event)
            }
        }
        return deletes
    }
}
