package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.repository.AttendeeElementValue

/**
 * Plain mutable holder of one attendee of an event (a row of Attendees or AttendeesSearch)
 * implementing [AttendeeEntity]; relationship 1 attendee, 2 organizer; type 1 required, 2 optional,
 * 3 resource; status 0 none, 1 accepted, 2 declined, 3 invited, 4 tentative.
 */
class AttendeeProxy(
    override var id: Long = Entity.NO_ID,
    override var eventId: Long? = null,
    override var attendeeName: String? = null,
    override var attendeeEmail: String? = null,
    override var attendeeStatus: Int? = null,
    override var attendeeRelationship: Int? = null,
    override var attendeeType: Int? = null,
    override var attendeeIdentity: String? = null,
    override var attendeeIdNamespace: String? = null,
) : AttendeeEntity, AttendeeElementValue
