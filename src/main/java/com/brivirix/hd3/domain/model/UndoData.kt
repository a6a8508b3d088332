/*
 * Groups a message with the EmailAction applied to it and the current mailbox id.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.MessageEntity

data class UndoData(
    val message: MessageEntity,
    val action: EmailAction,
    val currentMailboxId: Long
)
