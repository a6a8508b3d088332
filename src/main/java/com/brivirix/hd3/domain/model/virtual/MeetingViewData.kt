/*
 * Builds a display model for a meeting invitation from a packed key/value string and formats its
 * times through a StringManager. The companion's create parses each field and returns the finished
 * instance. If both proposed new times are present, it swaps them with the original start and end,
 * so the proposal becomes the shown meeting time. The getters recompute their strings on every
 * access. For all-day events, times are shifted between the event time zone and UTC before
 * formatting.
 */
package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.manager.StringManager
import com.brivirix.hd3.domain.manager.StringResId
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.utils.PackedString
import com.brivirix.nfm.Time

import java.text.Format
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Holds parsed meeting fields for display. The create function always sets onlyShowStatusStr to
 * true, and an attendee list is empty when its key is absent.
 */
data class MeetingViewData(
    val dtStamp: Long?,
    val dtStart: Long?,
    val dtEnd: Long?,
    val title: String?,
    val location: String?,
    val responseRequested: Boolean,
    val allDay: Boolean,
    val timezone: TimeZone?,
    val disallowNewTimeProposal: Boolean,
    val newStartProposeTime: Long?,
    val newEndProposeTime: Long?,
    val meetingBehalfSentBy: String?,
    val meetingBehalfOrganizer: Address?,
    val requiredAttendees: List<String>,
    val optionalAttendees: List<String>,
    val resourceAttendees: List<String>,
    val onlyShowStatusStr: Boolean,
    val recurrenceStr: String?,
    val comment: String?,
    val stringManager: StringManager
) {

    /**
     * Returns the start as "MM.dd", or the Unknown string if there is no start. For an all-day
     * event, the start is moved from the event zone to UTC and then back again before it is set on
     * Time. The SimpleDateFormat uses the default locale and default time zone.
     */
    val startDate: String
        get() {
            if (dtStart == null) {
                return stringManager.getString(StringResId.Unknown)
            }

            var startTime: Long = dtStart
            if (allDay) {
                startTime = DateTimeUtils.transposeAllDayTime(dtStart, timezone, TimeZone.getTimeZone("UTC"))
            }

            val time = Time()
            if (allDay) {
                time.set(DateTimeUtils.transposeAllDayTime(startTime, TimeZone.getTimeZone("UTC"), timezone))
            } else {
                time.set(dtStart)
            }
            val date = Date(time.toMillis(false))
            val monthFormatter: Format = SimpleDateFormat("MM.dd")
            return monthFormatter.format(date)
        }

    /**
     * Both start and end must be present, or the Unknown string is returned. All-day times are
     * converted to UTC calendar time before buildEventDate receives them together with the
     * recurrence text.
     */
    val meetingWhen: String
        get() {
            return if (dtStart != null && dtEnd != null) {
                var startTime: Long = dtStart
                var endTime: Long = dtEnd
                if (allDay) {
                    startTime = getUtcAllDayCalendarTime(dtStart, timezone)
                    endTime = getUtcAllDayCalendarTime(dtEnd, timezone)
                }
                stringManager.buildEventDate(startTime, endTime,  allDay, recurrenceStr)
            } else {
                stringManager.getString(StringResId.Unknown)
            }
        }

    /**
     * A missing proposed start or end is passed on as 0L rather than null.
     */
    fun getNewTimeProposer(senderName: String): String {
        return stringManager.proposeEventDate(senderName, newStartProposeTime ?: 0L, newEndProposeTime ?: 0L)
    }

    /**
     * Shifts an all-day time from the given zone to UTC.
     */
    private fun getUtcAllDayCalendarTime(time: Long, localTimeZone: TimeZone?): Long {
        return DateTimeUtils.transposeAllDayTime(
            time,
            localTimeZone,
            TimeZone.getTimeZone("UTC")
        )
    }

    companion object {
        /**
         * This is a regex for a literal pipe, so "a|b" splits into ["a", "b"].
         */
        private const val COMMA_SEPARATOR = "\\|"

        fun create(manager: StringManager, packedData: String?): MeetingViewData? {
            // A null or empty packed string gives no model.
            if (packedData == null || packedData.isEmpty()) {
                return null
            }
            val data = PackedString(packedData)

            var startTime =
                data["DTSTART"]?.run {
                    DateTimeUtils.parseEmailDateTimeToMillis(
                        this
                    )
                }
            var endTime =
                data["DTEND"]?.run { DateTimeUtils.parseEmailDateTimeToMillis(this) }

            // Proposed times are stored as millis; fall back to the e-mail date format
            var newStartProposeTime: Long? = null
            var newEndProposeTime: Long? = null
            // A non-numeric value makes toLong throw. Both keys are then parsed again as e-mail
            // dates, and if that also fails, the error is logged and whatever was already assigned
            // is kept.
            try {
                newStartProposeTime = data["NPTSTART"]?.toLong()
                newEndProposeTime = data["NPTEND"]?.toLong()
            } catch (e: Exception) {
                try {
                    newStartProposeTime = data["NPTSTART"]
                        ?.run { DateTimeUtils.parseEmailDateTimeToMillis(this) }
                    newEndProposeTime = data["NPTEND"]
                        ?.run { DateTimeUtils.parseEmailDateTimeToMillis(this) }
                } catch (e1: Exception) {
                    LogTimber.wtf(e1)
                }
            }

            // Swaps the values: for example, start 100 with proposed start 200 becomes start 200
            // with proposed start 100. The also block runs before startTime is reassigned, so it
            // still sees the old value.
            if (newStartProposeTime != null && newEndProposeTime != null) {
                startTime = newStartProposeTime.also { newStartProposeTime = startTime }
                endTime = newEndProposeTime.also { newEndProposeTime = endTime }
            }

            val comment = data["COMMENT"]?.trim()
            val dtStamp =
                data["DTSTAMP"]?.run { DateTimeUtils.parseEmailDateTimeToMillis(this) }
            val title = data["TITLE"]
            val location = data["LOC"]
            // Absent means true. Any present value other than "true" (case-insensitive) gives
            // false.
            val requestReponse =
                data["RESPONSE"]?.run { toBoolean() } ?: true
            // Only the value 1 marks an all-day event. A non-numeric value throws out of create.
            val allDay = data["ALLDAY"]?.run { toInt() == 1 } ?: false
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
            val timezone =
                data["TZ"]?.run { TimeZone.getTimeZone(this) }
            // This value is stored as disallowNewTimeProposal and defaults to false.
            val allowNewTimeProposal =
                data["DISNTP"]?.run { toBoolean() } ?: false
            val meetingBehalfSentBy = data["BESB"]
            val meetingBehalfOrganizerAddr =
                data["BEOGR"]?.run { Address.getEmailAddress(this) }
            val requiredPeople =
                data["ATDREQ"]?.run {
                    split(COMMA_SEPARATOR.toRegex())
                } ?: emptyList()
            val optionalPeople =
                data["ATDOPT"]?.run { split(COMMA_SEPARATOR.toRegex()) }
                ?: emptyList()
            val resourcePeople =
                data["ATDRES"]?.run { split(COMMA_SEPARATOR.toRegex()) }
                ?: emptyList()

            val recurrenceStr = data["RRULE"]

            // The leading arguments are positional, so their order must match the constructor's
            // parameter order.
            return MeetingViewData(
                dtStamp,
                startTime,
                endTime,
                title,
                location,
                requestReponse,
                allDay,
                timezone,
                allowNewTimeProposal,
                newStartProposeTime,
                newEndProposeTime,
                meetingBehalfSentBy,
                meetingBehalfOrganizerAddr,
                requiredPeople,
                optionalPeople,
                resourcePeople,
                onlyShowStatusStr = true,
                recurrenceStr = recurrenceStr,
                comment = comment,
                stringManager = manager
            )
        }
    }
}
