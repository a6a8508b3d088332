/*
 * Read-only view linking an event id to four optional string time values.
 */
package com.brivirix.hd3.domain.entity

interface EventsRawTimesEntity {

    val id: Long

    val eventId: Long

    val dtstart2445: String?

    val dtend2445: String?

    val originalInstanceTime2445: String?

    val lastDate2445: String?
}
