/*
 * Presents a calendar-store row, handed over as a map from column names to values, as typed alert
 * and cache entities. Each property is a RowProxy delegate bound to one column name, so a query
 * must use exactly these names (such as "_id" or "eventId") for the values to reach the entity.
 * The alert's own timing and state columns are writable vars. The event and calendar columns are
 * read-only here.
 */
package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.ActiveAlerts
import com.brivirix.hd3.domain.entity.CalendarAlertsEntity
import com.brivirix.hd3.domain.entity.CalendarCacheEntity
import com.brivirix.hd3.domain.entity.CalendarInstanceAlertsEntity
import com.brivirix.hd3.domain.entity.Entity

/**
 * An alert of an event's instance over its row of CalendarAlerts; read joined with the event (and
 * its calendar), it is also the fired or active alert that names the event.
 */
class CalendarAlertProxy(values: MutableMap<String, Any?> = mutableMapOf()) :
    RowProxy(values), CalendarAlertsEntity, CalendarInstanceAlertsEntity, ActiveAlerts {
    /**
     * id alone uses Entity.NO_ID as its declared fallback, while the other non-null Long columns
     * use 0.
     */
    override var id: Long by long("_id", Entity.NO_ID)
    override var eventId: Long by long("eventId", 0)
    override var begin: Long by long("begin", 0)
    override var end: Long by long("end", 0)
    override var alarmTime: Long by long("alarmTime", 0)
    override var creationTime: Long by long("creationTime", 0)
    override var receivedTime: Long by long("receivedTime", 0)
    override var notifyTime: Long by long("notifyTime", 0)
    override var state: Long by long("state", 0)
    /**
     * Delegates declared without a fallback give nullable properties; every non-null property
     * names its fallback explicitly.
     */
    override var minutes: Long? by long("minutes")
    override val title: String? by text("title")
    override val eventLocation: String? by text("eventLocation")
    override val allDay: Boolean by flag("allDay")
    override val rrule: String? by text("rrule")
    /**
     * Both spellings read the one "rrule" entry, so they always agree and setting the column
     * changes both.
     */
    override val rRule: String? get() = rrule
    override val hasAlarm: Boolean by flag("hasAlarm")
    override val calendarId: Long by long("calendarId", 0)
    override val calendarColor: Long? by long("calendarColor")
    override val selfAttendeeStatus: Long by long("selfAttendeeStatus", 0)
    override val snippet: String? by text("snippet")
    override val shareFlags: Long by long("shareFlags", 0)
    override val accessLevel: Long by long("accessLevel", 0)
    override val mailboxKey: Long? by long("mailboxKey")
    override val categories: String? by text("categories")
    override val accountKey: Long? by long("accountKey")
    override val organizer: String? by text("organizer")
    override val accountName: String? by text("accountName")
}

/** A property of the calendar store (CalendarCache: a key and its value). */
class CalendarCacheProxy(values: MutableMap<String, Any?> = mutableMapOf()) : RowProxy(values), CalendarCacheEntity {
    override val id: Long by long("_id", Entity.NO_ID)
    /**
     * key is declared non-null and so carries a fallback, while value stays nullable.
     */
    override val key: String by text("key", "")
    override val value: String? by text("value")
}
