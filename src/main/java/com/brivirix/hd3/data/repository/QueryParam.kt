/*
 * Groups the nullable filters, excluded mailbox IDs and kept email IDs that a message query takes
 * as one value.
 */
package com.brivirix.hd3.data.repository

internal data class QueryParam(
    val accountKey: Long?,
    val mailboxKey: Long?,
    val primaryFocusInbox: Long?,
    val inboxFocus: Long?,
    val notMessageAttr: Long?,
    val messageAttr: Long?,
    val flagRead: Long?,
    val flagFavorite: Long?,
    val excludeMailboxIds: Collection<Long>,
    val useKeepEmailId: Long,
    val keepEmailId: Collection<Long>
)
