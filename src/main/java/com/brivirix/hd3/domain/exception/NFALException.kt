/*
 * Bundles an NFALErrorCode with optional text, cause, server response code and payload, and
 * derives flags and a MessagingException from them.
 */
package com.brivirix.hd3.domain.exception

/**
 * The message reads, for example, "ErrorOTP (null, null) " when msg and responseCode are absent,
 * trailing space included.
 */
class NFALException(val errorCode: NFALErrorCode,
                    val msg: String? = null,
                    val e: Exception? = null,
                    val responseCode: NFALResponseCode? = null,
                    val obj: Any? = null) : Exception("$errorCode ($msg, $responseCode) ", e) {
    val isAccessDenied = errorCode == NFALErrorCode.ErrorAccessDenied || errorCode == NFALErrorCode.ErrorChangedEnterpriseSrv

    fun toMessagingException(): MessagingException {
        // responseCode is checked first, so AlreadyRegisterAccount gives 125 and WorkspaceClose
        // 126 even for an expired workspace; otherwise ErrorWorkspaceExpired gives 129, else 124.
        return when (responseCode) {
            NFALResponseCode.AlreadyRegisterAccount -> MessagingException(125, this.message, this)
            NFALResponseCode.WorkspaceClose -> MessagingException(126, this.message, this)
            else -> {
                if (errorCode == NFALErrorCode.ErrorWorkspaceExpired) {
                    MessagingException(129, this.message, this)
                } else {
                    MessagingException(124, this.message, this)
                }
            }
        }
    }

    val isExpired = errorCode == NFALErrorCode.ErrorWorkspaceExpired
}
