/*
 * Keeps a calendar store in a RendaVanDatabase (calendars, colours, events with their attendees,
 * reminders and extended properties, expanded instances, alerts and cached properties) behind the
 * CalendarProviderHelper interface. The event tables come in two parallel sets that store(remote)
 * picks between, so most event members take a flag that selects the search set. Event writes go
 * through insertEventValues, updateEventValues and deleteEventRows, and the first two end in
 * refreshInstances so the Instances table stays in step with the range recorded in the meta-data
 * row. Instance reads first call acquireInstanceRangeLocked, which widens that range. Sub-row
 * writes call touch to flag their event, and steps that must happen together run in
 * runInTransaction, which joins any enclosing transaction.
 */
package com.brivirix.hd3.data.repository

import android.content.ContentValues
import app.rendavan.desktop.schema.RowQueries
import com.brivirix.hd3.data.calendar.CalendarDBHelper
import com.brivirix.hd3.data.calendar.CalendarInstances
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.CalendarAlertProxy
import com.brivirix.hd3.data.model.CalendarCacheProxy
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.data.model.InstancesEventProxy
import com.brivirix.hd3.data.model.mapper.toEntity
import com.brivirix.hd3.domain.entity.ActiveAlerts
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.CalendarAlertsEntity
import com.brivirix.hd3.domain.entity.CalendarCacheEntity
import com.brivirix.hd3.domain.entity.CalendarEntity
import com.brivirix.hd3.domain.entity.CalendarInstanceAlertsEntity
import com.brivirix.hd3.domain.entity.ColorEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.entity.ExtendedPropertiesEntity
import com.brivirix.hd3.domain.entity.InstancesEventEntity
import com.brivirix.hd3.domain.entity.RemindersEntity
import com.brivirix.hd3.domain.entity.ViewEventsEntity
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_DECLINED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.CalendarAlertsColumns.Companion.STATE_DISMISSED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.CalendarAlertsColumns.Companion.STATE_FIRED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.CalendarAlertsColumns.Companion.STATE_SCHEDULED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.STATUS_CANCELED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.ExtendedPropertiesKey.Companion.KEY_DONT_SEND_MAIL
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.ExtendedPropertiesKey.Companion.KEY_PROPOSED_END_TIME
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.ExtendedPropertiesKey.Companion.KEY_PROPOSED_START_TIME
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.ExtendedPropertiesKey.Companion.KEY_RESPONSE_DESCRIPTION
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.ExtendedPropertiesKey.Companion.KEY_USER_ATTENDEE_STATUS
import com.brivirix.hd3.domain.entity.values.MeetingExtendResponse
import com.brivirix.hd3.domain.repository.CalendarProviderHelper
import com.brivirix.hd3.domain.repository.Fields
import java.time.DayOfWeek
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.TimeZone

/**
 * The calendar store: calendars, events with their attendees, reminders and extended properties,
 * their instances, alerts, colours and the store's properties. Events live in two stores, the
 * synced one (Events, ...) and the one of events found by an online search (EventsSearch, ...);
 * the flag that picks the second is named per member. A write that the sync does not make
 * (callerIsSyncAdapter false) marks the event dirty, so that it goes up; deleting a synced event
 * then only marks it deleted until the server has it. Instances are expanded for the range that
 * CalendarMetaData records, which acquireInstanceRangeLocked widens as it is asked for.
 */
class CalendarProviderHelperImpl(private val database: RendaVanDatabase) : CalendarProviderHelper {
    /**
     * Bundles the four per-event tables of one side, so that store(remote) gives a method the
     * events, attendees, reminders and properties of the same side together. The instance tables
     * are not part of it and are chosen separately at each use.
     */
    private class Store(val events: RowQueries, val attendees: RowQueries, val reminders: RowQueries, val properties: RowQueries)

    /**
     * The synced tables. Every member that has no store flag reads or writes these.
     */
    private val local = Store(database.eventsQueries, database.attendeesQueries, database.remindersQueries, database.extendedPropertiesQueries)
    /**
     * The tables of events found by online search. Their instances live in
     * database.instancesSearchQueries.
     */
    private val remote = Store(database.eventsSearchQueries, database.attendeesSearchQueries, database.remindersSearchQueries,
        database.extendedPropertiesSearchQueries)
    /**
     * These getters read the query object from the database on each access. events is the synced
     * events table, also reachable as local.events, and its view and range queries are called
     * through it.
     */
    private val events get() = database.eventsQueries
    private val calendars get() = database.calendarsQueries
    private val instances get() = database.instancesQueries
    private val alerts get() = database.calendarAlertsQueries
    private val metaData get() = database.calendarMetaDataQueries

    /**
     * The flag is named remote, search, online, isOnlineEvent or isRemoteEvent depending on the
     * member. In every case true selects the search tables.
     */
    private fun store(remote: Boolean) = if (remote) this.remote else local

    // ---- the store and its instances

    override fun initialize() = updateTimeZone()

    /** Instances expanded in another zone than this one are dropped, to be expanded again in it. */
    override fun updateTimeZone() {
        // The zone id is the JVM default TimeZone's, which is what it is compared with in the
        // recorded meta data.
        val zone = TimeZone.getDefault().id
        // Deleting the instances and recording a new zone happen in one transaction, so a failure
        // leaves the old zone and the old instances together.
        if (getFieldsLocked().timezone != zone) runInTransaction {
            clearCacheInstances()
            // clearCacheInstances writes back the old zone with a 0..0 range. This second replace
            // stores the new zone. A 0..0 range means that nothing is expanded, so the next
            // acquireInstanceRangeLocked runs a full expansion.
            metaData.replace(zone, 0, 0)
        }
    }

    /** Schedules the alerts of the reminders of the instances of the next day (dropping the scheduled ones first with [removeAlarms]). */
    override fun scheduleNextAlarm(removeAlarms: Boolean) = runInTransaction {
        // With removeAlarms, every alert still in the scheduled state is deleted before new ones
        // are written. Fired and dismissed alerts stay.
        if (removeAlarms) scheduleAlarmRemove()
        // The instances read span now to now plus eight days (DAY + WEEK), so that a reminder up
        // to a week ahead of its start can still fall within the next 24 hours. Declined instances
        // are not filtered out here, and only instances flagged hasAlarm are used.
        val now = System.currentTimeMillis()
        queryInstanceBetween(now, now + DAY + WEEK, false).filter { it.hasAlarm == 1L }.forEach { instance ->
            val eventId = instance.eventId ?: return@forEach
            queryReminderByEventId(eventId).forEach { reminder ->
                val alarmTime = (instance.begin ?: 0) - (reminder.minutes ?: 0) * MINUTE
                // Only alarms due within the next 24 hours are written. The lookup on eventId,
                // begin and alarmTime matches rows in any state, so a repeated run adds no second
                // alert and does not bring back one that was dismissed.
                if (alarmTime in now..now + DAY && alerts.selectBy("eventId" to eventId, "begin" to instance.begin, "alarmTime" to alarmTime)
                        .executeAsList().isEmpty()) {
                    // The new alert copies the instance's begin and end and the reminder's
                    // minutes, and starts in the scheduled state.
                    alerts.insert(mapOf("eventId" to eventId, "begin" to instance.begin, "end" to instance.end, "alarmTime" to alarmTime,
                        "creationTime" to now, "state" to STATE_SCHEDULED, "minutes" to reminder.minutes))
                }
            }
        }
    }

    override fun scheduleAlarmRemove() {
        // Removes every scheduled alert of every event, whatever its alarm time.
        alerts.deleteBy("state" to STATE_SCHEDULED)
    }

    /**
     * Only the first meta-data row is read. Missing range columns become 0, and with no row at all
     * the result is Fields(null, 0, 0): no zone and an empty range, which makes the next acquire
     * expand everything.
     */
    override fun getFieldsLocked(): Fields = metaData.selectBy().executeAsList().firstOrNull()
        ?.let { Fields(it["localTimezone"] as String?, it["minInstance"] as Long? ?: 0, it["maxInstance"] as Long? ?: 0) }
        ?: Fields(null, 0, 0)

    /**
     * Makes the instances of [begin, end] (at least two months from [begin] with
     * [useMinimumExpansionWindow]) present: all again when forced, when the zone changed or none
     * were expanded, else only the parts outside the range expanded so far.
     */
    override fun acquireInstanceRangeLocked(
        begin: Long, end: Long, useMinimumExpansionWindow: Boolean, forceExpansion: Boolean, instancesTimezone: String?, isHomeTimezone: Boolean,
    ) = runInTransaction {
        // instancesTimezone is used only when isHomeTimezone is true. Otherwise the device zone is
        // used. Every call in this class passes null and false, so here it is always the default
        // zone.
        val zone = instancesTimezone?.takeIf { isHomeTimezone } ?: TimeZone.getDefault().id
        // Example: begin Jan 1 and end Jan 3 with the minimum window give last = Jan 1 + 61 days
        // (early March). An end later than begin + 61 days is used as it is.
        val last = if (useMinimumExpansionWindow) maxOf(end, begin + MINIMUM_EXPANSION_SPAN) else end
        val fields = getFieldsLocked()
        // A full rebuild happens when it is forced, when the recorded zone differs, or when the
        // recorded range is empty (0..0 counts as empty because max <= min).
        if (forceExpansion || fields.timezone != zone || fields.maxInstance <= fields.minInstance) {
            // Only the synced instances are dropped. The search store's instances are not touched
            // here.
            instances.deleteAllInstances()
            expand(begin, last, zone)
            metaData.replace(zone, begin, last)
        } else if (begin < fields.minInstance || last > fields.maxInstance) {
            if (begin < fields.minInstance) expand(begin, fields.minInstance, zone)
            if (last > fields.maxInstance) expand(fields.maxInstance, last, zone)
            // The recorded range only grows here. It shrinks only through a full rebuild or
            // clearCacheInstances.
            metaData.replace(zone, minOf(begin, fields.minInstance), maxOf(last, fields.maxInstance))
        }
        // The if-chain has no final else, so it is not an expression. This line gives the lambda
        // its value.
        Unit
    }

    /** Writes the instances of the synced store's events in [begin, end]. */
    private fun expand(begin: Long, end: Long, zone: String) =
        events.selectToExpand(begin, end).executeAsList().forEach { expandEvent(eventOf(it), begin, end, zone, false) }

    /** Writes [event]'s instances in [begin, end] (a series' without the occurrences its changed ones replace). */
    private fun expandEvent(event: EventEntity, begin: Long, end: Long, zone: String, remote: Boolean) {
        // These are the start times of the occurrences that changed rows stand for: the
        // originalInstanceTime of each row that points to this event. Rows without that time are
        // left out.
        val replaced = store(remote).events.selectBy("originalId" to event.id).executeAsList().mapNotNull { it["originalInstanceTime"] as Long? }
        // TimeZone.getTimeZone falls back to GMT for an id it does not know, so the zone string
        // must be a valid id.
        CalendarInstances.of(event, replaced.toSet(), begin, end, TimeZone.getTimeZone(zone)).forEach {
            // Each computed instance is written through CalendarDBHelper, into the search or the
            // synced instance table as the flag says.
            if (remote) CalendarDBHelper.instancesSearchReplace(database.instancesSearchQueries, it) else CalendarDBHelper.instancesReplace(instances, it)
        }
    }

    /**
     * Expands [eventId] (and the series it changes an occurrence of) again in the range expanded so
     * far, but for those marked deleted; the online store's are dropped, to be expanded by month as
     * they are asked for.
     */
    private fun refreshInstances(eventId: Long, remote: Boolean) {
        // Returns at once when the row is already gone.
        val row = store(remote).events.selectBy("_id" to eventId).executeAsOneOrNull() ?: return
        // For a changed occurrence, the work starts from its series. If the series row cannot be
        // found, the row itself stands in as the series.
        val series = (row["originalId"] as Long?)?.let { store(remote).events.selectBy("_id" to it).executeAsOneOrNull() } ?: row
        // The ids cover the series and all its changed occurrences, so the series' expansion and
        // the changed rows are rebuilt together and never overlap.
        val ids = listOf(series["_id"] as Long) + store(remote).events.selectBy("originalId" to series["_id"]).executeAsList().map { it["_id"] as Long }
        ids.forEach { if (remote) CalendarDBHelper.deleteSearchByEventId(database.instancesSearchQueries, it) else CalendarDBHelper.deleteByEventId(instances, it) }
        val fields = getFieldsLocked()
        // After the deletion this stops in three cases. For the search store, queryRemoteInstances
        // expands by month when asked. When no range is recorded yet, there is nothing to refill.
        // When the series is marked deleted, it and all its changed occurrences stay without
        // instances.
        if (remote || fields.maxInstance <= fields.minInstance || (series["deleted"] as Long?) == 1L) return
        // Rows marked deleted are skipped and the others are expanded again over the recorded
        // range. If no zone is recorded, the device zone is used.
        ids.mapNotNull { id -> local.events.selectBy("_id" to id).executeAsOneOrNull() }.filter { (it["deleted"] as Long?) != 1L }
            .forEach { expandEvent(eventOf(it), fields.minInstance, fields.maxInstance, fields.timezone ?: TimeZone.getDefault().id, false) }
    }

    /** Expands the online store's events in the weeks of the months asked for. */
    override suspend fun queryRemoteInstances(queryMonths: List<Pair<YearMonth, String>>, startDayOfWeek: DayOfWeek) = runInTransaction {
        // Uses the system default zone both for the month bounds and for the expansion.
        val zone = ZoneId.systemDefault()
        // Only search events that are not marked deleted are expanded, and they are read once for
        // all months.
        val onlineEvents = remote.events.selectBy("deleted" to 0L).executeAsList().map(::eventOf)
        queryMonths.forEach { (month, _) ->
            val first = month.atDay(1).with(TemporalAdjusters.previousOrSame(startDayOfWeek)).atStartOfDay(zone).toInstant().toEpochMilli()
            // The end is midnight seven days after the month's last day. For March 2024 that is
            // April 7, so a month view's trailing week is covered.
            val last = month.atEndOfMonth().plusDays(7).atStartOfDay(zone).toInstant().toEpochMilli()
            onlineEvents.forEach { expandEvent(it, first, last, zone.id, true) }
        }
    }

    /**
     * Empties both instance tables and resets the range to 0..0. The recorded zone is kept.
     */
    override fun clearCacheInstances() {
        instances.deleteAllInstances()
        database.instancesSearchQueries.deleteAll()
        val fields = getFieldsLocked()
        metaData.replace(fields.timezone, 0, 0)
    }

    /**
     * Re-expands the whole recorded range with forceExpansion. With nothing recorded it does
     * nothing. Because the zone argument is null, the rebuild uses the device zone.
     */
    override fun forceCalendarInstance() {
        val fields = getFieldsLocked()
        if (fields.maxInstance > fields.minInstance) acquireInstanceRangeLocked(fields.minInstance, fields.maxInstance, false, true, null, false)
    }

    // ---- reading

    override fun queryEvents(): List<ViewEventsEntity> = events.viewAll().executeAsList().map(::eventOf)

    /**
     * For the search store the raw events row is read, and for the synced store the viewById view.
     * Both go through eventOf.
     */
    override fun queryEventById(id: Long, isRemoteEvent: Boolean): ViewEventsEntity? =
        (if (isRemoteEvent) remote.events.selectBy("_id" to id) else events.viewById(id)).executeAsOneOrNull()?.let(::eventOf)

    override fun queryEventsByAccount(accountName: String, accountType: String, id: Long): List<ViewEventsEntity> =
        events.viewByAccountAndCalendar(accountName, accountType, id).executeAsList().map(::eventOf)

    override fun queryEventsWithAccountBySyncAdapter(accountName: String, accountType: String): List<ViewEventsEntity> =
        events.viewDirtyByAccount(accountName, accountType).executeAsList().map(::eventOf)

    override fun queryEventsWithAccountAndSync(accountName: String, accountType: String): List<ViewEventsEntity> =
        events.viewSyncedByAccount(accountName, accountType).executeAsList().map(::eventOf)

    override fun queryColor(colorType: Int): List<ColorEntity> =
        database.colorsQueries.selectBy("colorType" to colorType).executeAsList().map(::colorOf)

    override fun queryColor(accountName: String, accountType: String): List<ColorEntity> =
        database.colorsQueries.handleColorsByAccount(accountName, accountType, ::colorsByAccountMapper).executeAsList()

    override fun getCalendar(id: Long): CalendarEntity? = calendars.getCalendarById(id, ::calendarFoldersMapper).executeAsOneOrNull()

    override fun queryCalendars(): List<CalendarEntity> = calendars.getCalendars(::calendarFoldersMapper).executeAsList()

    override fun queryCalendar(accountName: String, accountType: String, id: Long): List<CalendarEntity> =
        calendars.getCalendarsByAccountAndId(accountName, accountType, id, ::calendarFoldersMapper).executeAsList()

    /**
     * Synced and search instances are joined and sorted by begin. sortedBy is stable, so at equal
     * begins the synced ones come first.
     */
    override fun queryInstanceBetweenRemoteLocal(beginMs: Long, endMs: Long, hideDeclined: Boolean): List<InstancesEventEntity> =
        (queryInstanceBetweenLocal(beginMs, endMs, hideDeclined) + queryInstanceBetweenLocal(beginMs, endMs, hideDeclined, true))
            .sortedBy { it.begin }

    /** The instances that meet [beginMs, endMs] of the visible calendars ([search]: of the online store's events). */
    override fun queryInstanceBetweenLocal(beginMs: Long, endMs: Long, hideDeclined: Boolean, search: Boolean): List<InstancesEventEntity> {
        // Search instances are read as they are, without any expansion, and are marked remoteEvent
        // so that callers can send later calls to the search store.
        if (search) {
            return database.instancesSearchQueries.selectBetween(beginMs, endMs, hideDeclined).executeAsList()
                .map { row -> InstancesEventProxy(row).apply { remoteEvent = true } }
        }
        // The range is widened with the minimum window before reading, so a one-day query still
        // makes about two months present.
        acquireInstanceRangeLocked(beginMs, endMs, true, false, null, false)
        // The end bound goes first, in the order the query takes its parameters. hideDeclined is
        // passed as 1 or 0.
        return instances.getInstancesBetween(endMs, beginMs, 1, if (hideDeclined) 1 else 0, InstancesEventProxy::ofColumns).executeAsList()
    }

    override fun queryInstanceBetween(beginMs: Long, endMs: Long, hideDeclined: Boolean, search: Boolean): List<InstancesEventEntity> =
        queryInstanceBetweenLocal(beginMs, endMs, hideDeclined, search)

    override fun queryInstanceBetween(beginMs: Long, endMs: Long, accountId: Long, folderId: Long, hideDeclined: Boolean): List<InstancesEventEntity> {
        // The same acquire runs before the calendar-filtered read. Declined instances are then
        // filtered in memory.
        acquireInstanceRangeLocked(beginMs, endMs, true, false, null, false)
        return instances.getInstancesOnFolderBetween(endMs, beginMs, folderId, accountId, 1, InstancesEventProxy::ofColumns).executeAsList()
            .filter { !hideDeclined || it.selfAttendeeStatus != DECLINED }
    }

    override fun queryInstanceBetweenDays(beginDay: Int, endDay: Int, accountId: Long, folderId: Long, hideDeclined: Boolean): List<InstancesEventEntity> {
        // Julian days are turned into milliseconds by acquireDays before the day-based query runs.
        acquireDays(beginDay.toLong(), endDay.toLong())
        return instances.getInstancesOnFolderBetweenDays(endDay.toLong(), beginDay.toLong(), folderId, accountId, 1, InstancesEventProxy::ofColumns)
            .executeAsList().filter { !hideDeclined || it.selfAttendeeStatus != DECLINED }
    }

    /** Makes the instances of the Julian days [beginDay, endDay] present. */
    private fun acquireDays(beginDay: Long, endDay: Long) {
        val zone = TimeZone.getDefault()
        // The end is the start of the day after endDay, so the last day is covered in full.
        // Example: beginDay = endDay = d covers midnight of d to midnight of d + 1 in the device
        // zone.
        acquireInstanceRangeLocked(CalendarInstances.startOfJulianDay(beginDay, zone), CalendarInstances.startOfJulianDay(endDay + 1, zone), true, false, null, false)
    }

    override fun queryUpcomingInstances(
        begin: Long, end: Long, utcStartMin: Long, utcStartMax: Long, localStartMin: Long, localStartMax: Long,
    ): List<InstancesEventEntity> {
        // Acquires with the minimum window before the upcoming query. Its start bounds are passed
        // through unchanged.
        acquireInstanceRangeLocked(begin, end, true, false, null, false)
        return instances.getUpcomingInstances(end, begin, utcStartMin, utcStartMax, localStartMin, localStartMax, InstancesEventProxy::ofColumns)
            .executeAsList()
    }

    override suspend fun searchEventOnLocal(
        startJulianDay: Long, endJulianDay: Long, keyword: String, ftsKeyword: String, calendars: List<CalendarEntity>, hideDeclined: Boolean,
    ): List<InstancesEventEntity> {
        // The days are made present first, and the results are then kept only for the given
        // calendars. An empty calendar list therefore returns nothing.
        acquireDays(startJulianDay, endJulianDay)
        val ids = calendars.map { it.id }.toSet()
        return instances.searchEventList(endJulianDay, startJulianDay, if (hideDeclined) 1 else 0, keyword, ftsKeyword, InstancesEventProxy::ofColumns)
            .executeAsList().filter { it.calendarId in ids }
    }

    override fun searchEventFromSearchDB(keyword: String?, startDateJulianDay: Long?, endDateJulianDay: Long?, hideDeclined: Boolean): List<InstancesEventEntity> =
        database.instancesSearchQueries.search(keyword?.takeIf { it.isNotEmpty() }, startDateJulianDay, endDateJulianDay, hideDeclined).executeAsList()
            .map { row -> InstancesEventProxy(row).apply { remoteEvent = true } }

    override suspend fun onlineSearchEvent(
        startJulianDay: Long?, endJulianDay: Long?, keyword: String, ftsKeyword: String, calendars: List<CalendarEntity>, hideDeclined: Boolean,
    ): List<InstancesEventEntity> {
        // Keeps only the matches whose calendar is in the given list.
        val ids = calendars.map { it.id }.toSet()
        return searchEventFromSearchDB(keyword, startJulianDay, endJulianDay, hideDeclined).filter { it.calendarId in ids }
    }

    /** With [agendaQuery] and no text, the instances of the days; else those whose text matches [query]. */
    override fun searchInstance(beginDay: Int, endDay: Int, agendaQuery: Boolean, query: String, hideDeclined: Boolean): List<InstancesEventEntity> {
        // The days are acquired first. With agendaQuery and an empty query every instance of the
        // days is listed. Otherwise the text is passed to the search for both of its text
        // parameters.
        acquireDays(beginDay.toLong(), endDay.toLong())
        val found = if (agendaQuery && query.isEmpty()) instances.loadEventList(endDay.toLong(), beginDay.toLong(), InstancesEventProxy::ofColumns)
            else instances.searchInstances(query, query, endDay.toLong(), beginDay.toLong(), InstancesEventProxy::ofColumns)
        return found.executeAsList().filter { !hideDeclined || it.selfAttendeeStatus != DECLINED }
    }

    override fun searchOnlineInstance(beginDay: Int, endDay: Int, query: String): List<InstancesEventEntity> =
        searchEventFromSearchDB(query, beginDay.toLong(), endDay.toLong(), false)

    /**
     * Only the synced attendees table is read here, with no store flag.
     */
    override fun queryAttendee(): List<AttendeeEntity> = local.attendees.selectBy().executeAsList().map(::attendeeOf)

    override fun queryAttendee(attendeeId: Long): AttendeeEntity? = local.attendees.selectBy("_id" to attendeeId).executeAsOneOrNull()?.let(::attendeeOf)

    override fun queryAttendeesByEventId(eventId: Long, onlineEvent: Boolean): List<AttendeeEntity> =
        store(onlineEvent).attendees.selectBy("eventId" to eventId).executeAsList().map(::attendeeOf)

    /**
     * Reads only from the synced attendees table.
     */
    override fun queryAttendeesByEventIdAndRelationship(eventId: Long, relationship: Long): List<AttendeeEntity> =
        local.attendees.selectBy("eventId" to eventId, "attendeeRelationship" to relationship).executeAsList().map(::attendeeOf)

    /**
     * With the flag, the reminders come from the search store.
     */
    override fun queryReminderByEventId(eventId: Long, onlineEvent: Boolean): List<RemindersEntity> =
        store(onlineEvent).reminders.selectBy("eventId" to eventId).executeAsList().map(::reminderOf)

    override fun queryReminder(reminderId: Long, onlineEvent: Boolean): RemindersEntity? =
        store(onlineEvent).reminders.selectBy("_id" to reminderId).executeAsOneOrNull()?.let(::reminderOf)

    /**
     * The CalendarAlertProxy wraps each row, and the same wrapper serves the plain, instance and
     * active alert types.
     */
    override fun queryCalendarAlerts(): List<CalendarAlertsEntity> = alerts.selectBy().executeAsList().map(::CalendarAlertProxy)

    override fun queryCalendarFiredAlerts(): List<CalendarInstanceAlertsEntity> = queryCalendarAlertsByState(STATE_FIRED)

    /**
     * selectWithEventByState returns the alerts joined with their events, filtered by state.
     */
    override fun queryCalendarAlertsByState(state: Long): List<CalendarInstanceAlertsEntity> =
        alerts.selectWithEventByState(state).executeAsList().map(::CalendarAlertProxy)

    override fun queryCalendarAlertsByEventIdAndAlertId(eventId: Long, alertId: Long): List<CalendarInstanceAlertsEntity> =
        alerts.selectWithEventByEventIdAndId(eventId, alertId).executeAsList().map(::CalendarAlertProxy)

    override fun getActiveAlerts(currentTime: Long): List<ActiveAlerts> = alerts.selectActive(currentTime).executeAsList().map(::CalendarAlertProxy)

    override fun queryCalendarAlertsById(id: Long): CalendarAlertsEntity? = alerts.selectBy("_id" to id).executeAsOneOrNull()?.let(::CalendarAlertProxy)

    /**
     * Reads the synced properties table through its own mapper.
     */
    override fun queryExtendedPropertyById(propertyId: Long): ExtendedPropertiesEntity? =
        database.extendedPropertiesQueries.queryById(propertyId, ::extendedPropertiesByNameAndValueMapper).executeAsOneOrNull()

    override fun queryProviderProperties(): List<CalendarCacheEntity> = database.calendarCacheQueries.selectBy().executeAsList().map(::CalendarCacheProxy)

    override fun queryExtendedProperties(): List<ExtendedPropertiesEntity> =
        database.extendedPropertiesQueries.handleExtendedPropertiesQuery(::extendedPropertiesByNameAndValueMapper).executeAsList()

    override fun getExtendedPropertiesByEventIdAndNames(eventId: Long, items: List<String>, onlineEvent: Boolean): List<ExtendedPropertiesEntity> =
        store(onlineEvent).properties.selectBy("eventId" to eventId).executeAsList().map(::extendedPropertyOf).filter { it.name in items }

    override fun getEventDateRange(): Pair<Long, Long> =
        events.selectDateRange().executeAsOne().let { (it["first"] as Long? ?: 0) to (it["last"] as Long? ?: 0) }

    /** Where the synced events begin (the first event's start); null with none. */
    override suspend fun getSyncRangeStartTime(): Long? = events.selectDateRange().executeAsOne()["first"] as Long?

    // ---- alerts

    override fun dismissAllAlerts() {
        // Only fired alerts become dismissed. Scheduled ones stay scheduled.
        alerts.updateBy(mapOf("state" to STATE_DISMISSED), "state" to STATE_FIRED)
    }

    override fun dismissAlertById(id: Long) {
        alerts.updateBy(mapOf("state" to STATE_DISMISSED), "_id" to id)
    }

    override fun dismissAlertByEventId(eventId: Long) {
        alerts.updateBy(mapOf("state" to STATE_DISMISSED), "eventId" to eventId)
    }

    /** The alert is dismissed and one like it scheduled at [snoozeTime]. */
    override fun snoozeAlert(orgItem: CalendarInstanceAlertsEntity, snoozeTime: Long) = runInTransaction {
        // The original is marked dismissed and a new scheduled row is written in the same
        // transaction, so a failure leaves the original untouched.
        dismissAlertById(orgItem.id)
        // The copy keeps the event, begin, end and minutes, and takes snoozeTime as its alarm
        // time. scheduleNextAlarm's duplicate check would match it only if a reminder's alarm time
        // were exactly the same.
        alerts.insert(mapOf("eventId" to orgItem.eventId, "begin" to orgItem.begin, "end" to orgItem.end, "alarmTime" to snoozeTime,
            "creationTime" to System.currentTimeMillis(), "state" to STATE_SCHEDULED, "minutes" to orgItem.minutes))
        Unit
    }

    /**
     * The entity must be a CalendarAlertProxy, because the cast fails otherwise. Its values map is
     * inserted as it is.
     */
    override fun insertCalendarAlert(alert: CalendarAlertsEntity, callerIsSyncAdapter: Boolean): Long = alerts.insert((alert as CalendarAlertProxy).values)

    override fun updateCalendarAlertsById(id: Long?, contentValues: ContentValues, callerIsSyncAdapter: Boolean): Int =
        alerts.updateBy(contentValues.toMap(), "_id" to id).toInt()

    @Deprecated("android 에서 사용")
    override fun updateCalendarAlertsByEventId(id: Long?, alertProxy: CalendarAlertsEntity, callerIsSyncAdapter: Boolean): Int =
        alerts.updateBy((alertProxy as CalendarAlertProxy).values - "_id", "eventId" to id).toInt()

    @Deprecated("android 에서 사용")
    override fun updateCalendarAlertState(updateState: Long, state: Long): Int = alerts.updateBy(mapOf("state" to updateState), "state" to state).toInt()

    override fun deleteCalendarAlertsByEventId(eventId: Long, callerIsSyncAdapter: Boolean): Int = alerts.deleteBy("eventId" to eventId).toInt()

    override fun deleteCalendarAlertsById(id: Long, callerIsSyncAdapter: Boolean): Int = alerts.deleteBy("_id" to id).toInt()

    override fun updateProviderProperties(key: String, newValue: String?, callerIsSyncAdapter: Boolean) {
        database.calendarCacheQueries.replace(key, newValue)
    }

    // ---- calendars and colours

    override fun insertCalendar(calendar: CalendarEntity, callerIsSyncAdapter: Boolean): Long = calendars.insert(calendar.toValues())

    /** The calendar's columns, less its id and null ones. */
    private fun CalendarEntity.changes(sync: Boolean? = null): Map<String, Any?> = toValues().filterValues { it != null }.minus("_id")
        .let { if (sync == null) it else it + mapOf("sync_events" to (if (sync) 1L else 0L)) }

    @Deprecated("android 에서 사용")
    override fun updateCalendarById(calendarEntity: CalendarEntity, id: Long, callerIsSyncAdapter: Boolean): Int =
        calendars.updateBy(calendarEntity.changes(), "_id" to id).toInt()

    @Deprecated("android 에서 사용")
    override fun updateCalendarWithSyncById(calendarEntity: CalendarEntity, id: Long, sync: Boolean, callerIsSyncAdapter: Boolean): Int =
        calendars.updateBy(calendarEntity.changes(sync), "_id" to id).toInt()

    @Deprecated("android 에서 사용")
    override fun updateCalendarByIds(calendarEntity: CalendarEntity, ids: Collection<Long>, sync: Boolean, callerIsSyncAdapter: Boolean): Int =
        ids.sumOf { calendars.updateBy(calendarEntity.changes(sync), "_id" to it) }.toInt()

    @Deprecated("android 에서 사용")
    override fun updateCalendarByMailBoxKey(calendarEntity: CalendarEntity, mailboxId: Long, sync: Boolean, callerIsSyncAdapter: Boolean): Int =
        calendars.updateBy(calendarEntity.changes(sync), "mailboxKey" to mailboxId).toInt()

    @Deprecated("android 에서 사용")
    override fun updateCalendarByMailBoxKeys(calendarEntity: CalendarEntity, mailboxIds: Collection<Long>, sync: Boolean, callerIsSyncAdapter: Boolean): Int =
        mailboxIds.sumOf { calendars.updateBy(calendarEntity.changes(sync), "mailboxKey" to it) }.toInt()

    override fun updateCalendarSyncByMailBoxKey(mailboxId: Long, visible: Boolean, sync: Boolean): Int =
        calendars.updateBy(mapOf("visible" to visible, "sync_events" to sync), "mailboxKey" to mailboxId).toInt()

    override fun updateAccessLevelByServerId(accessLevel: Long, serverId: String, accountKey: Long, callerIsSyncAdapter: Boolean) =
        calendars.updateAccessLevelByServerId(accessLevel, serverId, accountKey)

    override fun updateCalendarInfo(
        serverId: String, displayName: String?, isPrimary: Long, calendarAccessLevel: Long, calendarColor: Long, mailboxId: Long, callerIsSyncAdapter: Boolean,
    ) = calendars.updateCalendarInfo(serverId, displayName, isPrimary, calendarAccessLevel, calendarColor, mailboxId)

    /** Deletes calendars with their events. */
    private fun deleteCalendarRows(ids: List<Long>): Int = runInTransaction {
        // Each calendar's events and their sub-rows are removed first, without soft delete, and
        // then the calendar rows go. All of this happens in one transaction.
        ids.forEach { deleteEventsByCalendarId(it, true) }
        calendars.deleteIn("_id", ids).toInt()
    }

    @Deprecated("unittest 에서 테스트 용")
    override fun deleteCalendarsById(calendarId: Long): Int = deleteCalendarRows(listOf(calendarId))

    @Deprecated("unittest 에서 테스트 용 ")
    override fun deleteAllCalendar(): Int = deleteCalendarRows(queryCalendars().map { it.id })

    @Deprecated("사용 안함")
    override fun deleteCalendars(accountName: String, accountType: String): Int =
        deleteCalendarRows(calendars.getIdsByAccount(accountName, accountType).executeAsList())

    override fun deleteCalendarByMailboxId(mailboxId: Long, callerIsSyncAdapter: Boolean) {
        // Looks up the ids of the mailbox's calendars, then deletes them with their events.
        deleteCalendarRows(calendars.selectBy("mailboxKey" to mailboxId).executeAsList().map { it["_id"] as Long })
    }

    override fun deleteCalendarsByAccountId(accountId: Long, callerIsSyncAdapter: Boolean) {
        deleteCalendarRows(calendars.selectBy("accountKey" to accountId).executeAsList().map { it["_id"] as Long })
    }

    override fun insertColors(color: ColorEntity, accountName: String?, accountType: String?) {
        // The given colour entity itself is changed, so the caller's object afterwards holds any
        // account name and type passed here. A null argument leaves its own value.
        database.colorsQueries.insertColor(color.apply {
            accountName?.let { this.accountName = it }
            accountType?.let { this.accountType = it }
        }.toEntity())
    }

    @Deprecated("android 에서 사용")
    override fun updateColors(accountName: String, accountType: String, colorKey: String, newColor: Long) {
        // The account name, account type and colour key together pick the rows whose colour
        // changes.
        database.colorsQueries.updateBy(mapOf("color" to newColor), "accountName" to accountName, "accountType" to accountType, "colorKey" to colorKey)
    }

    override fun deleteColorsByAccount(accountName: String?, accountType: String?): Int =
        database.colorsQueries.deleteBy("accountName" to accountName, "accountType" to accountType).toInt()

    // ---- events

    /**
     * Inserts an event; one not made by the sync is dirty. Its instances are expanded at once in
     * the range expanded so far.
     */
    override fun insertEvent(event: EventEntity, callerIsSyncAdapter: Boolean, search: Boolean): Long = insertEventValues(event.toValues(), callerIsSyncAdapter, search)

    /**
     * ContentValues keys are first mapped to column names by toEventColumns.
     */
    override fun insertEvent(event: ContentValues, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Long =
        insertEventValues(event.toEventColumns(), callerIsSyncAdapter, isOnlineEvent)

    /** An occurrence stored with only its series' server id is linked to the series' row in its calendar. */
    private fun insertEventValues(values: MutableMap<String, Any?>, callerIsSyncAdapter: Boolean, remote: Boolean): Long = runInTransaction {
        // Only callers other than the sync adapter set dirty. An insert by the sync keeps whatever
        // dirty value the map already has.
        if (!callerIsSyncAdapter) values["dirty"] = 1L
        // A changed occurrence that arrives with its series' server id but no local link gets the
        // id of the row in the same calendar that has that _sync_id and no originalSyncId of its
        // own, which is the series and not another occurrence. With no match the link stays null.
        if (values["originalId"] == null && values["originalSyncId"] != null) {
            values["originalId"] = store(remote).events.selectBy("calendarId" to values["calendarId"], "_sync_id" to values["originalSyncId"])
                .executeAsList().firstOrNull { it["originalSyncId"] == null }?.get("_id")
        }
        val id = store(remote).events.insert(values)
        // Refreshing right after the insert makes the new event's instances present in the
        // recorded range at once. For the search store this only clears them.
        refreshInstances(id, remote)
        id
    }

    override fun insertEventSearch(event: EventEntity, callerIsSyncAdapter: Boolean) {
        // Inserts into the search store, setting dirty for callers other than the sync.
        insertEvent(event, callerIsSyncAdapter, true)
    }

    /** Stores [event] as a changed occurrence of [originalEventId], in its calendar and under its server id. */
    override fun insertExceptionId(originalEventId: Long, event: EventEntity, callerIsSyncAdapter: Boolean, onlineEvent: Boolean) {
        // When the series row is missing, nothing is inserted.
        val original = store(onlineEvent).events.selectBy("_id" to originalEventId).executeAsOneOrNull() ?: return
        // The occurrence takes its series' link, server id and calendar. _id is removed so that
        // the insert assigns a new one.
        insertEventValues(event.toValues().apply {
            this["originalId"] = originalEventId
            this["originalSyncId"] = original["_sync_id"]
            this["calendarId"] = original["calendarId"]
            remove("_id")
        }, callerIsSyncAdapter, onlineEvent)
        // A changed occurrence also changes the series on the server, so the series is made dirty
        // as well, except when the sync made the change.
        if (!callerIsSyncAdapter) markDirty(originalEventId, onlineEvent)
    }

    /** The event columns a ContentValues of events names (by EventKeys, whose names are the columns' but for four). */
    private fun ContentValues.toEventColumns(): MutableMap<String, Any?> = keySet().associateTo(mutableMapOf()) { key ->
        val column = when (key) {
            "syncId" -> "_sync_id"
            "status" -> "eventStatus"
            "eventColorKey" -> "eventColorIndex"
            "isOrganizer" -> "is_organizer"
            else -> key
        }
        // Any other key is passed through as the column name. Each value is kept as it is stored
        // in the ContentValues.
        column to get(key)
    }

    /**
     * A plain key-to-value copy with no renaming.
     */
    private fun ContentValues.toMap(): Map<String, Any?> = keySet().associateWith { get(it) }

    /** Sets [values] on the event; not by the sync, the synced state is kept first and the event made dirty. */
    private fun updateEventValues(values: Map<String, Any?>, id: Long, callerIsSyncAdapter: Boolean, remote: Boolean): Int = runInTransaction {
        // The copy is made before the update so that it holds the state before the change.
        // clearDirtyAndMarkFlags removes it once the change has gone up. Search events get no
        // copy.
        if (!callerIsSyncAdapter && !remote) CalendarDBHelper.duplicateEvent(database, id)
        // Returns the number of updated rows. Callers that are not the sync also set dirty = 1.
        val changed = store(remote).events.updateBy(if (callerIsSyncAdapter) values else values + ("dirty" to 1L), "_id" to id).toInt()
        refreshInstances(id, remote)
        changed
    }

    private fun markDirty(eventId: Long, remote: Boolean) {
        // Sets only dirty. It does not refresh instances or copy the synced state.
        store(remote).events.updateBy(mapOf("dirty" to 1L), "_id" to eventId)
    }

    /** [onlyAlarmUpdate] changes leave the event clean; [exceptionClear] drops its changed occurrences. */
    override fun updateEvents(
        eventValue: ContentValues, id: Long, exceptionClear: Boolean, callerIsSyncAdapter: Boolean, onlyAlarmUpdate: Boolean, isOnlineEvent: Boolean,
    ): Int = runInTransaction {
        // Changed occurrences go first. Their instances are deleted with them, and the refresh in
        // updateEventValues then expands the series without them.
        if (exceptionClear) deleteEventByOriginalIdIn(id, isOnlineEvent)
        // An alarm-only change is passed as if the sync made it, so no copy is made and dirty is
        // not set.
        updateEventValues(eventValue.toEventColumns(), id, callerIsSyncAdapter || onlyAlarmUpdate, isOnlineEvent)
    }

    /** The event's fields and [values]; with [moveFolder] its changed occurrences move to its calendar too. */
    override fun updateEventById(
        eventEntity: EventEntity, id: Long, values: ContentValues, exceptionClear: Boolean, moveFolder: Boolean, callerIsSyncAdapter: Boolean,
        onlyAlarmUpdate: Boolean, isOnlineEvent: Boolean,
    ): Int = runInTransaction {
        if (exceptionClear) deleteEventByOriginalIdIn(id, isOnlineEvent)
        // With moveFolder, the changed occurrences move to the new calendar before the series row
        // is updated.
        if (moveFolder) store(isOnlineEvent).events.updateBy(mapOf("calendarId" to eventEntity.calendarId), "originalId" to id)
        // Non-null entity fields without _id are merged with the mapped ContentValues. On the same
        // key the ContentValues value wins, because the map on the right overrides. Example: title
        // from both gives the ContentValues title.
        val changes = eventEntity.toValues().filterValues { it != null } - "_id" + values.toEventColumns()
        updateEventValues(changes, id, callerIsSyncAdapter || onlyAlarmUpdate, isOnlineEvent)
    }

    override fun updateEvent(modValues: EventEntity, id: Long, remoteEvent: Boolean): Int =
        updateEventValues(modValues.toValues().filterValues { it != null } - "_id", id, true, remoteEvent)

    /** The series ends with [rrule] (all its occurrences from [startMillis] on go), with [comment] for its attendees. */
    override fun updateAllFollowingEventWithComment(
        eventId: Long, startMillis: Long, rrule: String, comment: String?, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean,
    ): Int = runInTransaction {
        // Changed occurrences at or after startMillis are removed with all their rows. A null
        // originalInstanceTime counts as 0, so such a row is kept whenever startMillis is
        // positive.
        store(isOnlineEvent).events.selectBy("originalId" to eventId).executeAsList()
            .filter { (it["originalInstanceTime"] as Long? ?: 0) >= startMillis }
            .forEach { deleteEventRows(it["_id"] as Long, isOnlineEvent) }
        // The comment is stored as the response description property of the series before the
        // rrule changes.
        comment?.let { replaceProperty(eventId, KEY_RESPONSE_DESCRIPTION, it, isOnlineEvent) }
        // The new rrule is written and the refresh re-expands the series with it.
        updateEventValues(mapOf("rrule" to rrule), eventId, callerIsSyncAdapter, isOnlineEvent)
    }

    override fun updateEventTimeByEventId(newStartProposeTime: Long, newEndProposeTime: Long, eventId: Long, callerIsSyncAdapter: Boolean) {
        // Changes the start and end of a synced event through the normal update path, so the
        // instances are refreshed.
        updateEventValues(mapOf("dtStart" to newStartProposeTime, "dtEnd" to newEndProposeTime), eventId, callerIsSyncAdapter, false)
    }

    override fun updateAccessLevel(accessLevel: Long, eventId: Long, callerIsSyncAdapter: Boolean) {
        updateEventValues(mapOf("accessLevel" to accessLevel), eventId, callerIsSyncAdapter, false)
    }

    override fun updateCategoriesByEventId(categories: String?, eventId: Long, callerIsSyncAdapter: Boolean) {
        updateEventValues(mapOf("categories" to categories), eventId, callerIsSyncAdapter, false)
    }

    override fun updateDirtyByEventId(dirty: Long, deleted: Long, eventId: Long, callerIsSyncAdapter: Boolean) {
        // Passed as if the sync made it, so dirty and deleted are written exactly as given,
        // without a copy.
        updateEventValues(mapOf("dirty" to dirty, "deleted" to deleted), eventId, true, false)
    }

    /** What the server gave an event it took in (its id, uid, ETag and conference). */
    override fun updateResponseAddByEventId(
        syncId: String?, customUid: String?, reconcileId: String?, etag: String?, onlineMeetingFlags: Long?, onlineMeetingConfLink: String?,
        onlineMeetingExtraData: String?, eventId: Long, callerIsSyncAdapter: Boolean,
    ) {
        // Null arguments are dropped, so the event keeps its earlier value for any field the
        // server response leaves out. No instance refresh follows.
        local.events.updateBy(mapOf("_sync_id" to syncId, "customUid" to customUid, "reconcileId" to reconcileId, "etag" to etag,
            "onlineMeetingFlags" to onlineMeetingFlags, "onlineMeetingConfLink" to onlineMeetingConfLink,
            "onlineMeetingExtraData" to onlineMeetingExtraData).filterValues { it != null }, "_id" to eventId)
    }

    /** What the server gave an event it took a change of (ETag, schedule tag in the extended data, conference). */
    override fun updateResponseChangeByEventId(
        syncId: String?, extendJsonData: String?, etag: String?, onlineMeetingFlags: Long?, onlineMeetingConfLink: String?,
        onlineMeetingExtraData: String?, eventId: Long, callerIsSyncAdapter: Boolean,
    ) {
        // Same rule as above: only the non-null server values are written.
        local.events.updateBy(mapOf("_sync_id" to syncId, "extendJsonData" to extendJsonData, "etag" to etag, "onlineMeetingFlags" to onlineMeetingFlags,
            "onlineMeetingConfLink" to onlineMeetingConfLink, "onlineMeetingExtraData" to onlineMeetingExtraData).filterValues { it != null }, "_id" to eventId)
    }

    override fun updateCidByEventId(clientId: String, eventId: Long, callerIsSyncAdapter: Boolean) {
        // The clientId is stored in the sync_data2 column.
        local.events.updateBy(mapOf("sync_data2" to clientId), "_id" to eventId)
    }

    override fun updateEventSyncIdByEventId(syncId: String, eventId: Long, callerIsSyncAdapter: Boolean) {
        local.events.updateBy(mapOf("_sync_id" to syncId), "_id" to eventId)
    }

    override fun updateEventStatusByEventId(status: Int, eventId: Long, callerIsSyncAdapter: Boolean): Int =
        updateEventValues(mapOf("eventStatus" to status), eventId, callerIsSyncAdapter, false)

    override fun updateEventDirtyByCalendarId(dirty: Long, calendarId: Long, callerIsSyncAdapter: Boolean): Int =
        local.events.updateBy(mapOf("dirty" to dirty), "calendarId" to calendarId).toInt()

    override fun updateEventSyncMarkByCalendarId(syncMark: String, originalSyncId: String, calendarId: Long, callerIsSyncAdapter: Boolean) {
        // updateSyncMark receives the mark, series server id and calendar id in the query's order.
        events.updateSyncMark(syncMark, originalSyncId, calendarId)
    }

    /** The events that went up are clean again, and the copies of their synced state go. */
    override fun clearDirtyAndMarkFlags(uploadedIdList: List<Long>, accountId: Long, callerIsSyncAdapter: Boolean) = runInTransaction {
        // The copies of the synced state are removed per id before the dirty and mark flags are
        // cleared, all in one transaction.
        uploadedIdList.forEach { CalendarDBHelper.removeDuplicateEvent(database, it) }
        events.clearDirtyAndMark(uploadedIdList)
        Unit
    }

    override fun updateSyncIdAndFlagsAndReconcileDirty(syncId: String, syncFlags: Long, reconcileDirty: Long, eventId: Long, callerIsSyncAdapter: Boolean) {
        // Writes the server id, flags and reconcile state directly, without setting dirty or
        // refreshing instances.
        local.events.updateBy(mapOf("_sync_id" to syncId, "syncFlags" to syncFlags, "reconcileDirty" to reconcileDirty), "_id" to eventId)
    }

    override fun updateSyncFlagAndCalendarIdByEventId(calendarId: Long, syncFlags: Long, eventId: Long, callerIsSyncAdapter: Boolean) {
        local.events.updateBy(mapOf("calendarId" to calendarId, "syncFlags" to syncFlags), "_id" to eventId)
    }

    override fun updateSyncFlagAndCalendarIdByOriginalId(calendarId: Long, syncFlags: Long, originalId: Long, callerIsSyncAdapter: Boolean) {
        // Moves the changed occurrences of a series, found by originalId, to a calendar and sets
        // their flags.
        local.events.updateBy(mapOf("calendarId" to calendarId, "syncFlags" to syncFlags), "originalId" to originalId)
    }

    /** Removes an event with its changed occurrences, attendees, reminders, properties, instances and alerts. */
    private fun deleteEventRows(id: Long, remote: Boolean): Int = runInTransaction {
        val store = store(remote)
        // The id and every changed occurrence that points to it are removed together.
        val ids = listOf(id) + store.events.selectBy("originalId" to id).executeAsList().map { it["_id"] as Long }
        // Attendees, reminders and properties are deleted before the event rows.
        listOf(store.attendees, store.reminders, store.properties).forEach { it.deleteIn("eventId", ids) }
        ids.forEach { if (remote) CalendarDBHelper.deleteSearchByEventId(database.instancesSearchQueries, it) else CalendarDBHelper.deleteByEventId(instances, it) }
        // Only synced events have alerts, so search deletes leave the alerts table alone.
        if (!remote) alerts.deleteIn("eventId", ids)
        // Returns the count of event rows removed, the occurrences included.
        store.events.deleteIn("_id", ids).toInt()
    }

    /**
     * Deletes an event. Not by the sync, one that is on the server (has a server id) is only
     * marked deleted and dirty, without instances, until the server deleted it too.
     */
    override fun deleteEventsById(id: Long, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Int = runInTransaction {
        // A missing row gives 0 and changes nothing.
        val row = store(isOnlineEvent).events.selectBy("_id" to id).executeAsOneOrNull() ?: return@runInTransaction 0
        // A hard delete happens for the sync, for any search event, or for an event that has never
        // been on the server (no _sync_id and no originalSyncId). Example: a new local event that
        // has not been uploaded is removed outright.
        if (callerIsSyncAdapter || isOnlineEvent || row["_sync_id"] == null && row["originalSyncId"] == null) {
            deleteEventRows(id, isOnlineEvent)
        } else {
            // The soft delete flags the row and then refreshes. For a series this leaves no
            // instances. For a changed occurrence, the series is expanded again without that row.
            // The count of flagged rows is returned.
            local.events.updateBy(mapOf("deleted" to 1L, "dirty" to 1L), "_id" to id).also { refreshInstances(id, false) }.toInt()
        }
    }

    override fun deleteEvents(id: Long, accountName: String, accountType: String, callerIsSyncAdapter: Boolean, onlineEvent: Boolean): Int =
        deleteEventsById(id, callerIsSyncAdapter, onlineEvent)

    /** Deletes the calendar's events that are changed occurrences of the series with this server id. */
    override fun deleteEvents(
        accountName: String, accountType: String, originalSyncId: String?, calendarId: Long, callerIsSyncAdapter: Boolean, onlineEvent: Boolean,
    ): Int = runInTransaction {
        // Each match goes through deleteEventsById, so each row follows the same hard-or-soft
        // rule. The counts are summed.
        store(onlineEvent).events.selectBy("calendarId" to calendarId, "originalSyncId" to originalSyncId).executeAsList()
            .sumOf { deleteEventsById(it["_id"] as Long, callerIsSyncAdapter, onlineEvent) }
    }

    @Deprecated("unittest 에서 테스트 용 ")
    override fun deleteAllEvents(): Int = runInTransaction {
        listOf(local.attendees, local.reminders, local.properties).forEach { it.deleteAll() }
        instances.deleteAllInstances()
        alerts.deleteAll()
        local.events.deleteAll().toInt()
    }

    override fun deleteEventsByOriginalSyncIdWithCalendarId(originalSyncId: Long, calendarId: Long, callerIsSyncAdapter: Boolean): Int =
        deleteEvents("", "", originalSyncId.toString(), calendarId, callerIsSyncAdapter, false)

    override fun deleteExceptionById(id: Long, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Int = runInTransaction {
        // The series id is read before the delete, because after a hard delete the row is gone.
        val originalId = store(isOnlineEvent).events.selectBy("_id" to id).executeAsOneOrNull()?.get("originalId") as Long?
        deleteEventsById(id, callerIsSyncAdapter, isOnlineEvent).also { if (!callerIsSyncAdapter && originalId != null) markDirty(originalId, isOnlineEvent) }
    }

    /** Deletes the meeting, keeping [comment] as the text its attendees get with the cancellation. */
    override fun deleteMeetingWithCommentById(id: Long, comment: String?, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Int = runInTransaction {
        // The comment is stored before the delete. A hard delete removes the property with the
        // event's other rows, while a soft delete keeps it on the flagged row.
        comment?.let { replaceProperty(id, KEY_RESPONSE_DESCRIPTION, it, isOnlineEvent) }
        deleteEventsById(id, callerIsSyncAdapter, isOnlineEvent)
    }

    /** Cancels one occurrence of a series ([eventEntity] is that occurrence: the series' id, its start; or a changed occurrence). */
    override fun deleteThisOnlyEventWithComment(eventEntity: EventEntity, comment: String?, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Int =
        runInTransaction {
            // For a changed occurrence this is its series. Otherwise the entity itself is the
            // series.
            val seriesId = eventEntity.originalId ?: eventEntity.id
            val occurrence = EventProxy().apply {
                calendarId = eventEntity.calendarId
                title = eventEntity.title
                dtStart = eventEntity.dtStart
                dtEnd = eventEntity.dtEnd
                allDay = eventEntity.allDay
                eventTimezone = eventEntity.eventTimezone
                // Without an originalInstanceTime, the entity's dtStart marks which occurrence is
                // cancelled.
                originalInstanceTime = eventEntity.originalInstanceTime ?: eventEntity.dtStart
                originalAllDay = eventEntity.allDay
                status = CANCELED
            }
            // An existing changed occurrence is only set to cancelled, and its series is made
            // dirty. Otherwise a new cancelled occurrence is inserted, and insertExceptionId makes
            // the series dirty itself.
            if (eventEntity.originalId != null) {
                updateEventValues(mapOf("eventStatus" to CANCELED), eventEntity.id, callerIsSyncAdapter, isOnlineEvent)
                if (!callerIsSyncAdapter) markDirty(seriesId, isOnlineEvent)
            } else {
                insertExceptionId(seriesId, occurrence, callerIsSyncAdapter, isOnlineEvent)
            }
            // The comment goes on the series, not on the occurrence.
            comment?.let { replaceProperty(seriesId, KEY_RESPONSE_DESCRIPTION, it, isOnlineEvent) }
            // Always reports one change once the steps above have run.
            1
        }

    override fun deleteEventsByCalendarId(calendarId: Long, callerIsSyncAdapter: Boolean) = runInTransaction {
        // Every event of the calendar is removed outright, whatever the caller flag.
        local.events.selectBy("calendarId" to calendarId).executeAsList().forEach { deleteEventRows(it["_id"] as Long, false) }
    }

    override fun deleteEventsByEventIds(deletedIdList: List<Long>, callerIsSyncAdapter: Boolean) = runInTransaction {
        // Removes each listed event outright, with its occurrences and sub-rows.
        deletedIdList.forEach { deleteEventRows(it, false) }
    }

    /**
     * Runs no transaction of its own. The callers wrap it.
     */
    private fun deleteEventByOriginalIdIn(originalId: Long, remote: Boolean) =
        store(remote).events.selectBy("originalId" to originalId).executeAsList().forEach { deleteEventRows(it["_id"] as Long, remote) }

    override fun deleteEventByOriginalId(originalId: Long, callerIsSyncAdapter: Boolean) = runInTransaction { deleteEventByOriginalIdIn(originalId, false) }

    override fun deleteRemoteEventsOnDB() = runInTransaction {
        // The whole search store is emptied, its instances included. The meta-data range is not
        // changed.
        listOf(remote.events, remote.attendees, remote.reminders, remote.properties).forEach { it.deleteAll() }
        database.instancesSearchQueries.deleteAll()
        Unit
    }

    // ---- attendees, reminders, extended properties

    /** An event's sub-row changed: the event has what it says, and, not by the sync, is dirty. */
    private fun touch(eventId: Long?, flag: String?, callerIsSyncAdapter: Boolean, remote: Boolean) {
        // Without an event id there is nothing to flag.
        eventId ?: return
        // Example: flag hasAlarm from a caller other than the sync gives {hasAlarm=1, dirty=1}.
        // The sync with no flag gives an empty map, and no update runs.
        val values = listOfNotNull(flag?.let { it to 1L }, ("dirty" to 1L).takeIf { !callerIsSyncAdapter }).toMap()
        if (values.isNotEmpty()) store(remote).events.updateBy(values, "_id" to eventId)
    }

    override fun insertAttendee(attendee: AttendeeEntity, callerIsSyncAdapter: Boolean, isRemoteEvent: Boolean): Long =
        store(isRemoteEvent).attendees.insert(attendee.toValues()).also { touch(attendee.eventId, "hasAttendeeData", callerIsSyncAdapter, isRemoteEvent) }

    override fun updateAttendeesByEventId(eventId: Long, attendeeEntity: AttendeeEntity, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Int =
        store(isOnlineEvent).attendees.updateBy(attendeeEntity.toValues().filterValues { it != null } - "_id" - "eventId", "eventId" to eventId).toInt()
            .also { touch(eventId, null, callerIsSyncAdapter, isOnlineEvent) }

    override fun updateAttendeesById(id: Long, attendeeEntity: AttendeeEntity, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Int =
        store(isOnlineEvent).attendees.updateBy(attendeeEntity.toValues().filterValues { it != null } - "_id", "_id" to id).toInt()
            .also { touch(attendeeEntity.eventId, null, callerIsSyncAdapter, isOnlineEvent) }

    /** The event's attendees, or only those of [removedAttendees] (addresses). */
    override fun deleteAttendeesByEventId(eventId: Long, removedAttendees: List<String>, callerIsSyncAdapter: Boolean, isRemoteEvent: Boolean): Int {
        val attendees = store(isRemoteEvent).attendees
        // An empty removedAttendees selects all attendees. Otherwise the emails must match
        // exactly, case included.
        val ids = attendees.selectBy("eventId" to eventId).executeAsList()
            .filter { removedAttendees.isEmpty() || it["attendeeEmail"] in removedAttendees }.map { it["_id"] }
        return attendees.deleteIn("_id", ids).toInt().also { touch(eventId, null, callerIsSyncAdapter, isRemoteEvent) }
    }

    /** The attendee [id], or the attendees of event [id] (its organizer only with [includeOrganizer]). */
    override fun deleteAttendees(id: Long, byId: Boolean, includeOrganizer: Boolean): Int = when {
        // Works only on the synced table and does not touch the event.
        byId -> local.attendees.deleteBy("_id" to id)
        includeOrganizer -> local.attendees.deleteBy("eventId" to id)
        else -> database.attendeesQueries.deleteNonOrganizers(id)
    }.toInt()

    override fun deleteAttendeesById(id: Long, callerIsSyncAdapter: Boolean, isRemoteEvent: Boolean): Int =
        store(isRemoteEvent).attendees.deleteBy("_id" to id).toInt()

    override fun deleteAllAttendees(): Int = local.attendees.deleteAll().toInt()

    override fun deleteNonOrganizerAttendees(eventId: Long, callerIsSyncAdapter: Boolean) {
        // Deletes from the synced table and then dirties the event unless the sync called.
        database.attendeesQueries.deleteNonOrganizers(eventId)
        touch(eventId, null, callerIsSyncAdapter, false)
    }

    override fun insertReminder(reminder: RemindersEntity, callerIsSyncAdapter: Boolean): Long =
        local.reminders.insert(reminder.toValues()).also { touch(reminder.eventId, "hasAlarm", callerIsSyncAdapter, false) }

    override fun insertReminder(eventId: Long, minutes: Long, method: Long, callerIsSyncAdapter: Boolean, isRemoteEvent: Boolean): Long =
        store(isRemoteEvent).reminders.insert(mapOf("eventId" to eventId, "minutes" to minutes, "method" to method))
            .also { touch(eventId, "hasAlarm", callerIsSyncAdapter, isRemoteEvent) }

    override fun updateRemindersByEventId(eventId: Long, remindersEntity: RemindersEntity, callerIsSyncAdapter: Boolean): Int =
        updateReminders(false, eventId, remindersEntity, callerIsSyncAdapter)

    override fun updateRemindersById(id: Long, remindersEntity: RemindersEntity, callerIsSyncAdapter: Boolean): Int =
        updateReminders(true, id, remindersEntity, callerIsSyncAdapter)

    override fun updateReminders(byId: Boolean, id: Long?, remindersEntity: RemindersEntity, callerIsSyncAdapter: Boolean): Int =
        local.reminders.updateBy(remindersEntity.toValues().filterValues { it != null } - "_id" - "eventId", (if (byId) "_id" else "eventId") to id).toInt()
            .also { touch(remindersEntity.eventId ?: id.takeIf { !byId }, null, callerIsSyncAdapter, false) }

    override fun deleteRemindersByEventId(eventId: Long?, callerIsSyncAdapter: Boolean, isRemoteEvent: Boolean): Int =
        store(isRemoteEvent).reminders.deleteBy("eventId" to eventId).toInt().also { touch(eventId, null, callerIsSyncAdapter, isRemoteEvent) }

    override fun deleteRemindersById(id: Long, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Int =
        store(isOnlineEvent).reminders.deleteBy("_id" to id).toInt()

    override fun insertExtendedProperties(extendedProperty: ExtendedPropertiesEntity, callerIsSyncAdapter: Boolean): Long =
        local.properties.insert(extendedProperty.toValues()).also { touch(extendedProperty.eventId, "hasExtendedProperties", true, false) }

    override fun insertExtendedProperties(eventId: Long, name: String, value: String, search: Boolean): Long =
        store(search).properties.insert(mapOf("eventId" to eventId, "name" to name, "value" to value))
            .also { touch(eventId, "hasExtendedProperties", true, search) }

    /** The event's property of this name, replaced by [extendedProperty]. */
    override fun insertExtendedPropertiesReplace(extendedProperty: ExtendedPropertiesEntity, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean): Long =
        replaceProperty(extendedProperty.eventId ?: 0, extendedProperty.name ?: "", extendedProperty.value, isOnlineEvent)

    private fun replaceProperty(eventId: Long, name: String, value: String?, remote: Boolean): Long = runInTransaction {
        // Deleting before inserting leaves only one property of this name on the event after the
        // call. The event is flagged but not made dirty.
        store(remote).properties.deleteBy("eventId" to eventId, "name" to name)
        store(remote).properties.insert(mapOf("eventId" to eventId, "name" to name, "value" to value))
            .also { touch(eventId, "hasExtendedProperties", true, remote) }
    }

    @Deprecated("android 에서 사용")
    override fun updateExtendedPropertiesById(id: Long, extendedPropertiesProxy: ExtendedPropertiesEntity, callerIsSyncAdapter: Boolean): Int =
        updateExtendedProperties(true, id, extendedPropertiesProxy, callerIsSyncAdapter)

    override fun updateExtendedProperties(byId: Boolean, id: Long?, extendedPropertiesProxy: ExtendedPropertiesEntity, callerIsSyncAdapter: Boolean): Int =
        local.properties.updateBy(extendedPropertiesProxy.toValues().filterValues { it != null } - "_id" - "eventId", (if (byId) "_id" else "eventId") to id)
            .toInt()

    override fun updateExtendedPropertyValueById(value: String, extendedPropertiesId: Long) {
        // Changes the value alone and does not touch the event.
        local.properties.updateBy(mapOf("value" to value), "_id" to extendedPropertiesId)
    }

    override fun deleteExtendedPropertiesByEventId(eventId: Long, callerIsSyncAdapter: Boolean): Int =
        local.properties.deleteBy("eventId" to eventId).toInt()

    override fun deleteExtendedPropertiesById(id: Long, callerIsSyncAdapter: Boolean): Int = local.properties.deleteBy("_id" to id).toInt()

    override fun deleteExtendedPropertiesByEventIdAndKey(eventId: Long, key: String, callerIsSyncAdapter: Boolean) {
        local.properties.deleteBy("eventId" to eventId, "name" to key)
    }

    override fun deleteExtendedPropertyByEventIdAndNameAndValue(eventId: Long, key: String, value: String, callerIsSyncAdapter: Boolean) =
        deleteExtendedPropertiesByEventIdAndKeyAndValue(eventId, key, value)

    override fun deleteExtendedPropertiesByEventIdAndKeyAndValue(eventId: Long, key: String, value: String) {
        // All three fields must match for a property to be deleted.
        local.properties.deleteBy("eventId" to eventId, "name" to key, "value" to value)
    }

    // ---- meeting answers

    /**
     * This user's answer [status] to a meeting: their attendee row and the event take it, and the
     * properties the answer is sent with (status, whether to send mail, comment, proposed time)
     * are kept; with [deleteAction] the meeting goes too. The event is dirty, so the answer goes up.
     */
    override fun updateMeetingResponse(
        eventId: Long, attendeeId: Long, status: Int, attendee: AttendeeEntity, extendResponse: MeetingExtendResponse, deleteAction: Boolean,
        isOnlineEvent: Boolean,
    ) = runInTransaction {
        // The given attendee row takes the new status first.
        store(isOnlineEvent).attendees.updateBy(mapOf("attendeeStatus" to status), "_id" to attendeeId)
        // The proposed LocalDateTime is read in the response's zone, or the system zone when there
        // is none. ZoneId.of throws on an unknown id. Example: 10:00 in a zone at UTC+1 gives the
        // epoch milliseconds of 09:00 UTC.
        fun millis(time: java.time.LocalDateTime?) = time?.atZone(extendResponse.timeZone?.let(ZoneId::of) ?: ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
        // A null value (no comment, no proposal) writes nothing, so an earlier property of that
        // name stays. The do-not-send flag is the inverse of canSendMail.
        mapOf(
            KEY_USER_ATTENDEE_STATUS to status.toString(), KEY_DONT_SEND_MAIL to (!extendResponse.canSendMail).toString(),
            KEY_RESPONSE_DESCRIPTION to extendResponse.comment, KEY_PROPOSED_START_TIME to millis(extendResponse.newTimeProposalStartTime)?.toString(),
            KEY_PROPOSED_END_TIME to millis(extendResponse.newTimeProposalEndTime)?.toString(),
        ).forEach { (name, value) -> if (value != null) replaceProperty(eventId, name, value, isOnlineEvent) }
        // Passed as a caller other than the sync, so the synced state is copied and the event
        // becomes dirty.
        updateEventValues(mapOf("selfAttendeeStatus" to status), eventId, false, isOnlineEvent)
        // With deleteAction the meeting goes by the hard-or-soft delete rule.
        if (deleteAction) deleteEventsById(eventId, false, isOnlineEvent)
        Unit
    }

    /** The answer to one occurrence (the one starting at [startMillis]), kept on a changed occurrence made for it. */
    override fun createExceptionResponse(
        startMillis: Long, eventId: Long, status: Int, userExtendResponse: MeetingExtendResponse, deleteAction: Boolean, isOnlineEvent: Boolean,
    ) = runInTransaction {
        // When the series is missing, nothing is created.
        val series = store(isOnlineEvent).events.selectBy("_id" to eventId).executeAsOneOrNull()?.let(::eventOf) ?: return@runInTransaction
        // The length of the series. Example: 10:00–11:00 gives one hour, so an occurrence at
        // startMillis ends one hour later. A null end gives 0, and a negative length is raised to
        // 0.
        val length = (series.dtEnd ?: series.dtStart ?: 0) - (series.dtStart ?: 0)
        // The loaded series entity itself is changed into the occurrence. Its rule and duration
        // are cleared so the new row is a single event.
        insertExceptionId(eventId, series.apply {
            dtStart = startMillis
            dtEnd = startMillis + length.coerceAtLeast(0)
            rrule = null
            duration = null
            originalInstanceTime = startMillis
            originalAllDay = allDay
        }, false, isOnlineEvent)
        // The new row is found by its series and start time, and last() takes the final match. It
        // throws when there is none.
        val exceptionId = store(isOnlineEvent).events.selectBy("originalId" to eventId, "originalInstanceTime" to startMillis).executeAsList()
            .last()["_id"] as Long
        // The series' attendees are copied onto the occurrence as the sync would copy them, so the
        // copying alone makes nothing dirty.
        queryAttendeesByEventId(eventId, isOnlineEvent).forEach { insertAttendee(AttendeeProxyOf(it, exceptionId), true, isOnlineEvent) }
        val owner = getCalendar(series.calendarId)?.ownerAccount
        // The user's attendee is the one whose email equals the calendar's owner account, ignoring
        // case.
        val self = queryAttendeesByEventId(exceptionId, isOnlineEvent).firstOrNull { it.attendeeEmail.equals(owner, ignoreCase = true) }
        // With no match, attendee id 0 and an empty attendee for the occurrence are passed on.
        updateMeetingResponse(exceptionId, self?.id ?: 0, status, self ?: AttendeeProxyOf(null, exceptionId), userExtendResponse, deleteAction, isOnlineEvent)
    }

    /**
     * With noEnclosing false, SQLDelight lets a nested call join the open transaction. The helpers
     * here therefore nest, and a throw anywhere rolls back the whole outer block.
     */
    override fun <T> runInTransaction(block: () -> T): T = database.transactionWithResult(noEnclosing = false) { block() }

    companion object {
        /**
         * Milliseconds. DAY is 86400000 and WEEK seven of those.
         */
        private const val MINUTE = 60 * 1000L
        private const val DAY = 24 * 60 * MINUTE
        private const val WEEK = 7 * DAY
        /**
         * The least span acquired from a begin: 61 days, about two months.
         */
        private const val MINIMUM_EXPANSION_SPAN = 61 * DAY
        /**
         * Long versions of the contract values, so they compare with the Long columns they are
         * checked against.
         */
        private const val DECLINED = ATTENDEE_STATUS_DECLINED.toLong()
        private const val CANCELED = STATUS_CANCELED.toLong()

        /** A copy of [attendee] for event [eventId] (an empty one without). */
        private fun AttendeeProxyOf(attendee: AttendeeEntity?, eventId: Long) = com.brivirix.hd3.data.model.AttendeeProxy(
            eventId = eventId, attendeeName = attendee?.attendeeName, attendeeEmail = attendee?.attendeeEmail, attendeeStatus = attendee?.attendeeStatus,
            attendeeRelationship = attendee?.attendeeRelationship, attendeeType = attendee?.attendeeType,
        )
    }
}
