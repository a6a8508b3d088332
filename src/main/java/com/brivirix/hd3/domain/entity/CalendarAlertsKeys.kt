/*
 * Holds one string key per CalendarAlertsEntity property; each equals the property name except the
 * id, stored under "_id".
 */
package com.brivirix.hd3.domain.entity

object CalendarAlertsKeys {
    const val ID = "_id"
    const val EVENT_ID = "eventId"
    const val STATE = "state"
    const val ALARM_TIME = "alarmTime"
    const val MINUTES = "minutes"
    const val BEGIN = "begin"
    const val END = "end"
    const val CREATION_TIME = "creationTime"
    const val RECEIVED_TIME = "receivedTime"
    const val NOTIFY_TIME = "notifyTime"
}
