/*
 * Compile-time constants shared by the mail, calendar, contacts and tasks code: log switches, sync
 * and security-policy defaults, S/MIME and status codes, option codes for settings screens, swipe,
 * notification and grid action codes, and notification IDs. Most groups are small int codes
 * compared by value, so two codes in one group must not share a number. Several defaults are
 * comma-separated strings of action codes declared in this same class. Some constants alias
 * others, so editing the source constant moves the alias with it. The only logic is the nested
 * KeyStore helper, whose static methods build and strip prefixed key-store names without any
 * shared state.
 */
package com.brivirix.hd3.domain;

import so.rework.app.desktop.BuildConfig;

/**
 * Holds only static members; being final, it cannot be subclassed to re-declare and shadow these
 * constants.
 */
public final class EasConstants {
    /**
     * Fixed at true and not tied to the build type, unlike the LOG switches below, so protocol
     * logging gated only on this flag stays on in release builds.
     */
    public static final boolean ENABLE_PROTOCOL_LOG = true;
    /**
     * Fixed at false whatever the build type, so output gated only on this flag stays off even in
     * debug builds.
     */
    public static final boolean VERBOSE_LOG = false;
    public static final String LOG_TAG = "Exchange";

    /**
     * Log switches, enabled only in debug builds.
     */
    public static final boolean LOGVV = BuildConfig.DEBUG;
    /**
     * LOGVV through LOGP all copy BuildConfig.DEBUG, so all seven switch on or off together; one
     * of them can differ from the rest only by changing its own initializer.
     */
    public static final boolean LOGV = BuildConfig.DEBUG;
    public static final boolean LOGD = BuildConfig.DEBUG;
    public static final boolean LOGI = BuildConfig.DEBUG;
    public static final boolean LOGW = BuildConfig.DEBUG;
    public static final boolean LOGE = BuildConfig.DEBUG;
    public static final boolean LOGP = BuildConfig.DEBUG;

    /**
     * Held as the String "0", not as a number, so tests against it need equals() rather than ==.
     */
    public static final String INITIAL_SYNC_KEY = "0";

    /**
     * The four ADAL_ values describe one OAuth 2.0 authorization request: the authority endpoint,
     * the resource requested, the client id and the redirect URI. The redirect is the out-of-band
     * URN, which takes the place of a web callback address.
     */
    public static final String ADAL_AUTHORITY_URL = "https://login.windows.net/common/oauth2/authorize";
    public static final String ADAL_RESOURCE_ID = "https://outlook.office365.com/";
    public static final String ADAL_CLIENT_ID = "YOUR_ADAL_CLIENT_ID";
    public static final String ADAL_REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";

    /**
     * 200 * 1024 = 204800 bytes, evaluated as an int at compile time.
     */
    public static final int DEFAULT_FETCH_SIZE_OVER_ALLOWED_PLATFORM = 200 * 1024; // 200K.

    /**
     * Minimum Internal Storage to reserve for App Update.
     */
    public static final long MIN_ENOUGH_INTERNAL_STORAGE_SPACE = 500L * 1024L;

    /**
     * Home page
     */
    public static final String HOME_PAGE = "http://www.vendor.example/";

    // The app name.
    public static final String APP_NAME = "Re:Work";

    /**
     * Used to separate an array of categories
     */
    public static final char CATEGORY_SEPERATOR = 0x01;

    /**
     * Categories in one list are joined with CATEGORY_SEPERATOR, the U+0001 control character, so
     * a category name that contains that character would split into two names.
     */
    public static final int MAXIMUM_FILTER_CATEGORIES = 20;

    public static final String IRM_NO_RESTRICTION_TEMPLATE_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Default signature / template
     */
    public static final String DEFAULT_SIGNATURE_UID = "NINE-00000000-0000-0000-0000-000000000000";
    /**
     * Equal to DEFAULT_SIGNATURE_UID, so the UID string alone cannot tell the default signature
     * from the default template; which kind of item is meant must come from context.
     */
    public static final String DEFAULT_TEMPLATE_UID = "NINE-00000000-0000-0000-0000-000000000000";
    /**
     * The value is HTML markup, an anchor with inline style, not plain text; its inner double
     * quotes are escaped only for the Java literal.
     */
    @ReworkSpec("Default 서명 정보")
    public static final String DEFAULT_SIGNATURE = "Sent from <a href=\"http://www.vendor.example/\" style=\"text-decoration:none;color:#009BDF\">RendaVan Enterprise</a>";

    /**
     * When Voice add event, auto send notification.
     */
    public static final String ACTION_VOICE_AUTO_SEND = "com.google.android.voicesearch.action.AUTO_SEND";

    /**
     * When Voice add event, auto send notification.
     */
    public static final String ACTION_AUTO_SEND = "com.google.android.gm.action.AUTO_SEND";

    /**
     * Account 및 Account 와 관련된 Notification 정보를 구성하는 self BId 에 대한 고유값.
     * Self Account 는 self Bid 를 가지고 있어야 한다.
     */
    public static final long DEFAULT_NOTIFICATION_APP_UID = -1;
    /**
     * The negative UIDs -1 to -4 and the positive ones 1 to 14 further down never overlap, and
     * neither group uses 0, so the sign alone tells the two groups apart.
     */
    public static final long DEFAULT_NOTIFICATION_ACCOUNT_UID = -2;
    public static final long DEFAULT_NOTIFICATION_OUTGOING_UID = -3;
    public static final long DEFAULT_NOTIFICATION_DO_NOT_SHOW_UID = -4;

    /**
     * DEFAULT_NOTIFICATION_EMAIL_UID = 1
     * special contacts
     */
    public static final long DEFAULT_NOTIFICATION_EMAIL_UID = 1;
    /**
     * Positive UIDs run without gaps from 1 to 14, so a new one fits at 15 without clashing with
     * either group.
     */
    public static final long DEFAULT_NOTIFICATION_VIP_UID = 2;
    public static final long DEFAULT_NOTIFICATION_CALENDAR_UID = 3;
    public static final long DEFAULT_NOTIFICATION_SHARED_CALENDAR_UID = 4;
    public static final long DEFAULT_NOTIFICATION_TASK_UID = 5;
    public static final long DEFAULT_NOTIFICATION_FLAGGED_EMAIL_UID = 6;
    public static final long DEFAULT_NOTIFICATION_DURING_WORK_HOURS_UID = 7;
    public static final long DEFAULT_NOTIFICATION_EMAIL_VIBRATE_UID = 8;
    public static final long DEFAULT_NOTIFICATION_EMAIL_SILENT_UID = 9;
    public static final long DEFAULT_NOTIFICATION_MEETING_UID = 10;
    public static final long DEFAULT_NOTIFICATION_CALENDAR_VIBRATE_UID = 11;
    public static final long DEFAULT_NOTIFICATION_CALENDAR_SILENT_UID = 12;
    public static final long DEFAULT_NOTIFICATION_TASK_VIBRATE_UID = 13;
    public static final long DEFAULT_NOTIFICATION_TASK_SILENT_UID = 14;

    /**
     * Device id and device type share a 17-character limit, one more than
     * COMMON_MAX_DEVICE_ID_LENGTH.
     */
    public static final int MAX_DEVICE_ID_LENGTH = 17;
    public static final int MAX_DEVICE_TYPE_LENGTH = 17;

    public static final int COMMON_MAX_DEVICE_ID_LENGTH = 16;

    public static final boolean SUPPORT_GZIP_COMPRESSION = true;

    public static final boolean USE_FILE_LOG = false;

    /**
     * This is the name of a system property to look up, not a property value.
     */
    public static final String PRODUCT_BASEBAND_VER = "ro.product.baseband_ver";

    // Sync modes
    public static final int SYNC_MODE_MANUAL = 0;
    /**
     * Sync modes run 0 manual, 1 auto, 2 suspend.
     */
    public static final int SYNC_MODE_AUTO = 1;
    public static final int SYNC_MODE_SUSPEND = 2;

    /**
     * Points at the system notification-sound setting through the settings content provider rather
     * than at a fixed sound file, so it follows whatever sound is chosen there.
     */
    public static final String HEIMDALLR_DEFAULT_RINGTONE_URI = "content://settings/system/notification_sound";

    public static final String SCHEDULE_NEXT_ALARM_METHOD = "schedule_next_alarm";
    /**
     * Prefixed with BuildConfig.PACKAGE_NAME, so each build variant gets its own action string:
     * with a package name p the value is p.ACTION_EVENT_REMINDER. The two actions below are built
     * the same way.
     */
    public static final String ACTION_EVENT_REMINDER =
            BuildConfig.PACKAGE_NAME + ".ACTION_EVENT_REMINDER";
    public static final String ACTION_CHECK_NEXT_ALARM =
            BuildConfig.PACKAGE_NAME + ".ACTION_CHECK_NEXT_ALARM";
    public static final String EVENT_REMINDER_APP_ACTION =
            BuildConfig.PACKAGE_NAME + ".EVENT_REMINDER_APP_ACTION";
    public static final String CALENDAR_SCHEDULE_NEXT_ALARM_METHOD =
            "calendar_schedule_next_alarm";
    public static final String CALENDAR_UPDATE_TIMEZONE_METHOD = "calendar_update_timezone";
    public static final String FORCE_CALENDAR_INSTANCE = "force_calendar_instance";

    public static final String WIDGET_SETTING_CHANGED = "widget_setting_changed";
    public static final String REFRESH_FOLDER_METHOD = "refresh_folders_method";

    /** Minimum Internal Storage to reserve for Update.. */
    public static final long MIN_INTERNAL_STORAGE_SPACE = (5L * 1024 * 1024);

    public static final String QUERY_STATUS_CODE = "QUERY_STATUS_CODE";

    /**
     * Default folder codes run 0 to 4. DEFAULT_FOLDER picks the inbox, 3, and the widget folder
     * codes further down reuse these same numbers.
     */
    public static final int DEFAULT_FOLDER_ALLBOX = 0;
    public static final int DEFAULT_FOLDER_UNREAD = 1;
    public static final int DEFAULT_FOLDER_FLAGGED = 2;
    public static final int DEFAULT_FOLDER_INBOX = 3;
    public static final int DEFAULT_FOLDER_VIP = 4;
    public static final int DEFAULT_FOLDER = DEFAULT_FOLDER_INBOX;

    /**
     * These DEFAULT_POLICY_ values are a separate set from the DEFAULT_ policy values further
     * down: DEFAULT_POLICY_MIN_COMPLEX_CHARACTER is 0, while
     * DEFAULT_MIN_DEVICE_PASSWORD_COMPLEX_CHARACTER is 1.
     */
    public static final int DEFAULT_POLICY_MIN_LENGTH = 4;
    public static final int DEFAULT_POLICY_MAX_FAIL_ATTEMPTS = 10;
    public static final int DEFAULT_POLICY_MIN_COMPLEX_CHARACTER = 0;
    public static final int DEFAULT_POLICY_PASS_EXPIRE_TIME = 0;
    public static final int DEFAULT_POLICY_LOCK_TIME = 300;
    /**
     * The encryption pair and the recovery pair each hold the two states of one switch, 0 for off
     * and 1 for on.
     */
    public static final int DEFAULT_POLICY_ENCRYPTION_N0_USE = 0;
    public static final int DEFAULT_POLICY_ENCRYPTION_USE = 1;
    public static final int DEFAULT_POLICY_PASS_RECOVERY_NO_USE = 0;
    public static final int DEFAULT_POLICY_PASS_RECOVERY_USE = 1;
    public static final int DEFAULT_POLICY_PASS_HISTORY = 0;

    public static final int DEVICE_POLICY_TYPE = 0;
    public static final int APP_POLICY_TYPE = 1;

    /**
     * Each string key's value equals its own name, so referring to the constant turns a
     * misspelling into a compile error, where a misspelt literal would still compile.
     */
    public static final String UPDATE_FROM_ENGINE = "UPDATE_FROM_ENGINE";
    public static final String UPDATE_CONTEXT_MENU = "UPDATE_CONTEXT_MENU";
    public static final String UPDATE_FOLDER_UI = "UPDATE_FOLDER_UI";

    /**
     *
     * ###################
     * Widget Global Options
     * #####################
     */

    /**
     * Widget Folder
     */
    public static final int WIDGET_ALL_FOLDER = DEFAULT_FOLDER_ALLBOX;
    /**
     * Widget folder codes alias the DEFAULT_FOLDER_ values, so renumbering those also renumbers
     * these. WIDGET_OTHER_FOLDER is the literal 5, one past the VIP code 4, and would collide if a
     * default folder code 5 were added.
     */
    public static final int WIDGET_UNREAD_FOLDER = DEFAULT_FOLDER_UNREAD;
    public static final int WIDGET_FLAGGED_FOLDER = DEFAULT_FOLDER_FLAGGED;
    public static final int WIDGET_INBOX_FOLDER = DEFAULT_FOLDER_INBOX;
    public static final int WIDGET_VIP_FOLDER = DEFAULT_FOLDER_VIP;
    public static final int WIDGET_OTHER_FOLDER = 5;

    /**
     * 0 marks that no date filter is set; it sits below the six real filters, 1 to 6.
     */
    public static final int WIDGET_DATE_NOT_SET = 0;

    /**
     * Widget Filter
     */
    public static final int WIDGET_DATE_TODAY = 1;
    /**
     * Each OR_BEFORE code is its base code plus 3: TODAY goes from 1 to 4, THIS_WEEK from 2 to 5
     * and THIS_MONTH from 3 to 6.
     */
    public static final int WIDGET_DATE_THIS_WEEK = 2;
    public static final int WIDGET_DATE_THIS_MONTH = 3;
    public static final int WIDGET_DATE_TODAY_OR_BEFORE = 4;
    public static final int WIDGET_DATE_THIS_WEEK_OR_BEFORE = 5;
    public static final int WIDGET_DATE_THIS_MONTH_OR_BEFORE = 6;

    /**
     * Widget List Item theme.
     */
    public static final int WIDGET_LIST_THEME_NONE = 0;
    public static final int WIDGET_LIST_THEME_SUBJECT_ONLY = 1;

    /**
     * Search extra option constants
     */
    public static final int ALL_FOLDER_TYPE = 0;
    /**
     * Search folder types 0 to 2 are their own numbering, apart from the folder codes above, even
     * where the numbers coincide.
     */
    public static final int FAVORITE_FOLDER_TYPE = 1;
    public static final int HISTORY_FOLDER_TYPE = 2;

    public static final int MIN_ONLINE_SEARCH_LENGTH = 1;

    /**
     * 50 * 1024 * 1024 = 52428800 is computed in int arithmetic before the cast to long. It fits
     * because it is far below Integer.MAX_VALUE, but factors large enough to pass 2147483647 would
     * overflow before the cast could help.
     */
    public static final long MINIMUM_STORAGE_SUPERFLUITY = (long) (50 * 1024 * 1024);

    // 15 minutes, in milliseconds.
    public static final int DISCONNECT_CHECK_UP_MINUTES = 1000 * 60 * 15;

    /**
     * 1 minute alarm delay time.
     */
    public static final long MINIMUM_ALARM_DELAY_TIME = 1000 * 60 * 1;

    //////////////////////////////////
    // First day of week
    //////////////////////////////////
    public static final int FIRST_DAY_OF_WEEK_SATURDAY = -1;
    /**
     * Saturday is -1, Sunday 0 and Monday 1, so the values step by one day on either side of
     * Sunday.
     */
    public static final int FIRST_DAY_OF_WEEK_SUNDAY = 0;
    public static final int FIRST_DAY_OF_WEEK_MONDAY = 1;

    //////////////////////////////////
    // Find Contacts Constants
    //////////////////////////////////
    public static final int FIND_NINE_CONTACT = 2;
    /**
     * The contact sources are powers of two from 2 to 128, bit flags that can be combined with |.
     * For example, FIND_PHONE_CONTACT | FIND_GAL_CONTACT is 4 | 128 = 132, and 132 & 4 is nonzero.
     * Bit value 1 is not used by any source.
     */
    public static final int FIND_PHONE_CONTACT = 4;
    public static final int FIND_SUGGEST_CONTACT = 8;
    public static final int FIND_SERVER_CONTACT = 16;
    public static final int FIND_ORGANIZATION_CHART_CONTACT = 32;
    public static final int FIND_PUBLIC_CONTACTS = 64;
    public static final int FIND_GAL_CONTACT = 128;
    /**
     * The FIND_DIRECTORIES_ values are plain sequential choices 0 to 2, not flags, so they must
     * not be OR-ed with the source flags above.
     */
    public static final int FIND_DIRECTORIES_NONE = 0;
    public static final int FIND_DIRECTORIES_SENDER_ONLY = 1;
    public static final int FIND_DIRECTORIES_ALL_ACCOUNTS = 2;
    /**
     * The UI_FIND_ strings "0" to "3" do not match the int flags: the UI string "1" names the
     * phone source, whose flag is 4.
     */
    public static final String UI_FIND_NINE_CONTACT = "0";
    public static final String UI_FIND_PHONE_CONTACT = "1";
    public static final String UI_FIND_SUGGEST_CONTACT = "2";
    public static final String UI_FIND_SERVER_CONTACT = "3";

    // Frequently contacted Recipients First Name options.
    public static final int FREQ_RECIPIENTS_NAME_DISPLAY_OPTION = 0;
    public static final int FREQ_RECIPIENTS_EMAIL_DISPLAY_OPTION = 1;

    /**
     * Previous DB(Combined DB) size
     */
    public static final int DEFAULT_FIND_STORAGE = -1;

    // Save part body data 5KB
    public static final int LIMITED_EVENT_BODY_SIZE = 5 * 1024;

    // LED color (blue)
    public static final int NINE_NOTIFICATION_LED_COLOR = 0xff0000ff;

    public static final int UNREAD_FOLDER_TYPE_ALLBOX = 0;
    public static final int UNREAD_FOLDER_TYPE_INBOX = 1;
    /**
     * Both defaults here point at existing codes: the unread folder type is ALLBOX, 0, and two
     * lines down the count method is UNREAD, 1.
     */
    public static final int DEFAULT_UNREAD_FOLDER_TYPE = UNREAD_FOLDER_TYPE_ALLBOX;

    public static final int COUNT_METHOD_NEW = 0;
    public static final int COUNT_METHOD_UNREAD = 1;
    public static final int DEFAULT_COUNT_METHOD_UNREAD = COUNT_METHOD_UNREAD;

    public static final int MARK_IMMEDIATELY = 0;
    public static final int MARK_NEVER_AUTOMATICALLY = 1;

    /**
     * LED timing in milliseconds: on for 1000 and off for 5000, a cycle of 6000.
     */
    public static final int DEFAULT_LED_ON_MILLIS = 1 * 1000;
    public static final int DEFAULT_LED_OFF_MILLIS = 5 * 1000;

    public static final int DEFAULT_SWIPE_ACTION_TOGGLE = 0;
    public static final int PRIMARY_SWIPE_ACTION_TOGGLE = 1;
    public static final int SECONDARY_SWIPE_ACTION_TOGGLE = 2;



    /**
     * CONTACT GROUP INFO
     * ########################
     */

    /**
     * Special DisplayName not sync. Group.
     */
    public static final String NO_CONTACTS_GROUP = "__no_contacts_group__";

    // Notes App - Special Group Name
    public static final String NO_NOTES_GROUP = "__no_notes_group__";

    /**
     * Data Migration Status..
     */
    public static final int DATABASE_MIGRATION_NONE = 0;
    public static final int DATABASE_MIGRATION_SUCCESS = 1;

    /**
     * Target app
     */
    public static final int TARGET_APP_UNKNOWN = -1;
    /**
     * TARGET_APP_UNKNOWN sits at -1, so it cannot collide with the real targets 0 and 1.
     */
    public static final int TARGET_APP_TASKS = 0;
    public static final int TARGET_APP_NOTES = 1;

    /**
     * Editor type
     */
    public static final int EDITOR_EDIT_TEXT = 0;
    public static final int EDITOR_RICH_TEXT = 1;
    public static final int EDITOR_ENHANCE_RICH_TEXT = 2;

    public static final int CALENDAR_WIDGET_MAXIMUM_COUNT = 100;

    public static final int MAXIMUM_FORWARD_SIZE = 5;
    public static final int MAXIMUM_REPORT_HACKING_MAIL_SIZE = 3;

    /**
     * Composer separator style
     */
    public static final int COMPOSER_SEPARATOR_1PX = 0;
    public static final int COMPOSER_SEPARATOR_2PX = 1;
    public static final int COMPOSER_SEPARATOR_OUTLOOK_2016_STYLE = 2;
    public static final int COMPOSER_SEPARATOR_OUTLOOK_2010_STYLE = 3;
    public static final int COMPOSER_SEPARATOR_NONE_STYLE = 4;
    /**
     * The default separator aliases the 1px style, 0, out of the five styles 0 to 4.
     */
    public static final int COMPOSER_SEPARATOR_DEFAULT = COMPOSER_SEPARATOR_1PX;

    /**
     * Auto fit options
     */
    public static final int AUTO_FIT_ACTUAL_SIZE = 2;
    /**
     * Auto-fit codes are declared in descending order: AUTO_FIT_AUTO_FIT is 0, ZOOM_TO_FIT 1 and
     * ACTUAL_SIZE 2.
     */
    public static final int AUTO_FIT_ZOOM_TO_FIT = 1;
    public static final int AUTO_FIT_AUTO_FIT = 0;

    public static final int DIALOG_MARGIN_BOTTOM = 120;

    /**
     * Open links options
     */
    public static final int OPEN_LINKS_CHROME_TABS = 0;
    public static final int OPEN_LINKS_EXTERNAL_BROWSER = 1;

    /**
     * Remote image loading options
     */
    public static final int LOAD_REMOTE_IMAGE_DO_NOT_LOAD = 0;
    /**
     * Remote image choices run from 0, never load, to 2, always load; 1 asks first.
     */
    public static final int LOAD_REMOTE_IMAGE_ASK_BEFORE_DISPLAY_REMOTE_IMAGES = 1;
    public static final int LOAD_REMOTE_IMAGE_ALWAYS_DISPLAY_REMOTE_IMAGES = 2;

    // Notification ID ranges
    private static final int NOTIFICATION_ENGINE_FIRST = 0;

    /**
     * The three ranges start 100 apart: engine IDs from 0, calendar from 100 and tasks from 200.
     * NotificationIds adds 1 to the calendar and tasks starts.
     */
    private static final int NOTIFICATION_CALENDAR_FIRST = 100;

    private static final int NOTIFICATION_TASKS_FIRST = 200;

    /**
     * Notification actions
     */
    @Deprecated
    public static final int REPLY_OR_REPLY_ALL_NOTIFICATION_ACTION = 0;
    /**
     * The deprecated action codes overlap the NOTIFICATION_ACTION_ codes but mean different
     * things. Deprecated 0 is reply while new 0 is delete, and deprecated 1 is mark as read while
     * new 1 is reply, so a deprecated value cannot be read as a new code without mapping.
     */
    @Deprecated
    public static final int MARK_AS_READ_NOTIFICATION_ACTION = 1;
    @Deprecated
    public static final int DEFAULT_NOTIFICATION_ACTION = REPLY_OR_REPLY_ALL_NOTIFICATION_ACTION;

    /**
     * ARCHIVE takes -1 and the other notification actions run 0 to 6.
     */
    public static final int NOTIFICATION_ACTION_ARCHIVE = -1;
    public static final int NOTIFICATION_ACTION_DELETE = 0;
    public static final int NOTIFICATION_ACTION_REPLY_OR_REPLY_ALL = 1;
    public static final int NOTIFICATION_ACTION_MARK_AS_READ = 2;
    public static final int NOTIFICATION_ACTION_FOLLOW_UP = 3;
    public static final int NOTIFICATION_ACTION_JUNK = 4;
    public static final int NOTIFICATION_ACTION_FORWARD = 5;
    public static final int NOTIFICATION_ACTION_DIRECT_REPLY_OR_REPLY_ALL = 6;

    /**
     * Comma-separated action codes in the new numbering: "0,1" is NOTIFICATION_ACTION_DELETE
     * followed by NOTIFICATION_ACTION_REPLY_OR_REPLY_ALL.
     */
    public static final String DEFAULT_NOTIFICATION_ACTION_ITEMS = "0,1";

    /**
     * Swipe Actions
     */
    public static final int SWIPE_ACTION_ARCHIVE = 0;
    /**
     * Swipe action codes run without gaps from 0 to 25 across the mail, task and contact entries.
     * The last two drop the ACTION_ infix but continue the same sequence.
     */
    public static final int SWIPE_ACTION_DELETE = 1;
    public static final int SWIPE_ACTION_MOVE = 2;
    public static final int SWIPE_ACTION_MARK_AS_READ_OR_UNREAD = 3;
    public static final int SWIPE_ACTION_FLAG_PLUS = 4;
    /**
     * SWIPE_ACTION_JUNK, 5, differs from NOTIFICATION_ACTION_JUNK, 4, because swipe and
     * notification codes are separate numberings.
     */
    public static final int SWIPE_ACTION_JUNK = 5;
    public static final int SWIPE_ACTION_CATEGORY = 6;
    public static final int SWIPE_ACTION_FLAG_COMPLETE = 7;

    // For Folders <-> Search
    public static final int SWIPE_ACTION_FIND_BY_SENDER = 8;

    // Task Swipe Items
    public static final int SWIPE_ACTION_TODO_DELETE = 9;
    public static final int SWIPE_ACTION_TODO_SCHEDULE = 10;

    public static final int SWIPE_ACTION_TODO_COMPLETED_OR_UNCOMPLETED = 11;
    public static final int SWIPE_ACTION_TODO_PRIORITY = 12;

    public static final int SWIPE_ACTION_FOLLOW_UP_OR_CLEAR = 13;
    public static final int SWIPE_ACTION_QUICK_REPLY = 14;

    // swipe more
    public static final int SWIPE_ACTION_MORE = 15;

    public static final int SWIPE_ACTION_REPLY_OR_REPLY_ALL = 16;
    public static final int SWIPE_ACTION_REPLY_ALL = 17;
    public static final int SWIPE_ACTION_REPLY = 18;
    public static final int SWIPE_ACTION_CREATE_AN_EVENT = 19;
    public static final int SWIPE_ACTION_CREATE_A_TASK = 20;
    public static final int SWIPE_ACTION_FORWARD = 21;
    public static final int SWIPE_ACTION_CALL = 22;
    public static final int SWIPE_ACTION_TEXT = 23;

    public static final int SWIPE_EDIT_DRAFT = 24;
    public static final int SWIPE_WRITE_COMMENT = 25;

    /**
     * Default swipe lists name codes from the SWIPE_ set. Right "3" is mark as read or unread;
     * left "1,2,15" is delete, move, then more.
     */
    public static final String DEFAULT_SWIPE_RIGHT_ACTION_ITEMS = "3";
    public static final String DEFAULT_SWIPE_LEFT_ACTION_ITEMS = "1,2,15";

    /**
     * Contact defaults: right 22 is call and left 23 is text.
     */
    public static final String DEFAULT_CONTACT_SWIPE_RIGHT_ACTION_ITEMS = "22";
    public static final String DEFAULT_CONTACT_SWIPE_LEFT_ACTION_ITEMS = "23";

    /**
     * Task defaults: right 10 is schedule and left 9 is delete.
     */
    public static final String DEFAULT_TODO_SWIPE_RIGHT_ACTION_ITEMS = "10";
    public static final String DEFAULT_TODO_SWIPE_LEFT_ACTION_ITEMS = "9";

    /**
     * available search range
     */
    public static final int SEARCH_RANGE_ALL = 0;
    public static final int SEARCH_RANGE_ONE_WEEK = 1;
    public static final int SEARCH_RANGE_ONE_MONTH = 2;
    public static final int SEARCH_RANGE_ONE_YEAR = 3;
    public static final int SEARCH_RANGE_CUSTOM = 4;
    public static final int DEFAULT_SEARCH_RANGE = SEARCH_RANGE_ALL;

    /**
     * Mailbox search range
     */
    public static final int SEARCH_OPTION_ENTIRE_MAILBOX = 0;
    public static final int SEARCH_OPTION_CURRENT_FOLDER = 1;
    public static final int SEARCH_OPTION_CURRENT_FOLDER_AND_SUBFOLDERS = 2;
    /**
     * The default search scope is the current folder, 1, while the default range above is all, 0.
     */
    public static final int DEFAULT_SEARCH_OPTION = SEARCH_OPTION_CURRENT_FOLDER;

    /**
     * Search Action Option
     */
    public static final int SEARCH_COMBINED_ACTION = 0;
    public static final int SEARCH_LOCAL_ACTION = 1;

    /**
     * Default search action
     */
    public static final int DEFAULT_SEARCH_ACTION_OPTION = SEARCH_COMBINED_ACTION;

    /**
     * Filter tasks
     */
    public static final int FILTER_TASK_ALL = 0;
    /**
     * Task filters run 0 to 3, and the default below is all, 0.
     */
    public static final int FILTER_TASK_ACTIVE = 1;
    public static final int FILTER_TASK_OVERDUE = 2;
    public static final int FILTER_TASK_COMPLETED = 3;

    public static final int DEFAULT_TASK_FILTER_OPTION = FILTER_TASK_ALL;

    /**
     * Smime Settings
     */
    // required signed algorithm
    public static final int REQUIRED_SIGNED_ALGORITHM_N_SHA2 = -1;
    /**
     * Signing codes put SHA-2 at -1, below SHA-1 at 0 and MD5 at 1.
     */
    public static final int REQUIRED_SIGNED_ALGORITHM_N_SHA1 = 0;
    public static final int REQUIRED_SIGNED_ALGORITHM_N_MD5 = 1;

    // required encyption algorithms
    public static final int REQUIRED_ENCRYPTION_ALGORITHM_N_AES256 = -3;
    /**
     * Encryption codes put the AES sizes at -3 to -1 and the older algorithms at 0 to 4.
     */
    public static final int REQUIRED_ENCRYPTION_ALGORITHM_N_AES192 = -2;
    public static final int REQUIRED_ENCRYPTION_ALGORITHM_N_AES128 = -1;
    public static final int REQUIRED_ENCRYPTION_ALGORITHM_N_3DES = 0;
    public static final int REQUIRED_ENCRYPTION_ALGORITHM_N_DES = 1;
    public static final int REQUIRED_ENCRYPTION_ALGORITHM_N_RC2_128 = 2;
    public static final int REQUIRED_ENCRYPTION_ALGORITHM_N_RC2_64 = 3;
    /**
     * RC2 key sizes shrink as the codes rise: 128 at 2, 64 at 3 and 40 at 4.
     */
    public static final int REQUIRED_ENCRYPTION_ALGORITHM_N_RC2_40 = 4;

    // encryption algorithm negotiation
    public static final int ENCRYPTION_ALGORITHM_NEGOTIATION_N_DO_NOT_NEGOTIATE = 0;
    public static final int ENCRYPTION_ALGORITHM_NEGOTIATION_N_STRONG = 1;
    public static final int ENCRYPTION_ALGORITHM_NEGOTIATION_N_ANY = 2;

    // allow bluetooth
    public static final int ALLOW_BLUETOOTH_N_DISABLE = 0;
    public static final int ALLOW_BLUETOOTH_N_ALLOW_HANDS_FREE = 1;
    public static final int ALLOW_BLUETOOTH_N_ALLOW_ALL = 2;

    // Default 값이 Clear 값일 때는 Enforce 를 하지 않는다는 것을 의미한다.
    public static final int DEFAULT_ATTACHMENTS_ENABLED = 1;
    /**
     * In this group, 0 leaves a requirement off and 1 leaves a feature permitted.
     */
    public static final int DEFAULT_REQUIRE_MANUAL_SYNC_WHEN_ROAMING = 0;
    public static final int DEFAULT_MAX_CALENDAR_AGE_FILTER = 0;
    public static final int DEFAULT_MAX_EMAIL_AGE_FILTER = 0;
    public static final int DEFAULT_ALLOW_HTML_EMAIL = 1;
    public static final int DEFAULT_MIN_DEVICE_PASSWORD_COMPLEX_CHARACTER = 1;

    /**
     * Expiration and history default to 0, the same as DEFAULT_POLICY_PASS_EXPIRE_TIME and
     * DEFAULT_POLICY_PASS_HISTORY.
     */
    public static final int DEFAULT_PASSWORD_RECOVERY_ENABLE = 0;
    public static final int DEFAULT_DEVICE_PASSWORD_EXPIRATION = 0;
    public static final int DEFAULT_DEVICE_PASSWORD_HISTORY = 0;
    public static final int DEFAULT_ALLOW_STORAGE_CARD = 1;
    public static final int DEFAULT_ALLOW_CAMERA = 1;
    public static final int DEFAULT_REQUIRE_DEVICE_ENCRYPTION = 0;
    public static final int DEFAULT_REQUIRE_STORAGE_CARD_ENCRYPTION = 0;
    public static final int DEFAULT_ALLOW_UNSIGNED_APPLICATIONS = 1;
    public static final int DEFAULT_ALLOW_UNSIGNED_INSTALLATION_PACKAGES = 1;
    public static final int DEFAULT_ALLOW_WIFI = 1;
    public static final int DEFAULT_ALLOW_TEXT_MESSAGING = 1;
    public static final int DEFAULT_ALLOW_POP_IMAP_EMAIL = 1;
    public static final int DEFAULT_ALLOW_IRDA = 1;
    public static final int DEFAULT_ALLOW_DESKTOP_SYNC = 1;
    public static final int DEFAULT_ALLOW_BROWSER = 1;
    public static final int DEFAULT_ALLOW_CONSUMER_EMAIL = 1;
    public static final int DEFAULT_ALLOW_REMOTE_DESKTOP = 1;
    public static final int DEFAULT_ALLOW_INTERNET_SHARING = 1;
    public static final int DEFAULT_ALLOW_SIMPLE_DEVICE_PASSWORD = 1;
    public static final int DEFAULT_REQUIRE_SIGNED_SMIME_MESSAGE = 0;
    public static final int DEFAULT_REQUIRE_ENCRYPTED_SMIME_MESSAGE = 0;
    /**
     * 0 matches REQUIRED_SIGNED_ALGORITHM_N_SHA1 here and REQUIRED_ENCRYPTION_ALGORITHM_N_3DES on
     * the next line.
     */
    public static final int DEFAULT_REQUIRE_SIGNED_SMIME_ALGORITHM = 0;
    public static final int DEFAULT_REQUIRE_ENCRYPTION_SMIME_ALGORITHM = 0;
    /**
     * 2 is ENCRYPTION_ALGORITHM_NEGOTIATION_N_ANY, the widest of the three negotiation choices.
     */
    public static final int DEFAULT_ALLOW_SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION = 2;
    public static final int DEFAULT_ALLOW_SMIME_SOFT_CERTS = 1;
    public static final int DEFAULT_ALPHANUMERIC_DEVICE_PASSWORD_REQUIRED = 0;
    /**
     * 2 is ALLOW_BLUETOOTH_N_ALLOW_ALL.
     */
    public static final int DEFAULT_ALLOW_BLUETOOTH = 2;
    /**
     * The three size limits default to -1, which lies outside any real byte count.
     */
    public static final int DEFAULT_MAX_ATTACHMENT_SIZE = -1;
    public static final int DEFAULT_MAX_EMAIL_BODY_TRUNCATION_SIZE = -1;
    public static final int DEFAULT_MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE = -1;

    public static final int DEFAULT_EMAIL_TRUNCATION_SIZE = 8;
    public static final int DEFAULT_CALENDAR_INTERVAL = 5;

    /**
     * Message Flag Values
     */
    public static final int SELECT_FOLLOW_UP_OPTION_TODAY = 0;
    /**
     * The SELECT_ follow-up codes and the FOLLOW_UP_OPTION_ codes below share names but not
     * numbers. This weekend is 3 here and 5 there, next week is 4 and 3, and no date is 5 and 4,
     * so values must be mapped between the two sets, not copied.
     */
    public static final int SELECT_FOLLOW_UP_OPTION_TOMORROW = 1;
    public static final int SELECT_FOLLOW_UP_OPTION_THIS_WEEK = 2;
    public static final int SELECT_FOLLOW_UP_OPTION_THIS_WEEKEND = 3;
    public static final int SELECT_FOLLOW_UP_OPTION_NEXT_WEEK = 4;
    public static final int SELECT_FOLLOW_UP_OPTION_NO_DATE = 5;
    public static final int SELECT_FOLLOW_UP_OPTION_PICK_DATE = 6;

    /**
     * Only today 0, tomorrow 1 and this week 2 agree between the two sets, and this set has no
     * pick-date code.
     */
    public static final int FOLLOW_UP_OPTION_TODAY = 0;
    public static final int FOLLOW_UP_OPTION_TOMORROW = 1;
    public static final int FOLLOW_UP_OPTION_THIS_WEEK = 2;
    public static final int FOLLOW_UP_OPTION_NEXT_WEEK = 3;
    public static final int FOLLOW_UP_OPTION_NO_DATE = 4;
    public static final int FOLLOW_UP_OPTION_THIS_WEEKEND = 5;

    /**
     * Flag-to options 0 to 9 follow the alphabetical order of their names, from call to review.
     */
    public static final int FLAG_TO_OPTION_CALL = 0;
    public static final int FLAG_TO_OPTION_DO_NOT_FORWARD = 1;
    public static final int FLAG_TO_OPTION_FOLLOW_UP = 2;
    public static final int FLAG_TO_OPTION_FOR_YOUR_INFORAMTION = 3;
    public static final int FLAG_TO_OPTION_FORWARD = 4;
    public static final int FLAG_TO_OPTION_NO_RESPONSE_NECESSARY = 5;
    public static final int FLAG_TO_OPTION_READ = 6;
    public static final int FLAG_TO_OPTION_REPLY = 7;
    public static final int FLAG_TO_OPTION_REPLY_TO_ALL = 8;
    public static final int FLAG_TO_OPTION_REVIEW = 9;

    /**
     * VerifyMessageResultStatus values
     */
    public static final int VC_STATUS_INVALID_ENTRY = 0;
    /**
     * The VC_ statuses 0 to 17 match the VIC_ statuses below number for number.
     */
    public static final int VC_STATUS_SUCCESS = 1;
    public static final int VC_STATUS_PROTOCOL_ERROR = 2;
    public static final int VC_STATUS_INVALID_SIGNATURE = 3;
    public static final int VC_STATUS_UNTRUSTED_SOURCE = 4;
    public static final int VC_STATUS_IMPROPER_CERTIFICATE_CHAIN = 5;
    public static final int VC_STATUS_INVALID_ID = 6;
    public static final int VC_STATUS_EXPIRED_ID = 7;
    public static final int VC_STATUS_INCONSISTENT_PERIOD = 8;
    public static final int VC_STATUS_IMPROPER_USAGE = 9;
    public static final int VC_STATUS_INCORRECT_INFO = 10;
    public static final int VC_STATUS_NOT_ENOUGH_AUTHORITY = 11;
    public static final int VC_STATUS_UNMATCHED_ID = 12;
    public static final int VC_STATUS_UNTRUSTED_ID = 13;
    public static final int VC_STATUS_NOT_CONTACTED = 14;
    public static final int VC_STATUS_REVOKED_ID = 15;
    public static final int VC_STATUS_NOT_DETERMINED = 16;
    public static final int VC_STATUS_SERVER_ERROR = 17;

    /**
     * Mailbox의 Password 찾기 기능을 사용할 때, 결과값을 제시하기 위한 값
     */
    public static final int PASSWORD_RECOVERY_STATUS_SUCCESS = 1;
    /**
     * Recovery statuses start at 1 for success; 0 is not a defined result.
     */
    public static final int PASSWORD_RECOVERY_STATUS_PROTOCOL_ERROR = 2;
    public static final int PASSWORD_RECOVERY_STATUS_INVALID_ARGUMENTS = 3;
    public static final int PASSWORD_RECOVERY_STATUS_DENIED_BY_POLICY = 4;
    public static final int PASSWORD_RECOVERY_STATUS_NOT_SUPPORTED = 5;
    public static final int PASSWORD_RECOVERY_STATUS_ACCOUNT_NOT_READY = 6;
    public static final int PASSWORD_RECOVERY_STATUS_UNKNOWN_ERROR = 7;

    /**
     * The status of folder operation requests
     */
    public static final int FOLDER_OPS_STATUS_SUCCESS = 1;
    /**
     * Folder operation statuses run 1 to 12 with 1 for success, and 0 is not defined here either.
     */
    public static final int FOLDER_OPS_STATUS_ALREADY_EXISTS = 2;
    public static final int FOLDER_OPS_STATUS_SPECIAL_FOLDER = 3;
    public static final int FOLDER_OPS_STATUS_NOT_EXIST = 4;
    public static final int FOLDER_OPS_STATUS_PARENT_NOT_FOUND = 5;
    public static final int FOLDER_OPS_STATUS_SERVER_ERROR = 6;
    public static final int FOLDER_OPS_STATUS_ACCESS_DENIED = 7;
    public static final int FOLDER_OPS_STATUS_REQUEST_TIMED_OUT = 8;
    public static final int FOLDER_OPS_STATUS_INVALID_SYNC_KEY = 9;
    public static final int FOLDER_OPS_STATUS_MALFORMED_REQUEST = 10;
    public static final int FOLDER_OPS_STATUS_UNKNOWN_ERROR = 11;
    public static final int FOLDER_OPS_STATUS_BACK_END_ERROR = 12;

    /**
     * Certificate verification status values
     */
    public static final int VIC_STATUS_INVALID_ENTRY = 0;
    public static final int VIC_STATUS_SUCCESS = 1;
    public static final int VIC_STATUS_PROTOCOL_ERROR = 2;
    public static final int VIC_STATUS_INVALID_SIGNATURE = 3;
    public static final int VIC_STATUS_UNTRUSTED_SOURCE = 4;
    public static final int VIC_STATUS_IMPROPER_CERTIFICATE_CHAIN = 5;
    public static final int VIC_STATUS_INVALID_ID = 6;
    public static final int VIC_STATUS_EXPIRED_ID = 7;
    public static final int VIC_STATUS_INCONSISTENT_PERIOD = 8;
    public static final int VIC_STATUS_IMPROPER_USAGE = 9;
    public static final int VIC_STATUS_INCORRECT_INFO = 10;
    public static final int VIC_STATUS_NOT_ENOUGH_AUTHORITY = 11;
    public static final int VIC_STATUS_UNMATCHED_ID = 12;
    public static final int VIC_STATUS_UNTRUSTED_ID = 13;
    public static final int VIC_STATUS_NOT_CONTACTED = 14;
    public static final int VIC_STATUS_REVOKED_ID = 15;
    public static final int VIC_STATUS_NOT_DETERMINED = 16;
    public static final int VIC_STATUS_SERVER_ERROR = 17;
    /**
     * This is the only certificate status without a VC_ counterpart.
     */
    public static final int VIC_STATUS_CERTIFICATE_NOT_FOUND = 18;

    /**
     * A SimpleDateFormat-style pattern whose 'Z' is quoted literal text, not a zone designator, so
     * the pattern does not itself convert times to UTC; the formatter's time zone decides that.
     */
    public static String TASKS_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Load states are declared out of numeric order: NONE is 0, LOAD_HTML 1, LOAD_MORE 2 and
     * LOAD_SMIME 3.
     */
    public static final class LoadStatus {
        public static final int NONE = 0;
        public static final int LOAD_MORE = 2;
        public static final int LOAD_HTML = 1;
        public static final int LOAD_SMIME = 3;
    }

    /**
     * Engine IDs chain by +1 from NEW_MAIL, giving 1, 2, 3 and 4, so inserting a new ID in the
     * chain shifts every ID after it. Calendar and tasks alerts come out as 101 and 201 from their
     * range starts.
     */
    public static final class NotificationIds {
        public static final int NEW_MAIL = 1;

        public static final int STORAGE_LOW = NEW_MAIL + 1;

        // Engine Alert notification. (ex. full provisioning ...)
        public static final int ENGINE_ALERT = STORAGE_LOW + 1;

        // PHONE / GAT LOCK / Suspend account alarm.. etc..
        public static final int PROVISION_LOCK = ENGINE_ALERT + 1;

        public static final int CALENDAR_ALERT = NOTIFICATION_CALENDAR_FIRST + 1;

        public static final int TASKS_ALERT = NOTIFICATION_TASKS_FIRST + 1;
    }

    /**
     * Attendee types run 1 to 3; 0 is not a type.
     */
    public static final class AttendeeType {
        public static int TYPE_REQUIRED = 1;
        public static int TYPE_OPTIONAL = 2;
        public static int TYPE_RESOURCE = 3;
    }

    /**
     * Status 1 has no name here; the defined values are 0, 2, 3, 4 and 5.
     */
    public static final class AttendeeStatus {
        public static int UNKNOWN = 0;

        public static int TENTATIVE = 2;

        public static int ACCEPT = 3;

        public static int DECLINE = 4;

        public static int NOT_RESPONDED = 5;
    }

    /**
     * Every value except 0 is odd, and each bit has one meaning: 1 marks a meeting, 2 not the
     * organizer, 4 canceled and 8 the same-as forms. For example, 13 = 1 + 4 + 8 is the same-as,
     * organizer, canceled case, and value & 4 is nonzero for each canceled status.
     */
    public static final class MeetingStatus {
        public static final int APPOINTMENT_NO_ATTENDEES = 0;
        public static final int MEETING_ORGANIZER = 1;
        public static final int MEETING_NOT_ORGANIZER = 3;
        public static final int MEETING_ORGANIZER_CANCELED = 5;
        public static final int MEETING_NOT_ORGANIZER_CANCELED = 7;
        public static final int SAME_AS_MEETING_ORGANIZER = 9;
        public static final int SAME_AS_MEETING_NOT_ORGANIZER = 11;
        public static final int SAME_AS_MEETING_ORGANIZER_CANCELED = 13;
        public static final int SAME_AS_MEETING_NOT_ORGANIZER_CANCELED = 15;
    }

    /**
     * The alias prefix marks the aliases that isNineCert accepts. The other three prefixes start
     * the keys for an alias's password, PEM and certificate, which all share the alias's
     * unprefixed suffix.
     */
    public static final class KeyStore {
        public static final String NINE_ALIAS_KEY = "__key_alias__";
        public static final String NINE_PWD_KEY = "__key_pwd__";
        public static final String NINE_PEM_KEY = "__key_pem__";
        public static final String NINE_CERT_KEY = "__key_cert__";

        /**
         * "__key_alias__" has 13 characters, so NINE_ALIAS_LEN is 13 and get strips exactly that
         * many.
         */
        public static final int NINE_ALIAS_LEN = NINE_ALIAS_KEY.length();

        /**
         * True only for a non-null alias that begins with the alias prefix; null gives false
         * rather than an exception.
         */
        public static boolean isNineCert(String alias) {
            // A null alias returns false before startsWith runs, because && stops at the failed
            // null test.
            if (! (alias != null && alias.startsWith(KeyStore.NINE_ALIAS_KEY))) {
                return false;
            }

            return true;
        }

        /**
         * Strips the first 13 characters when the alias is longer than that, while an alias of 13
         * or fewer characters, including the bare prefix, comes back unchanged. It does not check
         * the prefix, so an unprefixed name longer than 13 characters also loses its first 13. A
         * null alias throws NullPointerException.
         */
        public static String get(String alias) {
            return alias.length() <= NINE_ALIAS_LEN ? alias : alias.substring(NINE_ALIAS_LEN);
        }

        /**
         * With makeAlias("abc") giving "__key_alias__abc", this returns "__key_pwd__abc". Passing
         * the bare "abc" also gives "__key_pwd__abc", since get leaves a 3-character name alone.
         */
        public static String makePwdKey(String alias) {
            return KeyStore.NINE_PWD_KEY + get(alias);
        }

        /**
         * The PEM and certificate keys below follow the same rule as the password key, so all
         * three keys for one alias end in the same suffix.
         */
        public static String makePemKey(String alias) {
            return KeyStore.NINE_PEM_KEY + get(alias);
        }

        public static String makeCertKey(String alias) {
            return KeyStore.NINE_CERT_KEY + get(alias);
        }

        /**
         * Builds a key store alias.
         */
        public static String makeAlias(String alias) {
            // Adds the prefix without checking whether one is already there, so calling it twice
            // gives a doubly prefixed alias from which get removes only one prefix.
            return KeyStore.NINE_ALIAS_KEY + alias;
        }
    }

    /**
     * Used to sync specified folder.
     */
    public static final String FORCE_RESYNC = "force_resync";

    public static final String LICENSE_KEY = "license-key";

    public static final String DEFAULT_CONTACTS_GROUP = "Exchange Contacts";

    public static final int MAX_PING_FAILURES = 3;

    /*
     * Bit encoded reconcile flags (for calendars and contacts)
     */
    public static final int RECONCILE_CALENDAR = 1;
    /**
     * Each reconcile flag is its own bit: 1, 2, 4, 8, 16 and 32. Turning calendar reconcile off
     * gives 1 + 8 = 9 and turning contacts off gives 2 + 4 = 6, and a combined value can be tested
     * with &.
     */
    public static final int RECONCILE_CONTACTS = 2;
    public static final int RECONCILE_CONTACTS_OFF =
            4; // To turn off reconcile, you add the value OFF to whichever one you want to turn off
    /**
     * The OFF bits reverse the order of the on flags: contacts off is 4 and calendar off is 8.
     */
    public static final int RECONCILE_CALENDAR_OFF = 8;
    /**
     * The UNKNOWN bits, 16 and 32, follow the same contacts-then-calendar order as the OFF bits.
     */
    public static final int RECONCILE_CONTACTS_UNKNOWN = 16;
    public static final int RECONCILE_CALENDAR_UNKNOWN = 32;

    /**
     * Grid actions 0 to 7 are contiguous, and FOLDERS is set apart at 99.
     */
    public static final int GRID_ACTION_ALL_MAIL = 0;
    public static final int GRID_ACTION_UNREAD = 1;
    public static final int GRID_ACTION_FLAGGED = 2;
    public static final int GRID_ACTION_INBOX = 3;
    public static final int GRID_ACTION_SENT = 4;
    public static final int GRID_ACTION_DRAFTS = 5;
    public static final int GRID_ACTION_OUTBOX = 6;
    public static final int GRID_ACTION_TRASH = 7;
    public static final int GRID_ACTION_FOLDERS = 99;

    /**
     * Lists codes 0 to 7 in order, every grid action except FOLDERS.
     */
    public static final String DEFAULT_GRID_ACTION_ITEMS = "0,1,2,3,4,5,6,7";
}
