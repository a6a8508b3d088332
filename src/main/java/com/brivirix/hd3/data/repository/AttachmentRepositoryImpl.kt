/*
 * Stores attachment rows through the generated attachment queries, wrapping each row as an
 * AttachmentProxy on the way out and turning it back into a row on the way in, and manages the
 * files those rows point at. Most single-row changes go through modify, which re-reads the row by
 * id, applies a block and writes the whole row back. File removal goes through deleteFiles, which
 * either resets stored rows to not downloaded or leaves them for the caller to delete right after.
 * Only file uris and plain paths are ever deleted or tested for existence; other schemes are left
 * alone.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import android.net.Uri
import app.cash.sqldelight.Query
import app.rendavan.desktop.schema.Attachment as AttachmentRow
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.AttachmentProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentData
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.entity.consts.AttachmentFlags
import com.brivirix.hd3.domain.model.AttachmentUiData
import com.brivirix.hd3.domain.model.AttachmentUiType
import com.brivirix.hd3.domain.model.AttachmentUpdate
import com.brivirix.hd3.domain.model.virtual.Attachment
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.repository.AttachmentRepository
import com.brivirix.hd3.domain.status.ui.AttachmentSource
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.Part
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * The attachments of messages and events over the Attachment table. A downloaded attachment's
 * file is the account's attachment file that the file manager names; contentUri points at it
 * (uiState 3: on this device), cachedFileUri at a copy made for viewing.
 */
class AttachmentRepositoryImpl(
    private val context: Context,
    private val database: RendaVanDatabase,
    private val domainFactory: DomainFactory
) : AttachmentRepository {

    /**
     * A getter, so database.attachmentQueries is read again on every use.
     */
    private val queries get() = database.attachmentQueries
    /**
     * Lazy: the file manager is first asked for on a file operation, not when the repository is
     * built.
     */
    private val fileManager by lazy { domainFactory.fileManager }

    /**
     * Every read in this class goes through this or AttachmentProxy.from, so callers always get
     * AttachmentProxy instances.
     */
    private fun Query<AttachmentRow>.proxies(): List<AttachmentEntity> = executeAsList().map(AttachmentProxy::from)

    /**
     * The cast requires an entity made here (createEmptyAttachment, createAttachment or a read);
     * any other AttachmentEntity implementation throws ClassCastException.
     */
    private fun AttachmentEntity.row(): AttachmentRow = (this as AttachmentProxy).toRow()

    private fun byMessage(messageId: Long) = queries.selectByMessageKey(messageId).proxies()

    /**
     * Read-modify-write by id: an unknown id does nothing, and the caller's own entity object is
     * not touched, which is why updateFlags and updateUiState also set the field on the entity
     * passed in.
     */
    private fun modify(attachmentId: Long, block: AttachmentEntity.() -> Unit) {
        getAttachment(attachmentId)?.let {
            it.block()
            queries.update(it.row())
        }
    }

    /**
     * The file a content or cache uri names: a file uri or a plain path.
     */
    private fun fileOf(uri: String?): File? {
        // Null or empty gives no file, so nothing is deleted and nothing counts as existing.
        if (uri.isNullOrEmpty()) return null
        val parsed = Uri.parse(uri)
        return if (parsed.scheme == null || parsed.scheme == "file") File(parsed.path ?: uri) else null
    }

    /**
     * With keepRows true a stored row is reset so it can be fetched again; with false the rows are
     * left as they are, because the caller deletes them next.
     */
    private fun deleteFiles(attachments: List<AttachmentEntity>, keepRows: Boolean = true) {
        attachments.forEach { att ->
            fileOf(att.contentUri)?.delete()
            // The viewing copy goes along with the downloaded file.
            fileOf(att.cachedFileUri)?.delete()
            // An entity that was never stored is not written, only its files are removed.
            if (keepRows && att.isSaved) {
                att.contentUri = null
                att.cachedFileUri = null
                att.uiState = 0
                att.uiDownloadedSize = 0
                queries.update(att.row())
            }
        }
    }

    /**
     * Reads every attachment of the account and keeps those tied to a message, leaving event
     * attachments out.
     */
    private fun messageAttachmentsOfAccount(accountId: Long) =
        queries.selectByAccountKey(accountId).proxies().filter { it.isAssociatedWithMessage }

    // ---- one attachment ----

    override fun createEmptyAttachment(): AttachmentEntity = AttachmentProxy()

    override fun getAttachment(id: Long): AttachmentEntity? =
        queries.selectById(id).executeAsOneOrNull()?.let(AttachmentProxy::from)

    /**
     * Updates when the entity already has a row, else inserts and puts the new id on the entity;
     * either way it returns that id.
     */
    override fun save(att: AttachmentEntity): Long {
        if (att.isSaved) {
            queries.update(att.row())
        } else {
            // last_insert_rowid() is per connection: read it in the insert's transaction
            att.id = queries.transactionWithResult {
                // The insert and the id read share one transaction so they run on the same
                // connection.
                queries.insert(att.row())
                queries.selectLastInsertedRowId().executeAsOne()
            }
        }
        return att.id
    }

    override fun insertAttachment(draftAtt: AttachmentEntity) {
        // The id is reset to the one a new AttachmentProxy starts with, so save decides between
        // insert and update as it would for a new entity.
        draftAtt.id = AttachmentProxy().id
        save(draftAtt)
    }

    override fun batchInsert(attachments: List<AttachmentEntity>?, messageId: Long) {
        // One transaction for the batch; a null list does nothing, and each attachment is moved
        // onto messageId before it is saved.
        queries.transaction {
            attachments?.forEach {
                it.messageKey = messageId
                save(it)
            }
        }
    }

    override fun deleteById(attachmentId: Long) {
        queries.deleteById(attachmentId)
    }

    override fun update(updateInfo: AttachmentUpdate, attachmentId: Long) {
        // All six fields are overwritten, nulls from updateInfo included; downloadSize is
        // truncated to Int.
        modify(attachmentId) {
            contentUri = updateInfo.contentUri
            contentId = updateInfo.contentId
            size = updateInfo.size
            uiDownloadedSize = updateInfo.downloadSize.toInt()
            uiState = updateInfo.uiState
            flags = updateInfo.flags
        }
    }

    override fun updateFlags(att: AttachmentEntity, flags: Int): Int {
        // Set on the caller's entity as well as on the stored row, so both agree; the flags are
        // returned as given.
        att.flags = flags
        modify(att.id) { this.flags = flags }
        return flags
    }

    override fun updateFailed(attachment: AttachmentEntity, flags: Int) {
        modify(attachment.id) {
            // The failed bit is added to the flags passed in, not to the stored ones, and uiState
            // drops to 0.
            this.flags = flags or AttachmentFlags.FLAG_DOWNLOAD_FAILED
            uiState = 0
        }
    }

    override fun updateUiState(attachment: AttachmentEntity, state: Int) {
        attachment.uiState = state
        modify(attachment.id) { uiState = state }
    }

    override fun updateFlagsAndUiState(flags: Int, state: Int, attachmentId: Long) {
        modify(attachmentId) {
            this.flags = flags
            uiState = state
        }
    }

    override fun updateDownloadSize(size: Long, attachmentId: Long) {
        // toInt keeps the low 32 bits, so a size past Int.MAX_VALUE turns negative.
        modify(attachmentId) { uiDownloadedSize = size.toInt() }
    }

    override fun updateSaveAttachment(mimeType: String?, size: Int, contentUri: String?, uiState: Int, attachmentId: Long) {
        modify(attachmentId) {
            // A null mimeType keeps the stored one, while a null contentUri clears the stored one.
            mimeType?.let { this.mimeType = it }
            this.size = size.toLong()
            this.contentUri = contentUri
            this.uiState = uiState
        }
    }

    override fun updateSynapKey(attachment: AttachmentEntity, synapKey: String) {
        modify(attachment.id) { this.synapKey = synapKey }
    }

    override fun updateFileId(clientId: String, fileId: String?) {
        // Every row whose originId equals clientId takes fileId; a null fileId clears it. Rows are
        // written one at a time, outside a transaction.
        queries.selectByOriginId(clientId).proxies().forEach {
            it.originId = fileId
            queries.update(it.row())
        }
    }

    override fun updateFileNameAndMimeType(attachmentId: Long, name: String, mimeType: String) {
        modify(attachmentId) {
            fileName = name
            this.mimeType = mimeType
        }
    }

    override fun updateEwsAttachmentInfo(location: String?, ewsAttachmentId: String?, attachmentId: Long) {
        modify(attachmentId) {
            this.location = location
            this.ewsAttachmentId = ewsAttachmentId
        }
    }

    override fun updateAttachment(contentUri: String, cachedFile: String, attachmentState: Int, attachmentId: Long) {
        modify(attachmentId) {
            this.contentUri = contentUri
            cachedFileUri = cachedFile
            uiState = attachmentState
        }
    }

    override fun updateAttachment(attachments: Array<AttachmentData>) {
        // One transaction for the array; ids without a row are skipped by modify.
        queries.transaction {
            attachments.forEach { data ->
                modify(data.id) {
                    // location is always overwritten, even with null; the other four fields change
                    // only when given.
                    location = data.location
                    data.contentUri?.let { contentUri = it }
                    data.cachedFile?.let { cachedFileUri = it }
                    data.uiSave?.let { uiState = it }
                    data.flags?.let { flags = it }
                }
            }
        }
    }

    /**
     * Writes the stream to the attachment's file and marks it present on this device; an
     * attachment not stored yet is stored first, so that its file has its id.
     */
    override fun updateAttachment(inStream: InputStream, attachment: AttachmentEntity) {
        if (!attachment.isSaved) save(attachment)
        // The file's path is built from the account key and the id, so the id must exist before
        // this line.
        val file = fileManager.getAttachmentFilename(attachment.accountKey, attachment.id)
        file.parentFile?.mkdirs()
        // copyTo returns the bytes copied, used as both size and downloaded size; use closes the
        // output file but not inStream.
        val written = file.outputStream().use { inStream.copyTo(it) }
        attachment.contentUri = Uri.fromFile(file).toString()
        attachment.size = written
        attachment.uiDownloadedSize = written.toInt()
        attachment.uiState = 3
        // Now an update, since the entity has an id from the first save or from before.
        save(attachment)
    }

    override fun clearContentIds(attIds: List<Long>) {
        // Content ids are cleared in one transaction; unknown ids are skipped.
        queries.transaction { attIds.forEach { modify(it) { contentId = null } } }
    }

    /**
     * Runs block in a transaction on the attachment queries and returns what it returns, so writes
     * made inside commit or roll back together.
     */
    override fun <T> runInTransaction(block: () -> T): T = queries.transactionWithResult { block() }

    // ---- the attachments of a message ----

    override fun getAttachmentList(messageId: Long): List<AttachmentEntity> = byMessage(messageId)

    /**
     * loadAttachments and restoreAttachmentsWithMessageId return the same rows as
     * getAttachmentList; nothing is restored or changed.
     */
    override fun loadAttachments(messageId: Long): List<AttachmentEntity> = byMessage(messageId)

    override fun restoreAttachmentsWithMessageId(messageId: Long): List<AttachmentEntity> = byMessage(messageId)

    /**
     * Null rather than an empty array when the message has no attachment.
     */
    override fun getAttachmentWithMessageId(messageId: Long): Array<AttachmentEntity>? =
        byMessage(messageId).takeIf { it.isNotEmpty() }?.toTypedArray()

    /**
     * Keeps the attachments whose smart-forward bit is clear.
     */
    override fun loadAttachmentsWithNotSmartForward(messageId: Long): List<AttachmentEntity> =
        byMessage(messageId).filter { it.flags and AttachmentFlags.FLAG_SMART_FORWARD == 0 }

    /**
     * Inline here means a non-empty content id.
     */
    override fun loadAttachmentsWithInlineOnly(messageId: Long): List<AttachmentEntity> =
        byMessage(messageId).filter { !it.contentId.isNullOrEmpty() }

    /**
     * True when some attachment that is not a dummy is missing from this device.
     */
    override fun hasUnloadedAttachments(messageId: Long, fromLog: String): Boolean =
        byMessage(messageId).any { !it.isPresentLocally() && it.flags and AttachmentFlags.FLAG_DUMMY_ATTACHMENT == 0 }

    /**
     * Counts attachments without a content id; a null list gives 0.
     */
    override fun hasAttachmentWithoutInlineImage(attachmentValues: List<AttachmentEntity>?): Long =
        attachmentValues?.count { it.contentId.isNullOrEmpty() }?.toLong() ?: 0L

    /**
     * The message shows the attachment mark when it has an attachment that is not an inline
     * image.
     */
    override fun resetAttachmentFlagOfMessage(messageId: Long) {
        // An unknown message changes nothing.
        val message = domainFactory.messageRepository.getMessage(messageId) ?: return
        // Example: one inline image and one PDF count 1, so the mark is set; only inline images
        // count 0 and clear it.
        message.flagAttachment = hasAttachmentWithoutInlineImage(byMessage(messageId)) > 0
        domainFactory.messageRepository.update(message)
    }

    override fun deleteDuplicateAttachment(att: AttachmentEntity) {
        // Duplicates are other rows of the same message with the same file name and size; att
        // itself stays. Example: two rows named a.pdf of 100 bytes, so calling with either deletes
        // the other.
        byMessage(att.messageKey).filter { it.id != att.id && it.fileName == att.fileName && it.size == att.size }
            .forEach { queries.deleteById(it.id) }
    }

    /**
     * An inline image listed twice (same content id) keeps its first row.
     */
    override fun rebuildDuplicatedInline(attList: List<AttachmentEntity>) {
        // Rows without a content id are untouched, and only database rows go: attList itself keeps
        // every entity.
        attList.filter { !it.contentId.isNullOrEmpty() }.groupBy { it.contentId }.values
            .flatMap { it.drop(1) }.forEach { queries.deleteById(it.id) }
    }

    /**
     * The server's list, where an inline part that the MIME source also holds takes the MIME
     * copy's file, followed by the MIME parts the server did not list.
     */
    override fun rebuildDuplicatedInline(fromServer: List<AttachmentEntity>, fromMIME: List<AttachmentEntity>?): ArrayList<AttachmentEntity> {
        // result is a new list, but a matched server entity is the same object, so its contentUri
        // and uiState change in fromServer too.
        val result = ArrayList(fromServer)
        fromMIME?.forEach { mime ->
            val same = fromServer.firstOrNull { !it.contentId.isNullOrEmpty() && it.contentId == mime.contentId }
            // Example: the server lists cid A without a file, the MIME source has A with a file
            // and B, so the result is the server items with A's file filled in, then B.
            if (same == null) {
                result.add(mime)
            } else if (same.contentUri == null) {
                // A server item that already has a file keeps it.
                same.contentUri = mime.contentUri
                same.uiState = mime.uiState
            }
        }
        return result
    }

    override fun deleteByMessageId(accountId: Long, messageId: Long, isDeleteFile: Boolean) {
        // Files go first, while the rows still name them; keepRows false spares rewriting rows
        // that are deleted next.
        if (isDeleteFile) deleteFiles(byMessage(messageId), keepRows = false)
        queries.deleteByMessageKey(messageId)
    }

    override fun deleteAttachmentByMessage(message: MessageEntity) {
        deleteByMessageId(message.accountKey, message.id, true)
    }

    override fun deleteAttachmentsWithDb(accountKey: Long, messageId: Long) {
        deleteByMessageId(accountKey, messageId, true)
    }

    /**
     * deleteAttachmentFile, deleteOnlyAttachmentFiles and deleteAllAttachmentFiles all remove the
     * message's files and reset its rows, keeping them.
     */
    override fun deleteAttachmentFile(accountId: Long, messageId: Long) {
        deleteFiles(byMessage(messageId))
    }

    override fun deleteOnlyAttachmentFiles(accountKey: Long, messageId: Long) {
        deleteFiles(byMessage(messageId))
    }

    override fun deleteAllAttachmentFiles(accountKey: Long, messageId: Long) {
        deleteFiles(byMessage(messageId))
    }

    override fun deleteAllInlineAttachmentFiles(accountKey: Long, messageId: Long) {
        // Only the rows with a content id lose their files.
        deleteFiles(loadAttachmentsWithInlineOnly(messageId))
    }

    override fun deleteAllAttachmentFilesWithSendMail(accountId: Long, messageId: Long) {
        // Attachments whose disallow-delete-when-send-mail bit is set keep their files.
        deleteFiles(byMessage(messageId).filter { it.flags and AttachmentFlags.FLAG_DISALLOW_DELETE_WHEN_SEND_MAIL == 0 })
    }

    override fun deleteAllCachedAttachmentFiles(accountId: Long, messageId: Long) {
        clearCaches(byMessage(messageId))
    }

    /**
     * Only the viewing copy goes: contentUri and uiState stay, unlike in deleteFiles, and each row
     * is rewritten with cachedFileUri null.
     */
    private fun clearCaches(attachments: List<AttachmentEntity>) {
        attachments.filter { it.cachedFileUri != null }.forEach {
            fileOf(it.cachedFileUri)?.delete()
            it.cachedFileUri = null
            queries.update(it.row())
        }
    }

    override suspend fun clearAttachmentCache(attachmentId: Long) {
        // An unknown id makes an empty list, so nothing happens.
        clearCaches(listOfNotNull(getAttachment(attachmentId)))
    }

    // ---- by mailbox and account ----

    override fun deleteAllAttachmentFile(account: AccountEntity, mailboxId: Long) {
        deleteAllMailboxAttachmentFiles(account.id, mailboxId)
    }

    override fun deleteAllMailboxAttachmentFiles(accountId: Long, mailboxId: Long) {
        // Chosen by mailbox alone; the rows stay, reset to not downloaded.
        deleteFiles(queries.selectByMailboxKey(mailboxId).proxies())
    }

    override fun deleteByAccountId(accountKey: Long) {
        // Every file of the account goes before the rows themselves.
        deleteFiles(queries.selectByAccountKey(accountKey).proxies(), keepRows = false)
        queries.deleteByAccountKey(accountKey)
    }

    override fun deleteAllAccountAttachmentFiles(accountKey: Long) {
        deleteFiles(queries.selectByAccountKey(accountKey).proxies())
        // After the files the rows name, the whole attachment directory of the account goes,
        // taking files no row names too.
        fileManager.getAttachmentDirectory(accountKey).deleteRecursively()
    }

    override fun deleteEmailAttachmentFiles(accountId: Long) {
        deleteFiles(messageAttachmentsOfAccount(accountId))
    }

    override fun deleteAllCachedAttachmentFiles(accountId: Long) {
        clearCaches(queries.selectByAccountKey(accountId).proxies())
    }

    override fun deleteAllSecureFiles(context: Context, accountId: Long) {
        // Only the rows isSecureFile reports lose their files; the rows stay, reset.
        deleteFiles(queries.selectByAccountKey(accountId).proxies().filter { it.isSecureFile() })
    }

    override fun deleteOldAllSignatureFiles(accountId: Long) {
        // Removes the whole old signature directory; no row is touched.
        fileManager.getOldSignatureDirectory(accountId).deleteRecursively()
    }

    /**
     * A policy that forbids attachments marks every attachment of the account so; one that allows
     * them lifts the mark.
     */
    override fun attachmentFlagsForNewPolicy(account: AccountEntity, policy: PolicyEntity) {
        queries.transaction {
            queries.selectByAccountKey(account.id).proxies().forEach {
                // A maxAttachmentSize of 0 or less means no size limit. Example: limit 1000, an
                // attachment of 1500 bytes is too big and gets the bit, one of 800 has it lifted
                // when attachments are allowed.
                val tooBig = policy.maxAttachmentSize > 0 && it.size > policy.maxAttachmentSize
                it.flags = if (policy.dontAllowAttachments || tooBig) it.flags or AttachmentFlags.FLAG_POLICY_DISALLOWS_DOWNLOAD
                else it.flags and AttachmentFlags.FLAG_POLICY_DISALLOWS_DOWNLOAD.inv()
                queries.update(it.row())
            }
        }
    }

    /**
     * The match on flags is made by the query; the value is widened to Long for it.
     */
    override fun findAttachmentListByFlags(flags: Int): List<AttachmentEntity> = queries.selectByFlags(flags.toLong()).proxies()

    /**
     * Attachments to fetch ahead: not on this device, at most [targetSize] bytes, of messages
     * received since [lookBack], outside the accounts in [disabled].
     */
    override fun findTargetDownloadAttachments(disabled: List<Long>, targetSize: Long, lookBack: Long): List<AttachmentEntity> =
        queries.selectToDownload(disabled, targetSize, lookBack).proxies()

    /**
     * One query per conversation; rows with a content id (inline) are left out, the conversation's
     * raw id is used as the message key, and missing names and addresses become empty strings.
     */
    override fun searchAttachmentList(conversations: List<Conversation>): List<AttachmentUiData> =
        conversations.flatMap { conversation ->
            byMessage(conversation.id.rawId).filter { it.contentId.isNullOrEmpty() }.map {
                AttachmentUiData(
                    id = it.id, title = it.fileName ?: "", senderName = conversation.senderName,
                    senderEmail = conversation.fromAddress ?: "", timeStamp = conversation.timeStamp, size = it.size.toInt(),
                    downloaded = it.isPresentLocally(), mailboxId = conversation.mailboxId, emailId = it.messageKey,
                    chatRoomId = 0, accountKey = it.accountKey, attachmentType = AttachmentUiType.Email,
                    conversationTitle = conversation.subject, conversationId = conversation.conversationId
                )
            }
        }

    // ---- files ----

    override fun getValidUri(attachment: AttachmentEntity): String? =
        listOf(attachment.contentUri, attachment.cachedFileUri).firstOrNull { uri -> fileOf(uri)?.exists() == true }

    /**
     * The uri of where this attachment's file is or would be, whether or not it exists.
     */
    override fun getAttachmentUri(accountKey: Long, attachmentKey: Long): Uri =
        Uri.fromFile(fileManager.getAttachmentFilename(accountKey, attachmentKey))

    override fun openInputStream(fileUri: Uri): InputStream? {
        val file = fileOf(fileUri.toString())
        // A file uri or path that does not exist gives null; any other scheme goes to the content
        // resolver, which throws FileNotFoundException when it cannot open it.
        return if (file != null) file.takeIf { it.exists() }?.let { FileInputStream(it) }
        else context.contentResolver.openInputStream(fileUri)
    }

    /**
     * Only file uris and plain paths can count as existing; any other uri gives false.
     */
    override fun exist(contentUri: Uri?): Boolean = contentUri != null && fileOf(contentUri.toString())?.exists() == true

    override fun attachmentExists(attachment: AttachmentEntity?): Boolean =
        attachment != null && exist(attachment.contentUri?.let { Uri.parse(it) })

    override fun copyAttachmentFile(attachment: AttachmentEntity, dest: File): Boolean {
        // Without a content uri, or with a local file that is not there, the result is false and
        // dest is not touched.
        val source = attachment.contentUri?.let { openInputStream(Uri.parse(it)) } ?: return false
        // Both streams are closed by use, even when the copy throws.
        source.use { input -> dest.outputStream().use { input.copyTo(it) } }
        return true
    }

    override fun deleteAttachmentFileWithUri(contentUri: String?) {
        fileOf(contentUri)?.delete()
    }

    override fun deleteAttachmentFile(accountId: Long, contentUri: String?, attId: Long) {
        fileOf(contentUri)?.delete()
        modify(attId) {
            // contentUri is cleared only when it is the one just deleted, but uiState drops to 0
            // either way.
            if (this.contentUri == contentUri) this.contentUri = null
            uiState = 0
        }
    }

    /**
     * Copies a file the user picked into the account's attachment file; returns its uri.
     */
    override fun moveToInternal(attachUri: Uri, mimeType: String?, account: AccountEntity, attachment: AttachmentEntity, secureFile: Boolean): String? {
        // A null result from the file manager returns null and leaves the entity as it was.
        val (path, size) = fileManager.moveToInternal(attachUri, attachment.fileName, account.id, Long.MAX_VALUE) ?: return null
        attachment.contentUri = Uri.fromFile(File(path)).toString()
        attachment.size = size
        attachment.uiState = 3
        mimeType?.let { attachment.mimeType = it }
        if (secureFile) attachment.flags = attachment.flags or AttachmentFlags.FLAG_SECURE_ATTACHMENT
        // An entity not stored yet is only changed in memory here.
        if (attachment.isSaved) queries.update(attachment.row())
        return attachment.contentUri
    }

    // ---- MIME parts ----

    private fun Part.fileName(): String? =
        MimeUtility.getHeaderParameter(MimeUtility.unfoldAndDecode(disposition), "filename")
            ?: MimeUtility.getHeaderParameter(MimeUtility.unfoldAndDecode(contentType), "name")

    /**
     * The attachment row a MIME part gives: its name, type, size and content id; location is the
     * part's number in the message.
     */
    override fun createAttachment(accountKey: Long, part: Part, partId: Int, cid: String?, messageId: Long): AttachmentEntity? {
        // The name is the Content-Disposition filename, else the Content-Type name parameter, both
        // unfolded and decoded.
        val name = part.fileName()
        // A part with neither a name nor a content id is not an attachment, so null.
        if (name == null && cid == null) return null
        return AttachmentProxy().apply {
            // An inline part without a name is titled by its content id.
            fileName = name ?: cid
            mimeType = part.mimeType
            size = part.size.toLong()
            contentId = cid
            location = partId.toString()
            messageKey = messageId
            this.accountKey = accountKey
            // The first Content-Transfer-Encoding header value, if any.
            encoding = part.getHeader("Content-Transfer-Encoding")?.firstOrNull()
        }
    }

    /**
     * Builds an in-memory Attachment sourced from the server; nothing is stored.
     */
    override fun createAttachment(part: Part, partId: String, cid: String?, messageId: String?): Attachment =
        Attachment(
            partId = partId, name = part.fileName() ?: cid, size = part.size, contentType = part.mimeType,
            contentId = cid, attachmentSource = AttachmentSource.Server
        )

    // ---- events ----

    override fun getAttachmentWithEventId(eventId: Long, isOnlineSearch: Boolean): Array<AttachmentEntity> =
        queries.selectByEventKey(eventId).proxies()
            .filter { (it.flags and AttachmentFlags.FLAG_ONLINE_SEARCH_EVENT != 0) == isOnlineSearch }.toTypedArray()

    /**
     * Stores a new row for the event from the given Attachment; true when save returned a positive
     * id.
     */
    override fun addAttachmentForEvent(accountId: Long, eventId: Long, attachment: Attachment): Boolean {
        val row = AttachmentProxy().apply {
            fileName = attachment.name
            mimeType = attachment.contentType
            size = attachment.size.toLong()
            contentId = attachment.contentId
            contentUri = attachment.contentUri
            eventKey = eventId
            accountKey = accountId
            flags = attachment.flags
            ewsAttachmentId = attachment.ewsAttachmentId
            webUrl = attachment.webUrl
            originId = attachment.originId
            attachmentSource = attachment.attachmentSource
        }
        return save(row) > 0
    }

    override fun deleteAttachmentsByEventId(eventId: Long) {
        // Files go first, then the event's rows.
        deleteFiles(queries.selectByEventKey(eventId).proxies(), keepRows = false)
        queries.deleteByEventKey(eventId)
    }

    override fun deleteEventAttachmentFiles(accountId: Long, eventId: Long) {
        deleteFiles(queries.selectByEventKey(eventId).proxies())
    }

    override fun deleteCalendarAttachmentFiles(accountId: Long) {
        // Only the account's rows tied to an event lose their files; the rows stay, reset.
        deleteFiles(queries.selectByAccountKey(accountId).proxies().filter { it.isAssociatedWithEvent })
    }

    override fun deleteCalendarMailboxAttachmentFiles(context: Context, accountId: Long, mailboxId: Long) {
        deleteCalendarAttachmentFiles(accountId)
    }

    override fun deleteSearchedEvents() {
        // The query picks the rows by the online-search-event flag value; their files are not
        // deleted here.
        queries.deleteByFlags(AttachmentFlags.FLAG_ONLINE_SEARCH_EVENT.toLong())
    }
}
