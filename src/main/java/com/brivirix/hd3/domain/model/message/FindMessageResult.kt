/*
 * Models a message lookup outcome, and every case exposes a FindMessageStatus so callers can
 * branch on status alone.
 */
package com.brivirix.hd3.domain.model.message

sealed interface FindMessageResult {
    val status: FindMessageStatus

    data object Loading : FindMessageResult {
        override val status: FindMessageStatus = FindMessageStatus.Loading
    }

    data class Success(
        val internetMessageId: String,
        val messageId: Long
    ) : FindMessageResult {
        override val status: FindMessageStatus = FindMessageStatus.Found
    }

    /**
     * Failed takes its status from the caller, so it can carry any non-success outcome.
     */
    data class Failed(
        override val status: FindMessageStatus
    ) : FindMessageResult
}
