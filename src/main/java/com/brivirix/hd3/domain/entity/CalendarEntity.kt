/*
 * Declares a mutable calendar record: owning account, sync id, mailbox and account keys, display
 * name and color, access level, visibility and sync flags, reminder and attendee options, and
 * deletion and sharing fields.
 */
package com.brivirix.hd3.domain.entity

interface CalendarEntity {
    var id: Long
    var accountName: String?
    var accountType: String?
    var syncId: String?
    var mailboxKey: Long?
    var accountKey: Long?
    var capabilities: Long?
    var dirty: Long?
    var mutators: String?
    var name: String?
    var calendarDisplayName: String?
    var calendarColor: Long?
    var calendarColorIndex: String?
    var calendarAccessLevel: Long?
    var visible: Long
    var sync_events: Long
    var calendarLocation: String?
    var calendarTimezone: String?
    var ownerAccount: String?
    var isPrimary: Long?
    var canOrganizerRespond: Long
    var canModifyTimeZone: Long?
    var canPartiallyUpdate: Long?
    var maxReminders: Long?
    var allowedReminders: String?
    var allowedAvailability: String?
    var allowedAttendeeTypes: String?
    var deleted: Long
    var shareFlags: Long
    var sharerName: String?
    var sharerEmailAddress: String?
    var extraFlags: Long
}
