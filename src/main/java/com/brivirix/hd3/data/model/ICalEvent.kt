/*
 * Holds a meeting as plain mutable fields for ICalEventEntity, filled by whatever builds the reply
 * message. Every field starts as null, zero or Entity.NO_ID, so a new instance carries no event
 * data until a caller sets it.
 */
package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.ICalAttendeeEntity
import com.brivirix.hd3.domain.entity.ICalEventEntity
import com.brivirix.hd3.domain.model.event.Reminder

/** A meeting as the answer to it is written (VCalendarToMessageCreator). */
class ICalEvent : ICalEventEntity {
    override var id: Long = Entity.NO_ID
    override var responseDescription: String? = null
    override var description: String? = null
    override var reminders: List<Reminder>? = null
    override var isDisallowNewTimeProposal: Boolean? = null
    override var isResponseRequested: Boolean? = null
    override var rule: String? = null
    override var isAllDay: Boolean? = null
    /**
     * dtstamp and dtstampStr hold the stamp as a number and as text; nothing here keeps the two in
     * step.
     */
    override var dtstamp: Long? = null
    override var dtstampStr: String? = null
    /**
     * dtstart and dtend are the only non-null times and start at 0, while the other optional times
     * start as null.
     */
    override var dtstart: Long = 0
    override var dtend: Long = 0
    override var originalDtStart: Long? = null
    override var originalDtEnd: Long? = null
    override var location: String? = null
    override var title: String? = null
    override var organizer: String? = null
    override var attendees: List<ICalAttendeeEntity>? = null
    override var originalSyncId: String? = null
    override var originalInstanceTime: Long? = null
    override var duration: String? = null
    override var uid: String? = null
    override var sequence: String? = null
}
