/*
 * Declares refreshing the alert notification and handling an alert at a given time.
 */
package com.brivirix.hd3.domain.manager

interface CalendarAlertManager {
    fun updateAlertNotification(): Boolean

    fun processAlert(alarmTime: Long, providerReminder: Boolean)
}
