package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.Entity

/**
 * How a user's action on messages is carried out: [currentMailboxId] is the folder the user acts
 * from, which an undo of the action returns to.
 */
data class MessageActionOption(
    val currentMailboxId: Long = Entity.NO_ID
)
