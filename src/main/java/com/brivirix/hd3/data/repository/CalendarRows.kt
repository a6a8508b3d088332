/*
 * Converts calendar entities to and from column maps keyed by column name. The toValues extensions
 * build a mutable map per table with the exact column names, so a caller may edit it before a
 * write. The readers cast each named entry to Long or String and narrow small integer columns to
 * Int. Events are the exception: eventOf ignores the keys and reads the values in the map's
 * iteration order, so it depends on the row map keeping column order.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.AttendeeProxy
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.data.model.ExtendedPropertiesProxy
import com.brivirix.hd3.data.model.RemindersProxy
import com.brivirix.hd3.data.model.mapper.ColorProxy
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.CalendarEntity
import com.brivirix.hd3.domain.entity.ColorEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.entity.ExtendedPropertiesEntity
import com.brivirix.hd3.domain.entity.RemindersEntity

// The calendar's rows as the column maps that RowQueries reads and writes (a table's columns by
// name), and back: an event from a row of Events, EventsSearch or their views, whose first 73
// columns are the event's in table order.

fun eventOf(row: Map<String, Any?>): EventProxy = EventProxy.ofColumns(row.values.toTypedArray())

/**
 * Keys are the Events column names, which do not all match property names. eventColorKey is
 * written to eventColorIndex as a string (5 becomes "5", and null stays null). isOrganizer goes to
 * is_organizer, syncId to _sync_id, and onlineMeetingConfExtraData to onlineMeetingExtraData.
 */
fun EventEntity.toValues(): MutableMap<String, Any?> = mutableMapOf(
    "_id" to id, "title" to title, "description" to description, "eventLocation" to eventLocation,
    "eventColor" to eventColor, "eventColorIndex" to eventColorKey?.toString(), "eventStatus" to status,
    "selfAttendeeStatus" to selfAttendeeStatus, "dtStart" to dtStart, "dtEnd" to dtEnd, "duration" to duration,
    "eventTimezone" to eventTimezone, "eventEndTimezone" to eventEndTimezone, "allDay" to allDay,
    "accessLevel" to accessLevel, "availability" to availability, "hasAlarm" to hasAlarm,
    "hasExtendedProperties" to hasExtendedProperties, "rrule" to rrule, "rdate" to rdate, "exrule" to exrule,
    "exdate" to exdate, "originalSyncId" to originalSyncId, "originalId" to originalId,
    "originalInstanceTime" to originalInstanceTime, "originalAllDay" to originalAllDay, "lastDate" to lastDate,
    "hasAttendeeData" to hasAttendeeData, "calendarId" to calendarId, "reconcileDirty" to reconcileDirty,
    "reconcileId" to reconcileId, "guestsCanInviteOthers" to guestsCanInviteOthers,
    "guestsCanModify" to guestsCanModify, "guestsCanSeeGuests" to guestsCanSeeGuests, "organizer" to organizer,
    "is_organizer" to isOrganizer, "customAppPackage" to customAppPackage, "customAppUri" to customAppUri,
    "uid2445" to uid2445, "hasAttachment" to hasAttachment, "disAllowNewTimeProposal" to disallowNewTimeProposal,
    "responseRequested" to responseRequested, "appointmentReplyTime" to appointmentReplyTime,
    "categories" to categories, "onlineMeetingConfLink" to onlineMeetingConfLink,
    "onlineMeetingFlags" to onlineMeetingFlags, "onlineMeetingExtraData" to onlineMeetingConfExtraData,
    "onlineMeetingExternalLink" to onlineMeetingExternalLink, "syncFlags" to syncFlags, "bodyType" to bodyType,
    "localChangeFlags" to localChangeFlags, "snippet" to snippet, "customUid" to customUid, "etag" to etag,
    "eventSavedTimeZone" to eventSavedTimezone, "flags" to flags, "extraUserAction" to extraUserAction,
    "extendJsonData" to extendJsonData, "sync_data1" to syncData1, "sync_data2" to syncData2,
    "sync_data3" to syncData3, "sync_data4" to syncData4, "sync_data5" to syncData5, "sync_data6" to syncData6,
    "sync_data7" to syncData7, "sync_data8" to syncData8, "sync_data9" to syncData9, "sync_data10" to syncData10,
    "deleted" to deleted, "_sync_id" to syncId, "dirty" to dirty, "mutators" to mutators, "lastSynced" to lastSynced,
)

/**
 * A missing or differently typed column makes a cast throw. _id must be a non-null Long, while
 * every other entry may be null. Integer columns come back as Long and are narrowed, so
 * attendeeStatus 1L becomes 1.
 */
fun attendeeOf(row: Map<String, Any?>): AttendeeEntity = AttendeeProxy(
    row["_id"] as Long, row["eventId"] as Long?, row["attendeeName"] as String?, row["attendeeEmail"] as String?,
    (row["attendeeStatus"] as Long?)?.toInt(), (row["attendeeRelationship"] as Long?)?.toInt(), (row["attendeeType"] as Long?)?.toInt(),
    row["attendeeIdentity"] as String?, row["attendeeIdNamespace"] as String?,
)

/**
 * The Int fields are written as they are. A map from here fed straight to attendeeOf would fail
 * its Long? casts, so values read back must come from a stored row.
 */
fun AttendeeEntity.toValues(): MutableMap<String, Any?> = mutableMapOf(
    "_id" to id, "eventId" to eventId, "attendeeName" to attendeeName, "attendeeEmail" to attendeeEmail, "attendeeStatus" to attendeeStatus,
    "attendeeRelationship" to attendeeRelationship, "attendeeType" to attendeeType, "attendeeIdentity" to attendeeIdentity,
    "attendeeIdNamespace" to attendeeIdNamespace,
)

/**
 * method must be present and non-null, while minutes may be null; both are narrowed from Long to
 * Int.
 */
fun reminderOf(row: Map<String, Any?>): RemindersEntity =
    RemindersProxy(row["_id"] as Long, row["eventId"] as Long?, (row["minutes"] as Long?)?.toInt(), (row["method"] as Long).toInt())

/**
 * Uses the same four column names that reminderOf reads, so a row written here reads back field
 * for field.
 */
fun RemindersEntity.toValues(): MutableMap<String, Any?> = mutableMapOf("_id" to id, "eventId" to eventId, "minutes" to minutes, "method" to method)

/**
 * All four columns are read by name, and only _id is required to be non-null.
 */
fun extendedPropertyOf(row: Map<String, Any?>): ExtendedPropertiesEntity =
    ExtendedPropertiesProxy(row["_id"] as Long, row["eventId"] as Long?, row["name"] as String?, row["value"] as String?)

fun ExtendedPropertiesEntity.toValues(): MutableMap<String, Any?> = mutableMapOf("_id" to id, "eventId" to eventId, "name" to name, "value" to value)

/**
 * Every column except data is cast as non-null, so a row lacking accountName, colorKey or any
 * other required value throws rather than giving a partial color.
 */
fun colorOf(row: Map<String, Any?>): ColorEntity = ColorProxy(row["_id"] as Long, row["accountName"] as String, row["accountType"] as String,
    row["data"] as String?, row["colorType"] as Long, row["colorKey"] as String, row["color"] as Long)

/**
 * Calendars are only written through a map in this file; reading goes through
 * CalendarProxy.ofColumns by position. The keys follow the Calendars columns, including
 * sync_events and _sync_id.
 */
fun CalendarEntity.toValues(): MutableMap<String, Any?> = mutableMapOf(
    "_id" to id, "accountName" to accountName, "accountType" to accountType, "_sync_id" to syncId, "mailboxKey" to mailboxKey,
    "accountKey" to accountKey, "capabilities" to capabilities, "dirty" to dirty, "mutators" to mutators, "name" to name,
    "calendarDisplayName" to calendarDisplayName, "calendarColor" to calendarColor, "calendarColorIndex" to calendarColorIndex,
    "calendarAccessLevel" to calendarAccessLevel, "visible" to visible, "sync_events" to sync_events, "calendarLocation" to calendarLocation,
    "calendarTimezone" to calendarTimezone, "ownerAccount" to ownerAccount, "isPrimary" to isPrimary, "canOrganizerRespond" to canOrganizerRespond,
    "canModifyTimeZone" to canModifyTimeZone, "canPartiallyUpdate" to canPartiallyUpdate, "maxReminders" to maxReminders,
    "allowedReminders" to allowedReminders, "allowedAvailability" to allowedAvailability, "allowedAttendeeTypes" to allowedAttendeeTypes,
    "deleted" to deleted, "shareFlags" to shareFlags, "sharerName" to sharerName, "sharerEmailAddress" to sharerEmailAddress,
    "extraFlags" to extraFlags,
)
