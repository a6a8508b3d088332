/*
 * Produces the RFC 822 form of a stored message. setup or intWriteTo supplies the account.
 * writeRfcBody loads the message and keeps it, so writeRfcHeader only works after that, or from
 * inside writeRfcBody when fullHeader is set. intWriteTo is the full entry point: it sets the
 * attachments and the Bcc choice, then writes headers and body to one stream. Headers go through a
 * Writer, which is flushed before each base64 body goes straight to the OutputStream underneath.
 */
package com.brivirix.hd3.data.message

import android.content.Context
import android.net.Uri
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.BodyEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.AttachmentFlags
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.model.LoadHtmlBodyContent
import com.brivirix.hd3.domain.platform.IRfc822Output
import com.brivirix.hd3.domain.utils.mime.mail.Address
import org.apache.james.mime4j.codec.Base64OutputStream
import org.apache.james.mime4j.codec.EncoderUtil
import java.io.FilterOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Writes a stored message as RFC 822 text: its headers, its body (HTML and text as
 * multipart/alternative when it has both, with the reply part appended), and its attachments in
 * base64 under multipart/mixed. The body comes from [loadContentCallback] when one is given.
 */
class IRfc822OutputImpl(
    private val domainFactory: DomainFactory,
    private val useAttachmentMimeType: Boolean,
    private val easVer: Double?,
    private var displayName: String?,
    private val useDraft: Boolean,
    private val loadContentCallback: LoadHtmlBodyContent? = null
) : IRfc822Output {

    /**
     * Set by setup or intWriteTo. Here it serves only the domain of a generated Message-ID.
     */
    private var account: AccountEntity? = null
    private var message: MessageEntity? = null
    /**
     * Attachments handed in by intWriteTo. When null, writeRfcBody loads the message's list from
     * the repository. Like includeBcc, the value stays set for later calls on the same object.
     */
    private var attachments: List<AttachmentEntity>? = null
    private var includeBcc = false

    override fun setup(accountId: Long): Boolean {
        account = domainFactory.accountRepository.getAccount(accountId)
        return account != null
    }

    override fun setFromDisplayName(displayName: String?) {
        this.displayName = displayName
    }

    override fun isUseDraft(): Boolean = useDraft

    /**
     * The header lines of the message that writeRfcBody or intWriteTo loaded, up to MIME-Version.
     */
    @Throws(java.io.IOException::class, MessagingException::class)
    override fun writeRfcHeader(writer: Writer, smartForward: Boolean, hitachiDevice: Boolean) {
        val message = message ?: throw MessagingException("no message to write")
        // When displayName is set it replaces the personal name of every From address.
        val from = Address.parse(message.from).map { address ->
            if (displayName.isNullOrEmpty()) address else Address(address.address, displayName)
        }
        // A timestamp of 0 or less is replaced by the current time. Locale.US keeps day and month
        // names in English whatever the device locale.
        writer.header("Date", SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date(message.timeStamp.takeIf { it > 0 } ?: System.currentTimeMillis())))
        // The subject becomes an RFC 2047 encoded word only when it needs encoding. 9 is the
        // length of "Subject: ", the characters already used on that line.
        writer.header("Subject", EncoderUtil.encodeIfNecessary(message.subject ?: "", EncoderUtil.Usage.TEXT_TOKEN, 9))
        // Without a stored Message-ID a random one is made from a UUID and the account's mail
        // domain, or localhost when the account or its address is missing.
        writer.header("Message-ID", message.messageId ?: "<${UUID.randomUUID()}@${account?.emailAddress?.substringAfter('@') ?: "localhost"}>")
        writer.header("From", addresses(from.toTypedArray()))
        writer.header("To", addresses(Address.parse(message.to)))
        writer.header("Cc", addresses(Address.parse(message.cc)))
        // Bcc is written only when intWriteTo was called with fullBody. header() drops empty
        // values, so a message without Cc, Reply-To or References gets no such line.
        if (includeBcc) writer.header("Bcc", addresses(Address.parse(message.bcc)))
        writer.header("Reply-To", addresses(Address.parse(message.replyTo)))
        writer.header("In-Reply-To", message.serverInReplyTo)
        writer.header("References", message.messageReferences)
        writer.header("Sensitivity", MessageEntity.convertToSensitivityHeaderValue(message.sensitivity))
        writer.header("MIME-Version", "1.0")
    }

    /**
     * Loads the message and writes it: its header block too when [fullHeader] is set. With
     * [smartForward] the attachments the server forwards itself are left out.
     */
    @Throws(java.io.IOException::class, MessagingException::class)
    override fun writeRfcBody(context: Context?, writer: Writer, outputStream: OutputStream, messageId: Long, fullHeader: Boolean, smartForward: Boolean, hitachiDevice: Boolean) {
        val message = domainFactory.messageRepository.getMessage(messageId) ?: throw MessagingException("message $messageId not found")
        this.message = message
        if (fullHeader) writeRfcHeader(writer, smartForward, hitachiDevice)
        // A body from the callback wins; when the callback is absent or returns null, the stored
        // body is used.
        val body = loadContentCallback?.getBodyContent(domainFactory, messageId)
            ?: domainFactory.messageRepository.getMessageFullBodyByMessageId(messageId)
        val files = (attachments ?: domainFactory.attachmentRepository.getAttachmentList(messageId))
            .filter { !smartForward || it.flags and AttachmentFlags.FLAG_SMART_FORWARD == 0 }
        // With no files the text follows the headers directly, with no multipart/mixed wrapper.
        if (files.isEmpty()) {
            writeText(writer, outputStream, body)
        } else {
            val boundary = boundary()
            // This Content-Type is the last header of the block, and the blank line after it ends
            // the headers.
            writer.header("Content-Type", "multipart/mixed; boundary=\"$boundary\"")
            writer.write("\r\n")
            writer.write("--$boundary\r\n")
            writeText(writer, outputStream, body)
            files.forEach { attachment ->
                writer.write("\r\n--$boundary\r\n")
                writeAttachment(writer, outputStream, attachment)
            }
            writer.write("\r\n--$boundary--\r\n")
        }
        writer.flush()
    }

    /**
     * The whole message; [fullBody] adds the Bcc header.
     */
    @Throws(java.io.IOException::class, MessagingException::class)
    override fun intWriteTo(account: AccountEntity?, messageId: Long, out: OutputStream, smartForward: Boolean, hitachiDeviceHack: Boolean, downloadedAttachments: List<AttachmentEntity>?, fullBody: Boolean) {
        account?.let { this.account = it }
        attachments = downloadedAttachments
        includeBcc = fullBody
        // The Writer and the stream wrap the same out, and writeRfcBody's flushes keep text and
        // base64 bytes in order. fullHeader is always true here.
        writeRfcBody(null, OutputStreamWriter(out, Charsets.UTF_8), out, messageId, true, smartForward, hitachiDeviceHack)
        out.flush()
    }

    private fun writeText(writer: Writer, out: OutputStream, body: BodyEntity?) {
        // Body and reply are concatenated into one HTML and one text, and an empty result counts
        // as absent.
        val html = listOfNotNull(body?.htmlContent, body?.htmlReply).joinToString("").ifEmpty { null }
        val text = listOfNotNull(body?.textContent, body?.textReply).joinToString("").ifEmpty { null }
        // With both forms the plain part comes first, because RFC 2046 puts the preferred
        // alternative last.
        if (html != null && text != null) {
            val boundary = boundary()
            writer.header("Content-Type", "multipart/alternative; boundary=\"$boundary\"")
            writer.write("\r\n--$boundary\r\n")
            writePart(writer, out, "text/plain; charset=utf-8", null, text.toByteArray().inputStream())
            writer.write("\r\n--$boundary\r\n")
            writePart(writer, out, "text/html; charset=utf-8", null, html.toByteArray().inputStream())
            writer.write("\r\n--$boundary--\r\n")
        } else {
            val type = if (html != null) "text/html" else "text/plain"
            // With neither form an empty text/plain part is still written, so the message always
            // has a body part.
            writePart(writer, out, "$type; charset=utf-8", null, (html ?: text ?: "").toByteArray().inputStream())
        }
    }

    private fun writeAttachment(writer: Writer, out: OutputStream, attachment: AttachmentEntity) {
        // A missing file name becomes "attachment", and a non-ASCII one becomes an RFC 2047
        // encoded word.
        val name = EncoderUtil.encodeIfNecessary(attachment.fileName ?: "attachment", EncoderUtil.Usage.WORD_ENTITY, 7)
        // Without useAttachmentMimeType, or when the type is unknown, the part is sent as
        // application/octet-stream.
        val type = if (useAttachmentMimeType) attachment.mimeType ?: OCTET_STREAM else OCTET_STREAM
        // An attachment with a Content-ID is marked inline so HTML can point at it; the ID is
        // written in angle brackets.
        val inline = !attachment.contentId.isNullOrEmpty()
        writer.header("Content-ID", attachment.contentId?.let { "<$it>" })
        val disposition = "${if (inline) "inline" else "attachment"}; filename=\"$name\"; size=${attachment.size}"
        // With no content URI, or when the repository opens nothing, an empty part is written
        // instead of failing.
        val content = attachment.contentUri?.let { domainFactory.attachmentRepository.openInputStream(Uri.parse(it)) }
        writePart(writer, out, "$type; name=\"$name\"", disposition, content ?: ByteArray(0).inputStream())
    }

    /**
     * A leaf part: its headers, a blank line, and the content in base64.
     */
    private fun writePart(writer: Writer, out: OutputStream, contentType: String, disposition: String?, content: InputStream) {
        writer.header("Content-Type", contentType)
        writer.header("Content-Disposition", disposition)
        writer.header("Content-Transfer-Encoding", "base64")
        writer.write("\r\n")
        // The Writer buffers, so it must be flushed before raw bytes reach out; otherwise the
        // base64 could land ahead of its own headers.
        writer.flush()
        content.use { input ->
            Base64OutputStream(object : FilterOutputStream(out) {
                // close() only flushes, so closing the base64 stream writes its final bytes
                // without closing the shared out that later parts still need.
                override fun close() = flush()
            }).use { input.copyTo(it) }
        }
    }

    private fun Writer.header(name: String, value: String?) {
        if (!value.isNullOrEmpty()) write("$name: $value\r\n")
    }

    /**
     * A personal name that is empty or equal to the address is dropped, so x@y with personal "x@y"
     * is written as x@y.
     */
    private fun addresses(list: Array<Address>): String = list.joinToString(", ") { address ->
        val personal = address.personal
        if (personal.isNullOrEmpty() || personal == address.address) address.address
        else "${EncoderUtil.encodeAddressDisplayName(personal)} <${address.address}>"
    }

    /**
     * Each call makes a fresh 32-hex-digit boundary, so the nested alternative and mixed parts
     * never share one.
     */
    private fun boundary() = "--_${UUID.randomUUID().toString().replace("-", "")}"

    companion object {
        private const val DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z"
        private const val OCTET_STREAM = "application/octet-stream"
    }
}
