/*
 * Turns stored integer folder-type codes into enum constants and sorts raw codes into folder
 * families: mail, contacts, calendar, tasks, notes, journal, trash, generic and syncable. Each
 * predicate first resolves the raw int through of and then tests membership in a fixed set.
 * Callers therefore pass the stored int and never handle the enum themselves. A code with no
 * matching constant resolves to UNKNOWN, which belongs to no set, so every predicate returns false
 * for it.
 */
package com.brivirix.hd3.domain.status

enum class FolderTypes(val value: Int) {
    /**
     * This is the only negative code, and no predicate below includes it, so every check returns
     * false for -100.
     */
    HEIMDALLR_ALL_BOX(-100),
    INVALID(0),
    USER_CREATED_GENERIC(1),
    DEFAULT_INBOX(2),
    DEFAULT_DRAFT(3),
    DEFAULT_DELETED(4),
    DEFAULT_SENT_ITEMS(5),
    DEFAULT_OUTBOX(6),
    DEFAULT_TASKS(7),
    DEFAULT_CALENDAR(8),
    DEFAULT_CONTACTS(9),
    DEFAULT_NOTES(10),
    DEFAULT_JOURNAL(11),
    USER_CREATED_MAIL(12),
    USER_CREATED_CALENDAR(13),
    USER_CREATED_CONTACTS(14),
    USER_CREATED_TASKS(15),
    USER_CREATED_JOURNAL(16),
    USER_CREATED_NOTES(17),
    UNKNOWN(18),
    RECIPIENT_INFO_CACHE(19),

    /**
     * Codes 20 through 120 have no constant, so of maps them to UNKNOWN.
     */
    JUNK_TYPE(121),
    ARCHIVE_TYPE(122),
    IMPORTANT_TYPE(123),
    GMAIL_ALL_MAIL_TYPE(124),
    INBOX_CATEGORY_TYPE(125);
    companion object {
        /**
         * Scans every constant linearly, and the first matching value wins. Since no two constants
         * share a value, at most one can match. An unmatched code such as 20 or 126 returns
         * UNKNOWN (18) rather than null or INVALID, so callers cannot tell an unknown code from a
         * real 18.
         */
        @JvmStatic
        fun of(value: Int): FolderTypes {
            for (item in values()) {
                if (item.value == value) {
                    return item
                }
            }

            return UNKNOWN
        }

        /**
         * Only DEFAULT_DELETED counts as trash, so user-created folders never do.
         */
        @JvmStatic
        fun isTrashFolder(folderType: Int) = of(folderType) == DEFAULT_DELETED

        @JvmStatic
        fun isGenericFolder(folderType: Int) = of(folderType) == USER_CREATED_GENERIC

        /**
         * USER_CREATED_GENERIC counts as mail here. JUNK_TYPE, ARCHIVE_TYPE, IMPORTANT_TYPE and
         * the other codes above 120 return false.
         */
        @JvmStatic
        fun isMailFolder(folderType: Int): Boolean {
            return when (of(folderType)) {
                DEFAULT_INBOX,
                DEFAULT_DRAFT,
                DEFAULT_DELETED,
                DEFAULT_SENT_ITEMS,
                DEFAULT_OUTBOX,
                USER_CREATED_MAIL,
                USER_CREATED_GENERIC -> true
                else -> false
            }
        }

        @JvmStatic
        fun isContactsFolder(folderType: Int): Boolean {
            return when (of(folderType)) {
                DEFAULT_CONTACTS,
                USER_CREATED_CONTACTS -> true
                else -> false
            }
        }

        /**
         * This set differs from the mail set. DEFAULT_DRAFT and DEFAULT_OUTBOX are left out, so
         * of(3) gives false. Contacts, calendar, tasks and notes are included.
         */
        @JvmStatic
        fun isSyncableFolder(folderType: Int): Boolean {
            return when (of(folderType)) {
                DEFAULT_INBOX,
                DEFAULT_DELETED,
                DEFAULT_SENT_ITEMS,
                USER_CREATED_MAIL,
                USER_CREATED_GENERIC,
                DEFAULT_CONTACTS,
                USER_CREATED_CONTACTS,
                DEFAULT_CALENDAR,
                USER_CREATED_CALENDAR,
                DEFAULT_TASKS,
                USER_CREATED_TASKS,
                DEFAULT_NOTES,
                USER_CREATED_NOTES -> true
                else -> false
            }
        }

        @JvmStatic
        fun isCalendarFolder(folderType: Int): Boolean {
            return when (of(folderType)) {
                DEFAULT_CALENDAR,
                USER_CREATED_CALENDAR -> true
                else -> false
            }
        }

        @JvmStatic
        fun isTasksFolder(folderType: Int): Boolean {
            return when (of(folderType)) {
                DEFAULT_TASKS,
                USER_CREATED_TASKS -> true
                else -> false
            }
        }

        @JvmStatic
        fun isNotesFolder(folderType: Int): Boolean {
            return when (of(folderType)) {
                DEFAULT_NOTES,
                USER_CREATED_NOTES -> true
                else -> false
            }
        }

        /**
         * Both journal types are missing from the syncable set, so a journal folder is never
         * syncable.
         */
        @JvmStatic
        fun isJournalFolder(folderType: Int): Boolean {
            return when (of(folderType)) {
                DEFAULT_JOURNAL,
                USER_CREATED_JOURNAL -> true
                else -> false
            }
        }
    }

}
