/*
 * Provides a shared FocusNotificationChecker whose inboxClassify returns at once and ignores every
 * message.
 */
@file:JvmName("FocusNotificationCheckerKt")

package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity

val noFocusNotificationChecker = object : FocusNotificationChecker {
    override fun inboxClassify(messages: List<MessageEntity>) {
        return
    }
}
