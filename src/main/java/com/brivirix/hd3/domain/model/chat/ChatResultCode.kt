/*
 * Result codes carried by ChatResult.FailedWithCode, including a Success value.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatResultCode {
    Success,
    ErrorInvalidAccount,
    ErrorDuplicateName,
    ErrorNotFindRoom,
    ErrorUnexpected,
}
