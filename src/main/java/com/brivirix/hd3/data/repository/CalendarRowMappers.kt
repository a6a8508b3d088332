/*
 * Turns query columns into calendar entities. Event and calendar mappers pass their whole column
 * array to the proxies' ofColumns, which decodes it by position. The color, attendee,
 * extended-property and reminder mappers take typed columns and build their proxies directly. Each
 * signature has to keep matching, in order and type, the columns its query selects.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.AttendeeProxy
import com.brivirix.hd3.data.model.CalendarProxy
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

// The row mappers that the calendar repositories hand to their queries. A query's mapper takes the
// selected columns one by one; the event and calendar queries select whole rows (73 and 32 columns),
// so their mappers take them as a vararg, which a mapper reference accepts in place of the columns.

fun eventByIdMapper(vararg column: Any?): EventEntity = EventProxy.ofColumns(column)

/**
 * This is identical to the other event mappers: whichever event query uses it, the row is decoded
 * only by column position inside EventProxy.ofColumns.
 */
fun messageEventMapper(vararg column: Any?): EventEntity = EventProxy.ofColumns(column)

fun originalEventAndCalendarMapper(vararg column: Any?): EventEntity = EventProxy.ofColumns(column)

fun eventDirtyExceptionMapper(vararg column: Any?): EventEntity = EventProxy.ofColumns(column)

fun dirtyOrMarkedRecurrenceMapper(vararg column: Any?): EventEntity = EventProxy.ofColumns(column)

fun dirtyOrMarkedTopLevelNewEventMapper(vararg column: Any?): EventEntity = EventProxy.ofColumns(column)

fun dirtyOrMarkedTopLevelChangeEventMapper(vararg column: Any?): EventEntity = EventProxy.ofColumns(column)

fun dirtyOrMarkedTopLevelDeleteEventMapper(vararg column: Any?): EventEntity = EventProxy.ofColumns(column)

/**
 * Calendar rows take the same positional path through CalendarProxy.ofColumns.
 */
fun calendarFoldersMapper(vararg column: Any?): CalendarEntity = CalendarProxy.ofColumns(column)

fun colorsByAccountMapper(
    id: Long, accountName: String, accountType: String, data: String?, colorType: Long, colorKey: String, color: Long,
): ColorEntity = ColorProxy(id, accountName, accountType, data, colorType, colorKey, color)

/**
 * SQL integers arrive as Long, so status, relationship and type are narrowed to Int for
 * AttendeeProxy, and a null column stays null through ?.toInt(); for example, attendeeStatus 2L
 * becomes 2.
 */
fun attendeesByEventIdAndRelationShipMapper(
    id: Long, eventId: Long, attendeeName: String?, attendeeEmail: String?, attendeeStatus: Long?,
    attendeeRelationship: Long?, attendeeType: Long?, attendeeIdentity: String?, attendeeIdNamespace: String?,
): AttendeeEntity = AttendeeProxy(
    id, eventId, attendeeName, attendeeEmail, attendeeStatus?.toInt(), attendeeRelationship?.toInt(),
    attendeeType?.toInt(), attendeeIdentity, attendeeIdNamespace
)

fun extendedPropertiesByNameAndValueMapper(id: Long, eventId: Long?, name: String?, value: String?): ExtendedPropertiesEntity =
    ExtendedPropertiesProxy(id, eventId, name, value)

/**
 * This is a function reference, so it keeps the mapper's nine typed parameters and fits wherever a
 * query expects a mapper of that shape.
 */
val attendeesMapper = ::attendeesByEventIdAndRelationShipMapper

val extendedPropertiesMapper = ::extendedPropertiesByNameAndValueMapper

/**
 * Here minutes and method are non-null and narrowed with toInt(), which keeps only the low 32
 * bits; for example, 4294967297L becomes 1.
 */
val remindersMapper: (id: Long, eventId: Long, minutes: Long, method: Long) -> RemindersEntity =
    { id, eventId, minutes, method -> RemindersProxy(id, eventId, minutes.toInt(), method.toInt()) }
