/*
 * Turns an Exchange ActiveSync calendar item into an iCalendar string. The public entry point
 * first builds an ICalEasEvent from the item's optional fields: subject, body, location, times,
 * recurrence strings, busy status, sensitivity, attendees and reminders. It then builds one event
 * per exception, each copied from that master event, and attaches them to it. Before the master is
 * handed to ICalendarManager.easToICalendar for serialization, its sequence number is adjusted.
 * Private helpers turn attendee and location elements into model values, and build an RRULE from a
 * recurrence element.
 */
package com.brivirix.hd3.api.imap.worker.converter

import android.text.TextUtils

import com.google.android.mail.common.base.Strings
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.LocationElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.TypeElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeeElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoriesElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.RecurrenceElement
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.schema.LocationPackedString
import com.brivirix.hd3.domain.manager.ICalendarManager
import com.brivirix.hd3.domain.model.BodyType
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.model.dav.EasAttendeeData
import com.brivirix.hd3.domain.model.dav.EasReminderData
import com.brivirix.hd3.domain.model.dav.ICalEasEvent
import com.brivirix.hd3.domain.utils.DateTimeUtils

import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID

/**
 * Holds no state beyond the injected ICalendarManager, which does the final serialization, so one
 * instance can convert many items in turn.
 */
class EventToICalendarConverter(private val iCalParser: ICalendarManager) {

    /**
     * Builds the event model first and only then adjusts the sequence and serializes, because the
     * sequence rule depends on the finished event's organizer and meeting flags; the result is
     * null whenever easToICalendar returns null.
     */
    fun createICalendarFromEasData(calendar: ApplicationDataElement.CalendarProperties,
                                   mailbox: MailboxEntity,
                                   account: String,
                                   meetingResponseInfo: MeetingResponseInfo?): String? {
        val iCalEasEvent = calendarProperties2ICalEasEvent(calendar, account, mailbox, meetingResponseInfo)

        return iCalEasEvent2ICalendar(iCalEasEvent, account)
    }

    private fun iCalEasEvent2ICalendar(easEvent: ICalEasEvent, account: String): String? {
        // Mutates the event in place: a missing sequence becomes 0, while organizers and plain
        // non-meeting events get the existing value plus one. For example, sequence 3 becomes 4
        // for an organizer, but stays 3 for an attendee of a meeting.
        val sequence = easEvent.sequence
        if (sequence == null) {
            easEvent.sequence = 0
        } else if (easEvent.isOrganizer() || !easEvent.isMeeting()) {
            easEvent.sequence = sequence + 1
        }
        return iCalParser.easToICalendar(easEvent, account)
    }

    private fun calendarProperties2ICalEasEvent(calendar: ApplicationDataElement.CalendarProperties,
                                                account: String,
                                                mailbox: MailboxEntity,
                                                meetingResponseInfo: MeetingResponseInfo?): ICalEasEvent {
        // Defaults used when the matching element is absent: start, end and dtStamp stay 0, and
        // availability is always overwritten below.
        var availability = -1
        var dtStamp = 0L
        var allDay = false
        var exceptions: ArrayList<ICalEasEvent>? = null
        var start = 0L
        var end = 0L
        var subject: String? = null
        var location: String? = null
        var body: String? = null
        var bodyType: BodyType? = null
        var sensitivity = 0
        var recurrenceRule: String? = null
        var exceptionRule: String? = null
        var recurrenceDates: String? = null
        var exceptionDates: String? = null
        var timezone: String? = null
        var organizationEmail: String? = null
        var organizationName: String? = null
        var originalAllDay: Boolean? = null
        var isMeeting = false
        var originalInstanceTime: Long? = null
        var recurrenceEventId: String? = null
        var colorId: Int? = null
        var colorHex: String? = null

        var eventStatusCanceled = false

        var sequence: Int? = null
        var eventUrl: String? = null

        var extraProperties: String? = null

        if (calendar.mSubject != null) {
            subject = calendar.mSubject.value()
        }
        // The structured location wins; the legacy mLocation string is read only when the
        // structured one yields null, which differs from createException, where mLocation
        // overrides.
        if (calendar.mNewLocation != null) {
            location = getLegacyLocationString(calendar.mNewLocation)
        }
        if (location == null) {
            if (calendar.mLocation != null) {
                location = calendar.mLocation.value()
            }
        }

        if (calendar.mBody != null) {
            body = calendar.mBody.value()
        }

        // An AirSyncBase body with no data and an estimated size of exactly 0 clears the legacy
        // body; a null or non-zero size keeps it.
        if (calendar.mNewBody != null) {
            if (calendar.mNewBody.mData == null) {
                val lengthZero = calendar.mNewBody.mEstimatedDataSize?.let { it == 0 } ?: false
                if (lengthZero) {
                    body = null
                }
            } else {
                // Only HTML body data replaces the legacy body, after link text sanitizing; body
                // data of any other type is ignored here, so mBody's value stays.
                if (calendar.mNewBody.mType != null && calendar.mNewBody.mType.enumValue() == TypeElement.HTML.enumValue()) {
                    bodyType = BodyType.Html
                }
                if (bodyType == BodyType.Html) {
                    body = Strings.sanitizeLinkText(calendar.mNewBody.mData.value())
                }
            }
        }

        if (calendar.mEventExtraInfo?.cancelled == true) {
            eventStatusCanceled = true
        }

        originalInstanceTime = calendar.mEventExtraInfo?.originalStartTime
        recurrenceEventId = calendar.mEventExtraInfo?.recurrenceEventId

        originalAllDay = calendar.mEventExtraInfo?.originalAllDay

        if (calendar.mEventExtraInfo?.colorId != null) {
            colorId = calendar.mEventExtraInfo.colorId
        }
        // Keeps only the low 24 bits, dropping any alpha byte, and formats them as six upper-case
        // hex digits; for example, 0xFF336699 becomes "#336699", and 0x0000FF becomes "#0000FF".
        colorHex = calendar.mEventExtraInfo?.color?.let { String.format("#%06X", 0xFFFFFF and it) }

        if (calendar.mEventExtraInfo?.sequence != null) {
            sequence = calendar.mEventExtraInfo.sequence
        }

        if (calendar.mEventExtraInfo?.eventUrl != null) {
            eventUrl = calendar.mEventExtraInfo.eventUrl
        }

        if (calendar.mEventExtraInfo?.extraProperties != null) {
            extraProperties = calendar.mEventExtraInfo.extraProperties
        }

        val usedTimeZones = LinkedHashSet<String>()
        if (calendar.mAllDayEvent != null) {
            // The event counts as all-day only when the element's value is exactly 1; any other
            // value gives a timed event.
            allDay = calendar.mAllDayEvent.intValue() == 1
        }

        if (calendar.mStartTime != null) {
            // Both times are parsed to epoch milliseconds; a missing start or end stays 0.
            start = DateTimeUtils.parseDateTimeToMillis(calendar.mStartTime.value())
        }
        if (calendar.mEndTime != null) {
            end = DateTimeUtils.parseDateTimeToMillis(calendar.mEndTime.value())
        }

        // Recurrence
        calendar.mEventExtraInfo?.recurrenceRules?.forEach { recurrenceProperty ->
            if (recurrenceProperty.lowercase(Locale.getDefault()).startsWith("rrule:")) {
                // Prefixes are matched case-insensitively and then cut off by length, so
                // "RRULE:FREQ=DAILY" yields "FREQ=DAILY". When several entries share a prefix, the
                // last one wins.
                recurrenceRule = recurrenceProperty.substring(6)
            } else if (recurrenceProperty.lowercase(Locale.getDefault()).startsWith("exrule:")) {
                exceptionRule = recurrenceProperty.substring(7)
            } else if (recurrenceProperty.lowercase(Locale.getDefault()).startsWith("rdate:")) {
                recurrenceDates = recurrenceProperty.substring(6)
            } else if (recurrenceProperty.lowercase(Locale.getDefault()).startsWith("exdate:")) {
                exceptionDates = recurrenceProperty.substring(7)
            }
        }

        if (calendar.mDtStamp != null) {
            dtStamp = DateTimeUtils.parseDateTimeToMillis(calendar.mDtStamp.value())
        }

        if (calendar.mTimezone != null) {
            timezone = calendar.mTimezone.value()
        }

        if (calendar.mEventExtraInfo?.organizationEmail != null) {
            organizationEmail = calendar.mEventExtraInfo.organizationEmail
        }

        if (calendar.mEventExtraInfo?.organizationName != null) {
            organizationName = calendar.mEventExtraInfo.organizationName
        }

        val attendees = calendar.mAttendees?.mAttendee
        // The item counts as a meeting only when its attendee list exists and is non-empty;
        // easAttendees is then an empty list, never null.
        isMeeting = attendees?.isNotEmpty() == true

        var easAttendees: ArrayList<EasAttendeeData> = arrayListOf()
        if (isMeeting && attendees != null) {
            attendees.forEach {
                easAttendees.add(fromAttendee(it))
            }
        }

        if (calendar.mBusyStatus != null) {
            val busyStatus = calendar.mBusyStatus.value()
            // Busy status 0 maps to availability 1 and any other number to 0, while a missing
            // element also gives 1. For example, "2" gives 0. A non-numeric value makes toInt
            // throw NumberFormatException.
            availability = if (busyStatus.toInt() == 0) 1 else 0
        } else {
            availability = 1
        }

        // Maps the EAS sensitivity to the event access level
        if (calendar.mSensitivity != null) {
            // EAS value 2 stays 2 and 3 becomes 1, while 0, 1, any other value or a missing
            // element all give 3. For example, 3 becomes 1.
            sensitivity = when (calendar.mSensitivity.enumValue()) {
                2 -> 2
                3 -> 1
                else -> 3
            }
        } else {
            sensitivity = 3
        }

        // Without a uid in the extra info, each conversion draws a fresh random UUID, so
        // converting the same item twice yields different UIDs.
        val uid = calendar.mEventExtraInfo?.uid ?: UUID.randomUUID().toString()

        val categories = calendar.mCategories?.let { CategoriesElement.toStringList(it.mCategory) }

        var reminders: ArrayList<EasReminderData>? = null

        // Reminders stay null when the extra info has no list, and become an empty list when the
        // list exists but is empty.
        calendar.mEventExtraInfo?.reminders?.reminders?.let { reminderList ->
            reminders = ArrayList()
            reminderList.forEach {
                reminders!!.add(EasReminderData(it.minutes, it.type.value))
            }
        }

        // Arguments are positional; cancellation is passed as event status 2, otherwise null, and
        // the master's own sequence is passed unadjusted until iCalEasEvent2ICalendar runs.
        val event = ICalEasEvent(subject,
                body,
                location,
                recurrenceRule,
                exceptionRule,
                recurrenceDates,
                exceptionDates,
                start,
                end,
                dtStamp,
                null, // starttimezoneOffset
                allDay,
                timezone,
                sensitivity,
                availability,
                account,
                organizationName,
                organizationEmail,
                if (eventStatusCanceled) 2 else null,
                colorHex,
                uid,
                sequence,
                eventUrl,
                categories,
                null, // endTimezone
                null, // startTimezone
                recurrenceEventId,
                originalInstanceTime,
                originalAllDay,
                null, // id,
                reminders,
                easAttendees,
                null, // requestReadReceipt
                extraProperties,
                meetingResponseInfo?.comment // comment
        )

        // Exceptions are built only after the master exists, because createException copies from
        // it; when mException is null, no exception list is set at all.
        if (calendar.mExceptions != null) {
            calendar.mExceptions.mException?.let {
                exceptions = arrayListOf()
                for (easException in it) {
                    val exEvent = createException(easException, event)
                    exceptions!!.add(exEvent)
                }
                event.setEasExceptions(exceptions!!)
            }
        }

        return event
    }

    private fun createException(exception: ExceptionElement, originalEvent: ICalEasEvent): ICalEasEvent {
        var subject: String? = null
        var location: String? = null
        var body: String? = null
        var bodyType: BodyType? = null
        var sensitivity = 0
        var isMeeting = false
        var deleted = false
        var eventStatusCanceled = false
        // All-day flags and availability are inherited from the master unless the exception
        // overrides them, while start and end use -1 as the value for unknown.
        var originalAllDay = originalEvent.originalAllDay
        var originalInstanceTime: Long? = null
        var allDay = originalEvent.allDay
        var start = -1L
        var end = -1L
        var availability = originalEvent.availability
        var reminders: ArrayList<EasReminderData>? = null

        LogTimber.Forest.tag("toICal").v("Calendar Exception:\n%s", exception.toString())

        if (exception.mDeleted != null) {
            // Only a deleted value of exactly 1 marks the instance canceled; the status is applied
            // after the copy, at the end.
            deleted = exception.mDeleted.intValue() == 1
            if (deleted) {
                eventStatusCanceled = true
            }
        }

        if (exception.mExceptionStartTime != null) {
            originalInstanceTime = DateTimeUtils.parseDateTimeToMillis(exception.mExceptionStartTime.value())
        }
        try {
            // Instance id
            if (exception.mInstanceId != null) {
                // When present, the instance id replaces the exception start time as the original
                // instance time; if parsing it throws NumberFormatException, the exception start
                // time is parsed again instead.
                originalInstanceTime = DateTimeUtils.parseDateTimeToMillis(exception.mInstanceId.value())
            }
        } catch (e: NumberFormatException) {
            if (exception.mExceptionStartTime != null) {
                originalInstanceTime = DateTimeUtils.parseDateTimeToMillis(exception.mExceptionStartTime.value())
            }
        }

        if (exception.mAllDayEvent != null) {
            allDay = exception.mAllDayEvent.intValue() == 1
        }

        // Without its own start, the exception starts at its original instance time, or at -1 when
        // that is unknown too.
        start = if (exception.mStartTime != null) {
            DateTimeUtils.parseDateTimeToMillis(exception.mStartTime.value())
        } else {
            originalInstanceTime ?: -1L
        }
        end = if (exception.mEndTime != null) {
            DateTimeUtils.parseDateTimeToMillis(exception.mEndTime.value())
        } else {
            // Keeps the duration of the original event
            if (start > 0 && originalEvent.dtStart != -1L && originalEvent.dtEnd != null && originalEvent.dtEnd != -1L) {
                val duration = originalEvent.dtEnd!! - originalEvent.dtStart
                start + duration
            } else {
                originalInstanceTime ?: -1L
            }
        }

        if (exception.mSubject != null) {
            subject = exception.mSubject.value()
        }

        if (exception.mBody != null) {
            body = exception.mBody.value()
        }
        if (exception.mNewBody != null) {
            if (exception.mNewBody.mData == null) {
                // The body rule mirrors the master: a zero estimated size clears the legacy body,
                // and only HTML data replaces it.
                if (exception.mNewBody.mEstimatedDataSize != null && exception.mNewBody.mEstimatedDataSize == 0) {
                    body = null
                }
            } else {
                if (exception.mNewBody.mType != null && exception.mNewBody.mType.enumValue() == TypeElement.HTML.enumValue()) {
                    bodyType = BodyType.Html
                }
                if (bodyType == BodyType.Html) {
                    body = Strings.sanitizeLinkText(exception.mNewBody.mData.value())
                }
            }
        }

        if (exception.mNewLocation != null) {
            location = getLegacyLocationString(exception.mNewLocation)
        }
        // Here the legacy mLocation, when present, overrides the structured location instead of
        // serving only as a fallback.
        if (exception.mLocation != null) {
            location = exception.mLocation.value()
        }

        val categories = if (exception.mCategories != null) {
            CategoriesElement.toStringList(exception.mCategories.mCategory)
        } else {
            null
        }

        // Maps the EAS sensitivity to the event access level
        if (exception.mSensitivity != null) {
            sensitivity = when (exception.mSensitivity.enumValue()) {
                2 -> 2
                3 -> 1
                else -> 3
            }
        } else {
            sensitivity = 3
        }

        if (exception.mBusyStatus != null) {
            // This mapping differs from the master's two-way rule: 0 becomes 1, 1 becomes 2, 2
            // becomes 0, 3 stays 3, and others become 0. A missing element keeps the master's
            // availability.
            availability = when (exception.mBusyStatus.value().toInt()) {
                0 -> 1
                1 -> 2
                2 -> 0
                3 -> 3
                else -> 0
            }
        }

        exception.mEventExtraInfo?.reminders?.reminders?.let { reminderList ->
            reminders = ArrayList()
            reminderList.forEach {
                reminders!!.add(EasReminderData(it.minutes, it.type.value))
            }
        }

        // Recurrence fields are null so that an exception instance is not itself recurring.
        val recurrenceRule: String? = null
        val exceptionRule: String? = null
        val recurrenceDates: String? = null
        val exceptionDates: String? = null
        val email = originalEvent.organizerEmail
        val displayName = originalEvent.organizerName

        val attendees = exception?.mAttendees?.mAttendee
        isMeeting = attendees?.isNotEmpty() == true

        val easAttendees: ArrayList<EasAttendeeData> = arrayListOf()
        if (isMeeting) {
            // The organizer entry comes from the master's name and email, and is added only when
            // the exception carries its own attendees; otherwise the list stays empty.
            easAttendees.add(fromOrganizer(displayName, email)) // The organizer comes first in the attendee list
            if (attendees != null) {
                attendees.forEach {
                    easAttendees.add(fromAttendee(it))
                }
            }
        }

        // These extras come only from the exception's own extra info and are not inherited, so a
        // missing sequence or color yields null even when the master has one.
        val recurrenceEventId = exception?.mEventExtraInfo?.recurrenceEventId
        val colorId = exception?.mEventExtraInfo?.colorId
        var colorHex: String? = null
        colorHex = exception.mEventExtraInfo?.color?.let { String.format("#%06X", 0xFFFFFF and it) }

        val sequence = exception?.mEventExtraInfo?.sequence
        val eventUrl = exception?.mEventExtraInfo?.eventUrl
        val extraProperties = exception?.mEventExtraInfo?.extraProperties

        // Positional copy of the master: uid, organizer, timezone, dtStamp, duration, status and
        // attachments come from the master, while times, texts, attendees, reminders and extras
        // are the exception's values computed above.
        val event = originalEvent.copy(
                subject,
                body,
                location,
                recurrenceRule,
                exceptionRule,
                recurrenceDates,
                exceptionDates,
                start,
                end,
                originalEvent.dtStamp,
                originalEvent.duration,
                allDay,
                originalEvent.timezone,
                sensitivity,
                availability,
                originalEvent.owner,
                originalEvent.organizerName,
                originalEvent.organizerEmail,
                originalEvent.eventStatus,
                colorHex,
                originalEvent.uid,
                sequence,
                eventUrl,
                categories,
                originalEvent.lunar,
                originalEvent.readOnlyEvent,
                originalEvent.recurrenceId,
                originalInstanceTime,
                originalAllDay,
                originalEvent.exceptions,
                reminders,
                easAttendees,
                originalEvent.attachments,
                extraProperties
        )

        // Cancellation is applied after the copy, because the copy carries the master's event
        // status.
        if (eventStatusCanceled) {
            event.setCanceled()
        }
        return event
    }

    /**
     * The display name falls back to the email when no name is given; the third argument is 2
     * here, where fromAttendee passes 1.
     */
    private fun fromOrganizer(organizerName: String?, organizerMail: String?):EasAttendeeData {
        val name = organizerName ?: organizerMail
        return EasAttendeeData(name,
                organizerMail,
                2,
                0,
                3 )
    }

    /**
     * Missing name or email stay null, and a missing type or status becomes 0; non-numeric type or
     * status text makes toInt throw.
     */
    private fun fromAttendee(attendee: AttendeeElement): EasAttendeeData  {
        return EasAttendeeData(attendee.mName?.value(),
                attendee.mEmail?.value(),
                1,
                attendee.mType?.value()?.toInt() ?: 0,
                attendee.mStatus?.value()?.toInt() ?: 0)
    }

    /**
     * A non-empty location URI is preferred, then a non-empty display name; null results when the
     * location is null or both are absent or empty. For example, a URI of "" with a display name
     * of "Room A" gives "Room A".
     */
    private fun getLegacyLocationString(location: LocationElement?): String? {
        var locationStr: String? = null
        if (location != null) {
            if (location.mLocationUri != null && !TextUtils.isEmpty(location.mLocationUri.value())) {
                locationStr = location.mLocationUri.value()
            }
            if ((locationStr == null || TextUtils.isEmpty(locationStr)) && location.mDisplayName != null && !TextUtils.isEmpty(location.mDisplayName.value())) {
                locationStr = location.mDisplayName.value()
            }
        }

        return locationStr
    }

    /**
     * Each absent field is passed as -1, and an absent until date as null, leaving
     * DateTimeUtils.rruleFromRecurrence to build the rule; a non-numeric value makes toInt throw.
     */
    private fun recurrenceParser(recurrence: RecurrenceElement): String? {
        var type = -1
        var occurrences = -1
        var interval = -1
        var dayofweek = -1
        var dayofmonth = -1
        var weekofmonth = -1
        var moy = -1
        var until: String? = null
        if (recurrence.mType != null) {
            type = recurrence.mType.value().toInt()
        }
        if (recurrence.mOccurrences != null) {
            occurrences = recurrence.mOccurrences.value().toInt()
        }
        if (recurrence.mInterval != null) {
            interval = recurrence.mInterval.value().toInt()
        }
        if (recurrence.mDayOfWeek != null) {
            dayofweek = recurrence.mDayOfWeek.value().toInt()
        }
        if (recurrence.mDayOfMonth != null) {
            dayofmonth = recurrence.mDayOfMonth.value().toInt()
        }
        if (recurrence.mWeekOfMonth != null) {
            weekofmonth = recurrence.mWeekOfMonth.value().toInt()
        }
        if (recurrence.mMonthOfYear != null) {
            moy = recurrence.mMonthOfYear.value().toInt()
        }
        if (recurrence.mUntil != null) {
            until = recurrence.mUntil.value()
        }

        return DateTimeUtils.rruleFromRecurrence(type,
                occurrences,
                interval,
                dayofweek,
                dayofmonth,
                weekofmonth,
                moy,
                until)
    }

    /**
     * Packs every location part, each null when absent, into a LocationPackedString. The display
     * name is returned when the packed form is not valid, and the raw packed string when it is.
     */
    private fun getPackedV16Location(location: LocationElement?) : String? {
        if (location == null) {
            return null
        }
        val litePackedStr = LocationPackedString(location.mDisplayName?.value(),
                location.mCountry?.value(),
                location.mState?.value(),
                location.mCity?.value(),
                location.mStreet?.value(),
                location.mPostalCode?.value(),
                location.mAltitude?.value(),
                location.mAltitudeAccuracy?.value(),
                location.mLongitude?.value(),
                location.mLatitude?.value(),
                location.mAccuracy?.value(),
                location.mAnnotation?.value(),
                location.mLocationUri?.value())

        if (!litePackedStr.isValid) {
            return location.mDisplayName.value()
        }

        return litePackedStr.packedString.toRaw()
    }
}
