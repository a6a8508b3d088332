/*
 * Fetches the free/busy times of a calendar owner over a time window with one GetUserAvailability
 * request. Each returned event is wrapped as a FreeBusyItem, an Appointment whose getters answer
 * from the event, so it can pass where synced items are expected. The sync state passes through
 * unchanged, and an owner the server reports as failed is recorded by address instead of ending
 * the task.
 */
package com.brivirix.hd3.api.ews.task

import android.content.Context
import com.brivirix.hd3.domain.DomainFactory
import microsoft.exchange.webservices.data.core.ExchangeService
import microsoft.exchange.webservices.data.core.enumeration.availability.AvailabilityData
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError
import microsoft.exchange.webservices.data.core.enumeration.property.LegacyFreeBusyStatus
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AppointmentType
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException
import microsoft.exchange.webservices.data.core.service.item.Appointment
import microsoft.exchange.webservices.data.core.service.item.Item
import microsoft.exchange.webservices.data.misc.availability.AttendeeInfo
import microsoft.exchange.webservices.data.misc.availability.TimeWindow
import microsoft.exchange.webservices.data.property.complex.ItemId
import microsoft.exchange.webservices.data.property.complex.availability.CalendarEvent
import java.util.Date

/**
 * The free/busy times of a calendar the user may only see as such: GetUserAvailability for the
 * calendar's owner [emailAddress] over [start] to [end]. Each busy time comes back as a
 * [FreeBusyItem], an appointment with only its times, place and subject (when the owner shares
 * them).
 */
class EWSTaskDownAvailabilityFolderItems(
    context: Context,
    factory: DomainFactory,
    private val emailAddress: String,
    private val start: Date,
    private val end: Date,
    private val syncState: String?,
) : EWSTask(context, factory) {

    /** The busy times found; the sync state stays as it was. */
    class DownAvailabilityItemsResult : EWSTaskResultBase() {
        /**
         * This task fills only syncSucceedItems and syncFailedItems; the other lists are part of
         * the result's shape.
         */
        val syncSucceedItems = ArrayList<Item>()
        val syncFailedItems = HashMap<String, ServiceError>()
        val deleteItems = ArrayList<String>()
        var syncState: String? = null
    }

    /** One busy time of [owner]'s calendar, known by its owner and times. */
    class FreeBusyItem(service: ExchangeService, private val owner: String, private val event: CalendarEvent) : Appointment(service) {
        /**
         * The id is derived from owner and times: owner o from 1000 to 2000 ms gives
         * "freebusy:o:1000:2000". Two events with the same owner and times therefore share an id.
         */
        override fun getId() = ItemId("freebusy:$owner:${event.startTime.time}:${event.endTime.time}")
        override fun getStart(): Date = event.startTime
        override fun getEnd(): Date = event.endTime
        /**
         * Details are null when the owner shares only free/busy, so location and subject are then
         * null.
         */
        override fun getLocation(): String? = event.details?.location
        override fun getSubject(): String? = event.details?.subject
        override fun getLegacyFreeBusyStatus(): LegacyFreeBusyStatus = event.freeBusyStatus
        /**
         * Always single, so a recurring busy block comes through as its separate occurrences.
         */
        override fun getAppointmentType(): AppointmentType = AppointmentType.Single
        override fun toString() = "FreeBusy($owner, $start - $end, $legacyFreeBusyStatus)"
    }

    override val result = DownAvailabilityItemsResult()

    override fun run() {
        // Set before the request, so the result carries the state along even when the call fails.
        result.syncState = syncState
        try {
            // Asks about one attendee only, for free/busy data alone.
            val answer = service.getUserAvailability(listOf(AttendeeInfo(emailAddress)), TimeWindow(start, end), AvailabilityData.FreeBusy)
            for (availability in answer.attendeesAvailability) {
                if (availability.result != ServiceResult.Success) {
                    // Keyed by the owner's address, so a second failure for it would replace the
                    // first.
                    result.syncFailedItems[emailAddress] = availability.errorCode
                    continue
                }
                availability.calendarEvents.forEach { result.syncSucceedItems += FreeBusyItem(service, emailAddress, it) }
            }
        } catch (e: ServiceResponseException) {
            // A server-reported error goes into the result; any other exception propagates to the
            // command.
            fail(e)
        }
    }
}
