/*
 * Error kinds a sync notification can report, from authentication to lost network.
 */
package com.brivirix.hd3.domain.model.eventbus

enum class NotifySyncError {
    AuthError,
    SendMailError,
    CustomerContactAuthError,
    NetworkNotConnectedError
}
