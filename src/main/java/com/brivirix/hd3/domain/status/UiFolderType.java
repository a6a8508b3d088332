/*
 * Integer codes for folder types shown in the UI, covering mail, notes, tasks, contacts, calendar,
 * chat and public contacts, plus helpers that classify a code or translate it into a separate
 * mailbox type numbering. toMailboxType maps one way, and its results often differ from the input
 * codes (STARRED 7 becomes 9), so a value must not be passed through it twice or mixed between the
 * two numberings. isVirtualType, isInboxCategory, isChatFilter and isChat all compare against the
 * UI folder constants in this class, even where their parameter is named mailboxType.
 */
package com.brivirix.hd3.domain.status;

public final class UiFolderType {
    public static final int DEFAULT = 0;      // Generic IMAP/POP label.
    public static final int INBOX = 1;
    public static final int DRAFT = 2;        // Draft messages. These can only be created locally.
    public static final int OUTBOX = 3;       // Messages waiting to be sent. Local-only.
    public static final int SENT = 4;         // Where we file messages we've sent.
    public static final int TRASH = 5;        // Trash. May behave like DELETE in some cases.
    public static final int SPAM = 6;         // Spam.
    public static final int STARRED = 7;      // Virtual folder. Depends on STARRED in the Message table.
    public static final int ALL_MAIL = 8;     // Virtual folder. Server-side may have additional semantics.
    public static final int UNREAD = 9;     // Virtual folder. Server-side may have additional semantics.
    public static final int SEARCH = 10;
    public static final int VIP = 11;    // Virtual folder. Messages from VIP
    public static final int DEFAULT_NOTES = 12;
    public static final int USER_NOTES = 13;
    public static final int DEFAULT_TASKS = 14;
    public static final int USER_TASKS = 15;
    public static final int ARCHIVE = 16;
    public static final int GMAIL_INBOX_CATEGORY_PRIMARY = 17;
    public static final int GMAIL_INBOX_CATEGORY_SOCIAL = 18;
    public static final int GMAIL_INBOX_CATEGORY_PROMOTIONS = 19;
    public static final int GMAIL_INBOX_CATEGORY_UPDATES = 20;
    public static final int GMAIL_INBOX_CATEGORY_FORUM = 21;
    public static final int DEFAULT_CONTACTS = 22;
    public static final int USER_CONTACTS = 23;
    public static final int DEFAULT_CALENDAR = 24;
    public static final int USER_CALENDAR = 25;
    public static final int ATTACHMENTS = 26;
    public static final int GMAIL_ALL_MAIL = 27;
    public static final int IMPORTANT = 28; // GMAIL Important
    public static final int INBOX_CATEGORY = 29; // Virtual Inbox Category

    // Chat
    public static final int CHAT_ROOM = 31; // Chat
    public static final int CHAT_MENTIONS = 32; // Mentions
    public static final int CHAT_COMMENTS = 33; // Comments
    /**
     * Codes 34 to 38 are not defined, so the filter codes start at 39; code 30, just before
     * CHAT_ROOM, is also not defined.
     */
    public static final int CHAT_FILTER_CHANNELS = 39;
    public static final int CHAT_FILTER_DM = 40; // DM
    public static final int CHAT_FILTER_EMAIL = 41;
    public static final int CHAT_FILTER_EVENT = 42;
    public static final int CHAT_FILTER_ARCHIVE = 43; // Archive
    public static final int CHAT_SEARCH = 44;


    // Public Contacts
    public static final int PUBLIC_CONTACTS = 45;
    public static final int PUBLIC_CONTACTS_SEARCH = 46;
    public static final int PUBLIC_CONTACTS_FAVORITES = 47;
    public static final int PUBLIC_CONTACTS_LABELS = 48;
    public static final int PUBLIC_CONTACTS_TRASH = 49;

    public static final int FOCUSED = 50;

    // Maps a UI folder type to the corresponding mailbox type code.
    public static int toMailboxType(int folderType) {
        // Any code not listed here, including SEARCH and the notes, tasks, contacts and calendar
        // codes, falls to the default and yields 1, the same value DEFAULT maps to, so a result of
        // 1 does not identify its input.
        switch (folderType) {
            // DEFAULT and INBOX trade values: DEFAULT (0) becomes 1 and INBOX (1) becomes 0.
            case UiFolderType.DEFAULT:
                return 1;
            case UiFolderType.INBOX:
                return 0;
            case UiFolderType.DRAFT:
                return 3;
            case UiFolderType.OUTBOX:
                return 4;
            case UiFolderType.SENT:
                return 5;
            case UiFolderType.TRASH:
                return 6;
            case UiFolderType.SPAM:
                return 7;
            // From here the mail codes are renumbered rather than shifted: STARRED 7 gives 9,
            // ALL_MAIL 8 gives 12 and UNREAD 9 gives 10.
            case UiFolderType.STARRED:
                return 9;
            case UiFolderType.ALL_MAIL:
                return 12;
            case UiFolderType.UNREAD:
                return 10;
            case UiFolderType.VIP:
                return 11;
            case UiFolderType.ARCHIVE:
                return 13;
            // The five category codes 17 to 21 map in the same order to 21 to 25, while
            // INBOX_CATEGORY (29) maps to 26.
            case UiFolderType.GMAIL_INBOX_CATEGORY_PRIMARY:
                return 21;
            case UiFolderType.GMAIL_INBOX_CATEGORY_SOCIAL:
                return 22;
            case UiFolderType.GMAIL_INBOX_CATEGORY_PROMOTIONS:
                return 23;
            case UiFolderType.GMAIL_INBOX_CATEGORY_UPDATES:
                return 24;
            case UiFolderType.GMAIL_INBOX_CATEGORY_FORUM:
                return 25;
            case UiFolderType.ATTACHMENTS:
                return 19;
            case UiFolderType.GMAIL_ALL_MAIL:
                return 27;
            case UiFolderType.IMPORTANT:
                return 20;
            case UiFolderType.INBOX_CATEGORY:
                return 26;

            // Chat
            case UiFolderType.CHAT_ROOM:
                // The room, mentions and comments codes 31 to 33 each map one higher, to 32 to 34.
                return 32;
            case UiFolderType.CHAT_MENTIONS:
                return 33;
            case UiFolderType.CHAT_COMMENTS:
                return 34;
            // The filter codes 39 to 43 each shift up by two, to 41 to 45, and CHAT_SEARCH (44)
            // becomes 46.
            case UiFolderType.CHAT_FILTER_CHANNELS:
                return 41;
            case UiFolderType.CHAT_FILTER_DM:
                return 42;
            case UiFolderType.CHAT_FILTER_EMAIL:
                return 43;
            case UiFolderType.CHAT_FILTER_EVENT:
                return 44;
            case UiFolderType.CHAT_FILTER_ARCHIVE:
                return 45;
            case UiFolderType.CHAT_SEARCH:
                return 46;

            // The public contact codes map to 82 to 86, but LABELS (48) and TRASH (49) are
            // reversed: TRASH gives 85 and LABELS gives 86.
            case UiFolderType.PUBLIC_CONTACTS:
                return 82;
            case UiFolderType.PUBLIC_CONTACTS_SEARCH:
                return 83;
            case UiFolderType.PUBLIC_CONTACTS_FAVORITES:
                return 84;
            case UiFolderType.PUBLIC_CONTACTS_TRASH:
                return 85;
            case UiFolderType.PUBLIC_CONTACTS_LABELS:
                return 86;

            // FOCUSED is 50 as a UI code but 48 as a mailbox type.
            case FOCUSED:
                return 48;

            default:
                return 1;
        }
    }

    /**
     * Returns true only for STARRED (7), ALL_MAIL (8), UNREAD (9), VIP (11) and FOCUSED (50);
     * IMPORTANT, GMAIL_ALL_MAIL and SEARCH count as not virtual. It expects a UI code: ALL_MAIL
     * passed through toMailboxType becomes 12, which here is DEFAULT_NOTES and returns false.
     */
    public static boolean isVirtualType(int mailboxType) {
        if (isInboxCategory(mailboxType)) {
            return false;
        }
        switch (mailboxType) {
            case STARRED: // fall through
            case ALL_MAIL: // fall through
            case UNREAD: // fall through
            case FOCUSED:
            case VIP:
                return true;
        }
        return false;
    }

    /**
     * True only for the five category codes 17 to 21; INBOX_CATEGORY (29) itself returns false.
     */
    public static boolean isInboxCategory(int type) {
        switch (type) {
            case GMAIL_INBOX_CATEGORY_PRIMARY: // fall through
            case GMAIL_INBOX_CATEGORY_SOCIAL: // fall through
            case GMAIL_INBOX_CATEGORY_PROMOTIONS: // fall through
            case GMAIL_INBOX_CATEGORY_UPDATES: // fall through
            case GMAIL_INBOX_CATEGORY_FORUM: // fall through
                return true;
        }
        return false;
    }

    /**
     * True only for codes 39 to 43; CHAT_SEARCH (44) does not count as a filter.
     */
    public static boolean isChatFilter(int mailboxType) {
        switch (mailboxType) {
            case CHAT_FILTER_CHANNELS: // fall through
            case CHAT_FILTER_DM:
            case CHAT_FILTER_EMAIL:
            case CHAT_FILTER_EVENT:
            case CHAT_FILTER_ARCHIVE:
                return true;
        }
        return false;
    }

    /**
     * Covers codes 31 to 33 and CHAT_SEARCH (44) directly, and the filters 39 to 43 through
     * isChatFilter, so a filter code added there also counts as chat here.
     */
    public static boolean isChat(int mailboxType) {
        switch (mailboxType) {
            case CHAT_ROOM: // fall through
            case CHAT_MENTIONS: // fall through
            case CHAT_COMMENTS: // fall through
            case CHAT_SEARCH:
                return true;
            default:
                return isChatFilter(mailboxType);
        }
    }
}
