/*
 * Checks the Time class's RFC 3339 and RFC 2445 parsing and formatting, its time zone switching,
 * and how normalize carries overflowing fields into the larger ones.
 */
package com.brivirix.nfm

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeTest {
    @Test
    fun rfc3339WithAnOffsetIsReadInUtc() {
        val time = Time()
        // parse3339 returns true here and moves the time to UTC. 18:30 at +09:00 becomes 09:30,
        // and the fraction of a second is dropped, so the format shows .000 and toMillis gives a
        // whole second.
        assertTrue(time.parse3339("2024-01-31T18:30:05.250+09:00"))
        assertEquals("UTC", time.timezone)
        assertEquals(9, time.hour)
        assertEquals("2024-01-31T09:30:05.000Z", time.format3339(false))
        assertEquals(1706693405000L, time.toMillis(true))
    }

    @Test
    fun rfc3339DateAloneIsAWholeDay() {
        val time = Time("Asia/Seoul")
        // A date alone returns false, keeps the zone given to the constructor and marks the time
        // as all day.
        assertFalse(time.parse3339("2024-02-29"))
        assertTrue(time.allDay)
        assertEquals("20240229", time.format2445())
        assertEquals("2024-02-29", time.format3339(true))
    }

    @Test
    fun localRfc2445TimeMovesToUtc() {
        // as a meeting reply names an instance of a zoned recurring event
        val time = Time("America/New_York")
        assertFalse(time.parse("20240710T090000"))
        time.switchTimezone("UTC")
        // New York is at -04:00 in July, so 09:00 local is 13:00 UTC.
        assertEquals("20240710T130000Z", time.format2445())
        assertEquals("2024-07-10T09:00:00.000-04:00", Time("America/New_York").also { it.set(time.toMillis(true)) }.format3339(false))
    }

    @Test
    fun overflowingFieldsCarryOver() {
        val time = Time("UTC")
        time.parse("20241231T233000Z")
        time.minute += 30
        // 23:30 plus 30 minutes is 24:00. normalize carries it into 00:00 on day 1 of month 0 of
        // the next year.
        time.normalize(true)
        assertEquals(2025, time.year)
        assertEquals(0, time.month)
        assertEquals(1, time.monthDay)
        assertEquals(0, time.hour)
        assertEquals(3, time.weekDay) // Wednesday
    }

    @Test(expected = IllegalArgumentException::class)
    fun malformedRfc3339Throws() {
        // A space in place of the T separator makes the string malformed.
        Time().parse3339("2024-01-31 09:30")
    }
}
