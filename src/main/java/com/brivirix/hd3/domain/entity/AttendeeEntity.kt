/*
 * Describes an event attendee by row id, optional event id, name, email, integer status,
 * relationship and type codes, and identity fields.
 */
package com.brivirix.hd3.domain.entity

interface AttendeeEntity {
    var id: Long
    var eventId: Long?
    var attendeeName: String?
    var attendeeEmail: String?
    var attendeeStatus: Int?
    var attendeeRelationship: Int?
    var attendeeType: Int?
    var attendeeIdentity: String?
    var attendeeIdNamespace: String?
}
