/*
 * Turns iCalendar text from mail into the values the app stores, and passes meeting replies on to
 * a VCalendarManager. Parsing goes through ICalendarHelper.parseICal. Properties of the first
 * VEVENT are written one by one into a PackedString under MeetingInfo tags. The raw bytes are
 * packed in as well, so the whole calendar can be recovered from the MeetingInfo later. The
 * calendar's METHOD picks the incoming-meeting flag of the result. The proposed time and on-behalf
 * values come from the same two helper calls in both the full parse and the light one.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.data.ical.ICalendarHelper
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.manager.ICalendarMeetingManager
import com.brivirix.hd3.domain.manager.VCalendarManager
import com.brivirix.hd3.domain.model.ICalResult
import com.brivirix.hd3.domain.model.MeetingInfo
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.domain.model.NewTimeProposeAndBehalfInfo
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.utils.PackedString
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.parameter.CuType
import net.fortuna.ical4j.model.parameter.Role
import net.fortuna.ical4j.model.property.Attendee

/**
 * Meetings that come as iCalendar in mail: what a meeting mail holds as the packed MeetingInfo
 * the message keeps, its proposed time and delegation, and the answer, sent as VCalendarManager
 * sends it.
 */
class ICalendarMeetingManagerImpl(private val vCalendarManager: () -> VCalendarManager) : ICalendarMeetingManager {
    /**
     * Reads only the proposed new time and the on-behalf values. The parsed calendar goes to both
     * helpers as it is.
     */
    override fun getNewTimeProposeAndBehalfInfoFromICalMeeting(iCalData: String): NewTimeProposeAndBehalfInfo {
        val calendar = ICalendarHelper.parseICal(iCalData)
        // The spread copies the helper's array into a new Array<String?>, so the result never
        // shares it; a null array stays null.
        return NewTimeProposeAndBehalfInfo(ICalendarHelper.takeNewTimePropose(calendar), ICalendarHelper.takeBehalfOf(calendar)?.let { arrayOf<String?>(*it) })
    }

    /**
     * vCalendarManager is a function that is called on each send, so the manager is fetched when
     * the mail goes out, not when this object is built.
     */
    override fun sendMeetingResponseMail(
        account: AccountEntity,
        message: MessageEntity,
        request: MeetingResponseRequest,
        trackingFlags: Int,
        sensitivity: Int,
        iCalMeetingResponse: Boolean
    ) = vCalendarManager().sendMeetingResponseMail(account, message, request, trackingFlags, sensitivity, iCalMeetingResponse)

    /** Null when [data] holds no VEVENT. A request is an invitation, a cancel a cancellation. */
    override fun parseICalMeetingToICalResult(data: ByteArray): ICalResult? {
        // The bytes are decoded with the platform's default charset for parsing. The untouched
        // bytes, not this text, are what gets stored under MEETING_ICAL_DATA.
        val text = String(data)
        val calendar = ICalendarHelper.parseICal(text) ?: return null
        // Only the first VEVENT is read; any other events in the calendar are ignored.
        val event = calendar.getComponent<VEvent>(Component.VEVENT) ?: return null
        val method = calendar.method?.value
        val start = event.startDate
        // A date-only DTSTART is an ical4j Date but not its DateTime subclass, and that marks the
        // event all-day. With no DTSTART, allDay is false.
        val allDay = start != null && start.date !is DateTime
        val builder = PackedString.Builder()
        // Skips null values, so a property that is absent leaves no tag in the packed string
        // rather than an empty one.
        fun put(tag: String, value: String?) {
            if (value != null) builder.put(tag, value)
        }
        // Times are epoch milliseconds converted by DateTimeUtils.convertToEasDateTime, the same
        // form used for start, end and the proposed times.
        put(MeetingInfo.MEETING_DTSTAMP, event.dateStamp?.date?.time?.let(DateTimeUtils::convertToEasDateTime))
        put(MeetingInfo.MEETING_UID, event.uid?.value)
        put(MeetingInfo.MEETING_SEQUENCE, event.sequence?.value)
        put(MeetingInfo.MEETING_ORGANIZER_EMAIL, event.organizer?.calAddress?.schemeSpecificPart)
        put(MeetingInfo.MEETING_DTSTART, start?.date?.time?.let(DateTimeUtils::convertToEasDateTime))
        // getEndDate(true) lets ical4j derive the end from DTSTART plus DURATION when DTEND is
        // missing. For example, a 10:00 start with PT1H gives 11:00.
        put(MeetingInfo.MEETING_DTEND, event.getEndDate(true)?.date?.time?.let(DateTimeUtils::convertToEasDateTime))
        put(MeetingInfo.MEETING_TITLE, event.summary?.value)
        put(MeetingInfo.MEETING_LOCATION, event.location?.value)
        // This tag is always written, unlike the others, so a reader finds "0" rather than no tag.
        put(MeetingInfo.MEETING_ALL_DAY, if (allDay) "1" else "0")
        // The time zone comes from DTSTART only. When the start carries no time zone, the tag is
        // left out.
        put(MeetingInfo.MEETING_TIMEZONE, start?.timeZone?.id)
        put(MeetingInfo.MEETING_RECURRENCE, event.getProperty<Property>(Property.RRULE)?.value)
        put(MeetingInfo.MEETING_DURATION, event.getProperty<Property>(Property.DURATION)?.value)
        put(MeetingInfo.MEETING_DESCRIPTION, event.description?.value)
        put(MeetingInfo.MEETING_METHOD, method)
        val attendees = event.properties.getProperties<Attendee>(Property.ATTENDEE)
        // Each list holds the matching attendees' addresses with the scheme (mailto:) dropped, and
        // a delimiter follows every one, the last included. For example, a@x and b@x give "a@x" +
        // D + "b@x" + D. An empty list gives null, so no tag is written.
        fun attendeesOf(filter: (Attendee) -> Boolean) = attendees.filter(filter).mapNotNull { it.calAddress?.schemeSpecificPart }
            .takeIf { it.isNotEmpty() }?.joinToString("") { it + MeetingInfo.MEETING_ATTENDEES_DELIMITER }
        // A resource has CUTYPE RESOURCE or ROOM. An attendee with no CUTYPE compares as null and
        // counts as a person.
        val resource = { a: Attendee -> a.getParameter<CuType>(Parameter.CUTYPE).let { it == CuType.RESOURCE || it == CuType.ROOM } }
        val optional = { a: Attendee -> a.getParameter<Role>(Parameter.ROLE) == Role.OPT_PARTICIPANT }
        // The three lists never overlap. Resources go to their own list whatever their ROLE.
        // People are split by ROLE=OPT-PARTICIPANT, and a person with no ROLE counts as required.
        put(MeetingInfo.MEETING_ATTENDEES_REQUIRED, attendeesOf { !resource(it) && !optional(it) })
        put(MeetingInfo.MEETING_ATTENDEES_OPTIONAL, attendeesOf { !resource(it) && optional(it) })
        put(MeetingInfo.MEETING_ATTENDEES_RESOURCE, attendeesOf(resource))
        // The helper's array holds the proposed start at index 0 and the end at index 1.
        ICalendarHelper.takeNewTimePropose(calendar)?.let {
            put(MeetingInfo.MEETING_NEW_PROPOSED_TIME_START, DateTimeUtils.convertToEasDateTime(it[0]))
            put(MeetingInfo.MEETING_NEW_PROPOSED_TIME_END, DateTimeUtils.convertToEasDateTime(it[1]))
        }
        // Index 0 is the sent-by address and index 1 the organizer on whose behalf it was sent.
        ICalendarHelper.takeBehalfOf(calendar)?.let {
            put(MeetingInfo.MEETING_BEHALF_SENT_BY, it[0])
            put(MeetingInfo.MEETING_BEHALF_ORGANIZER, it[1])
        }
        // The original bytes are kept, encoded, so the full invitation can be rebuilt from the
        // MeetingInfo.
        put(MeetingInfo.MEETING_ICAL_DATA, MeetingInfo.encode(data))
        // The method is matched ignoring case. Any other method, such as REPLY or COUNTER, or none
        // at all, gives flags 0, and the MeetingInfo is still returned.
        val flags = when {
            method.equals("REQUEST", true) -> EmailFlags.FLAG_INCOMING_MEETING_INVITE
            method.equals("CANCEL", true) -> EmailFlags.FLAG_INCOMING_MEETING_CANCEL
            else -> 0
        }
        return ICalResult(MeetingInfo(builder.toString()), method, flags)
    }
}
