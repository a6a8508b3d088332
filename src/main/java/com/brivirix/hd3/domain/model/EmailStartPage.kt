/*
 * Lists email start page choices, each tied to an integer folder type; LastSelected alone uses -1.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.annotation.OrderSensitivePersistedEnum

/**
 * email start page configuration.
 */
enum class EmailStartPage(val uiFolderType: Int) : OrderSensitivePersistedEnum {
    AiInbox(54),
    Unread(9),
    Flagged(7),
    Inbox(1),
    LastSelected(-1);
}
