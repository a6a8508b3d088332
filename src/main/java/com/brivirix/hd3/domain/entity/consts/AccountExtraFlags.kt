/*
 * Single-bit capability flags for an account, bits 0 to 6. Each value owns a distinct bit, so they
 * combine with or and are tested with and.
 */
package com.brivirix.hd3.domain.entity.consts

/**
 * Additional capabilities bitfield for Account table.
 */
object AccountExtraFlags {
    const val EXTRA_FLAGS_SUPPORT_ONE_DRIVE = 1 shl 0
    const val EXTRA_FLAGS_NOTIFICATION_FOCUSED_ONLY = 1 shl 1
    const val EXTRA_FLAGS_INIT_TEMP_FOCUSED_INBOX = 1 shl 2
    const val EXTRA_FLAGS_INIT_TEMP_PRIORITY_INBOX = 1 shl 3
    const val EXTRA_FLAGS_SUPPORT_CAL_DAV = 1 shl 4
    const val EXTRA_FLAGS_SUPPORT_CARD_DAV = 1 shl 5
    const val EXTRA_FLAGS_HAS_CONTACT_FOLDERS = 1 shl 6
}
