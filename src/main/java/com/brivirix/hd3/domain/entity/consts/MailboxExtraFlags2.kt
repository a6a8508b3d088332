/*
 * Bits for a second Int of extra mailbox flags, tested with and. Bit 0 is not assigned; the bits
 * run from 1 to 13. The two masks at the end group the local contacts and local calendars.
 */
package com.brivirix.hd3.domain.entity.consts

/**
 * mailbox_extra_flags 컬럼을 두번 째로 확장.
 */
object MailboxExtraFlags2 {
    const val EXTRA_FLAG_LOCAL_BIRTHDAY_CALENDAR: Int = (1 shl 1)

    const val EXTRA_FLAG_LOCAL_ANNIVERSARY_CALENDAR: Int = (1 shl 2)

    const val EXTRA_FLAG_LOCAL_LDAP_CONTACTS: Int = (1 shl 3)

    const val EXTRA_FLAG_LIMITED_PERMISSION_EAS_CALENDAR_FOLDER: Int =
        (1 shl 4) // free/busy 만 가능한 계정 조직

    const val EXTRA_FLAG_LOCAL_RESOURCE_CONTACTS: Int = (1 shl 5)

    const val EXTRA_FLAG_LOCAL_DISTRIBUTION_CONTACTS: Int = (1 shl 6)

    const val EXTRA_FLAG_LOCAL_USER_CONTACTS: Int = (1 shl 7)

    const val EXTRA_FLAG_LOCAL_PUBLIC_CONTACTS: Int = (1 shl 8)

    const val EXTRA_FLAG_GMAIL_FOLDER: Int = (1 shl 9)

    const val EXTRA_FLAG_SEARCH_UP_SYNC: Int = (1 shl 10)

    const val EXTRA_FLAG_CALENDARS_ON_DEVICE_FOLDER: Int = (1 shl 11)

    const val EXTRA_FLAG_ONLINE_SEARCH_CALENDAR: Int = (1 shl 12)

    const val EXTRA_FLAG_WEBDAV_FOLDER: Int = (1 shl 13)

    /**
     * 32 or 64 or 128 or 256 gives 480, the four local contact kinds.
     */
    const val EXTRA_FLAGS_LOCAL_CONTACTS_MASK: Int =
        (EXTRA_FLAG_LOCAL_RESOURCE_CONTACTS or EXTRA_FLAG_LOCAL_DISTRIBUTION_CONTACTS or EXTRA_FLAG_LOCAL_USER_CONTACTS or EXTRA_FLAG_LOCAL_PUBLIC_CONTACTS)

    /**
     * Birthday and anniversary calendars plus the four contact kinds give 2 or 4 or 480, which is
     * 486. Bit 3, LOCAL_LDAP_CONTACTS, is not in this mask.
     */
    const val EXTRA_FLAGS_LOCAL_MASK: Int =
        (EXTRA_FLAG_LOCAL_BIRTHDAY_CALENDAR or EXTRA_FLAG_LOCAL_ANNIVERSARY_CALENDAR or EXTRA_FLAG_LOCAL_RESOURCE_CONTACTS or EXTRA_FLAG_LOCAL_DISTRIBUTION_CONTACTS or EXTRA_FLAG_LOCAL_USER_CONTACTS or EXTRA_FLAG_LOCAL_PUBLIC_CONTACTS)
}
