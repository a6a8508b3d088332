package com.brivirix.hd3.domain.model

/**
 * A Gmail label on a message, with the local mailbox that stands for it.
 */
data class GmailLabel(
    val labelId: String,
    val accountKey: Long,
    val mailboxId: Long,
    val displayName: String,
    val mailboxType: Int,
    val color: String?
)
