/*
 * Turns active calendar alerts into event notifications. Both entry points read the alerts from
 * the calendar provider for a moment in time. Each alert is then handed to the notification
 * manager by event id, start and alert id.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.ActiveAlerts
import com.brivirix.hd3.domain.manager.CalendarAlertManager

/** Shows the calendar's due reminders (the store's active alerts) as event notifications. */
class CalendarAlertManagerImpl(private val factory: DomainFactory) : CalendarAlertManager {
    /** Notifies the alerts active now; false when there is none. */
    override fun updateAlertNotification(): Boolean = notify(factory.calendarProvider.getActiveAlerts(System.currentTimeMillis()))

    /** Notifies the alerts active at [alarmTime]; a reminder of the store's own alarm first sets its next one. */
    override fun processAlert(alarmTime: Long, providerReminder: Boolean) {
        // The next alarm is scheduled before notifying, so it is already set even if a
        // notification throws.
        if (providerReminder) factory.calendarProvider.scheduleNextAlarm(false)
        notify(factory.calendarProvider.getActiveAlerts(alarmTime))
    }

    private fun notify(alerts: List<ActiveAlerts>): Boolean {
        alerts.forEach { factory.notificationManager.notifyEvent(it.eventId, it.begin, it.id) }
        // True when at least one notification was posted; an empty list posts nothing and gives
        // false.
        return alerts.isNotEmpty()
    }
}
