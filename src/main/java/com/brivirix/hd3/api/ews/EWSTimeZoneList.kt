/*
 * Resolves Exchange time zone names to Java TimeZone objects through a fixed name table, falling
 * back to Java's own zone ids, and is used through the one shared instance from getInstance.
 */
package com.brivirix.hd3.api.ews

import java.util.TimeZone

/**
 * Exchange's (Windows) time zone names and the Java time zone ids they stand for. A name Java
 * knows itself (an Olson id) stands for its own zone.
 */
class EWSTimeZoneList private constructor() {
    /**
     * An immutable map filled once at construction; names missing here go on to the Java id check
     * below.
     */
    private val zones = mapOf(
        "UTC" to "UTC",
        "GMT Standard Time" to "Europe/London",
        "Greenwich Standard Time" to "Atlantic/Reykjavik",
        "W. Europe Standard Time" to "Europe/Berlin",
        "Romance Standard Time" to "Europe/Paris",
        "Central Europe Standard Time" to "Europe/Budapest",
        "E. Europe Standard Time" to "Europe/Chisinau",
        "FLE Standard Time" to "Europe/Kiev",
        "Russian Standard Time" to "Europe/Moscow",
        "India Standard Time" to "Asia/Kolkata",
        "China Standard Time" to "Asia/Shanghai",
        "Singapore Standard Time" to "Asia/Singapore",
        "Tokyo Standard Time" to "Asia/Tokyo",
        "Korea Standard Time" to "Asia/Seoul",
        "AUS Eastern Standard Time" to "Australia/Sydney",
        "Eastern Standard Time" to "America/New_York",
        "Central Standard Time" to "America/Chicago",
        "Mountain Standard Time" to "America/Denver",
        "Pacific Standard Time" to "America/Los_Angeles",
        "Alaskan Standard Time" to "America/Anchorage",
        "Hawaiian Standard Time" to "Pacific/Honolulu",
    )

    /** The Java zone of an Exchange zone name; null for a name neither knows. */
    fun getTimeZoneId(ewsName: String?): TimeZone? = when {
        ewsName == null -> null
        // The table is checked first, so "UTC" resolves through it even though Java knows that id
        // too.
        zones.containsKey(ewsName) -> TimeZone.getTimeZone(zones[ewsName])
        // Java's getTimeZone returns GMT for an unknown id, so the name is checked against the
        // available ids first; "Mars Standard Time" therefore gives null, not GMT.
        TimeZone.getAvailableIDs().contains(ewsName) -> TimeZone.getTimeZone(ewsName)
        else -> null
    }

    companion object {
        /**
         * Built eagerly with the companion, and the private constructor makes it the only
         * instance.
         */
        private val instance = EWSTimeZoneList()

        @JvmStatic
        fun getInstance(): EWSTimeZoneList = instance
    }
}
