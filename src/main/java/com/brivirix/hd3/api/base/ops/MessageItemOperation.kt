package com.brivirix.hd3.api.base.ops

import com.brivirix.hd3.domain.status.EmailServiceStatus

/**
 * Implementations decide what each returned Int and Boolean result means.
 */
interface MessageItemOperation {
    fun emptyFolderContents(mailboxId: Long, deleteSubFolders: Boolean): Int

    fun moveAlways(dstMailboxId: Long, messageId: Long): Int

    fun addMessageIfFindMessage(accountId: Long, messageServerId: String): Boolean

    /**
     * Marks every message of the mailbox read, on the server and here; a protocol that has no
     * such command answers SERVER_NOT_SUPPORTED.
     */
    fun markAllAsRead(mailboxId: Long): Int = EmailServiceStatus.SERVER_NOT_SUPPORTED

}
