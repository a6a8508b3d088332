/*
 * Logging helpers for EWS appointments and free/busy items, written at verbose level under the
 * EWSDebug tag, plus readers that return null for a property the server did not send.
 */
package com.brivirix.hd3.api.ews.utils

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.ews.task.EWSTaskDownAvailabilityFolderItems
import microsoft.exchange.webservices.data.core.service.item.Appointment
import java.util.Date

/**
 * Log forms of EWS ids and items, and the appointment properties that not every server returns
 * (read as null when it didn't).
 */
object EWSDebugUtils {
    private const val TAG = "EWSDebug"

    /** A long EWS id shortened to its last 12 characters. */
    @JvmStatic
    fun toShortString(id: String?): String? = if (id == null || id.length <= 12) id else "…" + id.takeLast(12)

    @JvmStatic
    fun printAppointment(app: Appointment, prefix: String) {
        // If reading the subject or times throws, the item's toString is logged instead.
        LogTimber.tag(TAG).v("%s%s", prefix, runCatching { "Appointment(${app.subject}, ${app.start} - ${app.end})" }.getOrElse { app.toString() })
    }

    @JvmStatic
    fun printFreeBusy(item: EWSTaskDownAvailabilityFolderItems.FreeBusyItem, prefix: String) {
        LogTimber.tag(TAG).v("%s%s", prefix, item)
    }

    /**
     * runCatching catches the exception that reading a missing property throws, so callers get
     * null.
     */
    @JvmStatic
    fun getAppointmentReplyTime(app: Appointment): Date? = runCatching { app.appointmentReplyTime }.getOrNull()

    @JvmStatic
    fun getAllowNewTimeProposal(app: Appointment): Boolean? = runCatching { app.allowNewTimeProposal }.getOrNull()
}
