package com.brivirix.hd3.api.base.ops

/**
 * Implementations decide what each returned Int and Boolean result means.
 */
interface MessageItemOperation {
    fun emptyFolderContents(mailboxId: Long, deleteSubFolders: Boolean): Int

    fun moveAlways(dstMailboxId: Long, messageId: Long): Int

    fun addMessageIfFindMessage(accountId: Long, messageServerId: String): Boolean

}
