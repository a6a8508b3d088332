/*
 * Declares a mutable calendar alert record: event id, begin and end, alarm and notify times,
 * state, optional minutes.
 */
package com.brivirix.hd3.domain.entity

interface CalendarAlertsEntity {

    var id: Long
    var eventId: Long
    var begin: Long
    var end: Long
    var alarmTime: Long
    var creationTime: Long
    var receivedTime: Long
    var notifyTime: Long
    var state: Long
    var minutes: Long?
}
