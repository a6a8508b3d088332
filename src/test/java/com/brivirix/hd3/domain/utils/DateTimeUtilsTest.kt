/*
 * Checks DateTimeUtils and the chat-date extensions against one fixed instant in milliseconds. It
 * covers the chat, email, calendar and EAS formats, plus a time-zone round trip and the conversion
 * of EAS recurrence to an RRULE.
 */
package com.brivirix.hd3.domain.utils

import com.brivirix.hd3.domain.extension.toChatDate
import com.brivirix.hd3.domain.extension.toChatDateLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilsTest {
    private val millis = 1706693405005L // 2024-01-31T09:30:05.005Z

    @Test
    fun chatDatesRoundTrip() {
        val text = millis.toChatDate(false)
        assertEquals("2024-01-31T09:30:05.005000", text)
        assertEquals(millis, text.toChatDateLong())
        // The chat form carries microseconds. The three digits below the millisecond are 000 by
        // default and 999 when the flag is true.
        assertEquals("2024-01-31T09:30:05.005999", millis.toChatDate(true))
    }

    @Test
    fun emailAndCalendarDateTimesReadTheSameInstant() {
        assertEquals(millis, DateTimeUtils.parseEmailDateTimeToMillis("2024-01-31T09:30:05.005Z"))
        // The same wall time at +09:00 is the same second, and since the text has no fraction, the
        // result is 5 ms below millis.
        assertEquals(millis - 5, DateTimeUtils.parseEmailDateTimeToMillis("2024-01-31T18:30:05+09:00"))
        assertEquals(millis - 5, DateTimeUtils.parseDateTimeToMillis("20240131T093005Z"))
        // The -05:00 offset is shifted to UTC and the milliseconds are dropped in the basic form.
        assertEquals("20240131T093005Z", DateTimeUtils.convert3339to2445("2024-01-31T04:30:05.000-05:00"))
        assertEquals("2024-01-31T09:30:05.005Z", DateTimeUtils.convertToEasDateTime3339(millis))
    }

    @Test(expected = IllegalArgumentException::class)
    fun unreadableDateTimeThrows() {
        DateTimeUtils.parseEmailDateTimeToMillis("31/01/2024")
    }

    @Test
    fun easTimeZoneKeepsTheDaylightSavingRule() {
        val newYork = TimeZone.getTimeZone("America/New_York")
        // Converting the zone to a TZI string and back must keep both the standard and the
        // daylight offsets, checked in summer, in winter and at the change.
        val zone = DateTimeUtils.tziStringToTimeZone(DateTimeUtils.timeZoneToTziString(newYork))
        assertNotNull(zone)
        val july = DateTimeUtils.parseEmailDateTimeToMillis("2024-07-01T12:00:00Z")
        assertEquals(newYork.getOffset(july), zone!!.getOffset(july))
        assertEquals(newYork.getOffset(millis), zone.getOffset(millis))
        // the second Sunday of March, 02:00 local, is the change
        assertEquals(newYork.getOffset(1710054000000L), zone.getOffset(1710054000000L))
    }

    /**
     * In the first call the second and third arguments become COUNT and INTERVAL, and day bit 2
     * becomes MO. In the second call, -1 gives no COUNT, an interval of 1 is left out, and 4 or
     * 16, which is 20, becomes TU,TH.
     */
    @Test
    fun easRecurrenceBecomesAnRrule() {
        // monthly, on the last Monday, every second month, ten times
        assertEquals("FREQ=MONTHLY;INTERVAL=2;COUNT=10;BYDAY=-1MO", DateTimeUtils.rruleFromRecurrence(3, 10, 2, 2, -1, 5, -1, null))
        // weekly on Tuesday and Thursday until a date
        assertEquals("FREQ=WEEKLY;UNTIL=20241231T000000Z;BYDAY=TU,TH", DateTimeUtils.rruleFromRecurrence(1, -1, 1, 4 or 16, -1, -1, -1, "20241231T000000Z"))
    }
}
