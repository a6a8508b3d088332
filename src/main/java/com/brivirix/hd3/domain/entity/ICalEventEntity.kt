/*
 * Holds one iCalendar event, with times stored as Long values and attendees as ICalAttendeeEntity
 * items. An event counts as an exception only when originalSyncId is non-empty, and a null
 * originalSyncId counts as empty.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.event.Reminder

interface ICalEventEntity : Entity {
    var responseDescription: String?
    var description: String?
    var reminders: List<Reminder>?
    var isDisallowNewTimeProposal: Boolean?
    var isResponseRequested: Boolean?
    var rule: String?
    var isAllDay: Boolean?
    var dtstamp: Long?
    var dtstampStr: String?
    var dtstart: Long
    var dtend: Long
    var originalDtStart: Long?
    var originalDtEnd: Long?
    var location: String?
    var title: String?
    var organizer: String?
    var attendees: List<ICalAttendeeEntity>?
    var originalSyncId: String?
    var originalInstanceTime: Long?
    var duration: String?
    var uid: String?
    var sequence: String?

    val isException: Boolean get() = originalSyncId.orEmpty().isNotEmpty()
}
