/*
 * Reads synced calendar events from the local database and shapes them into what the sync and mail
 * code needs: server ids, uids, occurrence start times, meeting answers, online-meeting links and
 * lists of changed events. Rows are turned into EventEntity by eventOf. The lists meant for
 * sending are widened by withSub, which adds extended properties from the database and attendees
 * and reminders from the provider helper. Every interface member not overridden here goes to a
 * CalendarOnlineRepositoryImpl built from the same database, helper, account repository and
 * factory, so both work on the same tables. A missing row ends in null, -1 or an empty list rather
 * than an exception.
 */
package com.brivirix.hd3.data.repository

import android.text.TextUtils
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.ical.InviteEmailManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.CalDAVLocalEvent
import com.brivirix.hd3.domain.model.CalendarWipeOption
import com.brivirix.hd3.domain.model.EASVersion
import com.brivirix.hd3.domain.model.LocalEvent
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.OriginalMessageInfo
import com.brivirix.hd3.domain.model.PrimaryEventId
import com.brivirix.hd3.domain.model.event.ConferenceItem
import com.brivirix.hd3.domain.model.event.EntryPointType
import com.brivirix.hd3.domain.model.event.EventInfo
import com.brivirix.hd3.domain.model.event.EventWithSub
import com.brivirix.hd3.domain.model.event.ExtendEventData
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.CalendarProviderHelper
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.engine.utils.CalendarUtils
import java.util.TimeZone

/**
 * The calendar store of the synced events (Events and its attendees, reminders and properties)
 * and of the calendars. What does not depend on the events' table (calendars, colours, folder
 * rows, batches and writes through the provider, meeting mails) is the online store's, which
 * keeps the same calendars; what reads events reads them here.
 */
class CalendarRepositoryImpl(
    private val database: RendaVanDatabase,
    private val calendarProviderHelper: CalendarProviderHelper,
    accountRepository: AccountRepository,
    private val factory: DomainFactory,
) : CalendarRepository by CalendarOnlineRepositoryImpl(database, calendarProviderHelper, accountRepository, factory) {
    /**
     * Getters, not stored fields: each use fetches the query object from the database again.
     */
    private val events get() = database.eventsQueries
    private val calendars get() = database.calendarsQueries

    /**
     * Looks up one row by its primary key; executeAsOneOrNull gives null when nothing matches, and
     * every caller turns that into its own null or -1.
     */
    private fun event(eventId: Long): EventEntity? = events.selectBy("_id" to eventId).executeAsOneOrNull()?.let(::eventOf)

    /** The events with their properties, attendees and reminders. */
    private fun withSub(rows: List<Map<String, Any?>>): List<EventWithSub> = rows.map(::eventOf).map { event ->
        EventWithSub(event, database.extendedPropertiesQueries.getExtendedPropertiesValueByEventId(event.id, ::extendedPropertiesByNameAndValueMapper)
            .executeAsList(), calendarProviderHelper.queryAttendeesByEventId(event.id, false), emptyList(), calendarProviderHelper.queryReminderByEventId(event.id))
    }

    /**
     * The schedule tag comes from the event's extra JSON; when create gives null for that JSON,
     * the tag is null.
     */
    private fun localEvent(event: EventEntity) = LocalEvent(event.id, event.syncId, event.etag, ExtendEventData.create(event.extendJsonData)?.scheduleTag)

    private fun info(event: EventEntity) = EventInfo(event.id, event.syncId, event.organizer, event.eventTimezone, event.reconcileId, event.extendJsonData)

    /**
     * Values that are null are dropped, so an event with no such property gives an empty list.
     */
    override fun getAttachmentFileReferences(eventId: Long): List<String> =
        database.extendedPropertiesQueries.getExtendedPropertiesValueByEventIdAndName(eventId, "attachmentFileReference").executeAsList().mapNotNull { it.value_ }

    override fun getEventServerId(eventId: Long): String? = event(eventId)?.syncId

    override fun getEventById(eventId: Long): EventEntity? = event(eventId)

    /**
     * withSub gets a one-row list and maps it row for row, so first() always has an element.
     */
    override fun getEventWithSub(eventId: Long): EventWithSub? = events.selectBy("_id" to eventId).executeAsOneOrNull()?.let { withSub(listOf(it)).first() }

    /**
     * The server id, folder, occurrence (in the form the protocol names it) and uid that name the
     * event, or the occurrence of a series it is, to the server; null when one can't be found.
     */
    override fun getOriginalCalendarInfo(account: AccountEntity, eventId: Long, meetingInstanceIdStr: String?, isEWS: Boolean): OriginalMessageInfo? {
        // An occurrence carries its series' server id in originalSyncId, and an empty one counts
        // as none; the series row is sought in the same calendar.
        val event = event(eventId) ?: return null
        val series = event.originalSyncId?.takeIf { it.isNotEmpty() }
            ?.let { events.selectByServerId(event.calendarId, it, true).executeAsOneOrNull()?.let(::eventOf) }
        // For a standalone event the instance comes from the caller's string, and a string that is
        // not a number gives none; for an occurrence it is its own original start, and zero or
        // less counts as missing.
        val instance = if (event.originalSyncId.isNullOrEmpty()) meetingInstanceIdStr?.toLongOrNull() else event.originalInstanceTime?.takeIf { it > 0 }
        // The all-day flag follows the same split: the event's own flag for a standalone event,
        // the original flag for an occurrence; only 1 counts.
        val allDay = (if (event.originalSyncId.isNullOrEmpty()) event.allDay else event.originalAllDay) == 1
        // The series' server id wins over the event's own; with neither, nothing can name the
        // event to the server.
        val serverId = series?.syncId ?: event.syncId ?: return null
        // The folder is the calendar's sync id, or else the server id of the account's mailbox of
        // type 65; no calendar row, or neither id, gives null.
        val folderId = calendars.getCalendarById(event.calendarId).executeAsOneOrNull()?.let { calendar ->
            calendar._sync_id ?: factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, 65)?.serverId
        } ?: return null
        // The uid is read only from the series row, so a standalone event is sent with a null uid
        // here.
        return OriginalMessageInfo(serverId, folderId, instance?.let { instanceTime(it, allDay, account, isEWS) }, series?.customUid, null)
    }

    /** An occurrence's start as EWS (an all-day one at UTC midnight) or ActiveSync of the account's version names it. */
    private fun instanceTime(millis: Long, allDay: Boolean, account: AccountEntity, isEWS: Boolean): String {
        // The device's default zone is what all-day times are shifted from.
        val zone = TimeZone.getDefault()
        if (isEWS) {
            val time = if (allDay) DateTimeUtils.getUtcAllDayCalendarTime(millis, zone) else millis
            return DateTimeUtils.convertEmailDateTimeToCalendarDateTime(DateTimeUtils.millisToDateTime3339(time))
        }
        // Example: at 16.0 an all-day occurrence goes through millisToEasAllDayTime; at 16.1 it is
        // moved by getLocalAllDayCalendarTime and written as RFC 3339; a timed one at 12.1 gets
        // the occurrence-header form.
        val version = EASVersion.getProtocolVersionDouble(account.protocolVersion)
        if (allDay && version <= 16.0) return DateTimeUtils.millisToEasAllDayTime(millis)
        val time = if (allDay) DateTimeUtils.getLocalAllDayCalendarTime(millis, zone) else millis
        return if (version >= 14.0) DateTimeUtils.millisToDateTime3339(time) else DateTimeUtils.millisToDateTimeOccurrenceHeader(time)
    }

    /** The answer to the meeting that waits to be sent (by its series' server id), from the properties the answer keeps. */
    override fun getMeetingResponseInfo(eventId: Long): MeetingResponseInfo? {
        val event = event(eventId) ?: return null
        // The series' server id is tried first, so an answer to one occurrence is addressed
        // through its series; empty ids count as missing.
        val serverId = event.originalSyncId?.takeIf { it.isNotEmpty() } ?: event.syncId?.takeIf { it.isNotEmpty() } ?: return null
        // All of the event's properties as a name-to-value map; if a name repeats, associate keeps
        // the last value.
        val properties = database.extendedPropertiesQueries.getExtendedPropertiesValueByEventId(eventId).executeAsList().associate { it.name to it.value_ }
        // A missing original instance time is replaced by a fixed constant before conversion; a
        // deleted row (deleted == 1) is passed on to the response conversion, and do_not_send_mail
        // defaults to false.
        return MeetingResponseInfo(
            eventId, serverId, DateTimeUtils.convertToEasDateTime3339(event.originalInstanceTime ?: -62135769600000L),
            CalendarUtils.convertToEasUserResponse(properties["userAttendeeStatus"], event.deleted == 1),
            CalendarUtils.convertToBoolean(properties["do_not_send_mail"], false), properties["response_description"],
            DateTimeUtils.convertToEasDateTime(properties["proposed_start_time"]), DateTimeUtils.convertToEasDateTime(properties["proposed_end_time"]),
        ).also { LogTimber.tag("Calendar").v("Meeting Response args: %s", it.toString()) }
    }

    /** The event's uid (its series' for an occurrence) and the occurrence's start; with [onlySynced], only of one on the server. */
    override fun findUidAndInstanceId(itemId: Long, onlySynced: Boolean): Pair<String?, String?>? {
        val event = event(itemId) ?: return null
        // An empty uid on the row falls back to the uid of the row that originalId points to; with
        // neither, the result is null.
        val uid = event.customUid?.takeIf { it.isNotEmpty() } ?: event.originalId?.let { event(it)?.customUid } ?: return null
        // The uid is checked first, so an event without one gives null even with onlySynced off;
        // with it on, an event with neither its own nor a series server id is skipped.
        if (onlySynced && event.syncId.isNullOrBlank() && event.originalSyncId.isNullOrBlank()) return null
        // An instance time of zero or null means no occurrence: the pair carries only the uid.
        val instance = event.originalInstanceTime?.takeIf { it != 0L } ?: return Pair(uid, null)
        // The occurrence's original all-day flag, not its current one, picks between the all-day
        // and the timed EAS form.
        return Pair(uid, if (event.originalAllDay == 1) DateTimeUtils.millisToEasAllDayTime(instance) else DateTimeUtils.millisToEasDateTime(instance))
    }

    override fun findLocalEvents(mailboxId: Long): List<LocalEvent> = events.viewByMailbox(mailboxId).executeAsList().map { localEvent(eventOf(it)) }

    /**
     * The first matching row's _id, or -1 when no row matches.
     */
    override fun getEventIdByServerId(mailboxId: Long, serverId: String?): Long =
        events.viewByMailboxAndServerId(mailboxId, serverId).executeAsList().firstOrNull()?.get("_id") as Long? ?: -1

    override fun findEvent(mailbox: MailboxEntity, serverId: String): LocalEvent? =
        events.viewByMailboxAndServerId(mailbox.id, serverId).executeAsList().firstOrNull()?.let { localEvent(eventOf(it)) }

    override fun findCalDAVEvent(eventId: Long): LocalEvent? = event(eventId)?.let(::localEvent)

    /** What a CalDAV request about the event needs: its uid (its series' for an occurrence), start and zone. */
    override fun getCalDAVLocalEventByEventId(eventId: Long): CalDAVLocalEvent? {
        val event = event(eventId) ?: return null
        // Unlike findUidAndInstanceId, an empty but non-null uid is kept; only null falls back to
        // the series' uid.
        val uid = event.customUid ?: event.originalId?.let { event(it)?.customUid } ?: return null
        // A missing start, zone or instance becomes 0 or "", and any positive flag counts as
        // all-day.
        return CalDAVLocalEvent(eventId, uid, event.dtStart ?: 0, (event.allDay ?: 0) > 0, event.eventTimezone ?: "",
            event.originalInstanceTime ?: 0, (event.originalAllDay ?: 0) > 0)
    }

    override fun findOnlineMeetingResult(eventId: Long): OnlineMeetingResult? {
        // No stored conference data means null; the entry points are parsed from that data, and
        // only the video one is used.
        val entryPoints = ConferenceItem.toEntryPoints(event(eventId)?.onlineMeetingConfExtraData ?: return null)
        val video = ConferenceItem.findEntryPoint(EntryPointType.Video, entryPoints) ?: return null
        // Hangout links and video entries lacking a code or uri give null, so below both are known
        // to be non-empty and the "" fallbacks only satisfy the nullable types.
        if (video.meetingType == OnlineMeetingType.Hangout || TextUtils.isEmpty(video.meetingCode) || TextUtils.isEmpty(video.uri)) return null
        return OnlineMeetingResult(-1, video.meetingCode ?: "", video.uri ?: "", "", video.password, null)
    }

    /** The series of this uid in the account (-1: none), or its occurrence at the instance named; null for an id that can't be read. */
    override fun findEventIdByPrimaryEventId(accountKey: Long, primaryEventId: PrimaryEventId): Long? {
        // No row for the uid gives -1, not null; a row whose _id is zero or less gives null.
        val eventId = events.viewByAccountAndCustomUid(accountKey, primaryEventId.uuid).executeAsList().firstOrNull()?.get("_id") as Long? ?: return -1
        if (eventId <= 0) return null
        // Without an instance id the series itself is the answer.
        if (primaryEventId.instanceId.isNullOrBlank()) return eventId
        return try {
            // The instance string is parsed to millis and matched against originalInstanceTime
            // among rows whose originalId is the series; no match gives -1, while a string that
            // fails to parse is logged and gives null.
            val instance = DateTimeUtils.parseDateTimeToMillis(primaryEventId.instanceId)
            events.selectBy("originalId" to eventId, "originalInstanceTime" to instance).executeAsList().firstOrNull()?.get("_id") as Long? ?: -1
        } catch (e: Exception) {
            LogTimber.wtf(e)
            null
        }
    }

    /** Whether the calendar had events of a sync in parts (sync flag 2); their flag is cleared. */
    override fun cleanUpAndHasMoreSync(calendarId: Long): Boolean {
        // Counted before the update, because the update clears the very flag being counted.
        val count = events.countSyncFlags(calendarId, 2L)
        // Only this calendar's rows with flag 2 are reset to 0; rows with other flags are left
        // alone.
        events.updateBy(mapOf("syncFlags" to 0L), "calendarId" to calendarId, "syncFlags" to 2L)
        return count > 0
    }

    /**
     * For Gmail folders the third argument is true, the same value used when a series row is
     * sought elsewhere here.
     */
    override fun getEventInfo(calendarId: Long, serverId: String, mailbox: MailboxEntity): EventInfo? =
        events.selectByServerId(calendarId, serverId, mailbox.isGmailFolder()).executeAsOneOrNull()?.let { info(eventOf(it)) }

    /**
     * The client id is matched against sync_data2, and the first matching row wins.
     */
    override fun getClientIdCursor(calendarId: Long, clientId: String): EventInfo? =
        events.selectBy("calendarId" to calendarId, "sync_data2" to clientId).executeAsList().firstOrNull()?.let { info(eventOf(it)) }

    override fun isExistEvent(calendarId: Long, serverId: String): Boolean = events.selectByServerId(calendarId, serverId, false).executeAsOneOrNull() != null

    /**
     * A matching attendee whose status is null counts as 0; no matching attendee gives null.
     */
    private fun attendeeStatus(eventId: Long, attendeeEmail: String): Long? =
        database.attendeesQueries.selectBy("eventId" to eventId, "attendeeEmail" to attendeeEmail).executeAsList().firstOrNull()?.let { it["attendeeStatus"] as Long? ?: 0 }

    /**
     * A missing attendee is also treated as status 0, so the mapping always gets a number, unlike
     * the busy-status method below, which returns null for one.
     */
    override fun getAttendeeStatusAndEmail(eventId: Long, attendeeEmail: String): Int? =
        CalendarUtils.responseTypeFromAttendeeStatus(attendeeStatus(eventId, attendeeEmail)?.toInt() ?: 0)

    override fun getAttendeeStatusToBusyStatus(eventId: Long, availability: Int, attendeeEmail: String): Int? =
        attendeeStatus(eventId, attendeeEmail)?.let { CalendarUtils.calculateInviteCalBusyStatus(availability, it.toInt()) }

    override fun getAttendeesByEventIdAndRelationShip(eventId: Long, relationShip: Int): List<AttendeeEntity> =
        calendarProviderHelper.queryAttendeesByEventIdAndRelationship(eventId, relationShip.toLong())

    override fun getOriginalEventAndCalendar(calendarId: Long, serverId: String): List<EventWithSub> =
        withSub(events.selectByOriginalSyncId(calendarId, serverId).executeAsList())

    override fun getEventDirtyExceptionInCalendar(calendarId: Long): List<EventEntity> =
        events.selectDirtyExceptions(calendarId, false).executeAsList().map(::eventOf)

    /** Marks the series of this server id (and its occurrences) to be sent again; whether the calendar has it. */
    override fun updateEventSyncMark(originalSyncId: String, calendarId: Long, syncMark: Int): Boolean {
        // Existence is checked first, and the provider helper's update runs whether or not a row
        // was found.
        val found = events.selectBy("calendarId" to calendarId, "_sync_id" to originalSyncId).executeAsList().isNotEmpty()
        // The mark is handed to the helper as a string.
        calendarProviderHelper.updateEventSyncMarkByCalendarId(syncMark.toString(), originalSyncId, calendarId, true)
        return found
    }

    override fun getDirtyOrMarkedRecurrenceExceptionInCalendar(calendarId: Long): List<EventWithSub> =
        withSub(events.selectDirtyExceptions(calendarId, true).executeAsList())

    /**
     * Null for a null or empty id, and when the calendar has no series row with it.
     */
    override fun getUidOriginalEvent(calendarId: Long, originalSyncId: String?): String? =
        originalSyncId?.takeIf { it.isNotEmpty() }?.let { events.selectByServerId(calendarId, it, true).executeAsOneOrNull()?.get("customUid") as String? }

    override fun getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId: Long): List<EventWithSub> = withSub(events.selectDirtyNew(calendarId).executeAsList())

    override fun getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId: Long): List<EventWithSub> =
        withSub(events.selectDirtyOrMarkedChanged(calendarId).executeAsList())

    override fun getDirtyOrMarkedTopLevelInCalendarDeleteEvent(calendarId: Long): List<EventWithSub> = withSub(events.selectDeleted(calendarId).executeAsList())

    override fun createMessageForEventId(
        eventId: Long, messageFlag: Int, uid: String?, account: AccountEntity, specifiedAttendee: String?, extraText: String?,
    ): MessageEntity? = getEventWithSub(eventId)?.let {
        // A new InviteEmailManager is built on each call; the invite flag is always true here, and
        // an unknown event gives null.
        InviteEmailManager(factory, factory.messageRepository, factory.attachmentRepository)
            .createMessageForEntity(it, messageFlag, true, uid, account, specifiedAttendee, extraText)
    }

    override fun createMessageForEventId(eventId: Long, messageFlag: Int, uid: String?, account: AccountEntity): MessageEntity? =
        createMessageForEventId(eventId, messageFlag, uid, account, null, null)

    /** The iCalendar attachment that forwards the meeting with [msg]. */
    override fun createMeetingForwardMail(account: AccountEntity, msg: MessageEntity, clientId: String?, eventId: Long, isInviteMeeting: Boolean): Array<AttachmentEntity>? =
        getEventWithSub(eventId)?.let {
            // The given message's flags choose the kind of mail, and only the attachments of the
            // built message are kept; no event, or no message built, gives null.
            InviteEmailManager(factory, factory.messageRepository, factory.attachmentRepository)
                .createMessageForEntity(it, msg.flags, isInviteMeeting, clientId, account, null, null)
        }?.attachments?.toTypedArray()

    /**
     * -1 when the mailbox has no calendar row or its access level is null.
     */
    override fun getCalendarAccessLevel(mailbox: MailboxEntity): Int =
        calendars.getCalendarByMailboxId(mailbox.id).executeAsOneOrNull()?.calendarAccessLevel?.toInt() ?: -1

    override fun updateCalendarPermission(account: AccountEntity, mailbox: MailboxEntity, accessLevel: Int) {
        // Every calendar row tied to the mailbox gets the new level.
        calendars.updateBy(mapOf("calendarAccessLevel" to accessLevel), "mailboxKey" to mailbox.id)
    }

    /**
     * The first row matching all three values, or -1 when none does.
     */
    override fun getSystemCalendarId(email: String, accountType: String, serverId: String): Long =
        calendars.selectBy("accountName" to email, "accountType" to accountType, "_sync_id" to serverId).executeAsList().firstOrNull()?.get("_id") as Long? ?: -1

    /** The account's calendars that [option] wipes (by their share flags) are shown and synced again. */
    override fun restoreAll(emailAddress: String, accountType: String, option: CalendarWipeOption) {
        // Only rows matching the account name, the account type and exactly the option's share
        // flags are changed; calendars with other flags stay as they are.
        calendars.updateBy(mapOf("visible" to 1L, "sync_events" to 1L), "accountName" to emailAddress, "accountType" to accountType,
            "shareFlags" to option.shareFlags.toLong())
    }
}
