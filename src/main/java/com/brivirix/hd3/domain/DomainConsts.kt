package com.brivirix.hd3.domain

/**
 * Set only through init(). Reading it before init() has run throws
 * UninitializedPropertyAccessException.
 */
lateinit var PACKAGE_NAME: String

/**
 * Being const, these flags are compile-time constants, so checks on them are fixed at build time
 * rather than at runtime.
 */
const val LOGD = false
const val LOGVV = false
const val LOGP = false
const val LOGI = false
const val LOGW = false
const val LOGE = false
const val LOGV = false
const val SUPPORT_PROTOCOL_DEBUG_LOG = false
const val APP_VERSION = "1.0.0"
const val DEFAULT_DEVICE_ID = "000000000000000"

/**
 * Must run before either getter. It derives the provider name from the package name, e.g.
 * "com.example" gives "com.example.provider". Calling it again overwrites both values.
 */
fun init(packageName: String) {
    PACKAGE_NAME = packageName
    DEFAULT_PROVIDER = PACKAGE_NAME + ".provider"
}

fun getPackageName(): String = PACKAGE_NAME

/**
 * The same value, in the property form Kotlin callers read.
 */
val packageName: String
    @JvmName("packageNameValue")
    get() = PACKAGE_NAME

/**
 * Assigned only by init(). Like PACKAGE_NAME, it throws if read before init() runs.
 */
lateinit var DEFAULT_PROVIDER: String

fun getDefaultProvider() = DEFAULT_PROVIDER

/**
 * The same value, in the property form Kotlin callers read.
 */
val defaultProvider: String
    @JvmName("defaultProviderValue")
    get() = DEFAULT_PROVIDER

/**
 * Support Sentbox sync togeter with Inbox.
 */
const val SUPPORT_SENTBOX_SYNC_TOGETHER_WITH_INBOX = true

/**
 * Don't sync Suggested Contacts on the Sprint model.
 *
 */
const val DONT_SYNC_SUGGESTED_CONTACTS_SPRINT_MODEL = false

/**
 * The name of the contact group to prevent synchronization.
 *
 */
const val SUGGESTED_CONTACTS_DISPLAY_NAME = "Suggested Contacts"

/**
 * Sets the minimum heartbeat for the ActiveSync protocol to three minutes.
 *
 */
const val SHORT_HEARTBEAT_MINIMUM_SEC = 180

/**
 * Messages Limit Chat Message Size
 *
 */
const val LIMIT_CHAT_MESSAGE_SIZE = 30

/**
 * Enable sync mime for O365 outlook.
 *
 */
const val ENABLE_SYNC_MIME_FOR_O365_OUTLOOK = false

/**
 * Enable download body part.
 *
 */
const val ENABLE_SYNC_BODY_PART = false

/**
 * Limit search top item size.
 *
 */
const val SEARCH_TOP_ITEM_SIZE = 2

/**
 * MaxTryPingPerMinute.
 *
 */
const val TRY_PING_PER_MINUTE = 12

/**
 * Sync interval minutes for suspended folders.
 *
 */
const val SUSPENDED_FOLDER_SYNC_INTERVAL_MINUTES = 15

/**
 * The maximum deferral time unit of milliseconds. 86,400,000 is 24 hours.
 *
 */
const val MAX_DELAY_SEND_TIME = 86_400_000L

/**
 * Default description of the follow-up flag.
 *
 */
const val FLAG_TO_DEFAULT_DESCRIPTION = "Follow up"

/**
 * Exchange activeSync : draft sync using mime source.
 *
 */
const val DRAFT_MIME_SYNC = true

/**
 * Support syncing the SMS folder.
 *
 */
const val SUPPORT_SYNC_SMS = false

/**
 * Colors are kept as "#RRGGBB" hex strings, not as parsed ints.
 */
const val LABEL_DEFAULT_BACKGROUND_COLOR = "#DDDDDD"

const val LABEL_DEFAULT_TEXT_COLOR = "#666666"

/**
 * Default Rubus package name.
 *
 */
const val DEFAULT_RUBUS_PACKAGE_NAME = "com.appurity.rubus.app"

const val MAX_PUBLIC_CONTACT_ITEM_COUNT = 100

const val PHOTO_SIZE_LIMIT = 0x00009000

const val PHOTO_MIN_SIZE = 320

/**
 * 1920 seconds is 32 minutes.
 */
const val MAXIMUM_SEND_MAIL_TIMEOUT_SEC = 1920

const val USE_OLD_URI_FORMAT = false

const val MAIL_SEARCH_FOLDER_ID = "__search_mailbox__"

const val SDCARD_DIR_PREFIX = "mailbox"

const val PREFIX_TEMP_FILE = "temp_"

const val VENDOR_NAME = "9Folders"
const val DEVICE_TYPE = "Desktop"
const val ENGINE_VERSION = "1.0"

const val CALENDAR_SEARCH_FOLDER_ID = "__online_search_calendar_mailbox__"

// The task will be stopped after 8 tries.
const val DEFAULT_MAX_TRY_COUNT = 8

// Sync fail(network) : The task will be stopped after 8 tries.
const val MAX_SYNC_TRY_COUNT = 8

/**
 * Fetch fail: The task will be stopped about 1 tries by now.
 */
const val MAX_FETCH_TRY_COUNT = 1

// Rubus Fetch fail: 5 try by now.
const val MAX_FETCH_RUBUS_TRY_COUNT = 5

// Send fetch fail : 10 try before stop.
const val MAX_SEND_FETCH_TRY_COUNT = 10

// Pim move try 10.
const val MAX_PIM_MOVE_TRY_COUNT = 10

const val MAX_UPSYNC_EMAIL_TRY_COUNT = 100

// ------------------- IMAP

// 5 try to send mail.
const val MAX_SEND_MAIL_TRY_COUNT = 5

// 3 move mail tires.
const val MAX_MOVE_MAIL_TRY_COUNT = 3

const val MAX_OUTBOX_TRY_COUNT = 2

const val MAX_EVENT_FETCH_TRY_COUNT = 3

const val MAX_IMAP_UPSYNC_TRY_COUNT = 10

const val MAX_IMAP_UPLOAD_EMAIL_TRY_COUNT = 5

// ------------------- Exchange


const val MAX_UPSYNC_DRAFT_TRY_COUNT = 10

const val MAX_MOVE_TRY_COUNT = 20

const val MAX_NFAL_TRY_COUNT = 100
