/*
 * Holds one email message's mailbox and account keys, flag values and dates, categories, subject
 * and protocol; as a data class it compares and copies by all sixteen values.
 */
package com.brivirix.hd3.domain.model

data class GetEmailMessageDetail(
    val protocol: String?,
    val mailboxKey: Long,
    val accountKey: Long,
    val flags: Int,
    val flagRead: Long?,
    val flagFavorite: Long?,
    val flagStartDate: Long,
    val flagDueDate: Long,
    val flagCompleteDate: Long,
    val flagReminder: Long,
    val categories: String?,
    val subject: String?,
    val flagSubject: String?,
    val flagType: String?,
    val messageFlags: Long?,
    val protocolType: Int
)
