/*
 * Converts calendar data between iCalendar text and ICalEasEvent objects in both directions with
 * ical4j. Parsing runs through ICalParser, keeps only the first parsed event and converts it and
 * its exceptions with ICalToEasConvertor. Serializing runs through EasToICalConvertor to an
 * ICalVEvent, and createICalendar then assembles a VCALENDAR from header properties, an optional
 * VTIMEZONE, the main VEVENT and one VEVENT per exception, each built by createVEvent.
 * getICalEasEventRecurrenceId separately formats an original instance time as a RECURRENCE-ID
 * value. Apart from the Context, the class holds no state between calls.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.ical.parser.EasToICalConvertor
import com.brivirix.hd3.data.ical.parser.ICalDateUtils
import com.brivirix.hd3.data.ical.parser.ICalParser
import com.brivirix.hd3.data.ical.parser.ICalToEasConvertor
import com.brivirix.hd3.data.ical.parser.ICalVEvent
import com.brivirix.hd3.domain.manager.ICalendarManager
import com.brivirix.hd3.domain.model.dav.EasAttendeeData
import com.brivirix.hd3.domain.model.dav.ICalEasEvent
import com.brivirix.hd3.domain.utils.DateTimeUtils
import java.net.URI
import java.net.URISyntaxException
import java.util.TimeZone
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.PropertyList
import net.fortuna.ical4j.model.TextList
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.parameter.Cn
import net.fortuna.ical4j.model.parameter.CuType
import net.fortuna.ical4j.model.parameter.PartStat
import net.fortuna.ical4j.model.parameter.Role
import net.fortuna.ical4j.model.parameter.Rsvp
import net.fortuna.ical4j.model.property.Attendee
import net.fortuna.ical4j.model.property.CalScale
import net.fortuna.ical4j.model.property.Categories
import net.fortuna.ical4j.model.property.Color
import net.fortuna.ical4j.model.property.Comment
import net.fortuna.ical4j.model.property.Description
import net.fortuna.ical4j.model.property.Location
import net.fortuna.ical4j.model.property.Method
import net.fortuna.ical4j.model.property.ProdId
import net.fortuna.ical4j.model.property.RecurrenceId
import net.fortuna.ical4j.model.property.Sequence
import net.fortuna.ical4j.model.property.Summary
import net.fortuna.ical4j.model.property.Transp
import net.fortuna.ical4j.model.property.TzUrl
import net.fortuna.ical4j.model.property.Uid
import net.fortuna.ical4j.model.property.Url
import net.fortuna.ical4j.model.property.Version
import net.fortuna.ical4j.model.property.XProperty
import so.rework.app.desktop.BuildConfig

/**
 * The Context is handed to ICalParser and ICalToEasConvertor; no other field is kept, so calls do
 * not depend on each other's order.
 */
class ICalendarManagerImpl(private val context: Context) : ICalendarManager {
    /**
     * Returns at most one element, because vEvent2EasEventList yields zero or one item; the main
     * event's exceptions are nested inside it rather than returned as separate list entries.
     */
    override fun parseICalendar(iCalendarData: String, account: String, isNew: Boolean): List<ICalEasEvent> {
        val iCalParser = ICalParser(context, iCalendarData, account)
        val iCalEasEventList = mutableListOf<ICalEasEvent>()
        try {
            // A null result from the parser is treated as "nothing to import" and gives an empty
            // list, not an error.
            val vEvents = iCalParser.parseToVEventItems() ?: return iCalEasEventList
            if (vEvents.isNotEmpty()) {
                // Only the first parsed item is converted; any further items in the same text are
                // ignored.
                val iCalVEvent = vEvents[0]
                val eventList = vEvent2EasEventList(iCalVEvent, isNew)
                iCalEasEventList += eventList
            }
        } catch (iCalParserException: Exception) {
            // The exception is logged and then rethrown, so the caller still sees the parsing
            // failure.
            LogTimber.tag(TAG).e("Parsing Error", iCalParserException)
            throw iCalParserException
        }

        return iCalEasEventList
    }

    override fun easToICalendar(event: ICalEasEvent, account: String): String? {
        val iCalEvent = easEventItem2ICalVEvent(event, account)
        return createICalendar(iCalEvent)
    }

    /**
     * Gives an empty list when the main event fails to convert. Exceptions are converted with the
     * same isNew flag, and any exception that converts to null is dropped.
     */
    private fun vEvent2EasEventList(event: ICalVEvent, isNew: Boolean): List<ICalEasEvent> {
        val iCalEasEventList = mutableListOf<ICalEasEvent>()
        val easEvent = iCalVEvent2EasEventItem(event, isNew)
        easEvent?.let {
            val exceptionEventItems = mutableListOf<ICalEasEvent>()
            event.exceptions.forEach {
                val easException = iCalVEvent2EasEventItem(it, isNew)
                // Each exception takes the main event's lunar flag; when that flag is true the
                // exception is marked read-only, otherwise readOnlyEvent is cleared to null.
                easException?.let { item ->
                    item.lunar = easEvent.lunar
                    item.readOnlyEvent = if (easEvent.lunar == true) true else null
                    exceptionEventItems += easException
                }
            }
            // The main event's readOnlyEvent is overwritten only when at least one exception
            // converted; with none, it keeps whatever the convertor set.
            if (exceptionEventItems.size > 0) {
                it.setEasExceptions(exceptionEventItems)
                it.readOnlyEvent = if (easEvent.lunar == true) true else null
            }
            iCalEasEventList += it
        }

        return iCalEasEventList
    }

    /**
     * Picks the event's zone: with a null or unparsable easTimeZone it falls back to the device
     * default. It then maps that zone to an ical4j zone, and returns null when there is no
     * originalInstanceTime.
     */
    override fun getICalEasEventRecurrenceId(dtStart: Long,
                                    allDay: Boolean,
                                    easTimeZone: String?,
                                    originalInstanceTime: Long?,
                                    originalAllDay: Boolean): String? {
        val timeZone =
                if (easTimeZone == null) {
                    TimeZone.getTimeZone(TimeZone.getDefault().id)
                } else {
                    val timeZone = DateTimeUtils.tziStringToTimeZone(easTimeZone)
                    timeZone ?: TimeZone.getTimeZone(TimeZone.getDefault().id)
                }

        val eventTimeZone = TimeZone.getTimeZone(timeZone.id)
        val icalTimeZone = ICalDateUtils.getTimezone(eventTimeZone.id)
        // tz stays null when ICalDateUtils has no ical4j zone for the id; startTz then stays null
        // too, and the instance time is not moved to a zone.
        val tz = icalTimeZone?.vTimeZone?.timeZoneId
        var startTz: net.fortuna.ical4j.model.TimeZone? = null

        if (tz != null) {
            val tzId = ICalDateUtils.findTimeZoneIDFromICalTimeZone(tz.value)
            if (tzId != null) {
                startTz = ICalDateUtils.ical4jTimeZone(tzId)
            }
        }

        originalInstanceTime?.let {
            // An all-day original instance becomes a date-only value, and any other becomes a
            // date-time. Only the date-time branch below can carry a zone.
            val originalDate = if (originalAllDay) net.fortuna.ical4j.model.Date(it) else net.fortuna.ical4j.model.DateTime(it)
            if (originalDate is net.fortuna.ical4j.model.DateTime) {
                // For an all-day main event the date-time is written in UTC form, such as
                // yyyyMMdd'T'HHmmss'Z'. Otherwise it takes the resolved start zone when one was
                // found.
                if (allDay) {
                    originalDate.setUtc(true)
                } else {
                    startTz?.let { timeZone ->
                        originalDate.timeZone = timeZone
                    }
                }
            }
            // Only the property's text value is returned, not the RECURRENCE-ID property itself.
            return RecurrenceId(originalDate).value
        }

        return null
    }

    /**
     * Creates a new convertor for each event, so nothing is carried over between the main event
     * and its exceptions.
     */
    private fun iCalVEvent2EasEventItem(event: ICalVEvent, isNew: Boolean): ICalEasEvent? {
        val convertor = ICalToEasConvertor(context, event)
        return convertor.toICalEasEvent(isNew)
    }

    private fun easEventItem2ICalVEvent(event: ICalEasEvent, account: String): ICalVEvent {
        val convertor = EasToICalConvertor(event, account)
        return convertor.toICalVEvent()
    }

    private fun createICalendar(iCalEvent: ICalVEvent): String {
        val calendar = Calendar()
        val properties = calendar.properties
        // VERSION, PRODID and CALSCALE are added to every calendar; PRODID includes the build's
        // version name.
        properties.add(Version.VERSION_2_0)
        properties.add(ProdId("-//Example Corp//ExampleMail ${BuildConfig.VERSION_NAME}//EN"))
        properties.add(CalScale.GREGORIAN)

        // requestUpdate and a non-empty method each add their own METHOD property, checked
        // independently.
        if (iCalEvent.requestUpdate) {
            properties.add(Method("REQUEST"))
        }

        if (!iCalEvent.method.isNullOrEmpty()) {
            properties.add(Method(iCalEvent.method))
        }

        // With fakeMainEvent set, neither the main VEVENT nor any VTIMEZONE is written, though the
        // exceptions below are still serialized.
        if (!iCalEvent.fakeMainEvent) {
            val vEvent = createVEvent(iCalEvent)
            val usedTimeZones = mutableSetOf<net.fortuna.ical4j.model.TimeZone>()
            iCalEvent.dtStart?.timeZone?.let { usedTimeZones.add(it) }
            // Only the start's own zone is a candidate. A VTIMEZONE is embedded only when one of
            // its observances starts at or before the event's start; an event whose start has no
            // zone gets none.
            usedTimeZones
                .filter { timezone ->
                    timezone.vTimeZone.observances.any { observance ->
                        val observanceStart = observance.startDate?.date
                        observanceStart != null && !observanceStart.after(iCalEvent.dtStart?.date)
                    }
                }
                .forEach { timezone ->
                    val vTimeZone = timezone.vTimeZone
                    // TZURL and X- properties are removed from the zone's own VTIMEZONE object
                    // before it is added to the calendar.
                    vTimeZone.properties.removeAll { it is TzUrl || it is XProperty }
                    calendar.components.add(timezone.vTimeZone)
                }

            // The VTIMEZONE is added before the VEVENT that refers to it.
            calendar.components.add(vEvent)

        }

        // Each exception is given the main event's UID and, if it is emitted, its ORGANIZER, so it
        // groups with the master and replaces any values of its own.
        iCalEvent.exceptions.forEach { exception ->
            exception.uid = iCalEvent.uid
            // An exception is written only when it has a recurrence id of the same kind as the
            // main start. For example, a date-only id under a date-time start is skipped. If the
            // main start is null, only date-only ids pass.
            if (exception.recurrenceId != null && (exception.recurrenceId?.date is net.fortuna.ical4j.model.DateTime == iCalEvent.dtStart?.date is net.fortuna.ical4j.model.DateTime)) {
                if (exception.recurrenceId?.date is net.fortuna.ical4j.model.DateTime) {
                    if (exception.recurrenceId!!.timeZone != iCalEvent.dtStart?.timeZone) {
                        // Align the recurrence id's timezone with the main event's start timezone
                        exception.recurrenceId!!.timeZone = iCalEvent.dtStart?.timeZone
                    }
                }
                exception.organizer = iCalEvent.organizer
                // Exception VEVENTs are built by the same createVEvent as the master and follow it
                // in the output.
                val exceptionVEvent = createVEvent(exception)
                calendar.components.add(exceptionVEvent)
            }
        }

        // The whole calendar is rendered to text by ical4j's toString.
        return calendar.toString()
    }

    /**
     * Builds one ATTENDEE per entry that has an email and appends them all to the event at the
     * end. Entries without an email, or whose URI cannot be built, are skipped; a URI failure is
     * logged rather than stopping the loop.
     */
    private fun setAttendees(attendeeList: List<EasAttendeeData>, vEvent: VEvent) {
        val icalAttendees = mutableListOf<Attendee>()

        for (it in attendeeList) {
            try {
                val email: String? = it.email
                val name: String? = it.name
                if (email != null) {
                    // The three-part URI constructor produces mailto:<email> and quotes characters
                    // that are illegal in a URI.
                    val attendee = Attendee(URI("mailto", email, null))

                    val params = attendee.parameters
                    // Every attendee gets RSVP=TRUE; CN is added only when a name is present.
                    params.add(Rsvp.TRUE)
                    if (name != null) {
                        params.add(Cn(name))
                    }

                    // add attendee type and relationship parameter
                    val type: Int = it.attendeeType
                    val relationship: Int = it.relationShip
                    var cuType: CuType? = CuType.INDIVIDUAL
                    var role: Role? = null
                    // Type 2 becomes OPT-PARTICIPANT. Type 3 becomes ROOM when relationship is 3
                    // and RESOURCE otherwise, both as REQ-PARTICIPANT. Every other type is a
                    // required individual.
                    when (type) {
                        2 -> {
                            role = Role.OPT_PARTICIPANT
                        }
                        3 -> {
                            cuType = if (relationship == 3) {
                                CuType.ROOM
                            } else {
                                CuType.RESOURCE
                            }
                            role = Role.REQ_PARTICIPANT
                        }
                        else -> {
                            role = Role.REQ_PARTICIPANT
                        }
                    }
                    // INDIVIDUAL and REQ-PARTICIPANT are the iCalendar defaults, so they are left
                    // out of the output and only non-default values are written.
                    if (cuType != null && cuType != CuType.INDIVIDUAL) {
                        attendee.parameters.add(cuType)
                    }
                    if (role != null && role != Role.REQ_PARTICIPANT) {
                        attendee.parameters.add(role)
                    }

                    // add status parameter
                    when (it.attendeeStatus) {
                        // Statuses 2 to 5 map to TENTATIVE, ACCEPTED, DECLINED and NEEDS-ACTION.
                        // Any other value adds no PARTSTAT.
                        2 -> {
                            params.add(PartStat.TENTATIVE)
                        }
                        3 -> {
                            params.add(PartStat.ACCEPTED)
                        }
                        4 -> {
                            params.add(PartStat.DECLINED)
                        }
                        5 -> {
                            params.add(PartStat.NEEDS_ACTION)
                        }
                    }

                    icalAttendees.add(attendee)
                }
            } catch (e: URISyntaxException) {
                LogTimber.tag(TAG).e("convert fail : ", e)
            }
        }
        vEvent.properties.addAll(icalAttendees)
    }

    /**
     * Copies each non-null field of the ICalVEvent into a new VEVENT in a fixed order; fields that
     * are null are skipped.
     */
    private fun createVEvent(icalEvent: ICalVEvent): VEvent {
        val vEvent = VEvent()
        val properties = vEvent.properties

        properties.add(Uid(icalEvent.uid))


        icalEvent.recurrenceId?.let {
            properties.add(it)
        }

        // SEQUENCE is always present and is 0 when the event has none.
        icalEvent.sequence?.let {
            properties.add(Sequence(it))
        } ?: run {
            properties.add(Sequence(0))
        }

        icalEvent.dtStart?.let {
            properties.add(it)
        }

        icalEvent.dtEnd?.let {
            properties.add(it)
        }

        icalEvent.duration?.let {
            properties.add(it)
        }

        icalEvent.summary?.let {
            properties.add(Summary(it))
        }

        icalEvent.location?.let {
            properties.add(Location(it))
        }

        icalEvent.description?.let {
            properties.add(Description(it))
        }

        icalEvent.classification?.let {
            properties.add(it)
        }

        // TRANSP is always written: OPAQUE when opaque is true, TRANSPARENT otherwise.
        if (icalEvent.opaque) {
            properties.add(Transp.OPAQUE)
        } else {
            properties.add(Transp.TRANSPARENT)
        }

        icalEvent.color?.let {
            // COLOR is added with no parameters.
            properties.add(Color(null, it))
        }

        icalEvent.organizer?.let {
            properties.add(it)
        }

        icalEvent.attendees?.let {
            properties.addAll(it)
        }

        icalEvent.comment?.let {
            properties.add(it)
        }

        icalEvent.status?.let {
            properties.add(it)
        }

        icalEvent.url?.let {
            // A URL is kept only when it has a host; a URI such as a bare mailto address has none
            // and is dropped.
            if (!it.host.isNullOrEmpty()) {
                properties.add(Url(it))
            }
        }

        icalEvent.rRules?.let {
            properties.addAll(it)
        }

        icalEvent.rDates?.let {
            properties.addAll(it)
        }

        icalEvent.exRules?.let {
            properties.addAll(it)
        }

        icalEvent.exDates?.let {
            properties.addAll(it)
        }

        icalEvent.categories?.let {
            // CATEGORIES is written as one property holding all values, and only when the list is
            // non-empty.
            if (it.size > 0) {
                properties.add(Categories(TextList(it.toTypedArray())))
            }
        }

        // Backup properties are copied as they stand. When the event has its own COMMENT, backup
        // COMMENTs are filtered out, so only the event's own comment appears.
        icalEvent.backupProperties?.let {
            if (icalEvent.comment != null) {
                properties.addAll(it.filterNot { prop -> prop is Comment })
            } else {
                properties.addAll(it)
            }
        }

        // Alarms go in as VALARM subcomponents of the event, not as properties.
        icalEvent.alarms?.let {
            vEvent.alarms.addAll(it)
        }

        return vEvent
    }

    companion object {
        /**
         * Log tag shared by the parse-error and attendee-conversion log lines.
         */
        const val TAG = "ICalendarParserManager"
    }
}
