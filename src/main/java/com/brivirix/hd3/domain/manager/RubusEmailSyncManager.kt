/*
 * Declares running the rubus status task, a count, an allow flag, and adding a message.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity

interface RubusEmailSyncManager {
    fun rubusStatusExecute(force: Boolean)
    val rubusCount: Int
    val isAllowRubus: Boolean
    fun addEmail(msg: MessageEntity)
}
