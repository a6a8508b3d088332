/*
 * Wraps a TimeZoneRegistry and delegates everything to it except getTimeZone. On a miss,
 * getTimeZone retries with the Java id derived from the TZID. Factory builds one around the
 * default factory's registry.
 */
package com.brivirix.hd3.data.ical.parser

import net.fortuna.ical4j.model.TimeZone
import net.fortuna.ical4j.model.TimeZoneRegistry
import net.fortuna.ical4j.model.TimeZoneRegistryFactory

/**
 * ical4j's registry that also finds a zone whose TZID is not an Olson id but ends in one or names
 * one (ICalDateUtils.findTimeZoneIDFromICalTimeZone), as some senders write them.
 */
class AndroidCompatTimeZoneRegistry(private val base: TimeZoneRegistry) : TimeZoneRegistry by base {
    /**
     * The exact id is tried first, so Olson ids never go through the slower search.
     */
    override fun getTimeZone(id: String): TimeZone? =
        base.getTimeZone(id) ?: ICalDateUtils.findTimeZoneIDFromICalTimeZone(id)?.let { base.getTimeZone(it) }

    class Factory : TimeZoneRegistryFactory() {
        override fun createRegistry(): TimeZoneRegistry =
            AndroidCompatTimeZoneRegistry(TimeZoneRegistryFactory.getInstance().createRegistry())
    }
}
