/*
 * ChatNotification saves these by ordinal, so entry order matters.
 */
package com.brivirix.hd3.domain.model.notification

enum class ChatNotificationStatus {
    On,
    Custom,
    Off;
}
