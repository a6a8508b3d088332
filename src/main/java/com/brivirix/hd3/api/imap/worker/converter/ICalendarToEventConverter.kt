/*
 * Converts iCalendar text into EAS calendar events for one account. The injected parser first
 * turns the text into ICalEasEvent objects, and each object is mapped to an EasProtocolEvent that
 * holds CalendarProperties plus an optional attachments element. Private helpers build the parts
 * of those properties from the same ICalEasEvent: attendees, response type, exceptions,
 * recurrence, meeting status, reminders, color, categories and location. The account string is
 * passed to the parser and is also used to find the account's own attendee status. Server tags
 * such as etag and scheduleTag are not EAS fields, so they travel in EventExtraInfo.
 */
package com.brivirix.hd3.api.imap.worker.converter

import android.graphics.Color
import android.text.TextUtils
import com.google.android.mail.common.base.Strings
import com.google.common.collect.Lists
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.LocationElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeeElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeesElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoriesElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoryElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionsElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.RecurrenceElement
import com.brivirix.hd3.domain.entity.schema.LocationPackedString
import com.brivirix.hd3.domain.manager.ICalendarManager
import com.brivirix.hd3.domain.model.dav.ICalEasEvent
import com.brivirix.hd3.domain.model.event.EventExtraInfo
import com.brivirix.hd3.domain.model.event.EventReminderMethod
import com.brivirix.hd3.domain.model.event.MultiReminders
import com.brivirix.hd3.domain.model.event.Reminder
import com.brivirix.hd3.domain.utils.DateTimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no mutable state between calls, so one instance can convert any number of payloads for the
 * same account.
 */
class ICalendarToEventConverter(private val iCalParser: ICalendarManager, private val account: String) {

    /**
     * Returns one EasProtocolEvent per parsed event, in parser order; with no parsed events the
     * result is an empty list.
     */
    fun convertICalendar2EasEventList(
        iCalData: String,
        eTag: String,
        scheduleTag: String?,
        isNew: Boolean
    ): List<EasProtocolEvent>? {
        // The account and isNew flag are forwarded so the parser can resolve ownership and
        // creation context itself.
        val eventList = iCalParser.parseICalendar(iCalData, account, isNew)
        val easEventList = ArrayList<EasProtocolEvent>()
        val iterator = eventList.iterator()

        while (iterator.hasNext()) {
            // Every parsed element must be an ICalEasEvent; any other type fails the cast with
            // ClassCastException and aborts the whole conversion.
            val element = iterator.next() as ICalEasEvent
            element.let {
                val event = createEasProtocolEvent(it, eTag, scheduleTag, isNew)
                if (event != null) {
                    easEventList.add(event)
                }
            }
        }
        return easEventList
    }

    /**
     * Builds the EAS property set for one event and pairs it with its attachments; etag and
     * scheduleTag go only into the extra info.
     */
    private fun createEasProtocolEvent(eventData: ICalEasEvent, etag: String, scheduleTag: String?, isCreate: Boolean): EasProtocolEvent {
        val attendees = createAttendeesElementFrom(eventData, eventData.organizerEmail)
        val attachmentData = createAttachmentsElementFrom(eventData)
        val responseType = createResponseTypeFrom(eventData, eventData.organizerEmail, account)
        val body = eventData.description
        // Falls back to the current time both when the event has no DTSTAMP and when converting
        // the stored one yields null.
        val dtStamp =
            eventData.dtStamp?.let {
                DateTimeUtils.convertToEasDateTime(it) ?: DateTimeUtils.convertToEasDateTime(
                    System.currentTimeMillis()
                )
            } ?: DateTimeUtils.convertToEasDateTime(System.currentTimeMillis())
        val timezone = eventData.timezone
        // The location string is unpacked separately for the structured location element, while
        // the raw string is also sent as the plain Location field.
        val locationElement = getLocation(eventData.location)
        val recurrence = createRecurrenceElementFrom(eventData)
        var exception: ExceptionsElement? = null
        // Without an exceptions list the element stays null; an empty list also ends up null
        // because createExceptionElement returns null then.
        eventData.exceptions?.let {
            exception = createExceptionElement(eventData, it)
        }
        var meetingStatus: String? = null
        // Meeting status is computed only when the event carries a status; otherwise it stays null
        // and is left out.
        eventData.eventStatus?.let {
            meetingStatus = createMeetingStatusFrom(eventData)
        }

        val reminderList = arrayListOf<Reminder>()
        val multiReminders = MultiReminders()
        // Each reminder keeps its minutes and maps its method through EventReminderMethod.of; with
        // no reminders the MultiReminders still gets an empty list.
        eventData.reminderList?.forEach {
            reminderList.add(Reminder(EventReminderMethod.of(it.method), it.minAlarmTime))
        }
        multiReminders.reminders = reminderList
        // colorIndex is never filled here; only the parsed color value can reach EventExtraInfo.
        var colorIndex: Int? = null
        var color: Int? = null
        eventData.color?.let {
            // Color.parseColor accepts forms like #RRGGBB, #AARRGGBB or a known color name; any
            // other text throws, and the color is then left null.
            color = try {
                Color.parseColor(it)
            } catch (e: Exception) {
                null
            }
        }
        var categoriesElement: CategoriesElement? = null
        // A present but empty category list still yields a CategoriesElement with no entries,
        // unlike a missing list, which yields null.
        eventData.categories?.let {
            val cats = Lists.newArrayList<CategoryElement>()
            it.forEach { category ->
                val element = CategoryElement.createInstance(category)
                cats.add(element)
            }
            categoriesElement = CategoriesElement.createInstance(cats.toTypedArray())
        }

        val lunar = eventData.lunar
        val readOnlyEvent = eventData.readOnlyEvent
        val cancelled = eventData.isCancelled()
        val timezone1 = eventData.timezone
        val sequence = eventData.sequence
        // Extra info stores the original all-day flag, defaulting to false, while isAllDay goes
        // into the EAS properties.
        val allDay = eventData.originalAllDay ?: false
        // Arguments are positional, so their order must match the EventExtraInfo constructor;
        // tags, sequence, cancel flag, reminders, color, URL, lunar and read-only data ride here.
        val extraInfo = EventExtraInfo(timezone1, scheduleTag, etag, sequence, null, null, allDay, cancelled, null, null, multiReminders, colorIndex, color, null, eventData.eventUrl, null, null, null, null, lunar, readOnlyEvent, eventData.fakeEvent, extraProperties = eventData.extraProperties)
        val sensitivity = eventData.getSensitivity()
        val busyStatus = eventData.getBusyStatus()
        // Arguments are positional; the inline markers name some slots, and any reordering would
        // silently put values into the wrong EAS fields.
        val easProperties = ApplicationDataElement.CalendarProperties.createInstance(
            true,
            eventData.isAllDay,
            attendees,
            body,
            busyStatus, /*BusyStatus*/
            categoriesElement,
            dtStamp,
            eventData.dtEnd?.let {
                // EndTime is null when the event has no DTEND.
                DateTimeUtils.convertToEasDateTime(
                    it
                )
            }, /*EndTime*/
            exception, /*Exceptions*/
            eventData.location, /*Location*/
            meetingStatus,
            eventData.organizerEmail,
            eventData.organizerName, /*OrganizerName*/
            recurrence, /*Recurrence*/
            null,
            sensitivity, /*Sensitivity*/
            DateTimeUtils.convertToEasDateTime(eventData.dtStart), /*StartTime*/
            eventData.subject, /*Subject*/
            timezone,
            eventData.uid,
            null,
            null,
            responseType,
            null,
            null,
            null,
            locationElement,
            extraInfo
        )
        return EasProtocolEvent(easProperties, attachmentData)
    }

    /**
     * Turns each exception instance into an ExceptionElement; the result is null when the list
     * yields no elements.
     */
    private fun createExceptionElement(
        parentEvent: ICalEasEvent,
        exceptions: List<ICalEasEvent>
    ): ExceptionsElement? {
        val exceptionElementList = ArrayList<ExceptionElement>()
        exceptions.forEach {
            val allDay = it.isAllDay
            val busyStatus = it.getBusyStatus()
            val startTime = DateTimeUtils.convertToEasDateTime(it.dtStart)
            val endTime = it.dtEnd?.let { time ->
                DateTimeUtils.convertToEasDateTime(time)
            }
            val sensitivity = it.getSensitivity()
            val subject = it.subject
            val uid = it.uid

            val attendees = createAttendeesElementFrom(it, it.organizerEmail)

            var body = it.description
            // Plain-text descriptions are converted to HTML, HTML bodies are kept as they are, and
            // null or empty bodies are left unchanged.
            if (!TextUtils.isEmpty(body)) {
                val isHtml = Strings.detectHtml(body)
                if (!isHtml) {
                    body = Strings.textToHtml(body)
                }
            }

            // Exceptions always get the current time as their stamp, even when they carry their
            // own DTSTAMP.
            val dtStamp = DateTimeUtils.convertToEasDateTime(System.currentTimeMillis())
            val timezone = it.timezone
            val location = it.location
            val locationElement = getLocation(it.location)

            var meetingStatus: String? = null
            it.eventStatus?.let { _ ->
                meetingStatus = createMeetingStatusFrom(it)
            }
            // The original instance start is given in milliseconds; 3600000 ms past a UTC midnight
            // formats as that day's T010000Z when timed, or T000000Z when all-day.
            val exceptionStartTime = convertMillisToUTCTimeFormat(it.originalInstanceTime, it.allDay)

            val reminderList = arrayListOf<Reminder>()
            val multiReminders = MultiReminders()
            it.reminderList?.forEach {
                reminderList.add(Reminder(EventReminderMethod.of(it.method), it.minAlarmTime))
            }
            multiReminders.reminders = reminderList

            var categoriesElement: CategoriesElement? = null
            it.categories?.let {
                val cats = Lists.newArrayList<CategoryElement>()
                it.forEach { category ->
                    val element = CategoryElement.createInstance(category)
                    cats.add(element)
                }
                categoriesElement = CategoriesElement.createInstance(cats.toTypedArray())
            }


            // Unlike the parent event, the exception's extra info carries no tags or sequence, and
            // its cancelled flag is always false.
            val extraInfo = EventExtraInfo(null, null, null, null, null, null, it.allDay, false, null, null, multiReminders, null, null, null, it.eventUrl, null, null, null, null,it.lunar, it.readOnlyEvent, null, extraProperties = it.extraProperties)

            // Positional arguments again; the fixed "2" and each null fill slots of
            // ExceptionElement.createInstance in order.
            val element = ExceptionElement.createInstance(
                true,
                allDay,
                body,
                "2",
                busyStatus,
                categoriesElement,
                dtStamp,
                endTime,
                exceptionStartTime,
                location,
                sensitivity,
                null,
                startTime,
                subject,
                meetingStatus,
                uid,
                attendees,
                null,
                null,
                locationElement,
                null,
                extraInfo
            )
            exceptionElementList.add(element)
        }

        var exception: ExceptionsElement? = null
        if (!exceptionElementList.isEmpty()) {
            exception = ExceptionsElement.createInstance(exceptionElementList.toTypedArray())
        }
        return exception
    }

    /**
     * Parses a recurrence id and reformats it as a UTC EAS time string; a null id returns null.
     */
    private fun convertUTCTime(recurrenceId: String?, allDay: Boolean): String? {
        recurrenceId?.let {
            val utcTimeZone = TimeZone.getTimeZone("UTC")
            val dateFormatUtcMidnight =
                SimpleDateFormat("yyyyMMdd'T'000000'Z'", Locale.ROOT).apply {
                    timeZone = utcTimeZone
                }
            // Only the two output formats use UTC; the parse formats use the device default zone,
            // so a timed id T090000 read in a UTC+2 zone becomes T070000Z.
            val dateFormat =
                SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT).apply {
                    timeZone = utcTimeZone
                }
            val simpleDateFormat =
                SimpleDateFormat("yyyyMMdd", Locale.ROOT)
            val simpleTimeFormat =
                SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ROOT)

            var easUtcTime: String? = null
            // parse reads only a leading prefix, so for all-day events an id with a time part is
            // read by its date digits; the time-format fallback runs only when those do not parse.
            if (allDay) {
                val recurrenceTime = try {
                    simpleDateFormat.parse(recurrenceId)
                } catch (e: Exception) {
                    simpleTimeFormat.parse(recurrenceId)
                }
                easUtcTime = recurrenceTime?.let {
                    dateFormatUtcMidnight.format(it)
                }
            } else {
                // A timed id that does not match yyyyMMdd'T'HHmmss makes parse throw
                // ParseException, which is not caught here.
                val recurrenceTime = simpleTimeFormat.parse(recurrenceId)
                easUtcTime = recurrenceTime?.let {
                    dateFormat.format(it)
                }
            }
            return easUtcTime
        }
        return null
    }

    /**
     * Formats epoch milliseconds in UTC, replacing the time of day with 000000 for all-day events;
     * a null input returns null.
     */
    private fun convertMillisToUTCTimeFormat(recurrenceStartTime: Long?, allDay: Boolean): String? {
        recurrenceStartTime?.let {
            val utcTimeZone = TimeZone.getTimeZone("UTC")
            val dateFormatUtcMidnight =
                SimpleDateFormat("yyyyMMdd'T'000000'Z'", Locale.ROOT).apply {
                    timeZone = utcTimeZone
                }
            val dateFormat =
                SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT).apply {
                    timeZone = utcTimeZone
                }

            var easUtcTime: String? = null
            if (allDay) {
                val recurrenceTime = Date(recurrenceStartTime)
                easUtcTime = recurrenceTime?.let {
                    dateFormatUtcMidnight.format(it)
                }
            } else {
                val recurrenceTime = Date(recurrenceStartTime)
                easUtcTime = recurrenceTime?.let {
                    dateFormat.format(it)
                }
            }
            return easUtcTime

        }
        return null
    }

    /**
     * The result comes from DateTimeUtils.parseDateTimeToMillis applied to time alone.
     */
    private fun createDateTime(time: String, allDay: Boolean, timezone: String): Long {
        return DateTimeUtils.parseDateTimeToMillis(time)
    }

    private fun createAttendeeElement(name: String?, address: String?, attendeeType: Int, attendeeStatus: Int): AttendeeElement? {
        // Maps the attendee status to the value sent in the EAS attendee element
        val easAttendeeStatus = when (attendeeStatus) {
            0 -> {
                0
            }
            // Status 1 is sent as 3, every other value from 0 to 5 passes through unchanged, and
            // anything else becomes 0; for example type 1 with status 1 is sent as "1" and "3".
            1 -> {
                3
            }
            2 -> {
                2
            }
            3 -> {
                3
            }
            4 -> {
                4
            }
            5 -> {
                5
            }
            else -> {
                0
            }
        }

        // Type and status are sent as decimal strings.
        val element = AttendeeElement.createInstance(
            name,
            address,
            "$attendeeType",
            "$easAttendeeStatus"
        )
        return element
    }

    /**
     * Builds one attachment element per attachment from its URI, size, name and content type; it
     * returns null when none are added.
     */
    private fun createAttachmentsElementFrom(eventData: ICalEasEvent): AttachmentsElement? {
        var element: AttachmentsElement? = null
        val tmp = arrayListOf<AttachmentElement>()

        eventData.attachments?.forEach {
            val element = AttachmentElement.createInstance(
                "${it.uri}",
                it.size,
                null,
                null,
                "1",
                it.name,
                null,
                it.contentType,
                null,
                null
            )
            element?.let {
                tmp.add(it)
            }
        }
        if (!tmp.isEmpty()) {
            element = AttachmentsElement.createInstance(tmp)
        }
        return element
    }

    /**
     * Returns the status of the first attendee whose email exactly equals the account, skipping
     * the organizer, mapped as in the attendee element. The comparisons are case-sensitive. With no organizer address, or no matching
     * attendee, there is no response type.
     */
    private fun createResponseTypeFrom(
        eventData: ICalEasEvent,
        organizerAddress: String?,
        account: String
    ): String? {

        eventData.attendeeList?.forEach {
            val name = it.name
            val address = it.email

            if (organizerAddress != null) {
                if (organizerAddress != address) {
                    if (address == account) {
                        // For example a status of 1 returns "3", 4 returns "4" and 9 returns "0".
                        return "${when (it.attendeeStatus) { 1 -> 3; in 0..5 -> it.attendeeStatus; else -> 0 }}"
                    }
                }
            }

        }
        return null
    }



    /**
     * Lists every attendee except the organizer, compared by exact email; when the organizer
     * address is null no attendee is listed and the result is null.
     */
    private fun createAttendeesElementFrom(eventData: ICalEasEvent, organizerAddress: String?): AttendeesElement? {
        var element: AttendeesElement? = null
        val attendees = arrayListOf<AttendeeElement>()
        eventData.attendeeList?.forEach {
            val name = it.name
            val address = it.email

            if (organizerAddress != null) {
                if (organizerAddress != address) {
                    // An attendee without a name is sent with its email as the name.
                    val nameOfError = name ?: address
                    val attendeeElement = createAttendeeElement(nameOfError, address, it.attendeeType, it.attendeeStatus)
                    attendeeElement?.let {
                        attendees.add(it)
                    }
                }
            }
        }

        if (!attendees.isEmpty()) {
            element = AttendeesElement.createInstance(attendees.toTypedArray())
        }
        return element
    }

    /**
     * Returns null instead of an empty recurrence element when the event has no recurrence rules.
     */
    private fun createRecurrenceElementFrom(eventData: ICalEasEvent): RecurrenceElement? {
        val recurrences = eventData.getRecurrences()
        if (recurrences.isEmpty()) {
            return null
        }
        return RecurrenceElement.createInstance(recurrences)
    }

    private fun createMeetingStatusFrom(eventData: ICalEasEvent): String {
        var meetingStatusStr = "0"
        val isMeeting = eventData.isMeeting()
        val isCancelled = eventData.isCancelled()
        val isOrganizer = eventData.isOrganizer()

        // Non-meetings get "0"; meetings get "1" for the organizer or "3" otherwise, and cancelled
        // meetings get "5" for the organizer or "7" otherwise.
        meetingStatusStr = if (!isMeeting) {
            "0"
        } else {
            if(isCancelled) {
                if(isOrganizer) {
                    "5"
                } else {
                    "7"
                }
            } else {
                if(isOrganizer) {
                    "1"
                } else {
                    "3"
                }
            }

        }
        return meetingStatusStr
    }

    /**
     * Unpacks a stored location through LocationPackedString and passes its string as the only
     * non-null argument; a null input gives no element.
     */
    fun getLocation(packedLocation: String?): LocationElement? {
        if (packedLocation == null) {
            return null
        }

        val locationPackedString = LocationPackedString()
        locationPackedString.setPackedString(packedLocation)
        return LocationElement.createInstance(
            null,
            locationPackedString.string,
            null, null, null, null,
            null
        )
    }
}
