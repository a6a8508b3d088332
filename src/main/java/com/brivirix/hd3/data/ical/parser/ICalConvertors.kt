/*
 * Converts between the iCalendar model (ICalVEvent) and the calendar's EAS-shaped ICalEasEvent in
 * both directions. ICalToEasConvertor flattens ical4j properties into epoch milliseconds, an EAS
 * time-zone string and numeric codes. EasToICalConvertor maps the same codes back, so the two sets
 * of when tables must stay in step. The way back also rebuilds the exceptions recursively and
 * keeps DURATION only when there is no end.
 */
package com.brivirix.hd3.data.ical.parser

import android.content.Context
import com.brivirix.hd3.domain.model.dav.EasAttendeeData
import com.brivirix.hd3.domain.model.dav.EasReminderData
import com.brivirix.hd3.domain.model.dav.ICalEasEvent
import com.brivirix.hd3.domain.utils.DateTimeUtils
import java.net.URI
import java.util.TimeZone as JavaTimeZone
import net.fortuna.ical4j.model.Date
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.ParameterList
import net.fortuna.ical4j.model.component.VAlarm
import net.fortuna.ical4j.model.parameter.Cn
import net.fortuna.ical4j.model.parameter.CuType
import net.fortuna.ical4j.model.parameter.PartStat
import net.fortuna.ical4j.model.parameter.Role
import net.fortuna.ical4j.model.parameter.Rsvp
import net.fortuna.ical4j.model.property.Action
import net.fortuna.ical4j.model.property.Attendee
import net.fortuna.ical4j.model.property.Clazz
import net.fortuna.ical4j.model.property.Comment
import net.fortuna.ical4j.model.property.Description
import net.fortuna.ical4j.model.property.DtEnd
import net.fortuna.ical4j.model.property.DtStart
import net.fortuna.ical4j.model.property.Duration
import net.fortuna.ical4j.model.property.ExDate
import net.fortuna.ical4j.model.property.ExRule
import net.fortuna.ical4j.model.property.Organizer
import net.fortuna.ical4j.model.property.RDate
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.RecurrenceId
import net.fortuna.ical4j.model.property.Status

/**
 * The bare address of a mailto: URI (mailto:user@host gives user@host), the whole URI text for any
 * other scheme, and null for no URI.
 */
private fun mailto(address: URI?): String? = address?.schemeSpecificPart?.takeIf { address.scheme.equals("mailto", true) } ?: address?.toString()

/**
 * An ICalVEvent as the calendar stores it (ICalEasEvent): times in milliseconds, the zone as an
 * EAS time zone, attendees with EAS types and statuses, alarms as reminders in minutes.
 */
class ICalToEasConvertor(private val context: Context, private val event: ICalVEvent) {
    /** Null for an event with no start, which the calendar can't hold. */
    fun toICalEasEvent(isNew: Boolean): ICalEasEvent? {
        val start = event.dtStart ?: return null
        // All-day is decided only by DTSTART being a date without a time.
        val allDay = ICalDateUtils.isAllDay(start)
        // The zone comes from DTSTART's TZID, mapped to a Java id; without a TZID or a match,
        // all-day and UTC starts use UTC and floating times use the device's default zone.
        val zone = start.timeZone?.id?.let { ICalDateUtils.findTimeZoneIDFromICalTimeZone(it) }?.let(JavaTimeZone::getTimeZone)
            ?: if (allDay || start.isUtc) JavaTimeZone.getTimeZone("UTC") else JavaTimeZone.getDefault()
        val organizerEmail = mailto(event.organizer?.calAddress)
        // Only the first RRULE and EXRULE are kept, while several RDATE or EXDATE lines are joined
        // into one comma list; times become epoch milliseconds.
        return ICalEasEvent(
            subject = event.summary,
            description = event.description,
            location = event.location,
            rRule = event.rRules?.firstOrNull()?.value,
            exRule = event.exRules?.firstOrNull()?.value,
            rDate = event.rDates?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.value },
            exDate = event.exDates?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.value },
            dtStart = start.date.time,
            dtEnd = event.dtEnd?.date?.time,
            dtStamp = event.dtStamp,
            duration = event.duration?.value,
            allDay = allDay,
            timezone = DateTimeUtils.timeZoneToTziString(zone),
            accessLevel = when (event.classification?.value) {
                // PUBLIC is 1, PRIVATE and CONFIDENTIAL are both 2, and no class or another class
                // is 0; EasToICalConvertor turns 2 back into PRIVATE only.
                Clazz.PUBLIC.value -> 1
                Clazz.PRIVATE.value, Clazz.CONFIDENTIAL.value -> 2
                else -> 0
            },
            availability = if (event.opaque) 0 else 1,
            owner = event.owner,
            organizerName = event.organizer?.getParameter<Cn>(Parameter.CN)?.value,
            organizerEmail = organizerEmail,
            eventStatus = when (event.status?.value) {
                // TENTATIVE is 0, CONFIRMED 1, CANCELLED 2; any other status, or none, stays null.
                Status.VEVENT_TENTATIVE.value -> 0
                Status.VEVENT_CONFIRMED.value -> 1
                Status.VEVENT_CANCELLED.value -> 2
                else -> null
            },
            color = event.color,
            uid = event.uid,
            sequence = event.sequence,
            eventUrl = event.url?.toString(),
            categories = event.categories?.takeIf { it.isNotEmpty() },
            recurrenceId = event.recurrenceId?.value,
            originalInstanceTime = event.recurrenceId?.date?.time,
            originalAllDay = event.originalAllDay,
            reminderList = event.alarms?.mapNotNull { alarm ->
                val trigger = alarm.trigger?.duration ?: return@mapNotNull null
                // A relative trigger of -PT15M gives -15 minutes, stored as a 15-minute reminder;
                // alarms with an absolute trigger have no duration and are dropped just above.
                val minutes = java.time.Duration.from(trigger).toMinutes()
                EasReminderData((-minutes).toInt(), 1)
            },
            attendeeList = event.attendees?.map { attendee ->
                val cuType = attendee.getParameter<CuType>(Parameter.CUTYPE)
                // The name is the CN, else what EasAttendeeData.extractName derives from the
                // address; a ROOM is relationShip 3 and, like a RESOURCE, attendeeType 3, an
                // optional participant is 2, and others are 1.
                EasAttendeeData(
                    name = attendee.getParameter<Cn>(Parameter.CN)?.value ?: EasAttendeeData.extractName(mailto(attendee.calAddress)),
                    email = mailto(attendee.calAddress),
                    relationShip = if (cuType == CuType.ROOM) 3 else 1,
                    attendeeType = when {
                        cuType == CuType.RESOURCE || cuType == CuType.ROOM -> 3
                        attendee.getParameter<Role>(Parameter.ROLE) == Role.OPT_PARTICIPANT -> 2
                        else -> 1
                    },
                    attendeeStatus = when (attendee.getParameter<PartStat>(Parameter.PARTSTAT)) {
                        // ACCEPTED is 3, TENTATIVE 2, DECLINED 4, NEEDS-ACTION 5; no PARTSTAT or
                        // another one is 0, which EasToICalConvertor writes back as no PARTSTAT.
                        PartStat.TENTATIVE -> 2
                        PartStat.ACCEPTED -> 3
                        PartStat.DECLINED -> 4
                        PartStat.NEEDS_ACTION -> 5
                        else -> 0
                    },
                )
            },
            responseComment = event.comment?.value,
            isRequestUpdate = event.requestUpdate,
            method = event.method,
            fakeEvent = event.fakeMainEvent,
        )
    }
}

/** The way back: an ICalEasEvent of [account] as the VEVENT (and its exceptions) it is written as. */
class EasToICalConvertor(private val event: ICalEasEvent, private val account: String) {
    fun toICalVEvent(): ICalVEvent = ICalVEvent(event.uid, account).apply {
        // The EAS zone string becomes a Java zone and then an ical4j zone; timed dates carry that
        // zone, or are UTC when either step finds nothing, and all-day dates are date-only.
        val zone = event.timezone?.let { DateTimeUtils.tziStringToTimeZone(it) }
        val icalZone = zone?.id?.let { ICalDateUtils.ical4jTimeZone(it) }
        fun date(millis: Long): Date = if (event.allDay) Date(millis) else DateTime(millis).also { time ->
            if (icalZone != null) time.timeZone = icalZone else time.isUtc = true
        }
        summary = event.subject
        description = event.description
        location = event.location
        dtStart = DtStart(date(event.dtStart))
        dtEnd = event.dtEnd?.let { DtEnd(date(it)) }
        // DURATION is written only without an end, since a VEVENT may not hold both DTEND and
        // DURATION.
        if (event.dtEnd == null) duration = event.duration?.let { Duration(ParameterList(), it) }
        dtStamp = event.dtStamp
        // The original instance time becomes RECURRENCE-ID: date-only when originalAllDay is true,
        // otherwise a UTC date-time.
        recurrenceId = event.originalInstanceTime?.let { original ->
            RecurrenceId(if (event.originalAllDay == true) Date(original) else DateTime(original).also { it.isUtc = true })
        }
        sequence = event.sequence
        classification = when (event.accessLevel) {
            1 -> Clazz.PUBLIC
            2 -> Clazz.PRIVATE
            else -> null
        }
        // Only availability 1 is transparent; 0, null or any other value stays opaque.
        opaque = event.availability != 1
        color = event.color
        organizer = event.organizerEmail?.let { email ->
            Organizer(URI("mailto", email, null)).also { o -> event.organizerName?.let { o.parameters.add(Cn(it)) } }
        }
        // Attendees without an email are dropped, and every one left gets RSVP=TRUE.
        attendees = event.attendeeList?.filter { it.email != null }?.map { data ->
            Attendee(URI("mailto", data.email, null)).apply {
                parameters.add(Rsvp.TRUE)
                data.name?.takeIf { it.isNotEmpty() }?.let { parameters.add(Cn(it)) }
                // attendeeType 3 with relationShip 3 is a ROOM, and with any other relationShip a
                // RESOURCE, matching the forward mapping.
                if (data.attendeeType == 3) parameters.add(if (data.relationShip == 3) CuType.ROOM else CuType.RESOURCE)
                if (data.attendeeType == 2) parameters.add(Role.OPT_PARTICIPANT)
                when (data.attendeeStatus) {
                    2 -> PartStat.TENTATIVE
                    3 -> PartStat.ACCEPTED
                    4 -> PartStat.DECLINED
                    5 -> PartStat.NEEDS_ACTION
                    else -> null
                }?.let { parameters.add(it) }
            }
        }?.toMutableList()
        comment = event.responseComment?.let(::Comment)
        status = when (event.eventStatus) {
            0 -> Status.VEVENT_TENTATIVE
            1 -> Status.VEVENT_CONFIRMED
            2 -> Status.VEVENT_CANCELLED
            else -> null
        }
        // A URL that java.net.URI can't parse is left out instead of failing the conversion.
        url = event.eventUrl?.let { runCatching { URI(it) }.getOrNull() }
        rRules = event.rRule?.let { mutableListOf(RRule(it)) }
        exRules = event.exRule?.let { mutableListOf(ExRule(ParameterList(), it)) }
        // The comma list from the forward way goes back as a single RDATE or EXDATE property.
        rDates = event.rDate?.let { mutableListOf(RDate(ParameterList(), it)) }
        exDates = event.exDate?.let { mutableListOf(ExDate(ParameterList(), it)) }
        categories = event.categories?.toMutableList()
        // A 15-minute reminder becomes a trigger of -PT15M, 15 minutes before the start, with a
        // DISPLAY action and the subject (or empty text) as description.
        alarms = event.reminderList?.map { reminder ->
            VAlarm(java.time.Duration.ofMinutes(-reminder.minAlarmTime.toLong())).apply {
                properties.add(Action.DISPLAY)
                properties.add(Description(event.subject ?: ""))
            }
        }?.toMutableList()
        // METHOD is upper-cased, e.g. reply becomes REPLY.
        method = event.method?.uppercase()
        requestUpdate = event.isRequestUpdate
        originalAllDay = event.originalAllDay
        if (event.fakeEvent) setFakeMainEvent()
        // Exceptions are converted by the same rules and for the same account, each with its own
        // exceptions in turn.
        event.exceptions?.forEach { exceptions.add(EasToICalConvertor(it, account).toICalVEvent()) }
    }
}
