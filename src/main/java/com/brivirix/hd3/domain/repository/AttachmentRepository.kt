/*
 * Declares the full attachment data contract the domain layer depends on: lookups by id, message
 * or event, creation from parsed MIME parts, flag and UI-state updates, file and row deletion at
 * account, mailbox, message or event scope, and a transaction wrapper. It extends
 * AttachmentSyncRepository and redeclares four of that interface's members with override, so a
 * single implementation serves callers typed against either interface. Several names are
 * overloaded with different parameter and return types, so callers must pick the overload by
 * signature.
 */
package com.brivirix.hd3.domain.repository

import android.content.Context
import android.net.Uri
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentData
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.model.AttachmentUiData
import com.brivirix.hd3.domain.model.AttachmentUpdate
import com.brivirix.hd3.domain.model.virtual.Attachment
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.utils.mime.mail.Part
import java.io.File
import java.io.InputStream
import java.util.ArrayList

/**
 * Any implementation of this interface can also be passed wherever only AttachmentSyncRepository
 * is required.
 */
interface AttachmentRepository : AttachmentSyncRepository {
    // Event attachment
    fun getAttachmentWithEventId(eventId: Long, isOnlineSearch: Boolean): Array<AttachmentEntity>

    /**
     * The result is nullable, so callers must handle the case where no usable URI is returned.
     */
    fun getValidUri(attachment: AttachmentEntity): String?

    fun getAttachment(id: Long): AttachmentEntity?

    fun getAttachmentWithMessageId(messageId: Long): Array<AttachmentEntity>?

    fun createEmptyAttachment(): AttachmentEntity

    fun deleteAllAttachmentFile(account: AccountEntity, mailboxId: Long)

    override fun deleteAttachmentFile(accountId: Long, messageId: Long)

    fun deleteDuplicateAttachment(att: AttachmentEntity)

    fun rebuildDuplicatedInline(attList: List<AttachmentEntity>)

    /**
     * Unlike the single-list overload above, this one returns a java.util.ArrayList, and the
     * MIME-side list may be null.
     */
    fun rebuildDuplicatedInline(fromServer: List<AttachmentEntity>, fromMIME: List<AttachmentEntity>?): ArrayList<AttachmentEntity>

    fun resetAttachmentFlagOfMessage(messageId: Long)

    fun deleteOnlyAttachmentFiles(accountKey: Long, messageId: Long)

    fun getAttachmentUri(accountKey: Long, attachmentKey: Long): Uri

    fun deleteAttachmentByMessage(message: MessageEntity)

    fun hasUnloadedAttachments(messageId: Long, fromLog: String): Boolean

    fun save(att: AttachmentEntity): Long

    /**
     * This overload is scoped to a message; the single-parameter overload further down takes only
     * an account id.
     */
    fun deleteAllCachedAttachmentFiles(accountId:Long, messageId: Long)

    fun deleteAllAttachmentFilesWithSendMail(accountId:Long, messageId: Long)

    fun updateFlags(att: AttachmentEntity, flags: Int): Int

    fun updateFailed(attachment: AttachmentEntity, flags: Int)

    fun updateUiState(attachment: AttachmentEntity, state: Int)

    fun copyAttachmentFile(attachment: AttachmentEntity, dest: File): Boolean

    fun insertAttachment(draftAtt: AttachmentEntity)

    /**
     * This is one of three updateAttachment overloads: this one reads from a stream, one takes an
     * AttachmentData array, and one takes explicit URI, cache path, state and id values.
     */
    fun updateAttachment(inStream: InputStream, attachment: AttachmentEntity)

    fun deleteAllMailboxAttachmentFiles(accountId: Long, mailboxId: Long)

    fun updateSynapKey(attachment: AttachmentEntity, synapKey: String)

    fun openInputStream(fileUri: Uri): InputStream?

    fun updateFileId(clientId: String, fileId: String?)

    fun updateFileNameAndMimeType(attachmentId: Long, name: String, mimeType: String)

    fun deleteAllInlineAttachmentFiles(accountKey: Long, messageId: Long)

    fun deleteAttachmentsWithDb(accountKey: Long, messageId: Long)

    fun deleteAllAttachmentFiles(accountKey: Long, messageId: Long)

    fun deleteAllSecureFiles(context: Context, accountId: Long)

    fun clearContentIds(attIds: List<Long>)

    fun deleteById(attachmentId: Long)

    fun update(updateInfo: AttachmentUpdate, attachmentId: Long)

    /**
     * The URI parameter is nullable, so callers can pass an absent URI directly.
     */
    fun exist(contentUri: Uri?): Boolean

    fun restoreAttachmentsWithMessageId(messageId: Long): List<AttachmentEntity>

    /**
     * Delete attachments associated with the specified {@code messageId}, and delete
     * the attachment files associated with them if {@code isDeleteFile} is true
     */
    override fun deleteByMessageId(accountId: Long, messageId: Long, isDeleteFile: Boolean)

    fun deleteAttachmentFileWithUri(contentUri: String?)

    fun attachmentExists(attachment: AttachmentEntity?): Boolean

    fun deleteByAccountId(accountKey: Long)

    fun deleteAllAccountAttachmentFiles(accountKey: Long)

    fun deleteEmailAttachmentFiles(accountId: Long)

    fun deleteAllCachedAttachmentFiles(accountId: Long)

    fun updateAttachment(attachments: Array<AttachmentData>)

    /**
     * The list is nullable, and the message id is passed separately from the entities.
     */
    override fun batchInsert(attachments: List<AttachmentEntity>?, messageId: Long)

    fun deleteOldAllSignatureFiles(accountId: Long)

    fun attachmentFlagsForNewPolicy(account: AccountEntity, policy: PolicyEntity)

    fun deleteCalendarMailboxAttachmentFiles(context: Context, accountId: Long, mailboxId: Long)

    /**
     * The result is a nullable String, and secureFile is passed through as an explicit flag.
     */
    fun moveToInternal(attachUri: Uri, mimeType: String?, account: AccountEntity, attachment: AttachmentEntity, secureFile: Boolean): String?

    fun deleteAttachmentFile(accountId: Long, contentUri: String?, attId: Long)

    fun updateAttachment(contentUri: String, cachedFile: String, attachmentState: Int, attachmentId: Long)

    fun loadAttachmentsWithNotSmartForward(messageId: Long): List<AttachmentEntity>

    fun loadAttachments(messageId: Long): List<AttachmentEntity>

    fun loadAttachmentsWithInlineOnly(messageId: Long): List<AttachmentEntity>

    fun searchAttachmentList(conversations: List<Conversation>): List<AttachmentUiData>

    fun findAttachmentListByFlags(flags: Int): List<AttachmentEntity>

    /**
     * All three criteria are passed as plain values: a list of disabled ids, a size target and a
     * look-back value.
     */
    fun findTargetDownloadAttachments(
        disabled: List<Long>,
        targetSize: Long,
        lookBack: Long
    ): List<AttachmentEntity>

    fun updateFlagsAndUiState(flags: Int, state: Int, attachmentId: Long)

    fun updateDownloadSize(size: Long, attachmentId: Long)

    fun updateSaveAttachment(mimeType: String?, size: Int, contentUri: String?, uiState: Int, attachmentId: Long)

    override fun getAttachmentList(messageId: Long): List<AttachmentEntity>

    /**
     * This is the only suspend member, so it must be called from a coroutine or another suspend
     * function.
     */
    suspend fun clearAttachmentCache(attachmentId: Long)

    /**
     * This overload takes numeric ids and an account key and returns a nullable AttachmentEntity.
     */
    fun createAttachment(accountKey: Long, part: Part, partId: Int, cid: String?, messageId: Long): AttachmentEntity?

    fun createAttachment(part: Part, partId: String, cid: String?, messageId: String?): Attachment

    fun deleteCalendarAttachmentFiles(accountId: Long)

    fun deleteEventAttachmentFiles(accountId: Long, eventId: Long)

    /**
     * The return type is Long, not Boolean, so callers receive a numeric value rather than a
     * yes/no answer.
     */
    fun hasAttachmentWithoutInlineImage(attachmentValues: List<AttachmentEntity>?): Long

    fun deleteAttachmentsByEventId(eventId: Long)

    fun updateEwsAttachmentInfo(location: String?, ewsAttachmentId: String?, attachmentId: Long)

    fun addAttachmentForEvent(accountId: Long, eventId: Long, attachment: Attachment): Boolean

    fun deleteSearchedEvents()

    /**
     * Because the method is generic, whatever the block returns is handed back to the caller
     * unchanged in type.
     */
    fun <T> runInTransaction(block: () -> T): T
}
