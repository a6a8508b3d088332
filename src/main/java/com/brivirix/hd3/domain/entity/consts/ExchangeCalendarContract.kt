/*
 * Collects the column names, coded values and capability bits that the app uses to read and write
 * calendar data. Most groups are interfaces whose companion objects hold the constants, alongside
 * the objects Events and Instances. The capability constants are single bits combined into one Int
 * per calendar. The functions at the end test that Int, most by masking with and and comparing to
 * zero, and several rule out Gmail calendars first through isGmailCalendar. Companion constants of
 * an interface are not inherited, so implementing types cannot reach them through their own names
 * and redeclare the ones they need.
 */
package com.brivirix.hd3.domain.entity.consts

object ExchangeCalendarContract {
    private const val TAG = "Calendar"

    /**
     * Each constant is a distinct single bit from 0x0001 to 0x0080, so a calendar's capabilities
     * combine into one Int by or-ing. For example, ATTACHMENT or GMAIL_CALENDAR gives 0x0011, and
     * the functions below pull single bits back out with and.
     */
    interface CalendarCapabilities {
        companion object {
            const val ATTACHMENT = 0x0001
            const val FREE_BUSY_STATUS = 0x0002
            const val RESPONSE_IN_EXCEPTION = 0x0004
            const val MEETING_FORWARD_IN_EXCEPTION = 0x0008

            // Gmail calendar. Does not support category.
            const val GMAIL_CALENDAR = 0x0010
            /**
             * Read directly by isSupportResponseInException and isSupportHtmlNote;
             * isCalendarsOnDevice does not look at this bit.
             */
            const val CALENDARS_ON_DEVICE = 0x0020

            const val EDIT_HTML_SUPPORT = 0x0040

            const val TEAMS_SUPPORT = 0x0080
        }
    }

    /**
     * Authority of the platform calendar content provider.
     */
    const val NATIVE_AUTHORITY = "com.android.calendar";

    /**
     * Query parameter name that the platform calendar provider checks to treat a call as coming
     * from a sync adapter.
     */
    const val CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

    const val ACCOUNT_TYPE_LOCAL = "LOCAL";

    interface CalendarSyncColumns {
        companion object {
            const val MAILBOX_KEY = "mailboxKey"
            const val ACCOUNT_KEY = "accountKey"
            const val CAPABILITIES = "capabilities"
            const val SHARE_FLAGS = "shareFlags"
            const val SHARER_NAME = "sharerName"
            const val SHARER_EMAIL_ADDRESS = "sharerEmailAddress"
            const val EXTRA_FLAGS = "extraFlags"

            const val ACCOUNT_NAME = "account_name"
        }
    }

    /**
     * Exchange Specific column
     */
    interface SyncColumns : CalendarSyncColumns {
        /**
         * Redeclares ACCOUNT_NAME with the same value because constants in the CalendarSyncColumns
         * companion are not inherited, so SyncColumns.ACCOUNT_NAME would not resolve otherwise.
         */
        companion object {
            const val ACCOUNT_NAME = "account_name"
            const val ACCOUNT_TYPE = "account_type"
            const val _SYNC_ID = "_sync_id"
            const val DIRTY = "dirty"
            const val RECONCILE_DIRTY = "reconcileDirty"
            const val RECONCILE_ID = "reconcileId"
            const val MUTATORS = "mutators"
            const val DELETED = "deleted"

            const val CAN_PARTIALLY_UPDATE = "canPartiallyUpdate"
        }
    }

    interface CalendarColumns {
        companion object {
            const val CALENDAR_COLOR = "calendar_color"
            const val CALENDAR_COLOR_KEY = "calendar_color_index"
            const val CALENDAR_DISPLAY_NAME = "calendar_displayName"
            const val CALENDAR_ACCESS_LEVEL = "calendar_access_level"
            const val VISIBLE = "visible"
            const val CALENDAR_TIME_ZONE = "calendar_timezone"
            const val SYNC_EVENTS = "sync_events"
            const val OWNER_ACCOUNT = "ownerAccount"
            const val CAN_ORGANIZER_RESPOND = "canOrganizerRespond"
            const val CAN_MODIFY_TIME_ZONE = "canModifyTimeZone"

            const val MAX_REMINDERS = "maxReminders"
            /**
             * The ALLOWED_ columns hold comma-separated lists of integer codes, in the form of the
             * string constants further down.
             */
            const val ALLOWED_REMINDERS = "allowedReminders"
            const val ALLOWED_AVAILABILITY = "allowedAvailability"
            const val ALLOWED_ATTENDEE_TYPES = "allowedAttendeeTypes"

            //ALLOWED ATTENDEE TYPE
            const val NO_ALLOWED_ATTENDEE_TYPES = ""

            //ALLOWED_REMINDER_TYPES
            const val ALLOWED_GOOGLE_REMINDER_TYPES = "0,1,2"
            /**
             * Lists reminder methods by their RemindersColumns codes: 0,1 is METHOD_DEFAULT and
             * METHOD_ALERT, while the Google list above also allows 2, METHOD_EMAIL.
             */
            const val ALLOWED_REMINDER_TYPES = "0,1"

            //ALLOWED_AVAILABILITIES
            const val ALLOWED_AVAILABILITIES_V16 = "0,1,2,3,4"
            /**
             * Covers EventsColumns AVAILABILITY_BUSY through AVAILABILITY_OUT_OF_OFFICE; the V16
             * list above adds 4, AVAILABILITY_WORKING_ELSE_WHERE.
             */
            const val ALLOWED_AVAILABILITIES = "0,1,2,3"
            const val IS_PRIMARY = "isPrimary"
        }
    }

    interface AttendeesColumns {
        companion object {
            const val EVENT_ID = "event_id"
            const val ATTENDEE_NAME = "attendeeName"
            const val ATTENDEE_EMAIL = "attendeeEmail"
            const val ATTENDEE_RELATIONSHIP = "attendeeRelationship"
            /**
             * Relationship codes 0 to 4 belong in ATTENDEE_RELATIONSHIP; likewise TYPE_ codes go
             * in ATTENDEE_TYPE and ATTENDEE_STATUS_ codes in ATTENDEE_STATUS, each column name
             * followed by its own values.
             */
            const val RELATIONSHIP_NONE = 0
            const val RELATIONSHIP_ATTENDEE = 1
            const val RELATIONSHIP_ORGANIZER = 2
            const val RELATIONSHIP_PERFORMER = 3
            const val RELATIONSHIP_SPEAKER = 4
            const val ATTENDEE_TYPE = "attendeeType"
            const val TYPE_NONE = 0
            const val TYPE_REQUIRED = 1
            const val TYPE_OPTIONAL = 2
            const val TYPE_RESOURCE = 3
            const val ATTENDEE_STATUS = "attendeeStatus"
            const val ATTENDEE_STATUS_NONE = 0
            const val ATTENDEE_STATUS_ACCEPTED = 1
            const val ATTENDEE_STATUS_DECLINED = 2
            const val ATTENDEE_STATUS_INVITED = 3
            const val ATTENDEE_STATUS_TENTATIVE = 4
            const val ATTENDEE_IDENTITY = "attendeeIdentity"
            const val ATTENDEE_ID_NAMESPACE = "attendeeIdNamespace"
        }
    }

    interface EventsColumns {
        companion object {
            /**
             * Status, access and sensitivity are separate numbering schemes that all start at 0
             * and differ in order, so a bare number needs its column: confidential is 1 as an
             * access value but 3 as a sensitivity value.
             */
            const val STATUS_TENTATIVE = 0
            const val STATUS_CONFIRMED = 1
            const val STATUS_CANCELED = 2
            const val ACCESS_DEFAULT = 0
            const val ACCESS_CONFIDENTIAL = 1
            const val ACCESS_PRIVATE = 2
            const val ACCESS_PUBLIC = 3
            const val SENSITIVITY_NORMAL = 0
            const val SENSITIVITY_PERSONAL = 1
            const val SENSITIVITY_PRIVATE = 2
            const val SENSITIVITY_CONFIDENTIAL = 3
            const val AVAILABILITY = "availability"
            const val AVAILABILITY_BUSY = 0
            const val AVAILABILITY_FREE = 1
            const val AVAILABILITY_TENTATIVE = 2
            const val AVAILABILITY_OUT_OF_OFFICE = 3
            const val AVAILABILITY_WORKING_ELSE_WHERE = 4
            const val CAN_INVITE_OTHERS = "canInviteOthers"
            /**
             * FLAGS_ values are the bits 1 and 2, so both set together gives 3.
             */
            const val FLAGS_ATTENDEE_EMPTY = 1
            const val FLAGS_FAKE_EVENT = 2 // Event is faked.
        }
    }

    /**
     * Repeats the two FLAGS_ constants with the same values because constants in the EventsColumns
     * companion cannot be reached as Events.FLAGS_ATTENDEE_EMPTY.
     */
    object Events : EventsColumns {
        const val FLAGS_ATTENDEE_EMPTY = 1
        const val FLAGS_FAKE_EVENT = 2

        /**
         * Declaration order fixes the ordinals, Unknwon 0 and DontSendMail 1, which of depends on;
         * reordering the entries changes how stored numbers map back.
         */
        enum class ExtraAction {
            Unknwon,
            DontSendMail;

            companion object {
                // Maps an ordinal back to its action, falling back to Unknwon.
                @JvmStatic
                fun of(ordinal: Int): ExtraAction {
                    // Linear scan over the two entries: of(1) returns DontSendMail, of(0) returns
                    // Unknwon by matching, and of(-1) or of(7) return Unknwon through the
                    // fallback.
                    for (item in entries.toTypedArray()) {
                        if (item.ordinal == ordinal) {
                            return item
                        }
                    }

                    return Unknwon
                }
            }
        }
    }

    /**
     * Implementing EventsColumns and CalendarColumns gives no access to their companion constants,
     * so only the names declared here are reachable as Instances.X.
     */
    object Instances : EventsColumns, CalendarColumns {
        private const val DEFAULT_SORT_ORDER = "begin ASC"

        const val BEGIN = "begin"
        const val END = "end"
        const val EVENT_ID = "event_id"
        /**
         * START_DAY and END_DAY use the same column names as EventDaysColumns STARTDAY and ENDDAY.
         */
        const val START_DAY = "startDay"
        const val END_DAY = "endDay"
        const val START_MINUTE = "startMinute"
        const val END_MINUTE = "endMinute"
    }

    interface CalendarCacheColumns {
        companion object {
            const val KEY = "key"
            const val VALUE = "value"
        }
    }

    interface CalendarMetaDataColumns {
        companion object {
            const val LOCAL_TIMEZONE = "localTimezone"
            const val MIN_INSTANCE = "minInstance"
            const val MAX_INSTANCE = "maxInstance"
            const val MIN_EVENTDAYS = "minEventDays"
            const val MAX_EVENTDAYS = "maxEventDays"
        }
    }

    interface EventDaysColumns {
        companion object {
            const val STARTDAY = "startDay"
            const val ENDDAY = "endDay"
        }
    }

    interface RemindersColumns {
        companion object {
            const val EVENT_ID = "event_id"
            const val MINUTES = "minutes"
            const val MINUTES_DEFAULT = -1
            const val METHOD = "method"
            /**
             * The METHOD_ codes 0 to 4 are the numbers that the ALLOWED_REMINDER_TYPES lists in
             * CalendarColumns refer to.
             */
            const val METHOD_DEFAULT = 0
            const val METHOD_ALERT = 1
            const val METHOD_EMAIL = 2
            const val METHOD_SMS = 3
            const val METHOD_ALARM = 4
        }
    }

    interface CalendarAlertsColumns {
        companion object {
            const val EVENT_ID = "event_id"
            const val BEGIN = "begin"
            const val END = "end"
            const val ALARM_TIME = "alarmTime"
            const val CREATION_TIME = "creationTime"
            const val RECEIVED_TIME = "receivedTime"
            const val NOTIFY_TIME = "notifyTime"
            const val STATE = "state"
            /**
             * Alert states are Long rather than Int, so comparisons against them use Long values.
             */
            const val STATE_SCHEDULED = 0L
            const val STATE_FIRED = 1L
            const val STATE_DISMISSED = 2L
            const val STATE_SNOOZE = 3L
            const val MINUTES = "minutes"
            /**
             * Orders alerts by begin time and breaks ties by title, both ascending.
             */
            const val DEFAULT_SORT_ORDER = "begin ASC,title ASC"
        }
    }

    interface ColorsColumns {
        companion object {
            const val COLOR_TYPE = "color_type"
            /**
             * TYPE_ values are stored in COLOR_TYPE and are separate from the COLOR_KEY and COLOR
             * columns.
             */
            const val TYPE_CALENDAR = 0
            const val TYPE_EVENT = 1
            const val COLOR_KEY = "color_index"
            const val COLOR = "color"
        }
    }

    interface ExtendedPropertiesColumns {
        companion object {
            const val EVENT_ID = "event_id"
            const val NAME = "name"
            const val VALUE = "value"
        }
    }

    interface ExtendedPropertiesKey {
        companion object {
            /**
             * Keys mix camelCase and snake_case, so each must be written exactly as declared to
             * match stored names.
             */
            const val KEY_USER_ATTENDEE_STATUS = "userAttendeeStatus"
            const val KEY_ATTENDEES = "attendees"
            const val KEY_DTSTAMP = "dtstamp"
            const val KEY_MEETING_STATUS = "meeting_status"
            const val KEY_LEGACY_CATEGORIES = "categories"
            const val KEY_ATTENDEES_REDACTED = "attendeesRedacted"
            const val KEY_ORIGINAL_START_TIME = "originalStartTime"
            const val KEY_ORIGINAL_END_TIME = "originalEndTime"
            const val KEY_ORIGINAL_TIME_ZONE = "originalTimeZone"
            const val KEY_UPSYNC_PROHIBITED = "upsyncProhibited"
            const val KEY_RESPONSE_DESCRIPTION = "response_description"
            const val KEY_DONT_SEND_MAIL = "do_not_send_mail"
            const val KEY_PROPOSED_START_TIME = "proposed_start_time"
            const val KEY_PROPOSED_END_TIME = "proposed_end_time"
            const val KEY_ATTACHMENT_FILE_REFERENCE = "attachmentFileReference"
        }
    }

    interface EventsRawTimesColumns {
        companion object {
            const val EVENT_ID = "event_id"
            const val DTSTART_2445 = "dtstart2445"
            const val DTEND_2445 = "dtend2445"
            const val ORIGINAL_INSTANCE_TIME_2445 = "originalInstanceTime2445"
            const val LAST_DATE_2445 = "lastDate2445"
        }
    }

    /**
     * EXTRA_ACCOUNT_KEY and EXTRA_MAILBOX_KEY carry the same strings as CalendarSyncColumns
     * ACCOUNT_KEY and MAILBOX_KEY.
     */
    const val EXTRA_EVENT_CONVERSATION_URI = "conversationId"
    const val EXTRA_EVENT_FOLDER_ID = "folderId"
    const val EXTRA_EVENT_DISPLAY_TYPE = "displayType"
    const val EXTRA_ACCOUNT_KEY = "accountKey"
    const val EXTRA_MAILBOX_KEY = "mailboxKey"
    const val EXTRA_EVENT_TITLE = "title"
    const val EXTRA_EVENT_COLOR = "color"
    const val EXTRA_EVENT_ALL_DAY = "allDay"
    const val EXTRA_EVENT_END_TIME = "endTime"
    const val EXTRA_EVENT_BEGIN_TIME = "beginTime"
    const val EXTRA_CUSTOM_APP_URI = "customAppUri"

    /**
     * The Gmail check comes first and overrides the response bit: 0x0014 has RESPONSE_IN_EXCEPTION
     * set but returns false, while 0x0004 returns true.
     */
    fun isSupportResponseRequested(capabilities: Int): Boolean {
        // Response requested is disabled for google calendar.
        if (isGmailCalendar(capabilities)) {
            return false
        }

        // The infix and binds tighter than !=, so this reads as (capabilities and
        // RESPONSE_IN_EXCEPTION) != 0; the same holds for every bit test below.
        if (capabilities and CalendarCapabilities.RESPONSE_IN_EXCEPTION != 0) {
            return true
        }

        return false
    }

    /**
     * Returns true for any value containing the bit, whatever the other bits are; for example,
     * 0x0041 gives true.
     */
    fun isSupportAttachment(capabilities: Int): Boolean {
        return if (capabilities and CalendarCapabilities.ATTACHMENT != 0) {
            true
        } else false
    }

    /**
     * Either bit is enough: 0x0020 returns true through CALENDARS_ON_DEVICE, 0x0004 through
     * RESPONSE_IN_EXCEPTION, and 0x0010 returns false. There is no Gmail exclusion here, unlike in
     * isSupportResponseRequested.
     */
    fun isSupportResponseInException(capabilities: Int): Boolean {
        if (capabilities and CalendarCapabilities.CALENDARS_ON_DEVICE != 0) {
            return true
        }
        return if (capabilities and CalendarCapabilities.RESPONSE_IN_EXCEPTION != 0) {
            true
        } else false
    }

    fun isSupportMeetingForwardInException(capabilities: Int): Boolean {
        return if (capabilities and CalendarCapabilities.MEETING_FORWARD_IN_EXCEPTION != 0) {
            true
        } else false
    }

    fun isSupportFreeBusy(capabilities: Int): Boolean {
        return if (capabilities and CalendarCapabilities.FREE_BUSY_STATUS != 0) {
            true
        } else false
    }

    /**
     * Since isCalendarsOnDevice returns false for every input, the result is the opposite of
     * isGmailCalendar: 0x0010 gives false, 0 gives true.
     */
    fun isSupportCanceledEventComment(capabilities: Int): Boolean {
        if (isGmailCalendar(capabilities)) {
            return false
        }

        // Note: Device calendar is not support cancel with comment.
        return if (isCalendarsOnDevice(capabilities)) {
            false
        } else {
            true
        }
    }

    /**
     * True exactly when the GMAIL_CALENDAR bit is set, the reverse of what the canceled-comment
     * and category checks allow.
     */
    fun isSupportOnlineMeeting(capabilities: Int): Boolean {
        return isGmailCalendar(capabilities)
    }


    fun isGmailCalendar(capabilities: Int): Boolean {
        return if (capabilities and CalendarCapabilities.GMAIL_CALENDAR != 0) {
            true
        } else false
    }

    /**
     * Returns false for any input, including values with the CALENDARS_ON_DEVICE bit set;
     * isSupportCanceledEventComment and isSupportCategory rely on this result.
     */
    fun isCalendarsOnDevice(capabilities: Int): Boolean {
        return false
    }

    /**
     * Like isSupportCanceledEventComment, this reduces to not being a Gmail calendar, which agrees
     * with the note on GMAIL_CALENDAR.
     */
    fun isSupportCategory(calendarCapabilities: Int): Boolean {
        if (isGmailCalendar(calendarCapabilities)) {
            return false
        }

        return if (isCalendarsOnDevice(calendarCapabilities)) {
            false
        } else true
    }

    /**
     * The on-device bit wins over the HTML bit: 0x0040 returns true, 0x0060 returns false.
     */
    fun isSupportHtmlNote(capabilities: Int, extraFlag: Int): Boolean {
        if (capabilities and CalendarCapabilities.CALENDARS_ON_DEVICE != 0) {
            return false
        }

        return capabilities and CalendarCapabilities.EDIT_HTML_SUPPORT != 0
    }

    /**
     * Checks only TEAMS_SUPPORT, so a Gmail calendar carrying that bit, 0x0090, still returns
     * true.
     */
    fun isSupportTeams(capabilities: Int): Boolean {
        return if (capabilities and CalendarCapabilities.TEAMS_SUPPORT != 0) {
            true
        } else false
    }
}
