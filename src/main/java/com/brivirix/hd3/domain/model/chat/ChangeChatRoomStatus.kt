package com.brivirix.hd3.domain.model.chat

/**
 * This holds a single flag, so callers can skip view updates when unread counts did not change.
 */
data class ChangeChatRoomStatus(
    /*
     Use this value to determine whether there is a change in the unread messages.
     If there is no change,
     there is no need to update other view objects.
      */
    val changeUnread: Boolean
)
