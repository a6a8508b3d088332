/*
 * Defines each flag as one distinct bit, from 1 shl 0 = 1 up to 1 shl 9 = 512.
 */
package com.brivirix.hd3.domain.entity

object ContactsFlags {
    /**
     * Flags combine with or and are tested with and. For example, FLAGS_LDAP or FLAGS_SYNC_NEEDED
     * gives 2 + 64 = 66.
     */
    const val FLAGS_REMOTE = 1 shl 0
    const val FLAGS_LDAP = 1 shl 1
    const val FLAGS_GAL = 1 shl 2
    const val FLAGS_EXCHANGE = 1 shl 3
    const val FLAGS_CORPORATE_DIRECTORY = 1 shl 4
    const val FLAGS_RECENT_OUTGOING = 1 shl 5
    const val FLAGS_SYNC_NEEDED = 1 shl 6
    const val FLAGS_SYNC_IN_PROGRESS = 1 shl 7
    const val FLAGS_SYNC_ERROR = 1 shl 8
    const val FLAGS_SYNC_COMPLETE = 1 shl 9
}
