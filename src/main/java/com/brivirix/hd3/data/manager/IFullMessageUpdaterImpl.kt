/*
 * update parses the MIME stream once and splits its parts into viewable ones, which make the body
 * text, and the rest, which become attachments. It then looks up the stored message by id.
 * Attachments are saved and headers filled only when that message exists. The body built from the
 * parse is returned either way, so an unknown id still yields a body while nothing is written.
 * Writes go in order: attachment files, then the entity through messageRepository.update, then
 * updateMessageBody.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.data.message.ConversionUtilities
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.IFullMessageUpdater
import com.brivirix.hd3.domain.model.MessageBody
import com.brivirix.hd3.domain.model.fulllupdater.UpdaterConfigure
import com.brivirix.hd3.domain.utils.mime.MimeMessage
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.Message
import com.brivirix.hd3.domain.utils.mime.mail.Part
import java.io.InputStream

/**
 * Fills a stored message of one account from its whole MIME source: the body, the attachments
 * with their files, and the headers the list shows. The message counts as fully loaded after.
 */
class IFullMessageUpdaterImpl(
    private val domainFactory: DomainFactory,
    private val accountKey: Long,
    private val updaterConfigure: UpdaterConfigure
) : IFullMessageUpdater {

    /**
     * These are getters, so each use asks domainFactory again rather than holding a repository.
     */
    private val messageRepository get() = domainFactory.messageRepository
    private val attachmentRepository get() = domainFactory.attachmentRepository

    override fun update(messageId: Long, mimeIo: InputStream, secureMsg: Boolean): MessageBody {
        val mime = domainFactory.createMimeMessage(mimeIo)
        val viewables = ArrayList<Part>()
        val parts = ArrayList<Part>()
        // collectParts fills both lists: viewables gets the parts shown as the body, and parts the
        // ones stored as attachments.
        MimeUtility.collectParts(mime, viewables, parts)
        val fields = ConversionUtilities.parseBodyFields(viewables)
        val message = messageRepository.getMessage(messageId)
        // With no stored message, no attachment is saved and both attachment flags below are
        // false.
        val attachments = message?.let { saveAttachments(it, parts) } ?: emptyList()
        // The first flag is true when some attachment has no content id, the second when some
        // attachment has one. References is unfolded, so a header folded over several lines
        // becomes one line.
        val body = MessageBody(
            fields.textContent, fields.htmlContent, null,
            attachments.any { it.contentId.isNullOrEmpty() }, attachments.any { !it.contentId.isNullOrEmpty() },
            sensitivityOf(mime.getFirstHeader("Sensitivity")), mime.messageId, null,
            mime.getFirstHeader("In-Reply-To"), MimeUtility.unfold(mime.getFirstHeader("References")), 1, fields.snippet
        )
        if (message != null) {
            // Headers are filled in before the update, so the single update call writes them
            // together with the entity.
            fillHeaders(message, mime)
            messageRepository.update(message)
            messageRepository.updateMessageBody(body, messageId, false)
        }
        return body
    }

    /**
     * The header fields of the message that it does not have yet.
     */
    private fun fillHeaders(message: MessageEntity, mime: MimeMessage) {
        val from = mime.from
        // Each field is filled only while it is null (timeStamp while it is 0). Values already on
        // the message are never overwritten by the MIME copy.
        if (message.subject == null) message.subject = mime.subject
        // An empty packed address list is stored as null rather than "", so the field still reads
        // as unset.
        if (message.from == null) message.from = com.brivirix.hd3.domain.utils.mime.mail.Address.pack(from).ifEmpty { null }
        if (message.fromAddress == null) message.fromAddress = from.firstOrNull()?.address
        // The display name falls back to the bare address when the first sender has no personal
        // name.
        if (message.displayName == null) message.displayName = from.firstOrNull()?.let { it.personal ?: it.address }
        if (message.to == null) message.to = packed(mime.getRecipients(Message.RecipientType.TO))
        if (message.cc == null) message.cc = packed(mime.getRecipients(Message.RecipientType.CC))
        if (message.bcc == null) message.bcc = packed(mime.getRecipients(Message.RecipientType.BCC))
        if (message.replyTo == null) message.replyTo = packed(mime.replyTo)
        if (message.messageId == null) message.messageId = mime.messageId
        // With no Date header, timeStamp stays 0.
        if (message.timeStamp == 0L) message.timeStamp = mime.sentDate?.time ?: 0L
    }

    private fun packed(addresses: Array<com.brivirix.hd3.domain.utils.mime.mail.Address>?): String? =
        com.brivirix.hd3.domain.utils.mime.mail.Address.pack(addresses).ifEmpty { null }

    /**
     * Each attachment part is stored with its file: an attachment the message already lists under
     * the same content id, or name and size, takes the file; any other becomes a new attachment.
     */
    private fun saveAttachments(message: MessageEntity, parts: List<Part>): List<AttachmentEntity> {
        // A mutable copy. Each stored attachment that matches is removed from it, so it can take
        // at most one part. Content ids are trimmed of angle brackets and spaces first, so
        // "<img1@x>" compares as "img1@x".
        val stored = attachmentRepository.getAttachmentList(message.id).toMutableList()
        return parts.mapIndexedNotNull { index, part ->
            val cid = part.contentId?.trim('<', '>', ' ')
            // Parts are numbered from 1 by position. A null from createAttachment skips the part.
            // The created attachment is used only when no stored one matches.
            val created = attachmentRepository.createAttachment(accountKey, part, index + 1, cid, message.id) ?: return@mapIndexedNotNull null
            // A stored attachment matches by content id when the part has one; otherwise by file
            // name, among those with no content URI.
            val attachment = stored.firstOrNull {
                (cid != null && it.contentId == cid) || (it.fileName == created.fileName && it.contentUri == null)
            }?.also { stored.remove(it) } ?: created
            // The part's body stream is closed by use once updateAttachment has read it.
            part.body.inputStream.use { attachmentRepository.updateAttachment(it, attachment) }
            attachment
        }
    }

    /**
     * sensitivityOf trims the header and compares it, ignoring case, with the values for 1, 2 and
     * 3 in turn. So " PRIVATE " gives 2, and null matches none and gives 0.
     */
    companion object {
        /**
         * The sensitivity a Sensitivity header names (1 personal, 2 private, 3
         * company-confidential), 0 for none or another value.
         */
        fun sensitivityOf(headerValue: String?): Int =
            (1..3).firstOrNull { MessageEntity.convertToSensitivityHeaderValue(it).equals(headerValue?.trim(), ignoreCase = true) } ?: 0
    }
}
