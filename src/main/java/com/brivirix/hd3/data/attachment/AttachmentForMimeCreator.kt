/*
 * Spools each MIME part of a message with no stored row to a per-message temporary folder in one
 * pass. Whether the part's Content-ID is cited in the HTML decides its fate: the HTML is rewritten
 * to point at the file, or the part joins the attachment list.
 */
package com.brivirix.hd3.data.attachment

import android.net.Uri
import com.brivirix.hd3.data.TempDirectory
import com.brivirix.hd3.domain.model.virtual.Attachment
import com.brivirix.hd3.domain.repository.AttachmentRepository
import com.brivirix.hd3.domain.utils.mime.mail.Part
import java.io.File

/**
 * Makes the attachments of a message read from a MIME source without a stored row (an EML file):
 * each part's content goes to a file of its own, an inline image takes the place of its cid:
 * reference in the HTML, and the other parts are the attachment list.
 */
class AttachmentForMimeCreator(
    private val attachmentRepository: AttachmentRepository,
    private val messageId: String
) {
    /**
     * The HTML with its inline images pointing at their files, and the attachments.
     */
    fun processAttachments(html: String, viewables: List<Part>, attachments: List<Part>): Pair<String, List<Attachment>> {
        var body = html
        val list = mutableListOf<Attachment>()
        // The hash is read as unsigned so the folder name has no minus sign: a hash of -1 gives
        // eml_4294967295.
        val folder = File(TempDirectory.getTempDirectory(), "eml_${messageId.hashCode().toUInt()}").apply { mkdirs() }
        attachments.forEachIndexed { index, part ->
            val cid = part.contentId?.trim('<', '>', ' ')
            val file = File(folder, index.toString())
            // Every part is written to disk, inline ones too, under its index as the file name.
            part.body.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            val uri = Uri.fromFile(file).toString()
            // The Content-ID loses angle brackets and spaces, so <img1@x> is matched as
            // cid:img1@x, and every citation of it is replaced.
            if (cid != null && body.contains("cid:$cid")) {
                body = body.replace("cid:$cid", uri)
            } else {
                // Only parts not cited in the HTML become attachments. Each is numbered from 1 by
                // its index among all parts and carries the written file's size and URI.
                list.add(attachmentRepository.createAttachment(part, (index + 1).toString(), cid, messageId)
                    .copy(size = file.length().toInt(), contentUri = uri, state = 3))
            }
        }
        return Pair(body, list)
    }
}
