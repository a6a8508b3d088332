/*
 * Holds one attendee of a calendar event as plain mutable fields for ICalAttendeeEntity; its id
 * starts as Entity.NO_ID until a stored id is assigned.
 */
package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.ICalAttendeeEntity

/** An attendee of an ICalEvent: relationship 1 attendee, 2 organizer. */
class ICalAttendee : ICalAttendeeEntity {
    override var id: Long = Entity.NO_ID
    override var relationShip: Int = 0
    override var emailAddress: String? = null
    override var name: String? = null
    override var type: Int? = null
}
