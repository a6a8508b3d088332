/*
 * Ties a sync error type to the mailbox it concerns, by key and kind.
 */
package com.brivirix.hd3.domain.model.eventbus

data class SyncError(
    val mailboxKey: Long,
    val mailboxKind: Int,
    val errorType: SyncErrorType,
)
