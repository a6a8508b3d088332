/*
 * Records message actions against a current mailbox id, with or without an explicit EmailAction,
 * for later undo() or reset().
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.EmailAction

interface EmailUndoManager {

    fun reset()

    fun addAction(message: MessageEntity, undoAction: EmailAction, currentMailboxId: Long)

    fun addAction(message: MessageEntity, currentMailboxId: Long)

    fun undo()
}
