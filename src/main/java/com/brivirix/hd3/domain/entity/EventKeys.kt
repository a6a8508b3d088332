/*
 * String constants naming the fields of an event, one per EventEntity property for most of them.
 * Keeping these in one object lets callers that read or write events by key share the same
 * spellings. Most strings match the camelCase property names, but several differ in case or
 * wording, so code mapping between keys and properties has to use these constants exactly rather
 * than build the strings from property names.
 */
package com.brivirix.hd3.domain.entity

object EventKeys {
    /**
     * Differs from the EventEntity property id, which has no leading underscore.
     */
    const val ID = "_id"
    const val SYNC_ID = "syncId"
    const val DIRTY = "dirty"
    const val MUTATORS = "mutators"
    const val LAST_SYNCED = "lastSynced"
    const val CALENDAR_ID = "calendarId"
    const val TITLE = "title"
    const val EVENT_LOCATION = "eventLocation"
    const val DESCRIPTION = "description"
    const val EVENT_COLOR = "eventColor"
    const val EVENT_COLOR_KEY = "eventColorKey"
    const val STATUS = "status"
    const val SELF_ATTENDEE_STATUS = "selfAttendeeStatus"
    const val DT_START = "dtStart"
    const val DT_END = "dtEnd"
    const val EVENT_TIMEZONE = "eventTimezone"
    const val DURATION = "duration"
    const val ALL_DAY = "allDay"
    const val ACCESS_LEVEL = "accessLevel"
    const val AVAILABILITY = "availability"
    const val HAS_ALARM = "hasAlarm"
    const val HAS_EXTENDED_PROPERTIES = "hasExtendedProperties"
    const val RRULE = "rrule"
    const val RDATE = "rdate"
    const val EXRULE = "exrule"
    const val EXDATE = "exdate"
    const val ORIGINAL_ID = "originalId"
    const val ORIGINAL_SYNC_ID = "originalSyncId"
    const val ORIGINAL_INSTANCE_TIME = "originalInstanceTime"
    const val ORIGINAL_ALL_DAY = "originalAllDay"
    const val LAST_DATE = "lastDate"
    const val HAS_ATTENDEE_DATA = "hasAttendeeData"
    const val GUESTS_CAN_MODIFY = "guestsCanModify"
    const val GUESTS_CAN_INVITE_OTHERS = "guestsCanInviteOthers"
    const val GUESTS_CAN_SEE_GUESTS = "guestsCanSeeGuests"
    const val ORGANIZER = "organizer"
    const val IS_ORGANIZER = "isOrganizer"
    const val DELETED = "deleted"
    const val RECONCILE_DIRTY = "reconcileDirty"
    const val RECONCILE_ID = "reconcileId"
    const val EVENT_END_TIMEZONE = "eventEndTimezone"
    const val CUSTOM_APP_PACKAGE = "customAppPackage"
    const val CUSTOM_APP_URI = "customAppUri"
    const val UID2445 = "uid2445"
    const val HAS_ATTACHMENT = "hasAttachment"
    /**
     * Written with a capital A, unlike the EventEntity property disallowNewTimeProposal, so a
     * lookup built from the property name would not match.
     */
    const val DISALLOW_NEW_TIME_PROPOSAL = "disAllowNewTimeProposal"
    const val RESPONSE_REQUESTED = "responseRequested"
    const val APPOINTMENT_REPLY_TIME = "appointmentReplyTime"
    const val CATEGORIES = "categories"
    const val ONLINE_MEETING_CONF_LINK = "onlineMeetingConfLink"
    const val ONLINE_MEETING_EXTERNAL_LINK = "onlineMeetingExternalLink"
    const val ONLINE_MEETING_FLAGS = "onlineMeetingFlags"
    /**
     * The key reads "onlineMeetingExtraData" while the EventEntity property is
     * onlineMeetingConfExtraData, so the two names do not line up.
     */
    const val ONLINE_MEETING_EXTRA_DATA = "onlineMeetingExtraData"
    const val SYNC_FLAGS = "syncFlags"
    const val BODY_TYPE = "bodyType"
    const val LOCAL_CHANGE_FLAGS = "localChangeFlags"
    const val SNIPPET = "snippet"
    const val CUSTOM_UID = "customUid"
    const val ETAG = "etag"
    /**
     * Ends in "TimeZone" with a capital Z, while the EventEntity property is eventSavedTimezone
     * and EVENT_TIMEZONE uses a lowercase z.
     */
    const val EVENT_SAVED_TIMEZONE = "eventSavedTimeZone"
    const val FLAGS = "flags"
    const val EXTRA_USER_ACTION = "extraUserAction"
    const val EXTEND_JSON_DATA = "extendJsonData"
    /**
     * These ten keys use snake_case with underscores, unlike the camelCase syncData1 to syncData10
     * properties they correspond to.
     */
    const val SYNC_DATA1 = "sync_data1"
    const val SYNC_DATA2 = "sync_data2"
    const val SYNC_DATA3 = "sync_data3"
    const val SYNC_DATA4 = "sync_data4"
    const val SYNC_DATA5 = "sync_data5"
    const val SYNC_DATA6 = "sync_data6"
    const val SYNC_DATA7 = "sync_data7"
    const val SYNC_DATA8 = "sync_data8"
    const val SYNC_DATA9 = "sync_data9"
    const val SYNC_DATA10 = "sync_data10"
}
