/*
 * Converts between epoch milliseconds and the compact calendar, RFC 3339 and date-only text forms
 * through fixed UTC formatters, with parseEmailDateTimeToMillis as the one parser that all text
 * input goes through; many public names are aliases for the same few conversions. It also shifts
 * all-day times between zones by copying calendar fields, builds RRULE strings from EAS recurrence
 * fields, and encodes and decodes the binary time zone structure, where decoding reuses the
 * encoder to compare a candidate zone's bytes. The object holds only immutable formatters and
 * constants, so calls share no changing state.
 */
package com.brivirix.hd3.domain.utils

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Date and time conversions between epoch milliseconds and the text forms of the mail and
 * calendar protocols, all in UTC unless a zone is given:
 * - calendar (RFC 2445, EAS calendar) date-time: `20240131T093000Z`;
 * - e-mail (RFC 3339, EAS e-mail) date-time: `2024-01-31T09:30:00.000Z`;
 * - EAS time zone: the base64 of a 172-byte TIME_ZONE_INFORMATION structure.
 */
object DateTimeUtils {
    private val UTC: TimeZone = TimeZone.getTimeZone("UTC")
    /**
     * The formatters carry a zone because an Instant has no date fields of its own; without
     * withZone, formatting an Instant would throw.
     */
    private val CALENDAR_DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'", Locale.US).withZone(ZoneOffset.UTC)
    private val CALENDAR_FLOATING = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss", Locale.US).withZone(ZoneOffset.UTC)
    private val EMAIL_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).withZone(ZoneOffset.UTC)
    /**
     * This formatter has no zone. It only parses the digits of a calendar date-time once any Z is
     * removed, and the caller then pins the result to UTC.
     */
    private val CALENDAR_DATE_TIME_PARSE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss", Locale.US)

    /**
     * Pads to at least two digits; wider values keep all their digits, e.g. 123 gives "123".
     */
    @JvmStatic
    fun formatTwo(value: Int): String = String.format(Locale.US, "%02d", value)

    @JvmStatic
    fun formatFour(value: Int): String = String.format(Locale.US, "%04d", value)

    /** The calendar's own fields (in its zone) as an e-mail date-time. */
    @JvmStatic
    fun formatDateTime(calendar: Calendar): String =
        formatFour(calendar.get(Calendar.YEAR)) + '-' + formatTwo(calendar.get(Calendar.MONTH) + 1) + '-' +
            formatTwo(calendar.get(Calendar.DAY_OF_MONTH)) + 'T' + formatTwo(calendar.get(Calendar.HOUR_OF_DAY)) + ':' +
            formatTwo(calendar.get(Calendar.MINUTE)) + ':' + formatTwo(calendar.get(Calendar.SECOND)) + '.' +
            String.format(Locale.US, "%03d", calendar.get(Calendar.MILLISECOND)) + 'Z'

    // ---- millis -> text

    @JvmStatic
    fun convertToEasDateTime(millis: Long): String = CALENDAR_DATE_TIME.format(Instant.ofEpochMilli(millis))

    /** Epoch milliseconds (digits) or any date-time that [parseEmailDateTimeToMillis] reads, as a calendar date-time; null when it reads neither. */
    @JvmStatic
    fun convertToEasDateTime(time: String?): String? {
        // Blank input gives null rather than an error, and trimming lets " 1700000000000 " read as
        // milliseconds.
        if (time.isNullOrBlank()) return null
        // Any signed integer text is taken as epoch milliseconds, so only non-numeric text reaches
        // the parser.
        val millis = time.trim().toLongOrNull() ?: try {
            parseEmailDateTimeToMillis(time)
        } catch (e: IllegalArgumentException) {
            // This return inside catch leaves the whole function, so unparsable text gives null
            // instead of throwing.
            return null
        }
        return convertToEasDateTime(millis)
    }

    @JvmStatic
    fun millisToEasDateTime(millis: Long): String = convertToEasDateTime(millis)

    /** An all-day time (already moved to UTC midnight) as a floating calendar date-time, with no zone. */
    @JvmStatic
    fun millisToEasAllDayTime(millis: Long): String = CALENDAR_FLOATING.format(Instant.ofEpochMilli(millis))

    /**
     * The output always has three fraction digits and a literal Z; e.g. 0 gives
     * 1970-01-01T00:00:00.000Z.
     */
    @JvmStatic
    fun convertToEasDateTime3339(millis: Long): String = EMAIL_DATE_TIME.format(Instant.ofEpochMilli(millis))

    @JvmStatic
    fun millisToDateTime3339(millis: Long): String = convertToEasDateTime3339(millis)

    /**
     * Gives the same output as convertToEasDateTime3339. The input is a primitive Long, so there
     * is no null case to handle.
     */
    @JvmStatic
    fun convertToDateTimeNotNull(millis: Long): String = convertToEasDateTime3339(millis)

    /** The instance time of an occurrence, as older EAS versions name it in a request. */
    @JvmStatic
    fun millisToDateTimeOccurrenceHeader(millis: Long): String = convertToEasDateTime(millis)

    // ---- text -> text

    /** An e-mail (RFC 3339) date-time as a calendar date-time. */
    @JvmStatic
    fun convertEmailDateTimeToCalendarDateTime(dateTime: String): String = convertToEasDateTime(parseEmailDateTimeToMillis(dateTime))

    /** An RFC 3339 date-time (as Time.format3339 writes it) as an RFC 2445 one; null for null. */
    @JvmStatic
    fun convert3339to2445(time: String?): String? = if (time.isNullOrEmpty()) null else convertToEasDateTime(parseEmailDateTimeToMillis(time))

    // ---- text -> millis

    /**
     * Reads an RFC 3339 date-time (`2024-01-31T09:30:00.000Z`, any fraction, `Z` or an offset; no
     * zone means UTC), a date alone (`2024-01-31`, midnight UTC) or a calendar date-time
     * (`20240131T093000Z`). Throws IllegalArgumentException for anything else.
     */
    @JvmStatic
    fun parseEmailDateTimeToMillis(dateTime: String): Long {
        // Trimmed once: the index checks below work on the trimmed text, while the error message
        // keeps the input as given.
        val text = dateTime.trim()
        try {
            return when {
                // A T at index 8 marks the compact yyyyMMddTHHmmss form, because RFC 3339 text has
                // a digit of the day there; e.g. 20240131T093000Z drops the Z and gives
                // 1706693400000.
                text.length >= 15 && text[8] == 'T' ->
                    LocalDateTime.parse(text.removeSuffix("Z"), CALENDAR_DATE_TIME_PARSE).toInstant(ZoneOffset.UTC).toEpochMilli()
                // Exactly ten characters is a bare ISO date, read as 00:00 UTC; e.g. 2024-01-31
                // gives 1706659200000.
                text.length == 10 -> LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
                // Text with Z or a sign after the T keeps its offset, e.g.
                // 2024-01-31T10:30:00+01:00 gives 1706693400000. Anything else falls through to a
                // local date-time read as UTC.
                text.endsWith("Z") || hasOffset(text) -> OffsetDateTime.parse(text).toInstant().toEpochMilli()
                else -> LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli()
            }
        } catch (e: DateTimeParseException) {
            // Wrapping the parse error means callers such as convertToEasDateTime(String) need to
            // catch only IllegalArgumentException; the parse error stays attached as the cause.
            throw IllegalArgumentException("not a date-time: $dateTime", e)
        }
    }

    /** An RFC 3339 date-time with a fraction of up to nine digits (as chat dates are written), to milliseconds. */
    @JvmStatic
    fun parseEmailDateTimeMillisToMillis(dateTime: String): Long = parseEmailDateTimeToMillis(dateTime)

    /** A calendar date-time (`20240131T093000Z`; without `Z` read as UTC) or an RFC 3339 one. */
    @JvmStatic
    fun parseDateTimeToMillis(dateTime: String): Long = parseEmailDateTimeToMillis(dateTime)

    private fun hasOffset(text: String): Boolean {
        // Only the part after the T is searched, so the dashes of the date are not taken for a
        // negative offset; e.g. 2024-01-31T09:30:00-05:00 finds the minus at index 19.
        val tAt = text.indexOf('T')
        return tAt > 0 && (text.indexOf('+', tAt) > 0 || text.indexOf('-', tAt) > 0)
    }

    // ---- all-day and zone shifts

    /** The same wall-clock time (date and time of day) read in [from], found in [to]. Null zones are the default zone. */
    @JvmStatic
    fun transposeAllDayTime(millis: Long, from: TimeZone?, to: TimeZone?): Long {
        // Reading the fields in from and setting them in to keeps the wall clock. E.g. midnight of
        // 31 January in a +01:00 zone (1706655600000) becomes 1706659200000, which is midnight of
        // that date in UTC.
        val source = GregorianCalendar(from ?: TimeZone.getDefault())
        source.timeInMillis = millis
        val target = GregorianCalendar(to ?: TimeZone.getDefault())
        // A new calendar starts at the current time, and clear drops it so that no field of now
        // leaks into the result.
        target.clear()
        target.set(
            source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH),
            source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), source.get(Calendar.SECOND)
        )
        // The six-field set leaves milliseconds alone, so they are copied separately.
        target.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND))
        return target.timeInMillis
    }

    /** An all-day time kept at local midnight in [localTimeZone], moved to midnight UTC of that date. */
    @JvmStatic
    fun getUtcAllDayCalendarTime(millis: Long, localTimeZone: TimeZone?): Long = transposeAllDayTime(millis, localTimeZone, UTC)

    /** An all-day time kept at midnight UTC, moved to midnight of that date in [localTimeZone]. */
    @JvmStatic
    fun getLocalAllDayCalendarTime(millis: Long, localTimeZone: TimeZone?): Long = transposeAllDayTime(millis, UTC, localTimeZone)

    /** Shifts a UTC instant by the zone's offset, so that formatting it in UTC shows the local wall-clock time. */
    @JvmStatic
    fun getUtcTimeToLocalTime(millis: Long, timeZone: TimeZone): Long = millis + timeZone.getOffset(millis)

    // ---- EAS recurrence

    private val DAYS = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

    /**
     * An EAS recurrence as an RFC 2445 RRULE value (without the "RRULE:" prefix). Absent fields are
     * -1 (and null for until). Types: 0 daily, 1 weekly, 2 monthly on a day, 3 monthly on the nth
     * weekday, 5 yearly on a day, 6 yearly on the nth weekday. Day of week is a bit mask (1 Sunday
     * ... 64 Saturday), week of month 5 is the last. Null for an unknown type.
     */
    @JvmStatic
    fun rruleFromRecurrence(
        type: Int, occurrences: Int, interval: Int, dayOfWeek: Int, dayOfMonth: Int,
        weekOfMonth: Int, monthOfYear: Int, until: String?
    ): String? {
        // The return inside when leaves the function, so any type other than 0, 1, 2, 3, 5 or 6
        // gives null and no partial rule.
        val rule = StringBuilder("FREQ=")
        rule.append(
            when (type) {
                0 -> "DAILY"
                1 -> "WEEKLY"
                2, 3 -> "MONTHLY"
                5, 6 -> "YEARLY"
                else -> return null
            }
        )
        // An interval of 1, or an absent one (-1), adds nothing, since 1 is the RRULE default.
        if (interval > 1) rule.append(";INTERVAL=").append(interval)
        if (occurrences > 0) rule.append(";COUNT=").append(occurrences)
        // until is appended as given, with no conversion.
        if (!until.isNullOrEmpty()) rule.append(";UNTIL=").append(until)
        // Each type uses only the fields that matter to it; e.g. type 3 with dayOfWeek 2 and
        // weekOfMonth 5 gives FREQ=MONTHLY;BYDAY=-1MO.
        when (type) {
            0, 1 -> if (dayOfWeek > 0) rule.append(";BYDAY=").append(byDay(dayOfWeek, null))
            2 -> if (dayOfMonth > 0) rule.append(";BYMONTHDAY=").append(dayOfMonth)
            3 -> if (dayOfWeek > 0) rule.append(";BYDAY=").append(byDay(dayOfWeek, weekOfMonth))
            5 -> {
                if (monthOfYear > 0) rule.append(";BYMONTH=").append(monthOfYear)
                if (dayOfMonth > 0) rule.append(";BYMONTHDAY=").append(dayOfMonth)
            }
            6 -> {
                if (monthOfYear > 0) rule.append(";BYMONTH=").append(monthOfYear)
                if (dayOfWeek > 0) rule.append(";BYDAY=").append(byDay(dayOfWeek, weekOfMonth))
            }
        }
        return rule.toString()
    }

    private fun byDay(mask: Int, weekOfMonth: Int?): String {
        // Week 5 stands for the last week and becomes -1. A missing or non-positive week gives no
        // prefix, as weekly and daily rules need.
        val prefix = when {
            weekOfMonth == null || weekOfMonth <= 0 -> ""
            weekOfMonth == 5 -> "-1"
            else -> weekOfMonth.toString()
        }
        // Bit i selects DAYS[i], and every day gets the same prefix; e.g. mask 42 (2+8+32) gives
        // MO,WE,FR.
        return DAYS.indices.filter { mask and (1 shl it) != 0 }.joinToString(",") { prefix + DAYS[it] }
    }

    // ---- EAS time zone (TIME_ZONE_INFORMATION, little endian)

    private const val TZI_SIZE = 172
    /**
     * These are byte offsets from the shown sizes: 4 bytes of bias, a 64-byte standard name, a
     * 16-byte standard date at 68, the standard bias at 84, a 64-byte daylight name, a 16-byte
     * daylight date at 152 and the daylight bias at 168, 172 bytes in all.
     */
    private const val STANDARD_DATE = 4 + 64
    private const val STANDARD_BIAS = STANDARD_DATE + 16
    private const val DAYLIGHT_DATE = STANDARD_BIAS + 4 + 64
    private const val DAYLIGHT_BIAS = DAYLIGHT_DATE + 16

    /** The zone as an EAS time zone string, with this year's daylight saving rule if it has one. */
    @JvmStatic
    fun timeZoneToTziString(timeZone: TimeZone): String =
        Base64.encodeToString(timeZoneToTzi(timeZone), Base64.NO_WRAP)

    private fun timeZoneToTzi(timeZone: TimeZone): ByteArray {
        // allocate zeroes the buffer, so the names, dates and daylight bias stay zero wherever
        // nothing is written.
        val buffer = ByteBuffer.allocate(TZI_SIZE).order(ByteOrder.LITTLE_ENDIAN)
        // The sign is flipped and the value put in minutes; e.g. rawOffset 3600000 stores -60,
        // which decoding negates back.
        buffer.putInt(0, -timeZone.rawOffset / 60000)
        // putName writes at most 31 chars (62 bytes), so the last char of each 64-byte name field
        // stays zero.
        putName(buffer, 4, timeZone.getDisplayName(false, TimeZone.LONG, Locale.US))
        // A zone that toZoneId can't map gives null rules and so is written with no daylight part.
        val rules = try {
            timeZone.toZoneId().rules
        } catch (e: Exception) {
            null
        }
        // Each transition rule is turned into this year's actual transition, so the written dates
        // are concrete days of the zone's current year.
        val year = Calendar.getInstance(timeZone).get(Calendar.YEAR)
        val transitions = rules?.transitionRules?.map { it.createTransition(year) } ?: emptyList()
        // Only a zone with exactly two yearly rules gets a daylight part; zones with no rules or
        // with more keep zero dates and a zero daylight bias.
        if (timeZone.useDaylightTime() && transitions.size == 2) {
            putName(buffer, STANDARD_BIAS + 4, timeZone.getDisplayName(true, TimeZone.LONG, Locale.US))
            for (transition in transitions) {
                // A gap (clocks jump forward) starts daylight time, so it fills the daylight date;
                // an overlap fills the standard date.
                val toDaylight = transition.isGap
                // dateTimeBefore is the local wall time before the change, e.g. 02:00 for a
                // spring-forward at 02:00.
                val at = transition.dateTimeBefore
                val offset = if (toDaylight) DAYLIGHT_DATE else STANDARD_DATE
                // A day in the last seven of the month counts as week 5. E.g. 31 March gives 5
                // because 38 > 31, and 8 March gives (8-1)/7+1 = 2.
                val week = if (at.dayOfMonth + 7 > at.toLocalDate().lengthOfMonth()) 5 else (at.dayOfMonth - 1) / 7 + 1
                // Shorts go at +2 month, +4 day of week, +6 week, +8 hour and +10 minute; bytes
                // +0..+1 and +12..+15 of the date stay zero.
                buffer.putShort(offset + 2, at.monthValue.toShort())
                // java.time numbers Monday 1 to Sunday 7, and % 7 turns that into Sunday 0, Monday
                // 1 … Saturday 6.
                buffer.putShort(offset + 4, (at.dayOfWeek.value % 7).toShort())
                buffer.putShort(offset + 6, week.toShort())
                buffer.putShort(offset + 8, at.hour.toShort())
                buffer.putShort(offset + 10, at.minute.toShort())
            }
            // Stored negated in minutes like the base bias; e.g. one hour of saving gives -60.
            buffer.putInt(DAYLIGHT_BIAS, -timeZone.dstSavings / 60000)
        }
        return buffer.array()
    }

    /**
     * With the buffer in little-endian order, putChar writes each char as UTF-16LE in 2-byte steps
     * from offset.
     */
    private fun putName(buffer: ByteBuffer, offset: Int, name: String) {
        name.take(31).forEachIndexed { i, c -> buffer.putChar(offset + 2 * i, c) }
    }

    /**
     * The zone an EAS time zone string describes: a known zone with the same offset and daylight
     * saving rule when there is one, else a zone built from the rule. Null when it can't be read.
     */
    @JvmStatic
    fun tziStringToTimeZone(tzi: String): TimeZone? {
        // Android's Base64.decode throws IllegalArgumentException on bad input, which becomes null
        // here.
        val bytes = try {
            Base64.decode(tzi, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return null
        }
        // Shorter input can't hold every field read below, so it is rejected before any absolute
        // read could throw.
        if (bytes.size < TZI_SIZE) return null
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // This undoes the encoder's sign flip: a stored -60 gives rawOffset 3600000.
        val rawOffset = -buffer.getInt(0) * 60000
        // A zero daylight month means no daylight saving, matching the encoder, which leaves that
        // month zero for such zones.
        val hasDaylight = buffer.getShort(DAYLIGHT_DATE + 2).toInt() != 0
        val preferred = TimeZone.getDefault()
        // The default zone is tried first so that it wins over other zones with the same rule;
        // getAvailableIDs lists only zones with this raw offset.
        val candidates = listOf(preferred.id) + TimeZone.getAvailableIDs(rawOffset)
        for (id in candidates) {
            val zone = TimeZone.getTimeZone(id)
            // The cheap checks come first: only zones that agree on offset and on using daylight
            // time get re-encoded.
            if (zone.rawOffset != rawOffset || zone.useDaylightTime() != hasDaylight) continue
            // With daylight, the candidate is encoded for its current year and compared byte for
            // byte outside the names. A match needs the same months, weekdays, weeks, times and
            // biases.
            if (!hasDaylight || sameRule(bytes, timeZoneToTzi(zone))) return zone
        }
        // When no known zone matches, this builds a fixed zone named by its offset, e.g. rawOffset
        // -18000000 gives GMT-05:00.
        if (!hasDaylight) return SimpleTimeZone(rawOffset, "GMT" + formatOffset(rawOffset))
        // SimpleTimeZone counts months from 0 and days of week from 1 for Sunday, hence the -1 and
        // +1 on the stored values. Daylight time starts at the daylight date and ends at the
        // standard date, and its saving is the negated daylight bias in ms.
        return SimpleTimeZone(
            rawOffset, "GMT" + formatOffset(rawOffset),
            buffer.getShort(DAYLIGHT_DATE + 2) - 1, dayInMonth(buffer, DAYLIGHT_DATE), buffer.getShort(DAYLIGHT_DATE + 4) + 1,
            timeOfDay(buffer, DAYLIGHT_DATE),
            buffer.getShort(STANDARD_DATE + 2) - 1, dayInMonth(buffer, STANDARD_DATE), buffer.getShort(STANDARD_DATE + 4) + 1,
            timeOfDay(buffer, STANDARD_DATE),
            -buffer.getInt(DAYLIGHT_BIAS) * 60000
        )
    }

    private fun sameRule(a: ByteArray, b: ByteArray): Boolean {
        // The name fields (bytes 4..67 and 88..151) are skipped, so zones that differ only in
        // display name still match.
        val ranges = listOf(0 until 4, STANDARD_DATE until STANDARD_BIAS + 4, DAYLIGHT_DATE until TZI_SIZE)
        return ranges.all { range -> range.all { a[it] == b[it] } }
    }

    /**
     * Week 5 (last) becomes -1, which SimpleTimeZone reads as the last such weekday of the month;
     * weeks 1 to 4 pass through as the nth weekday.
     */
    private fun dayInMonth(buffer: ByteBuffer, offset: Int): Int {
        val week = buffer.getShort(offset + 6).toInt()
        return if (week == 5) -1 else week
    }

    /**
     * Converts hour and minute to ms of the day; e.g. 2:30 gives (2*60+30)*60000 = 9000000.
     */
    private fun timeOfDay(buffer: ByteBuffer, offset: Int): Int =
        (buffer.getShort(offset + 8) * 60 + buffer.getShort(offset + 10)) * 60000

    /**
     * Works on the absolute value so the sign is written once; e.g. -19800000 gives -05:30.
     */
    private fun formatOffset(millis: Int): String {
        val minutes = Math.abs(millis) / 60000
        return (if (millis < 0) "-" else "+") + formatTwo(minutes / 60) + ":" + formatTwo(minutes % 60)
    }
}
