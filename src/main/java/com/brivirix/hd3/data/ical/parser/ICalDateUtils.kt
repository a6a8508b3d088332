/*
 * Static helpers for the dates and zones of iCalendar data, sharing one ical4j registry that is
 * built on first use.
 */
package com.brivirix.hd3.data.ical.parser

import java.util.TimeZone as JavaTimeZone
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.TimeZone
import net.fortuna.ical4j.model.TimeZoneRegistry
import net.fortuna.ical4j.model.TimeZoneRegistryFactory
import net.fortuna.ical4j.model.property.DateProperty

/** Dates and time zones of iCalendar data. */
object ICalDateUtils {
    private val registry: TimeZoneRegistry by lazy { TimeZoneRegistryFactory.getInstance().createRegistry() }

    /** A date without a time (VALUE=DATE) is an all-day date. */
    fun isAllDay(property: DateProperty): Boolean = property.date != null && property.date !is DateTime

    /** The iCalendar zone of a Java/Olson zone id, or null when ical4j doesn't know it. */
    fun getTimezone(id: String): TimeZone? = registry.getTimeZone(id)

    /**
     * The Java zone id of a TZID as senders write it: an Olson id, one with a vendor prefix
     * ("/mozilla.org/.../Europe/Berlin") or a display name that Java knows.
     */
    fun findTimeZoneIDFromICalTimeZone(tzId: String): String? {
        val ids = JavaTimeZone.getAvailableIDs().toSet()
        if (tzId in ids) return tzId
        // A TZID that ends in /<known id> maps to the longest such id, so a trailing Europe/Berlin
        // wins over any shorter id it also ends in.
        val suffix = ids.filter { tzId.endsWith("/$it") }.maxByOrNull { it.length }
        if (suffix != null) return suffix
        // As a last resort, a zone whose display name, in the device's default locale, equals the
        // TZID ignoring case; null if none does.
        return ids.firstOrNull { JavaTimeZone.getTimeZone(it).displayName.equals(tzId, ignoreCase = true) }
    }

    fun ical4jTimeZone(id: String): TimeZone? = getTimezone(id)
}
