/*
 * Holds one calendar event as a mutable record of flat column values plus nested attendees,
 * attachments, extra info and a list of further events of the same type. Every property has a
 * default, so an instance can be built empty and filled in field by field. It implements
 * EventEntity by overriding that interface's properties, such as id, syncId, calendarId, title and
 * organizer, and adds no behaviour beyond what a Kotlin data class generates.
 */
package com.brivirix.hd3.api.imap.worker.converter

import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.model.event.EventExtraInfo

/**
 * Built with no arguments, id and calendarId are -1, guestsCanInviteOthers, guestsCanSeeGuests and
 * responseRequested are 1, most other numbers are 0 and the strings and lists are null. The
 * generated equals and hashCode compare every constructor parameter, including attendeesList,
 * attachmentsList and each nested event in exceptionsList. So two events with identical columns
 * but different attendees are not equal. copy() is shallow: the copy shares the same list objects
 * until a list property is reassigned.
 */
data class ICalEventEntity(
    override var id: Long = -1L,
    override var syncId: String? = null,
    var dirty: Long? = 0,
    var mutators: String? = null,
    var lastSynced: Long? = 0,
    override var calendarId: Long = -1,
    override var title: String? = null,
    override var eventLocation: String? = null,
    override var description: String? = null,
    override var eventColor: Int? = null,
    var eventColorKey: Int? = null,
    override var status: Long? = 0,
    var selfAttendeeStatus: Int? = 0,
    var dtStart: Long? = null,
    var dtEnd: Long? = null,
    override var eventTimezone: String? = null,
    var duration: String? = null,
    var allDay: Int? = 0,
    var accessLevel: Int? = 0,
    var availability: Int? = 0,
    var hasAlarm: Long = 0,
    var hasExtendedProperties: Long = 0,
    var rrule: String? = null,
    var rdate: String? = null,
    var exrule: String? = null,
    var exdate: String? = null,
    var originalId: Long? = null,
    var originalSyncId: String? = null,
    var originalInstanceTime: Long? = null,
    var originalAllDay: Int? = null,
    var lastDate: Long? = null,
    var hasAttendeeData: Long = 0,
    var guestsCanModify: Long = 0,
    var guestsCanInviteOthers: Long = 1,
    var guestsCanSeeGuests: Long = 1,
    override var organizer: String? = null,
    var isOrganizer: Long? = null,
    var deleted: Int? = 0,
    var reconcileDirty: Long = 0,
    var reconcileId: String? = null,
    var eventEndTimezone: String? = null,
    var customAppPackage: String? = null,
    var customAppUri: String? = null,
    override var uid2445: String? = null,
    var hasAttachment: Long? = 0,
    var disallowNewTimeProposal: Int? = 0,
    var responseRequested: Int? = 1,
    var appointmentReplyTime: Long? = 0,
    override var categories: String? = null,
    var onlineMeetingConfLink: String? = null,
    var onlineMeetingExternalLink: String? = null,
    var onlineMeetingFlags: Long? = 0,
    var onlineMeetingConfExtraData: String? = null,
    var syncFlags: Int? = 0,
    var bodyType: Int? = 0,
    var localChangeFlags: Long? = 0,
    var snippet: String? = null,
    override var customUid: String? = null,
    var etag: String? = null,
    var eventSavedTimezone: String? = null,
    var flags: Int? = 0,
    var extraUserAction: String? = null,
    var extendJsonData: String? = null,
    var syncData1: String? = null,
    var syncData2: String? = null,
    var syncData3: String? = null,
    var syncData4: String? = null,
    var syncData5: String? = null,
    var syncData6: String? = null,
    var syncData7: String? = null,
    var syncData8: String? = null,
    var syncData9: String? = null,
    var syncData10: String? = null,

    var originalEventDtStart: Long? = null,
    var originalEventDtEnd: Long? = null,
    var sequence: String? = null,
    var attendeesList: List<AttendeeEntity>? = null,
    var attachmentsList: List<AttachmentEntity>? = null,
    var exceptionsList: List<ICalEventEntity>? = null,
    var eventExtraInfo: EventExtraInfo? = null
): EventEntity
