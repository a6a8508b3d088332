/*
 * Holds three boolean action flags plus an optional root mailbox id.
 */
package com.brivirix.hd3.domain.model

data class MessageGroupOption(
    val allBoxAction: Boolean,
    val allActionExceptFolderType: Boolean,
    val lastBoxAction: Boolean,
    val rootMailboxId: Long?
)
