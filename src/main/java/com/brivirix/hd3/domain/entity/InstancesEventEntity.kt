/*
 * Declares one event instance as a set of mutable properties, with no methods, so all reading and
 * writing goes straight through them. Only instanceId and remoteEvent are non-nullable; every
 * other value may be left null by an implementation. Besides the instance's own times, the
 * properties carry event, recurrence, organizer, sync, account, calendar and attendee values, so
 * one object can stand for the whole record.
 */
package com.brivirix.hd3.domain.entity

/**
 * Fields such as allDay, hasAlarm, deleted and dirty are typed Long? rather than Boolean, so
 * callers read them as numbers; remoteEvent is the only Boolean here.
 */
interface InstancesEventEntity {
    /**
     * This is a non-null Long and must be set on every implementation, unlike eventId below, which
     * may be null.
     */
    var instanceId: Long
    /**
     * This is nullable, so code that joins an instance to its event has to handle a missing id.
     */
    var eventId: Long?
    var begin: Long?
    var end: Long?
    var startDay: Long?
    var endDay: Long?
    var startMinute: Long?
    var endMinute: Long?
    var title: String?
    var description: String?
    var eventLocation: String?
    var eventColor: Long?
    var eventColorKey: String?
    var status: Long?
    var selfAttendeeStatus: Long?
    var dtstart: Long?
    var dtend: Long?
    var duration: String?
    var eventTimezone: String?
    var eventEndTimezone: String?
    var allDay: Long?
    var accessLevel: Long?
    var availability: Long?
    var hasAlarm: Long?
    var hasExtendedProperties: Long?
    var rrule: String?
    var rdate: String?
    var exrule: String?
    var exdate: String?
    var originalSyncId: String?
    var originalId: Long?
    var originalInstanceTime: Long?
    var originalAllDay: Long?
    var lastDate: Long?
    var hasAttendeeData: Long?
    var calendarId: Long?
    var reconcileDirty: Long?
    var reconcileId: String?
    var guestsCanInviteOthers: Long?
    var guestsCanModify: Long?
    var guestsCanSeeGuests: Long?
    var organizer: String?
    var isOrganizer: Long?
    var customAppPackage: String?
    var customAppUri: String?
    var uid2445: String?
    var hasAttachment: Long?

    var disallowNewTimeProposal: Long?
    var responseRequested: Long?
    var appointmentReplyTime: Long?
    var categories: String?
    var onlineMeetingConfLink: String?
    var onlineMeetingFlags: Long?
    var onlineMeetingConfExtraData: String?
    var onlineMeetingExternalLink: String?
    var syncFlags: Long?
    var bodyType: Long?
    var localChangeFlags: Long?
    var snippet: String?
    var customUid: String?
    var etag: String?
    var eventSavedTimeZone: String?
    var flags: Long?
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
    var deleted: Long?
    var syncId: String?
    var dirty: Long?
    var mutators: String?
    var lastSynced: Long?
    var accountName: String?
    var accountType: String?
    var calendarTimeZone: String?
    var calendarDisplayName: String?
    var calendarLocation: String?
    var visible: Long?
    var calendarColor: Long?
    var calendarColorKey: String?
    var calendarAccessLevel: Long?
    var maxReminders: Long?
    var allowedReminders: String?
    var allowedAttendeeTypes: String?
    var allowedAvailability: String?
    var canOrganizerRespond: Long?
    var canModifyTimeZone: Long?
    var canPartiallyUpdate: Long?
    var ownerAccount: String?
    var syncEvents: Long?
    var mailboxKey: Long?
    var accountKey: Long?
    var capabilities: Long?
    var shareFlags: Long?
    var sharerName: String?
    var sharerEmailAddress: String?
    var extraFlags: Long?
    var displayColor: Long?
    var attendeeEmails: String?
    var attendeeNames: String?
    var attendeeList: List<AttendeeEntity>?
    var remoteEvent: Boolean
    /**
     * This is held as String? while begin, end and the day and minute fields are Long?, so no
     * numeric range or ordering is enforced for it here.
     */
    var monthIndex: String?
}
