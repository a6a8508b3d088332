/*
 * Downloads one page of Google Calendar events for a mailbox and applies it locally through the
 * sync adapter. performOneSync() lists events, lets performLoopInternal() split them into deletes,
 * updates and adds, then saves the next page token, the sync key and the calendar's access level.
 * The MoreAvailable it returns is kept on the adapter, and the next sync() resumes from its page
 * token, so calls must run in sequence on the same adapter.
 */
package com.brivirix.hd3.api.gsuite.worker.calendar

import android.text.TextUtils

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Lists
import com.google.api.services.calendar.Calendar
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventReminder
import com.google.api.services.calendar.model.Events
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.gsuite.exception.GoogleInvalidSyncKey
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.EventToEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.LocalEvent
import com.brivirix.hd3.domain.model.MoreAvailable

import java.io.IOException

import so.rework.app.desktop.BuildConfig

class GoogleCalendarDownSyncWorker(
    private val calendar: Calendar,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val windowSize: Int,
    private val factory: DomainFactory
) : DownSyncWorker(LogTimberTree("GoogleSync", account.id)) {
    private val calendarRepo = factory.calendarRepository
    private val mailboxRepo = factory.mailboxRepository
    private val colors = calendarRepo.getEventColors(account)

    /**
     * Status 410, which the Calendar API returns for an expired sync token, becomes
     * GoogleInvalidSyncKey; other JSON errors are rethrown unchanged, and other exception types
     * pass through uncaught.
     */
    override suspend fun sync(): Int? {
        try {
            adapter.moreAvailable = performOneSync()
        } catch (e: GoogleJsonResponseException) {
            e.printStackTrace()
            if (e.statusCode == 410) {
                throw GoogleInvalidSyncKey(e)
            } else {
                throw e
            }
        }
        return 0
    }

    private fun performOneSync(): MoreAvailable? {
        var moreAvailable = false
        val previousNextPageToken = mailbox.nextPageToken

        // Local events are read before the request and later matched against the page by sync id
        // and etag.
        var oldItems: List<LocalEvent> = calendarRepo.findLocalEvents(mailbox.id)

        logTree.logger.i(
            "Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]",
            adapter.collectionName,
            mailbox.id,
            mailbox.serverId,
            mailbox.syncKey,
            mailbox.type
        )

        var timeZone: String?
        var accessRole: String? = null
        var nextSyncToken: String? = null
        var defaultReminders: List<EventReminder>?
        var calendarId: CalendarId = CalendarId.create(mailbox.serverId)
            ?: throw NPDebug.shouldNotBeHere()

        var pageToken: String? = null

        // A server id that doesn't parse into a CalendarId throws from NPDebug.shouldNotBeHere()
        // before any request is built.
        val list = calendar.events().list(calendarId.id)

        // Resume from a pending page token first, otherwise from the stored one.
        val pendingPageToken = adapter.moreAvailable?.pageToken
        if (pendingPageToken != null) {
            list.pageToken = pendingPageToken
        } else if (!TextUtils.isEmpty(previousNextPageToken)) {
            list.pageToken = previousNextPageToken
        }


        // Deleted events are requested so cancellations reach findDeleteItems; a page holds at
        // most 250 events.
        list.showDeleted = true
        list.maxResults = 250

        // The first sync, still on the initial key, lists the whole calendar; later ones send the
        // stored key and receive only changes.
        if (!MailboxEntity.isInitializeSyncKey(mailbox.syncKey)) {
            list.syncToken = mailbox.syncKey
        }

        val events: Events = list.execute()
        // Null items become an empty mutable list because performLoopInternal removes entries from
        // it in place.
        val items = events.items ?: Lists.newArrayList<Event>()
        accessRole = events.accessRole
        pageToken = events.nextPageToken

        timeZone = events.timeZone
        defaultReminders = events.defaultReminders

        // A response lacking timeZone or defaultReminders throws here, before anything is written
        // locally.
        performLoopInternal(timeZone!!, defaultReminders!!, oldItems, items)

        mailboxRepo.updateNextPageToken(account, mailbox, -1, pageToken)

        if (!TextUtils.isEmpty(pageToken)) {
            moreAvailable = true
        }

        nextSyncToken = events.nextSyncToken
        // The sync key changes only when the response carries a new sync token; otherwise the
        // stored key stays.
        if (nextSyncToken != null) {
            mailbox.syncKey = nextSyncToken!!
            mailboxRepo.updateSyncKey(mailbox, mailbox.syncKey, true)
        }

        // Get calendar permission.
        val oldAccessLevel = calendarRepo.getCalendarAccessLevel(mailbox)
        // Roles are matched case-insensitively, so "Reader" gives 200 and "writer" gives 600; a
        // null or unrecognised role keeps 700, the same level as owner.
        var newAccesLevel = 700
        if (accessRole != null) {
            if ("none".equals(accessRole, true)) {
                newAccesLevel = 0
            } else if ("freeBusyReader".equals(accessRole, true)) {
                newAccesLevel = 100
            } else if ("reader".equals(accessRole, true)) {
                newAccesLevel = 200
            } else if ("writer".equals(accessRole, true)) {
                newAccesLevel = 600
            } else if ("owner".equals(accessRole, true)) {
                newAccesLevel = 700
            }
        }

        if (oldAccessLevel != newAccesLevel) {
            calendarRepo.updateCalendarPermission(account, mailbox, newAccesLevel)
        }

        // A non-empty page token means more events remain; null tells sync() that paging is done.
        return if (moreAvailable) {
            MoreAvailable(true, pageToken!!, 0)
        } else null
    }

    /**
     * Order matters: deletes are removed first, then unchanged events, so findUpdateItems, which
     * matches on id alone, only sees events whose etag differs, and what is left becomes adds.
     * Example: A cancelled and non-recurring, B matching a local event with the same etag, C
     * matching with a different etag, D unknown gives delete A, skip B, update C, add D.
     */
    private fun performLoopInternal(
        timeZone: String,
        defaultReminders: List<EventReminder>,
        oldItems: List<LocalEvent>,
        items: MutableList<Event>
    ) {
        val deleteItems = findDeleteItems(items)
        items.removeAll(deleteItems)
        val notChangeItems = findNotChangeItems(items, oldItems)
        items.removeAll(notChangeItems)
        val updateItems = findUpdateItems(items, oldItems)
        items.removeAll(updateItems)
        val addItems = Lists.newArrayList(items)

        val converter =
            EventToEasConverter(timeZone, defaultReminders, colors, factory, mailbox.serverId)
        val syncElement =
            converter.execute(addItems, updateItems, toStringList(deleteItems), false)

        if (BuildConfig.DEBUG) {
            LogTimber.protocolLog(3, syncElement)
        }

        try {
            // An IOException while parsing is rethrown as GoogleResponseException carrying the
            // original message.
            adapter.parse(mailbox.serverId, syncElement!!)
        } catch (e: IOException) {
            e.printStackTrace()
            throw GoogleResponseException(e, "IOException : " + e.message)
        }

        adapter.cleanup(false, false, true)

        mailboxRepo.updateSyncStatus(
            mailbox,
            64
        )
    }

    /**
     * Only the first local event with a matching sync id is checked; if its etag differs the
     * search stops without adding, leaving the event for findUpdateItems.
     */
    private fun findNotChangeItems(
        items: List<Event>,
        oldItems: List<LocalEvent>
    ): List<Event> {
        val find = mutableListOf<Event>()

        for (item in items) {
            for ((_, syncId, etag) in oldItems) {
                if (syncId.equals(item.id)) {
                    if (etag.equals(item.etag)) {
                        find.add(item)
                    }
                    break
                }
            }
        }

        return find
    }

    private fun toStringList(deleteItems: List<Event>): List<String> {
        val list: MutableList<String> = Lists.newArrayList<String>()
        for (item in deleteItems) {
            list.add(item.id)
        }
        return list
    }

    private fun findUpdateItems(
        items: List<Event>,
        oldItems: List<LocalEvent>
    ): List<Event> {
        val find = mutableListOf<Event>()
        for (item in items) {
            for ((_, syncId) in oldItems) {
                if (syncId.equals(item.id)) {
                    find.add(item)
                    break
                }
            }
        }

        return find
    }

    /**
     * Status is matched case-insensitively; cancelled events with a recurringEventId are not
     * deletes and go on to update or add matching.
     */
    private fun findDeleteItems(items: MutableList<Event>): MutableList<Event> {
        val find = mutableListOf<Event>()
        for (item in items) {
            val status = item.status
            if ("cancelled".equals(status, true)) {
                if (item.recurringEventId == null) {
                    find.add(item)
                }
            }
        }

        return find
    }

}
