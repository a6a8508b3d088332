/*
 * Declares the contract for reading and writing calendar data: calendars, events, instances,
 * attendees, reminders, alerts, colors, extended properties and provider properties, passed as
 * domain entity types or Android ContentValues. Every member except the companion's
 * isRecurrenceEvent is abstract, so its behavior comes only from the implementing class. Write
 * methods return an Int, a Long or nothing, and most take a callerIsSyncAdapter flag; many also
 * take an online or remote Boolean whose meaning the implementation defines. The suspend members
 * must be called from a coroutine, and runInTransaction hands back whatever its block returns.
 */
package com.brivirix.hd3.domain.repository

import android.content.ContentValues
import android.text.TextUtils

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
import com.brivirix.hd3.domain.entity.values.MeetingExtendResponse

import java.time.DayOfWeek
import java.time.YearMonth

import kotlin.Pair

/**
 * Implementers must supply every member below except the companion helper, which callers reach as
 * CalendarProviderHelper.isRecurrenceEvent without an instance.
 */
interface CalendarProviderHelper {

    fun initialize()

    fun updateTimeZone()

    /**
     * The removeAlarms flag is the only input here; scheduleAlarmRemove takes none.
     */
    fun scheduleNextAlarm(removeAlarms: Boolean)

    fun scheduleAlarmRemove()

    fun queryEvents(): List<ViewEventsEntity>

    /**
     * The nullable result means callers must handle a missing event. isRemoteEvent defaults to
     * false, so a call that passes only the id gets the non-remote lookup.
     */
    fun queryEventById(id: Long, isRemoteEvent: Boolean = false): ViewEventsEntity?

    fun queryEventsByAccount(accountName: String, accountType: String, id: Long): List<ViewEventsEntity>

    fun queryEventsWithAccountBySyncAdapter(accountName: String, accountType: String): List<ViewEventsEntity>

    fun queryEventsWithAccountAndSync(accountName: String, accountType: String): List<ViewEventsEntity>

    /**
     * Overloaded with the next queryColor. Kotlin chooses between them by argument types: a single
     * Int resolves here and two Strings resolve to the account form.
     */
    fun queryColor(colorType: Int): List<ColorEntity>

    fun queryColor(accountName: String, accountType: String): List<ColorEntity>

    fun getCalendar(id: Long): CalendarEntity?

    fun queryCalendars(): List<CalendarEntity>

    fun queryCalendar(accountName: String, accountType: String, id: Long): List<CalendarEntity>

    /**
     * instancesTimezone is the only nullable argument. The three Booleans sit side by side and
     * have the same type, so named arguments guard against swapping them. The call returns
     * nothing, so any effect can be seen only through later calls.
     */
    fun acquireInstanceRangeLocked(
        begin: Long,
        end: Long,
        useMinimumExpansionWindow: Boolean,
        forceExpansion: Boolean,
        instancesTimezone: String?,
        isHomeTimezone: Boolean
    )

    /**
     * A suspend function with no result, so its work can only show up through other queries. Each
     * list element pairs a YearMonth with a String, and startDayOfWeek is passed separately from
     * the months.
     */
    suspend fun queryRemoteInstances(
        queryMonths: List<Pair<YearMonth, String>>,
        startDayOfWeek: DayOfWeek
    )

    fun queryInstanceBetweenRemoteLocal(
        beginMs: Long,
        endMs: Long,
        hideDeclined: Boolean
    ): List<InstancesEventEntity>

    fun queryInstanceBetweenLocal(
        beginMs: Long,
        endMs: Long,
        hideDeclined: Boolean,
        search: Boolean = false
    ): List<InstancesEventEntity>

    /**
     * Overloaded by the queryInstanceBetween further down, which takes accountId and folderId
     * instead of search. A three-argument call such as (begin, end, true) resolves here, because
     * the other overload has no defaults to fill.
     */
    fun queryInstanceBetween(
        beginMs: Long,
        endMs: Long,
        hideDeclined: Boolean,
        search: Boolean = false,
    ): List<InstancesEventEntity>

    /**
     * Day bounds are non-null here, while onlineSearchEvent accepts null for either one. Both
     * keyword strings are required.
     */
    suspend fun searchEventOnLocal(
        startJulianDay: Long,
        endJulianDay: Long,
        keyword: String,
        ftsKeyword: String,
        calendars: List<CalendarEntity>,
        hideDeclined: Boolean
    ): List<InstancesEventEntity>

    /**
     * Unlike the two suspend search calls, this one blocks its caller until it returns. keyword
     * and both day bounds may be null.
     */
    fun searchEventFromSearchDB(
        keyword: String?,
        startDateJulianDay: Long?,
        endDateJulianDay: Long?,
        hideDeclined: Boolean,
    ): List<InstancesEventEntity>

    suspend fun onlineSearchEvent(
        startJulianDay: Long?,
        endJulianDay: Long?,
        keyword: String,
        ftsKeyword: String,
        calendars: List<CalendarEntity>,
        hideDeclined: Boolean
    ): List<InstancesEventEntity>

    /**
     * Fields has no import, so it must resolve from this package.
     */
    fun getFieldsLocked(): Fields

    /**
     * All six bounds are Longs in a fixed order, so a swapped pair still compiles; named arguments
     * make such mistakes visible.
     */
    fun queryUpcomingInstances(
        begin: Long,
        end: Long,
        utcStartMin: Long,
        utcStartMax: Long,
        localStartMin: Long,
        localStartMax: Long
    ): List<InstancesEventEntity>

    fun queryInstanceBetween(
        beginMs: Long,
        endMs: Long,
        accountId: Long,
        folderId: Long,
        hideDeclined: Boolean
    ): List<InstancesEventEntity>

    /**
     * Day bounds are Ints here, whereas queryInstanceBetween takes millisecond Longs. Passing a
     * millisecond value would not fit the parameter type and fails to compile.
     */
    fun queryInstanceBetweenDays(
        beginDay: Int,
        endDay: Int,
        accountId: Long,
        folderId: Long,
        hideDeclined: Boolean
    ): List<InstancesEventEntity>

    fun searchInstance(
        beginDay: Int,
        endDay: Int,
        agendaQuery: Boolean,
        query: String,
        hideDeclined: Boolean,
    ): List<InstancesEventEntity>

    /**
     * Unlike searchInstance, this takes no hideDeclined or agendaQuery flag.
     */
    fun searchOnlineInstance(
        beginDay: Int,
        endDay: Int,
        query: String
    ): List<InstancesEventEntity>

    fun queryAttendee(): List<AttendeeEntity>

    /**
     * The id overload of queryAttendee returns a nullable single entity, while the no-argument
     * form returns a list.
     */
    fun queryAttendee(attendeeId: Long): AttendeeEntity?

    fun queryAttendeesByEventId(eventId: Long, onlineEvent: Boolean): List<AttendeeEntity>

    /**
     * relationship is passed as a Long, not an Int.
     */
    fun queryAttendeesByEventIdAndRelationship(
        eventId: Long,
        relationship: Long
    ): List<AttendeeEntity>

    /**
     * onlineEvent defaults to false here, but queryReminder below requires it explicitly.
     */
    fun queryReminderByEventId(eventId: Long, onlineEvent: Boolean = false): List<RemindersEntity>

    fun queryReminder(reminderId: Long, onlineEvent: Boolean): RemindersEntity?

    fun queryCalendarAlerts(): List<CalendarAlertsEntity>

    /**
     * Fired alerts and state queries return CalendarInstanceAlertsEntity, whereas
     * queryCalendarAlerts and queryCalendarAlertsById return CalendarAlertsEntity.
     */
    fun queryCalendarFiredAlerts(): List<CalendarInstanceAlertsEntity>

    fun queryCalendarAlertsByState(state: Long): List<CalendarInstanceAlertsEntity>

    fun queryCalendarAlertsByEventIdAndAlertId(
        eventId: Long,
        alertId: Long
    ): List<CalendarInstanceAlertsEntity>

    /**
     * The caller supplies the current time instead of the method reading a clock, so a fixed value
     * can be passed for repeatable results.
     */
    fun getActiveAlerts(currentTime: Long): List<ActiveAlerts>

    fun queryCalendarAlertsById(id: Long): CalendarAlertsEntity?

    fun dismissAllAlerts()

    fun dismissAlertById(id: Long)

    fun dismissAlertByEventId(eventId: Long)

    /**
     * Takes the whole alert entity rather than its id, together with the snooze time as a Long.
     */
    fun snoozeAlert(orgItem: CalendarInstanceAlertsEntity, snoozeTime: Long)

    fun queryExtendedPropertyById(propertyId: Long): ExtendedPropertiesEntity?

    fun queryProviderProperties(): List<CalendarCacheEntity>

    fun queryExtendedProperties(): List<ExtendedPropertiesEntity>

    fun getExtendedPropertiesByEventIdAndNames(
        eventId: Long,
        items: List<String>,
        onlineEvent: Boolean
    ): List<ExtendedPropertiesEntity>

    /**
     * Deprecated at the default warning level, so callers still compile but get a warning. The
     * same holds for every other member carrying this annotation.
     */
    @Deprecated("android 에서 사용")
    fun updateColors(accountName: String, accountType: String, colorKey: String, newColor: Long)

    @Deprecated("android 에서 사용")
    fun updateCalendarById(calendarEntity: CalendarEntity, id: Long, callerIsSyncAdapter: Boolean): Int

    @Deprecated("android 에서 사용")
    fun updateCalendarWithSyncById(
        calendarEntity: CalendarEntity,
        id: Long,
        sync: Boolean,
        callerIsSyncAdapter: Boolean
    ): Int

    @Deprecated("android 에서 사용")
    fun updateCalendarByIds(
        calendarEntity: CalendarEntity,
        ids: Collection<Long>,
        sync: Boolean,
        callerIsSyncAdapter: Boolean
    ): Int

    @Deprecated("android 에서 사용")
    fun updateCalendarByMailBoxKey(
        calendarEntity: CalendarEntity,
        mailboxId: Long,
        sync: Boolean,
        callerIsSyncAdapter: Boolean
    ): Int

    @Deprecated("android 에서 사용")
    fun updateCalendarByMailBoxKeys(
        calendarEntity: CalendarEntity,
        mailboxIds: Collection<Long>,
        sync: Boolean,
        callerIsSyncAdapter: Boolean
    ): Int

    /**
     * Takes plain visible and sync Booleans instead of a CalendarEntity, and unlike the other
     * mailbox-key updates it is not deprecated.
     */
    fun updateCalendarSyncByMailBoxKey(mailboxId: Long, visible : Boolean, sync : Boolean) : Int

    /**
     * Six positional arguments, four of them Booleans. Named arguments keep exceptionClear,
     * callerIsSyncAdapter, onlyAlarmUpdate and isOnlineEvent from being mixed up.
     */
    fun updateEvents(
        eventValue: ContentValues,
        id: Long,
        exceptionClear: Boolean,
        callerIsSyncAdapter: Boolean,
        onlyAlarmUpdate: Boolean,
        isOnlineEvent: Boolean
    ): Int

    /**
     * Receives both an EventEntity and a ContentValues for the same id, plus a moveFolder flag
     * that updateEvents lacks.
     */
    fun updateEventById(
        eventEntity: EventEntity,
        id: Long,
        values: ContentValues,
        exceptionClear: Boolean,
        moveFolder: Boolean,
        callerIsSyncAdapter: Boolean,
        onlyAlarmUpdate: Boolean,
        isOnlineEvent: Boolean
    ): Int

    /**
     * The short form: only the entity, the id and a remoteEvent flag, with no callerIsSyncAdapter
     * argument.
     */
    fun updateEvent(modValues: EventEntity, id: Long, remoteEvent: Boolean): Int

    fun updateAllFollowingEventWithComment(
        eventId: Long,
        startMillis: Long,
        rrule: String,
        comment: String?,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Int

    fun updateAttendeesByEventId(
        eventId: Long,
        attendeeEntity: AttendeeEntity,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Int

    fun updateAttendeesById(
        id: Long,
        attendeeEntity: AttendeeEntity,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Int

    fun updateRemindersByEventId(
        eventId: Long,
        remindersEntity: RemindersEntity,
        callerIsSyncAdapter: Boolean
    ): Int

    fun updateRemindersById(
        id: Long,
        remindersEntity: RemindersEntity,
        callerIsSyncAdapter: Boolean
    ): Int

    /**
     * byId and a nullable id together pick what gets updated. updateExtendedProperties uses the
     * same pair.
     */
    fun updateReminders(
        byId: Boolean,
        id: Long?,
        remindersEntity: RemindersEntity,
        callerIsSyncAdapter: Boolean
    ): Int

    /**
     * id is nullable, so the implementation decides how a null id is treated.
     */
    fun updateCalendarAlertsById(
        id: Long?,
        contentValues: ContentValues,
        callerIsSyncAdapter: Boolean
    ): Int

    @Deprecated("android 에서 사용")
    fun updateCalendarAlertsByEventId(
        id: Long?,
        alertProxy: CalendarAlertsEntity,
        callerIsSyncAdapter: Boolean
    ): Int

    @Deprecated("android 에서 사용")
    fun updateCalendarAlertState(
        updateState: Long,
        state: Long
    ): Int

    @Deprecated("android 에서 사용")
    fun updateExtendedPropertiesById(
        id: Long,
        extendedPropertiesProxy: ExtendedPropertiesEntity,
        callerIsSyncAdapter: Boolean
    ): Int

    fun updateExtendedProperties(
        byId: Boolean,
        id: Long?,
        extendedPropertiesProxy: ExtendedPropertiesEntity,
        callerIsSyncAdapter: Boolean
    ): Int

    /**
     * newValue may be null, while key is required.
     */
    fun updateProviderProperties(key: String, newValue: String?, callerIsSyncAdapter: Boolean)

    /**
     * Both account fields are nullable, unlike most account-based calls in this interface.
     */
    fun deleteColorsByAccount(accountName: String?, accountType: String?): Int

    /**
     * Overloaded with the next deleteEvents. A leading Long resolves here and a leading String
     * resolves to the originalSyncId form.
     */
    fun deleteEvents(
        id: Long,
        accountName: String,
        accountType: String,
        callerIsSyncAdapter: Boolean,
        onlineEvent: Boolean
    ): Int

    fun deleteEvents(
        accountName: String,
        accountType: String,
        originalSyncId: String?,
        calendarId: Long,
        callerIsSyncAdapter: Boolean,
        onlineEvent: Boolean
    ): Int

    @Deprecated("unittest 에서 테스트 용 ")
    fun deleteAllEvents(): Int

    fun deleteEventsById(
        id: Long,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Int

    /**
     * originalSyncId is a Long here, but a nullable String in the deleteEvents overload above.
     */
    fun deleteEventsByOriginalSyncIdWithCalendarId(
        originalSyncId: Long,
        calendarId: Long,
        callerIsSyncAdapter: Boolean
    ): Int

    fun deleteExceptionById(
        id: Long,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Int

    fun deleteMeetingWithCommentById(
        id: Long,
        comment: String?,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Int

    fun deleteThisOnlyEventWithComment(
        eventEntity: EventEntity,
        comment: String?,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Int

    /**
     * removedAttendees has a default but comes before required parameters. A caller that omits it
     * must name callerIsSyncAdapter and isRemoteEvent.
     */
    fun deleteAttendeesByEventId(
        eventId: Long,
        removedAttendees: List<String> = emptyList(),
        callerIsSyncAdapter: Boolean,
        isRemoteEvent: Boolean,
    ): Int

    /**
     * includeOrganizer defaults to false, so a two-argument call passes false.
     */
    fun deleteAttendees(
        id: Long,
        byId: Boolean,
        includeOrganizer: Boolean = false
    ): Int

    fun deleteAttendeesById(
        id: Long,
        callerIsSyncAdapter: Boolean,
        isRemoteEvent: Boolean
    ): Int

    fun deleteAllAttendees(): Int

    /**
     * eventId is nullable here, unlike deleteRemindersById.
     */
    fun deleteRemindersByEventId(
        eventId: Long?,
        callerIsSyncAdapter: Boolean,
        isRemoteEvent: Boolean
    ): Int

    fun deleteRemindersById(
        id: Long,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Int

    fun deleteExtendedPropertiesByEventId(eventId: Long,
        callerIsSyncAdapter: Boolean): Int

    fun deleteExtendedPropertiesById(id: Long,
        callerIsSyncAdapter: Boolean): Int

    fun deleteCalendarAlertsByEventId(eventId: Long,
        callerIsSyncAdapter: Boolean): Int

    fun deleteCalendarAlertsById(id: Long,
        callerIsSyncAdapter: Boolean): Int


    @Deprecated("unittest 에서 테스트 용")
    fun deleteCalendarsById(calendarId: Long): Int

    @Deprecated("unittest 에서 테스트 용 ")
    fun deleteAllCalendar(): Int

    @Deprecated("사용 안함")
    fun deleteCalendars(accountName: String, accountType: String): Int

    /**
     * Overloaded with the ContentValues insertEvent. This form has an optional search flag
     * defaulting to false, while the other requires isOnlineEvent. Both return a Long.
     */
    fun insertEvent(
        event: EventEntity, callerIsSyncAdapter: Boolean, search: Boolean = false
    ): Long

    fun insertEvent(
        event: ContentValues, callerIsSyncAdapter: Boolean, isOnlineEvent: Boolean
    ): Long

    /**
     * Returns nothing, so no new row id comes back to the caller, unlike insertEvent.
     */
    fun insertExceptionId(
        originalEventId: Long,
        event: EventEntity,
        callerIsSyncAdapter: Boolean,
        onlineEvent: Boolean
    )

    fun insertEventSearch(
        event: EventEntity, callerIsSyncAdapter: Boolean
    )

    fun insertCalendar(calendar: CalendarEntity, callerIsSyncAdapter: Boolean): Long

    fun insertColors(color: ColorEntity, accountName: String?, accountType: String?)

    fun insertAttendee(
        attendee: AttendeeEntity, callerIsSyncAdapter: Boolean, isRemoteEvent: Boolean = false
    ): Long

    fun insertReminder(reminder: RemindersEntity, callerIsSyncAdapter: Boolean): Long

    /**
     * minutes and method are both Longs in adjacent positions, so a swapped pair still compiles.
     */
    fun insertReminder(
        eventId: Long, minutes: Long, method: Long,
        callerIsSyncAdapter: Boolean, isRemoteEvent: Boolean = false
    ): Long

    fun insertCalendarAlert(
        alert: CalendarAlertsEntity,
        callerIsSyncAdapter: Boolean
    ): Long

    /**
     * Differs from insertExtendedProperties by taking isOnlineEvent. Both return a Long.
     */
    fun insertExtendedPropertiesReplace(
        extendedProperty: ExtendedPropertiesEntity,
        callerIsSyncAdapter: Boolean,
        isOnlineEvent: Boolean
    ): Long

    fun insertExtendedProperties(extendedProperty: ExtendedPropertiesEntity,
        callerIsSyncAdapter: Boolean): Long

    /**
     * Builds from raw eventId, name and value strings instead of an entity, with search defaulting
     * to false.
     */
    fun insertExtendedProperties(
        eventId: Long, name: String, value: String, search: Boolean = false
    ): Long

    fun clearCacheInstances()

    fun forceCalendarInstance()

    fun deleteCalendarByMailboxId(mailboxId: Long, callerIsSyncAdapter: Boolean)

    fun deleteNonOrganizerAttendees(eventId: Long, callerIsSyncAdapter: Boolean)

    fun deleteExtendedPropertiesByEventIdAndKey(
        eventId: Long,
        key: String,
        callerIsSyncAdapter: Boolean
    )

    fun deleteExtendedPropertyByEventIdAndNameAndValue(
        eventId: Long,
        key: String,
        value: String,
        callerIsSyncAdapter: Boolean
    )

    /**
     * status is an Int, while attendeeId and eventId are Longs. The call returns nothing, so
     * success shows only through later queries.
     */
    fun updateMeetingResponse(
        eventId: Long,
        attendeeId: Long,
        status: Int,
        attendee: AttendeeEntity,
        extendResponse: MeetingExtendResponse,
        deleteAction: Boolean,
        isOnlineEvent: Boolean
    )

    /**
     * Identifies the occurrence by startMillis together with eventId, and takes the same status
     * and response arguments as updateMeetingResponse.
     */
    fun createExceptionResponse(
        startMillis: Long,
        eventId: Long,
        status: Int,
        userExtendResponse: MeetingExtendResponse,
        deleteAction: Boolean,
        isOnlineEvent: Boolean
    )

    fun updateAccessLevel(accessLevel: Long, eventId: Long, callerIsSyncAdapter: Boolean)

    fun updateAccessLevelByServerId(
        accessLevel: Long,
        serverId: String,
        accountKey: Long,
        callerIsSyncAdapter: Boolean
    )

    /**
     * isPrimary, calendarAccessLevel and calendarColor are all Longs in adjacent positions.
     */
    fun updateCalendarInfo(
        serverId: String,
        displayName: String?,
        isPrimary: Long,
        calendarAccessLevel: Long,
        calendarColor: Long,
        mailboxId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun updateCategoriesByEventId(
        categories: String?,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun updateDirtyByEventId(
        dirty: Long,
        deleted: Long,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    /**
     * Every value except eventId and the flag is nullable. Compared with
     * updateResponseChangeByEventId, this form takes customUid and reconcileId, and that one takes
     * extendJsonData instead.
     */
    fun updateResponseAddByEventId(
        syncId: String?,
        customUid: String?,
        reconcileId: String?,
        etag: String?,
        onlineMeetingFlags: Long?,
        onlineMeetingConfLink: String?,
        onlineMeetingExtraData: String?,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun updateResponseChangeByEventId(
        syncId: String?,
        extendJsonData: String?,
        etag: String?,
        onlineMeetingFlags: Long?,
        onlineMeetingConfLink: String?,
        onlineMeetingExtraData: String?,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun deleteCalendarsByAccountId(accountId: Long, callerIsSyncAdapter: Boolean)

    fun updateEventTimeByEventId(
        newStartProposeTime: Long,
        newEndProposeTime: Long,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun updateCidByEventId(
        clientId: String,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun updateEventSyncIdByEventId(
        syncId: String,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun deleteEventsByCalendarId(calendarId: Long, callerIsSyncAdapter: Boolean)

    fun updateEventStatusByEventId(status: Int, eventId: Long, callerIsSyncAdapter: Boolean): Int

    fun updateEventDirtyByCalendarId(dirty: Long, calendarId: Long, callerIsSyncAdapter: Boolean): Int

    /**
     * syncMark and originalSyncId are both non-null Strings side by side.
     */
    fun updateEventSyncMarkByCalendarId(
        syncMark: String,
        originalSyncId: String,
        calendarId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun clearDirtyAndMarkFlags(uploadedIdList: List<Long>, accountId: Long, callerIsSyncAdapter: Boolean)

    fun deleteEventsByEventIds(deletedIdList: List<Long>, callerIsSyncAdapter: Boolean)

    /**
     * syncFlags and reconcileDirty are adjacent Longs, followed by the eventId Long, so three
     * values of the same type sit in a row.
     */
    fun updateSyncIdAndFlagsAndReconcileDirty(
        syncId: String,
        syncFlags: Long,
        reconcileDirty: Long,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun deleteEventByOriginalId(originalId: Long, callerIsSyncAdapter: Boolean)

    /**
     * The EventId and OriginalId variants share identical parameter types. Only the method name
     * tells which key the last Long is matched against.
     */
    fun updateSyncFlagAndCalendarIdByEventId(
        calendarId: Long,
        syncFlags: Long,
        eventId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun updateSyncFlagAndCalendarIdByOriginalId(
        calendarId: Long,
        syncFlags: Long,
        originalId: Long,
        callerIsSyncAdapter: Boolean
    )

    fun updateExtendedPropertyValueById(value: String, extendedPropertiesId: Long)

    fun deleteExtendedPropertiesByEventIdAndKeyAndValue(
        eventId: Long,
        key: String,
        value: String
    )

    /**
     * Returns kotlin.Pair, which is imported explicitly. The interface does not say which of the
     * two Longs is the start.
     */
    fun getEventDateRange(): Pair<Long, Long>

    fun deleteRemoteEventsOnDB()

    /**
     * A suspend call whose nullable result leaves room for no value; callers must handle null.
     */
    suspend fun getSyncRangeStartTime(): Long?

    fun <T> runInTransaction(block: () -> T): T

    /**
     * Holds the only concrete code in this interface, reachable without an implementation.
     */
    companion object {
        /**
         * Treats an event as recurring when any one of its four fields carries text.
         */
        fun isRecurrenceEvent(
            rrule: String?,
            rdate: String?,
            originalId: String?,
            originalSyncId: String?
        ): Boolean {
            // TextUtils.isEmpty counts both null and a zero-length string as empty, so each term
            // is true only for a non-empty value. Example: rrule null, rdate empty, originalId
            // "12" gives true through the third term. All four null or empty gives false. A lone
            // space is not empty, so it yields true.
            return !TextUtils.isEmpty(rrule)
                    || !TextUtils.isEmpty(rdate)
                    || !TextUtils.isEmpty(originalId)
                    || !TextUtils.isEmpty(originalSyncId)
        }
    }
}
