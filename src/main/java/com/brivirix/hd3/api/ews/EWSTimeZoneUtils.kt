/*
 * Picks the zone in which an Exchange item's times are read, resolving every name it tries through
 * EWSTimeZoneList.
 */
package com.brivirix.hd3.api.ews

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException
import microsoft.exchange.webservices.data.core.service.item.Appointment
import java.util.TimeZone

/**
 * The zone an Exchange item's times are read in.
 */
object EWSTimeZoneUtils {
    /**
     * The Java zone id of the item's zone name; else of its start zone, then its end zone; else
     * this device's zone.
     */
    @JvmStatic
    fun getProperTimeZoneId(ewsTimeZone: String?, startTimeZone: String?, endTimeZone: String?): String {
        // Each name is tried only if the one before resolves to nothing; with ewsTimeZone null and
        // startTimeZone "Tokyo Standard Time" the result is "Asia/Tokyo".
        val list = EWSTimeZoneList.getInstance()
        // The device default is the last fallback, so the result is never null, even when all
        // three names are null or unknown.
        return (list.getTimeZoneId(ewsTimeZone) ?: list.getTimeZoneId(startTimeZone) ?: list.getTimeZoneId(endTimeZone)
            ?: TimeZone.getDefault()).id
    }

    /**
     * The id of the zone an appointment starts in (ews-java-api 2.0 reads it from the start zone's
     * definition, having no property for the id alone); throws when the server didn't send it.
     */
    @JvmStatic
    @Throws(ServiceLocalException::class)
    fun getStartTimeZoneId(app: Appointment): String? = app.startTimeZone?.id

    /** The id of the zone an appointment ends in, read as its start zone's is. */
    @JvmStatic
    @Throws(ServiceLocalException::class)
    fun getEndTimeZoneId(app: Appointment): String? = app.endTimeZone?.id
}
