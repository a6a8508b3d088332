package com.brivirix.hd3.domain.entity.consts

import com.brivirix.hd3.domain.debug.NPDebug

object MailboxType {

    /**
     * -1 lies outside every defined type. The numbering has gaps (15, 35–40, 49–63, 74–79), so the
     * types can't be walked as a range.
     */
    const val TYPE_NONE = -1

    const val TYPE_INBOX = 0 // Inbox
    const val TYPE_MAIL = 1
    const val TYPE_PARENT = 2
    const val TYPE_DRAFTS = 3 // Drafts
    const val TYPE_OUTBOX = 4 // Outbox
    const val TYPE_SENT = 5 // sent
    const val TYPE_TRASH = 6 // deleted
    const val TYPE_JUNK = 7 // junk mail
    const val TYPE_SEARCH = 8
    const val TYPE_STARRED = 9 // Flagged are starred
    const val TYPE_UNREAD = 10 // Unread predefined mailbox
    const val TYPE_VIP = 11 // VIP
    const val TYPE_ALL_MAIL = 12 // All Mail
    const val TYPE_ARCHIVE = 13 // Archive mailbox
    const val TYPE_INBOX_UNREAD = 14
    const val TYPE_NEW_UNREAD = 16
    const val TYPE_SHARED_INBOX = 17 // Shared with me's inbox
    const val TYPE_FLAGGED_TASK = 18 // Flagged Tasks
    const val TYPE_ATTACHMENT = 19 // Has attachments
    const val TYPE_IMPORTANT = 20 // Is important
    const val TYPE_GMAIL_INBOX_CATEGORY_PRIMARY = 21 // Gmail Primary category
    const val TYPE_GMAIL_INBOX_CATEGORY_SOCIAL = 22 // Gmail Social category
    const val TYPE_GMAIL_INBOX_CATEGORY_PROMOTIONS = 23 // Gmail Promotions category
    const val TYPE_GMAIL_INBOX_CATEGORY_UPDATES = 24 // Gmail Updates category
    const val TYPE_GMAIL_INBOX_CATEGORY_FORUMS = 25 // Gmail Forums category
    const val TYPE_CATEGORY = 26
    const val TYPE_GMAIL_ALL_MAIL = 27 // Gmail All Mail
    const val TYPE_INBOX_CATEGORY_PERSONAL = 28 // Personal category
    const val TYPE_INBOX_FOCUSED = 29   // MS Focused
    const val TYPE_INBOX_OTHER = 30     // MS Other
    @Deprecated("No Used")
    const val TYPE_CHAT_HOME = 31
    const val TYPE_CHAT_ROOM = 32
    const val TYPE_CHAT_MENTIONS = 33
    const val TYPE_CHAT_COMMENTS = 34
    const val TYPE_CHAT_FILTER_CHANNELS = 41
    const val TYPE_CHAT_FILTER_DM = 42
    const val TYPE_CHAT_FILTER_EMAIL = 43
    const val TYPE_CHAT_FILTER_EVENT = 44
    const val TYPE_CHAT_FILTER_ARCHIVE = 45
    const val TYPE_CHAT_SEARCH = 46
    const val TYPE_CONTACT_EMAIL = 47

    const val TYPE_FOCUSED = 48
    const val TYPE_NOT_EMAIL = 64
    const val TYPE_CALENDAR = 65
    const val TYPE_CONTACTS = 66
    const val TYPE_TASKS = 67
    @Deprecated("")
    const val TYPE_EAS_ACCOUNT_MAILBOX = 68
    const val TYPE_UNKNOWN = 69

    const val TYPE_USER_CALENDAR = 70 // User calendar folder
    const val TYPE_USER_TASKS = 71
    const val TYPE_NOTES = 72
    const val TYPE_USER_NOTES = 73 // User notes folder
    const val TYPE_USER_CONTACTS = 80 // user contacts folder
    const val TYPE_CALENDAR_SEARCH = 81
    const val TYPE_CUSTOMER_CONTACTS = 82
    const val TYPE_CUSTOMER_CONTACTS_SEARCH = 83
    const val TYPE_CUSTOMER_CONTACTS_FAVORITES = 84
    const val TYPE_CUSTOMER_CONTACTS_TRASH = 85
    const val TYPE_CUSTOMER_CONTACTS_LABELS = 86

    /**
     * Holds only the five Gmail categories. Personal (28), Focused (29) and Other (30) are absent,
     * so isInboxCategory returns false for them.
     */
    @JvmStatic
    val inboxCategoryTypes = arrayListOf(
        TYPE_GMAIL_INBOX_CATEGORY_PRIMARY,
        TYPE_GMAIL_INBOX_CATEGORY_SOCIAL,
        TYPE_GMAIL_INBOX_CATEGORY_PROMOTIONS,
        TYPE_GMAIL_INBOX_CATEGORY_UPDATES,
        TYPE_GMAIL_INBOX_CATEGORY_FORUMS
    )

    /**
     * Whether or not this mailbox type is an category type for an inbox mailbox.
     * @param type The mailbox type to examine.
     * @return True if it's a category type, false otherwise.
     */
    @JvmStatic
    fun isInboxCategory(type: Int) = inboxCategoryTypes.contains(type)

    /**
     * Whether or not this mailbox type is a mail system type
     * (Inbox / Drafts / Outbox / Sent / Trash / Junk / Archive).
     *
     * @param type The type of mailbox.
     * @return True if it is a mail system type mailbox, false otherwise.
     */
    @JvmStatic
    fun isMailSystemType(type: Int) = when (type) {
        // TYPE_MAIL, TYPE_PARENT, TYPE_SEARCH and the Starred and Unread types all return false
        // here.
        TYPE_INBOX,
        TYPE_DRAFTS,
        TYPE_OUTBOX,
        TYPE_SENT,
        TYPE_TRASH,
        TYPE_JUNK,
        TYPE_ARCHIVE -> true
        else -> false
    }

    /**
     * Get the mailbox types from a category id
     * @param inboxCategory The mailbox category ID.
     * @return The corresponding mailbox type.
     */
    @JvmStatic
    fun fromCategoryId(inboxCategory: Int): Int {
        // Only category ids 2 to 5 map. Any other id, including 1, throws via
        // NPDebug.shouldNotBeHere(), so the Primary type is never returned.
        return when(inboxCategory) {
            2 -> TYPE_GMAIL_INBOX_CATEGORY_SOCIAL
            3 -> TYPE_GMAIL_INBOX_CATEGORY_PROMOTIONS
            4 -> TYPE_GMAIL_INBOX_CATEGORY_UPDATES
            5 -> TYPE_GMAIL_INBOX_CATEGORY_FORUMS
            else -> throw NPDebug.shouldNotBeHere()
        }
    }

    @JvmStatic
    fun isChat(type: Int): Boolean {
        // TYPE_CHAT_HOME (31) and TYPE_CONTACT_EMAIL (47) are not chat here; the chat set is 32–34
        // and 41–46.
        return when (type) {
            TYPE_CHAT_ROOM,
            TYPE_CHAT_MENTIONS, TYPE_CHAT_COMMENTS,
            TYPE_CHAT_FILTER_CHANNELS, TYPE_CHAT_FILTER_DM, TYPE_CHAT_FILTER_EMAIL,
            TYPE_CHAT_FILTER_EVENT, TYPE_CHAT_FILTER_ARCHIVE,
            TYPE_CHAT_SEARCH -> true
            else -> false
        }
    }

    // Maps a mailbox type to its folder type value; 0 when there is none.
    @JvmStatic
    fun toFolderType(mailboxType: Int): Int = when (mailboxType) {
        // Folder values follow their own numbering, not the mailbox type: Inbox 0 gives 1, Sent 5
        // gives 4, Archive 13 gives 16.
        TYPE_INBOX -> 1
        TYPE_DRAFTS -> 2
        TYPE_OUTBOX -> 3
        TYPE_SENT -> 4
        TYPE_TRASH -> 5
        TYPE_JUNK -> 6
        // The values are not in numeric order: Search 8 gives 10, Starred 9 gives 7 and All Mail
        // 12 gives 8.
        TYPE_SEARCH -> 10
        TYPE_STARRED -> 7
        TYPE_UNREAD -> 9
        TYPE_VIP -> 11
        TYPE_ALL_MAIL -> 8
        TYPE_ARCHIVE -> 16
        TYPE_ATTACHMENT -> 26
        TYPE_IMPORTANT -> 28
        TYPE_GMAIL_INBOX_CATEGORY_PRIMARY -> 17
        TYPE_GMAIL_INBOX_CATEGORY_SOCIAL -> 18
        TYPE_GMAIL_INBOX_CATEGORY_PROMOTIONS -> 19
        TYPE_GMAIL_INBOX_CATEGORY_UPDATES -> 20
        TYPE_GMAIL_INBOX_CATEGORY_FORUMS -> 21
        TYPE_CATEGORY -> 29
        TYPE_GMAIL_ALL_MAIL -> 27

        // Chat Types
        TYPE_CHAT_ROOM -> 31
        // Chat folder values sit below their type: 32 gives 31, 41 gives 39, 46 gives 44.
        TYPE_CHAT_MENTIONS -> 32
        TYPE_CHAT_COMMENTS -> 33
        TYPE_CHAT_FILTER_CHANNELS -> 39
        TYPE_CHAT_FILTER_DM -> 40
        TYPE_CHAT_FILTER_EMAIL -> 41
        TYPE_CHAT_FILTER_EVENT -> 42
        TYPE_CHAT_FILTER_ARCHIVE -> 43
        TYPE_CHAT_SEARCH -> 44

        // Types with no case here, such as TYPE_INBOX_FOCUSED, TYPE_SHARED_INBOX and
        // TYPE_USER_CONTACTS, give 0.
        TYPE_FOCUSED -> 50
        TYPE_CALENDAR -> 24
        TYPE_USER_CALENDAR -> 25
        TYPE_CUSTOMER_CONTACTS -> 45
        TYPE_CUSTOMER_CONTACTS_SEARCH -> 46
        TYPE_CUSTOMER_CONTACTS_FAVORITES -> 47
        // Trash and labels cross over: 85 gives 49 and 86 gives 48.
        TYPE_CUSTOMER_CONTACTS_TRASH -> 49
        TYPE_CUSTOMER_CONTACTS_LABELS -> 48
        else -> 0
    }
}
