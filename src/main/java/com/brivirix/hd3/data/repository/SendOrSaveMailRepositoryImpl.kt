/*
 * Stores a composer's UiEmail as a MessageEntity in the account's drafts or outbox folder. For a
 * send, it then either asks the account's engine to send now or schedules a delayed-send job.
 * store finds the folder and loads the message by the email's id, or creates one. It fills every
 * field through fill, deletes stored attachments the composer dropped, and saves the message with
 * its new attachment rows. It writes the id back into the UiEmail, so the next save of the same
 * composer updates that row. createCategory works apart from this path, building the category
 * indexes and Gmail labels of a stored message.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.EmailDraftInfo
import com.brivirix.hd3.domain.entity.consts.EmailFlags2
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.model.GmailLabel
import com.brivirix.hd3.domain.model.LabelResult
import com.brivirix.hd3.domain.model.UiEmail
import com.brivirix.hd3.domain.repository.SendOrSaveMailRepository
import com.brivirix.hd3.domain.status.ui.AttachmentSource
import com.brivirix.hd3.domain.utils.mime.mail.Address
import java.util.UUID

/**
 * Stores what the composer holds as a message: in the account's drafts to save it, in its outbox
 * to send it, where the engine's send picks it up.
 */
class SendOrSaveMailRepositoryImpl(private val domainFactory: DomainFactory) : SendOrSaveMailRepository {

    /**
     * These getters ask the factory on every use rather than holding a repository from
     * construction.
     */
    private val messageRepository get() = domainFactory.messageRepository
    private val attachmentRepository get() = domainFactory.attachmentRepository

    /**
     * Gives the draft's row id, which store has also written back into uiEmail.id.
     */
    @Throws(MessagingException::class)
    override suspend fun uiSaveDraftMessage(accountId: Long, uiEmail: UiEmail): Long =
        store(accountId, uiEmail, MailboxType.TYPE_DRAFTS).id

    /**
     * Puts the message in the outbox and asks the account's engine to send; a message scheduled
     * for later waits there for the engine's delayed send, which sends it at its time.
     */
    @Throws(MessagingException::class)
    override suspend fun uiSendDraftMessage(accountId: Long, uiEmail: UiEmail): Long {
        val message = store(accountId, uiEmail, MailboxType.TYPE_OUTBOX)
        // A delaySendTime of zero or any past time counts as now. For example, 0 is at most the
        // current millis, so the engine sends at once.
        if (message.delaySendTime <= System.currentTimeMillis()) {
            // The account is read only for an immediate send. When it is missing, this throws
            // after store has already saved the message in the outbox.
            val account = domainFactory.accountRepository.getAccount(accountId) ?: throw MessagingException("account $accountId not found")
            domainFactory.getOrCreateEngine(account).sendMail(accountId)
        } else {
            domainFactory.jobWorkerManager.startSendMailDelay(message)
        }
        return message.id
    }

    private fun store(accountId: Long, uiEmail: UiEmail, mailboxType: Int): MessageEntity {
        val folder = domainFactory.mailboxRepository.findMailboxOfType(accountId, mailboxType)
        // A result of zero or below means the account has no folder of that type, and nothing is
        // stored.
        if (folder <= 0) throw MessagingException("account $accountId has no folder of type $mailboxType")
        // An id of zero or below, or one whose row is not found, gives a new empty message. So the
        // composer's first save creates the row.
        val message = uiEmail.id.takeIf { it > 0 }?.let { messageRepository.getMessage(it) } ?: messageRepository.createEmptyMessage()
        fill(message, accountId, folder, uiEmail)
        // Ids of the attachments the composer still lists. On a saved message, every stored
        // attachment whose id is not here is deleted.
        val keep = uiEmail.attachments.map { it.id }.toSet()
        if (message.isSaved) {
            attachmentRepository.getAttachmentList(message.id).filter { it.id !in keep }.forEach { attachmentRepository.deleteById(it.id) }
        }
        // Only unsaved attachments are handed over. Ones found by id in attachments() already have
        // rows and are left as they are.
        message.attachments = attachments(accountId, uiEmail).filter { !it.isSaved }
        messageRepository.save(message)
        // Writing the id back makes a later save or send of this UiEmail reach the same row
        // instead of creating another.
        uiEmail.id = message.id
        return message
    }

    private fun fill(message: MessageEntity, accountId: Long, folder: Long, uiEmail: UiEmail) = with(message) {
        // The address is chosen in this order: custom from, send-as address, from, then the
        // account's own address. The name falls back the same way, ending at the account's display
        // name.
        val sender = uiEmail.customFromAddress ?: uiEmail.sendMailAs?.emailAddress ?: uiEmail.from ?: uiEmail.account.emailAddress
        val senderName = uiEmail.fromDisplayName ?: uiEmail.sendMailAs?.name ?: uiEmail.account.senderName ?: uiEmail.account.displayName
        accountKey = accountId
        mailboxKey = folder
        from = Address(sender, senderName).toString()
        fromAddress = sender
        displayName = senderName
        to = uiEmail.to
        cc = uiEmail.cc
        bcc = uiEmail.bcc
        replyTo = uiEmail.replyTo
        subject = uiEmail.subject
        text = uiEmail.bodyText
        html = uiEmail.bodyHtml
        htmlReply = uiEmail.bodyRefHtml
        // The explicit quote start is used when given, else the quoted-text offset.
        quotedTextStartPos = uiEmail.quoteStartPos ?: uiEmail.quotedTextOffset
        // Keeps only the offset's bits under DRAFT_INFO_QUOTE_POS_MASK and ORs in the append flag
        // when the composer asked to append the referenced message's content.
        draftInfo = (if (uiEmail.appendRefMessageContent == true) EmailDraftInfo.DRAFT_INFO_APPEND_REF_MESSAGE else 0) or
            (uiEmail.quotedTextOffset and EmailDraftInfo.DRAFT_INFO_QUOTE_POS_MASK)
        flagsTracking = uiEmail.flagTracking
        priority = uiEmail.priority
        classification = uiEmail.classification
        irmPolicyFlags = uiEmail.irmPolicyFlags
        irmName = uiEmail.irmName
        irmDescription = uiEmail.irmDescription
        irmId = uiEmail.irmId
        sensitivity = uiEmail.sensitivity
        delaySendTime = uiEmail.delaySendTime
        delaySendType = uiEmail.delaySendType
        signatureKey = uiEmail.signatureKey ?: 0L
        flags = uiEmail.messageFlags
        // With no referenced message the key is 0. When the referenced row is found, the threading
        // headers come from it.
        sourceKey = uiEmail.refMessageId ?: 0L
        messageRepository.getMessage(sourceKey)?.let { original ->
            serverInReplyTo = original.serverMessageId ?: original.messageId
            // The original's references (or, lacking them, its in-reply-to) are followed by it.
            // For example, "<a> <b>" and "<c>" give "<a> <b> <c>". When both are absent the value
            // is null rather than an empty string.
            messageReferences = listOfNotNull(original.messageReferences ?: original.serverInReplyTo, serverInReplyTo).joinToString(" ").ifEmpty { null }
        }
        sendMailAsId = uiEmail.sendMailAs?.id ?: 0L
        // ORs into the stored value, so bits set on an earlier save stay set.
        flags2 = flags2 or (if (uiEmail.isOriginalMessageModified || uiEmail.sourceModified) EmailFlags2.FLAGS2_SOURCE_MODIFIED else 0) or
            (if (uiEmail.requestFetchOriginalMessage) EmailFlags2.FLAGS2_SEND_MAIL_WITH_FETCH else 0)
        // The message id is kept across saves: the composer's, else the stored one, else a new
        // "<uuid@host>" built from the text after the sender's '@'. A sender with no '@' puts the
        // whole address there.
        messageId = uiEmail.messageId ?: messageId ?: "<${UUID.randomUUID()}@${sender.substringAfter('@')}>"
        // The timestamp is reset on every save or send.
        timeStamp = System.currentTimeMillis()
        flagRead = true
        flagLoaded = 1
        flagAttachment = uiEmail.attachments.isNotEmpty()
        flagInlineAttachments = uiEmail.inlineFiles.isNotEmpty()
        // The snippet is rebuilt from the current text and HTML on each save.
        snippet = messageRepository.getSnippet(uiEmail.bodyText, uiEmail.bodyHtml)
    }

    /**
     * The files the composer attached, and its inline images under their content ids.
     */
    private fun attachments(accountId: Long, uiEmail: UiEmail): List<AttachmentEntity> =
        uiEmail.attachments.map { attachment ->
            attachmentRepository.getAttachment(attachment.id) ?: attachmentRepository.createEmptyAttachment().apply {
                // A composer attachment with no stored row gets a new one. Its uiState is 3 when
                // it has a content uri, else 0; every inline image below also gets 3.
                fileName = attachment.name
                mimeType = attachment.contentType
                size = attachment.size.toLong()
                contentUri = attachment.contentUri
                contentId = attachment.contentId
                flags = attachment.flags
                accountKey = accountId
                uiState = if (attachment.contentUri != null) 3 else 0
                attachmentSource = AttachmentSource.User
            }
        } + uiEmail.inlineFiles.map { image ->
            attachmentRepository.createEmptyAttachment().apply {
                // Inline images always get new rows. On a resave, the earlier ones were deleted by
                // store, since their ids are not among the composer's attachments.
                fileName = image.name
                size = image.size
                contentUri = image.getContentUri()?.toString()
                contentId = image.getContentId()
                flags = image.flags
                accountKey = accountId
                uiState = 3
                attachmentSource = AttachmentSource.User
            }
        }

    /**
     * The categories of the message (their indexes), and the Gmail labels it carries: the label
     * of the folder it is saved in first.
     */
    override fun createCategory(message: MessageEntity, mailbox: MailboxEntity): LabelResult {
        // The folder's label exists only when the mailbox maps its server id to a Gmail label. Its
        // name falls back to gmailDisplayName, then displayName, then the label itself.
        val labels = listOfNotNull(mailbox.serverIdToGmailLabel?.let {
            GmailLabel(it, mailbox.accountKey, mailbox.id, mailbox.gmailDisplayName ?: mailbox.displayName ?: it, mailbox.type, null)
        }) + (message.gmailLabels ?: emptyList()).filter { it.mailboxId != mailbox.id }
        return LabelResult(CategoryEntity.getCategoryIndexList(message.categories), labels)
    }
}
