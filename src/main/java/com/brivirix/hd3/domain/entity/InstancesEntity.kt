/*
 * Holds one event occurrence; every field except id may be null.
 */
package com.brivirix.hd3.domain.entity

interface InstancesEntity {
    var id: Long
    var eventId: Long?
    var begin: Long?
    var end: Long?
    var startDay: Long?
    var endDay: Long?
    var startMinute: Long?
    var endMinute: Long?
}
