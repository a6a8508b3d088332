/*
 * Answers every operation interface the engine asks of a protocol with a fixed refusal, so
 * EasCommandHandler can hand out one instance for all of them. It is a Kotlin object that holds no
 * state, so the same instance serves every account, mailbox and message at once. None of its
 * methods touches the network or the store.
 */
package com.brivirix.hd3.api.activesync

import com.brivirix.hd3.api.base.ops.FolderManageOperation
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation
import com.brivirix.hd3.api.base.ops.MessageFetchSMIMEOperation
import com.brivirix.hd3.api.base.ops.MessageItemOperation
import com.brivirix.hd3.api.base.ops.SearchMessageOperation
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.api.base.ops.SendMessageOperation
import com.brivirix.hd3.domain.model.ISearchParams
import com.brivirix.hd3.domain.status.EmailServiceStatus
import com.brivirix.hd3.engine.IMailboxSyncHandler

/**
 * The operations a protocol has no command for here (all of ActiveSync's but FolderSync): each
 * answers EmailServiceStatus.SERVER_NOT_SUPPORTED (a search finds nothing, no message is found),
 * and a mailbox sync through it changes nothing.
 */
object NotOfferedOperations : SendMessageOperation, FolderManageOperation, MessageBodyFetchOperation, MessageFetchSMIMEOperation,
    SearchMessageOperation, MessageItemOperation, IMailboxSyncHandler {
    /**
     * Every method that returns a status answers this one value, so changing it changes what all
     * refused operations report.
     */
    private const val STATUS = EmailServiceStatus.SERVER_NOT_SUPPORTED

    override fun performSync(canNotify: Boolean) = STATUS
    /**
     * Returns nothing and does nothing, so a delayed sync has no status to report.
     */
    override fun performDelaySync(canNotify: Boolean) {}
    override fun sendMail(messageId: Long, requestSync: Boolean) = STATUS
    override fun createFolder(parentServerId: String?, folderName: String?) = STATUS
    override fun renameFolder(mailbox: MailboxEntity?, folderName: String?) = STATUS
    override fun moveFolder(srcMailbox: MailboxEntity?, targetMailbox: MailboxEntity?) = STATUS
    override fun moveRootFolder(srcMailbox: MailboxEntity?) = STATUS
    override fun deleteFolder(mailbox: MailboxEntity?) = STATUS
    override fun performSync(message: MessageEntity?, fullFetch: Boolean) = STATUS
    override fun performSync(message: MessageEntity?) = STATUS
    /**
     * Zero messages are found, and the destination mailbox is left as it was.
     */
    override fun searchMailbox(searchParams: ISearchParams, destMailboxId: Long) = 0
    override fun emptyFolderContents(mailboxId: Long, deleteSubFolders: Boolean) = STATUS
    override fun moveAlways(dstMailboxId: Long, messageId: Long) = STATUS
    override fun addMessageIfFindMessage(accountId: Long, messageServerId: String) = false
    override suspend fun performSync(): Int = STATUS
    /**
     * All change counts are zero and no new-mail notification is asked for, matching a sync that
     * changed nothing; getErrorDetails gives no text.
     */
    override fun getTotalChangeCount() = 0
    override fun getAddCount() = 0
    override fun getUpdateCount() = 0
    override fun getDeleteCount() = 0
    override fun getRubusCount() = 0
    override fun getAttachmentCount() = 0
    override fun isNewMailNotify() = false
    override fun getErrorDetails(): String? = null
}
