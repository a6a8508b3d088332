/*
 * Mutable holder of a mailbox's sync state; every field has a default, so MailboxSyncInfo() gives
 * zeros, false and nulls.
 */
package com.brivirix.hd3.domain.model

data class MailboxSyncInfo(
    var uiSyncStatus: Int = 0,
    var uiLastSyncResult: Int? = null,
    var syncTime: Long? = null,
    var newMailNotify: Boolean = false,
    var totalChangeCount: Int = 0,
    var syncResult: String? = null,
    var suspendSync: Boolean? = null,
    var syncErrorDetail: String? = null
)
