/*
 * Exposes one calendar instance row, joined with its event and calendar columns, as an
 * InstancesEventEntity whose properties are delegates over a single map keyed by column name. The
 * companion's ofColumns builds that map by pairing a positional list of values with a fixed column
 * list, so a query's select order and that list must agree. Each property reads and writes the map
 * under its quoted column name, which in several places differs from the property name. The three
 * members at the end are plain fields and are not backed by the map.
 */
package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.InstancesEventEntity

/**
 * An instance of an event with the event's and its calendar's columns (an Instances row joined
 * with ViewEvents), by column name: the instance's _id as instanceId, then the view's columns, and
 * the attendees' addresses and names where a query joins them.
 */
class InstancesEventProxy(values: MutableMap<String, Any?> = mutableMapOf()) : RowProxy(values), InstancesEventEntity {
    /**
     * Only instanceId has a non-null type and falls back to Entity.NO_ID; the other delegates are
     * given no default, so their types are nullable.
     */
    override var instanceId: Long by long("instanceId", Entity.NO_ID)
    /**
     * eventId is a column of its own, while the view's _id column also reaches the map under
     * "_id", which no property here reads.
     */
    override var eventId: Long? by long("eventId")
    override var begin: Long? by long("begin")
    override var end: Long? by long("end")
    override var startDay: Long? by long("startDay")
    override var endDay: Long? by long("endDay")
    override var startMinute: Long? by long("startMinute")
    override var endMinute: Long? by long("endMinute")
    override var title: String? by text("title")
    override var description: String? by text("description")
    override var eventLocation: String? by text("eventLocation")
    override var eventColor: Long? by long("eventColor")
    /**
     * The key is read from the eventColorIndex column; renaming either the key here or its entry
     * in COLUMNS without the other leaves the property without its value.
     */
    override var eventColorKey: String? by text("eventColorIndex")
    /**
     * status maps to the eventStatus column, not to a column named status.
     */
    override var status: Long? by long("eventStatus")
    override var selfAttendeeStatus: Long? by long("selfAttendeeStatus")
    /**
     * These keys use a capital S and E (dtStart, dtEnd) and must match COLUMNS letter for letter,
     * because map keys are case-sensitive.
     */
    override var dtstart: Long? by long("dtStart")
    override var dtend: Long? by long("dtEnd")
    override var duration: String? by text("duration")
    override var eventTimezone: String? by text("eventTimezone")
    override var eventEndTimezone: String? by text("eventEndTimezone")
    /**
     * Flags such as allDay, hasAlarm and the guestsCan columns are kept as Long rather than
     * Boolean, so callers compare them against the stored numbers themselves.
     */
    override var allDay: Long? by long("allDay")
    override var accessLevel: Long? by long("accessLevel")
    override var availability: Long? by long("availability")
    override var hasAlarm: Long? by long("hasAlarm")
    override var hasExtendedProperties: Long? by long("hasExtendedProperties")
    override var rrule: String? by text("rrule")
    override var rdate: String? by text("rdate")
    override var exrule: String? by text("exrule")
    override var exdate: String? by text("exdate")
    override var originalSyncId: String? by text("originalSyncId")
    override var originalId: Long? by long("originalId")
    override var originalInstanceTime: Long? by long("originalInstanceTime")
    override var originalAllDay: Long? by long("originalAllDay")
    override var lastDate: Long? by long("lastDate")
    override var hasAttendeeData: Long? by long("hasAttendeeData")
    override var calendarId: Long? by long("calendarId")
    override var reconcileDirty: Long? by long("reconcileDirty")
    override var reconcileId: String? by text("reconcileId")
    override var guestsCanInviteOthers: Long? by long("guestsCanInviteOthers")
    override var guestsCanModify: Long? by long("guestsCanModify")
    override var guestsCanSeeGuests: Long? by long("guestsCanSeeGuests")
    override var organizer: String? by text("organizer")
    /**
     * This is one of the snake_case keys, like _sync_id, sync_data1 to sync_data10, sync_events
     * and display_color below; the property is camelCase, but the key must stay exactly as it
     * appears in COLUMNS.
     */
    override var isOrganizer: Long? by long("is_organizer")
    override var customAppPackage: String? by text("customAppPackage")
    override var customAppUri: String? by text("customAppUri")
    override var uid2445: String? by text("uid2445")
    override var hasAttachment: Long? by long("hasAttachment")
    /**
     * The key spells disAllowNewTimeProposal with a capital A, unlike the property.
     */
    override var disallowNewTimeProposal: Long? by long("disAllowNewTimeProposal")
    override var responseRequested: Long? by long("responseRequested")
    override var appointmentReplyTime: Long? by long("appointmentReplyTime")
    override var categories: String? by text("categories")
    override var onlineMeetingConfLink: String? by text("onlineMeetingConfLink")
    override var onlineMeetingFlags: Long? by long("onlineMeetingFlags")
    /**
     * The property adds Conf to its name, but it reads the onlineMeetingExtraData column.
     */
    override var onlineMeetingConfExtraData: String? by text("onlineMeetingExtraData")
    override var onlineMeetingExternalLink: String? by text("onlineMeetingExternalLink")
    override var syncFlags: Long? by long("syncFlags")
    override var bodyType: Long? by long("bodyType")
    override var localChangeFlags: Long? by long("localChangeFlags")
    override var snippet: String? by text("snippet")
    override var customUid: String? by text("customUid")
    override var etag: String? by text("etag")
    override var eventSavedTimeZone: String? by text("eventSavedTimeZone")
    override var flags: Long? by long("flags")
    override var extraUserAction: String? by text("extraUserAction")
    override var extendJsonData: String? by text("extendJsonData")
    override var syncData1: String? by text("sync_data1")
    override var syncData2: String? by text("sync_data2")
    override var syncData3: String? by text("sync_data3")
    override var syncData4: String? by text("sync_data4")
    override var syncData5: String? by text("sync_data5")
    override var syncData6: String? by text("sync_data6")
    override var syncData7: String? by text("sync_data7")
    override var syncData8: String? by text("sync_data8")
    override var syncData9: String? by text("sync_data9")
    override var syncData10: String? by text("sync_data10")
    override var deleted: Long? by long("deleted")
    /**
     * syncId reads the _sync_id column, which is separate from the originalSyncId column above.
     */
    override var syncId: String? by text("_sync_id")
    override var dirty: Long? by long("dirty")
    override var mutators: String? by text("mutators")
    override var lastSynced: Long? by long("lastSynced")
    override var accountName: String? by text("accountName")
    override var accountType: String? by text("accountType")
    /**
     * The key spells Timezone with a lower-case z, while the property uses TimeZone.
     */
    override var calendarTimeZone: String? by text("calendarTimezone")
    override var calendarDisplayName: String? by text("calendarDisplayName")
    override var calendarLocation: String? by text("calendarLocation")
    override var visible: Long? by long("visible")
    override var calendarColor: Long? by long("calendarColor")
    /**
     * Like eventColorKey, the calendar's colour key reads a column whose name ends in Index rather
     * than Key.
     */
    override var calendarColorKey: String? by text("calendarColorIndex")
    override var calendarAccessLevel: Long? by long("calendarAccessLevel")
    override var maxReminders: Long? by long("maxReminders")
    override var allowedReminders: String? by text("allowedReminders")
    override var allowedAttendeeTypes: String? by text("allowedAttendeeTypes")
    override var allowedAvailability: String? by text("allowedAvailability")
    override var canOrganizerRespond: Long? by long("canOrganizerRespond")
    override var canModifyTimeZone: Long? by long("canModifyTimeZone")
    override var canPartiallyUpdate: Long? by long("canPartiallyUpdate")
    override var ownerAccount: String? by text("ownerAccount")
    override var syncEvents: Long? by long("sync_events")
    override var mailboxKey: Long? by long("mailboxKey")
    override var accountKey: Long? by long("accountKey")
    override var capabilities: Long? by long("capabilities")
    override var shareFlags: Long? by long("shareFlags")
    override var sharerName: String? by text("sharerName")
    override var sharerEmailAddress: String? by text("sharerEmailAddress")
    override var extraFlags: Long? by long("extraFlags")
    override var displayColor: Long? by long("display_color")
    /**
     * attendeeEmails and attendeeNames get values only from queries that join attendees; a shorter
     * value list passed to ofColumns leaves them absent.
     */
    override var attendeeEmails: String? by text("attendeeEmails")
    override var attendeeNames: String? by text("attendeeNames")
    /**
     * These three are ordinary fields outside the map, so ofColumns never fills them and a caller
     * must set them after building the proxy; they start as null, false and null.
     */
    override var attendeeList: List<AttendeeEntity>? = null
    override var remoteEvent: Boolean = false
    override var monthIndex: String? = null

    /**
     * COLUMNS fixes the position of every value that ofColumns receives. ofColumns zips the list
     * with the values, and zip stops at the shorter of the two: passing one value more than
     * COLUMNS holds drops the extra value, and passing only 5L and 9L gives a map with instanceId
     * 5 and eventId 9 and every other column absent. The resulting mutable map becomes the proxy's
     * backing store, so later property writes change that map in place.
     */
    companion object {
        /** The columns of the Instances queries, in their order (the instance's, the view's, the attendees'). */
        private val COLUMNS = listOf(
            "instanceId", "eventId", "begin", "end", "startDay", "endDay", "startMinute", "endMinute", "_id", "title",
            "description", "eventLocation", "eventColor", "eventColorIndex", "eventStatus", "selfAttendeeStatus",
            "dtStart", "dtEnd", "duration", "eventTimezone", "eventEndTimezone", "allDay", "accessLevel", "availability",
            "hasAlarm", "hasExtendedProperties", "rrule", "rdate", "exrule", "exdate", "originalSyncId", "originalId",
            "originalInstanceTime", "originalAllDay", "lastDate", "hasAttendeeData", "calendarId", "reconcileDirty",
            "reconcileId", "guestsCanInviteOthers", "guestsCanModify", "guestsCanSeeGuests", "organizer", "is_organizer",
            "customAppPackage", "customAppUri", "uid2445", "hasAttachment", "disAllowNewTimeProposal",
            "responseRequested", "appointmentReplyTime", "categories", "onlineMeetingConfLink", "onlineMeetingFlags",
            "onlineMeetingExtraData", "onlineMeetingExternalLink", "syncFlags", "bodyType", "localChangeFlags",
            "snippet", "customUid", "etag", "eventSavedTimeZone", "flags", "extraUserAction", "extendJsonData",
            "sync_data1", "sync_data2", "sync_data3", "sync_data4", "sync_data5", "sync_data6", "sync_data7",
            "sync_data8", "sync_data9", "sync_data10", "deleted", "_sync_id", "dirty", "mutators", "lastSynced",
            "accountName", "accountType", "calendarTimezone", "calendarDisplayName", "calendarLocation", "visible",
            "calendarColor", "calendarColorIndex", "calendarAccessLevel", "maxReminders", "allowedReminders",
            "allowedAttendeeTypes", "allowedAvailability", "canOrganizerRespond", "canModifyTimeZone",
            "canPartiallyUpdate", "ownerAccount", "sync_events", "mailboxKey", "accountKey", "capabilities",
            "shareFlags", "sharerName", "sharerEmailAddress", "extraFlags", "display_color",
            "attendeeEmails", "attendeeNames",
        )

        /** An instance as the Instances queries select it, its columns in [COLUMNS] order. */
        fun ofColumns(vararg column: Any?): InstancesEventEntity = InstancesEventProxy(COLUMNS.zip(column).toMap(mutableMapOf()))
    }
}
