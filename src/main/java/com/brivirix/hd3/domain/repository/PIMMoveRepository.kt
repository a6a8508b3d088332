/*
 * Contract for reading item moves by account and mailbox kind, and for reporting each batch's
 * upsync outcome by message keys.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.PIMItemMoveEntity

interface PIMMoveRepository {
    fun getMoves(accountId: Long, mailboxKind: Int): List<PIMItemMoveEntity>?
    fun upsyncSuccessful(messageKeys: LongArray?, size: Int)
    fun upsyncFail(messageKeys: LongArray?, size: Int)
    fun upsyncRetry(messageKeys: LongArray?, size: Int)
}
