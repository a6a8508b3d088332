/*
 * Converts a ViewEventsEntity into an EventEntity by building an anonymous object whose mutable
 * properties are filled from the receiver's matching properties. Each initializer reads the
 * receiver once, when the object is created, so the result is a snapshot. Later writes to the
 * returned object do not reach the source, and later changes to the source do not appear in it.
 * Three properties have no source counterpart and start as null.
 */
package com.brivirix.hd3.domain.entity

/**
 * Builds a new object on every call, so two calls on the same receiver give two distinct instances
 * with equal field values.
 */
fun ViewEventsEntity.toEventsEntity(): EventEntity {
    return object: EventEntity {
        /**
         * Inside the object expression a bare name such as id resolves to the object's own
         * property, so the label this@toEventsEntity is what makes each initializer read the
         * receiver instead.
         */
        override var id: Long = this@toEventsEntity.id
        override var syncId: String? = this@toEventsEntity.syncId
        override var dirty: Long? = this@toEventsEntity.dirty
        override var mutators: String? = this@toEventsEntity.mutators
        override var lastSynced: Long? = this@toEventsEntity.lastSynced
        override var calendarId: Long = this@toEventsEntity.calendarId
        override var title: String? = this@toEventsEntity.title
        override var eventLocation: String? = this@toEventsEntity.eventLocation
        override var description: String? = this@toEventsEntity.description
        override var eventColor: Int? = this@toEventsEntity.eventColor
        /**
         * The names differ here: the receiver's eventColorIndex fills eventColorKey, so renaming
         * either side means editing this line by hand.
         */
        override var eventColorKey: Int? = this@toEventsEntity.eventColorIndex
        override var status: Long? = this@toEventsEntity.status
        override var selfAttendeeStatus: Int? = this@toEventsEntity.selfAttendeeStatus
        /**
         * The casing differs: dtstart feeds dtStart, and on the next line dtend feeds dtEnd. Both
         * pass the Long? value through unchanged, including null.
         */
        override var dtStart: Long? = this@toEventsEntity.dtstart
        override var dtEnd: Long? = this@toEventsEntity.dtend
        override var eventTimezone: String? = this@toEventsEntity.eventTimezone
        /**
         * The receiver spells this eventSavedTimeZone with a capital Z, unlike the target's
         * eventSavedTimezone.
         */
        override var eventSavedTimezone: String? = this@toEventsEntity.eventSavedTimeZone
        override var duration: String? = this@toEventsEntity.duration
        override var allDay: Int? = this@toEventsEntity.allDay
        override var accessLevel: Int? = this@toEventsEntity.accessLevel
        override var availability: Int? = this@toEventsEntity.availability
        /**
         * The non-null Long fields, such as hasAlarm and the guest permission flags, are assigned
         * directly, so the receiver's properties must also be non-null Long for this to compile.
         */
        override var hasAlarm: Long = this@toEventsEntity.hasAlarm
        override var hasExtendedProperties: Long = this@toEventsEntity.hasExtendedProperties
        override var rrule: String? = this@toEventsEntity.rrule
        override var rdate: String?   = this@toEventsEntity.rdate
        override var exrule: String? = this@toEventsEntity.exrule
        override var exdate: String? = this@toEventsEntity.exdate
        /**
         * The original-event link fields (originalId, originalSyncId, originalInstanceTime and
         * originalAllDay) copy across as-is, and null stays null.
         */
        override var originalId: Long?   = this@toEventsEntity.originalId
        override var originalSyncId: String? = this@toEventsEntity.originalSyncId
        override var originalInstanceTime: Long? = this@toEventsEntity.originalInstanceTime
        override var originalAllDay: Int? = this@toEventsEntity.originalAllDay
        override var lastDate: Long? = this@toEventsEntity.lastDate
        override var hasAttendeeData: Long = this@toEventsEntity.hasAttendeeData
        override var guestsCanModify: Long = this@toEventsEntity.guestsCanModify
        override var guestsCanInviteOthers: Long = this@toEventsEntity.guestsCanInviteOthers
        override var guestsCanSeeGuests: Long = this@toEventsEntity.guestsCanSeeGuests
        override var organizer: String?   = this@toEventsEntity.organizer
        override var isOrganizer: Long? = this@toEventsEntity.isOrganizer
        override var deleted: Int? = this@toEventsEntity.deleted
        override var reconcileDirty: Long = this@toEventsEntity.reconcileDirty
        override var reconcileId: String? = this@toEventsEntity.reconcileId
        override var eventEndTimezone: String? = this@toEventsEntity.eventEndTimezone
        override var customAppPackage: String? = this@toEventsEntity.customAppPackage
        override var customAppUri: String? = this@toEventsEntity.customAppUri
        override var uid2445: String? = this@toEventsEntity.uid2445
        override var hasAttachment: Long? = this@toEventsEntity.hasAttachment
        override var disallowNewTimeProposal: Int? = this@toEventsEntity.disallowNewTimeProposal
        override var responseRequested: Int? = this@toEventsEntity.responseRequested
        override var appointmentReplyTime: Long? = this@toEventsEntity.appointmentReplyTime
        override var categories: String? = this@toEventsEntity.categories
        override var onlineMeetingConfLink: String? = this@toEventsEntity.onlineMeetingConfLink
        override var onlineMeetingFlags: Long? = this@toEventsEntity.onlineMeetingFlags
        override var onlineMeetingConfExtraData: String? = this@toEventsEntity.onlineMeetingConfExtraData
        override var onlineMeetingExternalLink: String? = this@toEventsEntity.onlineMeetingExternalLink
        override var syncFlags: Int? = this@toEventsEntity.syncFlags
        override var bodyType: Int? = this@toEventsEntity.bodyType
        override var localChangeFlags: Long? = this@toEventsEntity.localChangeFlags
        override var snippet: String? = this@toEventsEntity.snippet
        override var flags: Int? = this@toEventsEntity.flags
        override var customUid: String? = this@toEventsEntity.customUid
        override var extraUserAction: String? = this@toEventsEntity.extraUserAction
        override var extendJsonData: String? = this@toEventsEntity.extendJsonData
        override var syncData1: String? = this@toEventsEntity.syncData1
        override var syncData2: String? = this@toEventsEntity.syncData2
        override var syncData3: String? = this@toEventsEntity.syncData3
        override var syncData4: String? = this@toEventsEntity.syncData4
        override var syncData5: String? = this@toEventsEntity.syncData5
        override var syncData6: String? = this@toEventsEntity.syncData6
        override var syncData7: String? = this@toEventsEntity.syncData7
        override var syncData8: String? = this@toEventsEntity.syncData8
        override var syncData9: String? = this@toEventsEntity.syncData9
        override var syncData10: String? = this@toEventsEntity.syncData10
        override var etag: String? = this@toEventsEntity.etag
        /**
         * The receiver does not supply originalEventDtStart, originalEventDtEnd or sequence, so
         * they begin as null. Code that needs them must set them on the returned object
         * afterwards.
         */
        override var originalEventDtStart: Long? = null
        override var originalEventDtEnd: Long? = null
        override var sequence: String? = null

    }
}
