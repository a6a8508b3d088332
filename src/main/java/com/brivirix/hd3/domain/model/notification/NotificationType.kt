/*
 * Enumerates five notification categories; ordinals follow declaration order.
 */
package com.brivirix.hd3.domain.model.notification

enum class NotificationType {
    Common,
    Incoming,
    Event,
    ToDo,
    Chat,
}
