/*
 * Every read goes through parse, which builds a MimeMessage with the factory and sorts its parts
 * once, in Parsed, into viewable and other parts; body fields are computed lazily from the
 * viewables. Storing into a message is left to the factory's full-message updater, which gets the
 * raw stream. emlParser may open its source twice, once for the update and once for meeting
 * parsing. Notes and signatures are written as hand-built MIME text with base64 bodies, and
 * convertMimeStringTo reads a signature back through the same parse.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.net.Uri
import com.brivirix.hd3.data.message.ConversionUtilities
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.manager.EmlManager
import com.brivirix.hd3.domain.meeting.MeetingResponseParser
import com.brivirix.hd3.domain.model.BodyData
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.MessageBody
import com.brivirix.hd3.domain.model.fulllupdater.UpdaterConfigure
import com.brivirix.hd3.domain.model.signature.SignatureContentData
import com.brivirix.hd3.domain.model.signature.SignatureImageFile
import com.brivirix.hd3.domain.model.signature.SignatureMimeData
import com.brivirix.hd3.domain.model.smime.DecryptedMessageData
import com.brivirix.hd3.domain.model.smime.SMIMEStatus
import com.brivirix.hd3.domain.platform.IEmlEmail
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.brivirix.hd3.domain.utils.mime.MimeHeader
import com.brivirix.hd3.domain.utils.mime.MimeMessage
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.Part
import org.apache.james.mime4j.codec.EncoderUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Reads EML (RFC 822) files and streams through MimeMessage, storing what they hold into
 * messages, and writes notes and signatures as MIME.
 */
class EmlManagerImpl(
    private val context: Context,
    private val domainFactory: DomainFactory
) : EmlManager {

    /**
     * A getter, so the factory's file manager is read at each use.
     */
    private val fileManager get() = domainFactory.fileManager

    /**
     * The message's viewable parts and its other parts.
     */
    private class Parsed(val mime: MimeMessage) {
        val viewables = ArrayList<Part>()
        val attachments = ArrayList<Part>()

        init {
            // Parts are collected as soon as Parsed is built, so every member works on the same
            // two lists.
            MimeUtility.collectParts(mime, viewables, attachments)
        }

        /**
         * Lazy: the body fields are parsed only when first needed, and at most once per Parsed.
         */
        val fields by lazy { ConversionUtilities.parseBodyFields(viewables) }
        /**
         * The first text/calendar part wins, searching the viewables before the other parts; with
         * none it is null. It is worked out again on each read.
         */
        val calendar: String? get() = (viewables + attachments).firstOrNull { it.isMimeType("text/calendar") }?.let(MimeUtility::getTextFromPart)
        /**
         * HTML content, else plain text, else null.
         */
        val html: String? get() = fields.htmlContent ?: fields.textContent
    }

    private fun parse(input: InputStream) = Parsed(domainFactory.createMimeMessage(input))

    /**
     * Decided only by whether collectParts found a viewable part; no body text is read.
     */
    override fun isHasHtmlOrText(fis: InputStream): Boolean = parse(fis).viewables.isNotEmpty()

    override fun getICalendarFromMIME(accountId: Long, bodyData: BodyData): String? = parse(bodyData.getBodyStream()).calendar

    /**
     * Only the headers are taken; the parts are not sorted here.
     */
    override fun getMessageHeader(str: BufferedInputStream): MimeHeader = domainFactory.createMimeMessage(str).headers

    /**
     * Fills the message from the EML file (or, with no path, from [bodyData]); a temporary file is
     * deleted after. A meeting mail's response goes to the message's meeting info.
     */
    override fun emlParser(accountId: Long, messageId: Long, mimeFilePath: String?, isTemporary: Boolean, parser: MeetingResponseParser?, bodyData: BodyData?, loadOriginSMIME: Boolean): MessageBody {
        // With a path given, the file is the source even when bodyData is also given.
        val file = mimeFilePath?.let { File(it) }
        try {
            // With neither a path nor body data the empty body is returned; the finally block
            // still runs but has no file to delete.
            val input = file?.let { FileInputStream(it) } ?: bodyData?.getBodyStream() ?: return MessageBody.EMPTY
            // use closes this stream after the update, so the meeting pass below opens a fresh one
            // from the same source.
            val body = input.use { update(accountId, messageId, it) }
            // Meeting info is stored only when the parse gives a result and the message still
            // exists; the second value of the pair is not used.
            parser?.let { meeting ->
                (file?.let { FileInputStream(it) } ?: bodyData?.getBodyStream())?.use { meeting.parseMeetingMail(it) }?.let { (info, _) ->
                    domainFactory.messageRepository.getMessage(messageId)?.let {
                        it.meetingInfo = info
                        domainFactory.messageRepository.update(it)
                    }
                }
            }
            return body
        } finally {
            // Running in finally deletes a temporary file even when parsing throws; only a file
            // given by path is ever deleted.
            if (isTemporary) file?.delete()
        }
    }

    /**
     * Each call builds a new full-message updater for the account with a default configuration.
     */
    private fun update(accountId: Long, messageId: Long, input: InputStream): MessageBody =
        domainFactory.createFullMessageUpdater(accountId, UpdaterConfigure()).update(messageId, input, false)

    /**
     * The file is opened by its path and closed by use; a missing file makes FileInputStream
     * throw.
     */
    override fun icalParser(file: String, accountId: Long, messageId: Long): String? =
        FileInputStream(file).use { parse(it).calendar }

    override fun emlRebuildParser(attachment: IFile, accountId: Long, messageId: Long): MessageBody =
        attachment.newBufferedInputStream().use { update(accountId, messageId, it) }

    override fun parse(context: Context, loginId: Long, mimeFileName: String?, folderId: Double, str: BufferedInputStream): IEmlEmail {
        val parsed = parse(str)
        val mime = parsed.mime
        // Only parts with a Content-ID become inline attachments. Brackets and spaces are trimmed,
        // so "<img1@x>" becomes "img1@x", and a null from createAttachment is dropped.
        val inline = parsed.attachments.filter { it.contentId != null }.mapNotNull {
            domainFactory.attachmentRepository.createAttachment(loginId, it, 0, it.contentId.trim('<', '>', ' '), -1)
        }
        // attachmentCount counts every non-viewable part, inline ones included, which
        // isExistAttachment relies on.
        return EmlEmail(
            multipart = mime.mimeType.startsWith("multipart/"), html = parsed.fields.htmlContent,
            text = parsed.fields.textContent, calendar = parsed.calendar, inline = ArrayList(inline),
            attachmentCount = parsed.attachments.size, replyTo = mime.getFirstHeader("Reply-To"),
            id = mime.messageId, sensitivityValue = mime.getFirstHeader("Sensitivity"), replyToId = mime.getFirstHeader("In-Reply-To"),
            smime = if (mime.isMimeType("application/pkcs7-mime")) EmailFlags.FLAG_SMIME_SECURED
            else if (mime.isMimeType("multipart/signed")) EmailFlags.FLAG_SMIME_SIGNED else 0
        )
    }

    /**
     * A parsed EML file as IEmlEmail.
     */
    private class EmlEmail(
        private val multipart: Boolean,
        private val html: String?,
        private val text: String?,
        private val calendar: String?,
        private val inline: ArrayList<AttachmentEntity>,
        private val attachmentCount: Int,
        private val replyTo: String?,
        private val id: String?,
        private val sensitivityValue: String?,
        private val replyToId: String?,
        private val smime: Int,
    ) : IEmlEmail {
        override fun hasMultipartBody(): Boolean = multipart
        /**
         * Counts as truncated only when the MIME was cut and neither an HTML nor a text body was
         * found.
         */
        override fun isTruncated(mimeTruncated: Boolean): Boolean = mimeTruncated && html == null && text == null
        /**
         * Non-viewable parts that outnumber the inline attachments kept mean real attachments: 3
         * parts with 2 inline gives true, 2 with 2 gives false.
         */
        override fun isExistAttachment(): Boolean = attachmentCount > inline.size
        override fun hasHtmlBody(): Boolean = html != null
        /**
         * HTML wins over plain text.
         */
        override val body: String? get() = html ?: text
        override val textBody: String? get() = text
        override val iCalendar: String? get() = calendar
        override val inlineAttachments: ArrayList<AttachmentEntity> get() = inline
        override fun getReplyTo(): String? = replyTo
        override val messageId: String? get() = id
        /**
         * The raw Sensitivity header is mapped on each read by the same function the full updater
         * uses.
         */
        override val sensitivity: Int get() = IFullMessageUpdaterImpl.sensitivityOf(sensitivityValue)
        override val inReplyTo: String? get() = replyToId
        override val sMIMEFlags: Int get() = smime
    }

    override fun getHtml(fis: BufferedInputStream): String? = parse(fis).html

    /**
     * Wraps a message that is already built, so no stream is read, though the parts are sorted
     * again.
     */
    override fun getHtml(msg: MimeMessage): String? = Parsed(msg).html

    /**
     * The S/MIME manager decrypts the message's S/MIME original ([file]) and verifies its
     * signature; the message then takes the opened content's body, or keeps the receive error.
     */
    override fun smimeParser(messageEntity: MessageEntity, file: IFile, policyEntity: PolicyEntity?) {
        // With an unknown account nothing is recorded, not even a failure.
        val account = domainFactory.accountRepository.getAccount(messageEntity.accountKey) ?: return
        val result = domainFactory.sMIMEManager.decryptOrVerify(account, messageEntity, null)
        if (result.status != SMIMEStatus.SUCCESS) {
            // On failure the UI status value and the message's current S/MIME flags are recorded,
            // and the body is left as it was.
            return domainFactory.messageRepository.updateSMIMEFailed(messageEntity.id, result.uiStatus.value, messageEntity.smimeFlags)
        }
        // After success the content is read back from the S/MIME file kept for this account and
        // message id.
        val parsed = SMIMEFile.getFile(fileManager, account.id, messageEntity.id).newBufferedInputStream().use { parse(it) }
        domainFactory.messageRepository.updateBody(messageEntity.id, parsed.fields.htmlContent, null, parsed.fields.textContent)
    }

    override fun encryptParser(file: IFile, messageEntity: MessageEntity, signByUser: Boolean, encryptAlways: Boolean, policy: PolicyEntity?): DecryptedMessageData {
        // The file is parsed once and closed before the builder runs.
        val parsed = file.newBufferedInputStream().use { parse(it) }
        val mime = parsed.mime
        // Attachments are split by Content-ID: a part without one sets the attachment flag, a part
        // with one sets the inline flag; a missing body becomes the empty string.
        return DecryptedMessageData.Builder()
            .setSensitivity(IFullMessageUpdaterImpl.sensitivityOf(mime.getFirstHeader("Sensitivity")))
            .setServerMessageId(mime.messageId)
            .setInReplyTo(mime.getFirstHeader("In-Reply-To"))
            .setHtmlBody(parsed.html ?: "")
            .setAttachment(parsed.attachments.any { it.contentId == null })
            .setInlineAttachment(parsed.attachments.any { it.contentId != null })
            .build()
    }

    /**
     * Characters a file name may not hold become '_'.
     */
    override fun getSafeFileName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")

    /**
     * The whole stream is parsed to read one header.
     */
    override fun parseEmlMessageId(bis: BufferedInputStream): String? = domainFactory.createMimeMessage(bis).messageId

    /**
     * A note as the IMAP notes folders keep it: an HTML message from the account with the note's
     * subject, date and id.
     */
    override fun createRfc822String(account: AccountEntity, localNote: LocalNote): IFile {
        // Each call makes a new cache temp file whose name starts with note_.
        val file = fileManager.createCacheTempFile("note_")
        // A modified date of 0 or less falls back to now, and Locale.US keeps the day and month
        // names in English as RFC 822 dates need.
        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
            .format(Date(localNote.modifiedDate.takeIf { it > 0 } ?: System.currentTimeMillis()))
        // Lines end in CRLF, and a blank line separates the headers from the body, as RFC 822
        // requires.
        val text = buildString {
            append("Date: $date\r\n")
            append("From: ${account.emailAddress}\r\n")
            // The subject becomes an encoded word only when it needs one; 9 is the length of
            // "Subject: ", already used on that line.
            append("Subject: ${EncoderUtil.encodeIfNecessary(localNote.subject ?: "", EncoderUtil.Usage.TEXT_TOKEN, 9)}\r\n")
            append("X-Uniform-Type-Identifier: com.apple.mail-note\r\n")
            // A note without a client id gets a new random UUID each time it is written, so
            // repeated writes give different ids.
            append("X-Universally-Unique-Identifier: ${localNote.clientId ?: UUID.randomUUID()}\r\n")
            append("MIME-Version: 1.0\r\n")
            append("Content-Type: text/html; charset=utf-8\r\n")
            append("Content-Transfer-Encoding: base64\r\n\r\n")
            // toByteArray gives UTF-8, matching the charset header, and the MIME encoder wraps the
            // base64 at 76 characters a line.
            append(Base64.getMimeEncoder().encodeToString((localNote.body ?: "").toByteArray()))
            append("\r\n")
        }
        // Written in one go and closed by use before the file is returned.
        file.newBufferedOutputStream().use { it.write(text.toByteArray()) }
        return file
    }

    /**
     * A signature as multipart/related: its HTML, then each image with its content id.
     */
    override fun convertSignatureContentDataTo(data: SignatureContentData): SignatureMimeData {
        // A new boundary each call, "--_" plus the 32 hex digits of a UUID; the underscore never
        // occurs in base64, so the encoded parts cannot contain the boundary.
        val boundary = "--_${UUID.randomUUID().toString().replace("-", "")}"
        val mime = buildString {
            append("MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"$boundary\"\r\n\r\n")
            append("--$boundary\r\nContent-Type: text/html; charset=utf-8\r\nContent-Transfer-Encoding: base64\r\n\r\n")
            append(Base64.getMimeEncoder().encodeToString(data.html.toByteArray())).append("\r\n")
            // An image whose URI cannot be opened is left out of the MIME without an error.
            data.imageFiles.forEach { image ->
                val bytes = context.contentResolver.openInputStream(image.uri)?.use { it.readBytes() } ?: return@forEach
                append("--$boundary\r\nContent-Type: application/octet-stream; name=\"${image.fileName}\"\r\n")
                append("Content-ID: <${image.contentId}>\r\nContent-Disposition: inline; filename=\"${image.fileName}\"\r\n")
                append("Content-Transfer-Encoding: base64\r\n\r\n").append(Base64.getMimeEncoder().encodeToString(bytes)).append("\r\n")
            }
            // The closing delimiter ends with "--" after the boundary, which ends the multipart.
            append("--$boundary--\r\n")
        }
        return SignatureMimeData(mime)
    }

    /**
     * Back from MIME: the HTML, and each image saved to a cache file.
     */
    override fun convertMimeStringTo(data: SignatureMimeData): SignatureContentData {
        // The string is read back as its UTF-8 bytes through the same parse used for files.
        val parsed = parse(data.mime.toByteArray().inputStream())
        // Only parts with a Content-ID become images; the others are dropped.
        val images = parsed.attachments.mapNotNull { part ->
            val cid = part.contentId?.trim('<', '>', ' ') ?: return@mapNotNull null
            // The name is the disposition's filename parameter, else the content id.
            val name = MimeUtility.getHeaderParameter(part.disposition, "filename") ?: cid
            // The cache file name comes from the content id, cleaned by getSafeFileName, so two
            // signatures with the same id write over one file.
            val file = File(fileManager.cacheDir, getSafeFileName("signature_$cid"))
            part.body.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            SignatureImageFile(name, Uri.fromFile(file), cid, useCid = true)
        }
        // HTML wins over text; with neither, the content is the empty string.
        return SignatureContentData(parsed.fields.htmlContent ?: parsed.fields.textContent ?: "", images)
    }
}
