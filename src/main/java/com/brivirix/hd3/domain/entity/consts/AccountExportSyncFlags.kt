package com.brivirix.hd3.domain.entity.consts

/**
 * The bit definitions for an account's sync flags.
 */
object AccountExportSyncFlags {

    /**
     * Allow ALL content sync for an account.
     */
    const val SYNC_FLAGS_ALLOW_ALL = 0

    /**
     * Use this flag to disable syncing contacts to native applications. This
     * is useful for contact sync services that have is simple ADDED, UPDATED,
     * and DELETED workflow and don't have merge conflict resolution.
     */
    const val SYNC_FLAGS_DONT_ALLOW_RECONCILE_CONTACTS = 1 shl 0

    /**
     * Use this flag to disable syncing calendar to native applications. This
     * is useful for calendar sync services that have is simple ADDED, UPDATED,
     * and DELETED workflow and don't have merge conflict resolution.
     */
    const val SYNC_FLAGS_DONT_ALLOW_RECONCILE_CALENDAR = 1 shl 1
}
