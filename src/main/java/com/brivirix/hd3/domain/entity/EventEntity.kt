/*
 * Mutable record of one calendar event: scheduling times, recurrence rules, attendee and organizer
 * settings, online meeting data, sync state and ten spare sync slots. Most fields are nullable, so
 * an unset value stays distinct from zero or empty. EventKeys holds string keys whose spellings
 * match most of these property names.
 */
package com.brivirix.hd3.domain.entity

interface EventEntity {

    /**
     * Non-null, unlike most fields; EventKeys stores it under "_id" rather than "id".
     */
    var id: Long
    var syncId: String?
    var dirty: Long?
    var mutators: String?
    var lastSynced: Long?
    var calendarId: Long
    var title: String?
    var eventLocation: String?
    var description: String?
    var eventColor: Int?
    var eventColorKey: Int?
    var status: Long?
    var selfAttendeeStatus: Int?
    var dtStart: Long?
    var dtEnd: Long?
    var eventTimezone: String?
    var duration: String?
    var allDay: Int?
    var accessLevel: Int?
    var availability: Int?
    var hasAlarm: Long
    /**
     * hasAlarm and this field are plain Long, so they always hold a value rather than null.
     */
    var hasExtendedProperties: Long
    var rrule: String?
    var rdate: String?
    var exrule: String?
    var exdate: String?
    var originalId: Long?
    var originalSyncId: String?
    var originalInstanceTime: Long?
    var originalAllDay: Int?
    var lastDate: Long?
    var hasAttendeeData: Long
    var guestsCanModify: Long
    var guestsCanInviteOthers: Long
    var guestsCanSeeGuests: Long
    var organizer: String?
    var isOrganizer: Long?
    var deleted: Int?
    var reconcileDirty: Long
    var reconcileId: String?
    var eventEndTimezone: String?
    var customAppPackage: String?
    var customAppUri: String?
    var uid2445: String?
    var hasAttachment: Long?
    var disallowNewTimeProposal: Int?
    var responseRequested: Int?
    var appointmentReplyTime: Long?
    var categories: String?
    var onlineMeetingConfLink: String?
    var onlineMeetingExternalLink: String?
    var onlineMeetingFlags: Long?
    var onlineMeetingConfExtraData: String?
    var syncFlags: Int?
    var bodyType: Int?
    var localChangeFlags: Long?
    var snippet: String?
    var customUid: String?
    var etag: String?
    var eventSavedTimezone: String?
    var flags: Int?
    var extraUserAction: String?
    var extendJsonData: String?
    var syncData1: String?
    var syncData2: String?
    var syncData3: String?
    var syncData4: String?
    var syncData5: String?
    var syncData6: String?
    var syncData7: String?
    var syncData8: String?
    var syncData9: String?
    var syncData10: String?
    var originalEventDtStart: Long?
    var originalEventDtEnd: Long?
    var sequence: String?
}
