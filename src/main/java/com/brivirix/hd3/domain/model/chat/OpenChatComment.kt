/*
 * Immutable value holding a comment's message id, primary id and creation time.
 */
package com.brivirix.hd3.domain.model.chat

data class OpenChatComment(
    val internetMessageId: String,
    val primaryId: String,
    val createTime: Long
)
