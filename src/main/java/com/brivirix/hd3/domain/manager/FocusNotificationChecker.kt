/*
 * Declares a single hook, inboxClassify, that takes a list of messages and returns nothing.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity

interface FocusNotificationChecker {

    fun inboxClassify(messages: List<MessageEntity>)
}
