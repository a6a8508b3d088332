/*
 * Mutable record of a message id, its earlier read, flag, reminder, category and history values,
 * and its current subject and type.
 */
package com.brivirix.hd3.domain.model

/**
 * Every property is a var with a default, so an instance can start empty and be filled in later.
 */
data class EmailChangeData(
    var oldRead: Boolean = false,
    var oldFlags: Int = 0,
    var id: Long = 0,
    var oldLastReplyTime: Long = 0,
    var oldReminderTime: Long = -62135769600000L,
    var oldCategoryIndex: String? = null,
    var oldFlagStatus: Int = 0,
    var oldFlags2: Int = 0,
    var oldHistoryId: Long = 0,
    var oldFlagSubject: String? = null,
    var oldFlagType: String? = null,
    var curSubject: String? = null,
    var timeStamp: Long = 0,
    var messageType: MessageType = MessageType.Other
)
