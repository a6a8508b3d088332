/*
 * Turns Sync commands into whole-event rewrites in the calendar repository and builds the elements
 * that carry local edits back to the server. Add and change both go through store, which deletes
 * any event held under the server id and writes it again, with its attendees, reminders and
 * occurrences, inside one batch. collectUpSyncItems first marks every series that has a dirty
 * occurrence, then reads new, changed and deleted top-level events and turns each into an element
 * through dataOf. applyResponses writes the ids and tags the server returns and clears the dirty
 * and mark flags only for events it accepted. The calendar id is looked up once, lazily, and
 * shared by every step.
 */
package com.brivirix.hd3.api.base.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement.CalendarProperties
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ResponsesElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ServerIdElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeeElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeesElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoriesElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoryElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionsElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.RecurrenceElement
import com.brivirix.hd3.api.base.protocol.namespace.ValueElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_ACCEPTED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_DECLINED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_INVITED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_NONE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_TENTATIVE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.RELATIONSHIP_ATTENDEE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.RELATIONSHIP_ORGANIZER
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.TYPE_REQUIRED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.ACCESS_CONFIDENTIAL
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.ACCESS_DEFAULT
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.ACCESS_PRIVATE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.AVAILABILITY_BUSY
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.AVAILABILITY_FREE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.AVAILABILITY_TENTATIVE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.STATUS_CANCELED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.STATUS_CONFIRMED
import com.brivirix.hd3.domain.model.MeetingResponseId
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ResponseResultStatus
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.event.BatchEventOperation
import com.brivirix.hd3.domain.model.event.CalendarOperations
import com.brivirix.hd3.domain.model.event.EventExtraInfo
import com.brivirix.hd3.domain.model.event.EventReminderMethod
import com.brivirix.hd3.domain.model.event.EventWithSub
import com.brivirix.hd3.domain.model.event.ExtendEventData
import com.brivirix.hd3.domain.model.event.MultiReminders
import com.brivirix.hd3.domain.model.event.Reminder
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.brivirix.hd3.domain.utils.DateTimeUtils
import java.util.TimeZone
import java.util.UUID

/**
 * Stores a calendar folder's events as the Sync elements describe them, through a calendar
 * repository (the synced store; its online copy is the online repository's): the server's events
 * with their attendees (the organizer as one of them), reminders, recurrence and changed or
 * cancelled occurrences, each stored anew when it changes; the answers to the events sent up
 * (server id, ETag and schedule tag; the events are clean again); and the events made, changed or
 * deleted here, with the occurrences of a series, as the elements to send.
 */
open class CalendarSyncAdapter @JvmOverloads constructor(
    context: Context,
    factory: DomainFactory,
    account: AccountEntity,
    mailbox: MailboxEntity,
    private val repository: CalendarRepository = factory.calendarRepository,
) : BaseJobSyncAdapter(context, factory, account, mailbox) {
    /**
     * Resolved on first use from the account's address ("" when it has none), its account manager
     * type and the mailbox, then cached for the life of this adapter.
     */
    private val calendarId: Long by lazy { repository.getCalendarId(account.emailAddress ?: "", account.getAccountManagerType(), mailbox) }

    override fun getCollectionName(): String = "Calendar"

    /**
     * Same account and folder, but backed by the online repository, so that adapter resolves its
     * own calendar id through that repository.
     */
    override fun createOnlineAdapter(): BaseJobSyncAdapter =
        CalendarSyncAdapter(mContext, mDomainFactory, mAccount, mMailbox, mDomainFactory.onlineCalendarRepository)

    /**
     * Builds one operation set for the account, lets block add to it, and runs it through a single
     * safeBatchExecute call.
     */
    private fun batch(block: CalendarOperations.() -> Unit) = repository.safeBatchExecute(CalendarOperations(mAccount).apply(block))

    /** The server's event [serverId], in place of the one stored under it. */
    private fun store(serverId: String?, data: ApplicationDataElement?) {
        // An element without calendar data or without a server id changes nothing.
        val properties = data?.mCalendar ?: return
        serverId ?: return
        batch {
            // Ids of zero or below mean no stored event; an existing one is deleted in the same
            // batch before the rewrite, so a change replaces the whole event, its attendees and
            // its reminders.
            repository.getEventIdByServerId(mMailbox.id, serverId).takeIf { it > 0 }?.let { delete(it, calendarId, serverId) }
            // The description from the calendar properties wins; the element's body data is the
            // fallback.
            val event = eventOf(properties, serverId, data.mBody?.mData?.value())
            setEvent(event)
            // The organizer comes first in the attendee list, built from the organizer fields of
            // the calendar properties.
            attendeesOf(properties.mAttendees, properties.mOrganizerEmail?.value(), properties.mOrganizerName?.value()).forEach { newAttendee(it) }
            // Reminders are taken only from the extra event info; the plain reminder field is not
            // read here.
            properties.mEventExtraInfo?.reminders?.reminders?.forEach { newReminder(it.minutes.toLong(), it.type) }
            // Each changed or cancelled occurrence gets its own event, linked to this series
            // through its sync id, followed by its attendees, which have no organizer entry.
            properties.mExceptions?.mException?.forEach { exception ->
                newException(exceptionOf(exception, event))
                attendeesOf(exception.mAttendees, null, null).forEach { newAttendeeOnException(it, false) }
            }
            addSeparator()
        }
    }

    override fun addItem(add: AddElement) = store(add.mServerId?.value(), add.mApplicationData)

    override fun changeItem(change: ChangeElement) = store(change.mServerId?.value(), change.mApplicationData)

    override fun deleteItem(serverId: ServerIdElement, soft: Boolean) {
        // A delete without an id, or for an event not stored in this folder, does nothing.
        val id = serverId.value() ?: return
        val eventId = repository.getEventIdByServerId(mMailbox.id, id).takeIf { it > 0 } ?: return
        batch { delete(eventId, calendarId, id) }
    }

    /** The event an element describes, in this folder's calendar under [serverId]. */
    private fun eventOf(properties: CalendarProperties, serverId: String, body: String?): EventEntity = repository.createEmptyEvent().apply {
        val extra = properties.mEventExtraInfo
        // Only the value "1" makes an all-day event; a missing value or any other value means
        // timed.
        val allDay = properties.mAllDayEvent?.value() == "1"
        // Rules from the extra event info take precedence over the recurrence element's rules.
        val rules = extra?.recurrenceRules ?: properties.mRecurrence?.mRules
        // Returns the text after the first rule that starts with "NAME:" (case ignored), for
        // example "rrule:FREQ=DAILY" gives "FREQ=DAILY"; no match gives null.
        fun rule(name: String) = rules?.firstOrNull { it.startsWith("$name:", true) }?.substring(name.length + 1)
        calendarId = this@CalendarSyncAdapter.calendarId
        syncId = serverId
        title = properties.mSubject?.value()
        description = properties.mBody?.value() ?: body
        eventLocation = properties.mLocation?.value() ?: properties.mNewLocation?.mDisplayName?.value()
        dtStart = properties.mStartTime?.value()?.let(DateTimeUtils::parseDateTimeToMillis)
        // A missing end falls back to the start, giving a zero-length event.
        dtEnd = properties.mEndTime?.value()?.let(DateTimeUtils::parseDateTimeToMillis) ?: dtStart
        this.allDay = if (allDay) 1 else 0
        eventSavedTimezone = properties.mTimezone?.value()
        // All-day events are always kept in UTC; timed ones use the zone parsed from the saved TZI
        // string, or the device zone when that string is absent or cannot be parsed.
        eventTimezone = if (allDay) UTC else eventSavedTimezone?.let(DateTimeUtils::tziStringToTimeZone)?.id ?: TimeZone.getDefault().id
        rrule = rule("RRULE")
        exrule = rule("EXRULE")
        rdate = rule("RDATE")
        exdate = rule("EXDATE")
        // Recurring events also get a length in seconds: a 09:00 to 10:00 event gives 3600000 ms,
        // stored as "PT3600S". A missing time counts as 0.
        if (rrule != null || rdate != null) duration = "PT${((dtEnd ?: 0) - (dtStart ?: 0)) / 1000}S"
        organizer = properties.mOrganizerEmail?.value() ?: extra?.organizationEmail
        // Compared with the account address ignoring case, so "A@x" and "a@x" both mark the user
        // as organizer.
        isOrganizer = if (organizer != null && organizer.equals(mAccount.emailAddress, true)) 1 else 0
        // 0 means free and 1 tentative; any other value, or no value, means busy.
        availability = when (properties.mBusyStatus?.enumValue()) {
            0 -> AVAILABILITY_FREE
            1 -> AVAILABILITY_TENTATIVE
            else -> AVAILABILITY_BUSY
        }
        // Both 1 and 2 map to private on the way in; dataOf sends private back as "2".
        accessLevel = when (properties.mSensitivity?.enumValue()) {
            1, 2 -> ACCESS_PRIVATE
            3 -> ACCESS_CONFIDENTIAL
            else -> ACCESS_DEFAULT
        }
        val meetingStatus = properties.mMeetingStatus?.value()
        // The event is cancelled if the extra info says so or if the meeting status is "5" or "7";
        // every other case is confirmed.
        status = if (extra?.cancelled == true || meetingStatus == "5" || meetingStatus == "7") STATUS_CANCELED.toLong() else STATUS_CONFIRMED.toLong()
        // The organizer's own status is always accepted; otherwise the server's response type
        // decides.
        selfAttendeeStatus = if (isOrganizer == 1L) ATTENDEE_STATUS_ACCEPTED else attendeeStatusOf(properties.mResponseType?.value())
        hasAttendeeData = if (properties.mAttendees?.mAttendee.isNullOrEmpty()) 0 else 1
        customUid = properties.mUID?.value() ?: extra?.uid
        uid2445 = customUid
        etag = extra?.etag
        extendJsonData = extra?.let { ExtendEventData.create(it)?.toJson() }
        // Categories are joined with commas; dataOf splits them on commas again and drops empty
        // parts.
        categories = properties.mCategories?.let { CategoriesElement.toStringList(it.mCategory).joinToString(",") }
        eventColor = extra?.color
        eventColorKey = extra?.colorId
        responseRequested = properties.mResponseRequested?.intValue()
        disallowNewTimeProposal = properties.mDisallowNewTimeProposal?.intValue()
        onlineMeetingConfLink = properties.mOnlineMeetingConfLink?.value()
        onlineMeetingExternalLink = properties.mOnlineMeetingExternalLink?.value()
    }

    /** A changed or cancelled occurrence of [series], under the series' server id. */
    private fun exceptionOf(exception: ExceptionElement, series: EventEntity): EventEntity = repository.createEmptyEvent().apply {
        calendarId = series.calendarId
        // An occurrence points to its series through the series' sync id rather than a local id.
        originalSyncId = series.syncId
        originalInstanceTime = exception.mExceptionStartTime?.value()?.let(DateTimeUtils::parseDateTimeToMillis)
        originalAllDay = series.allDay
        allDay = exception.mAllDayEvent?.value()?.let { if (it == "1") 1 else 0 } ?: series.allDay
        // An occurrence with no start of its own begins at its original instance time.
        dtStart = exception.mStartTime?.value()?.let(DateTimeUtils::parseDateTimeToMillis) ?: originalInstanceTime
        dtEnd = exception.mEndTime?.value()?.let(DateTimeUtils::parseDateTimeToMillis)
            ?: dtStart?.let { it + (series.dtEnd ?: 0) - (series.dtStart ?: 0) }
        eventTimezone = series.eventTimezone
        title = exception.mSubject?.value() ?: series.title
        description = exception.mBody?.value() ?: series.description
        eventLocation = exception.mLocation?.value() ?: series.eventLocation
        organizer = series.organizer
        isOrganizer = series.isOrganizer
        availability = series.availability
        accessLevel = series.accessLevel
        customUid = exception.mUID?.value() ?: series.customUid
        val meetingStatus = exception.mMeetingStatus?.value()
        // A deleted flag of "1", like meeting status "5" or "7", stores the occurrence as
        // cancelled.
        status = if (exception.mDeleted?.value() == "1" || meetingStatus == "5" || meetingStatus == "7") STATUS_CANCELED.toLong() else STATUS_CONFIRMED.toLong()
        selfAttendeeStatus = exception.mResponseType?.value()?.let(::attendeeStatusOf) ?: series.selfAttendeeStatus
    }

    /** The attendees of an element, with the organizer first as the attendee of relationship organizer. */
    private fun attendeesOf(attendees: AttendeesElement?, organizerEmail: String?, organizerName: String?) = buildList {
        // The organizer entry takes the email as its name when none is given, and is always marked
        // accepted and required.
        organizerEmail?.let { email ->
            add(repository.createEmptyAttendee().apply {
                attendeeEmail = email
                attendeeName = organizerName ?: email
                attendeeRelationship = RELATIONSHIP_ORGANIZER
                attendeeType = TYPE_REQUIRED
                attendeeStatus = ATTENDEE_STATUS_ACCEPTED
            })
        }
        // Exact string comparison drops the organizer from the attendee list; when organizerEmail
        // is null, attendees without an email are dropped as well, since null equals null.
        attendees?.mAttendee?.filter { it.mEmail?.value() != organizerEmail }?.forEach { attendee ->
            add(repository.createEmptyAttendee().apply {
                attendeeEmail = attendee.mEmail?.value()
                attendeeName = attendee.mName?.value()
                attendeeRelationship = RELATIONSHIP_ATTENDEE
                attendeeType = attendee.mType?.intValue() ?: TYPE_REQUIRED
                attendeeStatus = attendeeStatusOf(attendee.mStatus?.value())
            })
        }
    }

    /** An ActiveSync response or attendee status (2 tentative, 3 accepted, 4 declined, 5 not answered) as the calendar's. */
    private fun attendeeStatusOf(easStatus: String?): Int = when (easStatus) {
        "2" -> ATTENDEE_STATUS_TENTATIVE
        "3" -> ATTENDEE_STATUS_ACCEPTED
        "4" -> ATTENDEE_STATUS_DECLINED
        "5" -> ATTENDEE_STATUS_INVITED
        else -> ATTENDEE_STATUS_NONE
    }

    /**
     * Reverses attendeeStatusOf; none and any unknown status go out as "0".
     */
    private fun easStatusOf(status: Int?): String = when (status) {
        ATTENDEE_STATUS_TENTATIVE -> "2"
        ATTENDEE_STATUS_ACCEPTED -> "3"
        ATTENDEE_STATUS_DECLINED -> "4"
        ATTENDEE_STATUS_INVITED -> "5"
        else -> "0"
    }

    /**
     * A null time passes through as null, so absent times are left out of the element.
     */
    private fun easTime(millis: Long?): String? = millis?.let(DateTimeUtils::convertToEasDateTime)

    /** An event as the element that sends it, with its occurrences stored here (changed or cancelled) as exceptions. */
    private fun dataOf(sub: EventWithSub, clientId: String?): ApplicationDataElement {
        val event = sub.event
        // The organizer is the first attendee with the organizer relationship; everyone else
        // becomes an attendee element with type required by default.
        val organizer = sub.attendeeList.firstOrNull { it.attendeeRelationship == RELATIONSHIP_ORGANIZER }
        val attendees = sub.attendeeList.filter { it.attendeeRelationship != RELATIONSHIP_ORGANIZER }.map {
            AttendeeElement.createInstance(it.attendeeName, it.attendeeEmail, (it.attendeeType ?: TYPE_REQUIRED).toString(), easStatusOf(it.attendeeStatus))
        }
        // Rules get their "NAME:" prefixes back, the same form rule() strips on the way in.
        val rules = listOfNotNull(event.rrule?.let { "RRULE:$it" }, event.exrule?.let { "EXRULE:$it" }, event.rdate?.let { "RDATE:$it" },
            event.exdate?.let { "EXDATE:$it" })
        val allDay = event.allDay == 1
        // A TZI string saved from the server is sent back unchanged; otherwise one is built from
        // the event's zone, or from the device zone.
        val timezone = event.eventSavedTimezone ?: DateTimeUtils.timeZoneToTziString(TimeZone.getTimeZone(event.eventTimezone ?: TimeZone.getDefault().id))
        val stored = ExtendEventData.create(event.extendJsonData)
        // An empty schedule tag is sent as none; each reminder method is an index into the enum
        // entries, and an index out of range becomes Popup, while a missing minute count becomes
        // 0.
        val extra = EventExtraInfo(timezone, scheduleTag = stored?.scheduleTag?.takeIf { it.isNotEmpty() }, etag = event.etag, sequence = stored?.sequence,
            recurrenceRules = rules.takeIf { it.isNotEmpty() }, color = event.eventColor, colorId = event.eventColorKey,
            reminders = MultiReminders(false, sub.reminders.map { Reminder(EventReminderMethod.entries.getOrElse(it.method) { EventReminderMethod.Popup }, it.minutes ?: 0) }),
            uid = event.customUid ?: clientId, organizationEmail = organizer?.attendeeEmail ?: event.organizer, organizationName = organizer?.attendeeName,
            cancelled = event.status == STATUS_CANCELED.toLong())
        // Occurrences are looked up by the series' sync id, so an event the server has not named
        // yet sends none.
        val exceptions = event.syncId?.let { repository.getOriginalEventAndCalendar(calendarId, it) }.orEmpty().mapNotNull { occurrence ->
            val e = occurrence.event
            // Occurrences with no original instance time cannot be placed in the series and are
            // left out.
            val instance = easTime(e.originalInstanceTime) ?: return@mapNotNull null
            // A cancelled occurrence is sent only as a deleted marker at its instance time.
            if (e.status == STATUS_CANCELED.toLong()) return@mapNotNull ExceptionElement.createInstance(true, "1", instance)
            ExceptionElement.createInstance(true, e.allDay?.toString(), e.description, "1", busyStatusOf(e.availability), CategoriesElement.createInstance(emptyArray()),
                easTime(System.currentTimeMillis()), easTime(e.dtEnd), instance, e.eventLocation, null, null, easTime(e.dtStart), e.title, null,
                e.customUid, null, null, null, null, null, null)
        }
        // The end is dtEnd, or start plus the stored duration for recurring events; only the first
        // reminder fills the plain reminder field; private is sent as "2", confidential as "3" and
        // everything else as "0".
        val properties = CalendarProperties.createInstance(true, if (allDay) "1" else "0", attendees.takeIf { it.isNotEmpty() }?.let { AttendeesElement.createInstance(it.toTypedArray()) },
            event.description, busyStatusOf(event.availability), CategoriesElement.createInstance(event.categories?.split(",")?.filter { it.isNotEmpty() }
                ?.map { CategoryElement.createInstance(it) }.orEmpty().toTypedArray()),
            easTime(System.currentTimeMillis()), easTime(event.dtEnd ?: event.duration?.let { (event.dtStart ?: 0) + repository.getDuration(it) }),
            exceptions.takeIf { it.isNotEmpty() }?.let { ExceptionsElement.createInstance(it.toTypedArray()) },
            event.eventLocation, if (attendees.isEmpty()) "0" else "1", organizer?.attendeeEmail ?: event.organizer, organizer?.attendeeName,
            rules.takeIf { it.isNotEmpty() }?.let { RecurrenceElement.createInstance(it) }, sub.reminders.firstOrNull()?.minutes?.toString(),
            when (event.accessLevel) { ACCESS_PRIVATE -> "2"; ACCESS_CONFIDENTIAL -> "3"; else -> "0" }, easTime(event.dtStart), event.title, timezone,
            event.customUid ?: clientId, event.responseRequested?.toString(), null, null, event.disallowNewTimeProposal?.toString(),
            event.onlineMeetingConfLink, event.onlineMeetingExternalLink, null, extra)
        // The description is sent both inside the calendar properties and as the element's body.
        return ApplicationDataElement.createInstance(properties, event.description, "1", null)
    }

    /**
     * Reverses the mapping in eventOf: free "0", tentative "1", everything else "2".
     */
    private fun busyStatusOf(availability: Int?): String = when (availability) {
        AVAILABILITY_FREE -> "0"
        AVAILABILITY_TENTATIVE -> "1"
        else -> "2"
    }

    /**
     * The events to send: made here (each takes a client id, kept until the server names it),
     * changed here or with an occurrence changed here (the series goes whole), deleted here; and
     * the answers to meetings among the changed ones.
     */
    override fun collectUpSyncItems() {
        // A series with a dirty occurrence is marked first, so the change query below returns it
        // and the series is sent whole.
        repository.getEventDirtyExceptionInCalendar(calendarId).mapNotNull { it.originalSyncId }.toSet()
            .forEach { repository.updateEventSyncMark(it, calendarId, 1) }
        mAddItemList = repository.getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId).map { sub ->
            val clientId = sub.event.syncData2 ?: UUID.randomUUID().toString().also { repository.updateCid(sub.event.id, it) }
            AddElement.createInstance(getCollectionName(), null, clientId, null, dataOf(sub, clientId), false)
        }
        val changed = repository.getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId)
        // Changes are addressed by the server id the event already has.
        mChangeItemList = changed.map { ChangeElement.createInstance(ServerId(it.event.syncId), dataOf(it, null)) }
        // Among the changed events, only those with a stored meeting response above zero are
        // reported as answers.
        mMeetingResponses = changed.filter { repository.getMeetingResponseInfo(it.event.id)?.response?.let { response -> response > 0 } == true }
            .map { MeetingResponseId(it.event.id, it.event.syncId) }.toMutableList()
        mDeleteItemList = repository.getDirtyOrMarkedTopLevelInCalendarDeleteEvent(calendarId).map { DeleteElement.createInstance(ServerId(it.event.syncId)) }
    }

    /**
     * The server's answers to what was sent: an event it took keeps its server id, ETag and
     * schedule tag and is clean again, one it deleted goes; one that failed stays to go again.
     */
    override fun applyResponses(responses: ResponsesElement) {
        // Ids of events the server accepted; their flags are cleared only after the batch has run.
        val uploaded = mutableListOf<Long>()
        // Keeps the stored extend data but swaps in the new schedule tag; with no stored data,
        // writes data holding only the tag; with neither, gives null.
        fun tags(eventId: Long, result: ResponseResultItem): String? =
            ExtendEventData.create(repository.getEventById(eventId)?.extendJsonData)?.let { ExtendEventData.changeScheduleTag(it, result.scheduleTag) }?.toJson()
                ?: result.scheduleTag?.let { ExtendEventData(it, null, null, null, null, null, null, null).toJson() }
        batch {
            responses.mAdd?.forEach { add ->
                val result = resultOf(add.mResponseResult, add.mStatus, add.mApplicationData)?.takeIf { it.status == ResponseResultStatus.Success } ?: return@forEach
                // The element's server id takes precedence over the one named in the result.
                val serverId = add.mServerId?.value() ?: result.serverId.serverId ?: return@forEach
                // The local event is found through the client id sent with the add; an add without
                // one is skipped.
                val event = repository.getClientIdCursor(calendarId, add.mClientId?.value() ?: return@forEach) ?: return@forEach
                val uid = repository.getEventById(event.id)?.customUid ?: add.mClientId.value()
                // A new event gets its server id, uid and ETag, then its tags, in two operations
                // of the same batch.
                addResponse(BatchEventOperation.UpdateResponseAdd(event.id, serverId, result.uid ?: uid, 0, result.etag, null, null, null))
                updateEvent(BatchEventOperation.UpdateResponseUpdate(event.id, serverId, tags(event.id, result), result.etag, null, null, null))
                uploaded += event.id
            }
            responses.mChange?.forEach { change ->
                val result = resultOf(change.mResponseResult, change.mStatus, change.mApplicationData)?.takeIf { it.status == ResponseResultStatus.Success } ?: return@forEach
                val serverId = change.mServerId?.value() ?: return@forEach
                // A change response is applied only to an event already stored under its server
                // id.
                val eventId = repository.getEventIdByServerId(mMailbox.id, serverId).takeIf { it > 0 } ?: return@forEach
                updateEvent(BatchEventOperation.UpdateResponseUpdate(eventId, serverId, tags(eventId, result), result.etag, null, null, null))
                uploaded += eventId
            }
        }
        // Runs after the batch, so only events whose updates were queued above become clean.
        repository.clearDirtyAndMarkFlags(uploaded, mAccount.id)
        // Server ids with no stored event are dropped before the delete.
        val deleted = responses.mDelete?.mapNotNull { it.mServerId?.value() }?.map { repository.getEventIdByServerId(mMailbox.id, it) }?.filter { it > 0 }
        if (!deleted.isNullOrEmpty()) repository.deleteEvents(deleted, mAccount)
    }

    /** A response's result: the one it carries, else, for a plain ActiveSync answer of status success, the uid it names. */
    private fun resultOf(result: ResponseResultItem?, status: StatusElement?, data: ApplicationDataElement?): ResponseResultItem? =
        result ?: ResponseResultItem(null, ServerId(null), uid = data?.mCalendar?.mUID?.value()).takeIf { status == StatusElement.SUCCESS }

    /**
     * Removes every event of this folder's calendar.
     */
    override fun wipe() = repository.deleteEventByCalendarId(mMailbox, calendarId)

    private companion object {
        // Zone id given to all-day events in eventOf.
        const val UTC = "UTC"
    }
}
