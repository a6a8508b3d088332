/*
 * Enumerates three notification styles: new email, event and chat.
 */
package com.brivirix.hd3.domain.model.notification

enum class NxNotificationStyle {
    NewEmail,
    Event,
    Chat,
}
