/*
 * Holds optional metadata for one calendar event in a single mutable data class, and passes the
 * whole record to ExtendEventData when converting it.
 */
package com.brivirix.hd3.domain.model.event

import com.brivirix.hd3.domain.model.dav.property.NiAuthor
import com.rework.foundation.platform.Parcelable

data class EventExtraInfo @JvmOverloads constructor(
    var timezone: String?,
    var scheduleTag: String? = null,
    var etag: String? = null,
    var sequence: Int? = null,
    var recurrenceEventId: String? = null,
    var originalStartTime: Long? = null,
    var originalAllDay: Boolean = false,
    var cancelled: Boolean = false,
    var recurrenceRules: List<String>? = null,
    var conferenceItem: ConferenceItem? = null,
    var reminders: MultiReminders? = null,
    var colorId: Int? = null,
    var color: Int? = null,

    var sensitivity: Int? = null,

    var eventUrl: String? = null,
    var categories: String? = null,
    var uid: String? = null,
    var organizationEmail: String? = null,
    var organizationName: String? = null,
    var lunarDate: Boolean? = null,

    var readOnlyEvent: Boolean? = null,
    var fakeEvent: Boolean? = null,

    var niAuthor: NiAuthor? = null,

    var extraProperties: String? = null,
    var removedAttendees: String? = null
) : Parcelable {

    /**
     * Hands this whole record to ExtendEventData.create, so callers must handle a null result.
     */
    fun toExtendData(): ExtendEventData? {
        return ExtendEventData.create(this)
    }
}
