/*
 * Holds one event attendee: address, name and integer relationship and type codes.
 */
package com.brivirix.hd3.domain.entity

interface ICalAttendeeEntity : Entity {
    var relationShip: Int
    var emailAddress: String?
    var name: String?
    var type: Int?
}
