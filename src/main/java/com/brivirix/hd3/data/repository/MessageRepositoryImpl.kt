/*
 * Implements MessageRepository over SQLDelight queries. Message rows are read into MessageProxy
 * objects, changed in memory and written back whole with queries.update, mostly through modify
 * (one row) or modifyAll (a list in one transaction). Bodies live in their own table, keyed by
 * message key. modifyBody writes them and inserts the row on first write. Local deletes go through
 * deleteLocal, which also removes attachments, bodies and label bridges. A delete or change meant
 * for the server is first copied to the Message_Deletes or Message_Updates table that the up-syncs
 * read. Attachments, mailboxes, accounts, moves and conversation ids come from DomainFactory.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import app.cash.sqldelight.Query
import app.rendavan.desktop.schema.Message
import app.rendavan.desktop.schema.MessageBridge
import app.rendavan.desktop.schema.MessageReferences
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.BodyProxy
import com.brivirix.hd3.data.model.MessageProxy
import com.brivirix.hd3.data.utils.Utility
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.BodyEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.ICalEventEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.AttachmentFlags
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.entity.consts.EmailFlags2
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.manager.IConversationIdGenerator
import com.brivirix.hd3.domain.model.BodyType
import com.brivirix.hd3.domain.model.DeleteOptionParam
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.EmailChangeData
import com.brivirix.hd3.domain.model.EmailItem
import com.brivirix.hd3.domain.model.EmailItemForDisplayTo
import com.brivirix.hd3.domain.model.EmailRef
import com.brivirix.hd3.domain.model.EmailRefList
import com.brivirix.hd3.domain.model.EmailStateChangeData
import com.brivirix.hd3.domain.model.FetchEmailBody
import com.brivirix.hd3.domain.model.FetchEmailItem
import com.brivirix.hd3.domain.model.FetchRequest
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.GetEmailMessageDetail
import com.brivirix.hd3.domain.model.GmailLabel
import com.brivirix.hd3.domain.model.LocalEmailMessage
import com.brivirix.hd3.domain.model.LocalMessageInfo
import com.brivirix.hd3.domain.model.MessageBody
import com.brivirix.hd3.domain.model.MessageType
import com.brivirix.hd3.domain.model.MimeHeaderItem
import com.brivirix.hd3.domain.model.OriginalMessageInfo
import com.brivirix.hd3.domain.model.PriorityFocusInbox
import com.brivirix.hd3.domain.model.ServerEmailChange
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.UpdateDraftInfo
import com.brivirix.hd3.domain.model.UpdateMailFlags
import com.brivirix.hd3.domain.model.notification.NotificationFolderId
import com.brivirix.hd3.domain.model.response.GmailMessageItem
import com.brivirix.hd3.domain.model.rubus.RubusMessageClass
import com.brivirix.hd3.domain.model.smime.SMIMEResult
import com.brivirix.hd3.domain.model.smime.SMIMEUiStatus
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Attachment
import com.brivirix.hd3.domain.model.virtual.ConversationItemId
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.brivirix.hd3.domain.utils.mime.MimeHeader
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.Message as MimeMessageItem
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.model.ai.FeedbackType
import com.rework.foundation.model.ai.IgnoreEventId
import com.rework.foundation.model.ai.IgnoreTaskId
import java.util.UUID

/**
 * The messages of all accounts over the Message table, with their bodies (MessageBody), label
 * bridges (MessageBridge) and the Message_Updates / Message_Deletes copies that the IMAP up-sync
 * reads. Attachments go through the attachment repository.
 */
class MessageRepositoryImpl(
    private val database: RendaVanDatabase,
    private val domainFactory: DomainFactory
) : MessageRepository {

    /**
     * Getters, so each use reads the query object from the database again.
     */
    private val queries get() = database.messageQueries
    private val bodyQueries get() = database.messageBodyQueries
    /**
     * Lazy, so these repositories are fetched from DomainFactory on first use rather than when
     * this object is built.
     */
    private val attachmentRepository by lazy { domainFactory.attachmentRepository }
    private val mailboxRepository by lazy { domainFactory.mailboxRepository }

    /**
     * Loads every row of the query into memory as a MessageProxy. Many methods below then filter
     * in memory.
     */
    private fun Query<Message>.proxies(): List<MessageProxy> = executeAsList().map(MessageProxy::from)

    /**
     * Returns the bare row without draftInfo or sourceKey from the extra queries; getMessage adds
     * those.
     */
    private fun find(messageId: Long): MessageProxy? =
        queries.selectById(messageId).executeAsOneOrNull()?.let(MessageProxy::from)

    /**
     * Precondition for every write-back: the entity must be a MessageProxy, as createEmptyMessage
     * and the readers here give. Any other class throws ClassCastException at this cast.
     */
    private fun MessageEntity.row(): Message = (this as MessageProxy).toRow()

    /**
     * Reads the row, changes it and writes it back; a missing row changes nothing and gives false.
     */
    private fun modify(messageId: Long, block: MessageProxy.() -> Unit): Boolean {
        // The block runs on a fresh copy of the row, never on an entity the caller holds, so the
        // caller's object keeps its old values.
        val message = find(messageId) ?: return false
        message.block()
        // All columns are written from the proxy, so the block's changes and the untouched values
        // go back together.
        queries.update(message.toRow())
        return true
    }

    /**
     * The proxies must already be loaded. Each is changed and written inside one transaction, so
     * either all rows change or none do. An empty list writes nothing.
     */
    private fun modifyAll(messages: List<MessageProxy>, block: MessageProxy.() -> Unit) {
        queries.transaction {
            messages.forEach {
                it.block()
                queries.update(it.toRow())
            }
        }
    }

    /**
     * -1 stands for a mailbox that cannot be found. It matches no real mailbox type in comparisons
     * such as findUpdateMessagesByMailboxType.
     */
    private fun mailboxType(mailboxId: Long): Int = mailboxRepository.getMailbox(mailboxId)?.type ?: -1

    /**
     * A private overload that shares the model's name, so the mapping reads like a constructor.
     * getLocalMessagesByTimestamp uses it.
     */
    private fun LocalMessageInfo(message: MessageEntity) = LocalMessageInfo(
        message.id, message.flagRead, message.flagFavorite, message.flagLoaded, message.serverId, message.flags,
        message.timeStamp, message.categories, message.historyId
    )

    // ---- one message ----

    override fun createEmptyMessage(): MessageEntity = MessageProxy()

    override fun createEmptyBody(): BodyEntity = BodyProxy()

    /**
     * draftInfo comes from its own query and sourceKey from the body row. Either is 0 when it has
     * no value.
     */
    override fun getMessage(messageId: Long): MessageEntity? = find(messageId)?.withDraftInfo()

    /**
     * The view query can return several rows; only the first is used.
     */
    override fun getViewMessage(messageId: Long): MessageEntity? =
        queries.selectViewById(messageId).executeAsList().firstOrNull()?.let(MessageProxy::from)?.withDraftInfo()

    private fun MessageProxy.withDraftInfo() = apply {
        draftInfo = queries.selectDraftInfo(id).executeAsOneOrNull()?.toInt() ?: 0
        sourceKey = bodyQueries.selectSourceKey(id).executeAsOneOrNull() ?: 0
    }

    /**
     * Ids with no row give nothing, so the result can be shorter than messageIds.
     */
    override fun getMessagesByIds(messageIds: List<Long>): List<MessageEntity> =
        queries.selectByIds(messageIds).proxies()

    /**
     * Inserts a new message (and gives it a conversation id when it has none) or writes back a
     * saved one; then stores its body when the entity carries one, and its attachments that are
     * not saved yet.
     */
    override fun save(message: MessageEntity) {
        // One transaction covers the row, draft info, body and attachments. A failure in any step
        // rolls back all of them.
        queries.transaction {
            if (message.conversationId == null) {
                // Runs before the row is written, so whatever the generator sets on the entity
                // goes into the insert or the update.
                domainFactory.createConversationIdGenerator(message.accountKey).generate(listOf(message))
            }
            if (message.isSaved) {
                queries.update(message.row())
            } else {
                // After an insert, the new row id is read back in the same transaction and stored
                // on the entity. The body and attachments below use it as their message key.
                queries.insert(message.row())
                message.id = queries.selectLastInsertedRowId().executeAsOne()
            }
            // draftInfo is written by its own statement, after the row exists, because a new
            // message's id is only known once it has been inserted.
            queries.updateDraftInfo(message.draftInfo.toLong(), message.id)
            // The body is touched only when some content field is set. An entity with no content
            // leaves any stored body as it is, including intro text, quote offset and source key.
            if (message.html != null || message.text != null || message.htmlReply != null || message.textReply != null) {
                modifyBody(message.id) {
                    // html and text overwrite the stored values, nulls included. A null htmlReply
                    // keeps the stored reply.
                    setContent(message.html, message.htmlReply, message.text)
                    introText = message.introText
                    quotedTextStartPos = message.quotedTextStartPos
                    sourceKey = message.sourceKey
                }
            }
            // Only attachments not yet saved are inserted, under the message's id. A null list
            // inserts nothing.
            message.attachments?.filter { !it.isSaved }?.let { attachmentRepository.batchInsert(it, message.id) }
        }
    }

    override fun save(reservCreateList: List<MessageEntity>): Int {
        // Each save opens its own transaction, which joins this one, so the whole batch commits
        // together. The return value is the list size, not a count of changed rows.
        queries.transaction { reservCreateList.forEach { save(it) } }
        return reservCreateList.size
    }

    override fun saveEmail(reservCreateList: List<MessageEntity>, syncypeEmailNewOverall: Long, loadCallBack: Boolean) {
        // Hands the long on as the account id of the overload below.
        saveEmail(reservCreateList, syncypeEmailNewOverall)
    }

    /**
     * Saves messages that a sync brought in: each gets the account, and a server id already stored
     * in its mailbox updates that message instead of adding another.
     */
    override fun saveEmail(emails: List<MessageEntity>, accountId: Long) {
        queries.transaction {
            emails.forEach { message ->
                if (accountId > 0) message.accountKey = accountId
                // Only unsaved messages with a server id are matched, and only within their own
                // mailbox.
                if (!message.isSaved && message.serverId != null) {
                    // A stored row with the same server id gives the entity its id. For example,
                    // server id "42" already stored as row 9 makes the entity's id 9, so the
                    // entity now points at row 9.
                    getMessageIdByServerId(message.mailboxKey, message.serverId!!).takeIf { it > 0 }?.let { message.id = it }
                }
                save(message)
            }
        }
    }

    override fun update(message: MessageEntity) {
        queries.update(message.row())
    }

    /**
     * These accessors each read the full row. A missing message gives 0, false, null or NO_ID, as
     * each line shows.
     */
    override fun getTimeStamp(messageId: Long): Long = find(messageId)?.timeStamp ?: 0L

    override fun getFlags2(messageId: Long): Int = find(messageId)?.flags2 ?: 0

    override fun isSeen(messageKey: Long): Boolean = find(messageKey)?.flagSeen ?: false

    override fun getMeetingInfo(messageId: Long): String? = find(messageId)?.meetingInfo

    override fun forAccountKeyByMessageId(messageId: Long): Long = find(messageId)?.accountKey ?: Entity.NO_ID

    /**
     * A sourceKey of 0 on the row counts as none, so the body row's sourceKey is tried next. Both
     * missing give NO_ID.
     */
    override fun getSourceMessageIdById(messageId: Long): Long = find(messageId)?.sourceKey?.takeIf { it != 0L }
        ?: getMessageFullBodyByMessageId(messageId)?.sourceKey ?: Entity.NO_ID

    override fun getSourceMailboxIdByMessageId(messageId: Long): Long = find(messageId)?.sourceMailboxKey ?: Entity.NO_ID

    override fun getAccountAndMailboxById(messageId: Long): Pair<Long, Long> =
        find(messageId)?.let { Pair(it.accountKey, it.mailboxKey) } ?: Pair(Entity.NO_ID, Entity.NO_ID)

    override fun getMessageDetails(messageId: Long): GetEmailMessageDetail? {
        val message = find(messageId) ?: return null
        val account = domainFactory.accountRepository.getAccount(message.accountKey)
        // With no account, the protocol string is null and the protocol type is -1. The read flag
        // is passed as 1 or 0.
        return GetEmailMessageDetail(
            account?.let { com.brivirix.hd3.domain.entity.consts.AccountProtocolType.getProtocolString(it.protocolType) },
            message.mailboxKey, message.accountKey, message.flags, message.flagRead.let { if (it) 1L else 0L },
            message.flagFavorite.toLong(), message.flagStartDate, message.flagDueDate, message.flagCompleteDate,
            message.flagReminder, message.categories, message.subject, message.flagSubject, message.flagType,
            message.flags2.toLong(), account?.protocolType ?: -1
        )
    }

    // ---- bodies ----

    override fun getMessageFullBodyByMessageId(messageId: Long): BodyEntity? =
        bodyQueries.selectByMessageKey(messageId).executeAsList().firstOrNull()?.let(BodyProxy::from)

    private fun modifyBody(messageId: Long, block: BodyProxy.() -> Unit) {
        // Starts a new body keyed to the message when none is stored. The first write through
        // modifyBody therefore creates the body row.
        val body = getMessageFullBodyByMessageId(messageId) as BodyProxy? ?: BodyProxy().apply { messageKey = messageId }
        body.block()
        // An id above 0 means the body was read from the table, so it is updated. A new body is
        // inserted.
        if (body.id > 0) bodyQueries.update(body.toRow()) else bodyQueries.insert(body.toRow())
    }

    /** The HTML and text bodies; a null [htmlReply] keeps the stored reply part. */
    private fun BodyProxy.setContent(html: String?, htmlReply: String?, text: String?) {
        // html and text are always replaced, nulls included.
        htmlContent = html
        htmlReply?.let { this.htmlReply = it }
        textContent = text
    }

    override fun updateBody(messageId: Long, html: String?, htmlReply: String?, text: String?) {
        modifyBody(messageId) { setContent(html, htmlReply, text) }
    }

    override fun updateBody(messageId: Long, fetchEmailBody: FetchEmailBody) {
        modifyBody(messageId) {
            // Only the parts the fetch carries are written. The full body goes into htmlReply.
            fetchEmailBody.htmlBody?.let { htmlContent = it }
            fetchEmailBody.textBody?.let { textContent = it }
            fetchEmailBody.fullBody?.let { htmlReply = it }
        }
        // The snippet is worked out again from the fetched text, then the fetched HTML. A fetch
        // with neither sets it to an empty string, even when the stored body has content.
        modify(messageId) { snippet = getSnippet(fetchEmailBody.textBody, fetchEmailBody.htmlBody) }
    }

    override fun updateMessageBody(messageId: Long, content: String, isHtml: Boolean, isOverWrite: Boolean) {
        modifyBody(messageId) {
            if (isHtml) {
                // Appends unless overwriting or nothing is stored yet. For example, stored "ab"
                // plus "cd" gives "abcd", while isOverWrite gives "cd".
                htmlContent = if (isOverWrite || htmlContent == null) content else htmlContent + content
            } else {
                textContent = if (isOverWrite || textContent == null) content else textContent + content
            }
        }
    }

    override fun updateMessageBody(messageBody: MessageBody, messageId: Long, forceUsquash: Boolean) {
        // The content is written first and the reply part is kept. Then the row is written in its
        // own step.
        updateBody(messageId, messageBody.html, null, messageBody.text)
        modify(messageId) {
            messageBody.flagLoaded?.let { flagLoaded = it }
            messageBody.hasAttachment?.let { flagAttachment = it }
            messageBody.hasInlineAttachment?.let { flagInlineAttachments = it }
            messageBody.rfcMessageId?.let { serverMessageId = it }
            messageBody.inReplyTo?.let { serverInReplyTo = it }
            messageBody.references?.let { messageReferences = it }
            messageBody.messageHeader?.let { messageHeader = it }
            // Sensitivity and snippet are always set, while the fields above change only when
            // given. With no snippet, one is made from the new text or HTML.
            sensitivity = messageBody.sensitivity
            snippet = messageBody.snippet ?: getSnippet(messageBody.text, messageBody.html)
        }
    }

    override fun updateMessageBodyEx2003(messageBody: MessageBody, messageId: Long) {
        updateMessageBody(messageBody, messageId, false)
    }

    override fun updateMessage(message: MessageEntity, messageBody: MessageBody, isMime: Boolean, loadMime: Boolean) {
        updateMessageBody(messageBody, message.id, false)
        // 1 marks the MIME as loaded, the same value getMIMEFetchRequests treats as done.
        if (loadMime) modify(message.id) { flagMimeLoaded = 1 }
    }

    override fun removeBody(messageId: Long) {
        // Removes every body row of the message; the message row stays.
        bodyQueries.deleteByMessageKey(messageId)
    }

    override fun clearBodyByMessageId(messageId: Long) {
        // Keeps the body row with its reply, intro and source fields; only the main HTML and text
        // become null.
        modifyBody(messageId) {
            htmlContent = null
            textContent = null
        }
    }

    override fun replaceBody(messageId: Long, bodyId: Long, size: Int, quotedTextOffset: Int) {
        // bodyId is looked up as the message key of the source body, not as a body row id. A
        // missing source leaves the target unchanged.
        val source = bodyQueries.selectByMessageKey(bodyId).executeAsList().firstOrNull() ?: return
        modifyBody(messageId) {
            htmlContent = source.htmlContent
            textContent = source.textContent
            // Only HTML, text and the quote offset are copied; the target's reply part stays.
            quotedTextStartPos = quotedTextOffset
        }
    }

    /**
     * The first is the HTML body, the second the text body.
     */
    override fun getBodyByMessageId(messageId: Long): Pair<String, String> =
        getMessageFullBodyByMessageId(messageId).let { Pair(it?.htmlContent ?: "", it?.textContent ?: "") }

    override fun getTextBody(messageId: Long): String? = getMessageFullBodyByMessageId(messageId)?.textContent

    override fun getHtmlBody(messageId: Long): String? = getMessageFullBodyByMessageId(messageId)?.htmlContent

    override fun getHtmlReplyBodyWithMessageId(messageId: Long): String? = getMessageFullBodyByMessageId(messageId)?.htmlReply

    override fun updateSourceMessageKey(messageId: Long, sourceMessageId: Long) {
        modifyBody(messageId) { sourceKey = sourceMessageId }
    }

    /**
     * The text body when it has one, otherwise the HTML body as text; white space folded, at most
     * 200 characters.
     */
    override fun getSnippet(text: String?, html: String?): String = when {
        // Text wins whenever it has non-blank content. Blank or null text falls through, so text "
        // " with HTML "<p>x</p>" uses the HTML.
        !text.isNullOrBlank() -> Utility.extractSnippetText(text, BodyType.Text)
        !html.isNullOrBlank() -> Utility.extractSnippetText(html, BodyType.Html)
        else -> ""
    }

    override fun updateFlagLoadedAndSnippet(messageId: Long, flagLoad: Int, htmlBody: String?) {
        modify(messageId) {
            flagLoaded = flagLoad
            // The given value goes into the snippet as it is, without extraction through
            // getSnippet.
            snippet = htmlBody
        }
    }

    override fun saveSignature(id: Long, htmlSignature: String?): Boolean {
        val message = find(id) ?: return false
        // The signature is appended to the HTML body, which is created when missing. A null
        // signature appends nothing.
        modifyBody(id) { htmlContent = (htmlContent ?: "") + (htmlSignature ?: "") }
        // Reports the saved state of the row read before the append; a missing row gives false
        // before any write.
        return message.isSaved
    }

    override fun updateInlineImageIfNeed(messageId: Long, htmlBody: String, attachmentList: List<Attachment>): String {
        var html = htmlBody
        attachmentList.forEach { att ->
            val cid = att.contentId ?: return@forEach
            // Attachments with no content id, or with neither a content uri nor a cache uri, are
            // skipped. The content uri wins over the cache uri.
            val uri = att.contentUri ?: att.cacheContentUri ?: return@forEach
            // Replaces every occurrence. For example, "cid:img1" becomes the attachment's uri
            // string throughout the HTML.
            html = html.replace("cid:$cid", uri)
        }
        // The body is written only when some reference changed. The rewritten HTML is returned
        // either way.
        if (html != htmlBody) modifyBody(messageId) { htmlContent = html }
        return html
    }

    override fun updateInlineFlags(messageId: Long, encodedInline: Boolean) {
        modify(messageId) { flagInlineAttachments = encodedInline }
    }

    // ---- attachments of a message ----

    override fun removeAttachments(messageId: Long) {
        // The account key comes from the row. A missing message passes NO_ID.
        attachmentRepository.deleteByMessageId(forAccountKeyByMessageId(messageId), messageId, true)
    }

    override fun fetchAttachment(message: MessageEntity): Boolean {
        // Replaces whatever list the caller's entity held. The result is false for no attachments.
        message.attachments = attachmentRepository.getAttachmentList(message.id)
        return !message.attachments.isNullOrEmpty()
    }

    override fun updateAttachmentFlags(accountKey: Int, flagAttachment: Int, id: Long) {
        // Any non-zero value counts as true.
        modify(id) { this.flagAttachment = flagAttachment != 0 }
    }

    /**
     * An inline part whose content id the HTML body does not reference is shown as a normal
     * attachment: its content id is cleared.
     */
    override fun processInlineToNormalAttachmentIfNeed(message: MessageEntity, fullSync: Boolean) {
        // A missing HTML body counts as empty, so then every part with a content id is turned into
        // a normal attachment.
        val html = getHtmlBody(message.id) ?: ""
        val unused = attachmentRepository.getAttachmentList(message.id)
            .filter { !it.contentId.isNullOrEmpty() && !html.contains("cid:${it.contentId}") }
        if (unused.isEmpty()) return
        attachmentRepository.clearContentIds(unused.map { it.id })
        // The row's attachment flag is set, so the message now shows that it has attachments.
        modify(message.id) { flagAttachment = true }
    }

    /**
     * True when the message itself is incomplete or some attachment still needs loading.
     */
    override fun hasUnloadedMessage(message: MessageEntity): Boolean =
        message.isNotMessageCompleted() || attachmentRepository.hasUnloadedAttachments(message.id, "message")

    // ---- drafts and sending ----

    /**
     * Loads what a draft up-sync sends: the body and the attachments.
     */
    @Throws(MessagingException::class, IllegalAccessException::class)
    override fun fillDraftUpSync(message: MessageEntity) {
        // An unsaved draft throws before anything is read. A saved draft with no body throws
        // MessagingException and leaves the entity unchanged.
        if (!message.isSaved) throw IllegalAccessException("draft ${message.id} is not saved")
        val body = getMessageFullBodyByMessageId(message.id)
            ?: throw MessagingException("draft ${message.id} has no body")
        message.html = body.htmlContent
        message.text = body.textContent
        message.htmlReply = body.htmlReply
        message.textReply = body.textReply
        message.attachments = attachmentRepository.getAttachmentList(message.id)
    }

    /**
     * Tests the flags2 editable-draft bit on the value passed in.
     */
    override fun canDraftUpSync(flags: Int): Boolean = flags and EmailFlags2.FLAGS2_REMOTE_EDITABLE_DRAFT_ITEM != 0

    /**
     * Both must hold: the message is a remote draft, and its draft-changed bit is set
     * (updateFlagForDraftSync sets it).
     */
    override fun isUpSyncDeleteAndAdd(message: MessageEntity): Boolean =
        message.isRemoteDraft() && message.flags2 and EmailFlags2.FLAGS2_DRAFT_CHANGED != 0

    override fun insertDraft(message: MessageEntity, body: BodyEntity, draftsKey: Long) {
        // The body is copied onto the entity so that save writes it through modifyBody. The
        // message is placed in draftsKey, and save inserts or updates it by isSaved.
        message.mailboxKey = draftsKey
        message.html = body.htmlContent
        message.text = body.textContent
        message.htmlReply = body.htmlReply
        message.textReply = body.textReply
        message.introText = body.introText
        message.quotedTextStartPos = body.quotedTextStartPos
        message.sourceKey = body.sourceKey
        save(message)
    }

    override fun updateDraftCategory(messageId: Long, categories: String?): Boolean =
        modify(messageId) { this.categories = categories }

    override fun updateFlagForDraftSync(message: MessageEntity) {
        // Sets the bit that isUpSyncDeleteAndAdd and getUploadDraftMessages look for, and keeps
        // the other flags2 bits.
        modify(message.id) { flags2 = flags2 or EmailFlags2.FLAGS2_DRAFT_CHANGED }
    }

    override fun updateMessage(message: MessageEntity, updateDraftInfo: UpdateDraftInfo) {
        modify(message.id) {
            // flags2 and serverId are always replaced, nulls included. The conversation fields
            // change only when given.
            flags2 = updateDraftInfo.flags2
            serverId = updateDraftInfo.serverId
            updateDraftInfo.conversationId?.let { conversationId = it }
            updateDraftInfo.conversationIndex?.let { conversationIndex = it }
        }
    }

    override fun updateDraftId(accountEntity: AccountEntity, serverId: String?, messageId: String?, threadId: String?, gmailId: String?, labels: List<GmailLabel>?) {
        // The draft is looked up by server id across the account. A null server id gives an empty
        // id list and so finds nothing.
        val message = queries.selectByAccountKeyAndServerIds(accountEntity.id, listOfNotNull(serverId)).proxies().firstOrNull() ?: return
        message.draftId = gmailId
        messageId?.let { message.serverMessageId = it }
        threadId?.let { message.conversationId = it }
        queries.update(message.toRow())
        // Runs after the row is written. replaceGmailLabel reads the entity's id and its updated
        // conversation id for the new bridges.
        labels?.let { replaceGmailLabel(message, it) }
    }

    override fun updateDraftId(message: MessageEntity, serverId: String?) {
        modify(message.id) { draftId = serverId }
    }

    override fun updateDraftId(accountEntity: AccountEntity, message: MessageEntity, draftsBackendId: String?, messageBackendId: String?, labels: List<GmailLabel>?) {
        // Only the row changes here, not the caller's entity. The labels, however, are set on the
        // entity by replaceGmailLabel.
        modify(message.id) {
            draftId = draftsBackendId
            serverId = messageBackendId
        }
        labels?.let { replaceGmailLabel(message, it) }
    }

    /**
     * Only outbox messages with a positive delay count. The result is 0 when none is delayed.
     */
    override fun getMinDelaySendTime(accountKey: Long): Long =
        outbox(accountKey).filter { it.delaySendTime > 0 }.minOfOrNull { it.delaySendTime } ?: 0L

    private fun outbox(accountKey: Long): List<MessageProxy> =
        queries.selectByMailboxType(accountKey, MailboxType.TYPE_OUTBOX.toLong()).proxies()

    /**
     * A failed message with a positive delay is left out of the count.
     */
    override fun getSendFailAndNotDelayCount(accountId: Long): Long =
        outbox(accountId).count { it.flagError != 0 && it.delaySendTime <= 0 }.toLong()

    override fun getSendFailEmails(): List<MessageEntity> = outbox(-1L).filter { it.flagError != 0 }

    /**
     * The messages in the outboxes that wait to be sent (no error, their send time reached), and
     * with [includeDrafts] the drafts marked to be sent; an account id of -1 or less limits none.
     */
    @Throws(IllegalAccessException::class)
    override fun getMessagesToBeSent(includeDrafts: Boolean, ignoreAccountId: Long): List<MessageEntity> {
        val now = System.currentTimeMillis()
        // A message is ready when its delay time is not after now, so 0 sends at once. For
        // example, with now at 5000, delay 4000 is ready and 6000 waits. Failed messages never
        // count.
        val ready = outbox(-1L).filter { it.flagError == 0 && it.delaySendTime <= now }
        val drafts = if (includeDrafts) {
            // Drafts count only with the send bit set in flags2.
            queries.selectByMailboxType(-1L, MailboxType.TYPE_DRAFTS.toLong()).proxies()
                .filter { it.flags2 and EmailFlags2.FLAGS2_REMOTE_DRAFT_ITEM_SEND != 0 }
        } else emptyList()
        // Messages of ignoreAccountId are dropped from both lists. An id no account has drops
        // none.
        return (ready + drafts).filter { it.accountKey != ignoreAccountId }
    }

    override fun updateSendFlagError(messageId: Long, flagError: Int, sendFlag: Int) {
        modify(messageId) {
            this.flagError = flagError
            // sendFlag is ORed into flags2, so earlier bits stay set.
            flags2 = flags2 or sendFlag
        }
    }

    override fun updateSendFailedSMIME(id: Long, errorMask: Int) {
        // The error mask adds to the stored bits; nothing is cleared here.
        modify(id) { smimeError = smimeError or errorMask }
    }

    override fun updateSMIMEFailed(id: Long, errorMask: Int, messageState: Int) {
        modify(id) {
            smimeError = smimeError or errorMask
            // The error bits accumulate, while smimeFlags is replaced by the message state.
            smimeFlags = messageState
        }
    }

    override fun updateTryCountAndFlagErrorDetail(tryCount: Int, errorDetail: Int?, itemId: Long) {
        modify(itemId) {
            this.tryCount = tryCount
            // A null detail is stored as 0.
            flagErrorDetail = errorDetail ?: 0
        }
    }

    override fun sendSMSSendRequestIfNeeded(id: Long) {
        // Only an SMS has its error cleared. Any other message is written back unchanged.
        modify(id) { if (isSMS) flagError = 0 }
    }

    /**
     * A sent message leaves the outbox: it goes to the account's sent folder when there is one,
     * and is deleted otherwise. Returns the number of messages deleted.
     */
    override fun deleteMessageAfterSendMail(account: AccountEntity, message: MessageEntity): Int {
        val sent = mailboxRepository.findMailboxOfType(account.id, MailboxType.TYPE_SENT)
        // findMailboxOfType gives an id above 0 when the account has a sent folder.
        if (sent > 0) {
            // Returns 0 after the move, and also returns 0 when the sent mailbox cannot be loaded.
            moveToSentAfterSendMail(account, mailboxRepository.getMailbox(sent) ?: return 0, message)
            return 0
        }
        // Without a sent folder, the message is deleted locally only (None queues nothing for the
        // server). This returns 1, or 0 when the row is gone.
        return deleteMessageById(message.id, DeleteOptionParam.None)
    }

    override fun moveToSentAfterSendMail(account: AccountEntity, mailbox: MailboxEntity, message: MessageEntity) {
        modify(message.id) {
            mailboxKey = mailbox.id
            flagRead = true
            flagError = 0
            // The timestamp becomes the moment of sending.
            timeStamp = System.currentTimeMillis()
        }
    }

    override fun updateOutboxToSentItems(message: MessageEntity, gmailMessageItem: GmailMessageItem?, mimeHeader: MimeHeader?, mPendingLabels: List<GmailLabel>?) {
        val sent = mailboxRepository.findMailboxOfType(message.accountKey, MailboxType.TYPE_SENT)
        modify(message.id) {
            // Without a sent folder the message stays where it is, but it is still marked read and
            // its error is cleared.
            if (sent > 0) mailboxKey = sent
            flagRead = true
            flagError = 0
            // The first Message-ID header, when present, becomes the server message id.
            mimeHeader?.getFirstHeader("Message-ID")?.let { serverMessageId = it }
        }
        mPendingLabels?.let { replaceGmailLabel(message, it) }
    }

    /**
     * A source id of 0 or less counts as none.
     */
    override fun findOriginalMessage(messageId: Long): MessageEntity? =
        findOriginalMessageId(messageId).takeIf { it > 0 }?.let { find(it) }

    override fun findOriginalMessageId(messageId: Long): Long = getSourceMessageIdById(messageId)

    override fun getOriginalMessageInfo(messageId: Long): OriginalMessageInfo? {
        val original = findOriginalMessage(messageId) ?: return null
        val collectionId = mailboxRepository.getMailbox(original.mailboxKey)?.serverId
        // collectionId is the server id of the original's mailbox. The fourth field is always null
        // here.
        return OriginalMessageInfo(original.id, original.serverId, collectionId, null, original.irmId)
    }

    /**
     * Drafts to upload are those changed since the last sync or never seen by the server (no
     * server id).
     */
    override fun getUploadDraftMessages(draftsKey: Long): List<MessageEntity> =
        queries.selectByMailboxKey(draftsKey).proxies().filter { it.flags2 and EmailFlags2.FLAGS2_DRAFT_CHANGED != 0 || it.serverId == null }

    override fun getUploadSentMessages(sentKey: Long): List<MessageEntity> =
        queries.selectByMailboxKey(sentKey).proxies().filter { it.serverId == null }

    override fun updateSenderName(account: AccountEntity, message: MessageEntity) {
        // The sender name wins over the display name. When both are null, null is written.
        modify(message.id) { displayName = account.senderName ?: account.displayName }
    }

    // ---- flags and states ----

    override fun updateFlagLoaded(message: MessageEntity, flags: Int) {
        // Unlike most setters here, this changes the caller's entity too, so the entity and the
        // row agree.
        message.flagLoaded = flags
        modify(message.id) { flagLoaded = flags }
    }

    override fun updateFetchError(message: MessageEntity, mask: Int) {
        modify(message.id) { fetchErrFlags = mask }
    }

    override fun updateFlagLoadedAndFetchError(message: MessageEntity, flagLoad: Int, errorReason: Int) {
        modify(message.id) {
            flagLoaded = flagLoad
            fetchErrFlags = errorReason
        }
    }

    override fun updateMimeFlagLoaded(message: MessageEntity, mimeid: Int) {
        modify(message.id) { flagMimeLoaded = mimeid }
    }

    override fun updateCalendarLoaded(message: MessageEntity, flagLoad: Int) {
        modify(message.id) { flagCalendarLoaded = flagLoad }
    }

    override fun updateCalendarSharingInvitation(message: MessageEntity, isInvitation: Boolean) {
        modify(message.id) {
            // Sets or clears only that one bit and leaves the rest of flags2.
            flags2 = if (isInvitation) flags2 or EmailFlags2.FLAGS2_INTERNAL_CALENDAR_SHARING_INVITATION
            else flags2 and EmailFlags2.FLAGS2_INTERNAL_CALENDAR_SHARING_INVITATION.inv()
        }
    }

    override fun updateFlags2(messageKey: Long, flag2: Int) {
        // Replaces the whole flags2 word.
        modify(messageKey) { flags2 = flag2 }
    }

    override fun updateMessageFlagAndLastReplyTime(messageId: Long, flags: Int, lastReplyTime: Long?) {
        modify(messageId) {
            this.flags = flags
            // A null last reply time keeps the stored one.
            lastReplyTime?.let { this.lastReplyTime = it }
        }
    }

    override fun updateMailFlags(updatedMailFlags: List<UpdateMailFlags>) {
        // All rows change in one transaction, and missing ids are skipped by modify.
        queries.transaction {
            updatedMailFlags.forEach { change ->
                modify(change.messageId) {
                    change.flagRead?.let { flagRead = it }
                    change.flagFavorites?.let { flagFavorite = it }
                    // flags is always replaced, while read and favourite change only when given.
                    flags = change.flags
                }
            }
        }
    }

    override fun updateAllMessagesAsRead(mailboxId: Long) {
        // A single statement for the whole mailbox; no rows are loaded.
        queries.updateFlagReadByMailboxKey(1, mailboxId)
    }

    override fun updateEmailFetchItem(messageId: Long, fetchEmailItem: FetchEmailItem): Int {
        // Returns 0 for a missing message, and 1 once the row has been written.
        val message = find(messageId) ?: return 0
        with(fetchEmailItem) {
            // Only non-null fields of the fetch are copied; everything else keeps its stored
            // value.
            flagLoaded?.let { message.flagLoaded = it }
            flagsFetchError?.let { message.fetchErrFlags = it }
            toList?.let { message.to = it }
            ccList?.let { message.cc = it }
            fromList?.let { message.from = it }
            replyToList?.let { message.replyTo = it }
            displayName?.let { message.displayName = it }
            displayTo?.let { message.displayTo = it }
            subject?.let { message.subject = it }
            snippet?.let { message.snippet = it }
            timestamp?.let { message.timeStamp = it }
            flags?.let { message.flags = it }
            flagsDMS?.let { message.flagsDMS = it }
            hasAttachment?.let { message.flagAttachment = it }
            hasInlineAttachment?.let { message.flagInlineAttachments = it }
            meetingInfo?.let { message.meetingInfo = it }
            messageHeader?.let { message.messageHeader = it }
            priority?.let { message.priority = it }
            conversationId?.let { message.conversationId = it }
            conversationIndex?.let { message.conversationIndex = it }
            threadTopic?.let { message.threadTopic = it }
            rfcMessageId?.let { message.serverMessageId = it }
            inReplyTo?.let { message.serverInReplyTo = it }
            references?.let { message.messageReferences = it }
            categoryIndex?.let { message.categories = it }
            lastReplyTime?.let { message.lastReplyTime = it }
            irmId?.let { message.irmId = it }
            irmName?.let { message.irmName = it }
            irmDescription?.let { message.irmDescription = it }
            irmOwner?.let { message.irmContentOwner = it }
            irmExpiration?.let { message.irmExpiryDate = it }
            irmFlags?.let { message.irmPolicyFlags = it }
        }
        queries.update(message.toRow())
        return 1
    }

    override fun updateMessageHeader(messageId: Long, item: MimeHeaderItem) {
        modify(messageId) {
            // Only the header fields that are present change.
            item.messageId?.let { this.messageId = it }
            item.serverMessageId?.let { serverMessageId = it }
            item.inReplyTo?.let { serverInReplyTo = it }
            item.sensitivity?.let { sensitivity = it }
            item.messageHeaders?.let { messageHeader = it }
            item.messageAttribute?.let { messageAttribute = it }
            item.messageReference?.let { messageReferences = it }
            item.primaryMessageId?.let { primaryMessageId = it }
        }
    }

    override fun updateMessageReferencesHeader(references: String?, message: MessageEntity) {
        modify(message.id) { messageReferences = references }
    }

    override fun updateInternetMessageId(messageId: Long, gmailInternetMessageId: String?) {
        modify(messageId) { serverMessageId = gmailInternetMessageId }
    }

    override fun updateMeetingInfo(messageId: Long, groupId: String?, imapPathPrefix: String?) {
        modify(messageId) {
            // meetingInfo is always replaced, nulls included. The protocol search info changes
            // only when a prefix is given.
            meetingInfo = groupId
            protocolSearchInfo = imapPathPrefix ?: protocolSearchInfo
        }
    }

    override fun updateMessageRMInfo(messageId: Long): Int {
        // Clears every rights-management field of the row.
        val updated = modify(messageId) {
            irmId = null
            irmName = null
            irmDescription = null
            irmContentOwner = null
            irmExpiryDate = 0
            irmPolicyFlags = 0
        }
        // Returns 1 when the row existed and 0 otherwise.
        return if (updated) 1 else 0
    }

    override fun updateSMIMEStatus(message: MessageEntity, resultSet: Set<SMIMEResult>, messageItem: SMIMEUiStatus) {
        modify(message.id) {
            // Each result sets the bit at its enum position on top of the stored flags. For
            // example, stored 0b001 with results at ordinals 1 and 3 gives 0b1011. Bits are only
            // added here; resetSMIMEStatus clears them.
            smimeFlags = resultSet.fold(smimeFlags) { flags, result -> flags or (1 shl result.ordinal) }
            // Stored as the enum ordinal, so the order of the enum's values fixes the meaning of
            // stored rows.
            smimeSignatureState = messageItem.ordinal
        }
    }

    override fun resetSMIMEStatus(message: MessageEntity): Boolean = modify(message.id) {
        smimeFlags = 0
        smimeError = 0
        smimeSignatureState = 0
    }

    override fun clearSMIMEFlags() {
        queries.clearSmimeFlags()
    }

    override fun setRubusFailed(messageId: Long) {
        // ORs one bit into flagsDMS and keeps the others.
        modify(messageId) { flagsDMS = flagsDMS or 4 }
    }

    override fun updateFlagsDMS(account: AccountEntity, messageId: String?, messageClass: RubusMessageClass) {
        // Looks the message up by internet message id within the account; a null id finds nothing.
        val message = queries.selectByAccountKeyAndMessageIds(account.id, listOfNotNull(messageId)).proxies().firstOrNull() ?: return
        // Replaces the whole flagsDMS value with one of two values chosen by the class.
        message.flagsDMS = if (messageClass == RubusMessageClass.Filed) 8 else 2
        queries.update(message.toRow())
    }

    override fun updateLinkEwsId(messageId: Long, itemId: String?) {
        modify(messageId) { linkEwsId = itemId }
    }

    override fun updateChangeKey(messageId: Long, serverIds: List<ServerId>) {
        // Each entry writes to its own rawId when that is positive, and to messageId otherwise.
        // With several non-positive entries, the last one's change key stays on messageId.
        serverIds.forEach { id -> modify(if (id.rawId > 0) id.rawId else messageId) { changeKey = id.changeKey } }
    }

    /**
     * False when the message or its change key is missing. A null changeKey argument never equals
     * a stored one.
     */
    override fun isFilterSameChangeKey(accountId: Long, serverId: String?, changeKey: String?): Boolean =
        findMessageByServerId(accountId, serverId)?.changeKey?.let { it == changeKey } ?: false

    override fun updateFocusInbox(message: MessageEntity, focusFlag: FocusedInbox) {
        updateFocusInbox(listOf(message.id), focusFlag)
    }

    override fun updateFocusInbox(messageIdList: List<Long>, focusedInbox: FocusedInbox) {
        modifyAll(queries.selectByIds(messageIdList).proxies()) {
            // The boolean and the priority form are written together so they stay in step.
            this.focusedInbox = focusedInbox == FocusedInbox.Focused
            priorityFocusInbox = focusedInbox.toPrimaryFocusInbox()
        }
    }

    override fun updateClassifyInbox(accountEntity: AccountEntity, toList: List<String>, inbox: FocusedInbox) {
        val inboxKey = mailboxRepository.findMailboxOfType(accountEntity.id, MailboxType.TYPE_INBOX)
        // Every message in the account's inbox is loaded, then filtered by sender in classify.
        classify(queries.selectByMailboxKey(inboxKey).proxies(), toList, inbox)
    }

    override fun updateClassifyInboxAll(accountEntity: AccountEntity, toList: List<String>, inbox: FocusedInbox) {
        // Same as above, but over every message of the account.
        classify(queries.selectByAccountKey(accountEntity.id).proxies(), toList, inbox)
    }

    /**
     * The messages from one of the addresses move to the given inbox tab.
     */
    private fun classify(messages: List<MessageProxy>, addresses: List<String>, inbox: FocusedInbox) {
        // Addresses are compared ignoring case. A message without a from address never matches,
        // because the set holds no null.
        val senders = addresses.map { it.lowercase() }.toSet()
        modifyAll(messages.filter { it.fromAddress?.lowercase() in senders }) {
            focusedInbox = inbox == FocusedInbox.Focused
            priorityFocusInbox = inbox.toPrimaryFocusInbox()
        }
    }

    override fun updateInboxCategoryOption(accountId: Long, mailboxId: Int) {
        // Loads every message of the account and sets the same inbox category on each.
        modifyAll(queries.selectByAccountKey(accountId).proxies()) { inboxCategory = mailboxId }
    }

    /**
     * At most two values, one for each tab that still holds unread mail; empty when everything is
     * read.
     */
    override fun getUnreadTabs(account: Account, primaryKey: Long): List<FocusedInbox> =
        queries.selectByMailboxKey(primaryKey).proxies().filter { !it.flagRead }
            .map { if (it.focusedInbox) FocusedInbox.Focused else FocusedInbox.Other }.distinct()

    override fun updateSearchKeyword(keyword: String?, messageIds: List<Long>) {
        // A null keyword clears the keyword on these messages.
        modifyAll(queries.selectByIds(messageIds).proxies()) { searchKeyword = keyword }
    }

    override fun clearSearchKeyword() {
        queries.clearSearchKeyword()
    }

    override fun clearNewMailFlagsIfNeed(mailbox: MailboxEntity) {
        queries.clearNewMailByMailboxKey(mailbox.id)
    }

    override fun clearFlagError(mailbox: MailboxEntity) {
        modifyAll(queries.selectByMailboxKey(mailbox.id).proxies().filter { it.flagError != 0 }) { flagError = 0 }
    }

    override fun updateBatchHiddenFlag(localMessages: List<MessageEntity>, totalMailExists: Boolean) {
        // The boolean is stored as 1 or 0.
        val hidden = if (totalMailExists) 1L else 0L
        modifyAll(queries.selectByIds(localMessages.map { it.id }).proxies()) { isHidden = hidden }
    }

    override fun cleanUpHiddenFlags() {
        queries.clearHidden()
    }

    /**
     * Applies a user's action to the stored row: read and seen state, follow-up flag and its
     * dates, categories, the mailbox it moves to, and the flag words. A move keeps the folder it
     * came from as the source mailbox.
     */
    override fun updateEmailAction(message: MessageEntity, emailAction: EmailAction) {
        // Unsaved entities change nothing.
        if (!message.isSaved) return
        // The caller's entity itself is changed and written, so the caller sees the new values.
        val stored = message as MessageProxy
        with(emailAction) {
            // Read and seen arrive as ints, and any non-zero value means true.
            read?.let { stored.flagRead = it != 0 }
            seen?.let { stored.flagSeen = it != 0 }
            flagFavorite?.let { stored.flagFavorite = it }
            flagStartDate?.let { stored.flagStartDate = it }
            flagDueDate?.let { stored.flagDueDate = it }
            flagCompleteDate?.let { stored.flagCompleteDate = it }
            flagReminder?.let { stored.flagReminder = it }
            flagSubject?.let { stored.flagSubject = it }
            flagType?.let { stored.flagType = it }
            categories?.let { stored.categories = it }
            flags2?.let { stored.flags2 = it }
            flags?.let { stored.flags = it }
            lastReplyTime?.let { stored.lastReplyTime = it }
            inboxCategoryOption?.let { stored.inboxCategory = it }
            important?.let { stored.priority = if (it) "2" else "1" }
            // A move happens only for a positive key that differs from the current folder.
            mailboxKey?.takeIf { it > 0 && it != stored.mailboxKey }?.let {
                // The action's own source mailbox wins, else the folder being left. For example, a
                // message in 5 moved to 8 with no source gets source 5 and mailbox 8; an action to
                // 5 changes neither.
                stored.sourceMailboxKey = sourceMailboxKey ?: stored.mailboxKey
                stored.mailboxKey = it
            }
        }
        queries.update(stored.toRow())
    }

    // ---- moves and deletes ----

    override fun updateMailboxKey(message: MessageEntity, mailboxKey: Long) {
        modify(message.id) {
            // The row records the folder it leaves as its source.
            sourceMailboxKey = this.mailboxKey
            this.mailboxKey = mailboxKey
        }
        // The caller's entity gets only the new mailbox key, not the source.
        message.mailboxKey = mailboxKey
    }

    /**
     * A move the server refused: the message goes back to the folder it came from.
     */
    override fun moveMailboxAsFailed(originalMailboxId: Long, messageId: Long, isMove: Boolean) {
        modify(messageId) {
            // sourceMailboxKey is left as it is.
            mailboxKey = originalMailboxId
            // Clearing the moved bit keeps deleteMovedItemsForPreventDuplicate from picking the
            // message.
            if (isMove) flags2 = flags2 and EmailFlags2.FLAGS2_MOVED_MESSAGE.inv()
        }
    }

    /**
     * Deletes the message with its body, attachments and label bridges. A message that the server
     * has (a server id) is first copied to Message_Deletes unless [deleteOption] is None, so the
     * up-sync deletes it there; PermanentlySync marks that copy to skip the server's trash. Returns
     * the number of messages deleted.
     */
    override fun deleteMessageById(messageId: Long, deleteOption: DeleteOptionParam): Int {
        // A missing row returns 0 and writes nothing to the delete table.
        val message = find(messageId) ?: return 0
        queries.transaction {
            // Only a row with a non-empty server id gets a delete copy.
            if (deleteOption != DeleteOptionParam.None && !message.serverId.isNullOrEmpty()) {
                // Runs before deleteLocal, in the same transaction. The row still exists for the
                // copy, and a failure rolls back both.
                database.messageDeleteQueries.deleteMessageInsert(messageId)
                if (deleteOption == DeleteOptionParam.PermanentlySync) {
                    // The force bit is set on the copy, built from the row's flags2.
                    database.messageDeleteQueries.updateFlags2((message.flags2 or EmailFlags2.FLAGS2_FORCE_PERMANENT_DELETE).toLong(), messageId)
                }
            }
            deleteLocal(listOf(message))
        }
        return 1
    }

    private fun deleteLocal(messages: List<MessageEntity>) {
        // An empty list returns before opening a transaction.
        if (messages.isEmpty()) return
        // Joins any transaction the caller has open. Nothing is copied for the server here.
        queries.transaction {
            messages.forEach {
                // Attachments, bodies and bridges of each message go first. The message rows
                // follow in one statement.
                attachmentRepository.deleteByMessageId(it.accountKey, it.id, true)
                bodyQueries.deleteByMessageKey(it.id)
                database.messageBridgeQueries.clearByMessageId(it.id)
            }
            queries.deleteByIds(messages.map { it.id })
        }
    }

    /**
     * The user's delete: a message outside the trash moves to its account's trash (the move is
     * queued for the up-sync); one in the trash, or in an account without one, is deleted, on the
     * server too.
     */
    override fun uiDeleteMessage(messageId: Long) {
        val message = find(messageId) ?: return
        // An account without a trash gets a value of 0 or less.
        val trash = mailboxRepository.findMailboxOfType(message.accountKey, MailboxType.TYPE_TRASH)
        if (trash <= 0 || message.mailboxKey == trash) {
            // Deleted locally, with a copy queued so the server deletes it as well.
            deleteMessageById(messageId, DeleteOptionParam.CanSync)
        } else {
            // Queued before the row moves. addToMessageMove reads the message's mailbox from the
            // row as the source; moving first would make the source the trash.
            domainFactory.messageMoveRepository.addToMessageMove(mailboxType(message.mailboxKey), messageId, trash)
            updateMailboxKey(message, trash)
        }
    }

    override fun requestDeleteMessageIfNeed(messageId: Long) {
        deleteMessageById(messageId, DeleteOptionParam.CanSync)
    }

    override fun deleteMessages(account: AccountEntity, deleteItems: List<Long>) {
        // Ids of other accounts are filtered out, so those messages survive.
        deleteLocal(queries.selectByIds(deleteItems).proxies().filter { it.accountKey == account.id })
    }

    override fun deleteAllMessage(accountEntity: AccountEntity) {
        deleteIncludeRelatedByAccountId(accountEntity.id)
    }

    override fun deleteIncludeRelatedByAccountId(accountId: Long) {
        queries.transaction {
            // Attachments go first, then the message rows.
            attachmentRepository.deleteByAccountId(accountId)
            queries.deleteByAccountKey(accountId)
            // Bodies carry only a message key, so they can only be found as orphans after the
            // message rows are gone.
            bodyQueries.deleteOrphans()
            // The account's up-sync copies are dropped too, so nothing of it is sent later.
            database.messageUpdateQueries.deleteByAccountId(accountId)
            database.messageDeleteQueries.deleteByAccountId(accountId)
        }
    }

    override fun deleteAllMessageByMailboxId(accountId: Long, mailboxId: Long) {
        deleteLocal(queries.selectByMailboxKey(mailboxId).proxies().filter { it.accountKey == accountId })
    }

    override fun deleteMessage(mailbotEntity: MailboxEntity, isEwsSync: Boolean) {
        deleteMessageByMailboxId(mailbotEntity.id, isEwsSync)
    }

    override fun deleteMessageByMailboxId(mailboxId: Long, isEws: Boolean) {
        deleteLocal(queries.selectByMailboxKey(mailboxId).proxies())
        // The mailbox's up-sync copies go too.
        database.messageUpdateQueries.deleteByMailboxId(mailboxId)
        database.messageDeleteQueries.deleteByMailboxId(mailboxId)
    }

    override fun updateDeleteFlagsAllMessageByMailboxId(accountId: Long, mailboxId: Long) {
        // Only sets the delete mark; the rows stay.
        modifyAll(queries.selectByMailboxKey(mailboxId).proxies().filter { it.accountKey == accountId }) { deleteFlags = 1 }
    }

    override fun deleteMoveMessageBeforeEmptyFolder(accountEntity: AccountEntity, sentMailboxKey: Long) {
        val moves = database.messageMoveQueries.selectByAccountKey(accountEntity.id).executeAsList()
        // Waiting moves are deleted by message key, so every waiting move of those messages goes,
        // not only those into that mailbox.
        database.messageMoveQueries.deleteByMessageKeys(moves.filter { it.dstFolderKey == sentMailboxKey }.map { it.messageKey })
    }

    override fun deleteMovedItemsForPreventDuplicate(mailbox: MailboxEntity) {
        // Only messages carrying the moved bit in flags2 are deleted.
        deleteLocal(queries.selectByMailboxKey(mailbox.id).proxies().filter { it.flags2 and EmailFlags2.FLAGS2_MOVED_MESSAGE != 0 })
    }

    override fun deleteMessageBecauseObjectNotFound(mailboxId: Long, serverId: String?) {
        // A null server id selects nothing.
        deleteLocal(queries.selectByMailboxKeyAndServerIds(mailboxId, listOfNotNull(serverId)).proxies())
    }

    override fun deleteEmailItem(mailboxKey: Long, result: Pair<String, Boolean>, accountId: Long, serverId: String?) {
        // The server id is matched across the whole account, not only within mailboxKey.
        deleteLocal(queries.selectByAccountKeyAndServerIds(accountId, listOfNotNull(serverId)).proxies())
    }

    override fun deleteOutOfSyncRange(combinedPrimaryInbox: MailboxEntity, account: AccountEntity, smartFocusServerId: String?, syncRangeTimestamp: Long) {
        // Messages of the account older than the sync range start are removed. A timestamp equal
        // to the start stays.
        deleteLocal(queries.selectByMailboxKey(combinedPrimaryInbox.id).proxies()
            .filter { it.accountKey == account.id && it.timeStamp < syncRangeTimestamp })
    }

    override fun wipeSMS(trashSms: MailboxEntity) {
        deleteLocal(queries.selectByMailboxKey(trashSms.id).proxies().filter { it.isSMS })
    }

    override fun wipeAll(trash: MailboxEntity) {
        deleteLocal(queries.selectByMailboxKey(trash.id).proxies())
    }

    override fun deleteGmailMessages(spamMailbox: MailboxEntity) {
        // Takes both the messages in the spam mailbox and those linked to it by a label bridge.
        deleteLocal(queries.selectByMailboxKey(spamMailbox.id).proxies() +
            getMessagesByIds(database.messageBridgeQueries.selectMessageIdsByMailboxKey(spamMailbox.id).executeAsList()))
    }

    override fun clearUnlinkedAccountData(linkedAccountIds: List<Long>) {
        // Every account key found among the messages but not in the linked list loses all its
        // data.
        queries.selectAccountKeys().executeAsList().filter { it !in linkedAccountIds }.forEach { deleteIncludeRelatedByAccountId(it) }
    }

    override fun clearVaultShortcut(account: AccountEntity) {
        deleteLocal(queries.selectByAccountKey(account.id).proxies().filter { it.flags and EmailFlags.FLAG_ENTERPRISE_VAULT_SHORTCUT != 0 })
    }

    override fun clearSearchResultMessages(accountKey: Long, mailboxKey: Long) {
        // A negative account key clears the mailbox for every account.
        deleteLocal(queries.selectByMailboxKey(mailboxKey).proxies().filter { accountKey < 0 || it.accountKey == accountKey })
    }

    override fun clearFindData(removeList: List<MailboxEntity>) {
        removeList.forEach { deleteLocal(queries.selectByMailboxKey(it.id).proxies()) }
    }

    override fun clearGraphIdByMessageIds(trash: MailboxEntity, finalTrashList: List<Long>) {
        modifyAll(queries.selectByIds(finalTrashList).proxies()) {
            metaGraphKey = 0
            // Also moves the messages to the trash mailbox and leaves their sourceMailboxKey
            // unchanged.
            mailboxKey = trash.id
        }
    }

    // ---- the IMAP up-sync copies (Message_Updates, Message_Deletes) ----

    override fun updateMessageInsert(message: MessageEntity) {
        database.messageUpdateQueries.updateMessageInsert(message.id)
    }

    /**
     * Keeps a copy of the message as it was before its move, with the folder it left.
     */
    override fun updateMoveMessageInsert(message: MessageEntity, fromMailboxKey: Long) {
        database.messageUpdateQueries.updateMessageInsert(message.id)
        // The copy keeps fromMailboxKey plus the entity's own source and main mailbox keys.
        database.messageUpdateQueries.updateMailboxKeyInUpdates(0, fromMailboxKey, message.sourceMailboxKey, message.mainMailboxKey, message.id)
    }

    override fun updateMessageDelete(messageId: Long) {
        database.messageUpdateQueries.deleteById(messageId)
    }

    override fun deleteMessageInsert(localId: Long) {
        database.messageDeleteQueries.deleteMessageInsert(localId)
    }

    override fun updateMainMailBoxyKeyUsingUpdateTable(messageId: Long) {
        // With no copy, nothing changes.
        val keys = database.messageUpdateQueries.getMailboxKey(messageId).executeAsOneOrNull() ?: return
        // A copy with a null mailbox keeps the current main mailbox.
        modify(messageId) { mainMailboxKey = keys.mailboxKey ?: mainMailboxKey }
    }

    override fun updateDeletedMessage(serverId: String?, messageId: Long) {
        database.messageDeleteQueries.updateServerIdById(serverId, messageId)
    }

    override fun getDeletedMessage(messageKey: Long): String? =
        database.messageDeleteQueries.forServerIdById(messageKey).executeAsOneOrNull()?.syncServerId

    /**
     * Copies without a server id are left out of the result.
     */
    override fun getDeletedMessages(model: MailboxEntity): List<Pair<Long, String>> =
        database.messageDeleteQueries.selectListByMailboxId(model.id).executeAsList()
            .mapNotNull { row -> row.syncServerId?.let { Pair(row._id, it) } }

    override fun deleteInDeletedMessage(accountKey: Long, localMessageIds: List<Long>) {
        database.messageDeleteQueries.deleteByIds(localMessageIds)
    }

    override fun deleteInDeletedMessages(localMessageIds: List<Long>) {
        database.messageDeleteQueries.deleteByIds(localMessageIds)
    }

    override fun deleteInUpdatedMessages(localMessageIds: List<Long>, updatedMessageExists: Boolean) {
        if (updatedMessageExists) {
            database.messageUpdateQueries.deleteByIdsWithSyncMark(localMessageIds)
        } else {
            database.messageUpdateQueries.deleteByIds(localMessageIds)
        }
    }

    override fun deleteInUpdatedMessages(mailboxId: Long) {
        database.messageUpdateQueries.deleteByMailboxId(mailboxId)
    }

    /**
     * ::Message builds the copy table's rows as Message rows, so MessageProxy.from can read them.
     */
    override fun getMessageInDeletedMessagesByAccountId(accountId: Long): List<MessageEntity> =
        database.messageDeleteQueries.selectMessagesByAccountId(accountId, ::Message).executeAsList().map(MessageProxy::from)

    override fun getMessageInUpdatedMessagesByAccountId(accountId: Long): List<MessageEntity> =
        database.messageUpdateQueries.selectMessagesByAccountId(accountId, ::Message).executeAsList().map(MessageProxy::from)

    override fun getInternetMessageIdInDeletedMessagesByIds(localIds: List<Long>): List<String> =
        database.messageDeleteQueries.selectMessageIdsByIds(localIds).executeAsList()

    override fun getMailboxKeyInUpdatedMessagesByAccountId(accountId: Long): Set<Long> =
        database.messageUpdateQueries.selectMailboxKeyByAccountId(accountId).executeAsList().mapNotNull { it.mailboxKey }.toSet()

    /**
     * True when any of the ids has a copy.
     */
    override fun hasMessageInUpdateMessages(localIds: List<Long>): Boolean =
        database.messageUpdateQueries.hasMessageInUpdateMessages(localIds).executeAsOne() > 0

    override fun updateSyncMarkInUpdates(messageEntities: List<MessageEntity>, removedMessagesFromThisList: Boolean) {
        // The mark is 1 or 0, set on every given id.
        database.messageUpdateQueries.updateSyncMarksInUpdates(if (removedMessagesFromThisList) 1 else 0, messageEntities.map { it.id })
    }

    override fun getLocalMessagesInUpdateMessages(mAccount: AccountEntity, mMailbox: MailboxEntity): List<LocalMessageInfo> =
        database.messageUpdateQueries.selectLocalMessageInfoByTimestampAndServerId(mAccount.id, mMailbox.id) { _id, flagRead, flagFavorite, flagLoaded, syncServerId, flags, timeStamp, categories, historyId ->
            LocalMessageInfo.mapper(_id, flagRead, flagFavorite, flagLoaded, syncServerId, flags, timeStamp, categories, historyId)
        }.executeAsList()

    override fun getLocalMessagesOnDeletes(mAccount: AccountEntity, mMailbox: MailboxEntity): List<LocalMessageInfo> =
        database.messageDeleteQueries.selectListByMailboxId(mMailbox.id).executeAsList()
            .filter { it.accountKey == mAccount.id }
            .map { LocalMessageInfo.mapper(it._id, it.flagRead, it.flagFavorite, it.flagLoaded, it.syncServerId, it.flags, it.timeStamp, it.categories, null) }

    override fun collectImapRetryItem(localMessageMap: HashMap<String, LocalMessageInfo>, accountKey: Long, mailboxKey: Long) {
        database.messageUpdateQueries.selectLocalMessageRetryItem(accountKey, mailboxKey).executeAsList().forEach {
            val info = LocalMessageInfo.mapper(it._id, it.flagRead, it.flagFavorite, it.flagLoaded, it.syncServerId, it.flags, it.timeStamp, it.categories, it.historyId)
            // Copies without a server id are skipped. An entry already in the map under that id is
            // replaced and marked as changed locally.
            info.serverId?.let { serverId -> localMessageMap[serverId] = info.apply { localChanged = true } }
        }
    }

    /**
     * One more try for each: the copies that still fail are counted up, so that the up-sync can
     * give up on them.
     */
    override fun submitImapRetryItem(unableRetryList: List<Long>) {
        database.messageUpdateQueries.forIdAndTryCountByIds(unableRetryList).executeAsList().forEach {
            // A null try count counts as 0, so the first failure stores 1.
            database.messageUpdateQueries.updateTryCount((it.tryCount ?: 0) + 1, it._id)
        }
    }

    override fun getMoveRetryItems(accountKey: Long, sourceMessageId: Long): Set<Long> =
        database.messageUpdateQueries.forIdByAccountKeyAndMailboxKeyAndRetry(accountKey, sourceMessageId).executeAsList().toSet()

    /**
     * A missing message counts as flags 0 and gives false.
     */
    override fun isRemoteImapMessage(messageKey: Long): Boolean =
        (find(messageKey)?.flags2 ?: 0) and EmailFlags2.FLAGS2_REMOTE_ITEM != 0

    // ---- server ids ----

    override fun updateServerIdById(newServerId: String?, messageId: Long) {
        modify(messageId) { serverId = newServerId }
        // The copy's server id changes too, so the row and its copy name the same server message.
        database.messageUpdateQueries.updateServerIdByIdInUpdateMessage(newServerId, messageId)
    }

    override fun updateServerIdByClientId(clientId: Long?, newServerId: String?) {
        // A null client id changes nothing.
        modifyAll(queries.selectByClientId(clientId ?: return).proxies()) { serverId = newServerId }
    }

    override fun updateServerIdAndServerTimestampById(serverId: String?, oldServerTimeStamp: Long, itemId: Long) {
        modify(itemId) {
            this.serverId = serverId
            serverTimeStamp = oldServerTimeStamp
        }
    }

    override fun updateMovedMessage(localId: String?, flags2: Int, serverId: Long) {
        // The row whose id is serverId gets localId as its server id and the given flags2.
        modify(serverId) {
            this.serverId = localId
            this.flags2 = flags2
        }
    }

    override fun updateMessageUidChange(mailboxEntity: MailboxEntity, newServerId: String?, internetMessageId: String?, priorityFocusInbox: PriorityFocusInbox, localId: Long) {
        modify(localId) {
            mailboxKey = mailboxEntity.id
            serverId = newServerId
            // A null internet message id keeps the stored one.
            internetMessageId?.let { serverMessageId = it }
            this.priorityFocusInbox = priorityFocusInbox
        }
        // The up-sync copy follows the new mailbox and uid, and its protocol search info is set to
        // null.
        database.messageUpdateQueries.updateServerIdAndProtocolSearchInfoByIdInUpdateMessage(mailboxEntity.id, newServerId, null, localId)
    }

    /**
     * Returns the first match the query gives, or NO_ID.
     */
    override fun getMessageId(mailboxKey: Long, protocolSearchInfo: String?): Long =
        queries.selectByMailboxKeyAndProtocolSearchInfo(mailboxKey, protocolSearchInfo).executeAsList().firstOrNull()?._id ?: Entity.NO_ID

    override fun getMessageIdWithMeetingInfo(mailboxKey: Long, protocolSearchInfo: String?): Pair<String, Long> =
        queries.selectByMailboxKeyAndProtocolSearchInfo(mailboxKey, protocolSearchInfo).executeAsList().firstOrNull()
            ?.let { Pair(it.meetingInfo ?: "", it._id) } ?: Pair("", Entity.NO_ID)

    /**
     * Gives (NO_ID, 0) when no message matches.
     */
    override fun getMessageIdAndFlags2(mailboxId: Long, serverId: String?): Pair<Long, Int> =
        getMessageByMailboxAndServerId(mailboxId, serverId)?.let { Pair(it.id, it.flags2) } ?: Pair(Entity.NO_ID, 0)

    /**
     * Returns those of the given ids that are already stored in the mailbox.
     */
    override fun getServerIdsAlreadySynced(taskId: Long, mailboxKey: Long, serverIdStrings: Array<String>): Array<String> =
        isExistsServerIds(mailboxKey, serverIdStrings.toSet()).toTypedArray()

    /**
     * Rows whose server id is null are dropped from the result.
     */
    override fun isExistsServerIds(mailboxKey: Long, localIds: Set<String>): Set<String> =
        queries.selectByMailboxKeyAndServerIds(mailboxKey, localIds).executeAsList().mapNotNull { it.syncServerId }.toSet()

    override fun getAlreadyItem(accountKey: Long, mailboxEntity: MailboxEntity, serverId: String?): Long =
        getMessageIdByServerId(mailboxEntity, serverId)

    override fun getMessageIdByServerId(model: MailboxEntity, serverId: String?): Long =
        serverId?.let { getMessageIdByServerId(model.id, it) } ?: Entity.NO_ID

    private fun getMessageIdByServerId(mailboxKey: Long, serverId: String): Long =
        getMessageByMailboxAndServerId(mailboxKey, serverId)?.id ?: Entity.NO_ID

    override fun getMessageIdByServerId(account: AccountEntity, serverId: String?): Long =
        getMessageByAccountAndServerId(account, serverId)?.id ?: Entity.NO_ID

    override fun getMessageByAccountAndServerId(account: AccountEntity, serverId: String?): MessageEntity? =
        findMessageByServerId(account.id, serverId)

    override fun getMessageByMailboxAndServerId(mailboxEntity: MailboxEntity, serverId: String?): MessageEntity? =
        getMessageByMailboxAndServerId(mailboxEntity.id, serverId)

    /**
     * A null server id gives an empty id list and so no match.
     */
    private fun getMessageByMailboxAndServerId(mailboxKey: Long, serverId: String?): MessageEntity? =
        queries.selectByMailboxKeyAndServerIds(mailboxKey, listOfNotNull(serverId)).proxies().firstOrNull()

    override fun findMessageByServerId(accountId: Long, serverId: String?): MessageEntity? =
        findMessagesByServerIds(accountId, listOfNotNull(serverId)).firstOrNull()

    override fun findMessagesByServerIds(accountId: Long, serverIds: List<String>): List<MessageEntity> =
        queries.selectByAccountKeyAndServerIds(accountId, serverIds).proxies()

    override fun findMessagesByMailboxKeyAndServerIds(mailboxKey: Long, serverIds: List<String>): List<MessageEntity> =
        queries.selectByMailboxKeyAndServerIds(mailboxKey, serverIds).proxies()

    /**
     * The sync mailbox is tried before the inbox.
     */
    override fun findMessageIdByServerIdFromSearch(inboxKey: Long, syncMailbox: MailboxEntity, messageId: String?): Long =
        getMessageByMailboxAndServerId(syncMailbox.id, messageId)?.id ?: getMessageByMailboxAndServerId(inboxKey, messageId)?.id ?: Entity.NO_ID

    override fun getRemoteServerIds(inboxKey: Long, trashKey: Long, messages: Array<MimeMessageItem>): List<String> {
        val uids = messages.mapNotNull { it.uid }.toSet()
        // A uid stored in both the inbox and the trash appears once.
        return (isExistsServerIds(inboxKey, uids) + isExistsServerIds(trashKey, uids)).toList()
    }

    /**
     * 0 when no message is found.
     */
    override fun findGmailHistoryIdMessageByServerId(accountId: Long, gmailId: String?): Long =
        findMessageByServerId(accountId, gmailId)?.historyId ?: 0L

    override fun findMessagesByInternetMessageId(context: Context, accountId: Long, internetMessageId: String?): List<MessageEntity> =
        queries.selectByAccountKeyAndMessageIds(accountId, listOfNotNull(internetMessageId)).proxies()

    /**
     * The first message with that primary message id, and how many the account holds.
     */
    override fun findMessageByPrimaryMessageId(accountId: Long, primaryMessageId: String?): Pair<MessageEntity, Int>? {
        // Loads every message of the account and compares in memory. A null id matches rows whose
        // primary message id is null.
        val found = queries.selectByAccountKey(accountId).proxies().filter { it.primaryMessageId == primaryMessageId }
        // The count is of matching rows; three rows sharing the id give (first, 3).
        return found.firstOrNull()?.let { Pair(it, found.size) }
    }

    /**
     * The server message id wins over messageId. Rows with neither are skipped.
     */
    override fun getInternetMessageIdByIds(messageList: List<Long>): List<String> =
        queries.selectByIds(messageList).executeAsList().mapNotNull { it.srvMessageId ?: it.messageId }

    override fun getInternetMessageIds(conversationIdList: List<ConversationItemId>): List<String> =
        getInternetMessageIdByIds(conversationIdList.map { it.rawId })

    override fun findIdByInternetMessageId(accountId: Long, uniqueList: List<MessageEntity>): List<EmailRefList> =
        uniqueList.map { message ->
            val ids = listOfNotNull(message.serverMessageId, message.messageId)
            // Stored rows of the account that share either of the message's ids; the message
            // itself can be among them.
            EmailRefList(message, queries.selectByAccountKeyAndMessageIds(accountId, ids).proxies().map { it.toRef() })
        }

    private fun MessageEntity.toRef() = EmailRef(
        id, accountKey, subject, from, to, cc, bcc, replyTo, conversationId, serverMessageId, serverInReplyTo, messageReferences
    )

    /**
     * The message's own mailbox comes first, then the bridge mailboxes, each once.
     */
    override fun getMailboxesByMessageId(message: MessageEntity): List<Long> =
        (listOf(message.mailboxKey) + findMailboxIdsOnBridges(message.id)).distinct()

    /**
     * Mailboxes of the rows and of their bridges, joined in one set.
     */
    override fun getMailboxKeyByMessageIds(result: List<Long>): Set<Long> =
        queries.selectByIds(result).executeAsList().mapNotNull { it.mailboxKey }.toSet() +
            result.flatMap { findMailboxIdsOnBridges(it) }

    /**
     * Both subject and timestamp must be equal; the first such row in the mailbox wins.
     */
    override fun getMessageIdInDBWithSubject(message: MessageEntity): Long =
        queries.selectByMailboxKey(message.mailboxKey).executeAsList()
            .firstOrNull { it.subject == message.subject && it.timeStamp == message.timeStamp }?._id ?: Entity.NO_ID

    override fun fetchCompleted(messageId: Long) {
        modify(messageId) { flagLoaded = 1 }
    }

    /**
     * A message whose MIME flag is not 1 yields one request. A loaded or missing message yields
     * none.
     */
    override fun getMIMEFetchRequests(messageId: Long): List<FetchRequest> =
        listOfNotNull(find(messageId)?.takeIf { it.flagMimeLoaded != 1 }?.let { FetchRequest(it, 2) })

    /**
     * An incomplete message yields one request marked for an EWS fetch.
     */
    override fun getEwsFetchRequests(messageId: Long): List<FetchRequest> =
        listOfNotNull(find(messageId)?.takeIf { it.isNotMessageCompleted() }?.let { FetchRequest(it, 1).apply { setEwsFetch(true) } })

    // ---- what the down-syncs compare ----

    override fun getLocalMessagesByTimestamp(mAccount: AccountEntity, mMailbox: MailboxEntity, mSyncStartingTimeStamp: Long): List<LocalMessageInfo> =
        queries.selectByMailboxKey(mMailbox.id).proxies().filter { it.timeStamp >= mSyncStartingTimeStamp }.map { LocalMessageInfo(it) }

    /**
     * Starts from the messages with a time at or after the start, compared in memory, then drops
     * those without a server id.
     */
    override fun getLocalMessagesByTimestampAndServerId(mAccount: AccountEntity, mMailbox: MailboxEntity, mSyncStartingTimeStamp: Long): List<LocalMessageInfo> =
        getLocalMessagesByTimestamp(mAccount, mMailbox, mSyncStartingTimeStamp).filter { it.serverId != null }

    override fun getGmailLocalMessages(mAccount: AccountEntity, mailboxId: String?): List<LocalEmailMessage> =
        queries.selectByMailboxServerId(mAccount.id, mailboxId).proxies().map {
            LocalEmailMessage(it.id, it.flagRead, it.serverId, it.historyId.toString(), it.timeStamp, it.categories)
        }

    override fun getMessageIdAndCategory(mailboxId: Long): List<LocalEmailMessage> =
        queries.selectByMailboxKey(mailboxId).proxies().map {
            LocalEmailMessage(it.id, it.flagRead, it.serverId, it.historyId.toString(), it.timeStamp, it.categories)
        }

    override fun getEmailChangeDataByServerId(mailbox: MailboxEntity, serverId: String?): EmailChangeData? =
        getMessageByMailboxAndServerId(mailbox.id, serverId)?.let {
            // A null message type is reported as Other.
            EmailChangeData(
                it.flagRead, it.flags, it.id, it.lastReplyTime, it.flagReminder, it.categories, it.flagFavorite,
                it.flags2, it.historyId, it.flagSubject, it.flagType, it.subject, it.timeStamp, it.messageType ?: MessageType.Other
            )
        }

    /**
     * Takes the changes the server reported for stored messages.
     */
    override fun batchUpdateMessage(account: AccountEntity, updatedList: List<ServerEmailChange>) {
        // One transaction for all changes. Ids with no row are skipped.
        queries.transaction {
            updatedList.forEach { change ->
                val message = find(change.id) ?: return@forEach
                change.read?.let { message.flagRead = it }
                change.flags?.let { message.flags = it }
                change.flags2?.let { message.flags2 = it }
                change.categories?.let { message.categories = it }
                change.lastReplyTime?.let { message.lastReplyTime = it }
                change.subject?.let { message.subject = it }
                change.gmailLabelOption?.let { message.inboxCategory = it }
                change.focusInbox?.let { message.priorityFocusInbox = it }
                // The history id moves only when the change carries a positive one.
                if (change.historyId > 0) message.historyId = change.historyId
                queries.update(message.toRow())
                // Label bridges are rebuilt after each row is written.
                change.gmailLabels?.let { replaceGmailLabel(message, it) }
            }
        }
    }

    override fun updateConflictMessage(fetchItems: Set<Long>, emailItemMap: Map<Long, EmailStateChangeData>) {
        queries.transaction {
            fetchItems.forEach { id ->
                val data = emailItemMap[id] ?: return@forEach
                modify(id) {
                    data.flagRead?.let { flagRead = it }
                    data.categories?.let { categories = it }
                    data.flagFavoriteComplete?.let { flagFavoriteComplete = it }
                    data.flagStartDate?.let { flagStartDate = it }
                    data.flagDueDate?.let { flagDueDate = it }
                    data.flagCompleteDate?.let { flagCompleteDate = it }
                    data.flagInfo?.let { flagInfo = it }
                    data.flagViewCompleteDate?.let { flagViewCompleteDate = it }
                    data.flagViewStartDate?.let { flagViewStartDate = it }
                    data.flagViewEndDate?.let { flagViewEndDate = it }
                    data.flagReminder?.let { flagReminder = it }
                    data.flagReminderStatus?.let { flagReminderStatus = it }
                    data.flagSubject?.let { flagSubject = it }
                    data.flagType?.let { flagType = it }
                    // flagged maps onto flagFavorite.
                    data.flagged?.let { flagFavorite = it }
                }
            }
        }
    }

    override fun filterNotExistUpdateMessages(account: AccountEntity, mailbox: MailboxEntity, emails: List<MessageEntity>): List<MessageEntity> {
        val stored = isExistsServerIds(mailbox.id, emails.mapNotNull { it.serverId }.toSet())
        // Keeps the emails whose server id is already stored in the mailbox. Emails without a
        // server id always drop out.
        return emails.filter { it.serverId != null && it.serverId in stored }
    }

    /**
     * Sets the keyword on the given entities in memory only; nothing is written.
     */
    override fun rebuildSearchResult(emails: List<MessageEntity>, searchKeyword: String): List<MessageEntity> =
        emails.onEach { it.searchKeyword = searchKeyword }

    /**
     * Messages with no server id, where an empty one counts as none, are those the server has not
     * received yet.
     */
    override fun getAddMessageList(mailbox: MailboxEntity): List<MessageEntity> =
        queries.selectByMailboxKey(mailbox.id).proxies().filter { it.serverId.isNullOrEmpty() }

    override fun getAddSMSMessageList(accountId: Long): List<MessageEntity> =
        queries.selectByAccountKey(accountId).proxies().filter { it.isSMS && it.serverId.isNullOrEmpty() }

    /**
     * Returns the ids of those messages that are not complete.
     */
    override fun findPartialMessages(syncKey: Long, localMessageIdList: List<Long>): List<Long> =
        queries.selectByIds(localMessageIdList).proxies().filter { it.isNotMessageCompleted() }.map { it.id }

    /**
     * Sorts the timestamps newest first and takes the n-th, where n is sequentialRequestCount. For
     * example, times 50, 40, 30 with count 2 give 40. Count 0 or 1 gives 50, and a count past the
     * end gives 0.
     */
    override fun getSyncRangeInMails(accountId: Long, sequentialRequestCount: Long, accountKey: Long): Long =
        queries.selectByAccountKey(accountKey).executeAsList().mapNotNull { it.timeStamp }.sortedDescending()
            .getOrNull((sequentialRequestCount - 1).toInt().coerceAtLeast(0)) ?: 0L

    override fun findUpdateMessagesAllBox(accountId: Long, serverId: String?): List<MessageEntity> =
        findMessagesByServerIds(accountId, listOfNotNull(serverId))

    /**
     * accessLevel is compared with the type of each message's mailbox, which is -1 when that
     * mailbox is missing.
     */
    override fun findUpdateMessagesByMailboxType(accountId: Long, serverId: String?, accessLevel: Int): List<MessageEntity> =
        findMessagesByServerIds(accountId, listOfNotNull(serverId)).filter { mailboxType(it.mailboxKey) == accessLevel }

    override fun findUpdateMessagesCurrentBox(mailboxKey: Long, serverId: String?): List<MessageEntity> =
        queries.selectByMailboxKeyAndServerIds(mailboxKey, listOfNotNull(serverId)).proxies()

    /**
     * Covers messages in the mailbox and those bridged to it, keeping the unread ones whose
     * new-mail flag is non-zero.
     */
    override fun getNewUnreadMessage(mailboxEntity: MailboxEntity): List<MessageEntity> =
        (queries.selectByMailboxKey(mailboxEntity.id).proxies() + getMessagesByIds(findMessageIdsOnBridge(mailboxEntity.id)))
            .filter { !it.flagRead && it.flagNewMail != 0 }

    /**
     * Compares the server message id, or messageId when that is null.
     */
    override fun getNewUnreadMessage(mailboxEntity: MailboxEntity, internetMessageIds: List<String>): List<MessageEntity> =
        getNewUnreadMessage(mailboxEntity).filter { (it.serverMessageId ?: it.messageId) in internetMessageIds }

    // ---- labels (MessageBridge) ----

    private fun findMessageIdsOnBridge(mailboxId: Long): List<Long> =
        database.messageBridgeQueries.selectMessageIdsByMailboxKey(mailboxId).executeAsList()

    override fun insertBridge(message: MessageEntity) {
        // The message's own mailbox gets no bridge, only its other labels. Null labels insert
        // nothing.
        message.gmailLabels?.filter { it.mailboxId != message.mailboxKey }?.forEach { insertMessageBridge(message, it.mailboxId) }
    }

    override fun replaceBridge(message: MessageEntity) {
        // Every bridge of the message is cleared first, so labels it has lost disappear.
        database.messageBridgeQueries.clearByMessageId(message.id)
        insertBridge(message)
    }

    override fun replaceGmailLabel(message: MessageEntity, gmailLabels: List<GmailLabel>) {
        // Set on the entity too, because insertBridge reads the labels from there.
        message.gmailLabels = gmailLabels
        replaceBridge(message)
    }

    override fun insertMessageBridge(message: MessageEntity, mailboxId: Long) {
        database.messageBridgeQueries.insert(MessageBridge(0, message.accountKey, message.id, mailboxId, message.conversationId, 0))
    }

    override fun deleteMessageBridgeWithoutMailbox(messageId: Long, accountId: Long) {
        database.messageBridgeQueries.deleteMessageBridgeWithoutMailbox(messageId, accountId)
    }

    override fun deleteMessageBridgeWithMailbox(messageId: Long, mailboxId: Long) {
        database.messageBridgeQueries.deleteMessageBridgeWithMailbox(messageId, mailboxId)
    }

    override fun deleteMessageBridgeMailboxes(messageId: Long, mailboxIds: List<Long>) {
        database.messageBridgeQueries.deleteMessageBridgeMailboxes(messageId, mailboxIds)
    }

    override fun findMailboxIdsOnBridges(messageId: Long): List<Long> =
        database.messageBridgeQueries.findMailboxIdsOnBridges(messageId).executeAsList().mapNotNull { it.mailboxKey }

    /**
     * The category indexes of the labels (the label ids joined by commas), and whether the inbox
     * label is among them.
     */
    override fun createGmailCategory(inboxKey: Long, labels: List<String>): Pair<String, Boolean> =
        Pair(labels.filter { it != "INBOX" }.joinToString(","), labels.contains("INBOX"))

    /**
     * Splits each stored category string on commas, trims the parts, drops empty ones and keeps
     * those containing the keyword ignoring case, each once. For example, " a, b" and "b" give [a,
     * b].
     */
    override fun getCategoryList(account: AccountEntity, filterKeyword: String?): List<String> =
        queries.selectByAccountKey(account.id).executeAsList().mapNotNull { it.categories }
            .flatMap { it.split(",") }.map { it.trim() }.filter { it.isNotEmpty() }
            .filter { filterKeyword.isNullOrEmpty() || it.contains(filterKeyword, ignoreCase = true) }.distinct()

    // ---- counts ----

    override fun unreadCount(primaryKey: Long): Int = queries.countUnreadByMailboxKey(primaryKey).executeAsOne().toInt()

    override fun unreadCountAll(): Int = queries.countUnread().executeAsOne().toInt()

    override fun getUnreadMessageCount(): Int = unreadCountAll()

    /**
     * Counts unread messages in the mailbox that have an extraction.
     */
    override fun aiInboxUnreadCount(primaryKey: Long): Int =
        queries.selectByMailboxKey(primaryKey).proxies().count { !it.flagRead && it.aiExtraction != null }

    override fun inboxCategoryUnreadCount(account: Account, inboxKeyMask: Int): Int {
        val inbox = mailboxRepository.findMailboxOfType(account.id, MailboxType.TYPE_INBOX)
        // A message counts when the bit at its inbox category is set in the mask. For example,
        // mask 0b101 counts categories 0 and 2.
        return queries.selectByMailboxKey(inbox).proxies().count { !it.flagRead && (inboxKeyMask and (1 shl it.inboxCategory)) != 0 }
    }

    override fun starredCount(primaryKey: Long): Int =
        queries.selectByMailboxKey(primaryKey).proxies().count { it.flagFavorite and 2 != 0 }

    override fun getTotalCount(accountId: Long): Int = queries.countByAccountKey(accountId).executeAsOne().toInt()

    override fun getFolderIdsForNotification(primaryKey: Long, isPrimaryToRelateInbox: Boolean): List<NotificationFolderId> {
        val messages = queries.selectByMailboxKey(primaryKey).proxies()
        // One entry for the mailbox, with its unread and unseen counts.
        return listOf(NotificationFolderId(primaryKey, messages.count { !it.flagRead }, messages.count { !it.flagSeen }))
    }

    override fun getCountWithoutRFC822Size(accountId: Long): Int = queries.countWithoutSize(accountId).executeAsOne().toInt()

    /**
     * Rows without a mailbox are reported with NO_ID.
     */
    override fun getMessagesWithoutRFC822Size(accountId: Long, offset: Int, limit: Int): List<EmailItem> =
        queries.selectWithoutSize(accountId, limit.toLong(), offset.toLong()).executeAsList()
            .map { EmailItem(it._id, it.syncServerId, it.mailboxKey ?: Entity.NO_ID) }

    override fun updateRFC822Size(messageId: Long, itemSize: Long) {
        queries.updateSize(itemSize, messageId)
    }

    override fun updateRFC822SizesBatch(updates: List<Pair<Long, Long>>) {
        queries.transaction { updates.forEach { (id, size) -> queries.updateSize(size, id) } }
    }

    /**
     * Paged in memory over all of the account's rows: offset, then limit, among rows that lack
     * displayTo but have a to list.
     */
    override fun getMessageForDisplayTo(accountId: Long, offset: Int, limit: Int): List<EmailItemForDisplayTo> =
        queries.selectByAccountKey(accountId).executeAsList().filter { it.displayTo == null && it.toList != null }
            .drop(offset).take(limit).map { EmailItemForDisplayTo(it._id, it.toList!!) }

    override fun updateMessageDisplayTo(updates: List<Pair<Long, String>>) {
        // One transaction; each row is loaded, changed and written.
        queries.transaction { updates.forEach { (id, to) -> modify(id) { displayTo = to } } }
    }

    /**
     * (name, address) of the recipients of the newest messages in a folder, each address once.
     */
    override fun findToFieldByMailboxId(inboxKey: Long, limit: Int): List<Pair<String, String>> =
        queries.selectByMailboxKey(inboxKey).executeAsList().sortedByDescending { it.timeStamp ?: 0 }
            .flatMap { com.brivirix.hd3.domain.utils.mime.mail.Address.unpack(it.toList).toList() }
            .distinctBy { it.address.lowercase() }.take(limit).map { Pair(it.personal ?: "", it.address) }

    // ---- conversations ----

    override fun getMessagesByConversationIdOrderAsc(model: MessageEntity): List<MessageEntity> =
        model.conversationId?.let { queries.selectByConversationId(model.accountKey, it).proxies() } ?: listOf(model)

    override fun getMessagesIdByConversationIdOrderAsc(conversationId: ConversationItemId): List<Long> =
        queries.selectByConversationId(conversationId.accountId, conversationId.conversationId).executeAsList().map { it._id }

    /**
     * The stored messages of the account that this message answers or that answer it: those whose
     * Message-ID it names (In-Reply-To, References) or that name its Message-ID.
     */
    override fun findConversationIdForNormalMessage(message: MessageEntity, primaryConversationId: Long): List<EmailRef> {
        // The candidates are the server message id, messageId, In-Reply-To and each
        // whitespace-separated reference, each once.
        val ids = (listOfNotNull(message.serverMessageId, message.messageId, message.serverInReplyTo) +
            (message.messageReferences?.split(Regex("\\s+"))?.filter { it.isNotBlank() } ?: emptyList())).distinct()
        // A message with no ids runs no query.
        if (ids.isEmpty()) return emptyList()
        // Leaves out the message itself, rows without a conversation id, and the row whose id
        // equals primaryConversationId.
        return queries.selectRelated(message.accountKey, ids).proxies()
            .filter { it.id != message.id && it.id != primaryConversationId && it.conversationId != null }.map { it.toRef() }
    }

    override fun findConversationIdForMimeMessage(message: MessageEntity, primaryConversationId: Long): List<EmailRef> =
        findConversationIdForNormalMessage(message, primaryConversationId)

    /**
     * SMS rows of the account with the same syncData and a conversation id.
     */
    override fun findConversationIdForSMSMessage(syncKey: String?, accountKey: Long): List<EmailRef> =
        queries.selectByAccountKey(accountKey).proxies().filter { it.isSMS && it.syncData == syncKey && it.conversationId != null }
            .map { it.toRef() }

    override fun createMessageForEntity(event: ICalEventEntity, flagLoaded: Int, subjectIsNewMessage: Boolean, senderAddress: String?, accountOfFolder: AccountEntity, uid: String?): MessageEntity =
        MessageProxy().apply {
            accountKey = accountOfFolder.id
            subject = event.title
            from = senderAddress
            fromAddress = senderAddress
            // Attendees without an address are skipped, and the rest are joined by commas.
            to = event.attendees?.mapNotNull { it.emailAddress }?.joinToString(",")
            timeStamp = System.currentTimeMillis()
            this.flagLoaded = flagLoaded
            flags = EmailFlags.FLAG_OUTGOING_MEETING_INVITE
            // The given uid wins over the event's uid.
            this.uid = uid ?: event.uid
            text = event.description
            flagRead = true
        }

    // ---- AI summaries and extractions ----

    override fun updateAiFeedback(feedbackType: FeedbackType, messageId: MessageEntity, aiFeedBack: AiFeedBack) {
        modify(messageId.id) {
            // Summary feedback and extraction feedback go to separate fields.
            if (feedbackType == FeedbackType.Summary) this.aiFeedBack = aiFeedBack else aiExtractionFeedBack = aiFeedBack
        }
    }

    override fun updateAiSummary(message: MessageEntity, summary: AiSummary) {
        modify(message.id) {
            aiSummary = summary
            // Clears the request time that updateAiRequestSummaryTimeByMessageIds set.
            aiSummaryRequestTime = 0
        }
    }

    override fun updateAiExtraction(message: MessageEntity, aiExtraction: AiExtraction) {
        modify(message.id) { this.aiExtraction = aiExtraction }
    }

    override fun batchUpdateAiExtraction(accountId: Long, groupedByServerId: Map<MessageEntity, AiExtraction>) {
        // The transaction wraps the per-message writes, so the batch commits as one.
        queries.transaction { groupedByServerId.forEach { (message, extraction) -> updateAiExtraction(message, extraction) } }
    }

    override fun batchUpdateAiExtraction(account: AccountEntity, mailboxId: Long, groupedByServerId: Map<String, AiExtraction>) {
        queries.transaction {
            groupedByServerId.forEach { (serverId, extraction) ->
                getMessageByMailboxAndServerId(mailboxId, serverId)?.let { updateAiExtraction(it, extraction) }
            }
        }
    }

    override fun batchUpdateAiSummary(account: AccountEntity, mailboxId: Long, groupedByServerId: Map<String, AiSummary>, isAutoEnabled: Boolean) {
        queries.transaction {
            groupedByServerId.forEach { (serverId, summary) ->
                getMessageByMailboxAndServerId(mailboxId, serverId)?.let { updateAiSummary(it, summary) }
            }
        }
    }

    override fun updateAiRequestSummaryTimeByMessageIds(messageIds: List<Long>) {
        // One timestamp is taken before the writes and used for every message.
        val now = System.currentTimeMillis()
        modifyAll(queries.selectByIds(messageIds).proxies()) { aiSummaryRequestTime = now }
    }

    override fun clearAiLoading() {
        queries.clearAiSummaryRequestTime()
    }

    /**
     * The messages whose summary was asked for and has not come.
     */
    override fun findSuspendSummaryMessages(): List<MessageEntity> =
        queries.selectSummaryRequested().proxies().filter { it.aiSummary == null }

    override fun clearAiExtraction(conversationId: List<ConversationItemId>) {
        // Every message of each conversation loses its extraction and its extraction flag.
        modifyAll(conversationId.flatMap { queries.selectByConversationId(it.accountId, it.conversationId).proxies() }) {
            aiExtraction = null
            aiExtractionFlag = 0
        }
    }

    override fun undoIgnoreTaskId(messageId: Long, persistentId: Long, status: AiEmailStatus?): Boolean {
        val message = find(messageId) ?: return false
        // Removes every ignored task with that persistent id.
        val kept = message.unifiedIgnoreTaskIds.filter { it.persistentId != persistentId }
        // Returns false when nothing matched; no write happens then.
        if (kept.size == message.unifiedIgnoreTaskIds.size) return false
        message.unifiedIgnoreTaskIds = kept
        queries.update(message.toRow())
        return true
    }

    override fun undoIgnoreEventId(messageId: Long, persistentId: Long): Boolean {
        val message = find(messageId) ?: return false
        val extraction = message.aiExtraction ?: return false
        // Only an ignored item with that id has its status reset to null.
        val items = extraction.extractions.map { if (it.id == persistentId && it.status == AiEmailStatus.Ignore) it.copy(status = null) else it }
        // An unchanged list means no item matched, so false is returned without a write.
        if (items == extraction.extractions) return false
        message.aiExtraction = extraction.copy(extractions = items)
        queries.update(message.toRow())
        return true
    }

    /**
     * The tasks ignored on the account's messages, and the events whose extraction is ignored.
     */
    override fun getUnifiedIgnoreItemIds(accountId: Long): Pair<List<IgnoreTaskId>, List<IgnoreEventId>> {
        // Loads every message of the account.
        val messages = queries.selectByAccountKey(accountId).proxies()
        val tasks = messages.flatMap { it.unifiedIgnoreTaskIds }
        // Events come only from extraction items of type Event whose status is Ignore; tasks come
        // from every message's ignore list.
        val events = messages.flatMap { it.aiExtraction?.extractions ?: emptyList() }
            .filter { it.type == com.rework.foundation.model.ai.AiExtractionType.Event && it.status == AiEmailStatus.Ignore }
            .map { IgnoreEventId(it.id) }
        return Pair(tasks, events)
    }

    /**
     * How many messages have an extraction, how many wait for one (asked, none yet), and how many
     * have a summary.
     */
    override fun collectExtractionCount(): Triple<Int, Int, Int> {
        val rows = queries.selectWithAi().proxies()
        // Waiting means no extraction yet but a non-zero extraction flag.
        return Triple(rows.count { it.aiExtraction != null }, rows.count { it.aiExtraction == null && it.aiExtractionFlag != 0L },
            rows.count { it.aiSummary != null })
    }

    // ---- full-text search ----

    override fun insertMessageFts(messageId: Long): Long = insertOrUpdateMessageFts(messageId, true)

    /**
     * The search row follows the message's row through triggers; this writes it again from the
     * stored message and its body.
     */
    override fun insertOrUpdateMessageFts(rowId: Long, insertAction: Boolean): Long {
        // A missing message returns NO_ID and writes no search row.
        val message = find(rowId) ?: return Entity.NO_ID
        val body = getMessageFullBodyByMessageId(rowId)
        // The text body wins, then the HTML body turned into plain text, then the snippet.
        val text = body?.textContent ?: body?.htmlContent?.let { HtmlToTextConverter.convertHtmlToPlainText(it) } ?: message.snippet
        // The same full rewrite runs whether insertAction is true or false. Attachment file names
        // are joined by spaces.
        queries.replaceFts(rowId, message.from, message.to, message.cc, message.subject, message.categories,
            attachmentRepository.getAttachmentList(rowId).mapNotNull { it.fileName }.joinToString(" "), text)
        return rowId
    }

    override fun updateMessageFts(flags: Int, messageId: Long) {
        // Rewrites the whole search row from the stored message.
        insertOrUpdateMessageFts(messageId, false)
    }

    override fun updateMessageSubjectFts(messageId: Long, content: String?, fromList: String?, toList: String?) {
        val message = find(messageId) ?: return
        // The given fields win over the stored ones. Attachment names become null, and the snippet
        // stands in for the body text.
        queries.replaceFts(messageId, fromList ?: message.from, toList ?: message.to, message.cc, content ?: message.subject,
            message.categories, null, message.snippet)
    }

    override fun updateMessageExtFts(messageId: Long, text: String, multiline: Boolean) {
        val message = find(messageId) ?: return
        // Unless multiline is set, each newline becomes a space.
        queries.replaceFts(messageId, message.from, message.to, message.cc, message.subject, message.categories, null,
            if (multiline) text else text.replace('\n', ' '))
    }

    override fun updateMessage(messageSet: String?, read: Boolean, meetingValid: Boolean, mimeValid: Int, glCompatable: Int, meetingInfo: String?, protocolRef: String?, mailbox: Int, protocolSearchInfo: String?, syncSource: String?, mailboxPropertiesOrNull: Long) {
        // messageSet is looked up as the server id and mailbox as the mailbox key. A missing row
        // changes nothing.
        val message = getMessageByMailboxAndServerId(mailbox.toLong(), messageSet) as MessageProxy? ?: return
        message.flagRead = read
        message.flagMimeLoaded = mimeValid
        // Meeting info changes only when meetingValid is set, and then to the given value, null
        // included.
        if (meetingValid) message.meetingInfo = meetingInfo
        protocolSearchInfo?.let { message.protocolSearchInfo = it }
        // Protocol search info and syncData change only when given.
        syncSource?.let { message.syncData = it }
        queries.update(message.toRow())
    }
}
