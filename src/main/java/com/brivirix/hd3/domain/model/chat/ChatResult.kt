/*
 * Models the outcome of a chat operation: toBoolean gives true for Success, false for Failed, and
 * true for FailedWithCode only when its code is Success.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.entity.ChatItemRawId

sealed interface ChatResult {

    object Success : ChatResult

    object Failed : ChatResult

    fun toBoolean(): Boolean = when(this) {
        is Failed -> false
        is Success -> true
        is FailedWithCode -> code == ChatResultCode.Success
    }

    data class FailedWithCode private constructor(
        val code: ChatResultCode,
        val itemRawId: ChatItemRawId
    ) : ChatResult
}
