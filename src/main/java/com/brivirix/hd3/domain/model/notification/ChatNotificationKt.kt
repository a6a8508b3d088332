/*
 * Extension form of ChatNotificationAttr.onOrCustom for attr lists.
 */
@file:JvmName("ChatNotificationKt")

package com.brivirix.hd3.domain.model.notification

fun List<ChatNotificationAttr>.toStatus(): ChatNotificationStatus {
    return ChatNotificationAttr.onOrCustom(this)
}
