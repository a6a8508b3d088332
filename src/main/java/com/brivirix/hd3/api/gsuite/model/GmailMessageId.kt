package com.brivirix.hd3.api.gsuite.model

/**
 * A Gmail message id with the id of its thread. Equal when both ids are equal.
 */
data class GmailMessageId(
    val messageId: String,
    val threadId: String?
)
