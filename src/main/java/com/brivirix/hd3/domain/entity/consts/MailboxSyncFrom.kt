/*
 * Text tags naming what started a mailbox sync. They are compared as strings, so the exact text
 * matters.
 */
package com.brivirix.hd3.domain.entity.consts

object MailboxSyncFrom {
    const val SYNC_FROM_PING: String = "SYNC_FROM_PING"

    const val SYNC_FROM_USER: String = "SYNC_FROM_USER"

    const val SYNC_FROM_MANUAL: String = "SYNC_FROM_MANUAL"
}
