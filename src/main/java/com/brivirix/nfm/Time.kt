/*
 * Holds a date-time as separate fields plus a zone id and converts through a lenient
 * GregorianCalendar. toMillis builds the instant from the fields, set(millis) splits an instant
 * back into fields, and normalize chains the two to fold overflow back into range. The set
 * overloads, the parsers and switchTimezone all end in set(millis) or normalize, so weekDay and
 * yearDay are derived values that only those calls refresh. set(millis) clears allDay, so code
 * that sets a whole day sets allDay afterwards.
 */
package com.brivirix.nfm

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * A wall-clock date and time in a named zone, field by field (in the manner of Android's
 * `android.text.format.Time`): [month] is 0-11, [monthDay] 1-31, [weekDay] 0 (Sunday) to 6.
 * Fields may be set out of range ([toMillis] normalises them). Reads and writes RFC 2445
 * (`20240131T093000Z`) and RFC 3339 (`2024-01-31T09:30:00.000+09:00`) text.
 */
class Time(timezone: String? = null) {
    /**
     * A null zone falls back to the device's default zone id.
     */
    var timezone: String = timezone ?: TimeZone.getDefault().id
    var allDay: Boolean = false
    var second: Int = 0
    var minute: Int = 0
    var hour: Int = 0
    var monthDay: Int = 0
    var month: Int = 0
    var year: Int = 0
    /**
     * weekDay and yearDay are outputs: toMillis reads neither of them, and yearDay is 0 for the
     * first day of the year.
     */
    var weekDay: Int = 0
    var yearDay: Int = 0

    constructor(other: Time) : this(other.timezone) {
        set(other)
    }

    /** The instant these fields name in [timezone]; overflowing fields carry over. */
    fun toMillis(ignoreDst: Boolean): Long = calendar().timeInMillis

    /** Brings out-of-range fields back into range (and sets [weekDay] and [yearDay]); returns the instant. */
    fun normalize(ignoreDst: Boolean): Long {
        // Example: monthDay 32 with month 0 gives the instant of the first day of month 1, and
        // set(millis) then stores monthDay 1, month 1.
        val millis = toMillis(ignoreDst)
        // set(millis) clears allDay, so its value is saved here and put back afterwards.
        val wasAllDay = allDay
        set(millis)
        allDay = wasAllDay
        return millis
    }

    fun set(millis: Long) {
        val cal = GregorianCalendar(TimeZone.getTimeZone(timezone), Locale.US)
        cal.timeInMillis = millis
        allDay = false
        second = cal.get(Calendar.SECOND)
        minute = cal.get(Calendar.MINUTE)
        hour = cal.get(Calendar.HOUR_OF_DAY)
        monthDay = cal.get(Calendar.DAY_OF_MONTH)
        month = cal.get(Calendar.MONTH)
        year = cal.get(Calendar.YEAR)
        // Calendar counts Sunday as 1 and the first day of the year as 1, so both are shifted to
        // start at 0.
        weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1
        yearDay = cal.get(Calendar.DAY_OF_YEAR) - 1
    }

    fun set(other: Time) {
        timezone = other.timezone
        allDay = other.allDay
        second = other.second
        minute = other.minute
        hour = other.hour
        monthDay = other.monthDay
        month = other.month
        year = other.year
        weekDay = other.weekDay
        yearDay = other.yearDay
    }

    /** A date and time of day in [timezone]. */
    fun set(second: Int, minute: Int, hour: Int, monthDay: Int, month: Int, year: Int) {
        this.allDay = false
        this.second = second
        this.minute = minute
        this.hour = hour
        this.monthDay = monthDay
        this.month = month
        this.year = year
        // normalize folds out-of-range arguments, such as minute -510, into the other fields and
        // fills weekDay and yearDay.
        normalize(true)
    }

    /** A whole day. */
    fun set(monthDay: Int, month: Int, year: Int) {
        set(0, 0, 0, monthDay, month, year)
        // Set after the call because set(millis) inside normalize clears allDay; the time fields
        // are already 0.
        allDay = true
    }

    fun setToNow() = set(System.currentTimeMillis())

    /** Moves to another zone, keeping the instant. */
    fun switchTimezone(timezone: String) {
        // The instant is taken in the old zone before the zone changes. Example: 09:00 in
        // Asia/Seoul becomes 00:00 after switching to UTC.
        val millis = toMillis(true)
        this.timezone = timezone
        set(millis)
    }

    /**
     * Reads RFC 2445 text: `yyyyMMdd` (a whole day) or `yyyyMMddTHHmmss`, with a trailing `Z`
     * for UTC (which then becomes the zone). Returns whether the time is in UTC.
     */
    fun parse(text: String): Boolean {
        val length = text.length
        // Length 8 is a date, 15 a local date-time and 16 a UTC one; every other length is
        // rejected before any digit is read.
        if (length != 8 && length != 15 && length != 16) throw IllegalArgumentException("not an RFC 2445 date-time: $text")
        val y = digits(text, 0, 4)
        // The text holds the month as 1-12, the field as 0-11.
        val mo = digits(text, 4, 2) - 1
        val d = digits(text, 6, 2)
        if (length == 8) {
            set(d, mo, y)
            return false
        }
        // Hour, minute and second sit at 9-10, 11-12 and 13-14; set takes the second first, hence
        // the reversed order.
        if (text[8] != 'T') throw IllegalArgumentException("not an RFC 2445 date-time: $text")
        val utc = length == 16
        if (utc) {
            if (text[15] != 'Z') throw IllegalArgumentException("not an RFC 2445 date-time: $text")
            // Without the Z, the time is read in the zone already set on this object.
            timezone = UTC
        }
        set(digits(text, 13, 2), digits(text, 11, 2), digits(text, 9, 2), d, mo, y)
        return utc
    }

    /**
     * Reads RFC 3339 text: `yyyy-MM-dd` (a whole day) or `yyyy-MM-ddTHH:mm:ss` with an optional
     * fraction and an optional `Z` or `±HH:mm`. A time with a zone is moved to UTC, which becomes
     * the zone. Returns whether the time is in UTC.
     */
    fun parse3339(text: String): Boolean {
        // Example: 2024-01-31T09:30:00.000+09:00 has the date at 0-9, T at 10, the time at 11-18,
        // the fraction from 19 and the offset from 23.
        if (text.length < 10 || text[4] != '-' || text[7] != '-') throw IllegalArgumentException("not an RFC 3339 date-time: $text")
        val y = digits(text, 0, 4)
        val mo = digits(text, 5, 2) - 1
        val d = digits(text, 8, 2)
        if (text.length == 10) {
            set(d, mo, y)
            return false
        }
        if (text.length < 19 || (text[10] != 'T' && text[10] != 't') || text[13] != ':' || text[16] != ':') {
            throw IllegalArgumentException("not an RFC 3339 date-time: $text")
        }
        // The fraction is skipped digit by digit and never stored, so sub-second precision is
        // dropped.
        var at = 19
        if (at < text.length && text[at] == '.') {
            at++
            while (at < text.length && text[at].isDigit()) at++
        }
        // With no zone designator, the time stays local to this object's zone and is reported as
        // not UTC.
        if (at == text.length) {
            set(digits(text, 17, 2), digits(text, 14, 2), digits(text, 11, 2), d, mo, y)
            return false
        }
        val offsetMinutes = when (text[at]) {
            'Z', 'z' -> 0
            '+', '-' -> {
                if (text.length < at + 6 || text[at + 3] != ':') throw IllegalArgumentException("not an RFC 3339 date-time: $text")
                // Example: +09:00 gives 540, and -03:30 gives -210.
                val minutes = digits(text, at + 1, 2) * 60 + digits(text, at + 4, 2)
                if (text[at] == '-') -minutes else minutes
            }
            else -> throw IllegalArgumentException("not an RFC 3339 date-time: $text")
        }
        // Subtracting the offset from the minutes and letting normalize carry gives UTC: 09:30 at
        // +09:00 becomes minute -510, which normalises to 00:30 the same day.
        timezone = UTC
        set(digits(text, 17, 2), digits(text, 14, 2) - offsetMinutes, digits(text, 11, 2), d, mo, y)
        return true
    }

    /** `yyyyMMdd` for a whole day, else `yyyyMMddTHHmmss`, with `Z` when the zone is UTC. */
    fun format2445(): String {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        val date = String.format(Locale.US, "%04d%02d%02d", year, month + 1, monthDay)
        if (allDay) return date
        // Example: 31 January 2024 09:30:00 in UTC gives 20240131T093000Z; in any other zone the Z
        // is left off and no zone appears in the text.
        return date + String.format(Locale.US, "T%02d%02d%02d", hour, minute, second) + if (isUtc()) "Z" else ""
    }

    /** `yyyy-MM-dd` when [allDay], else `yyyy-MM-ddTHH:mm:ss.000` and `Z` or the zone's offset at that time. */
    fun format3339(allDay: Boolean): String {
        val date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, monthDay)
        if (allDay) return date
        val time = String.format(Locale.US, "%sT%02d:%02d:%02d.000", date, hour, minute, second)
        if (isUtc()) return time + "Z"
        // The offset is the zone's own at this instant, daylight saving included, converted from
        // milliseconds to minutes; -210 prints as -03:30.
        val offset = TimeZone.getTimeZone(timezone).getOffset(toMillis(false)) / 60000
        val sign = if (offset < 0) '-' else '+'
        return String.format(Locale.US, "%s%c%02d:%02d", time, sign, Math.abs(offset) / 60, Math.abs(offset) % 60)
    }

    override fun toString(): String = format2445() + "(" + timezone + ")"

    /**
     * Only these three ids count as UTC; a zone with zero offset under another id gets a +00:00
     * offset instead of Z.
     */
    private fun isUtc() = timezone == UTC || timezone == "GMT" || timezone == "Etc/UTC"

    private fun calendar(): GregorianCalendar {
        val cal = GregorianCalendar(TimeZone.getTimeZone(timezone), Locale.US)
        // clear() zeroes the milliseconds and the other fields that the set below does not touch,
        // so toMillis returns whole seconds.
        cal.clear()
        if (allDay) {
            // A whole day is midnight in the zone, whatever hour, minute and second hold.
            cal.set(year, month, monthDay, 0, 0, 0)
        } else {
            cal.set(year, month, monthDay, hour, minute, second)
        }
        return cal
    }

    private fun digits(text: String, start: Int, count: Int): Int {
        var value = 0
        for (i in start until start + count) {
            val c = text[i]
            // Any non-digit, a sign or space included, throws, so negative or padded numbers are
            // rejected.
            if (!c.isDigit()) throw IllegalArgumentException("expected a digit at $i: $text")
            value = value * 10 + (c - '0')
        }
        return value
    }

    companion object {
        /**
         * The zone id the parsers set for UTC times; isUtc also accepts GMT and Etc/UTC.
         */
        const val UTC = "UTC"

        @JvmStatic
        fun getCurrentTimezone(): String = TimeZone.getDefault().id
    }
}
